/*
 * Builds physician rows with an underlined name, the first practice name and badges for open,
 * on-hold and missing-data requisition counts, and turns taps into navigation. A tap on the name
 * stores the physician and practice in the session and opens the physician summary. A tap
 * elsewhere on the row first passes a network check, then requests the requisition summary from
 * WebGatewayService and opens it when the handler receives a response. Both paths pick the
 * practice the same way: with no practices the session's current practice is borrowed, with one it
 * is used directly, and with several a single-choice dialog asks. The shared Session carries the
 * chosen physician, practice and response to later screens.
 */
package com.norlanex.mobile.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.norlanex.mobile.android.R;
import com.norlanex.mobile.android.data.Session;
import com.norlanex.mobile.android.service.WebGatewayService;
import com.norlanex.mobile.android.util.ConnectionUtil;
import com.norlanex.mobile.android.util.DialogUtil;
import com.norlanex.mobile.android.util.NavigationHelper;
import com.norlanex.mobile.android.util.StringUtil;
import com.norlanex.webi.common.Physician;
import com.norlanex.webi.common.Practice;
import com.norlanex.webi.common.RequisitionSummaryResponse;

import java.util.List;

/**
 * Custom list_adapter for rendering Physician rows.
 * 
 * 
 */
public class PhysicianListAdapter extends ArrayAdapter<Physician> {

	private Session session;
	private List<Physician> data;
	/**
	 * The constructor's context, passed to the practice choice dialogs.
	 */
	private Context context;

	public PhysicianListAdapter(Context context, List<Physician> data, Session session) {
		super(context, 0, data);
		this.context = context;
		this.data = data;
		this.session = session;
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public Physician getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Activity act = (Activity) getContext();
		View row = convertView;
		PhysicianListViewCache cache;

		// Create the row and the row cell holder
		if (row == null) {
			row = act.getLayoutInflater().inflate(R.layout.physician_list_row, null);
			cache = new PhysicianListViewCache(row);
			row.setTag(cache);
		} else {
			cache = (PhysicianListViewCache) row.getTag();
		}

		// Refreshed on every bind because a recycled row still holds the position of the physician
		// it showed before; the row click listener reads it back through the tag.
		cache.setPosition(position);
		row.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PhysicianListViewCache lvc = (PhysicianListViewCache) v.getTag();
				onListItemSelected(lvc.getPosition());
			}
		});

		if ((position % 2) == 0) {
			row.setBackgroundResource(R.drawable.list_row_1);
		} else {
			row.setBackgroundResource(R.drawable.list_row_2);
		}

		Physician physician = getItem(position);

		// The row stays visible only if the physician has a first or last name; the cells below
		// are filled either way.
		if (physician != null
				&& (StringUtil.isSet(physician.getFirstName()) || StringUtil.isSet(physician.getLastName()))) {
			row.setVisibility(View.VISIBLE);
		} else {
			row.setVisibility(View.GONE);
		}

		// Set the values
		cache.getPhysicianNameLabel().setTag(position);
		String name = StringUtil.formatName(physician);
		SpannableString content = new SpannableString(name);
		// The underline covers the whole name, from index 0 to its length.
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		cache.getPhysicianNameLabel().setText(content);

		// This listener takes the position from the name label's own tag, set just above, and
		// leads to the physician summary, not the requisition summary.
		cache.getPhysicianNameLabel().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Physician physician = getItem((Integer)v.getTag());
				int sz = physician.getPractices().size();
				// With no practices, the session's current practice is appended to the physician's
				// own list, so the Physician object is changed and later taps find one practice.
				if (sz == 0) {
					Practice practice = session.getPractice();
					if (practice != null) {
						physician.getPractices().add(practice);
						sz = physician.getPractices().size();
					}
				}
				// Still empty means neither the physician nor the session has a practice, so an
				// error dialog is shown instead of navigating.
				if (sz == 0) {
					DialogUtil.showErrorDialog(act,
							"Practice is required to show Physician Summary", false);
				} else {
					if (sz == 1) {
						Practice practice = physician.getPractices().get(0);
						session.setPhysician(physician);
						session.setPractice(practice);
						NavigationHelper.toPhysicianSummary(act, session);
					} else {
						// Pop up to select practice and then do the above
						// choice
						String[] choices = new String[sz];
						// choices[i] holds the name of the i-th practice, so the dialog's which
						// index maps straight back through getPractices().get(which).
						int cnt = 0;
						for (Practice entry : physician.getPractices()) {
							choices[cnt++] = entry.getName();
						}
						DialogUtil.showSingleChoiceDialog(context,
								"Select physician's practice for Requisition Summary", choices,
								new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										Practice practice = physician.getPractices().get(which);
										session.setPhysician(physician);
										session.setPractice(practice);
										NavigationHelper.toPhysicianSummary(act, session);
									}
								});

					}
				}
			}
		});

		// Now fill in the Practice..
		List<Practice> prs = physician.getPractices();
		// Only the first practice name is shown, with " ..." appended when there are more; for
		// example practices A and B show as "A ...". A null or empty list hides the label.
		if (prs != null && !prs.isEmpty()) {
			String pracStr = prs.get(0).getName();
			if (prs.size() > 1)
				pracStr = pracStr + " ...";
			cache.getPracticeNameLabel().setText(pracStr);
			cache.getPracticeNameLabel().setVisibility(View.VISIBLE);
		} else {
			cache.getPracticeNameLabel().setVisibility(View.GONE);
		}

		int iOpenReqs = physician.getOpenReqCount();
		int iOnHoldReqs = physician.getOnHoldReqCount();
		int iMissingDataReq = physician.getMissingDataCount();
		// Open requisitions are disjoint from on hold and missing data.
		iOpenReqs = iOpenReqs - (iOnHoldReqs + iMissingDataReq);
		// The open badge shows open minus on-hold minus missing-data; for example 10 open, 3 on
		// hold and 2 missing shows 5. A result of zero or less hides the green badge.
		if (iOpenReqs > 0) {
			cache.getOpenReqIcon().setVisibility(View.VISIBLE);
			cache.getOpenReqCountLabel().setText(String.valueOf(iOpenReqs));
			cache.getOpenReqIcon().setBackgroundResource(R.drawable.green_circle);
		} else {
			cache.getOpenReqIcon().setVisibility(View.GONE);
		}

		// Each badge sets visibility in both branches so a recycled row does not keep the previous
		// physician's badge.
		if (iOnHoldReqs > 0) {
			cache.getOnHoldIcon().setVisibility(View.VISIBLE);
			cache.getOnHoldCountLabel().setText(String.valueOf(iOnHoldReqs));
			cache.getOnHoldIcon().setBackgroundResource(R.drawable.red_circle);
		} else {
			cache.getOnHoldIcon().setVisibility(View.GONE);
		}

		if (iMissingDataReq > 0) {
			cache.getMissingDataIcon().setVisibility(View.VISIBLE);
			cache.getMissingDataCountLabel().setText(String.valueOf(iMissingDataReq));
			cache.getMissingDataIcon().setBackgroundResource(R.drawable.yellow_triangle);
		} else {
			cache.getMissingDataIcon().setVisibility(View.GONE);
		}

		return row;
	}

	// Each row selection goes to the requisition summary page
	private void onListItemSelected(int position) {
		Activity act = (Activity) getContext();
		// Nothing else runs unless checkNetworkConnection returns true.
		if (ConnectionUtil.checkNetworkConnection(act, null)) {
			Physician physician = getItem(position);
			int sz = physician.getPractices().size();
			if (sz == 0) {
				Practice practice = session.getPractice();
				if (practice != null) {
					physician.getPractices().add(practice);
					sz = physician.getPractices().size();
				}
			}
			// Here zero practices ends with no error dialog, unlike the name tap.
			if (sz != 0) {
				if (sz == 1) {
					Practice practice = physician.getPractices().get(0);
					openRequisitionSummary(
							physician, practice);
				} else {
					// Pop up to select practice and then do the above choice
					String[] choices = new String[sz];
					// Same index mapping as in the name tap: choices[which] names
					// getPractices().get(which).
					int cnt = 0;
					for (Practice entry : physician.getPractices()) {
						choices[cnt++] = entry.getName();
					}
					DialogUtil.showSingleChoiceDialog(
							context,
							"Select physician's practice for Requisition Summary",
							choices,
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Practice practice = physician
											.getPractices().get(which);
									openRequisitionSummary(
											physician, practice);
								}
							});

				}
			}
		}

	}
	
	/**
	 * Stores the physician, replaces the session practice only when one is given, shows a progress
	 * dialog, then requests the summary using the session account name and the account id of the
	 * session's practice, so that practice must already be set.
	 */
	private void openRequisitionSummary(Physician physician, Practice practice){
		session.setPhysician(physician);
		if (practice != null) {
			session.setPractice(practice);
		}
		DialogUtil.showProgressDialog(getContext());
		
		WebGatewayService.get().getRequisitionSummary(session.getAccountName(), session.getPractice().getAccountId(), physician.getContactId(), new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A null response does nothing; for a response with errors the first one is shown;
				// otherwise the response is stored in the session before navigating so the summary
				// screen can read it.
				RequisitionSummaryResponse response = (RequisitionSummaryResponse)msg.obj;
				if (response != null) {
					if (response.getErrors() != null && !response.getErrors().isEmpty()) {
						DialogUtil.showErrorDialog((Activity)getContext(), response.getErrors().get(0), false);
					} else {
						session.setReqSummaryResponse(response);
						NavigationHelper.toRequisitionSummary(getContext(), session);
					}
				}
			}
		});
	}
}
