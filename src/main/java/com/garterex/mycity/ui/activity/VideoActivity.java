/*
 * Plays one video full screen. The source is either a URI streamed from the intent or a file under
 * the MyCityMedia/videos folder in external storage. onCreate sets the layout and the fullscreen
 * flag, then calls setupVideoPlayer, which picks the source and registers three listeners.
 * Preparation hides the loader and starts playback. Completion returns a result only in the mode
 * without a controller. An error deletes the local file, if one was used, and closes the screen.
 * The loader's visibility is shared state: onBackPressed reads it to decide whether back leaves
 * the screen.
 */
package com.garterex.mycity.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.garterex.mycity.R;
import com.garterex.mycity.util.MediaFileUtils;

/**
 * The Class VideoActivity.
 * 
 */
public class VideoActivity extends Activity
{

	/** The loader layout. */
	private RelativeLayout loaderLayout;

	/** The video view. */
	private VideoView videoView;
	/**
	 * Set only in the local-file branch and stays null for streamed URIs; the error listener
	 * relies on that null to decide whether a file should be deleted.
	 */
	private String videoPath;

	/**
	 * Sets up the video player.
	 * 
	 */
	public void setupVideoPlayer()
	{
		videoView = (VideoView) findViewById(R.id.video_player_view);

		// The default is true, so the controller is attached unless the caller passes false; the
		// completion listener reads the same flag.
		if (getIntent().getBooleanExtra("extra_media_controller_required", true))
		{
			MediaController mediaController = new MediaController(this);
			videoView.setMediaController(mediaController);
		}
		
		loaderLayout= (RelativeLayout) findViewById(R.id.rltRootLoader);
		// Stays visible until onPrepared or onError hides it.
		loaderLayout.setVisibility(View.VISIBLE);
		
		// The meaning of extra_video_file_path depends on this flag: a full URI when buffering,
		// otherwise a file name relative to the media folder, e.g. "clip.mp4" becomes <external
		// storage>/MyCityMedia/videos/clip.mp4.
		if (getIntent().getBooleanExtra("extra_video_buffering_required", false))
		{
			Uri video = Uri.parse(getIntent().getStringExtra("extra_video_file_path"));
			videoView.setVideoURI(video);
		}
		else
		{	
			videoPath = Environment.getExternalStorageDirectory().toString() + 
					"/MyCityMedia/videos/" + getIntent().getStringExtra("extra_video_file_path");
			videoView.setVideoPath(videoPath);
		}

		// Playback starts only here, after preparation, so start() is never called on an
		// unprepared player.
		videoView.setOnPreparedListener(new OnPreparedListener()
		{
			public void onPrepared(MediaPlayer mediaPlayer)
			{
				loaderLayout.setVisibility(View.GONE);
				videoView.start();
			}
		});

		videoView.setOnCompletionListener(new OnCompletionListener()
		{
			public void onCompletion(MediaPlayer mediaPlayer)
			{
				// Only in the no-controller mode does the screen close on its own, returning
				// result code 1001 and echoing the caller's item position, or -1 if none was
				// passed.
				if (!getIntent().getBooleanExtra("extra_media_controller_required", true))
				{
					Intent intent = new Intent();
					intent.putExtra("extra_video_item_position", getIntent()
							.getIntExtra("extra_video_item_position", -1));
					setResult(1001, intent);
					finish();
				}
			}
		});
		videoView.setOnErrorListener(new OnErrorListener()
		{
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				loaderLayout.setVisibility(View.GONE);
				// videoPath is non-null only for local playback, so a streamed URI never triggers
				// a delete.
				if(videoPath != null ){
					MediaFileUtils.deleteFile(videoPath);
				}
				Toast.makeText(VideoActivity.this, "Some error occured, Please reload video!", Toast.LENGTH_LONG).show();
				finish();
				// Returning true marks the error as handled, so the MediaPlayer does not go on to
				// call the completion listener.
				return true;
			}
		});
	}

	@Override
	public void onBackPressed()
	{
		// While loading, the first back press only hides the loader and shows "Buffering..."; with
		// the loader now gone, the next press leaves normally.
		if(loaderLayout.getVisibility() == View.VISIBLE){
			loaderLayout.setVisibility(View.GONE);
			Toast.makeText(VideoActivity.this, "Buffering...", Toast.LENGTH_SHORT).show();
		}else{
			super.onBackPressed();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_video);

		// The flag is set after setContentView and before the player is wired up.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setupVideoPlayer();
	}// end of onCreate.

	@Override
	protected void onDestroy()
	{
		Log.v("MediaVideo", "onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// pause and resume keep playback in step with the activity; onResume also runs right after
		// onCreate on first start.
		videoView.pause();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume()
	{
		Log.v("MediaVideo", "onResume");
		super.onResume();
		videoView.resume();
	}
}
