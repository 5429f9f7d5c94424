/*
 * Lists holiday-special stores for the city saved in the app config. Each onResume rereads the
 * config, then sets the list's category and region and clears and reloads it, so a city changed on
 * another screen takes effect when the user returns.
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

/** 假日特惠 **/
public class MoreHolidaySpecial extends BaseActivity {
	ProgressBar waitProgress;
	StoreListView listView;

	String RegionCode, RegionLevel;
	Zone zone = null;
	Member member;
	AppConfig config;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_more_holidayspecial);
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

		getHolidaySpecial();
	}

	/** 假日特惠 */
	private void getHolidaySpecial() {
		if (zone != null) {

			// Region level "2" is passed with the city code, which is read from the config rather
			// than from zone.
			RegionLevel = "2";
			RegionCode = config.getCityCode();
			listView.setTradeCategory(mService.getHolidaySpecialCard());
			listView.setHolidaySpecial(RegionCode, RegionLevel);

			// Clearing before the reload stops rows from an earlier resume staying beside the new
			// ones.
			listView.onClear();
			listView.onReload();
		}

	}

	public void buttonOnclick(View v) {
		switch (v.getId()) {
		case R.id.bnt_holidayspecial_back:
			finish();
			break;
		default:
			break;
		}
	}
}
