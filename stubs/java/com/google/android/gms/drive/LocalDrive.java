/* Part of the Google Play services Drive stand-in (play-services-drive is not served by the
 * registries): the local implementation behind its interfaces. Drive's files are plain files in
 * context.getFilesDir()/drive; results are delivered at once, on the main thread (directly when
 * already on it, else posted to it), as GoogleApiClient results are. */
package com.google.android.gms.drive;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Unlike Google Drive, which keeps files on its servers, this stub keeps them as plain files under
 * the app's files directory, buffers new contents in memory until createFile writes them, and
 * returns every result already completed.
 */
final class LocalDrive {

    private LocalDrive() {
    }

    /** The local Drive folder of the app, created if missing. */
    static File root(Context context) {
        File root = new File(context.getFilesDir(), "drive");
        if (!root.isDirectory() && !root.mkdirs()) {
            throw new IllegalStateException("cannot create " + root);
        }
        return root;
    }

    static final class Api implements DriveApi {

        @Override
        public OpenFileActivityBuilder newOpenFileActivityBuilder() {
            return new OpenFileActivityBuilder();
        }

        @Override
        public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient apiClient) {
            return new Done<>(new ContentsResult(Status.RESULT_SUCCESS, new Contents(null)));
        }
    }

    static final class LocalFolder implements DriveFolder {

        private final File dir;

        LocalFolder(File dir) {
            this.dir = dir;
        }

        @Override
        public DriveId getDriveId() {
            return new DriveId(dir);
        }

        @Override
        public PendingResult<DriveFileResult> createFile(GoogleApiClient apiClient, MetadataChangeSet changeSet,
                DriveContents contents) {
            String title = changeSet.getTitle() != null ? changeSet.getTitle() : "Untitled";
            // Drive lets a folder hold several files with the same title, but this stub names the
            // file after the title's last path part, so a second file of that title replaces the
            // first.
            File file = new File(dir, new File(title).getName());
            FileResult result;
            try {
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new IOException("cannot create " + dir);
                }
                try (OutputStream out = new FileOutputStream(file)) {
                    ((Contents) contents).written().writeTo(out);
                }
                result = new FileResult(Status.RESULT_SUCCESS, new LocalFile(file));
            } catch (IOException | ClassCastException | IllegalStateException e) {
                result = new FileResult(Status.RESULT_INTERNAL_ERROR, null);
            }
            return new Done<>(result);
        }
    }

    static final class LocalFile implements DriveFile {

        private final File file;

        LocalFile(File file) {
            this.file = file;
        }

        @Override
        public DriveId getDriveId() {
            return new DriveId(file);
        }

        @Override
        public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient apiClient, int mode,
                DownloadProgressListener listener) {
            // The client, mode and listener are ignored here, so every mode yields contents for
            // reading only, whereas Drive also opens contents for writing.
            if (!file.isFile()) {
                return new Done<>(new ContentsResult(Status.RESULT_INTERNAL_ERROR, null));
            }
            return new Done<>(new ContentsResult(Status.RESULT_SUCCESS, new Contents(file)));
        }
    }

    /** New contents (file == null), buffered in memory, or the contents of a file, read from it. */
    static final class Contents implements DriveContents {

        private final File file;
        private final ByteArrayOutputStream buffer;

        Contents(File file) {
            this.file = file;
            this.buffer = file == null ? new ByteArrayOutputStream() : null;
        }

        ByteArrayOutputStream written() {
            if (buffer == null) {
                throw new IllegalStateException("contents opened for reading");
            }
            return buffer;
        }

        @Override
        public OutputStream getOutputStream() {
            return written();
        }

        @Override
        public InputStream getInputStream() {
            if (file == null) {
                throw new IllegalStateException("new contents cannot be read");
            }
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    record ContentsResult(Status status, DriveContents contents) implements DriveApi.DriveContentsResult {

        @Override
        public Status getStatus() {
            return status;
        }

        @Override
        public DriveContents getDriveContents() {
            return contents;
        }
    }

    record FileResult(Status status, DriveFile file) implements DriveFolder.DriveFileResult {

        @Override
        public Status getStatus() {
            return status;
        }

        @Override
        public DriveFile getDriveFile() {
            return file;
        }
    }

    /** A PendingResult whose result is already there. */
    static final class Done<R extends Result> extends PendingResult<R> {

        private final R result;
        private boolean canceled;

        Done(R result) {
            this.result = result;
        }

        @Override
        public R await() {
            return result;
        }

        @Override
        public R await(long time, TimeUnit unit) {
            return result;
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public void setResultCallback(ResultCallback<? super R> callback) {
            if (canceled) {
                return;
            }
            if (Looper.myLooper() == Looper.getMainLooper()) {
                callback.onResult(result);
            } else {
                new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
            }
        }

        @Override
        public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) {
            setResultCallback(callback);
        }
    }
}
