/*
 * Stores flags for each object, keyed by its id, in one SQLite table, together with the time of
 * its last write. It is a singleton, and init must run before any other call because it opens
 * mSQLDB. Every setter builds a ContentValues and passes it to save, which adds the current time
 * and inserts or updates the row. Getters read a single column and return false or 0 when the row
 * does not exist.
 */
package at.sydeto.android.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Database {
	
	private static final String FLAG_ISNEW = "isnew";
	private static final String FLAG_FAVORITE = "favorite";
	private static final String FLAG_CONTACTED_MAIL = "contacted_mail";
	private static final String FLAG_CONTACTED_PHONE = "contacted_phone";
	private static final String FLAG_DETAILVIEWED = "detail_viewed";
	private static final String FLAG_LASTACCESS = "last_access";

	/**
	 * Stays null until init is called.
	 */
	private SQLiteDatabase mSQLDB;
	private SydetoSQLiteOpenHelper mOpenHelper;

	private Database() {
	}

	/**
	 * Thread safe singleton
	 */
	public static Database instance() {
		// The holder class is initialised on the first call, so the single instance is created
		// lazily and only once.
		return InstanceHolder.INSTANCE;
	}

	/**
	 * The helper creates or migrates the schema as the database is opened.
	 */
	public void init(Context context) {
		mOpenHelper = new SydetoSQLiteOpenHelper(context, null);
		mSQLDB = mOpenHelper.getWritableDatabase();
	}

	@Override
	protected void finalize() {

		if (mSQLDB != null && mSQLDB.isOpen()) {
			mSQLDB.close();
		}
	}

	/**
	 * Setting any of these flags also clears isnew, so any recorded interaction marks the object
	 * as no longer new; the value is stored as 1 or 0.
	 */
	public void setFavorite(long objid, boolean value) {
		ContentValues val = new ContentValues();
		val.put("_id", objid);
		val.put(FLAG_FAVORITE, value ? 1 : 0);
		val.put(FLAG_ISNEW, false);

		save(val);
	}
	
	public void setContactedMail(long objid, boolean value) {
		ContentValues val = new ContentValues();
		val.put("_id", objid);
		val.put(FLAG_CONTACTED_MAIL, value ? 1 : 0);
		val.put(FLAG_ISNEW, false);

		save(val);
	}
	
	public void setContactedPhone(long objid, boolean value) {
		ContentValues val = new ContentValues();
		val.put("_id", objid);
		val.put(FLAG_CONTACTED_PHONE, value ? 1 : 0);
		val.put(FLAG_ISNEW, false);

		save(val);
	}

	public void setDetailViewed(long objid, boolean value) {
		ContentValues val = new ContentValues();
		val.put("_id", objid);
		val.put(FLAG_DETAILVIEWED, value ? 1 : 0);
		val.put(FLAG_ISNEW, false);

		save(val);
	}
	
	public void setNew(long objid, boolean value) {
		ContentValues val = new ContentValues();
		val.put("_id", objid);
		val.put(FLAG_ISNEW, value);

		save(val);
	}

	/**
	 * These let a caller wrap several setters in one transaction; each save then opens a nested
	 * transaction inside it.
	 */
	public void beginTransaction() {
		mSQLDB.beginTransaction();
	}

	public void setTransactionSuccessful() {
		mSQLDB.setTransactionSuccessful();
	}

	public void endTransaction() {
		mSQLDB.endTransaction();
	}

	/**
	 * Every write refreshes last_access to the current milliseconds. The existence check and the
	 * write run in one transaction, so an object gets at most one row. On update, columns not
	 * present in val keep their old values; on insert, isnew falls back to its schema default of
	 * 1.
	 */
	private void save(ContentValues val) {
		Cursor c = null;
		try {
			String[] id = { val.getAsString("_id") };
			val.put(FLAG_LASTACCESS, System.currentTimeMillis());

			// SQL cmd
			mSQLDB.beginTransaction();

			c = mSQLDB.rawQuery("SELECT * FROM " + SydetoSQLiteOpenHelper.TABLE_FLAGS + " WHERE _id=?", id);
			if (c.getCount() > 0) {
				mSQLDB.update(SydetoSQLiteOpenHelper.TABLE_FLAGS, val, "_id=?", id);
			} else {
				mSQLDB.insert(SydetoSQLiteOpenHelper.TABLE_FLAGS, null, val);
			}

			mSQLDB.setTransactionSuccessful();
		} finally {
			mSQLDB.endTransaction();
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * With only the id, this inserts a fresh row for an unknown object or just refreshes
	 * last_access for a known one.
	 */
	private void saveAccessTime(long objid) {
		ContentValues val = new ContentValues();
		val.put("_id", objid);

		save(val);
	}

	public boolean isFavorite(long objid) {
		return getBool(objid, FLAG_FAVORITE);
	}
	
	public boolean isContactedMail(long objid) {
		return getBool(objid, FLAG_CONTACTED_MAIL);
	}
	
	public boolean isContactedPhone(long objid) {
		return getBool(objid, FLAG_CONTACTED_PHONE);
	}

	public boolean isDetailViewed(long objid) {
		return getBool(objid, FLAG_DETAILVIEWED);
	}

	public boolean isNew(long objid) {
		return getBool(objid, FLAG_ISNEW);
	}

	/**
	 * A missing row gives false, and any non-zero stored value gives true; for example, 1 gives
	 * true and 0 gives false.
	 */
	private boolean getBool(long objid, String col) {
		Cursor c = null;
		boolean result = false;
		String select = "SELECT " + col + " FROM " + SydetoSQLiteOpenHelper.TABLE_FLAGS + " ";
		select += " WHERE _id='" + objid + "'";

		try {
			c = mSQLDB.rawQuery(select, null);
			if (!c.moveToFirst()) {
				return result;
			}

			int val = c.getInt(0);
			if (val != 0) {
				result = true;
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return result;
	}

	/**
	 * Returns 0 when the object has no row.
	 */
	public long getAccessTime(long objid) {

		String select = "SELECT " + FLAG_LASTACCESS + " FROM " + SydetoSQLiteOpenHelper.TABLE_FLAGS + " ";
		select += " WHERE _id='" + objid + "'";
		long lastAccess;

		Cursor c = mSQLDB.rawQuery(select, null);
		if (c.moveToFirst()) {
			lastAccess = c.getLong(0);
		} else {
			lastAccess = 0;
		}
		c.close();

		return lastAccess;
	}

	public void newEstate(long objid) {
		saveAccessTime(objid);
	}

	/**
	 * For ids [5, 9] this builds an UPDATE that sets favorite to 0 WHERE _id NOT IN (5,9),
	 * clearing the flag on every other row. It does not change last_access or isnew.
	 */
	public void clearOldFavoriteStates(Long[] actualFavoriteIds) {
		StringBuilder actualFavoriteIdsStr = new StringBuilder();

		actualFavoriteIdsStr.append("UPDATE " + SydetoSQLiteOpenHelper.TABLE_FLAGS + " ");
		actualFavoriteIdsStr.append(" SET ").append(FLAG_FAVORITE).append("=0 ");
		actualFavoriteIdsStr.append("WHERE _id NOT IN (");
		for (int i = 0; i < actualFavoriteIds.length; i++) {
			actualFavoriteIdsStr.append(actualFavoriteIds[i].toString());
			if (i < (actualFavoriteIds.length - 1)) {
				actualFavoriteIdsStr.append(",");
			}
		}
		actualFavoriteIdsStr.append(")");

		mSQLDB.beginTransaction();
		try {
			mSQLDB.execSQL(actualFavoriteIdsStr.toString());
			mSQLDB.setTransactionSuccessful();
		} finally {
			mSQLDB.endTransaction();
		}
	}

	/**
	 * The array is sized to the row count and filled by cursor position, with ids returned as
	 * strings; with no favorites it is empty.
	 */
	public String[] getFavoriteIds() {
		Cursor c = null;

		String select = "SELECT _id FROM flags ";
		select += " WHERE " + FLAG_FAVORITE + "=1";

		String[] ids;
		try {
			c = mSQLDB.rawQuery(select, null);

			ids = new String[c.getCount()];
			while (c.moveToNext()) {
				ids[c.getPosition()] = c.getString(0);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return ids;
	}

	private static class InstanceHolder {

		public static final Database INSTANCE = new Database();
	}
}
