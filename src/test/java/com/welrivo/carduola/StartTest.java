package com.welrivo.carduola;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/** J1-J3: the start from the launcher, the tab host and the location. */
public class StartTest extends HostTestBase {

	@Test
	public void firstRunCopiesZonesAndReachesHomeTab() {
		HomeActivity home = startApp();
		assertTrue(new File("/data/data/com.welrivo.carduola/databases/zone.db").isFile());
		assertTrue(current(home) instanceof Tab_HomeActivity);
		System.out.println(visibleText(home));
	}
}
