package com.welrivo.carduola;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.igexin.slavesdk.MessageManager;
import com.welrivo.carduola.share.ShareAllGird;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.android.framework.ui.TabMenu;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/** J32-J37: messages, push, invite and share, feedback, about and the plain screens. */
public class MessagesTest extends HostTestBase {

	@Test
	public void unreadMessagesListedOpenedMarkedReadAndDeleted() throws Exception {
		HomeActivity home = startApp();
		login(home);
		// addMessage returns the new message's guid; it is kept so the backend can be asked later
		// whether opening that message marked it read.
		String first = backend.addMessage(PHONE, 1, "系统通知", "欢迎使用", "");
		backend.addMessage(PHONE, 3, "充值成功", "充值100元", "");
		click(home, 4);
		Tab4Activity tab = (Tab4Activity) current(home);
		ListView list = tab.findViewById(R.id.msg_list);
		// Both seeded messages are unread, so the list has two rows and tab 4's badge counts two.
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(visibleText(tab).contains("系统通知"));
		assertEquals(2, badge(home));

		// The list shows the newest message first, so position 1 is the older message, the one
		// titled "系统通知".
		list.performItemClick(list.getChildAt(1), 1, 1);
		MessageDetailActivity detail = started(MessageDetailActivity.class);
		assertTrue(visibleText(detail).contains("欢迎使用"));
		// The backend has marked the message read by the time the detail screen has settled.
		assertTrue(backend.messageRead(first));
		click(detail, R.id.bnt_msg_list_back);
		// The detail screen closing does not resume the home screen by itself; backTo pauses and
		// resumes it so the tab reloads and the badge drops from 2 to 1.
		backTo(home);
		assertEquals(1, badge(home));

		// The read one (second row, newest first) is deleted by a long press and its remove button.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		// The long press shows the remove button on that row, which is clicked next.
		settle();
		list.getChildAt(1).findViewById(R.id.bnt_remove).performClick();
		settle();
		assertEquals(1, list.getAdapter().getCount());
		assertFalse(visibleText(tab).contains("系统通知"));
		backTo(home);
		// The count is still 1 after the tab reloads, so the deletion lasted beyond the adapter in
		// memory.
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void advertMessageOpensItsStoreAndPromotionItsPage() {
		HomeActivity home = startApp();
		login(home);
		// The message url holds a store guid and a label joined by a colon; the detail shows the
		// label and opens that store's detail.
		backend.addMessage(PHONE, 2, "门店促销", "全场八折", "S01:去看看门店");
		backend.addMessage(PHONE, 4, "优惠活动", "周末特惠", "http://www.memberportal.example/promo/P01.html");
		click(home, 4);
		ListView list = current(home).findViewById(R.id.msg_list);
		// Newest first: row 1 is the store advert, and row 0 the promotion added after it.
		list.performItemClick(list.getChildAt(1), 1, 1);
		MessageDetailActivity detail = started(MessageDetailActivity.class);
		assertTrue(visibleText(detail).contains("去看看门店"));
		click(detail, R.id.msg_advert);
		assertTrue(visibleText(started(StoreDetailActivity.class)).contains("泉城小馆"));

		list.performItemClick(list.getChildAt(0), 0, 0);
		detail = started(MessageDetailActivity.class);
		// The promotion message shows its url in the web view in place of its text content.
		assertFalse(visibleText(detail).contains("周末特惠"));
		assertEquals("http://www.memberportal.example/promo/P01.html",
				shadowOf((WebView) detail.findViewById(R.id.msg_web)).getLastLoadedUrl());
	}

	@Test
	public void pushedMessageSavedCountedNotifiedAndClientIdBound() throws Exception {
		HomeActivity home = startApp();
		login(home);
		// After login the push client id sits in the "igexin" preferences, and the backend has
		// bound it to the member.
		String cid = RuntimeEnvironment.getApplication().getSharedPreferences("igexin", 0).getString("clientid", "");
		assertFalse(cid.isEmpty());
		assertEquals(cid, backend.pushToken(backend.memberGuid(PHONE)));

		// Pushed while another tab shows: counted on tab 4's badge, notified, then listed there.
		push("{\"MsgGuid\":\"p1\",\"MsgType\":3,\"MsgTitle\":\"充值到账\",\"MsgContent\":\"到账50元\",\"MsgUrl\":\"\"}");
		// The pushed message raises tab 4's badge from 0 to 1 while the account tab is shown.
		assertEquals(1, badge(home));
		assertEquals("充值到账", notification().extras.getString(Notification.EXTRA_TITLE));
		click(home, 4);
		assertTrue(visibleText(current(home)).contains("充值到账"));

		// A payload the app cannot read is not saved: the notification tells so.
		push("{\"MsgGuid\":\"p2\"}");
		// The notification under id 1 now carries the later push's error text.
		assertEquals("消息转换错误,请联系卡多拉.", notification().extras.getString(Notification.EXTRA_TEXT));
		// The local database still holds only the first pushed message.
		assertEquals(1, BaseActivity.mAsscessDatabase.queryAllMessageInfoList().size());
	}

	/**
	 * Hands the bytes to the push manager as if they had come from the push service, then settles
	 * so the work the app posts to the main looper runs.
	 */
	private static void push(String json) {
		MessageManager.getInstance().deliverPayload(json.getBytes(StandardCharsets.UTF_8));
		settle();
	}

	/**
	 * Every push in these tests is read back from id 1, and after the second push that id holds
	 * the later notification.
	 */
	private static Notification notification() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(1);
	}

	@Test
	public void invitePageSharesTheMembersLink() {
		HomeActivity home = startApp();
		login(home);
		click(current(home), R.id.rl_usershare);
		Tab5_InviteActivity invite = started(Tab5_InviteActivity.class);
		// The invite page loads the help url from the app's strings in its web view.
		assertEquals(invite.getString(R.string.label_invitehelpURL),
				shadowOf((WebView) invite.findViewById(R.id.web_invite)).getLastLoadedUrl());
		click(invite, R.id.invite);
		ShareAllGird share = started(ShareAllGird.class);
		// The shared link is the invite url from the app's strings followed by the logged-in
		// member's number.
		String link = invite.getString(R.string.label_inviteURL) + BaseActivity.mService.getLoginMember().getMemberNo();
		assertTrue(visibleText(share).contains(link));

		click(share, R.id.card_share_msg);
		// The SMS share starts a chooser, and the SENDTO intent rides in its EXTRA_INTENT.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent sms = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").endsWith(link));
		// The share screen finishes once the SMS intent is sent.
		assertTrue(share.isFinishing());
	}

	@Test
	public void feedbackSentAndEmptyRefused() {
		HomeActivity home = startApp();
		login(home);
		click(current(home), R.id.rl_feedback);
		Activity feedback = current(home);
		// Whitespace alone counts as empty: sending it shows the hint dialog.
		type(feedback, R.id.edit_feedback_content, "  ");
		click(feedback, R.id.bnt_send);
		assertEquals(feedback.getString(R.string.label_feedback_hint), dialogText());
		type(feedback, R.id.edit_feedback_content, "希望支持更多城市");
		click(feedback, R.id.bnt_send);
		assertEquals(feedback.getString(R.string.label_feedback_success), dialogText());
		// The backend received exactly one feedback text, so the blank one was never sent.
		assertEquals(Arrays.asList("希望支持更多城市"), backend.feedback(backend.memberGuid(PHONE)));
		// The feedback screen is shown inside the tab host, and its back button returns to the
		// account tab.
		click(feedback, R.id.bnt_more_back);
		assertTrue(current(home) instanceof Tab5Activity);
	}

	private static String dialogText() {
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	@Test
	public void aboutShowsVersionAgreementAndHelp() {
		HomeActivity home = startApp();
		// The help and about screens are reached without logging in.
		click(home, 5);
		Activity tab5 = current(home);
		click(tab5, R.id.rl_usehelp);
		// The help page uses the protocol screen with the help title and help url.
		assertPage(started(MoreCardProtocolActivity.class), R.string.label_tab5_usehelp, R.string.label_usehelpURL);

		click(tab5, R.id.rl_about);
		Activity about = current(home);
		assertTrue(visibleText(about).contains("V1.0"));
		click(about, R.id.rl_cardprotocol);
		assertPage(started(MoreCardProtocolActivity.class), R.string.label_about_treaty, R.string.label_about_protocolURL);
		click(about, R.id.rl_servertel);
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent carries a number after the "tel:" scheme.
		assertTrue(dial.getData().toString().length() > "tel:".length());
		click(about, R.id.bnt_more_back);
		assertTrue(current(home) instanceof Tab5Activity);

		// Nothing opens the pay help: started with its intent.
		Activity payhelp = Robolectric.buildActivity(MorePayhelpActivity.class).setup().get();
		assertTrue(visibleText(payhelp).contains("支付说明"));
	}

	/**
	 * Checks a protocol-style page's title and loaded url, then that its back button finishes it.
	 */
	private static void assertPage(MoreCardProtocolActivity page, int title, int url) {
		assertTrue(visibleText(page).contains(page.getString(title)));
		assertEquals(page.getString(url), shadowOf((WebView) page.findViewById(R.id.web_cardprotocol)).getLastLoadedUrl());
		click(page, R.id.bnt_more_back);
		assertTrue(page.isFinishing());
	}

	@Test
	public void plainScreensShowTheirLayouts() {
		HomeActivity home = startApp();
		// The two payment screens have no text to match, so the only check is that they stay open
		// after setup.
		assertTrue(visibleText(open(ApplyMemberCardEndActivity.class)).contains("申请已提交"));
		assertTrue(visibleText(open(ApplyRefundActivity.class)).contains("退卡申请已提交"));
		assertFalse(open(ApplyPaymentActivity.class).isFinishing());
		assertFalse(open(PaymentInfoActivity.class).isFinishing());
		// Tab 5 is shown first, so the succeed screen's home button has to switch the tab host
		// back to the home tab.
		click(home, 5);
		Activity succeed = open(ApplyMemberCardSucceedActivity.class);
		assertTrue(visibleText(succeed).contains("申请成功"));
		click(succeed, R.id.bnt_go_to_home);
		assertTrue(current(home) instanceof Tab_HomeActivity);
	}

	/** A screen nothing in the app reaches, started with its intent. */
	private static Activity open(Class<? extends Activity> type) {
		// Built with Robolectric's default intent, which carries no extras.
		Activity a = Robolectric.buildActivity(type).setup().get();
		settle();
		return a;
	}

	/** The home screen shows again (the screen on top of it closed): it and its tab pause and resume. */
	private static void backTo(HomeActivity home) {
		// The calls go through the instrumentation so the activity's own onPause and onResume run
		// in that order.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(home);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(home);
		settle();
	}

	/**
	 * hintText is TabMenu's private badge count; tab 4 is the message tab.
	 */
	private static int badge(HomeActivity home) throws Exception {
		Field f = TabMenu.class.getDeclaredField("hintText");
		f.setAccessible(true);
		return f.getInt(home.getTabMenu(4));
	}
}
