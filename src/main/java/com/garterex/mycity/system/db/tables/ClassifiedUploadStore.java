/*
 * Stores classified posts in classified_upload_table so the user's own pending posts can be listed
 * for a category. insertClassified stamps each row with the current time and status 1.
 * updateClassifiedStatus changes a row's status by classified_unique_id, and deleteAllClassifieds
 * empties the table. getUnsentClassifieds turns each row of a category whose status is not 0 into
 * a Classifieds item: it derives a heading from the file type, formats the stored time and fills
 * in the sender and the phone number from preferences.
 */
package com.garterex.mycity.system.db.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.garterex.mycity.application.MyCityApplication;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.webservices.model.request.PostClassifiedRequest;
import com.garterex.mycity.webservices.model.response.Classifieds;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ClassifiedUploadStore {
    protected String tableName = "classified_upload_table";
    protected SQLiteDatabase db;
    /**
     * Needed by getUnsentClassifieds to read the phone number from preferences.
     */
    private Context context;

    public ClassifiedUploadStore(Context context) {
        db = MyCityApplication.getDatabaseHelper(context).getWritableDatabase();
        this.context = context;
    }

    /**
     * Only category, description and file type come from the request; the upload time is the
     * current epoch milliseconds, and status 1 makes the new row appear in getUnsentClassifieds at
     * once. classified_file_path is not written here.
     */
    protected ContentValues buildValues(PostClassifiedRequest classified) {
        ContentValues values = new ContentValues();
        values.put("classified_cat_id", classified.getCatid());
        values.put("classified_desc", classified.getDesc());
        values.put("classified_file_type", classified.getFiletype());
        values.put("classified_upload_time", System.currentTimeMillis());
        values.put("classified_upload_status", 1);

        return values;
    }

    public final int deleteAllClassifieds() {
        int numRowsEffected = 0;

        try {
            // A where clause of "1" is true for every row, so all rows are removed and their count
            // is returned; 0 is returned if the delete throws.
            numRowsEffected = db.delete(tableName, "1", null);

        } catch (Exception e) {
            Log.e(tableName, "deleteAll()", e);
        }

        return numRowsEffected;
    }

    public final int updateClassifiedStatus(long ugvid, int status) {
        // -1 marks a thrown error; 0 means no row had that classified_unique_id.
        int numRowsEffected = -1;
        try {
            ContentValues vl = new ContentValues();
            vl.put("classified_upload_status", status);
            numRowsEffected = db.update(tableName, vl, "classified_unique_id = ? ", new String[]{String.valueOf(ugvid)});
            Log.e(tableName, "rowsEffected: " + numRowsEffected);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(tableName, "updateProductAsUploaded()");
        }

        return numRowsEffected;
    }

    // Returns the new row id, or -1 on failure.
    public final long insertClassified(PostClassifiedRequest classified) {
        long numRowsEffected;

        try {
            numRowsEffected = db.insert(tableName, null, buildValues(classified));

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(tableName, "insertData()", e);
            numRowsEffected = -1;
        }
        return numRowsEffected;
    }

    public ArrayList<Classifieds> getUnsentClassifieds(String catId) {
        Cursor cursor = null;
        ArrayList<Classifieds> list = new ArrayList<Classifieds>();
        try {
            // The category is a bound argument; rows whose status is 0 are excluded.
            String query = "Select * from " + tableName + " Where classified_upload_status != '0' AND classified_cat_id = ?;";

            Log.i(tableName, "getAllUnsentClassifieds query ----- " + query);
            cursor = db.rawQuery(query, new String[]{catId});

            // The count check keeps the do/while off an empty cursor, so a category with no
            // pending rows gives an empty list.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                do {
                    Classifieds classifieds = new Classifieds();
                    classifieds.setId(cursor.getString(cursor.getColumnIndex("classified_unique_id")));
                    classifieds.setClassdesc(cursor.getString(cursor.getColumnIndex("classified_desc")));
                    classifieds.setFilepath(cursor.getString(cursor.getColumnIndex("classified_file_path")));
                    String type = cursor.getString(cursor.getColumnIndex("classified_file_type"));
                    classifieds.setFiletype(type);
                    classifieds.setClasshead(type.equals("P") ? "Pdf" : type.equals("V") ? "Video" : type.equals("I") ? "Image" : "Text");
                    // The stored milliseconds are shown as "yyyy-MM-dd HH:mm" in the device's
                    // default time zone.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    long uploadTime = cursor.getLong(cursor.getColumnIndex("classified_upload_time"));
                    String rectimestamp = simpleDateFormat.format(new Date(uploadTime));
                    classifieds.setRectimestamp(rectimestamp);
                    // Every row is reported as sent by "Me", with the user id taken from the phone
                    // number in preferences.
                    classifieds.setSendername("Me");
                    int status = cursor.getInt(cursor.getColumnIndex("classified_upload_status"));
                    classifieds.setStatus(status);
                    classifieds.setUserid(AppPreferences.getPhoneNumber(context));

                    list.add(classifieds);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after an exception too, so the cursor is closed before the partial or empty
            // list is returned.
            closeCursor(cursor);
        }

        return list;
    }

    protected final void closeCursor(Cursor cursor) {

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
