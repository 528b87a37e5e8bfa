/*
 * Shows practices cached in the session in two tabs, a list and a map hosted as a child activity,
 * and lets the user search again by practice or physician name. onCreate sorts and binds the
 * cached PracticeResponse. The search Handler rebinds the list, caches the new response in the
 * session and pushes it to the map tab if that tab already exists. In NEARBY_PRACTICE mode,
 * onResume and onPause start and stop location updates, and a changed position only prompts the
 * user. In that mode the refresh menu item fetches by the session location and reopens the nearby
 * view through NavigationHelper.
 */
package com.norlanex.mobile.android;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.norlanex.mobile.android.adapter.PracticeListAdapter;
import com.norlanex.mobile.android.data.UserLocation;
import com.norlanex.mobile.android.service.WebGatewayService;
import com.norlanex.mobile.android.util.ConnectionUtil;
import com.norlanex.mobile.android.util.ContextMenu;
import com.norlanex.mobile.android.util.DialogUtil;
import com.norlanex.mobile.android.util.LocationListenerManager;
import com.norlanex.mobile.android.util.NavigationHelper;
import com.norlanex.mobile.android.util.PracticeComparator;
import com.norlanex.mobile.android.util.StringUtil;
import com.norlanex.mobile.android.util.TabUtil;
import com.norlanex.webi.common.Practice;
import com.norlanex.webi.common.PracticeResponse;
import com.norlanex.webi.common.UserProfile;

import java.util.Collections;
import java.util.List;

public class PracticeListActivity extends BaseROLTabActivity {

	/**
	 * View modes carried in the "viewMode" extra; they choose the options menu, turn location
	 * tracking on or off and gate the refresh item.
	 */
	public static final int MY_PRACTICE = 1;
	public static final int NEARBY_PRACTICE = 2;
	
	/**
	 * Set only in onCreate and read by onResume, onPause and both menu methods.
	 */
	private int viewMode = MY_PRACTICE;
	
	// controls
	private EditText pracNameText;
	private EditText physNameText;
	// the location the list was searched from
	private UserLocation searchedLoc;
	
	
    @Override
    protected void onCreate() {
    	setContentView(R.layout.practice_list);
    	
    	try {
        	// preserve the view mode
        	viewMode = getIntent().getIntExtra("viewMode", MY_PRACTICE);
        	// Kept so location updates in onResume compare against the position the shown list was
        	// searched from.
        	searchedLoc = session.getUserLocation();
        	
        	// setup tab data and views
        	
        	PracticeResponse practiceResponse = session.getPracticeResponse();
        	List<Practice> practices = practiceResponse.getPractices();
        	
        	// A null list skips sorting but still reaches the adapter and the empty-label check
        	// below.
        	if (practices != null)
        		Collections.sort(practices, new PracticeComparator());
        	
            TabHost tabHost = getTabHost();
         
            // setup Tab 1 (search result in list form)
            TabHost.TabSpec tab1 = tabHost.newTabSpec("tab1")
            		.setIndicator("List").setContent(R.id.pracsResultList);
            tabHost.addTab(tab1);
         
            // setup Tab 2 (search result in map form)
            Intent mapIntent = new Intent(this.getApplicationContext(), PracticeMapActivity.class);
            mapIntent.putExtra("session", session);
            mapIntent.putExtra("viewMode", viewMode);
            TabHost.TabSpec tab2 = tabHost.newTabSpec("tab2")
            		.setIndicator("Map").setContent(mapIntent);
            tabHost.addTab(tab2);
            
            TabUtil.applyStandardTabFormat(this);
            
            // Formatting is applied once after both tabs are added and again on every tab switch.
            tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				public void onTabChanged(String tabId) {
					TabUtil.applyStandardTabFormat(PracticeListActivity.this);
				}
			});
            
    		ListView resultList = (ListView) findViewById(R.id.pracsResultList);
    		resultList.setAdapter(new PracticeListAdapter(this, practices, session));

    		// if result is empty, set the empty result label visible, and hide the result list
    		if (practices == null || practices.isEmpty()) {
    			TextView emptyResultLabel = (TextView) findViewById(R.id.pracsListEmptyResultLabel);
    			emptyResultLabel.setVisibility(View.VISIBLE);
    			resultList.setVisibility(View.GONE);
    		}
    		
    		Button findButton = (Button) findViewById(R.id.pracsSearchButton);
    		pracNameText = (EditText) findViewById(R.id.pracsSearchPracNameValue);
    		physNameText = (EditText) findViewById(R.id.pracsSearchPhysNameValue);
    		
    		findButton.setOnClickListener(new Button.OnClickListener() {
    			public void onClick(View v) {
    				onSearchClicked(resultList, mapIntent);
    			}
    		});

    	} finally {
    		DialogUtil.hideProgressDialog();
    	}
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// Location updates run only in the nearby mode; they start here and are stopped in
    	// onPause, so the listener runs only while the screen is in front.
    	if (viewMode == NEARBY_PRACTICE) {
	    	LocationListenerManager.get(this).start(new Handler() {
				public void handleMessage(Message msg) {
					// Every message goes to handleLocationChangedMessage first; only a what of 1
					// carrying a Location then reaches the comparison.
					handleLocationChangedMessage(msg);
					// what == 1: location changed
					if (msg.what == 1 && 
							msg.obj != null) {
						// if user location change, prompt user to refresh the data
						Location newLoc = (Location) msg.obj;
						UserLocation currentLoc = searchedLoc;
						// Exact coordinate comparison: any change from the location the list was
						// searched from shows the prompt.
						if (newLoc.getLatitude() != currentLoc.getLatitude() ||
								newLoc.getLongitude() != currentLoc.getLongitude()) {
							// The prompt reloads nothing; the user must pick Refresh, which calls
							// refreshData.
							DialogUtil.showInfoMessage(PracticeListActivity.this,
									"GPS location has been updated -- you can Refresh for more accurate list of practices.",
									Toast.LENGTH_SHORT);
						}
					}
				}});
    	}
    }
    
    @Override
    protected void onPause() {
	    if (viewMode == NEARBY_PRACTICE)
    		LocationListenerManager.get(this).stop();    	
    	super.onPause();
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	// dynamically load the menu item depending on view mode
    	// to support context sensitive refresh behavior
    	if (viewMode == NEARBY_PRACTICE)
    		getMenuInflater().inflate(R.layout.options_menu_nearbyprac, menu);
    	else
    		getMenuInflater().inflate(R.layout.options_menu_praclist, menu);
		// Returning true shows the inflated menu.
		return true;
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh does nothing outside the nearby mode, and any other item goes to the shared
        // ContextMenu handler. Returning true in every case marks the item as handled.
        if (item.getItemId() == R.id.opMenuInfo) {
        	DialogUtil.showReqFlagLegends(this);
        } else if (item.getItemId() == R.id.opMenuRefresh) {
    		// refresh list & map in Nearby Practice view
    		if (viewMode == NEARBY_PRACTICE)
    			refreshData();
        } else {
        	ContextMenu.onOptionsItemSelected(this, item, session);
	    }
        return true;
	}

    /**
     * Searches by the location now held in the session, not by searchedLoc. On success the session
     * gets that location and the new response, and NavigationHelper opens the nearby view, which
     * takes its data from the session rather than from these views.
     */
    private void refreshData() {
	    if (! ConnectionUtil.checkNetworkConnection(this, null)) {
			return;
    	}
	    DialogUtil.showProgressDialog(this);
	    
	    final UserProfile userProfile = getSession().getUserProfile();
	    final UserLocation userLoc = getSession().getUserLocation();
	    
    	WebGatewayService.get().findPracticeByLocation(
	    		userProfile.getAccountName(), userProfile.getRolId(),
	    		userLoc.getLatitude(), userLoc.getLongitude(),
	    		new Handler() {
					public void handleMessage(Message msg) {
						PracticeResponse response = (PracticeResponse)msg.obj;
			    		if (response == null) {
			    			// unexpected error, must be handled (a network problem should not reach here)
			    			DialogUtil.showErrorDialog(PracticeListActivity.this, getString(R.string.req_failed_on_server_error), false);
			    		} else if (response.getErrors() != null && ! response.getErrors().isEmpty()) {
			    			// Only the first server error is shown.
			    			DialogUtil.showErrorDialog(PracticeListActivity.this, response.getErrors().get(0), false);
			    		} else {
					    	// Refresh list and map in Nearby Practice view
					    	session.setUserLocation(userLoc);
					    	session.setPracticeResponse(response);
					    	
					    	NavigationHelper.toNearbyPractice(PracticeListActivity.this, session);
			    		}
					}
			    });
    }
    
	/**
	 * If either name field is set, both names go through StringUtil.checkLength with a minimum of
	 * 2 and the flag true, and a failure on either shows the warning and stops. With both fields
	 * empty no check runs, and the search is sent with two empty names.
	 */
	private void onSearchClicked(final ListView resultList, final Intent mapIntent) {
		// validate input
		String pracName = pracNameText.getText().toString();
		String physName = physNameText.getText().toString();
		boolean hasInput = false;
		if (StringUtil.isSet(pracName) || StringUtil.isSet(physName)) {
			hasInput = true;
		}
		if (hasInput && 
			(! StringUtil.checkLength(pracName, 2, true) ||
		     ! StringUtil.checkLength(physName, 2, true))) {
			DialogUtil.showWarningDialog(this, "Please enter at least 2 letters.");
			return;
		}
		// hide soft keyboard & search
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden before the network check, so it closes even when the search does
		// not start.
		imm.hideSoftInputFromWindow(pracNameText.getWindowToken(), 0);
		
	    if (! ConnectionUtil.checkNetworkConnection(this, null)) {
			return;
    	}
	    DialogUtil.showProgressDialog(this);
    	WebGatewayService.get().findPracticeByName(
	    		session.getAccountName(), session.getRolId(),
	    		pracName, physName,
	    		new Handler() {
					public void handleMessage(Message msg) {
						PracticeResponse response = (PracticeResponse)msg.obj;
			    		if (response == null) {
			    			// unexpected error, must be handled (a network problem should not reach here)
			    			DialogUtil.showErrorDialog(PracticeListActivity.this, getString(R.string.req_failed_on_server_error), false);
			    		} else if (response.getErrors() != null && ! response.getErrors().isEmpty()) {
			    			DialogUtil.showErrorDialog(PracticeListActivity.this, response.getErrors().get(0), false);
			    		} else {
					    	// Load search result in list form
					    	List<Practice> practices = response.getPractices();
					    	if (practices != null)
					    		Collections.sort(practices, new PracticeComparator());
					    	// The list tab is rebuilt here, the map tab below.
					    	resultList.setAdapter(new PracticeListAdapter(PracticeListActivity.this, practices, session));
					    	// Visibility is set both ways here, since an earlier empty result may
					    	// have hidden the list and shown the label.
					    	boolean empty = practices == null || practices.isEmpty();
					    	findViewById(R.id.pracsListEmptyResultLabel).setVisibility(empty ? View.VISIBLE : View.GONE);
					    	resultList.setVisibility(empty ? View.GONE : View.VISIBLE);
							DialogUtil.hideProgressDialog();
							// cache the updated practice data
							session.setPracticeResponse(response);
					    	// regenerate the search result in map form; a map tab not opened yet builds
					    	// from the session when it opens
					    	PracticeMapActivity map = (PracticeMapActivity) getLocalActivityManager().getActivity("tab2");
					    	if (map != null)
					    		map.updateMap(response);
			    		}
					}
				});
	}
}
