/*
 * Hosts the music player fragment, links a Dropbox account, and then copies files from the Dropbox
 * root into the local songs folder. Both onCreate and the sync menu item call linkDbxAccount,
 * which drops any linked account and starts the link flow with request code 101. When that flow
 * returns successfully, onActivityResult calls syncSongs, which registers a path listener on the
 * root. Each change runs a SyncSongsCommand, which downloads missing files on a background thread
 * and has the fragment reload its list after each one. The sync progress bar is shown in
 * onPreExecute and hidden in onPostExecute.
 */
package com.dorvadex.cloudmusicplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.dropbox.sync.android.DbxAccountManager;
import com.dropbox.sync.android.DbxException;
import com.dropbox.sync.android.DbxFile;
import com.dropbox.sync.android.DbxFileInfo;
import com.dropbox.sync.android.DbxFileSystem;
import com.dropbox.sync.android.DbxPath;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class MainActivity extends FragmentActivity
{	
	MusicPlayerFragment mMusicPlayerFragment;
	 private final static String appKey = "YOUR_APP_KEY";
	    private final static String appSecret = "YOUR_APP_SECRET";
	    DbxAccountManager mDbxAcctMgr;
	    ProgressBar mSyncProgressBar;
	    /**
	     * Assigned only in syncSongs after a successful link, and null until then.
	     */
	    DbxFileSystem mdbxFs;
	    
	    
	    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mSyncProgressBar=(ProgressBar)findViewById(R.id.sync_progress_bar);
        
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction=fm.beginTransaction();
			
        mMusicPlayerFragment=new MusicPlayerFragment();
        // replace removes any fragment already in main_content, such as one restored from
        // savedInstanceState, so only the new fragment stays and mMusicPlayerFragment refers to
        // it.
        transaction.replace(R.id.main_content, mMusicPlayerFragment);
        transaction.commit();

       // Runs on every create, so each new activity instance starts the link flow again.
       linkDbxAccount();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean didAction = false;
        switch ( item.getItemId() ) {
            case R.id.action_sync: {
           linkDbxAccount();
                didAction = true;
            }
            break;
        }

        // Only the sync item is handled here; every other item goes to the superclass.
        return didAction ? true : super.onOptionsItemSelected(item);
    }
    private void linkDbxAccount() {
    	// Without a connected network the link flow is not started, and the user is told to retry
    	// through the sync icon.
    	if(!MyUtil.isOnline(this))
		{
			MyUtil.showToast(this,"Enable network connection and click sync icon");
			return;
		}
			 mDbxAcctMgr = DbxAccountManager.getInstance(getApplicationContext(), MainActivity.appKey , MainActivity.appSecret);
			// Any linked account is unlinked first, so startLink begins a fresh login each time.
			if(mDbxAcctMgr.hasLinkedAccount())
				mDbxAcctMgr.unlink();
			 
        // 101 is the request code that onActivityResult checks to recognize the result of this
        // flow.
        mDbxAcctMgr.startLink(this, 101);
       
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
            	// ... Start using Dropbox files.
            	MyUtil.showToast(getApplicationContext(),"Logged in to Dropbox successfully");
            	// Only a successful link starts syncing; a failed or cancelled link only shows a
            	// toast.
            	syncSongs();
            } else {
            	MyUtil.showToast(getApplicationContext(),"Log in failed");
                // ... Link failed or was cancelled by the user.
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    private boolean hasDbxConnectivity()
    {
    	
    	// Relies on mDbxAcctMgr having been set by linkDbxAccount, which holds whenever request
    	// 101 returns.
    	return mDbxAcctMgr.hasLinkedAccount();
    }

    private void syncSongs()
    {
    	if(hasDbxConnectivity())
		{
			// Create DbxFileSystem for synchronized file access.
			
				try{
					// Binds the file system to the linked account; on an Unauthorized exception
					// the trace is printed and no listener is added.
					mdbxFs = DbxFileSystem.forAccount(mDbxAcctMgr.getLinkedAccount());
					// Fires for changes at the root or anywhere below it, and each call starts a
					// new task with the file system as its only parameter.
					mdbxFs.addPathListener(new DbxFileSystem.PathListener() {									
					@Override
					public void onPathChange(DbxFileSystem fs, DbxPath path,Mode mode) {
						(new SyncSongsCommand()).execute(fs);
						
					}
				}, DbxPath.ROOT, DbxFileSystem.PathListener.Mode.PATH_OR_DESCENDANT);
				}
				catch(DbxException.Unauthorized e)
				{
					e.printStackTrace();
				}
				
		}
    }
    
		public void refreshSongsList()
		{
			mMusicPlayerFragment.setListContent();
		}
		public void showSyncProgressBar()
		{
				mSyncProgressBar.setVisibility(View.VISIBLE);
		}
		public void hideSyncProgressBar()
		{
				mSyncProgressBar.setVisibility(View.GONE);
		}
		
    
    
    /**
     * The parameter is the file system, progress values are toast messages, and the result tells
     * whether the pass ended without an exception.
     */
    public class SyncSongsCommand extends AsyncTask<DbxFileSystem, String, Boolean> {
    	@Override
   	 protected void onPreExecute()
   	 {
   	 super.onPreExecute();
   	 MyUtil.showToast(getApplicationContext(),"Syncronization started");
   	showSyncProgressBar();
   	 }
    	 @Override
   	 protected Boolean doInBackground(DbxFileSystem ... dbxFsArray) 
   	 {
    		 
    	 	try {
    	 			DbxFileSystem dbxFs=dbxFsArray[0];
   	 			// Lists only the root's direct entries, and each entry's name becomes a file name
   	 			// in the local songs folder.
   	 			List<DbxFileInfo> infos = dbxFs.listFolder(DbxPath.ROOT);
   	 			
				if(infos==null)
					return true;
   	 			
				for (DbxFileInfo info : infos)
   	 			{	
					DbxPath dbxPath = info.path;
   	 				DbxFile dbxFile=null;
   	 				
   	 							
   	 						// The folder is created before the first write so that createNewFile
   	 						// does not fail on a missing parent.
   	 						File direct = new File(MyUtil.getSongsDirFullPath());
   		        	 	   if(!direct.exists())
   		        	 	   {
   		        	 		 direct.mkdirs();
   		        	 	   }
   		        	 	   String localSongFullPath=MyUtil.getSongFullPath(dbxPath.getName());
   	 						File localFile=new File(localSongFullPath);
							// Download only songs that are not present locally yet
							if(!localFile.exists())
							{
								dbxFile = dbxFs.open(dbxPath);
								localFile.createNewFile();
								try (FileInputStream is = dbxFile.getReadStream();
									 FileOutputStream os=new FileOutputStream(localFile)) {
								    // available() is only an estimate and read may return fewer bytes,
								    // so the stream is copied until its end.
								    byte[] data = new byte[8192];
								    int count;
								    while((count=is.read(data))!=-1)
								        os.write(data,0,count);
								} catch (IOException e) {
								    // A partly written song is removed so that the next pass fetches it again.
								    localFile.delete();
								    throw e;
								} finally {
								    // Runs after both streams have been closed by
								    // try-with-resources, on success and on failure alike.
								    dbxFile.close();
								}
							    // Sent once per downloaded file; onProgressUpdate shows it and
							    // reloads the list, so songs appear as they arrive.
							    publishProgress("Downloaded song"+dbxPath.getName());
							}
   	 								
						
   	 			}

   	 	} 
   	 	catch (Exception e) {
   	    	// Any exception, including the rethrown IOException, ends the whole pass; files
   	    	// already copied stay in place, and false reaches onPostExecute.
   	    	e.printStackTrace(); 
   	    	return false;
   	    	
   	    }
   	 return true;
   	 }
   	 @Override
   	 protected void onProgressUpdate(String... progress) {
   		 // Only the first value is read, since doInBackground passes one string per
   		 // publishProgress call.
   		 String progressString=progress[0];
   		MyUtil.showToast(getApplicationContext(),progressString);
   		refreshSongsList();
   	 }
   	 @Override
   	 protected void onPostExecute(Boolean result) {
   		hideSyncProgressBar();
   		 // Boolean.TRUE.equals also treats a null result as failure.
   		 String resultString=Boolean.TRUE.equals(result)?"Syncronisation successful":"Syncronisation failed";
   		 MyUtil.showToast(getApplicationContext(),resultString);
   	 	}
   }
 }
