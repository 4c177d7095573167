// Stand-in for com.firebase:firebase-jobdispatcher's JobParameters.
package com.firebase.jobdispatcher;

public interface JobParameters
{
    String getTag();
}
