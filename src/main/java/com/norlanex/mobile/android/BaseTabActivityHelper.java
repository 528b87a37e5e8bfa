/*
 * Lets a class work with a BaseROLTabActivity's views and resources through forwarding methods,
 * without being an Activity itself.
 */
package com.norlanex.mobile.android;

import android.content.res.Resources;
import android.view.View;

public class BaseTabActivityHelper {
	private BaseROLTabActivity act; 

	public BaseTabActivityHelper(BaseROLTabActivity act) {
		this.act = act;
	}
	
	protected BaseROLTabActivity getActivity() {
		return act;
	}
	
	protected View findViewById(int id) {
		return act.findViewById(id);
	}
	
	protected Resources getResources() {
		return act.getResources();
	}
	
	protected String getTag() {
		// Uses the helper's own class name, not the activity's.
		return this.getClass().getSimpleName();
	}
}
