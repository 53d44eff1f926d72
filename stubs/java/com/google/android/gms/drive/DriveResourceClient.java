/* Stand-in for Google Play services Drive's DriveResourceClient (not served by the registries):
 * the Task-based client of the local Drive folder. The app only obtains it; its one member, the
 * root folder (context.getFilesDir()/drive), is how a DriveId of that folder is reached. */
package com.google.android.gms.drive;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;

public class DriveResourceClient {

    private final File root;

    DriveResourceClient(File root) {
        this.root = root;
    }

    public Task<DriveFolder> getRootFolder() {
        return Tasks.forResult(new LocalDrive.LocalFolder(root));
    }
}
