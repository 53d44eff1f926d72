/* Stand-in for Firebase JobDispatcher's JobParameters (not served by the registries): what a
 * JobService receives in onStartJob, i.e. the job's tag and extras. */
package com.firebase.jobdispatcher;

import android.os.Bundle;

public interface JobParameters {

    String getTag();

    Bundle getExtras();
}
