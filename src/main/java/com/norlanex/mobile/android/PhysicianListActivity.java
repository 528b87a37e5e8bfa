/*
 * Shows the physicians from the session's response sorted with PhysicianComparator, and filters
 * them by case-insensitive first- and last-name prefixes when the filter button is pressed. Each
 * filter run builds a new adapter over a fresh list taken from the full sorted list, so clearing
 * both fields brings every physician back. The progress dialog is hidden in a finally block,
 * including on the early return for a null list. The options menu's info item shows the flag
 * legend, and every other item goes to ContextMenu.
 */
package com.norlanex.mobile.android;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norlanex.mobile.android.adapter.PhysicianListAdapter;
import com.norlanex.mobile.android.util.ContextMenu;
import com.norlanex.mobile.android.util.DialogUtil;
import com.norlanex.mobile.android.util.KeyboardUtil;
import com.norlanex.mobile.android.util.PhysicianComparator;
import com.norlanex.mobile.android.util.StringUtil;
import com.norlanex.webi.common.Physician;
import com.norlanex.webi.common.PhysicianResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhysicianListActivity extends BaseROLActivity {
    @Override
    protected void onCreate() {
        setContentView(R.layout.physician_list);
        try {
            PhysicianResponse response = session.getPhysicianResponse();
            final List<Physician> physicians = response.getPhysicians();
            // With no list, the screen stays as the layout defines it, and finally still hides the
            // progress dialog.
            if (physicians == null) {
                return;
            }

            // Sorts the list returned by getPhysicians in place, so the adapter and the filter
            // both work on the sorted order.
            Collections.sort(physicians, new PhysicianComparator());
            final ListView resultList = (ListView) findViewById(R.id.resultList);
            resultList.setAdapter(new PhysicianListAdapter(this, physicians,
                    session));

            if (physicians == null || physicians.isEmpty()) {
                // noinspection ConstantConditions
                ((TextView) findViewById(R.id.emptyResultLabel))
                        .setVisibility(View.VISIBLE);
                resultList.setVisibility(View.GONE);
            }

            Button filterButton = (Button) findViewById(R.id.filterButton);
            filterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String firstName = ((EditText) findViewById(R.id.firstNameValue))
                            .getText().toString();
                    // Both inputs and names are lowercased before comparing. An empty field places
                    // no constraint, and a non-empty one must be a prefix, so "jo" matches "John"
                    // and "Joan".
                    if (!StringUtil.isEmpty(firstName)) {
                        firstName = firstName.toLowerCase();
                    }

                    String lastName = ((EditText) findViewById(R.id.lastNameValue))
                            .getText().toString();
                    if (!StringUtil.isEmpty(lastName)) {
                        lastName = lastName.toLowerCase();
                    }

                    List<Physician> filtered = new ArrayList<Physician>();
                    for (Physician rec : physicians) {
                        // A record must satisfy every non-empty field to be kept.
                        if (!StringUtil.isEmpty(firstName) && !rec.getFirstName().toLowerCase().startsWith(firstName)) {
                            continue;
                        }
                        
                        if (!StringUtil.isEmpty(lastName) && !rec.getLastName().toLowerCase().startsWith(lastName)) {
                            continue;
                        }

                        filtered.add(rec);
                    }

                    // The full physicians list is left unchanged; only the adapter's list changes.
                    resultList.setAdapter(new PhysicianListAdapter(
                            PhysicianListActivity.this, filtered, session));

                    // Hides the soft keyboard opened by the name fields once the results are
                    // shown.
                    KeyboardUtil.hideKeyboard(PhysicianListActivity.this,
                            (EditText) findViewById(R.id.firstNameValue));
                }
            });
        } finally {
            DialogUtil.hideProgressDialog();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the options menu
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.layout.options_menu_physlist, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.opMenuInfo) {
            DialogUtil.showReqFlagLegends(this);
        } else {
            ContextMenu.onOptionsItemSelected(this, item, session);
        }
        // Returns true for every item, so the selection is always treated as handled here.
        return true;
    }
}
