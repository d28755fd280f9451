/*
 * Stand-in for the Dropbox Sync API's DbxAccountManager. Sign-in is not rebuilt: startLink links
 * the account and asks the host for the sign-in screen, whose answer (RESULT_OK or
 * RESULT_CANCELED) reaches the caller's onActivityResult with the given request code. The app key
 * and secret are not checked.
 */
package com.dropbox.sync.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class DbxAccountManager {
    /** The sign-in screen's action; no activity of this app answers it. */
    private static final String ACTION_LINK = "com.dropbox.sync.android.LINK";
    private static DbxAccountManager instance;
    private DbxAccount linkedAccount;

    public static synchronized DbxAccountManager getInstance(Context context, String appKey, String appSecret) {
        if (instance == null) {
            instance = new DbxAccountManager();
        }
        return instance;
    }

    public boolean hasLinkedAccount() {
        return linkedAccount != null;
    }

    public DbxAccount getLinkedAccount() {
        return linkedAccount;
    }

    public void unlink() {
        if (linkedAccount != null) {
            linkedAccount.linked = false;
            linkedAccount = null;
        }
    }

    public void startLink(Activity activity, int requestCode) {
        // The account counts as linked at once, even if the sign-in is later cancelled; the
        // Dropbox library links only after the user approves.
        linkedAccount = new DbxAccount();
        activity.startActivityForResult(new Intent(ACTION_LINK), requestCode);
    }
}
