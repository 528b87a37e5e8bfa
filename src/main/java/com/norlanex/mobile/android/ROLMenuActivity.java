/*
 * Main menu screen: most buttons run a handler that checks the network, requests data from the web
 * gateway, stores a good response in the session and opens the matching screen, or shows an error
 * dialog. While the screen is resumed a location listener runs, and its messages store the user's
 * latitude and longitude in the session. The nearby-practice search needs that stored location and
 * its button is disabled when GPS is unavailable. onResume must create the location Handler before
 * starting the listener, and onPause stops the listener again.
 */
package com.norlanex.mobile.android;

import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.norlanex.mobile.android.data.RequisitionSortCriteria;
import com.norlanex.mobile.android.data.Session;
import com.norlanex.mobile.android.data.UserLocation;
import com.norlanex.mobile.android.service.WebGatewayService;
import com.norlanex.mobile.android.util.Config;
import com.norlanex.mobile.android.util.ConnectionUtil;
import com.norlanex.mobile.android.util.ContextMenu;
import com.norlanex.mobile.android.util.DialogUtil;
import com.norlanex.mobile.android.util.LocationListenerManager;
import com.norlanex.mobile.android.util.NavigationHelper;
import com.norlanex.mobile.android.util.RequisitionFilter;
import com.norlanex.webi.common.PhysicianResponse;
import com.norlanex.webi.common.PracticeResponse;
import com.norlanex.webi.common.RequisitionResponse;
import com.norlanex.webi.common.SalesStatisticsResponse;
import com.norlanex.webi.common.UserProfile;

public class ROLMenuActivity extends BaseROLActivity {
	
	/** Called when the activity is first created. */
	@Override
    public void onCreate() {
        setContentView(R.layout.rol_menu);
        
        // Read once when the screen is created; the listeners below pass this same profile to
        // their handlers.
        final UserProfile userProfile = session.getUserProfile();
        
        Button myReqButton = (Button)findViewById(R.id.menuMyReqButton);
        myReqButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		onClickMyRequisitions(userProfile);
        	}
        });
        
        Button myPracticeButton = (Button)findViewById(R.id.menuMyPracticeButton);
        myPracticeButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		onClickMyPractices(userProfile);
        	}
        });

        Button findNearbyPracticeButton = (Button)findViewById(R.id.menuFindNearbyPracticeButton);
        findNearbyPracticeButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		onClickFindNearbyPractices(userProfile);
        	}
        });

        Button findPracticeButton = (Button)findViewById(R.id.menuFindPracticeButton);
        findPracticeButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		onClickFindPractice();
        	}
        });

        Button myPhysicianButton = (Button)findViewById(R.id.menuMyPhysicianButton);
        myPhysicianButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		onClickMyPhysician();
        	}
        });


        Button statisticsButton = (Button)findViewById(R.id.menuSalesStaisticsButton);
        statisticsButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		onClickSalesStatistics();
        	}
        });

        Button psaLinkButton = (Button)findViewById(R.id.PSALink);
        psaLinkButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		onClickROLPSALink();
        	}
        });

        Button quadaxButton = (Button)findViewById(R.id.menuQuadaxButton);
        quadaxButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		onClickQuadax();
        	}
        });
 
        Button customerServiceButton = (Button)findViewById(R.id.menuContactSupportButton);
        customerServiceButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
    				onClickContactSupport();
        	}
        });
        
        }
	
	/**
	 * Enables the nearby-practice button only when GPS is available and then starts the listener
	 * with the handler that onResume has just set up.
	 */
	private void initializeLocationService() {
		LocationListenerManager locMgr = LocationListenerManager.get(this);
		
		if (!locMgr.isGpsAvailable()) {
			((Button)findViewById(R.id.menuFindNearbyPracticeButton)).setEnabled(false);
		} else {
			((Button)findViewById(R.id.menuFindNearbyPracticeButton)).setEnabled(true);
			locMgr.start(super.getLocationHandler());
		}
	}

	@Override
	protected void onResume() {
		// Created once and kept across later resumes; it has to exist before
		// initializeLocationService, which passes it to the listener.
		if (locationHandler == null) {
			locationHandler = new Handler() {
				public void handleMessage(Message msg) {
					handleLocationChangedMessage(msg);
				}
			};
		}
		
		initializeLocationService();
		super.onResume();
	}

	public void handleLocationChangedMessage(Message msg) {
		// 2 is the location-changed message
		if (msg.what == 2) {
			// A message with no location is ignored and the session keeps its earlier location;
			// only latitude and longitude are copied from the Location.
			if (msg.obj != null) {
				Location loc = (Location)msg.obj;
				super.session.setUserLocation(new UserLocation(loc.getLatitude(), loc.getLongitude()));
			}
		}
	}

	@Override
	protected void onPause() {
		// Stops updates while the screen is not in front; the next onResume starts them again.
		LocationListenerManager.get(this).stop();
		super.onPause();
	}
	
	private void onClickMyRequisitions(final UserProfile userProfile) {
		if (ConnectionUtil.checkNetworkConnection(ROLMenuActivity.this, null)) {
			DialogUtil.showProgressDialog(ROLMenuActivity.this);
			
			// Sends a new, empty RequisitionFilter together with the sort criteria chosen by
			// getDefaultSortCriteria.
			WebGatewayService.get().getRequisitionsByRolId(
					super.session.getAccountName(), 
					userProfile.getRolId(), 1, 20, new RequisitionFilter(), getDefaultSortCriteria(), new Handler() {
						@Override
						public void handleMessage(Message msg) {
							RequisitionResponse response = (RequisitionResponse)msg.obj;
							
							if (response == null) {
								DialogUtil.showErrorDialog(ROLMenuActivity.this, getString(R.string.req_failed_on_server_error), false);
							} else if (response.getErrors() != null && !response.getErrors().isEmpty()) {
								DialogUtil.showErrorDialog(ROLMenuActivity.this, response.getErrors().get(0), false);
							} else {
								session.setRequisitionResponse(response);
								
								NavigationHelper.toRequisitionList(ROLMenuActivity.this, session, null);
							} 
						}
					});
		}
	}
	
	/**
	 * A default saved earlier in this run, held by the application's current session, comes
	 * before this screen's own. Falls back to a new criteria object when the profile has none, so
	 * the request never gets null sort criteria.
	 */
	private RequisitionSortCriteria getDefaultSortCriteria() {
		// E.g. if the current session's profile has criteria they win; otherwise this screen's
		// profile criteria are used, and if those are null too a new object is made; the fallback
		// assumes this screen's session has a profile.
		Session current = getApplicationContext().getCurrentSession();
		RequisitionSortCriteria crit = current != null && current.getUserProfile() != null
				&& current.getUserProfile().getSortCriteria() != null
				? current.getUserProfile().getSortCriteria() : super.session.getUserProfile().getSortCriteria();
		
		if (crit == null) {
			crit = new RequisitionSortCriteria();
		}
		
		return crit;
	}
	
	private void onClickMyPractices(final UserProfile userProfile) {
		
		if (ConnectionUtil.checkNetworkConnection(ROLMenuActivity.this, null)) {
			DialogUtil.showProgressDialog(ROLMenuActivity.this);
			// The location is read at click time and written back on success, so the session keeps
			// the location the request was made for even if updates arrive while it runs.
			final UserLocation userLoc = session.getUserLocation();
			
			// Uses the account name from the profile, not the one held directly by the session.
			WebGatewayService.get().findPracticeByRolId(
					userProfile.getAccountName(), 
					userProfile.getRolId(), new Handler() {
						@Override
						public void handleMessage(Message msg) {
							PracticeResponse response = (PracticeResponse)msg.obj;
							
							if (response == null) {
								DialogUtil.showErrorDialog(ROLMenuActivity.this, getString(R.string.req_failed_on_server_error), false);
							} else if (response.getErrors() != null && !response.getErrors().isEmpty()) {
								DialogUtil.showErrorDialog(ROLMenuActivity.this, response.getErrors().get(0), false);
							} else {
								// Add user info to existing session
								session.setUserLocation(userLoc);
								session.setPracticeResponse(response);
								
								NavigationHelper.toPracticeList(ROLMenuActivity.this, session);
							}
						}
					});
		}
	}
	
	private void onClickFindNearbyPractices(UserProfile userProfile) {
		if (ConnectionUtil.checkNetworkConnection(ROLMenuActivity.this, null)) {
			final UserLocation userLoc = session.getUserLocation();
			
			// No location has reached the session yet, so the user gets a warning and no request
			// is sent.
			if (userLoc == null) {
				DialogUtil.showWarningDialog(ROLMenuActivity.this, "Your location cannot be determined. Please try again after some time.");
			} else {
				DialogUtil.showProgressDialog(ROLMenuActivity.this);
				
				// The search is built from the location read at click time, not from any update
				// that arrives while it runs.
				WebGatewayService.get().findPracticeByLocation(
						userProfile.getAccountName(), 
						userProfile.getRolId(), 
						userLoc.getLatitude(), 
						userLoc.getLongitude(), new Handler() {
							@Override
							public void handleMessage(Message msg) {
								PracticeResponse response = (PracticeResponse)msg.obj;
								
								if (response == null) {
									DialogUtil.showErrorDialog(ROLMenuActivity.this, getString(R.string.req_failed_on_server_error), false);
								} else if (response.getErrors() != null && !response.getErrors().isEmpty()) {
									DialogUtil.showErrorDialog(ROLMenuActivity.this, response.getErrors().get(0), false);
								} else {
									// Add user info to existing session
									session.setUserLocation(userLoc);
									session.setPracticeResponse(response);
									
									NavigationHelper.toNearbyPractice(ROLMenuActivity.this, session);
								}
							}
						});
			}
		}
	}

	private void onClickFindPractice() {
		
		NavigationHelper.toFindPractice(this, super.session);
	}

	private void onClickMyPhysician() {
		
		if (ConnectionUtil.checkNetworkConnection(ROLMenuActivity.this, null)) {
			DialogUtil.showProgressDialog(ROLMenuActivity.this);
			// Location and profile are read before the request so the success path can write the
			// same location back.
			final UserLocation userLoc = super.getSession().getUserLocation();
			final UserProfile userProfile = super.session.getUserProfile();
			
			WebGatewayService.get().findPhysicianByRolId(
					userProfile.getAccountName(), 
					userProfile.getRolId(), 
					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							PhysicianResponse response = (PhysicianResponse)msg.obj;
							
							if (response == null) {
								DialogUtil.showErrorDialog(ROLMenuActivity.this, getString(R.string.req_failed_on_server_error), false);
							} else if (response.getErrors() != null && !response.getErrors().isEmpty()) {
								DialogUtil.showErrorDialog(ROLMenuActivity.this, response.getErrors().get(0), false);
							} else {
								// Add user info to existing session
								session.setUserLocation(userLoc);
								session.setPhysicianResponse(response);
								
								NavigationHelper.toPhysicianList(ROLMenuActivity.this, session);
							}
						}
					});
		}
	}

	private void onClickSalesStatistics() {
			if (ConnectionUtil.checkNetworkConnection(ROLMenuActivity.this, null)) {
				DialogUtil.showProgressDialog(ROLMenuActivity.this);
				
				// The app's version code is sent along with the statistics request.
				int versionCode = Config.getVersionCode(this);
				
				WebGatewayService.get().getSalesStatistics(session.getAccountName(), 
														   session.getUserProfile().getRolId(), 
														   versionCode, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						SalesStatisticsResponse response = (SalesStatisticsResponse)msg.obj;
						
						if (response == null) {
							DialogUtil.showErrorDialog(ROLMenuActivity.this, getString(R.string.req_failed_on_server_error));
						} else if (response.getErrors() != null && !response.getErrors().isEmpty()) {
							DialogUtil.showErrorDialog(ROLMenuActivity.this, response.getErrors().get(0), false);
						} else {
							session.setSalesStatistics(response);
							
							NavigationHelper.toSalesStatistics(ROLMenuActivity.this, session);
						}
					}
				});
			}
		
	}
	/**
	 * Opens PASActivity directly by class name, handing it the session and a fixed page address as
	 * extras.
	 */
	private void onClickQuadax() {
		Intent intent = new Intent();
		intent.setClassName(ROLMenuActivity.this, PASActivity.class.getName());
		intent.putExtra("session", super.session);
		intent.putExtra("pasUrl", "http://www.quadax.com/user/");
		startActivity(intent);
	}
	
	/**
	 * Hands support contact to the shared menu helper, with no network check first.
	 */
	private void onClickContactSupport(){
		ContextMenu.contactCustomerService(this);
	}

	private void onClickROLPSALink() {
		 // Opens a fixed external page through the navigation helper; no network check or session
		 // data is involved.
		 NavigationHelper.toWebPage(ROLMenuActivity.this, "https://www.youtube.com/watch?v=iyOx2EE3qBE&feature=youtu.be");
	}

}
