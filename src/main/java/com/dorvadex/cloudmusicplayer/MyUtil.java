/*
 * Static helpers for the player. They build the local songs path under the public Music folder,
 * list the file names in it, show short toasts, check for a connected network, and convert between
 * milliseconds, timer text and the 0–100 seek bar scale. Both getSongs and getSongFullPath go
 * through getSongsDirFullPath, so downloads and playback use the same folder.
 */
package com.dorvadex.cloudmusicplayer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class MyUtil {
	/**
	 * Appended directly to the Music directory path, which is why it starts with a slash.
	 */
	public static final String DIR_NAME="/cloudMusic";
	
	public static ArrayList<String> getSongs()
	{
		ArrayList<String> songs=new ArrayList<String>(); 
		File direct = new File(getSongsDirFullPath());
        if(direct!=null && direct.exists())
       {
        	// list returns bare names, not paths; getSongFullPath turns a name back into a full
        	// path.
        	String[] songsArray=direct.list();
        	for(int i=0;i<songsArray.length;i++)
        		{
        			songs.add(songsArray[i]);
        		}
        	return songs;
        }
        // A missing folder yields an empty list rather than null.
        return songs;
	}
	public static String getSongFullPath(String songName)
	{
		return getSongsDirFullPath()+"/"+songName;
	}
	public static String getSongsDirFullPath()
	{
		return  Environment.getExternalStoragePublicDirectory(
        	    Environment.DIRECTORY_MUSIC).getAbsolutePath() + DIR_NAME;
	}
	public static void showToast(Context context,String msg)
	{
		Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
	}
	public static String milliSecondsToTimerFormat(long milliseconds){
        String timerString = "";
        String secondsString = "";
 
        // Convert total duration into time
           int hours = (int)( milliseconds / (1000*60*60));
           // Example: 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds, shown as 1:2:05, because
           // minutes are not zero-padded but seconds are.
           int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
           int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
           // Add hours if there
           if(hours > 0){
               timerString = hours + ":";
           }
 
           // Prepending 0 to seconds if it is one digit
           if(seconds < 10){
               secondsString = "0" + seconds;
           }else{
               secondsString = "" + seconds;}
 
           timerString = timerString + minutes + ":" + secondsString;
        // return timer string
        return timerString;
    }
    public static int getPercentageProgress(long curDuration,long totDuration){
        Double percentage = (double) 0;
 
        // Both values are cut to whole seconds first, so 90,500 of 181,000 ms gives 90/181 = 49.7
        // percent, returned as 49.
        long currentSeconds = (int) (curDuration / 1000);
        long totalSeconds = (int) (totDuration / 1000);
 
        // calculating percentage
        percentage =(((double)currentSeconds)/totalSeconds)*100;
 
        // return percentage
        return percentage.intValue();
    }
    public static int getProgressToDuration(int progress, int totDuration) {
        int currentDuration = 0;
        // The total is cut to whole seconds before scaling, so progress 50 on 181,500 ms gives 50
        // percent of 181 s = 90.5, truncated to 90 and returned as 90,000 ms.
        totDuration = totDuration / 1000;
        currentDuration = (int) ((((double)progress) / 100) * totDuration);
 
        // return current duration in milliseconds
        return currentDuration * 1000;
    }
    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A null active network counts as offline, as does one that is not connected.
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }
}
