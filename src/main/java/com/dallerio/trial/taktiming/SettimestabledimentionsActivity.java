/*
 * Lets the user choose how many laps and splits a timing table will have, each from 1 to 1000, and
 * previews that empty table as HTML in a WebView. Every picker change, by wheel or key, rebuilds
 * the HTML through updateWebViewTable, which picks the single-lap layout when laps is 1 and the
 * full grid otherwise. A swap action exchanges the two counts, and a continue action passes both
 * as int extras to TaktTimeModeActivity. Both HTML builders read the pickers directly, so the
 * pickers must be set up in onCreate before any update runs.
 */
package com.dallerio.trial.taktiming;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.NumberPicker;
import android.widget.TextView;

public class SettimestabledimentionsActivity extends Activity {
		
	/**
	 * These pickers are the only source of the table size; neither builder takes parameters, and
	 * both read the current values at call time.
	 */
	NumberPicker npLaps, npSplits;
	/**
	 * Looked up again before each use rather than cached once in onCreate.
	 */
	WebView webViewTable;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settimestabledimentions);
		
		npLaps = (NumberPicker) findViewById(R.id.npLaps);
		// Bounds are 1 to 1000 with wrapping off, so scrolling past 1000 stops there instead of
		// jumping to 1; the lower bound keeps every loop below producing at least one column and
		// one row.
		npLaps.setMinValue(1);
	    npLaps.setMaxValue(1000); //specifying the maximum value of the NumberPicker
	    npLaps.setWrapSelectorWheel(false); 
	    npLaps.setValue(1);
	    npLaps.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
	        // Called when the user changes the value; after rebuilding the table it makes both the
	        // result label and the preview visible.
	        @Override
	        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
	        	webViewTable = (WebView) findViewById(R.id.wbvPreview);
            	updateWebViewTable();
	        	TextView lblRslt = (TextView) findViewById(R.id.lblRslt);
            	lblRslt.setVisibility(View.VISIBLE);
            	webViewTable.setVisibility(View.VISIBLE);   
	        }
	    });
	    npLaps.setOnKeyListener(new View.OnKeyListener() {
	        
	        // Returning false leaves the key event unconsumed, so the picker still handles it;
	        // this listener runs first, so the table may be built from the value held just before
	        // the key takes effect.
	        @Override
	        public boolean onKey(View v, int keyCode, KeyEvent event) {
	        	updateWebViewTable();
	        	return false;
	        }
	    	});
	    
	    npSplits = (NumberPicker) findViewById(R.id.npSplits);
	    npSplits.setMinValue(1);
	    npSplits.setMaxValue(1000); //specifying the maximum value of the NumberPicker
	    npSplits.setWrapSelectorWheel(false); 
	    npSplits.setValue(1);
	    npSplits.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
	        @Override
	        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
	        	webViewTable = (WebView) findViewById(R.id.wbvPreview);
            	updateWebViewTable();
            	TextView lblRslt = (TextView) findViewById(R.id.lblRslt);
            	lblRslt.setVisibility(View.VISIBLE);
            	webViewTable.setVisibility(View.VISIBLE);
	        }
	    });
	    npSplits.setOnKeyListener(new View.OnKeyListener() {
	        
	        @Override
	        public boolean onKey(View v, int keyCode, KeyEvent event) {
	        	updateWebViewTable();
	        	return false;
	        }
	    });
	    
	}
	
	/**
	 * Passes the current counts as int extras under the keys npLaps and npSplits, which the
	 * receiving activity must read by those names; the transition is set right after
	 * startActivity, which is when overridePendingTransition applies.
	 */
	public void showTaktTimeMode(View view){
		Intent intent = new Intent(SettimestabledimentionsActivity.this, TaktTimeModeActivity.class);
		intent.putExtra("npLaps", npLaps.getValue());
		intent.putExtra("npSplits", npSplits.getValue());
		startActivity(intent);
        overridePendingTransition(R.anim.open_next, R.anim.close_main);
	}
	
	/**
	 * NumberPicker.setValue does not notify the OnValueChangeListener, so the preview is refreshed
	 * by the explicit call below, and the label and preview visibility are left unchanged.
	 * Example: laps 4 and splits 2 become laps 2 and splits 4.
	 */
	public void switchValues(View view){
		int spliValue, lapsValue;
		spliValue = npSplits.getValue();
		lapsValue = npLaps.getValue();
		npSplits.setValue(lapsValue);
		npLaps.setValue(spliValue);
		
    	updateWebViewTable();
	}
	
	@Override
	public void onConfigurationChanged(Configuration config) {
	  super.onConfigurationChanged(config);
	  
	  if(config.orientation == Configuration.ORIENTATION_LANDSCAPE){
		  
		  
	  } else if(config.orientation == Configuration.ORIENTATION_PORTRAIT){
		  
		  
	  }
	}
	
	/**
	 * Chooses the layout by lap count alone: with laps 1 the two-column check table is shown, and
	 * any other value gets the full grid. The HTML is loaded with a null base URL; it needs none
	 * because its styles are inline.
	 */
	public void updateWebViewTable(){
		webViewTable = (WebView) findViewById(R.id.wbvPreview);
		if(npLaps.getValue()==1){
			webViewTable.loadDataWithBaseURL(null, generateSimpleLapHTMLTable() ,"text/html","utf-8",null);
			
		}else 
			webViewTable.loadDataWithBaseURL(null, generateHTMLTable(),"text/html","utf-8",null);
	}

	/**
	 * Builds the full grid. The header row has Splits, one column per lap, then Average, Min and
	 * Max. Each split gets one row with a dash placeholder in every cell. A Total row and a
	 * separate three-row summary table follow. Example: laps 3 and splits 2 give 7 header cells,
	 * two rows of 7 cells and a Total row of 4 cells.
	 */
	public String generateHTMLTable(){
		String HTMLTable;
		
		HTMLTable = "<!DOCTYPE html> \n"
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
				+ "table.takttime th,td\n"
				+ "{\n"
				+ "width:70px;\n"
				+ "height:30px;\n"
				+ "padding:5px;\n"
				+ "}\n"
				+ "table.takttime th \n"
				+ "{\n"
				+ "background-color:#2d6be8;\n"
				+ "color:white;\n"
				+ "}\n"
				+ ".split\n"
				+ "{\n"
				+ "background-color:#B5B1B1;\n"
				+ "}\n"
				+ ".total\n"
				+ "{\n"
				+ "background-color:#000000;\n"
				+ "color:white;\n"
				+ "}\n"
				+ "table.takttime th.AMM, .AMM\n"
				+ "{\n"
				+ "width:70px;\n"
				+ "background-color:#27406a;\n"
				+ "color:white;\n"
				+ "}\n"
				+ ".CTs\n"
				+ "{\n"
				+ "background-color:#000000;\n"
				+ "color:white;\n"
				+ "}\n"
				+ ".CTtext\n"
				+ "{\n"
				+ "width: 100px;\n"
				+ "}\n"
				+ ".CTnumbers\n"
				+ "{\n"
				+ "width: 100px;\n"
				+ "}\n"
				+ "</style>  \n"
				+ "</head> \n"
				+ "<body> \n"
				+ "<table class=\"takttime\"> \n";
		
		HTMLTable += "<thead><tr> \n";
		HTMLTable += "<th>Splits</th> \n";
		
		for (int i=1; i<=npLaps.getValue(); i++) 
			HTMLTable += "<th>Lap " + i + "</th> \n";
		
    	HTMLTable += "<th class =\"AMM\">Average</th> \n"
    				+ "<th class =\"AMM\">Min</th> \n"
    				+ "<th class =\"AMM\">Max</th> \n"
    				+ "</tr> </thead>\n";
    	
    	// Each split row holds its label, one placeholder per lap and three under Average, Min and
    	// Max, so its width matches the header.
    	for (int i=1; i<=npSplits.getValue(); i++) {
    	HTMLTable +="<tbody><tr> \n";
    	HTMLTable +="<td class=\"split\">Split "+ i +"</td> \n";
    	
    	for (int j=1; j<=npLaps.getValue(); j++) 
    		HTMLTable +="<td>-----</td> \n";
    	
    	HTMLTable +="<td class=\"AMM\">-----</td> \n";
    	HTMLTable +="<td class=\"AMM\">-----</td> \n";
    	HTMLTable +="<td class=\"AMM\">-----</td> \n";
    	HTMLTable +="</tr> \n";
    	} 
    	
    	// The Total row has only the label and the lap columns, with no cells under Average, Min
    	// and Max.
    	HTMLTable +="<tr> \n";
    	HTMLTable +="<td class=\"total\">Total</td> \n";
    	for (int i=1; i<=npLaps.getValue(); i++) 
    	HTMLTable +="<td class=\"total\">-----</td> \n";
    	HTMLTable +="</tr></tbody> \n";
    	HTMLTable +="</table> \n";
    	HTMLTable +="</br> \n";
    	HTMLTable +="</br> \n";
    	HTMLTable +="<table class=\"CTs\"> \n"
    			+ "<tr> \n"
    			+ "<td class=\"CTtext\">AverageCT</td> \n"
    			+ "<td class=\"CTnumbers\">-----</td> \n"
    			+ "</tr> \n"
    			+ "<tr> \n"
    			+ "<td class=\"CTtext\">MaxCT</td> \n"
    			+ "<td class=\"CTnumbers\">-----</td> \n"
    			+ "</tr> \n"
    			+ "<tr> \n"
    			+ "<td class=\"CTtext\">MinCT</td> \n"
    			+ "<td class=\"CTnumbers\">-----</td> \n"
    			+ "</tr> \n"
    			+ "</table> \n";
    	HTMLTable += "</body> \n"
    			+ "</html>";
    	
    	return HTMLTable;
	}
	
	/**
	 * Reached only when laps is 1, so the inner lap loop emits exactly one Times cell per check
	 * row. The header, Total row and summary labels are the shorter single-lap versions. Example:
	 * splits 3 gives rows Check 1 to Check 3, each with one placeholder, plus a one-value Total
	 * row.
	 */
	public String generateSimpleLapHTMLTable(){
		String HTMLTable;
		
		HTMLTable = "<!DOCTYPE html> \n"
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
				+ "table.takttime th,td\n"
				+ "{\n"
				+ "width:70px;\n"
				+ "height:30px;\n"
				+ "padding:5px;\n"
				+ "}\n"
				+ "table.takttime th \n"
				+ "{\n"
				+ "background-color:#2d6be8;\n"
				+ "color:white;\n"
				+ "}\n"
				+ ".split\n"
				+ "{\n"
				+ "background-color:#B5B1B1;\n"
				+ "}\n"
				+ ".total\n"
				+ "{\n"
				+ "background-color:#000000;\n"
				+ "color:white;\n"
				+ "}\n"
				+ "table.takttime th.AMM, .AMM\n"
				+ "{\n"
				+ "width:70px;\n"
				+ "background-color:#27406a;\n"
				+ "color:white;\n"
				+ "}\n"
				+ ".CTs\n"
				+ "{\n"
				+ "background-color:#000000;\n"
				+ "color:white;\n"
				+ "}\n"
				+ ".CTtext\n"
				+ "{\n"
				+ "width: 100px;\n"
				+ "}\n"
				+ ".CTnumbers\n"
				+ "{\n"
				+ "width: 100px;\n"
				+ "}\n"
				+ "</style>  \n"
				+ "</head> \n"
				+ "<body> \n"
				+ "<table class=\"takttime\"> \n";
		
		HTMLTable += "<thead><tr> \n";
		HTMLTable += "<th>Checks</th> \n";
		HTMLTable += "<th>Times</th> \n";
		
    	HTMLTable += "</tr> </thead>\n";
    	
    	for (int i=1; i<=npSplits.getValue(); i++) {
    	HTMLTable +="<tbody><tr> \n";
    	HTMLTable +="<td class=\"split\">Check "+ i +"</td> \n";
    	
    	for (int j=1; j<=npLaps.getValue(); j++) 
    		HTMLTable +="<td>-----</td> \n";
    	
    	HTMLTable +="</tr> \n";
    	} 
    	
    	HTMLTable +="<tr> \n";
    	HTMLTable +="<td class=\"total\">Total</td> \n";
    	HTMLTable +="<td class=\"total\">-----</td> \n";
    	HTMLTable +="</tr></tbody> \n";
    	HTMLTable +="</table> \n";
    	HTMLTable +="</br> \n";
    	HTMLTable +="</br> \n";
    	HTMLTable +="<table class=\"CTs\"> \n"
    			+ "<tr> \n"
    			+ "<td class=\"CTtext\">Average</td> \n"
    			+ "<td class=\"CTnumbers\">-----</td> \n"
    			+ "</tr> \n"
    			+ "<tr> \n"
    			+ "<td class=\"CTtext\">Max</td> \n"
    			+ "<td class=\"CTnumbers\">-----</td> \n"
    			+ "</tr> \n"
    			+ "<tr> \n"
    			+ "<td class=\"CTtext\">Min</td> \n"
    			+ "<td class=\"CTnumbers\">-----</td> \n"
    			+ "</tr> \n"
    			+ "</table> \n";
    	HTMLTable += "</body> \n"
    			+ "</html>";
    	
    	return HTMLTable;
	}
}
