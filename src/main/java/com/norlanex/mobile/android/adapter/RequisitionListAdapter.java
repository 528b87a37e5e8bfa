/*
 * Binds Requisition objects to req_list_row rows, showing a product colour tag, the number,
 * patient initials, received date, status icons, and underlined physician and practice names. The
 * row and both name labels take clicks: the row opens requisition details, the physician name
 * opens the physician summary and the practice name opens the practice summary. Each of these
 * first stores the chosen requisition in the shared Session. The row's position is kept in its
 * RequisitionListViewCache, while the two name labels carry their position in their own tags.
 */
package com.norlanex.mobile.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import com.norlanex.mobile.android.R;
import com.norlanex.mobile.android.data.Session;
import com.norlanex.mobile.android.util.ConnectionUtil;
import com.norlanex.mobile.android.util.NavigationHelper;
import com.norlanex.mobile.android.util.StringUtil;
import com.norlanex.webi.common.Practice;
import com.norlanex.webi.common.Requisition;

import java.util.List;

public class RequisitionListAdapter extends ArrayAdapter<Requisition> {

	/**
	 * getPracticeName and getPhysicianName fall back to these; the physician text is also compared
	 * with UNKNOWN_PHYSICIAN to decide whether that label gets a click listener.
	 */
	private static final String UNKNWON_PRACTICE = "<Unknown Practice>";
	private static final String UNKNOWN_PHYSICIAN = "<Unknown Physician>";
	
	private List<Requisition> data;
	private Session session;

	/**
	 * Constructor.
	 * 
	 * @param context the context
	 * @param data the requisition list data
	 * @param session the session
	 */
	public RequisitionListAdapter(Context context, List<Requisition> data, Session session) {
		super(context, 0, data);
		this.data = data;
		this.session = session;
	}
	
	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}
	
	@Override
	public Requisition getItem(int position) {
		return data.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Activity activity = (Activity) getContext();
		View rowView = convertView;
		RequisitionListViewCache viewCache;
		
		if (rowView == null) {
			rowView = activity.getLayoutInflater().inflate(R.layout.req_list_row, null);
			viewCache = new RequisitionListViewCache(rowView);
			rowView.setTag(viewCache);
		}
		else {
			viewCache = (RequisitionListViewCache)rowView.getTag();
		}
		viewCache.setPosition(position);
		
		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RequisitionListViewCache vc = (RequisitionListViewCache)v.getTag();
				onListItemSelected(vc.getPosition());
			}
		});
		
		Requisition req = getItem(position);
		
		// Set row visibility
		if (req == null || !StringUtil.isSet(req.getRequisitionNumber()) || req.isFiltered()) {
			rowView.setVisibility(RelativeLayout.GONE);
			return rowView;
		}
		else {
			rowView.setVisibility(RelativeLayout.VISIBLE);
		}
		
		// Set product tag and color
		if ("Breast".equals(req.getProduct()) || "DCIS".equals(req.getProduct())) {
			viewCache.getProductTypeTag().setBackgroundResource(R.color.breastorange);
		}
		else if ("Colon".equals(req.getProduct()) || "MMR/Colon".equals(req.getProduct())) {
			viewCache.getProductTypeTag().setBackgroundResource(R.color.colonblue);
		}
		else {
			viewCache.getProductTypeTag().setBackgroundResource(R.color.prostatepurple);
		}
		
		// Set requisition number
		viewCache.getReqNumLabel().setText(req.getRequisitionNumber());
		
		// Set patient initials
		viewCache.getInitialLabel().setText(req.getPatientInitials());
		
		// Set date received
		viewCache.getDateLabel().setText(StringUtil.formatDateForDisplay(req.getRequisitionReceivedDate()));
		
		// Set icon visibility
		viewCache.getResubmitIcon().setVisibility(shouldFlagResubmission(req) ? RelativeLayout.VISIBLE : RelativeLayout.GONE);
		// Exactly one of the next four status icons is visible: missing data wins first, then on
		// hold, then open unless closed, then closed.
		viewCache.getMissingDataIcon().setVisibility(shouldFlagMissingData(req) ? RelativeLayout.VISIBLE : RelativeLayout.GONE);
		viewCache.getOnHoldIcon().setVisibility(shouldFlagOnHold(req) ? RelativeLayout.VISIBLE : RelativeLayout.GONE);
		viewCache.getOpenReqIcon().setVisibility(shouldFlagOpenReq(req) ? RelativeLayout.VISIBLE : RelativeLayout.GONE);
		viewCache.getClosedReqIcon().setVisibility(shouldFlagClosedReq(req) ? RelativeLayout.VISIBLE : RelativeLayout.GONE);
		
		// Set physician name customization
		viewCache.getPhysicianNameLabel().setTag(Integer.valueOf(position));
		SpannableString physName = getPhysicianName(req);
		viewCache.getPhysicianNameLabel().setText(physName);
		// Only a known physician name gets a click listener.
		if (!physName.toString().equals(UNKNOWN_PHYSICIAN)) {
			session.setRequisition(req);
			viewCache.getPhysicianNameLabel().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Requisition selectedReq = getItem((Integer)v.getTag());
					String physicianId = selectedReq.getPhysicianId();
					// A name can be shown while the physician id is empty; such a click does
					// nothing.
					if (!StringUtil.isEmpty(physicianId)) {
						session.setRequisition(selectedReq);
						NavigationHelper.toPhysicianSummary(activity, session, physicianId);
					}
				}
			});
		}
		
		// Set practice name customization
		viewCache.getPracticeNameLabel().setTag(Integer.valueOf(position));
		viewCache.getPracticeNameLabel().setText(getPracticeName(req));
		viewCache.getPracticeNameLabel().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Requisition selectedReq = getItem((Integer)v.getTag());
				session.setRequisition(selectedReq);
				NavigationHelper.toPracticeSummary(activity, session, selectedReq);
			}
		});
		
		return rowView;
	}
	
	private boolean shouldFlagResubmission(Requisition req) {
		// An exact, case-insensitive match, so "RESUBMISSION" counts but "Resubmission 2" does
		// not.
		return "Resubmission".equalsIgnoreCase(req.getSubmissionTypeDescription());
	}

	private boolean shouldFlagMissingData(Requisition req) {
		// Any case of "missing" in the subject counts; "Missing Data" gives true, and a null
		// subject gives false.
		return req.getCaseSubject() != null ? req.getCaseSubject().toLowerCase().contains("missing") : false;
	}
	
	private boolean shouldFlagOnHold(Requisition req) {
		return !shouldFlagMissingData(req) && req.isOnHold();
	}
	
	private boolean shouldFlagOpenReq(Requisition req) {
		// On hold or missing data take precedence, so a requisition is open only when neither
		// applies and it is not closed.
		return !shouldFlagMissingData(req) && !shouldFlagOnHold(req) && !isClosedReq(req);
	}
	
	private boolean isClosedReq(Requisition req) {
		String statusLine = req.getStatusLine();
		// A null status line counts as closed, as does any line containing "Closed" or "Cancelled"
		// with that exact capitalisation.
		return statusLine == null || statusLine.contains("Closed") || statusLine.contains("Cancelled");
	}
	
	private boolean shouldFlagClosedReq(Requisition req) {
		// Example: a status line with "Closed" and no hold or missing data gives open false and
		// closed true.
		return !shouldFlagMissingData(req) && !shouldFlagOnHold(req) && !shouldFlagOpenReq(req); 
	}
	
	private SpannableString getPracticeName(Requisition req) {
		SpannableString practiceName;
		if (StringUtil.isEmpty(req.getPracticeName())) {
			practiceName = new SpannableString(UNKNWON_PRACTICE);
		}
		else {
			practiceName = new SpannableString(req.getPracticeName());
			// The underline spans the whole name; the unknown placeholder stays plain.
			practiceName.setSpan(new UnderlineSpan(), 0, practiceName.length(), 0);
		}
		
		return practiceName;
	}
	
	private SpannableString getPhysicianName(Requisition req) {
		String sal = req.getPhysicianSalutaion();
		String first = req.getPhysicianFirstName();
		String last = req.getPhysicianLastName();
		SpannableString physicianName;
		StringBuilder name = new StringBuilder();
		// The placeholder is used only when first and last names are both empty; a salutation
		// alone is not enough.
		if (StringUtil.isEmpty(first) && StringUtil.isEmpty(last)) {
			physicianName = new SpannableString(UNKNOWN_PHYSICIAN);
		}
		else {
			if (!StringUtil.isEmpty(sal)) {
				name.append(sal).append(" ");
			}
			if (!StringUtil.isEmpty(first)) {
				name.append(first).append(" ");
			}
			name.append(StringUtil.ensureNonNull(last));
			// Example: "Dr", "Ann" and "Lee" give "Dr Ann Lee"; trim removes any leading or
			// trailing space left by the appends.
			physicianName = new SpannableString(name.toString().trim());
			physicianName.setSpan(new UnderlineSpan(), 0, physicianName.length(), 0);
		}
		return physicianName;
	}
	
	private void onListItemSelected(int position) {
		// When the network check fails, nothing is stored and no navigation happens.
		if (ConnectionUtil.checkNetworkConnection((Activity)getContext(), null)) {
			Requisition req = getItem(position);
			session.setRequisition(req);
			// A minimal Practice holding only the requisition's practice id and name is stored, so
			// the session has a practice for the details screen.
			Practice practice = new Practice();
			practice.setAccountId(req.getPracticeId());
			practice.setName(req.getPracticeName());
			session.setPractice(practice);
			NavigationHelper.toRequisitionDetails(getContext(), session);
		}
	}

}
