/*
 * Filters the stored recurrence-score (RS) distribution and patient age-group records by the
 * selected nodal statuses, then draws each set as a 3D pie chart by loading a Google Chart URL
 * into a WebView. initialize is the entry point. It filters both lists through isNodeSelected,
 * switches between the empty label and the chart area, shows the shared progress bar, and then
 * calls displayRSDistChart and displayAgeGroupChart. Each display method hides its chart and zoom
 * button, fills a URL template, and loads it. The WebViewClient's onPageFinished hides the
 * progress bar and shows the chart and zoom button. setSelectedNodes only replaces the selection,
 * so callers must call initialize again to redraw.
 */
package com.norlanex.mobile.android;

import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.norlanex.mobile.android.util.NavigationHelper;
import com.norlanex.mobile.android.util.StringUtil;
import com.norlanex.webi.common.PatientAgeGroup;
import com.norlanex.webi.common.RSDistribution;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PatientTab extends BaseTabActivityHelper {

    /**
     * Colors are taken in slice order for Low, Intermediate and High; cnt indexes this array, so
     * at most three slices can be colored.
     */
    private static final String[] RS_DIST_COLORS = { "33AA33", "DDDD00", "DD3300" };

    /**
     * Indexed by an age group's order minus one, so group orders must fall in 1 to 6; order 1
     * always gets the first color whatever its slice position.
     */
    private static final String[] AGE_GROUP_COLORS = { "76A4FB", "33AA33", "DDDD00", "FF9900", "DD3300", "49188F" };

    private String product;
    /**
     * Unfiltered source records; filtering builds new lists and never changes this one.
     */
    private List<RSDistribution> dists;
    private List<PatientAgeGroup> ageGroups;
    /**
     * Formatted nodal status strings, compared exactly against StringUtil.formatNodalStatus
     * output.
     */
    private Set<String> selecetdNodes;

    public PatientTab(BaseROLTabActivity act, String product,
            List<RSDistribution> dists, List<PatientAgeGroup> ageGroups,
            Set<String> selecetdNodes) {
        super(act);
        this.product = product;
        this.dists = dists;
        this.ageGroups = ageGroups;
        this.selecetdNodes = selecetdNodes;
    }

    public void initialize() {
        List<RSDistribution> dists;
        // Only the "Breast" product has an RS chart; other products get an empty list, so only the
        // age-group chart can appear for them.
        if ("Breast".equals(product)) {
            dists = getCurrentRSDists();
        } else {
            dists = new ArrayList<RSDistribution>();
        }
        
        List<PatientAgeGroup> ageGroups = getCurrentPatientAgeGroups();
        // The filter methods return null when the source list is missing or empty, and an empty
        // list when every record is filtered out; both cases lead to the empty label.
        if ((dists == null || dists.isEmpty())
                && (ageGroups == null || ageGroups.isEmpty())) {
            // noinspection ConstantConditions
            findViewById(R.id.reqSumRSDistEmptyLabel).setVisibility(
                    View.VISIBLE);
            // noinspection ConstantConditions
            findViewById(R.id.reqSumRSDistChart).setVisibility(View.GONE);

            return;
        } else {
            // noinspection ConstantConditions
            findViewById(R.id.reqSumRSDistEmptyLabel).setVisibility(View.GONE);
            // noinspection ConstantConditions
            findViewById(R.id.reqSumRSDistChart).setVisibility(View.VISIBLE);
        }
    	// One progress bar serves both charts, and whichever page finishes loading first hides it.
    	findViewById(R.id.reqSumRSDistProgressBar).setVisibility(View.VISIBLE);

        if ("Breast".equals(product)) {
        	if (dists != null && !dists.isEmpty()) {
        		displayRSDistChart(dists);
        	}
        }
        
        if (ageGroups != null && !ageGroups.isEmpty()) {
            displayAgeGroupChart(ageGroups);
        }
        
    }

    /**
     * Returns null when there is no source data, otherwise a new list of records whose nodal
     * status is selected, kept in source order.
     */
    private List<RSDistribution> getCurrentRSDists() {
        List<RSDistribution> recs = null;
        if (dists == null || dists.isEmpty()) {
            return recs;
        }

        recs = new ArrayList<RSDistribution>();
        for (RSDistribution dist : dists) {
            if (isNodeSelected(StringUtil.formatNodalStatus(dist
                    .getNodalStatus()))) {
                recs.add(dist);
            }
        }

        return recs;
    }

    /**
     * Same filtering as getCurrentRSDists, applied to the age-group records.
     */
    private List<PatientAgeGroup> getCurrentPatientAgeGroups() {
        List<PatientAgeGroup> recs = null;
        if (ageGroups == null || ageGroups.isEmpty()) {
            return recs;
        }

        recs = new ArrayList<PatientAgeGroup>();
        for (PatientAgeGroup rec : ageGroups) {
            if (isNodeSelected(StringUtil.formatNodalStatus(rec
                    .getNodalStatus()))) {
                recs.add(rec);
            }
        }

        return recs;
    }

    /**
     * Filters only for "Breast": other products accept every record. For Breast, a null or empty
     * selection or a null status rejects the record, so nothing is charted until a node is
     * selected.
     */
    private boolean isNodeSelected(String nodalStatus) {
        boolean isSelected = true;
        if (!"Breast".equals(product)) {
            return isSelected;
        }

        isSelected = false;
        if (selecetdNodes == null || selecetdNodes.isEmpty()
                || nodalStatus == null) {
            return isSelected;
        }

        return selecetdNodes.contains(nodalStatus);
    }

    @SuppressWarnings({ "deprecation", "unchecked" })
    private void displayRSDistChart(List<RSDistribution> dists) {
        @SuppressWarnings("ConstantConditions")
        final WebView chart = (WebView) findViewById(R.id.reqSumRSDistChart);
        // noinspection ConstantConditions
        chart.setWebViewClient(new WebViewClient() {
            // Loading the URL in this view and returning true keeps any navigation inside the
            // chart WebView.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // noinspection ConstantConditions
                findViewById(R.id.reqSumRSDistProgressBar).setVisibility(
                        View.GONE);
                chart.setVisibility(View.VISIBLE);

                // noinspection ConstantConditions
                Button fullScreenButton = (Button) findViewById(R.id.rsDistZoomButton);
                fullScreenButton.setVisibility(Button.VISIBLE);
            }
        });
        // The chart stays hidden until onPageFinished, so a half-loaded image is never shown.
        chart.setVisibility(View.GONE);

        // noinspection ConstantConditions
        Button fullScreenButton = (Button) findViewById(R.id.rsDistZoomButton);
        // Zoom opens the chart's current URL, which is the filled-in image URL once loaded.
        fullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationHelper.toZoomView(getActivity(), getActivity()
                        .getSession(), chart.getUrl(), 150);
            }
        });
        fullScreenButton.setVisibility(Button.GONE);

        // Google Chart parameters: p3 is a 3D pie, chs the size, chco the colors, chdl the legend,
        // chl the slice labels, chdlp the legend position, chd=t: the text-encoded data and chtt
        // the title. The ${...} tokens are filled further down.
        String imageUrl = "http://chart.apis.google.com/chart"
                + "?cht=p3"
                + "&chs=320x160"
                + "&chco=${colors}" + "&chdl=${category}" + "&chl=${percentage}"
                + "&chdlp=b|l" + "&chd=t:${data}"
                + "&chtt=RS+Distribution";

        // The total counts records of every category, including any outside Low, Intermediate and
        // High. If the total is 0, each ratio is NaN and Math.round gives 0, so every slice
        // becomes "0".
        double totalScore = getRSDistTotal(dists);
        // each row: percentage, category label, percentage label
        String[][] data = new String[3][3];
        // Example: Low 3, Intermediate 5, High 2 gives a total of 10 and slices "30", "50" and
        // "20"; the label "30%25" is the URL-encoded form of "30%".
        String scoreLow = "" + Math.round((getRSDistScore(
                "Low", dists) / totalScore) * 100);
        data[0][0] = scoreLow;
        data[0][1] = "Low";
        data[0][2] = scoreLow + "%25";

        String scoreMed = "" + Math.round((getRSDistScore(
                "Intermediate", dists) / totalScore) * 100);
        data[1][0] = scoreMed;
        data[1][1] = "Intermediate";
        data[1][2] = scoreMed + "%25";

        String scoreHigh = "" + Math.round((getRSDistScore(
                "High", dists) / totalScore) * 100);
        data[2][0] = scoreHigh;
        data[2][1] = "High";
        data[2][2] = scoreHigh + "%25";

        StringBuilder dataStr = new StringBuilder();
        StringBuilder categoryStr = new StringBuilder();
        StringBuilder pctStr = new StringBuilder();
        StringBuilder colorStr = new StringBuilder();
        int cnt = 0;
        for (int ii = 0; ii < data.length; ii++) {
            if (data[ii][0] == null || data[ii][0].trim().length() <= 0) {
                continue;
            }

            // A separator goes before every value except the first, producing for example
            // "30,50,20" and "Low|Intermediate|High". cnt advances only for appended rows, so
            // colors pair with slices in order.
            if (dataStr.length() > 0) {
                dataStr.append(",");
                categoryStr.append("|");
                pctStr.append("|");
                colorStr.append("|");
            }

            dataStr.append(data[ii][0]);
            categoryStr.append(data[ii][1]);
            pctStr.append(data[ii][2]);
            colorStr.append(RS_DIST_COLORS[cnt]);

            cnt++;
        }

        // Plain literal replacement; each placeholder appears once in the template.
        imageUrl = imageUrl.replace("${data}", dataStr.toString()).replace(
                "${category}", categoryStr.toString()).replace("${percentage}",
                pctStr.toString()).replace("${colors}", colorStr.toString());
        Log.d(getTag(), "RSD imageUrl=" + imageUrl);
        chart.loadUrl(imageUrl);
    }

    private double getRSDistTotal(List<RSDistribution> dists) {
        double totalScore = 0;
        for (RSDistribution dist : dists) {
            totalScore = totalScore + dist.getScore();
        }
        return totalScore;
    }

    /**
     * Sums scores with an exact, case-sensitive category match. The int sum is widened to double
     * so the caller's division is floating-point.
     */
    private double getRSDistScore(String category, List<RSDistribution> dists) {
        int total = 0;
        for (RSDistribution dist : dists) {
            boolean matched = category.equals(dist.getCategory());

            if (matched) {
                total = total + dist.getScore();
            }
        }
        return total;
    }

    /**
     * Only stores the new selection; the charts change on the next initialize call.
     */
    public void setSelectedNodes(Set<String> selecetdNodes) {
        this.selecetdNodes = selecetdNodes;
    }

    @SuppressWarnings({ "deprecation", "unchecked" })
    private void displayAgeGroupChart(List<PatientAgeGroup> recs) {
        @SuppressWarnings("ConstantConditions")
        final WebView chart = (WebView) findViewById(R.id.reqSumAgeGroupChart);
        // noinspection ConstantConditions
        chart.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            // Hides the same progress bar as the RS chart.
            @Override
            public void onPageFinished(WebView view, String url) {
                // noinspection ConstantConditions
                findViewById(R.id.reqSumRSDistProgressBar).setVisibility(
                        View.GONE);
                chart.setVisibility(View.VISIBLE);

                // noinspection ConstantConditions
                Button fullScreenButton = (Button) findViewById(R.id.ageGroupZoomButton);
                fullScreenButton.setVisibility(Button.VISIBLE);
            }
        });
        chart.setVisibility(View.GONE);

        // noinspection ConstantConditions
        Button fullScreenButton = (Button) findViewById(R.id.ageGroupZoomButton);
        fullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationHelper.toZoomView(getActivity(), getActivity()
                        .getSession(), chart.getUrl(), 150);
            }
        });
        fullScreenButton.setVisibility(Button.GONE);

        // The size is left as a placeholder because it depends on how many groups are drawn.
        String imageUrl = "http://chart.apis.google.com/chart"
                + "?chs=${size}"
                + "&cht=p3"
                + "&chco=${color}" + "&chd=t:${data}" + "&chdl=${legend}"
                + "&chdlp=b" + "&chl=${label}"
                + "&chtt=Patient+Age+Group+Count";

        StringBuilder data = new StringBuilder();
        StringBuilder label = new StringBuilder();
        StringBuilder legend = new StringBuilder();
        StringBuilder color = new StringBuilder();
        // sums the counts per age group, keyed by group order
        Map<Integer, PatientAgeGroup> counts = new LinkedHashMap<Integer, PatientAgeGroup>();
        for (PatientAgeGroup rec : recs) {
            int order = rec.getOrder();
            int count = rec.getCount();
            PatientAgeGroup newRec;

            // The first record for an order is copied into a new object, so the source records'
            // counts are never changed. Later records for the same order add only their count, and
            // their description is ignored.
            if (counts.get(order) == null) {
                newRec = new PatientAgeGroup();
                newRec.setCount(count);
                newRec.setDescription(rec.getDescription());

                counts.put(order, newRec);
            } else {
                newRec = counts.get(order);

                newRec.setCount(newRec.getCount() + count);
                counts.put(order, newRec);
            }
        }

        for (Map.Entry<Integer, PatientAgeGroup> count : counts.entrySet()) {
            // The count serves as both the pie value and its slice label.
            appendString(data, count.getValue().getCount(), ",");
            appendString(label, count.getValue().getCount(), "|");
            appendString(legend, count.getValue().getDescription(), "|");

            int ii = count.getKey().intValue() - 1;
            appendString(color, AGE_GROUP_COLORS[ii], "|");
        }

        // More than three groups gets the taller 320x180 image, leaving room for the longer bottom
        // legend.
        imageUrl = imageUrl.replace("${size}",
                (counts.size() > 3) ? "320x180" : "320x160").replace("${data}",
                data.toString()).replace("${label}", label.toString()).replace(
                "${legend}", legend.toString()).replace("${color}",
                color.toString());
        Log.d(getTag(), "Age Group imageUrl=" + imageUrl);
        chart.loadUrl(imageUrl);
    }

    /**
     * Adds the separator only when the buffer already holds text. StringBuilder.append(Object)
     * writes String.valueOf(value), so Integer counts appear as decimal text.
     */
    private void appendString(StringBuilder buffer, Object value,
            String separator) {
        if (buffer.length() > 0) {
            buffer.append(separator);
        }
        buffer.append(value);
    }

}
