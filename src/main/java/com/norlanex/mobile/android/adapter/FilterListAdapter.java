/*
 * Binds RequisitionFilter items to filter rows that show each filter's name and a delete icon,
 * hiding rows whose name is null or empty. Tapping the icon asks WebGatewayService to delete that
 * filter for the session's account. The reply arrives through a Handler: a non-null status reports
 * success, removes the filter from the backing list and refreshes the rows, and anything else
 * reports failure. The progress dialog opened on tap is closed in either case.
 */
package com.norlanex.mobile.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.norlanex.mobile.android.R;
import com.norlanex.mobile.android.data.Session;
import com.norlanex.mobile.android.service.WebGatewayService;
import com.norlanex.mobile.android.util.DialogUtil;
import com.norlanex.mobile.android.util.RequisitionFilter;
import com.norlanex.mobile.android.util.StringUtil;

import java.util.List;

/**
 * A list adapter for providing data to the Filter list.
 * 
 */
public class FilterListAdapter extends ArrayAdapter<RequisitionFilter> {

	private List<RequisitionFilter> data;
	/**
	 * Supplies the account name sent with each delete request.
	 */
	private Session session;

	public FilterListAdapter(Context context, List<RequisitionFilter> data, Session session) {
		super(context, 0, data);
		this.data = data;
		this.session = session;
	}

	@Override
	public int getCount() {
		return (data != null) ? data.size() : 0;
	}

	@Override
	public RequisitionFilter getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Activity activity = (Activity) getContext();

		// reuse cached view if possible
		View rowView = convertView;
		FilterListViewCache viewCache;
		if (rowView == null) {
			rowView = activity.getLayoutInflater().inflate(R.layout.filter_list_row, null);
			viewCache = new FilterListViewCache(rowView);
			rowView.setTag(viewCache);
		} else {
			viewCache = (FilterListViewCache) rowView.getTag();
		}

		// cache row position
		viewCache.setPosition(position);

		// populate view with data
		RequisitionFilter filter = getItem(position);

		String title = filter.getName();
		if (title != null && StringUtil.isSet(title)) {
			rowView.setVisibility(View.VISIBLE);
		} else {
			rowView.setVisibility(View.GONE);
		}

		viewCache.getNameLabel().setText(title);
		
		viewCache.getDeleteIcon().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The position is read from the icon's tag at click time, and getView refreshes
				// that tag on every bind, so a recycled row deletes the filter it currently shows.
				final RequisitionFilter filter = getItem((Integer) v.getTag());
				
				DialogUtil.showProgressDialog(getContext(), "Deleting...");

		        WebGatewayService.get().deleteFilter(session.getAccountName(), 
		        		filter.getId(), new Handler() {
		            @Override
		            public void handleMessage(Message msg) {
		            	try {
		                	// A null status is taken as failure; any non-null string counts as
		                	// success.
		                	String status = (String) msg.obj;
		                	if (status != null) {
		                		// success, then inform the user
		                		DialogUtil.showInfoMessage(getContext(),
		                				"Deleted the filter: " + filter.getName());
		                		
		                		// remove from list
		                		data.remove(filter);
		                		// Removing the filter from the shared list and then notifying
		                		// lowers the count and redraws the rows at their new positions.
		                		notifyDataSetChanged();	// notify adapter of change in data
		                	} else {
		                		DialogUtil.showInfoMessage(getContext(),
		                				"Failed to delete filter: " + filter.getName());
		                	}         
		            	} finally {
		                	// Runs even if showing the message throws, so this handler always
		                	// hides the dialog it was answering.
		                	DialogUtil.hideProgressDialog();
		            	}
		            }
		        });
			}
		});
		viewCache.getDeleteIcon().setTag(position);
		
		return rowView;
	}

}
