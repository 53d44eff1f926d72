/* Stand-in for Google Play services Drive's DriveResource (not served by the registries): what
 * files and folders share, their DriveId. */
package com.google.android.gms.drive;

public interface DriveResource {

    DriveId getDriveId();
}
