// Stand-in for com.firebase:firebase-jobdispatcher's RetryStrategy (the stand-in driver never retries).
package com.firebase.jobdispatcher;

public final class RetryStrategy
{
    public static final RetryStrategy DEFAULT_LINEAR = new RetryStrategy();

    private RetryStrategy()
    {
    }
}
