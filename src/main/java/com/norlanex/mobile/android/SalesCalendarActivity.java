/*
 * Shows a six-week month grid of per-day requisition counts, built from the SalesStatistics passed
 * in the launching intent, and lets the user step back up to two months from the current month.
 * onCreate loads the daily sales, then updateCalendar redraws every cell from monthOffset whenever
 * the previous or next button changes it, and updateButtonState keeps the offset between -2 and 0.
 * Each cell is looked up by a resource id built from "day" plus row and column, then gets a
 * background and HTML text from getDailySale. Tapping a cell with counts opens the requisition
 * list filtered to that date; if the session has no requisitions cached, they are fetched through
 * the web gateway first.
 */
package com.norlanex.mobile.android;

import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norlanex.mobile.android.service.WebGatewayService;
import com.norlanex.mobile.android.util.ConnectionUtil;
import com.norlanex.mobile.android.util.DialogUtil;
import com.norlanex.mobile.android.util.NavigationHelper;
import com.norlanex.mobile.android.util.RequisitionFilter;
import com.norlanex.mobile.android.util.StringUtil;
import com.norlanex.webi.common.DailySale;
import com.norlanex.webi.common.RequisitionResponse;
import com.norlanex.webi.common.SalesStatistics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class SalesCalendarActivity extends BaseROLActivity {

  /**
   * getDailySale matches these entries against the date shown in each cell.
   */
  private List<DailySale> dailySales;
  
  /**
   * Month offset to add to current date.
   */
  private int monthOffset = 0;

  @Override
  protected void onCreate() {
    setContentView(R.layout.sales_calendar);
    
    // The launching intent must carry a SalesStatistics under the key salesStats.
    SalesStatistics stats = (SalesStatistics) getIntent().getSerializableExtra("salesStats");
    dailySales = stats.getDailySales();
    
    // Resetting here means the first grid shown is the current month.
    monthOffset = 0;
    updateCalendar();
    
    // previous month button
    Button prevButton = (Button) findViewById(R.id.salesCalPrevMonthButton);
    prevButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Each click shifts the offset and redraws the grid. updateButtonState then disables this
        // button at -2, so the user can go back at most two months.
        --monthOffset;
        updateCalendar();
        updateButtonState();
      }
    });
    
    // next month button
    Button nextButton = (Button) findViewById(R.id.salesCalNextMonthButton);
    nextButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ++monthOffset;
        updateCalendar();
        updateButtonState();
      }
    });

    updateButtonState();
  }
  
  /**
   * Update the calendar UI elements based on current month and the monthOffset.
   */
  @SuppressWarnings("deprecation")
  private void updateCalendar() {
    
    // The highlight test below compares the month only. With the offset kept between -2 and 0,
    // only the current month can match.
    Calendar today = GregorianCalendar.getInstance();
    int todayMonth = today.get(GregorianCalendar.MONTH);
    
    Calendar reqCal = GregorianCalendar.getInstance();
    reqCal.add(GregorianCalendar.MONTH, monthOffset);

    SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy");
    String reqDate = sdf.format(reqCal.getTime());
    TextView tv = (TextView) findViewById(R.id.salesCalDateLabel);
    tv.setText(reqDate);
    
    Calendar startCal = GregorianCalendar.getInstance();
    // The day is set to 1 before months are added, so the result is the first of the target month.
    // For example, on the 31st an offset of -1 gives the 1st of the previous month.
    startCal.set(GregorianCalendar.DAY_OF_MONTH, 1);
    startCal.add(GregorianCalendar.MONTH, monthOffset);
    
    // Locale.US keeps the abbreviations in English on any device, so they match the literals
    // below.
    sdf = new SimpleDateFormat("EEE", Locale.US);
    String firstDay = sdf.format(startCal.getTime()).toUpperCase(Locale.US);
    
    // Maps the weekday of the 1st to a column, with Sunday as column 0. For example, a month that
    // starts on a Wednesday starts in column 3.
    int col = 0;
    if ("SUN".equals(firstDay)) {
      col = 0;
    }
    else if ("MON".equals(firstDay)) {
      col = 1;
    }
    else if ("TUE".equals(firstDay)) {
      col = 2;
    }
    else if ("WED".equals(firstDay)) {
      col = 3;
    }
    else if ("THU".equals(firstDay)) {
      col = 4;
    }
    else if ("FRI".equals(firstDay)) {
      col = 5;
    }
    else if ("SAT".equals(firstDay)) {
      col = 6;
    }
    
    int maxDayofMonth = reqCal.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
    int date = 1;
    // Six rows of seven cells give 42 cells, which is enough because the last day falls at most at
    // position 6 + 31 = 37.
    for (int r = 0; r < 6; r++) {
      int c = 0;
      if (r == 0) {
        c = col;
      }
      for (; c < 7; c++) {
        // After its add, reqCal holds today's day of the month, so the cell for that date is
        // highlighted.
        if (reqCal.get(GregorianCalendar.MONTH) == todayMonth && date == reqCal.get(GregorianCalendar.DAY_OF_MONTH)) {
          highlightCalendarCell(r, c);
        }
        else {
          resetCalendarCell(r, c);
        }
        
        // Cells after the last day get a null sale, which makes setCalendarCellContent blank them.
        if (date <= maxDayofMonth) {
          String sale = getDailySale(date);
          setCalendarCellContent(r, c, date, sale);
          date++;
        }
        else {
          // set empty
          setCalendarCellContent(r, c, date, null);
        }
      }
    }
    
    // fill any empty cells on the first row with -1 as date
    if (col > 0) {
      // The loop started row 0 at col, so the leading cells were never visited; they are reset and
      // blanked here with -1.
      for (int c = 0; c < col; c++) {
        resetCalendarCell(0, c);
        setCalendarCellContent(0, c, -1, null);
      }
    }
  }
  
  private void updateButtonState() {
    Button prevButton = (Button) findViewById(R.id.salesCalPrevMonthButton);
    Button nextButton = (Button) findViewById(R.id.salesCalNextMonthButton);
    
    prevButton.setEnabled(monthOffset > -2);
    nextButton.setEnabled(monthOffset < 0);
  }
  
  @SuppressWarnings("deprecation")
  private String getDailySale(int day)
  {
    // This returns an empty string rather than null, so the cell still shows its day number but
    // gets no click handler.
    if (dailySales == null || dailySales.isEmpty())
    {
      return "";
    }
    
    StringBuilder saleAmt = new StringBuilder();
    
    // Builds the date from monthOffset and the given day. endsWith lets a request date that has
    // text before "yyyy-MM-dd" still match.
    Calendar cal = GregorianCalendar.getInstance();
    cal.add(GregorianCalendar.MONTH, monthOffset);
    cal.set(GregorianCalendar.DATE, day);
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    String dateStr = sdf.format(cal.getTime());
    
    // Counts are summed into three groups, and any other product is ignored. For example, Breast 2
    // and DCIS 1 on the same day give breast = 3.
    int breast = 0;
    int crc = 0;
    int prostate = 0;
    for (DailySale ds : dailySales)
    {
      if (ds.getReqDate().endsWith(dateStr))
      {
        if ("Breast".equals(ds.getProduct()) || "DCIS".equals(ds.getProduct()))
        {
          breast += ds.getReqCount();
        }
        else if ("Colon".equals(ds.getProduct()) || "MMR".equals(ds.getProduct()) || "MMR/Colon Seq".equals(ds.getProduct()))
        {
          crc += ds.getReqCount();
        }
        else if ("Prostate".equals(ds.getProduct()))
        {
          prostate += ds.getReqCount();
        }
      }
    }
    
    // Each nonzero total is added as a colored span, separated by spaces, in the order breast,
    // crc, prostate. For example, breast 3 and prostate 1 give two spans.
    if (breast > 0)
    {
      saleAmt.append("<font color=\"#D46C0A\">").append(breast).append("</font>");
    }
    
    if (crc > 0)
    {
      if (saleAmt.length() > 0)
      {
        saleAmt.append(" ");
      }
      saleAmt.append("<font color=\"#8CB4D3\">").append(crc).append("</font>");
    }
    
    if (prostate > 0)
    {
      if (saleAmt.length() > 0)
      {
        saleAmt.append(" ");
      }
      saleAmt.append("<font color=\"#7a2e71\">").append(prostate).append("</font>");
    }
    
    return saleAmt.toString();
  }
  
  private void highlightCalendarCell(int row, int col) {
    // Cell ids are resolved by name at runtime; row 2, column 5 becomes "day25".
    String cellId = "day" + row + col;
    int cellResId = getResources().getIdentifier(cellId, "id", getPackageName());  
    TextView cell = (TextView) findViewById(cellResId);
    cell.setBackgroundResource(R.drawable.sales_calendar_cell_current);
  }
  
  private void resetCalendarCell(int row, int col) {
    String cellId = "day" + row + col;
    int cellResId = getResources().getIdentifier(cellId, "id", getPackageName());  
    TextView cell = (TextView) findViewById(cellResId);
    // Columns 0 and 6 are Sunday and Saturday under the column mapping in updateCalendar.
    if (col == 0 || col == 6) {
      cell.setBackgroundResource(R.drawable.sales_calendar_cell_weekend);
    }
    else {
      cell.setBackgroundResource(R.drawable.sales_calendar_cell_weekday);
    }
  }

  private void setCalendarCellContent(int row, int col, final int day, String sale) {
    String cellId = "day" + row + col;
    int cellResId = getResources().getIdentifier(cellId, "id", getPackageName());  
    TextView cell = (TextView) findViewById(cellResId);
    
    // A cell with day -1 or a null sale is shown blank with no click handler.
    if (day > 0 && sale != null) {
      cell.setText(Html.fromHtml("<small>" + day + "<br><b>" + sale + "</b></small>"));
      
      // The cell is clickable only when at least one group had a count; otherwise any earlier
      // listener is cleared.
      if (!StringUtil.isEmpty(sale)) {
        cell.setOnClickListener(new View.OnClickListener() {
          @SuppressWarnings("deprecation")
          @Override
          public void onClick(View v) {
            DialogUtil.showProgressDialog(SalesCalendarActivity.this);

            RequisitionFilter filters = new RequisitionFilter();

            // The month comes from monthOffset at click time. Each redraw replaces these
            // listeners, so it matches the grid being shown.
            Calendar cal = GregorianCalendar.getInstance();
            cal.add(GregorianCalendar.MONTH, monthOffset);
            cal.set(GregorianCalendar.DAY_OF_MONTH, day);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String dateStr = sdf.format(cal.getTime());
            
            // Using the same date for both bounds limits the list to that single day.
            filters.addValue("FromDate", dateStr);
            filters.addValue("ToDate", dateStr);

            // A cached response is reused; otherwise the requisitions are fetched first and then
            // navigated to.
            if (session.getRequisitionResponse() != null) {
              NavigationHelper.toRequisitionList(SalesCalendarActivity.this, session, filters);
            }
            else {
              getRequisitionList(filters);
            }
          }
        });
      }
      else {
        cell.setOnClickListener(null);
      }
    }
    else {
      cell.setText(Html.fromHtml("<small> <br><b> </b></small>"));
      cell.setOnClickListener(null);
    }
  }
  
  protected void getRequisitionList(final RequisitionFilter filters) {
    if (ConnectionUtil.checkNetworkConnection(this, null)) {
      WebGatewayService.get().getRequisitionsByRolId(session.getAccountName(), session.getUserProfile().getRolId(), 
          new Handler() {
        @Override
        public void handleMessage(Message message) {
          // A null result shows the server-error text, and errors show only the first one. On
          // success the response is cached in the session before navigation, so later cell taps
          // skip the fetch.
          RequisitionResponse result = (RequisitionResponse) message.obj;

          if (result == null) {
            DialogUtil.showErrorDialog(SalesCalendarActivity.this, getString(R.string.req_failed_on_server_error),
                false);
          }
          else if (result.getErrors() != null && !result.getErrors().isEmpty()) {
            DialogUtil.showErrorDialog(SalesCalendarActivity.this, result.getErrors().get(0),
                false);
          }
          else {
            session.setRequisitionResponse(result);
            NavigationHelper.toRequisitionList(SalesCalendarActivity.this, session, filters);
          }
        }
      }); 
    }
  }
}
