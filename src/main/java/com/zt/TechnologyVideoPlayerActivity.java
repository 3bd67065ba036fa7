/*
 * Plays one video streamed from the server, with the file name and title taken from the intent
 * extras that TechnologyVideoActivity sets. The path is the server name, a fixed video directory
 * and the file name. A progress dialog showing the title stays up until the player reports it is
 * prepared or has failed. Three buttons start, pause and stop playback, and stop sets the same
 * path again so play can restart it.
 */
package com.zt;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zt.base.BaseActivity;
import com.zt.data.LoginData;

public class TechnologyVideoPlayerActivity extends BaseActivity {

	private VideoView videoView;
	private Dialog dialog;
	private String fileName = "";
	private String title = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.technology_video_player_activity);
		
		Intent intent = getIntent();
		fileName = intent.getStringExtra("fileName");
		title = intent.getStringExtra("title");
		
		videoView = (VideoView) this.findViewById(R.id.videoViewTechnologyVideoView);
		
		MediaController mediaController = new MediaController(this);
		videoView.setMediaController(mediaController);
		// Concatenation turns the parsed Uri back into a string, so the path is the server name
		// text followed by the directory and the file name.
		videoView.setVideoPath((Uri.parse(LoginData.getServerName())  + "/VideoTutorial/videosc/" + fileName).toString());
		videoView.requestFocus();
		
		// Shows the title as its message and is dismissed in onPrepared or onError.
		dialog = ProgressDialog.show(this, "加载中...", this.title);
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				dialog.dismiss();
				// Returning false lets VideoView go on to its own error handling after the dialog
				// is dismissed.
				return false;
			}
		});
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				dialog.dismiss();
			}
		});

		ImageButton ibPlayer = (ImageButton)this.findViewById(R.id.imageButtonTechnologyVideoPlay);
		ibPlayer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				videoView.start();
			}
		});
		
		ImageButton ibPause = (ImageButton)this.findViewById(R.id.imageButtonTechnologyVideoPause);
		ibPause.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				videoView.pause();
			}
		});
		
		ImageButton ibStop = (ImageButton)this.findViewById(R.id.imageButtonTechnologyVideoStop);
		ibStop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// stopPlayback releases the player, so the path is set again to prepare a new one
				// that the play button can start.
				videoView.stopPlayback();
				videoView.setVideoPath((Uri.parse(LoginData.getServerName())  + "/VideoTutorial/videosc/" + fileName).toString());
			}
		});
	}
	
	/**
	 * Back and the home action pop this activity from the app's stack and finish it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	   if (keyCode == KeyEvent.KEYCODE_BACK) {
		   App.getInstance().popActivity();
		   this.finish(); 
		   return true;
	   } 
	   
	   return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				App.getInstance().popActivity();
				this.finish(); 
				return true;
		}
		 
		return super.onOptionsItemSelected(item);
	}
}
