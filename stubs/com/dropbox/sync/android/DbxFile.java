/* Stand-in for the Dropbox Sync API's DbxFile: a file opened in the Dropbox folder on this machine. */
package com.dropbox.sync.android;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class DbxFile {
    private final File file;
    private FileInputStream stream;

    DbxFile(File file) {
        this.file = file;
    }

    public FileInputStream getReadStream() throws IOException {
        stream = new FileInputStream(file);
        return stream;
    }

    public void close() throws IOException {
        if (stream != null) {
            stream.close();
        }
    }
}
