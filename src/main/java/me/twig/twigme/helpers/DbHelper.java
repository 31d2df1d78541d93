/*
 * Defines and versions the app's local SQLite schema through SQLiteOpenHelper: recent searches,
 * recently visited tags, notifications, queued offline requests, offline card interactions with
 * sync status, project task/form fetch records, and auto-saved interactions. The public constants
 * are the table and column names other code uses to query these tables. onCreate builds the full
 * current schema for a new database file. onUpgrade brings an older file forward with
 * version-guarded steps followed by a switch on the exact old version. The schema produced by each
 * path has to stay in step with the other.
 */
package me.twig.twigme.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import me.twig.twigme.logger.Log;
import me.twig.twigme.util.Utils;

public class DbHelper extends SQLiteOpenHelper {

    /**
     * query is the primary key, so a given query string can be stored only once in this table.
     */
    public final static String RECENTLY_SEARCHED_TABLE_NAME = "table_recently_searched_queries";
    public final static String RECENT_TIME = "time";
    public final static String RECENTLY_SEARCHED_QUERY = "query";

    /**
     * tagid is this table's primary key and shares the time column name with the searches table.
     */
    public final static String RECENTLY_VISITED_TABLE_NAME = "table_recently_visited_tags";
    public final static String RECENTLY_VISITED_TAG_ID = "tagid";

    // notifications
    public static final String NOTIFICATIONS_TABLE_NAME = "table_notifications";
    /**
     * uid is an INTEGER PRIMARY KEY, which SQLite treats as the rowid alias; read_flag defaults to
     * 0.
     */
    public static final String NOTIFICATIONS_KEY_ID = "uid";
    public static final String NOTIFICATIONS_KEY_TITLE = "title";
    public static final String NOTIFICATIONS_KEY_MESSAGE = "message";
    public static final String NOTIFICATIONS_KEY_INNER_DESCRIPTION = "inner_description";
    public static final String NOTIFICATIONS_KEY_BUSINESS_ID = "business_id";
    public static final String NOTIFICATIONS_KEY_CARD_ID = "card_id";
    public static final String NOTIFICATIONS_KEY_CARD_IMG_URL = "card_img_url";
    public static final String NOTIFICATIONS_KEY_IMAGE_URL = "imgurl";
    public static final String NOTIFICATIONS_KEY_GROUP_TITLE = "groupTitle";

    public static final String NOTIFICATIONS_KEY_URL = "url";
    public static final String NOTIFICATIONS_KEY_METHOD = "method";
    public static final String NOTIFICATIONS_KEY_JSONDATA = "jsondata";

    public static final String NOTIFICATIONS_KEY_TIMESTAMP = "timestamp";
    public static final String NOTIFICATIONS_KEY_READ = "read_flag";

    /**
     * Columns of table_offline; json_data is stored as a BLOB, the others as text or datetimes.
     */
    public static final String OFFLINE_KEY_ID = "id";
    public static final String OFFLINE_KEY_BUSINESS_ID = "business_id";
    public static final String OFFLINE_KEY_URL = "url";
    public static final String OFFLINE_KEY_METHOD = "method";
    public static final String OFFLINE_KEY_PAYLOAD = "payload";
    public static final String OFFLINE_KEY_JSON_DATA = "json_data";
    public static final String OFFLINE_KEY_CREATED_DATE = "created_date";
    public static final String OFFLINE_KEY_MODIFIED_DATE = "modified_date";
    public static final String OFFLINE_TABLE_NAME = "table_offline";


    /**
     * Columns of the offline card interaction table; sync_status and sync_fail_retry_count default
     * to 0 when an insert omits them.
     */
    public static final String OFFLINE_CARD_INTERACTION_TABLE_NAME = "table_card_interaction_offline_table";
    public static final String OFFLINE_CARD_INTERACTION_KEY_ID = "id";
    public static final String OFFLINE_CARD_INTERACTION_KEY_CARDID= "cardId";
    public static final String OFFLINE_CARD_INTERACTION_KEY_BUSINESS_ID = "business_id";
    public static final String OFFLINE_CARD_INTERACTION_KEY_CREATED_DATE = "created_date";
    public static final String OFFLINE_CARD_INTERACTION_KEY_MODIFIED_DATE = "modified_date";
    public static final String OFFLINE_CARD_INTERACTION_KEY_SUBMIT_DATE = "submit_date";
    public static final String OFFLINE_CARD_INTERACTION_KEY_PROJECT_ID = "project_id";

    public static final String OFFLINE_CARD_INTERACTION_KEY_CARD_VALUE = "card_value";
    public static final String OFFLINE_CARD_INTERACTION_KEY_OFFLINE_INTERACTION_URL = "offline_interaction_url";
    public static final String OFFLINE_CARD_INTERACTION_KEY_OFFLINE_INTERACTION_METHOD = "offline_interaction_method";
    public static final String OFFLINE_CARD_INTERACTION_KEY_OFFLINE_INTERACTION_SEND_DATA = "offline_interaction_send_data";
    public static final String OFFLINE_CARD_INTERACTION_KEY_OFFLINE_INTERACTION_SYNC_STATUS = "sync_status";
    public static final String OFFLINE_CARD_INTERACTION_KEY_OFFLINE_INTERACTION_SYNC_FAIL_RETRY_COUNT = "sync_fail_retry_count";
    public static final String OFFLINE_CARD_INTERACTION_KEY_OFFLINE_INTERACTION_SYNC_FAIL_ERROR_MESSAGE = "sync_fail_error_message";


    /**
     * Columns of the project task/form fetch table; offline_table_row_id holds an integer row id
     * and tasks_count defaults to 0.
     */
    public static final String PROJECT_TASKS_FORMS_FETCH_TABLE_NAME = "project_tasks_forms_fetch_table_name";
    public static final String PROJECT_TASKS_FORMS_FETCH_ID = "id";
    public static final String PROJECT_TASKS_FORMS_FETCH_URL = "url";
    public static final String PROJECT_TASKS_FORMS_FETCH_METHOD = "method";
    public static final String PROJECT_TASKS_FORMS_FETCH_JSONDATA = "jsonData";
    public static final String PROJECT_TASKS_FORMS_FETCH_IS_RESPONSE_FETCHED = "is_response_fetched";
    public static final String PROJECT_TASKS_FORMS_FETCH_CONTEXT = "context";
    public static final String PROJECT_TASKS_FORMS_FETCH_KEY_CREATED_DATE = "created_date";
    public static final String PROJECT_TASKS_FORMS_FETCH_KEY_MODIFIED_DATE = "modified_date";
    public static final String PROJECT_TASKS_FORMS_FETCH_KEY_OFFLINE_TABLE_ROW_ID = "offline_table_row_id";
    public static final String PROJECT_TASKS_FORMS_FETCH_PROJECT_ID = "project_id";
    public static final String PROJECT_TASKS_FORMS_FETCH_TASKS_COUNT = "tasks_count";

    /**
     * Columns of the auto-save table.
     */
    public static final String AUTO_SAVE_INTERACTION_TABLE = "auto_save_interaction_table";
    public static final String AUTO_SAVE_INTERACTION_ID= "id";
    public static final String AUTO_SAVE_INTERACTION_URL = "url";
    public static final String AUTO_SAVE_INTERACTION_DATA = "data";
    public static final String AUTO_SAVE_INTERACTION_TYPE = "type";
    public static final String AUTO_SAVE_INTERACTION_CREATED_DATE = "created_date";
    public static final String AUTO_SAVE_INTERACTION_MODIFIED_DATE = "modified_date";

    /**
     * The file name is the username plus ".db", so each username gets its own database file, and
     * the schema version is the app's version code. Any rise in the version code therefore calls
     * onUpgrade, even when the schema is unchanged.
     */
    public DbHelper(Context context) {
        super(context, Utils.getUsername(context) + ".db", null, Utils.getVersionCode(context));
    }

    /**
     * Called only when the database file does not exist yet; IF NOT EXISTS makes every statement a
     * no-op for a table already present.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // create table recently search queries
        db.execSQL("CREATE TABLE IF NOT EXISTS " + RECENTLY_SEARCHED_TABLE_NAME + " (" + RECENTLY_SEARCHED_QUERY + " VARCHAR(256) PRIMARY KEY, " + RECENT_TIME
                + " DATETIME );");

        // create table recently visited tags
        db.execSQL("CREATE TABLE IF NOT EXISTS " + RECENTLY_VISITED_TABLE_NAME + " (" + RECENTLY_VISITED_TAG_ID + " VARCHAR(32) PRIMARY KEY, " + RECENT_TIME
                + " DATETIME );");

        // create table for notification
        db.execSQL("CREATE TABLE IF NOT EXISTS " + NOTIFICATIONS_TABLE_NAME + " (" + NOTIFICATIONS_KEY_ID + " INTEGER PRIMARY KEY, "

                + NOTIFICATIONS_KEY_BUSINESS_ID + " TEXT, " + NOTIFICATIONS_KEY_CARD_ID + " TEXT, " + NOTIFICATIONS_KEY_CARD_IMG_URL + " TEXT, "
                + NOTIFICATIONS_KEY_GROUP_TITLE + " TEXT, " + NOTIFICATIONS_KEY_TITLE + " TEXT, " + NOTIFICATIONS_KEY_MESSAGE + " TEXT, " + NOTIFICATIONS_KEY_INNER_DESCRIPTION + " TEXT, "

                + NOTIFICATIONS_KEY_IMAGE_URL + " TEXT, " + NOTIFICATIONS_KEY_URL + " TEXT, " + NOTIFICATIONS_KEY_METHOD + " TEXT, " + NOTIFICATIONS_KEY_JSONDATA + " TEXT, "

                + NOTIFICATIONS_KEY_TIMESTAMP + " DATETIME, " + NOTIFICATIONS_KEY_READ + " INT DEFAULT 0" + ");");

        // AUTOINCREMENT stops SQLite from reusing ids of deleted rows, so queued rows keep rising
        // ids.
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + OFFLINE_TABLE_NAME
                + " (" + OFFLINE_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + OFFLINE_KEY_BUSINESS_ID + " TEXT, "
                + OFFLINE_KEY_URL + " TEXT, "
                + OFFLINE_KEY_METHOD + " TEXT, "
                + OFFLINE_KEY_PAYLOAD + " TEXT, "
                + OFFLINE_KEY_JSON_DATA + " BLOB, "
                + OFFLINE_KEY_CREATED_DATE + " DATETIME, "
                + OFFLINE_KEY_MODIFIED_DATE + " DATETIME "

                + ");");


        // Same columns as the oldVersion < 55 upgrade step, so the ALTER steps for older versions
        // find these columns already present.
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + OFFLINE_CARD_INTERACTION_TABLE_NAME
                + " (" + OFFLINE_CARD_INTERACTION_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + OFFLINE_CARD_INTERACTION_KEY_BUSINESS_ID + " TEXT, "
                + OFFLINE_CARD_INTERACTION_KEY_CARDID + " TEXT, "
                + OFFLINE_CARD_INTERACTION_KEY_CARD_VALUE + " TEXT, "
                + OFFLINE_CARD_INTERACTION_KEY_OFFLINE_INTERACTION_URL + " TEXT, "
                + OFFLINE_CARD_INTERACTION_KEY_OFFLINE_INTERACTION_METHOD + " TEXT, "
                + OFFLINE_CARD_INTERACTION_KEY_OFFLINE_INTERACTION_SEND_DATA + " BLOB, "
                + OFFLINE_CARD_INTERACTION_KEY_OFFLINE_INTERACTION_SYNC_STATUS + " INT DEFAULT " + 0 + ", "
                + OFFLINE_CARD_INTERACTION_KEY_OFFLINE_INTERACTION_SYNC_FAIL_RETRY_COUNT + " INT DEFAULT " + 0 + ", "
                + OFFLINE_CARD_INTERACTION_KEY_OFFLINE_INTERACTION_SYNC_FAIL_ERROR_MESSAGE + " TEXT, "
                + OFFLINE_CARD_INTERACTION_KEY_SUBMIT_DATE + " DATETIME, "
                + OFFLINE_CARD_INTERACTION_KEY_CREATED_DATE + " DATETIME, "
                + OFFLINE_CARD_INTERACTION_KEY_MODIFIED_DATE + " DATETIME, "
                + OFFLINE_CARD_INTERACTION_KEY_PROJECT_ID + " TEXT "
                + " );");

        // Same column set as the oldVersion < 75 upgrade step, which drops and rebuilds this
        // table.
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + PROJECT_TASKS_FORMS_FETCH_TABLE_NAME
                + " (" + PROJECT_TASKS_FORMS_FETCH_ID+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + PROJECT_TASKS_FORMS_FETCH_URL + " TEXT, "
                + PROJECT_TASKS_FORMS_FETCH_METHOD + " TEXT, "
                + PROJECT_TASKS_FORMS_FETCH_JSONDATA + " TEXT, "
                + PROJECT_TASKS_FORMS_FETCH_IS_RESPONSE_FETCHED + " TEXT, "
                + PROJECT_TASKS_FORMS_FETCH_CONTEXT + " TEXT, "
                + PROJECT_TASKS_FORMS_FETCH_KEY_OFFLINE_TABLE_ROW_ID + " INTEGER, "
                + PROJECT_TASKS_FORMS_FETCH_PROJECT_ID + " TEXT, "
                + PROJECT_TASKS_FORMS_FETCH_TASKS_COUNT + " INT DEFAULT " + 0 + ", "
                + PROJECT_TASKS_FORMS_FETCH_KEY_CREATED_DATE + " DATETIME, "
                + PROJECT_TASKS_FORMS_FETCH_KEY_MODIFIED_DATE + " DATETIME "
                + " );");

        // Same definition as the oldVersion < 85 upgrade step.
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + AUTO_SAVE_INTERACTION_TABLE
                + " (" + AUTO_SAVE_INTERACTION_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + AUTO_SAVE_INTERACTION_URL + " TEXT, "
                + AUTO_SAVE_INTERACTION_DATA + " TEXT, "
                + AUTO_SAVE_INTERACTION_CREATED_DATE + " DATETIME, "
                + AUTO_SAVE_INTERACTION_MODIFIED_DATE + " DATETIME "
                + " );");
    }

    /**
     * Each "oldVersion < N" block runs on its own, so an old file passes through every later step
     * in order. Example: oldVersion 60 runs the steps for 65, 66, 75, 80, 84 and 85, and then the
     * switch, which does nothing for 60. SQLiteOpenHelper runs this inside a transaction, so an
     * exception that escapes rolls back the work and the stored version is not advanced.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Logs the old and new version numbers.
        Log.e("TwigMe", "Upgrading database Old version=" + oldVersion + " New version=" + newVersion);
        // Creates the table with all its current columns. A file upgraded through this step
        // therefore already has the columns the later ALTER steps add, and those ALTERs fail and
        // are caught.
        if (oldVersion < 55) { //adding upgrade case
            try {
                db.execSQL("CREATE TABLE IF NOT EXISTS "
                        + OFFLINE_CARD_INTERACTION_TABLE_NAME
                        + " (" + OFFLINE_CARD_INTERACTION_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                        + OFFLINE_CARD_INTERACTION_KEY_BUSINESS_ID + " TEXT, "
                        + OFFLINE_CARD_INTERACTION_KEY_CARDID + " TEXT, "
                        + OFFLINE_CARD_INTERACTION_KEY_CARD_VALUE + " TEXT, "
                        + OFFLINE_CARD_INTERACTION_KEY_OFFLINE_INTERACTION_URL + " TEXT, "
                        + OFFLINE_CARD_INTERACTION_KEY_OFFLINE_INTERACTION_METHOD + " TEXT, "
                        + OFFLINE_CARD_INTERACTION_KEY_OFFLINE_INTERACTION_SEND_DATA + " BLOB, "
                        + OFFLINE_CARD_INTERACTION_KEY_OFFLINE_INTERACTION_SYNC_STATUS + " INT DEFAULT " + 0 + ", "
                        + OFFLINE_CARD_INTERACTION_KEY_OFFLINE_INTERACTION_SYNC_FAIL_RETRY_COUNT + " INT DEFAULT " + 0 + ", "
                        + OFFLINE_CARD_INTERACTION_KEY_OFFLINE_INTERACTION_SYNC_FAIL_ERROR_MESSAGE + " TEXT, "
                        + OFFLINE_CARD_INTERACTION_KEY_SUBMIT_DATE + " DATETIME, "
                        + OFFLINE_CARD_INTERACTION_KEY_CREATED_DATE + " DATETIME, "
                        + OFFLINE_CARD_INTERACTION_KEY_MODIFIED_DATE + " DATETIME, "
                        + OFFLINE_CARD_INTERACTION_KEY_PROJECT_ID + " TEXT "
                        + " );");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Not wrapped in try, so an SQL error here escapes onUpgrade. Its column types differ from
        // onCreate, but every file that meets this step also meets the oldVersion < 75 step, which
        // drops and recreates the table.
        if (oldVersion < 65) { //adding upgrade case
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + PROJECT_TASKS_FORMS_FETCH_TABLE_NAME
                    + " (" + PROJECT_TASKS_FORMS_FETCH_ID+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + PROJECT_TASKS_FORMS_FETCH_URL + " TEXT, "
                    + PROJECT_TASKS_FORMS_FETCH_METHOD + " TEXT, "
                    + PROJECT_TASKS_FORMS_FETCH_JSONDATA + " TEXT, "
                    + PROJECT_TASKS_FORMS_FETCH_IS_RESPONSE_FETCHED + " TEXT, "
                    + PROJECT_TASKS_FORMS_FETCH_CONTEXT + " TEXT, "
                    + PROJECT_TASKS_FORMS_FETCH_PROJECT_ID + " TEXT, "
                    + PROJECT_TASKS_FORMS_FETCH_TASKS_COUNT + " INTEGER, "
                    + PROJECT_TASKS_FORMS_FETCH_KEY_OFFLINE_TABLE_ROW_ID + " INT DEFAULT " + 0 + ", "
                    + PROJECT_TASKS_FORMS_FETCH_KEY_CREATED_DATE + " DATETIME, "
                    + PROJECT_TASKS_FORMS_FETCH_KEY_MODIFIED_DATE + " DATETIME "
                    + " );");
        }

        // SQLite rejects adding a column that already exists; that error is caught and printed so
        // the upgrade carries on.
        if (oldVersion < 66) { //adding upgrade case
            try {
                String upgradeQuery = "ALTER TABLE " + OFFLINE_CARD_INTERACTION_TABLE_NAME + " ADD COLUMN "
                        + OFFLINE_CARD_INTERACTION_KEY_OFFLINE_INTERACTION_SYNC_FAIL_RETRY_COUNT + " int DEFAULT " + 0;
                db.execSQL(upgradeQuery);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Dropping the table discards every stored fetch row before it is recreated with the same
        // definition onCreate uses.
        if (oldVersion < 75) { //adding upgrade case
            try {
                db.execSQL("DROP TABLE IF EXISTS " + PROJECT_TASKS_FORMS_FETCH_TABLE_NAME);
                db.execSQL("CREATE TABLE IF NOT EXISTS "
                        + PROJECT_TASKS_FORMS_FETCH_TABLE_NAME
                        + " (" + PROJECT_TASKS_FORMS_FETCH_ID+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                        + PROJECT_TASKS_FORMS_FETCH_URL + " TEXT, "
                        + PROJECT_TASKS_FORMS_FETCH_METHOD + " TEXT, "
                        + PROJECT_TASKS_FORMS_FETCH_JSONDATA + " TEXT, "
                        + PROJECT_TASKS_FORMS_FETCH_IS_RESPONSE_FETCHED + " TEXT, "
                        + PROJECT_TASKS_FORMS_FETCH_CONTEXT + " TEXT, "
                        + PROJECT_TASKS_FORMS_FETCH_PROJECT_ID + " TEXT, "
                        + PROJECT_TASKS_FORMS_FETCH_TASKS_COUNT + " INT DEFAULT " + 0 + ", "
                        + PROJECT_TASKS_FORMS_FETCH_KEY_OFFLINE_TABLE_ROW_ID + " INTEGER, "
                        + PROJECT_TASKS_FORMS_FETCH_KEY_CREATED_DATE + " DATETIME, "
                        + PROJECT_TASKS_FORMS_FETCH_KEY_MODIFIED_DATE + " DATETIME "
                        + " );");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Both ALTERs share one try, so if adding submit_date fails, the project_id ALTER is
        // skipped as well.
        if (oldVersion < 80) { //adding upgrade case
            try {
                String upgradeQuery = "ALTER TABLE " + OFFLINE_CARD_INTERACTION_TABLE_NAME + " ADD COLUMN "
                        + OFFLINE_CARD_INTERACTION_KEY_SUBMIT_DATE + " DATETIME";
                db.execSQL(upgradeQuery);
                upgradeQuery = "ALTER TABLE " + OFFLINE_CARD_INTERACTION_TABLE_NAME + " ADD COLUMN "
                        + OFFLINE_CARD_INTERACTION_KEY_PROJECT_ID + " TEXT  ";
                db.execSQL(upgradeQuery);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A duplicate-column error here is caught and printed, as in the steps above.
        if (oldVersion < 84) { //adding upgrade case
            try {
                String upgradeQuery = "ALTER TABLE " + OFFLINE_CARD_INTERACTION_TABLE_NAME + " ADD COLUMN "
                        + OFFLINE_CARD_INTERACTION_KEY_OFFLINE_INTERACTION_SYNC_FAIL_ERROR_MESSAGE + " TEXT";
                db.execSQL(upgradeQuery);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Not wrapped in try; IF NOT EXISTS makes this a no-op when the table is already present.
        if (oldVersion < 85) { //adding upgrade case
                db.execSQL("CREATE TABLE IF NOT EXISTS "
                        + AUTO_SAVE_INTERACTION_TABLE
                        + " (" + AUTO_SAVE_INTERACTION_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                        + AUTO_SAVE_INTERACTION_URL + " TEXT, "
                        + AUTO_SAVE_INTERACTION_DATA + " TEXT, "
                        + AUTO_SAVE_INTERACTION_CREATED_DATE + " DATETIME, "
                        + AUTO_SAVE_INTERACTION_MODIFIED_DATE + " DATETIME "
                        + " );");
        }

        // Runs after all the range steps and matches the exact old version. Cases 19–28 rebuild
        // notifications and fall through into 29–32, which add the offline table; any other
        // version skips this switch.
        switch (oldVersion) {
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
                // Dropping the table discards every stored notification; the following CREATE has
                // no IF NOT EXISTS because the table was just dropped.
                db.execSQL("DROP TABLE IF EXISTS " + NOTIFICATIONS_TABLE_NAME);
                db.execSQL("CREATE TABLE " + NOTIFICATIONS_TABLE_NAME + " (" + NOTIFICATIONS_KEY_ID + " INTEGER PRIMARY KEY, "

                        + NOTIFICATIONS_KEY_BUSINESS_ID + " TEXT, " + NOTIFICATIONS_KEY_CARD_ID + " TEXT, " + NOTIFICATIONS_KEY_CARD_IMG_URL + " TEXT, "
                        + NOTIFICATIONS_KEY_GROUP_TITLE + " TEXT, " + NOTIFICATIONS_KEY_TITLE + " TEXT, " + NOTIFICATIONS_KEY_MESSAGE + " TEXT, " + NOTIFICATIONS_KEY_INNER_DESCRIPTION + " TEXT, "

                        + NOTIFICATIONS_KEY_IMAGE_URL + " TEXT, " + NOTIFICATIONS_KEY_URL + " TEXT, " + NOTIFICATIONS_KEY_METHOD + " TEXT, " + NOTIFICATIONS_KEY_JSONDATA + " TEXT, "

                        + NOTIFICATIONS_KEY_TIMESTAMP + " DATETIME, " + NOTIFICATIONS_KEY_READ + " INT DEFAULT 0" + ");");
            case 29:
            case 30:
            case 31:
            case 32:
                // Same columns as in onCreate; left unchanged if the table already exists.
                db.execSQL("CREATE TABLE IF NOT EXISTS " + OFFLINE_TABLE_NAME + " (" + OFFLINE_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
		                + OFFLINE_KEY_BUSINESS_ID + " TEXT, " + OFFLINE_KEY_URL + " TEXT, " + OFFLINE_KEY_METHOD + " TEXT, " + OFFLINE_KEY_PAYLOAD + " TEXT, "
		                + OFFLINE_KEY_JSON_DATA + " BLOB, " + OFFLINE_KEY_CREATED_DATE + " DATETIME, "
		                + OFFLINE_KEY_MODIFIED_DATE + " DATETIME " + ");");
                break;
            default:
                break;
        }
    }

}
