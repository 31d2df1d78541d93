/*
 * Wraps SQLite access to auto_save_interaction_table, where one draft JSON string is kept per URL
 * along with created and modified timestamps. A caller builds the helper with a Context, calls
 * open() to get the database handles, then reads, upserts or deletes by URL, and calls close().
 * createAutoSaveEntry first counts matching rows with checkEntryAlreadyExists and then inserts or
 * updates. Write failures are caught and logged rather than thrown.
 */
package me.twig.twigme.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import me.twig.twigme.logger.Log;
import me.twig.twigme.models.SyncDataModel;

public class AutoSaveInteractionDbHelper {
    private final Context ourContext;
    private DbHelper dbHelper;
    /**
     * Null until open() runs. Every query method and close() dereference these fields, so calling
     * any of them before open() throws NullPointerException.
     */
    private SQLiteDatabase writeDatabase, readDatabase;

    public AutoSaveInteractionDbHelper(Context context) {
        ourContext = context;
    }

    /**
     * Builds a new DbHelper on each call, so each open()/close() pair owns its own helper and
     * handles.
     */
    public AutoSaveInteractionDbHelper open() throws SQLException {
        dbHelper = new DbHelper(ourContext);
        readDatabase = dbHelper.getWritableDatabase();
        writeDatabase = dbHelper.getReadableDatabase();
        return this;
    }

    public void close() {
        readDatabase.close();
        writeDatabase.close();
        dbHelper.close();
    }

    /**
     * Returns null when no row matches. If several rows share the URL, the loop overwrites the
     * model on each row, and the last row read is returned.
     */
    public SyncDataModel getAutoSavedData(String url) {
        String[] columns = new String[]{"id", "data"};
        String where = "url" + "=?";
        Cursor cursor = readDatabase.query("auto_save_interaction_table", columns, where, new String[]{url}, null, null, null, null);
        SyncDataModel syncDataModel = null;
        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                syncDataModel = new SyncDataModel();
                syncDataModel.setId(cursor.getInt(cursor.getColumnIndex("id")));
                syncDataModel.setJsonData(cursor.getString(cursor.getColumnIndex("data")));

                cursor.moveToNext();
            }
        }
        if (cursor != null)
            cursor.close();
        return syncDataModel;
    }

    /**
     * Acts as an upsert keyed by url, and the result means different things per branch. A first
     * save for a URL inserts and returns the new row id, for example 7, or -1 if SQLite rejects
     * the insert. A later save updates and returns the count of changed rows, for example 1. Any
     * exception gives 0.
     */
    public long createAutoSaveEntry(String url, String data) {
        long result = 0;
        try {
            long entryCount = checkEntryAlreadyExists(url);
            ContentValues cv;
            SimpleDateFormat formatter;
            Date now;
            if (entryCount <= 0) {
                cv = new ContentValues();
                cv.put("url", url);
                cv.put("data", data);
                // Timestamps are stored as local-time text in the default locale, for example
                // 2000-01-31 14:05:09.
                formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                now = new Date();
                cv.put("created_date", formatter.format(now));
                cv.put("modified_date", formatter.format(now));
                result = writeDatabase.insert("auto_save_interaction_table", null, cv);
                Log.e("TwigMe", "Auto save row insert id=" + String.valueOf(result));
            } else {
                // The update writes only data and modified_date, so created_date keeps the time of
                // the first insert.
                cv = new ContentValues();
                cv.put("data", data);
                formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                now = new Date();
                cv.put("modified_date", formatter.format(now));
                result = writeDatabase.update("auto_save_interaction_table", cv, "url" + "=? ", new String[]{url});
                Log.e("TwigMe", "Auto save row updated rows=" + String.valueOf(result));
            }
        } catch (Exception e) {
            result = 0;
            e.printStackTrace();
            Log.e("TwigMe", "Error in inserting data into " + "auto_save_interaction_table");
        }
        return result;
    }

    // Fetch duplicate entry
    public long checkEntryAlreadyExists(String url) {
        // Returns the number of rows with this URL, and 0 both when there are none and when the
        // cursor is null.
        long count = 0;
        String query = "select id from auto_save_interaction_table where url=?";
        Cursor chekCursor = readDatabase.rawQuery(query, new String[]{url});
        if (chekCursor != null && chekCursor.getCount() > 0) {
            count = chekCursor.getCount();
        }
        if (chekCursor != null)
            chekCursor.close();
        return count;
    }

    /**
     * Deletes every row for the URL. A failure is printed and swallowed, so callers get no sign
     * that the delete failed.
     */
    public void deleteAutoSavedEntry(String url) {
        try {
            long count = writeDatabase.delete("auto_save_interaction_table", "url" + "=?", new String[]{url});
            Log.e("TwigMe", "Number of deleted entries from " + "auto_save_interaction_table" + "=" + String.valueOf(count));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
