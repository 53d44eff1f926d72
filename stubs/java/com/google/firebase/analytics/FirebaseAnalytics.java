/* Stand-in for Firebase Analytics' FirebaseAnalytics (not served by the registries; the analytics
 * service is not rebuilt): the calls the fragments make, which record and send nothing. */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Would report the screen being shown; the stand-in sends nothing. */
    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
    }
}
