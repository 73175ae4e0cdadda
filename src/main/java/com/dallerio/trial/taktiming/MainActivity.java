/*
 * Start screen whose four public handlers, each taking a View as a layout onClick handler must,
 * open one screen each through showScreen: simple mode, manual mode, the takt-time setup or the
 * stored history.
 */
package com.dallerio.trial.taktiming;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Start screen: a button for each timing mode and one for the stored history.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}

	public void showSimpleMode(View view){
		showScreen(SimpleModeActivity.class);
	}

	public void showManualMode(View view){
		showScreen(ManualModeActivity.class);
	}

	public void showTaktTimeMode(View view){
		showScreen(SettimestabledimentionsActivity.class);
	}

	public void showChronoHistory(View view){
		showScreen(ChronoHistoryActivity.class);
	}

	private void showScreen(Class<? extends Activity> screen){
		startActivity(new Intent(MainActivity.this, screen));
		// Has to come right after startActivity, since it swaps the transition of the screen
		// change just requested.
		overridePendingTransition(R.anim.open_next, R.anim.close_main);
	}
}
