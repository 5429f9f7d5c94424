/*
 * Stores objects of annotated Java classes in SQLite tables through reflection, behind one shared
 * manager instance. The first time a class is used, loadTableByClass derives its table name, and
 * checkOrCreateTable builds a CREATE TABLE statement from the field annotations. It also caches,
 * per table name, the mapped attribute names and their annotation types, the getter and setter
 * names and the column names. The save, update, delete and query methods read those caches to move
 * values between objects and ContentValues or Cursor rows, matching rows by the key that
 * findPrimaryKeyFromTable picks. initDBManager must run before getDatabaseManager returns anything
 * but null; updateTable adds missing columns and, when it adds any, clears every cache so tables
 * are checked again on next use.
 */
package org.android.framework.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Singleton implementation of IDBManager; every public operation first resolves the table through
 * loadTableByClass, so a table and its caches exist before any values are read or written.
 */
public final class DatabaseManager implements IDBManager {
	/**
	 * Set once by initDBManager; later init calls leave it as is.
	 */
	private static DatabaseManager _instance = null;
	private static final String TAG = "SQLiteDatabaseManager";
	/**
	 * Extra column in every table that holds target.hashCode() as text at insert time;
	 * persistenceObject finds the row it just inserted by this value.
	 */
	private static final String _DEFAULT_HASHCODE = "_hashcode";
	/**
	 * Initial capacities of the cache maps and lists below.
	 */
	private static final int MAX_CLASS_TABLE = 64;
	private static final int MAX_CLASS_ATTR = 128;
	/**
	 * Column used as INTEGER PRIMARY KEY when no field carries TableID; ClassTableIDMap records
	 * this name for such tables.
	 */
	private static final String _DEFAULT_ID = "_default_id";
	private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS ";
	private static final String UPDATE_TABLE = "ALTER TABLE ";
	private String mDatabaseName;
	private int mVersion;
	private Context mContext;
	/**
	 * Table name per class, filled lazily by getTableNameByClass.
	 */
	private final HashMap<Class<?>, String> ClassTableNameMap = new HashMap<Class<?>, String>(
			MAX_CLASS_TABLE);
	/**
	 * Tables created or confirmed in this process; checkOrCreateTable does nothing more for a name
	 * in this list.
	 */
	private final ArrayList<String> TableLists = new ArrayList<String>(
			MAX_CLASS_TABLE);
	/**
	 * Per table, the mapped attribute names; index i here matches index i of the AttrTypeMap list,
	 * and a declared key is always at index 0.
	 */
	private final HashMap<String, ArrayList<String>> AttrNameMap = new HashMap<String, ArrayList<String>>(
			MAX_CLASS_ATTR);
	/**
	 * Per table, attribute name to setter name, recorded for every declared field, mapped or not.
	 */
	private final HashMap<String, HashMap<String, String>> AttrSetterMap = new HashMap<String, HashMap<String, String>>(
			MAX_CLASS_ATTR);
	private final HashMap<String, HashMap<String, String>> AttrGetterMap = new HashMap<String, HashMap<String, String>>(
			MAX_CLASS_ATTR);
	private final HashMap<String, ArrayList<Class<?>>> AttrTypeMap = new HashMap<String, ArrayList<Class<?>>>(
			MAX_CLASS_ATTR);
	/**
	 * Per table, the key column name: the TableID field's name or _DEFAULT_ID.
	 */
	private final HashMap<String, String> ClassTableIDMap = new HashMap<String, String>(
			MAX_CLASS_TABLE);
	/**
	 * Per table, attribute name to column name; checkOrCreateTable maps each attribute to a column
	 * of the same name.
	 */
	private final HashMap<String, HashMap<String, String>> ClassTableColumnMap = new HashMap<String, HashMap<String, String>>(
			MAX_CLASS_ATTR);
	/**
	 * Prototype that findPrimaryKeyFromTable clones, so each lookup returns its own Primary.
	 */
	private final Primary PrimaryKey = new Primary("", "");
	private SQLiteAccessHelper mDBHelper;

	private DatabaseManager(Context context, int dbVersion,
			final SQLiteUpdateListener listener) {
		if (context == null) {
			throw new RuntimeException(
					"ERROR: Create DatabaseHelper context is null");
		}
		if (dbVersion < 0) {
			throw new RuntimeException("ERROR: Database Version < 0");
		}
		// The database is named after the application's package, so each app has one such
		// database.
		this.mDatabaseName = context.getPackageName();
		this.mVersion = dbVersion;
		this.mContext = context;
		Log.i(TAG, "Android DatabaseManager constructor," + "Database Name: "
				+ this.mDatabaseName);
		// Builds the first helper; the caches start empty and fill as classes are used.
		resetAll(listener);
	}

	/**
	 * Empties every cache so each table is checked and its reflection data reloaded on next use,
	 * then builds a new helper. The wrapper hands this manager to the listener in place of
	 * whatever manager the helper passes; with a null listener upgrade callbacks do nothing.
	 */
	private void resetAll(final SQLiteUpdateListener listener) {
		TableLists.clear();
		AttrNameMap.clear();
		AttrTypeMap.clear();
		AttrSetterMap.clear();
		AttrGetterMap.clear();
		ClassTableIDMap.clear();
		ClassTableNameMap.clear();
		ClassTableColumnMap.clear();
		mDBHelper = new SQLiteAccessHelper(mContext, mDatabaseName, mVersion,
				new SQLiteUpdateListener() {
					@Override
					public void updateDatabase(SQLiteDatabase db,
							IDBManager manager, int vOld, int vNew) {
						if (listener != null) {
							listener.updateDatabase(db, DatabaseManager.this,
									vOld, vNew);
						}
					}
				});
	}

	/**
	 * Only the first call builds the instance; later calls, even with another version or listener,
	 * have no effect.
	 */
	public static void initDBManager(Context context, int dbVersion,
			SQLiteUpdateListener listener) {
		if (_instance == null) {
			_instance = new DatabaseManager(context, dbVersion, listener);
		}
	}

	/**
	 * Returns null until initDBManager has run.
	 */
	public static IDBManager getDatabaseManager() {
		return _instance;
	}

	@Override
	public SQLiteDatabase getWriteDatabase() {
		return mDBHelper != null ? mDBHelper.getWriteDatabase() : null;
	}

	@Override
	public SQLiteDatabase getReadDatabase() {
		return mDBHelper != null ? mDBHelper.getReadDatabase() : null;
	}

	/**
	 * Uses the caller's database both to create the table when needed and to run the query;
	 * returns an empty list on a null database or a class without a table name.
	 */
	@Override
	public <T> ArrayList<T> queryAllObject(SQLiteDatabase db, Class<T> objClass) {
		ArrayList<T> list = new ArrayList<T>();
		if (db == null) {
			Log.e(TAG, "ERROR: SQLiteDatabase is null ");
			return list;
		}
		String tableName = loadTableByClass(db, objClass);
		if (tableName == null) {
			Log.e(TAG, "ERROR: load Table from class failed");
			return list;
		}
		String className = objClass.getName();
		String sql = "SELECT * FROM " + tableName;
		queryAllObject(db, className, tableName, sql, null, list);
		return list;
	}

	@Override
	public boolean deleteTable(Class<?> objClass) {
		return deleteTable(mDBHelper.getWriteDatabase(), objClass);
	}

	/**
	 * Returns the executeSQL result, or false when db is null or the class maps to no table.
	 */
	@Override
	public boolean deleteTable(SQLiteDatabase db, Class<?> objClass) {
		boolean result = false;
		if (db != null) {
			Log.i(TAG, "Delete table");
			String tableName = loadTableByClass(db, objClass);
			if (tableName == null) {
				Log.e(TAG, "ERROR: load Table from class failed");
				return result;
			}
			// Caches are dropped before DROP TABLE runs, so the next use of the class runs CREATE
			// TABLE IF NOT EXISTS and rebuilds them whatever the DROP result.
			clearTableCache(tableName);
			String sql = "DROP TABLE " + tableName;
			result = executeSQL(db, sql);
		}
		return result;
	}

	private void clearTableCache(String tableName) {
		if (TableLists.contains(tableName)) {
			TableLists.remove(tableName);
		}
		AttrNameMap.remove(tableName);
		AttrTypeMap.remove(tableName);
		ClassTableIDMap.remove(tableName);
		AttrSetterMap.remove(tableName);
		AttrGetterMap.remove(tableName);
		ClassTableNameMap.remove(tableName);
		ClassTableColumnMap.remove(tableName);
	}

	/**
	 * Adds a column for each annotated field the existing table lacks; columns are never removed
	 * or retyped. Example: the class maps a, b and c and the table has a, b and _hashcode, so
	 * increase is [c] and "ALTER TABLE t ADD COLUMN c INTEGER" runs. Returns false only when the
	 * class has no table name.
	 */
	@Override
	public boolean updateTable(Class<?> objClass) {
		Log.d(TAG, "Update table");
		SQLiteDatabase db = mDBHelper.getWriteDatabase();
		String newTableName = DatabaseUtil.getTableNameByClass(objClass);
		if (newTableName != null) {
			ArrayList<String> attList = new ArrayList<String>();
			HashMap<String, Class<?>> typemap = new HashMap<String, Class<?>>();
			HashMap<String, String> attmap = new HashMap<String, String>();
			getTableColumnByClass(objClass, attList, typemap, attmap);
			ArrayList<String> oldAttList = new ArrayList<String>();
			ArrayList<String> increase = new ArrayList<String>();
			// Fills oldAttList from the live table, not from the caches, so columns added outside
			// this manager count too.
			findTableAllColumn(newTableName, oldAttList);
			int size = attList.size();
			for (int i = 0; i < size; i++) {
				String column = attList.get(i);
				if (!oldAttList.contains(column)) {
					increase.add(column);
				}
			}
			size = increase.size();
			for (int i = 0; i < size; i++) {
				String column = increase.get(i);
				String update = UPDATE_TABLE + newTableName + " ADD COLUMN "
						+ column + attmap.get(column);
				// Each ALTER runs in its own transaction; an exception from execSQL is not caught
				// here and reaches the caller.
				db.beginTransaction();
				try {
					db.execSQL(update);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
			// The caches still describe the old layout, so the helper is closed and everything
			// cleared; resetAll(null) builds a helper whose upgrade callback forwards nothing.
			if (increase.size() > 0) {
				Log.i(TAG, "Need Update Database ");
				mDBHelper.close();
				resetAll(null);
			}
		} else {
			Log.e(TAG, "ERROR: load Table from class failed");
			return false;
		}
		return true;
	}

	/**
	 * SELECT * yields column names even when the table has no rows; if the query fails, for
	 * example on a missing table, the error is printed and attList stays empty.
	 */
	private void findTableAllColumn(String table, ArrayList<String> attList) {
		Cursor cursor = null;
		SQLiteDatabase db = mDBHelper.getWriteDatabase();
		try {
			cursor = db.rawQuery("SELECT * FROM " + table, null);
			if (cursor != null) {
				int size = cursor.getColumnCount();
				for (int i = 0; i < size; i++) {
					attList.add(cursor.getColumnName(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Same annotation rules as checkOrCreateTable, but returns each column's SQL type text in
	 * attmap; fields with TableID or without a type annotation are left out, and with several type
	 * annotations the last one wins.
	 */
	private void getTableColumnByClass(Class<?> objClass,
			ArrayList<String> attList, HashMap<String, Class<?>> typemap,
			HashMap<String, String> attmap) {
		Field[] fields = objClass.getDeclaredFields();
		boolean add = false;
		int f_length = fields.length;
		for (int i = 0; i < f_length; i++) {
			add = false;
			String attName = fields[i].getName();
			Annotation[] anns = fields[i].getAnnotations();
			int ann_length = anns.length;
			for (int j = 0; j < ann_length; j++) {
				Class<?> ann = anns[j].annotationType();
				if (ann == TableID.class) {
					add = false;
					break;
				} else {
					if (ann == TableShort.class) {
						attmap.put(attName, " SMALLINT");
						typemap.put(attName, TableShort.class);
					} else if (ann == TableInt.class) {
						attmap.put(attName, " INTEGER");
						typemap.put(attName, TableInt.class);
					} else if (ann == TableLong.class) {
						attmap.put(attName, " INTEGER");
						typemap.put(attName, TableLong.class);
					} else if (ann == TableString.class) {
						int length = ((TableString) anns[j]).length();
						attmap.put(attName, " VARCHAR(" + length + ")");
						typemap.put(attName, TableString.class);
					} else {
						// Annotations of other kinds skip the add flag, so they alone never make a
						// field a column.
						continue;
					}
					add = true;
				}
			}
			if (add) {
				attList.add(attName);
			}
		}
	}

	@Override
	public int saveObject(Object target) {
		int state = -1;
		if (mDBHelper == null) {
			Log.e(TAG, "ERROR: mDBHelper is null");
			return state;
		}
		SQLiteDatabase db = mDBHelper.getWriteDatabase();
		Log.i(TAG, "Save Object");
		String tableName = loadTableByClass(db, target.getClass());
		if (tableName == null) {
			Log.e(TAG, "ERROR: load Table from class failed");
			return state;
		}
		state = insertObjectToTable(db, tableName, target, true);
		return state;
	}

	/**
	 * Builds ContentValues through the cached getters in attribute order, adds the hash code
	 * column and inserts. Example: id is a TableInt TableID and name a TableString holding "a", so
	 * values are name="a" plus _hashcode; the insert returns row id 7, and persistenceObject then
	 * sets id to 7 on target.
	 */
	private int insertObjectToTable(SQLiteDatabase db, String tableName,
			Object target, boolean sync) {
		int state = -1;
		String key = ClassTableIDMap.get(tableName);
		ArrayList<String> attList = AttrNameMap.get(tableName);
		ArrayList<Class<?>> attType = AttrTypeMap.get(tableName);
		HashMap<String, String> attGetMethod = AttrGetterMap.get(tableName);
		HashMap<String, String> column = ClassTableColumnMap.get(tableName);
		int size = attList.size();
		ContentValues values = new ContentValues();
		for (int i = 0; i < size; i++) {
			String attName = attList.get(i);
			Class<?> type = attType.get(i);
			String getMethodName = attGetMethod.get(attName);
			Object value = DatabaseUtil.invokeGetter(target, getMethodName);
			String tableFiled = column.get(attName);
			// An integer key column is left out so SQLite assigns it for an INTEGER PRIMARY KEY; a
			// string key is the object's own value. With the _default_id key, no attribute matches it.
			if (!tableFiled.equals(key) || type == TableString.class) {
				// Each cast must match the getter's boxed type or a ClassCastException leaves this
				// method, since the loop is outside the try.
				if (type == TableShort.class) {
					values.put(tableFiled, (Short) value);
				} else if (type == TableInt.class) {
					values.put(tableFiled, (Integer) value);
				} else if (type == TableLong.class) {
					values.put(tableFiled, (Long) value);
				} else if (type == TableString.class) {
					values.put(tableFiled,
							value != null ? value.toString() : "");
				}
			}
		}
		// With no mapped value there is nothing to insert, so -1 is returned before the hash code
		// is added.
		if (values.valueSet().isEmpty()) {
			return state;
		}
		String hashcode = String.valueOf(target.hashCode());
		values.put(_DEFAULT_HASHCODE, hashcode);
		try {
			// insertOrThrow returns -1 or throws on failure; any exception is caught and turned
			// into -1, and write-back runs only for a positive row id.
			state = (int) db.insertOrThrow(tableName, key, values);
			if (sync && state > 0) {
				persistenceObject(tableName, target, hashcode);
			}
		} catch (Exception e) {
			e.printStackTrace();
			state = -1;
		}
		return state;
	}

	@Override
	public int saveOrUpdataObject(Object target) {
		int state = -1;
		Log.i(TAG, "Save Object Or Update Object");
		String tableName = loadTableByClass(mDBHelper.getWriteDatabase(),
				target.getClass());
		if (tableName == null) {
			Log.e(TAG, "ERROR: load Table from class failed");
			return state;
		}
		// A null result means the key getter returned null, so no row can be matched.
		Primary pri = findPrimaryKeyFromTable(tableName, target);
		if (pri == null) {
			Log.e(TAG, "ERROR: The Target is Table Object");
			return state;
		}
		Cursor cursor = null;
		try {
			cursor = executeRowQuery(mDBHelper.getReadDatabase(), "SELECT * FROM"
					+ " " + tableName + " WHERE " + pri.key + "=?",
					new String[] { String.valueOf(pri.value) });
			if (cursor != null && cursor.getCount() > 0) {
				state = updateObjectFromTable(tableName, target);
			} else {
				state = insertObjectToTable(mDBHelper.getWriteDatabase(),
						tableName, target, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return state;
	}

	@Override
	public int saveObjectList(ArrayList<Object> list) {
		return saveObjectList(mDBHelper.getWriteDatabase(), list);
	}

	@Override
	public int saveObjectList(SQLiteDatabase db, ArrayList<Object> list) {
		int state = -1;
		if (db == null) {
			Log.e(TAG, "ERROR: SQLiteDatabase is null");
			return state;
		}
		Log.i(TAG, "Save Object List");
		if (list == null || list.size() == 0) {
			Log.e(TAG, "ERROR: Object list is empty");
			return state;
		}
		String tableName = loadTableByClass(db, list.get(0).getClass());
		if (tableName == null) {
			Log.e(TAG, "ERROR: load Table from class failed");
			return state;
		}
		try {
			state = 0;
			db.beginTransaction();
			int size = list.size();
			for (int i = 0; i < size; i++) {
				Object target = list.get(i);
				if (insertObjectToTable(db, tableName, target, false) > 0) {
					state++;
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, "ERROR: " + e.toString());
			state = -1;
		} finally {
			db.endTransaction();
		}
		return state;
	}

	@Override
	public int updateObject(Object target) {
		int state = -1;
		SQLiteDatabase db = mDBHelper.getWriteDatabase();
		Log.i(TAG, "Update Object");
		String tableName = loadTableByClass(db, target.getClass());
		if (tableName == null) {
			Log.e(TAG, "ERROR: load Table from class failed");
			return state;
		}
		state = updateObjectFromTable(tableName, target);
		return state;
	}

	/**
	 * Sets every mapped column except the key column, matching rows where the key equals the
	 * target's key value. For a _default_id table the key is the first mapped attribute, so that
	 * attribute is the match value and is not updated. Returns the affected row count, or -1.
	 */
	private int updateObjectFromTable(String tableName, Object target) {
		int state = -1;
		ArrayList<String> attList = AttrNameMap.get(tableName);
		ArrayList<Class<?>> attType = AttrTypeMap.get(tableName);
		HashMap<String, String> attGetMethod = AttrGetterMap.get(tableName);
		HashMap<String, String> column = ClassTableColumnMap.get(tableName);
		int size = attList.size();
		ContentValues values = new ContentValues();
		Primary pri = findPrimaryKeyFromTable(tableName, target);
		if (pri == null) {
			Log.e(TAG, "ERROR: The Target is Table Object");
			return state;
		}
		String key = pri.key;
		Object keyValue = pri.value;
		for (int i = 0; i < size; i++) {
			String attName = attList.get(i);
			Class<?> type = attType.get(i);
			String getMethodName = attGetMethod.get(attName);
			Object value = DatabaseUtil.invokeGetter(target, getMethodName);
			String tableFiled = column.get(attName);
			if (!tableFiled.equals(key)) {
				if (type == TableShort.class) {
					values.put(tableFiled, (Short) value);
				} else if (type == TableInt.class) {
					values.put(tableFiled, (Integer) value);
				} else if (type == TableLong.class) {
					values.put(tableFiled, (Long) value);
				} else if (type == TableString.class) {
					values.put(tableFiled, value == null ? "" : value
							.toString());
				}
			}
		}
		// A class whose only mapped attribute is the key leaves nothing to set, so -1 is returned.
		if (values.valueSet().isEmpty()) {
			return state;
		}
		state = executeRowUpdate(tableName, key, keyValue, values);
		return state;
	}

	@Override
	public int deleteObject(Object target) {
		int state = -1;
		Log.i(TAG, "Delete Object");
		String tableName = loadTableByClass(mDBHelper.getWriteDatabase(),
				target.getClass());
		if (tableName == null) {
			Log.e(TAG, "ERROR: load Table from class failed");
			return state;
		}
		Primary pri = findPrimaryKeyFromTable(tableName, target);
		if (pri == null) {
			return state;
		}
		state = deleteById(tableName, pri.key, pri.value);
		return state;
	}

	@Override
	public <T> T queryObject(Class<T> objClass, String where) {
		ArrayList<T> list = queryAllObject(objClass, where);
		int size = list.size();
		return size > 0 ? list.get(0) : null;
	}

	@Override
	public <T> T queryObject(Class<T> objClass, String[] column,
			String[] selectionArgs) {
		T result = null;
		SQLiteDatabase db = mDBHelper.getWriteDatabase();
		String tableName = loadTableByClass(db, objClass);
		if (tableName == null) {
			Log.e(TAG, "ERROR: load Table from class failed");
			return result;
		}
		if (column == null || selectionArgs == null) {
			return result;
		}
		StringBuilder sql = new StringBuilder(256);
		sql.append("SELECT * FROM ");
		sql.append(tableName);
		sql.append(" WHERE ");
		int size = column.length;
		for (int i = 0; i < size; i++) {
			if (i > 0) {
				sql.append(" AND ");
			}
			sql.append(column[i]);
			sql.append("=?");
		}
		ArrayList<T> list = new ArrayList<T>();
		String className = objClass.getName();
		SQLiteDatabase read = mDBHelper.getReadDatabase();
		queryAllObject(read, className, tableName, sql.toString(),
				selectionArgs, list);
		size = list.size();
		result = size > 0 ? list.get(0) : null;
		return result;
	}

	@Override
	public <T> ArrayList<T> queryAllObject(Class<T> objClass, String[] column,
			String[] selectionArgs, String sort) {
		ArrayList<T> list = new ArrayList<T>();
		SQLiteDatabase db = mDBHelper.getWriteDatabase();
		String tableName = loadTableByClass(db, objClass);
		if (tableName == null) {
			Log.e(TAG, "ERROR: load Table from class failed");
			return list;
		}
		if (column == null || selectionArgs == null) {
			return queryAllObject(objClass);
		}
		StringBuilder sql = new StringBuilder(120);
		sql.append("SELECT * FROM ");
		sql.append(tableName);
		sql.append(" WHERE ");
		int size = column.length;
		for (int i = 0; i < size; i++) {
			if (i > 0) {
				sql.append(" AND ");
			}
			sql.append(column[i]);
			sql.append("=?");
		}
		if (sort != null && !sort.trim().equals("")) {
			sql.append(" ");
			sql.append(sort);
		}
		String className = objClass.getName();
		SQLiteDatabase read = mDBHelper.getReadDatabase();
		queryAllObject(read, className, tableName, sql.toString(),
				selectionArgs, list);
		return list;
	}

	@Override
	public <T> ArrayList<T> queryAllObject(Class<T> objClass, String where) {
		ArrayList<T> list = new ArrayList<T>();
		if (where == null || where.trim().equals("")) {
			Log.e(TAG, "ERROR: Where is null");
			return list;
		}
		SQLiteDatabase db = mDBHelper.getWriteDatabase();
		String tableName = loadTableByClass(db, objClass);
		if (tableName == null) {
			Log.e(TAG, "ERROR: load Table from class failed");
			return list;
		}
		String className = objClass.getName();
		StringBuffer sql = new StringBuffer(256);
		sql.append("SELECT * FROM ");
		sql.append(tableName);
		sql.append(" ");
		sql.append(where);
		SQLiteDatabase read = mDBHelper.getReadDatabase();
		queryAllObject(read, className, tableName, sql.toString(), null, list);
		return list;
	}

	@Override
	public <T> ArrayList<T> queryAllObject(Class<T> objClass, String[] column,
			String[] selectionArgs) {
		ArrayList<T> list = new ArrayList<T>();
		SQLiteDatabase db = mDBHelper.getWriteDatabase();
		String tableName = loadTableByClass(db, objClass);
		if (tableName == null) {
			Log.e(TAG, "ERROR: load Table from class failed");
			return list;
		}
		if (column == null || selectionArgs == null) {
			return queryAllObject(objClass);
		}
		StringBuilder sql = new StringBuilder(120);
		sql.append("SELECT * FROM ");
		sql.append(tableName);
		sql.append(" WHERE ");
		int size = column.length;
		for (int i = 0; i < size; i++) {
			if (i > 0) {
				sql.append(" AND ");
			}
			sql.append(column[i]);
			sql.append("=?");
		}
		String className = objClass.getName();
		SQLiteDatabase read = mDBHelper.getReadDatabase();
		queryAllObject(read, className, tableName, sql.toString(),
				selectionArgs, list);
		return list;
	}

	@Override
	public <T> ArrayList<T> queryAllObject(Class<T> objClass) {
		ArrayList<T> list = new ArrayList<T>();
		SQLiteDatabase db = mDBHelper.getWriteDatabase();
		String tableName = loadTableByClass(db, objClass);
		if (tableName == null) {
			Log.e(TAG, "ERROR: load Table from class failed");
			return list;
		}
		String className = objClass.getName();
		String sql = "SELECT * FROM " + tableName;
		SQLiteDatabase read = mDBHelper.getReadDatabase();
		queryAllObject(read, className, tableName, sql, null, list);
		return list;
	}

	/**
	 * Builds one object per row through the class's no-argument constructor and calls each cached
	 * setter with the value of its column, passing primitive parameter types for numbers. A null
	 * text column becomes "". Any exception, such as a missing column, stops the loop; objects
	 * already built stay in list. The _default_id column is not copied into any field.
	 */
	private <T> void queryAllObject(SQLiteDatabase read, String className,
			String tableName, String sql, String[] selectionArgs,
			ArrayList<T> list) {
		Cursor cursor = null;
		ArrayList<String> attList = AttrNameMap.get(tableName);
		ArrayList<Class<?>> TypeList = AttrTypeMap.get(tableName);
		HashMap<String, String> attSetMethod = AttrSetterMap.get(tableName);
		HashMap<String, String> column = ClassTableColumnMap.get(tableName);
		int size = attList.size();
		try {
			cursor = executeRowQuery(read, sql, selectionArgs);
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
		try {
			if (cursor != null) {
				while (cursor.moveToNext()) {
					T target = (T) Class.forName(className).newInstance();
					if (target == null) {
						continue;
					}
					for (int i = 0; i < size; i++) {
						Class<?> type = TypeList.get(i);
						String attName = attList.get(i);
						String tableFiled = column.get(attName);
						String setMethodName = attSetMethod.get(attName);
						if (type == TableShort.class) {
							Short value = cursor.getShort(cursor
									.getColumnIndexOrThrow(tableFiled));
							DatabaseUtil.invokeSetter(target, setMethodName,
									value, short.class);
						} else if (type == TableInt.class) {
							Integer value = cursor.getInt(cursor
									.getColumnIndexOrThrow(tableFiled));
							DatabaseUtil.invokeSetter(target, setMethodName,
									value, int.class);
						} else if (type == TableLong.class) {
							Long value = cursor.getLong(cursor
									.getColumnIndexOrThrow(tableFiled));
							DatabaseUtil.invokeSetter(target, setMethodName,
									value, long.class);
						} else if (type == TableString.class) {
							String value = cursor.getString(cursor
									.getColumnIndexOrThrow(tableFiled));
							DatabaseUtil
									.invokeSetter(target, setMethodName,
											value != null ? value.toString()
													: "", String.class);
						}
					}
					list.add(target);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Returns null when the class is null, has no table name or its table cannot be created;
	 * callers treat null as failure.
	 */
	private String loadTableByClass(SQLiteDatabase db, Class<?> objClass) {
		if (objClass == null) {
			Log.e(TAG, "ERROR: Class is null ");
			return null;
		}
		String tableName = getTableNameByClass(objClass);
		if (tableName == null) {
			Log.e(TAG, "ERROR: This class not Table class");
			return null;
		}
		if (!checkOrCreateTable(db, tableName, objClass)) {
			Log.e(TAG, "ERROR: create table failed");
			return null;
		}
		return tableName;
	}

	/**
	 * Only non-null names are cached, so a class without a table name is asked of DatabaseUtil on
	 * every call.
	 */
	private String getTableNameByClass(Class<?> objClass) {
		String tableName = null;
		if (ClassTableNameMap.containsKey(objClass)) {
			tableName = ClassTableNameMap.get(objClass);
		} else {
			tableName = DatabaseUtil.getTableNameByClass(objClass);
			if (tableName == null) {
				return tableName;
			}
			ClassTableNameMap.put(objClass, tableName);
		}
		return tableName;
	}

	/**
	 * Reads back the row just inserted, found by its hash code, and copies its key value into
	 * target through the key attribute's setter, so a key assigned by SQLite reaches the object.
	 * Returns true once the first returned row is handled, false when no row matches or that row
	 * has no key value.
	 */
	private boolean persistenceObject(String tableName, Object target,
			String hashcode) {
		ArrayList<?> list = queryAllObject(target.getClass(), new String[] { _DEFAULT_HASHCODE }, new String[] { hashcode });
		ArrayList<String> attList = AttrNameMap.get(tableName);
		ArrayList<Class<?>> TypeList = AttrTypeMap.get(tableName);
		HashMap<String, String> attSetMethod = AttrSetterMap.get(tableName);
		int size = attList.size();
		Iterator<?> iterator = list.iterator();
		while (iterator.hasNext()) {
			Object o = iterator.next();
			Primary p = findPrimaryKeyFromTable(tableName, o);
			if (p == null) {
				return false;
			}
			Class<?> type = null;
			String setter = null;
			for (int i = 0; i < size; i++) {
				String attr = attList.get(i);
				if (attr.equals(p.key)) {
					setter = attSetMethod.get(attr);
					Class<?> t = TypeList.get(i);
					// The annotation type picks the setter's parameter type, mirroring the mapping
					// used when rows are read.
					if (t == TableShort.class) {
						type = short.class;
					} else if (t == TableInt.class) {
						type = int.class;
					} else if (t == TableLong.class) {
						type = long.class;
					} else if (t == TableString.class) {
						type = String.class;
					}
					break;
				}
			}
			if (type != null && setter != null) {
				DatabaseUtil.invokeSetter(target, setter, p.value, type);
			}
			return true;
		}
		Log.d(TAG, "Persistence Object failed");
		return false;
	}

	private boolean checkOrCreateTable(SQLiteDatabase db, String tableName,
			Class<?> objClass) {
		if (!TableLists.contains(tableName)) {
			StringBuffer sql = new StringBuffer(CREATE_TABLE + tableName + " (");
			String tableFieldName = null;
			String tableFieldType = null;
			Class<?> tableType = null;
			ArrayList<String> attNameList = new ArrayList<String>();
			ArrayList<Class<?>> attTypeList = new ArrayList<Class<?>>();
			HashMap<String, String> setter = new HashMap<String, String>();
			HashMap<String, String> getter = new HashMap<String, String>();
			HashMap<String, String> tableColumn = new HashMap<String, String>();
			Field[] fields = objClass.getDeclaredFields();	
			// Appends the key column first and records its type, so the key sits at index 0 of
			// both attribute lists.
			String key = findTargetObjectId(fields, tableName, attTypeList, sql);
			if (key == null) {
				ClassTableIDMap.put(tableName, _DEFAULT_ID);
				sql.append(_DEFAULT_ID+ " INTEGER PRIMARY KEY");
			} else {
				attNameList.add(key);
			}
			boolean add = false;
			int f_length = fields.length;
			for (int i = 0; i < f_length; i++) {
				add = false;
				String attName = fields[i].getName();
				Annotation[] anns = fields[i].getAnnotations();
				String setMethod = DatabaseUtil.getMethodNameSetter(attName);
				String getMethod = DatabaseUtil.getMethodNameGetter(attName);
				setter.put(attName, setMethod);
				getter.put(attName, getMethod);
				tableFieldName = attName;
				int ann_length = anns.length;
				tableColumn.put(attName, tableFieldName);
				for (int j = 0; j < ann_length; j++) {
					Class<?> ann = anns[j].annotationType();
					// The key field was already written by findTargetObjectId; breaking here keeps
					// it, and any other TableID field, out of the column list.
					if (ann == TableID.class) {
						add = false;
						break;
					} else {
						if (ann == TableShort.class) {
							tableFieldType = " SMALLINT";
							tableType = TableShort.class;
						} else if (ann == TableInt.class) {
							tableFieldType = " INTEGER";
							tableType = TableInt.class;
						} else if (ann == TableLong.class) {
							tableFieldType = " INTEGER";
							tableType = TableLong.class;
						} else if (ann == TableString.class) {
							int length = ((TableString) anns[j]).length();
							tableType = TableString.class;
							tableFieldType = " VARCHAR(" + length + ")";
						} else {
							continue;
						}
						add = true;
					}
				}
				if (add) {
					attNameList.add(attName);
					attTypeList.add(tableType);
					sql.append(",");
					sql.append(tableFieldName);
					sql.append(tableFieldType);
				}
			}
			// Every table ends with the hash code column, whatever the class declares.
			sql.append(",");
			sql.append(_DEFAULT_HASHCODE);
			sql.append(" VARCHAR(64)");		
			sql.append(")");
			// The attribute caches are stored only when CREATE succeeds, so a failure leaves the
			// table unlisted and the next call tries again.
			if (executeSQL(db, sql.toString())){
				TableLists.add(tableName);
				AttrNameMap.put(tableName, attNameList);
				AttrTypeMap.put(tableName, attTypeList);
				AttrSetterMap.put(tableName, setter);
				AttrGetterMap.put(tableName, getter);
				ClassTableColumnMap.put(tableName, tableColumn);
				return true;
			}
			return false;
		}
		return true;
	}

	/**
	 * Scans declared fields in reflection order and stops at the first field with TableID; the
	 * column type comes from the type annotations on that same field. Returns that field's name,
	 * or null so the caller adds _DEFAULT_ID instead.
	 */
	private String findTargetObjectId(Field[] fields, String tableName,
			ArrayList<Class<?>> attTypeList, StringBuffer sql) {
		boolean findKey = false;
		String tableFieldName = null;
		String tableFieldType = null;
		Class<?> tableType = null;
		int f_length = fields.length;
		for (int i = 0; i < f_length; i++) {
			String attName = fields[i].getName();
			Annotation[] anns = fields[i].getAnnotations();
			tableFieldName = attName;
			int a_length = anns.length;
			for (int j = 0; j < a_length; j++) {
				Class<?> ann = anns[j].annotationType();
				if (!findKey && ann == TableID.class) {
					findKey = true;
					ClassTableIDMap.put(tableName, tableFieldName);
				}
				if (ann == TableShort.class) {
					tableFieldType = " SMALLINT";
					tableType = TableShort.class;
				} else if (ann == TableInt.class) {
					tableFieldType = " INTEGER";
					tableType = TableInt.class;
				} else if (ann == TableLong.class) {
					tableFieldType = " INTEGER";
					tableType = TableLong.class;
				} else if (ann == TableString.class) {
					int length = ((TableString) anns[j]).length();
					tableFieldType = " VARCHAR(" + length + ")";
					tableType = TableString.class;
				}
			}
			if (findKey) {
				attTypeList.add(tableType);
				sql.append(tableFieldName + tableFieldType);
				sql.append(" PRIMARY KEY");
				return attName;
			}
		}
		return null;
	}

	/**
	 * Finds the key column and reads its value through the cached getter. For a _default_id table
	 * the first mapped attribute is used instead. Returns null when the value is null, which
	 * callers treat as no usable key.
	 */
	private Primary findPrimaryKeyFromTable(String tableName, Object target) {
		String key = ClassTableIDMap.get(tableName);
		Object keyValue = null;
		ArrayList<String> attList = AttrNameMap.get(tableName);
		HashMap<String, String> attGetMethod = AttrGetterMap.get(tableName);
		HashMap<String, String> column = ClassTableColumnMap.get(tableName);
		int size = attList.size();
		if (!key.equals(_DEFAULT_ID)) {
			for (int i = 0; i < size; i++) {
				String attName = attList.get(i);
				String tableFiled = column.get(attName);
				if (tableFiled.equals(key)) {
					String getMethodName = attGetMethod.get(attName);
					keyValue = DatabaseUtil.invokeGetter(target, getMethodName);
					break;
				}
			}
		} else {
			// without a declared id the first mapped attribute serves as key
			if (0 < size) {
				String attName = attList.get(0);
				key = column.get(attName);
				String getMethodName = attGetMethod.get(attName);
				keyValue = DatabaseUtil.invokeGetter(target, getMethodName);
			}
		}
		if (keyValue == null) {
			Log.e(TAG, "ERROR: can not find PRIMARY KEY value");
			return null;
		}
		Primary p = PrimaryKey.cloneKey();
		p.init(key, keyValue);
		return p;
	}

	/**
	 * The value is bound as String.valueOf(value); returns the rows deleted, or -1 when delete
	 * throws.
	 */
	private int deleteById(String table, String key, Object value) {
		int state = -1;
		try {
			state = mDBHelper.getWriteDatabase().delete(table, key + "=?",
					new String[] { String.valueOf(value) });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * Returns true only when execSQL completed; a null argument or an exception gives false, and
	 * the exception is printed.
	 */
	private boolean executeSQL(SQLiteDatabase db, String sql) {
		boolean result = false;
		if (db != null && sql != null) {
			try {
				db.execSQL(sql);
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * A relative move of -1 keeps the cursor before the first row, so callers' moveToNext loops
	 * start at row 0.
	 */
	private Cursor executeRowQuery(SQLiteDatabase read, String sql,
			String[] selectionArgs) throws Exception {
		Cursor cursor = read.rawQuery(sql, selectionArgs);
		if (cursor != null) {
			cursor.move(-1);
		}
		return cursor;
	}

	/**
	 * Key column name and value pair that names the row an object maps to.
	 */
	private final class Primary implements Cloneable {

		String key;
		Object value;

		protected Primary(String k, Object v) {
			init(k, v);
		}

		protected void init(String k, Object v) {
			this.key = k;
			this.value = v;
		}

		/**
		 * Shallow copy of the prototype; init then replaces both fields, so the prototype is never
		 * changed.
		 */
		protected Primary cloneKey() {
			Primary p;
			try {
				p = (Primary) super.clone();
				if (p == null) {
					p = new Primary("", "");
				}
			} catch (CloneNotSupportedException e) {
				p = null;
			}
			return p;
		}
	}

	/**
	 * Updates rows where column equals String.valueOf(value); returns the affected count, or -1
	 * when update throws.
	 */
	public int executeRowUpdate(String table, String column, Object value,
			ContentValues values) {
		int state = -1;
		try {
			state = mDBHelper.getWriteDatabase().update(table, values,
					column + "=?", new String[] { String.valueOf(value) });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return state;
	}
}
