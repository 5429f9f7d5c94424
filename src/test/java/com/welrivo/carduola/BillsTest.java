/*
 * Drives the app's scanner, bill, record and money screens on a Robolectric host. It checks what
 * each screen shows and what the fake backend holds afterwards. Each test seeds the backend with
 * members, cards, bills or records, starts the home screen and usually logs in. It then feeds a
 * decoded string through scan, which opens tab 3 and hands the text to the scanner as a camera
 * decode would. Flows go on through helpers that pick a card and draw the member's pattern, or
 * drag a bill list to its end. They finish by reading the latest alert dialog and the backend's
 * balances and statuses.
 */
package com.welrivo.carduola;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welrivo.carduola.common.AccessDatabase;
import com.welrivo.carduola.model.MessageInfo;
import com.welrivo.carduola.view.BillListView;
import com.welrivo.carduola.view.SudokuPwdView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** J21-J27: scan, bills and money. */
public class BillsTest extends HostTestBase {

	/**
	 * Runs before every test, so any scanner opened later can create its beep player instead of
	 * failing on the missing media info.
	 */
	@Before
	public void beepPlays() {
		// Host set-up: the scanner's beep (R.raw.beep) needs media info to be created.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	/** Tab 3 opens the scanner, which decodes the text as the camera would. */
	private Tab3Activity scan(HomeActivity home, String text) {
		home.getTabMenu(3).performClick();
		// Lets the tab click run to completion before the scanner is taken from the started
		// activities.
		settle();
		Tab3Activity scanner = started(Tab3Activity.class);
		// Calling handleDecode skips the camera entirely; the settle after it lets whatever the
		// decode triggers (a screen, a browser intent or a dialog) finish before callers inspect
		// it.
		scanner.handleDecode(text);
		settle();
		return scanner;
	}

	/** Picks the card of that name in the bill's list, confirms, and draws the member's pattern. */
	private static void confirmWithCard(BillDetailActivity bill, String name) {
		LinearLayout cards = bill.findViewById(R.id.bill_card_list);
		// Every row whose name matches is clicked, not only the first; rows without a
		// bill_card_name view are skipped.
		for (int i = 0; i < cards.getChildCount(); i++) {
			TextView n = cards.getChildAt(i).findViewById(R.id.bill_card_name);
			if (n != null && n.getText().toString().equals(name)) {
				cards.getChildAt(i).performClick();
			}
		}
		click(bill, R.id.bnt_confirm_pay);
		// Peeked rather than taken, so the same intent is still queued when started fetches the
		// pattern screen below.
		Intent asked = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		assertEquals(2, asked.getIntExtra("_pwd_type", 0));
		GraphPwdActivity check = started(GraphPwdActivity.class);
		// Draws cells 0, 1, 2 and 5 on the pattern grid; returnResult then delivers the check's
		// result back to the bill screen, matched to the asked intent.
		drawPattern((SudokuPwdView) check.findViewById(R.id.graph_pwd_view), 0, 1, 2, 5);
		returnResult(check, bill, asked);
	}

	private static String latestDialogText() {
		// Reads only the most recently shown dialog, so earlier dialogs are ignored; it throws a
		// ClassCastException if that dialog is not an AlertDialog.
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	@Test
	public void scanOpensStoreCardUrlAndText() {
		HomeActivity home = startApp();
		// A store code opens that card type's detail screen.
		scan(home, "store.C02");
		MemberCardDetailActivity detail = started(MemberCardDetailActivity.class);
		assertTrue(visibleText(detail).contains("泉城小馆会员卡"));

		// An http text becomes an ACTION_VIEW intent carrying the same URL, and the scanner closes
		// itself.
		Tab3Activity scanner = scan(home, "http://www.memberportal.example/promo/P03.html");
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.memberportal.example/promo/P03.html", browser.getDataString());
		assertTrue(scanner.isFinishing());

		// Any other text is shown unchanged as a dialog message, and the scanner again finishes.
		scanner = scan(home, "欢迎光临");
		assertEquals("欢迎光临", latestDialogText());
		assertTrue(scanner.isFinishing());
	}

	@Test
	public void scannedBillIsPaidWithTheChosenCard() {
		String member = backend.memberGuid(PHONE);
		backend.giveCard(member, "C02", 0);
		String stored = backend.giveCard(member, "C01", 200);
		// A bill of 100 in store S01, paid with the C01 card that holds 200.
		String bill = backend.createBill("S01", 100, "午餐两位");
		HomeActivity home = startApp();
		login(home);

		scan(home, "bill." + bill);
		BillDetailActivity detail = started(BillDetailActivity.class);
		String shown = visibleText(detail);
		assertTrue(shown, shown.contains("午餐两位") && shown.contains("泉城小馆储值卡"));
		confirmWithCard(detail, "泉城小馆储值卡");

		assertEquals("结账成功！", latestDialogText());
		assertTrue(backend.billDone(bill));
		// compareTo is used so that BigDecimal scale, such as 110 versus 110.00, does not affect
		// the check.
		assertEquals(0, new BigDecimal("110").compareTo(backend.cardBalance(stored)));
		assertEquals(1, backend.consumeRecords(member));
	}

	@Test
	public void scannedRefundBillCancelsTheChosenCard() {
		String member = backend.memberGuid(PHONE);
		Map<String, String> guids = new HashMap<String, String>();
		guids.put("C02", backend.giveCard(member, "C02", 0));
		guids.put("C01", backend.giveCard(member, "C01", 80));
		String bill = backend.createRefundBill("S01", "退卡");
		HomeActivity home = startApp();
		login(home);

		scan(home, "refundcard." + bill);
		BillDetailActivity detail = started(BillDetailActivity.class);
		assertTrue(visibleText(detail).contains("退卡账单"));
		// The second card in the list is chosen.
		LinearLayout rows = detail.findViewById(R.id.bill_card_list);
		String chosen = ((TextView) rows.getChildAt(2).findViewById(R.id.bill_card_name)).getText().toString();
		confirmWithCard(detail, chosen);

		// The chosen name decides which type is refunded: the stored-value card name maps to C01
		// and any other name maps to C02. The other type is the one expected to be kept.
		String gone = chosen.equals("泉城小馆储值卡") ? "C01" : "C02";
		String kept = gone.equals("C01") ? "C02" : "C01";
		assertEquals("退卡成功！", latestDialogText());
		// In the backend the refunded card's status becomes 9 while the kept card stays at 1. The
		// logged-in member's local card map loses only the refunded type.
		assertEquals(9, backend.cardStatus(guids.get(gone)));
		assertEquals(1, backend.cardStatus(guids.get(kept)));
		assertNull(BaseActivity.mService.getLoginMember().getMemberCardByType(gone));
		assertNotNull(BaseActivity.mService.getLoginMember().getMemberCardByType(kept));
	}

	/** The bill list a screen shows, scrolled to its end by a slow drag, and the records it holds. */
	private static int recordsAfterScrollToEnd(Activity screen) {
		// Searches the whole window tree, because the list is not reached by a fixed id here.
		BillListView list = (BillListView) find(screen.getWindow().getDecorView(), BillListView.class);
		int before = records(list);
		// Selecting the last row first makes the drag below start from the list's end.
		list.setSelection(list.getCount() - 1);
		settle();
		long t = SystemClock.uptimeMillis();
		// An 80-pixel upward drag (y 200 to 120) whose release comes two seconds after the press.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 10, 120, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, 120, 0));
		settle();
		// Checked after the drag, but it compares the count taken before it: the first page must
		// have held exactly 10 records.
		assertEquals(10, before);
		return records(list);
	}

	private static int records(BillListView list) {
		int n = 0;
		// Adds up the children of every group, so the result counts records, not month groups.
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
			n += list.getExpandableListAdapter().getChildrenCount(g);
		}
		return n;
	}

	private static View find(View v, Class<?> type) {
		// Depth-first search that returns the first match in pre-order, or null if none matches;
		// leaf views are excluded from the loop by its instanceof condition.
		if (type.isInstance(v)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), type);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	@Test
	public void recordsAreGroupedByMonthAndPaged() {
		String member = backend.memberGuid(PHONE);
		String card = backend.giveCard(member, "C01", 200);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar month = Calendar.getInstance();
		// Calendar.add also rolls the year back when the current month is January.
		month.add(Calendar.MONTH, -1);
		for (int i = 0; i < 10; i++) {
			// Ten records dated one month back, all on the C01 card.
			backend.addRecord(card, 9, format.format(month.getTime()));
		}
		backend.addRecord(backend.giveCard(member, "C02", 0), 9, format.format(month.getTime()));
		// Together with the C02 record above, this gives 12 records for the member, 11 of them on
		// the C01 card.
		backend.addRecord(card, 18, format.format(new Date()));
		HomeActivity home = startApp();
		login(home);

		click(current(home), R.id.rl_payrecord);
		Activity records = started(MorePayRecordActivity.class);
		String shown = visibleText(records);
		assertTrue(shown, shown.contains(new SimpleDateFormat("MM").format(new Date()) + "月")
				&& shown.contains(new SimpleDateFormat("MM").format(month.getTime()) + "月") && shown.contains("泉城小馆"));
		// 12 = 10 + 1 + 1: the member's full list, once the drag has loaded the part beyond the
		// first 10.
		assertEquals(12, recordsAfterScrollToEnd(records));

		scan(home, "store.C01");
		click(started(MemberCardDetailActivity.class), R.id.rl_billlsit);
		// 11 = 10 + 1: the card's own bill list holds only the C01 card's records.
		assertEquals(11, recordsAfterScrollToEnd(started(BillListDialogActivity.class)));
	}

	@Test
	public void billScanNeedsALoginAndAnOpenBill() {
		HomeActivity home = startApp();
		// Before any login, a bill scan closes the scanner and shows the not-logged-in message.
		// The dialog's positive button then leads to the login screen.
		assertTrue(scan(home, "bill." + backend.createBill("S01", 10, "茶")).isFinishing());
		assertEquals(home.getString(R.string.label_not_login), latestDialogText());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		started(LoginActivity.class);
		login(home);
		// A bill code unknown to the backend gets a not-found message.
		scan(home, "bill.nosuchbill");
		assertEquals("账单不存在", latestDialogText());
	}

	@Test
	public void cardIsRechargedFromTheBalance() {
		String member = backend.memberGuid(PHONE);
		String card = heldCardMadeCurrent(member);
		// Nothing in the app starts this screen: it reads the card the detail screen made current.
		CardRechargeActivity recharge = Robolectric.buildActivity(CardRechargeActivity.class).setup().get();
		// The screen shows the member's balance of 500.
		assertTrue(visibleText(recharge).contains("500"));
		// 600 is more than the 500 balance, so it is refused with the less-money message.
		type(recharge, R.id.txt_recharge_money, "600");
		click(recharge, R.id.bnt_cardrecharge);
		assertEquals(recharge.getString(R.string.label_less_money), latestDialogText());
		type(recharge, R.id.txt_recharge_money, "50");
		click(recharge, R.id.bnt_cardrecharge);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();

		assertEquals("充值成功", latestDialogText());
		// After the accepted 50, the card goes from 100 to 150 and the member from 500 to 450.
		assertEquals(0, new BigDecimal("150").compareTo(backend.cardBalance(card)));
		assertEquals(0, new BigDecimal("450").compareTo(backend.balance(member)));
		boolean saved = false;
		for (MessageInfo m : AccessDatabase.getAccessDatabase().queryAllMessageInfoList()) {
			// The |= operator means any one matching stored message is enough.
			saved |= m.getMsgTitle().equals("会员卡充值") && m.getMsgContent().contains("会员卡余额为150.0元");
		}
		assertTrue(saved);
	}

	@Test
	public void partOfACardIsRefundedWithAListedOrTypedReason() {
		String member = backend.memberGuid(PHONE);
		String card = heldCardMadeCurrent(member);
		// Nothing in the app starts this screen: it reads the card the detail screen made current.
		CardRefundActivity refund = Robolectric.buildActivity(CardRefundActivity.class).setup().get();
		// Listed reason at row 1 and 30 refunded: the card goes from 100 to 70.
		refundWithReason(refund, "30", 1, null);
		assertEquals("退款申请已提交", latestDialogText());
		assertEquals(0, new BigDecimal("70").compareTo(backend.cardBalance(card)));

		// A fresh screen is built for the second refund rather than reusing the first.
		refund = Robolectric.buildActivity(CardRefundActivity.class).setup().get();
		refundWithReason(refund, "20", 3, "搬家了");
		assertEquals("退款申请已提交", latestDialogText());
		assertEquals(0, new BigDecimal("50").compareTo(backend.cardBalance(card)));
		// 500 + 30 + 20 = 550: both partial refunds go to the member's balance.
		assertEquals(0, new BigDecimal("550").compareTo(backend.balance(member)));
	}

	/** A held card of 100, opened by scanning its store's code: the service's current card. */
	private String heldCardMadeCurrent(String member) {
		String card = backend.giveCard(member, "C01", 100);
		HomeActivity home = startApp();
		login(home);
		scan(home, "store.C01");
		started(MemberCardDetailActivity.class);
		return card;
	}

	private static void refundWithReason(CardRefundActivity refund, String amount, int reason, String typed) {
		type(refund, R.id.txt_refund_value, amount);
		click(refund, R.id.rl_refund_list);
		CardRefundReasonActivity reasons = started(CardRefundReasonActivity.class);
		ListView list = reasons.findViewById(R.id.list_refundreason);
		// Clicks the row at that index, with both position and id set to the same number; the
		// reason screen must finish once a row is picked.
		list.performItemClick(list.getChildAt(reason), reason, reason);
		settle();
		assertTrue(reasons.isFinishing());
		// With null, only the listed reason is used; otherwise the text is entered after the pick.
		if (typed != null) {
			type(refund, R.id.txt_refund_reason, typed);
		}
		click(refund, R.id.bnt_refund_submit);
	}

	@Test
	public void topUpChecksTheAmountThenOffersPayTypes() {
		HomeActivity home = startApp();
		login(home);
		click(current(home), R.id.rl_balance);
		Recharge1Activity amount = started(Recharge1Activity.class);
		// A negative amount is rejected before the pay screen opens.
		type(amount, R.id.edit_recharge_money, "-5");
		click(amount, R.id.bnt_topay);
		assertEquals("充值金额输入有误", latestDialogText());
		type(amount, R.id.edit_recharge_money, "50");
		click(amount, R.id.bnt_topay);

		Recharge2Activity pay = started(Recharge2Activity.class);
		// The amount reaches the pay screen as the same string that was typed.
		assertEquals("50", pay.getIntent().getStringExtra(Recharge2Activity.KEY_MONEY));
		click(pay, R.id.recharge_type2);
		assertEquals("该支付方式尚未开通", latestDialogText());
		click(pay, R.id.recharge_type1);
		// Choosing type 1 shows only its check mark.
		assertEquals(View.VISIBLE, pay.findViewById(R.id.img_checked_1).getVisibility());
		assertEquals(View.GONE, pay.findViewById(R.id.img_checked_2).getVisibility());
	}

	@Test
	public void scannedLinkOpensInTheDevicesOwnBrowser() {
		HomeActivity home = startApp();
		String url = "http://www.memberportal.example/promo/P03.html";
		// A resolver entry for the URL's VIEW intent. With checkActivities turned on, Robolectric
		// refuses to start an activity that no entry resolves.
		android.content.pm.ResolveInfo own = new android.content.pm.ResolveInfo();
		own.activityInfo = new android.content.pm.ActivityInfo();
		own.activityInfo.packageName = "org.example.browser";
		own.activityInfo.name = "org.example.browser.Main";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)), own);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

		scan(home, url);
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(url, browser.getDataString());
	}
}
