/* Stand-in for Firebase JobDispatcher's RetryStrategy (not served by the registries): the default
 * strategies Job.Builder.setRetryStrategy takes. Which one the callers' obfuscated `d` names is
 * unresolved (ref/obfuscated-map.md), so both are here. The stand-in never retries a job, so a
 * strategy is only kept. */
package com.firebase.jobdispatcher;

public final class RetryStrategy {

    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy("exponential");
    public static final RetryStrategy DEFAULT_LINEAR = new RetryStrategy("linear");

    private final String policy;

    private RetryStrategy(String policy) {
        this.policy = policy;
    }

    @Override
    public String toString() {
        return "RetryStrategy(" + policy + ")";
    }
}
