/*
 * Checks the preview's CSV and HTML generators on small laps whose averages, minima, maxima and
 * totals are worked by hand.
 */
package com.dallerio.trial.taktiming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules that the preview's tables follow, checked on hand-worked figures. */
@RunWith(RobolectricTestRunner.class)
public class TableRulesTest {

	/**
	 * Built but not created, since the generators need no lifecycle.
	 */
	private final PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).get();

	private static void assertHas(String table, String... parts) {
		for (String part : parts)
			assertTrue(part + " missing from\n" + table, table.contains(part));
	}

	@Test
	public void lapsTablesAverageOverTheLapCountAndMarkMissingSplits() throws Exception {
		// Lap 2 lacks split 3: its cell is "-" and the split's average still divides by both laps.
		ArrayList<String[]> laps = PreviewActivityTest.laps(new String[] {"1000", "1501", "3000"}, new String[] {"2000", "1000"});
		// Averages are whole milliseconds: split 2 is (1501 + 1000) / 2 = 1250, shown as 1.25.
		// MinCT and MaxCT sum the per-split minima (1000 + 1000 + 3000 = 5000) and maxima (2000 +
		// 1501 + 3000 = 6501), and the missing split is left out of split 3's min and max.
		assertEquals(",Samples,\n"
				+ "Splits,Lap 1,Lap 2,Average,Min,Max,\n"
				+ "Split 1,1.00,2.00,1.50,1.00,2.00,\n"
				+ "Split 2,1.50,1.00,1.25,1.00,1.50,\n"
				+ "Split 3,3.00,-,1.50,3.00,3.00,\n"
				+ "Total,5.50,3.00,\n \n"
				+ "AverageCT,4.25,\n"
				+ "MaxCT,6.50,\n"
				+ "MinCT,5.00,\n", preview.generateLapsCSV(laps, 1000));

		// At unit 1 the same figures appear in milliseconds, where the whole-millisecond average
		// shows as 1250.00.
		String html = preview.generateHTMLTable(laps, 1);
		assertHas(html, "<th>Lap 2</th>", "<td class=\"split\">Split 3</td> \n<td>3000.00</td> \n<td>-</td> \n"
				+ "<td class=\"AMM\">1500.00</td> \n<td class=\"AMM\">3000.00</td> \n<td class=\"AMM\">3000.00</td>",
				"<td class=\"AMM\">1250.00</td> \n<td class=\"AMM\">1000.00</td> \n<td class=\"AMM\">1501.00</td>",
				"<td class=\"total\">5501.00</td> \n<td class=\"total\">3000.00</td>",
				"AverageCT</td> \n<td class=\"CTnumbers\">4250.00</td>",
				"MaxCT</td> \n<td class=\"CTnumbers\">6501.00</td>",
				"MinCT</td> \n<td class=\"CTnumbers\">5000.00</td>");
	}

	@Test
	public void singleLapTablesTotalAndAverageItsChecks() throws Exception {
		ArrayList<String[]> lap = PreviewActivityTest.laps(new String[] {"2000", "1000", "4000"});
		// Average 7000 / 3 = 2333 ms gives 2.33.
		assertEquals(",Samples,\n"
				+ "Checks,Times,\n"
				+ "Check 1,2.00, \n"
				+ "Check 2,1.00, \n"
				+ "Check 3,4.00, \n"
				+ "Total,7.00,\n \n"
				+ "Average,2.33,\n"
				+ "Max,4.00,\n"
				+ "Min,1.00,\n", preview.generateSimpleLapCSV(lap, 1000));

		// In minutes, 4000 / 60000 = 0.0667 rounds to 0.07, and 7000, 2333 and 1000 ms give 0.12,
		// 0.04 and 0.02.
		String html = preview.generateSimpleLapHTMLTable(lap, 60000);
		assertHas(html, "<th>Checks</th>", "<td class=\"split\">Check 3</td><td>0.07</td>",
				"<td class=\"total\">Total</td> \n<td class=\"total\">0.12</td>",
				"Average</td> \n<td class=\"CTnumbers\">0.04</td>",
				"Max</td> \n<td class=\"CTnumbers\">0.07</td>",
				"Min</td> \n<td class=\"CTnumbers\">0.02</td>");
	}
}
