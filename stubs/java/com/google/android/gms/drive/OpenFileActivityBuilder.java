/* Stand-in for Google Play services Drive's OpenFileActivityBuilder (not served by the
 * registries): builds the IntentSender of the Drive file/folder picker. The picker activity is not
 * rebuilt: the Intent (action ACTION_PICK, the MIME types as an extra) names no activity of the
 * app, so its result, a DriveId under "response_drive_id", has to come from elsewhere. */
package com.google.android.gms.drive;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.common.api.GoogleApiClient;

public final class OpenFileActivityBuilder {

    static final String ACTION_PICK = "com.google.android.gms.drive.stub.PICK";
    static final String EXTRA_MIME_TYPES = "mime_types";

    private String[] mimeTypes = new String[0];

    OpenFileActivityBuilder() {
    }

    public OpenFileActivityBuilder setMimeType(String[] mimeTypes) {
        this.mimeTypes = mimeTypes.clone();
        return this;
    }

    /** The picker's IntentSender; {@code apiClient} must be a built client (it gives the Context). */
    public IntentSender build(GoogleApiClient apiClient) {
        if (apiClient == null) {
            throw new IllegalStateException("OpenFileActivityBuilder.build needs a GoogleApiClient");
        }
        Context context = apiClient.getContext();
        Intent intent = new Intent(ACTION_PICK).setPackage(context.getPackageName())
                .putExtra(EXTRA_MIME_TYPES, mimeTypes);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE).getIntentSender();
    }
}
