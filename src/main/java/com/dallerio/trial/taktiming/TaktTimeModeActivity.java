/*
 * Times a run made of a fixed number of laps, each divided into a fixed number of checks; the
 * counts come from the launching intent as npLaps and npSplits. Start begins lap 1 on the
 * Chronometer. Each Check press takes the time since the previous check in the same lap, adds it
 * to a running total and appends a row to the times table. The last check of a lap restarts the
 * chronometer for the next lap, and the last check of the last lap (or Stop) ends the run and
 * sends the per-lap split lists in lapsData to PreviewActivity. onResume clears the table and
 * totals when that screen returns; the button handlers, onPause and onResume all share the timing
 * fields, so the order of these calls matters.
 */
package com.dallerio.trial.taktiming;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

public class TaktTimeModeActivity extends Activity {
    /**
     * Wall-clock milliseconds when the current lap's chronometer was started; onResume uses it to
     * rebuild the chronometer base after a pause.
     */
    long startedMilli;
    WebView webViewTable;
    WebSettings settings;
    TableLayout timesTable, timesTableHeader;
    TextView RowLapHeader, RowSplitHeader, RowTimeHeader, RowTTimeHeader;
    Button btnStartStop, btnCheck;
    String currentTime = "";
    /**
     * Offset added to elapsedRealtime whenever the chronometer base is set; nothing in this class
     * changes it from 0, so each start shows zero.
     */
    long stopedtime = 0;
    /**
     * All in milliseconds. lasttime is the chronometer reading at the previous recorded check of
     * the current lap, splittime is the gap since then, and totalTime sums every split since the
     * table was last cleared, so it keeps growing across laps.
     */
    long totalTime = 0, lasttime = 0, splittime = 0;
    /**
     * lap is the 1-based current lap (0 after a run ends) and split counts the checks made in this
     * lap; maxLap and maxSplit are the run's dimensions, and timeUnit divides every millisecond
     * value before it is displayed.
     */
    int lap = 0, split = 0, maxLap = 0, maxSplit = 0, timeUnit;
    /**
     * Collects the current lap's split times as "ms," entries, e.g. "4000,5500,".
     */
    String lapValues = "", lapValuesText = "";
    /**
     * started tells the Start/Stop button which way to act, paused records that onPause ran, and
     * previewed records that PreviewActivity was opened so the table is reset on return.
     */
    Boolean started = false, paused = false, previewed = false;
    LinearLayout.LayoutParams txtMargins;
    ScrollView scrllTTable;
    /**
     * One String[] per closed or stopped lap, holding that lap's split times in milliseconds, e.g.
     * ["4000","5500"]; this is what PreviewActivity receives.
     */
    ArrayList<String[]> lapsData = new ArrayList<String[]>();
    Chronometer chrono;
    PreferencesHelper Prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_takttimemode);
        chrono = (Chronometer) findViewById(R.id.chrono);
        btnStartStop = (Button) findViewById(R.id.btnStartStop);
        btnCheck = (Button) findViewById(R.id.btnCheck);

        Intent ttdimentions = getIntent();
        // Bundle.getInt returns 0 when the key is absent, so both dimensions default to 0.
        maxLap = ttdimentions.getExtras().getInt("npLaps");
        maxSplit = ttdimentions.getExtras().getInt("npSplits");

        //Fonts
        RowLapHeader = (TextView) findViewById(R.id.RowLapHeader);
        RowSplitHeader = (TextView) findViewById(R.id.RowSplitHeader);
        RowTimeHeader = (TextView) findViewById(R.id.RowTimeHeader);
        RowTTimeHeader = (TextView) findViewById(R.id.RowTTimeHeader);
        Typeface robotoBold = Typeface.createFromAsset(getAssets(), "fonts/robotobold.ttf");
        chrono.setTypeface(robotoBold);

        //Table Elements
        timesTableHeader = (TableLayout) findViewById(R.id.tblTimesHeader);
        timesTable = (TableLayout) findViewById(R.id.tblTimesRows);
        txtMargins = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        txtMargins.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()), 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()), 0);
        scrllTTable = (ScrollView) findViewById(R.id.scrllTTable);

        Prefs = new PreferencesHelper(getApplicationContext());

        // Divisor for every displayed time; with a value of 1000 a split of 12340 ms shows as
        // 12.34.
        timeUnit = Prefs.getTimeUnit(1000);

        // Keeps the display awake while this activity's window is showing, so timing stays
        // visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Start path: the chronometer counts from zero, lap becomes 1 and Check is enabled. Stop path:
     * the time since the last check is recorded as one more split of the current lap, the lap is
     * saved to lapsData, a row is added and the run ends with the preview.
     */
    public void btnStartStopClick(View v) {
        if (started == false) {
            //starting the chrono
            previewed = false;
            startedMilli = new Date().getTime();
            // With stopedtime at 0 the base is the current elapsedRealtime, so the display starts
            // at 00:00.
            chrono.setBase(SystemClock.elapsedRealtime() + stopedtime);
            chrono.start();

            btnStartStop.setText("Stop");
            btnCheck.setEnabled(true);

            started = true;
            lap = 1;

        } else {
            //stopping the chonometer and reporting time taken to complete last flight.
            chrono.stop();

            // Read after stopping so the value is fixed; it is the milliseconds since the current
            // lap's base.
            long timeElapsed = SystemClock.elapsedRealtime() - chrono.getBase();
            // Example: a check at 4000 ms left lasttime at 4000; Stop at 9500 gives splittime 5500
            // and adds 5500 to totalTime.
            splittime = timeElapsed - lasttime;
            totalTime = totalTime + splittime;
            lasttime = timeElapsed;
            lapValues += String.valueOf(splittime) + ",";
            // split drops the trailing empty entry, so "4000,5500," becomes two elements; a
            // partial lap with fewer than maxSplit checks is stored too.
            lapsData.add(lapValues.split(","));

            //Build times table row

            split++;

            // The first row of a run always has split 1, so this shows the header before it; later
            // passes set it again with no visible change.
            if (split == 1) {
                timesTableHeader.setVisibility(View.VISIBLE);
            }

            // Each row holds four cells: lap, split number, this split's time and the running
            // total. Each cell borrows the layout params of the matching header cell so the
            // columns line up.
            TableRow tr_reg = new TableRow(this);
            tr_reg.setId(10);
            tr_reg.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));

            TextView lblLap = new TextView(this);
            lblLap.setId(24);
            lblLap.setText(String.valueOf(lap));
            lblLap.setTextColor(Color.parseColor("#26416b"));
            lblLap.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            lblLap.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics()));

            lblLap.setLayoutParams(RowLapHeader.getLayoutParams());
            lblLap.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            tr_reg.addView(lblLap);

            TextView lblSplit = new TextView(this);
            lblSplit.setId(25);
            lblSplit.setText(String.valueOf(split));
            lblSplit.setTextColor(Color.parseColor("#26416b"));
            lblSplit.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            lblSplit.setLayoutParams(RowSplitHeader.getLayoutParams());
            lblSplit.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics()));
            lblSplit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            tr_reg.addView(lblSplit);

            TextView lblTime = new TextView(this);
            lblTime.setId(22);
            // Two decimals in the default locale, so the decimal separator can be a comma on some
            // devices.
            lblTime.setText(String.format("%.2f", Double.valueOf(splittime) / timeUnit));
            lblTime.setTextColor(Color.parseColor("#26416b"));
            lblTime.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            lblTime.setLayoutParams(RowTimeHeader.getLayoutParams());
            lblTime.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics()));
            lblTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            tr_reg.addView(lblTime);// add the column to the table row here

            TextView lblTTime = new TextView(this);
            lblTTime.setId(23);
            lblTTime.setText(String.format("%.2f", Double.valueOf(totalTime) / timeUnit));
            lblTTime.setTextColor(Color.parseColor("#26416b"));
            lblTTime.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            lblTTime.setLayoutParams(RowTTimeHeader.getLayoutParams());
            lblTTime.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
            lblTTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            tr_reg.addView(lblTTime);// add the column to the table row here

            timesTable.addView(tr_reg, new TableLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));

            // Reset so the next Start begins at lap 1; lasttime and totalTime are left for
            // onResume to clear after the preview returns.
            lap = 0;
            split = 0;
            lapValues = "";

            started = false;
            btnStartStop.setText("Start");
            btnCheck.setEnabled(false);

            // Sets previewed, which makes the onResume after PreviewActivity reset the table.
            showPreview();
        }
    }

    /**
     * Three cases, decided after split is incremented: the last check of the last lap ends the run
     * like Stop; the last check of any other lap closes that lap and restarts the chronometer;
     * every other check records a mid-lap split while the chronometer runs. With maxLap 2 and
     * maxSplit 3, presses 1-2 are splits of lap 1, press 3 closes lap 1, presses 4-5 are splits of
     * lap 2 and press 6 ends the run, giving six rows.
     */
    public void btnCheckTime(View v) {
        // Incremented first so split is the 1-based number of this check.
        split++;
        // Tested before the lap <= maxLap branch because this case also satisfies that condition.
        if (lap == maxLap && split == maxSplit) {
            Log.e("btnCheckTime", "last registry");

            chrono.stop();

            long timeElapsed = SystemClock.elapsedRealtime() - chrono.getBase();
            splittime = timeElapsed - lasttime;
            totalTime = totalTime + splittime;
            lasttime = timeElapsed;
            lapValues += String.valueOf(splittime) + ",";
            // Stores the final lap's splits before the preview reads lapsData.
            lapsData.add(lapValues.split(","));

            //Build times table row

            if (split == 1) {
                timesTableHeader.setVisibility(View.VISIBLE);
            }

            TableRow tr_reg = new TableRow(this);
            tr_reg.setId(10);
            tr_reg.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));

            TextView lblLap = new TextView(this);
            lblLap.setId(24);
            lblLap.setText(String.valueOf(lap));
            lblLap.setTextColor(Color.parseColor("#26416b"));
            lblLap.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            lblLap.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics()));

            lblLap.setLayoutParams(RowLapHeader.getLayoutParams());
            lblLap.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            tr_reg.addView(lblLap);

            TextView lblSplit = new TextView(this);
            lblSplit.setId(25);
            lblSplit.setText(String.valueOf(split));
            lblSplit.setTextColor(Color.parseColor("#26416b"));
            lblSplit.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            lblSplit.setLayoutParams(RowSplitHeader.getLayoutParams());
            lblSplit.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics()));
            lblSplit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            tr_reg.addView(lblSplit);

            TextView lblTime = new TextView(this);
            lblTime.setId(22);
            lblTime.setText(String.format("%.2f", Double.valueOf(splittime) / timeUnit));
            lblTime.setTextColor(Color.parseColor("#26416b"));
            lblTime.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            lblTime.setLayoutParams(RowTimeHeader.getLayoutParams());
            lblTime.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics()));
            lblTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            tr_reg.addView(lblTime);// add the column to the table row here

            TextView lblTTime = new TextView(this);
            lblTTime.setId(23);
            lblTTime.setText(String.format("%.2f", Double.valueOf(totalTime) / timeUnit));
            lblTTime.setTextColor(Color.parseColor("#26416b"));
            lblTTime.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            lblTTime.setLayoutParams(RowTTimeHeader.getLayoutParams());
            lblTTime.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
            lblTTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            tr_reg.addView(lblTTime);// add the column to the table row here

            timesTable.addView(tr_reg, new TableLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));

            //scroll down
            scrllTTable.post(new Runnable() {
                @Override
                public void run() {
                    scrllTTable.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });

            // Same end-of-run reset as Stop; the chronometer was already stopped above.
            lap = 0;
            split = 0;
            lapValues = "";

            started = false;
            btnStartStop.setText("Start");
            btnCheck.setEnabled(false);

            showPreview();

        } else {

            // If lap is above maxLap, for example when the intent had no npLaps extra and maxLap
            // is 0, nothing is recorded and only split keeps counting.
            if (lap <= maxLap) {

                if (split == maxSplit) {

                    // Stopped so the reading below is fixed before the chronometer is restarted
                    // for the next lap.
                    chrono.stop();

                    long timeElapsed = SystemClock.elapsedRealtime() - chrono.getBase();
                    splittime = timeElapsed - lasttime;
                    totalTime = totalTime + splittime;
                    lasttime = timeElapsed;
                    lapValues += String.valueOf(splittime) + ",";
                    // A lap's array is stored only when it closes; mid-lap splits only append to
                    // lapValues.
                    lapsData.add(lapValues.split(","));

                    //Build times table row

                    if (split == 1) {
                        timesTableHeader.setVisibility(View.VISIBLE);
                    }

                    TableRow tr_reg = new TableRow(this);
                    tr_reg.setId(10);
                    tr_reg.setLayoutParams(new LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT));

                    TextView lblLap = new TextView(this);
                    lblLap.setId(24);
                    lblLap.setText(String.valueOf(lap));
                    lblLap.setTextColor(Color.parseColor("#26416b"));
                    lblLap.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    lblLap.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics()));

                    lblLap.setLayoutParams(RowLapHeader.getLayoutParams());
                    lblLap.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

                    tr_reg.addView(lblLap);

                    TextView lblSplit = new TextView(this);
                    lblSplit.setId(25);
                    lblSplit.setText(String.valueOf(split));
                    lblSplit.setTextColor(Color.parseColor("#26416b"));
                    lblSplit.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    lblSplit.setLayoutParams(RowSplitHeader.getLayoutParams());
                    lblSplit.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics()));
                    lblSplit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

                    tr_reg.addView(lblSplit);

                    TextView lblTime = new TextView(this);
                    lblTime.setId(22);
                    lblTime.setText(String.format("%.2f", Double.valueOf(splittime) / timeUnit));
                    lblTime.setTextColor(Color.parseColor("#26416b"));
                    lblTime.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    lblTime.setLayoutParams(RowTimeHeader.getLayoutParams());
                    lblTime.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics()));
                    lblTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

                    tr_reg.addView(lblTime);// add the column to the table row here

                    TextView lblTTime = new TextView(this);
                    lblTTime.setId(23);
                    lblTTime.setText(String.format("%.2f", Double.valueOf(totalTime) / timeUnit));
                    lblTTime.setTextColor(Color.parseColor("#26416b"));
                    lblTTime.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    lblTTime.setLayoutParams(RowTTimeHeader.getLayoutParams());
                    lblTTime.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
                    lblTTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

                    tr_reg.addView(lblTTime);// add the column to the table row here

                    timesTable.addView(tr_reg, new TableLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT));

                    //scroll down
                    scrllTTable.post(new Runnable() {
                        @Override
                        public void run() {
                            scrllTTable.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });

                    //start the next lap
                    lap++;
                    // Zero because the new lap's chronometer counts from zero again; totalTime is
                    // kept so the total column keeps growing across laps.
                    lasttime = 0;
                    split = 0;
                    lapValues = "";

                    //Restarting the chronometer.
                    startedMilli = new Date().getTime();
                    chrono.setBase(SystemClock.elapsedRealtime() + stopedtime);
                    chrono.start();

                } else {
                    //We are at split, register a split

                    // Report the time took to complete this last split.
                    long timeElapsed = SystemClock.elapsedRealtime() - chrono.getBase();
                    splittime = timeElapsed - lasttime;
                    totalTime = totalTime + splittime;
                    lasttime = timeElapsed;
                    // No lapsData entry here; the lap's array is built when the lap closes or Stop
                    // is pressed.
                    lapValues += String.valueOf(splittime) + ",";

                    //Build times table row

                    if (split == 1) {
                        timesTableHeader.setVisibility(View.VISIBLE);
                    }

                    TableRow tr_reg = new TableRow(this);
                    tr_reg.setId(10);
                    tr_reg.setLayoutParams(new LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT));

                    TextView lblLap = new TextView(this);
                    lblLap.setId(24);
                    lblLap.setText(String.valueOf(lap));
                    lblLap.setTextColor(Color.parseColor("#26416b"));
                    lblLap.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    lblLap.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics()));

                    lblLap.setLayoutParams(RowLapHeader.getLayoutParams());
                    lblLap.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

                    tr_reg.addView(lblLap);

                    TextView lblSplit = new TextView(this);
                    lblSplit.setId(25);
                    lblSplit.setText(String.valueOf(split));
                    lblSplit.setTextColor(Color.parseColor("#26416b"));
                    lblSplit.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    lblSplit.setLayoutParams(RowSplitHeader.getLayoutParams());
                    lblSplit.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics()));
                    lblSplit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

                    tr_reg.addView(lblSplit);

                    TextView lblTime = new TextView(this);
                    lblTime.setId(22);
                    lblTime.setText(String.format("%.2f", Double.valueOf(splittime) / timeUnit));
                    lblTime.setTextColor(Color.parseColor("#26416b"));
                    lblTime.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    lblTime.setLayoutParams(RowTimeHeader.getLayoutParams());
                    lblTime.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics()));
                    lblTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

                    tr_reg.addView(lblTime);// add the column to the table row here

                    TextView lblTTime = new TextView(this);
                    lblTTime.setId(23);
                    lblTTime.setText(String.format("%.2f", Double.valueOf(totalTime) / timeUnit));
                    lblTTime.setTextColor(Color.parseColor("#26416b"));
                    lblTTime.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    lblTTime.setLayoutParams(RowTTimeHeader.getLayoutParams());
                    lblTTime.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
                    lblTTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

                    tr_reg.addView(lblTTime);// add the column to the table row here

                    timesTable.addView(tr_reg, new TableLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT));

                    //scroll down
                    scrllTTable.post(new Runnable() {
                        @Override
                        public void run() {
                            scrllTTable.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });

                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default back transition with these animations.
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }

    @Override
    public void onPause() {

        super.onPause();
        // Read by onResume to resynchronise the chronometer display.
        paused = true;
        Log.e("ChronometerActivity", "On onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only while timing; if no run is active the chronometer is left alone.
        if (paused && started) {

            long resumeMilli = new Date().getTime();
            // Negative: minus the wall time since the lap started. If the lap began 30000 ms ago,
            // this is -30000, the base becomes now minus 30000 and the display reads 00:30, so
            // time spent paused is counted.
            long chronoMilli = startedMilli - resumeMilli;

            Log.e("paused", "Resume time: " + chronoMilli);
            chrono.setBase(SystemClock.elapsedRealtime() + chronoMilli);

            paused = false;
        }


        //Reset the table after returning from the preview
        if (previewed) {
            // This runs when returning from PreviewActivity. It clears the finished run so the
            // next Start begins with an empty table, lasttime 0 and totalTime 0.
            previewed = false;
            // Puts the stopped chronometer's display back to zero.
            chrono.setBase(SystemClock.elapsedRealtime() + stopedtime);

            // A new list instead of clearing the old one, so the list handed to PreviewActivity is
            // not emptied.
            lapsData = new ArrayList<String[]>();
            lasttime = 0;
            totalTime = 0;
            timesTable.removeAllViews();
            // INVISIBLE hides the header but keeps its space in the layout.
            timesTableHeader.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * previewed is set before the new screen starts so the onResume that follows its return resets
     * the table; lapsData goes in as a Serializable extra, since ArrayList and String[] are both
     * serializable.
     */
    public void showPreview() {

        previewed = true;
        Intent intent = new Intent(this, PreviewActivity.class);
        intent.putExtra("lapsData", lapsData);

        startActivity(intent);
        // Custom enter and exit animations for the switch to the preview.
        overridePendingTransition(R.anim.open_next, R.anim.close_main);

    }

    /**
     * Android calls this only for configuration changes the activity declares it handles; for
     * other changes the activity is recreated and all fields above start fresh.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

        }
    }
}
