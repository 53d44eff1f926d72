/* Stand-in for Google Play services Drive's Drive entry point (play-services-drive is not served
 * by the registries, and the Drive service is not rebuilt): the two Drive scopes the sign-in asks
 * for, the old DriveApi and the two clients. Files live in a local folder,
 * context.getFilesDir()/drive; see LocalDrive. */
package com.google.android.gms.drive;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

public final class Drive {

    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");
    public static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");

    /** The GoogleApiClient-era entry point. */
    public static final DriveApi DriveApi = new LocalDrive.Api();

    private Drive() {
    }

    public static DriveClient getDriveClient(Context context, GoogleSignInAccount account) {
        return new DriveClient();
    }

    public static DriveResourceClient getDriveResourceClient(Context context, GoogleSignInAccount account) {
        return new DriveResourceClient(LocalDrive.root(context));
    }
}
