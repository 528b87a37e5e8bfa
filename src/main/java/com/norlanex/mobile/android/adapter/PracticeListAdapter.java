/*
 * Binds a list of Practice objects to rows built from practice_list_row, showing each practice's
 * name, phone number, distance and three requisition counts. Each row keeps a
 * PracticeListViewCache in its tag, so a recycled row reuses the child views it already looked up.
 * Tapping a row reads the position from that cache and stores the chosen practice in the shared
 * Session. It then shows a progress dialog and asks WebGatewayService for the practice's
 * requisition summary. The reply comes back through a Handler, and a summary without errors is
 * stored in the Session before the app moves to the requisition summary screen.
 */
package com.norlanex.mobile.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import com.norlanex.mobile.android.R;
import com.norlanex.mobile.android.data.Session;
import com.norlanex.mobile.android.service.WebGatewayService;
import com.norlanex.mobile.android.util.ConnectionUtil;
import com.norlanex.mobile.android.util.DialogUtil;
import com.norlanex.mobile.android.util.NavigationHelper;
import com.norlanex.mobile.android.util.StringUtil;
import com.norlanex.webi.common.Practice;
import com.norlanex.webi.common.RequisitionSummaryResponse;

import java.util.List;

public class PracticeListAdapter extends ArrayAdapter<Practice>{

	/**
	 * The same list is passed to the ArrayAdapter super-constructor; getCount treats a null list
	 * as empty, but getItem calls get on it directly.
	 */
	private List<Practice> data;
	private Session session;

	/**
	 * Constructor.
	 * 
	 * @param context the context
	 * @param data the practice list data
	 * @param session the session
	 */
	public PracticeListAdapter(Context context, List<Practice> data, Session session) {
		// The resource id is 0 because getView inflates its own row layout.
		super(context, 0, data);
		this.data = data;
		this.session = session;
	}
	
	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}
	
	@Override
	public Practice getItem(int position) {
		return data.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The context must be an Activity or this cast throws; it supplies the layout inflater
		// here and is passed to the network check and dialogs on click.
		Activity activity = (Activity) getContext();
		View rowView = convertView;
		PracticeListViewCache viewCache;
		
		if (rowView == null) {
			rowView = activity.getLayoutInflater().inflate(R.layout.practice_list_row, null);
			viewCache = new PracticeListViewCache(rowView);
			rowView.setTag(viewCache);
		}
		else {
			viewCache = (PracticeListViewCache)rowView.getTag();
		}
		// Set on every bind because a recycled row keeps its old cache; the click listener reads
		// this value, so a tap acts on the position the row shows now.
		viewCache.setPosition(position);
		
		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PracticeListViewCache vc = (PracticeListViewCache)v.getTag();
				onListItemSelected(vc.getPosition());
			}
		});
		
		// The row colours alternate by parity: positions 0, 1 and 2 get list_row_1, list_row_2 and
		// list_row_1.
		if (position % 2 == 0) {
			rowView.setBackgroundResource(R.drawable.list_row_1);
		}
		else {
			rowView.setBackgroundResource(R.drawable.list_row_2);
		}
		
		Practice practice = getItem(position);
		
		// Set row visibility
		if (practice == null || !StringUtil.isSet(practice.getName())) {
			// A row with no practice or no name is hidden and returned before any label is filled.
			rowView.setVisibility(RelativeLayout.GONE);
			return rowView;
		}
		else {
			// Needed because a recycled view may have been hidden while bound to an earlier
			// position.
			rowView.setVisibility(RelativeLayout.VISIBLE);
		}
		
		// Set name
		viewCache.getNameLabel().setText(practice.getName());
		
		// Set phone number
		viewCache.getPhoneNumLabel().setText(practice.getPhoneNumber1());
		viewCache.getPhoneNumLabel().setVisibility(StringUtil.isSet(practice.getPhoneNumber1()) ? RelativeLayout.VISIBLE : RelativeLayout.GONE);
		
		// Set distance
		String distance = practice.getDistance();
		viewCache.getDistanceLabel().setText(distance + " miles");
		viewCache.getDistanceLabel().setVisibility(StringUtil.isSet(distance) ? RelativeLayout.VISIBLE : RelativeLayout.GONE);
		
		int openReqs = practice.getOpenReqCount();
		int onHoldReqs = practice.getOnHoldReqCount();
		int missingDataReqs = practice.getMissingDataCount();
		// The open-requisition figure is reduced by the on-hold and missing-data counts: 10 open,
		// 3 on hold and 2 missing data show badges of 5, 3 and 2. A result of zero or below hides
		// the green badge.
		openReqs = openReqs - (onHoldReqs + missingDataReqs);
		
		// Set open reqs count and show the icon if needed
		if (openReqs > 0) {
			viewCache.getOpenReqIcon().setVisibility(RelativeLayout.VISIBLE);
			viewCache.getOpenReqCountLabel().setText(String.valueOf(openReqs));
			viewCache.getOpenReqIcon().setBackgroundResource(R.drawable.green_circle);
		}
		else {
			viewCache.getOpenReqIcon().setVisibility(RelativeLayout.GONE);
		}
		
		// Set on hold reqs count and show the icon if needed
		if (onHoldReqs > 0) {
			viewCache.getOnHoldIcon().setVisibility(RelativeLayout.VISIBLE);
			viewCache.getOnHoldCountLabel().setText(String.valueOf(onHoldReqs));
			viewCache.getOnHoldIcon().setBackgroundResource(R.drawable.red_circle);
		}
		else {
			viewCache.getOnHoldIcon().setVisibility(RelativeLayout.GONE);
		}
		
		// Set missing data reqs count and show the icon if needed
		if (missingDataReqs > 0) {
			viewCache.getMissingDataIcon().setVisibility(RelativeLayout.VISIBLE);
			viewCache.getMissingDataCountLabel().setText(String.valueOf(missingDataReqs));
			viewCache.getMissingDataIcon().setBackgroundResource(R.drawable.yellow_triangle);
		}
		else {
			viewCache.getMissingDataIcon().setVisibility(RelativeLayout.GONE);
		}
		
		return rowView;
	}
	
	private void onListItemSelected(int position) {
		// When the network check fails, nothing is stored and no request is sent.
		if (ConnectionUtil.checkNetworkConnection((Activity)getContext(), null)) {
			Practice practice = getItem(position);
			session.setPractice(practice);
			DialogUtil.showProgressDialog(getContext());
			// The request sends the session's account name and the practice's account id, and the
			// Handler receives the RequisitionSummaryResponse in msg.obj.
			WebGatewayService.get().getRequisitionSummary(session.getAccountName(), practice.getAccountId(), null, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					RequisitionSummaryResponse response = (RequisitionSummaryResponse) msg.obj;
					if (response != null) {
						// Only the first error is shown, and the session keeps its previous
						// summary.
						if (response.getErrors() != null && !response.getErrors().isEmpty()) {
							DialogUtil.showErrorDialog((Activity) getContext(), response.getErrors().get(0), false);
						}
						else {
							// The summary is stored and the session's physician is cleared before
							// navigating, so the next screen gets the practice-level result.
							session.setReqSummaryResponse(response);
							session.setPhysician(null);
							NavigationHelper.toRequisitionSummary(getContext(), session);
						}
					}
				}
			});
		}
	}

}
