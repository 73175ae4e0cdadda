/*
 * Runs a manual stopwatch screen that records split and lap times into a growing table, then hands
 * each lap's list of split times to a preview screen. Start begins timing. Each Split measures the
 * interval since the previous mark in the current lap. Each Lap does the same and then restarts
 * the chronometer from zero. Stop records a final mark, ends the session and opens the preview.
 * All three button handlers share lasttime, totalTime, lap, split and lapValues, and onResume
 * clears the whole session once the preview screen returns.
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
import android.view.ViewGroup;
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

public class ManualModeActivity extends Activity {

    Chronometer chrono;
    Button btnStartStop,btnLap,btnSplit;
    TextView RowLapHeader,RowSplitHeader,RowTimeHeader,RowTTimeHeader;
    String currentTime="";
    /**
     * All values are in milliseconds. totalTime sums every interval of the session across laps,
     * lasttime is the chronometer reading at the previous mark of the current lap, and splittime
     * is the latest interval. startedMilli is the wall-clock time the current lap began, used by
     * onResume to rebuild the chronometer base. stopedtime is added to the base on every start.
     */
    long stopedtime=0,totalTime=0,lasttime=0,splittime=0,startedMilli;
    /**
     * lap is the lap number shown in each row and is set to 1 on Start. split counts the marks
     * taken in the current lap and is reset when a lap closes. timeUnit divides millisecond
     * intervals for display, so 1000 shows seconds.
     */
    int lap=0,split=0,timeUnit;
    /**
     * Holds the current lap's intervals as comma-terminated text, for example "3000,2000,", and is
     * turned into a String array when Lap or Stop closes the lap.
     */
    String lapValues="",lapValuesText="";
    TableLayout timesTable,timesTableHeader;
    LinearLayout.LayoutParams txtMargins;
    ScrollView scrllTTable;
    /**
     * started is true while timing runs. paused is set in onPause so onResume can resync the
     * chronometer. previewed records that the preview screen was opened, so the session must be
     * cleared when this activity comes back.
     */
    Boolean started=false,paused=false,previewed=false;

    WebView webViewTable;
    WebSettings settings;
    TextView txtChronoCheck;

    PreferencesHelper Prefs;

    //For preview only
    ArrayList<String[]> lapsData=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_manualmode);
        chrono=(Chronometer)findViewById(R.id.chrono);
        btnStartStop=(Button)findViewById(R.id.btnStartStop);
        btnLap=(Button)findViewById(R.id.btnLap);
        btnSplit=(Button)findViewById(R.id.btnSplit);
        RowLapHeader=(TextView)findViewById(R.id.RowLapHeader);
        RowSplitHeader=(TextView)findViewById(R.id.RowSplitHeader);
        RowTimeHeader=(TextView)findViewById(R.id.RowTimeHeader);
        RowTTimeHeader=(TextView)findViewById(R.id.RowTTimeHeader);


        Typeface robotoBold = Typeface.createFromAsset(getAssets(), "fonts/robotobold.ttf");
        chrono.setTypeface(robotoBold);

        timesTableHeader=(TableLayout)findViewById(R.id.tblTimesHeader);
        timesTable=(TableLayout)findViewById(R.id.tblTimesRows);
        txtMargins=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Converts 1dp to pixels for the current screen density and uses it as the left and right
        // margin.
        txtMargins.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()),0,(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()),0);
        scrllTTable=(ScrollView)findViewById(R.id.scrllTTable);

        Prefs = new PreferencesHelper(getApplicationContext());
        // Falls back to 1000 when no unit has been saved, so intervals display in seconds.
        timeUnit=Prefs.getTimeUnit(1000);

        // Keeps the display awake while this activity's window is visible, so the timer stays on
        // screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void btnStartStopClick(View v) {
        if (!started) {
            previewed=false;
            // Wall-clock start of the lap, kept so onResume can recompute the chronometer base
            // from the real time that has passed.
            startedMilli= new Date().getTime();
            // A Chronometer displays elapsedRealtime minus its base, so a base of now plus
            // stopedtime starts the display at zero when stopedtime is 0.
            chrono.setBase(SystemClock.elapsedRealtime() + stopedtime);

            chrono.start();

            btnStartStop.setText("Stop");
            btnLap.setEnabled(true);
            btnSplit.setEnabled(true);

            started=true;
            lap=1;
        } else {
            chrono.stop();
            // Stopping a Chronometer leaves its base unchanged, so now minus base still gives the
            // milliseconds elapsed in this lap.
            long timeElapsed=(SystemClock.elapsedRealtime() - chrono.getBase());
            // Interval since the previous mark in this lap. With a Split at 3000 ms and Stop at
            // 5000 ms, this gives 5000 - 3000 = 2000, and lasttime becomes 5000.
            splittime=timeElapsed-lasttime;
            totalTime += splittime;
            lasttime = timeElapsed;

            lapValues+=String.valueOf(splittime)+",";
            // String.split drops the trailing empty entry, so "3000,2000," becomes
            // {"3000","2000"}. lapsData gets one such array per closed lap.
            lapsData.add(lapValues.split(","));
            split++;

            // Shows the column header with the first mark of a lap. It is hidden again only when
            // onResume clears the session.
            if(split==1)
            {
                timesTableHeader.setVisibility(View.VISIBLE);
            }

            // Builds one row holding the lap number, the mark number within the lap, this interval
            // and the running session total. Each cell copies the matching header cell's layout
            // params.
            TableRow tr_reg=new TableRow(this);
            tr_reg.setId(10);
            tr_reg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView lblLap=new TextView(this);
            lblLap.setId(24);
            lblLap.setText(String.valueOf(lap));
            lblLap.setTextColor(Color.parseColor("#26416b"));
            lblLap.setGravity(Gravity.CENTER);
            lblLap.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics()));
            lblLap.setLayoutParams(RowLapHeader.getLayoutParams());
            lblLap.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);

            tr_reg.addView(lblLap);

            TextView lblSplit=new TextView(this);
            lblSplit.setId(25);
            lblSplit.setText(String.valueOf(split));
            lblSplit.setTextColor(Color.parseColor("#26416b"));
            lblSplit.setGravity(Gravity.CENTER);
            lblSplit.setLayoutParams(RowSplitHeader.getLayoutParams());
            lblSplit.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics()));
            lblSplit.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);

            tr_reg.addView(lblSplit);

            TextView lblTime=new TextView(this);
            lblTime.setId(22);
            // With timeUnit 1000, an interval of 2000 ms displays as 2.00. The decimal separator
            // follows the device's default locale.
            lblTime.setText(String.format("%.2f",Double.valueOf(splittime)/timeUnit));
            lblTime.setTextColor(Color.parseColor("#26416b"));
            lblTime.setGravity(Gravity.CENTER);
            lblTime.setLayoutParams(RowTimeHeader.getLayoutParams());
            lblTime.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics()));
            lblTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);

            tr_reg.addView(lblTime);

            TextView lblTTime=new TextView(this);
            lblTTime.setId(23);
            lblTTime.setText(String.format("%.2f",Double.valueOf(totalTime)/timeUnit));
            lblTTime.setTextColor(Color.parseColor("#26416b"));
            lblTTime.setGravity(Gravity.CENTER);
            lblTTime.setLayoutParams(RowTTimeHeader.getLayoutParams());
            lblTTime.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
            lblTTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);

            tr_reg.addView(lblTTime);

            timesTable.addView(tr_reg,new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


            // Resets the per-lap state so the next Start begins again at lap 1. lasttime and
            // totalTime are left for onResume to clear after the preview.
            lap=0;
            split=0;
            lapValues="";

            // Disables Lap and Split so no marks can be taken until Start is pressed again. The
            // preview is then opened with the collected laps.
            started = false;
            btnStartStop.setText("Start");
            btnLap.setEnabled(false);
            btnSplit.setEnabled(false);

            //Load preview page
            showPreview();
        }
    }

    public void btnLapClick(View v) {

        if(started) {
            // The chronometer is paused while the row is built and restarted below with a fresh
            // base, so the next lap counts from zero.
            chrono.stop();
            // Counts the closing mark as one more split of the lap being closed.
            split++;

            long timeElapsed = (SystemClock.elapsedRealtime() - chrono.getBase());
            splittime = timeElapsed - lasttime;
            totalTime += splittime;
            lasttime = timeElapsed;

            lapValues+=String.valueOf(splittime)+",";
            lapsData.add(lapValues.split(","));
            if(split==1)
            {
                timesTableHeader.setVisibility(View.VISIBLE);
            }

            TableRow tr_reg=new TableRow(this);
            tr_reg.setId(10);
            tr_reg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView lblLap=new TextView(this);
            lblLap.setId(24);
            // Shows the number of the lap being closed. lap is incremented only after the row is
            // added.
            lblLap.setText(String.valueOf(lap));
            lblLap.setTextColor(Color.parseColor("#26416b"));
            lblLap.setGravity(Gravity.CENTER);
            lblLap.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics()));
            lblLap.setLayoutParams(RowLapHeader.getLayoutParams());
            lblLap.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);

            tr_reg.addView(lblLap);

            TextView lblSplit=new TextView(this);
            lblSplit.setId(25);
            lblSplit.setText(String.valueOf(split));
            lblSplit.setTextColor(Color.parseColor("#26416b"));
            lblSplit.setGravity(Gravity.CENTER);
            lblSplit.setLayoutParams(RowSplitHeader.getLayoutParams());
            lblSplit.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics()));
            lblSplit.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);

            tr_reg.addView(lblSplit);

            TextView lblTime=new TextView(this);
            lblTime.setId(22);
            lblTime.setText(String.format("%.2f",Double.valueOf(splittime)/timeUnit));
            lblTime.setTextColor(Color.parseColor("#26416b"));
            lblTime.setGravity(Gravity.CENTER);
            lblTime.setLayoutParams(RowTimeHeader.getLayoutParams());
            lblTime.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics()));
            lblTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);

            tr_reg.addView(lblTime);

            TextView lblTTime=new TextView(this);
            lblTTime.setId(23);
            lblTTime.setText(String.format("%.2f",Double.valueOf(totalTime)/timeUnit));
            lblTTime.setTextColor(Color.parseColor("#26416b"));
            lblTTime.setGravity(Gravity.CENTER);
            lblTTime.setLayoutParams(RowTTimeHeader.getLayoutParams());
            lblTTime.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
            lblTTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);

            tr_reg.addView(lblTTime);

            timesTable.addView(tr_reg,new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Posted so the scroll runs after the pending layout that includes the new row.
            // Scrolling right away could stop short of that row.
            scrllTTable.post(new Runnable() {
                @Override
                public void run() {
                    scrllTTable.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });

            lap++;

            // lasttime returns to 0 because the restarted chronometer reads from zero. totalTime
            // is not reset, so the total column keeps running across laps.
            lasttime = 0;
            split=0;
            lapValues="";

            // Wall-clock start of the new lap, used by onResume.
            startedMilli=new Date().getTime();
            chrono.setBase(SystemClock.elapsedRealtime() + stopedtime);
            chrono.start();

        }
    }

    /**
     * Records a mark without stopping the chronometer or closing the lap. The interval is appended
     * to lapValues and reaches lapsData only when Lap or Stop closes the lap.
     */
    public void btnSplitClick(View v) {
        if(started) {

            split++;

            long timeElapsed = (SystemClock.elapsedRealtime() - chrono.getBase());
            splittime = timeElapsed - lasttime;
            totalTime += splittime;
            lasttime = timeElapsed;

            lapValues+=String.valueOf(splittime)+",";

            if(split==1)
            {
                timesTableHeader.setVisibility(View.VISIBLE);
            }

            TableRow tr_reg=new TableRow(this);
            tr_reg.setId(10);
            tr_reg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView lblLap=new TextView(this);
            lblLap.setId(24);
            lblLap.setText(String.valueOf(lap));
            lblLap.setTextColor(Color.parseColor("#26416b"));
            lblLap.setGravity(Gravity.CENTER);
            lblLap.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics()));
            lblLap.setLayoutParams(RowLapHeader.getLayoutParams());
            lblLap.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);

            tr_reg.addView(lblLap);

            TextView lblSplit=new TextView(this);
            lblSplit.setId(25);
            lblSplit.setText(String.valueOf(split));
            lblSplit.setTextColor(Color.parseColor("#26416b"));
            lblSplit.setGravity(Gravity.CENTER);
            lblSplit.setLayoutParams(RowSplitHeader.getLayoutParams());
            lblSplit.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics()));
            lblSplit.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);

            tr_reg.addView(lblSplit);

            TextView lblTime=new TextView(this);
            lblTime.setId(22);
            lblTime.setText(String.format("%.2f",Double.valueOf(splittime)/timeUnit));
            lblTime.setTextColor(Color.parseColor("#26416b"));
            lblTime.setGravity(Gravity.CENTER);
            lblTime.setLayoutParams(RowTimeHeader.getLayoutParams());
            lblTime.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics()));
            lblTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);

            tr_reg.addView(lblTime);

            TextView lblTTime=new TextView(this);
            lblTTime.setId(23);
            lblTTime.setText(String.format("%.2f",Double.valueOf(totalTime)/timeUnit));
            lblTTime.setTextColor(Color.parseColor("#26416b"));
            lblTTime.setGravity(Gravity.CENTER);
            lblTTime.setLayoutParams(RowTTimeHeader.getLayoutParams());
            lblTTime.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
            lblTTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);

            tr_reg.addView(lblTTime);

            timesTable.addView(tr_reg,new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            scrllTTable.post(new Runnable() {
                @Override
                public void run() {
                    scrllTTable.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default transition started by super.onBackPressed with this screen's own
        // exit animations.
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Tells onResume to rebuild the chronometer base if timing is still running.
        paused=true;
        Log.e("ChronometerActivity", "On onPause");

    }

    @Override
    public void onStop()
    {
        super.onStop();

        Log.e("ChronometerActivity", "On onStop");

    }

    @Override
    public void onResume() {
        Log.e("ChronometerActivity", "OnResume");

        super.onResume();
        // Rebuilds the base from wall-clock time. If 30000 ms have passed since startedMilli,
        // chronoMilli is -30000, the base becomes now - 30000, and the chronometer reads 0:30.
        if(paused && started) {
            long resumeMilli = new Date().getTime();
            long chronoMilli = startedMilli - resumeMilli;

            Log.e("paused", "Resume time: "+chronoMilli);

            chrono.setBase(SystemClock.elapsedRealtime() + chronoMilli);
            paused=false;
        }
        // Set by showPreview, so this runs on return from the preview screen. A new list replaces
        // the one handed to the preview, and the table and totals are cleared for a new session.
        // started is already false at that point, so the block above is skipped.
        if(previewed) {
            previewed=false;
            chrono.setBase(SystemClock.elapsedRealtime() + stopedtime);
            lapsData = new ArrayList<>();
            lasttime = 0;
            totalTime = 0;
            timesTable.removeAllViews();
            timesTableHeader.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * previewed is set before PreviewActivity starts so the next onResume clears the session.
     * lapsData travels under the key "lapsData" as a Serializable list of per-lap String arrays of
     * millisecond intervals.
     */
    public void showPreview() {
        previewed=true;
        Intent intent = new Intent(this, PreviewActivity.class);
        intent.putExtra("lapsData", lapsData);
        startActivity(intent);
        overridePendingTransition(R.anim.open_next, R.anim.close_main);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
        }
    }
}
