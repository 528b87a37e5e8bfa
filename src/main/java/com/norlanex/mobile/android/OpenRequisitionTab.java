/*
 * Fills the Open Requisition list of the ROL tab view from the requisitions given at construction.
 * When the first requisition's product is "Breast", only requisitions whose formatted nodal status
 * is in the selected set are shown; otherwise all are shown. Selecting a row opens its details
 * only if its ROL id matches the session's. setSelectedNodes changes only the filter, so the list
 * changes only when initialize runs again.
 */
package com.norlanex.mobile.android;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.norlanex.mobile.android.adapter.OpenReqListAdapter;
import com.norlanex.mobile.android.util.NavigationHelper;
import com.norlanex.mobile.android.util.StringUtil;
import com.norlanex.webi.common.Requisition;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Class that wraps the implementation for the Open Requisition tab in the base
 * tab activity for the ROL view.
 */
public class OpenRequisitionTab extends BaseTabActivityHelper {

	/*** local variables ***/
	private List<Requisition> openReqs;
	/**
	 * A null or empty set rejects every requisition while isBreast is true.
	 */
	private Set<String> selecetdNodes;

	/*** public constructors *****/
	public OpenRequisitionTab(BaseROLTabActivity act, List<Requisition> openReqs, Set<String> selecetdNodes) {
		super(act);
		this.openReqs = openReqs;
		this.selecetdNodes = selecetdNodes;
	}

	public void initialize() {
		// A null or empty result shows the empty label and hides both the list header and the
		// list.
		List<Requisition> openReqs = getCurrentOpenReqs();
		if (null != openReqs && !openReqs.isEmpty()) {
			findViewById(R.id.reqSumOpenReqEmptyLabel).setVisibility(View.GONE);
			findViewById(R.id.reqSumOpenReqListHeader).setVisibility(View.VISIBLE);
			findViewById(R.id.reqSumOpenReqList).setVisibility(View.VISIBLE);
			ListView list = (ListView) findViewById(R.id.reqSumOpenReqList);

			list.setAdapter(new OpenReqListAdapter(getActivity(), openReqs));

			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {
					onOpenReqSelected(position);
				}
			});
		} else {
			findViewById(R.id.reqSumOpenReqEmptyLabel).setVisibility(View.VISIBLE);
			findViewById(R.id.reqSumOpenReqListHeader).setVisibility(View.GONE);
			findViewById(R.id.reqSumOpenReqList).setVisibility(View.GONE);
		}
	}

	private List<Requisition> getCurrentOpenReqs() {
		List<Requisition> recs = null;
		if (null != openReqs && !openReqs.isEmpty()) {
			recs = new ArrayList<Requisition>();
			for (Requisition openReq : openReqs) {
				// The whole list is filtered on the first requisition's product. For example, with
				// product "Breast" and a selected set {"X"}, only requisitions whose formatted
				// status equals "X" are kept.
				if (isBreast() && !isNodeSelected(StringUtil.formatNodalStatus(openReq.getNodalStatus()))) {
					continue;
				}
				recs.add(openReq);
			}
		}
		return recs;
	}

	private void onOpenReqSelected(int position) {
		ListView list = (ListView) findViewById(R.id.reqSumOpenReqList);
		// The item is read from the adapter, so position refers to the filtered list, not
		// openReqs.
		Requisition req = (Requisition) list.getAdapter().getItem(position);

		// On a match the requisition is stored in the shared session before navigating, so the
		// details screen reads it from there.
		if(req.getRolId().equals(getActivity().session.getRolId())) {
			getActivity().session.setRequisition(req);
			NavigationHelper.toRequisitionDetails(getActivity(), getActivity().session);
		} else {
			Toast.makeText(getActivity().getApplicationContext(), "This Requisition belongs to another ROL/RUL", Toast.LENGTH_LONG).show();
		}
	}
	
	private boolean isBreast() {
		// Returns true for a null or empty list, but getCurrentOpenReqs calls it only for a
		// non-empty one.
		return null != openReqs && openReqs.size() != 0 ? "Breast"
				.equals(openReqs.get(0).getProduct()) : true;
	}

	private boolean isNodeSelected(String nodalStatus) {
		return null != selecetdNodes && !selecetdNodes.isEmpty() && nodalStatus != null ? selecetdNodes
				.contains(nodalStatus) : false;
	}

	public void setSelectedNodes(Set<String> selecetdNodes) {
		this.selecetdNodes = selecetdNodes;
	}
}
