/* Stand-in for Google Play services Drive's DriveApi (not served by the registries): new, empty
 * file contents, and the folder picker's builder. */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface DriveApi {

    OpenFileActivityBuilder newOpenFileActivityBuilder();

    /** Empty contents to write and then pass to DriveFolder.createFile. */
    PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient apiClient);

    interface DriveContentsResult extends Result {
        DriveContents getDriveContents();
    }
}
