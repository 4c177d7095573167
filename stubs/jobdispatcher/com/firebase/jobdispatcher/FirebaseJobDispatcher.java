// Stand-in for com.firebase:firebase-jobdispatcher (not served by the registry): FirebaseJobDispatcher.
package com.firebase.jobdispatcher;

public final class FirebaseJobDispatcher
{
    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver)
    {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder()
    {
        return new Job.Builder();
    }

    public void mustSchedule(Job job)
    {
        driver.schedule(job);
    }
}
