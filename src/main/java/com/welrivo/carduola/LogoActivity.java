/*
 * Splash screen that sets up configuration, the push SDK and the image downloader, then checks for
 * a new version. nextActivity runs only when no update is needed. If the stored "_guide" version
 * differs from the current version name, it prepares the zone database, saves the version and goes
 * home after 3 seconds. Otherwise it requests location and, when auto-login is on, restores the
 * saved credentials. With a stored safe password it fills the login member and opens the
 * graph-password unlock screen. Otherwise it turns auto-login off and goes straight home.
 */
package com.welrivo.carduola;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;

import com.igexin.slavesdk.MessageManager;
import com.welrivo.carduola.common.AESEncrypt;
import com.welrivo.carduola.common.CarduolaHandler;
import com.welrivo.carduola.common.CarduolaUtil;
import com.welrivo.carduola.common.Config;
import com.welrivo.carduola.common.ZoneDBManager;
import com.welrivo.carduola.model.AppConfig;
import com.welrivo.carduola.model.Member;
import com.welrivo.carduola.service.ICarduolaDefine;
import com.welrivo.carduola.version.VersionListener;
import com.welrivo.carduola.version.VersionManager;

import org.android.framework.cache.ImageDownloader;

public class LogoActivity extends BaseActivity {

	private final Member mMember = mService.getLoginMember();
	private String  mGuid, mPwd;
	String safePwd;
	public boolean install = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logo_layout);

		Config.initContext(getApplicationContext());
		Config.initDisplay(getWindowManager().getDefaultDisplay());

		// 异步加载推送服务
		MessageManager.getInstance().initialize(getApplicationContext());
		// 初始化图片下载器
		mService.getDownloader().setDownloadHDImage(Config.getDownloadHD());
		mService.getDownloader().setState(ImageDownloader.State.STATE_ON);
		mService.getDownloader().onStart();
		
		mPwd = "";
		mGuid = "";
		
		// 检查更新
		VersionManager.checkVersion(this, new VersionListener() {
			@Override
			public void notUpdate() {				
				nextActivity();
			}
		});
	}

	/**
	 * 跳转业务
	 */
	private void nextActivity() {
		 SharedPreferences spUtil = Config.getSharedPreferences();
		   // "_guide" defaults to "0.0" when missing, so a fresh install never matches the current
		   // version name and takes the first-run branch.
		   String guide = spUtil.getString("_guide", "0.0");   
		   String versionName = VersionManager.getVersionName(this).versionName;
		   if (!guide.equals(versionName)){//第一次安装的情况
			// The handler passed here receives MSG_COPY_ZONE_SUCCESS, which the message handler
			// turns into a location request.
			ZoneDBManager zonedb = new ZoneDBManager(this, mHandler);
			ZoneDBManager.openDatabase();	
			//加载数据库
			zonedb.closeDatabase();
			// 写入当前的版本号
			SharedPreferences.Editor guideEditor = spUtil.edit();
			guideEditor.putString("_guide", versionName);
			// The version is saved right away, so later launches skip this branch until the
			// version name changes.
			guideEditor.commit();		
			DelayedSwitch(3);// 延迟3秒
		  }else{			  
				install = true;
				// The location request goes through the handler, which calls requestLocation.
				mHandler.obtainMessage(ICarduolaDefine.MSG_REQUEST_LOCATION).sendToTarget();
			  	// 免登陆操作
			 	AppConfig appConfig = mAsscessDatabase.getAppConfig();
				int auto = appConfig.getAuto();
				// The stored phone is used as the guid. It also serves as the key source for
				// decrypting the saved password.
				if (auto == Config.AUTO_LOGIN_ON && !appConfig.getPhone().equals("")) {
					this.mGuid = appConfig.getPhone();
					String encryptedPwd = appConfig.getPassword();
					mPwd = AESEncrypt.decrypt(CarduolaUtil.createKey(mGuid), encryptedPwd);
					safePwd = mAsscessDatabase.querySafePassword(mGuid);
					// Without a safe password there is nothing to unlock, so auto-login is
					// switched off and the user reaches home not logged in.
					if (safePwd == null || safePwd.equals("")){
						mAsscessDatabase.setAutoLogin(Config.AUTO_LOGIN_OFF);
						switchHomeActivity();
					}
					else {
						Intent intent = new Intent(mContext, GraphPwdActivity.class);
						intent.putExtra("_pwd_type", GraphPwdActivity.PWD_CHECK_TYPE_UNLOCK);
						String loginname = mAsscessDatabase.queryLoginName(mGuid);
						String name = mAsscessDatabase.queryUserName(mGuid);
						// Fills the shared login member before opening the unlock screen, so that
						// screen can check the pattern against safePwd.
						mMember.setGuid(mGuid);
						mMember.setLoginName(loginname);
						mMember.setPassword(mPwd);
						mMember.setSafePassword(safePwd);
						mMember.setName(name);
						startActivity(intent);
						finish();
					}
				} else {
					// 主页Tab导航页
					DelayedSwitch(2);// 延迟2秒
				}
		  }
		
	}

	private void DelayedSwitch(int second) {
		// Converts seconds to milliseconds, for example 3 becomes 3000.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				switchHomeActivity();
			}
		}, second * 1000);
	}

	private void switchHomeActivity() {
		startActivity(new Intent(mContext, HomeActivity.class));
		finish();
	}

	@Override
	protected CarduolaHandler getMessageHandler() {
		return new CarduolaHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Both the zone-copy success and the direct request lead to the same location
				// request.
				case MSG_COPY_ZONE_SUCCESS:
				case MSG_REQUEST_LOCATION:
					//加载完观界数据库后请求地理位置信息
					requestLocation();
					break;
				case MSG_REQUEST_LOCATION_SUCCESS: 
					//不做其它处理
					break;
				default:
					// Unhandled messages go to CarduolaHandler's default handling.
					super.handleMessage(msg);
					break;
				}
			}
		};
	}
	private void requestLocation()
	{
		// Any exception from the location request is ignored, so the splash flow continues without
		// a location.
		try
		{
			RequestLocation(mHandler);
		}
		catch(Exception ex)
		{
			//定位失败
		}
	}
}
