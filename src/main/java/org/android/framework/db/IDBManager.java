/*
 * Declares an object-mapping store over SQLite in which classes act as tables and objects are
 * saved, updated, deleted and queried as rows.
 */
package org.android.framework.db;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public interface IDBManager {
	public SQLiteDatabase getWriteDatabase();

	public SQLiteDatabase getReadDatabase();

	public boolean updateTable(Class<?> clsTable);

	/**
	 * Overloads that take a SQLiteDatabase work on a handle the caller supplies. The matching
	 * overloads without one leave the choice of handle to the manager.
	 */
	public boolean deleteTable(SQLiteDatabase database, Class<?> clsTable);

	public boolean deleteTable(Class<?> clsTable);

	public int saveObjectList(SQLiteDatabase database, ArrayList<Object> objectList);

	public int saveObjectList(ArrayList<Object> objectList);

	public int saveObject(Object object);

	public int saveOrUpdataObject(Object object);

	public int updateObject(Object object);

	public int deleteObject(Object object);

	public <T> ArrayList<T> queryAllObject(SQLiteDatabase database, Class<T> clsTable);

	public <T> ArrayList<T> queryAllObject(Class<T> clsTable);

	public <T> ArrayList<T> queryAllObject(Class<T> clsTable, String whereClause);

	public <T> ArrayList<T> queryAllObject(Class<T> clsTable,
			String[] columns, String[] selectClause);

	/**
	 * The columns and selectClause arrays narrow the query, and sortOrder sets the row order.
	 */
	public <T> ArrayList<T> queryAllObject(Class<T> clsTable,
			String[] columns, String[] selectClause, String sortOrder);

	public <T> T queryObject(Class<T> clsTable, String[] columns,
			String[] selectClause);

	/**
	 * Looks up a single object by its id string.
	 */
	public <T> T queryObject(Class<T> clsTable, String id);

}
