/*
 * Presses each start-screen button in turn on one MainActivity and checks that the matching screen
 * starts with the open_next and close_main transition; follow takes each started intent off the
 * queue, so the next press finds its own.
 */
package com.dallerio.trial.taktiming;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void eachButtonOfTheStartScreenOpensItsScreen() {
		int[] buttons = {R.id.btnSimpleMode, R.id.btnManualMode, R.id.btnTaktTimeMode, R.id.btnChronoHistory};
		Class<?>[] screens = {SimpleModeActivity.class, ManualModeActivity.class,
				SettimestabledimentionsActivity.class, ChronoHistoryActivity.class};
		MainActivity main = Screens.main();
		for (int i = 0; i < buttons.length; i++) {
			// The array holds Class<?>, so a cast is needed to match follow's type.
			@SuppressWarnings("unchecked")
			Activity screen = Screens.follow(main, buttons[i], (Class<Activity>) screens[i]).get();
			assertEquals(screens[i], screen.getClass());
			assertEquals(R.anim.open_next, shadowOf(main).getPendingTransitionEnterAnimationResourceId());
			assertEquals(R.anim.close_main, shadowOf(main).getPendingTransitionExitAnimationResourceId());
		}
	}
}
