/*
 * Keeps a SQLite queue of project task-form requests (url, method, JSON body, page context,
 * project id, task count). Each request is recorded as unfetched and later flagged once its
 * response is stored. Callers must call open() before any query and close() afterwards, because
 * every method uses the two database fields that open() fills from one DbHelper. Inserts skip a
 * url/method/body triple that is already stored. getUnFetchedUrls and getNumberOfUnFetchEntries
 * read the pending rows, updateProjectTaskFormEntry marks one row fetched, getProjectFetchProgress
 * reports per-project state, and the delete methods prune rows by project id.
 */
package me.twig.twigme.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import me.twig.twigme.api.Constants;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.ProjectProgressFetchedModel;
import me.twig.twigme.models.SyncDataModel;

public class OfflineStoreProjectTaskFormDbHelper {
    private final Context ourContext;
    private DbHelper dbHelper;
    private SQLiteDatabase readDatabase;
    private SQLiteDatabase writeDatabase;
    /**
     * Row limit for the pruning subquery in deleteOldLessFrequentProjectTaskFormEntries, read from
     * Constants once per instance.
     */
    int projectToBeCached = Constants.PROJECT_TO_BE_CACHED;

    public OfflineStoreProjectTaskFormDbHelper(Context c) {
        ourContext = c;
    }

    /**
     * Builds a fresh DbHelper on each call and returns this, so construction and opening can be
     * chained. Every other method dereferences the database fields, so this must run first.
     */
    public OfflineStoreProjectTaskFormDbHelper open() throws SQLException {
        dbHelper = new DbHelper(ourContext);
        readDatabase = dbHelper.getWritableDatabase();
        writeDatabase = dbHelper.getReadableDatabase();
        return this;
    }

    /**
     * Before open() the fields are still null, so calling this first throws a
     * NullPointerException.
     */
    public void close() {
        readDatabase.close();
        writeDatabase.close();
        dbHelper.close();
    }

    /**
     * Returns the new row id, or 0 when the triple is already stored or any exception is caught. A
     * SQLite insert failure returns -1 from insert(), and that value is passed straight through.
     * New rows start with is_response_fetched "0" and identical created and modified dates.
     */
    public long createProjectTaskFormEntry(String url, String method, String jsonData, String page_context, String project_id, int tasks_count) {
        try {
            // A count above zero means the same url, method and body are already queued (compared
            // case-insensitively), so the request is not stored twice.
            if (checkEntryAlreadyExists("project_tasks_forms_fetch_table_name", url, method, jsonData) <= 0) {
                ContentValues values = new ContentValues();
                values.put("url", url);
                values.put("method", method);
                values.put("jsonData", jsonData);
                values.put("context", page_context);
                values.put("is_response_fetched", "0");
                values.put("project_id", project_id);
                values.put("tasks_count", tasks_count);
                // Dates are stored as fixed-layout text, which lets the created_date ASC ordering
                // in getUnFetchedUrls and the modified_date ordering in the pruning query sort
                // them as strings.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date date_now = new Date();
                values.put("created_date", formatter.format(date_now));
                values.put("modified_date", formatter.format(date_now));
                long id = writeDatabase.insert("project_tasks_forms_fetch_table_name", null, values);
                Log.e("TwigMe", "Project-Task-Form row insert id=" + String.valueOf(id));
                return id;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Marks row id as fetched and stores offline_table_row_id. Returns the number of rows updated,
     * which is 0 when no row has that id or an exception is caught. A null page_context throws
     * inside the try block, so nothing is written and 0 is returned.
     */
    public long updateProjectTaskFormEntry(String id, String offline_table_row_id, int tasks_count, String page_context) {
        long success = 0;
        try {
            ContentValues values = new ContentValues();
            values.put("is_response_fetched", "1");
            values.put("offline_table_row_id", offline_table_row_id);
            // For the "nestedForm" context tasks_count is left out of the update, so the row keeps
            // whatever count it already had.
            if (!page_context.equals("nestedForm"))
                values.put("tasks_count", tasks_count);

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date_now = new Date();
            values.put("modified_date", formatter.format(date_now));
            success = writeDatabase.update("project_tasks_forms_fetch_table_name", values, "id=? ", new String[]{id});
            Log.e("TwigMe", "Project task form table updated rows=" + String.valueOf(success));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Deletes every fetched row whose project is not among the first projectToBeCached unfetched
     * 'tasksAll' rows, ordered by modified_date newest first. For example, with a limit of 3 and
     * pending rows for projects A, B, C and D in that order, the subquery yields A, B and C, and
     * fetched rows of D or any other project are removed. The limit counts rows, so two pending
     * rows of one project use two of the slots.
     */
    private void deleteOldLessFrequentProjectTaskFormEntries() {
        Cursor mCursor = null;
        try {
            long number_of_deleted_entries;

            String deleteQuery = "SELECT project_id" +
                    " FROM project_tasks_forms_fetch_table_name" +
                    " where context='tasksAll'" + " and is_response_fetched"
                    + "=0" + " order by modified_date" + " desc" + ", id limit " + projectToBeCached;

            mCursor = readDatabase.rawQuery(deleteQuery, new String[]{});
            // The SELECT runs first only to see whether it returns anything. When no pending
            // tasksAll rows exist, nothing is deleted.
            if (mCursor != null && mCursor.getCount() > 0) {
                // The same SQL text is embedded as the NOT IN subquery, so the rows kept match
                // exactly what the check above found.
                String where_conditions = "is_response_fetched=1" + " and project_id not in ( " + deleteQuery + " )";
                number_of_deleted_entries = writeDatabase.delete("project_tasks_forms_fetch_table_name", where_conditions, new String[]{});
                Log.e("TwigMe", "Number of deleted entries from project_tasks_forms_fetch_table_name=" + String.valueOf(number_of_deleted_entries));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null)
                mCursor.close();
        }
    }

    /**
     * Deletes every row whose project_id is not in projectArray, with one bound ? placeholder per
     * id. A null list throws inside the try block and is only logged.
     */
    public void deleteProjectTaskFormEntriesExcept(ArrayList<String> projectArray) {
        try {
            String join_str = placeholders(projectArray.size());
            long number_of_deleted_entries;
            String where_conditions = "project_id not in ( " + join_str + " )";
            number_of_deleted_entries = writeDatabase.delete("project_tasks_forms_fetch_table_name", where_conditions, projectArray.toArray(new String[0]));
            Log.e("TwigMe", "Number of deleted entries from project_tasks_forms_fetch_table_name=" + String.valueOf(number_of_deleted_entries));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts rows in tableName whose three columns equal the arguments, ignoring case through
     * COLLATE NOCASE. tableName is written into the SQL text, while the three values are bound as
     * arguments.
     */
    public long checkEntryAlreadyExists(String tableName, String url, String method, String jsonData) {
        int entryCount = 0;
        Cursor mCursor = readDatabase.rawQuery("select count(*) from " + tableName + " where url=? COLLATE NOCASE" + " and "
                        + "method=? COLLATE NOCASE" + " and "
                        + "jsonData=? COLLATE NOCASE ",
                new String[]{url, method, jsonData});
        if (mCursor != null) {
            // count(*) always yields exactly one row, so moving to the first row puts the count in
            // column 0.
            mCursor.moveToFirst();
            entryCount = mCursor.getInt(0);
            mCursor.close();
        }
        return entryCount;
    }

    /**
     * Counts the rows still waiting for a response, returning 0 when there are none.
     */
    public int getNumberOfUnFetchEntries() {
        String[] projection = {"id"};
        String where_conditions = "is_response_fetched = '0'";
        Cursor mCursor = readDatabase.query("project_tasks_forms_fetch_table_name", projection, where_conditions, null, null, null, null);

        try {
            if (mCursor != null && mCursor.getCount() > 0) {
                return mCursor.getCount();
            }
        } finally {

            if (mCursor != null)
                mCursor.close();
        }
        return 0;
    }

    /**
     * Returns the pending rows oldest first by created_date, each mapped into a SyncDataModel, or
     * an empty list when none are pending. tasks_count is not selected here. Both dates are read
     * through OfflineDbHelper.readDate.
     */
    public ArrayList<SyncDataModel> getUnFetchedUrls() {
        ArrayList<SyncDataModel> pageRefreshUrlsArrayList = new ArrayList<>();
        String[] columnsArray = {"id", "url", "method", "jsonData", "context"
                , "is_response_fetched", "created_date", "modified_date", "offline_table_row_id"
                , "project_id"
        };
        String where_conditions = "is_response_fetched=0";
        Cursor offlineCursor = readDatabase.query("project_tasks_forms_fetch_table_name", columnsArray, where_conditions, null, null, null, "created_date ASC");
        if (offlineCursor != null && offlineCursor.getCount() > 0) {
            for (offlineCursor.moveToFirst(); !offlineCursor.isAfterLast(); offlineCursor.moveToNext()) {
                SyncDataModel pageRefreshUrls = new SyncDataModel();
                pageRefreshUrls.setId(offlineCursor.getInt(offlineCursor.getColumnIndex("id")));
                pageRefreshUrls.setUrl(offlineCursor.getString(offlineCursor.getColumnIndex("url")));
                pageRefreshUrls.setMethod(offlineCursor.getString(offlineCursor.getColumnIndex("method")));
                pageRefreshUrls.setJsonData(offlineCursor.getString(offlineCursor.getColumnIndex("jsonData")));
                pageRefreshUrls.setPageContext(offlineCursor.getString(offlineCursor.getColumnIndex("context")));
                pageRefreshUrls.setIsResponseFetched(offlineCursor.getString(offlineCursor.getColumnIndex("is_response_fetched")));
                pageRefreshUrls.setOfflineTableRowId(offlineCursor.getString(offlineCursor.getColumnIndex("offline_table_row_id")));
                pageRefreshUrls.setCreated_at(OfflineDbHelper.readDate(offlineCursor, "created_date"));
                pageRefreshUrls.setUpdated_at(OfflineDbHelper.readDate(offlineCursor, "modified_date"));
                pageRefreshUrls.setProjectId(offlineCursor.getString(offlineCursor.getColumnIndex("project_id")));
                pageRefreshUrlsArrayList.add(pageRefreshUrls);
            }
        }
        if (offlineCursor != null)
            offlineCursor.close();
        return pageRefreshUrlsArrayList;
    }

    /**
     * Returns one model per matching row, so a project with several rows appears several times. A
     * null project_ids gives an empty id list and an empty IN clause.
     */
    public ArrayList<ProjectProgressFetchedModel> getProjectFetchProgress(String project_ids) {
        ArrayList<ProjectProgressFetchedModel> progressArrayList = new ArrayList<>();
        String[] columnsArray = {"project_id", "is_response_fetched"
                , "tasks_count", "context"
        };

        ArrayList<String> idList = new ArrayList<>();
        if (project_ids != null) {
            // The ids are split on commas, trimmed, and blanks are dropped. For example, " 12,
            // ,34" gives ["12","34"] and the clause "project_id in ( ?, ? )".
            for (String projectId : project_ids.split(",")) {
                String trimmed = projectId.trim();
                if (trimmed.length() > 0)
                    idList.add(trimmed);
            }
        }
        String where_conditions = "project_id in ( " + placeholders(idList.size()) + " )";
        Cursor progressCursor = readDatabase.query("project_tasks_forms_fetch_table_name", columnsArray, where_conditions, idList.toArray(new String[0]), null, null, null);
        if (progressCursor != null && progressCursor.getCount() > 0) {
            for (progressCursor.moveToFirst(); !progressCursor.isAfterLast(); progressCursor.moveToNext()) {
                ProjectProgressFetchedModel progressFetchedModel = new ProjectProgressFetchedModel();
                progressFetchedModel.setProjectId(progressCursor.getString(progressCursor.getColumnIndex("project_id")));
                progressFetchedModel.setIsResponseFetched(progressCursor.getInt(progressCursor.getColumnIndex("is_response_fetched")));
                progressFetchedModel.setTasksCount(progressCursor.getInt(progressCursor.getColumnIndex("tasks_count")));
                progressFetchedModel.setApiContext(progressCursor.getString(progressCursor.getColumnIndex("context")));
                progressArrayList.add(progressFetchedModel);
            }
        }
        if (progressCursor != null)
            progressCursor.close();
        return progressArrayList;
    }

    /**
     * Makes one ? per bound value, joined by ", ". For example, 3 gives "?, ?, ?" and 0 gives an
     * empty string.
     */
    private static String placeholders(int count) {
        return TextUtils.join(", ", Collections.nCopies(count, "?"));
    }
}
