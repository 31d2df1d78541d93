/*
 * Exercises the offline pre-fetch of projects against the stub server. Opening the projects page
 * in MainActivity must leave job 199101 pending and an alarm set. Each runFetch is then one direct
 * pass of the service: the first stores pages and queues task forms, the second fetches those
 * forms into OfflineDbHelper's store, and the third, with every progress row fetched, cancels the
 * alarm. With the server stopped, a task form must still open InteractionActivity from the store.
 * The second test queues one task form directly and checks that its nested table POST is stored
 * under its JSON body.
 */
package me.twig.twigme.services;

import android.app.AlarmManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;

import me.twig.stubserver.StubServer;
import me.twig.twigme.activities.InteractionActivity;
import me.twig.twigme.activities.MainActivity;
import me.twig.twigme.api.Constants;
import me.twig.twigme.helpers.OfflineDbHelper;
import me.twig.twigme.helpers.OfflineStoreProjectTaskFormDbHelper;
import me.twig.twigme.models.ProjectProgressFetchedModel;
import me.twig.twigme.models.SyncDataModel;
import me.twig.twigme.util.StoredData;
import me.twig.twigme.util.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OfflineProjectTaskFetchServiceTest {

    private static final String ASHA = "asha@twigdemo.example";
    /**
     * The test application's context, which StoredData, both DB helpers and the alarm and job
     * services are all reached through.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void myProjectsPagePreFetchesTheProjectsTaskTabsAndTaskFormsOffline() throws Exception {
        StubServer.start();
        // A user name and token are stored directly in place of a login call.
        StoredData.set(ctx, "uname", ASHA);
        StoredData.set(ctx, "token", "token-" + ASHA);
        Utils.setBusinessId("101", "twigdemo");
        // My projects opens on its Active tab, which queues each project's page and task tabs
        Intent myProjects = new Intent(Intent.ACTION_VIEW).putExtra("url", Constants.URL_HOST + "/v17/org/101/cards/projects");
        // Only setup is needed here; the scheduled work is then observed through the alarm and job
        // services, not through the activity.
        Robolectric.buildActivity(MainActivity.class, myProjects).setup();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        // Waits up to 1000 × 10 ms, about 10 s, for the alarm, idling the main looper each time so
        // the page's responses are handled.
        for (int i = 0; i < 1000 && alarms.peekNextScheduledAlarm() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(((JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(199101));
        assertNotNull(alarms.peekNextScheduledAlarm());

        // the first run stores the pages and queues the forms of their task cards, the next fetches those
        runFetch();
        // open() returns the helper itself, which is why it can be chained onto the constructor.
        OfflineStoreProjectTaskFormDbHelper queue = new OfflineStoreProjectTaskFormDbHelper(ctx).open();
        ArrayList<SyncDataModel> taskForms = queue.getUnFetchedUrls();
        queue.close();
        // Exactly two forms must be queued but still unfetched after the first pass; the list is
        // kept so their URLs can be checked after the second pass.
        assertEquals(2, taskForms.size());
        runFetch();
        OfflineDbHelper offline = new OfflineDbHelper(ctx).open();
        for (SyncDataModel taskForm : taskForms) {
            assertEquals("taskForm", taskForm.getPageContext());
            // Each form is looked up as a GET with no body. The stored text must contain
            // ondemand_action, which shows a real form response was kept.
            assertTrue(offline.getOfflineEntry(taskForm.getUrl(), "GET", null, false, ctx).contains("ondemand_action"));
        }
        offline.close();
        // every row of both projects is fetched (the toolbar's 100%), so the next run cancels the alarm
        queue.open();
        // Rows are asked for by the comma-separated list of both project ids. All 10 must come
        // back, and each must have isResponseFetched equal to 1.
        ArrayList<ProjectProgressFetchedModel> rows = queue.getProjectFetchProgress("1, 2");
        queue.close();
        assertEquals(10, rows.size());
        for (ProjectProgressFetchedModel row : rows) {
            assertEquals(1, row.getIsResponseFetched());
        }
        runFetch();
        // The third pass finds nothing left to fetch and must leave no alarm scheduled.
        assertNull(alarms.peekNextScheduledAlarm());

        // without the server, a task card's form opens from the store, where it is kept with the page's users parameter
        StubServer.stop();
        try {
            // The regex drops everything from the first ?users= or &users= to the end; for
            // example, a/b?x=1&users=4&y=2 becomes a/b?x=1. The form must still be found in the
            // store, which keeps the URL with that parameter.
            Intent taskForm = new Intent(Intent.ACTION_VIEW).putExtra("url", taskForms.get(0).getUrl().replaceFirst("[?&]users=.*", ""));
            MainActivity main = Robolectric.buildActivity(MainActivity.class, taskForm).setup().get();
            for (int i = 0; i < 1000 && shadowOf(main).peekNextStartedActivityForResult() == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(InteractionActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void aTaskFormsNestedTableIsFetchedAndStoredWithItsJsonBody() throws Exception {
        StubServer.start();
        StoredData.set(ctx, "uname", ASHA);
        StoredData.set(ctx, "token", "token-" + ASHA);
        OfflineStoreProjectTaskFormDbHelper queue = new OfflineStoreProjectTaskFormDbHelper(ctx).open();
        // One task form is queued directly with the taskForm page context, so this test does not
        // depend on the projects page.
        queue.createProjectTaskFormEntry(Constants.URL_HOST + "/v17/org/101/forms/60", "GET", "", "taskForm", "1", 0);
        queue.close();
        runFetch();
        // the order form's lines table is a POST of {"table":"lines"}, stored under that body
        OfflineDbHelper offline = new OfflineDbHelper(ctx).open();
        // Unlike the GET lookups in the first test, this lookup passes the POST body, because the
        // entry is keyed by that body as well as by the URL and method.
        String lines = offline.getOfflineEntry(Constants.URL_HOST + "/v17/org/101/nested/table", "POST", "{\"table\":\"lines\"}", true, ctx);
        offline.close();
        assertTrue(lines.contains("HeaderWidgets"));
    }

    private void runFetch() {
        // setupService builds and creates the service, and onHandleWork is then called on the test
        // thread. Each call is therefore one synchronous pass that bypasses the job queue.
        Robolectric.setupService(OfflineProjectTaskFetchService.class).onHandleWork(new Intent());
    }
}
