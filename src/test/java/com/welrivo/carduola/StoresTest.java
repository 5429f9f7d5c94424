package com.welrivo.carduola;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.Marker;
import com.welrivo.carduola.common.AccessDatabase;
import com.welrivo.carduola.model.AppConfig;
import com.welrivo.carduola.model.ImgCard;
import com.welrivo.carduola.model.MemberCard;
import com.welrivo.carduola.model.TradeCategory;
import com.welrivo.carduola.model.Zone;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J28-J31: store detail, the nearby map, a card's other stores and the city. */
public class StoresTest extends HostTestBase {

	@Test
	public void storeDetailShowsPromotionsGalleryDialMapAndCards() {
		HomeActivity home = startApp();
		// Goes from the home tile to card type C01's detail, then through its store row to that
		// store's detail.
		StoreDetailActivity detail = storeDetailOfCard(home, "C01");
		String seen = visibleText(detail);
		assertTrue(seen, seen.contains("泉城小馆") && seen.contains("0531-80000001"));
		assertTrue(seen, seen.contains("周末菜品八折") && seen.contains("新会员送饮料"));

		// A promotion opens its page.
		ListView promotions = (ListView) detail.findViewById(R.id.promotion_group);
		// The promotion row at position 1 opens P02's page in the browser screen.
		promotions.performItemClick(null, 1, 1);
		settle();
		BussinessBrowserActivity browser = started(BussinessBrowserActivity.class);
		assertEquals("http://www.memberportal.example/promo/P02.html",
				shadowOf((WebView) browser.findViewById(R.id.msg_web)).getLastLoadedUrl());

		// The gallery: swiped to the second photo, and back to the detail with its index.
		click(detail, R.id.img_store_photo);
		// The start intent is peeked so it stays queued for started(), and is kept so the
		// gallery's result can be handed back to the detail.
		Intent asked = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		StorePhotoActivity gallery = started(StorePhotoActivity.class);
		// A swipe from 80% to 10% of the width moves to the second photo; the counter then reads
		// "2/2".
		swipe(gallery.findViewById(R.id.ScrollLayout), 0.8f, 0.1f);
		assertTrue(visibleText(gallery), visibleText(gallery).contains("2/2"));
		assertTrue(visibleText(gallery).contains("糖醋鲤鱼。"));
		// Back on the gallery sets the result that returnResult hands to the detail, so the detail
		// next opens the gallery with photo_index "1".
		gallery.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		returnResult(gallery, detail, asked);
		click(detail, R.id.img_store_photo);
		assertEquals("1", started(StorePhotoActivity.class).getIntent().getStringExtra("photo_index"));

		// Dialling the store.
		click(detail, R.id.rl_servicephone);
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0531-80000001", dial.getDataString());

		// Its place on the map.
		click(detail, R.id.store_address_info);
		// Opening the address puts the store on a map with a single marker, whose info window is
		// already shown.
		StoreMapActivity map = started(StoreMapActivity.class);
		List<Marker> markers = map(map).getMarkers();
		assertEquals(1, markers.size());
		assertEquals("泉城小馆", markers.get(0).getTitle());
		assertTrue(markers.get(0).isInfoWindowShown());

		// All of its cards.
		click(detail, R.id.bnt_star_allcard);
		// The store's card list holds both of its cards, C01 and C02, in that order.
		StoreListActivity cards = started(StoreListActivity.class);
		assertEquals(list("C01", "C02"), cardTypes((ListView) cards.findViewById(R.id.store_list_view)));
	}

	@Test
	public void nearbyMapShowsStoresInViewFiltersByTradeAndOpensAStore() {
		HomeActivity home = startApp();
		// A first fix before the map opens; the stores get markers only once a second fix arrives
		// while the map is open.
		locate(36.661, 117.021, "0531");
		tile(home, "附近商家").performClick();
		settle();
		NearbyStoresActivity nearby = started(NearbyStoresActivity.class);
		AMap amap = map(nearby);
		// A fix while the map is open: the stores inside the visible region get markers.
		locate(36.661, 117.021, "0531");
		// Three stores lie inside the visible region, and their markers come in this order.
		assertEquals(list("泉城小馆", "泉城小馆(经四路店)", "清风茶社"), titles(amap));

		// The trade filter.
		click(nearby, R.id.bnt_show_tradeclasslist);
		// The trade list is read straight from the activity's field.
		ListView trades = nearby.tradeClassListView;
		// Choosing 休闲娱乐 leaves only 清风茶社's marker.
		trades.performItemClick(null, position(trades, "休闲娱乐"), 0);
		settle();
		assertEquals(list("清风茶社"), titles(amap));

		// A marker's info window opens the store.
		Marker marker = amap.getMarkers().get(0);
		// Clicking the marker shows its info window with the store name; clicking that window
		// opens the store's detail.
		amap.clickMarker(marker);
		assertTrue(textOf(marker.getInfoWindowView()).contains("清风茶社"));
		amap.clickInfoWindow(marker);
		settle();
		StoreDetailActivity detail = started(StoreDetailActivity.class);
		assertTrue(visibleText(detail).contains("品茶听曲。"));
	}

	@Test
	public void cardsOtherStoresListAndOpenOne() {
		HomeActivity home = startApp();
		MemberCardDetailActivity card = cardDetail(home, "C01");
		View info = card.findViewById(R.id.bussiness_info);
		// The card detail counts the card's other stores: two here.
		assertTrue(visibleText(card), visibleText(card).contains("查看其他2家可用商家"));
		info.findViewById(R.id.ll_more_publicstore).performClick();
		settle();
		PublicCardStoreActivity stores = started(PublicCardStoreActivity.class);
		String seen = visibleText(stores);
		assertTrue(seen, seen.contains("泉城小馆储值卡") && seen.contains("泉城小馆(经四路店)")
				&& seen.contains("济南市市中区经四路20号"));

		// row searches only the rows the list has laid out as children, so the wanted store must
		// be on screen.
		View row = row(stores, R.id.list_publiccardstore, "泉城小馆(经四路店)");
		row.findViewById(R.id.store_address_info).performClick();
		settle();
		StoreDetailActivity detail = started(StoreDetailActivity.class);
		assertTrue(visibleText(detail).contains("泉城小馆分店。"));
	}

	@Test
	public void cityByCountyPopupLetterSearchAndLocatedCity() {
		HomeActivity home = startApp();
		locate(36.661, 117.021, "0531");
		// A fix with telephone code 0531 saves 济南市 as the located city.
		assertEquals("济南市", config().getLocationCity());
		Tab_HomeActivity tab = (Tab_HomeActivity) current(home);

		// The county pop-up: a county of the city, then its "switch city" row.
		click(tab, R.id.ll_mylocation);
		// view_level3 is the pop-up's list of the city's counties.
		ListView counties = tab.view_level3;
		counties.performItemClick(null, zoneRow(counties, "市中区"), 0);
		settle();
		// Picking a county closes the pop-up, shows the county's name on the home tab and saves
		// its code.
		assertFalse(tab.popWindow.isShowing());
		assertTrue(visibleText(tab).contains("市中区"));
		assertEquals("370103", config().getCountyCode());
		click(tab, R.id.ll_mylocation);
		// The "切换城市" row in the same list opens the city screen.
		counties.performItemClick(null, zoneRow(counties, "切换城市"), 0);
		settle();
		PresentCityActivity city = started(PresentCityActivity.class);
		String seen = visibleText(city);
		assertTrue(seen, seen.contains("济南市") && seen.contains("北京市"));

		// The letter bar, a pinyin search, a search with no match, then a city from the list.
		View letters = city.findViewById(R.id.list_letter);
		// The bar is split into 26 equal bands, A first, so band 16 is Q; the touch lands in its
		// middle, and with a 520-pixel bar y = 520 × 16.5 / 26 = 330.
		float y = letters.getHeight() * (16 + 0.5f) / 26; // Q
		letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		settle();
		// While the bar is held, the chosen letter shows and the city list scrolls so 青岛市 is its
		// first visible row.
		assertTrue(visibleText(city).contains("Q\n"));
		ListView cities = (ListView) city.findViewById(R.id.list_level2_city);
		assertEquals("青岛市", ((Zone) cities.getItemAtPosition(cities.getFirstVisiblePosition())).getName());
		letters.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, y, 0));
		settle();
		// A search with no match empties the list; the pinyin "qing" leaves a single city.
		type(city, R.id.edit_search_cityname, "xyz");
		settle();
		assertEquals(0, cities.getAdapter().getCount());
		type(city, R.id.edit_search_cityname, "qing");
		settle();
		assertEquals(1, cities.getAdapter().getCount());
		// Picking that city finishes the screen and saves its code and name as the present city.
		cities.performItemClick(null, 0, 0);
		settle();
		assertTrue(city.isFinishing());
		assertEquals("370200", config().getCityCode());
		assertEquals("青岛市", config().getPresentCity());

		// The account tab's city row: the located city is chosen again.
		home.getTabMenu(5).performClick();
		settle();
		click(current(home), R.id.rl_chargecity);
		city = started(PresentCityActivity.class);
		// The located-city button still shows 济南市 from the fix, although the present city is now
		// 青岛市.
		assertEquals("济南市", ((TextView) city.findViewById(R.id.bnt_location_city)).getText().toString());
		assertTrue(visibleText(city).contains("青岛市"));
		click(city, R.id.bnt_location_city);
		assertTrue(city.isFinishing());
		// Choosing the located city saves its code 370100 and level "2".
		assertEquals("370100", config().getCityCode());
		assertEquals("2", config().getLevel());
	}

	@Test
	public void promotionRowsPastABlankTitleOpenTheirOwnPage() {
		// The promotion with a blank title is added before the app starts, so the store detail
		// loads it with the seeded ones.
		backend.addPromotion("S01", "P00", " ");
		HomeActivity home = startApp();
		StoreDetailActivity detail = storeDetailOfCard(home, "C01");
		((ListView) detail.findViewById(R.id.promotion_group)).performItemClick(null, 1, 1);
		// The row at position 1 still opens P02's page, the same row as in the detail test without
		// the blank promotion.
		settle();
		BussinessBrowserActivity browser = started(BussinessBrowserActivity.class);
		assertEquals("http://www.memberportal.example/promo/P02.html",
				shadowOf((WebView) browser.findViewById(R.id.msg_web)).getLastLoadedUrl());
	}

	@Test
	public void tradeFilterReloadsFromItsCachedList() {
		HomeActivity home = startApp();
		tile(home, "附近商家").performClick();
		settle();
		NearbyStoresActivity nearby = started(NearbyStoresActivity.class);
		ListView trades = nearby.tradeClassListView;
		// The row count before reloading; the reload must show the same count from its cached
		// list.
		int shown = trades.getAdapter().getCount();
		((com.welrivo.carduola.view.MapTradeClassListView) trades).onReload();
		settle();
		assertEquals(shown, trades.getAdapter().getCount());
	}

	@Test
	public void storeRowRecycledWhileItsDetailLoadsOpensTheTappedStore() {
		HomeActivity home = startApp();
		MemberCardDetailActivity card = cardDetail(home, "C01");
		card.findViewById(R.id.bussiness_info).findViewById(R.id.ll_more_publicstore).performClick();
		settle();
		PublicCardStoreActivity stores = started(PublicCardStoreActivity.class);
		View tapped = row(stores, R.id.list_publiccardstore, "泉城小馆(经四路店)");
		// A store other than S02, which the tapped row is rebound to below.
		com.welrivo.carduola.model.Store other = null;
		ListAdapter a = ((ListView) stores.findViewById(R.id.list_publiccardstore)).getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (a.getItem(i) != null && !"S02".equals(((com.welrivo.carduola.model.Store) a.getItem(i)).getGuid())) {
				other = (com.welrivo.carduola.model.Store) a.getItem(i);
			}
		}
		assertNotNull(other);
		// The click sends the request for the tapped store's detail; the settle that would answer
		// it comes only after the row is rebound.
		tapped.findViewById(R.id.store_address_info).performClick();
		// The list scrolls and the row is bound to another store before the reply comes.
		((com.welrivo.carduola.view.PublicCardStoreItemView) tapped).setStore(0, other);
		// The detail opened is still the tapped store's, not the one the row now shows.
		settle();
		assertTrue(visibleText(started(StoreDetailActivity.class)).contains("泉城小馆分店。"));
	}

	// --- helpers ---


	private static AppConfig config() {
		// Read again on each call, so each check sees what the last step saved.
		return AccessDatabase.getAccessDatabase().getAppConfig();
	}

	/**
	 * The position of a zone row by its name; throws an AssertionError when no row has it.
	 */
	private static int zoneRow(ListView lv, String name) {
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (name.equals(((Zone) a.getItem(i)).getName())) {
				return i;
			}
		}
		throw new AssertionError("no zone " + name);
	}

	/** The card detail's store row: the store's detail. */
	private static StoreDetailActivity storeDetailOfCard(HomeActivity home, String cardType) {
		// Clicks the card detail's own store row, not its "other stores" row.
		MemberCardDetailActivity card = cardDetail(home, cardType);
		card.findViewById(R.id.bussiness_info).findViewById(R.id.store_address_info).performClick();
		settle();
		return started(StoreDetailActivity.class);
	}

	/**
	 * The AMap belongs to the support map fragment with id map_view.
	 */
	private static AMap map(FragmentActivity a) {
		return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map_view)).getMap();
	}

	/**
	 * Marker titles in the order the map returns them, which the assertions rely on.
	 */
	private static List<String> titles(AMap amap) {
		List<String> t = new ArrayList<String>();
		for (Marker m : amap.getMarkers()) {
			t.add(m.getTitle());
		}
		return t;
	}

	/**
	 * The position of a trade row by its trade name; throws an AssertionError when none matches.
	 */
	private static int position(ListView lv, String tradeName) {
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (tradeName.equals(((TradeCategory) a.getItem(i)).getTradeName())) {
				return i;
			}
		}
		throw new AssertionError("no trade " + tradeName);
	}

	/** A list row (its view) showing the text. */
	private static View row(Activity a, int listId, String text) {
		// Only the list's laid-out children are searched, not every adapter item.
		ListView lv = (ListView) a.findViewById(listId);
		for (int i = 0; i < lv.getChildCount(); i++) {
			View v = lv.getChildAt(i);
			if (textOf(v).contains(text)) {
				return v;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/**
	 * Collects a view tree's text depth first, with a newline after each child; a TextView gives
	 * its text alone.
	 */
	private static String textOf(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(textOf(((ViewGroup) v).getChildAt(i))).append('\n');
			}
		}
		return sb.toString();
	}

	/** A quick horizontal swipe across the view, from and to fractions of its width. */
	private static void swipe(View v, float from, float to) {
		// Four events over 50 ms at mid-height: down at from, a move halfway, a move to to, then
		// up; on a 480-pixel view from 0.8 to 0.1 the x values are 384, 216, 48, 48.
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f;
		int w = v.getWidth();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * from, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, w * (from + to) / 2, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, w * to, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, w * to, y, 0));
		settle();
	}

	private static <T> List<T> list(T... items) {
		// A short way to build the expected lists.
		return Arrays.asList(items);
	}

	@Test
	public void countyPopupWholeCityRowCarriesTheCityCode() {
		HomeActivity home = startApp();
		Tab_HomeActivity tab = (Tab_HomeActivity) current(home);
		click(tab, R.id.ll_mylocation);
		ListView counties = tab.view_level3;
		// The pop-up's "全市" row carries the city's code 370100 rather than a county's.
		assertEquals("370100", ((Zone) counties.getItemAtPosition(zoneRow(counties, "全市"))).getCode());
	}

	@Test
	public void tradeChosenBeforeTheFirstFixShowsItsStoresInView() {
		HomeActivity home = startApp();
		locate(36.661, 117.021, "0531");
		tile(home, "附近商家").performClick();
		settle();
		NearbyStoresActivity nearby = started(NearbyStoresActivity.class);
		click(nearby, R.id.bnt_show_tradeclasslist);
		ListView trades = nearby.tradeClassListView;
		trades.performItemClick(null, position(trades, "休闲娱乐"), 0);
		settle();
		// No fix arrives while the map is open, so choosing the trade alone must place markers for
		// the stores in view.
		assertEquals(list("清风茶社"), titles(map(nearby)));
	}
}
