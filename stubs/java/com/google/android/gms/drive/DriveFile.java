/* Stand-in for Google Play services Drive's DriveFile (not served by the registries): a file of
 * the local Drive folder, whose contents can be opened for reading. */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public interface DriveFile extends DriveResource {

    /** Opens the file's contents for reading (the only mode the stand-in has). */
    PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient apiClient, int mode,
            DownloadProgressListener listener);

    /** Told of download progress; the local stand-in never calls it. */
    interface DownloadProgressListener {
        void onProgress(long bytesDownloaded, long bytesExpected);
    }
}
