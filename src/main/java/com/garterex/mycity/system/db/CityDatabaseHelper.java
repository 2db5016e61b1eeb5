/*
 * Opens the SQLite database "myCityDb" at schema version 28 and builds every table from DbSchema
 * when it is first created. On upgrade it drops five tables and reruns all create statements;
 * because those use "if not exists", the other five tables keep their rows.
 */
package com.garterex.mycity.system.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class CityDatabaseHelper extends SQLiteOpenHelper {

	private String logTag = "MyCitySqliteOpenHelper";

	public CityDatabaseHelper(Context context) {
		// Raising 28 makes onUpgrade run for databases stored at any lower version.
		super(context, "myCityDb", null, 28);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(logTag, "Tables creation start." );
		for (int i = 0; i < DbSchema.createTableStatements.length; i++) {
			db.execSQL(DbSchema.createTableStatements[i]);
		}
		Log.i(logTag, "Tables creation end." );
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(logTag, "DB upgrade." );
		
		db.execSQL("DROP TABLE IF EXISTS catalogue_upload_table;");
		db.execSQL("DROP TABLE IF EXISTS ads_upload_table;");
		db.execSQL("DROP TABLE IF EXISTS earn_point_table;");
		db.execSQL("DROP TABLE IF EXISTS classified_upload_table;");
		db.execSQL("DROP TABLE IF EXISTS product_cart_table;");
		onCreate(db);
	}

}
