/*
 * Keeps a local SQLite queue of vendor ad requests in ads_upload_table. The writable database is
 * fetched once in the constructor. insertAd turns a request into a row through buildValues.
 * updateAdStatus2 and deleteAd2 find a row by ad_db_id, and getAllAds reads back every row whose
 * ad_status is not 0, carrying ad_db_id over as the request's unique id. Each method catches and
 * logs its own exceptions, so callers get 0, -1 or an empty list instead of an exception.
 */
package com.garterex.mycity.system.db.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.garterex.mycity.application.MyCityApplication;
import com.garterex.mycity.webservices.model.request.VendorAdsAddDeleteRequest;

import java.util.ArrayList;

public class AdUploadStore {
    /**
     * Names the table in every query and doubles as the log tag.
     */
    protected String tableName = "ads_upload_table";
    protected SQLiteDatabase db;

    public AdUploadStore(Context context) {
        // Every method below shares this one handle.
        db = MyCityApplication.getDatabaseHelper(context).getWritableDatabase();
    }

    /**
     * ad_db_id is not put here, so its value comes from the table; getAllAds reads it back as the
     * unique id the update and delete methods match on.
     */
    protected ContentValues buildValues(VendorAdsAddDeleteRequest ad) {
        ContentValues values = new ContentValues();
        values.put("ad_vendor_id", ad.getVendorid());
        values.put("ad_name", ad.getAdname());
        values.put("ad_epoints", ad.getEpoints());
        values.put("ad_file_type", ad.getFiletype());
        values.put("ad_file_path", ad.getFilePath());
        values.put("ad_status", ad.getStatus());
        values.put("ad_type", ad.getAdType());

        return values;
    }

    public final int deleteAd2(long i) {
        // Stays 0 when the delete throws, the same result as when no row has that id.
        int numRowsEffected = 0;

        try {
            numRowsEffected = db.delete(tableName, "ad_db_id = ? ", new String[]{String.valueOf(i)});
            Log.e(tableName, "deleteAd " + numRowsEffected);
        } catch (Exception e) {
            Log.e(tableName, "deleteAd()");
        }
        return numRowsEffected;
    }

     public final int updateAdStatus2(long ugvid, int status) {
        // Starts at -1 so a thrown error can be told apart from 0, which means no row had that
        // ad_db_id.
        int numRowsEffected = -1;
        try {
            ContentValues vl = new ContentValues();
            vl.put("ad_status", status);
            numRowsEffected = db.update(tableName, vl, "ad_db_id = ? ", new String[]{String.valueOf(ugvid)});
            Log.e(tableName, "rowsEffected: " + numRowsEffected);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(tableName, "updateAdStatus()");
        }
        return numRowsEffected;
    }

    // Returns the new row id as a Long, or an Integer -1 on failure.
    public final Object insertAd(VendorAdsAddDeleteRequest ad) {
        Number numRowsEffected;

        try {
            numRowsEffected = db.insert(tableName, null, buildValues(ad));

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(tableName, "insertData()", e);
            numRowsEffected = -1;
        }
        return numRowsEffected;
    }

    public ArrayList<VendorAdsAddDeleteRequest> getAllAds() {
        Cursor cursor = null;
        ArrayList<VendorAdsAddDeleteRequest> cid = new ArrayList<VendorAdsAddDeleteRequest>();
        try {
            // Binding "0" to 'ad_status != ?' leaves out rows that updateAdStatus2 has set to
            // status 0.
            cursor =
                    db.query(tableName, null, "ad_status != ? ", new String[]{String.valueOf(0)}, null, null, null);

            // The count check stops the do/while from reading an empty cursor; with no matching
            // rows an empty list is returned.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                do {
                    VendorAdsAddDeleteRequest ad = new VendorAdsAddDeleteRequest();

                    ad.setUniqueId(cursor.getLong(cursor.getColumnIndex("ad_db_id")));
                    ad.setVendorid(cursor.getString(cursor.getColumnIndex("ad_vendor_id")));
                    ad.setAdname(cursor.getString(cursor.getColumnIndex("ad_name")));
                    ad.setEpoints(cursor.getString(cursor.getColumnIndex("ad_epoints")));
                    ad.setFiletype(cursor.getString(cursor.getColumnIndex("ad_file_type")));
                    ad.setFilePath(cursor.getString(cursor.getColumnIndex("ad_file_path")));
                    ad.setStatus(cursor.getInt(cursor.getColumnIndex("ad_status")));
                    ad.setAdType(cursor.getInt(cursor.getColumnIndex("ad_type")));

                    cid.add(ad);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after an exception too, so the cursor is closed and any ads built before the
            // failure are still returned.
            closeCursor(cursor);
        }
        return cid;
    }

    protected final void closeCursor(Cursor cursor) {

        // The null check covers a query that threw before the cursor was assigned.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
