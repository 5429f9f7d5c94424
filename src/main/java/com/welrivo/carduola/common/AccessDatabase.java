/*
 * Gives the app one shared object-storage facade. initAccessDatabase builds the single instance
 * over the IDBManager from DatabaseManager, and getAccessDatabase hands it out, returning null
 * until init has run. Most methods pass objects straight to IDBManager. The rest add app rules on
 * top: they keep one AppConfig row for the auto-login switch and saved credentials, and they find
 * Member rows by guid. The auto-login password and the sudoku password are stored as AESEncrypt
 * output keyed by CarduolaUtil.createKey of the phone or guid, so readers must decrypt with the
 * same key.
 */
package com.welrivo.carduola.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welrivo.carduola.debug.Debug;
import com.welrivo.carduola.model.AppConfig;
import com.welrivo.carduola.model.Member;
import com.welrivo.carduola.model.MessageInfo;
import com.welrivo.carduola.model.Trade;
import com.welrivo.carduola.model.Zone;
import com.welrivo.carduola.service.impl.CarduolaService;

import java.util.ArrayList;

import org.android.framework.db.DatabaseManager;
import org.android.framework.db.IDBManager;
import org.android.framework.db.SQLiteUpdateListener;

public final class AccessDatabase  {
	private final static int DB_VERSION = 1;
	private IDBManager mDatabase;
	/**
	 * Created empty in the constructor and not written to the database by this class.
	 * getLocalTrade returns this same object to every caller.
	 */
	private Trade mTrade;
	private Context mContext;
	private static AccessDatabase _instance = null;
	
	/**
	 * Once an instance exists, later calls are ignored whatever Context they pass, so the first
	 * Context is the one kept.
	 */
	public static void initAccessDatabase(Context c){
		if (_instance == null){
			_instance = new AccessDatabase(c);
		}
	}
	
	public static AccessDatabase getAccessDatabase(){
		return _instance;
	}


	private AccessDatabase(Context context) {
		mTrade = new Trade();

		if (context == null)
			throw new RuntimeException("Context is null");

		mContext = context;
		// Schema version 1. On an upgrade the listener only logs the two versions and changes no
		// tables.
		DatabaseManager.initDBManager(context, DB_VERSION, new SQLiteUpdateListener() {

			@Override
			public void updateDatabase(SQLiteDatabase db,
					IDBManager idbManager, int oldVersion, int newVersion) {
				Debug.LOGD("Datebase Update from : " + oldVersion + " to " + newVersion);
			}
		});

		mDatabase = DatabaseManager.getDatabaseManager();
		
		Debug.LOGD("Init AccessDatabase from : " +  mContext.getPackageName());
	}

	public boolean deleteTable(Class<?> objClass) {
		return this.mDatabase.deleteTable(objClass);
	}

	public int deleteObject(Object obj) {
		return this.mDatabase.deleteObject(obj);
	}

	public void saveObject(Object obj) {
		this.mDatabase.saveObject(obj);
	}

	public void saveOrUpdataObject(Object obj) {
		this.mDatabase.saveOrUpdataObject(obj);
	}

	public int saveObjectList(ArrayList<Object> objlist) {
		return this.mDatabase.saveObjectList(objlist);
	}

	public int updateObject(Object obj) {
		return this.mDatabase.updateObject(obj);
	}
	
	public <T> ArrayList<T> queryAllObject(Class<T> objClass) {
		return this.mDatabase.queryAllObject(objClass);
	}

	public <T> ArrayList<T> queryAllObject(Class<T> objClass,
			String whereClause) {
		return this.mDatabase.queryAllObject(objClass, whereClause);
	}

	public <T> ArrayList<T> queryAllObject(Class<T> objClass,
			String[] whereParams, String[] whereValues) {
		return this.mDatabase.queryAllObject(objClass, whereParams, whereValues);
	}

	public <T> ArrayList<T> queryAllObject(Class<T> objClass,
			String[] whereParams, String[] whereValues, String whereClause) {
		return this.mDatabase.queryAllObject(objClass, whereParams,
				whereValues, whereClause);
	}
	
	public ArrayList<MessageInfo> queryAllMessageInfoList(){
		return this.queryAllObject(MessageInfo.class,"order by id DESC");
	}
	
	/**
	 * The first AppConfig row is treated as the config. When the table is empty, a row with
	 * auto-login off and an empty phone and password is created and saved, so callers never get
	 * null.
	 */
	public AppConfig getAppConfig(){
		ArrayList<AppConfig> list = this.mDatabase.queryAllObject(AppConfig.class);
		AppConfig config = null;
		if ((list != null) && (list.size() > 0)){
			config = list.get(0);
		}else{
			config = new AppConfig();
			config.setAuto(Config.AUTO_LOGIN_OFF);
			config.setPhone("");
			config.setPassword("");
			this.mDatabase.saveObject(config);
		}
		
		return config;
	}
	
	public boolean isExistZone(){
		boolean bExist = false;
		
		ArrayList<Zone> list = this.mDatabase.queryAllObject(Zone.class);
		if ((list != null) && (list.size() > 0)){
			bExist = true;
		}

		return bExist;
	}
	
	/**
	 * Credentials are stored only when the saved flag is already on, so
	 * setAutoLogin(AUTO_LOGIN_ON) must run first. Otherwise phone and password are cleared. A
	 * failed encryption stores an empty password.
	 */
	public void saveAutoLogin(String phone,String password){
		AppConfig config = this.getAppConfig();
		if (config.getAuto() == Config.AUTO_LOGIN_ON){
			String pwdEn = AESEncrypt.encrypt(CarduolaUtil.createKey(phone), password);
			config.setAuto(Config.AUTO_LOGIN_ON);
			config.setPhone(phone);
			if (pwdEn == null) pwdEn = "";
			config.setPassword(pwdEn);
			this.mDatabase.updateObject(config);
		}else{
			config.setAuto(Config.AUTO_LOGIN_OFF);
			config.setPhone("");
			config.setPassword("");
			this.mDatabase.updateObject(config);
		}
	}
	
	public void setAutoLogin(int auto){
		AppConfig config = this.getAppConfig();
		if (auto == Config.AUTO_LOGIN_ON) {
			config.setAuto(Config.AUTO_LOGIN_ON);
		} else {
			config.setAuto(Config.AUTO_LOGIN_OFF);
		}

		this.mDatabase.updateObject(config);
	}
	
	
	/**
	 * Upserts by guid. A new guid is saved whole. For an existing row only name, login name and
	 * password are copied, which leaves fields such as the safe password untouched.
	 */
	public void saveLoginMember(Member member){
		if ((member == null) || (member.getGuid() == null))
			return;
		
		String mguid = member.getGuid();
		ArrayList<Member> list = this.mDatabase.queryAllObject(Member.class,new String[]{"guid"},new String[]{mguid});
		Log.i("dev",  list.size()  +" 卡列表个数");
		if (list.isEmpty()){
			this.mDatabase.saveObject(member);
		}else{
			Member m = list.get(0);
			m.setName(member.getName());
			m.setLoginName(member.getLoginName());
			m.setPassword(member.getPassword());
			this.mDatabase.updateObject(m);
		}
	}
	
	/**
	 * Does nothing unless the service's login member is logged in. A null or empty value is stored
	 * as is, which clears the password; anything else is encrypted with a key built from the
	 * member's guid. The in-memory member and every stored row with that guid are updated.
	 */
	public void saveSudokuPwd(String sudoPwd){
		Member m = CarduolaService.getCarduolaService().getLoginMember();
		if (m.isLogin()){
			String mguid = m.getGuid();
			String pwdEn = sudoPwd;
			if ((sudoPwd != null) && (!sudoPwd.isEmpty()))
				pwdEn = AESEncrypt.encrypt(CarduolaUtil.createKey(mguid), sudoPwd);
			m.setSafePassword(pwdEn);
			ArrayList<Member> list = this.mDatabase.queryAllObject(Member.class, new String[]{"guid"}, new String[]{mguid});
			for(Member member : list){
				if ((member.getGuid() != null) && (member.getGuid().equals(mguid))){
					member.setSafePassword(pwdEn);
					this.mDatabase.updateObject(member);
				}
			}
		}
	}
	
	/**
	 * Copies the stored safe password into m when a row with its guid exists; otherwise m is left
	 * unchanged.
	 */
	public void loadMemberSafePassword(Member m){
		ArrayList<Member> list = this.mDatabase.queryAllObject(Member.class, new String[]{"guid"}, new String[]{m.getGuid()});
		if ((list != null) && (!list.isEmpty())){
			Member member = list.get(0);
			m.setSafePassword(member.getSafePassword());
		}
	}
	
	/**
	 * Returns the stored value, still encrypted, or an empty string when no row has that guid.
	 */
	public String querySafePassword(String guid){
		String safePassword = "";
		ArrayList<Member> list = this.mDatabase.queryAllObject(Member.class, new String[]{"guid"}, new String[]{guid});
		if ((list != null) && (!list.isEmpty())){
			Member member = list.get(0);
			safePassword = member.getSafePassword();
		}
		
		return safePassword;
	}
	
	/**
	 * Gives an empty string when no Member row has this guid; otherwise gives the first matching
	 * row's login name.
	 */
	public String queryLoginName(String guid){
		String loginName = "";
		ArrayList<Member> list = this.mDatabase.queryAllObject(Member.class, new String[]{"guid"}, new String[]{guid});
		if ((list != null) && (!list.isEmpty())){
			Member member = list.get(0);
			loginName = member.getLoginName();
		}
		
		return loginName;
	}
	
	public String queryUserName(String guid){
		String name = "";
		ArrayList<Member> list = this.mDatabase.queryAllObject(Member.class, new String[]{"guid"}, new String[]{guid});
		if ((list != null) && (!list.isEmpty())){
			Member member = list.get(0);
			name = member.getName();
		}
		
		return name;
	}
	
	public Trade getLocalTrade(){
		return this.mTrade;
	}
	
}
