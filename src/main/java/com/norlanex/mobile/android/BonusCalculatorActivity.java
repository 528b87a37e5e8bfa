package com.norlanex.mobile.android;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norlanex.mobile.android.util.DialogUtil;
import com.norlanex.mobile.android.util.StringUtil;
import com.norlanex.webi.common.SalesPlan;
import com.norlanex.webi.common.SalesStatisticsResponse;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Shows a bonus projection for the first sales plan in the session's statistics. Values are
 * recomputed from the two editable sales fields, by keyboard action or the calculate button.
 */
public class BonusCalculatorActivity extends BaseROLActivity {
    /**
     * Number of milliseconds per one day.
     */
    private static final long MILLIS_PER_DAY = 24 * 60 * 60 * 1000;
    /**
     * Sales plan data.
     */
    private SalesPlan data;
    /**
     * Kicker bonus eligible field.
     */
    private TextView kickerEligible;
    /**
     * Breast sales quarter to date value field.
     */
    private TextView breastQtdSales;
    /**
     * Breast projected sales value field.
     */
    private EditText breastProjSales;
    /**
     * Breast accounts sales plan value field.
     */
    private TextView breastSalesPlan;
    /**
     * Breast projected PTP value field.
     */
    private TextView breastProjPtp;
    /**
     * Breast potential value field.
     */
    private TextView breastPotential;
    /**
     * Breast penetration value field.
     */
    private TextView breastPenetration;
    /**
     * Breast projected bonus value field.
     */
    private TextView breastProjBonus;
    /**
     * Colon projected sales value field.
     */
    private EditText colonProjSales;
    /**
     * Colon projected bonus value field.
     */
    private TextView colonProjBonus;
    /**
     * Total projected bnous value field.
     */
    private TextView totalProjBonus;
    @Override
    protected void onCreate() {
        setContentView(R.layout.bonus_calc);

        SalesStatisticsResponse salesStats =  getSession().getSalesStatistics();
        if (salesStats == null || salesStats.getStatistics() == null
                || salesStats.getStatistics().getSalesPlans() == null
                || salesStats.getStatistics().getSalesPlans().isEmpty() ) {
            // With no sales plan, no views are looked up and no listeners are set, so `data` and
            // all fields stay null.
            DialogUtil.showErrorDialog(this, "No sales data available", true);
        } else {
            // Only the first plan in the list is used; any others are ignored.
            data = salesStats.getStatistics().getSalesPlans().get(0);
            kickerEligible = (TextView) findViewById(R.id.bonusKickerValue);
            breastQtdSales = (TextView) findViewById(R.id.bonusBreastQTDValue);
            breastProjSales = (EditText) findViewById(R.id.bonusBreastProjectedSalesValue);
            breastSalesPlan = (TextView) findViewById(R.id.bonusBreastSalesPlanValue);
            breastProjPtp = (TextView) findViewById(R.id.bonusBreastProjectedPTPValue);
            breastPotential = (TextView) findViewById(R.id.bonusBreastPotentialValue);
            breastPenetration = (TextView) findViewById(R.id.bonusBreastPenetrationValue);
            breastProjBonus = (TextView) findViewById(R.id.bonusBreastProjectedBonusValue);
            colonProjSales = (EditText) findViewById(R.id.bonusColonProjectedSalesValue);
            colonProjBonus = (TextView) findViewById(R.id.bonusColonProjectedBonusValue);
            totalProjBonus = (TextView) findViewById(R.id.bonusTotalProjectedBonusValue);

            breastProjSales.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Returning false leaves the event unconsumed, so focus still moves to the
                    // next field after recalculating.
                    if(actionId == EditorInfo.IME_ACTION_NEXT) {
                        recalculate();
                    }
                    return false;
                }
            });


            colonProjSales.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The colon field triggers on DONE rather than NEXT because it is the last
                    // input.
                    if(actionId == EditorInfo.IME_ACTION_DONE) {
                        recalculate();
                    }
                    return false;
                }
            });

            Button calcButton = (Button) findViewById(R.id.bonusBonusCalcButton);
            calcButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    recalculate();
                }
            });
            Button resetButton = (Button) findViewById(R.id.bonusBonusResetButton);
            resetButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Reset drops the entered values and redoes the date-based breast projection
                    // from plan data.
                    setValues();
                }
            });
            setValues();
        }
    }
    /**
     * Performs recalculation using entered data.
     */
    private void recalculate() {
        // Both fields must hold plain integers; empty or non-numeric text leaves the values as
        // they are and says so.
        int breastSales;
        int colonSales;
        try {
            breastSales = Integer.parseInt(breastProjSales.getText().toString());
            colonSales = Integer.parseInt(colonProjSales.getText().toString());
        } catch (NumberFormatException e) {
            DialogUtil.showErrorMessage(this, "Enter the projected sales as whole numbers");
            return;
        }
        setValues(breastSales, colonSales);
    }
    /**
     * Sets calculated values to the UI.
     */
    private void setValues() {
       // -1 is the marker that makes setValues take the default projections.
       setValues(-1, -1);
    }
    /**
     * Sets calculated values to the UI using submitted sales values.
     *
     * @param breastProjectedSales projected breast sales
     * @param colonProjectedSales projected colon sales
     */
    private void setValues(int breastProjectedSales, int colonProjectedSales) {
        int kickerBonus;
        int breastBonus;
        int colonBonus;
        // Any negative breast value, not only -1, is replaced by the date-based projection.
        if (breastProjectedSales <= -1) {
            breastProjectedSales = getProjectedBreastSales();
        }
        if (colonProjectedSales <= -1) {
            colonProjectedSales = (int) Math.round(data.getColonProjected());
        }
        // PTP is projected sales over plan, for example 1100 / 1000 = 1.10.
        double breastPtp = (double) breastProjectedSales / data.getBreastPlan();
        
        // Format to 2 decimal places before any more calculations are done
        DecimalFormat twoDForm = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        // Bonus bands are tested against the rounded value, so 0.8549 becomes 0.85 and reaches the
        // first breast band.
        breastPtp = Double.valueOf(twoDForm.format(breastPtp));
       
        double penetration = (double) breastProjectedSales / data.getBreastPotential();

        // Format to 2 decimal places
        penetration = Double.valueOf(twoDForm.format(penetration));
        
        // The colon bonus needs breastPtp, so PTP must be computed before this block.
        kickerBonus = getKickerBonus(penetration);
        breastBonus = getBreastBonus(breastPtp);
        colonBonus = getColonBonus(breastPtp, colonProjectedSales);

        kickerEligible.setText(StringUtil.formatAsUSD(kickerBonus, true));
        breastQtdSales.setText(String.valueOf(data.getBreastQtd()));
        // Writing the used values back overwrites what the user typed, including a recomputed
        // breast projection.
        breastProjSales.setText(String.valueOf(breastProjectedSales));
        breastSalesPlan.setText(String.valueOf(data.getBreastPlan()));
        breastProjPtp.setText(StringUtil.formatAsPercentage(breastPtp));
        breastPotential.setText(String.valueOf(data.getBreastPotential()));
        breastPenetration.setText(StringUtil.formatAsPercentage(penetration));
        breastProjBonus.setText(StringUtil.formatAsUSD(breastBonus, true));
        colonProjSales.setText(String.valueOf(colonProjectedSales));
        colonProjBonus.setText(StringUtil.formatAsUSD(colonBonus, true));
        totalProjBonus.setText(StringUtil.formatAsUSD((breastBonus + colonBonus + kickerBonus), true));
    }
    /**
     * Calculates breast bonus.
     * @param breastPtp the breast PTP
     * @return the breast bonus amount
     */
    private int getBreastBonus(double breastPtp) {
        // Each whole PTP percentage point inside a band adds that band's rate. For example, 0.90
        // gives (90 - 85) * 400 + 3000 = 5000. Below 0.85 the bonus is 0.
        int bonus = 0;
        if (breastPtp >= 0.85 && breastPtp < 1.06) {
            bonus = ((int) Math.round(breastPtp * 100)- 85) * 400 + 3000;
        } else if (breastPtp >= 1.06 && breastPtp < 1.16) {
            bonus = ((int) Math.round(breastPtp * 100) - 106) * 500 + 11500;
        } else if (breastPtp >= 1.16 && breastPtp < 1.26) {
            bonus = ((int) Math.round(breastPtp * 100) - 116) * 600 + 16600;
        } else if (breastPtp >= 1.26) {
            bonus = ((int) Math.round(breastPtp * 100) - 126) * 300 + 22300;
        }
        return bonus;
    }
    /**
     * Calculates colon bonus.
     * @param breastPtp the breast PTP
     * @param colonProjectedSales colon sales projection
     * @return the colon bonus amount
     */
    private int getColonBonus(double breastPtp, int colonProjectedSales) {
        int bonus = 0;
        if (breastPtp < 1) {
            // The per-unit colon rate is 100 below full PTP and 150 at or above it. For example,
            // 20 units at PTP 1.02 give 3000.
            bonus = colonProjectedSales * 100;
        } else if (breastPtp >= 1) {
            bonus = colonProjectedSales * 150;
        }
        return bonus;
    }
    /**
     * Calculates kicker bonus.
     * @param penetration the breast penetration
     * @return the kicker bonus
     */
    private int getKickerBonus(double penetration) {
        int bonus = 0;
        // Penetration tiers are flat amounts. For example, 0.72 gives 1000, and anything below
        // 0.65 gives 0.
        if (penetration >= 0.65 && penetration < 0.7) {
            bonus = 500;
        } else if (penetration >= 0.7 && penetration < 0.75) {
            bonus = 1000;
        } else if (penetration >= 0.75 && penetration < 0.8) {
            bonus = 1500;
        } else if (penetration >= 0.8 && penetration < 0.95) {
            bonus = 2000;
        } else if (penetration >= 0.95) {
            bonus = 2500;
        }
        return bonus;
    }
    /**
     * Calculates projected breast sales.
     * @return projected breast sales
     */
    private int getProjectedBreastSales() {
        // Quarter bounds are built as yyyyMMdd strings from the plan year and term. Only "Q1" to
        // "Q4" append a month and day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        StringBuilder fromDateStr = new StringBuilder();
        fromDateStr.append(data.getYear());
        StringBuilder toDateStr = new StringBuilder();
        toDateStr.append(data.getYear());
        String term = data.getTerm();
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
        }
        Date fromDate;
        Date toDate;

        try {
            fromDate = dateFormat.parse(fromDateStr.toString());
            toDate = dateFormat.parse(toDateStr.toString());
        } catch (ParseException pe) {
            throw new RuntimeException(pe);
        }
        Calendar cal = GregorianCalendar.getInstance();
        // Today is cut to local midnight, matching the parsed dates, so the differences below are
        // whole days.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Date today = cal.getTime();
        // Integer division counts full days. For example, Q3 on Aug 10, with no clock change in
        // between, gives 40 days passed and 51 days remaining, measured to midnight starting Sep
        // 30. With 80 sales so far that is 2 per day, so the projection is 80 + 102 = 182. On the
        // quarter's first day the sales so far count as one day's.
        long daysPassed = (today.getTime() - fromDate.getTime()) / MILLIS_PER_DAY;
        double salesPerDay = (double) data.getBreastQtd() / (daysPassed == 0 ? 1 : daysPassed);
        long daysRemained = (toDate.getTime() - today.getTime()) / MILLIS_PER_DAY;
        int projectedSales = data.getBreastQtd() + (int) Math.round(daysRemained * salesPerDay);
        return projectedSales;
    }
}
