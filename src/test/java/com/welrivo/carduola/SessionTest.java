package com.welrivo.carduola;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welrivo.carduola.service.WebResponse;
import com.welrivo.carduola.view.SudokuPwdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** A request's life as a screen sees it, and a session that times out (J7, pattern type 1). */
public class SessionTest extends HostTestBase {

	@Test
	public void requestReachesItsScreenWithStartAndEnd() {
		final List<Integer> seen = new ArrayList<Integer>();
		Handler screen = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				seen.add(msg.what);
			}
		};
		BaseActivity.mService.loginRequest(PHONE, new WebResponse(screen));
		settle();
		// Started, ended, then the login token (267386887).
		assertEquals(Arrays.asList(251658240, 251658241, 267386887), seen);
	}

	@Test
	public void timedOutSessionAsksForThePatternAndLogsInAgain() {
		HomeActivity home = startApp();
		login(home);
		String before = BaseActivity.mService.getLoginMember().getSessionToken();
		backend.expireSessions();
		click(home, 1);
		click(home, 5); // the account tab asks for balance and integral with the old token
		GraphPwdActivity check = started(GraphPwdActivity.class);
		assertEquals(1, check.getIntent().getIntExtra("_pwd_type", 0));
		drawPattern((SudokuPwdView) check.findViewById(R.id.graph_pwd_view), 0, 1, 2, 5);
		assertTrue(BaseActivity.mService.isLogin());
		assertTrue(!before.equals(BaseActivity.mService.getLoginMember().getSessionToken()));
	}
}
