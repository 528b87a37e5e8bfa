package com.norlanex.mobile.android.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.norlanex.mobile.android.util.TabUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceShadowsTest {

	public static class Child extends Activity {
		boolean paused;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			TextView text = new TextView(this);
			text.setText(getIntent().getStringExtra("text"));
			setContentView(text);
		}

		@Override
		protected void onPause() {
			super.onPause();
			paused = true;
		}
	}

	public static class Tabs extends TabActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			TabHost host = getTabHost();
			host.addTab(host.newTabSpec("a").setIndicator("A").setContent(new Intent(this, Child.class).putExtra("text", "first")));
			host.addTab(host.newTabSpec("b").setIndicator("B").setContent(new Intent(this, Child.class).putExtra("text", "second")));
			TabUtil.setTabChangeListener(this);
			TabUtil.applyStandardTabFormat(this);
		}
	}

	@Test
	public void tabsHaveIndicatorsAndRunTheirActivities() {
		Tabs tabs = Robolectric.buildActivity(Tabs.class).setup().get();
		TabHost host = tabs.getTabHost();

		assertEquals(Color.WHITE, indicatorText(host, 0).getCurrentTextColor());
		assertEquals(Color.BLACK, indicatorText(host, 1).getCurrentTextColor());
		Child first = (Child) tabs.getCurrentActivity();
		assertSame(first.getWindow().getDecorView(), host.getCurrentView());

		host.setCurrentTab(1);
		assertEquals(Color.WHITE, indicatorText(host, 1).getCurrentTextColor());
		assertEquals("B", indicatorText(host, 1).getText().toString());
		assertTrue(first.paused);
		assertEquals("second", tabs.getCurrentActivity().getIntent().getStringExtra("text"));
		assertSame(tabs.getCurrentActivity().getWindow().getDecorView(), host.getCurrentView());
		host.setCurrentTab(0);
		assertSame(first, tabs.getCurrentActivity());
	}

	private static TextView indicatorText(TabHost host, int tab) {
		return (TextView) ((RelativeLayout) host.getTabWidget().getChildAt(tab)).getChildAt(1);
	}

	@Test
	public void groupEmbedsChildWindowAndReplacesItOnClearTop() {
		ActivityGroup group = Robolectric.buildActivity(ActivityGroup.class).setup().get();
		LinearLayout panel = new LinearLayout(group);
		group.setContentView(panel);
		Intent intent = new Intent(group, Child.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		Window window = group.getLocalActivityManager().startActivity("child", intent);
		panel.addView(window.getDecorView());
		Activity child = group.getLocalActivityManager().getActivity("child");
		assertSame(child, group.getCurrentActivity());
		assertSame(panel, child.getWindow().getDecorView().getParent());

		group.getLocalActivityManager().startActivity("child", intent);
		assertNotSame(child, group.getCurrentActivity());
		assertTrue(child.isDestroyed());
	}

	@Test
	public void textToastHasItsViewAndIsNoted() {
		Toast toast = Toast.makeText(RuntimeEnvironment.getApplication(), "Saved", Toast.LENGTH_SHORT);
		LinearLayout view = (LinearLayout) toast.getView();
		assertEquals("Saved", ((TextView) view.findViewById(android.R.id.message)).getText().toString());
		toast.show();
		assertSame(toast, DeviceShadows.ToastShadow.getLatestToast());
	}
}
