/*
 * Drives the video screens under Robolectric: the list is opened from the options menu, its second
 * row is clicked, and the started player activity is checked through the shadow VideoView. The
 * player's buttons are then pressed in a fixed order (pause, repeat, play, stop), and each press
 * is followed by a check of the shadow's recorded state or position.
 */
package com.norlanex.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.norlanex.mobile.android.service.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

/**
 * Videos from the options menu: the shipped list, and the player with its buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {
	@Rule
	public StubServer server = new StubServer();

	@Test
	public void theShippedListPlaysAVideoWithPlayPauseRepeatAndStop() {
		VideoListActivity list = RolScreens.fromMenu(RolScreens.rolMenu(), R.id.opMenuVideos);
		ListView videos = list.findViewById(R.id.videoList);
		assertEquals(3, videos.getAdapter().getCount());
		assertEquals("Colon cancer assay for physicians",
				((TextView) RolScreens.row(videos, 1).findViewById(R.id.videoListTitleValue)).getText().toString());

		// Position 1 is the same row whose title was read above, so the player opened from it must
		// show that title.
		shadowOf(videos).performItemClick(1);
		VideoPlayerActivity player = Jobs.open(Screens.nextStarted(list));
		assertEquals("Colon cancer assay for physicians", ((TextView) player.findViewById(R.id.videoPlayerVideoTitle)).getText().toString());
		VideoView view = player.findViewById(R.id.videoPlayerVideoView);
		ShadowVideoView video = shadowOf(view);
		assertEquals("http://www.acme-diagnostics.example/videos/colon-physicians.mp4", video.getVideoURIString());
		// START right after opening shows that the player began playback by itself, with no press
		// of play.
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		player.findViewById(R.id.videoPlayerPauseButton).performClick();
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
		// The position is moved to 5000 ms first, so a position of 0 afterwards can only come from
		// the repeat button rewinding.
		view.seekTo(5000);
		player.findViewById(R.id.videoPlayerRepeatButton).performClick();
		assertEquals(0, view.getCurrentPosition());
		player.findViewById(R.id.videoPlayerPlayButton).performClick();
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		player.findViewById(R.id.videoPlayerStopButton).performClick();
		assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
	}
}
