/*
 * Gives access to a bundled SQLite region table, Zone, which is copied from a raw resource into
 * the app's databases directory on first use. The constructor must run first to store the Context
 * and Handler that openDatabase needs for the copy and for its completion message. Each query
 * reopens the shared database field, reads rows into Zone objects and closes the database again;
 * on failure the list queries return null.
 */
package com.welrivo.carduola.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.welrivo.carduola.R;
import com.welrivo.carduola.model.Zone;
import com.welrivo.carduola.service.ICarduolaDefine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class ZoneDBManager {
	private static SQLiteDatabase database;
	public static final String PACKAGE_NAME = "com.welrivo.carduola";

	public static final String DATABASE_PATH = "/data"
			+ Environment.getDataDirectory().getAbsolutePath() + "/"
			+ PACKAGE_NAME + "/databases";
	public static final String DATABASE_FILENAME = "zone.db";

	private static Context mContext = null;

	public static final String dbfilepath = DATABASE_PATH + "/"
			+ DATABASE_FILENAME;

	/**
	 * Receives MSG_COPY_ZONE_SUCCESS once the resource copy has finished.
	 */
	public static Handler mHandler = null;
	
	/**
	 * Overwrites the static fields, so the Context and Handler from the most recently constructed
	 * instance serve all static calls.
	 */
	public ZoneDBManager(Context context,Handler handler) {
		mContext = context;
		mHandler = handler;
	}
	
	/**
	 * The copy runs only when zone.db is absent and writes to a .tmp file that is renamed
	 * afterwards, so an interrupted copy never leaves a partial zone.db that the exists check
	 * would accept. Any exception returns null.
	 */
	public static SQLiteDatabase openDatabase() {
		try {
			File dbFile = new File(dbfilepath);
			if (!dbFile.exists()) {
				InputStream is = mContext.getResources().openRawResource(
						R.raw.zone);
				dbFile.getParentFile().mkdirs();
				File tmpPath = new File(dbfilepath + ".tmp");
				FileOutputStream fos = new FileOutputStream(tmpPath);
				// 1 MB buffer; read returns -1 at the end of the stream, which ends the loop.
				byte[] buffer = new byte[1024 * 1024];
				
				int count = 0;
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.flush();
				fos.close();
				is.close();
				tmpPath.renameTo(dbFile);
				// 通知区域数据库已复制完成
				mHandler.obtainMessage(ICarduolaDefine.MSG_COPY_ZONE_SUCCESS).sendToTarget();
			}
			// Opens the copied file, and creates an empty database if the file is not there.
			database = SQLiteDatabase
					.openOrCreateDatabase(dbfilepath, null);
			 return database;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void closeDatabase() {
		this.database.close();
	}
	
	/**
	 * Looks up the level-2 zone for a telephone area code. When several rows match, the loop
	 * overwrites the same Zone, so the last row wins. With no match, the empty cursor is already
	 * past its last row, so an empty Zone is returned rather than null.
	 */
	public static Zone getCityByTelCode(String telCode){
		Zone city = null;
		try {
			database = openDatabase();
			String sql="select * from Zone where level='2' and telCode=?";
			Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(telCode) });
			if(cursor == null){
				return null;
			}else{
				cursor.moveToFirst();
				city=new Zone();
				while (!cursor.isAfterLast()) {
					city.setCode(cursor.getString(cursor.getColumnIndex("code")));
					city.setName(cursor.getString(cursor.getColumnIndex("name")));
					city.setLevel(cursor.getString(cursor.getColumnIndex("level")));
					cursor.moveToNext();
				}
				cursor.close();
				database.close();
			}
		} catch (Exception e) {
			Log.i("xing", e.getMessage());
			return null;
		}
		return city;
	}
	
	/**
	 * Returns all level-2 zones sorted by the letter column, with code, name, letter, pinyin and
	 * level filled in; an empty table gives an empty list, and an exception gives null.
	 */
	public static ArrayList<Zone> getLevel2Cities(){
		ArrayList<Zone> citiesList= null;
		try {
			database = openDatabase();
			citiesList= new ArrayList<Zone>();
			String sql="select * from Zone where level='2' order by letter";
			Cursor cursor = database.rawQuery(sql, null);
			if(cursor == null){
				citiesList = null;
			}else{
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Zone city = new Zone();
					city.setCode(cursor.getString(cursor.getColumnIndex("code")));
					city.setName(cursor.getString(cursor.getColumnIndex("name")));
					city.setLetter(cursor.getString(cursor.getColumnIndex("letter")));
					city.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
					city.setLevel(cursor.getString(cursor.getColumnIndex("level")));
					citiesList.add(city);
					cursor.moveToNext();
				}
				cursor.close();
				database.close();
			}
		} catch (Exception e) {
			citiesList = null;
		}
		return citiesList;
	}
	
	/**
	 * Returns the zones whose parentCode equals level2Code, with code, name, level and parentCode
	 * filled in, and adds a level-2 entry named 全市 at index 0.
	 */
	public static ArrayList<Zone> getLevel3Cities(String level2Code){
		ArrayList<Zone> citiesList= null;
		try {
			database = openDatabase();
			citiesList= new ArrayList<Zone>();
			String sql="select * from Zone where parentCode=?";
			Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(level2Code) });
			if(cursor == null){
				citiesList = null;
			}else{
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Zone city = new Zone();
					city.setCode(cursor.getString(cursor.getColumnIndex("code")));
					city.setName(cursor.getString(cursor.getColumnIndex("name")));
					city.setLevel(cursor.getString(cursor.getColumnIndex("level")));
					city.setParentCode(cursor.getString(cursor.getColumnIndex("parentCode")));
					citiesList.add(city);
					cursor.moveToNext();
				}
				cursor.close();
				database.close();
				Zone city = new Zone();
				// The added entry takes its code from the first child's parent code; with no
				// children, get(0) throws IndexOutOfBoundsException, and the catch turns that into
				// a null result.
				city.setCode(citiesList.get(0).getParentCode());
				city.setName("全市");
				city.setLevel("2");
				citiesList.add(0, city);
			}
		} catch (Exception e) {
			citiesList = null;
		}
		return citiesList;
	}
}
