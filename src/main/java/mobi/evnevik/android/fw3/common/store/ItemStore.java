package mobi.evnevik.android.fw3.common.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import mobi.evnevik.android.framework.ckucontrol.bean.ActionItem;
import mobi.evnevik.android.fw3.common.Logger;
import mobi.evnevik.android.fw3.common.promo.AdItem;

/**
 * The local ad catalogue in SQLite: the ads (columns named as the update's JSON keys), which
 * ads make up each catalogue version, and the current version with its ad count.
 */
public class ItemStore extends SQLiteOpenHelper {
	/**
	 * Names and order must match the ads table and the keys that AdItem.parse reads.
	 */
	private static final String[] COLUMNS = { "adid", "appname", "size", "star", "short_intro",
			"long_intro", "pkg", "icon" };

	public ItemStore(Context context) {
		this(context, "tcu_prom_v300.db");
	}

	public ItemStore(Context context, String dbName) {
		// Schema version 1. onUpgrade does nothing, so raising the version keeps the old tables as
		// they are.
		super(context, dbName, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE ads (adid TEXT PRIMARY KEY, appname TEXT, size TEXT, star TEXT,"
				+ " short_intro TEXT, long_intro TEXT, pkg TEXT, icon TEXT)");
		// No key on mapping; writeMapping deletes a version's rows before writing them again.
		db.execSQL("CREATE TABLE mapping (adid TEXT, version TEXT)");
		// At most one row; writeVersion replaces it.
		db.execSQL("CREATE TABLE version (v TEXT, num INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Number of ads of that package. */
	public int countItems(String pkg) {
		Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM ads WHERE pkg = ?", new String[] { pkg });
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/** The current catalogue version, "0" before the first one is written. */
	public String getVersion() {
		Cursor c = getReadableDatabase().rawQuery("SELECT v FROM version", null);
		try {
			// Only the first row is read.
			return c.moveToFirst() ? c.getString(0) : "0";
		} finally {
			c.close();
		}
	}

	/** The ad ids of that catalogue version. */
	public List getAdIds(String version) {
		// Rows in the order SQLite returns them; there is no ORDER BY.
		List ids = new ArrayList();
		Cursor c = getReadableDatabase().rawQuery("SELECT adid FROM mapping WHERE version = ?",
				new String[] { version });
		while (c.moveToNext()) {
			ids.add(c.getString(0));
		}
		c.close();
		return ids;
	}

	/** The stored ads with these ids, in that order; unknown ids are left out. */
	public List loadAds(List adIds) {
		List ads = new ArrayList();
		for (Object adId : adIds) {
			// One query per id; ids are compared as text.
			AdItem ad = loadAd("SELECT * FROM ads WHERE adid = ?", String.valueOf(adId));
			if (ad != null) {
				ads.add(ad);
			}
		}
		return ads;
	}

	private AdItem loadAd(String sql, String... args) {
		Cursor c = getReadableDatabase().rawQuery(sql, args);
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			JSONObject row = new JSONObject();
			for (String column : COLUMNS) {
				row.put(column, c.getString(c.getColumnIndexOrThrow(column)));
			}
			// A row that AdItem.parse rejects is logged and skipped, like a missing one.
			return AdItem.parse(row);
		} catch (Exception e) {
			Logger.warn("bad stored ad: " + e.getMessage());
			return null;
		} finally {
			c.close();
		}
	}

	public boolean insertAd(AdItem ad) {
		ContentValues cv = new ContentValues();
		cv.put("adid", ad.getAdId());
		cv.put("appname", ad.getAppName());
		cv.put("size", ad.getSize());
		cv.put("star", ad.getStar());
		cv.put("short_intro", ad.getShortIntro());
		cv.put("long_intro", ad.getLongIntro());
		cv.put("pkg", ad.getPkg());
		cv.put("icon", ad.getIcon());
		// The same adid replaces the stored ad. An insert error returns -1, which gives false.
		return getWritableDatabase().insertWithOnConflict("ads", null, cv, SQLiteDatabase.CONFLICT_REPLACE) != -1;
	}

	public boolean writeMapping(List adIds, String version) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// The whole version is rewritten in one transaction. A failed insert returns before
			// setTransactionSuccessful, so endTransaction rolls back the delete too.
			db.delete("mapping", "version = ?", new String[] { version });
			for (Object adId : adIds) {
				ContentValues cv = new ContentValues();
				cv.put("adid", String.valueOf(adId));
				cv.put("version", version);
				if (db.insert("mapping", null, cv) == -1) {
					return false;
				}
			}
			db.setTransactionSuccessful();
			return true;
		} finally {
			db.endTransaction();
		}
	}

	public boolean writeVersion(String version, int num) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// Delete and insert commit together, so a failed insert keeps the old row.
			db.delete("version", null, null);
			ContentValues cv = new ContentValues();
			cv.put("v", version);
			cv.put("num", num);
			boolean written = db.insert("version", null, cv) != -1;
			if (written) {
				db.setTransactionSuccessful();
			}
			return written;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The action items whose ad is in the current catalogue, each joined with its ad, in the
	 * items' order.
	 */
	public List filterItems(List actionItems) {
		List result = new ArrayList();
		// null gives an empty list, not an error.
		if (actionItems == null) {
			return result;
		}
		// Only the current version's mapping counts. An ad that is stored but not mapped there is
		// left out.
		String version = getVersion();
		for (Object element : actionItems) {
			// The list must hold only ActionItem, or this cast throws.
			ActionItem action = (ActionItem) element;
			AdItem ad = loadAd("SELECT ads.* FROM ads JOIN mapping ON ads.adid = mapping.adid"
					+ " WHERE ads.adid = ? AND mapping.version = ?", action.getAdid(), version);
			if (ad != null) {
				result.add(new mobi.evnevik.android.fw3.common.data.AdItem(ad, action));
			}
		}
		return result;
	}

	/**
	 * Opens a store for this one call and closes it once the filter is done.
	 */
	public static List filterAvailable(Context context, List actionItems) {
		ItemStore store = new ItemStore(context);
		List items = store.filterItems(actionItems);
		store.close();
		return items;
	}
}
