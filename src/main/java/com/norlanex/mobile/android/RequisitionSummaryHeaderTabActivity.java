/*
 * Shows one product's requisition summary as four inner tabs (Open Req, Patient, Trend, Payment),
 * each filled by a helper object, plus header dates and rolling counts. All four helpers share one
 * set of selected nodal statuses, which starts with every entry of NODES. For "Breast", a button
 * opens a multi-choice dialog that edits that set, and confirming calls updateFilter. updateFilter
 * relabels the button, hands the set to each helper and re-initializes it. Without a summary
 * extra, the content panel is hidden and an empty label is shown. Apart from the info item,
 * options menu choices go to ContextMenu.
 */
package com.norlanex.mobile.android;

import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.norlanex.mobile.android.util.ContextMenu;
import com.norlanex.mobile.android.util.DialogUtil;
import com.norlanex.mobile.android.util.StringUtil;
import com.norlanex.mobile.android.util.TabUtil;
import com.norlanex.webi.common.RequisitionSummary;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class RequisitionSummaryHeaderTabActivity extends BaseROLTabActivity {

	/**
	 * The array order fixes both the dialog item order and the order of names in the button text.
	 * Dialog indices map directly into this array.
	 */
	private static final String[] NODES = new String[] { "Negative", "Positive", "Micromets" };
	
	private RequisitionSummary reqSummary;
	private Button nodeButton;
	/**
	 * Starts with all three statuses, so every node is included until the user narrows it.
	 */
	private Set<String> selecetdNodes = new HashSet<String>(Arrays.asList(NODES));
	
	/**
	 * These helpers stay null when no summary was passed, and none of the code below touches them
	 * in that case.
	 */
	private OpenRequisitionTab openReqTab;
	private PatientTab rsDistTab;
	private OrderTrendTab orderTrendTab;
	private PaymentByTypeTab paymentTab;
	
	@Override
	protected void onCreate() {
		// Inflate the req_summary_header_tab.xml file
		setContentView(R.layout.req_summary_header_tab);

		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("Open Req").setIndicator("Open Req").setContent(R.id.reqSumOpenReqTab));
		tabHost.addTab(tabHost.newTabSpec("Patient").setIndicator("Patient").setContent(R.id.reqSumRSDistTab));
		tabHost.addTab(tabHost.newTabSpec("Trend").setIndicator("Trend").setContent(R.id.reqSumOrderTrendTab));
		tabHost.addTab(tabHost.newTabSpec("Payment").setIndicator("Payment").setContent(R.id.reqSumPaymentTab));
		
		// The screen density in dpi is read here and passed to both TabUtil calls.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);	
		int screenDensity = metrics.densityDpi;
		
		TabUtil.applyStandardTabFormat(tabHost, getResources(), screenDensity);
		TabUtil.setTabChangeListener(tabHost, getResources(), screenDensity);		
		
		// This extra is null when the screen is launched from the empty tab, which carries no
		// "reqSummary".
		reqSummary = (RequisitionSummary) getIntent().getSerializableExtra("reqSummary");
		if (reqSummary == null) {
			findViewById(R.id.reqSumHeaderTabEmptyLabel).setVisibility(View.VISIBLE);
			findViewById(R.id.reqSumHeaderTabContentPanel).setVisibility(View.GONE);
		}
		else {
			// The same set instance goes to every helper before any initialize call, so the
			// helpers start with the same filter.
			openReqTab = new OpenRequisitionTab(this, reqSummary.getOpenRequisitions(), selecetdNodes);
			rsDistTab = new PatientTab(this, 
										reqSummary.getProduct(), 
										reqSummary.getRsDistributions(), 
										reqSummary.getPatientAgeGroups(),
										selecetdNodes);
			orderTrendTab = new OrderTrendTab(this, reqSummary.getProduct(), reqSummary.getOrderTrends(), selecetdNodes);
			paymentTab = new PaymentByTypeTab(this, reqSummary.getProduct(), reqSummary.getPaymentByTypes(), selecetdNodes);
			
	
			openReqTab.initialize();
			rsDistTab.initialize();
			orderTrendTab.initialize();
			paymentTab.initialize();
			
			TextView firstOrderDate = (TextView) findViewById(R.id.reqSumFirstOrderDateValue);
			firstOrderDate.setText(StringUtil.formatDateForDisplay(reqSummary.getFirstOrderDate()));
			
			TextView lastOrderDate = (TextView) findViewById(R.id.reqSumLastOrderDateValue);
			lastOrderDate.setText(StringUtil.formatDateForDisplay(reqSummary.getLastOrderDate()));
			
			TextView ltdCount = (TextView) findViewById(R.id.reqSumLtdCountValue);
			// String.valueOf converts each count to text for its label.
			ltdCount.setText(String.valueOf(reqSummary.getLtdCount()));
			
			TextView roll30Day = (TextView) findViewById(R.id.reqSumRoll30DayValue);
			roll30Day.setText(String.valueOf(reqSummary.getRolling30DayCount()));
			
			TextView roll3Month = (TextView) findViewById(R.id.reqSumRoll3MonthValue);
			roll3Month.setText(String.valueOf(reqSummary.getRolling3MonthCount()));
			
			TextView roll12Month = (TextView) findViewById(R.id.reqSumRoll12MonthValue);
			roll12Month.setText(String.valueOf(reqSummary.getRolling12MonthCount()));
			
			nodeButton = (Button) findViewById(R.id.reqSumNodeButton);
			// This check is exact and case-sensitive. Any other product hides both the node label
			// and the button.
			if ("Breast".equals(reqSummary.getProduct())) {
				nodeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The checked state is rebuilt from the set each time the dialog opens, so
						// earlier choices show. For example, the set {Negative, Micromets} gives
						// [true, false, true].
						boolean[] checkedItems = new boolean[NODES.length];
						for (int ii = 0; ii < NODES.length; ii++) {
							String node = NODES[ii];
							if (selecetdNodes.contains(node)) {
								checkedItems[ii] = true;
							}
						}
						DialogUtil.showMultiChoiceDialog(
								RequisitionSummaryHeaderTabActivity.this,
								"Choose Nodal Status",
								NODES,
								checkedItems,
								null,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Only this callback refreshes the button text and the
										// tabs.
										updateFilter();
									}
								},
								new DialogInterface.OnMultiChoiceClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which, boolean isChecked) {
										// Each toggle changes the shared set at once, before the
										// confirm callback runs.
										if (isChecked) {
											selecetdNodes.add(NODES[which]);
										} else {
											selecetdNodes.remove(NODES[which]);
										}
									}
								});
					}
				});
			}
			else {
				findViewById(R.id.reqSumNodeLabel).setVisibility(View.GONE);
				nodeButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Builds the button text from the selected nodes in NODES order. For example, {Positive,
	 * Negative} gives "Negative, Positive". All three give "All", and an empty set gives empty
	 * text. It then pushes the set to each helper and re-initializes it so the tabs redraw.
	 */
	private void updateFilter() {
		StringBuilder nodeText = new StringBuilder();
		int nodeMatchCount = 0;
		
		if (selecetdNodes != null && !selecetdNodes.isEmpty()) {
			for (String node:NODES) {
				if (selecetdNodes.contains(node)) {
					if (nodeText.length() > 0) {
						nodeText.append(", ");
					}
					nodeText.append(node);
					nodeMatchCount++;
				}
			}
			
			// Because the loop counts matches against NODES, a full selection is labelled "All"
			// rather than listed.
			if (nodeMatchCount == NODES.length) {
				nodeText = new StringBuilder("All");
			}
		}
		// nodeButton is non-null here because updateFilter is reached only through the Breast
		// button's dialog.
		nodeButton.setText(nodeText.toString());
		openReqTab.setSelectedNodes(selecetdNodes);
		rsDistTab.setSelectedNodes(selecetdNodes);
		orderTrendTab.setSelectedNodes(selecetdNodes);
		paymentTab.setSelectedNodes(selecetdNodes);
	
		openReqTab.initialize();
		rsDistTab.initialize();
		orderTrendTab.initialize();
		paymentTab.initialize();		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is inflated from a resource under R.layout.
		getMenuInflater().inflate(R.layout.options_menu_reqsum, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// The info item shows the icon legend dialog. Every other item goes to ContextMenu, and
		// the method returns true for all items.
		if(item.getItemId() == R.id.opMenuInfo)
		{
			//show info dialog
			DialogUtil.showReqIconLegends(this);
		}
		else
		{
			ContextMenu.onOptionsItemSelected(this, item, session);
		}
		return true;
	}
}
