/*
 * Filters payment-by-type records by the selected nodal statuses and draws the payer, write-off
 * and patient shares of the total as a 3D pie chart, loaded from a Google Chart URL into a
 * WebView. initialize calls getCurrentData to filter, then shows either the empty label or the
 * chart and calls displayChart. displayChart sums the three amounts across all records and per
 * payee, turns them into rounded percentages, fills the URL template and loads it. onPageFinished
 * hides the progress bar and shows the chart and its zoom button. A zero total shows the empty
 * label instead of a chart.
 */
package com.norlanex.mobile.android;

import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.norlanex.mobile.android.util.NavigationHelper;
import com.norlanex.mobile.android.util.StringUtil;
import com.norlanex.webi.common.PaymentByType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PaymentByTypeTab extends BaseTabActivityHelper {

    /**
     * Colors are taken in slice order: Payer, WriteOff (labelled "Other"), Patient.
     */
    private static final String[] CHART_COLORS = { "33AA33", "3333DD", "DD3300" };

    private String product;

    /**
     * Unfiltered source records; getCurrentData builds a new filtered list.
     */
    private List<PaymentByType> payments;

    private Set<String> selecetdNodes;
    
    public PaymentByTypeTab(BaseROLTabActivity act, String product,
            List<PaymentByType> data, Set<String> selecetdNodes) {
        super(act);
        this.product = product;
        this.payments = data;
        this.selecetdNodes = selecetdNodes;
    }

    public void initialize() {
        List<PaymentByType> payments = getCurrentData();
        if (payments == null || payments.isEmpty()) {
            // noinspection ConstantConditions
            findViewById(R.id.reqSumPaymentEmptyLabel).setVisibility(
                    View.VISIBLE);
            // noinspection ConstantConditions
            findViewById(R.id.reqSumPaymentChart).setVisibility(View.GONE);

            return;
        }

        // noinspection ConstantConditions
        findViewById(R.id.reqSumPaymentEmptyLabel).setVisibility(View.GONE);
        // noinspection ConstantConditions
        findViewById(R.id.reqSumPaymentChart).setVisibility(View.VISIBLE);
        displayChart(payments);
    }

    /**
     * Returns null when there is no source data, otherwise the records whose formatted nodal
     * status passes isNodeSelected, in source order.
     */
    private List<PaymentByType> getCurrentData() {
        List<PaymentByType> recs = null;
        if (payments == null || payments.isEmpty()) {
            return recs;
        }

        recs = new ArrayList<PaymentByType>();
        for (PaymentByType pay : payments) {
            if (isNodeSelected(StringUtil.formatNodalStatus(pay
                    .getNodalStatus()))) {
                recs.add(pay);
            }
        }

        return recs;
    }

    /**
     * Accepts everything unless the product is "Breast". For Breast, a null or empty selection or
     * a null status rejects the record.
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
    private void displayChart(List<PaymentByType> payments) {
        // noinspection ConstantConditions
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.reqSumPaymentProgressBar);
        @SuppressWarnings("ConstantConditions")
        final WebView chart = (WebView) findViewById(R.id.reqSumPaymentChart);
        // noinspection ConstantConditions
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

                // noinspection ConstantConditions
                Button fullScreenButton = (Button) findViewById(R.id.paymentZoomButton);
                fullScreenButton.setVisibility(Button.VISIBLE);
            }
        });
        // Hidden until onPageFinished; if the total is zero it stays hidden.
        chart.setVisibility(View.GONE);

        // noinspection ConstantConditions
        Button fullScreenButton = (Button) findViewById(R.id.paymentZoomButton);
        fullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationHelper.toZoomView(getActivity(), getActivity()
                        .getSession(), chart.getUrl(), 150);
            }
        });
        fullScreenButton.setVisibility(Button.GONE);

        // Shown before the URL is built and hidden either in the zero-total branch or in
        // onPageFinished.
        progressBar.setVisibility(View.VISIBLE);
        String imageUrl = "http://chart.apis.google.com/chart"
                + "?cht=p3"
                + "&chs=320x160"
                + "&chco=${colors}" + "&chdl=${category}" + "&chl=${percentage}"
                + "&chdlp=b|l" + "&chd=t:${data}";

        // The total and per-payee sums check each record's formatted nodal status again.
        double total = getPaymentTotal(payments);
        // A zero total, for example when every amount is 0, would make each share 0/0. The empty
        // label is shown instead and no URL is loaded.
        if (total == 0) {
            progressBar.setVisibility(View.GONE);

            // noinspection ConstantConditions
            findViewById(R.id.reqSumPaymentEmptyLabel)
                    .setVisibility(View.VISIBLE);
            return;
        }

        // each row: percentage, category label, percentage label
        String[][] data = new String[3][3];
        // Example: payer 60, write-off 30, patient 10 gives a total of 100 and slices "60", "30"
        // and "10". Rounding can leave a sum other than 100, as three equal thirds give 33 each.
        String paymentByPayer = ""
                + Math.round((getPayment("Payer", payments) / total) * 100);
        data[0][0] = paymentByPayer;
        data[0][1] = "Payer";
        data[0][2] = paymentByPayer + "%25";

        String paymentByWriteOff = ""
                + Math.round((getPayment("WriteOff",
                        payments) / total) * 100);
        data[1][0] = paymentByWriteOff;
        // The WriteOff share is labelled "Other" in the legend.
        data[1][1] = "Other";
        data[1][2] = paymentByWriteOff + "%25";

        String paymentByPatient = ""
                + Math.round((getPayment("Patient", payments) / total) * 100);
        data[2][0] = paymentByPatient;
        data[2][1] = "Patient";
        data[2][2] = paymentByPatient + "%25";

        StringBuilder dataStr = new StringBuilder();
        StringBuilder categoryStr = new StringBuilder();
        StringBuilder pctStr = new StringBuilder();
        StringBuilder colorStr = new StringBuilder();
        int cnt = 0;
        for (int ii = 0; ii < data.length; ii++) {
            if (data[ii][0] == null || data[ii][0].trim().length() <= 0) {
                continue;
            }

            if (dataStr.length() > 0) {
                dataStr.append(",");
                categoryStr.append("|");
                pctStr.append("|");
                colorStr.append("|");
            }

            dataStr.append(data[ii][0]);
            categoryStr.append(data[ii][1]);
            pctStr.append(data[ii][2]);
            colorStr.append(CHART_COLORS[cnt]);

            cnt++;
        }

        imageUrl = imageUrl.replace("${data}", dataStr.toString()).replace(
                "${category}", categoryStr.toString()).replace("${percentage}",
                pctStr.toString()).replace("${colors}", colorStr.toString());
        Log.d(getTag(), "Payment imageUrl=" + imageUrl);
        chart.loadUrl(imageUrl);
    }

    /**
     * Adds all three amount fields of each selected record, so the three per-payee sums add up to
     * this total.
     */
    private double getPaymentTotal(List<PaymentByType> payments) {
        double total = 0;
        for (PaymentByType pay : payments) {
            if (!isNodeSelected(StringUtil.formatNodalStatus(pay.getNodalStatus()))) {
                continue;
            }

            total = total + pay.getPatient();
            total = total + pay.getPayer();
            total = total + pay.getWriteOff();
        }

        return total;
    }

    /**
     * The payee must be exactly "Payer", "Patient" or "WriteOff"; any other string yields 0.
     */
    private double getPayment(String payee, List<PaymentByType> payments) {
        double total = 0;
        for (PaymentByType pay : payments) {
            if (!isNodeSelected(StringUtil.formatNodalStatus(pay.getNodalStatus()))) {
                continue;
            }

            if (payee.equals("Payer")) {
                total = total + pay.getPayer();
            } else if (payee.equals("Patient")) {
                total = total + pay.getPatient();
            } else if (payee.equals("WriteOff")) {
                total = total + pay.getWriteOff();
            }
        }
        return total;
    }

    /**
     * Only stores the selection; the chart changes on the next initialize call.
     */
    public void setSelectedNodes(Set<String> selecetdNodes) {
        this.selecetdNodes = selecetdNodes;
    }

}
