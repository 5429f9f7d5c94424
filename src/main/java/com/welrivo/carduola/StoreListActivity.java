/*
 * Shows a list whose data source depends on the launch extras: a store-name search, the cards of
 * one store, a home-page link, or, with no extras at all, the service's current trade category.
 * InitView sets the category and source on the StoreListView, then clears and reloads it, and
 * onResume forwards to the list. Whether extras were present also decides how back navigation
 * behaves.
 */
package com.welrivo.carduola;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrivo.carduola.model.AppConfig;
import com.welrivo.carduola.model.Store;
import com.welrivo.carduola.view.StoreListView;

/**
 * 商家列表界面，可按行业、商家、首页链接或关键字加载列表
 */
public final class StoreListActivity extends BaseActivity {
	/**
	 * Extra keys. NAME, STORE and URL also serve as the values of the list_Type extra, and each
	 * one keys that case's own data as well. list_name is a static title shown in the URL case
	 * when it is non-empty.
	 */
	public static String list_Type = "_type";
	public static String list_name = "";
	public static String NAME = "_name";
	public static String STORE = "_store";
	public static String URL = "_url";

	StoreListView listView;
	TextView tradeView;
	ProgressBar waitProgress;
	Bundle bundle;
	
	AppConfig config;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 加载布局管理（XML）
		setContentView(R.layout.store_list_view_layout);

		waitProgress = (ProgressBar) findViewById(R.id.wait_progress_bar);
		listView = (StoreListView) findViewById(R.id.store_list_view);
		listView.setDialogProgress(waitProgress);

		InitView();
	}

	/**
	 * 根据进入本界面的参数，设置列表数据来源并刷新
	 */
	private void InitView() {
		tradeView = (TextView) findViewById(R.id.trade_name);
		bundle = this.getIntent().getExtras();
		if (bundle != null) {
			String type = bundle.getString(list_Type);
			if (type.equals(NAME)) {
				String storeName = bundle.getString(NAME);
				if (storeName != null && !storeName.equals("")) {
					listView.setTradeCategory(mService.getSearchCategory());
					listView.setStoreNameToken(storeName, "123");
				}
			} else if (type.equals(STORE)) {
				Store store = (Store) bundle.get(STORE);
				if (store != null) {
					listView.setTradeCategory(mService.getStoreCards());
					// The title shows the store's name with surrounding spaces trimmed.
					tradeView.setText(store.getName().trim());
					listView.setStore(store);
				}
			} else if (type.equals(URL)) {
				String url = bundle.getString(URL);
				listView.setTradeCategory(mService.getHomeCards());
				listView.setHomeUrl(url);
				if (list_name.equals("") == false)
					tradeView.setText(list_name);
			}

			// Clears before reloading so rows from an earlier source are not kept; this also runs
			// when the type matched none of the three cases.
			listView.onClear();
			listView.onReload();
		} else {
			listView.setTradeCategory(mService.getCurrentTradeCategory());
			listView.onClear();
			listView.onReload();

			// Without extras the title is the current trade category's name.
			tradeView.setText(mService.getCurrentTradeCategory().getTradeName());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (listView != null) {
			listView.onResume();
		}
	}

	// 普通的，可以点击的事件
	public void buttonOnclick(View v) {
		switch (v.getId()) {
		case R.id.bnt_store_list_back: /**
										 * 返回按钮， 用bundle来区分后退的方法
										 */
			if (bundle != null)
				finish();
			else
				this.getHomeActivity().backPrevious();
			break;
		}
	}

	/**
	 * 按键盘事件重载，用于屏幕回退
	 * 
	 * @param keyCode
	 *            当前按下的按键
	 * @param event
	 *            传入的事件参数
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Without extras the key is reported as unhandled and super is skipped, so the default
		// back handling does not finish this activity.
		if (bundle == null) {
			return false;
		} else {
			// 一定要调用，才能实现回退
			return super.onKeyDown(keyCode, event);
		}
	}
}
