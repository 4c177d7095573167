// Stand-in for com.firebase:firebase-jobdispatcher's GooglePlayDriver: Google Play is a host service, so the jobs stay here.
package com.firebase.jobdispatcher;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GooglePlayDriver
{
    private static final List<Job> SCHEDULED = new ArrayList<>();
    private static final Map<String, Boolean> FINISHED = new LinkedHashMap<>();

    public GooglePlayDriver(Context context)
    {
    }

    void schedule(Job job)
    {
        for (int i = SCHEDULED.size() - 1; i >= 0; i--)
        {
            if (SCHEDULED.get(i).getTag().equals(job.getTag()))
            {
                if (!job.shouldReplaceCurrent())
                    return;
                SCHEDULED.remove(i);
            }
        }
        SCHEDULED.add(job);
    }

    static void finished(JobParameters job, boolean needsReschedule)
    {
        FINISHED.put(job.getTag(), needsReschedule);
    }

    /** The jobs scheduled so far (live list). */
    public static List<Job> getScheduledJobs()
    {
        return SCHEDULED;
    }

    /** Tag of each finished job -> whether it asked to be rescheduled (live map). */
    public static Map<String, Boolean> getFinishedJobs()
    {
        return FINISHED;
    }
}
