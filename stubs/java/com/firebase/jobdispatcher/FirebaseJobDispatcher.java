/* Stand-in for Firebase JobDispatcher's FirebaseJobDispatcher (not served by the registries):
 * hands a built Job to its Driver, which starts the job's JobService at once. */
package com.firebase.jobdispatcher;

public class FirebaseJobDispatcher {

    /** Result of {@link #schedule(Job)} when the driver started the job. */
    public static final int SCHEDULE_RESULT_SUCCESS = 0;
    /** Result of {@link #cancel(String)}. */
    public static final int CANCEL_RESULT_SUCCESS = 0;

    private final Driver driver;

    public FirebaseJobDispatcher(Driver driver) {
        if (driver == null) {
            throw new IllegalArgumentException("driver == null");
        }
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /** Starts the job's service now; returns {@link #SCHEDULE_RESULT_SUCCESS}. */
    public int schedule(Job job) {
        return driver.schedule(job);
    }

    /** Like {@link #schedule(Job)}, but throws when the job could not be started. */
    public void mustSchedule(Job job) {
        int result = schedule(job);
        if (result != SCHEDULE_RESULT_SUCCESS) {
            throw new IllegalStateException("Job " + job.getTag() + " not scheduled: " + result);
        }
    }

    /** Jobs run as soon as they are scheduled, so nothing is left pending to cancel. */
    public int cancel(String tag) {
        return driver.cancel(tag);
    }
}
