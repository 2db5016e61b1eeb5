/*
 * Keeps incoming notifications in one SQLite table and serves them either per sender or grouped by
 * sender. The viewed column works as an unread marker: insert sets it to 1 and markAsViewed sets
 * it to 0. Because of that, a SUM over the column, as used in getGroupedNotifications and the two
 * count methods, gives the number of rows not yet marked. Replies are recorded on the row by
 * saveReply. Rows are removed by sender, by message id or all at once. Database failures are
 * caught and turned into -1, 0 or an empty or partial list.
 */
package com.garterex.mycity.system.db.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.garterex.mycity.application.MyCityApplication;
import com.garterex.mycity.system.db.model.NotificationsModel;

import java.util.ArrayList;

public class NotificationDao {

    protected String tableName;
    protected SQLiteDatabase db;
    Context context;

    public NotificationDao(Context context) {
        tableName = "notification_table";
        // The handle comes from the application's shared helper and stays open for the life of
        // this object.
        db = MyCityApplication.getDatabaseHelper(context).getWritableDatabase();
        this.context = context;
    }

    /**
     * Sets the viewed column to 0 and records viewedTime on every row with this message id. That
     * drops those rows out of the SUM-based unread counts. Returns the number of rows changed, or
     * -1 if the update threw.
     */
    public final int markAsViewed(String msgID, long viewedTime) {
        int rowsEffected = -1;

        try {
            ContentValues values = new ContentValues();
            // 0 marks the row as read; new rows start at 1 in toContentValues.
            values.put("notification_is_viewed", 0);
            Log.e("updateAsViewed", "" + viewedTime);
            values.put("notification_viewed_time", viewedTime);

            String clause = "notification_msg_id = ? ";
            String[] args = { msgID };

            rowsEffected = db.update(tableName, values, clause, args);
            Log.e(tableName, "rowsEffected: " + rowsEffected);

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(tableName, "updateIsViewed()");
        }

        return rowsEffected;
    }

    /**
     * Marks every row with this message id as replied and stores the reply text, overwriting any
     * earlier reply. Returns the number of rows changed, or -1 if the update threw.
     */
    public final int saveReply(String msgID, String replyMessage) {
        int rowsEffected = -1;

        try {
            ContentValues values = new ContentValues();
            values.put("notification_is_replied", 1);
            values.put("notification_reply_message", replyMessage);

            String clause = "notification_msg_id = ? ";
            String[] args = { msgID };

            rowsEffected = db.update(tableName, values, clause, args);
            Log.e(tableName, "rowsEffected: " + rowsEffected);

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(tableName, "updateIsViewed()");
        }

        return rowsEffected;
    }

    /**
     * Only the sender, content and sponsor fields come from the model. The create time is taken
     * from the clock, and the view and reply state are always reset, so inserting a notification
     * again stores it as unread.
     */
    protected ContentValues toContentValues(NotificationsModel model) {

        ContentValues values = new ContentValues();

        values.put("notification_sender_name", model.getSenderName());
        values.put("notification_sender_id", model.getSenderID());
        values.put("notification_reply", model.getReply());
        values.put("notification_heading", model.getHeading());
        values.put("notification_message", model.getMessage());
        values.put("notification_message_type", model.getMessageType());
        values.put("notification_filepath", model.getFilePath());
        values.put("notification_validity", model.getValidity());
        values.put("notification_sender_icon", model.getSenderIcon());
        values.put("notification_msg_id", model.getMsgID());
        values.put("notification_ref_id", model.getRefID());
        values.put("notification_points", model.getPoints());
        // The create time is the insert time in epoch milliseconds; both listing queries sort by
        // it.
        values.put("notification_create_time", System.currentTimeMillis());
        values.put("notification_sponsered_by", model.getSponseredBy());
        values.put("notification_sponser_icon", model.getSponserIcon());
        // 1 counts as unread in the SUM queries, and the viewed time stays -1 until markAsViewed
        // sets it.
        values.put("notification_is_viewed", 1);
        values.put("notification_viewed_time", -1);
        values.put("notification_is_replied", 0);
        values.put("notification_reply_message", "");

        return values;
    }

    /**
     * Returns one model per sender, holding the sender's name, id, heading and icon plus the count
     * of unread rows in that sender's group. Message bodies and message ids are not filled in.
     */
    public ArrayList<NotificationsModel> getGroupedNotifications() {

        ArrayList<NotificationsModel> modelList = new ArrayList<NotificationsModel>();

        // The columns picked by * are not aggregated, so SQLite fills them from one row of each
        // group, and the DESC order uses that row's create time. For example, a sender with three
        // rows, two already marked viewed, gets notifyCount 1.
        String selectQuery = "SELECT *, " + "SUM(" + "notification_is_viewed" + ") AS "
                + "notifyCount" + " FROM " + tableName + " GROUP BY "
                + "notification_sender_id" + " ORDER BY " + "notification_create_time" + " DESC;";

        Log.e("selectQuery", "selectQuery: " + selectQuery);

        Cursor csr = null;
        try {
            csr = db.rawQuery(selectQuery, null);

            // getColumnIndexOrThrow throws if a column is missing, and the catch below then
            // returns the models built up to that point.
            if (csr.getCount() > 0) {
                csr.moveToFirst();
                do {
                    NotificationsModel model = new NotificationsModel();
                    model.setSenderName(csr.getString(csr
                            .getColumnIndexOrThrow("notification_sender_name")));
                    model.setSenderID(csr.getString(csr
                            .getColumnIndexOrThrow("notification_sender_id")));
                    model.setHeading(csr.getString(csr.getColumnIndexOrThrow("notification_heading")));

                    model.setSenderIcon(csr.getString(csr
                            .getColumnIndexOrThrow("notification_sender_icon")));

                    model.setNotificationCount(csr.getInt(csr.getColumnIndex("notifyCount")));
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

    /**
     * Returns every stored field for one sender, newest first by create time.
     */
    public ArrayList<NotificationsModel> getBySender(String senderID) {

        ArrayList<NotificationsModel> modelList = new ArrayList<NotificationsModel>();

        Cursor csr = null;
        try {

            String selection = "notification_sender_id = ? ";

            // String.valueOf turns a null senderID into the text "null", which is then matched
            // literally.
            String[] selectionArgs = { String.valueOf(senderID) };

            String order = "notification_create_time DESC";

            csr = db.query(tableName, null, selection, selectionArgs, null, null, order);

            if (csr.getCount() > 0) {
                csr.moveToFirst();
                do {
                    NotificationsModel model = new NotificationsModel();

                    model.setSenderName(csr.getString(csr
                            .getColumnIndex("notification_sender_name")));
                    model.setSenderID(csr.getString(csr.getColumnIndex("notification_sender_id")));
                    model.setReply(csr.getString(csr.getColumnIndex("notification_reply")));
                    model.setHeading(csr.getString(csr.getColumnIndex("notification_heading")));
                    model.setMessage(csr.getString(csr.getColumnIndex("notification_message")));

                    model.setMessageType(csr.getString(csr
                            .getColumnIndex("notification_message_type")));
                    model.setValidity(csr.getString(csr.getColumnIndex("notification_validity")));
                    model.setSenderIcon(csr.getString(csr
                            .getColumnIndex("notification_sender_icon")));
                    model.setMsgID(csr.getString(csr.getColumnIndex("notification_msg_id")));
                    model.setRefID(csr.getString(csr.getColumnIndex("notification_ref_id")));
                    model.setPoints(csr.getString(csr.getColumnIndex("notification_points")));
                    model.setSponseredBy(csr.getString(csr
                            .getColumnIndex("notification_sponsered_by")));
                    model.setSponserIcon(csr.getString(csr
                            .getColumnIndex("notification_sponser_icon")));

                    model.setIsViewed(csr.getInt(csr.getColumnIndex("notification_is_viewed")));
                    // A viewed time of -1 means markAsViewed has not run for this row since it was
                    // inserted.
                    model.setViewedTime(csr.getLong(csr.getColumnIndex("notification_viewed_time")));
                    model.setFilePath(csr.getString(csr.getColumnIndex("notification_filepath")));
                    model.setCreateTime(csr.getLong(csr.getColumnIndex("notification_create_time")));
                    model.setIsReplied(csr.getInt(csr.getColumnIndex("notification_is_replied")));
                    model.setReplyMessage(csr.getString(csr
                            .getColumnIndex("notification_reply_message")));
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

    /**
     * Sums the unread marker over the whole table and returns 0 if the query fails; when there are
     * no rows to add up, SUM yields SQL NULL rather than a number.
     */
    public int getUnviewedCount() {

        int rowsCount = 0;
        String query = "select SUM(" + "notification_is_viewed" + ") AS " + "notifyCount"
                + " from " + tableName;

        Cursor csr = null;
        try {
            csr = db.rawQuery(query, null);
            if (csr.moveToNext()) {
                rowsCount = csr.getInt(csr.getColumnIndex("notifyCount"));
            }
        } catch (Exception ex) {
            Log.e(tableName, "getUnViewdMessageNotificationsCount()", ex);
        } finally {
            closeCursor(csr);
        }
        return rowsCount;
    }

    /**
     * Gives the same count limited to one sender, with the id bound as a parameter so its text is
     * never spliced into the SQL.
     */
    public int getUnviewedCountBySender(String senderID) {
        int rowsCount = 0;
        String query = "select SUM(" + "notification_is_viewed" + ") AS " + "notifyCount"
                + " from " + tableName + " WHERE notification_sender_id = ?";

        Cursor csr = null;
        try {
            csr = db.rawQuery(query, new String[] { senderID });
            if (csr.moveToNext()) {
                rowsCount = csr.getInt(csr.getColumnIndex("notifyCount"));
            }
        } catch (Exception ex) {
            Log.e(tableName, "getUnViewdMessageNotificationsCount()", ex);
        } finally {
            closeCursor(csr);
        }
        return rowsCount;
    }

    /**
     * Returns a boxed Integer: 1 when db.insert returned without throwing and -1 when it threw.
     * The row id that db.insert returns is not looked at.
     */
    public final Object insert(NotificationsModel model) {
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

    public final int deleteAll() {
        int deletedRows = 0;
        try {
            // Passing "1" as the where clause makes SQLite return the true count of removed rows.
            String selection = "1";

            deletedRows = db.delete(tableName, selection, null);

        } catch (Exception ex) {
            Log.e(tableName, "deleteAll()", ex);
        }

        return deletedRows;
    }

    /**
     * Removes every notification from one sender, which also removes that sender's group from
     * getGroupedNotifications. Returns 0 when no rows match or the delete throws.
     */
    public final int deleteBySender(String senderID) {
        int deletedCount = 0;

        try {
            String selection = "notification_sender_id = ? ";

            String[] selectionArgs = { senderID };

            deletedCount = db.delete(tableName, selection, selectionArgs);
            Log.e(tableName, "deleteSenderNotificationsCount " + deletedCount);

        } catch (Exception e) {
            Log.e(tableName, "deleteSenderNotifications()");
        }

        return deletedCount;
    }

    /**
     * Removes all rows that share this message id and returns how many were removed, or 0 on
     * failure.
     */
    public final int deleteByMsgId(String msgID) {
        int deletedCount = 0;

        try {
            String selection = "notification_msg_id = ? ";

            String[] selectionArgs = { msgID };

            deletedCount = db.delete(tableName, selection, selectionArgs);
            Log.e(tableName, "deleteSenderNotificationsCount " + deletedCount);

        } catch (Exception e) {
            Log.e(tableName, "deleteSenderNotifications()");
        }

        return deletedCount;
    }
}
