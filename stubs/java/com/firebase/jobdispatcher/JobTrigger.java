/* Stand-in for Firebase JobDispatcher's JobTrigger (not served by the registries): the window,
 * in seconds from scheduling, in which a job may run, as made by Trigger. The stand-in runs
 * every job at once, so the window is only kept. */
package com.firebase.jobdispatcher;

public final class JobTrigger {

    final int windowStart;
    final int windowEnd;

    JobTrigger(int windowStart, int windowEnd) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }
}
