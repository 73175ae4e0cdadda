/*
 * Drives the history screen, reached through the start screen's history button, over two
 * registries stored before each test. Every stored text is a unit prefix plus the registry date,
 * so a loaded page tells both which registry and which unit are shown. The tests cover tapping a
 * row, the title that leads back to the list, deleting by long press, exporting a CSV by mail, the
 * stored unit and tablet detection. Taps and title clicks idle the main looper for a second so the
 * slide animations end before the checks.
 */
package com.dallerio.trial.taktiming;

import static com.dallerio.trial.taktiming.Screens.page;
import static com.dallerio.trial.taktiming.Screens.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ChronoHistoryActivityTest {

	static final String FIRST = "2026-01-02 10:00:00", SECOND = "2026-01-02 11:30:00";

	@Before
	public void storeTwoRegistries() {
		// Arguments go in pairs of HTML and CSV for minutes, seconds and milliseconds, then the
		// date.
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		for (String date : new String[] {FIRST, SECOND})
			db.insertTaktRegistry("min " + date, "csv min " + date, "sec " + date, "csv sec " + date,
					"ms " + date, "csv ms " + date, date);
		db.close();
	}

	/**
	 * Goes through the real start screen rather than building the history screen directly, so the
	 * intent it gets is the one the button sends.
	 */
	static ChronoHistoryActivity history() {
		return Screens.follow(Screens.main(), R.id.btnChronoHistory, ChronoHistoryActivity.class).get();
	}

	static String rowDate(ListView list, int position) {
		// Builds the row view straight from the adapter, with no layout pass, and reads its date
		// label.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.txtRegistryDate)).getText().toString();
	}

	/** Taps a row and lets the slide animations run out. */
	static void tap(ChronoHistoryActivity history, int position) {
		shadowOf(history.mlistView).performItemClick(position);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	static void tapTitle(ChronoHistoryActivity history) {
		history.txtHistoryView.performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	@Test
	public void tappedRegistryShowsInTheChosenUnitAndTheTitleBringsTheListBack() throws InterruptedException {
		// At hdpi the density is 1.5, so the promo's 240 by 285 dp come to 360 by 427 pixels in
		// promoAfterSaveSend.
		RuntimeEnvironment.setQualifiers("hdpi");
		ChronoHistoryActivity history = history();
		assertEquals(2, history.mlistView.getAdapter().getCount());
		assertEquals(SECOND, rowDate(history.mlistView, 1));
		// Nothing is selected yet: the unit menu loads no page and Save/Send opens no popup.
		shadowOf(history).clickMenuItem(R.id.sub_minutes);
		shadowOf(history).clickMenuItem(R.id.mnu_savesend);
		assertNull(shadowOf(history.webViewRegistry).getLastLoadDataWithBaseURL());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

		tap(history, 0);
		// With no stored unit, the seconds text is shown first.
		assertEquals("sec " + FIRST, page(history.webViewRegistry));
		assertEquals("<- History Selection", history.txtHistoryView.getText().toString());
		assertFalse(shown(history.mlistView));
		// A unit change reloads the selected registry in that unit.
		shadowOf(history).clickMenuItem(R.id.sub_minutes);
		assertEquals("min " + FIRST, page(history.webViewRegistry));

		tapTitle(history);
		assertEquals("Chrono History:", history.txtHistoryView.getText().toString());
		assertTrue(shown(history.mlistView));
		shadowOf(history).clickMenuItem(R.id.mnu_savesend);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

		tap(history, 1);
		// The minutes choice carries over to the next registry tapped.
		assertEquals("min " + SECOND, page(history.webViewRegistry));
		assertTrue(shown(history.findViewById(R.id.layoutWebViewRegistry)));
		shadowOf(history).clickMenuItem(R.id.sub_milliseconds);
		assertEquals("ms " + SECOND, page(history.webViewRegistry));
		// Save/Send on a shown registry opens the promo popup, not an export screen.
		ImageView promo = PreviewActivityTest.promoAfterSaveSend(history);
		assertEquals(R.drawable.export_email, PreviewActivityTest.shownImage(promo));
		assertNull(shadowOf(history).getNextStartedActivity());
		PreviewActivityTest.dismissPromoStopsTheSlideShow(promo);
	}

	private static AlertDialog longPress(ChronoHistoryActivity history, int position) {
		ListView list = history.mlistView;
		// Calls the listener directly, passing the position also as the row id, and returns the
		// confirmation it opened.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void longPressRemovesARegistryOnlyOnOk() {
		ChronoHistoryActivity history = history();
		AlertDialog ask = longPress(history, 0);
		assertEquals("Are you sure you want to remove " + FIRST + " from registry?", shadowOf(ask).getMessage().toString());
		// Cancel leaves both rows in place.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(2, history.mlistView.getAdapter().getCount());
		// The unit menu then finds the long-pressed registry.
		shadowOf(history).clickMenuItem(R.id.sub_seconds);
		assertEquals("sec " + FIRST, page(history.webViewRegistry));

		// OK removes the row from the list and from the database.
		longPress(history, 0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, history.mlistView.getAdapter().getCount());
		assertEquals(SECOND, rowDate(history.mlistView, 0));
		// A fresh adapter reads the table itself, not the list.
		assertEquals(1, new DBAdapter(history).open().getAllTaktRegistries().getCount());
		// The deleted registry is no longer selected.
		shadowOf(history).clickMenuItem(R.id.sub_minutes);
		assertEquals("sec " + FIRST, page(history.webViewRegistry));
		// A tap after the dialog, closed with the back key, shows the registry again.
		longPress(history, 0).cancel();
		ShadowLooper.idleMainLooper();
		tap(history, 0);
		assertEquals("sec " + SECOND, page(history.webViewRegistry));
	}

	/**
	 * sendMail writes the CSV of the shown unit to external storage, keeps its path in FilePath
	 * and starts a chooser around an ACTION_SEND that attaches the file.
	 */
	@Test
	public void exportWritesTheCsvInTheShownUnitAndMailsItToTheStoredAddress() throws Exception {
		new PreferencesHelper(RuntimeEnvironment.getApplication()).saveEmail("study@example.com");
		ChronoHistoryActivity history = history();
		tap(history, 1);
		shadowOf(history).clickMenuItem(R.id.sub_minutes);
		history.sendMail();

		// The file lives in a TaktTiming folder, and its name holds the registry date inside
		// single quotes.
		File csv = new File(Environment.getExternalStorageDirectory(), "TaktTiming/taktming'" + SECOND + "'.csv");
		assertEquals(csv.getPath(), history.FilePath);
		assertEquals("csv min " + SECOND, new String(Files.readAllBytes(csv.toPath()), "UTF-8"));
		Intent chooser = shadowOf(history).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("application/csv", mail.getType());
		assertArrayEquals(new String[] {"study@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Taktming File", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("CSV file"));
		assertEquals(Uri.parse("file://" + csv.getPath()), mail.getParcelableExtra(Intent.EXTRA_STREAM));

		shadowOf(history).clickMenuItem(R.id.sub_seconds);
		// The name depends only on the registry date, so saving again after a unit change
		// overwrites the same file with the seconds CSV.
		history.saveFile();
		assertEquals("csv sec " + SECOND, new String(Files.readAllBytes(csv.toPath()), "UTF-8"));
	}

	@Test
	public void storedMinutesOpenThePreviewAndTheHistoryInMinutes() {
		// 60000 ms per unit means minutes.
		new PreferencesHelper(RuntimeEnvironment.getApplication()).saveTimeUnit(60000);
		java.util.ArrayList<String[]> laps = PreviewActivityTest.laps(new String[] {"30000"});
		// Opening the preview stores a third registry; row 0 stays the first one stored above.
		PreviewActivity preview = PreviewActivityTest.preview(laps);
		assertEquals(preview.generateSimpleLapHTMLTable(laps, 60000), page(preview.webViewTable));
		ChronoHistoryActivity history = history();
		// The stored unit also decides which unit item the history checks and which text a tap
		// shows.
		assertTrue(PreviewActivityTest.optionsMenu(history).findItem(R.id.sub_minutes).isChecked());
		tap(history, 0);
		assertEquals("min " + FIRST, page(history.webViewRegistry));
	}

	@Test
	public void aScreenOfSixInchesOrMoreIsATablet() {
		assertFalse(history().isTablet());
		// The default qualifiers give no tablet; a 600 by 960 dp screen makes one.
		RuntimeEnvironment.setQualifiers("w600dp-h960dp");
		assertTrue(history().isTablet());
	}
}
