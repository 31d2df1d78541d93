/*
 * Checks that AutoSaveInteractionDbHelper keeps one draft per exact url: the first save inserts
 * and returns the new row id, a second save of the same url updates that row, and deleting by url
 * leaves drafts under other urls alone.
 */
package me.twig.twigme.helpers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.twig.twigme.models.SyncDataModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AutoSaveInteractionDbHelperTest {

    @Test
    public void draftIsStoredReplacedAndDeletedByUrl() {
        AutoSaveInteractionDbHelper db = new AutoSaveInteractionDbHelper(RuntimeEnvironment.getApplication()).open();
        String url = "http://localhost:8089/form/1?users=u";
        assertNull(db.getAutoSavedData(url));
        long id = db.createAutoSaveEntry(url, "{\"name\":\"a\"}");
        assertTrue(id > 0);
        // This url only extends the first one, yet it must be a separate key, so lookups cannot
        // match by prefix.
        db.createAutoSaveEntry(url + "&draft=1", "{\"other\":1}");
        // saving again replaces the draft in the same row, returning the rows updated
        assertEquals(1, db.createAutoSaveEntry(url, "{\"name\":\"b\"}"));
        SyncDataModel draft = db.getAutoSavedData(url);
        assertEquals(id, draft.getId());
        assertEquals("{\"name\":\"b\"}", draft.getJsonData());
        db.deleteAutoSavedEntry(url);
        assertNull(db.getAutoSavedData(url));
        assertEquals("{\"other\":1}", db.getAutoSavedData(url + "&draft=1").getJsonData());
        db.close();
    }
}
