/* Stand-in for the Dropbox Sync API's DbxAccount: a linked account, until it is unlinked. */
package com.dropbox.sync.android;

public class DbxAccount {
    boolean linked = true;
}
