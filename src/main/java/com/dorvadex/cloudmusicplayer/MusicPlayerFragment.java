package com.dorvadex.cloudmusicplayer;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Plays files from the local songs directory. currentSongIndex indexes mSongsList, and next,
 * previous and completion wrap around at both ends.
 */
public class MusicPlayerFragment extends Fragment implements
		MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {
	private ImageButton buttonPlay;
	private ImageButton buttonForward;
	private ImageButton buttonBackward;
	private ImageButton buttonNext;
	private ImageButton buttonPrevious;
	private SeekBar progressBar;
	private MediaPlayer mediaPlayer;
	private Handler mHandler = new Handler();
	
	private TextView songTitle;
	private TextView songCurDurationLabel;
	private TextView songTotDurationLabel;
	ListView mSongsListView;
	ArrayList<String> mSongsList;
	ArrayAdapter mSongsAdapter;
    
    
    private int seekForwardTime = 5000; // 5000 milliseconds
    private int seekBackwardTime = 5000; // 5000 milliseconds
    /**
     * setListContent replaces mSongsList without changing this index.
     */
    private int currentSongIndex = 0;
    /** True while the player holds the song that playSong last prepared. */
    private boolean songLoaded = false;
  @Override
  public View onCreateView (LayoutInflater inflater , ViewGroup container ,
          Bundle savedInstanceState)
  {
      // Inflate the layout
      View view = inflater.inflate(R.layout.music_player ,container ,false) ;
      initializeSongsList(view);
   // All player buttons
      buttonPlay = (ImageButton) view.findViewById(R.id.btn_play);
      buttonForward = (ImageButton) view.findViewById(R.id.btn_forward);
      buttonBackward = (ImageButton) view.findViewById(R.id.btn_backward);
      buttonNext = (ImageButton) view.findViewById(R.id.btn_next);
      buttonPrevious = (ImageButton) view.findViewById(R.id.btn_prev);
      progressBar = (SeekBar) view.findViewById(R.id.progress_bar);
      songTitle = (TextView)view.findViewById(R.id.songTitle);
    
       
      songCurDurationLabel = (TextView) view.findViewById(R.id.song_current_duration_label);
      songTotDurationLabel = (TextView)view.findViewById(R.id.song_total_duration_label);
      // A new player is created with each view and released in onDestroy.
      mediaPlayer = new MediaPlayer();
      progressBar.setOnSeekBarChangeListener(this);
      mediaPlayer.setOnCompletionListener(this);
      mediaPlayer.reset();
      buttonPlay.setOnClickListener(new View.OnClickListener() {
      
          public void onClick(View v)
          {
        	 // With an empty list, play does nothing. With songs but none loaded yet, it plays the
        	 // song at currentSongIndex, so start is never called on a player without a data source.
        	 if(mSongsList.isEmpty())
        		 return;
        	 if(!songLoaded)
        		 playSong(currentSongIndex);
        	 else
              if(mediaPlayer.isPlaying())
              {
              	  if(mediaPlayer!=null)
                  {
                      mediaPlayer.pause();
                      buttonPlay.setImageResource(R.drawable.btn_play);
                  }
              }
              else
              {
              // Resume song
              if(mediaPlayer!=null)
              {
                  mediaPlayer.start();
                  // Changing button image to pause button
                  buttonPlay.setImageResource(R.drawable.btn_pause);
              }
              
              }
           
          }
      });
      buttonForward.setOnClickListener(new View.OnClickListener() {
         
          public void onClick(View v) {
              // get current song position
              int currentPosition = mediaPlayer.getCurrentPosition();
              // check if seekForward time is lesser than song duration
              if(currentPosition + seekForwardTime <= mediaPlayer.getDuration()){
                  // forward song
                  mediaPlayer.seekTo(currentPosition + seekForwardTime);
              }else{
                  // forward to end position
                  mediaPlayer.seekTo(mediaPlayer.getDuration());
              }
          }
      });
      buttonBackward.setOnClickListener(new View.OnClickListener() {
         
          public void onClick(View v) {
              // get current song position
              int currentPosition = mediaPlayer.getCurrentPosition();
              // check if seekBackward time is greater than 0 sec
              if(currentPosition - seekBackwardTime >= 0){
                  // rewind song
                  mediaPlayer.seekTo(currentPosition - seekBackwardTime);
              }else{
                  // backward to starting position
                  mediaPlayer.seekTo(0);
              }
          }
      });
      buttonNext.setOnClickListener(new View.OnClickListener() {
         
          public void onClick(View v) {
              // check if next song is there or not
              if(currentSongIndex < (mSongsList.size() - 1)){
                  playSong(currentSongIndex + 1);
                  currentSongIndex = currentSongIndex + 1;
              }
              else{
                  // play first song
                  playSong(0);
                  currentSongIndex = 0;
              }
         
          }
      });
      buttonPrevious.setOnClickListener(new View.OnClickListener() {
         
          public void onClick(View v) {
              // From index 0 this wraps to the last song. For an empty list it passes -1, which
              // playSong ignores because it checks for emptiness before indexing.
              if(currentSongIndex > 0){
                  playSong(currentSongIndex - 1);
                  currentSongIndex = currentSongIndex - 1;
              }else{
                  // play last song
                  playSong(mSongsList.size() - 1);
                  currentSongIndex = mSongsList.size() - 1;
              }
         
          }
      });

      return view;
  }
  private void initializeSongsList(View v)
  {
	  mSongsListView=(ListView)v.findViewById(R.id.songs_list_view);
	  mSongsListView.setClickable(true);
	  setListContent();
	  mSongsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
			String songName=mSongsList.get(position);
			MyUtil.showToast(getActivity(),"clicked"+songName);
			playSong(position);
			currentSongIndex = position;
		}
		 
	 });
  }
  /**
   * Function to play a song
   * @param songIndex index of the song in the songs list
   */

  public void playSong(int songIndex){

      try
      {
    	  if(!mSongsList.isEmpty())
    	  {
          // reset returns the player to the idle state from any state, which setDataSource
          // requires.
          mediaPlayer.reset();
          songLoaded = false;
          mediaPlayer.setDataSource(MyUtil.getSongFullPath(mSongsList.get(songIndex)));
            // Prepare mplayer for playing
          mediaPlayer.prepare();
          songLoaded = true;
          // Start playing song
          mediaPlayer.start();
          String songName = mSongsList.get(songIndex);
          songTitle.setText(songName);
            // Changing Button Image to pause image
          buttonPlay.setImageResource(R.drawable.btn_pause);
            // set progress bar values
          progressBar.setProgress(0);
          // The seek bar works in percent from 0 to 100. MyUtil converts between percent and
          // milliseconds.
          progressBar.setMax(100);
                
                // Updating progress bar
          updateProgressBar();
    	  }
      }
      catch (IllegalArgumentException e) {
          // Failures are only logged. The title, the button image and the progress are left
          // unchanged.
          e.printStackTrace(); } catch (IllegalStateException e) {
          e.printStackTrace(); } catch (IOException e) {
          e.printStackTrace(); }
      }
    

  
  /**
   * Update timer on seekbar
   * */
  public void updateProgressBar() {
      // The task reposts itself every 100 ms, so one call keeps the labels updating until
      // removeCallbacks is called.
      mHandler.postDelayed(mUpdateTimeTask, 100);
  }
  /** Periodically refreshes the duration labels and the progress bar */
  private Runnable mUpdateTimeTask = new Runnable() {
      public void run() {
          long totalDuration = mediaPlayer.getDuration();
          long currentDuration = mediaPlayer.getCurrentPosition();
          // Displaying Total Duration time
          songTotDurationLabel.setText(""+ MyUtil.milliSecondsToTimerFormat(totalDuration));
          // Displaying time completed playing
          
          songCurDurationLabel.setText(""+ MyUtil.milliSecondsToTimerFormat(currentDuration));
          // Updating progress bar
          int progress = MyUtil.getPercentageProgress(currentDuration,totalDuration);
          progressBar.setProgress(progress);
          // Running this thread after 100 milliseconds
          mHandler.postDelayed(this, 100); } };

  @Override
public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) { }
  /**
   * When user starts moving the progress handler
   * */

  @Override
public void onStartTrackingTouch(SeekBar seekBar) {
          // remove message Handler from updating progress bar
          mHandler.removeCallbacks(mUpdateTimeTask);
      }
  /**
   * When user stops moving the progress hanlder
   * */
  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
      mHandler.removeCallbacks(mUpdateTimeTask);
      int totalDuration = mediaPlayer.getDuration();
      // For example, 50 percent of 181000 ms gives 181 s times 0.5, which is 90.5, truncated to
      // 90, giving a seek to 90000 ms.
      int currentPosition = MyUtil.getProgressToDuration(seekBar.getProgress(), totalDuration);
      // forward or backward to certain seconds
      mediaPlayer.seekTo(currentPosition);
      // update timer progress again
      updateProgressBar();
  }
  /**
   * On Song Playing completed
   * */
  @Override
  public void onCompletion(MediaPlayer mp) {
	 
      // check for next song is there or not
      if(currentSongIndex < (mSongsList.size() - 1)){
          playSong(currentSongIndex + 1);
          currentSongIndex = currentSongIndex + 1;
      }else{
          // play first song
          playSong(0);
          currentSongIndex = 0;
      }
         
  }
  
  @Override
  public void onDestroy(){
      super.onDestroy();
      mediaPlayer.release();
      // Removing the callbacks stops the 100 ms task from reading the released player.
      mHandler.removeCallbacks(mUpdateTimeTask);
  }
  public void setListContent()
  {
	  // Rebuilds the list from the songs directory. This is also called after each song a sync
	  // downloads.
	  mSongsList=MyUtil.getSongs();
	  mSongsAdapter=new ArrayAdapter<String>(getActivity(), R.layout.list_text,mSongsList);
	  mSongsListView.setAdapter(mSongsAdapter);
  }

}
