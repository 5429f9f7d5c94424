package com.welrivo.carduola;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrivo.carduola.view.SudokuPwdView;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** J21-J27: scan, bills and money. */
public class BillsTest extends HostTestBase {

	@Before
	public void beepPlays() {
		// Host set-up: the scanner's beep (R.raw.beep) needs media info to be created.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	/** Tab 3 opens the scanner, which decodes the text as the camera would. */
	private Tab3Activity scan(HomeActivity home, String text) {
		home.getTabMenu(3).performClick();
		settle();
		Tab3Activity scanner = started(Tab3Activity.class);
		scanner.handleDecode(text);
		settle();
		return scanner;
	}

	/** Picks the card of that name in the bill's list, confirms, and draws the member's pattern. */
	private static void confirmWithCard(BillDetailActivity bill, String name) {
		LinearLayout cards = bill.findViewById(R.id.bill_card_list);
		for (int i = 0; i < cards.getChildCount(); i++) {
			TextView n = cards.getChildAt(i).findViewById(R.id.bill_card_name);
			if (n != null && n.getText().toString().equals(name)) {
				cards.getChildAt(i).performClick();
			}
		}
		click(bill, R.id.bnt_confirm_pay);
		Intent asked = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		assertEquals(2, asked.getIntExtra("_pwd_type", 0));
		GraphPwdActivity check = started(GraphPwdActivity.class);
		drawPattern((SudokuPwdView) check.findViewById(R.id.graph_pwd_view), 0, 1, 2, 5);
		returnResult(check, bill, asked);
	}

	private static String latestDialogText() {
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	@Test
	public void scanOpensStoreCardUrlAndText() {
		HomeActivity home = startApp();
		scan(home, "store.C02");
		MemberCardDetailActivity detail = started(MemberCardDetailActivity.class);
		assertTrue(visibleText(detail).contains("泉城小馆会员卡"));

		Tab3Activity scanner = scan(home, "http://www.memberportal.example/promo/P03.html");
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.memberportal.example/promo/P03.html", browser.getDataString());
		assertTrue(scanner.isFinishing());

		scanner = scan(home, "欢迎光临");
		assertEquals("欢迎光临", latestDialogText());
		assertTrue(scanner.isFinishing());
	}

	@Test
	public void scannedBillIsPaidWithTheChosenCard() {
		String member = backend.memberGuid(PHONE);
		backend.giveCard(member, "C02", 0);
		String stored = backend.giveCard(member, "C01", 200);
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
		assertEquals(0, new BigDecimal("110").compareTo(backend.cardBalance(stored)));
		assertEquals(1, backend.consumeRecords(member));
	}

	@Test
	public void scannedRefundBillCancelsTheChosenCard() {
		String member = backend.memberGuid(PHONE);
		String kept = backend.giveCard(member, "C02", 0);
		String stored = backend.giveCard(member, "C01", 80);
		String bill = backend.createRefundBill("S01", "退卡");
		HomeActivity home = startApp();
		login(home);

		scan(home, "refundcard." + bill);
		BillDetailActivity detail = started(BillDetailActivity.class);
		assertTrue(visibleText(detail).contains("退卡账单"));
		confirmWithCard(detail, "泉城小馆储值卡");

		assertEquals("退卡成功！", latestDialogText());
		assertEquals(9, backend.cardStatus(stored));
		assertEquals(1, backend.cardStatus(kept));
		assertEquals(0, new BigDecimal("580").compareTo(backend.balance(member)));
		assertNull(BaseActivity.mService.getLoginMember().getMemberCardByType("C01"));
		assertNotNull(BaseActivity.mService.getLoginMember().getMemberCardByType("C02"));
	}
}
