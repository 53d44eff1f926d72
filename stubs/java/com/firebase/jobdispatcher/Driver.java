/* Stand-in for Firebase JobDispatcher's Driver (not served by the registries): the interface
 * FirebaseJobDispatcher hands its jobs to; GooglePlayDriver is the one implementation. */
package com.firebase.jobdispatcher;

public interface Driver {

    int schedule(Job job);

    int cancel(String tag);
}
