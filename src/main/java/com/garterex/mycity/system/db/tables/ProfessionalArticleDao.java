/*
 * Records article ids in one SQLite table and lists the stored ids back. Each id is stamped with
 * an end time computed the same way as in EarnPointDao. Only the id column is read back; the end
 * time is written but not used by the methods here.
 */
package com.garterex.mycity.system.db.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.garterex.mycity.application.MyCityApplication;

import java.util.ArrayList;
import java.util.Date;

public class ProfessionalArticleDao {

	private String tableName;
	private SQLiteDatabase db;

	public ProfessionalArticleDao(Context context) {
		tableName = "professional_article_table";
		db = MyCityApplication.getDatabaseHelper(context).getWritableDatabase();
	}

	// One day ahead, with hours and minutes cleared
	private long getEndTime() {
		// 86400000 ms is 24 hours; the setters below use the local time zone and leave seconds and
		// milliseconds unchanged.
		Date date = new Date(System.currentTimeMillis() + 86400000L);

		date.setHours(0);
		date.setMinutes(0);

		return date.getTime();
	}

	protected ContentValues toContentValues(String articleID) {

		ContentValues values = new ContentValues();

		values.put("professional_article_id", articleID);
		values.put("professional_article_end_time", getEndTime());

		return values;

	}

	/**
	 * Returns the ids in SQLite's default order, or an empty list when the table is empty or the
	 * query throws.
	 */
	public ArrayList<String> getArticleIds() {

		ArrayList<String> modelList = new ArrayList<String>();

		Cursor csr = null;
		try {

			csr = db.query(tableName, null, null, null, null, null, null);

			if (csr.getCount() > 0) {
				csr.moveToFirst();
				do {
					modelList.add(csr.getString(csr.getColumnIndex("professional_article_id")));
				} while (csr.moveToNext());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			closeCursor(csr);
		}

		return modelList;
	}

	protected final void closeCursor(Cursor csr) {
		if (csr != null && !csr.isClosed()) {
			csr.close();
		}
	}

	/**
	 * Returns a boxed Integer: 1 if db.insert did not throw and -1 if it did.
	 */
	public final Object insert(String articleID) {

		int isInserted = -1;
		try {
			db.insert(tableName, null, toContentValues(articleID));
			isInserted = 1;
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(tableName, "insertData()", ex);
		}

		return isInserted;
	}

}
