/* Stand-in for Google Play services Drive's DriveContents (not served by the registries): the
 * bytes of a file, written to new contents (kept in memory until DriveFolder.createFile stores
 * them) or read from a file opened with DriveFile.open. */
package com.google.android.gms.drive;

import java.io.InputStream;
import java.io.OutputStream;

public interface DriveContents {

    /** For new contents; throws IllegalStateException on contents opened for reading. */
    OutputStream getOutputStream();

    /** For opened contents; throws IllegalStateException on new contents. */
    InputStream getInputStream();
}
