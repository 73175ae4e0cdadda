/*
 * Shows a table of lap timings passed in by the launching screen, stores HTML and CSV versions of
 * it, and offers a promotional popup. onCreate reads the laps from the Intent and builds six
 * reports, HTML and CSV in minutes, seconds and milliseconds, through either the full per-lap
 * generators (two or more laps) or the single-lap generators. It stores all six in DBAdapter under
 * a timestamp, then renders the HTML for the current timeUnit in a WebView. The options menu
 * changes timeUnit and re-renders, or opens the popup, whose slide show is driven by a Timer that
 * the popup's dismiss listener and onDestroy both cancel.
 */
package com.dallerio.trial.taktiming;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreviewActivity extends Activity {
	/**
	 * Built while the Activity is being constructed; only the open, insert and close calls in
	 * onCreate use it.
	 */
	final DBAdapter db = new DBAdapter(this);
	WebView webViewTable;

	/**
	 * One String[] per lap, and one decimal long per split in each array; every generator parses
	 * the splits with Long.valueOf/Double.valueOf, so a non-numeric entry throws
	 * NumberFormatException.
	 */
	ArrayList<String[]> lapsData = new ArrayList<String[]>();
	/**
	 * Pre-rendered tables for divisors 60000 (MIN), 1000 (SEG) and 1 (MIL); they are only written
	 * to the database, and the WebView regenerates its HTML on demand instead.
	 */
	String HTML_MIN_Content, HTML_SEG_Content, HTML_MIL_Content;
	String selectedRegistry;
	/**
	 * CSV counterparts of the HTML fields, produced with the same three divisors.
	 */
	String CSV_MIN_Content, CSV_SEG_Content, CSV_MIL_Content;
	PreferencesHelper Prefs;
	/**
	 * Divisor applied to every raw split before it is printed with two decimals: 1 for
	 * milliseconds, 1000 for seconds, 60000 for minutes, matching the three menu items.
	 */
	int timeUnit;
	String eMail;
	String TAG = "PreviewActivity";
	/**
	 * Shared by showPromo, which creates and schedules it, and by the popup's dismiss listener and
	 * onDestroy, which cancel it; each showPromo call replaces the reference.
	 */
	Timer timer;
	TimerTask task;
	ImageView slidingimage;
	/**
	 * Slide-show frames, cycled by AnimateandSlideShow through currentimageindex modulo the array
	 * length.
	 */
	private int[] IMAGE_IDS = { R.drawable.export_email, R.drawable.csv_file,
			R.drawable.csv_file1, R.drawable.csv_file2, R.drawable.csv_file3,
			R.drawable.csv_file4 };
	/**
	 * Never reset, so a second popup resumes the cycle where the previous one stopped.
	 */
	public int currentimageindex = 0;

	/**
	 * Builds all report variants, saves them once per creation, then sets up the WebView; the
	 * database insert happens before any view lookup, so it runs even if the preview is never
	 * shown.
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);
		// The cast trusts the caller to put an ArrayList<String[]> under "lapsData".
		lapsData = (ArrayList<String[]>) getIntent().getSerializableExtra(
				"lapsData");
		JSONObject json = new JSONObject();
		try {
			json.put("uniqueArrays", new JSONArray(lapsData));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		DateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");

		Calendar cal = Calendar.getInstance();
		// The same formatter and Calendar instant are reused for the database timestamp, so
		// selectedRegistry and the stored row carry the same text.
		selectedRegistry = dateFormat.format(cal.getTime());
		// ************* Convert it to HTML and CSV
		try {
			// A single lap is reported as a vertical list of checks; with two or more laps the
			// report becomes a split-by-lap grid.
			if (lapsData.size() == 1) {
				HTML_SEG_Content = generateSimpleLapHTMLTable(lapsData, 1000);
				CSV_SEG_Content = generateSimpleLapCSV(lapsData, 1000);
				HTML_MIN_Content = generateSimpleLapHTMLTable(lapsData, 60000);
				CSV_MIN_Content = generateSimpleLapCSV(lapsData, 60000);
				HTML_MIL_Content = generateSimpleLapHTMLTable(lapsData, 1);
				CSV_MIL_Content = generateSimpleLapCSV(lapsData, 1);
			} else {
				HTML_SEG_Content = generateHTMLTable(lapsData, 1000);
				CSV_SEG_Content = generateLapsCSV(lapsData, 1000);
				HTML_MIN_Content = generateHTMLTable(lapsData, 60000);
				CSV_MIN_Content = generateLapsCSV(lapsData, 60000);
				HTML_MIL_Content = generateHTMLTable(lapsData, 1);
				CSV_MIL_Content = generateLapsCSV(lapsData, 1);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The insert sits between open and close so the connection is held only for this one
		// write.
		db.open();
		db.insertTaktRegistry(HTML_MIN_Content, CSV_MIN_Content,
				HTML_SEG_Content, CSV_SEG_Content, HTML_MIL_Content,
				CSV_MIL_Content,
				dateFormat.format(cal.getTime()));
		db.close();

		webViewTable = (WebView) findViewById(R.id.previewWeb);
		Prefs = new PreferencesHelper(getApplicationContext());
		// Read after the reports are built because it only affects what the WebView shows, not
		// what was stored.
		timeUnit = Prefs.getTimeUnit(1000);
		updateWebView();
	}

	/**
	 * Regenerates the HTML at the current timeUnit instead of reusing the stored strings, so any
	 * divisor works here; with a null base URL, relative links in the page would not resolve.
	 */
	private void updateWebView() {
		Log.e("time Unit", String.valueOf(timeUnit));
		if (lapsData.size() == 1) {
			webViewTable.loadDataWithBaseURL(null,
					generateSimpleLapHTMLTable(lapsData, timeUnit),
					"text/html", "utf-8", null);
		} else {
			webViewTable.loadDataWithBaseURL(null,
					generateHTMLTable(lapsData, timeUnit), "text/html",
					"utf-8", null);
		}
	}

	/**
	 * This method is used to create a String in HTML table format of the laps
	 * (one column per lap, with average, min and max per split)
	 */
	public String generateHTMLTable(List<String[]> laps, int timeUnit) {

		String html = "<!DOCTYPE html> \n"
				+ "<html> \n"
				+ "<head> \n"
				+ "<style>\n"
				+ "table.takttime, th,td\n"
				+ "{\n"
				+ "border:1px solid black;\n"
				+ "border-collapse:collapse;\n"
				+ "empty-cells:hide;\n"
				+ "}\n"
				+ "table.takttime tr:nth-of-type(odd) { background: #eee; }\n"
				+ "table.takttime th,td\n" + "{\n" + "width:70px;\n"
				+ "height:30px;\n" + "padding:5px;\n" + "}\n"
				+ "table.takttime th \n" + "{\n"
				+ "background-color:#2d6be8;\n" + "color:white;\n" + "}\n"
				+ ".split\n" + "{\n" + "background-color:#B5B1B1;\n" + "}\n"
				+ ".total\n" + "{\n" + "background-color:#000000;\n"
				+ "color:white;\n" + "}\n"
				+ "table.takttime th.AMM, .AMM\n" + "{\n" + "width:70px;\n"
				+ "background-color:#27406a;\n" + "color:white;\n" + "}\n"
				+ ".CTs\n" + "{\n" + "background-color:#000000;\n"
				+ "color:white;\n" + "}\n" + ".CTtext\n" + "{\n"
				+ "width: 100px;\n" + "}\n" + ".CTnumbers\n" + "{\n"
				+ "width: 100px;\n" + "}\n" + "</style>  \n" + "</head> \n"
				+ "<body> \n" + "<table class=\"takttime\"> \n";

		// cntrLap numbers the header columns, and mostSplits becomes the longest lap's length,
		// which sets how many split rows are drawn.
		int cntrLap = 0;
		int mostSplits = 0;

		long AverageCT = 0;
		long MinCT = 0;
		long MaxCT = 0;
		html += "<thead><tr> \n" + "<th>Splits</th> \n";

		for (String[] lap : laps) {
			cntrLap++;
			html += "<th>Lap " + String.valueOf(cntrLap) + "</th> \n";
			if (mostSplits < lap.length) {
				mostSplits = lap.length;
			}
		}

		html += "<th class =\"AMM\">Average</th> \n"
				+ "<th class =\"AMM\">Min</th> \n"
				+ "<th class =\"AMM\">Max</th> \n" + "</tr> </thead>\n";

		// Each row i collects the i-th split of every lap; laps shorter than i+1 get a "-" cell
		// and add nothing to the sums.
		for (int i = 0; i < mostSplits; i++) {
			long Min = 0, Max = 0;
			long sumSplit = 0;
			html += "<tbody><tr> \n" + "<td class=\"split\">" + "Split "
					+ String.valueOf(i + 1) + "</td> \n";
			for (String[] lap : laps) {
				if (i < lap.length) {
					// The cell value is a double division, e.g. 1500 with timeUnit 1000 prints
					// "1.50", while at 60000 it prints "0.03".
					double timeValue = Double.valueOf(lap[i]) / timeUnit;
					html += "<td>" + String.format("%.2f", timeValue)
							+ "</td> \n";
					long splitVal = Long.valueOf(lap[i]);
					sumSplit += splitVal;
					// Zero doubles as "not yet set", so the first split in a row seeds both Min
					// and Max, and a split of exactly 0 is replaced as soon as another split in
					// the row arrives.
					if (Min == 0) {
						Min = splitVal;
					}
					if (Max == 0) {
						Max = splitVal;
					}
					if (Max < splitVal) {
						Max = splitVal;
					}
					if (Min > splitVal) {
						Min = splitVal;
					}
				} else {
					html += "<td>-</td> \n";
				}
			}
			// Integer division by the number of all laps, including those showing "-": for splits
			// 1000 and 2000 plus one missing lap, the average is 3000 / 3 = 1000.
			long Average = (sumSplit / laps.size());
			AverageCT += Average;
			MinCT += Min;
			MaxCT += Max;
			html += "<td class=\"AMM\">"
					+ String.format("%.2f",
							Double.valueOf(Average) / timeUnit)
					+ "</td> \n";
			html += "<td class=\"AMM\">"
					+ String.format("%.2f",
							Double.valueOf(Min) / timeUnit) + "</td> \n";
			html += "<td class=\"AMM\">"
					+ String.format("%.2f",
							Double.valueOf(Max) / timeUnit) + "</td> \n";
			html += "</tr> \n";

		}
		// Each lap's total sums its own splits only, independently of mostSplits.
		html += "<tr> \n" + "<td class=\"total\">Total</td> \n";
		for (String[] lap : laps) {
			long sumSplit = 0;
			for (String splitVal : lap) {
				sumSplit = sumSplit + Long.valueOf(splitVal);
			}
			html += "<td class=\"total\">"
					+ String.format("%.2f",
							Double.valueOf(sumSplit) / timeUnit) + "</td> \n";
		}
		html += "</tr></tbody> \n";
		html += "</table> \n";
		html += "</br> \n";
		html += "</br> \n";
		// The cycle figures add up the per-row values: laps {1000,2000} and {3000} give row
		// averages 2000 and 1000, so AverageCT is 3000, MinCT 1000+2000=3000 and MaxCT
		// 3000+2000=5000, printed as 3.00, 3.00 and 5.00 at unit 1000.
		html += "<table class=\"CTs\"> \n" + "<tr> \n"
				+ "<td class=\"CTtext\">AverageCT</td> \n"
				+ "<td class=\"CTnumbers\">" + String.format("%.2f",
				Double.valueOf(AverageCT) / timeUnit) + "</td> \n"
				+ "</tr> \n" + "<tr> \n"
				+ "<td class=\"CTtext\">MaxCT</td> \n"
				+ "<td class=\"CTnumbers\">"
				+ String.format("%.2f", Double.valueOf(MaxCT) / timeUnit)
				+ "</td> \n" + "</tr> \n" + "<tr> \n"
				+ "<td class=\"CTtext\">MinCT</td> \n"
				+ "<td class=\"CTnumbers\">"
				+ String.format("%.2f", Double.valueOf(MinCT) / timeUnit)
				+ "</td> \n" + "</tr> \n" + "</table> \n";
		html += "</body> \n" + "</html>";

		return html;
	}

	/**
	 * Same grid and arithmetic as generateHTMLTable, written as comma-separated lines; every
	 * field, the last one included, is followed by a comma.
	 */
	public String generateLapsCSV(List<String[]> laps, int timeUnit)
			throws IOException {

		// The leading empty field places "Samples" in the second column, above the lap data.
		String generatedCSV = ",Samples,\n";

		int cntrLap = 0;
		int mostSplits = 0;

		long AverageCT = 0;
		long MinCT = 0;
		long MaxCT = 0;

		generatedCSV += "Splits,";

		for (String[] lap : laps) {
			cntrLap++;
			generatedCSV += "Lap " + String.valueOf(cntrLap) + ",";
			if (mostSplits < lap.length) {
				mostSplits = lap.length;
			}
		}

		generatedCSV += "Average,Min,Max,\n";

		for (int i = 0; i < mostSplits; i++) {
			long Min = 0, Max = 0;
			long sumSplit = 0;
			generatedCSV += "Split " + String.valueOf(i + 1) + ",";
			for (String[] lap : laps) {
				if (i < lap.length) {
					double timeValue = Double.valueOf(lap[i]) / timeUnit;
					generatedCSV += String.format("%.2f", timeValue) + ",";
					long splitVal = Long.valueOf(lap[i]);
					sumSplit += splitVal;
					if (Min == 0) {
						Min = splitVal;
					}
					if (Max == 0) {
						Max = splitVal;
					}
					if (Max < splitVal) {
						Max = splitVal;
					}
					if (Min > splitVal) {
						Min = splitVal;
					}
				} else {
					// A "-" keeps the columns aligned for laps that have fewer splits than the
					// longest one.
					generatedCSV += "-,";
				}
			}
			// Average, Min and Max follow the same rules as in the HTML version, so both outputs
			// report identical numbers for the same input.
			long Average = (sumSplit / laps.size());
			AverageCT += Average;
			MinCT += Min;
			MaxCT += Max;
			generatedCSV += String.format("%.2f",
					Double.valueOf(Average) / timeUnit)
					+ ","
					+ String.format("%.2f",
							Double.valueOf(Min) / timeUnit)
							+ ","
							+ String.format("%.2f",
									Double.valueOf(Max) / timeUnit)
									+ ",\n";
		}
		// A blank line separates the totals row from the three cycle-time lines that follow.
		generatedCSV += "Total,";
		for (String[] lap : laps) {
			long sumSplit = 0;
			for (String splitVal : lap) {
				sumSplit = sumSplit + Long.valueOf(splitVal);
			}
			generatedCSV += String.format("%.2f",
					Double.valueOf(sumSplit) / timeUnit)
					+ ",";
		}
		generatedCSV += "\n \n";

		generatedCSV += "AverageCT,"
				+ String.format("%.2f", Double.valueOf(AverageCT) / timeUnit)
				+ ",\n";
		generatedCSV += "MaxCT,"
				+ String.format("%.2f", Double.valueOf(MaxCT) / timeUnit)
				+ ",\n";
		generatedCSV += "MinCT,"
				+ String.format("%.2f", Double.valueOf(MinCT) / timeUnit)
				+ ",\n";

		return generatedCSV;
	}

	/**
	 * This method is used to create a String in HTML table format of the laps
	 * (short version)
	 */
	public String generateSimpleLapHTMLTable(List<String[]> laps,
			int timeUnit) {

		String html = "<!DOCTYPE html> \n"
				+ "<html> \n"
				+ "<head> \n"
				+ "<style>\n"
				+ "table.takttime, th,td\n"
				+ "{\n"
				+ "border:1px solid black;\n"
				+ "border-collapse:collapse;\n"
				+ "empty-cells:hide;\n"
				+ "}\n"
				+ "table.takttime tr:nth-of-type(odd) { background: #eee; }\n"
				+ "table.takttime th,td\n" + "{\n" + "width:70px;\n"
				+ "height:30px;\n" + "padding:5px;\n" + "}\n"
				+ "table.takttime th \n" + "{\n"
				+ "background-color:#27406a;\n" + "color:white;\n" + "}\n"
				+ ".split\n" + "{\n" + "background-color:#B5B1B1;\n" + "}\n"
				+ ".total\n" + "{\n" + "background-color:#000000;\n"
				+ "color:white;\n" + "}\n"
				+ "table.takttime th.AMM, .AMM\n" + "{\n" + "width:70px;\n"
				+ "background-color:#2E64FE;\n" + "color:white;\n" + "}\n"
				+ ".CTs\n" + "{\n" + "background-color:#000000;\n"
				+ "color:white;\n" + "}\n" + ".CTtext\n" + "{\n"
				+ "width: 100px;\n" + "}\n" + ".CTnumbers\n" + "{\n"
				+ "width: 100px;\n" + "}\n" + "</style>  \n" + "</head> \n"
				+ "<body> \n" + "<table class=\"takttime\"> \n";

		int checks = 0;

		long Average;

		html += "<thead><tr> \n" + "<th>Checks</th> \n"
				+ "<th>Times</th> \n" + "</tr> </thead>\n";

		long Min = 0, Max = 0;
		long sumSplit = 0;
		html += "<tbody>\n";
		for (String[] lap : laps) {
			// checks ends as the length of the last lap; onCreate and updateWebView call this only
			// when there is exactly one lap, so it equals that lap's number of checks.
			checks = lap.length;
			for (int i = 0; i < lap.length; i++) {

				double timeValue = Double.valueOf(lap[i]) / timeUnit;
				html += "<tr>" + "<td class=\"split\">Check "
						+ String.valueOf(i + 1)
						+ "</td><td>"
						+ String.format("%.2f", timeValue)
						+ "</td></tr> \n";
				long splitVal = Long.valueOf(lap[i]);
				sumSplit += splitVal;
				// Same zero-as-unset seeding as the grid versions, applied across all checks
				// rather than per row.
				if (Min == 0) {
					Min = splitVal;
				}
				if (Max == 0) {
					Max = splitVal;
				}
				if (Max < splitVal) {
					Max = splitVal;
				}
				if (Min > splitVal) {
					Min = splitVal;
				}
			}
		}

		// Long division truncates: checks of 1000, 1500 and 2001 sum to 4501, giving an average of
		// 1500 (1.50 at unit 1000); with no checks at all the division throws ArithmeticException.
		Average = (sumSplit / checks);
		html += "<tr> \n" + "<td class=\"total\">Total</td> \n";

		html += "<td class=\"total\">"
				+ String.format("%.2f", Double.valueOf(sumSplit) / timeUnit)
				+ "</td> \n";

		html += "</tr></tbody> \n";

		html += "</table> \n";
		html += "</br> \n";
		html += "</br> \n";
		html += "<table class=\"CTs\"> \n" + "<tr> \n"
				+ "<td class=\"CTtext\">Average</td> \n"
				+ "<td class=\"CTnumbers\">"
				+ String.format("%.2f", Double.valueOf(Average) / timeUnit)
				+ "</td> \n" + "</tr> \n" + "<tr> \n"
				+ "<td class=\"CTtext\">Max</td> \n"
				+ "<td class=\"CTnumbers\">"
				+ String.format("%.2f", Double.valueOf(Max) / timeUnit)
				+ "</td> \n" + "</tr> \n" + "<tr> \n"
				+ "<td class=\"CTtext\">Min</td> \n"
				+ "<td class=\"CTnumbers\">"
				+ String.format("%.2f", Double.valueOf(Min) / timeUnit)
				+ "</td> \n" + "</tr> \n" + "</table> \n";

		html += "</body> \n" + "</html>";

		return html;
	}

	/**
	 * This method is used to create a String in CSV format of the laps
	 * (short version)
	 */
	public String generateSimpleLapCSV(List<String[]> laps, int timeUnit)
			throws IOException {

		String generatedCSV = ",Samples,\n";

		int checks = 0;

		long Average;

		generatedCSV += "Checks,";
		generatedCSV += "Times,\n";

		long Min = 0, Max = 0;
		long sumSplit = 0;
		for (String[] lap : laps) {
			// As in the HTML version, the counters span all laps, but checks keeps only the last
			// lap's length.
			checks = lap.length;
			for (int i = 0; i < lap.length; i++) {

				double timeValue = Double.valueOf(lap[i]) / timeUnit;
				generatedCSV += "Check " + String.valueOf(i + 1) + ","
						+ String.format("%.2f", timeValue) + ", \n";
				long splitVal = Long.valueOf(lap[i]);
				sumSplit += splitVal;
				if (Min == 0) {
					Min = splitVal;
				}
				if (Max == 0) {
					Max = splitVal;
				}
				if (Max < splitVal) {
					Max = splitVal;
				}
				if (Min > splitVal) {
					Min = splitVal;
				}
			}
		}

		// Same truncating average as the HTML version, so the CSV and the displayed table agree.
		Average = (sumSplit / checks);
		generatedCSV += "Total,";

		generatedCSV += String
				.format("%.2f", Double.valueOf(sumSplit) / timeUnit) + ",";

		generatedCSV += "\n \n";

		generatedCSV += "Average,"
				+ String.format("%.2f", Double.valueOf(Average) / timeUnit)
				+ ",\n";
		generatedCSV += "Max,"
				+ String.format("%.2f", Double.valueOf(Max) / timeUnit)
				+ ",\n";
		generatedCSV += "Min,"
				+ String.format("%.2f", Double.valueOf(Min) / timeUnit)
				+ ",\n";

		return generatedCSV;
	}

	// ------------------------------------------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.preview, menu);
		// Ticks the menu item that matches timeUnit; a value other than 1, 1000 or 60000 leaves
		// none of them checked.
		if (timeUnit == 60000) {
			menu.findItem(R.id.sub_minutes).setChecked(true);
		}
		if (timeUnit == 1000) {
			menu.findItem(R.id.sub_seconds).setChecked(true);
		}

		if (timeUnit == 1) {
			menu.findItem(R.id.sub_milliseconds).setChecked(true);
		}

		return true;
	}

	/**
	 * Unit items change timeUnit and redraw at once; the save-and-send item opens the promo popup
	 * rather than exporting anything.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.mnu_savesend:
			showPromo();
			break;

		case R.id.sub_minutes:
			timeUnit = 60000;
			// The view is looked up again before each redraw, although onCreate has already stored
			// it.
			webViewTable = (WebView) findViewById(R.id.previewWeb);
			updateWebView();
			break;
		case R.id.sub_seconds:
			timeUnit = 1000;
			webViewTable = (WebView) findViewById(R.id.previewWeb);
			updateWebView();
			break;
		case R.id.sub_milliseconds:
			timeUnit = 1;
			webViewTable = (WebView) findViewById(R.id.previewWeb);
			updateWebView();
			break;
		default:
			break;
		}
		// Toggles whichever item was chosen, the save-and-send item included; the other unit items
		// are not unchecked here.
		if (item.isChecked())
			item.setChecked(false);
		else
			item.setChecked(true);

		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called right after super.onBackPressed(), which finishes the Activity, so the
		// open_main/close_next pair replaces the default exit transition.
		overridePendingTransition(R.anim.open_main, R.anim.close_next);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the promo's slide show if the screen goes while the popup is open.
		if (timer != null) {
			timer.cancel();
		}
	}


	/**
	 * Opens a focusable popup that cycles IMAGE_IDS, opens a store listing when the image is
	 * tapped, and closes on any touch outside it.
	 */
	@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
	private void showPromo() {

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.promo_popup, null);
		// Sizes are given in dp and scaled to pixels, e.g. at density 2.0 the popup is 480 by 570
		// pixels.
		float density = getResources().getDisplayMetrics().density;
		final PopupWindow pw = new PopupWindow(layout, (int) (density * 240),
				(int) (density * 285), true);
		slidingimage = (ImageView) layout.findViewById(R.id.email_Content);

		slidingimage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				final String appPackageName = getResources().getString(
						R.string.premiumVersion);
				// Tries the market: scheme first; if no app handles it, the
				// ActivityNotFoundException sends the user to the web store address instead.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id=" + appPackageName)));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id="
									+ appPackageName)));
				}
			}
		});

		// cycle the promo images on the UI thread
		final Handler mHandler = new Handler();
		final Runnable mUpdateResults = new Runnable() {
			public void run() {

				AnimateandSlideShow();

			}
		};

		int delay = 500; // delay for 500 ms.
		int period = 2000; // repeat every 2000 ms.
		timer = new Timer();
		// The first image change comes 500 ms after the popup opens, then one every 2000 ms, until
		// the popup closes.
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				// TimerTask runs on the Timer's background thread, so it only posts to mHandler,
				// which was created on the thread running showPromo, and the view change happens
				// there.
				mHandler.post(mUpdateResults);
			}
		}, delay, period);

		// Together with setOutsideTouchable, the background drawable lets the interceptor receive
		// ACTION_OUTSIDE, which it consumes after dismissing the popup.
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					pw.dismiss();
					return true;
				}
				return false;
			}
		});
		pw.setOutsideTouchable(true);
		// Cancelling on dismiss stops further posts; a Timer cannot be rescheduled once cancelled,
		// so each showPromo creates a new one.
		pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				timer.cancel();
			}
		});
		pw.showAtLocation(layout, Gravity.CENTER, 0, 0);

	}

	/**
	 * Advances to the next frame and plays zoom_enter on it; fadeIn is configured but never
	 * started.
	 */
	private void AnimateandSlideShow() {
		// Incrementing before indexing means the first tick shows IMAGE_IDS[1]; after index 5 the
		// modulo wraps, so 6 % 6 selects IMAGE_IDS[0] again.
		currentimageindex++;

		Log.e("AnimateandSlideShow()", "change to "
				+ String.valueOf(IMAGE_IDS[currentimageindex
						% IMAGE_IDS.length]));
		slidingimage.setImageResource(IMAGE_IDS[currentimageindex
				% IMAGE_IDS.length]);

		Animation fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setInterpolator(new DecelerateInterpolator());
		fadeIn.setDuration(1000);

		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.zoom_enter);

		slidingimage.startAnimation(animation);

	}

}
