/* Stand-in for Google Play services Drive's DriveId (not served by the registries): names a file
 * or folder of the local Drive folder by its path; Parcelable, as it travels in the picker's
 * result Intent under "response_drive_id". */
package com.google.android.gms.drive;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public final class DriveId implements Parcelable {

    public static final Creator<DriveId> CREATOR = new Creator<DriveId>() {
        @Override
        public DriveId createFromParcel(Parcel in) {
            return new DriveId(new File(in.readString()));
        }

        @Override
        public DriveId[] newArray(int size) {
            return new DriveId[size];
        }
    };

    private final File path;

    DriveId(File path) {
        this.path = path;
    }

    public DriveFile asDriveFile() {
        return new LocalDrive.LocalFile(path);
    }

    public DriveFolder asDriveFolder() {
        return new LocalDrive.LocalFolder(path);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path.getPath());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "DriveId:" + path.getName();
    }
}
