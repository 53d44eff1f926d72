/* Stand-in for Firebase JobDispatcher's Trigger (not served by the registries): makes the
 * JobTrigger that Job.Builder.setTrigger takes. */
package com.firebase.jobdispatcher;

public final class Trigger {

    private Trigger() {
    }

    /** A window of {@code windowStart}..{@code windowEnd} seconds from now. */
    public static JobTrigger executionWindow(int windowStart, int windowEnd) {
        if (windowStart < 0 || windowEnd < windowStart) {
            throw new IllegalArgumentException("bad window " + windowStart + ".." + windowEnd);
        }
        return new JobTrigger(windowStart, windowEnd);
    }
}
