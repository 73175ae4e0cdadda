/*
 * Drives the simple, manual and takt-time screens from the start screen, clicking their buttons
 * after moving SystemClock by set amounts, then reads each table row as lap, split, time and
 * total. Each run is checked against the laps handed to the preview, and pause then resume stands
 * for coming back from it, after which the screen starts afresh. Other tests cover the takt-time
 * setup grid, the stored unit and time spent away while running.
 */
package com.dallerio.trial.taktiming;

import static com.dallerio.trial.taktiming.Screens.click;
import static com.dallerio.trial.taktiming.Screens.row;
import static com.dallerio.trial.taktiming.Screens.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.View;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class TimingScreensTest {

	@Before
	public void framesWaitForTheClock() {
		// Otherwise each redraw moves SystemClock on by a frame and the times drift.
		ShadowChoreographer.setPaused(true);
	}

	@SuppressWarnings("unchecked")
	private static String[][] lapsSentToPreview(android.app.Activity screen) {
		// Starts the preview the screen asked for and reads back its lapsData extra, one array per
		// lap of split times in milliseconds.
		PreviewActivity preview = Screens.follow(screen, PreviewActivity.class).get();
		return ((ArrayList<String[]>) preview.getIntent().getSerializableExtra("lapsData")).toArray(new String[0][]);
	}

	@Test
	public void simpleModeChecksSplitsAndStartsAfreshAfterThePreview() {
		ActivityController<SimpleModeActivity> controller =
				Screens.follow(Screens.main(), R.id.btnSimpleMode, SimpleModeActivity.class);
		SimpleModeActivity simple = controller.get();
		// Before Start, Check is disabled and adds no row.
		click(simple, R.id.btnCheck, 1000);
		assertEquals(0, simple.timesTable.getChildCount());
		assertFalse(simple.btnCheck.isEnabled());

		click(simple, R.id.btnStartStop, 0);
		assertTrue(simple.btnCheck.isEnabled());
		click(simple, R.id.btnCheck, 2000);
		click(simple, R.id.btnCheck, 3000);
		// Stop also records the last split, so 1500 ms after the second check gives a third row;
		// totals run on as 2.00, 5.00, 6.50.
		click(simple, R.id.btnStartStop, 1500);
		assertEquals("1 1 2.00 2.00", row(simple.timesTable, 0));
		assertEquals("1 2 3.00 5.00", row(simple.timesTable, 1));
		assertEquals("1 3 1.50 6.50", row(simple.timesTable, 2));
		assertTrue(shown(simple.timesTableHeader));
		assertArrayEquals(new String[][] {{"2000", "3000", "1500"}}, lapsSentToPreview(simple));

		// Pause then resume, as on coming back from the preview, clears the table and hides its
		// header; the next run starts at lap 1.
		controller.pause().resume();
		assertEquals(0, simple.timesTable.getChildCount());
		assertFalse(shown(simple.timesTableHeader));
		click(simple, R.id.btnStartStop, 0);
		click(simple, R.id.btnStartStop, 700);
		assertEquals("1 1 0.70 0.70", row(simple.timesTable, 0));
	}

	@Test
	public void manualModeClosesLapsAndClearsTheTotalAfterThePreview() {
		ActivityController<ManualModeActivity> controller =
				Screens.follow(Screens.main(), R.id.btnManualMode, ManualModeActivity.class);
		ManualModeActivity manual = controller.get();
		click(manual, R.id.btnStartStop, 0);
		click(manual, R.id.btnSplit, 1000);
		// Lap records the lap's last split and closes it, Stop records lap 2's last split, and
		// totals carry across laps up to 7.00.
		click(manual, R.id.btnLap, 2000);
		click(manual, R.id.btnSplit, 1500);
		click(manual, R.id.btnStartStop, 2500);
		assertEquals("1 1 1.00 1.00", row(manual.timesTable, 0));
		assertEquals("1 2 2.00 3.00", row(manual.timesTable, 1));
		assertEquals("2 1 1.50 4.50", row(manual.timesTable, 2));
		assertEquals("2 2 2.50 7.00", row(manual.timesTable, 3));
		assertArrayEquals(new String[][] {{"1000", "2000"}, {"1500", "2500"}}, lapsSentToPreview(manual));

		controller.pause().resume();
		assertEquals(0, manual.timesTable.getChildCount());
		click(manual, R.id.btnStartStop, 0);
		click(manual, R.id.btnStartStop, 500);
		assertEquals("1 1 0.50 0.50", row(manual.timesTable, 0));
	}

	@Test
	public void taktTimeSetupDrawsTheEmptyGridSwitchesAndHandsOnItsSize() {
		SettimestabledimentionsActivity setup =
				Screens.follow(Screens.main(), R.id.btnTaktTimeMode, SettimestabledimentionsActivity.class).get();
		// The pickers allow at least 1 lap and up to 1000 splits; the result area stays hidden
		// until a value changes.
		assertEquals(1, setup.npLaps.getMinValue());
		assertEquals(1000, setup.npSplits.getMaxValue());
		View result = setup.findViewById(R.id.lblRslt);
		assertFalse(shown(result));

		setup.npLaps.setValue(3);
		// setValue does not call the listener, so the test calls it by hand.
		shadowOf(setup.npLaps).getOnValueChangeListener().onValueChange(setup.npLaps, 1, 3);
		assertTrue(shown(result));
		assertTrue(shown(setup.webViewTable));
		String grid = Screens.page(setup.webViewTable);
		assertTrue(grid.contains("<th>Lap 3</th>") && grid.contains("Split 1") && !grid.contains("Split 2"));
		assertTrue(grid.contains("AverageCT"));

		// Switch swaps the two picker values, turning 3 laps of 1 split into 1 lap of 3 checks.
		clickLabelled(setup, "Switch");
		assertEquals(1, setup.npLaps.getValue());
		assertEquals(3, setup.npSplits.getValue());
		grid = Screens.page(setup.webViewTable);
		assertTrue(grid.contains("<th>Checks</th>") && grid.contains("Check 3") && !grid.contains("Lap 1"));

		clickLabelled(setup, "Start");
		// Start hands both sizes on to the takt-time screen.
		TaktTimeModeActivity takt = Screens.follow(setup, TaktTimeModeActivity.class).get();
		assertEquals(1, takt.maxLap);
		assertEquals(3, takt.maxSplit);
	}

	private static void clickLabelled(android.app.Activity activity, String label) {
		ArrayList<View> found = new ArrayList<>();
		// The text match is by containment, ignoring case, so exactly one view may carry the
		// label.
		activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		found.get(0).performClick();
	}

	private static ActivityController<TaktTimeModeActivity> taktTime(int laps, int splits) {
		SettimestabledimentionsActivity setup =
				Screens.follow(Screens.main(), R.id.btnTaktTimeMode, SettimestabledimentionsActivity.class).get();
		// Values set this way reach Start without the listener's redraw.
		setup.npLaps.setValue(laps);
		setup.npSplits.setValue(splits);
		clickLabelled(setup, "Start");
		return Screens.follow(setup, TaktTimeModeActivity.class);
	}

	@Test
	public void taktTimeModeClosesLapsAtTheirLastCheckAndEndsOnTheLastOne() {
		ActivityController<TaktTimeModeActivity> controller = taktTime(2, 2);
		TaktTimeModeActivity takt = controller.get();
		click(takt, R.id.btnStartStop, 0);
		// Each lap ends at its second check, and the fourth check ends the run with no Stop;
		// totals go 1.00, 3.00, 4.50, 5.00.
		click(takt, R.id.btnCheck, 1000);
		click(takt, R.id.btnCheck, 2000);
		click(takt, R.id.btnCheck, 1500);
		click(takt, R.id.btnCheck, 500);
		assertEquals("1 1 1.00 1.00", row(takt.timesTable, 0));
		assertEquals("1 2 2.00 3.00", row(takt.timesTable, 1));
		assertEquals("2 1 1.50 4.50", row(takt.timesTable, 2));
		assertEquals("2 2 0.50 5.00", row(takt.timesTable, 3));
		assertFalse(takt.started);
		assertArrayEquals(new String[][] {{"1000", "2000"}, {"1500", "500"}}, lapsSentToPreview(takt));

		controller.pause().resume();
		assertEquals(0, takt.timesTable.getChildCount());
		click(takt, R.id.btnStartStop, 0);
		click(takt, R.id.btnCheck, 700);
		// Stop before the plan is done records its own split and sends only the laps reached.
		click(takt, R.id.btnStartStop, 300);
		assertEquals("1 1 0.70 0.70", row(takt.timesTable, 0));
		assertEquals("1 2 0.30 1.00", row(takt.timesTable, 1));
		assertArrayEquals(new String[][] {{"700", "300"}}, lapsSentToPreview(takt));
	}

	@Test
	public void theScreensShowTimesInTheStoredUnit() {
		PreferencesHelper prefs = new PreferencesHelper(RuntimeEnvironment.getApplication());
		// A unit of 1 shows milliseconds and 60000 shows minutes: 90000 ms is 1.50 and 30000 ms is
		// 0.50. Each unit is saved before its screen opens.
		prefs.saveTimeUnit(1);
		SimpleModeActivity simple = Screens.follow(Screens.main(), R.id.btnSimpleMode, SimpleModeActivity.class).get();
		click(simple, R.id.btnStartStop, 0);
		click(simple, R.id.btnStartStop, 1234);
		assertEquals("1 1 1234.00 1234.00", row(simple.timesTable, 0));

		prefs.saveTimeUnit(60000);
		ManualModeActivity manual = Screens.follow(Screens.main(), R.id.btnManualMode, ManualModeActivity.class).get();
		click(manual, R.id.btnStartStop, 0);
		click(manual, R.id.btnStartStop, 90000);
		assertEquals("1 1 1.50 1.50", row(manual.timesTable, 0));
		TaktTimeModeActivity takt = taktTime(1, 1).get();
		click(takt, R.id.btnStartStop, 0);
		click(takt, R.id.btnCheck, 30000);
		assertEquals("1 1 0.50 0.50", row(takt.timesTable, 0));
	}

	@Test
	public void awayAndBackWhileRunningCountsTheTimeAway() throws InterruptedException {
		ActivityController<SimpleModeActivity> controller =
				Screens.follow(Screens.main(), R.id.btnSimpleMode, SimpleModeActivity.class);
		SimpleModeActivity simple = controller.get();
		click(simple, R.id.btnStartStop, 0);
		controller.pause();
		// Under Robolectric SystemClock stands still while the wall clock runs on.
		Thread.sleep(300);
		controller.resume();
		// Only the wall clock moved while paused, so the chronometer base must have been pushed
		// back by at least the 300 ms away.
		assertTrue(SystemClock.elapsedRealtime() - simple.chrono.getBase() >= 300);
	}
}
