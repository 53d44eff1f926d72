/* Stand-in for Firebase JobDispatcher's GooglePlayDriver (not served by the registries): instead
 * of Google Play services it starts the job's JobService directly with Context.startService, the
 * Intent carrying the job's tag and extras (read back by JobService.onStartCommand). */
package com.firebase.jobdispatcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class GooglePlayDriver implements Driver {

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public int schedule(Job job) {
        Intent intent = new Intent(JobService.ACTION_EXECUTE);
        intent.setComponent(new ComponentName(context, job.getService()));
        intent.putExtra(JobService.EXTRA_TAG, job.getTag());
        intent.putExtra(JobService.EXTRA_EXTRAS, job.getExtras());
        ComponentName started = context.startService(intent);
        return started != null ? FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS : 1;
    }

    @Override
    public int cancel(String tag) {
        return FirebaseJobDispatcher.CANCEL_RESULT_SUCCESS;
    }
}
