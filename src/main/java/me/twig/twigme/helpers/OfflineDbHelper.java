/*
 * Caches API responses and queues card interactions for later sync, in two SQLite tables reached
 * through a DbHelper. Callers must call open() before any other method and close() when done,
 * because every query uses the readDatabase and writeDatabase handles that open() sets. Responses
 * go into table_offline, keyed by url and method plus payload for non-GET requests, and are stored
 * gzip-compressed. The table is trimmed to maxCount rows before each write, and getOfflineEntry
 * reads rows back and ungzips them. Card interactions move through the sync_status values: added
 * on create, unsynced when a request is queued, then synced or unsynced-error as the sync code
 * reports, while retry counts limit what the two unsynced queries return.
 */
package me.twig.twigme.helpers;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import me.twig.twigme.api.Constants;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.SyncDataModel;
import me.twig.twigme.util.StoredData;
import me.twig.twigme.util.Utils;

/**
 * Most write methods catch every exception and return 0, or -1 in deleteOfflineEntry, so a failed
 * statement shows up only as a zero count or id.
 */
public class OfflineDbHelper {
    /**
     * This constants for interaction offline sync status
     */
    private static int syncStatusCardInteractionAdded = 0;
    /**
     * These status fields are static, so the instance setters below change the value for every
     * OfflineDbHelper. They also change the literal numbers built into later SQL such as
     * getCardUnSyncDataInteractionEntry's "in (1,3)" filter.
     */
    private static int syncStatusCardInteractionUnSynced = 1;
    private static int syncStatusCardInteractionSynced = 2;
    /**
     * Status 3 is written by seErrorMessageOfOfflineCardInteraction.
     * getCardUnSyncDataInteractionEntry matches it, but the two sync queries, which take status 1
     * only, do not.
     */
    private static int syncStatusCardInteractionUnSyncedError = 3;
    /**
     * Row cap for table_offline used by deleteOldLessFrequentOfflineEntries: 25000 in business
     * workflow builds, otherwise 300. It is fixed when the object is constructed.
     */
    int maxCount = (Constants.IS_WORKFLOW_TYPE_BUSINESS) ? 25000 : 300;
    private final Context ourContext;
    /**
     * Null until open() runs, so a method used before open() either throws or, inside its try
     * block, returns 0.
     */
    private SQLiteDatabase readDatabase;
    private SQLiteDatabase writeDatabase;
    private DbHelper dbHelper;

    public OfflineDbHelper(Context c) {
        ourContext = c;
    }

    public static int getSyncStatusCardInteractionUnSyncedError() {
        return syncStatusCardInteractionUnSyncedError;
    }

    public void setSyncStatusCardInteractionUnSyncedError(
            int syncStatusCardInteractionUnSyncedError) {
        this.syncStatusCardInteractionUnSyncedError = syncStatusCardInteractionUnSyncedError;
    }

    public static int getSyncStatusCardInteractionAdded() {
        return syncStatusCardInteractionAdded;
    }

    public void setSyncStatusCardInteractionAdded(int syncStatusCardInteractionAdded) {
        this.syncStatusCardInteractionAdded = syncStatusCardInteractionAdded;
    }

    public static int getSyncStatusCardInteractionUnSynced() {
        return syncStatusCardInteractionUnSynced;
    }

    public void setSyncStatusCardInteractionUnSynced(int syncStatusCardInteractionUnSynced) {
        this.syncStatusCardInteractionUnSynced = syncStatusCardInteractionUnSynced;
    }

    public static int getSyncStatusCardInteractionSynced() {
        return syncStatusCardInteractionSynced;
    }

    public void setSyncStatusCardInteractionSynced(int syncStatusCardInteractionSynced) {
        this.syncStatusCardInteractionSynced = syncStatusCardInteractionSynced;
    }

    /**
     * Both handles come from one new DbHelper. Returning this lets callers chain new
     * OfflineDbHelper(ctx).open(). An SQLException from opening the database propagates to the
     * caller.
     */
    public OfflineDbHelper open() throws SQLException {
        dbHelper = new DbHelper(ourContext);
        readDatabase = dbHelper.getWritableDatabase();
        writeDatabase = dbHelper.getReadableDatabase();
        return this;
    }

    /**
     * Closes both handles and the helper, so another open() is needed before further use.
     */
    public void close() {
        readDatabase.close();
        writeDatabase.close();
        dbHelper.close();
    }

    /**
     * Inserts or updates one cached response. On insert it returns the new row id, which
     * SQLiteDatabase.insert gives as -1 on failure. On update it returns the existing id if a row
     * changed, otherwise 0, and any exception also yields 0.
     */
    public long createEntry(String url, String method, String payload, String json_data) {
        long id = 0;
        long afectedrows = 0;

        // Trimming runs before the existence check. An entry pushed out of the newest maxCount
        // rows is therefore deleted first and then inserted again as a fresh row with a new id.
        try {
            //check every time if entry len is greater then saved number of records for particulsr workflow type then remoe them
            deleteOldLessFrequentOfflineEntries("table_offline");
            //first check if entry already exist in database
            id = checkEntryAlreadyExists("table_offline", url, method, payload, null);
            // checkEntryAlreadyExists returns the matching row id or 0, so any positive value
            // means the key is already cached and only its data is refreshed.
            if (id <= 0) {
                ContentValues cv = new ContentValues();
                cv.put("url", url);
                cv.put("method", method);
                cv.put("payload", payload);
                // The body is stored compressed; getOfflineEntry reverses this with Utils.ungzip.
                cv.put("json_data", Utils.gzip(json_data));
                // This local-time pattern is used for every timestamp in the class and is the form
                // readDate parses back.
                @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date date = new Date();
                //insert created date and updated date
                cv.put("created_date", formatter.format(date));
                cv.put("modified_date", formatter.format(date));

                //if entry not found just insert in table
                id = writeDatabase.insert("table_offline", null, cv);
                // Logged at error level although it only records the new row id.
                Log.e("TwigMe", "Offline page row insert id=" + id);
                return id;

            } else {
                //if entry found then update it
                ContentValues cv = new ContentValues();
                cv.put("json_data", Utils.gzip(json_data));
                @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                cv.put("modified_date", formatter.format(new Date()));
                // A GET is keyed on url and method alone, so two GET calls that differ only in
                // payload overwrite the same row. Other methods include payload in the key. All
                // comparisons ignore case.
                if (method.equals("GET")) {
                    afectedrows = writeDatabase.update("table_offline", cv, "url" + "=? COLLATE NOCASE and " + "method" + "=? COLLATE NOCASE", new String[]{url, method});
                } else {
                    afectedrows = writeDatabase.update("table_offline", cv, "url" + "=? COLLATE NOCASE and " + "method" + "=? COLLATE NOCASE and " + "payload" + "=? COLLATE NOCASE ", new String[]{url, method, payload});
                }
                Log.e("TwigMe", "Offline page updated rows=" + afectedrows);

            }

        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        // Worked example: an existing row with id 17 whose update changes one row returns 17. If
        // the update matched no row, 0 is returned instead.
        if (afectedrows > 0)
            return id;//return entry id
        else
            return afectedrows;
    }

    /**
     * Deletes by the same key createEntry uses and returns the number of rows removed. The result
     * is -1 only when the delete throws.
     */
    public long deleteOfflineEntry(String url, String method, String payload) {
        long afectedrows = -1;

        try {
            if (method.equals("GET")) {
                afectedrows = writeDatabase.delete("table_offline", "url" + "=? COLLATE NOCASE and " + "method" + "=? COLLATE NOCASE", new String[]{url, method});
            } else {
                afectedrows = writeDatabase.delete("table_offline", "url" + "=? COLLATE NOCASE and " + "method" + "=? COLLATE NOCASE and " + "payload" + "=? COLLATE NOCASE", new String[]{url, method, payload});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return afectedrows;
    }

    /**
     * Delete old or less freequwnt used offline entries, keeping only the latest maxCount rows
     *
     * @param table
     */
    private void deleteOldLessFrequentOfflineEntries(String table) {
        try {
            // The subquery selects the ids of the newest maxCount rows by modified_date, and the
            // delete removes every other row. With maxCount 300 and 305 rows, the 5 oldest go.
            // Because createEntry refreshes modified_date on update, entries that are written
            // again stay in the table. Failures are only printed.
            String idList = "SELECT id FROM " + table + " order by " + "modified_date" + " desc limit " + maxCount;
            long afectedrows = writeDatabase.delete(table, "id not in ( " + idList + " )", null);
            Log.e("TwigMe", "Number of deleted entries=" + afectedrows + " from table=" + table);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * check the entry is alreday is present in database or not
     *
     * @param table   - table name for table
     * @param url     - server url
     * @param method  - method name
     * @param payload - payload for post type method
     * @param cardId  - card id for interaction table
     * @return - return 0 if entry not found, otherwise the entry id (offline table) or the count of rows (interaction table)
     */
    public long checkEntryAlreadyExists(String table, String url, String method, String payload, String cardId) {
        // Holds either a row id from table_offline or a row count from the interaction table,
        // depending on which branch runs; any other table name returns 0.
        int count = 0;
        Cursor cursor = null;
        if (table.equals("table_offline")) {
            // The method test here ignores case, so a method passed as "get" is also looked up
            // without payload.
            if (method.equalsIgnoreCase("GET")) {
                cursor = readDatabase.rawQuery("select id from " + table + " where url=? COLLATE NOCASE and method=? COLLATE NOCASE ", new String[]{url, method});
            } else {
                cursor = readDatabase.rawQuery("select id from " + table + " where url=? COLLATE NOCASE and method=? COLLATE NOCASE and payload=? COLLATE NOCASE", new String[]{url, method, payload});
            }
            // If several rows match, the id of the first row the cursor returns is used; the query
            // has no ORDER BY.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getInt(cursor.getColumnIndex("id"));
            }
            if (cursor != null)
                cursor.close();
        } else if (table.equals("table_card_interaction_offline_table")) {
            // For interactions this returns how many rows carry the card id, not a row id.
            // count(*) always yields one row, so moveToFirst succeeds.
            cursor = readDatabase.rawQuery("select count(*) from " + table + " where " + "cardId" + "=? COLLATE NOCASE ", new String[]{cardId});
            if (cursor != null) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
                cursor.close();
            }
        }
        return count;
    }

    /**
     * for offline mechanism
     *
     * @param url
     * @param method
     * @param checkPayload
     * @return Offline Json Data
     */
    public String getOfflineEntry(String url, String method, String payload, boolean checkPayload, Context mContext) {
        // Returns the ungzipped JSON of the first matching cached row, or null when nothing
        // matches or decompression fails.
        String json_data = null;
        // In business builds with a stored workflow type id, the lookup URL gets a wftype query
        // parameter unless one is already present; the key check ignores case. For example, with
        // stored id 7, "/cards" becomes "/cards?wftype=7" and "/cards?page=2" becomes
        // "/cards?page=2&wftype=7".
        if (Constants.IS_WORKFLOW_TYPE_BUSINESS && StoredData.get(mContext, "workflow_type_id") != null) {
            Uri uri = Uri.parse(url);
            Set<String> queryParams = uri.getQueryParameterNames();
            boolean hasWorkflowTypeId = false;
            String divider = "?";
            if (queryParams.size() > 0) {
                divider = "&";
                Iterator<String> itr = uri.getQueryParameterNames().iterator();
                while (itr.hasNext()) {
                    String key = itr.next();
                    if (key.equalsIgnoreCase("wftype")) {
                        hasWorkflowTypeId = true;
                        break;
                    }
                }
            }

            if (!hasWorkflowTypeId) {
                url = url.concat(divider).concat("wftype").concat("=").concat(StoredData.get(mContext, "workflow_type_id"));
            }
        }
        if (payload != null) {
            // The payload is normalized by Utils.removeNotRequiredFieldFromPayload before
            // matching. createEntry stores payload as passed, so a hit needs the stored text to
            // equal this normalized form, ignoring case.
            payload = Utils.removeNotRequiredFieldFromPayload(payload);
        }

        Cursor cursor = null;
        // The payload is compared only when checkPayload is true and a payload exists; otherwise
        // any row with the same url and method matches.
        if (checkPayload && payload != null) {
            String query = "select * from ";
            query = query.concat("table_offline");
            query = query.concat(" where ").concat("url");
            query = query.concat("=? COLLATE NOCASE and ").concat("method");
            query = query.concat("=? COLLATE NOCASE and ").concat("payload");
            query = query.concat("=? COLLATE NOCASE");
            cursor = readDatabase.rawQuery(query, new String[]{url, method, payload});
        } else {
            String query = "select * from ";
            query = query.concat("table_offline");
            query = query.concat(" where ").concat("url");
            query = query.concat("=? COLLATE NOCASE and ").concat("method");
            query = query.concat("=? COLLATE NOCASE");
            cursor = readDatabase.rawQuery(query, new String[]{url, method});
        }
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // The json_data column is read as a blob because createEntry stored gzip
                    // bytes.
                    json_data = Utils.ungzip(cursor.getBlob(cursor.getColumnIndex("json_data")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            cursor.close();
        }
        return json_data;
    }

    /**
     * Always inserts a new row with status added; nothing here prevents several rows for one card
     * id. checkEntryAlreadyExists with the interaction table reports how many rows a card already
     * has. Returns the row id, or 0 on exception.
     */
    public long createOfflineCardInteractionEntry(String projectId, String cardId, String cardValue, String url, String method, String customerId) {
        long rowId = 0;
        try {

            ContentValues cv = new ContentValues();
            cv.put("project_id", projectId);
            cv.put("cardId", cardId);
            cv.put("card_value", cardValue);
            cv.put("sync_status", syncStatusCardInteractionAdded);
            @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = new Date();
            //insert created date and updated date
            cv.put("created_date", formatter.format(date));
            cv.put("modified_date", formatter.format(date));

            rowId = writeDatabase.insert("table_card_interaction_offline_table", null, cv);
            Log.e("TwigMe", "Offline interaction row insert id=" + rowId);
        } catch (Exception e) {
            return 0;
        }
        return rowId;
    }

    /**
     * Updates project, value and modified_date on every row whose card id matches, ignoring case.
     * It leaves sync_status and the retry count as they were, and returns the number of rows
     * changed.
     */
    public long updateOfflineCardInteractionEntry(String url, String projectId, String cardId, String cardValue, String method, String customerId, String syncStatus) {
        long afectedrows = 0;
        try {
            ContentValues cv = new ContentValues();
            cv.put("project_id", projectId);
            cv.put("card_value", cardValue);
            @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            cv.put("modified_date", formatter.format(new Date()));
            afectedrows = writeDatabase.update("table_card_interaction_offline_table", cv, "cardId" + "=? COLLATE NOCASE ", new String[]{cardId});

        } catch (Exception e) {
            return 0;
        }
        return afectedrows;
    }

    public long deleteCardInteractionEntry(long id) {
        long afectedrows = 0;
        try {
            // The numeric id is concatenated into the where clause and returns the count of
            // deleted rows.
            afectedrows = writeDatabase.delete("table_card_interaction_offline_table", "id" + "=" + id, null);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return afectedrows;
    }

    /**
     * set unsynced data for interaction before call api
     *
     * @param cardId   - customer card id
     * @param url      - api url
     * @param method   - api method get or post
     * @param sendData - data to send
     */
    public long setOfflineCardInteractionData(String cardId, String url, String method, String sendData) {
        // Queues the request for every row of the card by storing its url, method and body,
        // setting status unsynced and clearing the error message. submit_date is set here, and the
        // sync queries order by it. The retry count is not reset;
        // resetOfflineCardInteractionUnSyncData does that.
        long affectedrows = 0;
        try {
            ContentValues cv = new ContentValues();
            cv.put("offline_interaction_url", url);
            cv.put("offline_interaction_method", method);
            cv.put("offline_interaction_send_data", sendData);
            cv.put("sync_status", syncStatusCardInteractionUnSynced);
            cv.put("sync_fail_error_message", "");
            @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = new Date();
            cv.put("submit_date", formatter.format(date));
            cv.put("modified_date", formatter.format(date));

            affectedrows = writeDatabase.update("table_card_interaction_offline_table", cv, "cardId" + "=? COLLATE NOCASE ", new String[]{cardId});
        } catch (Exception e) {
            return 0;
        }
        return affectedrows;
    }

    /**
     * reset retry count of unsync offline data into interaction table
     *
     * @param id - row id
     */
    public long resetOfflineCardInteractionUnSyncData(int id) {
        // Setting the retry count to 0 puts the row back under
        // Constants.OFFLINE_SYNC_FAIL_RETRY_COUNT, so both sync queries can select it again.
        long afectedrow = 0;
        try {
            ContentValues cv = new ContentValues();
            cv.put("sync_fail_retry_count", 0);
            @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            cv.put("modified_date", formatter.format(new Date()));
            afectedrow = writeDatabase.update("table_card_interaction_offline_table", cv, "id" + "=" + id, null);
        } catch (Exception e) {
            return 0;
        }
        return afectedrow;
    }

    /**
     * get unsynced or  unsynced error data of card id present in interaction table
     *
     * @param projecId - project id of unsynced card data
     * @param cardId   - card id of unsynced data
     */
    public SyncDataModel getCardUnSyncDataInteractionEntry(String projecId, String cardId) {
        // Returns the first row for the card in status unsynced or unsynced-error, or null if none
        // exists or the query fails. Only id, status, retry count and error message are filled in.
        SyncDataModel model = null;
        try {
            String selectQuery = "select * from " + "table_card_interaction_offline_table" + " where " +
                    "" + "cardId" + "=? COLLATE NOCASE and " + "sync_status" + " in (" + syncStatusCardInteractionUnSynced + "," + syncStatusCardInteractionUnSyncedError + ")";
            Cursor cursor = readDatabase.rawQuery(selectQuery, new String[]{cardId});
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                model = new SyncDataModel();
                model.setId(cursor.getInt(cursor.getColumnIndex("id")));
                model.setSyncStatus(cursor.getInt(cursor.getColumnIndex("sync_status")));
                model.setSyncRetryCount(cursor.getInt(cursor.getColumnIndex("sync_fail_retry_count")));
                model.setSyncErrorMessage(cursor.getString(cursor.getColumnIndex("sync_fail_error_message")));
            }
            if (cursor != null)
                cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * get project id of unsync data present in interaction table
     */
    public ArrayList<SyncDataModel> getProjectIdOfUnSyncData() {
        ArrayList<SyncDataModel> modelArrayList = new ArrayList<>();
        String[] columns = {"project_id"};

        // Returns each distinct project_id that has unsynced rows, keeping only projects whose
        // summed retry count is below the limit. With a limit of 3, a project whose rows have
        // retries 1 and 2 (sum 3) is left out, while one with 0 and 1 is kept.
        Cursor cursor = readDatabase.query(true, "table_card_interaction_offline_table",
                columns, "sync_status" + "=" + getSyncStatusCardInteractionUnSynced(),
                null, "project_id", "SUM(" + "sync_fail_retry_count" + ") < " + Constants.OFFLINE_SYNC_FAIL_RETRY_COUNT,
                "submit_date" + "," + "created_date" + " ASC",
                null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                SyncDataModel model = new SyncDataModel();
                model.setProjectId(cursor.getString(cursor.getColumnIndex("project_id")));
                modelArrayList.add(model);
                cursor.moveToNext();
            }
        }
        if (cursor != null)
            cursor.close();
        return modelArrayList;
    }

    /**
     * getunsync data for card interaction group by project id
     *
     * @param projecId
     */
    public ArrayList<SyncDataModel> getUnSyncDataOfCardInteractionTable(String projecId) {
        ArrayList<SyncDataModel> modelArrayList = new ArrayList<>();
        String[] columns = {"id", "cardId", "offline_interaction_url", "offline_interaction_method", "offline_interaction_send_data",
                "sync_status", "sync_fail_retry_count", "submit_date", "created_date", "modified_date", "project_id"};

        // Filters each row by its own retry count, oldest submission first. With non-negative
        // counts, a row's count is at most its project's sum, so every unsynced row of a project
        // listed by getProjectIdOfUnSyncData passes this filter.
        Cursor cursor = readDatabase.query("table_card_interaction_offline_table",
                columns, "project_id" + " = ? and " + "sync_status" + "=" + getSyncStatusCardInteractionUnSynced()
                        + " and " + "sync_fail_retry_count" + "<" + Constants.OFFLINE_SYNC_FAIL_RETRY_COUNT,
                new String[]{String.valueOf(projecId)}, null, null,
                "submit_date" + "," + "created_date" + " ASC");
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                SyncDataModel model = new SyncDataModel();
                model.setId(cursor.getInt(cursor.getColumnIndex("id")));
                model.setCardId(cursor.getString(cursor.getColumnIndex("cardId")));
                model.setUrl(cursor.getString(cursor.getColumnIndex("offline_interaction_url")));
                model.setMethod(cursor.getString(cursor.getColumnIndex("offline_interaction_method")));
                model.setJsonData(cursor.getString(cursor.getColumnIndex("offline_interaction_send_data")));
                model.setSyncStatus(cursor.getInt(cursor.getColumnIndex("sync_status")));
                model.setSyncRetryCount(cursor.getInt(cursor.getColumnIndex("sync_fail_retry_count")));
                // readDate turns the stored text into epoch milliseconds, giving 0 for text that
                // does not parse.
                model.setCreated_at(readDate(cursor, "created_date"));
                model.setUpdated_at(readDate(cursor, "modified_date"));
                model.setProjectId(cursor.getString(cursor.getColumnIndex("project_id")));
                modelArrayList.add(model);
                cursor.moveToNext();
            }
        }
        if (cursor != null)
            cursor.close();
        return modelArrayList;
    }

    /**
     * update sync status of card interation entry
     *
     * @param id         = row id
     * @param syncStatus = sync status value (syncStatusCardInteractionAdded, syncStatusCardInteractionUnSynced, syncStatusCardInteractionSynced)
     */
    public long setSyncStatusOfOfflineCardInteraction(long id, int syncStatus) {
        // Writes whatever status value is passed, without checking it against the constants, and
        // returns the number of rows updated.
        long afectedrows = 0;
        try {
            ContentValues cv = new ContentValues();
            cv.put("sync_status", syncStatus);
            @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            cv.put("modified_date", formatter.format(new Date()));
            afectedrows = writeDatabase.update("table_card_interaction_offline_table", cv, "id" + "=" + id, null);
        } catch (Exception e) {
            return 0;
        }
        return afectedrows;
    }

    /**
     * Stores the count as given, so callers must compute the next value themselves, for example by
     * reading SyncRetryCount and adding one.
     */
    public long setFailRetryCountOfOfflineCardInteraction(int id, int retryCount) {
        long afectedRow = 0;
        try {
            ContentValues cv = new ContentValues();
            cv.put("sync_fail_retry_count", retryCount);
            @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            cv.put("modified_date", formatter.format(new Date()));
            afectedRow = writeDatabase.update("table_card_interaction_offline_table", cv, "id" + "=" + id, null);
        } catch (Exception e) {
            return 0;
        }
        return afectedRow;
    }

    /**
     * Besides saving the message, this moves the row to status unsynced-error. The sync queries
     * then skip the row, but getCardUnSyncDataInteractionEntry still finds it.
     */
    public long seErrorMessageOfOfflineCardInteraction(int id, String message) {
        long afectedRow = 0;
        try {
            ContentValues cv = new ContentValues();
            cv.put("sync_fail_error_message", message);
            cv.put("sync_status", getSyncStatusCardInteractionUnSyncedError());
            @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            cv.put("modified_date", formatter.format(new Date()));
            afectedRow = writeDatabase.update("table_card_interaction_offline_table", cv, "id" + "=" + id, null);
        } catch (Exception e) {
            return 0;
        }
        return afectedRow;
    }

    /**
     * Replaces the queued request body of one row, leaving its status and retry count unchanged.
     */
    public long setOfflineInteractionSendDataOfOfflineCardInteraction(long id, String data) {
        long afectedRow = 0;
        try {
            ContentValues cv = new ContentValues();
            cv.put("offline_interaction_send_data", data);
            @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            cv.put("modified_date", formatter.format(new Date()));
            afectedRow = writeDatabase.update("table_card_interaction_offline_table", cv, "id" + "=" + id, null);
        } catch (Exception e) {
            return 0;
        }
        return afectedRow;
    }

    /**
     * A date column as this class and OfflineStoreProjectTaskFormDbHelper write it ("yyyy-MM-dd
     * HH:mm:ss", local time), in epoch milliseconds; 0 when the text is missing or in another form.
     */
    static long readDate(Cursor cursor, String column) {
        Date date = Utils.convertDateStringToDate(cursor.getString(cursor.getColumnIndex(column)), "yyyy-MM-dd HH:mm:ss");
        return date == null ? 0 : date.getTime();
    }

    /**
     * Unlike deleteOfflineEntry, the payload condition here depends on checkPayload rather than on
     * the method. The removed-row count is only logged, and errors are printed.
     */
    public void deleteEntry(String url, String method, String payload, boolean checkPayload) {
        try {
            long afectedrows = 0;
            if (checkPayload) {
                afectedrows = writeDatabase.delete("table_offline", "url" + "=? COLLATE NOCASE and " + "method" + "=? COLLATE NOCASE and " + "payload" + "=? COLLATE NOCASE ", new String[]{url, method, payload});
            } else {
                afectedrows = writeDatabase.delete("table_offline", "url" + "=? COLLATE NOCASE and " + "method" + "=? COLLATE NOCASE ", new String[]{url, method});
            }
            Log.e("TwigMe", "Entry deleted=" + afectedrows);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
