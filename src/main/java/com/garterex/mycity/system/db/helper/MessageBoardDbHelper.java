package com.garterex.mycity.system.db.helper;

import android.content.Context;

import com.garterex.mycity.system.db.tables.NotificationDao;

/**
 * The message board's store: its messages are the rows of the notification table.
 */
public class MessageBoardDbHelper extends NotificationDao {

    public MessageBoardDbHelper(Context context) {
        super(context);
    }

    public void deleteAll3() {
        deleteAll();
    }
}
