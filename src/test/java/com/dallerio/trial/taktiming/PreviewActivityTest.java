/*
 * Tests the preview screen, which gets its laps in the lapsData extra, draws them as a table page
 * and stores them as a registry when it opens. The tests cover that table and the stored texts in
 * every unit, the unit menu, and the Save/Send promo popup with its timed slide show and its store
 * link. The static helpers are shared with the history tests.
 */
package com.dallerio.trial.taktiming;

import static com.dallerio.trial.taktiming.Screens.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

	/**
	 * Each array is one lap and each element one split in milliseconds; the ArrayList is the type
	 * the screens read the extra back as.
	 */
	static ArrayList<String[]> laps(String[]... laps) {
		return new ArrayList<>(Arrays.asList(laps));
	}

	static PreviewActivity preview(ArrayList<String[]> laps) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class).putExtra("lapsData", laps);
		// setup runs the whole opening sequence, so by return the table is drawn and the registry
		// stored.
		return Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
	}

	private static Cursor storedRegistries() {
		return new DBAdapter(RuntimeEnvironment.getApplication()).open().getAllTaktRegistries();
	}

	@Test
	public void previewShowsTheRunAndStoresItInEveryUnit() throws IOException {
		// Two laps, the first with two splits, take the multi-lap table; a unit is the
		// milliseconds per shown unit, so 1500 becomes 1.50 at 1000.
		ArrayList<String[]> twoLaps = laps(new String[] {"1000", "2000"}, new String[] {"1500"});
		PreviewActivity preview = preview(twoLaps);
		assertEquals(preview.generateHTMLTable(twoLaps, 1000), page(preview.webViewTable));
		Cursor stored = storedRegistries();
		assertEquals(1, stored.getCount());
		stored.moveToFirst();
		// One row holds an HTML and a CSV text for seconds (1000), minutes (60000) and
		// milliseconds (1).
		assertEquals(preview.generateHTMLTable(twoLaps, 1000), stored.getString(stored.getColumnIndex(DBAdapter.KEY_HTML_SEG)));
		assertEquals(preview.generateLapsCSV(twoLaps, 1000), stored.getString(stored.getColumnIndex(DBAdapter.KEY_CSV_SEG)));
		assertEquals(preview.generateHTMLTable(twoLaps, 60000), stored.getString(stored.getColumnIndex(DBAdapter.KEY_HTML_MIN)));
		assertEquals(preview.generateLapsCSV(twoLaps, 60000), stored.getString(stored.getColumnIndex(DBAdapter.KEY_CSV_MIN)));
		assertEquals(preview.generateHTMLTable(twoLaps, 1), stored.getString(stored.getColumnIndex(DBAdapter.KEY_HTML_MIL)));
		assertEquals(preview.generateLapsCSV(twoLaps, 1), stored.getString(stored.getColumnIndex(DBAdapter.KEY_CSV_MIL)));
		// The date is stored as year-month-day and a 24-hour time to the second.
		assertTrue(stored.getString(stored.getColumnIndex(DBAdapter.KEY_DATE)).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		ArrayList<String[]> oneLap = laps(new String[] {"1000", "2000"});
		// A single lap takes the check-by-check table instead, in its stored texts too; the new
		// registry is the last row.
		preview = preview(oneLap);
		assertEquals(preview.generateSimpleLapHTMLTable(oneLap, 1000), page(preview.webViewTable));
		stored = storedRegistries();
		stored.moveToLast();
		assertEquals(preview.generateSimpleLapCSV(oneLap, 60000), stored.getString(stored.getColumnIndex(DBAdapter.KEY_CSV_MIN)));
	}

	/** The options menu as the activity fills it when it opens. */
	static Menu optionsMenu(android.app.Activity activity) {
		// The PopupMenu only supplies an empty Menu object; the activity's own onCreateOptionsMenu
		// fills it and sets which unit is checked.
		Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	@Test
	public void unitMenuRedrawsTheTableAndChecksTheUnitInForce() {
		ArrayList<String[]> twoLaps = laps(new String[] {"1000"}, new String[] {"3000"});
		PreviewActivity preview = preview(twoLaps);
		// Seconds is checked when no unit is stored, and the check follows each menu choice.
		assertTrue(optionsMenu(preview).findItem(R.id.sub_seconds).isChecked());
		shadowOf(preview).clickMenuItem(R.id.sub_minutes);
		assertEquals(preview.generateHTMLTable(twoLaps, 60000), page(preview.webViewTable));
		assertTrue(optionsMenu(preview).findItem(R.id.sub_minutes).isChecked());
		shadowOf(preview).clickMenuItem(R.id.sub_milliseconds);
		assertEquals(preview.generateHTMLTable(twoLaps, 1), page(preview.webViewTable));
	}

	/** Save/Send's promo, 240 by 285 dp; returns its image. */
	static ImageView promoAfterSaveSend(android.app.Activity activity) {
		shadowOf(activity).clickMenuItem(R.id.mnu_savesend);
		PopupWindow promo = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(promo.isShowing());
		float density = activity.getResources().getDisplayMetrics().density;
		// Sizes are dp times density, cut to int: at hdpi 285 × 1.5 = 427.5 gives 427.
		assertEquals((int) (density * 240), promo.getWidth());
		assertEquals((int) (density * 285), promo.getHeight());
		return (ImageView) promo.getContentView().findViewById(R.id.email_Content);
	}

	/** Closes the promo; its slide show stops with it. */
	static void dismissPromoStopsTheSlideShow(ImageView image) throws InterruptedException {
		int shown = shownImage(image);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		// 2100 ms is past one 2 s period of the slide show; idling the looper then runs any image
		// change it posted.
		Thread.sleep(2100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, shownImage(image));
	}

	static int shownImage(ImageView image) {
		// The resource id the shown drawable was made from.
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void saveSendShowsThePromoInsteadOfAnExport() throws InterruptedException {
		RuntimeEnvironment.setQualifiers("hdpi");
		PreviewActivity preview = preview(laps(new String[] {"1000"}));
		ImageView image = promoAfterSaveSend(preview);
		// No export activity starts, and the first slide is export_email.
		assertNull(shadowOf(preview).getNextStartedActivity());
		assertEquals(R.drawable.export_email, shownImage(image));
		// The slide show runs on a java.util.Timer: 500 ms, then every 2 s.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.csv_file, shownImage(image));
		Thread.sleep(2000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.csv_file1, shownImage(image));

		// A click first asks for the store app's page for this package.
		image.performClick();
		assertEquals(Uri.parse("market://details?id=com.dallerio.taktiming"), shadowOf(preview).getNextStartedActivity().getData());

		// With no store app, the store's web page opens.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// With checkActivities(true), starting an intent that no activity resolves fails, so the
		// store intent now fails; a made-up browser is registered so the web intent resolves and
		// starts.
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.dallerio.taktiming"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
		image.performClick();
		assertEquals(web.getData(), shadowOf(preview).getNextStartedActivity().getData());
		dismissPromoStopsTheSlideShow(image);
	}
}
