package cn.nortaro.newsreader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import cn.nortaro.newsreader.service.MessageListener;
import cn.nortaro.newsreader.service.ResourceService;
import cn.nortaro.newsreader.service.ServiceClient;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays the host's part for the app under Robolectric: hands ServiceClient the real ResourceService,
 * starts the manifest's launcher activity and the activities it starts, and runs the main looper.
 */
public final class AppHost {
	private AppHost() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Binding ResourceService gives the real service's messenger, as the system would. */
	public static void bindRealService() {
		ResourceService service = Robolectric.buildService(ResourceService.class).create().get();
		ComponentName name = new ComponentName(app(), ResourceService.class);
		// Robolectric hands this binder to every bindService for ResourceService, so clients reach
		// the real service.
		shadowOf(app()).setComponentNameAndServiceForBindService(name, service.onBind(new Intent(app(), ResourceService.class)));
	}

	/** Starts the launcher activity, then each activity started (for a result or not) by the one before. */
	public static Activity launch() {
		// Drops activities queued by earlier launches, so the loop follows only this launch's
		// chain.
		shadowOf(app()).clearNextStartedActivities();
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		Activity activity = null;
		while (intent != null) {
			activity = start(intent);
			ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
			// The loop ends at the first activity that starts no other, and that one is returned.
			intent = next == null ? null : next.intent;
		}
		return activity;
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		try {
			// The intent must name its component; that class is the activity that gets built.
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup takes the activity through create, start, resume and making it visible.
			ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
			idle();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper, delayed tasks included. */
	public static void idle() {
		// 600 ms of looper time runs tasks posted with delays up to that; longer delays stay
		// queued.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
	}

	/** Runs the main looper until the condition holds; false after the time is up. */
	public static boolean waitFor(BooleanSupplier condition, int seconds) {
		// counted in real sleeps: the looper's clock is the test's, not the wall's
		for (int i = 0; !condition.getAsBoolean(); i++) {
			// 20 rounds of 50 ms per second, e.g. 30 seconds allow 600 rounds.
			if (i > seconds * 20)
				return false;
			idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as if the time were up.
				return false;
			}
		}
		return true;
	}

	/** Clicks the view (an action bar item, for one) whose content description is text. */
	public static void click(Activity activity, String text) {
		android.view.View view = find(activity.getWindow().getDecorView(), text);
		if (view == null)
			throw new AssertionError("no view " + text);
		view.performClick();
		idle();
	}

	static android.view.View find(android.view.View view, String text) {
		// String.valueOf turns a missing description into "null", so such views match no ordinary
		// text.
		if (text.equals(String.valueOf(view.getContentDescription())))
			return view;
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				android.view.View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The next activity the app started, or null. */
	public static Intent nextStarted() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Refreshes one feed (-1: all) through the service, as the refresh dialog does, and waits for the end. */
	public static boolean refresh(int feedId) {
		// An array so the anonymous listener can set the flag.
		final boolean[] finished = { false };
		MessageListener listener = new MessageListener() {
			public void onMessage(Message m) {
				if (m.what == 8)
					finished[0] = true;
			}
		};
		ServiceClient client = new ServiceClient(app(), listener);
		client.bind();
		Bundle data = new Bundle();
		data.putInt("feedId", feedId);
		client.sendCommand(4, data);
		boolean done = waitFor(() -> finished[0], 30);
		// Unbound whether or not message 8 came in time; the result tells which.
		client.unbind();
		return done;
	}
}
