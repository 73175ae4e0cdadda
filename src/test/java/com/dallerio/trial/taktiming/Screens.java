package com.dallerio.trial.taktiming;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;
import android.webkit.WebView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

/** Test helpers: follows the app from screen to screen under Robolectric. */
final class Screens {

	private Screens() {}

	/** Clicks a view of the screen, then starts the screen that the click asked for. */
	static <T extends Activity> ActivityController<T> follow(Activity from, int viewId, Class<T> to) {
		from.findViewById(viewId).performClick();
		return follow(from, to);
	}

	/** Starts the screen that the last startActivity of from asked for. */
	static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> to) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !to.getName().equals(intent.getComponent().getClassName()))
			throw new AssertionError("expected " + to.getSimpleName() + " to start, got " + intent);
		return Robolectric.buildActivity(to, intent).setup();
	}

	static MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Moves the clock on; SystemClock stands still otherwise under Robolectric. */
	static void advance(long millis) {
		ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(Activity activity, int viewId, long afterMillis) {
		advance(afterMillis);
		activity.findViewById(viewId).performClick();
	}

	/** The cells of one row of a timing table, joined by spaces: lap, split, time, total. */
	static String row(TableLayout table, int index) {
		ViewGroup row = (ViewGroup) table.getChildAt(index);
		StringBuilder cells = new StringBuilder();
		for (int i = 0; i < row.getChildCount(); i++)
			cells.append(i == 0 ? "" : " ").append(((TextView) row.getChildAt(i)).getText());
		return cells.toString();
	}

	static String page(WebView webView) {
		return shadowOf(webView).getLastLoadDataWithBaseURL().data;
	}

	static boolean shown(View view) {
		return view.getVisibility() == View.VISIBLE;
	}
}
