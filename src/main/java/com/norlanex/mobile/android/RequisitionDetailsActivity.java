/*
 * Fills a detail screen for the one requisition held in the session, setting each label from a
 * getter on it and showing or hiding rows by product, failure state and hold state. The physician
 * name becomes an underlined link to the physician summary when a name or physician id is
 * available. The contact support button always gets a handler, and the PAS button gets one only
 * when the requisition has a PAS URL. Any progress dialog is hidden in a finally block, so it
 * closes even if filling the screen throws.
 */
package com.norlanex.mobile.android;

import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norlanex.mobile.android.util.ContextMenu;
import com.norlanex.mobile.android.util.DialogUtil;
import com.norlanex.mobile.android.util.NavigationHelper;
import com.norlanex.mobile.android.util.StringUtil;
import com.norlanex.webi.common.Requisition;

/**
 * The Activity class for displaying Requisition details for a patient under a physician/practice.
 * <p>
 * This Activity is assigned to "req_detail.xml" layout file.
 * 
 */
public class RequisitionDetailsActivity extends BaseROLActivity {

	/**
	 * Set once in onCreate and read again later by the click handlers, which take the physician id
	 * and the PAS URL from it at click time.
	 */
	private Requisition req;
	
	@Override
	protected void onCreate() {

		// Inflate the req_detail.xml file to this Activity
		setContentView(R.layout.req_detail);

		try {
			// Every step below dereferences this requisition without a null check, so the session
			// must already hold one when this screen starts.
			req = session.getRequisition();

			// Disable fading scroll bar
			findViewById(R.id.recDetailFieldScrollView).setScrollbarFadingEnabled(false);

			// Setup the field values
			TextView recNum = (TextView) findViewById(R.id.recDetailRecNumValue);
			recNum.setText("Requisition #: " + req.getRequisitionNumber());
			TextView physicianLabel = (TextView) findViewById(R.id.recDetailPhysicianValue);

			SpannableString physicianName = null;

			// Picks the display name. If both the first and last name are non-null, they are
			// formatted directly. Otherwise, if a physician id is set, the whole requisition is
			// formatted. Otherwise the name stays null and the label is hidden. For example, first
			// "Ann", last null and id "P1" takes the second branch.
			if ((req.getPhysicianFirstName()!= null) && (req.getPhysicianLastName()!= null) ) {
				physicianName = new SpannableString(
					StringUtil.formatName(req.getPhysicianFirstName(), req.getPhysicianLastName()));
			}
			else if (StringUtil.isSet(req.getPhysicianId()))
			{
				physicianName = new SpannableString(StringUtil.formatName(req));
			}

			if (physicianName != null) {
				// The underline spans the whole text, from 0 to its length, so it reads as a link.
				physicianName.setSpan(new UnderlineSpan(), 0, physicianName.length(), 0);
				physicianLabel.setText(physicianName);
				physicianLabel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Passes the requisition's physician id to the summary screen, not a
						// physician object.
						NavigationHelper.toPhysicianSummary(RequisitionDetailsActivity.this, session, req.getPhysicianId());
					}
				});
			}
			else {
				// GONE removes the label from layout, so it leaves no empty space.
				physicianLabel.setVisibility(View.GONE);
			}

			TextView practiceLabel = (TextView) findViewById(R.id.recDetailPracticeValue);

			// String concatenation turns a null practice name into the text "null". The practice
			// itself must be non-null.
			practiceLabel.setText("" + session.getPractice().getName());
			
			((TextView) findViewById(R.id.recDetailTestTypeValue)).setText(req.getProduct());
			((TextView) findViewById(R.id.recDetailSubmissionTypeValue)).setText(req.getSubmissionTypeDescription());
			((TextView) findViewById(R.id.recDetailRecStatusValue)).setText(req.getStatusLine());
						
			((TextView) findViewById(R.id.recDetailRecLabStatusValue)).setText(req.getLabState());
			((TextView) findViewById(R.id.recDetailRecLabStatusDateValue)).setText(req.getLabStateEntryDate());
			
			((TextView) findViewById(R.id.recSubmittedGleasonScoreValue)).setText(req.getSubmittedGleasonScore());
			((TextView) findViewById(R.id.recNCCNRiskCategoryValue)).setText(req.getNCCNRiskCategory());
			
			// Case-insensitive match, so "prostate" also counts. A null product would throw here.
			// The four lab-state views and the four Gleason and NCCN views are shown only for this
			// product, but their values were set above either way.
			if(req.getProduct().equalsIgnoreCase("Prostate")){
				
				((TextView) findViewById(R.id.recDetailRecLabStatusValue)).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.recDetailRecLabStatusDateValue)).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.recDetailRecLabStatusLabel)).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.recDetailRecLabStatusDateLabel)).setVisibility(View.VISIBLE);
				
				((TextView) findViewById(R.id.recSubmittedGleasonScoreLabel)).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.recSubmittedGleasonScoreValue)).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.recNCCNRiskCategoryLabel)).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.recNCCNRiskCategoryValue)).setVisibility(View.VISIBLE);
			}
			else{
				
				((TextView) findViewById(R.id.recDetailRecLabStatusValue)).setVisibility(View.GONE);
				((TextView) findViewById(R.id.recDetailRecLabStatusDateValue)).setVisibility(View.GONE);
				((TextView) findViewById(R.id.recDetailRecLabStatusLabel)).setVisibility(View.GONE);
				((TextView) findViewById(R.id.recDetailRecLabStatusDateLabel)).setVisibility(View.GONE);
				
				((TextView) findViewById(R.id.recSubmittedGleasonScoreLabel)).setVisibility(View.GONE);
				((TextView) findViewById(R.id.recSubmittedGleasonScoreValue)).setVisibility(View.GONE);
				((TextView) findViewById(R.id.recNCCNRiskCategoryLabel)).setVisibility(View.GONE);
				((TextView) findViewById(R.id.recNCCNRiskCategoryValue)).setVisibility(View.GONE);				
			}
			
			
			
			((TextView) findViewById(R.id.recDetailRecRcvdValue)).setText(StringUtil.formatDateForDisplay(req.getRequisitionReceivedDate()));
			((TextView) findViewById(R.id.recDetailSpecRcvdValue)).setText(StringUtil.formatDateForDisplay(req.getSpecimenReceivedDate()));
			((TextView) findViewById(R.id.recDetailBiStatusValue)).setText(req.getBiStatus());
			((TextView) findViewById(R.id.recDetailNodalStatusValue)).setText(req.getNodalStatus());
			((TextView) findViewById(R.id.recDetailOnHoldValue)).setText(req.isOnHold() ? "Yes" : "No");
			// Hold days are set only when the requisition is on hold. Otherwise that view keeps
			// whatever text the layout gives it.
			if (req.isOnHold()) {
				((TextView) findViewById(R.id.recDetailOnHoldDaysValue)).setText(req.getOnHoldTime());
			}
			((TextView) findViewById(R.id.recDetailOnHoldReasonValue)).setText(req.getCaseSubject());

			((TextView) findViewById(R.id.recDetailErdValue)).setText(
				req.getProduct().equalsIgnoreCase("Prostate") && 
				req.getEstimatedShippingDate() != null && 
				req.getEstimatedShippingDate().length() > 0 && 
				"not available".equals(req.getEstimatedShippingDate().toLowerCase()) ? 
					req.getEstimatedShippingDate() : 
					StringUtil.formatDateForDisplay(req.getEstimatedShippingDate()));
			((TextView) findViewById(R.id.recDetailRdValue)).setText(StringUtil.formatDateForDisplay(req.getReportDate()));

			((TextView)findViewById(R.id.recFailureMessageValue)).setText(req.getFailureMessage());
			// A failure shows only when the failure id is positive and a report date exists. In
			// that case the report date text already set, say "X", becomes "X Failed", and both it
			// and the message turn red. In every other case the failure label and message are
			// hidden, even though the message text was set.
			if (req.getFailureID() > 0 && !StringUtil.isEmpty(req.getReportDate())) {
				((TextView)findViewById(R.id.recDetailRdValue)).setText(((TextView)findViewById(R.id.recDetailRdValue)).getText() + " Failed");
				((TextView)findViewById(R.id.recDetailRdValue)).setTextColor(Color.RED);
				((TextView)findViewById(R.id.recFailureMessageValue)).setTextColor(Color.RED);
			} else {
				((TextView)findViewById(R.id.recFailureMessageLabel)).setVisibility(View.GONE);
				((TextView)findViewById(R.id.recFailureMessageValue)).setVisibility(View.GONE);
			}

			((TextView) findViewById(R.id.recDetailPatientIniValue)).setText(req.getPatientInitials());
			((TextView) findViewById(R.id.recDetailSpecRetOptValue)).setText(req.getSpecimenRetrievalOption());
			((TextView) findViewById(R.id.recDetailStudyValue)).setText(req.getStudy());
			((TextView) findViewById(R.id.recDetailMultiPrimValue)).setText(req.getMultiplePrimaries());
			((TextView) findViewById(R.id.recDetailClinicalStgValue)).setText(req.getClinicalStage());
			((TextView) findViewById(R.id.recDetailT4Value)).setText(req.getT4());
			((TextView) findViewById(R.id.recDetailMsimmrValue)).setText(req.getMSIMMR());
			((TextView) findViewById(R.id.recDetailSourceValue)).setText(req.getReportSource());
			((TextView) findViewById(R.id.recPathologyNameValue)).setText(req.getPathologyName());
			((TextView) findViewById(R.id.recPathologyAddressValue)).setText(req.getPathologyAddress());
			((TextView) findViewById(R.id.recPathologyPhoneValue)).setText(req.getPathologyPhone());

			
			// setup the button
			Button contactSupportButton = (Button) findViewById(R.id.recDetailContactSupportButton);
			// Only reaches the ContextMenu helper, so this screen keeps no state about support
			// contact.
			contactSupportButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onContactSupportClicked();
				}
			});
			
			Button pasButton = (Button) findViewById(R.id.recDetailPasButton);
			// Only a null URL disables the button. An empty string still enables it.
			if (req.getPasUrl() == null) {
				pasButton.setEnabled(false);
			}
			else {
				pasButton.setEnabled(true);
				pasButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						onOpenPasClicked();
					}
				});
			}
		}
		finally {
			// Runs on both normal return and exception, so a failed lookup cannot leave the dialog
			// spinning.
			DialogUtil.hideProgressDialog();
		}
	}
	
	private void onContactSupportClicked() {
		ContextMenu.contactCustomerService(this);
	}
	
	private void onOpenPasClicked() {
		// Read at click time rather than at creation, from the stored requisition.
		String pasUrl = req.getPasUrl();
System.out.println("*** pasUrl: " + pasUrl);
		
		// The intent names PASActivity explicitly and carries the session and the URL under the
		// keys "session" and "pasUrl". The receiving screen must read those same keys.
		Intent intent = new Intent();
		intent.setClassName(this, PASActivity.class.getName());
		intent.putExtra("session", session);
		intent.putExtra("pasUrl", pasUrl);
    	startActivity(intent);		
	}
}
