/*
 * Stores earn-point offers received as EarnPointResponse objects in one SQLite table and reads
 * them back as new objects. Each row is stamped at insert time with an end time of about a day
 * ahead. deleteExpired later removes rows whose end time is before a clock value the caller passes
 * in. markViewed sets the viewed flag on the rows of one ad id. Database errors are caught inside
 * the methods and reported through return values rather than thrown.
 */
package com.garterex.mycity.system.db.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.garterex.mycity.application.MyCityApplication;
import com.garterex.mycity.webservices.model.response.EarnPointResponse;

import java.util.ArrayList;
import java.util.Date;

public class EarnPointDao {

	protected String tableName;
	protected SQLiteDatabase db;

	public EarnPointDao(Context context) {
		tableName = "earn_point_table";
		// The handle comes from the application's shared helper and is kept for the life of this
		// object; no method here closes it.
		db = MyCityApplication.getDatabaseHelper(context).getWritableDatabase();
	}

	/**
	 * currentTime must be in epoch milliseconds to match the values getEndTime stores, so a row
	 * stamped tomorrow 00:00:xx survives until that instant passes. Returns 0 both when nothing
	 * expired and when the delete throws.
	 */
	public final int deleteExpired(long currentTime) {

		int deletedCount = 0;

		try {
			String selection = "earn_point_end_time < ? ";

			String[] selectionArgs = { String.valueOf(currentTime) };

			deletedCount = db.delete(tableName, selection, selectionArgs);
			Log.e(tableName, "deleteAddressessCount " + deletedCount);

		} catch (Exception e) {
			Log.e(tableName, "deleteAddressess()");
		}

		return deletedCount;
	}

	/**
	 * Sets the viewed flag to 1 on every row with this ad id, so all copies of one ad are marked
	 * together; returns the number of rows changed, or -1 if the update threw.
	 */
	public final int markViewed(String addID) {

		int rowsEffected = -1;

		try {
			ContentValues values = new ContentValues();
			values.put("earn_point_is_viewed", 1);

			String clause = "earn_point_add_id = ? ";
			String[] args = { addID };

			rowsEffected = db.update(tableName, values, clause, args);
			Log.e(tableName, "rowsEffected: " + rowsEffected);

		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(tableName, "updateIsViewed()");
		}

		return rowsEffected;
	}

	/**
	 * Counts only the inserts that reported 1, so for three models where one insert throws the
	 * result is 2; an empty list gives 0, and a null list throws here because nothing checks it.
	 */
	public final int insertAll(ArrayList<EarnPointResponse> responses) {
		int counter = 0;
		for (EarnPointResponse model : responses) {
			// insert is declared as Object but always returns a boxed Integer, which is why this
			// cast holds.
			int status = (Integer) insert(model);
			if (status == 1) {
				counter += 1;
			}
		}
		return counter;
	}

	// One day ahead, with hours and minutes cleared
	private long getEndTime() {
		// Adds 24 hours in milliseconds to now; the Date setters below work in the device's local
		// time zone.
		Date date = new Date(System.currentTimeMillis() + 86400000L);

		// Seconds and milliseconds are left as they are, so at 14:37:25.500 local time the stored
		// value is tomorrow at 00:00:25.500.
		date.setHours(0);
		date.setMinutes(0);

		return date.getTime();
	}

	protected ContentValues toContentValues(EarnPointResponse model) {

		ContentValues values = new ContentValues();

		values.put("earn_point_add_id", model.getAddid());
		values.put("earn_point_vendor_name", model.getVendornm());
		values.put("earn_point_add_type", model.getAddtype());
		values.put("earn_point_points", model.getPoints());
		values.put("earn_point_url", model.getUrl());
		values.put("earn_point_is_viewed", model.getIsViewed());
		values.put("earn_point_vendor_id", model.getVendorid());
		// The end time is taken from the clock when the row is written, not from the response, so
		// expiry depends on when the offer was stored.
		values.put("earn_point_end_time", getEndTime());
		values.put("earn_point_is_facebook", model.getFshare());
		values.put("earn_point_fb_point", model.getFbepoints());
		values.put("earn_point_web_url", model.getLinkurl());

		return values;

	}

	public ArrayList<EarnPointResponse> getAll() {

		ArrayList<EarnPointResponse> modelList = new ArrayList<EarnPointResponse>();

		Cursor csr = null;
		try {

			// No selection or order is given, so every row comes back in SQLite's default order.
			csr = db.query(tableName, null, null, null, null, null, null);

			// The stored end time is not read back, so the models returned here carry no expiry.
			if (csr.getCount() > 0) {
				csr.moveToFirst();
				do {
					EarnPointResponse model = new EarnPointResponse();

					model.setAddid(csr.getString(csr.getColumnIndex("earn_point_add_id")));
					model.setVendornm(csr.getString(csr.getColumnIndex("earn_point_vendor_name")));
					model.setAddtype(csr.getString(csr.getColumnIndex("earn_point_add_type")));
					model.setPoints(csr.getString(csr.getColumnIndex("earn_point_points")));
					model.setUrl(csr.getString(csr.getColumnIndex("earn_point_url")));
					model.setIsViewed(csr.getInt(csr.getColumnIndex("earn_point_is_viewed")));
					model.setVendorid(csr.getString(csr.getColumnIndex("earn_point_vendor_id")));
					model.setFshare((csr.getString(csr.getColumnIndex("earn_point_is_facebook"))));
					model.setFbepoints((csr.getString(csr.getColumnIndex("earn_point_fb_point"))));
					model.setLinkurl((csr.getString(csr.getColumnIndex("earn_point_web_url"))));
					modelList.add(model);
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

	public final int deleteAll() {
		int deletedRows = 0;
		try {
			// Passing "1" rather than null as the where clause makes SQLite report the real number
			// of deleted rows.
			String selection = "1";

			deletedRows = db.delete(tableName, selection, null);

		} catch (Exception ex) {
			Log.e(tableName, "deleteAll()", ex);
		}

		return deletedRows;
	}

	/**
	 * The result is 1 whenever db.insert returns without throwing, and -1 otherwise. The row id
	 * that db.insert returns is ignored, and that call returns -1 instead of throwing on many
	 * insert errors, so a 1 does not prove that a row was added.
	 */
	public final Object insert(EarnPointResponse model) {

		int isInserted = -1;
		try {
			db.insert(tableName, null, toContentValues(model));
			isInserted = 1;
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(tableName, "insertData()", ex);
		}

		return isInserted;
	}

	/**
	 * Returns the table's row count, which is 0 for an empty table, or -1 if the query failed.
	 */
	public final int getRowCount() {
		int rowsCount = -1;

		String rawQuery = "select count(*) as rowsCount  from " + tableName;

		Cursor csr = null;
		try {
			csr = db.rawQuery(rawQuery, null);
			if (csr.moveToNext()) {
				rowsCount = csr.getInt(csr.getColumnIndex("rowsCount"));
			}
		} catch (Exception ex) {
			Log.e(tableName, "getRowsCount()", ex);
		} finally {
			closeCursor(csr);
		}

		return rowsCount;
	}

}
