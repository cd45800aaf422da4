/*
 * Starts MainActivity under the QuWanMaApp application and checks that it opens on the home
 * fragment. It then switches the bottom tabs and checks that exactly one matching fragment is
 * visible after each switch. Finally it checks that the back key is consumed without finishing the
 * activity.
 */
package com.example.accountquwanma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.example.accountquwanma.app.QuWanMaApp;
import com.example.accountquwanma.fragment.HomePagerFragment;
import com.example.accountquwanma.fragment.MyFragment;
import com.example.accountquwanma.fragment.OrderFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends AppTestCase {

	/**
	 * Skips null entries and returns the single fragment that is not hidden, or null if all are
	 * hidden; a second visible fragment fails the assert.
	 */
	private static Fragment shown(FragmentActivity activity) {
		Fragment visible = null;
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f != null && !f.isHidden()) {
				assertEquals("one fragment shown at a time", null, visible);
				visible = f;
			}
		}
		return visible;
	}

	@Test
	public void opensOnHomeAndSwitchesTabs() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof QuWanMaApp);
		MainActivity main = start(MainActivity.class, null);
		waitFor(() -> true);
		assertTrue(shown(main) instanceof HomePagerFragment);

		main.findViewById(R.id.rb_order).performClick();
		waitFor(() -> shown(main) instanceof OrderFragment);
		main.findViewById(R.id.rb_set).performClick();
		waitFor(() -> shown(main) instanceof MyFragment);
		main.findViewById(R.id.rb_homepage).performClick();
		waitFor(() -> shown(main) instanceof HomePagerFragment);

		// onKeyDown returns true, so the back key is handled here, and the activity keeps running.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(main.isFinishing());
	}
}
