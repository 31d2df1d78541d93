/*
 * Exercises the offline response cache and the project task form queue against the app database.
 * read wraps getOfflineEntry and passes whether a payload is given as its boolean flag. The cache
 * tests cover key matching, replacement and pruning by maxCount. Pruning is tested by rewriting
 * modified_date through a second DbHelper connection, which puts rows in a known age order.
 */
package me.twig.twigme.helpers;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import me.twig.twigme.models.SyncDataModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OfflineDbHelperTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final String url = "http://localhost:8089/cards";

    private String read(OfflineDbHelper db, String url, String method, String payload) {
        // The flag is simply payload != null, so GET reads here pass null and false.
        return db.getOfflineEntry(url, method, payload, payload != null, ctx);
    }

    @Test
    public void cachedResponseIsReadBackAndReplaced() {
        OfflineDbHelper db = new OfflineDbHelper(ctx).open();
        long id = db.createEntry(url, "GET", null, "{\"a\":1}");
        assertTrue(id > 0);
        // The lookup uses an upper-cased url and a lower-case method, so both match regardless of
        // case.
        assertEquals("{\"a\":1}", read(db, url.toUpperCase(), "get", null));
        // GET keeps one row per url, whatever the payload
        assertEquals(id, db.createEntry(url, "GET", "{}", "{\"a\":2}"));
        assertEquals("{\"a\":2}", read(db, url, "GET", null));
        // other methods keep one row per payload
        db.createEntry(url, "POST", "{\"p\":1}", "one");
        db.createEntry(url, "POST", "{\"p\":2}", "two");
        assertEquals("two", read(db, url, "POST", "{\"p\":2}"));
        assertEquals("one", read(db, url, "POST", "{\"p\":1}"));
        // A url that differs only by a suffix is a miss and returns null.
        assertNull(read(db, url + "/other", "GET", null));
        db.close();
    }

    @Test
    public void rowLimitDropsTheLeastRecentlyModifiedRows() {
        OfflineDbHelper db = new OfflineDbHelper(ctx).open();
        // A low maxCount makes pruning show after a few inserts.
        db.maxCount = 2;
        db.createEntry(url + "/a", "GET", null, "A");
        db.createEntry(url + "/b", "GET", null, "B");
        // A separate connection rewrites modified_date directly, giving the rows a known age order
        // without waiting between inserts.
        SQLiteDatabase sql = new DbHelper(ctx).getWritableDatabase();
        sql.execSQL("update table_offline set modified_date='2000-01-01 00:00:00' where url like '%/a'");
        sql.execSQL("update table_offline set modified_date='2000-01-02 00:00:00' where url like '%/b'");
        // a is refreshed, so b is now the least recently modified row
        db.createEntry(url + "/a", "GET", null, "A2");
        db.createEntry(url + "/c", "GET", null, "C");
        // rows are pruned before the insert, so the table may hold maxCount + 1 rows
        assertEquals(3, DatabaseUtils.queryNumEntries(sql, "table_offline"));
        // Worked through: before c there were two rows, none over the limit, so three remain;
        // before d three exceed maxCount 2, so b, the oldest, goes, then d is added, again leaving
        // three.
        db.createEntry(url + "/d", "GET", null, "D");
        assertNull(read(db, url + "/b", "GET", null));
        assertEquals("A2", read(db, url + "/a", "GET", null));
        assertEquals("C", read(db, url + "/c", "GET", null));
        assertEquals("D", read(db, url + "/d", "GET", null));
        assertEquals(3, DatabaseUtils.queryNumEntries(sql, "table_offline"));
        sql.close();
        db.close();
    }

    @Test
    public void queuedTaskFormDatesReadBackAsTimestamps() throws Exception {
        OfflineStoreProjectTaskFormDbHelper queue = new OfflineStoreProjectTaskFormDbHelper(ctx).open();
        queue.createProjectTaskFormEntry(url + "/task", "GET", "{}", "taskForm", "P1", 0);
        long now = System.currentTimeMillis();
        SyncDataModel row = queue.getUnFetchedUrls().get(0);
        for (String name : new String[]{"created_at", "updated_at"}) {
            // created_at and updated_at are private on SyncDataModel, so reflection reads them;
            // each must be a millisecond timestamp at most 5 seconds before now.
            Field field = SyncDataModel.class.getDeclaredField(name);
            field.setAccessible(true);
            // the dates are stored to the second
            long age = now - field.getLong(row);
            assertTrue(name + " is " + field.getLong(row), age >= 0 && age < 5000);
        }
        queue.close();
    }
}
