/*
 * Wraps one SQLiteOpenHelper in a process-wide singleton and offers thin insert, delete, update
 * and query calls on the mmaddb database. When the database is first created, the helper builds
 * four tables. It then seeds push_mime with the eleven PushMIME field ids and push_group with the
 * single push group. push_data is laid out for one row per ad field, tagged with mimetype_id,
 * push_id and group_id, and holds its value in one of the data1 to data4 columns.
 */
package com.lanvarix.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanvarix.sdk.bean.PushGroup;
import com.lanvarix.sdk.bean.PushMIME;

public class DBManager {
    // push组表
    public static final String PUSH_GROUP_TABLE = "push_group";
    // push的MIME表
    public static final String PUSH_MIME_TABLE = "push_mime";
    // push数据表
    public static final String PUSH_DATA_TABLE = "push_data";
    // push表
    public static final String PUSH_TABLE = "push";


    /**
     * Created lazily. The helper keeps the Context from the first call.
     */
    private static DBManager dbManager;
    private DatabaseHelper databaseHelper;

    private DBManager(Context context) {
        databaseHelper = new DatabaseHelper(context);
    }

    /**
     * synchronized, so two threads cannot each build an instance. Later calls ignore their context
     * argument.
     */
    public static synchronized DBManager getInstance(Context context) {
        if (dbManager == null)
            dbManager = new DBManager(context);
        return dbManager;
    }

    /**
     * SQLiteOpenHelper caches its open database, so repeated calls return the same connection
     * instead of opening a new one.
     */
    public SQLiteDatabase getRead() {
        return databaseHelper.getReadableDatabase();
    }

    public SQLiteDatabase getWritable() {
        return databaseHelper.getWritableDatabase();
    }

    /**
     * The row id that insert returns is discarded, so callers get no result.
     */
    public void insert(String table, String nullColumnHack, ContentValues values) {
        getWritable().insert(table, nullColumnHack, values);
    }

    /**
     * Returns the number of rows deleted. A null whereClause deletes every row in the table.
     */
    public int del(String table, String whereClause, String[] whereArgs) {
        return getWritable().delete(table, whereClause, whereArgs);
    }

    /**
     * Returns true only when at least one row was changed.
     */
    public boolean update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return getWritable().update(table, values, whereClause, whereArgs) > 0;
    }

    /**
     * The caller owns the returned Cursor and must close it.
     */
    public Cursor find(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
                       String having, String orderBy) {
        return getRead().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        private static final String DBNAME = "mmaddb";
        /**
         * Raising VERSION makes onUpgrade run on existing installs.
         */
        private static final int VERSION = 1;

        public DatabaseHelper(Context context) {
            super(context, DBNAME, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // push_mime ids are supplied explicitly rather than generated, so each row's id equals
            // its PushMIME constant.
            String createPushMIMETable = "CREATE TABLE IF NOT EXISTS " + PUSH_MIME_TABLE + "(" + "id INTEGER PRIMARY KEY NOT NULL, " + "type TEXT" + ");";
            db.execSQL(createPushMIMETable);

            // The data1 to data4 column names match PushMIME's INTEGER_DATA, TEXT_DATA, REAL_DATA
            // and BLOB_DATA.
            String createPushDataTable = "CREATE TABLE IF NOT EXISTS " + PUSH_DATA_TABLE + "(" + "id INTEGER PRIMARY KEY AUTOINCREMENT, " + "mimetype_id INTEGER NOT NULL, " + "push_id TEXT NOT NULL, " + "group_id INTEGER NOT NULL, " + "data1 INTEGER, " + "data2 TEXT, " + "data3 REAL, " + "data4 BLOB" + ");";

            db.execSQL(createPushDataTable);

            String createPushTable = "CREATE TABLE IF NOT EXISTS " + PUSH_TABLE + "(" + "id TEXT PRIMARY KEY NOT NULL, " + "adid INTEGER NOT NULL, " + "title TEXT, " + "ad TEXT, " + "url TEXT, " + "type INTEGER" + ");";
            db.execSQL(createPushTable);
            
            String createPushGroupTable = "CREATE TABLE IF NOT EXISTS " + PUSH_GROUP_TABLE + "(" + "id INTEGER PRIMARY KEY NOT NULL, " + "name TEXT" + ");";
            db.execSQL(createPushGroupTable);

            // The seed inserts share one transaction. If anything throws before
            // setTransactionSuccessful, endTransaction rolls back every seed row, but the tables
            // stay because they were created before the transaction began.
            try {
                db.beginTransaction();
                addMIME(db, PushMIME.adID_mimeID, "adID");
                addMIME(db, PushMIME.adTitle_mimeID, "ad_Title");
                addMIME(db, PushMIME.ad_mimeID, "AD");
                addMIME(db, PushMIME.adICON_mimeID, "ad_icon");
                addMIME(db, PushMIME.adScreenshot_mimeID, "ad_screenshot");
                addMIME(db, PushMIME.adUrl_mimeID, "ad_url");
                addMIME(db, PushMIME.adUrlType_mimeID, "ad_url_type");
                addMIME(db, PushMIME.adIntroduce_mimeID, "ad_introduce");
                addMIME(db, PushMIME.adVersion_mimeID, "ad_version");
                addMIME(db, PushMIME.adPackageName_mimeID, "ad_packageName");
                addMIME(db, PushMIME.appSize_mimeID, "app_size");

                // Seeds the single group row, id PushGroup.groupID (1), named push1.0.
                ContentValues cv = new ContentValues();
                cv.put("id", PushGroup.groupID);
                cv.put("name", "push1.0");
                db.insert(PUSH_GROUP_TABLE, null, cv);
                
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only the two seeded lookup tables are dropped. push and push_data keep their rows,
            // because CREATE TABLE IF NOT EXISTS in onCreate skips them while it rebuilds and
            // reseeds the lookups.
            db.execSQL("DROP TABLE IF EXISTS " + PUSH_MIME_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + PUSH_GROUP_TABLE);

            onCreate(db);
        }

        /**
         * Inserts one push_mime row. A duplicate id makes insert return -1 instead of throwing.
         */
        private void addMIME(SQLiteDatabase db, int id, String type) {
            ContentValues cv = new ContentValues();
            cv.put("id", id);
            cv.put("type", type);
            db.insert(PUSH_MIME_TABLE, null, cv);
        }
    }
}
