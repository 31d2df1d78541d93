/*
 * Opens the app database through DbHelper and reads and writes its notifications table using that
 * helper's column names. Each notification carries a read flag: createEntryNotification writes
 * whatever flag it is given, setNotificationRead sets it to 1, and getUnreadNotificationList lists
 * rows where it is 0.
 */
package me.twig.twigme.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import me.twig.twigme.models.NotificationModel;

/**
 * Access to the business notifications that pushes bring (DbHelper's table_notifications).
 * open() must run before any query and close() after.
 */
public class NotificationDatabaseHelper {
    private final Context ourContext;
    private DbHelper dbHelper;
    private SQLiteDatabase database;

    public NotificationDatabaseHelper(Context context) {
        ourContext = context;
    }

    public NotificationDatabaseHelper open() throws SQLException {
        dbHelper = new DbHelper(ourContext);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        // Throws NullPointerException if open() was never called, since both fields are set only
        // there.
        database.close();
        dbHelper.close();
    }

    /**
     * Stores a notification; returns its row id, or -1 when the insert fails.
     */
    public long createEntryNotification(String title, String message, String imageUrl, String url, String method, String jsonData,
                                        long timestamp, int readFlag, String businessId, String cardId, String innerDescription,
                                        String cardImageUrl, String groupTitle) {
        ContentValues cv = new ContentValues();
        cv.put(DbHelper.NOTIFICATIONS_KEY_TITLE, title);
        cv.put(DbHelper.NOTIFICATIONS_KEY_MESSAGE, message);
        cv.put(DbHelper.NOTIFICATIONS_KEY_IMAGE_URL, imageUrl);
        cv.put(DbHelper.NOTIFICATIONS_KEY_URL, url);
        cv.put(DbHelper.NOTIFICATIONS_KEY_METHOD, method);
        cv.put(DbHelper.NOTIFICATIONS_KEY_JSONDATA, jsonData);
        cv.put(DbHelper.NOTIFICATIONS_KEY_TIMESTAMP, timestamp);
        // A readFlag of 0 makes the new row appear in getUnreadNotificationList; 1 keeps it out.
        cv.put(DbHelper.NOTIFICATIONS_KEY_READ, readFlag);
        cv.put(DbHelper.NOTIFICATIONS_KEY_BUSINESS_ID, businessId);
        cv.put(DbHelper.NOTIFICATIONS_KEY_CARD_ID, cardId);
        cv.put(DbHelper.NOTIFICATIONS_KEY_INNER_DESCRIPTION, innerDescription);
        cv.put(DbHelper.NOTIFICATIONS_KEY_CARD_IMG_URL, cardImageUrl);
        cv.put(DbHelper.NOTIFICATIONS_KEY_GROUP_TITLE, groupTitle);
        return database.insert(DbHelper.NOTIFICATIONS_TABLE_NAME, null, cv);
    }

    /**
     * Marks the notification with that row id read; returns the number of rows changed.
     */
    public int setNotificationRead(long id) {
        ContentValues cv = new ContentValues();
        cv.put(DbHelper.NOTIFICATIONS_KEY_READ, 1);
        // Matches on the row id that createEntryNotification returned; an id with no row changes
        // nothing and returns 0.
        return database.update(DbHelper.NOTIFICATIONS_TABLE_NAME, cv, DbHelper.NOTIFICATIONS_KEY_ID + "=?", new String[]{String.valueOf(id)});
    }

    /**
     * The notifications not read yet, newest first.
     */
    public ArrayList<NotificationModel> getUnreadNotificationList() {
        ArrayList<NotificationModel> list = new ArrayList<>();
        // Only the title column is read, so every other field of each NotificationModel keeps
        // whatever value the model starts with.
        Cursor cursor = database.query(DbHelper.NOTIFICATIONS_TABLE_NAME, new String[]{DbHelper.NOTIFICATIONS_KEY_TITLE},
                DbHelper.NOTIFICATIONS_KEY_READ + "=?", new String[]{"0"}, null, null, DbHelper.NOTIFICATIONS_KEY_ID + " DESC");
        // An empty result yields an empty list rather than null, and the cursor is closed after
        // the loop.
        while (cursor.moveToNext()) {
            NotificationModel notification = new NotificationModel();
            notification.setTitle(cursor.getString(0));
            list.add(notification);
        }
        cursor.close();
        return list;
    }
}
