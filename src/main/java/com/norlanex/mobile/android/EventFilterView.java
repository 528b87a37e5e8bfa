/*
 * A compound view that inflates the event location filter into itself and pre-fills city, postal
 * code, radius and state from the stored ApplicationState. The state spinner lists CodeDAO's state
 * names behind an empty first entry meaning "no state". The getters read the current field values,
 * and the caller reads them once the user confirms the filter.
 */
package com.norlanex.mobile.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.norlanex.mobile.android.dao.ApplicationStateDAO;
import com.norlanex.mobile.android.dao.CodeDAO;
import com.norlanex.mobile.android.data.ApplicationState;
import com.norlanex.mobile.android.util.StringUtil;

import java.util.List;

public class EventFilterView extends LinearLayout {

	private EditText cityText;
	private Spinner stateSpinner;
	private EditText postalCodeText;
	private EditText radiusText;
	private List<String> states;

	public EventFilterView(Context context) {
		super(context);
		initialize();
	}

	public EventFilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	private void initialize() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.event_filter_view, this);

		cityText = (EditText) findViewById(R.id.eventCityValue);
		stateSpinner = (Spinner) findViewById(R.id.eventStateValue);
		postalCodeText = (EditText) findViewById(R.id.eventZipValue);
		radiusText = (EditText) findViewById(R.id.eventRadiusValue);

		ApplicationState appState = ApplicationStateDAO.get().find(getContext());

		cityText.setText(appState.getEventCity());
		postalCodeText.setText(appState.getEventPostalCode());
		radiusText.setText(String.valueOf(appState.getEventRadius()));

		states = CodeDAO.get().getStateNames(getContext());
		// The blank entry at index 0 gives the spinner a "no state" choice; it is also where an
		// unmatched stored state lands.
		states.add(0, "");
		ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_spinner_item, states);
		stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		stateSpinner.setAdapter(stateAdapter);
		stateSpinner.setSelection(findStateInSpinner(appState.getEventState()));
	}

	/**
	 * indexOf returns -1 when the stored state is not in the list, and Math.max turns that into 0,
	 * the blank entry.
	 */
	private int findStateInSpinner(String eventState) {
		return states != null ? Math.max(0, states.indexOf(eventState)) : 0;
	}

	public String getCityName() {
		return cityText.getText().toString();
	}

	/**
	 * Returns the empty string when the blank first entry is selected.
	 */
	public String getStateName() {
		return (String) stateSpinner.getSelectedItem();
	}

	public String getPostalCode() {
		return postalCodeText.getText().toString();
	}

	/**
	 * Parses the radius text: "25" gives 25, while empty or non-numeric text such as "abc" gives
	 * 0.
	 */
	public int getRaidus() {
		int radius = 0;
		String radiusStr = radiusText.getText().toString();
		if (StringUtil.isSet(radiusStr)) {
			try {
				radius = Integer.parseInt(radiusStr);
			} catch (Exception e) {
				// not a number: radius stays 0
			}
		}
		return radius;
	}
}
