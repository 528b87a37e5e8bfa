/*
 * Shows the practices held in the session's PracticeResponse as colored markers on a MapView, with
 * a pin for the user's location, and reacts to taps on them. onCreate builds the map from the
 * session, and onResume starts location updates that move the pin; it also rebuilds the overlays
 * through updateMap when the launching intent carries a dataUpdated flag. Each practice's marker
 * is built on a pool of five threads and handed back through a Handler, which adds it to the
 * overlay and redraws. A tapped marker opens an info window whose own Handler leads to the
 * requisition summary, directions or the dialer, and the refresh menu item reloads nearby
 * practices and navigates away according to viewMode.
 */
package com.norlanex.mobile.android;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.norlanex.mobile.android.data.UserLocation;
import com.norlanex.mobile.android.service.WebGatewayService;
import com.norlanex.mobile.android.util.ConnectionUtil;
import com.norlanex.mobile.android.util.ContextMenu;
import com.norlanex.mobile.android.util.DialogUtil;
import com.norlanex.mobile.android.util.GeocoderUtil;
import com.norlanex.mobile.android.util.LocationListenerManager;
import com.norlanex.mobile.android.util.NavigationHelper;
import com.norlanex.mobile.android.util.StringUtil;
import com.norlanex.mobile.android.view.praclist.PracticeMapInfoWindowOverlay;
import com.norlanex.mobile.android.view.praclist.PracticeMapItemizedOverlay;
import com.norlanex.mobile.android.view.praclist.PracticeMapOverlayItem;
import com.norlanex.webi.common.Practice;
import com.norlanex.webi.common.PracticeResponse;
import com.norlanex.webi.common.RequisitionSummaryResponse;
import com.norlanex.webi.common.UserProfile;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class PracticeMapActivity extends BaseROLMapActivity {
    private MapView mapView;
    /**
     * Set on each marker tap to a newly added info window; the info window's button handler reads
     * the practice from whichever window this field holds when the message arrives.
     */
    private PracticeMapInfoWindowOverlay infoWindow;
    /**
     * Holds the overlay of the most recent build, so the current-location pin from onResume always
     * lands on the newest overlay.
     */
    private PracticeMapItemizedOverlay overlays;
    /**
     * Decides where refreshData navigates after a successful reload; it stays MY_PRACTICE when the
     * intent has no viewMode extra.
     */
    private int viewMode = PracticeListActivity.MY_PRACTICE;
    
    @Override
    protected void onCreate() {
        setContentView(R.layout.practice_map);
        
        // get mapView
        mapView = (MapView)findViewById(R.id.pracsResultMap);
        viewMode = getIntent().getIntExtra("viewMode", PracticeListActivity.MY_PRACTICE);
        
        PracticeResponse practiceResponse = session.getPracticeResponse();
        // Precondition: the session must already hold a PracticeResponse, since it is dereferenced
        // here without a check.
        buildResultMap(practiceResponse.getPractices());
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// Location updates run only between onResume and onPause. Each message goes to
    	// handleLocationChangedMessage first, and only then is the session's location read back to
    	// redraw the pin.
    	LocationListenerManager.get(this).start(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				handleLocationChangedMessage(msg);
				
				// Only a message with what 1 and a non-null payload redraws the pin; other
				// messages get only the call above.
				if (msg.what == 1 
						&& msg.obj != null) {
					// try to render current location on the map
			        UserLocation userLocation = session.getUserLocation();
			        if (userLocation != null) {
				        final GeoPoint userLocPoint = GeocoderUtil.toGeoPoint(userLocation);
				    	addCurrentLocationMarker(overlays, userLocPoint);			        	
			        } else {
				        DialogUtil.showWarningMessage(PracticeMapActivity.this, "Your current location is not available right now.");
			        }
				}
			}
        });
    	
    	// dataUpdated works as a one-shot flag: it is reset on the intent after the rebuild, so a
    	// later resume with the same intent does not rebuild again.
    	boolean dataUpdated = getIntent().getBooleanExtra("dataUpdated", Boolean.FALSE);
    	if(dataUpdated){
	    	PracticeResponse practiceResponse = session.getPracticeResponse();
	    	updateMap(practiceResponse);
    		getIntent().putExtra("dataUpdated", Boolean.FALSE);
    	}
    }
    
    @Override
    protected void onPause() {
    	// Stops the updates started in onResume, keeping start and stop paired across every resume
    	// and pause.
    	LocationListenerManager.get(this).stop();
    	
    	super.onPause();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater menuInflater = getMenuInflater();
    	menuInflater.inflate(R.layout.options_menu_pracmap, menu);
   
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the refresh item is handled here; every other item goes to the shared ContextMenu
        // handler, and true is returned for all items.
        if (item.getItemId() == R.id.opMenuRefresh) {
        	refreshData();
        } else {
        	ContextMenu.onOptionsItemSelected(this, item, session);
        }
        
        return true;
    }
    
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
    /**
     * Reloads practices around the user's stored location. With a connection but no location, the
     * user gets a warning and no request is sent. On success the session's location and response
     * are replaced, and the user is sent to the nearby or the regular practice list by viewMode
     * instead of redrawing this map in place.
     */
    private void refreshData() {
		boolean netConnected = ConnectionUtil.checkNetworkConnection(this, null);
		
		if(netConnected && getSession().getUserLocation() == null) {
			DialogUtil.showWarningMessage(this, "Your current location is not available right now.");
		} else if(netConnected) {
			DialogUtil.showProgressDialog(this);

			final UserProfile userProfile = getSession().getUserProfile();
			// Captured before the request, so the same location used for the query is written back
			// to the session on success.
			final UserLocation userLoc = getSession().getUserLocation();
			
			WebGatewayService.get().findPracticeByLocation(
					userProfile.getAccountName(), userProfile.getRolId(), userLoc.getLatitude(), userLoc.getLongitude(), 
					new Handler() {
	                    @Override
	                    public void handleMessage(Message msg) {
	            			PracticeResponse response = (PracticeResponse) msg.obj;
	            			
	            			// A null payload is treated as a server failure; when business errors
	            			// come back, only the first one is shown.
	            			if(response == null) {
	            				// server returned error
	            				DialogUtil.showErrorDialog(PracticeMapActivity.this, getString(R.string.req_failed_on_server_error), false);
	            			} else if(response.getErrors() != null && !response.getErrors().isEmpty()) {
	            				// got biz errors
	            				DialogUtil.showErrorDialog(PracticeMapActivity.this, response.getErrors().get(0), false);
	            			} else {
	    						session.setUserLocation(userLoc);
	    			    		session.setPracticeResponse(response);
	    			    		
	            				if (viewMode == PracticeListActivity.NEARBY_PRACTICE) {
	            					NavigationHelper.toNearbyPractice(PracticeMapActivity.this, session);
	        					} else {
	        						NavigationHelper.toPracticeList(PracticeMapActivity.this, session);
	        					}
	    			    	}
	                    }
	                }
	        );		
		} 
	}
	
    /**
     * Builds the result map
     */
    private void buildResultMap(List<Practice> practices){
    	//make the map visible
    	mapView.setVisibility(View.VISIBLE);
    	// The map uses plain map tiles with built-in zoom controls. Zoom 12 is set before
    	// centering, so user and practice centering both start from the same level.
    	mapView.setSatellite(false);
        mapView.setBuiltInZoomControls(true);
        
        // zoom into user current location if available
        MapController mapController = mapView.getController();
        mapController.setZoom(12);
    	// Tells addPracticeOverlays whether the user location already centered the map; if it did
    	// not, the first practice marker to arrive centers it.
    	boolean userLocFound = zoomIntoUserLocation(mapController);

        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        //add overlays to mapview
        addPracticeOverlays(geocoder, mapView, practices, userLocFound);
    }
    
    /**
     * Converts degrees to the integer microdegrees GeoPoint takes: latitude 40.7128 becomes
     * 40712800. intValue truncates toward zero, dropping any fraction of a microdegree. Returns
     * false without moving the map when the session has no location.
     */
    private boolean zoomIntoUserLocation(MapController mapController){
		UserLocation userLocation = session.getUserLocation();
		if(userLocation == null){
			return false;
		}else{
	        Double geoLat = userLocation.getLatitude()*1E6;
	        Double geoLng = userLocation.getLongitude()*1E6;
	    	GeoPoint center = new GeoPoint(geoLat.intValue(), geoLng.intValue()); 
	    	mapController.animateTo(center);
	    	return true;
		}
    }
    
    
    /**
     * Centers on item 0 of the first PracticeMapItemizedOverlay found among the map's overlays. It
     * returns false when there is no such overlay, when it is empty, or when that item's point is
     * null.
     */
    private boolean zoomIntoPracticeLocation(Geocoder geocoder, MapController mapController){
    	PracticeMapItemizedOverlay mapOverlay = null;
    	
    	if(mapView.getOverlays() != null && !mapView.getOverlays().isEmpty()){
	        for(Object obj: mapView.getOverlays()){
	        	if(obj instanceof PracticeMapItemizedOverlay){
	        		mapOverlay = (PracticeMapItemizedOverlay)obj;
	        		break;
	        	}
	        }
	        
	        if(mapOverlay == null || mapOverlay.size() == 0){
	        	return false;
	        }else{
	        	GeoPoint center = mapOverlay.getItem(0).getPoint();
	        	if(center != null){
	        		mapController.animateTo(center);
	        		return true;
	        	}
	        }
    	}
    	return false;
    }
    
    /**
     * add practices to map as overlays
     * @param geocoder
     * @param practices
     */
    private void addPracticeOverlays(final Geocoder geocoder, final MapView mapView, List<Practice> practices, final boolean userLocFound){
        // Runs when a practice marker is tapped: it builds a new info window at the tapped point
        // for that practice and adds it on top of the map's overlays.
        final Handler onOverlaySelectHandler = new Handler(){
        	@Override
            public void handleMessage(Message message) {
        		
        		PracticeMapOverlayItem overlayItem = (PracticeMapOverlayItem)message.obj;
        		
        		// Handler to receive selection from inner info window overlay
        		Handler onInfoWindowSelectHandler = new Handler(){
        			@Override
                    public void handleMessage(Message msg) {
        				// Each button action rereads the practice from the infoWindow field and
        				// does nothing when it is null; any other message id closes the window by
        				// removing it from the map.
        				if(msg.what == PracticeMapInfoWindowOverlay.MSG_ID_SELECTED_REQ){
        					if (infoWindow.getPractice() != null) {
        						onInfoWindowTapped(infoWindow.getPractice());
        					}
        				}else if(msg.what == PracticeMapInfoWindowOverlay.MSG_ID_SELECTED_DIRECTION){
        					if (infoWindow.getPractice() != null) {
        						onGetDirectionTapped(infoWindow.getPractice());
        					}
        				}else if(msg.what == PracticeMapInfoWindowOverlay.MSG_ID_SELECTED_CALL){
        					if (infoWindow.getPractice() != null) {
        						onCallPracticeTapped(infoWindow.getPractice());
        					}
        				}else{
        					mapView.getOverlays().remove(infoWindow);
        				}
        			}
                };
                infoWindow = new PracticeMapInfoWindowOverlay(overlayItem.getPoint(), 
                				overlayItem.getPractice(), onInfoWindowSelectHandler);
                mapView.getOverlays().add(infoWindow);
    		}
        };
    	
		// initiallize overlays and add it to the mapview
		Drawable defaultMarker = getResources().getDrawable(R.drawable.marker_lightblue);
		// Anchors the drawable's bottom-center on the point. A 32x40 drawable gets bounds (-16,
		// -40, 16, 0), so the marker's tip sits on the location.
		defaultMarker.setBounds(-defaultMarker.getIntrinsicWidth()/2, -defaultMarker.getIntrinsicHeight(), defaultMarker.getIntrinsicWidth()/2, 0);
		// Replacing the field makes later location updates and marker taps target this build's
		// overlay.
		overlays = new PracticeMapItemizedOverlay(defaultMarker, onOverlaySelectHandler);
		mapView.getOverlays().add(overlays);
		// Items of this build go to this build's overlay, even after a later update replaces the field.
		final PracticeMapItemizedOverlay practiceOverlays = overlays;
        
        // try to render current location on the map
        UserLocation userLocation = session.getUserLocation();
        if (userLocation != null) {
	        final GeoPoint userLocPoint = GeocoderUtil.toGeoPoint(userLocation);
        	addCurrentLocationMarker(overlays, userLocPoint);
        } else {
	        DialogUtil.showWarningMessage(PracticeMapActivity.this, "Your current location is not available right now.");
        }
        
		// Created on the thread running this method, so its handleMessage runs on that thread's
		// looper; each item is added and the map redrawn there, not on the pool workers.
		final Handler addOverlayHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				OverlayItem overlayItem = (OverlayItem)message.obj;				
				practiceOverlays.addOverlay(overlayItem);

				// Size is checked after the add, so on an overlay that starts empty the first
				// practice to arrive, from whichever worker finishes first, does the centering.
				// When the user location was found, the map stays centered on it.
				if(practiceOverlays.size() == 1 && !userLocFound){ // center the first marker when could not zoom into user location
			        MapController mapController = mapView.getController();
			        mapController.setZoom(12);
			    	zoomIntoPracticeLocation(geocoder, mapController);
		    	}
		    	
				// postInvalidate schedules a redraw so each marker appears as soon as it arrives.
				mapView.postInvalidate();
			}
		};
    		
    	//initiallize a threadpool
		ThreadPoolExecutor threadPool = (ThreadPoolExecutor)Executors.newFixedThreadPool(5);
		
		//iterate practices, add as overlays
		for(int i=0; i<practices.size(); i++){
    		final Practice practice = practices.get(i);
    		
    		// Practices lacking either coordinate are skipped and never queued.
    		if(practice.getLatitude() != null && practice.getLongitude() != null){
	    		Runnable addMapOverlayAction = new Runnable(){
					@Override
					public void run() {
						if(practice != null && practice.getLatitude() != null && practice.getLongitude() != null){
			    			// Coordinates arrive as strings and are parsed, then scaled to
			    			// microdegrees the same way as in zoomIntoUserLocation.
			    			Double practiceGeoLat = Double.parseDouble(practice.getLatitude())*1E6;
			    			Double practiceGeoLng = Double.parseDouble(practice.getLongitude())*1E6;
			    	    	GeoPoint practiceGeoPoint = new GeoPoint(practiceGeoLat.intValue(), practiceGeoLng.intValue()); 
			    	    	OverlayItem overlayItem = new PracticeMapOverlayItem(practiceGeoPoint, "Marker", "Marker Text", practice);
		
			    	    	Drawable marker = null;
			    	    	// The first matching state sets the color: on-hold red, then missing
			    	    	// data yellow, then open green, then any requisition blue, else light
			    	    	// blue. A practice with 2 on-hold and 5 open requisitions is red.
			    	    	if(practice.getOnHoldReqCount() > 0){
			    	    		marker = getResources().getDrawable(R.drawable.marker_red);
			    	    	}else if(practice.getMissingDataCount() > 0){
			    	    		marker = getResources().getDrawable(R.drawable.marker_yellow);
			    	    	}else if(practice.getOpenReqCount() > 0){
			    	    		marker = getResources().getDrawable(R.drawable.marker_green);
			    	    	}else if(practice.getReqCount() > 0){
			    	    		marker = getResources().getDrawable(R.drawable.marker_blue);
			    	    	}else{
			    	    		marker = getResources().getDrawable(R.drawable.marker_lightblue);
			    	    	}	    	    	
			    	    	marker.setBounds(-marker.getIntrinsicWidth()/2, -marker.getIntrinsicHeight(), marker.getIntrinsicWidth()/2, 0);
			    	    	overlayItem.setMarker(marker);
		
			    	    	// The worker only builds the item; the message with what 0 carries it
			    	    	// to the handler, which alone touches the overlay.
			    	    	Message msg = addOverlayHandler.obtainMessage(0, overlayItem);
			    			addOverlayHandler.sendMessage(msg);
						}
					}
	    		};
	    		threadPool.execute(addMapOverlayAction);
    		}
    	}
		// The queued tasks still run; the idle workers then end.
		threadPool.shutdown();
	}
    
    /**
     * Builds the pin with the same bottom-center anchoring and gives it to the given overlay as
     * its current-location item, then requests a redraw. It is called both while building overlays
     * and on location updates from onResume.
     */
    private void addCurrentLocationMarker(PracticeMapItemizedOverlay overlays, GeoPoint locationPoint) {
    	OverlayItem overlay = new OverlayItem(locationPoint, "Marker", "Marker Text");
    	final Drawable marker = getResources().getDrawable(R.drawable.pin);
    	marker.setBounds(-marker.getIntrinsicWidth()/2, -marker.getIntrinsicHeight(), marker.getIntrinsicWidth()/2, 0);
    	overlay.setMarker(marker);
    	overlays.setCurrentLocationOverlay(overlay);
    	
    	mapView.postInvalidate();
    }
    
    
    /**
     * Open practice tapped
     * @param selectedPractice
     */
	private void onInfoWindowTapped(final Practice selectedPractice) {
		// The chosen practice is stored in the session before the request, then its requisition
		// summary is loaded for the session's account. On success the summary is stored, the
		// session's physician is cleared and the summary screen opens; errors are shown as in
		// refreshData.
		boolean netConnected = ConnectionUtil.checkNetworkConnection(this, null);
		
		if(netConnected){
			DialogUtil.showProgressDialog(this);
			session.setPractice(selectedPractice);

			WebGatewayService.get().getRequisitionSummary(
					session.getAccountName(), selectedPractice.getAccountId(), null,
					new Handler() {
	                    @Override
	                    public void handleMessage(Message msg) {
	            			RequisitionSummaryResponse response = (RequisitionSummaryResponse) msg.obj;
	            			
	            			if(response == null) {
	            				// server returned error
	            				DialogUtil.showErrorDialog(PracticeMapActivity.this, getString(R.string.req_failed_on_server_error), false);
	            			} else if(response.getErrors() != null && !response.getErrors().isEmpty()) {
	            				// got biz errors
	            				DialogUtil.showErrorDialog(PracticeMapActivity.this, response.getErrors().get(0), false);
	            			} else {
	    			    		session.setReqSummaryResponse(response);
	    			    		session.setPhysician(null);
	            				NavigationHelper.toRequisitionSummary(PracticeMapActivity.this, session);
	            			}
	                    }
	                }
	        );
		}
	}
	
    /**
     * Get direction to practice
     * @param practice
     */
	private void onGetDirectionTapped(Practice practice) {
		// The user location is sent as "lat,lng" as the start address; without one the start is left empty.
		String userLoc = session.getUserLocation() == null ? "" : session.getUserLocation().getLatitude()+","+session.getUserLocation().getLongitude();
		
		// The formatted practice address is URL-encoded so its spaces and commas survive as the
		// destination parameter.
		String practiceAddr = StringUtil.formatAddress(practice, true);
		practiceAddr = URLEncoder.encode(practiceAddr);
		
		String url = "http://maps.google.com/maps?saddr="+userLoc+"&daddr="+practiceAddr;
		
		// ACTION_VIEW leaves it to the system to pick an app that can open the directions URL.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(intent);
	}

    /**
     * Call to practice
     * @param practice
     */
	private void onCallPracticeTapped(Practice practice) {
		// Only the first phone number is used; ACTION_DIAL opens the dialer with it filled in, and
		// the user still places the call.
		String url = "tel:"+practice.getPhoneNumber1();
		
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
		startActivity(intent);
	}
    
	/**
	 * Rebuilds the map for a new response. It recenters on the user, clears every overlay,
	 * including any open info window and the old practice overlay, and then builds a fresh
	 * overlay.
	 */
	void updateMap(PracticeResponse practiceResponse){
        MapController mapController = mapView.getController();
        mapController.setZoom(12);
    	boolean userLocFound = zoomIntoUserLocation(mapController);
    	// Clearing after centering does not undo it, since zoom and center belong to the
    	// controller, not to the overlays.
    	mapView.getOverlays().clear();
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        addPracticeOverlays(geocoder, mapView, practiceResponse.getPractices(),userLocFound);
	}
}
