package org.android.framework.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app database. Tables are created on first use by DatabaseManager, so onCreate makes
 * none; a version change is handed to the update listener.
 */
public final class SQLiteAccessHelper extends SQLiteOpenHelper {
	private final SQLiteUpdateListener mListener;

	public SQLiteAccessHelper(Context context, String name, int version,
			SQLiteUpdateListener listener) {
		super(context, name, null, version);
		this.mListener = listener;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		mListener.updateDatabase(db, null, oldVersion, newVersion);
	}

	public SQLiteDatabase getWriteDatabase() {
		return getWritableDatabase();
	}

	public SQLiteDatabase getReadDatabase() {
		return getReadableDatabase();
	}
}
