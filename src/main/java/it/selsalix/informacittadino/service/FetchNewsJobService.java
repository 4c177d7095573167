package it.selsalix.informacittadino.service;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import it.selsalix.informacittadino.InformaCittadinoApplication;
import it.selsalix.informacittadino.entity.News;
import it.selsalix.informacittadino.gateway.NewsGateway;
import it.selsalix.informacittadino.gateway.OnFetchedNewsListener;

import java.util.List;

import javax.inject.Inject;

/**
 * The recurring news fetch scheduled by the splash. The job ends when the answer comes,
 * asking to be rescheduled after an error.
 */
public class FetchNewsJobService extends JobService
{
    @Inject
    NewsGateway newsGateway;

    @Override
    public void onCreate()
    {
        super.onCreate();
        ((InformaCittadinoApplication) getApplication()).inject(this);
    }

    @Override
    public boolean onStartJob(final JobParameters job)
    {
        newsGateway.fetchAllNews(new OnFetchedNewsListener()
        {
            @Override
            public void onFetchedNewsSuccess(List<News> fetchedNews)
            {
                jobFinished(job, false);
            }

            @Override
            public void onError(int whatError)
            {
                jobFinished(job, true);
            }
        });
        // The fetch goes on after this returns.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters job)
    {
        return true;
    }
}
