/*
 * Queues outgoing messages in one SQLite table and rebuilds them as SentMessageModel objects, each
 * wrapping a MsgSendRequest. insert flattens the request fields into columns. getAll returns the
 * rows oldest first, with the request rebuilt for each. markAsSent updates the sent flag of one
 * row, selected by its id. Database errors are caught and reported through return values.
 */
package com.garterex.mycity.system.db.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.garterex.mycity.application.MyCityApplication;
import com.garterex.mycity.util.AppPreferences;
import com.garterex.mycity.system.db.model.SentMessageModel;
import com.garterex.mycity.webservices.model.request.MsgSendRequest;

import java.util.ArrayList;

public class SentMessageDao {

	protected String tableName;
	protected SQLiteDatabase db;
	private Context context;

	public SentMessageDao(Context context) {
		this.tableName = "sent_msg_table";
		db = MyCityApplication.getDatabaseHelper(context).getWritableDatabase();
		this.context = context;
	}

	/**
	 * The id is bound as its decimal text and compared with sent_msg_id, and isSent is stored
	 * exactly as given. The result is the number of rows changed, or -1 if the update threw.
	 */
	public final int markAsSent(long id, int isSent) {
		int rowsEffected = -1;

		try {
			ContentValues values = new ContentValues();
			values.put("sent_msg_is_sent", isSent);

			String clause = "sent_msg_id = ? ";
			String[] args = { String.valueOf(id) };

			rowsEffected = db.update(tableName, values, clause, args);
			Log.e(tableName, "rowsEffected: " + rowsEffected);

		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(tableName, "updateMsgAsSent()");
		}

		return rowsEffected;
	}

	/**
	 * model.getMsgSendRequest() must not be null; if it is, the NullPointerException is caught by
	 * insert and reported as -1. The user id and request type are not stored; getAll fills them in
	 * on read.
	 */
	protected ContentValues toContentValues(SentMessageModel model) {

		ContentValues values = new ContentValues();

		values.put("sent_msg_create_time", model.getCreateTime());
		values.put("sent_msg_vendor_id", model.getMsgSendRequest().getVendorid());
		values.put("sent_msg_send_to", model.getMsgSendRequest().getSendto());
		values.put("sent_msg_recipient_name", model.getMsgSendRequest().getRecipientName());
		values.put("sent_msg_heading", model.getMsgSendRequest().getMsghead());
		values.put("sent_msg_description", model.getMsgSendRequest().getMsgdesc());
		values.put("sent_msg_is_reply", model.getMsgSendRequest().getIsreply());
		values.put("sent_msg_validity", model.getMsgSendRequest().getValidity());
		values.put("sent_msg_type", model.getMsgSendRequest().getMsgtype());
		values.put("sent_msg_file_path", model.getFileName());
		values.put("sent_msg_is_sent", model.getIsFileSent());

		return values;

	}

	public ArrayList<SentMessageModel> getAll() {

		ArrayList<SentMessageModel> modelList = new ArrayList<SentMessageModel>();

		Cursor csr = null;
		try {

			// Ascending create time returns the messages oldest first.
			String order = "sent_msg_create_time ASC";

			csr = db.query(tableName, null, null, null, null, null, order);

			if (csr.getCount() > 0) {
				csr.moveToFirst();
				do {
					SentMessageModel model = new SentMessageModel();

					model.setMsgId(csr.getLong(csr.getColumnIndex("sent_msg_id")));
					model.setCreateTime(csr.getLong(csr.getColumnIndex("sent_msg_create_time")));
					model.setFileName(csr.getString(csr.getColumnIndex("sent_msg_file_path")));
					model.setIsFileSent(csr.getInt(csr.getColumnIndex("sent_msg_is_sent")));

					MsgSendRequest msgSend = new MsgSendRequest();
					msgSend.setIsreply(csr.getString(csr.getColumnIndex("sent_msg_is_reply")));
					msgSend.setMsgdesc(csr.getString(csr.getColumnIndex("sent_msg_description")));
					msgSend.setMsghead(csr.getString(csr.getColumnIndex("sent_msg_heading")));
					msgSend.setMsgtype(csr.getString(csr.getColumnIndex("sent_msg_type")));
					// The request type is fixed on read and the user id comes from the current
					// preferences, so a changed phone number also applies to messages queued
					// earlier.
					msgSend.setReqtype("sendmessage");
					msgSend.setSendto(csr.getString(csr.getColumnIndex("sent_msg_send_to")));
					msgSend.setUserid(AppPreferences.getPhoneNumber(context));
					msgSend.setValidity(csr.getString(csr.getColumnIndex("sent_msg_validity")));
					msgSend.setVendorid(csr.getString(csr.getColumnIndex("sent_msg_vendor_id")));
					msgSend.setRecipientName(csr
							.getString(csr.getColumnIndex("sent_msg_recipient_name")));

					model.setMsgSendRequest(msgSend);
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
	 * Returns the number of queued rows: 0 when the table is empty, or -1 if the query fails.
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

	/**
	 * Returns a Number. On success it is the Long row id from db.insert, which is itself -1 when
	 * SQLite rejects the row. It is an Integer -1 when an exception was caught, so callers should
	 * read it with longValue rather than casting to Integer.
	 */
	public final Object insert(SentMessageModel model) {

		Number lastRowId;

		try {
			lastRowId = db.insert(tableName, null, toContentValues(model));
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(tableName, "insertData()", ex);
			// This is autoboxed as an Integer, unlike the Long returned on success.
			lastRowId = -1;
		}
		return lastRowId;
	}

}
