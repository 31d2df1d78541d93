/*
 * Wraps one SQLite database of three tables, which MessageDbOpenHelper creates the first time
 * open() finds no file. Contacts are keyed per signed-in user by me_email, and messages point to a
 * contact through contact_id, so every read joins the two and filters on me_email. No table has a
 * unique constraint, so duplicates are kept out only by checking first with get_contact_id and
 * checkEntryMessageFound. Chat rooms are read only as room_name text on messages.
 */
package me.twig.twigme.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import me.twig.twigme.models.MessageModel;
import me.twig.twigme.models.UserModel;

/**
 * The chat store that push messages fill: the signed-in user's contacts (one per sender), the chat
 * rooms and the messages, in a database of its own. open() must run before any query and close()
 * after.
 */
public class MessageDatabaseHelper {
    private static final String DATABASE_NAME = "twigme_messages.db";
    private static final int DATABASE_VERSION = 1;
    private static final String CONTACTS_TABLE = "table_contacts";
    private static final String CHATROOMS_TABLE = "table_chatrooms";
    private static final String MESSAGES_TABLE = "table_messages";

    private final Context ourContext;
    private MessageDbOpenHelper dbHelper;
    private SQLiteDatabase database;

    public MessageDatabaseHelper(Context context) {
        ourContext = context;
    }

    public MessageDatabaseHelper open() throws SQLException {
        // A fresh open helper per open() call; getWritableDatabase creates the tables on first use
        // and opens the same file afterwards.
        dbHelper = new MessageDbOpenHelper(ourContext);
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
     * The id of the contact emailFrom of the user meEmail, or -1 when there is none.
     */
    public long get_contact_id(String meEmail, String emailFrom) {
        Cursor cursor = database.rawQuery("select id from " + CONTACTS_TABLE + " where me_email=? and email=?", new String[]{meEmail, emailFrom});
        // Only the first match counts; -1 cannot clash with a real id, since AUTOINCREMENT ids
        // start at 1.
        long id = cursor.moveToFirst() ? cursor.getLong(0) : -1;
        cursor.close();
        return id;
    }

    public String get_contact_name(String meEmail, String emailFrom) {
        Cursor cursor = database.rawQuery("select name from " + CONTACTS_TABLE + " where me_email=? and email=?", new String[]{meEmail, emailFrom});
        // Null both when no contact matches and when the stored name is null.
        String name = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return name;
    }

    public long createEntryContact(String meEmail, String name, String ppurl, String emailFrom, String status) {
        ContentValues cv = new ContentValues();
        cv.put("me_email", meEmail);
        cv.put("name", name);
        cv.put("ppurl", ppurl);
        cv.put("email", emailFrom);
        cv.put("status", status);
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails; nothing here
        // stops a second row with the same me_email and email.
        return database.insert(CONTACTS_TABLE, null, cv);
    }

    public int updateContactPPUrl(String ppurl, long contactId) {
        ContentValues cv = new ContentValues();
        cv.put("ppurl", ppurl);
        // Returns the number of rows changed, 0 when no contact has that id.
        return database.update(CONTACTS_TABLE, cv, "id=?", new String[]{String.valueOf(contactId)});
    }

    public long createChatroomEntry(String name, String createdAt) {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("created_at", createdAt);
        // Returns the new row id or -1; no query in this class reads this table.
        return database.insert(CHATROOMS_TABLE, null, cv);
    }

    /**
     * True when the contact already has a message with this id, time and text.
     */
    public boolean checkEntryMessageFound(long contactId, String messageId, String ts, String message) {
        Cursor cursor = database.rawQuery("select id from " + MESSAGES_TABLE + " where contact_id=? and message_id=? and ts=? and message=?",
                new String[]{String.valueOf(contactId), messageId, ts, message});
        // All four columns must match, so message id "7" repeated at the same ts with the same
        // text counts as found, while a different text does not.
        boolean found = cursor.getCount() > 0;
        cursor.close();
        return found;
    }

    /**
     * read_flag is always written from readFlag, so the column default of 0 never applies to rows
     * inserted here.
     */
    public long createEntryMessage(long contactId, String message, String ts, int sentFlag, int readFlag, int messageSentStatus,
                                   int deleteFlag, String roomName, String messageId) {
        ContentValues cv = new ContentValues();
        cv.put("contact_id", contactId);
        cv.put("message", message);
        cv.put("ts", ts);
        cv.put("sent_flag", sentFlag);
        cv.put("read_flag", readFlag);
        cv.put("message_sent_status", messageSentStatus);
        cv.put("delete_flag", deleteFlag);
        cv.put("room_name", roomName);
        cv.put("message_id", messageId);
        return database.insert(MESSAGES_TABLE, null, cv);
    }

    /**
     * The user's unread messages, oldest first.
     */
    public ArrayList<MessageModel> getUnreadMessageList(String meEmail) {
        // read_flag 0 means unread; setChatRoomRead is what flips it to 1.
        return getMessages("c.me_email=? and m.read_flag=0", new String[]{meEmail});
    }

    /**
     * The messages of one of the user's chat rooms, oldest first.
     */
    public ArrayList<MessageModel> getMessageList(String meEmail, String roomName) {
        return getMessages("c.me_email=? and m.room_name=?", new String[]{meEmail, roomName});
    }

    /**
     * The user's chat rooms, the latest first: the room's name with the contact who writes in it.
     */
    public ArrayList<UserModel> getChatRoomList(String meEmail) {
        ArrayList<UserModel> rooms = new ArrayList<>();
        // Grouping by room_name gives one row per room, and ordering by each group's highest
        // message id puts the room with the newest message first: rooms whose latest ids are 9 and
        // 4 come out 9's first.
        Cursor cursor = database.rawQuery("select m.room_name, c.id, c.email from " + MESSAGES_TABLE + " m join " + CONTACTS_TABLE
                + " c on c.id=m.contact_id where c.me_email=? group by m.room_name order by max(m.id) desc", new String[]{meEmail});
        while (cursor.moveToNext()) {
            UserModel room = new UserModel();
            room.setName(cursor.getString(0));
            room.setId(cursor.getLong(1));
            room.setEmail(cursor.getString(2));
            rooms.add(room);
        }
        cursor.close();
        return rooms;
    }

    /**
     * Marks the messages of one of the user's chat rooms as read.
     */
    public int setChatRoomRead(String meEmail, String roomName) {
        ContentValues cv = new ContentValues();
        cv.put("read_flag", 1);
        // The subquery limits the change to messages of this user's contacts, so the same room
        // name under another me_email stays unread; returns the number of rows changed.
        return database.update(MESSAGES_TABLE, cv, "room_name=? and contact_id in (select id from " + CONTACTS_TABLE + " where me_email=?)",
                new String[]{roomName, meEmail});
    }

    private ArrayList<MessageModel> getMessages(String where, String[] args) {
        ArrayList<MessageModel> list = new ArrayList<>();
        // The where fragment is pasted into the SQL and must use the aliases m and c, with ?
        // placeholders for every value, which args binds in order.
        Cursor cursor = database.rawQuery("select m.id, m.message, m.room_name from " + MESSAGES_TABLE + " m join " + CONTACTS_TABLE
                + " c on c.id=m.contact_id where " + where + " order by m.id", args);
        while (cursor.moveToNext()) {
            MessageModel message = new MessageModel();
            // The model's id is the local row id as text, not the stored message_id.
            message.setId(cursor.getString(0));
            message.setMessage(cursor.getString(1));
            message.setChat_roomname(cursor.getString(2));
            list.add(message);
        }
        cursor.close();
        return list;
    }

    private static class MessageDbOpenHelper extends SQLiteOpenHelper {

        MessageDbOpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file does not exist yet, so changing these statements
            // does not alter a database already on the device.
            db.execSQL("CREATE TABLE " + CONTACTS_TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, me_email TEXT, name TEXT, "
                    + "ppurl TEXT, email TEXT, status TEXT);");
            db.execSQL("CREATE TABLE " + CHATROOMS_TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT, created_at DATETIME);");
            db.execSQL("CREATE TABLE " + MESSAGES_TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, contact_id INTEGER, message TEXT, "
                    + "ts DATETIME, sent_flag INT, read_flag INT DEFAULT 0, message_sent_status INT, delete_flag INT DEFAULT 0, "
                    + "room_name TEXT, message_id TEXT);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
