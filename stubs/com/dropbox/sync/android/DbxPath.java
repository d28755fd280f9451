/* Stand-in for the Dropbox Sync API's DbxPath: a path in the account's Dropbox, "/" being its root. */
package com.dropbox.sync.android;

public class DbxPath {
    public static final DbxPath ROOT = new DbxPath("/");
    private final String path;

    /**
     * This stub takes the string as given, unlike the library, which checks and normalises paths.
     */
    public DbxPath(String path) {
        this.path = path;
    }

    public DbxPath(DbxPath parent, String name) {
        this(parent.path.endsWith("/") ? parent.path + name : parent.path + "/" + name);
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @Override
    public String toString() {
        return path;
    }
}
