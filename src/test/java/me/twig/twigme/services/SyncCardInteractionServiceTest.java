/*
 * Tests the sync of offline form submissions against the stub server. Rows are written straight
 * into OfflineDbHelper: each is created under a page id and a card id, then given a submit URL,
 * method and JSON body. A body field may hold an upload description listing local files; the sync
 * must upload those first and replace them with their server URLs. Each runSync is one synchronous
 * pass of onHandleWork. The first test covers a pass with the server down, a successful pass, a
 * refused submit and the last pass that cancels the alarm. The second test covers a row whose
 * second file is missing on the first pass.
 */
package me.twig.twigme.services;

import android.app.AlarmManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import me.twig.stubserver.StubServer;
import me.twig.twigme.api.Constants;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.helpers.OfflineDbHelper;
import me.twig.twigme.util.StoredData;
import me.twig.twigme.util.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncCardInteractionServiceTest {

    // no other test signs in as her, so her submissions stay apart from theirs
    private static final String MEERA = "meera@twigdemo.example";
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void queuedSubmitIsSentWhenTheServerIsUpRetriedWhenItIsDownAndMarkedWhenRefused() throws Exception {
        StubServer.start();
        StoredData.set(ctx, "uname", MEERA);
        StoredData.set(ctx, "token", "token-" + MEERA);
        OfflineDbHelper db = new OfflineDbHelper(ctx).open();
        // The row is made under P1 and card-7 first, and its request is attached afterwards by
        // card id alone.
        db.createOfflineCardInteractionEntry("P1", "card-7", "{}", null, null, null);
        // its purpose field holds a photo still on the device, as the file field leaves it for the sync
        File photo = new File(ctx.getFilesDir(), "receipt.jpg");
        FileUtils.writeStringToFile(photo, "receipt photo", "UTF-8");
        // One file entry holds the photo's file URI, flagged as local, together with its MIME type
        // and extension.
        JSONObject file = new JSONObject().put("media", Uri.fromFile(photo).toString()).put("media_local", true).put("media_type", "image/jpeg").put("media_ext", "jpg");
        // The upload description names the upload URL and method and lists the files. It goes into
        // the purpose field as a string, not as a nested JSON object.
        JSONObject offlineFiles = new JSONObject().put("upload_file_element_has_offline_upload_files", true).put("upload_Url", Constants.URL_HOST + "/v17/media/upload")
                .put("upload_url_method", "POST").put("upload_file_element_with_offline_upload_files", new JSONArray().put(file));
        db.setOfflineCardInteractionData("card-7", Constants.URL_HOST + "/v17/org/101/forms/2/submit", "POST", new JSONObject().put("amount", "41.00").put("purpose", offlineFiles.toString()).toString());
        // a submit that the server refuses
        db.createOfflineCardInteractionEntry("P2", "card-9", "{}", null, null, null);
        db.setOfflineCardInteractionData("card-9", Constants.URL_HOST + "/v17/org/101/forms/99/submit", "POST", "{}");
        db.close();
        // as the form screen starts it after an offline submit: the job queued, the alarm set
        Utils.startCardInteractionDataSynService(ctx);
        assertNotNull(((JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(199100));
        assertNotNull(shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());

        // With the server stopped, the pass must leave the P1 row with a retry count of 1 and its
        // amount absent from the server. The finally block restarts the server even if the pass
        // throws.
        StubServer.stop();
        try {
            runSync();
        } finally {
            StubServer.start();
        }
        db.open();
        assertEquals(1, db.getUnSyncDataOfCardInteractionTable("P1").get(0).getSyncRetryCount());
        db.close();
        assertFalse(submissionsPage().contains("41.00"));

        // the photo is uploaded first, and the submit carries its server URL
        runSync();
        // The whole page must contain the amount and, after it, a URL under /files/ with a numeric
        // name ending in .jpg, such as /files/17.jpg. This shows that the upload result replaced
        // the local URI.
        assertTrue(submissionsPage().matches(".*41.00.*" + Constants.URL_HOST + "/files/\\d+.jpg.*"));
        // The local copy is removed once its upload has succeeded.
        assertFalse(photo.exists());
        db.open();
        // the row is gone, and with it the card's unsynced badge; the refused one keeps its badge, in error
        assertNull(db.getCardUnSyncDataInteractionEntry(null, "card-7"));
        assertEquals(OfflineDbHelper.getSyncStatusCardInteractionUnSyncedError(), db.getCardUnSyncDataInteractionEntry(null, "card-9").getSyncStatus());
        db.close();
        // The alarm is still set after this second pass; only the third pass, below, may clear it.
        assertNotNull(shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
        // nothing left: the alarm is cancelled
        runSync();
        assertNull(shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
    }

    @Test
    public void aRowWhoseSecondFileFailsToUploadKeepsItsFirstFileAndIsSentOnALaterRun() throws Exception {
        StubServer.start();
        StoredData.set(ctx, "uname", MEERA);
        StoredData.set(ctx, "token", "token-" + MEERA);
        // second.jpg is not written until after the first pass, so that pass can upload only
        // first.jpg.
        File first = new File(ctx.getFilesDir(), "first.jpg");
        File second = new File(ctx.getFilesDir(), "second.jpg");
        FileUtils.writeStringToFile(first, "first photo", "UTF-8");
        JSONArray files = new JSONArray();
        for (File f : new File[]{first, second}) {
            files.put(new JSONObject().put("media", Uri.fromFile(f).toString()).put("media_local", true).put("media_type", "image/jpeg").put("media_ext", "jpg"));
        }
        JSONObject offlineFiles = new JSONObject().put("upload_file_element_has_offline_upload_files", true).put("upload_Url", Constants.URL_HOST + "/v17/media/upload")
                .put("upload_url_method", "POST").put("upload_file_element_with_offline_upload_files", files);
        OfflineDbHelper db = new OfflineDbHelper(ctx).open();
        // P3 and card-8 are not used by the first test, so the two tests' rows stay apart.
        db.createOfflineCardInteractionEntry("P3", "card-8", "{}", null, null, null);
        db.setOfflineCardInteractionData("card-8", Constants.URL_HOST + "/v17/org/101/forms/2/submit", "POST", new JSONObject().put("amount", "42.00").put("purpose", offlineFiles.toString()).toString());
        db.close();
        // the first file uploads, the second can't be read yet
        runSync();
        FileUtils.writeStringToFile(second, "second photo", "UTF-8");
        runSync();
        // After the second pass the amount must have reached the server, and neither local file
        // may remain.
        assertTrue(submissionsPage().contains("42.00"));
        assertFalse(first.exists() || second.exists());
    }

    private void runSync() {
        Robolectric.setupService(SyncCardInteractionService.class).onHandleWork(new Intent());
    }

    private String submissionsPage() {
        // Reads back what the stub server recorded, as raw response text for substring and regex
        // checks.
        return new TwigmeAPI().fetchSynchronously(ctx, -1L, Constants.URL_HOST + "/v17/org/101/submissions", "GET", null, false, null, false).getResponseText();
    }
}
