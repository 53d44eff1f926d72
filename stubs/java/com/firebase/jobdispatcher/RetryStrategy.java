/* Stand-in for Firebase JobDispatcher's RetryStrategy (not served by the registries): the default
 * strategy Job.Builder.setRetryStrategy takes. The stand-in never retries a job, so a strategy is
 * only kept. */
package com.firebase.jobdispatcher;

public final class RetryStrategy {

    public static final RetryStrategy DEFAULT_LINEAR = new RetryStrategy();

    private RetryStrategy() {
    }
}
