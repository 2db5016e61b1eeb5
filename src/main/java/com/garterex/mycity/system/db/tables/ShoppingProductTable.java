package com.garterex.mycity.system.db.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.garterex.mycity.application.MyCityApplication;
import com.garterex.mycity.system.db.CityDatabaseHelper;

import java.util.ArrayList;
import java.util.Date;

/**
 * Keeps a local list of product ids, each stamped with an end time near the start of the next day.
 * insertProduct adds an id, getProductIds reads them all, and deleteExpiredProducts purges rows
 * whose end time falls before a given instant. All three share the writable database opened in the
 * constructor.
 */
public class ShoppingProductTable {

	private SQLiteDatabase database;

	private String tableName = "shopping_product_table";

	// shopping_product_id, shopping_enquiry_end_time

	public ShoppingProductTable(Context context) {
		CityDatabaseHelper cityHelper = MyCityApplication.getDatabaseHelper(context);
		database = cityHelper.getWritableDatabase();
	}

	/**
	 * Moves one day ahead of now and sets the hour and minute to zero in the local time zone;
	 * called at 15:40, the hour and minute read 00:00 on the next day.
	 */
	private long getTomorrowMidnightMillis() {
		Date date = new Date(System.currentTimeMillis() + 1000 * 60 * 60 * 24);
		date.setHours(0);
		date.setMinutes(0);
		return date.getTime();
	}

	public final int deleteExpiredProducts(long endTime) {
		int count = 0;
		try {
			// Rows whose end time equals endTime survive because the comparison is strict; if an
			// exception is thrown, the method returns 0.
			count = database.delete(tableName, "shopping_enquiry_end_time < ? ", new String[] { String.valueOf(endTime) });
			Log.e(tableName, "deleteAddressessCount " + count);
		} catch (Exception e) {
			Log.e(tableName, "deleteAddressess()");
		}

		return count;

	}

	protected ContentValues createValues(String productId) {
		ContentValues values = new ContentValues();
		values.put("shopping_product_id", productId);
		values.put("shopping_enquiry_end_time", getTomorrowMidnightMillis());
		return values;

	}

	public ArrayList<String> getProductIds() {
		ArrayList<String> productsIDList = new ArrayList<String>();
		Cursor cursor = null;

		try {
			cursor = database.query(tableName, null, null, null, null, null, null);

			// An empty table skips the loop and returns an empty list; a query error does the same
			// after printing the trace.
			if (cursor.getCount() > 0) {

				cursor.moveToFirst();
				do {

					String pID = cursor.getString( cursor.getColumnIndex("shopping_product_id") );
					productsIDList.add(pID);

				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		return productsIDList;

	}

	protected final void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

	}

	public final Object insertProduct(String productId) {
		// Returns a boxed 1 when the insert call returns without throwing, otherwise -1.
		Object obj = -1;
		try {
			database.insert(tableName, null, createValues(productId));

			obj = 1;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(tableName, "insertData()", e);
		}

		return obj;

	}

}
