/*
 * Drives the account screens end to end through Robolectric. Each test starts the app and walks
 * its screens by typing into fields and clicking views. It then checks what the screens show, the
 * dialogs' messages, the app's saved config and what the backend recorded. The private helpers
 * below chain the steps the tests repeat, and each takes the screen a click should open with
 * started(...) before acting on it. Dialogs are read or closed through the latest shown one, so
 * each check comes right after the step that raised it.
 */
package com.welrivo.carduola;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.welrivo.carduola.common.Config;
import com.welrivo.carduola.view.SudokuPwdView;
import com.wheel.widget.WheelView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J4-J12: the account jobs, from the app's start, against the backend stand-in. */
public class AccountTest extends HostTestBase {

	/**
	 * A phone with no member behind it. registerNewPhoneWithTheSmsCode expects registering to
	 * create one, and registrationMistakesAreCaught expects none after its errors.
	 */
	private static final String NEW_PHONE = "13900000001";

	@Test
	public void loginSavesAutoLoginAndShowsTheMember() {
		HomeActivity home = startApp();
		loginWithAutoLogin(home);
		// After login with the box ticked and a pattern drawn, the shown activity is the Account
		// tab, and it lists the phone.
		assertTrue(current(home) instanceof Tab5Activity);
		assertTrue(visibleText(current(home)).contains(PHONE));
		// The saved config's phone field holds the member's guid from the backend, not the typed
		// number, and auto is 1 because the box was ticked.
		assertEquals(backend.memberGuid(PHONE), BaseActivity.mAsscessDatabase.getAppConfig().getPhone());
		assertEquals(1, BaseActivity.mAsscessDatabase.getAppConfig().getAuto());
	}

	@Test
	public void registerNewPhoneWithTheSmsCode() {
		HomeActivity home = startApp();
		click(openLogin(home), R.id.bnt_login_register);
		Activity apply = started(ApplyVerifyCodeActivity.class);
		click(apply, R.id.bnt_auto_login_box); // agree to the protocol
		// submitCode ends on the register screen for NEW_PHONE.
		Activity register = submitCode(apply, NEW_PHONE);
		type(register, R.id.edit_register_username, "新会员");
		type(register, R.id.edit_register_pwd, "abcdef");
		type(register, R.id.edit_register_confirm_pwd, "abcdef");
		click(register, R.id.bnt_register_commit);
		// Registering opens the pattern set screen. Once the pattern is set and its result
		// returned, the member is logged in and both register and apply have finished.
		setPattern(register);
		assertEquals("abcdef", backend.password(backend.memberGuid(NEW_PHONE)));
		assertEquals("新会员", backend.profile(backend.memberGuid(NEW_PHONE)).get("MemberName"));
		assertTrue(BaseActivity.mService.isLogin());
		assertTrue(register.isFinishing() && apply.isFinishing());
	}

	@Test
	public void recoverThePasswordThenLogInWithIt() {
		HomeActivity home = startApp();
		LoginActivity login = openLogin(home);
		click(login, R.id.bnt_forget_password);
		// Recovery reuses the registration code flow with the existing PHONE, so submitCode
		// returns the same password screen.
		Activity find = submitCode(started(ApplyVerifyCodeActivity.class), PHONE);
		type(find, R.id.edit_register_pwd, "654321");
		type(find, R.id.edit_register_confirm_pwd, "654321");
		click(find, R.id.bnt_register_commit);
		// The negative button of the result dialog closes both the recovery screen and the login
		// screen.
		closeDialog(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(find.isFinishing() && login.isFinishing());
		assertEquals("654321", backend.password(backend.memberGuid(PHONE)));

		// Logging in with the recovered password leads to the pattern set screen.
		logIn(openLogin(home), PHONE, "654321");
		started(GraphPwdSetActivity.class);
		assertTrue(BaseActivity.mService.isLogin());
	}

	@Test
	public void patternUnlocksTheNextStartAndFiveMissesEndAutoLogin() {
		loginWithAutoLogin(startApp());
		// restartToPattern starts the app again with auto login saved and returns the unlock
		// screen, which shows the phone.
		GraphPwdActivity unlock = restartToPattern();
		assertTrue(visibleText(unlock).contains(PHONE));
		// Cells 0,4,8,5 are the ones setPattern drew, so this unlocks and opens HomeActivity.
		drawPattern(unlock.findViewById(R.id.graph_pwd_view), 0, 4, 8, 5);
		started(HomeActivity.class);
		assertTrue(BaseActivity.mService.isLogin());

		unlock = restartToPattern();
		// Five draws of 6,7,8,5, which differ from the saved pattern, use up the tries until the
		// message counts 0 left. Confirming the dialog then sends the app home logged out, with
		// auto set to 0.
		for (int i = 0; i < 5; i++) {
			drawPattern(unlock.findViewById(R.id.graph_pwd_view), 6, 7, 8, 5);
		}
		assertTrue(visibleText(unlock).contains("还可以再输入0次"));
		closeDialog(AlertDialog.BUTTON_POSITIVE);
		started(HomeActivity.class);
		assertFalse(BaseActivity.mService.isLogin());
		assertEquals(0, BaseActivity.mAsscessDatabase.getAppConfig().getAuto());
	}

	@Test
	public void changeTheLoginPassword() {
		HomeActivity home = startApp();
		login(home);
		// Walks Account tab, settings, then the change-password entry.
		UpdateLoginPwdActivity update = openSetting(home, R.id.rl_update_loginpwd, UpdateLoginPwdActivity.class);
		type(update, R.id.edit_old_pwd, PASSWORD);
		type(update, R.id.edit_newpwd, "newpass");
		type(update, R.id.edit_confirmpwd, "newpass");
		click(update, R.id.bnt_update_loginpw);
		// Confirming the success dialog logs the member out and opens LoginActivity, where only
		// the new password is tried.
		closeDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals("newpass", backend.password(backend.memberGuid(PHONE)));
		assertFalse(BaseActivity.mService.isLogin());
		LoginActivity again = started(LoginActivity.class);
		logIn(again, PHONE, "newpass");
		assertTrue(BaseActivity.mService.isLogin());
	}

	@Test
	public void settingsToggleHdImagesAndResetThePattern() {
		HomeActivity home = startApp();
		login(home);
		// An entry of 0 makes openSetting return the settings screen itself.
		MoreSettingsActivity settings = openSetting(home, 0, MoreSettingsActivity.class);
		boolean hd = Config.getDownloadHD();
		// The flag's value before the click is read first, so the test holds whichever way Config
		// starts.
		click(settings, R.id.bnt_download_toggle);
		assertEquals(!hd, Config.getDownloadHD());

		// The pay-password entry resets the pattern. Once confirmed, the member is logged out and
		// the saved safe password for the guid is empty.
		click(settings, R.id.rl_update_paypwd);
		closeDialog(AlertDialog.BUTTON_POSITIVE);
		assertFalse(BaseActivity.mService.isLogin());
		String guid = backend.memberGuid(PHONE);
		assertEquals("", BaseActivity.mAsscessDatabase.querySafePassword(guid));
		// Logging in again asks for a new pattern.
		logIn(started(LoginActivity.class), PHONE, PASSWORD);
		started(GraphPwdSetActivity.class);
	}

	@Test
	public void profileChangesNameSexAndBirthday() {
		HomeActivity home = startApp();
		login(home);
		MoreUserManageActivity profile = openSetting(home, R.id.rl_settings_usermange, MoreUserManageActivity.class);
		type(profile, R.id.txt_username_value, "张三");
		click(profile, R.id.rl_more_sex);
		Activity sex = started(MoreSexActitivy.class);
		click(sex, R.id.rl_setting_woman);
		click(sex, R.id.bnt_sex_submit);
		click(profile, R.id.rl_more_birthday);
		closeDialog(AlertDialog.BUTTON_POSITIVE); // a birthday is set only once
		Activity birthday = started(MoreBirthdayActivity.class);
		WheelView year = birthday.findViewById(R.id.year);
		year.getChildAt(0).performClick(); // one year back
		// The date text's first space-separated part is what the backend must store as the
		// birthday.
		String date = ((TextView) birthday.findViewById(R.id.txt_date)).getText().toString().split(" ")[0];
		click(birthday, R.id.bnt_birthday_submit);
		click(profile, R.id.bnt_usermanage_submit);
		assertEquals("修改成功", dialogMessage());
		Map<String, Object> saved = backend.profile(backend.memberGuid(PHONE));
		assertEquals("张三", saved.get("MemberName"));
		// Choosing woman is stored as the string "2".
		assertEquals("2", saved.get("MemberSex"));
		assertEquals(date, saved.get("MemberBrithday"));
	}

	@Test
	public void bindAnotherPhone() {
		HomeActivity home = startApp();
		login(home);
		// The guid is taken before binding, so the check below shows the new phone now maps to the
		// same member.
		String guid = backend.memberGuid(PHONE);
		// Nothing in the app opens the first step.
		Activity bind1 = Robolectric.buildActivity(BindPhone1Activity.class).setup().get();
		type(bind1, R.id.edit_bind_phone, NEW_PHONE);
		click(bind1, R.id.bnt_bindphone_apply_code);
		Activity bind2 = started(BindPhone2Activity.class);
		type(bind2, R.id.edit_bind_verify_code, backend.identifyCode(NEW_PHONE));
		click(bind2, R.id.bnt_bindphone_commit_code);
		// The negative button of the result dialog closes both bind screens.
		closeDialog(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(guid, backend.memberGuid(NEW_PHONE));
		assertTrue(bind1.isFinishing() && bind2.isFinishing());
	}

	@Test
	public void accountTabShowsBalanceAndIntegral() {
		HomeActivity home = startApp();
		// Before login the Account tab shows the not-logged-in label.
		click(home, 5);
		assertTrue(visibleText(current(home)).contains("未登录"));
		// Balance and integral are set before login so the tab's text can be checked for known
		// values: 123.45, and 678 followed by 分.
		backend.setAccount(backend.memberGuid(PHONE), 123.45, 678);
		login(home);
		String text = visibleText(current(home));
		assertTrue(text, text.contains("123.45") && text.contains("678分"));
	}

	@Test
	public void registrationMistakesAreCaught() {
		HomeActivity home = startApp();
		click(openLogin(home), R.id.bnt_login_register);
		Activity apply = started(ApplyVerifyCodeActivity.class);
		click(apply, R.id.bnt_auto_login_box);
		type(apply, R.id.edit_register_phone, NEW_PHONE);
		click(apply, R.id.bnt_register_apply_code);
		Activity code = started(GenerateSessionActivity.class);
		// The typed code always differs from the one sent: "111111" when the sent code is
		// "000000", else "000000".
		type(code, R.id.edit_register_verify_code, "000000".equals(backend.identifyCode(NEW_PHONE)) ? "111111" : "000000");
		click(code, R.id.bnt_register_commit_code);
		assertEquals("验证码错误", dialogMessage());
		// A wrong code must start no screen.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		type(code, R.id.edit_register_verify_code, backend.identifyCode(NEW_PHONE));
		click(code, R.id.bnt_register_commit_code);
		Activity register = started(MemberRegisterActivity.class);
		type(register, R.id.edit_register_username, "新会员");
		type(register, R.id.edit_register_pwd, "abc");
		type(register, R.id.edit_register_confirm_pwd, "abc");
		click(register, R.id.bnt_register_commit);
		// A three-character password pair gives the short-password message.
		assertEquals(register.getString(R.string.label_errory_shortpwd), dialogMessage());
		type(register, R.id.edit_register_confirm_pwd, "abd");
		// With the password still "abc", a different confirmation gives the mismatch message, not
		// the short one, so the match is checked first.
		click(register, R.id.bnt_register_commit);
		assertEquals(register.getString(R.string.label_errory_notfit), dialogMessage());
		// Neither error may leave a member behind for the phone.
		assertEquals(null, backend.memberGuid(NEW_PHONE));
	}

	@Test
	public void loggedInMistakesAreCaught() {
		HomeActivity home = startApp();
		LoginActivity login = openLogin(home);
		logIn(login, PHONE, "wrong1");
		// A wrong password shows the error and leaves the login screen open, so the next logIn
		// reuses it.
		assertEquals("用户名或密码错误", dialogMessage());
		logIn(login, PHONE, PASSWORD);
		// Peeked, which leaves the intent in place, so started can still take it and returnResult
		// can answer login's request.
		Intent asked = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		GraphPwdSetActivity set = started(GraphPwdSetActivity.class);
		SudokuPwdView grid = set.findViewById(R.id.graph_pwd_view);
		// Three cells are fewer than the four the screen needs.
		drawPattern(grid, 0, 1, 2);
		assertTrue(visibleText(set).contains("不能小于4位"));
		drawPattern(grid, 0, 1, 2, 5);
		// Two four-cell patterns that differ give the mismatch message; the pair of 0,3,6,7 after
		// them then sets the pattern.
		drawPattern(grid, 0, 1, 2, 4);
		assertTrue(visibleText(set).contains("两次密码绘制不一致"));
		drawPattern(grid, 0, 3, 6, 7);
		drawPattern(grid, 0, 3, 6, 7);
		closeDialog(AlertDialog.BUTTON_POSITIVE);
		returnResult(set, login, asked);

		UpdateLoginPwdActivity update = openSetting(home, R.id.rl_update_loginpwd, UpdateLoginPwdActivity.class);
		type(update, R.id.edit_old_pwd, "notmine");
		type(update, R.id.edit_newpwd, "newpass");
		type(update, R.id.edit_confirmpwd, "newpass");
		click(update, R.id.bnt_update_loginpw);
		// A wrong old password gives its error and the backend keeps PASSWORD.
		assertEquals(update.getString(R.string.label_errory_thispwd), dialogMessage());
		assertEquals(PASSWORD, backend.password(backend.memberGuid(PHONE)));
	}

	// ------------------------------------------------------------ steps a person repeats

	/** Account tab → 切换账号 → the login screen. */
	private static LoginActivity openLogin(HomeActivity home) {
		click(home, 5);
		click(current(home), R.id.rl_more_userchange);
		return started(LoginActivity.class);
	}

	/** The login with the 自动登录 box ticked, and the pattern set. */
	private static void loginWithAutoLogin(HomeActivity home) {
		LoginActivity login = openLogin(home);
		// Ticking the box here is what later starts find saved as auto login.
		click(login, R.id.bnt_auto_login_box);
		logIn(login, PHONE, PASSWORD);
		setPattern(login);
	}

	private static void logIn(LoginActivity login, String phone, String password) {
		type(login, R.id.edit_login_name, phone);
		type(login, R.id.edit_login_password, password);
		click(login, R.id.bnt_login_go);
	}

	/** Types the phone, asks for the code, types the code the stand-in sent: the password screen. */
	private static Activity submitCode(Activity apply, String phone) {
		type(apply, R.id.edit_register_phone, phone);
		click(apply, R.id.bnt_register_apply_code);
		Activity code = started(GenerateSessionActivity.class);
		type(code, R.id.edit_register_verify_code, backend.identifyCode(phone));
		click(code, R.id.bnt_register_commit_code);
		return started(MemberRegisterActivity.class);
	}

	/** The pattern set screen the caller asked for: draw twice, confirm, hand the result back. */
	private static void setPattern(Activity caller) {
		// Peeked before started takes the screen, so the same request intent can go to
		// returnResult, which hands the set screen's result back to caller.
		Intent asked = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		GraphPwdSetActivity set = started(GraphPwdSetActivity.class);
		// The same cells both times make the confirmation match;
		// patternUnlocksTheNextStartAndFiveMissesEndAutoLogin unlocks with 0,4,8,5 too.
		drawPattern(set.findViewById(R.id.graph_pwd_view), 0, 4, 8, 5);
		drawPattern(set.findViewById(R.id.graph_pwd_view), 0, 4, 8, 5);
		closeDialog(AlertDialog.BUTTON_POSITIVE);
		returnResult(set, caller, asked);
	}

	/** Account tab → 设置 → (an entry of the settings screen). */
	private static <T extends Activity> T openSetting(HomeActivity home, int entry, Class<T> screen) {
		click(home, 5);
		click(current(home), R.id.rl_settings);
		MoreSettingsActivity settings = started(MoreSettingsActivity.class);
		if (entry == 0) {
			return screen.cast(settings);
		}
		click(settings, entry);
		return started(screen);
	}

	/** The app started again after the last run left its database and preferences. */
	private static GraphPwdActivity restartToPattern() {
		// Only the service is reset; the database and preferences of the last run stay, so
		// LogoActivity starts from them.
		BaseActivity.mService.reset();
		Robolectric.buildActivity(LogoActivity.class).setup();
		settle();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		assertNotNull(next);
		// The extra must be 3 for the unlock screen; if it is missing, the default 0 fails the
		// check.
		assertEquals(3, next.getIntExtra("_pwd_type", 0));
		return started(GraphPwdActivity.class);
	}

	private static String dialogMessage() {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		String m = shadowOf(d).getMessage().toString();
		// Dismissed after reading, so it does not stay open over the screen the caller acts on
		// next.
		d.dismiss();
		return m;
	}

	private static void closeDialog(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		// settle follows the click, so the caller's next check sees what the button set off.
		settle();
	}

	@Test
	public void bindAPhoneWithNoSexOnFileFailsWithAMessage() {
		HomeActivity home = startApp();
		login(home);
		BaseActivity.mService.getLoginMember().setSex(""); // the reply gave no sex
		Activity bind1 = Robolectric.buildActivity(BindPhone1Activity.class).setup().get();
		type(bind1, R.id.edit_bind_phone, NEW_PHONE);
		click(bind1, R.id.bnt_bindphone_apply_code);
		Activity bind2 = started(BindPhone2Activity.class);
		type(bind2, R.id.edit_bind_verify_code, backend.identifyCode(NEW_PHONE));
		click(bind2, R.id.bnt_bindphone_commit_code);
		// With an empty sex the bind ends in the failure message, where bindAnotherPhone succeeds.
		assertEquals("绑定失败", dialogMessage());
	}

	@Test
	public void loginFailingAfterRegistrationClosesTheWaitDialog() throws Exception {
		HomeActivity home = startApp();
		click(openLogin(home), R.id.bnt_login_register);
		Activity apply = started(ApplyVerifyCodeActivity.class);
		click(apply, R.id.bnt_auto_login_box);
		Activity register = submitCode(apply, NEW_PHONE);
		type(register, R.id.edit_register_pwd, "abcdef");
		type(register, R.id.edit_register_confirm_pwd, "abcdef");
		type(register, R.id.edit_register_username, "新会员");
		// Clicked without the helper so the test can step in between requests. The loop waits
		// until the backend has made the member and has no request in progress.
		register.findViewById(R.id.bnt_register_commit).performClick();
		// The network drops once the member is made, before the login that follows.
		while (backend.memberGuid(NEW_PHONE) == null || backend.busy()) {
			Thread.sleep(20);
		}
		String port = System.getProperty("http.proxyPort");
		// A proxy port of 1 makes the login that follows fail to connect. The finally block puts
		// the old value back even if settle throws.
		System.setProperty("http.proxyPort", "1");
		try {
			settle();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// Both the error message and the closed wait dialog are checked after the failed login.
		assertEquals("对不起,网络连接错误", dialogMessage());
		// No progress dialog may still be showing after the network error.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d instanceof android.app.ProgressDialog && d.isShowing());
		}
	}

	@Test
	public void birthdayOnTheFirstStaysWhenThePickerOpensAgain() {
		HomeActivity home = startApp();
		login(home);
		MoreUserManageActivity profile = openSetting(home, R.id.rl_settings_usermange, MoreUserManageActivity.class);
		click(profile, R.id.rl_more_birthday);
		closeDialog(AlertDialog.BUTTON_POSITIVE);
		Activity birthday = started(MoreBirthdayActivity.class);
		((WheelView) birthday.findViewById(R.id.day)).setCurrentItem(0);
		String date = ((TextView) birthday.findViewById(R.id.txt_date)).getText().toString();
		// Day item 0 is the first of the month, so the date ends in "-1".
		assertTrue(date, date.split(" ")[0].endsWith("-1"));
		click(birthday, R.id.bnt_birthday_submit);
		click(profile, R.id.rl_more_birthday);
		Activity again = started(MoreBirthdayActivity.class);
		// Reopening the picker shows the same date text, so the first day is not moved.
		assertEquals(date, ((TextView) again.findViewById(R.id.txt_date)).getText().toString());
	}
}
