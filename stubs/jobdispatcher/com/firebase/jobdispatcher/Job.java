// Stand-in for com.firebase:firebase-jobdispatcher's Job and its Builder (the host runs jobs, so timing settings are not kept).
package com.firebase.jobdispatcher;

/**
 * Keeps only a job's tag, service and replace flag from its Builder; unlike the library, the
 * lifetime, recurrence, trigger and retry setters here ignore their arguments.
 */
public final class Job implements JobParameters
{
    private final Builder builder;

    private Job(Builder builder)
    {
        this.builder = builder;
    }

    @Override
    public String getTag()
    {
        return builder.tag;
    }

    public Class<? extends JobService> getService()
    {
        return builder.service;
    }

    boolean shouldReplaceCurrent()
    {
        return builder.replaceCurrent;
    }

    public static final class Builder
    {
        private Class<? extends JobService> service;
        private String tag;
        private boolean replaceCurrent;

        public Builder setService(Class<? extends JobService> service)
        {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag)
        {
            this.tag = tag;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent)
        {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setLifetime(int lifetime)
        {
            return this;
        }

        public Builder setRecurring(boolean recurring)
        {
            return this;
        }

        public Builder setTrigger(Trigger trigger)
        {
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy)
        {
            return this;
        }

        public Job build()
        {
            if (service == null || tag == null)
                throw new IllegalStateException("A job needs a service and a tag");
            return new Job(this);
        }
    }
}
