/*
 * Lets the user choose the current city from a lettered list of level-2 zones, by tapping an
 * entry, tapping the located-city button, or typing a name or pinyin prefix. onCreate fills the
 * singleton service's city list from ZoneDBManager when it is missing, and initView then binds the
 * views, shows the list and wires the letter index and the search field. List and index events
 * arrive at the handler from getMessageHandler. A real city change rewrites the shared AppConfig,
 * saves it through mAsscessDatabase and calls ClrarCardList before the screen closes.
 */
package com.welrivo.carduola;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welrivo.carduola.common.CarduolaHandler;
import com.welrivo.carduola.common.Config;
import com.welrivo.carduola.common.ZoneDBManager;
import com.welrivo.carduola.model.AppConfig;
import com.welrivo.carduola.model.Zone;
import com.welrivo.carduola.service.impl.CarduolaService;
import com.welrivo.carduola.view.LettersView;
import com.welrivo.carduola.view.LevelCityListView;

import java.util.ArrayList;

public class PresentCityActivity extends BaseActivity implements
		LettersView.OnTouchingLetterChangedListener {
	/**
	 * Static, so it outlives a single instance; onDestroy clears it only while it still belongs to
	 * the instance being destroyed.
	 */
	public static EditText search_city;
	private LevelCityListView level2_city;

	private TextView present_city, city_letter;
	TextView locate_title;
	LettersView list_letter;
	ArrayList<Zone> list_level2;
	private Button location_city;
	/**
	 * Read from the database when the instance is built, before onCreate runs; initView skips the
	 * city labels when it is null.
	 */
	AppConfig config = mAsscessDatabase.getAppConfig();
	
	final CarduolaService mService = CarduolaService.getCarduolaService();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.presentcity_cities_list);
		
		// The database is read only when the cached list is null or empty, so later visits reuse
		// the list held by the service.
		if(mService.getLevel2Cities() == null || 
				mService.getLevel2Cities().size() == 0) {
			mService.setLevel2Cities(ZoneDBManager.getLevel2Cities());
		}
		
		list_level2 = mService.getLevel2Cities();
		initView();
	}

	private void initView() {
		level2_city = (LevelCityListView) findViewById(R.id.list_level2_city);
		present_city = (TextView) findViewById(R.id.txt_present_city);
		city_letter = (TextView) findViewById(R.id.txt_city_letter);
		locate_title = (TextView) findViewById(R.id.txt_locate_title);
		location_city = (Button) findViewById(R.id.bnt_location_city);
		search_city = (EditText) findViewById(R.id.edit_search_cityname);
		//设置當前城市
		if (config != null) {
			present_city.setText(config.getPresentCity());

			// An empty location city means locating failed, so the title says so and the button is
			// hidden, which keeps the location branch of buttonOnclick from running without a
			// located city.
			if (config.getLocationCity().equals("")) {
				locate_title.setText(getString(R.string.label_location_failed));
				location_city.setVisibility(View.GONE);
			} else
				location_city.setText(config.getLocationCity());
		}
		showListCities(list_level2);
		list_letter = (LettersView) findViewById(R.id.list_letter);
		// Letter touches reach both onTouchingLetterChanged, through the listener, and mHandler.
		list_letter.setOnTouchingLetterChangedListener(this);
		list_letter.setLetterTouchListener(mHandler);
		
		
		search_city.setSelected(true);
		search_city.clearFocus();
		
		// Every edit filters again from the full list_level2, so deleting characters widens the
		// results again.
		search_city.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {

				searchCitiesList(search_city.getEditableText().toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});

	}

	public void buttonOnclick(final View v) {
		switch (v.getId()) {
		case R.id.bnt_location_city:
			// Only a located code that differs from the current one rewrites config, as a level
			// "2" city with the county cleared. In either case the keypad is hidden and the screen
			// closes.
			if (!config.getLocationCode().equals(config.getCityCode())) {// 切換城市
				config.setPresentCity(config.getLocationCity());
				config.setCityCode(config.getLocationCode());
				config.setCounty("");
				config.setCountyCode("");
				config.setLevel("2");
				mAsscessDatabase.saveOrUpdataObject(config);

				ClrarCardList();
			}
			
			hideVirtualKeyPad(mContext, present_city);
			finish();
			
			break;
		default:
			break;
		}

	}

	private void showListCities(ArrayList<Zone> level2s) {

		level2_city.setCityScrollListener(mHandler);
		level2_city.setList(level2s);
	}

	@Override
	protected CarduolaHandler getMessageHandler() {
		return new CarduolaHandler(this) {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_CLICK_PRESENT_CITY:
					Zone zone = (Zone) msg.obj;
					SaveZoneInfo(zone);
					hideVirtualKeyPad(mContext, present_city);
					finish();
					break;
				// Scrolling shows the first visible zone's letter in the overlay, and CITY_IDLE
				// hides it again.
				case LevelCityListView.CITY_SCROLLED:
					zone = (Zone) msg.obj;
					if(zone != null && zone.getLetter() != null){
						showLetter(zone.getLetter());
					}
					break;
				case LevelCityListView.CITY_IDLE:
					city_letter.setVisibility(View.GONE);
					break;
				
				default:
					super.handleMessage(msg);
				}
			}
		};
	}

	@Override
	public void onTouchingLetterChanged(String s) {

		level2_city.scrollToGroup(s);
		showLetter(s);

	}
	
	private void searchCitiesList(String info){
		
		// Input made only of whitespace restores the whole list.
		if (info.trim().length() == 0) {//无搜索条件时显示所有个字母的cities
			showListCities(list_level2);
		} else {// 显示搜索条件得到cities
			ArrayList<Zone> list_searched = new ArrayList<Zone>();
			int infolength = info.length();
			Zone mzone;
			String cityname,pinyin;
			int length=list_level2.size();
			
			for (int i=0;i<length;i++) {

				mzone = list_level2.get(i);
				cityname = mzone.getName();
				pinyin = mzone.getPinyin();

				// Case-sensitive prefix test on the untrimmed input, for example "bei" matches a
				// pinyin of "beijing" but "Bei" does not.
				if (cityname.length() >= infolength
						&& cityname.substring(0, infolength).equals(info)) {
					list_searched.add(mzone);
				}
				if (pinyin.length() >= infolength
						&& pinyin.substring(0, infolength).equals(info)) {
					list_searched.add(mzone);
				}

			}
			showListCities(list_searched);
		}
	}
	
	private void SaveZoneInfo(Zone zone){
		
		// Picking the city that is already current changes nothing. Otherwise the zone fills both
		// the city and county fields, insideAlert resets to 0, and alertDifferent becomes 1 when
		// the zone name differs from the located city, or 0 when it matches.
		if (!config.getCityCode().equals(zone.getCode())) {// 切換城市
			config.setPresentCity(zone.getName());
			config.setCityCode(zone.getCode());
			config.setCounty(zone.getName());
			config.setCountyCode(zone.getCode());
			config.setLevel(zone.getLevel());

			Config.insideAlert = 0;
			if (!config.getLocationCity().equals(zone.getName()))
				config.setAlertDifferent(1);// 所选城市与定位城市不同
			else
				config.setAlertDifferent(0);

			mAsscessDatabase.saveOrUpdataObject(config);
			ClrarCardList();
		}
	}

	
	private void showLetter(String c){
		city_letter.setVisibility(View.VISIBLE);
		city_letter.setText(c.toString());
	}

	@Override
	protected void onDestroy() {
		// Lets go of the shared search field unless a newer city screen has taken it.
		if (search_city != null && search_city.getContext() == this)
			search_city = null;
		super.onDestroy();
	}
}
