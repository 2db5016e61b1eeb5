/*
 * Resets the local database to its freshly created state.
 */
package com.garterex.mycity.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.garterex.mycity.application.MyCityApplication;
import com.garterex.mycity.system.db.CityDatabaseHelper;
import com.garterex.mycity.system.db.DbSchema;

public class DbUtils {

    /**
     * Drops every table, the cart too (DbSchema.dropTableStatements leaves it out), and creates them again empty.
     */
    public static void deleteAllTables(Context context) {
        CityDatabaseHelper helper = MyCityApplication.getDatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Drops come first, so onCreate then builds every table anew with no rows.
        for (String statement : DbSchema.dropTableStatements) {
            db.execSQL(statement);
        }
        db.execSQL("DROP TABLE IF EXISTS product_cart_table;");
        // Rebuilds the schema on the same writable connection.
        helper.onCreate(db);
    }
}
