/*
 * Shows the about screen. It fills the version label with "V" plus the package version name. Taps
 * either dial the support number, open the protocol page, or go back through the home activity's
 * manager.
 */
package com.welrivo.carduola;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welrivo.carduola.version.VersionManager;

/**
 * 关于卡多拉
 */
public class MoreAboutCarduolaActivity extends BaseActivity {
	TextView txt_serverTel;
	TextView txt_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_more_about);
		InitView();
	}

	/** 初始化子View控件 */
	private void InitView() {
		txt_serverTel = (TextView) findViewById(R.id.txt_servertel);
		txt_version = (TextView) findViewById(R.id.tv2);
		// If reading the version fails, the label keeps its layout text.
		try {
			PackageInfo pack = VersionManager.getVersionName(this);
			txt_version.setText("V" + pack.versionName);
		} catch (Exception e) {

		}
	}

	/** 点击监视器，实现View的监视响应 */
	public void buttonOnclick(View v) {
		switch (v.getId()) {
		// 拨打电话
		case R.id.rl_servertel:
			// The number dialled is whatever the label displays, trimmed. ACTION_DIAL only opens
			// the dialer with that number filled in; it does not place the call.
			String tel = txt_serverTel.getText().toString().trim();
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ tel));
			startActivity(intent);
			break;
		// 卡多拉协议
		case R.id.rl_cardprotocol:
			Intent intent1 = new Intent(MoreAboutCarduolaActivity.this,
					MoreCardProtocolActivity.class);
			// MoreCardProtocolActivity picks its title and page from this "type" extra.
			intent1.putExtra("type", "protocol");
			startActivity(intent1);
			break;
		case R.id.bnt_more_back:
			HomeActivity.getActivityManager().backPrevious();
			break;
		}
	}

}
