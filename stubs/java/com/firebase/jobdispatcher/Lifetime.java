/* Stand-in for Firebase JobDispatcher's Lifetime (not served by the registries): the value the
 * callers pass to Job.Builder.setLifetime (2, FOREVER). */
package com.firebase.jobdispatcher;

public final class Lifetime {

    public static final int FOREVER = 2;

    private Lifetime() {
    }
}
