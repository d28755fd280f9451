/* Stand-in for the Dropbox Sync API's DbxFileInfo: an entry of a folder listing. */
package com.dropbox.sync.android;

public class DbxFileInfo {
    public final DbxPath path;

    DbxFileInfo(DbxPath path) {
        this.path = path;
    }
}
