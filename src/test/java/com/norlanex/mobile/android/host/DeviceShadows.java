package com.norlanex.mobile.android.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Build;
import android.view.Window;
import android.widget.TabHost;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCompatibility;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.HashMap;
import java.util.Map;

/**
 * Host setup for every test (robolectric.properties, shadows=): where Robolectric's own fakes
 * differ from a device running this app, these shadows let the framework's code run instead.
 */
public class DeviceShadows {

	/** No fake tabs: the real TabHost inflates the RelativeLayout tab indicators TabUtil styles. */
	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}

	@Implements(ActivityGroup.class)
	public static class ActivityGroupShadow extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class TabActivityShadow extends ActivityGroupShadow {
	}

	/**
	 * Embedded activities (tab contents, a group's children) can't start through Robolectric's
	 * ActivityThread; they are built by Robolectric instead and their windows handed out as the
	 * framework would. As in single-activity mode, starting one pauses the one shown before; an id
	 * started again with the same intent gets its running activity back, and with another intent
	 * or FLAG_ACTIVITY_CLEAR_TOP a new one.
	 */
	@Implements(LocalActivityManager.class)
	public static class LocalActivityManagerShadow {
		private final Map<String, ActivityController<? extends Activity>> children = new HashMap<String, ActivityController<? extends Activity>>();
		private String currentId;

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			ActivityController<? extends Activity> child = children.get(id);
			boolean running = id.equals(currentId);
			if (!running && currentId != null) {
				children.get(currentId).pause();
			}
			if (child != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0
					&& intent.filterEquals(child.getIntent())) {
				if (!running) {
					child.resume();
				}
			} else {
				if (child != null) {
					if (running) {
						child.pause();
					}
					child.stop().destroy();
				}
				child = Robolectric.buildActivity(activityClass(intent), intent).create().start().postCreate(null).resume();
				children.put(id, child);
			}
			currentId = id;
			// not made visible: the window's decor view goes into the parent's layout
			return child.get().getWindow();
		}

		@Implementation
		protected Activity getActivity(String id) {
			ActivityController<? extends Activity> child = children.get(id);
			return child == null ? null : child.get();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return currentId == null ? null : getActivity(currentId);
		}

		@SuppressWarnings("unchecked")
		private static Class<? extends Activity> activityClass(Intent intent) {
			try {
				return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			} catch (ClassNotFoundException e) {
				throw new IllegalArgumentException("No activity for " + intent, e);
			}
		}
	}

	/**
	 * Lets the real Toast run, so a text toast gets its view (see CompatibilityShadow); only notes
	 * the toast last shown, for tests.
	 */
	@Implements(Toast.class)
	public static class ToastShadow {
		private static Toast latest;

		@RealObject
		private Toast realToast;

		@Implementation
		protected void show() {
			latest = realToast;
			reflector(ToastReflector.class, realToast).show();
		}

		public static Toast getLatestToast() {
			return latest;
		}

		@Resetter
		public static void reset() {
			latest = null;
		}

		@ForType(Toast.class)
		interface ToastReflector {
			@Direct
			void show();
		}
	}

	/**
	 * Answers change 147798919 (text toasts drawn by the system, without a view) by the app's
	 * target SDK, as a device does: off for this app's target 10.
	 */
	@Implements(className = "android.compat.Compatibility", isInAndroidSdk = false, minSdk = Build.VERSION_CODES.R)
	public static class CompatibilityShadow extends ShadowCompatibility {
		private static final long CHANGE_TEXT_TOASTS_IN_THE_SYSTEM = 147798919L;

		@Implementation(minSdk = Build.VERSION_CODES.S_V2)
		protected static boolean isChangeEnabled(long changeId) {
			if (changeId == CHANGE_TEXT_TOASTS_IN_THE_SYSTEM) {
				return RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.Q;
			}
			return ShadowCompatibility.isChangeEnabled(changeId);
		}
	}
}
