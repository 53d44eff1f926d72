/* Stand-in for Google Play services Drive's DriveClient (not served by the registries): the app
 * only obtains one from Drive.getDriveClient and calls nothing on it. */
package com.google.android.gms.drive;

public class DriveClient {

    DriveClient() {
    }
}
