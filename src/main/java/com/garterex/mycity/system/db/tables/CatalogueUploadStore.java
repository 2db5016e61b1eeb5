/*
 * Keeps vendor catalogue add, edit and delete requests in catalogue_upload_table as a local queue.
 * Requests are written through buildValues by insertCatalogueProduct, which returns the new row
 * id. getAllCatalogueRequests returns every row whose catalogue_status is not 0, with catalogue_id
 * as the unique id. updateProductUploadStatus changes a row's status, matching either the local id
 * or the product id depending on the action. deleteSentProducts then removes the status-0 rows, so
 * status 0 is the value that takes a row out of every read and, later, out of the table.
 */
package com.garterex.mycity.system.db.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.garterex.mycity.application.MyCityApplication;
import com.garterex.mycity.webservices.model.request.VendorCatalogueAddEditDeleteRequest;

import java.util.ArrayList;

public class CatalogueUploadStore {
    protected String tableName = "catalogue_upload_table";
    private Context context;
    protected SQLiteDatabase db;

    public CatalogueUploadStore(Context context) {
        // Every method shares this writable handle.
        db = MyCityApplication.getDatabaseHelper(context).getWritableDatabase();
        this.context = context;
    }

    /**
     * catalogue_id is not put here, so its value comes from the table; it is the id
     * deleteCatalogueProduct2 and the "add" case of updateProductUploadStatus match on.
     */
    protected ContentValues buildValues(VendorCatalogueAddEditDeleteRequest product) {
        ContentValues values = new ContentValues();
        values.put("catalogue_vendor_id", product.getVendorid());
        values.put("catalogue_prod_name", product.getProductname());
        values.put("catalogue_prod_id", product.getProductid());
        values.put("catalogue_prod_desc", product.getProductdesc());
        values.put("catalogue_qty", product.getQtyperunit());
        values.put("catalogue_rate", product.getUnitrate());
        values.put("catalogue_category_id", product.getCategoryid());
        values.put("catalogue_brand_id", product.getBrandid());
        values.put("catalogue_active_status", product.getActivestatus());
        values.put("catalogue_file_type", product.getFiletype());
        values.put("catalogue_is_file_update", product.getIsfileupdate());
        values.put("catalogue_action", product.getAction());
        values.put("catalogue_status", product.getStatus());
        values.put("catalogue_file_path", product.getFilePath());

        return values;
    }

    public final int deleteCatalogueProduct2(long catalogueId) {
        // Stays 0 when the delete throws, so a failure looks the same as no matching row.
        int numRowsEffected = 0;

        try {

            numRowsEffected = db.delete(tableName, "catalogue_id = ? ", new String[]{String.valueOf(catalogueId)});

            Log.e(tableName, "deleteCatalogueProduct " + numRowsEffected);
        } catch (Exception e) {
            Log.e(tableName, "deleteCatalogueProduct()");
        }

        return numRowsEffected;
    }

    public final int updateProductUploadStatus(long ugvid, int status, String action) {
        // -1 marks a thrown error; 0 means the id matched nothing.
        int numRowsEffected = -1;
        try {
            // Newly added products are matched by local row id, others by product id.
            String id = "catalogue_id";

            // Example: action "add" with ugvid 12 updates the row whose catalogue_id is 12, while
            // "edit" with 12 updates every row whose catalogue_prod_id is "12". A null action
            // throws here, and the catch makes the method return -1.
            if (!action.equals("add")) {
                id = "catalogue_prod_id";
            }

            ContentValues vl = new ContentValues();
            vl.put("catalogue_status", status);
            // Only one of the two fixed column names above is joined into the clause; the id
            // itself is passed as a bound argument.
            numRowsEffected = db.update(tableName, vl, id + " = ? ", new String[]{String.valueOf(ugvid)});
            Log.e(tableName, "rowsEffected: " + numRowsEffected);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(tableName, "updateProductAsUploaded()");
        }
        return numRowsEffected;
    }

    // Returns the new row id, or -1 on failure.
    public final long insertCatalogueProduct(VendorCatalogueAddEditDeleteRequest ugm) {
        long numRowsEffected;

        try {
            numRowsEffected = db.insert(tableName, null, buildValues(ugm));

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(tableName, "insertData()", e);
            numRowsEffected = -1;
        }
        return numRowsEffected;
    }

    public ArrayList<VendorCatalogueAddEditDeleteRequest> getAllCatalogueRequests() {
        Cursor cursor = null;
        ArrayList<VendorCatalogueAddEditDeleteRequest> cid = new ArrayList<VendorCatalogueAddEditDeleteRequest>();
        try {
            // Binding "0" leaves out rows already set to status 0, the same rows
            // deleteSentProducts removes.
            cursor =
                    db.query(tableName, null, "catalogue_status != ? ", new String[]{String.valueOf(0)}, null, null, null);

            // The count check keeps the do/while off an empty cursor, so no matching rows gives an
            // empty list.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                do {
                    VendorCatalogueAddEditDeleteRequest req = new VendorCatalogueAddEditDeleteRequest();

                    req.setVendorid(cursor.getString(cursor.getColumnIndex("catalogue_vendor_id")));
                    req.setProductname(cursor.getString(cursor.getColumnIndex("catalogue_prod_name")));
                    req.setProductid(cursor.getString(cursor.getColumnIndex("catalogue_prod_id")));
                    req.setProductdesc(cursor.getString(cursor.getColumnIndex("catalogue_prod_desc")));
                    req.setQtyperunit(cursor.getString(cursor.getColumnIndex("catalogue_qty")));
                    req.setUnitrate(cursor.getString(cursor.getColumnIndex("catalogue_rate")));
                    req.setCategoryid(cursor.getString(cursor.getColumnIndex("catalogue_category_id")));
                    req.setBrandid(cursor.getString(cursor.getColumnIndex("catalogue_brand_id")));
                    req.setActivestatus(cursor.getString(cursor.getColumnIndex("catalogue_active_status")));
                    req.setFiletype(cursor.getString(cursor.getColumnIndex("catalogue_file_type")));
                    req.setIsfileupdate(cursor.getString(cursor.getColumnIndex("catalogue_is_file_update")));
                    req.setAction(cursor.getString(cursor.getColumnIndex("catalogue_action")));
                    req.setStatus(cursor.getInt(cursor.getColumnIndex("catalogue_status")));
                    req.setFilePath(cursor.getString(cursor.getColumnIndex("catalogue_file_path")));
                    // Carries the local row id so the caller can later pass it back to
                    // deleteCatalogueProduct2 or to updateProductUploadStatus with action "add".
                    req.setUniqueId(cursor.getLong(cursor.getColumnIndex("catalogue_id")));

                    cid.add(req);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after an exception too, so the cursor is closed and requests read before the
            // failure are still returned.
            closeCursor(cursor);
        }
        return cid;
    }

    /**
     * Removes every row at status 0, the complement of what getAllCatalogueRequests returns; it
     * yields 0 if the delete throws.
     */
    public final int deleteSentProducts() {
        int numRowsEffected = 0;

        try {
            numRowsEffected = db.delete(tableName, "catalogue_status = ? ", new String[]{String.valueOf(0)});
            Log.e(tableName, "deleteCatalogueProduct " + numRowsEffected);
        } catch (Exception e) {
            Log.e(tableName, "deleteCatalogueProduct()");
        }

        return numRowsEffected;
    }

    protected final void closeCursor(Cursor cursor) {

        // The null check covers a query that threw before the cursor was assigned.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

}
