/*
 * Opens the app's screens through explicit intents that carry the Session under the "session"
 * extra, and the receiving activities read shared state from it. Most methods only build and fire
 * the intent. The practice, physician and event routes first call a web service with a Handler
 * callback and store the fetched records in the session. They start the screen only when the reply
 * holds usable data. The two-argument summary overloads reuse records already in the session and
 * otherwise fall back to a network lookup keyed by the session's requisition.
 */
package com.norlanex.mobile.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.norlanex.mobile.android.BonusCalculatorActivity;
import com.norlanex.mobile.android.EditNoteActivity;
import com.norlanex.mobile.android.EventCalendarActivity;
import com.norlanex.mobile.android.EventCalendarEntryActivity;
import com.norlanex.mobile.android.EventListActivity;
import com.norlanex.mobile.android.FindPracticeActivity;
import com.norlanex.mobile.android.MainMenuActivity;
import com.norlanex.mobile.android.NotesActivity;
import com.norlanex.mobile.android.OptionsActivity;
import com.norlanex.mobile.android.PhysicianListActivity;
import com.norlanex.mobile.android.PhysicianSummaryActivity;
import com.norlanex.mobile.android.PracticeListActivity;
import com.norlanex.mobile.android.PracticeSummaryActivity;
import com.norlanex.mobile.android.R;
import com.norlanex.mobile.android.ROLMenuActivity;
import com.norlanex.mobile.android.RequisitionDetailsActivity;
import com.norlanex.mobile.android.RequisitionListActivity;
import com.norlanex.mobile.android.RequisitionSummaryActivity;
import com.norlanex.mobile.android.SalesStatisticsActivity;
import com.norlanex.mobile.android.SharedDocumentListActivity;
import com.norlanex.mobile.android.VideoListActivity;
import com.norlanex.mobile.android.VideoPlayerActivity;
import com.norlanex.mobile.android.ZoomViewActivity;
import com.norlanex.mobile.android.data.CalendarEntry;
import com.norlanex.mobile.android.data.EventfulEventResponse;
import com.norlanex.mobile.android.data.Session;
import com.norlanex.mobile.android.data.Video;
import com.norlanex.mobile.android.service.EventfulService;
import com.norlanex.mobile.android.service.WebGatewayService;
import com.norlanex.webi.common.Note;
import com.norlanex.webi.common.Physician;
import com.norlanex.webi.common.PhysicianResponse;
import com.norlanex.webi.common.Practice;
import com.norlanex.webi.common.PracticeResponse;
import com.norlanex.webi.common.Requisition;
import com.norlanex.webi.common.SharedDocumentListResponse;

public class NavigationHelper {

    public static void toMainMenu(Context ctx, Session session) {
    	// closeAll false means no clear-top flag, so the menu is launched like any other screen.
    	toMainMenu(ctx, session, false);
    }
    
    public static void toMainMenu(Context ctx, Session session, boolean closeAll) {
        Intent intent = new Intent();
        intent.setClassName(ctx, MainMenuActivity.class.getName());
        intent.putExtra("session", session);
        if (closeAll) {
        	// With FLAG_ACTIVITY_CLEAR_TOP, if a main menu instance already exists in the task,
        	// the activities above it are closed instead of another copy being stacked on top.
        	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        ctx.startActivity(intent);
    }

    public static void toRolMenu(Context ctx, Session session) {
        Intent intent = new Intent();
        intent.setClassName(ctx, ROLMenuActivity.class.getName());
        intent.putExtra("session", session);
        ctx.startActivity(intent);
    }

    public static void toPracticeList(Context ctx, Session session) {
        Intent intent = new Intent();
        intent.setClassName(ctx, PracticeListActivity.class.getName());
        intent.putExtra("session", session);
        // The same list activity serves both routes; only this viewMode extra separates this
        // method from toNearbyPractice.
        intent.putExtra("viewMode", PracticeListActivity.MY_PRACTICE);
        ctx.startActivity(intent);
    }

    public static void toNearbyPractice(Context ctx, Session session) {
        Intent intent = new Intent();
        intent.setClassName(ctx, PracticeListActivity.class.getName());
        intent.putExtra("session", session);
        intent.putExtra("viewMode", PracticeListActivity.NEARBY_PRACTICE);
        ctx.startActivity(intent);
    }
    
    /**
     * Makes two calls in sequence: the practice by the requisition's practice id, then the
     * physicians for that practice's account id, and only then opens the practice summary. When
     * ConnectionUtil reports no connection, no request is made.
     */
    public static void toPracticeSummary(final Activity act, final Session session, Requisition req) {
    	if (ConnectionUtil.checkNetworkConnection(act, null)) {
    		DialogUtil.showProgressDialog(act);
	        // A Handler built without a Looper binds to the calling thread's looper, so this must
	        // run on a looper thread such as the UI thread, and the callbacks run there too.
	        WebGatewayService.get().getPracticeById(session.getAccountName(), req.getPracticeId(), new Handler() {
	        	@Override
	        	public void handleMessage(Message msg) {
	        		PracticeResponse response = (PracticeResponse) msg.obj;
	        		// A null reply is treated as a server failure.
	        		if (response == null) {
						DialogUtil.showErrorDialog(act, act.getString(R.string.req_failed_on_server_error), false);
	        		} else if (response.getPractices() == null || response.getPractices().isEmpty()) {
	    				DialogUtil.showInfoDialog(act, "No practice found.", false);
	        		} else {
	        			if (response.getErrors() != null && !response.getErrors().isEmpty()) {
		        			DialogUtil.showErrorDialog(act, response.getErrors().get(0), false);
	        			} else {
		        			Practice practice = response.getPractices().get(0);
		        			// The practice is stored before the physician lookup, so it stays in
		        			// the session even when that second reply is null.
		        			session.setPractice(practice);

		        			// The physicians are looked up by the fetched practice's account id,
		        			// not by the requisition's practice id.
		        			WebGatewayService.get().findPhysicianByPracticeId(session.getAccountName(), practice.getAccountId(), new Handler() {
		        				
					        	@Override
					        	public void handleMessage(Message msg) {
					        		PhysicianResponse response = (PhysicianResponse) msg.obj;
					        		// A null physician reply ends the chain with no dialog and no
					        		// navigation.
					        		if (response != null) {
					        			session.setPhysicianResponse(response);
							            Intent intent = new Intent();
							    		intent.setClassName(act, PracticeSummaryActivity.class.getName());
							    		intent.putExtra("session", session);
							    		act.startActivity(intent);
					        		}
					        	}
							});
	        			}
	        		}
	        	}
	        });
	    }
    }
    
    public static void toPracticeSummary(Activity act, Session session) {
    	// Cached data is used only when both the practice and the physician response are present.
    	// Otherwise the data is fetched again through the session's requisition. With no
    	// requisition, nothing opens.
    	if (session.getPractice() != null && session.getPhysicianResponse() != null) {
            Intent intent = new Intent();
    		intent.setClassName(act, PracticeSummaryActivity.class.getName());
    		intent.putExtra("session", session);
    		act.startActivity(intent);
    	} else {
    		Requisition req = session.getRequisition();
    		if (req != null) {
    			toPracticeSummary(act, session, req);
    		}
    	}
    }

    /**
     * Makes two calls in sequence: the physician by id, then the practice by the session
     * requisition's practice id, and only then opens the physician summary.
     */
    public static void toPhysicianSummary(final Activity act, final Session session, String physicianId) {
    	if (ConnectionUtil.checkNetworkConnection(act, null)) {
    		DialogUtil.showProgressDialog(act);
	        WebGatewayService.get().getPhysicianById(session.getAccountName(), physicianId, new Handler() {
	        	@Override
	        	public void handleMessage(Message msg) {
	        		PhysicianResponse response = (PhysicianResponse) msg.obj;
	        		if (response == null) {
						DialogUtil.showErrorDialog(act, act.getString(R.string.req_failed_on_server_error), false);
	        		} else if (response.getPhysicians() == null || response.getPhysicians().isEmpty()) {
	    				DialogUtil.showInfoDialog(act, "No physician found.", false);
	        		} else {
	        			if (response.getErrors() != null && !response.getErrors().isEmpty()) {
		        			DialogUtil.showErrorDialog(act, response.getErrors().get(0), false);
	        			} else {
		        			Physician physician = response.getPhysicians().get(0);
		        			// The physician is stored before the practice request, so it stays set
		        			// even if that request fails.
		        			session.setPhysician(physician);
		        			// The practice comes from the session's requisition, not from the
		        			// fetched physician.
		        			WebGatewayService.get().getPracticeById(session.getAccountName(), session.getRequisition().getPracticeId(), new Handler() {
					        	@Override
					        	public void handleMessage(Message msg) {
					        		PracticeResponse response = (PracticeResponse) msg.obj;
					        		// Unlike the outer reply, errors are checked before the
					        		// empty-list test here. A null reply matches no branch, so
					        		// nothing is shown and nothing opens.
					        		if (response != null && response.getErrors() != null && !response.getErrors().isEmpty()) {
					        			DialogUtil.showErrorDialog(act, response.getErrors().get(0), false);
					        		} else if (response != null && (response.getPractices() == null || response.getPractices().isEmpty())) {
					        			DialogUtil.showInfoDialog(act, "No practice found.", false);
					        		} else if (response != null) {
					        			Practice practice = response.getPractices().get(0);
					        			session.setPractice(practice);
							            Intent intent = new Intent();
							    		intent.setClassName(act, PhysicianSummaryActivity.class.getName());
							    		intent.putExtra("session", session);
							    		act.startActivity(intent);
					        		}
					        	}
		        			});
	        			}
	        		}
	        	}
	        });
	    }
    }
    
    public static void toPhysicianSummary(Activity act, Session session) {
    	// Cached data is used only when both the physician and the practice are set. Otherwise the
    	// requisition's physician id drives the lookup. Without a requisition or a physician id,
    	// nothing opens.
    	if (session.getPhysician() != null && session.getPractice() != null) {
            Intent intent = new Intent();
    		intent.setClassName(act, PhysicianSummaryActivity.class.getName());
    		intent.putExtra("session", session);
    		act.startActivity(intent);
    	} else {
	        Requisition req = session.getRequisition();
	        if (req != null && req.getPhysicianId() != null) {
	        	NavigationHelper.toPhysicianSummary(act, session, req.getPhysicianId());
	        }
    	}
    }

    public static void toRequisitionSummary(Context ctx, Session session) {
        Intent intent = new Intent();
        intent.setClassName(ctx, RequisitionSummaryActivity.class.getName());
        intent.putExtra("session", session);
        ctx.startActivity(intent);
    }

    public static void toRequisitionDetails(Context ctx, Session session) {
        Intent intent = new Intent();
        intent.setClassName(ctx, RequisitionDetailsActivity.class.getName());
        intent.putExtra("session", session);
        ctx.startActivity(intent);
    }

    public static void toVideoList(Context ctx, Session session) {
        Intent intent = new Intent();
        intent.setClassName(ctx, VideoListActivity.class.getName());
        intent.putExtra("session", session);
        ctx.startActivity(intent);
    }

    /**
     * Only the Video is passed; this screen gets no session extra.
     */
    public static void toVideoPlayer(Context ctx, Video video) {
		Intent videoPlayer = new Intent();
		videoPlayer.setClassName(ctx, VideoPlayerActivity.class.getName());
		videoPlayer.putExtra("video", video);
		ctx.startActivity(videoPlayer);
    }
    
    public static void toWebPage(Context ctx, String url) {
		// An implicit ACTION_VIEW intent lets the system choose an app for the URI. startActivity
		// throws ActivityNotFoundException when no app can handle it.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		ctx.startActivity(intent);
    }

    public static void toFindPractice(Context ctx, Session session) {
        Intent intent = new Intent();
        intent.setClassName(ctx, FindPracticeActivity.class.getName());
        intent.putExtra("session", session);
        ctx.startActivity(intent);
    }

    public static void toSalesStatistics(Context ctx, Session session) {
        Intent intent = new Intent();
        intent.setClassName(ctx, SalesStatisticsActivity.class.getName());
        intent.putExtra("session", session);
        ctx.startActivity(intent);
    }

    public static void toBonusCalculator(Context ctx, Session session) {
        Intent intent = new Intent();
        intent.setClassName(ctx, BonusCalculatorActivity.class.getName());
        intent.putExtra("session", session);
        ctx.startActivity(intent);
    }
    
    public static void toEventList(final Activity act, final Session session, final String keywords, String location, int radius) {
		// This route skips the network check and goes straight to the event search.
		DialogUtil.showProgressDialog(act);
        EventfulService.get().getEvents(keywords, location, radius, new Handler() {
        	@Override
        	public void handleMessage(Message msg) {
        		EventfulEventResponse response = (EventfulEventResponse) msg.obj;
        		// A null reply means a server failure, and an empty or missing event list gets an
        		// info dialog instead of an empty screen.
        		if (response == null) {
					DialogUtil.showErrorDialog(act, act.getString(R.string.req_failed_on_server_error), false);
        		} else if (response.getEvents() == null || response.getEvents().isEmpty()) {
    				DialogUtil.showInfoDialog(act, "No events found.", false);
        		} else {
		            Intent intent = new Intent();
		    		intent.setClassName(act, EventListActivity.class.getName());
		    		intent.putExtra("eventKeywords", keywords);
		    		// The whole search reply travels as an extra with the keywords, so the list
		    		// screen can show results without repeating the query.
		    		intent.putExtra("events", response);
		    		intent.putExtra("session", session);
		    		act.startActivity(intent);
        		}
        	}
        });
    }

    public static void toEventCalendar(Context ctx, Session session) {
        Intent intent = new Intent();
        intent.setClassName(ctx, EventCalendarActivity.class.getName());
        intent.putExtra("session", session);
        ctx.startActivity(intent);
    }

    public static void toCalendarEntry(Context ctx, Session session, CalendarEntry entry, boolean newEntry) {
        Intent intent = new Intent();
        intent.setClassName(ctx, EventCalendarEntryActivity.class.getName());
        intent.putExtra("session", session);
        intent.putExtra("calendarEntry", entry);
        intent.putExtra("newEntry", newEntry);
        ctx.startActivity(intent);
    }

    public static void toNotes(Context ctx, Session session) {
        Intent intent = new Intent();
        intent.setClassName(ctx, NotesActivity.class.getName());
        intent.putExtra("session", session);
        ctx.startActivity(intent);
    }

    public static void toOptions(Context ctx, Session session) {
        Intent intent = new Intent();
        intent.setClassName(ctx, OptionsActivity.class.getName());
        intent.putExtra("session", session);
        ctx.startActivity(intent);
    }

    public static void toRequisitionList(Context ctx, Session session, RequisitionFilter filters) {
        Intent intent = new Intent();
        intent.setClassName(ctx, RequisitionListActivity.class.getName());
        intent.putExtra("session", session);
        // putExtra accepts only Parcelable or Serializable objects, so RequisitionFilter, like
        // Session, must be one of these to compile.
        intent.putExtra("filters", filters);
        ctx.startActivity(intent);
    }

    public static void toSharedDocs(Context ctx, Session session, SharedDocumentListResponse response) {
        Intent intent = new Intent();
        intent.setClassName(ctx, SharedDocumentListActivity.class.getName());
        intent.putExtra("session", session);
        intent.putExtra("response", response);
        ctx.startActivity(intent);
    }

    public static void toPhysicianList(Context ctx, Session session) {
        Intent intent = new Intent();
        intent.setClassName(ctx, PhysicianListActivity.class.getName());
        intent.putExtra("session", session);
        ctx.startActivity(intent);
    }

    public static void toEditNote(Activity act, Session session, Note note, String accountId, String contactId) {
        Intent intent = new Intent();
        intent.setClassName(act, EditNoteActivity.class.getName());
        intent.putExtra("session", session);
        // Optional extras are added only when non-null, so the editor sees a missing key rather
        // than a null value.
        if (note != null) {
        	intent.putExtra("note", note);
        }
        if (accountId != null) {
	        intent.putExtra("accountId", accountId);
        }
        if (contactId != null) {
	        intent.putExtra("contactId", contactId);
        }
        // Started for a result with request code 0, so the calling Activity's onActivityResult
        // receives the outcome; this is why an Activity is required and not just a Context.
        act.startActivityForResult(intent, 0);
    }

    public static void toZoomView(Context ctx, Session session, String url, int initialZoom) {
        Intent intent = new Intent();
        intent.setClassName(ctx, ZoomViewActivity.class.getName());
        intent.putExtra("session", session);
        intent.putExtra("url", url);
        intent.putExtra("initialZoom", initialZoom);
        ctx.startActivity(intent);
    }

}
