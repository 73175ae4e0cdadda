/*
 * Shows the saved takt registries as a list and, when a row is tapped, slides the list away to
 * reveal a web view holding that registry's stored HTML for the current time unit. Rows come from
 * DBAdapter, which each method opens and closes around its own query. The quoted date in
 * selectedRegistry is the shared key: taps and long presses set it, the preview, the unit menu
 * items and saveFile read it, and a delete clears it. A long press asks to delete the row. The
 * save-and-send menu item opens a popup whose image slideshow is driven by a Timer.
 */
package com.dallerio.trial.taktiming;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ChronoHistoryActivity extends Activity {
	
	JSONObject json;
	/**
	 * selectedRegistry holds the row's date wrapped in single quotes, because DBAdapter pastes it
	 * straight into its WHERE clause; the empty string means nothing is selected.
	 */
	String csvContent,htmlContent,FilePath,selectedRegistry="";
	/**
	 * One adapter serves the whole activity; every use opens it just before the query and closes
	 * it just after.
	 */
	final DBAdapter db = new DBAdapter(this);
	TimerTask task;
	Timer timer;
	/**
	 * True while the preview web view is shown; it gates hidePreview and the save-and-send menu
	 * item.
	 */
	private boolean isVisible=false;
	/**
	 * Measured heights of the list and of the web view container, refreshed by getHeight just
	 * before each animation.
	 */
	float hList,hWebView;
	TranslateAnimation ani ;
	Animation anim =null;
	boolean isLongClicked = false;
	AlertDialog alert;
	PreferencesHelper Prefs;

	TextView txtHistoryView;
	WebView webViewRegistry;

	String timeUnit;
	private ViewGroup mWebView;
	ListView mlistView;

	/**
	 * Backing rows for the SimpleAdapter, one map per registry with the keys registry_ID and
	 * registry_Date.
	 */
	final ArrayList<HashMap<String, String>> list = 
			new ArrayList<HashMap<String, String>>();

	ImageView slidingimage;
	/**
	 * Slideshow images for the promo popup, cycled by AnimateandSlideShow.
	 */
	private int[] IMAGE_IDS = {
			R.drawable.export_email, R.drawable.csv_file, R.drawable.csv_file1, R.drawable.csv_file2, R.drawable.csv_file3, R.drawable.csv_file4
	};
	/**
	 * Keeps counting across popups, so a reopened popup resumes from where the last one stopped.
	 */
	public int currentimageindex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chronohistory);

		mWebView = (ViewGroup) findViewById(R.id.layoutWebViewRegistry);
		webViewRegistry =  (WebView)findViewById(R.id.webViewRegistry);
		txtHistoryView = (TextView)findViewById(R.id.lblHistorial);

		mlistView = (ListView) findViewById(R.id.lstRegistries);
		fillListView();
		mlistView.setOnItemClickListener(lstRegistries);
		mlistView.setOnItemLongClickListener(longPressRegistries);
		Prefs = new PreferencesHelper(getApplicationContext());
		// Maps the value from getTimeUnit to a name: 60000 gives minutes, 1000 seconds and 1
		// milliseconds; that name then picks the database columns in updateWebView and saveFile.
		if(Prefs.getTimeUnit(1000)==60000) timeUnit="minutes";
		if(Prefs.getTimeUnit(1000)==1000) timeUnit="seconds";
		if(Prefs.getTimeUnit(1000)==1) timeUnit="milliseconds";	

	}


	/**
	 * Returning false lets a normal click follow the long press; isLongClicked blocks it until the
	 * dialog's OK, Cancel or back key clears the flag.
	 */
	private AdapterView.OnItemLongClickListener longPressRegistries = new 
			AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> tl, final View v, int position, long id) {	
			// Reads the row map built in DisplayTitle, taking its id for the delete and its date
			// for the selection.
			@SuppressWarnings("unchecked")
			Map<String, String> selection = (Map<String, String>) mlistView.getItemAtPosition(position);
			// Clearing FilePath makes sendMail write a fresh CSV for the new selection.
			FilePath = "";
			selectedRegistry = "'"+selection.get("registry_Date")+"'";
			Log.e("Chrono history Delete Card",selection.get("registry_ID"));
			setDeleteAlertBox(selection.get("registry_ID"),selection.get("registry_Date"));
			isLongClicked=true;
			alert.show();
			return false;
		}
	};

	private AdapterView.OnItemClickListener lstRegistries= new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> tl, View v, int position, long id) {
			if(isLongClicked==false){
				// Get the item that was clicked
				@SuppressWarnings("unchecked")
				Map<String, String> selection = (Map<String, String>) mlistView.getItemAtPosition(position);
				FilePath = "";
				selectedRegistry = "'"+selection.get("registry_Date")+"'";

				updateWebView();

				webViewRegistry.setVisibility(View.VISIBLE);
				// Heights are measured before the list shrinks, and both views move by the list's
				// height, so with an hList of 800 the list travels from 0 to -800 and the web view
				// from 800 to 0.
				getHeight();
				showViewAnimation(mlistView,null,hList);
				showViewAnimation(mWebView,null,hList);
				isVisible=true;
			}
		}
	};

	/**
	 * For the list, this plays a shrink animation together with an upward slide of hViewList
	 * pixels and hides the list at the end; any other view is made visible and slides up into
	 * place from hViewList below.
	 */
	public void showViewAnimation(View v, String animType,float hViewList) {
		if (v == mlistView){
			ani = new TranslateAnimation( 0, 0, 0,(-hViewList));

			anim = new Animation() {
				@Override
				protected void applyTransformation(float interpolatedTime, 
						Transformation t) {
					// Each frame cuts the height by the elapsed fraction of the height measured at
					// that frame, so 800 at 0.25 gives 600; on the final frame the view is hidden
					// instead.
					if (interpolatedTime == 1) v.setVisibility(View.GONE); 
					else {
						v.getLayoutParams().height = 
								v.getMeasuredHeight()-(int)(v.getMeasuredHeight()*interpolatedTime); 
						v.requestLayout(); 
					}
				}
				@Override 
				public boolean willChangeBounds() {return true;} 
			}; 
		}else{
			v.setVisibility(View.VISIBLE);
			ani = new TranslateAnimation( 0, 0, (hViewList),0);
		}

		ani.setDuration(500); 
		// Keeps the end translation applied after the 500 ms run instead of snapping back.
		ani.setFillAfter(true); 

		ani.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// The header is hidden during the slide and comes back at the end with
				// back-navigation text.
				txtHistoryView.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(final Animation animation) {						
				txtHistoryView.setText("<- History Selection");
				txtHistoryView.setVisibility(View.VISIBLE);
				if (v == mlistView){
					v.setVisibility(View.GONE); 
				}
			}
		});

		if (v == mlistView){
			// Passing false lets each child keep its own interpolator; the set runs the height
			// shrink and the slide together.
			AnimationSet s = new AnimationSet(false); 
			s.addAnimation(anim);										
			s.addAnimation(ani); 
			v.startAnimation(s); 
		}else{
			v.startAnimation(ani);
		}
	}

	/**
	 * Mirrors showViewAnimation: the web view container shrinks while sliding down by hView, and
	 * any other view, here the list, is made visible and slides down into place from -hView.
	 */
	public void closeViewAnimation(View v, float hView) {
		if (v == mWebView){
			ani = new TranslateAnimation( 0, 0, 0,hView);

			anim = new Animation() {
				@Override
				protected void applyTransformation(float interpolatedTime, 
						Transformation t) {
					if (interpolatedTime == 1) v.setVisibility(View.GONE); 
					else {
						v.getLayoutParams().height = 
								v.getMeasuredHeight()-(int)(v.getMeasuredHeight()*interpolatedTime); 
						v.requestLayout(); 
					}
				}
				@Override 
				public boolean willChangeBounds() {return true;} 
			}; 
		}else{
			// The list was left GONE by showViewAnimation, so it must be made visible again before
			// it can slide back.
			v.setVisibility(View.VISIBLE);
			ani = new TranslateAnimation( 0, 0,-hView,0);
		}

		ani.setDuration(500); 
		ani.setFillAfter(true); 

		ani.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				txtHistoryView.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(final Animation animation) {						
				txtHistoryView.setText("Chrono History:");
				txtHistoryView.setVisibility(View.VISIBLE);
			}
		});

		if (v == mWebView){
			AnimationSet s = new AnimationSet(false); 
			s.addAnimation(anim);										
			s.addAnimation(ani); 
			v.startAnimation(s); 
		}else{
			v.startAnimation(ani);
		}
	}

	/**
	 * Uses the measured heights from the last layout pass, not the layout params that the shrink
	 * animations overwrite.
	 */
	public void getHeight(){
		hList = mlistView.getMeasuredHeight();
		hWebView = mWebView.getMeasuredHeight();
	}

	/**
	 * Runs only while the preview is showing; the list slides back by its own height and the web
	 * view leaves by its own.
	 */
	public void hidePreview(View view){
		if(isVisible){
			getHeight();
			closeViewAnimation(mlistView,hList);
			closeViewAnimation(mWebView,hWebView);
			isVisible=false;
		}
	}

	private void updateWebView(){
		// Column indices follow DBAdapter's projection: 5 is HTML_MIL, 1 is HTML_SEG and 3 is
		// HTML_MIN, so each unit shows its own HTML.
		if(timeUnit.equals("milliseconds")) {
			db.open();
			webViewRegistry.loadDataWithBaseURL(null,db.getTaskRegistrybyDate(selectedRegistry).getString(5),"text/html", "utf-8", null);
			db.close();
		}
		if(timeUnit.equals("seconds"))	{
			db.open();
			webViewRegistry.loadDataWithBaseURL(null,db.getTaskRegistrybyDate(selectedRegistry).getString(1),"text/html", "utf-8", null);
			db.close();
		}
		if(timeUnit.equals("minutes"))	{
			db.open();
			webViewRegistry.loadDataWithBaseURL(null,db.getTaskRegistrybyDate(selectedRegistry).getString(3),"text/html", "utf-8", null); 
			db.close();
		}
	}

	/**Mapping de Datos de la database a ListView*/
	public void DisplayTitle(Cursor c){
		// Setup our data view for the registry row
		HashMap<String, String> temp = new HashMap<String, String>();
		// Index 0 is _id and 7 is Registry_Date in the projection of getAllTaktRegistries.
		String registry_ID= c.getString(0);
		String registry_Date= c.getString(7);

		temp.put("registry_ID", registry_ID);
		temp.put("registry_Date", registry_Date);

		list.add(temp);
		Log.e("myapp temp", temp.toString());

	}

	private void fillListView(){
		// Clearing first lets the method rebuild the list after a delete without duplicating rows.
		list.clear();
		db.open();
		Cursor c = db.getAllTaktRegistries();
		// moveToFirst returns false on an empty table, so no rows are added and the list stays
		// empty.
		if (c.moveToFirst()){
			do{
				DisplayTitle(c);
			}while(c.moveToNext());
		}
		c.close();
		db.close();
		if(!list.isEmpty()){

		}

		// Data to Bind to the list
		String[] from = new String[]{"registry_ID","registry_Date"};

		// Fields to bind the data to 
		int[] to = new int[]{R.id.txtRegistryID,R.id.txtRegistryDate};

		// Setup the adapter
		SimpleAdapter adapter1 = new SimpleAdapter(this, list, R.layout.registry_row, from, to);

		// Set the adapter for the list view
		mlistView.setAdapter(null);
		mlistView.setDivider(null);
		mlistView.setBackgroundColor(Color.TRANSPARENT); 
		// A new SimpleAdapter is bound on each call rather than refreshing the old one.
		mlistView.setAdapter(adapter1);	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.preview, menu);

		// Marks the current unit as checked when the menu is first built.
		if(timeUnit=="minutes") menu.findItem(R.id.sub_minutes).setChecked(true);
		if(timeUnit=="seconds") menu.findItem(R.id.sub_seconds).setChecked(true);
		if(timeUnit=="milliseconds") menu.findItem(R.id.sub_milliseconds).setChecked(true);

		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu action needs a selected registry, so the menu does nothing before any row is
		// tapped or after a delete.
		if(!selectedRegistry.isEmpty()){
			switch (item.getItemId()) {
			case(R.id.mnu_savesend): 
				// The popup opens only while the preview is showing.
				if(isVisible)
					this.showPromo();
				break;

			case(R.id.sub_minutes): 	
				timeUnit="minutes" ;
				updateWebView();
				break;
			case(R.id.sub_seconds): 
				timeUnit="seconds" ;
				updateWebView();
				break;
			case(R.id.sub_milliseconds): 
				timeUnit="milliseconds" ;
				updateWebView();
				break;
			}
			// Flips the checked state of whichever item was picked, the save-and-send item
			// included.
			if(item.isChecked()) item.setChecked(false);
			else item.setChecked(true);
		}

		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applies this activity's own enter and exit animations to the finish started by super.
		overridePendingTransition(R.anim.open_main, R.anim.close_next);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the promo's slide show if the screen goes while the popup is open.
		if (timer != null) timer.cancel();
	}

	public void saveFile(){
		String csvContent = "";
		// Uses the CSV columns from DBAdapter's projection: 6 is CSV_MIL, 2 is CSV_SEG and 4 is
		// CSV_MIN. If timeUnit matches none of them, an empty string is written.
		if(timeUnit.equals("milliseconds")) {
			db.open();
			csvContent = db.getTaskRegistrybyDate(selectedRegistry).getString(6);
			db.close();
		}
		if(timeUnit.equals("seconds"))	{
			db.open();
			csvContent = db.getTaskRegistrybyDate(selectedRegistry).getString(2);
			db.close();
		}
		if(timeUnit.equals("minutes"))	{
			db.open();
			csvContent = db.getTaskRegistrybyDate(selectedRegistry).getString(4);
			db.close();
		}

		// Creates the TaktTiming folder under external storage the first time a file is exported.
		File folder = new File(Environment.getExternalStorageDirectory() +
				"/TaktTiming");
		if (!folder.exists())
			folder.mkdir(); 

		final String root = Environment.getExternalStorageDirectory() + "/TaktTiming/";
		// The name keeps the quotes from selectedRegistry, so a date D becomes taktming'D'.csv.
		File csvFile = new File(root, "taktming"+selectedRegistry+".csv"); 
		FileWriter writer;
		try {
			writer = new FileWriter(csvFile);
			writer.write(csvContent); 
			writer.flush(); 
			writer.close();

		} catch (IOException e) {
			// On a write error only the stack trace is printed, and FilePath is still set below.
			e.printStackTrace();
		} 

		// sendMail reuses this path until a tap or long press clears it.
		this.FilePath=csvFile.getPath();
	}

	public void sendMail(){
		// Writes the CSV only when none has been made for the current selection, then attaches it
		// by file URI.
		if (this.FilePath.isEmpty()) this.saveFile();
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{Prefs.getEmail("write destination mail")});
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Taktming File");
		emailIntent.putExtra(Intent.EXTRA_TEXT, "Hi, this is an automated CSV file generated by TakTiming.");
		emailIntent.setType("application/csv");

		Uri myUri = Uri.parse("file://"+FilePath);
		emailIntent.putExtra(Intent.EXTRA_STREAM, myUri);
		startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	}

	/**
	 * Treats a display whose diagonal is 6 inches or more as a tablet. Width and height in inches
	 * are pixels over dpi, so 1200 by 1920 at 240 dpi gives 5 and 8 and a diagonal of about 9.4,
	 * which returns true; any error returns false.
	 */
	public boolean isTablet()
	{
		double screenSize=0; 
		boolean value=false;

		try {
			DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
			float screenWidth  = dm.widthPixels / dm.xdpi;
			float screenHeight = dm.heightPixels / dm.ydpi;
			screenSize = Math.sqrt( Math.pow( screenWidth, 2 ) + Math.pow( screenHeight, 2 ) );

			Log.e("isTablet()","Computed screen size");
			if(screenSize>=6)
				value=true;

			return value;
		} catch (Throwable t) {
			Log.e("isTablet()","Failed to compute screen size", t);

			return value;
		}
	}

	/**
	 * Builds the confirmation dialog into the alert field, which the long-press listener shows
	 * right after. OK deletes the row by id, reloads the list and clears the selection.
	 */
	private void setDeleteAlertBox(final String registry_ID, String registryDate) 
	{
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setTitle("Delete registry");
		alt_bld.setMessage("Are you sure you want to remove "+registryDate+" from registry?");
		alt_bld.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				db.open();
				// registry_ID comes from the list map as text, so it is parsed back to a long for
				// the delete.
				db.deleteTaktRegistry(Long.valueOf(registry_ID));
				db.close();
				fillListView();
				// The deleted registry can no longer be shown.
				selectedRegistry="";
				dialog.dismiss(); 
				isLongClicked=false;
			}
		});
		alt_bld.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss(); 
				isLongClicked=false;
			}
		});
		// Covers the back key, which dismisses the dialog without pressing either button.
		alt_bld.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				isLongClicked=false;
			}
		});

		alert = alt_bld.create();	
	}

	/**
	 * Inflates the promo popup with a tappable image that opens the app store page, and cycles
	 * that image through IMAGE_IDS while the popup is open.
	 */
	private void showPromo(){
		LayoutInflater layoutInflater 
		= (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);  
		View popupView = layoutInflater.inflate(R.layout.promo_popup, null);  

		float factor = getResources().getDisplayMetrics().density;

		// 240 by 285 dp, so a density of 1.5 gives 360 by 427 pixels.
		final PopupWindow pw = new PopupWindow(popupView, (int)(factor*240), (int)(factor*285), true);

		slidingimage = (ImageView) popupView.findViewById(R.id.email_Content);
		slidingimage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String appPackageName = getResources().getString(R.string.premiumVersion);
				try {
					// Tries the store app first and falls back to the web page when no activity
					// handles market links.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
				}
			}
		});

		/** 
		 * Showing Image Slider with fading effect
		 * */
		final Handler mHandler = new Handler();

		// Create runnable for posting
		final Runnable mUpdateResults = new Runnable() {
			public void run() {

				AnimateandSlideShow();

			}
		};

		int delay = 500; // delay for 0.5 sec. 

		int period = 2000; // repeat every 2 sec. 

		// Ticks start after 500 ms and repeat every 2 s at a fixed rate, until the popup closes.
		timer = new Timer();

		timer.scheduleAtFixedRate( new TimerTask()	{ 

			public void run() 
			{ 
				// The TimerTask runs on the timer's own thread, so each slide change is posted to
				// a Handler created on the UI thread, which owns the views.
				mHandler.post(mUpdateResults);
			} 

		}, 
		delay, 
		period);
		// Removes default background.
		pw.setBackgroundDrawable(new BitmapDrawable());

		// Closes the popup window when touch outside.
		pw.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean check=false;
				// Only touches outside the popup close it, and those touches are consumed; all
				// other touches pass through to the popup.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE){
					pw.dismiss();
					check=true;
				}
				return check;
			}
		});

		pw.setOutsideTouchable(true);
		pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Stopping the timer here ends the slideshow whenever the popup closes.
				timer.cancel();
			}
		});

		// Show centered on screen
		pw.showAtLocation(popupView, Gravity.CENTER,0,0);
	}

	private void AnimateandSlideShow() {
		// Increments first, so the first tick shows index 1; the modulo wraps the count, so 7
		// gives 7 % 6 = 1.
		currentimageindex++;

		Log.e("AnimateandSlideShow()","change to "+String.valueOf(IMAGE_IDS[currentimageindex%IMAGE_IDS.length]));

		slidingimage.setImageResource(IMAGE_IDS[currentimageindex%IMAGE_IDS.length]);
		Animation fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setInterpolator(new DecelerateInterpolator());
		fadeIn.setDuration(1000);

		Animation zoomIn = AnimationUtils.loadAnimation(this, R.anim.zoom_enter);         

		slidingimage.startAnimation(zoomIn);
	}

}
