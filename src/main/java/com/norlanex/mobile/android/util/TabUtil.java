package com.norlanex.mobile.android.util;

import android.app.TabActivity;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.norlanex.mobile.android.R;

public class TabUtil {

	static final String TAG = TabUtil.class.getSimpleName();
	
	/**
	 * Apply text styling and dimensions to all tabs of the given TabActivity
	 * to conform to the app's standard tab look.
	 * 
	 * @param tabActivity
	 * 			the TabActivity to apply the tab style to
	 */
	public static void applyStandardTabFormat(final TabActivity tabActivity) {
		
		// The density is read from the activity's default display and passed on, so a listener
		// keeps the value captured here.
		DisplayMetrics metrics = new DisplayMetrics();
		tabActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenDensity = metrics.densityDpi;
		applyStandardTabFormat(tabActivity.getTabHost(), tabActivity.getResources(), screenDensity);
	
	}
	
	/**
	 * Apply text styling and dimensions to all tabs of the given TabHost
	 * to conform to the app's standard tab look.
	 * 
	 * @param tabHost
	 * 			the TabHost to apply the tab style to
	 * @param screenDensity
	 */
	public static void applyStandardTabFormat(final TabHost tabHost, final Resources resources, final int screenDensity) {
				
		// Force the tab widget to redraw
		final TabWidget tabWidget = tabHost.getTabWidget();
		final int tabCount = tabWidget.getChildCount();

		try{
			// postInvalidate may be called from a non-UI thread. The posted invalidate then runs
			// on the UI thread.
			Thread myThread = new Thread(new Runnable() {
   
				public void run() {
					try{
						Log.i(TAG, "Inside the first try block");
						tabWidget.postInvalidate();
						
						tabWidget.post(new Runnable() {
							public void run() {
								Log.i(TAG, "In the second run block");
								tabWidget.invalidate();
							}
						});
					} catch (Exception e) {
						Log.e(TAG, "Failed in new thread for postInvalidate: " + e.getMessage(), e);
					}
				}
			});
			myThread.start();
			// run() also executes the same Runnable synchronously on the caller's thread, so both
			// invalidation requests are issued twice.
			myThread.run();
		} catch (Exception e) {
			Log.e(TAG, "Failed to create new thread for postInvalidate: " + e.getMessage(), e);
		}

		// Format the tabs
		for (int ii = 0; ii < tabCount; ii++) {

			View v = tabWidget.getChildAt(ii);
			// Only DENSITY_XXXHIGH gets 130. Every other density, including XXHIGH, gets 85. Both
			// heights are raw pixels.
			if (screenDensity == DisplayMetrics.DENSITY_XXXHIGH) {
				// set the size manually for very high density screens
				v.getLayoutParams().height = 130;
			} else {
				v.getLayoutParams().height = 85;
			}
			v.setBackgroundDrawable(resources.getDrawable(R.drawable.custom_tabs));

			// Each tab view must be a RelativeLayout whose child at index 1 is a TextView, or
			// these casts throw ClassCastException.
			TextView tabView = (TextView) ((RelativeLayout) v).getChildAt(1);
			tabView.setTextColor(resources.getColorStateList(R.color.black));

		}

		// Every tab is reset to black first and only then is the current tab made white. Reversing
		// this order would leave no highlighted tab. getCurrentTab returns -1 when no tab is
		// selected.
		int currentTab = tabHost.getCurrentTab();
		if (currentTab >= 0) {
			TextView tabView = (TextView) ((RelativeLayout) tabWidget.getChildAt(currentTab)).getChildAt(1);
			tabView.setTextColor(resources.getColorStateList(R.color.white));
		}
	}
	
	/**
	 * Add a TabChangeListener that applies text styling and dimensions to all 
	 * tabs of the given tabActivity each time a tab is changed to conform to 
	 * the app's standard tab look.
	 * 
	 * @param tabActivity
	 * 			the TabActivity to apply the tab style to
	 */
	public static void setTabChangeListener(final TabActivity tabActivity) {
		DisplayMetrics metrics = new DisplayMetrics();
		tabActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenDensity = metrics.densityDpi;
		setTabChangeListener(tabActivity.getTabHost(), tabActivity.getResources(), screenDensity);
	
	}
	
	/**
	 * Add a TabChangeListener that applies text styling and dimensions to all 
	 * tabs of the given tabHost each time a tab is changed to conform to 
	 * the app's standard tab look.
	 * 
	 * @param tabHost
	 * 			the TabHost to apply the tab style to
	 * @param resources
	 * 			the resources of the activity the tabHost belongs to
	 */
	public static void setTabChangeListener(final TabHost tabHost, final Resources resources, final int screenDensity) {
		// TabHost holds a single tab-change listener, so this replaces any listener set before.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				applyStandardTabFormat(tabHost, resources, screenDensity);
			}

		});
	}
}
