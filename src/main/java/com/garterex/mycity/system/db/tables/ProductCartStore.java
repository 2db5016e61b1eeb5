/*
 * Holds the shopping cart in product_cart_table, with one row per added product. insertCartItem
 * writes a row through buildValues. increaseQuantity adds to a stored quantity by first reading it
 * with getQuantity. deleteCartProduct and deleteAllCartItems remove rows. Readers return the whole
 * cart (getAllCartItems), one vendor's products (getCartProducts), a row count (getCartCount) or
 * the number of rows for a vendor and product pair (countCartItems). Quantities are stored as text
 * and read back as integers. Most methods catch their exceptions and fall back to 0, -1 or an
 * empty list; increaseQuantity, getCartCount and getQuantity let theirs reach the caller.
 */
package com.garterex.mycity.system.db.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.garterex.mycity.application.MyCityApplication;
import com.garterex.mycity.system.db.CityDatabaseHelper;
import com.garterex.mycity.system.db.model.CartProductModel;
import com.garterex.mycity.webservices.model.response.ShoppingCatalogInnerResponse;

import java.util.ArrayList;

public class ProductCartStore {
    private String tableName = "product_cart_table";
    private SQLiteDatabase db;
    /**
     * Kept so getCartCount and getQuantity can get a readable database alongside the writable db
     * field.
     */
    private CityDatabaseHelper helper;

    public ProductCartStore(Context context) {
        helper = MyCityApplication.getDatabaseHelper(context);
        db = helper.getWritableDatabase();
    }

    /**
     * Builds a single-column update for increaseQuantity; the quantity is passed as text.
     */
    protected ContentValues buildQuantityValues(String quantity) {
        ContentValues values = new ContentValues();
        values.put("cart_product_quantity", quantity);
        return values;
    }

    // cart_delivery_charges_id is accepted but not stored.
    protected ContentValues buildValues(String cart_product_id,
                                        String cart_product_code, String cart_product_description, String cart_product_rate,
                                        String cart_product_image_url, String cart_product_brand_id,
                                        String cart_product_service_id, String cart_mobile_no,
                                        String cart_vendor_id, String cart_vendor_name, String cart_is_pay_online,
                                        String cart_delivery_charges_id,
                                        String cart_sub_cat, String cart_about_us, String cart_product_quantity,
                                        String cart_product_name, boolean isCod) {
        // isCod is stored as 1 or 0 in cart_vendor_is_cod, and getAllCartItems turns it back into
        // a boolean by comparing with 1.
        ContentValues values = new ContentValues();

        values.put("cart_vendor_id", cart_vendor_id);
        values.put("cart_product_code", cart_product_code);
        values.put("cart_product_description", cart_product_description);
        values.put("cart_product_rate", cart_product_rate);
        values.put("cart_product_code", cart_product_code);
        values.put("cart_product_image_url", cart_product_image_url);
        values.put("cart_product_brand_id", cart_product_brand_id);
        values.put("cart_product_service_id", cart_product_service_id);
        values.put("cart_mobile_no", cart_mobile_no);
        values.put("cart_vendor_name", cart_vendor_name);
        values.put("cart_is_pay_online", cart_is_pay_online);
        values.put("cart_sub_cat", cart_sub_cat);
        values.put("cart_about_us", cart_about_us);
        values.put("cart_product_code", cart_product_code);
        values.put("cart_product_id", cart_product_id);
        values.put("cart_product_quantity", cart_product_quantity);
        values.put("cart_product_name", cart_product_name);
        values.put("cart_vendor_is_cod", isCod?1:0);

        return values;
    }

    /**
     * Returns the number of rows holding both this vendor and this product, usually used to see
     * whether the product is already in the cart; the result is 0 when nothing matches or the
     * query throws.
     */
    public final int countCartItems(String vendorId,String productId) {
        int num = 0;

        try {
            System.out.println("print the query select * from product_cart_table where cart_vendor_id="+vendorId+" And cart_product_id="+productId);

            // Both ids are bound arguments, so quotes in them cannot change the SQL.
            Cursor cursor = db.rawQuery("select * from product_cart_table where cart_vendor_id=? And cart_product_id=?", new String[]{vendorId, productId});
            if (cursor.getCount() > 0) {

                num = cursor.getCount();
            }
            closeCursor(cursor);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e2) {
                Log.e(tableName, "deleteCatalogueProduct()");
            }
        }
        return num;
    }

        /**
         * Removes every row with this product id, whatever its vendor; returns 0 if the delete
         * throws.
         */
        public final int deleteCartProduct(String product_id) {
        int numRowsEffected = 0;

        try {

            numRowsEffected = db.delete(tableName, "cart_product_id = ? ", new String[]{String.valueOf(product_id)});

            Log.e(tableName, "deleteCatalogueProduct " + numRowsEffected);
        } catch (Exception e) {
            Log.e(tableName, "deleteCatalogueProduct()");
        }

        return numRowsEffected;
    }
    /**
     * Example: a stored quantity of 2 and userQuantity "3" give 5, written back as "5" to every
     * row with that product id. userQuantity must parse as an int and the product must already be
     * in the cart. Exceptions from here are not caught. The return value is the number of rows
     * updated.
     */
    public int increaseQuantity(String productId, String userQuantity)
    {
        int previousQuantity = getQuantity(productId);
        int finalQuantity = previousQuantity + Integer.parseInt(userQuantity);
        return db.update(tableName, buildQuantityValues(finalQuantity+""), "cart_product_id = ?", new String[]{productId});
    }
    /**
     * Returns 1 once the insert call completes and -1 if it throws; the row id that insert
     * produces is not kept.
     */
    public final Object insertCartItem(String cart_product_id,
                                      String cart_product_code, String cart_product_description, String cart_product_rate,
                                      String cart_product_image_url, String cart_product_brand_id,
                                      String cart_product_service_id, String cart_mobile_no,
                                      String cart_vendor_id, String cart_vendor_name, String cart_is_pay_online,
                                      String cart_delivery_charges_id,
                                      String cart_sub_cat, String cart_about_us,
                                      String cart_product_quantity, String cart_product_name, boolean isCod) {
        int numRowsEffected = -1;

        try {
            db.insert(tableName, null, buildValues(cart_product_id, cart_product_code, cart_product_description, cart_product_rate, cart_product_image_url,
                    cart_product_brand_id, cart_product_service_id, cart_mobile_no, cart_vendor_id, cart_vendor_name, cart_is_pay_online,
                    cart_delivery_charges_id, cart_sub_cat, cart_about_us, cart_product_quantity, cart_product_name, isCod));

            numRowsEffected = 1;

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(tableName, "insertData()", e);
        }
        return numRowsEffected;
    }

    public ArrayList<ShoppingCatalogInnerResponse> getAllCartItems() {
        Cursor cursor = null;
        ArrayList<ShoppingCatalogInnerResponse> cid = new ArrayList<ShoppingCatalogInnerResponse>();
        try {

            // No selection, so every cart row from every vendor is returned.
            cursor =
                    db.query(tableName, null, null, null, null, null, null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                do {
                    ShoppingCatalogInnerResponse loc = new ShoppingCatalogInnerResponse();

                    // The quantity stored as text is read as an int, so "5" becomes 5.
                    loc.setQuantity(cursor.getInt(cursor.getColumnIndex("cart_product_quantity")));
                    loc.setVendorid(cursor.getString(cursor.getColumnIndex("cart_vendor_id")));
                    loc.setProductid(cursor.getString(cursor.getColumnIndex("cart_product_id")));
                    loc.setRate(cursor.getString(cursor.getColumnIndex("cart_product_rate")));
                    loc.setProdname(cursor.getString(cursor.getColumnIndex("cart_product_name")));
                    loc.setImageurl(cursor.getString(cursor.getColumnIndex("cart_product_image_url")));
                    // Turns the stored 1 or 0 back into the cash-on-delivery flag.
                    loc.setCod(cursor.getInt(cursor.getColumnIndex("cart_vendor_is_cod")) == 1);

                    cid.add(loc);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }

        return cid;
    }

    public ArrayList<CartProductModel> getCartProducts(String vendorId) {
        Cursor cursor = null;
        ArrayList<CartProductModel> cid = new ArrayList<CartProductModel>();
        try {

            System.out.println("print the query select * from product_cart_table where cart_vendor_id="+vendorId);

            // The vendor id is a bound argument, so only that vendor's products are returned.
            cursor = db.rawQuery("select * from product_cart_table where cart_vendor_id=?", new String[]{vendorId});

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                do {
                    CartProductModel cpm = new CartProductModel();

                    cpm.setVendorId(cursor.getString(cursor.getColumnIndex("cart_vendor_id")));
                    cpm.setProductId(cursor.getString(cursor.getColumnIndex("cart_product_id")));
                    // The quantity is read as an int and turned back into text, so "05" would come
                    // out as "5".
                    cpm.setUnit(cursor.getInt(cursor.getColumnIndex("cart_product_quantity")) + "");
                    cpm.setPrice(cursor.getString(cursor.getColumnIndex("cart_product_rate")));
                    cpm.setProductName(cursor.getString(cursor.getColumnIndex("cart_product_name")));

                    cid.add(cpm);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }

        return cid;
    }
    /**
     * count(*) always yields exactly one row, so moveToFirst and getInt(0) need no empty check;
     * the count covers every vendor.
     */
    public int getCartCount() {

        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select count(*) from product_cart_table", null);
        cursor.moveToFirst();
        int returnInt = cursor.getInt(0);
        cursor.close();

        return returnInt;

    }

    public final int deleteAllCartItems() {
        int numRowsEffected = 0;

        try {
            // A where clause of "1" matches every row, so the whole cart is cleared and the number
            // of rows removed is returned; 0 is returned if the delete throws.
            numRowsEffected = db.delete(tableName, "1", null);

        } catch (Exception e) {
            Log.e(tableName, "deleteAll()", e);
        }

        return numRowsEffected;
    }
    protected final void closeCursor(Cursor cursor) {

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
    /**
     * Returns the quantity of the first row with this product id; the product is expected to
     * already be in the cart.
     */
    public int getQuantity(String productID)
    {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query("product_cart_table", new String[]{"cart_product_quantity"},"cart_product_id=?",new String[]{productID},null,null,null,null);
        if(cursor!=null){
            cursor.moveToFirst();}
        try {
           return cursor.getInt(cursor.getColumnIndex("cart_product_quantity"));
        } finally {
            closeCursor(cursor);
        }


    }
}
