/*
 * Caches the child views of one requisition row, looking each up by id on first request and
 * keeping it in a field so recycled rows skip findViewById. RequisitionListAdapter keeps one
 * instance in each row's tag and sets the position on every bind, and the row's click listener
 * reads it back. The setters put a given view in place of a lookup.
 */
package com.norlanex.mobile.android.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlanex.mobile.android.R;

public class RequisitionListViewCache {
	/**
	 * The inflated row; every getter searches only inside it.
	 */
	private View rowView;
	private TextView reqNumLabel;
	private TextView initialLabel;
	private TextView dateLabel;
	private TextView practiceNameLabel;
	private TextView physicianNameLabel;
	/**
	 * Coloured by product in RequisitionListAdapter.getView.
	 */
	private LinearLayout productTypeTag;
	/**
	 * Status and resubmission icons, each shown or hidden on every bind.
	 */
	private ImageView resubmitIcon;
	private ImageView onHoldIcon;
	private ImageView missingDataIcon;
	private ImageView openReqIcon;
	private ImageView closedReqIcon;
	/**
	 * The list position last bound to this row, read by the row's click listener.
	 */
	private int position;
	
	public RequisitionListViewCache(View rowView) {
		this.rowView = rowView;
	}
	
	public TextView getReqNumLabel() {
		if (reqNumLabel == null) {
			reqNumLabel = (TextView) rowView.findViewById(R.id.reqListReqNumValue);
		}
		return reqNumLabel;
	}
	
	public TextView getInitialLabel() {
		if (initialLabel == null) {
			initialLabel = (TextView) rowView.findViewById(R.id.reqListPatientInitialValue);
		}
		return initialLabel;
	}
	
	public TextView getDateLabel() {
		if (dateLabel == null) {
			dateLabel = (TextView) rowView.findViewById(R.id.reqListRcvDateValue);
		}
		return dateLabel;
	}
	
	public TextView getPracticeNameLabel() {
		if (practiceNameLabel == null) {
			practiceNameLabel = (TextView) rowView.findViewById(R.id.reqListPracticeNameValue);
		}
		return practiceNameLabel;
	}
	
	public TextView getPhysicianNameLabel() {
		if (physicianNameLabel == null) {
			physicianNameLabel = (TextView) rowView.findViewById(R.id.reqListPhysicianNameValue);
		}
		return physicianNameLabel;
	}
	
	public void setPosition(int position) {
		this.position = position;
	}
	
	public int getPosition() {
		return position;
	}
	
	/**
	 * A view set here is returned by the getter without any lookup; setting null makes the next
	 * getter call search the row again, and the other setters behave the same way.
	 */
	public void setProductTypeTag(LinearLayout productTypeTag) {
		this.productTypeTag = productTypeTag;
	}
	
	public LinearLayout getProductTypeTag() {
		if (productTypeTag == null) {
			productTypeTag = (LinearLayout) rowView.findViewById(R.id.reqListProductTag);
		}
		return productTypeTag;
	}
	
	public ImageView getResubmitIcon() {
		if (resubmitIcon == null) {
			resubmitIcon = (ImageView) rowView.findViewById(R.id.reqListResubmitReqIcon);
		}
		return resubmitIcon;
	}
	
	public ImageView getOnHoldIcon() {
		if (onHoldIcon == null) {
			onHoldIcon = (ImageView) rowView.findViewById(R.id.reqListOnHoldIcon);
		}
		return onHoldIcon;
	}
	
	public void setOnHoldIcon(ImageView onHoldIcon) {
		this.onHoldIcon = onHoldIcon;
	}
	
	public ImageView getMissingDataIcon() {
		if (missingDataIcon == null) {
			missingDataIcon = (ImageView) rowView.findViewById(R.id.reqListMissingDataIcon);
		}
		return missingDataIcon;
	}
	
	public void setMissingDataIcon(ImageView missingDataIcon) {
		this.missingDataIcon = missingDataIcon;
	}
	
	public ImageView getOpenReqIcon() {
		if (openReqIcon == null) {
			openReqIcon = (ImageView) rowView.findViewById(R.id.reqListOpenReqIcon);
		}
		return openReqIcon;
	}
	
	public void setOpenReqIcon(ImageView openReqIcon) {
		this.openReqIcon = openReqIcon;
	}
	
	public ImageView getClosedReqIcon() {
		if (closedReqIcon == null) {
			closedReqIcon = (ImageView) rowView.findViewById(R.id.reqListClosedReqIcon);
		}
		return closedReqIcon;
	}
	
	public void setClosedReqIcon(ImageView closedReqIcon) {
		this.closedReqIcon = closedReqIcon;
	}
	
}
