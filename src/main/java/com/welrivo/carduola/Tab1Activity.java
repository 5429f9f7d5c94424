/*
 * Runs the home tab: a card-pack list inside a MenuDrawer whose side menu lists the trades of the
 * cards. On resume the local trade list is checked. If it is empty, the trades are fetched first
 * and the handler reloads the cards whether the fetch succeeds or fails; otherwise the cards load
 * at once. Scrolling the card list sets the title icon and name to the visible card's trade, and
 * picking a trade in the menu scrolls the cards to that trade's group. A sync broadcast reloads
 * the cards while the activity exists.
 */
package com.welrivo.carduola;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrivo.carduola.common.CarduolaHandler;
import com.welrivo.carduola.model.MemberCard;
import com.welrivo.carduola.model.Trade;
import com.welrivo.carduola.model.TradeCategory;
import com.welrivo.carduola.service.IDownloader;
import com.welrivo.carduola.service.WebResponse;
import com.welrivo.carduola.service.impl.CarduolaService;
import com.welrivo.carduola.view.BaseCarduolaListView;
import com.welrivo.carduola.view.CardPackAdapter;
import com.welrivo.carduola.view.CardPackListView;
import com.welrivo.carduola.view.TradeClassAdapter;

import net.simonvt.menudrawer.MenuDrawer;

/**
 * 实现了首页会员卡列表，侧边栏显示会员卡行业列表
 */
public final class Tab1Activity extends BaseActivity {
	/* PopWindow属性 */
	private MenuDrawer mMenuDrawer;
	LinearLayout root;
	View mTradeView;
	LayoutInflater mlayoutInflater;

	private TextView titleName;
	TextView TradeClass_btn;
	private ImageView titleImage;

	TradeClassListView tradeClassListView;
	CardPackListView memberCardList;
	ProgressBar progressBar;

	/** 卡包适配器 **/
	CardPackAdapter mAdapter;

	BroadcastReceiver mReceiver;
	/**
	 * Row height in pixels used to scroll to a trade group; it is measured on the first trade
	 * click and kept once it is non-zero.
	 */
	int ItemHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// MenuDrawer owns the window content, so the layout is set on the drawer and findViewById
		// then finds views inside it.
		mMenuDrawer = MenuDrawer.attach(this, 0);
		mMenuDrawer.setContentView(R.layout.tab_home_layout);
		progressBar = (ProgressBar) findViewById(R.id.wait_progress_bar);
        
		InitView();
		
		IntentFilter filter = new IntentFilter();
		// Registered in onCreate and unregistered in onDestroy, so sync broadcasts are received
		// for the activity's whole life, including while it is paused.
		filter.addAction("com.welrivo.carduola.msg.sync");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				/* 收到同步广播后重新加载会员卡  */
				loadMemberCard();
			}
		};
		registerReceiver(mReceiver, filter);
	}

	private void InitView() {
		memberCardList = (CardPackListView) findViewById(R.id.lv_cardpack);
		memberCardList.setDialogProgress(progressBar);
		// Scrolling the card list sends CARD_SCROLLED to this handler, which updates the title
		// trade.
		memberCardList.setCardScrollListener(mHandler);

		titleImage = (ImageView) findViewById(R.id.item_title_image);
		titleName = (TextView) findViewById(R.id.item_title_name);

		SetPopWindow();
	}

	/**
	 * 获得一个Item的高度
	 */
	private int getItemHeight(CardPackListView cardList) {
		// The first attached row stands for every row; with no rows attached the result is 0, and
		// the caller measures again on the next click.
		View view = cardList.getChildAt(0);
		return view != null ? view.getHeight() : 0;
	}

	private void SetPopWindow() {
		TradeClass_btn = (TextView) findViewById(R.id.bnt_show_tradeclasslist);

		mlayoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The menu layout is inflated without a parent; the trade list is created in code and
		// added into its content layout.
		mTradeView = mlayoutInflater.inflate(R.layout.popview_tradeclass, null);
		root = (LinearLayout) mTradeView.findViewById(R.id.trade_content_layout);

		tradeClassListView = new TradeClassListView(mContext);
		root.addView(tradeClassListView);

		tradeClassListView.setDividerHeight(2);
		// A transparent cache color hint, so the list background is not painted over while
		// scrolling.
		tradeClassListView.setCacheColorHint(0);
		tradeClassListView.setDivider(mContext.getResources().getDrawable(R.drawable.tradelist_line));

		mMenuDrawer.setMenuView(mTradeView);
		mMenuDrawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {
			@Override
			public void onDrawerStateChange(int oldState, int newState) {
				// Opening the drawer by swipe follows the same rule as the button: with no cards a
				// message is shown, otherwise the trade list is reloaded.
				if (newState == MenuDrawer.STATE_OPEN) {
					if (memberCardList.getCardCount() < 1)
						showMessageDialog(getString(R.string.label_tab1_calorie));
					else
						tradeClassListView.onReload();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		memberCardList.requestFocus();
		// With no local trade categories, fetch them first; the handler's MSG_QUERY_TRADE_CATEGORY_SUCCESS and MSG_QUERY_TRADE_CATEGORY_FAILED
		// cases then reload the cards.
		Trade t = mAsscessDatabase.getLocalTrade();
		if (t.getTradeCategoryList().isEmpty())
			mService.getTradeClass(t, new WebResponse(mHandler));
		else
			loadMemberCard();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	private void loadMemberCard() {
		memberCardList.onReload();
		// With no cards the title shows the same message text as the empty-drawer dialog.
		if (memberCardList.getCardCount() < 1)
			titleName.setText(getString(R.string.label_tab1_calorie));
	}

	public void buttonOnclick(View v) {
		switch (v.getId()) {
		case R.id.bnt_show_tradeclasslist: /**  弹出所有业类列表  **/
			// The button toggles the drawer, but it opens only when there is at least one card,
			// and it reloads the trade list first.
			if (mMenuDrawer.isMenuVisible()) {
				mMenuDrawer.closeMenu();
			} else {
				if (memberCardList.getCardCount() < 1) {
					showMessageDialog(getString(R.string.label_tab1_calorie));
				} else {
					tradeClassListView.onReload();
					mMenuDrawer.openMenu();
				}
			}
			break;
		}
	}

	@Override
	protected CarduolaHandler getMessageHandler() {
		return new CarduolaHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				// The downloader is fetched from the service again for each message.
				IDownloader downloader = CarduolaService.getCarduolaService().getDownloader();
				switch (msg.what) {
				case CardPackListView.CARD_SCROLLED: /**  列表滚动到的会员卡，更新标题行业  **/
					MemberCard card = (MemberCard) msg.obj;
					// A card without a trade id, or with an id missing from the local trades,
					// leaves the title as it is.
					if (card.getTradeGuid() != null) {
						TradeCategory t = mAsscessDatabase.getLocalTrade().getTradeById(card.getTradeGuid());
						// Skips the icon download and the text update when the title already names
						// this trade, so scrolling within one trade triggers no work.
						if (t != null && !titleName.getText().equals(t.getTradeName())) {
							String hdUrl = t.getTradeIconUrl();
							String lowUrl = t.getTradeIconUrl();
							// The same icon URL is passed for both URL arguments, with
							// ic_apply_success as the fallback drawable.
							downloader.downloadBitmap(hdUrl, lowUrl, titleImage, R.drawable.ic_apply_success, false);
							titleName.setText(t.getTradeName());
						}
					}
					break;

				case MSG_QUERY_TRADE_CATEGORY_SUCCESS:
				// The cards are reloaded whatever the outcome of the trade query.
				case MSG_QUERY_TRADE_CATEGORY_FAILED:
					loadMemberCard();
					break;
				default:
					super.handleMessage(msg);
				}
			}
		};
	}

	/**
	 * An inner class, so item clicks can reach the card list, the drawer and the cached row
	 * height.
	 */
	class TradeClassListView extends BaseCarduolaListView implements AdapterView.OnItemClickListener {
		protected TradeClassAdapter mTradeAdapter;

		public TradeClassListView(Context context) {
			this(context, null);
		}

		public TradeClassListView(Context context, AttributeSet attrs) {
			super(context, attrs);

			mTradeAdapter = new TradeClassAdapter(context);
			setAdapter(mTradeAdapter);
			setCacheColorHint(0x00000000);
			setOnItemClickListener(this);
		}

		@Override
		public void onClear() {
			mTradeAdapter.clear();
		}

		@Override
		protected void onLoadNextPage() {
		}

		@Override
		public void onReload() {
			mTradeAdapter.loadCardTrade();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TradeCategory category = mTradeAdapter.getItem(position);
			/* 滚动会员卡列表到所选行业  */
			if (ItemHeight == 0)
				ItemHeight = getItemHeight(memberCardList);
			// Example: with rows 120 px high, scrollToGroup receives the trade's guid and 120; the
			// drawer then closes to show the cards.
			memberCardList.scrollToGroup(category.getTradeGuid(), ItemHeight);
			mMenuDrawer.closeMenu();
		}
	}
}
