/*
 * Shows monthly requisition counts per nodal status as a stacked bar chart image loaded in a
 * WebView. initialize filters the stored trends through isNodeSelected, then shows either an empty
 * label or the chart built by displayOrderTrendChart. That method places counts into a six-month
 * window keyed by month label and turns each status into one data series. It then fills the
 * placeholders of a chart-service URL and loads it. When the page finishes, the progress bar gives
 * way to the chart and a zoom button. setSelectedNodes only replaces the filter, and the chart
 * changes on the next initialize call.
 */
package com.norlanex.mobile.android;

import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.norlanex.mobile.android.util.NavigationHelper;
import com.norlanex.mobile.android.util.OrderTrendComparator;
import com.norlanex.mobile.android.util.StringUtil;
import com.norlanex.webi.common.OrderTrend;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OrderTrendTab extends BaseTabActivityHelper {
	
	private String product;
	private List<OrderTrend> trends;
	private Set<String> selecetdNodes;
	
	private static final List<String> NODES;
	static {
		NODES = new LinkedList<String>();
		NODES.add("Negative");
		NODES.add("Positive");
		NODES.add("Micromets");
	}
	
	/**
	 * Indexed by month number minus one to build the short labels in formatMonthYear.
	 */
	private static final String[] MONTHS = {
		"Jan", 
		"Feb",
		"Mar",
		"Apr",
		"May",
		"Jun",
		"Jul",
		"Aug",
		"Sep",
		"Oct",
		"Nov",
		"Dec"
	};
		
	/**
	 * Hex RGB colors written without '#', joined in series order into the chco parameter by
	 * getNodalStatusColor.
	 */
	private static final String COLOR_NEGATIVE = "DD3300";
	private static final String COLOR_POSITIVE = "3333DD";
	private static final String COLOR_MICROMET = "33AA33";
	private static final String COLOR_UNKNOWN = "000000";
	
	/**
	 * Keeps the caller's list and set as given; the list is never reordered here, because
	 * getCurrentOrderTrends copies it before displayOrderTrendChart sorts it.
	 */
	public OrderTrendTab(BaseROLTabActivity act, String product, List<OrderTrend> trends, 
			Set<String> selecetdNodes) {
		super(act);
		this.product = product;
		this.trends = trends;
		this.selecetdNodes = selecetdNodes;
	}
	
	public void initialize() {
		List<OrderTrend> trends = getCurrentOrderTrends();
		// Null means there are no trends at all, and an empty list means none matched the selected
		// nodes; both show the empty label and hide the chart.
		if(trends == null || trends.isEmpty()) {
			findViewById(R.id.reqSumOrderTrendEmptyLabel).setVisibility(View.VISIBLE);
			findViewById(R.id.reqSumOrderTrendChart).setVisibility(View.GONE);
		} else {
			findViewById(R.id.reqSumOrderTrendEmptyLabel).setVisibility(View.GONE);
			findViewById(R.id.reqSumOrderTrendChart).setVisibility(View.VISIBLE);
			displayOrderTrendChart(trends);
		}
	}
	
	/**
	 * Returns the order trends of the selected nodes, or null if there is no data.
	 */
	private List<OrderTrend> getCurrentOrderTrends() {
		// Returns null when there are no trends. Otherwise it returns a new list, possibly empty,
		// of the trends whose formatted status passes isNodeSelected.
		List<OrderTrend> recs = null;
		if(trends != null && !trends.isEmpty()) {
			recs = new ArrayList<OrderTrend>();
			for(OrderTrend trend: trends) {
				if(isNodeSelected(StringUtil.formatNodalStatus(trend.getNodalStatus()))) {
					recs.add(trend);
				}
			}
		}
		return recs;
	}
	
	private void displayOrderTrendChart(List<OrderTrend> trends) {
		// Decided from the first trend's product, not from the product field; it controls whether
		// a legend is added. The sort that follows works on the filtered copy.
		boolean isBreast = containsBreast(trends);
		
		// Make sure the trends are ordered
		Collections.sort(trends, new OrderTrendComparator());
		
		final ProgressBar progressBar = (ProgressBar)findViewById(R.id.reqSumOrderTrendProgressBar);
		
		final WebView chart = (WebView) findViewById(R.id.reqSumOrderTrendChart);
		// Links followed inside the chart page load in this same WebView. Once a page finishes,
		// the progress bar hides and the chart and zoom button appear; both stay hidden until
		// then.
		chart.setWebViewClient(new WebViewClient() {
			@Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        view.loadUrl(url);
		        return true;
		    }
			
			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
				
				chart.setVisibility(View.VISIBLE);
				
				Button fullScreenButton = (Button)findViewById(R.id.orderTrendZoomButton);
				fullScreenButton.setVisibility(View.VISIBLE);
			}
		});
		// 70 percent, the same scale passed to the zoom view below.
		chart.setInitialScale(70);
		chart.setVisibility(View.GONE);
			
		progressBar.setVisibility(View.VISIBLE);
        
		Button fullScreenButton = (Button)findViewById(R.id.orderTrendZoomButton);
		fullScreenButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the zoom view on the URL the WebView currently shows, which after loading
				// is the built chart URL.
				NavigationHelper.toZoomView(getActivity(), getActivity().getSession(), chart.getUrl(), 70);
			}
		});
		fullScreenButton.setVisibility(View.GONE);
		
		// Template whose ${...} placeholders are filled with String.replace once the counts are
		// built. data holds the series, max the top of the scale and axis, point the month labels,
		// and colors one color per series.
		String imageUrl = "http://chart.apis.google.com/chart?cht=bvs" +
			"&chdls=000000,20" +
			"&chxs=0,000000,20|1,000000,20" +
			"&chdlp=b|l" + 
			"&chd=t:${data}" + 
			"&chds=0,${max},0,${max}" + 
			"&chxt=x,y" + 
			"&chxr=0,0,${max}" +
			"&chs=640x320" +
			"&chl=${point}" + 
			"&chf=bg,s,FFFFFF" +
			"&chco=${colors}" + 
			"&chma=20,20,20,30|80,20" + 
			"&chbh=a,15,0";
		
		// A legend naming the statuses is added only for that product.
		if(isBreast) {
			imageUrl += "&chdl=${category}";
		}
			
		// Create a map with a time range
		Map<String, Map<String, Integer>> data = new LinkedHashMap<String, Map<String, Integer>>();
		// Starts six months before today and moves forward one month per pass, so the window
		// covers the six months before the current one, oldest first. Each month starts with zeros
		// for all four statuses so that empty months still draw.
		Calendar cal = new GregorianCalendar();
		cal.add(Calendar.MONTH, -6);
		for(int time=0;time<6;time++) {
			
			// Produces a YYYY-MM string, so window months go through the same formatMonthYear as
			// trend months and their keys match.
			String month = String.format("%4d-%02d", cal.get(Calendar.YEAR), 
					cal.get(Calendar.MONTH) + 1);
			
			month = formatMonthYear(month);
			
			Map<String, Integer> nodeCount = new LinkedHashMap<String, Integer>();
			nodeCount.put("Negative", 0);
			nodeCount.put("Positive", 0);
			nodeCount.put("Micromets", 0);
			nodeCount.put("Unknown", 0);
			data.put(month, nodeCount);
			
			cal.add(Calendar.MONTH, 1);
		}
		
		// The axis top is at least 100; a higher month total replaces it below.
		int maxTotal = 100;
		String month, node;
		int newTotal;
		for(OrderTrend trend: trends) {
			month = formatMonthYear(trend.getRequisitionMonth());
			node = StringUtil.formatNodalStatus(trend.getNodalStatus());
			newTotal = trend.getRequisitionCount();
			
			// A trend month outside the window gets a fresh zeroed map, which the LinkedHashMap
			// appends after the window months. A status name other than the four defaults becomes
			// an extra key in its own month only.
			Map<String, Integer> nodeCount = data.get(month);
			if(nodeCount == null) {
				nodeCount = new LinkedHashMap<String, Integer>();
				nodeCount.put("Negative", 0);
				nodeCount.put("Positive", 0);
				nodeCount.put("Micromets", 0);
				nodeCount.put("Unknown", 0);
				nodeCount.put(node, 0);
			}
			
			// Overwrites rather than adds, so when two trends share a month and status, the later
			// one in sorted order wins.
			nodeCount.put(node, newTotal);
			data.put(month, nodeCount);
		}
		
		// Series are keyed by status in first-seen order, so they line up with chartCategories and
		// colors.
		Map<String, StringBuilder> chartDatas = new LinkedHashMap<String, StringBuilder>();
		StringBuilder chartPoints = new StringBuilder();
		StringBuilder chartCategories = new StringBuilder(); // Nodes
		StringBuilder colors = new StringBuilder();
		StringBuilder dataBuffer;
		int monthTotal;
		// For each month in window order, its label is appended to the points and each status
		// count to that status's series. Example: two months with Negative 3 and 5, Positive 1 and
		// 2, and the others 0 give chd t:3,5|1,2|0,0|0,0.
		for(String key: data.keySet()) {
			month = key;
			if(chartPoints.length() > 0) {
				chartPoints.append("|");
			}
			chartPoints.append(month);
			monthTotal = 0;
			Map<String, Integer> nodeCount = data.get(month);
			for(Map.Entry<String, Integer> entry : nodeCount.entrySet()) {
				
				node = entry.getKey();
				
				// Each status adds one legend entry and one color the first time it is seen;
				// indexOf is a substring search in the pipe-joined list.
				if(chartCategories.indexOf(node) == -1) {
					if(chartCategories.length() > 0) {
						chartCategories.append("|");
					}
					chartCategories.append(node);
					
					if(colors.length() > 0) {
						colors.append(",");
					}
					colors.append(getNodalStatusColor(node));
				}
				
				Integer value = entry.getValue();
				// The sum over all statuses is the stacked bar height. For example, 40+50+30+0 =
				// 120 raises the axis top from 100 to 120.
				monthTotal += value.intValue();
				
				dataBuffer = chartDatas.get(node); 
				if(dataBuffer == null) {
					dataBuffer = new StringBuilder();
				}
				
				if(dataBuffer.length() > 0) {
					dataBuffer.append(",");
				}
				
				dataBuffer.append(value);
				
				chartDatas.put(node, dataBuffer);
			}
			
			if(monthTotal > maxTotal) {
				maxTotal = monthTotal;
			}
		}
		
		StringBuilder chartData = new StringBuilder();
		for(StringBuilder dataBufferValue : chartDatas.values()) {
			if(chartData.length() > 0) {
				chartData.append("|");
			}
			chartData.append(dataBufferValue.toString());
		}
			
		// maxTotal fills both ${max} places, so the data scale and the axis range agree.
		imageUrl = imageUrl.replace("${data}", chartData.toString())
			.replace("${point}", chartPoints.toString())
			.replace("${max}", String.valueOf(maxTotal))
			.replace("${colors}", colors.toString());
		
		// Only the legend branch added ${category} to the template, so only that branch needs the
		// replacement.
		if(isBreast) {
			imageUrl = imageUrl.replace("${category}", chartCategories.toString());
		}
		
		Log.d(getTag(), "OrderTrend imageUrl=" + imageUrl);
		chart.loadUrl(imageUrl);
	}
	
	/**
	 * Returns false for a null or empty list; otherwise only the first trend's product is checked.
	 */
	private boolean containsBreast(List<OrderTrend> trends) {
		if(trends == null || trends.isEmpty()) {
			return false;
		} else {
			return "Breast".equals(trends.get(0).getProduct());
		}
	}
	
	/**
	 * Null or unset statuses, and any name besides the three known ones, map to black.
	 */
	private String getNodalStatusColor(String nodalStatus) {
		if(!StringUtil.isSet(nodalStatus)) {
			return COLOR_UNKNOWN;
		} else if("Negative".equals(nodalStatus)) {
			return COLOR_NEGATIVE;
		} else if("Positive".equals(nodalStatus)) {
			return COLOR_POSITIVE;
		} else if("Micromets".equals(nodalStatus)) {
			return COLOR_MICROMET;
		} else {
			return COLOR_UNKNOWN;
		}
	}
	
	/**
	 * Turns YYYY-MM into a short month name, a URL-encoded space and the last two digits of the
	 * year; month 03, for example, gives Mar%20 followed by two year digits. Null or blank input
	 * gives an empty label. The %20 lets the label go into the chart URL as is.
	 */
	private String formatMonthYear(String reqMonthYear) {
		// YYYY-MM
		String monthLabel = "";
		if(reqMonthYear != null && reqMonthYear.trim().length() != 0) {
			String[] yearMonth = reqMonthYear.split("-");
			String year = yearMonth[0].substring(yearMonth[0].length() - 2);
			String month = MONTHS[Integer.parseInt(yearMonth[1])-1];
			monthLabel = month + "%20" + year;
		}
		
		return monthLabel;
	}
	
	/**
	 * Every trend passes for products other than Breast. For Breast, a trend passes only when the
	 * selected set is non-empty and contains its status.
	 */
	private boolean isNodeSelected(String nodalStatus) {
		if(!"Breast".equals(product)) {
			return true;
		} else {
			return (selecetdNodes != null && !selecetdNodes.isEmpty() && nodalStatus != null)? 
					selecetdNodes.contains(nodalStatus): false;// Not selected
		}
	}
	
	/**
	 * Only stores the new set; the chart is rebuilt when initialize runs again.
	 */
	public void setSelectedNodes(Set<String> selecetdNodes) {
		this.selecetdNodes = selecetdNodes;
	}
}
