/*
 * Plays one video full screen, taking its location from the launching intent's
 * "extra_video_file_path" string extra. onCreate sets the layout and full-screen flag, then
 * initVideoPlayer wires the VideoView. A loading overlay stays visible until the player is
 * prepared, and playback starts at that point. A playback error shows a message and closes the
 * screen. onBackPressed reads the overlay's visibility, and onPause and onResume pause and resume
 * the same view.
 */
package com.garterex.mycity.ui.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.garterex.mycity.R;

public class AdVideoActivity extends Activity {

    private VideoView videoView;
    private RelativeLayout progressLayout;

    public void initVideoPlayer() {
        videoView = (VideoView) findViewById(R.id.video_player_view);
        MediaController mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);

        System.out.println("Print the file path "+getIntent().getStringExtra("extra_video_file_path"));

        progressLayout = (RelativeLayout) findViewById(R.id.rltRootLoader);
        progressLayout.setVisibility(View.VISIBLE);

        // The extra is read as a URI string and handed straight to the view. Nothing plays until
        // the prepared callback below runs.
        Uri video = Uri.parse(getIntent().getStringExtra("extra_video_file_path"));
        videoView.setVideoURI(video);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progressLayout.setVisibility(View.GONE);
                videoView.start();
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                progressLayout.setVisibility(View.GONE);
                Toast.makeText(AdVideoActivity.this, "Some error occured, Please reload video!", Toast.LENGTH_LONG).show();
                finish();
                // Returning true marks the error as handled, so the player does not go on to call
                // a completion listener.
                return true;
            }
        });

    }

    @Override
    public void onBackPressed() {
        // While the loader is still showing, the first back press only hides it and stays on this
        // screen. The next press, with the loader gone, leaves normally.
        if (progressLayout.getVisibility() == View.VISIBLE) {
            progressLayout.setVisibility(View.GONE);
            Toast.makeText(this, "Buffering...", Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initVideoPlayer();
    }

    @Override
    protected void onDestroy() {
        Log.v("MediaVideo", "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here and resuming in onResume keeps the same view and its playback position
        // across the screen going to the background.
        videoView.pause();
    }

    @Override
    protected void onResume(){
        Log.v("MediaVideo", "onResume");
        super.onResume();
        videoView.resume();
    }
}
