package com.welrivo.carduola;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import carduola.backend.Backend;

/**
 * What every job test shares: the backend stand-in, the app's start from its launcher, and the
 * waiting a person does between taps (the main looper is paused; requests run on worker threads).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {
	/** The seeded member of the backend stand-in. */
	protected static final String PHONE = "13800000000";
	protected static final String PASSWORD = "123456";

	protected static Backend backend;

	@Before
	public final void hostSetUp() throws Exception {
		if (backend == null) {
			backend = Backend.start();
		}
		backend.reset();
		// Each test is a new install: the process-wide singletons of the last test go.
		clearStatic("com.welrivo.carduola.common.AccessDatabase", "_instance");
		BaseActivity.mAsscessDatabase = null;
		BaseActivity.mService.reset();
		clearStatic("com.welrivo.carduola.map.AMapUtil", "userLocation");
		// Its database and preferences go too (both singletons keep the last test's context).
		clearStatic("org.android.framework.db.DatabaseManager", "_instance");
		clearStatic("com.welrivo.carduola.common.Config", "mContext");
		// The profile screen's picked birthday, which its onDestroy would clear.
		MoreUserManageActivity.mBirthday = "";
		// The zone database lies on this machine's /data (HOST.md), outside Robolectric's folders.
		new java.io.File(com.welrivo.carduola.common.ZoneDBManager.dbfilepath).delete();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	private static void clearStatic(String className, String field) throws Exception {
		Field f = Class.forName(className).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Runs the main looper until the app's requests are answered and nothing more is queued. */
	protected static void settle() {
		int quiet = 0;
		for (int i = 0; i < 1000 && quiet < 8; i++) {
			ShadowLooper.idleMainLooper();
			boolean idle = !backend.busy() && requestsDone() && shadowOf(Looper.getMainLooper()).isIdle();
			quiet = idle ? quiet + 1 : 0;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		ShadowLooper.idleMainLooper();
	}

	/** Whether the app's request threads (HttpVisitor's pool) have nothing queued or running. */
	private static boolean requestsDone() {
		try {
			Field f = BaseActivity.mService.getClass().getDeclaredField("HttpProxy");
			f.setAccessible(true);
			Object visitor = f.get(BaseActivity.mService);
			Field e = visitor.getClass().getDeclaredField("mExecutor");
			e.setAccessible(true);
			java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) e.get(visitor);
			return pool == null || (pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		} catch (ReflectiveOperationException ex) {
			throw new AssertionError(ex);
		}
	}

	/** Lets the app's delayed work (postDelayed) run, then settles. */
	protected static void wait(int seconds) {
		ShadowLooper.idleMainLooper(seconds, java.util.concurrent.TimeUnit.SECONDS);
		settle();
	}

	/** Starts the app from its launcher, as a person does, and follows it to the home screen. */
	protected HomeActivity startApp() {
		Robolectric.buildActivity(LogoActivity.class).setup();
		settle();
		wait(3);
		return started(HomeActivity.class);
	}

	/** The activity the app started last, of the given class, created and resumed. */
	protected static <T extends Activity> T started(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity was started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/** The screen a tab host shows now (a tab or a screen pushed on it). */
	protected static Activity current(ActivityGroup home) {
		return home.getLocalActivityManager().getCurrentActivity();
	}

	protected static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		assertNotNull("no view with id " + id, v);
		v.performClick();
		settle();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Hands a finished screen's result back to the screen that asked for it. */
	protected static void returnResult(Activity from, Activity to, Intent asked) {
		shadowOf(to).receiveResult(asked, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		settle();
	}

	/** The text a person sees on a screen, line by line. */
	protected static String visibleText(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				sb.append(t).append('\n');
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}

	/** A fix from the platform's network provider, with the city's telephone code. */
	protected static void locate(double lat, double lng, String telCode) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		Bundle extras = new Bundle();
		extras.putString("citycode", telCode);
		fix.setExtras(extras);
		shadowOf(lm).simulateLocation(fix);
		settle();
	}

	// Login, shared by the job tests

	/** Draws a pattern on the nine-point grid: down on the first cell, over the others, up. */
	protected static void drawPattern(com.welrivo.carduola.view.SudokuPwdView view, int... points) {
		if (view.getWidth() == 0) {
			view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, 480, 640);
		}
		view.draw(new android.graphics.Canvas(
				android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
		try {
			Field f = view.getClass().getDeclaredField("points");
			f.setAccessible(true);
			Object[] cells = (Object[]) f.get(view);
			for (int i = 0; i < points.length; i++) {
				java.lang.reflect.Method cx = cells[points[i]].getClass().getDeclaredMethod("getCenterX");
				java.lang.reflect.Method cy = cells[points[i]].getClass().getDeclaredMethod("getCenterY");
				cx.setAccessible(true);
				cy.setAccessible(true);
				int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_MOVE;
				view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, i, action,
						(Float) cx.invoke(cells[points[i]]), (Float) cy.invoke(cells[points[i]]), 0));
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, points.length, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
		settle();
	}

	/** Logs the seeded member in from the account tab, sets a pattern, and returns to the tab host. */
	protected void login(HomeActivity home) {
		click(home, 5);
		click(current(home), R.id.rl_more_userchange);
		LoginActivity login = started(LoginActivity.class);
		type(login, R.id.edit_login_name, PHONE);
		type(login, R.id.edit_login_password, PASSWORD);
		click(login, R.id.bnt_login_go);
		Intent asked = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		GraphPwdSetActivity set = started(GraphPwdSetActivity.class);
		com.welrivo.carduola.view.SudokuPwdView grid = set.findViewById(R.id.graph_pwd_view);
		drawPattern(grid, 0, 1, 2, 5);
		drawPattern(grid, 0, 1, 2, 5);
		((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
				.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		returnResult(set, login, asked);
		assertTrue("not logged in", BaseActivity.mService.isLogin());
	}

	// The home tiles and card lists, shared by the job tests

	/** A home tile by its name. */
	protected static View tile(HomeActivity home, String name) {
		ViewGroup rows = (ViewGroup) current(home).findViewById(R.id.mainLayout);
		for (int i = 0; i < rows.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(i);
			for (int t = 0; t < row.getChildCount(); t++) {
				View v = row.getChildAt(t);
				Object tag = v.findViewById(R.id.img_pice).getTag();
				if (name.equals(((com.welrivo.carduola.model.ImgCard.ActionTile) tag).getCardName())) {
					return v;
				}
			}
		}
		throw new AssertionError("no tile " + name);
	}

	/** Home tile "人气排行", then the card type's row: its detail. */
	protected static MemberCardDetailActivity cardDetail(HomeActivity home, String cardType) {
		click(home, 1);
		tile(home, "人气排行").performClick();
		settle();
		StoreListActivity list = started(StoreListActivity.class);
		android.widget.ListView lv = (android.widget.ListView) list.findViewById(R.id.store_list_view);
		lv.performItemClick(null, cardTypes(lv).indexOf(cardType) + 1, 0);
		settle();
		return started(MemberCardDetailActivity.class);
	}

	/** The card types a card list shows, in order. */
	protected static java.util.List<String> cardTypes(android.widget.ListView lv) {
		android.widget.ListAdapter a = lv.getAdapter();
		java.util.List<String> types = new java.util.ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			Object item = a.getItem(i);
			if (item instanceof com.welrivo.carduola.model.MemberCard) {
				types.add(((com.welrivo.carduola.model.MemberCard) item).getCardTypeGuid());
			}
		}
		return types;
	}
}
