package com.norlanex.mobile.android;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlanex.mobile.android.adapter.VideoListAdapter;
import com.norlanex.mobile.android.data.Session;
import com.norlanex.mobile.android.data.Video;
import com.norlanex.mobile.android.data.VideoList;
import com.norlanex.mobile.android.util.DialogUtil;
import com.norlanex.mobile.android.util.NavigationHelper;

/**
 * Lists the videos of the current session.
 * 
 */
public class VideoListActivity extends BaseActivity {

	/**
	 * Session read from the "session" intent extra in onCreate; its video list feeds the adapter.
	 */
	private Session session;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate() {
		setContentView(R.layout.video_list);
		// The finally hides the progress dialog in every outcome, including when reading the extra
		// or building the list throws.
		try {
			session = (Session) getIntent().getSerializableExtra("session");
			VideoList videoList = session.getVideoList();

			// show the session's videos
			ListView resultList = (ListView) findViewById(R.id.videoList);
			resultList.setAdapter(new VideoListAdapter(this, videoList
					.getVideos()));

			// if no results, then give feedback to user
			if (videoList.getVideos() == null || videoList.getVideos().isEmpty()) {
				((TextView) findViewById(R.id.videoListEmptyResultLabel))
						.setVisibility(View.VISIBLE);
				// An empty or null list shows the label and hides the list; the click listener is
				// still attached below.
				resultList.setVisibility(View.GONE);
			}

			// handle list item selection
			resultList
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(
								AdapterView<?> parentView, View childView,
								int position, long id) {
							onListItemSelected(position);
						}
					});
		}
		finally {
			DialogUtil.hideProgressDialog();
		}
	}

	/**
	 * Called when an item in the list is selected.
	 * 
	 * @param position The position of the selected item in the list.
	 */
	private void onListItemSelected(int position) {
		// Shown before navigating to the player; this class hides the dialog only in onCreate.
		DialogUtil.showProgressDialog(VideoListActivity.this);

		ListView resultList = (ListView) findViewById(R.id.videoList);
		// The item comes from the adapter, so position indexes the same list passed to
		// VideoListAdapter.
		Video record = (Video) resultList.getAdapter().getItem(position);
		NavigationHelper.toVideoPlayer(this, record);
	}
}
