/*
 * Checks the home tiles, the market lists, search, the card-type detail and the card actions
 * against the fake backend on a Robolectric host. The card actions are apply, whole refund, share,
 * web recharge and exchange by integral. Tests seed card types or held cards, start the app and
 * move around by tab index or view id. They read list contents through cardTypes, and through
 * position for trade and zone rows. Paging is driven by scrollToEnd, and alerts are answered with
 * yes, which presses the latest dialog's positive button.
 */
package com.welrivo.carduola;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welrivo.carduola.model.ImgCard;
import com.welrivo.carduola.model.MemberCard;
import com.welrivo.carduola.model.TradeCategory;
import com.welrivo.carduola.model.Zone;
import com.welrivo.carduola.view.MemberCardApplyItemView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** J13-J20: home tiles, the market, search, card detail, the card pack and the card lists. */
public class CardsTest extends HostTestBase {

	@Test
	public void homeTilesOfTheCityAndATileOpensItsCards() {
		HomeActivity home = startApp();
		// The city's six tiles, in this order.
		assertEquals(Arrays.asList("人气排行", "优惠活动", "生日优惠", "附近商家", "邀请好友", "注册"), tileNames(home));
		tile(home, "优惠活动").performClick();
		settle();
		StoreListActivity list = started(StoreListActivity.class);
		assertTrue(visibleText(list).contains("优惠活动"));
		// The offers tile lists C01 and then C04.
		assertEquals(Arrays.asList("C01", "C04"), cardTypes(list, R.id.store_list_view));
	}

	@Test
	public void marketRankFavourableAndCategoryListsPage() {
		for (int i = 1; i <= 10; i++) {
			// Ten extra types X1 to X10, so every market list has more rows than its first page of
			// 10.
			backend.addCardType("C01", "X" + i, "泉城小馆储值卡" + i);
		}
		HomeActivity home = startApp();
		click(home, 2);
		Activity market = current(home);
		ListView rank = shown(market);
		assertEquals(10, cardTypes(rank).size());
		assertEquals("C02", cardTypes(rank).get(0));
		scrollToEnd(rank);
		// The second page brings the rank list to 14 rows.
		assertEquals(14, cardTypes(rank).size());

		click(market, R.id.bnt_market_sales);
		List<String> favourable = cardTypes(shown(market));
		assertEquals(10, favourable.size());
		assertTrue(favourable.contains("C01") && !favourable.contains("C02"));

		click(market, R.id.bnt_market_category);
		ListView trades = shown(market);
		String seen = visibleText(market);
		assertTrue(seen, seen.contains("1F") && seen.contains("美食") && seen.contains("休闲娱乐") && seen.contains("丽人"));
		// A trade that has no cards in the city is not offered.
		assertTrue(!seen.contains("购物"));
		// Row 0 is the first trade; picking it opens a store list of that trade's cards.
		trades.performItemClick(null, 0, 0);
		settle();
		StoreListActivity food = (StoreListActivity) current(home);
		ListView cards = (ListView) food.findViewById(R.id.store_list_view);
		assertEquals(10, cardTypes(cards).size());
		scrollToEnd(cards);
		// The second page brings the trade's list to 12, including both seeded types and the added
		// X10.
		assertEquals(12, cardTypes(cards).size());
		assertTrue(cardTypes(cards).containsAll(Arrays.asList("C01", "C02", "X10")));
	}

	@Test
	public void searchByNameByAPresetButtonAndEmpty() {
		backend.addCardType("C04", "X1", "餐饮美食套餐卡");
		HomeActivity home = startApp();
		click(current(home), R.id.img_search);
		SearchStoreActivity search = started(SearchStoreActivity.class);
		click(search, R.id.bnt_search);
		// An empty search only shows the hint dialog.
		assertEquals(search.getString(R.string.bnt_search_hint),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

		type(search, R.id.edit_sercher_store, "泉城");
		click(search, R.id.bnt_search);
		StoreListActivity byName = started(StoreListActivity.class);
		assertEquals(Arrays.asList("C02", "C01"), cardTypes(byName, R.id.store_list_view));

		GridView presets = (GridView) search.findViewById(R.id.grid_searchlist);
		// The grid creates its cells only when it is laid out, so it is measured here before its
		// children are read.
		layout(presets, 800);
		View preset = null;
		for (int i = 0; i < presets.getChildCount(); i++) {
			if ("餐饮美食".equals(((TextView) presets.getChildAt(i).findViewById(R.id.btn_search_name)).getText().toString())) {
				preset = presets.getChildAt(i).findViewById(R.id.btn_search_name);
			}
		}
		// If no cell shows 餐饮美食, preset stays null and the test fails here with a
		// NullPointerException.
		preset.performClick();
		settle();
		assertEquals(Arrays.asList("X1"), cardTypes(started(StoreListActivity.class), R.id.store_list_view));
	}

	@Test
	public void cardTypeDetailAndApplyForAFreeCard() {
		HomeActivity home = startApp();
		login(home);
		MemberCardDetailActivity detail = cardDetail(home, "C02");
		String seen = visibleText(detail);
		assertTrue(seen, seen.contains("泉城小馆会员卡") && seen.contains("30人已申请") && seen.contains("有效期：24月"));
		assertTrue(seen, seen.contains("出示此卡九五折") && seen.contains("泉城小馆"));

		click(detail, R.id.bnt_store_apply_card);
		yes();
		String guid = backend.memberGuid(PHONE);
		assertEquals("C02", backend.cards(guid).get(0).typeGuid);
		// C02 costs nothing to apply for: the member's balance stays at 500.
		assertEquals(0, backend.balance(guid).compareTo(new java.math.BigDecimal(500)));
		assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("申请成功"));
		assertEquals(View.GONE, detail.findViewById(R.id.ll_applycard).getVisibility());
	}

	@Test
	public void wholeCardRefundReturnsTheBalance() {
		String guid = backend.memberGuid(PHONE);
		String card = backend.giveCard(guid, "C01", 80);
		HomeActivity home = startApp();
		login(home);
		MemberCardDetailActivity detail = cardDetail(home, "C01");
		assertTrue(visibleText(detail), visibleText(detail).contains("余额：80"));
		click(detail, R.id.btn_refund);
		yes();
		assertEquals(9, backend.cardStatus(card));
		// 500 + 80 = 580: the card's whole balance goes back to the member.
		assertEquals(0, backend.balance(guid).compareTo(new java.math.BigDecimal(580)));
		assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("退卡成功"));
		// The second yes closes the success dialog, which also ends the detail screen.
		yes();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void heldCardIsSharedAndRechargedOnTheWeb() {
		String card = backend.giveCard(backend.memberGuid(PHONE), "C01", 80);
		HomeActivity home = startApp();
		login(home);
		MemberCardDetailActivity detail = cardDetail(home, "C01");
		click(detail, R.id.img_share);
		Activity share = started(com.welrivo.carduola.share.ShareAllGird.class);
		assertTrue(visibleText(share), visibleText(share).contains("泉城小馆储值卡"));
		click(detail, R.id.bnt_recharge);
		MemberCardrRechargeActivity web = started(MemberCardrRechargeActivity.class);
		// The web view loads the recharge label's text with the held card's guid appended.
		assertEquals(detail.getString(R.string.label_cardrecharge) + card,
				shadowOf((android.webkit.WebView) web.findViewById(R.id.recharge_web)).getLastLoadedUrl());
	}

	/** Nothing in the app creates the apply item: it is made here on the card detail, as a screen would. */
	@Test
	public void applyForAChargedCardDebitsTheBalance() {
		HomeActivity home = startApp();
		login(home);
		MemberCardDetailActivity detail = cardDetail(home, "C01");
		MemberCardApplyItemView item = new MemberCardApplyItemView(detail);
		// The apply item is given the card that the detail screen made current.
		item.setMemberCard(BaseActivity.mService.getCurrentMemberCard());
		item.findViewById(R.id.bnt_store_apply_card).performClick();
		yes();
		ApplyMemberCardActivity apply = started(ApplyMemberCardActivity.class);
		assertTrue(visibleText(apply), visibleText(apply).contains("泉城小馆储值卡") && visibleText(apply).contains("500"));

		// The amount must reach the card's lowest charge and fit the balance.
		for (String[] wrong : new String[][] { { "", "label_illegal_money" }, { "50", "label_lowest_money" },
				{ "600", "label_less_money" } }) {
			type(apply, R.id.edit_apply_card_recharge, wrong[0]);
			click(apply, R.id.bnt_apply_member_card);
			// Strings are looked up by name at run time, so the table above can list resource
			// names.
			int id = apply.getResources().getIdentifier(wrong[1], "string", apply.getPackageName());
			assertEquals(apply.getString(id), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		}
		type(apply, R.id.edit_apply_card_recharge, "150");
		click(apply, R.id.bnt_apply_member_card);
		String guid = backend.memberGuid(PHONE);
		// 500 - 150 = 350: the accepted amount moves from the member's balance onto the new card.
		assertEquals(0, backend.balance(guid).compareTo(new java.math.BigDecimal(350)));
		assertEquals(0, backend.cardBalance(backend.cards(guid).get(0).guid).compareTo(new java.math.BigDecimal(150)));
		assertEquals(apply.getString(R.string.label_cardapply_success),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}

	@Test
	public void cardPackWithTwoTradesAndTheDrawerJumpsToATrade() {
		String guid = backend.memberGuid(PHONE);
		// Eight held cards, one of each type; the drawer groups them into 4 trades.
		for (String type : new String[] { "C01", "C02", "C07", "C03", "C05", "C04", "C06", "C08" }) {
			backend.giveCard(guid, type, 10);
		}
		HomeActivity home = startApp();
		login(home);
		click(home, 1);
		click(current(home), R.id.rl_cardpack);
		Tab1Activity pack = started(Tab1Activity.class);
		ListView cards = (ListView) pack.findViewById(R.id.lv_cardpack);
		assertEquals(8, pack.memberCardList.getCardCount());

		click(pack, R.id.bnt_show_tradeclasslist);
		ListView trades = pack.tradeClassListView;
		assertEquals(4, trades.getAdapter().getCount());
		// The drawer's trade scrolls the list to its first card, row 4 (the header row counts);
		// the host records the smooth scroll instead of running it.
		int row = cards.getChildAt(0).getHeight();
		int first = cards.getFirstVisiblePosition();
		trades.performItemClick(null, position(trades.getAdapter(), "休闲娱乐"), 0);
		settle();
		assertEquals((4 - first) * row + 2, shadowOf(cards).getLastSmoothScrollByDistance());
		TextView title = (TextView) pack.findViewById(R.id.item_title_name);
		// Row 6 falls in 丽人, so the sticky title follows the first visible row.
		cards.setSelection(6);
		settle();
		assertEquals("丽人", title.getText().toString());
		cards.setSelection(5); // the last card of 休闲娱乐: the header row counts
		settle();
		assertEquals("休闲娱乐", title.getText().toString());
	}

	@Test
	public void birthdayAndHolidayLists() {
		// A birthday is set so the birthday list has cards to show.
		backend.setBirthday(backend.memberGuid(PHONE), "1990-05-01");
		HomeActivity home = startApp();
		login(home);
		click(home, 5);
		click(current(home), R.id.birth_discounts);
		MoreBirthDiscountActivity birth = started(MoreBirthDiscountActivity.class);
		assertEquals(Arrays.asList("C02", "C04"), cardTypes(birth, R.id.store_list_view));
		click(current(home), R.id.holiday_specials);
		MoreHolidaySpecial holiday = started(MoreHolidaySpecial.class);
		assertEquals(Arrays.asList("C03"), cardTypes(holiday, R.id.store_list_view));
	}

	@Test
	public void exchangeListFiltersAndExchangeByIntegral() {
		HomeActivity home = startApp();
		login(home);
		click(home, 5);
		click(current(home), R.id.rl_integral_exchange);
		Tab5_ExchangeActivity exchange = started(Tab5_ExchangeActivity.class);
		assertTrue(visibleText(exchange).contains("积分:300"));
		assertEquals(Arrays.asList("C05", "C06"), cardTypes(exchange, R.id.integral_cardlist));

		click(exchange, R.id.ll_isexchange);
		// The filter rows are 0 for all, 1 for C05 only and 2 for C06 only; row 0 is picked last
		// to clear the filter again.
		exchange.isExchangeListView.performItemClick(null, 1, 0);
		settle();
		assertEquals(Arrays.asList("C05"), cardTypes(exchange, R.id.integral_cardlist));
		click(exchange, R.id.ll_isexchange);
		exchange.isExchangeListView.performItemClick(null, 2, 0);
		settle();
		assertEquals(Arrays.asList("C06"), cardTypes(exchange, R.id.integral_cardlist));
		click(exchange, R.id.ll_isexchange);
		exchange.isExchangeListView.performItemClick(null, 0, 0);
		settle();

		click(exchange, R.id.ll_trade);
		ListView trades = exchange.tradeClassListView;
		trades.performItemClick(null, position(trades.getAdapter(), "丽人"), 0);
		settle();
		assertEquals(Arrays.asList("C06"), cardTypes(exchange, R.id.integral_cardlist));
		click(exchange, R.id.ll_trade);
		// Trade row 0 clears the trade filter before the zone filter is tried.
		trades.performItemClick(null, 0, 0);
		settle();

		click(exchange, R.id.ll_zone);
		ListView zones = exchange.view_level3;
		zones.performItemClick(null, position(zones.getAdapter(), "历下区"), 0);
		settle();
		assertEquals(Arrays.asList("C05"), cardTypes(exchange, R.id.integral_cardlist));

		// The card's detail: exchange it by integral.
		((ListView) exchange.findViewById(R.id.integral_cardlist)).performItemClick(null, 1, 0);
		settle();
		MemberCardDetailActivity detail = started(MemberCardDetailActivity.class);
		click(detail, R.id.bnt_exchange);
		String guid = backend.memberGuid(PHONE);
		// 300 - 200: exchanging C05 costs 100 integral, and the card is now held.
		assertEquals(200, backend.integral(guid));
		assertEquals("C05", backend.cards(guid).get(0).typeGuid);
	}

	@Test
	public void holidayListPagesThroughHolidayCards() {
		for (int i = 1; i <= 10; i++) {
			// Ten extra holiday types, so the list pages past its first 10.
			backend.addCardType("C03", "H" + i, "节日特惠卡" + i);
		}
		HomeActivity home = startApp();
		login(home);
		click(home, 5);
		click(current(home), R.id.holiday_specials);
		ListView cards = (ListView) started(MoreHolidaySpecial.class).findViewById(R.id.store_list_view);
		assertEquals(10, cardTypes(cards).size());
		scrollToEnd(cards);
		// 11 = C03 plus H1 to H10, all reached once the second page has loaded.
		assertEquals(11, cardTypes(cards).size());
		assertTrue(cardTypes(cards).containsAll(Arrays.asList("C03", "H1", "H10")));
	}

	// --- helpers ---

	private static void yes() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the button's handler, and anything it starts, finish before the caller checks.
		settle();
	}

	private static List<String> tileNames(HomeActivity home) {
		List<String> names = new ArrayList<String>();
		ViewGroup rows = (ViewGroup) current(home).findViewById(R.id.mainLayout);
		for (int i = 0; i < rows.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(i);
			for (int t = 0; t < row.getChildCount(); t++) {
				// Each tile's image carries its ActionTile as a tag; names are read row by row, in
				// layout order.
				names.add(((ImgCard.ActionTile) row.getChildAt(t).findViewById(R.id.img_pice).getTag()).getCardName());
			}
		}
		return names;
	}

	/** The list a market button shows. */
	private static ListView shown(Activity market) {
		// The market swaps its list into this layout, so the list shown is its first child.
		return (ListView) ((ViewGroup) market.findViewById(R.id.market_content_layout)).getChildAt(0);
	}

	private static List<String> cardTypes(Activity a, int listId) {
		return cardTypes((ListView) a.findViewById(listId));
	}

	private static int position(ListAdapter a, String name) {
		for (int i = 0; i < a.getCount(); i++) {
			Object item = a.getItem(i);
			// Rows must hold a TradeCategory or a Zone; any other item throws a
			// ClassCastException.
			String n = item instanceof TradeCategory ? ((TradeCategory) item).getTradeName() : ((Zone) item).getName();
			if (name.equals(n)) {
				return i;
			}
		}
		// Fails the test when no row has that name.
		throw new AssertionError("no row " + name);
	}

	private static void layout(View v, int height) {
		// Measures at an exact 480-pixel width and the given height, then lays out at those same
		// bounds.
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, height);
	}

	/** Scrolls the list to its last row and lets it come to rest there. */
	private static void scrollToEnd(ListView lv) {
		// The first layout creates the rows so the selection can apply; the second layout brings
		// the last row into view.
		layout(lv, 800);
		lv.setSelection(lv.getCount() - 1);
		layout(lv, 800);
		((AbsListView.OnScrollListener) lv).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
	}

	@Test
	public void homeTilesSerializeWithTheirCard() throws Exception {
		HomeActivity home = startApp();
		ImgCard tiles = ((Tab_HomeActivity) current(home)).imgCard;
		assertTrue(tiles.getList().size() > 0);
		// writeObject throws NotSerializableException if anything reachable from the tiles cannot
		// be serialized, which would fail the test.
		new java.io.ObjectOutputStream(new java.io.ByteArrayOutputStream()).writeObject(tiles);
	}

	@Test
	public void heldCardFoundInAHashSetByItsStoredCopy() {
		backend.giveCard(backend.memberGuid(PHONE), "C01", 80);
		HomeActivity home = startApp();
		login(home);
		com.welrivo.carduola.model.Member member = BaseActivity.mService.getLoginMember();
		java.util.HashSet<MemberCard> held = new java.util.HashSet<MemberCard>(member.getServerCardList());
		assertEquals(1, member.getMemberCardMap().size());
		// Passes only if a card in the map equals its copy from the server list and has the same
		// hash code.
		assertTrue(held.containsAll(member.getMemberCardMap().values()));
	}

	@Test
	public void refundAfterAnotherCardWasOpenedRemovesTheRefundedCard() {
		String guid = backend.memberGuid(PHONE);
		backend.giveCard(guid, "C01", 80);
		backend.giveCard(guid, "C02", 0);
		HomeActivity home = startApp();
		login(home);
		MemberCardDetailActivity detail = cardDetail(home, "C01");
		// Opening C02 makes it the current card, while the refund below is still made from the C01
		// detail screen.
		cardDetail(home, "C02");
		click(detail, R.id.btn_refund);
		yes();
		// Only the refunded C01 card leaves the member's map; C02 stays.
		assertEquals(null, BaseActivity.mService.getLoginMember().getMemberCardByType("C01"));
		assertTrue(BaseActivity.mService.getLoginMember().getMemberCardByType("C02") != null);
	}
}
