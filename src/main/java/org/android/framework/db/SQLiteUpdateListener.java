/*
 * Receives the database, its manager, and the old and new version codes.
 */
package org.android.framework.db;

import android.database.sqlite.SQLiteDatabase;

public interface SQLiteUpdateListener {
	public void updateDatabase(SQLiteDatabase db, IDBManager dbManager, int oldVersionCode, int newVersionCode);
}
