/*
 * Stores pushed ad records in two SQLite tables through DBManager and rebuilds them as
 * PushAdInfoVO objects. insert writes one summary row to "push" under a fresh UUID, then
 * insertPushData adds one "push_data" row per present attribute, each tagged with a PushMIME type
 * id and linked back by push_id, all in one transaction. getPushAdInfoList walks every "push" row
 * and folds its matching "push_data" rows back into fields by type id, while delPushAdInfo empties
 * both tables together. Exceptions are printed and swallowed, so callers see an empty or partial
 * result rather than an error.
 */
package com.lanvarix.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lanvarix.sdk.bean.PushGroup;
import com.lanvarix.sdk.bean.PushMIME;
import com.lanvarix.sdk.util.UtilComm;
import com.lanvarix.sdk.vo.PushAdInfoVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送广告信息数据库操作类
 * 
 */
public class PushAdInfoDAO {

	private DBManager dbManager;

	public PushAdInfoDAO(Context context) {
		// All database access in this class goes through the DBManager returned by getInstance for
		// this context.
		dbManager = DBManager.getInstance(context);
	}

	/**
	 * 描述：插入一条推送广告信息记录到数据库
	 * 
	 * @param vo
	 *            推送广告信息实体类
	 */
	public void insert(PushAdInfoVO vo) {
		SQLiteDatabase db = null;
		try {
			// The push row and all its data rows share one transaction, so an exception in any
			// step skips setTransactionSuccessful and endTransaction rolls back everything written
			// so far.
			db = dbManager.getWritable();
			db.beginTransaction();// 开事务
			// This UUID is the key that links the "push" row to its "push_data" rows via push_id;
			// the list and delete methods rely on that link.
			String pushID = UtilComm.getUUID();
			// 分别插入PUSHAD Ad info
			ContentValues pushvalues = new ContentValues();
			pushvalues.put("id", pushID);
			pushvalues.put("adid", vo.adID);
			// checkStr turns null into "" for the summary columns, whereas insertPushData skips
			// empty values entirely instead of storing them.
			pushvalues.put("title", checkStr(vo.title));
			pushvalues.put("ad", checkStr(vo.ad));
			pushvalues.put("url", checkStr(vo.url));
			pushvalues.put("type", vo.urlType);
			db.insert("push", null, pushvalues);

			// The group id is read from the static PushGroup.groupID at the moment of insertion,
			// not from the VO.
			insertPushData(db, pushID, PushGroup.groupID, vo.title, vo.ad, vo.icon,
					vo.screenshots, vo.url, vo.urlType, vo.adID, vo.adIntroduce,vo.adVersion, vo.adPackageName, vo.appSize);
			// 事务处理成功
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// Reaching here means setTransactionSuccessful was not called, so the endTransaction
			// in finally undoes the partial insert.
			e.printStackTrace();
		} finally {
			try {
				// db stays null when getWritable throws, and endTransaction must not run without a
				// matching beginTransaction.
				if (db != null)
					db.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 描述：从数据库中获取推送广告信息集合
	 * 
	 */
	public List<PushAdInfoVO> getPushAdInfoList() {
		// The list is returned even if the query fails, so an error looks the same as an empty
		// table.
		List<PushAdInfoVO> list = new ArrayList<PushAdInfoVO>();
		try {
			// Reads every push row with no selection or ordering, so the list follows whatever
			// order the query yields.
			Cursor pushCursor = dbManager.find("push", null, null, null, null,
					null, null);
			if (null != pushCursor) {
				if (pushCursor.moveToFirst()) {
					do {
						String pushID = pushCursor.getString(pushCursor
								.getColumnIndex("id"));
						int adid = pushCursor.getInt(pushCursor
								.getColumnIndex("adid"));
						String title = pushCursor.getString(pushCursor
								.getColumnIndex("title"));
						String ad = pushCursor.getString(pushCursor
								.getColumnIndex("ad"));
						String url = pushCursor.getString(pushCursor
								.getColumnIndex("url"));
						int type = pushCursor.getInt(pushCursor
								.getColumnIndex("type"));
						//广告介绍，广告版本，广告包名，广告大小
						String adIntroduce = null;
						// These stay null when the ad has no data row of the matching type, since
						// insertPushData writes them only when non-empty.
						String adVersion = null;
						String adPackageName = null;
						String appSize = null;
						
						String icon = null;
						List<String> screenshots = new ArrayList<String>();
						String[] whereArg = { pushID };
						// One extra query runs per push row to collect its detail rows by the
						// shared UUID.
						Cursor pushDataCursor = dbManager.find("push_data",
								null, "push_id=?", whereArg, null, null, null);
						if (null != pushDataCursor) {
							if (pushDataCursor.moveToFirst()) {
								do {
									int mimeType_ID = pushDataCursor
											.getInt(pushDataCursor
													.getColumnIndex("mimetype_id"));
									// Only icon, screenshot, introduce, version, package name and
									// size rows are read here; title, ad, url, url type and adID
									// come from the push row, so their data rows are ignored by
									// the default branch.
									switch (mimeType_ID) {
									case PushMIME.adICON_mimeID:// 图标
										// If several icon rows exist for one push, the last one
										// returned by the cursor wins.
										icon = pushDataCursor
												.getString(pushDataCursor
														.getColumnIndex("data2"));
										break;
									case PushMIME.adScreenshot_mimeID:// 截图
										String screenshot = pushDataCursor
												.getString(pushDataCursor
														.getColumnIndex("data2"));
										// Empty screenshot values are dropped so the array holds
										// only usable entries.
										if (!TextUtils.isEmpty(screenshot))
											screenshots.add(screenshot);
										break;
									case PushMIME.adIntroduce_mimeID:// 广告介绍
										adIntroduce = pushDataCursor.getString(pushDataCursor
												.getColumnIndex("data2"));
										break;
									case PushMIME.adVersion_mimeID:// 广告版本
										adVersion = pushDataCursor.getString(pushDataCursor
												.getColumnIndex("data2"));
										break;
									case PushMIME.adPackageName_mimeID:// 广告包名
										adPackageName = pushDataCursor.getString(pushDataCursor
												.getColumnIndex("data2"));
										break;
									case PushMIME.appSize_mimeID:// 广告大小
										appSize = pushDataCursor.getString(pushDataCursor
												.getColumnIndex("data2"));	
										break;
									default:
										break;
									}
								} while (pushDataCursor.moveToNext());
							}
							pushDataCursor.close();
						}
						PushAdInfoVO pushAdInfoVO = new PushAdInfoVO();
						pushAdInfoVO.adID = adid;
						pushAdInfoVO.title = title;
						pushAdInfoVO.ad = ad;
						pushAdInfoVO.url = url;
						pushAdInfoVO.urlType = type;
						pushAdInfoVO.icon = icon;
						pushAdInfoVO.adVersion = adVersion;
						pushAdInfoVO.adPackageName = adPackageName;
						pushAdInfoVO.appSize = appSize;
						
						// With no screenshots the VO's screenshots field is left untouched rather
						// than set to an empty array.
						if (screenshots.size() > 0) {
							String[] arrays = new String[screenshots.size()];
							pushAdInfoVO.screenshots = screenshots.toArray(arrays);
						}
						pushAdInfoVO.adIntroduce = adIntroduce;
						
						list.add(pushAdInfoVO);
					} while (pushCursor.moveToNext());
				}
				pushCursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 描述：从数据库中删除推送广告信息集合
	 * 
	 */
	public void delPushAdInfo() {
		SQLiteDatabase db = null;
		try {
			// The deletes go through dbManager.del while the transaction opened on this database
			// is active, so both tables are cleared together or not at all.
			db = dbManager.getWritable();
			db.beginTransaction();// 开事务
			// A null where clause deletes every row, so all stored push ads and their detail rows
			// are removed.
			dbManager.del("push", null, null);
			dbManager.del("push_data", null, null);
			// 事务处理成功
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.endTransaction();
		}
	}

	/**
	 * Writes one push_data row per attribute, with text in data2 and integers in data1. Text
	 * fields are skipped when null or empty, each non-empty screenshot gets its own row, and url
	 * type and adID are always written. Example: title "A", screenshots {"s1", ""} and every other
	 * text field empty give four rows: title, one screenshot, url type and adID. Must be called
	 * inside the caller's transaction on db.
	 */
	private void insertPushData(SQLiteDatabase db, String pushID, int groupID,
			String title, String ad, String icon, String[] screenshots,
			String adUrl, int adType, int adID, String adIntroduce,String adVersion,String adPackageName,String appSize) {

		// 分别插入PUSHAD Ad info
		if (!TextUtils.isEmpty(title)) {
			ContentValues valuesTitle = new ContentValues();
			valuesTitle.put("mimetype_id", PushMIME.adTitle_mimeID);
			valuesTitle.put("push_id", pushID);
			valuesTitle.put("group_id", groupID);
			valuesTitle.put("data2", title);
			db.insert("push_data", null, valuesTitle);
		}

		if (!TextUtils.isEmpty(ad)) {
			ContentValues valuesAd = new ContentValues();
			valuesAd.put("mimetype_id", PushMIME.ad_mimeID);
			valuesAd.put("push_id", pushID);
			valuesAd.put("group_id", groupID);
			valuesAd.put("data2", ad);
			db.insert("push_data", null, valuesAd);
		}

		if (!TextUtils.isEmpty(icon)) {
			ContentValues valuesIcon = new ContentValues();
			valuesIcon.put("mimetype_id", PushMIME.adICON_mimeID);
			valuesIcon.put("push_id", pushID);
			valuesIcon.put("group_id", groupID);
			valuesIcon.put("data2", icon);
			db.insert("push_data", null, valuesIcon);
		}

		if (screenshots != null && screenshots.length > 0) {
			for (String screenshot : screenshots) {

				if (!TextUtils.isEmpty(screenshot)) {
					ContentValues valuesScreenshots = new ContentValues();
					valuesScreenshots.put("mimetype_id",
							PushMIME.adScreenshot_mimeID);
					valuesScreenshots.put("push_id", pushID);
					valuesScreenshots.put("group_id", groupID);
					valuesScreenshots.put("data2", screenshot);
					db.insert("push_data", null, valuesScreenshots);
				}
			}
		}

		if (!TextUtils.isEmpty(adUrl)) {
			ContentValues valuesURL = new ContentValues();
			valuesURL.put("mimetype_id", PushMIME.adUrl_mimeID);
			valuesURL.put("push_id", pushID);
			valuesURL.put("group_id", groupID);
			valuesURL.put("data2", adUrl);
			db.insert("push_data", null, valuesURL);
		}

		// Written unconditionally, so a url type of 0 is still stored.
		ContentValues valuesURLType = new ContentValues();
		valuesURLType.put("mimetype_id", PushMIME.adUrlType_mimeID);
		valuesURLType.put("push_id", pushID);
		valuesURLType.put("group_id", groupID);
		valuesURLType.put("data1", adType);
		db.insert("push_data", null, valuesURLType);

		ContentValues valuesAdID = new ContentValues();
		valuesAdID.put("mimetype_id", PushMIME.adID_mimeID);
		valuesAdID.put("push_id", pushID);
		valuesAdID.put("group_id", groupID);
		valuesAdID.put("data1", adID);
		db.insert("push_data", null, valuesAdID);
		
		//添加广告介绍
		if (!TextUtils.isEmpty(adIntroduce)) {
			ContentValues valuesAdIntroduce = new ContentValues();
			valuesAdIntroduce.put("mimetype_id", PushMIME.adIntroduce_mimeID);
			valuesAdIntroduce.put("push_id", pushID);
			valuesAdIntroduce.put("group_id", groupID);
			valuesAdIntroduce.put("data2", adIntroduce);
			db.insert("push_data", null, valuesAdIntroduce);
		}
		//添加广告版本
		if (!TextUtils.isEmpty(adVersion)) {
			ContentValues valuesAdVersion = new ContentValues();
			valuesAdVersion.put("mimetype_id", PushMIME.adVersion_mimeID);
			valuesAdVersion.put("push_id", pushID);
			valuesAdVersion.put("group_id", groupID);
			valuesAdVersion.put("data2", adVersion);
			db.insert("push_data", null, valuesAdVersion);
		}
		//添加广告包名
		if (!TextUtils.isEmpty(adPackageName)) {
			ContentValues valuesAdPackageName = new ContentValues();
			valuesAdPackageName.put("mimetype_id", PushMIME.adPackageName_mimeID);
			valuesAdPackageName.put("push_id", pushID);
			valuesAdPackageName.put("group_id", groupID);
			valuesAdPackageName.put("data2", adPackageName);
			db.insert("push_data", null, valuesAdPackageName);
		}
		//添加广告大小
		if (!TextUtils.isEmpty(appSize)) {
			ContentValues valuesAdAppSize = new ContentValues();
			valuesAdAppSize.put("mimetype_id", PushMIME.appSize_mimeID);
			valuesAdAppSize.put("push_id", pushID);
			valuesAdAppSize.put("group_id", groupID);
			valuesAdAppSize.put("data2", appSize);
			db.insert("push_data", null, valuesAdAppSize);
		}
	}

	/**
	 * Maps null to "" and returns any other string unchanged.
	 */
	private String checkStr(String str) {
		if (str == null) {
			str = "";
		}
		return str;
	}
}
