package com.garterex.mycity.system.db.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.garterex.mycity.application.MyCityApplication;
import com.garterex.mycity.system.db.CityDatabaseHelper;
import com.garterex.mycity.webservices.model.response.MessageComposeVendorListResponse;

import java.util.ArrayList;

/**
 * Caches a vendor list locally, one row per vendor holding its id, icon and name. insertAll stores
 * a list of response beans one at a time through insertVendor. getVendors rebuilds a bean from
 * every row, deleteAll clears the table and getRowCount counts the rows. All methods share the
 * writable database that the constructor opens.
 */
public class VendorListTable {

	protected SQLiteDatabase database;
	
	protected String tableName = "vendor_list_table";

	public VendorListTable(Context context) {
		CityDatabaseHelper cityHelper = MyCityApplication.getDatabaseHelper(context);
		database = cityHelper.getWritableDatabase();
		// The helper's onCreate runs against the open database on every construction, not only
		// when the database is first created.
		cityHelper.onCreate(database);
	}

	public final int insertAll(ArrayList<MessageComposeVendorListResponse> composeVendorListResponseList) {
		int size = 0;
		for (MessageComposeVendorListResponse dataBean : composeVendorListResponseList) {

			Object obj = insertVendor(dataBean);
			// The cast holds because insertVendor returns an autoboxed Integer, either 1 or -1.
			// For three vendors where one insert throws, size ends at 2.
			if ((Integer) obj == 1) {
				size++;
			}

		}
		return size;

	}

	/**
	 * Maps the bean's id, icon and name onto the same three column names that getVendors reads
	 * back.
	 */
	protected ContentValues createValues(MessageComposeVendorListResponse dataBean) {
		ContentValues  values = new ContentValues();

		values.put("vendor_list_vendor_id", dataBean.getVendorid());
		values.put("vendor_list_vendor_icon",dataBean.getVendoricon());
		values.put("vendor_list_vendor_name", dataBean.getVendorname());

		return values;

	}

	public ArrayList<MessageComposeVendorListResponse> getVendors() {
		ArrayList<MessageComposeVendorListResponse> userList = new ArrayList<MessageComposeVendorListResponse>();
		Cursor cursor = null;

		try {
			cursor = database.query(tableName, null, null, null, null, null, null);
			// An empty table and a query error both yield an empty list, and the cursor is closed
			// in finally either way.
			if (cursor.getCount() > 0) {

				cursor.moveToFirst();
				do {

					MessageComposeVendorListResponse bean = new MessageComposeVendorListResponse();
					bean.setVendorid(cursor.getString(cursor.getColumnIndex("vendor_list_vendor_id")));
					bean.setVendoricon(cursor.getString(cursor.getColumnIndex("vendor_list_vendor_icon")));
					bean.setVendorname(cursor.getString(cursor.getColumnIndex("vendor_list_vendor_name")));
					userList.add(bean);

				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		return userList;

	}

	protected final void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

	}

	public final int deleteAll() {
		int size = 0;
		try {
			// A where clause of "1" matches every row, so the returned count is the number of rows
			// removed; if an exception is thrown, it stays 0.
			size = database.delete(tableName, "1", null);
		} catch (Exception e) {
			Log.e(tableName, "deleteAll()", e);
		}

		return size;
	}

	public final Object insertVendor(MessageComposeVendorListResponse response) {
		Object obj = -1;
		try {
			database.insert(tableName, null, createValues(response));

			obj = 1;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(tableName, "insertData()", e);
		}

		return obj;

	}

	public final int getRowCount() {

		// Stays -1 if the query throws or returns no row, which sets a failure apart from an empty
		// table, since an empty table yields 0.
		int rowsCount = -1;
		Cursor cursor = null;
		String sql = "select count(*) as rowsCount  from " + tableName;
		try {

			cursor = database.rawQuery(sql, null);
			if (cursor.moveToNext()) {

				rowsCount = cursor.getInt(cursor.getColumnIndex("rowsCount"));
			}

		} catch (Exception e) {
			Log.e(tableName, "getRowsCount()", e);
		} finally {

			closeCursor(cursor);
		}

		return rowsCount;
	}
}
