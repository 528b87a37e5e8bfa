/*
 * Shows the event search results passed in the intent extra "events", keeping the "eventKeywords"
 * extra for later searches. The filter button opens an EventFilterView dialog; confirming it
 * stores the criteria in ApplicationState, reruns EventfulService with the same keywords and the
 * state's location, replaces the events field from the handler and rebuilds the list. Tapping a
 * row looks up that position in the same events field and shows its description in a dialog whose
 * icon is swapped once the event image loads.
 */
package com.norlanex.mobile.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.util.Linkify;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norlanex.mobile.android.adapter.EventListAdapter;
import com.norlanex.mobile.android.dao.ApplicationStateDAO;
import com.norlanex.mobile.android.data.ApplicationState;
import com.norlanex.mobile.android.data.EventfulEvent;
import com.norlanex.mobile.android.data.EventfulEventResponse;
import com.norlanex.mobile.android.service.EventfulService;
import com.norlanex.mobile.android.util.DialogUtil;
import com.norlanex.mobile.android.util.ImageLoader;
import com.norlanex.mobile.android.util.ImageLoaderHandler;
import com.norlanex.mobile.android.util.StringUtil;

import java.util.List;

public class EventListActivity extends BaseActivity {

	private ListView resultList;
	/**
	 * The current results; null or empty shows the empty label, and each filter search replaces
	 * the whole list.
	 */
	private List<EventfulEvent> events;
	private String eventKeywords;
	private TextView emptyLabel;

	/**
	 * Decoded once and used as the detail dialog's icon until the event image arrives, and as
	 * ImageLoader's default.
	 */
	private Bitmap defaultEventIcon;

	@Override
	protected void onCreate() {
		setContentView(R.layout.event_list);
		defaultEventIcon = BitmapFactory.decodeResource(getResources(), R.drawable.event_icon);
		emptyLabel = (TextView) findViewById(R.id.eventListEmptyLabel);

		eventKeywords = getIntent().getStringExtra("eventKeywords");
		EventfulEventResponse eventData = (EventfulEventResponse) getIntent().getSerializableExtra("events");
		// The intent must carry a non-null EventfulEventResponse under "events".
		events = eventData.getEvents();

		// This must run before the item listener is set, because it is what assigns resultList.
		initializeList();

		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {
				onListItemSelected(position);
			}
		});

		Button filterButton = (Button) findViewById(R.id.eventFilterButton);
		filterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(EventListActivity.this);
				dialog.setTitle("Filter by location");
				final EventFilterView filterView = new EventFilterView(EventListActivity.this);
				dialog.setView(filterView);
				dialog.setPositiveButton("Filter", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String city = filterView.getCityName();
						String state = filterView.getStateName();
						String postalCode = filterView.getPostalCode();
						int radius = filterView.getRaidus();
						// The criteria are stored before searching, so the next filter dialog
						// opens with them even if the search fails; the location string is read
						// back from the updated state rather than built here.
						ApplicationState appState = saveFilterCriteria(city, state, postalCode, radius);
						String location = appState.getEventLocation();

						// The progress dialog is hidden in the handler's finally block, or in the
						// catch when getEvents throws before any reply.
						DialogUtil.showProgressDialog(EventListActivity.this);
						try {
							EventfulService.get().getEvents(eventKeywords, location, radius, new Handler() {
								@Override
								public void handleMessage(Message msg) {
									try {
										super.handleMessage(msg);
										// A null reply or one without an event list sets events to
										// null, which shows the empty label.
										if (msg.obj != null && ((EventfulEventResponse) msg.obj).getEvents() != null) {
											events = ((EventfulEventResponse) msg.obj).getEvents();
										} else {
											events = null;
										}
										initializeList();
									} finally {
										DialogUtil.hideProgressDialog();
									}
								}
							});
						} catch (Exception e) {
							DialogUtil.hideProgressDialog();
							DialogUtil.showErrorMessage(EventListActivity.this, "Failed to search events");
						}
					}
				});
				dialog.setNegativeButton("Cancel", null);
				dialog.show();
			}
		});
	}

	/**
	 * Loads the stored state, overwrites the four filter fields, writes it back and returns the
	 * same object for the caller's location lookup.
	 */
	private ApplicationState saveFilterCriteria(String city, String state, String postalCode, int radius) {
		ApplicationState appState = ApplicationStateDAO.get().find(this);
		appState.setEventCity(city);
		appState.setEventState(state);
		appState.setEventPostalCode(postalCode);
		appState.setEventRadius(radius);
		ApplicationStateDAO.get().update(this, appState);
		return appState;
	}

	/**
	 * Each call installs a fresh adapter over the current events, so the rows match what
	 * onListItemSelected indexes into.
	 */
	private void initializeList() {
		resultList = (ListView) findViewById(R.id.eventList);
		if (events == null || events.isEmpty()) {
			emptyLabel.setVisibility(View.VISIBLE);
			resultList.setVisibility(View.GONE);
		} else {
			resultList.setAdapter(new EventListAdapter(EventListActivity.this, resultList, events));
			emptyLabel.setVisibility(View.GONE);
			resultList.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The position indexes the current events list; the description has HTML removed and links
	 * made clickable before it is shown.
	 */
	private void onListItemSelected(int position) {
		EventfulEvent event = events.get(position);
		ScrollView scroller = new ScrollView(this);
		scroller.setPadding(4, 0, 4, 0);
		TextView textView = new TextView(this);
		textView.setTextColor(getResources().getColorStateList(R.color.white));
		textView.setAutoLinkMask(Linkify.ALL);
		textView.setLinksClickable(true);
		textView.setText(StringUtil.removeHtml(event.getDescription()));
		scroller.addView(textView);
		final AlertDialog dialog = new AlertDialog.Builder(this).setIcon(new BitmapDrawable(defaultEventIcon))
				.setTitle(event.getTitle()).setView(scroller).setPositiveButton("OK", null).show();

		// An image is fetched only for a non-blank URL; the handler replaces the icon on the
		// dialog that is already showing.
		if (event.getImageUrl() != null && event.getImageUrl().trim().length() > 0) {
			ImageLoader.start(event.getImageUrl(), defaultEventIcon, new ImageLoaderHandler(null) {
				@Override
				public void handleMessage(Message msg) {
					Bitmap image = msg.getData().getParcelable("bitmap");
					dialog.setIcon(new BitmapDrawable(image));
				}
			});
		}
	}
}
