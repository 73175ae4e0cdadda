package com.dallerio.trial.taktiming;

import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its Android host here: mvn -q test -Dtest=Launch.
 * The name keeps it out of surefire's default test patterns.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup buttons = (ViewGroup) activity.findViewById(R.id.btnSimpleMode).getParent();
		for (int i = 0; i < buttons.getChildCount(); i++)
			System.out.println(((Button) buttons.getChildAt(i)).getText());
	}
}
