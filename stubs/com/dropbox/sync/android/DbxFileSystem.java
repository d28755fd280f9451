/*
 * Stand-in for the Dropbox Sync API's DbxFileSystem. The Dropbox server is replaced by a folder on
 * this machine, named by the system property dropbox.root: listFolder and open read it. A path
 * listener is told on the main thread once when it is registered, then whenever the listing under
 * the watched path changes; the folder is looked at again every second.
 */
package com.dropbox.sync.android;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DbxFileSystem {
    private final File root = new File(System.getProperty("dropbox.root", ""));
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface PathListener {
        /**
         * Only PATH_OR_DESCENDANT exists in this stub, unlike the Dropbox library, which also
         * offers PATH_ONLY and PATH_OR_CHILD.
         */
        enum Mode { PATH_OR_DESCENDANT }

        void onPathChange(DbxFileSystem fs, DbxPath registeredPath, Mode registeredMode);
    }

    public static DbxFileSystem forAccount(DbxAccount account) throws DbxException.Unauthorized {
        if (account == null || !account.linked) {
            throw new DbxException.Unauthorized("account is not linked");
        }
        return new DbxFileSystem();
    }

    public List<DbxFileInfo> listFolder(DbxPath path) throws DbxException {
        File[] files = file(path).listFiles();
        if (files == null) {
            throw new DbxException("not a folder: " + path);
        }
        Arrays.sort(files);
        List<DbxFileInfo> infos = new ArrayList<DbxFileInfo>();
        for (File child : files) {
            infos.add(new DbxFileInfo(new DbxPath(path, child.getName())));
        }
        return infos;
    }

    public DbxFile open(DbxPath path) throws DbxException {
        File file = file(path);
        if (!file.isFile()) {
            throw new DbxException("not a file: " + path);
        }
        return new DbxFile(file);
    }

    public void addPathListener(final PathListener listener, final DbxPath path, final PathListener.Mode mode) {
        handler.post(new Runnable() {
            private String seen;

            public void run() {
                String listing = listing(file(path));
                if (!listing.equals(seen)) {
                    seen = listing;
                    listener.onPathChange(DbxFileSystem.this, path, mode);
                }
                // Polling never stops: this stub cannot remove a listener, unlike the library's
                // removePathListener.
                handler.postDelayed(this, 1000);
            }
        });
    }

    private File file(DbxPath path) {
        return new File(root, path.toString());
    }

    /** The names, sizes and times of the file and all below it. */
    private static String listing(File file) {
        StringBuilder listing = new StringBuilder(file.getPath() + "|" + file.length() + "|" + file.lastModified());
        File[] children = file.listFiles();
        if (children != null) {
            Arrays.sort(children);
            for (File child : children) {
                listing.append('\n').append(listing(child));
            }
        }
        return listing.toString();
    }
}
