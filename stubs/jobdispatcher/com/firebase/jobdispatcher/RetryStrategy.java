// Stand-in for com.firebase:firebase-jobdispatcher's RetryStrategy.
package com.firebase.jobdispatcher;

public final class RetryStrategy
{
    public static final RetryStrategy DEFAULT_LINEAR = new RetryStrategy();
}
