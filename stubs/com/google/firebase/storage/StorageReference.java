// Stand-in for Cloud Storage for Firebase's reference (firebase-storage): a file under the bucket
// folder; an upload copies the local file there.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {

    private final File mFile;

    StorageReference(File file) {
        mFile = file;
    }

    public StorageReference child(String path) {
        return new StorageReference(new File(mFile, path));
    }

    public UploadTask putFile(Uri uri) {
        try (InputStream in = new FileInputStream(uri.getPath())) {
            mFile.getParentFile().mkdirs();
            long bytes = Files.copy(in, mFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot(bytes)));
        } catch (IOException e) {
            return new UploadTask(Tasks.forException(e));
        }
    }
}
