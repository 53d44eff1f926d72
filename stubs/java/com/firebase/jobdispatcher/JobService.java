/* Stand-in for Firebase JobDispatcher's JobService (not served by the registries): an
 * android.app.Service (declare each subclass in the manifest) that, when started with the Intent
 * GooglePlayDriver sends, runs onStartJob on the main thread with the job's tag and extras. When
 * onStartJob returns false, or later when jobFinished is called, the service stops itself. */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class JobService extends Service {

    static final String ACTION_EXECUTE = "com.firebase.jobdispatcher.ACTION_EXECUTE";
    static final String EXTRA_TAG = "com.firebase.jobdispatcher.TAG";
    static final String EXTRA_EXTRAS = "com.firebase.jobdispatcher.EXTRAS";

    private int lastStartId;

    /** Runs the job. Return true when work goes on after this returns (finish with jobFinished). */
    public abstract boolean onStartJob(JobParameters job);

    /** Called when a running job is stopped early; the stand-in never stops one. */
    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        String tag = intent.getStringExtra(EXTRA_TAG);
        Bundle extras = intent.getBundleExtra(EXTRA_EXTRAS);
        JobParameters params = new Params(tag, extras != null ? extras : new Bundle());
        boolean stillWorking = onStartJob(params);
        if (!stillWorking) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    /** Tells that the job's work is done; the stand-in does not reschedule, it stops the service. */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        stopSelf(lastStartId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private record Params(String tag, Bundle extras) implements JobParameters {

        @Override
        public String getTag() {
            return tag;
        }

        @Override
        public Bundle getExtras() {
            return extras;
        }
    }
}
