/* Stand-in for Firebase JobDispatcher's Job and Job.Builder (not served by the registries): the
 * work to run (service, tag, extras). The trigger, lifetime, recurrence, replace and retry
 * settings are accepted but not acted on: the stand-in runs each job once, as soon as it is
 * scheduled. */
package com.firebase.jobdispatcher;

import android.os.Bundle;

public final class Job implements JobParameters {

    private final String service;
    private final String tag;
    private final Bundle extras;

    private Job(Builder builder) {
        service = builder.service;
        tag = builder.tag;
        extras = builder.extras != null ? new Bundle(builder.extras) : new Bundle();
    }

    /** Class name of the JobService that runs this job. */
    public String getService() {
        return service;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }

    public static final class Builder {

        private String service;
        private String tag;
        private Bundle extras;
        private JobTrigger trigger;
        private int lifetime;
        private boolean recurring;
        private boolean replaceCurrent;
        private RetryStrategy retryStrategy;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> serviceClass) {
            service = serviceClass.getName();
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public Builder setTrigger(JobTrigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder setLifetime(int lifetime) {
            this.lifetime = lifetime;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            this.retryStrategy = retryStrategy;
            return this;
        }

        public Job build() {
            if (service == null) {
                throw new IllegalStateException("Job has no service");
            }
            if (tag == null) {
                throw new IllegalStateException("Job has no tag");
            }
            return new Job(this);
        }
    }
}
