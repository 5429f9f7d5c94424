/*
 * These tests start the app from its launcher through the base class, then check the home tab, the
 * zone database the first run writes, switching among the five tabs, the quit dialog on back, and
 * what a location fix does to the saved and shown city. Each fix is simulated by the base's locate
 * with a telephone code in its extras.
 */
package com.welrivo.carduola;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;

import com.welrivo.carduola.common.AccessDatabase;
import com.welrivo.carduola.model.AppConfig;

import java.io.File;

import org.android.framework.ui.ActivityManager;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J1-J3: the start from the launcher, the tab host and the location. */
public class StartTest extends HostTestBase {

	@Test
	public void firstAndSecondRunReachTheHomeTab() {
		HomeActivity home = startApp();
		// The first run writes the zone database to this path.
		assertTrue(new File("/data/data/com.welrivo.carduola/databases/zone.db").isFile());
		assertTrue(current(home) instanceof Tab_HomeActivity);
		// Before any fix the home tab shows 济南市.
		assertTrue(visibleText(current(home)).contains("济南市"));

		// The second run finds the zone database and the stored version.
		HomeActivity again = startApp();
		// No reset runs between the two starts, so this second start finds the database and the
		// stored version left by the first.
		assertTrue(current(again) instanceof Tab_HomeActivity);
	}

	@Test
	public void tabBarSwitchesTabsAndBackOffersToQuit() {
		HomeActivity home = startApp();
		click(home, 2);
		assertTrue(current(home) instanceof Tab2Activity);
		click(home, 4);
		assertTrue(current(home) instanceof Tab4Activity);
		click(home, 5);
		assertTrue(current(home) instanceof Tab5Activity);
		click(home, 1);
		assertTrue(current(home) instanceof Tab_HomeActivity);
		click(home, 3);
		started(Tab3Activity.class);

		// Back on the tab host asks whether to quit; confirming clears the activity manager and
		// finishes the home screen.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
		quit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertNull(ActivityManager.getActivityManager());
		assertTrue(home.isFinishing());
	}

	@Test
	public void locatedCityIsSavedAndHomeOffersToSwitch() {
		HomeActivity home = startApp();
		// A fix with telephone code 0532 saves 青岛市 as the located city and shows a dialog offering
		// to switch to it.
		locate(36.07, 120.38, "0532");

		AppConfig config = AccessDatabase.getAccessDatabase().getAppConfig();
		assertEquals("青岛市", config.getLocationCity());
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(ask).getMessage().toString().contains("青岛市"));
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(visibleText(current(home)).contains("青岛市"));
	}

	@Test
	public void fixInACityOutsideTheZoneListKeepsTheHomeTabOnTheNextRun() {
		startApp();
		// A fix whose telephone code matches no city in the zone list must not break the next
		// start: the home tab still shows 济南市.
		locate(25.04, 102.71, "0871");

		HomeActivity again = startApp();
		assertTrue(visibleText(current(again)).contains("济南市"));
	}
}
