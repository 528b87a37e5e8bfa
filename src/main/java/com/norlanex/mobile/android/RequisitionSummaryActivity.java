/*
 * Builds the requisition summary screen for the session's practice and optional physician: a
 * header with underlined names, and one tab for each product summary in the session's summary
 * response. Tapping the physician name goes to the physician summary. Tapping the practice name,
 * after a network check, shows a progress dialog and asks WebGatewayService for the practice's
 * physicians. A Handler then either stores the practice and response in the session and goes to
 * the practice summary, or shows an error. Each tab hosts a RequisitionSummaryHeaderTabActivity
 * given the session and one summary, and the progress dialog is hidden in a finally block.
 */
package com.norlanex.mobile.android;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.norlanex.mobile.android.service.WebGatewayService;
import com.norlanex.mobile.android.util.ConnectionUtil;
import com.norlanex.mobile.android.util.DialogUtil;
import com.norlanex.mobile.android.util.NavigationHelper;
import com.norlanex.mobile.android.util.RequisitionSummaryComparator;
import com.norlanex.mobile.android.util.StringUtil;
import com.norlanex.mobile.android.util.TabUtil;
import com.norlanex.webi.common.Physician;
import com.norlanex.webi.common.PhysicianResponse;
import com.norlanex.webi.common.Practice;
import com.norlanex.webi.common.RequisitionSummary;
import com.norlanex.webi.common.RequisitionSummaryResponse;

import java.util.Collections;
import java.util.List;

/**
 * The Activity class for displaying Requisition summary for a physician.
 * <p>
 * This Activity is assigned to "req_summary.xml" layout file.
 * 
 */
public class RequisitionSummaryActivity extends BaseROLTabActivity {

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate() {
		// Inflate the req_summary.xml file
		setContentView(R.layout.req_summary);

		try {
			Practice practice = session.getPractice();
			Physician physician = session.getPhysician();
			// The practice and the summary response are dereferenced below without null checks,
			// while the physician may be null.
			RequisitionSummaryResponse reqSummaryResponse = session.getReqSummaryResponse();
			
			// Get the Physician and Practice names
			TextView physicianName = (TextView) findViewById(R.id.reqSumPhysicianName);
			TextView practiceName = (TextView) findViewById(R.id.reqSumPracticeName);
			
			// With a physician, its name is the 16pt bold heading and the practice drops to 14pt.
			// Without one, the practice name takes the 16pt bold style and the physician view is
			// removed.
			if(physician != null)
			{
				SpannableString physNameStr = new SpannableString(StringUtil.formatName(physician));
				physNameStr.setSpan(new UnderlineSpan(), 0, physNameStr.length(), 0);
				physicianName.setText(physNameStr);
				
				// format the phys name
				physicianName.setTextSize(16);
				physicianName.setTypeface(Typeface.DEFAULT_BOLD);
				
				//format the prac name
				practiceName.setTextSize(14);
			}
			else
			{
				// No physcian so use the prac name
				practiceName.setTextSize(16);
				practiceName.setTypeface(Typeface.DEFAULT_BOLD);
				
				//don't need the phys name obviously
				physicianName.setVisibility(View.GONE);
			}
			
			// The practice name is underlined in both cases because it is always clickable.
			SpannableString pracNameStr =  new SpannableString(practice.getName());
			pracNameStr.setSpan(new UnderlineSpan(), 0, pracNameStr.length(), 0);
			practiceName.setText(pracNameStr);
			
			
			// This listener is attached even when the view is GONE, but a GONE view receives no
			// clicks.
			physicianName.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					NavigationHelper.toPhysicianSummary(RequisitionSummaryActivity.this, session);
				}
			});
			
			practiceName.setOnClickListener(new View.OnClickListener() {						
				public void onClick(View v) {
					// The request is made only when the connection check returns true.
					if (ConnectionUtil.checkNetworkConnection(RequisitionSummaryActivity.this, null)) {
						DialogUtil.showProgressDialog(RequisitionSummaryActivity.this);
						// A Handler created with no arguments runs handleMessage on the looper of
						// the thread that created it. Here that is the UI thread running onClick,
						// so the dialog and navigation calls run there.
						WebGatewayService.get().findPhysicianByPracticeId(session.getAccountName(), 
																		  practice.getAccountId(), 
						
								new Handler() {
									public void handleMessage(Message msg) {
										PhysicianResponse response = (PhysicianResponse) msg.obj;
										
										// A null message object is treated as a server failure and
										// shows the generic error string.
										if (response == null) {
											DialogUtil.showErrorDialog(
												RequisitionSummaryActivity.this,
												RequisitionSummaryActivity.this.getString(R.string.req_failed_on_server_error),
												false);
										} else {
											// A null or empty error list means success. Otherwise
											// only the first error is shown.
											if (response.getErrors() == null || response.getErrors().isEmpty()) {
																								
												// Both values are stored before navigating, so the
												// session passed to toPracticeSummary carries them.
												session.setPractice(practice);
												session.setPhysicianResponse(response);
												
												NavigationHelper.toPracticeSummary(RequisitionSummaryActivity.this, session);
												
											} else {
												
												DialogUtil.showErrorDialog(
													RequisitionSummaryActivity.this,
													response.getErrors().get(0),
													false);
											}
										}
									}
								}
						);
					}
				}
			});
			
			TabHost tabHost = getTabHost();
			
			// Collections.sort reorders the returned list in place using
			// RequisitionSummaryComparator, which sets the tab order.
			List<RequisitionSummary> summaries = reqSummaryResponse.getRequisitionSummaries();

			if (summaries != null && !summaries.isEmpty()) {
				Collections.sort(summaries, new RequisitionSummaryComparator());
				
				for (RequisitionSummary summary:summaries) {
					Intent tab = new Intent(getApplicationContext(), RequisitionSummaryHeaderTabActivity.class);
					tab.putExtra("session", session);
					tab.putExtra("reqSummary", summary);
					String product = summary.getProduct();
					// The product becomes both the tab tag and its label, so it must be non-null.
					// For example, "MMR/Colon Cancer" starts with "MMR/Colon" and becomes "MMR/C".
					if (product.startsWith("MMR/Colon")) {
						product = "MMR/C";
					}
					
					tabHost.addTab(tabHost.newTabSpec(product).setIndicator(product).setContent(tab));
				}
			}
			else {
				// With no summaries, a single blank-labelled tab is added with no "reqSummary"
				// extra. The header tab screen then finds that extra null and shows its empty
				// label.
				Intent tab = new Intent(getApplicationContext(), RequisitionSummaryHeaderTabActivity.class);
				tabHost.addTab(tabHost.newTabSpec("Empty").setIndicator("").setContent(tab));
			}

			
			// Runs after all tabs exist, so the listener and formatting cover every tab.
			TabUtil.setTabChangeListener(this);
			TabUtil.applyStandardTabFormat(this);
			
		}
		finally {
			DialogUtil.hideProgressDialog();
		}
	}
}
