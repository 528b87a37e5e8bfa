/*
 * Renders open requisitions as list rows showing number, product, patient initials, estimated
 * shipping date and a status flag. The hosting context must be a BaseROLTabActivity, whose session
 * supplies the current ROL id. Requisitions with a different ROL id have their patient initials
 * blanked and get a grey background. Rows whose requisition is null or has no number are hidden
 * instead of filled.
 */
package com.norlanex.mobile.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.norlanex.mobile.android.BaseROLTabActivity;
import com.norlanex.mobile.android.R;
import com.norlanex.mobile.android.util.StringUtil;
import com.norlanex.webi.common.Requisition;

import java.util.List;

/**
 * Custom list adapter for rendering open requisition rows.
 * 
 * 
 */
public class OpenReqListAdapter extends ArrayAdapter<Requisition> {

	private List<Requisition> data;

	public OpenReqListAdapter(Context context, List<Requisition> data) {
		super(context, 0, data);
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so no rows are requested.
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

		BaseROLTabActivity act = (BaseROLTabActivity) getContext();
		// Read on every bind and compared below with each requisition's own ROL id.
		String rolid = act.getSession().getRolId();
		View row = convertView;
		OpenReqListViewCache cache;

		// Create the row and the row cell holder
		if (row == null) {
			row = act.getLayoutInflater().inflate(R.layout.openreq_list_row,
					null);
			cache = new OpenReqListViewCache(row);
			row.setTag(cache);
		} else {
			cache = (OpenReqListViewCache) row.getTag();
		}

		// Alternating shading by even or odd position; a grey colour set further down can replace
		// it for rows with another ROL id.
		if ((position % 2) == 0) {
			row.setBackgroundResource(R.drawable.list_row_1); 
		}else{
			row.setBackgroundResource(R.drawable.list_row_2);
		}
		
		// Check if value exists
		Requisition req = getItem(position);

		// A null requisition or an unset number collapses the row with GONE instead of filling its
		// cells.
		if (req != null && StringUtil.isSet(req.getRequisitionNumber())) {
			row.setVisibility(View.VISIBLE);

			// Set the values
			cache.getReqNumberLabel().setText(req.getRequisitionNumber());
			cache.getProductLabel().setText(req.getProduct());
			// Only requisitions with the session's ROL id show patient initials; the others get an
			// empty label and a flat grey colour that replaces the drawable set above.
			if (req.getRolId().equals(rolid)){
				cache.getPatientLabel().setText(req.getPatientInitials());
			}else{
				cache.getPatientLabel().setText("");
				row.setBackgroundColor(0xcccccccc);
			}
			
			//ESD field
			cache.getEsdLabel().setText(
						req.getProduct().equalsIgnoreCase("Prostate") && req.getEstimatedShippingDate() != null && req.getEstimatedShippingDate().length() > 0 && "not available".equals(req.getEstimatedShippingDate().toLowerCase())
						? req.getEstimatedShippingDate() : StringUtil.formatDateForDisplay(req.getEstimatedShippingDate()) );
			
			
			// -1 means no flag. A subject containing "missing" in any case is checked first, so a
			// requisition whose status line also contains "(ON HOLD)" shows only the warning icon.
			int flagIcon = -1;
			if (req.getCaseSubject() != null && req.getCaseSubject().toLowerCase().contains("missing")){
				flagIcon = R.drawable.warning;
			}
			if (flagIcon == -1 && (req.getStatusLine() != null && req.getStatusLine().toUpperCase().contains("(ON HOLD)"))){
				flagIcon = R.drawable.onhold;
			}
			// The flag view receives an image in both cases, empty_20 when nothing matched, so a
			// recycled row does not keep an earlier flag.
			if (flagIcon != -1){
				cache.getStatusFlag().setImageResource(flagIcon);
			}else{
				cache.getStatusFlag().setImageResource(R.drawable.empty_20);				
			}
			// Exactly one of the two views is visible: with a flag, statusFlag shows and
			// statusEmpty is gone; without one it is the reverse.
			cache.getStatusFlag().setVisibility(flagIcon != -1 ? View.VISIBLE : View.GONE);
			cache.getStatusEmpty().setVisibility(flagIcon != -1 ? View.GONE : View.VISIBLE);		
			
			

		} else {

			row.setVisibility(View.GONE);
		}

		return row;
	}
}
