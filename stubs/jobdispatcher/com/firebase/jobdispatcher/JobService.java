// Stand-in for com.firebase:firebase-jobdispatcher's JobService: finishing a job tells the stand-in driver and stops the service.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service
{
    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    public final void jobFinished(JobParameters job, boolean needsReschedule)
    {
        GooglePlayDriver.finished(job, needsReschedule);
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
