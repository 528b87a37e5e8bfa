/*
 * Shows a paged list of requisitions for the signed-in account and lets the user narrow it with a
 * filter panel and reorder it with a sort panel, both hosted in one ViewFlipper (child 0 is the
 * list, 1 the filter panel, 2 the sort panel). The initial rows come from the session's stored
 * response; further pages, filter reloads and sort reloads come from WebGatewayService callbacks
 * delivered to Handlers. Every reload passes the shared filter and sortCriteria fields, so the
 * filter panel, sort panel and scroll paging always query with the same settings. The filter and
 * sort reloads clear the shared requisitions list, refill it with page 1 and reset page, while
 * scrolling appends the next page to it. The filter panel writes its widget state into filter
 * through updateFilter and reads a filter back into the widgets through updateFilterDisplay.
 */
package com.norlanex.mobile.android;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.norlanex.mobile.android.adapter.FilterListAdapter;
import com.norlanex.mobile.android.adapter.RequisitionListAdapter;
import com.norlanex.mobile.android.data.RequisitionSortCriteria;
import com.norlanex.mobile.android.data.Session;
import com.norlanex.mobile.android.service.WebGatewayService;
import com.norlanex.mobile.android.util.ContextMenu;
import com.norlanex.mobile.android.util.DialogUtil;
import com.norlanex.mobile.android.util.KeyboardUtil;
import com.norlanex.mobile.android.util.PhysicianComparator;
import com.norlanex.mobile.android.util.RequisitionFilter;
import com.norlanex.mobile.android.util.StringUtil;
import com.norlanex.webi.common.FilterResponse;
import com.norlanex.webi.common.Physician;
import com.norlanex.webi.common.PhysicianResponse;
import com.norlanex.webi.common.Practice;
import com.norlanex.webi.common.PracticeResponse;
import com.norlanex.webi.common.Requisition;
import com.norlanex.webi.common.RequisitionResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

/**
 * Activity listing requisitions, with panels for filtering and sorting the list.
 * 
 * @see BaseROLActivity
 */
public class RequisitionListActivity extends BaseROLActivity {

    /**
     * Log tag, the plain class name, used when a server response cannot be handled.
     */
    private static final String       TAG             = RequisitionListActivity.class.getSimpleName();

    /**
     * Physician names fetched once and shown in the selection dialog; it stays null until a
     * non-empty response arrives, so each tap refetches until one does.
     */
    private List<String>              physicianNames;
    /**
     * Physician names currently ticked; updateFilter joins them with semicolons into the
     * "Physician" entry, and updateFilterDisplay splits that entry back on semicolons.
     */
    private List<String>              physicianChoices;

    /**
     * Practice names fetched once and sorted; like physicianNames it stays null until a non-empty
     * response arrives.
     */
    private List<String>              practiceNames;
    /**
     * Practice names currently ticked, joined and split with semicolons in the same way as
     * physicianChoices.
     */
    private List<String>              practiceChoices;

    /**
     * The list handed to the result adapter; every load changes this same list in place and then
     * notifies the adapter, so it must not be replaced by a new list object.
     */
    private List<Requisition>         requisitions;

    /**
     * Cleared while a next-page request is pending and set again when its callback finishes, so
     * the repeated onScroll calls made during one fetch do not fire duplicate requests.
     */
    protected Boolean                 scrollEnabled   = true;
    private RequisitionSortCriteria   sortCriteria;
    /**
     * Number of the last page already in the list; the scroll handler asks for page + 1 and only
     * increments this on success, so a failed fetch retries the same page on the next scroll.
     */
    private int                       page            = 1;
    /**
     * Rows requested per page, sent with every request to the gateway.
     */
    private int                       size            = 20;
    /**
     * Filter sent with every request; null until one is built, and replaced by a fresh object each
     * time updateFilter or resetFilters runs.
     */
    private RequisitionFilter         filter;

    /**
     * Set once the server returns an empty page or a filter or sort reload starts, and cleared when
     * that reload brings page 1.
     */
    private boolean                   endReached;

    /*
     * (non-Javadoc)
     * 
     * @see com.norlanex.mobile.android.BaseROLActivity#onCreate()
     */
    @Override
    protected void onCreate() {
        // The layout must be set before the initialize methods, because they all look their
        // widgets up by id.
        setContentView(R.layout.req_list);

        try {
            // Seeds the list from the response already held in the session, so the first page
            // shows without a new request.
            final RequisitionResponse reqResponse = session.getRequisitionResponse();
            requisitions = reqResponse.getRequisitions();

            // Starts from the user's saved sort, or from a default RequisitionSortCriteria when
            // the profile holds none, so later requests never pass a null sort.
            sortCriteria = session.getUserProfile().getSortCriteria();
            if (sortCriteria == null) {
                sortCriteria = new RequisitionSortCriteria();
            }

            // These run before the incoming filter is applied, because applyFilter reads the list
            // view and updateFilter reads the panel widgets they set up.
            initializeResultList();
            initializeFilterView();
            initializeSortView();

            // Only the FromDate and ToDate entries of the incoming filter are copied into the
            // panel; updateFilter then rebuilds filter from the widgets, so the request uses those
            // dates plus whatever the other controls show.
            filter = (RequisitionFilter) getIntent().getSerializableExtra("filters");
            if (filter != null) {
                for (final Map.Entry<String, Object> entry : filter.getValues().entrySet()) {
                    final String filterType = entry.getKey();
                    final Object filtervalue = entry.getValue();

                    if ("FromDate".equals(filterType)) {
                        ((TextView) findViewById(R.id.reqsFilterRecvDateFromValue)).setText((String) filtervalue);

                    } else if ("ToDate".equals(filterType)) {
                        ((TextView) findViewById(R.id.reqsFilterRecvDateToValue)).setText((String) filtervalue);
                    }
                }

                // Rebuilds the filter from the panel and reloads page 1 with it, which also sets
                // the "Filtered by" label.
                applyFilter(updateFilter());
            }
        } finally {
            // Runs even when setup throws, so no progress dialog stays on screen over the new
            // list.
            DialogUtil.hideProgressDialog();
        }
    }

    /**
     * Initialize ListView components responsible for displaying the result set from the database query.
     */
    private void initializeResultList() {
        // Builds the adapter over the shared requisitions list and installs the scroll listener
        // that loads further pages.
        final ListView resultList = (ListView) findViewById(R.id.reqsResultList);
        resultList.setAdapter(new RequisitionListAdapter(this, requisitions, session));

        // Initialize the OnScrollListener, which will be responsible for displaying the next page of the ListView
        // content when the user scrolls to the last item of the current list
        resultList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
            }

            // Loads the next page once the last row is on screen. For example, with 20 rows, the
            // first visible at 12 and 8 visible, 20 is not greater than 12 + 8, so the fetch runs;
            // with the first visible at 5 it returns. It also returns while endReached is set or
            // the list is empty.
            @Override
            public void onScroll(final AbsListView listView, final int firstVisibleItem, final int visibleItemCount,
                    final int totalItemCount) {
                // If the last visible item has reached the total item count in the List,
                // request the next page from the server and add it to the current table so it can
                // be displayed
                if (endReached || totalItemCount == 0 || totalItemCount > firstVisibleItem + visibleItemCount) {
                    return;
                }

                // The flag acts as a single-request guard: it is cleared here and restored only in
                // the callback's finally block.
                if (RequisitionListActivity.this.scrollEnabled) {
                    RequisitionListActivity.this.scrollEnabled = false;

                    // The dialog is hidden in the callback's finally block, whatever the outcome.
                    DialogUtil.showProgressDialog(RequisitionListActivity.this);
                    // Passes the same filter and sort as the last page-1 load so the appended rows
                    // continue that result set; a Handler created on the UI thread delivers the
                    // result there, so the list can be changed directly.
                    WebGatewayService.get().getRequisitionsByRolId(session.getAccountName(), session.getUserProfile().getRolId(),
                            page + 1, size, filter, sortCriteria, new Handler() {

                                @Override
                                public void handleMessage(final Message msg) {
                                    try {
                                        final RequisitionResponse response = (RequisitionResponse) msg.obj;

                                        // A null result is treated as a server failure; the rows
                                        // and page stay as they were.
                                        if (response == null) {
                                            DialogUtil
                                                    .showErrorDialog(
                                                            RequisitionListActivity.this,
                                                            getString(R.string.req_failed_on_server_error),
                                                            false);
                                            return;
                                        }

                                        // Only the first server error is shown; the list and page
                                        // are left unchanged.
                                        if (response.getErrors() != null && !response.getErrors().isEmpty()) {
                                            DialogUtil.showErrorDialog(RequisitionListActivity.this,
                                                    response.getErrors().get(0), false);
                                            return;
                                        } else if (response.getRequisitions() == null || response.getRequisitions().size() == 0) {
                                            // An empty page means no more rows, so later scrolls
                                            // stop at the guard above until a filter or sort
                                            // reload clears the flag.
                                            endReached = true;
                                            return;
                                        }

                                        // New rows are appended to the shared list and the adapter
                                        // is told to redraw.
                                        requisitions.addAll(response.getRequisitions());
                                        ((ArrayAdapter<Requisition>) resultList.getAdapter()).notifyDataSetChanged();

                                        // Incremented only after the rows are added, so page
                                        // always counts the pages in the list.
                                        page++;

                                    } catch (final Exception e) {
                                        Log.e(TAG, "Failed to handle RequisitionResponse", e);
                                    } finally {
                                        // Always re-enables paging and removes the spinner,
                                        // including after an early return or an exception.
                                        DialogUtil.hideProgressDialog();
                                        scrollEnabled = true;
                                    }
                                }

                            });
                }
            }

        });

        // Decides from the seeded list whether the list or the empty label is shown first.
        showResultOrEmptyLabel();
    }

    /**
     * Shows the list, or the empty label when there are no rows; called after every page-1 load.
     */
    private void showResultOrEmptyLabel() {
        // A null list is treated the same as an empty one.
        final boolean empty = requisitions == null || requisitions.isEmpty();
        findViewById(R.id.reqsListEmptyResultLabel).setVisibility(empty ? View.VISIBLE : View.GONE);
        findViewById(R.id.reqsResultList).setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    /**
     * Initialize all Container and UI components responsible for displaying and retrieving filter criteria.
     */
    private void initializeFilterView() {
        // Tapping the filter summary panel slides the filter panel (flipper child 1) down from the
        // top.
        final LinearLayout filterPanel = (LinearLayout) findViewById(R.id.reqsFilterPanel);
        filterPanel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View parent) {
                // The in and out animations are set before the child changes so they apply to this
                // switch.
                final ViewFlipper flipper = (ViewFlipper) findViewById(R.id.flipper);
                flipper.setInAnimation(inFromTopAnimation());
                flipper.setOutAnimation(outToBottomAnimation());
                flipper.setDisplayedChild(1);
            }

        });

        // Reset only refills the panel controls; the list is not reloaded until OK is pressed.
        final Button resetButton = (Button) findViewById(R.id.resetButton);
        resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                resetFilters();
            }
        });

        // Initialize onClick for the Received Date From button
        findViewById(R.id.reqsFilterRecvDateFromValue).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                showFromDateDialog();
            }

        });

        // Initialize onClick for the Received To button
        findViewById(R.id.reqsFilterRecvDateToValue).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                showToDateDialog();
            }

        });

        // Initialize onClick for the Physician button to provide selection dialog
        physicianChoices = new ArrayList<String>();
        ((Button) findViewById(R.id.reqsFilterPhysButton)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Fetches the physician list the first time only; later taps reuse the cached
                // names.
                if (physicianNames == null) {
                    DialogUtil.showProgressDialog(RequisitionListActivity.this);
                    // The progress dialog shown here is hidden in the callback's finally block,
                    // even when the response is empty.
                    WebGatewayService.get().findPhysicianByRolId(session.getAccountName(), session.getRolId(),
                            new Handler() {

                                @Override
                                public void handleMessage(final Message msg) {
                                    try {
                                        final PhysicianResponse res = (PhysicianResponse) msg.obj;
                                        if (res == null || res.getPhysicians() == null || res.getPhysicians().isEmpty()) {
                                            return;
                                        }
                                        // Sorts the Physician records before formatting, so the
                                        // dialog order follows PhysicianComparator rather than the
                                        // formatted text.
                                        Collections.<Physician> sort(res.getPhysicians(), new PhysicianComparator());

                                        // The cache is assigned only after a non-empty response,
                                        // so a failed fetch leaves it null and the next tap
                                        // retries.
                                        physicianNames = new ArrayList<String>();

                                        for (final Physician rec : res.getPhysicians()) {
                                            physicianNames.add(StringUtil.formatName(rec));
                                        }
                                        showPhysicianChoices();

                                    } finally {
                                        DialogUtil.hideProgressDialog();
                                    }
                                }

                            });

                } else {
                    showPhysicianChoices();
                }
            }

            // Opens the multi-choice dialog with each name pre-ticked when it is already in
            // physicianChoices.
            private void showPhysicianChoices() {
                // Flags line up by index with physicianNames, which is also the order of the array
                // passed to the dialog.
                final boolean[] checkedItems = new boolean[physicianNames.size()];
                for (int ii = 0; ii < physicianNames.size(); ii++) {
                    final String name = physicianNames.get(ii);
                    if (physicianChoices.contains(name)) {
                        checkedItems[ii] = true;
                    }
                }
                // The array of names, the checked flags and the index given to each listener all
                // share the order of physicianNames.
                DialogUtil.showMultiChoiceDialog(RequisitionListActivity.this, "Select physicians",
                        physicianNames.toArray(new String[physicianNames.size()]), checkedItems, null,
                        new DialogInterface.OnClickListener() {

                            // Refreshes the button caption from the current choices, showing the
                            // prompt text when none are ticked; the list text comes from
                            // ArrayList.toString, e.g. "[A, B]".
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                final String s = physicianChoices.isEmpty() ? "Tap to select physicians"
                                        : physicianChoices.toString();
                                final Button physBtn = (Button) findViewById(R.id.reqsFilterPhysButton);
                                physBtn.setText(s);
                            }

                        }, new DialogInterface.OnMultiChoiceClickListener() {

                            // Choices change on every tick, before the dialog closes, so the list
                            // is already updated when the caption is refreshed.
                            @Override
                            public void onClick(final DialogInterface dialog, final int which, final boolean isChecked) {
                                if (isChecked) {
                                    physicianChoices.add(physicianNames.get(which));
                                } else {
                                    physicianChoices.remove(physicianNames.get(which));
                                }
                            }

                        });
            }
        });


        // Initialize onClick for the Practice button to provide selection dialog
        practiceChoices = new ArrayList<String>();
        ((Button) findViewById(R.id.reqsFilterPracButton)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Same lazy fetch-and-cache flow as the physician button, using practice names.
                if (practiceNames == null) {
                    DialogUtil.showProgressDialog(RequisitionListActivity.this);
                    WebGatewayService.get().findPracticeByRolId(
		                    session.getAccountName(), session.getRolId(),
		                    new Handler() {

                                @Override
                                public void handleMessage(final Message msg) {
                                    try {
                                        final PracticeResponse res = (PracticeResponse) msg.obj;

                                        if (res == null || res.getPractices() == null || res.getPractices().isEmpty()) {
                                            return;
                                        }

                                        // Only the practice names are kept; the cache is set only
                                        // after a non-empty response.
                                        practiceNames = new ArrayList<String>();
                                        for (final Practice rec : res.getPractices()) {
                                            practiceNames.add(rec.getName());
                                        }
                                        // Natural String order, which is case-sensitive, so
                                        // upper-case names sort before lower-case ones.
                                        Collections.<String> sort(practiceNames);
                                        showPracticeChoices();

                                    } finally {
                                        DialogUtil.hideProgressDialog();
                                    }
                                }

                            });

                } else {
                    showPracticeChoices();
                }
            }

            // Pre-ticks each practice already in practiceChoices, using the same index alignment
            // as the physician dialog.
            private void showPracticeChoices() {
                final boolean[] checkedItems = new boolean[practiceNames.size()];
                for (int ii = 0; ii < practiceNames.size(); ii++) {
                    final String name = practiceNames.get(ii);
                    if (practiceChoices.contains(name)) {
                        checkedItems[ii] = true;
                    }
                }
                DialogUtil.showMultiChoiceDialog(RequisitionListActivity.this, "Select practices",
                        practiceNames.toArray(new String[practiceNames.size()]), checkedItems, null,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                final String s = practiceChoices.isEmpty() ? "Tap to select practices" : practiceChoices
                                        .toString();
                                final Button pracBtn = (Button) findViewById(R.id.reqsFilterPracButton);
                                pracBtn.setText(s);
                            }

                        }, new DialogInterface.OnMultiChoiceClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialog, final int which, final boolean isChecked) {
                                if (isChecked) {
                                    practiceChoices.add(practiceNames.get(which));
                                } else {
                                    practiceChoices.remove(practiceNames.get(which));
                                }
                            }

                        });
            }

        });

        // Hide keyboard when Enter is pressed in the days field
        final EditText longRunningVal = (EditText) findViewById(R.id.longOrderDaysText);
        // Listens only for a key event carrying Enter; an editor action without a key event leaves
        // the keyboard open.
        longRunningVal.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                // The event is null when the action comes from the soft keyboard's action button
                // rather than a key press.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    KeyboardUtil.hideKeyboard(RequisitionListActivity.this, longRunningVal);
                }
                // Returning false lets the default editor action handling still run.
                return false;
            }
        });

        // Automatically select and deselect the box on value change of the text box
        longRunningVal.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            // Keeps the long-running checkbox in step with the days text: any text ticks it and
            // clearing the text unticks it, including text set by updateFilterDisplay.
            @Override
            public void afterTextChanged(final Editable s) {
                final boolean empty = StringUtil.isEmpty(longRunningVal.getText().toString());
                final CheckBox longRunning = (CheckBox) findViewById(R.id.longOrderCheck);
                longRunning.setChecked(!empty);
            }
        });


        // Cancel slides back to the list without rebuilding filter, so panel edits remain on
        // screen but are not sent.
        findViewById(R.id.reqsFilterCancelButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View parent) {
                final ViewFlipper flipper = (ViewFlipper) findViewById(R.id.flipper);
                flipper.setInAnimation(inFromBottomAnimation());
                flipper.setOutAnimation(outToTopAnimation());
                flipper.setDisplayedChild(0);
            }

        });

        // OK validates the panel, rebuilds filter from it, reloads page 1 and slides back to the
        // list.
        findViewById(R.id.reqsFilterOKButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View parent) {
                // The panel stays open when validation fails, so the user can correct the days
                // value.
                final String error = validateFilterInput();
                if (error != null) {
                    DialogUtil.showErrorDialog(RequisitionListActivity.this, error);
                } else {
                    // updateFilter must run before applyFilter because it both replaces filter and
                    // produces the label text.
                    applyFilter(updateFilter());

                    final ViewFlipper flipper = (ViewFlipper) findViewById(R.id.flipper);
                    flipper.setInAnimation(inFromBottomAnimation());
                    flipper.setOutAnimation(outToTopAnimation());
                    flipper.setDisplayedChild(0);
                }
            }

        });

        // Opens a dialog of saved filters fetched from the server; picking one only loads it into
        // the panel.
        findViewById(R.id.reqsFilterOpenButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View parent) {
                DialogUtil.showProgressDialog(RequisitionListActivity.this);
                WebGatewayService.get().findFilters(session.getAccountName(), session.getRolId(), new Handler() {

                    @Override
                    public void handleMessage(final Message msg) {
                        try {
                            final FilterResponse response = (FilterResponse) msg.obj;
                            // A null response, a null list or an empty list all get the same
                            // "nothing saved" message.
                            if (response == null || response.getFilters() == null || response.getFilters().isEmpty()) {
                                DialogUtil.showInfoMessage(RequisitionListActivity.this, "No filter saved yet");
                                return;
                            }

                            final List<RequisitionFilter> filters = response.getFilters();

                            final AlertDialog.Builder builder = new AlertDialog.Builder(RequisitionListActivity.this);
                            builder.setTitle("Select/delete filter");
                            // The initial checked index of -1 leaves no item pre-selected.
                            builder.setSingleChoiceItems(new FilterListAdapter(RequisitionListActivity.this, filters,
                                    getSession()), -1, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    dialog.dismiss();

                                    // Loads the chosen filter into the panel controls; the list is
                                    // reloaded only when OK is pressed, since OK rebuilds filter
                                    // from those controls.
                                    filter = filters.get(which);
                                    updateFilterDisplay();
                                }

                            });

                            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(final DialogInterface dialog, final int whichButton) {
                                    dialog.dismiss();
                                }
                            });

                            builder.show();

                        } finally {
                            DialogUtil.hideProgressDialog();
                        }
                    }

                });
            }

        });

        // Saves the panel's current settings under a name chosen by the user.
        findViewById(R.id.reqsFilterSaveButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View parent) {
                // Rebuilds filter from the widgets first so the saved object matches what the
                // panel shows; the returned label text is not needed here.
                updateFilter();
                DialogUtil.showInputDialog(RequisitionListActivity.this, session, "Name the filter to save", null, false, new Handler() {

                            @Override
                            public void handleMessage(final Message msg) {
                                DialogUtil.showProgressDialog(RequisitionListActivity.this, "Saving...");
                                // The input dialog's Handler receives the entered name in msg.obj.
                                filter.setName((String) msg.obj);
                                WebGatewayService.get().saveFilter(session.getAccountName(), session.getRolId(), filter, new Handler() {

                                            @Override
                                            public void handleMessage(final Message msg) {
                                                try {
                                                    // The save callback carries the new filter's id;
                                                    // null is reported to the user as a failed save.
                                                    final String filterId = (String) msg.obj;
                                                    DialogUtil.showInfoMessage(RequisitionListActivity.this, filterId != null ? "Filter is saved."
                                                            : "Filter was not saved due to an error.");

                                                } finally {
                                                    DialogUtil.hideProgressDialog();
                                                }
                                            }

                                        });
                            }

                        });
            }

        });
    }

    /**
     * Reset filters setting default checkbox values and clearing input text values
     */
    private void resetFilters() {
        // An empty filter makes updateFilterDisplay tick every product and status, blank both
        // dates and clear both name lists.
        filter = new RequisitionFilter();
        updateFilterDisplay();
    }

    /**
     * Validate filter input fields for required fields and/or require format.
     * @return null (if valid) or a String error message describing the invalid input
     */
    private String validateFilterInput() {
        // Returns an error message only when the long-running box is ticked and its days text is
        // not numeric; otherwise null.
        final CheckBox longRunning = (CheckBox) findViewById(R.id.longOrderCheck);
        final EditText longRunningVal = (EditText) findViewById(R.id.longOrderDaysText);
        // Non-numeric text passes when the box is unticked, because updateFilter ignores the days
        // text in that case.
        return longRunning.isChecked() && !StringUtil.isNumeric(longRunningVal.getText().toString()) ?
               "Number of days for incomplete order filter must be numeric" :
               null;
    }

    /**
     * Update the filters displayed on the filter pop's controls per the current filter object.
     */
    private void updateFilterDisplay() {

        // received date range
        final Map<String, Object> filterValues = filter.getValues();
        // Date entries hold the displayed "yyyy-MM-dd" text, so they are copied straight into the
        // labels; a missing entry blanks the label.
        final String fromDate = (String) filterValues.get("FromDate");
        final TextView fromDateText = ((TextView) findViewById(R.id.reqsFilterRecvDateFromValue));
        if (fromDate != null) {
            fromDateText.setText(fromDate);
        } else {
            fromDateText.setText(null);
        }

        // A missing ToDate blanks the label as well, since toDate is null in that branch.
        final String toDate = (String) filterValues.get("ToDate");
        final TextView toDateText = ((TextView) findViewById(R.id.reqsFilterRecvDateToValue));
        if (toDate != null) {
            toDateText.setText(toDate);
        } else {
            toDateText.setText(toDate);
        }

        // product -- if the filter has no products, all are checked; otherwise only the listed ones
        final String products = (String) filterValues.get("Product");
        final CheckBox breast = ((CheckBox) findViewById(R.id.reqsFilterProductBreastValue));
        final CheckBox colon = ((CheckBox) findViewById(R.id.reqsFilterProductColonValue));
        final CheckBox mmr = ((CheckBox) findViewById(R.id.reqsFilterProductMmrValue));
        final CheckBox mmrc = ((CheckBox) findViewById(R.id.reqsFilterProductMmrColonValue));
        final CheckBox dcis = ((CheckBox) findViewById(R.id.reqsFilterProductDcisValue));
        final CheckBox prostate = ((CheckBox) findViewById(R.id.reqsFilterProductProstateValue));

        // The "Product" entry holds a comma-separated list of the checkbox names; a missing or
        // empty entry means no product restriction, so every box is ticked.
        if (!StringUtil.isEmpty(products)) {
            breast.setChecked(false);
            colon.setChecked(false);
            mmr.setChecked(false);
            mmrc.setChecked(false);
            dcis.setChecked(false);
            prostate.setChecked(false);

            // Every box is cleared first, then only the listed names are ticked; unrecognised
            // names are ignored. For example "Colon,DCIS" leaves just those two ticked.
            final String[] productValues = products.split(",");
            for (final String productVal : productValues) {
                if ("Breast".equals(productVal)) {
                    breast.setChecked(true);
                } else if ("Colon".equals(productVal)) {
                    colon.setChecked(true);
                } else if ("MMR".equals(productVal)) {
                    mmr.setChecked(true);
                } else if ("MMR/Colon Seq".equals(productVal)) {
                    mmrc.setChecked(true);
                } else if ("DCIS".equals(productVal)) {
                    dcis.setChecked(true);
                } else if ("Prostate".equals(productVal)) {
                    prostate.setChecked(true);
                }
            }
        } else {
            breast.setChecked(true);
            colon.setChecked(true);
            mmr.setChecked(true);
            mmrc.setChecked(true);
            dcis.setChecked(true);
            prostate.setChecked(true);
        }

        // status
        final String statuses = (String) filterValues.get("Status");
        final CheckBox onHold = ((CheckBox) findViewById(R.id.reqsFilterStatusOnHoldValue));
        final CheckBox missingData = ((CheckBox) findViewById(R.id.reqsFilterStatusMissingValue));
        final CheckBox inProcess = ((CheckBox) findViewById(R.id.reqsFilterStatusInProcessValue));
        final CheckBox closed = ((CheckBox) findViewById(R.id.reqsFilterStatusClosedValue));

        // Statuses follow the same rule as products: empty means all ticked, otherwise only the
        // comma-separated names listed.
        if (!StringUtil.isEmpty(statuses)) {
            onHold.setChecked(false);
            missingData.setChecked(false);
            inProcess.setChecked(false);
            closed.setChecked(false);

            // Status tokens must match the names written by updateFilter exactly, since any other
            // token is skipped.
            final String[] statusValues = statuses.split(",");
            for (final String statusVal : statusValues) {
                if ("OnHold".equals(statusVal)) {
                    onHold.setChecked(true);

                } else if ("MissingData".equals(statusVal)) {
                    missingData.setChecked(true);

                } else if ("InProcess".equals(statusVal)) {
                    inProcess.setChecked(true);

                } else if ("Closed".equals(statusVal)) {
                    closed.setChecked(true);

                }
            }
        } else {
            onHold.setChecked(true);
            missingData.setChecked(true);
            inProcess.setChecked(true);
            closed.setChecked(true);
        }

        // physician list
        final String physicians = (String) filterValues.get("Physician");
        // A new list replaces the old choices, so names ticked earlier do not carry over into the
        // loaded filter.
        physicianChoices = new ArrayList<String>();
        if (!StringUtil.isEmpty(physicians)) {
            // Semicolons separate the names, matching the separator used when updateFilter joins
            // them.
            final String[] physicianValues = physicians.split(";");
            for (final String physicianValue : physicianValues) {
                physicianChoices.add(physicianValue);
            }
        }
        final String buttonText;
        if (physicianChoices.isEmpty()) {
            buttonText = "Tap to select physicians";
        } else {
            buttonText = physicianChoices.toString();
        }

        ((Button) findViewById(R.id.reqsFilterPhysButton)).setText(buttonText);

        // practice list
        final String practices = (String) filterValues.get("Practice");
        practiceChoices = new ArrayList<String>();
        if (!StringUtil.isEmpty(practices)) {
            final String[] practiceValues = practices.split(";");
            for (final String practiceValue : practiceValues) {
                practiceChoices.add(practiceValue);
            }
        }
        final String buttonPracText;
        if (practiceChoices.isEmpty()) {
            buttonPracText = "Tap to select practices";
        } else {
            buttonPracText = practiceChoices.toString();
        }

        ((Button) findViewById(R.id.reqsFilterPracButton)).setText(buttonPracText);

        // first time order
        final String firstTime = (String) filterValues.get("FirstTime");
        // Only the exact string "true" ticks the first-time box; any other value or a missing
        // entry unticks it.
        if (firstTime != null && "true".equals(firstTime)) {
            ((CheckBox) findViewById(R.id.firstTimeOrderCheck)).setChecked(true);
        } else {
            ((CheckBox) findViewById(R.id.firstTimeOrderCheck)).setChecked(false);
        }

        // long running order
        final String longRunning = (String) filterValues.get("LongRunning");
        final EditText longRunningVal = (EditText) findViewById(R.id.longOrderDaysText);
        // A numeric value ticks the box and fills the days; anything else unticks it and clears
        // the text.
        if (StringUtil.isNumeric(longRunning)) {
            ((CheckBox) findViewById(R.id.longOrderCheck)).setChecked(true);
            longRunningVal.setText(longRunning); // set the days
        } else {
            ((CheckBox) findViewById(R.id.longOrderCheck)).setChecked(false);
            // Clearing the text also fires the TextWatcher, which keeps the box unticked.
            longRunningVal.setText(null);
        }
    }

    /**
     * Update the RequisitionFilter value using the UI values
     * @return filter text, consisting of the different filters chosen by the user
     *         Examples include "Date", "Order Type", "Status", "Physician", "Practice"
     */
    private StringBuilder updateFilter() {
        // The filter is rebuilt from scratch, so only the conditions set in the panel right now
        // are sent.
        filter = new RequisitionFilter(); // discard previous filter contents
        final StringBuilder filterText = new StringBuilder();

        // from-to received
        final TextView fromDateText = (TextView) findViewById(R.id.reqsFilterRecvDateFromValue);
        // Dates are stored as the label text, in the "yyyy-MM-dd" format the date dialogs write.
        if (!StringUtil.isEmpty(fromDateText.getText().toString())) {
            filter.addValue("FromDate", fromDateText.getText().toString());
        }

        final TextView toDateText = (TextView) findViewById(R.id.reqsFilterRecvDateToValue);
        if (!StringUtil.isEmpty(toDateText.getText().toString())) {
            filter.addValue("ToDate", toDateText.getText().toString());
        }
        // The filter is new and holds at most the two dates here, so a non-empty filter means at
        // least one date was set and "Date" is added once.
        if (!filter.isEmpty()) {
            filterText.append("Date");
        }

        // product
        final CheckBox breast = ((CheckBox) findViewById(R.id.reqsFilterProductBreastValue));
        final CheckBox colon = ((CheckBox) findViewById(R.id.reqsFilterProductColonValue));
        final CheckBox mmr = ((CheckBox) findViewById(R.id.reqsFilterProductMmrValue));
        final CheckBox mmrc = ((CheckBox) findViewById(R.id.reqsFilterProductMmrColonValue));
        final CheckBox dcis = ((CheckBox) findViewById(R.id.reqsFilterProductDcisValue));
        final CheckBox prostate = ((CheckBox) findViewById(R.id.reqsFilterProductProstateValue));
        // (only save it to the filter if not all products are selected -- otherwise, it is not considered a filter)
        if (!breast.isChecked() || !colon.isChecked() || !mmr.isChecked() || !mmrc.isChecked() || !dcis.isChecked() ||
                    !prostate.isChecked()) {

            // Each label section is comma-separated; trace: a date set, Breast unticked and one
            // physician chosen gives "Date,Order Type,Physician".
            if (filterText.length() > 0) {
                filterText.append(",");
            }
            filterText.append("Order Type");

            // Builds the ticked product names with a trailing comma each; e.g. Breast and Colon
            // ticked gives "Breast,Colon," and then "Breast,Colon".
            final StringBuilder products = new StringBuilder();
            if (breast.isChecked()) {
                products.append("Breast,");
            }
            if (colon.isChecked()) {
                products.append("Colon,");
            }
            if (mmr.isChecked()) {
                products.append("MMR,");
            }
            if (mmrc.isChecked()) {
                products.append("MMR/Colon Seq,");
            }
            if (dcis.isChecked()) {
                products.append("DCIS,");
            }
            if (prostate.isChecked()) {
                products.append("Prostate,");
            }
            if (products.length() > 0) {
                // The trailing comma is removed only when at least one name was added.
                products.deleteCharAt(products.length() - 1); // remove last delimiter char
            }
            filter.addValue("Product", products.toString());
        }

        // status
        final CheckBox onHold = ((CheckBox) findViewById(R.id.reqsFilterStatusOnHoldValue));
        final CheckBox missingData = ((CheckBox) findViewById(R.id.reqsFilterStatusMissingValue));
        final CheckBox inProcess = ((CheckBox) findViewById(R.id.reqsFilterStatusInProcessValue));
        final CheckBox closed = ((CheckBox) findViewById(R.id.reqsFilterStatusClosedValue));

        // (only save it to the filter if not all statuses are selected -- otherwise, it is not considered a filter)
        if (!onHold.isChecked() || !missingData.isChecked() || !inProcess.isChecked() || !closed.isChecked()) {
            if (filterText.length() > 0) {
                filterText.append(",");
            }
            filterText.append("Status");

            // Status names are built the same way as products, e.g. OnHold and Closed ticked gives
            // "OnHold,Closed".
            final StringBuilder statuses = new StringBuilder();
            if (onHold.isChecked()) {
                statuses.append("OnHold,");
            }
            if (missingData.isChecked()) {
                statuses.append("MissingData,");
            }
            if (inProcess.isChecked()) {
                statuses.append("InProcess,");
            }
            if (closed.isChecked()) {
                statuses.append("Closed,");
            }
            if (statuses.length() > 0) {
                statuses.deleteCharAt(statuses.length() - 1); // remove last delimiter char
            }
            filter.addValue("Status", statuses.toString());
        }

        // physician
        if (physicianChoices != null && !physicianChoices.isEmpty()) {
            // Names are joined with semicolons, e.g. two names become "A;B".
            final StringBuilder physicians = new StringBuilder();
            for (final String physName : physicianChoices) {
                if (physicians.length() > 0) {
                    physicians.append(";");
                }
                physicians.append(physName);
            }
            // The Physician entry and label are added only when the joined text is non-empty.
            if (physicians.length() > 0) {
                if (filterText.length() > 0) {
                    filterText.append(",");
                }
                filterText.append("Physician");

                filter.addValue("Physician", physicians.toString());
            }
        }

        // practice
        if (practiceChoices != null && !practiceChoices.isEmpty()) {
            final StringBuilder practices = new StringBuilder();
            for (final String pracName : practiceChoices) {
                if (practices.length() > 0) {
                    practices.append(";");
                }
                practices.append(pracName);
            }
            if (practices.length() > 0) {
                if (filterText.length() > 0) {
                    filterText.append(",");
                }
                filterText.append("Practice");

                filter.addValue("Practice", practices.toString());
            }
        }

        // first time order
        final CheckBox firstTime = (CheckBox) findViewById(R.id.firstTimeOrderCheck);
        // Stored as the string "true", the only value updateFilterDisplay recognises.
        if (firstTime.isChecked()) {
            filter.addValue("FirstTime", "true");
            if (filterText.length() > 0) {
                filterText.append(",");
            }
            filterText.append("First Time");
        }

        // long running order
        final CheckBox longRunning = (CheckBox) findViewById(R.id.longOrderCheck);
        if (longRunning.isChecked()) {
            final EditText longRunningVal =  (EditText) findViewById(R.id.longOrderDaysText);
            // The days text is stored as typed; validateFilterInput has already checked it is
            // numeric when OK is pressed.
            filter.addValue("LongRunning", longRunningVal.getText().toString());
            if (filterText.length() > 0) {
                filterText.append(",");
            }
            filterText.append("Long Running");
        }

        // An empty builder means no conditions were set; applyFilter then shows "None".
        return filterText;
    }

    /**
     * Show dialog for the "From" date of "Received Date"
     */
    private void showFromDateDialog() {
        final TextView fromDateText = (TextView) findViewById(R.id.reqsFilterRecvDateFromValue);
        // The same pattern formats the picked date and parses the current label, so both
        // directions agree.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        final DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
                // The deprecated Date constructor takes the year minus 1900 and a zero-based
                // month, which matches DatePicker's zero-based monthOfYear, so the format prints
                // the picked day.
                final Date fromDate = new Date(year - 1900, monthOfYear, dayOfMonth);
                fromDateText.setText(dateFormat.format(fromDate));
            }
        };

        // The dialog opens on the current label's date, or on today shifted by the line below when
        // the label is empty.
        final Calendar fromDate = new GregorianCalendar();
        if (StringUtil.isEmpty(fromDateText.getText().toString())) {
            // Calendar.add rolls the year back as needed when the month goes below January.
            fromDate.add(Calendar.MONTH, -3);   // default to 3 months ago
        } else {
            try {
              // A label that cannot be parsed leaves the calendar at today.
              final Date currentDate = dateFormat.parse(fromDateText.getText().toString());
              fromDate.setTime(currentDate);
            } catch (final ParseException e) {
                e.printStackTrace();
            }
        }

        // DatePickerDialog also expects a zero-based month, so Calendar.MONTH is passed unchanged.
        final DatePickerDialog fromDatePicker = new DatePickerDialog(this, fromDateListener, fromDate.get(Calendar.YEAR),
                fromDate.get(Calendar.MONTH), fromDate.get(Calendar.DAY_OF_MONTH));

        fromDatePicker.show();
    }

    /**
     * Show dialog for the "To" date of "Received Date"
     */
    private void showToDateDialog() {
        final TextView toDateText = (TextView) findViewById(R.id.reqsFilterRecvDateToValue);
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        final DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
                final Date toDate = new Date(year - 1900, monthOfYear, dayOfMonth);
                toDateText.setText(dateFormat.format(toDate));
            }
        };

        // The To date opens on today unless the label already holds a date; unlike From there is
        // no offset.
        final Calendar toDate = new GregorianCalendar();

        // A label that cannot be parsed leaves the calendar at today.
        if (!StringUtil.isEmpty(toDateText.getText().toString())) {
            try {
                final Date currentDate = dateFormat.parse(toDateText.getText().toString());
                toDate.setTime(currentDate);
              } catch (final ParseException e) {
                  e.printStackTrace();
              }
        }

        final DatePickerDialog toDatePicker = new DatePickerDialog(this, toDateListener, toDate.get(Calendar.YEAR),
                toDate.get(Calendar.MONTH), toDate.get(Calendar.DAY_OF_MONTH));

        toDatePicker.show();
    }

    /**
     * Apply the filter to the current requisition list
     * @param filterText names of the chosen filters, shown on the filter panel label
     */
    private void applyFilter(final StringBuilder filterText) {
        // Reloads page 1 with the current filter and sort and updates the "Filtered by" label once
        // the reply arrives.
        final ListView resultList = (ListView) findViewById(R.id.reqsResultList);
        // Scrolls back to the top at once, before the new rows arrive.
        resultList.setSelectionFromTop(0, 0); // scroll to the top

        DialogUtil.showProgressDialog(RequisitionListActivity.this);
        // The rows shown no longer match the new filter, so paging waits for page 1 to load.
        endReached = true;
        // Always asks for page 1 with the current sort, so the result restarts paging under the
        // new filter.
        WebGatewayService.get().getRequisitionsByRolId(session.getAccountName(), session.getUserProfile().getRolId(), 1, size, filter, sortCriteria,
                new Handler() {

                    @Override
                    public void handleMessage(final Message msg) {
                        try {
                            final RequisitionResponse response = (RequisitionResponse) msg.obj;

                            if (response == null) {
                                DialogUtil
                                        .showErrorDialog(RequisitionListActivity.this,
                                                getString(R.string.req_failed_on_server_error),
                                                false);
                                return;
                            }

                            if (response.getErrors() != null && !response.getErrors().isEmpty()) {
                                DialogUtil.showErrorDialog(RequisitionListActivity.this,
                                        response.getErrors().get(0), false);
                                return;
                            }

                            // The same list object is cleared and refilled, so the adapter over it
                            // sees the new rows; a null list leaves it empty and shows the empty
                            // label.
                            requisitions.clear();
                            if (response.getRequisitions() != null) {
                                requisitions.addAll(response.getRequisitions());
                            }

                            // refresh the list
                            final ListView resultList = (ListView) findViewById(R.id.reqsResultList);
                            ((ArrayAdapter<Requisition>) resultList.getAdapter()).notifyDataSetChanged();
                            showResultOrEmptyLabel();

                            // reset paging to look at page 1 again
                            page = 1;
                            endReached = false;

                            // update the filter display on the filter panel
                            if (filterText.length() == 0) {
                                // An empty label text means no conditions were set; the builder
                                // passed in is appended to here.
                                filterText.append("None");
                            }
                            final TextView filterLabel = (TextView) findViewById(R.id.reqsFilterPanelLabel);
                            filterLabel.setText("Filtered by: " + filterText.toString());

                        } catch (final Exception e) {
                            Log.e(TAG, "Failed to handle RequisitionResponse", e);
                        } finally {
                            DialogUtil.hideProgressDialog();
                        }
                    }

                });
    }

    /**
     * Initialize UI components related to displaying existing sort criteria and receiving new user input
     * via the pop-up panel
     */
    private void initializeSortView() {
	  	// Prefers the sort in the application's current session, which the sort OK handler updates
	  	// after saving a default, and falls back to this activity's session.
	  	final Session currentSession = getApplicationContext().getCurrentSession();
	  	final RequisitionSortCriteria sortCrit;

	  	// Both the session and its profile must be present before the application's copy is used.
	  	if (currentSession != null && currentSession.getUserProfile()!=null){
	  		sortCrit = currentSession.getUserProfile().getSortCriteria();
	  	}else{
	  		sortCrit = session.getUserProfile().getSortCriteria();
	  	}

        // Tapping the sort summary panel slides the sort panel (flipper child 2) up from the
        // bottom.
        final LinearLayout sortPanel = (LinearLayout) findViewById(R.id.reqsSortPanel);
        sortPanel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View parent) {
                final ViewFlipper flipper = (ViewFlipper) findViewById(R.id.flipper);

                flipper.setInAnimation(inFromBottomAnimation());
                flipper.setOutAnimation(outToTopAnimation());
                flipper.setDisplayedChild(2);
            }

        });

        // update sort label with current sort criteria if sort exists
        final TextView sortLabel = (TextView) findViewById(R.id.reqsSortPanelLabel);
        // When the session holds no saved sort, the label uses the default sortCriteria built in
        // onCreate.
        sortLabel.setText("Sorted by: " + getSortTitle(sortCrit != null ? sortCrit.getSortId() : sortCriteria.getSortId()));

        // Pre-selects the radio button for the saved sort and ticks its toggle when the order is
        // descending; with no saved sort the layout's own state is left as is.
        if (sortCrit != null) {
            // get the sort predicate depending on the sort criteria
            boolean isDsc = RequisitionSortCriteria.ORDER_DSC.equals(sortCrit.getOrder());

            // Sort ids not listed here, such as DEFAULT, select no radio button.
            switch (sortCrit.getSortId()) {
            case RequisitionSortCriteria.RECEIVED_DATE:

                ((RadioButton) findViewById(R.id.reqsSortCritRecvDate)).setChecked(true);
                if(isDsc){
                    ((ToggleButton) findViewById(R.id.reqsSortCritRecvDateToggle)).setChecked(true);
                }
                break;
            case RequisitionSortCriteria.REQ_NUMBER:
                ((RadioButton) findViewById(R.id.reqsSortCritReqNum)).setChecked(true);
                if(isDsc){
                    ((ToggleButton) findViewById(R.id.reqsSortCritReqNumToggle)).setChecked(true);
                }
                break;
            case RequisitionSortCriteria.REQ_STATUS:
                ((RadioButton) findViewById(R.id.reqsSortCritReqStatus)).setChecked(true);
                if(isDsc){
                    ((ToggleButton) findViewById(R.id.reqsSortCritReqStatusToggle)).setChecked(true);
                }
                break;
            case RequisitionSortCriteria.TEST_TYPE:
                ((RadioButton) findViewById(R.id.reqsSortCritTestType)).setChecked(true);
                if(isDsc){
                    ((ToggleButton) findViewById(R.id.reqsSortCritTestTypeToggle)).setChecked(true);
                }
                break;
            case RequisitionSortCriteria.PHYSICIAN_NAME:
                ((RadioButton) findViewById(R.id.reqsSortCritPhysName)).setChecked(true);
                if(isDsc){
                    ((ToggleButton) findViewById(R.id.reqsSortCritPhysNameToggle)).setChecked(true);
                }
                break;
            case RequisitionSortCriteria.PRACTICE_NAME:
                ((RadioButton) findViewById(R.id.reqsSortCritPracName)).setChecked(true);
                if(isDsc){
                    ((ToggleButton) findViewById(R.id.reqsSortCritPracNameToggle)).setChecked(true);
                }
                break;
        }
        }

        // Initialize event handlers for the CANCEL and DONE buttons
        findViewById(R.id.reqsSortCancelButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View parent) {
                // Closes the sort panel without changing sortCriteria and unticks the
                // save-as-default box for the next opening.
                final ViewFlipper flipper = (ViewFlipper) findViewById(R.id.flipper);
                flipper.setInAnimation(inFromTopAnimation());
                flipper.setOutAnimation(outToBottomAnimation());
                flipper.setDisplayedChild(0);
                ((CheckBox)findViewById(R.id.defaultCheck)).setChecked(false);
            }

        });

        // OK reads the selected criterion, optionally saves it as the user's default, reloads page
        // 1 sorted, and returns to the list.
        findViewById(R.id.reqsSortOKButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View parent) {
                // sortCriteria must be replaced before applySort, which reads it for the request
                // and the label.
                sortCriteria = getCurrentSortCriteria();

                // persist preference or sort and reload the list
                final boolean saveAsDefault = ((CheckBox)findViewById(R.id.defaultCheck)).isChecked();

                DialogUtil.showProgressDialog(RequisitionListActivity.this);

                // if default check, then save the sort criteria
                if (saveAsDefault) {
                    // Saving the default only runs when the box is ticked; the finally block hides
                    // the dialog before applySort shows its own.
                    try {
                        // save and update current session
                        WebGatewayService.get().saveDefaultSort(session.getAccountName(), sortCriteria);
                        // Updating the profile and the application's session lets
                        // initializeSortView pick up this sort the next time the screen is built.
                        session.getUserProfile().setSortCriteria(sortCriteria);
    			  		// Stores the updated session on the application so its current session
    			  		// carries the new default.
    			  		getApplicationContext().setCurrentSession(session);

                    } finally {
                        DialogUtil.hideProgressDialog();
                    }
                }

                // Reloads the list even when the default was not saved, so the new order applies
                // straight away.
                applySort();

                final ViewFlipper flipper = (ViewFlipper) findViewById(R.id.flipper);
                flipper.setInAnimation(inFromTopAnimation());
                flipper.setOutAnimation(outToBottomAnimation());
                flipper.setDisplayedChild(0);
                ((CheckBox)findViewById(R.id.defaultCheck)).setChecked(false);
            }

        });
    }

    /**
     * Retrieve the user-provided sort criteria
     * @return current sort criteria specified by the user
     */
    private RequisitionSortCriteria getCurrentSortCriteria() {
        final RadioGroup sortRadios = (RadioGroup) findViewById(R.id.reqsSortCriteria);
        // REQ_STATUS is the sort id used when the checked radio matches none of the criteria
        // below.
        int sortId = RequisitionSortCriteria.REQ_STATUS;
        ToggleButton orderToggle = null;

        // The checked radio decides the criterion, and its paired toggle decides the direction.
        final int selectedCrit = sortRadios.getCheckedRadioButtonId();
        if (selectedCrit == R.id.reqsSortCritRecvDate) {
        	sortId = RequisitionSortCriteria.RECEIVED_DATE;
            orderToggle = (ToggleButton) findViewById(R.id.reqsSortCritRecvDateToggle);

        } else if (selectedCrit == R.id.reqsSortCritReqNum) {
        	sortId = RequisitionSortCriteria.REQ_NUMBER;
            orderToggle = (ToggleButton) findViewById(R.id.reqsSortCritReqNumToggle);

        } else if (selectedCrit == R.id.reqsSortCritReqStatus) {
        	sortId = RequisitionSortCriteria.REQ_STATUS;
            orderToggle = (ToggleButton) findViewById(R.id.reqsSortCritReqStatusToggle);

        } else if (selectedCrit == R.id.reqsSortCritTestType) {
        	sortId = RequisitionSortCriteria.TEST_TYPE;
            orderToggle = (ToggleButton) findViewById(R.id.reqsSortCritTestTypeToggle);
            if (orderToggle.isChecked()) {
            	// do nothing
            }

        } else if (selectedCrit == R.id.reqsSortCritPhysName) {
        	sortId = RequisitionSortCriteria.PHYSICIAN_NAME;
            orderToggle = (ToggleButton) findViewById(R.id.reqsSortCritPhysNameToggle);

        } else if (selectedCrit == R.id.reqsSortCritPracName) {
        	sortId = RequisitionSortCriteria.PRACTICE_NAME;
            orderToggle = (ToggleButton) findViewById(R.id.reqsSortCritPracNameToggle);

        }

        final String sortOrder;
        // A checked toggle means descending; unchecked means ascending.
        if (orderToggle.isChecked()) {
            sortOrder = RequisitionSortCriteria.ORDER_DSC;
        } else {
            sortOrder = RequisitionSortCriteria.ORDER_ASC;
        }

        final RequisitionSortCriteria crit = new RequisitionSortCriteria();
        crit.setSortId(sortId);
        crit.setOrder(sortOrder);

        return crit;
    }

    /**
     * Apply sort criteria to the existing result list and request list
     */
    private void applySort() {
        final ListView resultList = (ListView) findViewById(R.id.reqsResultList);
        resultList.setSelectionFromTop(0, 0); // scroll to the top

        DialogUtil.showProgressDialog(RequisitionListActivity.this);
        // The rows shown no longer match the new sort, so paging waits for page 1 to load.
        endReached = true;
        // The title is computed before the request, so the label matches the sort that was
        // actually sent.
        final String sortTitle = getSortTitle(sortCriteria.getSortId());
        // Reloads page 1 with the current filter and the new sort, following the same callback
        // flow as applyFilter.
        WebGatewayService.get().getRequisitionsByRolId(session.getAccountName(), session.getUserProfile().getRolId(), 1, size, filter, sortCriteria,
                new Handler() {

                    @Override
                    public void handleMessage(final Message msg) {
                        try {
                            final RequisitionResponse response = (RequisitionResponse) msg.obj;

                            if (response == null) {
                                DialogUtil
                                        .showErrorDialog(RequisitionListActivity.this,
                                                getString(R.string.req_failed_on_server_error),
                                                false);
                                return;
                            }

                            if (response.getErrors() != null && !response.getErrors().isEmpty()) {
                                DialogUtil.showErrorDialog(RequisitionListActivity.this,
                                        response.getErrors().get(0), false);
                                return;
                            }

                            // The same list object is cleared and refilled so the existing adapter
                            // shows the sorted rows.
                            requisitions.clear();
                            if (response.getRequisitions() != null) {
                                requisitions.addAll(response.getRequisitions());
                            }

                            // refresh the list
                            final ListView resultList = (ListView) findViewById(R.id.reqsResultList);
                            ((ArrayAdapter<Requisition>) resultList.getAdapter()).notifyDataSetChanged();
                            showResultOrEmptyLabel();

                            // reset paging to look at page 1 again
                            page = 1;
                            endReached = false;

                            // update the sort display on the sort panel
                            final TextView sortLabel = (TextView) findViewById(R.id.reqsSortPanelLabel);
                            // The label changes only after a successful reply; on an error it
                            // keeps the previous sort title.
                            sortLabel.setText("Sorted by: " + sortTitle);

                        } catch (final Exception e) {
                            Log.e(TAG, "Failed to handle RequisitionResponse", e);
                        } finally {
                            DialogUtil.hideProgressDialog();
                        }
                    }

                });
    }

    /**
     * Return the sort title corresponding to its id. Sort Title is used for displaying to the user.
     * @param sortId, client-side representation of the sort criteria
     * @return Sort Title used for display, the empty string is returned if the parameter is
     *         not recognized.
     */
    private String getSortTitle(final int sortId) {
        // Maps a sort id to the text shown after "Sorted by:"; an unrecognised id gives the empty
        // string.
        String sortText = "";
        switch (sortId) {
        case RequisitionSortCriteria.RECEIVED_DATE:
            sortText = "Received Date";
            break;
        case RequisitionSortCriteria.REQ_NUMBER:
            sortText = "Requisition Number";
            break;
        case RequisitionSortCriteria.REQ_STATUS:
            sortText = "Requisition Status";
            break;
        case RequisitionSortCriteria.TEST_TYPE:
            sortText = "Order Type";
            break;
        case RequisitionSortCriteria.PHYSICIAN_NAME:
            sortText = "Physician Name";
            break;
        case RequisitionSortCriteria.PRACTICE_NAME:
            sortText = "Practice Name";
            break;
        // DEFAULT is shown with the same title as REQ_STATUS.
        case RequisitionSortCriteria.DEFAULT:
        	sortText = "Requisition Status";
        	break;
        // Any other id leaves the empty string.
        default:
            break;
        }
        return sortText;
    }

    /**
     * Return the vertical slide-in animation used when closing the filter panel or opening the sort panel
     * @return Animation sliding the incoming view up from one parent height below
     */
    private Animation inFromBottomAnimation() {
        // Y moves from one parent height below (1.0) to its place (0.0) over 500 ms, speeding up
        // as it goes.
        final Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);

        animation.setDuration(500);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }

    /**
     * Return the vertical slide-out animation paired with inFromBottomAnimation
     * @return Animation sliding the outgoing view up by one parent height
     */
    private Animation outToTopAnimation() {
        // Y moves from its place (0.0) to one parent height above (-1.0), so the outgoing view
        // leaves upward.
        final Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f);

        animation.setDuration(500);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }

    /**
     * Return the vertical slide-in animation used when opening the filter panel or closing the sort panel
     * @return Animation sliding the incoming view down from one parent height above
     */
    private Animation inFromTopAnimation() {
        // Y moves from one parent height above (-1.0) to its place (0.0), so the incoming view
        // drops down from the top.
        final Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);

        animation.setDuration(500);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }

    /**
     * Return the vertical slide-out animation paired with inFromTopAnimation
     * @return Animation sliding the outgoing view down by one parent height
     */
    private Animation outToBottomAnimation() {
        // Y moves from its place (0.0) to one parent height below (1.0), so the outgoing view
        // leaves downward.
        final Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f);

        animation.setDuration(500);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }


    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Fills the options menu from the list's menu resource; returning true makes it show.
        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.layout.options_menu_reqlist, menu);
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The info item shows the status legend; every other item goes to the shared ContextMenu
        // handler with this activity and session.
        if (item.getItemId() == R.id.opMenuInfo) {
            DialogUtil.showReqStatusLegends(this);
        } else {
            ContextMenu.onOptionsItemSelected(this, item, session);
        }
        // Always reports the item as handled, whichever branch ran.
        return true;
    }


}
