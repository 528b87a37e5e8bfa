/*
 * Plays one Video passed in the launching intent inside a full-screen VideoView, with play, pause,
 * repeat and stop buttons, and starts playback as soon as the screen is built. The field current
 * remembers which URL the VideoView was last given, so playVideo can resume the loaded clip
 * instead of reloading it. The stop button clears that field, so the next play loads the URL
 * again. A progress bar stays visible until the player reports that it is prepared.
 */
package com.norlanex.mobile.android;

import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.norlanex.mobile.android.data.Video;

/**
 * Plays a video.
 * 
 */
public class VideoPlayerActivity extends BaseActivity {

	private static final String TAG = "VideoPlayerActivity";

	private VideoView videoView;
	private Video video;

	private ProgressBar progressBar;

	private TextView videoTitle;
	private ImageButton playButton;
	private ImageButton pauseButton;	
	private ImageButton repeatButton;
	private ImageButton stopButton;

	/**
	 * URL last handed to setVideoURI; null means nothing is loaded, which makes playVideo set the
	 * URI again instead of just resuming.
	 */
	private String current;

	/** Called when the activity is first created. */
	@Override
	public void onCreate() {
		setContentView(R.layout.video_player);

		// hide status bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The intent must carry a Video under the key video; the title and URL reads below rely on
		// it being present.
		video = (Video) getIntent().getSerializableExtra("video");

		progressBar = (ProgressBar) findViewById(R.id.videoPlayerProgressBar);

		videoView = (VideoView) findViewById(R.id.videoPlayerVideoView);
		videoView.setKeepScreenOn(true);

		// stop showing progress bar after video player is ready
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer pMp) {
				// Once the player has prepared the source, the loading indicator is no longer
				// needed.
				progressBar.setVisibility(View.GONE);
			}
			
		});

		videoTitle = (TextView) findViewById(R.id.videoPlayerVideoTitle);
		videoTitle.setText(video.getTitle());
		
		playButton = (ImageButton) findViewById(R.id.videoPlayerPlayButton);
		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playVideo();
			}
		});

		pauseButton = (ImageButton) findViewById(R.id.videoPlayerPauseButton);
		pauseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (videoView != null) {
					videoView.pause();
				}
			}
		});	

		repeatButton = (ImageButton) findViewById(R.id.videoPlayerRepeatButton);
		repeatButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (videoView != null) {
					// Seeks to the start without changing the play state, so a playing video
					// restarts and a paused one stays paused at zero.
					videoView.seekTo(0);
				}
			}
		});

		stopButton = (ImageButton) findViewById(R.id.videoPlayerStopButton);
		stopButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (videoView != null) {
					// Cleared before stopping because stopPlayback releases the player, so the
					// next play must call setVideoURI again rather than only start.
					current = null;
					videoView.stopPlayback();
				}
			}
		});	
		
		runOnUiThread(new Runnable() {
			public void run() {
				playVideo();
			}
		});
	}

	/**
	 * Plays the video given in <code>video</code>.
	 */
	private void playVideo() {
		try {
			String videoUrl = video.getUrl();
			Log.d(TAG, "videoPath: " + videoUrl);
			if (videoUrl == null || videoUrl.length() == 0) {
				Toast.makeText(this, "File URL/path is empty",
						Toast.LENGTH_LONG).show();
			} else {
				// Same URL as the one already loaded: resume from the current position instead of
				// loading it again from the start.
				if (videoUrl.equals(current) && videoView != null) {
					videoView.start();
					videoView.requestFocus();
				} else {
					current = videoUrl;
					videoView.setVideoURI(Uri.parse(videoUrl));
					videoView.start();
					videoView.requestFocus();
				}
			}
		} catch (Exception e) {
			// Any failure during loading or starting is logged, and playback is stopped so the
			// view does not stay half-started.
			Log.e(TAG, "error: " + e.getMessage(), e);
			if (videoView != null) {
				videoView.stopPlayback();
			}
		}
	}

}
