/*
 * Lists birthday-discount stores for the city saved in the app config. Each onResume rereads the
 * config, so a city changed on another screen is used when the user returns here. It then sets the
 * list's category and region and clears and reloads the list.
 */
package com.welrivo.carduola;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.welrivo.carduola.common.AccessDatabase;
import com.welrivo.carduola.model.AppConfig;
import com.welrivo.carduola.model.Member;
import com.welrivo.carduola.model.Zone;
import com.welrivo.carduola.view.StoreListView;

/**生日特惠**/
public class MoreBirthDiscountActivity extends BaseActivity{
	ProgressBar waitProgress;
	StoreListView listView;
		
	String RegionCode, RegionLevel;
	Zone zone = null;
	Member member;
	AppConfig config;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_more_birth_discount);
		initView();
	}

	private void initView() {
		member = mService.getLoginMember();
		waitProgress = (ProgressBar) findViewById(R.id.wait_progress_bar);
		listView = (StoreListView) findViewById(R.id.store_list_view);

		listView.setDialogProgress(waitProgress);
		
		

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The config is reread on every resume rather than once in onCreate.
		config = AccessDatabase.getAccessDatabase().getAppConfig();

		if (zone == null) {

			zone = new Zone();
		}
		zone.setCode((config.getCityCode()));

		getBirthDiscountInfo();
	}
	
	

	/** 生日特惠 */
	private void getBirthDiscountInfo() {
		if (zone != null) {

			// Region level "2" is passed together with the city code, and the code is read from
			// the config rather than from zone.
			RegionLevel = "2";
			RegionCode = config.getCityCode();
			listView.setTradeCategory(mService.getBirthCard());
			listView.setBirthDiscount(RegionCode, RegionLevel);

			// The list is cleared before reloading so rows from an earlier resume are not kept
			// beside the new ones.
			listView.onClear();
			listView.onReload();
		}

	}
	
	public void buttonOnclick(View v) {
		switch (v.getId()) {
		case R.id.bnt_birthdiscount_back:
			finish();
			break;
		default:
			break;
		}
	}
}
