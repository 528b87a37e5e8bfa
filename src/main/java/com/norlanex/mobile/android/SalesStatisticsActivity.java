/*
 * Shows a sales statistics screen: it embeds a calendar child activity, then builds up to three
 * bar charts, one per product line, from the session's sales statistics. Each chart section is
 * shown only when the statistics hold exactly one sales plan, that plan's term covers today, and
 * the product's planned figure is nonzero; otherwise its views are hidden. A visible section loads
 * a chart image URL into a WebView and keeps the chart and its zoom button hidden until the page
 * finishes loading. When all three sections end up hidden, a single empty-state label is shown
 * instead.
 */
package com.norlanex.mobile.android;

import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norlanex.mobile.android.util.NavigationHelper;
import com.norlanex.webi.common.SalesPlan;
import com.norlanex.webi.common.SalesStatistics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class SalesStatisticsActivity extends BaseROLActivityGroup {

	/**
	 * Hex colours placed into the chart URL. The QTD pair colours the Actual bar and the PROJ pair
	 * colours the Projected bar, and the OVER variant is chosen when the value reaches the plan.
	 */
	private static final String COLOR_QTD_UNDER = "FF9966";
	private static final String COLOR_QTD_OVER = "339933";
	private static final String COLOR_PROJ_UNDER = "FDD0C0";
	private static final String COLOR_PROJ_OVER = "D0FDC0";

	@Override
	protected void onCreate() {
		setContentView(R.layout.sales_stats);
		
		// The same statistics object feeds the calendar and all three charts.
		SalesStatistics allstats = session.getSalesStatistics().getStatistics();
		this.initializeCalendar(allstats);
		this.initializeBreastSalesPlanChart(allstats.getSalesPlans());
		this.initializeColonSalesPlanChart(allstats.getSalesPlans());
		this.initializeProstateSalesPlanChart(allstats.getSalesPlans());
		
		// This check reads the label visibilities that the three initializers just set, so it must
		// run after them; each initializer makes its label VISIBLE only when it draws its chart.
		if (this.findViewById(R.id.breastStatsSalesPlanLabel).getVisibility() != View.VISIBLE
			&& this.findViewById(R.id.colonStatsSalesPlanLabel).getVisibility() != View.VISIBLE
			&& this.findViewById(R.id.prostateStatsSalesPlanLabel).getVisibility() != View.VISIBLE) {
			this.findViewById(R.id.statsSalesPlanEmptyLabel).setVisibility(View.VISIBLE);
		}

	}

	// --------------------------------------------------
	// Private Methods
	// --------------------------------------------------
	private void initializeCalendar(SalesStatistics stats) {
		// Runs SalesCalendarActivity as an embedded child of this activity group, handing it the
		// session and statistics as extras.
		Intent intent = new Intent();
		intent.setClassName(this, SalesCalendarActivity.class.getName());
		intent.putExtra("session", session);
		intent.putExtra("salesStats", stats);
		
		// The child is started under the id "Calendar" with FLAG_ACTIVITY_CLEAR_TOP. Its window's
		// decor view is added to the calendar panel only when startActivity returns a window;
		// otherwise the panel stays empty.
		Window calendarWindow = getLocalActivityManager().startActivity("Calendar", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		if (calendarWindow != null) {
			LinearLayout calendarLayout = (LinearLayout)findViewById(R.id.salesStatsCalendarPanel);
			calendarLayout.addView(calendarWindow.getDecorView());
		}
	}

	
	/**
	 * Builds the Breast chart section. The plan list must be non-null and hold exactly one plan
	 * (non-empty and size at most one), that plan's term must cover today per
	 * checkSalesPlanTermCurrent, and its Breast plan must be nonzero. Anything else hides the
	 * section in the else branch.
	 */
	private void initializeBreastSalesPlanChart(List<SalesPlan> salesPlans) {
		if (salesPlans != null && !salesPlans.isEmpty() && salesPlans.size() <= 1
				&& checkSalesPlanTermCurrent(salesPlans.get(0))
				&& salesPlans.get(0).getBreastPlan() != 0) {
			final SalesPlan salesPlan = salesPlans.get(0);
			final int plannedSales = salesPlan.getBreastPlan();
			final int qtdSales = salesPlan.getBreastQtd();
			// The projected value is a double rounded to the nearest int for the chart data, so
			// 61.5 becomes 62.
			int projectedSales =  (int)Math.round(salesPlan.getBreastProjected());

			findViewById(R.id.breastStatsSalesPlanLabel).setVisibility(View.VISIBLE);
			findViewById(R.id.breastSeperatorLabel).setVisibility(View.VISIBLE);
			
			// The progress bar stays visible while the chart image loads and is hidden in
			// onPageFinished.
			final ProgressBar progressBar = (ProgressBar)findViewById(R.id.statsSalesPlanProgressBar);
			progressBar.setVisibility(View.VISIBLE);

			final WebView chart = (WebView)findViewById(R.id.statsSalesPlanGraph);
			chart.setWebViewClient(new WebViewClient() {
				// Loading the URL into the same view and returning true keeps any navigation
				// inside this WebView.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}				

				// Runs once the chart page has loaded. It swaps the progress bar for the chart and
				// reveals the zoom button. The goal-per-day label is shown only when the plan's
				// daily goal is positive, and its text is formatted through an HTML string
				// resource.
				public void onPageFinished(WebView view, String url) {
					progressBar.setVisibility(View.GONE);
					chart.setVisibility(View.VISIBLE);
					Button zoomButton = (Button)SalesStatisticsActivity.this.findViewById(R.id.chartZoomButton);
					zoomButton.setVisibility(View.VISIBLE);
					
					double goalPerDay = salesPlan.getBreastSalesPerDay();
					TextView textView = (TextView)SalesStatisticsActivity.this.findViewById(R.id.statsGoalPerDayLabel); 
					if (goalPerDay > 0) {
						textView.setText(Html.fromHtml(getString(R.string.stats_salesplan_goalperday, goalPerDay)));
						textView.setVisibility(View.VISIBLE);
					} else {
						textView.setVisibility(View.GONE);
					}
				}
			});
			// The chart starts hidden at 100 percent scale; onPageFinished makes it visible.
			chart.setInitialScale(100);
			chart.setVisibility(View.GONE);

			Button zoomButton = (Button)findViewById(R.id.chartZoomButton);
			zoomButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Zoom opens the URL currently loaded in the chart, so it shows the same image
					// with the same data.
					NavigationHelper.toZoomView(SalesStatisticsActivity.this, SalesStatisticsActivity.this.getSession(), chart.getUrl(), 70);
				}
			});
			// The zoom button stays hidden until onPageFinished, so it cannot be pressed before
			// the chart has a URL.
			zoomButton.setVisibility(View.GONE);
			
			// The axis and the data scale both run from zero to the largest of the three values,
			// so no bar is clipped. For example, plan 50, quarter-to-date 30 and projected 62 give
			// max 62. Actual gets the UNDER colour because 30 is below 50, and Projected gets the
			// OVER colour because 62 reaches 50.
			int max = Math.max(projectedSales, Math.max(plannedSales, qtdSales));
			// This is a Google Chart API request for a horizontal grouped bar chart with Plan,
			// Actual and Projected series; the replace chain below fills each ${...} placeholder.
			String imageURL = "http://chart.apis.google.com/chart?chxr=0,0,${max}&chxt=x&chdls=000000,20&chxs=0,000000,20&chbh=a&chs=640x200&cht=bhg&chco=C6D9FD,${actualColor},${projColor}&chm=N,000000,0,,20,,r|N,000000,1,,20,,r|N,000000,2,,20,,r&chds=0,${max}&chd=t:${plan}|${actual}|${projected}&chdl=Plan|Actual|Projected";
			imageURL = imageURL.replace("${max}", String.valueOf(max)).replace("${plan}", String.valueOf(plannedSales)).replace("${actual}", String.valueOf(qtdSales)).replace("${projected}", String.valueOf(projectedSales)).replace("${actualColor}", getQTDColor(plannedSales, qtdSales)).replace("${projColor}", getProjectedSalesColor(plannedSales, projectedSales));

			Log.d(getTag(), "SalesPlan imageUrl=" + imageURL);
			
			chart.loadUrl(imageURL);
		} else {
			// Without a qualifying plan, the graph, heading label and separator are hidden. This
			// also leaves the label non-VISIBLE for the empty-state check in onCreate.
			this.findViewById(R.id.statsSalesPlanGraph).setVisibility(View.GONE);
			this.findViewById(R.id.breastStatsSalesPlanLabel).setVisibility(View.GONE);
			this.findViewById(R.id.breastSeperatorLabel).setVisibility(View.GONE);
		}

	}

	
	/**
	 * Same flow as the Breast section, but it reads the Colon figures and drives the
	 * colon-specific graph, progress bar, zoom button and goal-per-day label.
	 */
	private void initializeColonSalesPlanChart(List<SalesPlan> salesPlans) {
		if (salesPlans != null && !salesPlans.isEmpty() && salesPlans.size() <= 1
				&& checkSalesPlanTermCurrent(salesPlans.get(0))
				&& salesPlans.get(0).getColonPlan() != 0) {
			final SalesPlan salesPlan = salesPlans.get(0);
			final int plannedSales = salesPlan.getColonPlan();
			final int qtdSales = salesPlan.getColonQtd();
			int projectedSales =  (int)Math.round(salesPlan.getColonProjected());

			findViewById(R.id.colonStatsSalesPlanLabel).setVisibility(View.VISIBLE);
			findViewById(R.id.colonSeperatorLabel).setVisibility(View.VISIBLE);
			
			final ProgressBar progressBar = (ProgressBar)findViewById(R.id.colonStatsSalesPlanProgressBar);
			progressBar.setVisibility(View.VISIBLE);

			final WebView chart = (WebView)findViewById(R.id.colonStatsSalesPlanGraph);
			chart.setWebViewClient(new WebViewClient() {
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}				

				public void onPageFinished(WebView view, String url) {
					progressBar.setVisibility(View.GONE);
					chart.setVisibility(View.VISIBLE);
					Button zoomButton = (Button)SalesStatisticsActivity.this.findViewById(R.id.colonChartZoomButton);
					zoomButton.setVisibility(View.VISIBLE);
					
					double goalPerDay = salesPlan.getColonSalesPerDay();
					TextView textView = (TextView)SalesStatisticsActivity.this.findViewById(R.id.colonStatsGoalPerDayLabel); 
					if (goalPerDay > 0) {
						textView.setText(Html.fromHtml(getString(R.string.stats_salesplan_goalperday, goalPerDay)));
						textView.setVisibility(View.VISIBLE);
					} else {
						textView.setVisibility(View.GONE);
					}
				}
			});
			chart.setInitialScale(100);
			chart.setVisibility(View.GONE);

			Button zoomButton = (Button)findViewById(R.id.colonChartZoomButton);
			zoomButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					NavigationHelper.toZoomView(SalesStatisticsActivity.this, SalesStatisticsActivity.this.getSession(), chart.getUrl(), 70);
				}
			});
			zoomButton.setVisibility(View.GONE);
			
			int max = Math.max(projectedSales, Math.max(plannedSales, qtdSales));
			String imageURL = "http://chart.apis.google.com/chart?chxr=0,0,${max}&chxt=x&chdls=000000,20&chxs=0,000000,20&chbh=a&chs=640x200&cht=bhg&chco=C6D9FD,${actualColor},${projColor}&chm=N,000000,0,,20,,r|N,000000,1,,20,,r|N,000000,2,,20,,r&chds=0,${max}&chd=t:${plan}|${actual}|${projected}&chdl=Plan|Actual|Projected";
			imageURL = imageURL.replace("${max}", String.valueOf(max)).replace("${plan}", String.valueOf(plannedSales)).replace("${actual}", String.valueOf(qtdSales)).replace("${projected}", String.valueOf(projectedSales)).replace("${actualColor}", getQTDColor(plannedSales, qtdSales)).replace("${projColor}", getProjectedSalesColor(plannedSales, projectedSales));

			Log.d(getTag(), "SalesPlan imageUrl=" + imageURL);
			
			chart.loadUrl(imageURL);
		} else {
			this.findViewById(R.id.colonStatsSalesPlanGraph).setVisibility(View.GONE);
			this.findViewById(R.id.colonStatsSalesPlanLabel).setVisibility(View.GONE);
			this.findViewById(R.id.colonSeperatorLabel).setVisibility(View.GONE);
		}

	}

	/**
	 * Same flow as the Breast section, using the Prostate figures and the prostate-specific views.
	 */
	private void initializeProstateSalesPlanChart(List<SalesPlan> salesPlans) {
		if (salesPlans != null && !salesPlans.isEmpty() && salesPlans.size() <= 1
				&& checkSalesPlanTermCurrent(salesPlans.get(0))
				&& salesPlans.get(0).getProstatePlan() != 0) {
			final SalesPlan salesPlan = salesPlans.get(0);
			final int plannedSales = salesPlan.getProstatePlan();
			final int qtdSales = salesPlan.getProstateQtd();
			int projectedSales =  (int)Math.round(salesPlan.getProstateProjected());

			findViewById(R.id.prostateStatsSalesPlanLabel).setVisibility(View.VISIBLE);
			findViewById(R.id.prostateSeperatorLabel).setVisibility(View.VISIBLE);
			
			final ProgressBar progressBar = (ProgressBar)findViewById(R.id.prostateStatsSalesPlanProgressBar);
			progressBar.setVisibility(View.VISIBLE);

			final WebView chart = (WebView)findViewById(R.id.prostateStatsSalesPlanGraph);
			chart.setWebViewClient(new WebViewClient() {
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}				

				public void onPageFinished(WebView view, String url) {
					progressBar.setVisibility(View.GONE);
					chart.setVisibility(View.VISIBLE);
					Button zoomButton = (Button)SalesStatisticsActivity.this.findViewById(R.id.prostateChartZoomButton);
					zoomButton.setVisibility(View.VISIBLE);

					double goalPerDay = salesPlan.getProstateSalesPerDay();
					TextView textView = (TextView)SalesStatisticsActivity.this.findViewById(R.id.prostateStatsGoalPerDayLabel); 
					if (goalPerDay > 0) {
						textView.setText(Html.fromHtml(getString(R.string.stats_salesplan_goalperday, goalPerDay)));
						textView.setVisibility(View.VISIBLE);
					} else {
						textView.setVisibility(View.GONE);
					}
				}
			});
			chart.setInitialScale(100);
			chart.setVisibility(View.GONE);

			Button zoomButton = (Button)findViewById(R.id.prostateChartZoomButton);
			zoomButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					NavigationHelper.toZoomView(SalesStatisticsActivity.this, SalesStatisticsActivity.this.getSession(), chart.getUrl(), 70);
				}
			});
			zoomButton.setVisibility(View.GONE);
			
			int max = Math.max(projectedSales, Math.max(plannedSales, qtdSales));
			String imageURL = "http://chart.apis.google.com/chart?chxr=0,0,${max}&chxt=x&chdls=000000,20&chxs=0,000000,20&chbh=a&chs=640x200&cht=bhg&chco=C6D9FD,${actualColor},${projColor}&chm=N,000000,0,,20,,r|N,000000,1,,20,,r|N,000000,2,,20,,r&chds=0,${max}&chd=t:${plan}|${actual}|${projected}&chdl=Plan|Actual|Projected";
			imageURL = imageURL.replace("${max}", String.valueOf(max)).replace("${plan}", String.valueOf(plannedSales)).replace("${actual}", String.valueOf(qtdSales)).replace("${projected}", String.valueOf(projectedSales)).replace("${actualColor}", getQTDColor(plannedSales, qtdSales)).replace("${projColor}", getProjectedSalesColor(plannedSales, projectedSales));

			Log.d(getTag(), "SalesPlan imageUrl=" + imageURL);
			
			chart.loadUrl(imageURL);
		} else {
			this.findViewById(R.id.prostateStatsSalesPlanGraph).setVisibility(View.GONE);
			this.findViewById(R.id.prostateStatsSalesPlanLabel).setVisibility(View.GONE);
			this.findViewById(R.id.prostateSeperatorLabel).setVisibility(View.GONE);
		}

	}
	
	
	
	/**
	 * Returns whether today falls inside the plan's term. The term code picks fixed month-day
	 * bounds that are appended to the plan's year: quarters Q1 to Q4 and halves H1 and H2. For
	 * example, "Q2" appends 0401 and 0630. Both bounds are inclusive.
	 */
	private boolean checkSalesPlanTermCurrent(SalesPlan salesPlan) {
		boolean current = false;
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Date fromDate, toDate;
		StringBuilder fromDateStr = new StringBuilder();
		fromDateStr.append(salesPlan.getYear());
		StringBuilder toDateStr = new StringBuilder();
		toDateStr.append(salesPlan.getYear());
		
		String term = salesPlan.getTerm();
		if (term.equals("Q1")) {
			fromDateStr.append("0101");
			toDateStr.append("0331");
		} else if (term.equals("Q2")) {
			fromDateStr.append("0401");
			toDateStr.append("0630");
		} else if (term.equals("Q3")) {
			fromDateStr.append("0701");
			toDateStr.append("0930");
		} else if (term.equals("Q4")) {
			fromDateStr.append("1001");
			toDateStr.append("1231");
		} else if (term.equals("H1")) {
			fromDateStr.append("0101");
			toDateStr.append("0630");
		} else if (term.equals("H2")) {
			fromDateStr.append("0701");
			toDateStr.append("1231");
		}
		
		// A parse failure here is wrapped in an unchecked RuntimeException, which propagates out
		// of onCreate.
		try {
			fromDate = sdf.parse(fromDateStr.toString());
			toDate = sdf.parse(toDateStr.toString());
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
		
		// Today's time of day is cleared to midnight so it lines up with the parsed bounds, which
		// are also at midnight. On the last day of the term, today equals toDate and still counts
		// as current.
		Calendar todaysDate = new GregorianCalendar();
		todaysDate.set(Calendar.HOUR_OF_DAY, 0);
		todaysDate.set(Calendar.MINUTE, 0);
		todaysDate.set(Calendar.SECOND, 0);
		todaysDate.set(Calendar.MILLISECOND, 0);
		Date today = todaysDate.getTime();
		
		if (today.compareTo(fromDate) >= 0 && today.compareTo(toDate) <= 0) {
			current = true;
		} 
		
		return current;
	}
	
	/**
	 * Colour for the Actual bar: OVER once quarter-to-date sales reach the plan, UNDER while they
	 * are below it.
	 */
	private String getQTDColor(int planned, int actual) {
		return actual >= planned ? COLOR_QTD_OVER : COLOR_QTD_UNDER;
	}
	/**
	 * Colour for the Projected bar, using the same reach-the-plan rule.
	 */
	private String getProjectedSalesColor(int planned, int projected) {
		return projected >= planned ? COLOR_PROJ_OVER : COLOR_PROJ_UNDER;
	}
}
