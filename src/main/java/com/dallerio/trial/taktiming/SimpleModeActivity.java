/*
 * Runs a stopwatch that records check times into a scrolling table, one row per check, and hands
 * each finished run to PreviewActivity. Start sets the chronometer base and enables Check. Each
 * Check and the final Stop take the time since the previous mark from the chronometer base and
 * lasttime, add it to totalTime, append it to lapValues and add a table row. Stop also turns
 * lapValues into one lapsData entry and opens the preview; when the user comes back, onResume
 * clears the table and running totals. After a pause, onResume also re-bases the chronometer so it
 * keeps counting from the wall-clock start.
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

public class SimpleModeActivity extends Activity {

	TextView RowLapHeader, RowSplitHeader, RowTimeHeader, RowTTimeHeader, txtChronoCheck, txtChronoCheckHeaders;
	Button btnStartStop, btnCheck;
	Chronometer chrono;
	LinearLayout.LayoutParams txtMargins;
	TableLayout timesTable, timesTableHeader;
	ScrollView scrllTTable;
	
	WebView webViewTable;
	WebSettings settings;
	
	String currentTime = "";
	/**
	 * All durations are milliseconds measured against the chronometer base. lasttime is the
	 * elapsed time at the previous mark and splittime is the gap since then. stopedtime is only
	 * read, as an offset added to the base.
	 */
	long startedMilli, stopedtime = 0, totalTime = 0, lasttime = 0, splittime = 0;
	/**
	 * timeUnit divides millisecond values before display; split counts the rows of the current
	 * run.
	 */
	int lap = 0, split = 0, scroll_amount = 0, timeUnit;
	String lapValues = "", lapValuesText = "";
	/**
	 * started is true between Start and Stop, paused is set by every onPause, and previewed makes
	 * the next onResume reset the run.
	 */
	Boolean started = false, paused = false, previewed = false;
	
	/**
	 * Each entry is one stopped run's split durations as decimal millisecond strings, kept until
	 * the reset in onResume.
	 */
	ArrayList<String[]> lapsData = new ArrayList<String[]>();
	PreferencesHelper Prefs;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simplemode);
		
		chrono = (Chronometer) findViewById(R.id.chrono);
		btnStartStop = (Button) findViewById(R.id.btnStartStop);
		btnCheck = (Button) findViewById(R.id.btnCheck);
		RowLapHeader = (TextView) findViewById(R.id.RowLapHeader);
		RowSplitHeader = (TextView) findViewById(R.id.RowSplitHeader);
		RowTimeHeader = (TextView) findViewById(R.id.RowTimeHeader);
		RowTTimeHeader = (TextView) findViewById(R.id.RowTTimeHeader);
		Typeface robotoBold = Typeface.createFromAsset(getAssets(), "fonts/robotobold.ttf"); 
		chrono.setTypeface(robotoBold);
 
		timesTableHeader = (TableLayout) findViewById(R.id.tblTimesHeader);
	    timesTable = (TableLayout) findViewById(R.id.tblTimesRows);
	    txtMargins = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Converts 1 dp to pixels for the left and right margins; the int cast truncates, so on a
		// density below 1 the margin becomes 0.
		txtMargins.setMargins((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()), 0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()), 0);

		 scrllTTable = (ScrollView) findViewById(R.id.scrllTTable);
	    
		Prefs = new PreferencesHelper(getApplicationContext());
		// timeUnit comes from PreferencesHelper, called with 1000; a unit of 1000 turns
		// millisecond values into seconds.
		timeUnit = Prefs.getTimeUnit(1000);
		
		// Keeps the display awake for as long as this window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Start and Stop share this handler, and the started flag decides which branch runs.
	 */
	public void btnStartStopClick(View view) {

		if (!started) {
			previewed = false;
			startedMilli = new Date().getTime();
			// With stopedtime at 0 the base is the current moment, so the chronometer shows 0 and
			// elapsed time is measured from this press.
			chrono.setBase(SystemClock.elapsedRealtime() + stopedtime);
			chrono.start();
			btnStartStop.setText("Stop");
			btnCheck.setEnabled(true);
			
			started = true;
			
		} else {
			chrono.stop();
			// The final mark is computed the same way as a Check. Example: a Check at 3000 ms then
			// Stop at 7500 ms gives splittime 4500, totalTime 7500 and lapValues "3000,4500,".
			long timeElapsed = SystemClock.elapsedRealtime() - chrono.getBase();
			splittime = timeElapsed - lasttime;
			totalTime += splittime;
			lasttime = timeElapsed;
			lapValues += String.valueOf(splittime) + ",";
			// String.split drops the trailing empty element left by the last comma, so the example
			// above stores {"3000","4500"}.
			lapsData.add(lapValues.split(","));
			
			lap ++;
			split ++;
			
			if (split == 1)
				timesTableHeader.setVisibility(View.VISIBLE);
			
			// Each cell copies its header cell's width and layout params so the columns line up
			// with the separate header table; the lap column is always the text 1.
			TableRow tr_reg = new TableRow(this);
		    tr_reg.setId(10);
		    tr_reg.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		    
		    TextView lblLap = new TextView(this);
		    lblLap.setId(24);
		    lblLap.setText("1");
		    lblLap.setTextColor(Color.parseColor("#26416b"));
		    lblLap.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		    lblLap.setWidth(RowLapHeader.getWidth());
		    lblLap.setLayoutParams(RowLapHeader.getLayoutParams());
		    lblLap.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		    tr_reg.addView(lblLap); 
		    
		    
		    TextView lblSplit = new TextView(this);
		    lblSplit.setId(25);
		    lblSplit.setText(String.valueOf(split));
		    lblSplit.setTextColor(Color.parseColor("#26416b"));
		    lblSplit.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		    lblSplit.setLayoutParams(RowSplitHeader.getLayoutParams());
		    lblSplit.setWidth(RowSplitHeader.getWidth());
		    lblSplit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		    tr_reg.addView(lblSplit); 
			
		    
		    TextView lblTime = new TextView(this);
		    lblTime.setId(22);
		    // Divides the gap by timeUnit and prints two decimals in the default locale, so the
		    // separator may be a comma. Example: 4500 ms with timeUnit 1000 shows 4.50.
		    lblTime.setText(String.format("%.2f", Double.valueOf(splittime)/timeUnit));
		    lblTime.setTextColor(Color.parseColor("#26416b"));
		    lblTime.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		    lblTime.setLayoutParams(RowTimeHeader.getLayoutParams());
		    lblTime.setWidth(RowTimeHeader.getWidth());
		    lblTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		    tr_reg.addView(lblTime); 
		    
		    TextView lblTTime = new TextView(this);
		    lblTTime.setId(23);
		    lblTTime.setText(String.format("%.2f", Double.valueOf(totalTime)/timeUnit));
		    lblTTime.setTextColor(Color.parseColor("#26416b"));
		    lblTTime.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		    lblTTime.setLayoutParams(RowTTimeHeader.getLayoutParams());
		    lblTTime.setWidth(RowTTimeHeader.getWidth());
		    lblTTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		    tr_reg.addView(lblTTime); 
		    
		    timesTable.addView(tr_reg, new TableLayout.LayoutParams( TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
		    
		    // Only the per-run counters are cleared here; lasttime and totalTime keep their values
		    // until onResume resets them after the preview.
		    lap = 0;
			split = 0;
			lapValues = "";
			
			started = false;
			btnStartStop.setText("Start");
			btnCheck.setEnabled(false);
			
			showPreview();
		}
	}

	/**
	 * Does nothing unless the watch is running; the first check of a run reveals the header table.
	 */
	public void btnSplitClick(View view) {
		if (started) {
			split ++;
			long timeElapsed = SystemClock.elapsedRealtime() - chrono.getBase();
			splittime = timeElapsed - lasttime;
			totalTime += splittime;
			lasttime = timeElapsed;
			lapValues += String.valueOf(splittime) + ",";
			
			if (split == 1)
				timesTableHeader.setVisibility(View.VISIBLE);
			
			
			TableRow tr_reg = new TableRow(this);
		    tr_reg.setId(10);
		    tr_reg.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		    
		    TextView lblLap = new TextView(this);
		    lblLap.setId(24);
		    lblLap.setText("1");
		    lblLap.setTextColor(Color.parseColor("#26416b"));
		    lblLap.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		    lblLap.setWidth(RowLapHeader.getWidth());
		    lblLap.setLayoutParams(RowLapHeader.getLayoutParams());
		    lblLap.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		    tr_reg.addView(lblLap); 
		    
		    
		    TextView lblSplit = new TextView(this);
		    lblSplit.setId(25);
		    lblSplit.setText(String.valueOf(split));
		    lblSplit.setTextColor(Color.parseColor("#26416b"));
		    lblSplit.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		    lblSplit.setLayoutParams(RowSplitHeader.getLayoutParams());
		    lblSplit.setWidth(RowSplitHeader.getWidth());
		    lblSplit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		    tr_reg.addView(lblSplit); 
			
		    
		    TextView lblTime = new TextView(this);
		    lblTime.setId(22);
		    lblTime.setText(String.format("%.2f", Double.valueOf(splittime)/timeUnit));
		    lblTime.setTextColor(Color.parseColor("#26416b"));
		    lblTime.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		    lblTime.setLayoutParams(RowTimeHeader.getLayoutParams());
		    lblTime.setWidth(RowTimeHeader.getWidth());
		    lblTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		    tr_reg.addView(lblTime); 
		    
		    TextView lblTTime = new TextView(this);
		    lblTTime.setId(23);
		    lblTTime.setText(String.format("%.2f", Double.valueOf(totalTime)/timeUnit));
		    lblTTime.setTextColor(Color.parseColor("#26416b"));
		    lblTTime.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		    lblTTime.setLayoutParams(RowTTimeHeader.getLayoutParams());
		    lblTTime.setWidth(RowTTimeHeader.getWidth());
		    lblTTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		    tr_reg.addView(lblTTime); 
		    
		    timesTable.addView(tr_reg, new TableLayout.LayoutParams( TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
		    
		    // The scroll is posted so it runs after the new row is laid out; a direct fullScroll
		    // would stop at the old bottom.
		    scrllTTable.post(new Runnable() {
		        public void run() {
		        	scrllTTable.fullScroll(View.FOCUS_DOWN);
		        }
		    });
		}
	}

	/**
	 * The custom animation pair is set after super so the return transition uses it.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.open_main, R.anim.close_next);
	}

	@Override
	public void onPause(){
	    super.onPause();
	    paused=true;
	    Log.e("ChronometerActivity", "On onPause");
	}

	@Override
	public void onResume(){
	    super.onResume();    
	    
	    // Re-bases the chronometer on wall-clock time since Start. Example: resuming 20000 ms
	    // after startedMilli gives chronoMilli -20000 and a base 20 s in the past, so the display
	    // includes the paused time. lasttime stays consistent because it is measured from the same
	    // start.
	    if (paused && started){		
			long resumeMilli = new Date().getTime();
			long chronoMilli = startedMilli - resumeMilli;
			Log.e("paused", "Resume time: "+ (chronoMilli));
			chrono.setBase( SystemClock.elapsedRealtime() + (chronoMilli));
			paused=false;
	    }
	    
	    // back from the preview: clear the recorded run
	    if (previewed){
	    	previewed = false;
			chrono.setBase(SystemClock.elapsedRealtime() + stopedtime);
			// lapsData is replaced with a new list rather than cleared in place. The header is set
			// INVISIBLE, which keeps its space in the layout.
			lapsData = new ArrayList<String[]>();
			scroll_amount = 0;
			lasttime = 0;
			totalTime = 0;
			timesTable.removeAllViews();
			timesTableHeader.setVisibility(View.INVISIBLE);
			}

	}
	
	/**
	 * previewed is set before launching so the onResume that follows the return clears the
	 * finished run; lapsData travels as an intent extra under the key lapsData.
	 */
	public void showPreview(){		
		previewed = true;
		Intent intent = new Intent(SimpleModeActivity.this, PreviewActivity.class);
        intent.putExtra("lapsData", lapsData);
        startActivity(intent);
        overridePendingTransition(R.anim.open_next, R.anim.close_main);
	}
	
	

	@Override
	public void onConfigurationChanged(Configuration config) {
	  super.onConfigurationChanged(config);
	  
	  if(config.orientation == Configuration.ORIENTATION_LANDSCAPE){
		  
		 
	  } else if(config.orientation == Configuration.ORIENTATION_PORTRAIT){
		  
		  
	  }
	}

}
