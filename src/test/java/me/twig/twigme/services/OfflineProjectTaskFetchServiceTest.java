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
import me.twig.twigme.api.Constants;
import me.twig.twigme.helpers.OfflineDbHelper;
import me.twig.twigme.helpers.OfflineStoreProjectTaskForm;
import me.twig.twigme.helpers.OfflineStoreProjectTaskFormDbHelper;
import me.twig.twigme.helpers.ProjectTaskFormUrlDetails;
import me.twig.twigme.helpers.ProjectTaskFormUrls;
import me.twig.twigme.models.ProjectProgressFetchedModel;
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
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void preFetchOfAProjectStoresItsTaskTabsAndTaskFormsOffline() throws Exception {
        StubServer.start();
        StoredData.set(ctx, "uname", ASHA);
        StoredData.set(ctx, "token", "token-" + ASHA);
        // the project page and its task tabs, as the My Projects list queues them
        String project = Constants.URL_HOST + "/v17/org/101/projects/P1";
        // the users parameter, which the task forms carry on
        String users = "users=asha";
        String active = project + "?page=" + Utils.URLEncodeString("{\"status\":[\"Escalated\",\"Delayed\",\"Active\",\"Active (Delayed)\"]}") + "&" + users;
        String upcoming = project + "?page=" + Utils.URLEncodeString("{\"status\":[\"Assigned\",\"On hold\"]}") + "&" + users;
        String completed = project + "?page=" + Utils.URLEncodeString("{\"status\":[\"Completed\",\"Completed (Delayed)\",\"Locked\"]}") + "&" + users;
        ArrayList<ProjectTaskFormUrlDetails> pages = new ArrayList<>();
        pages.add(new ProjectTaskFormUrlDetails(project + "?" + users, "GET", null, Constants.TASKS_ALL_PAGE_CONTEXT, "1"));
        pages.add(new ProjectTaskFormUrlDetails(active, "GET", null, "tasksActive", "1"));
        pages.add(new ProjectTaskFormUrlDetails(upcoming, "GET", null, "tasksUpcoming", "1"));
        pages.add(new ProjectTaskFormUrlDetails(completed, "GET", null, "tasksCompleted", "1"));
        new OfflineStoreProjectTaskForm(ctx).execute(new ProjectTaskFormUrls(pages));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        for (int i = 0; i < 500 && alarms.peekNextScheduledAlarm() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the rows written, the fetch job is queued and its alarm set
        assertNotNull(((JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(199101));
        assertNotNull(alarms.peekNextScheduledAlarm());

        // the first run stores the pages and queues the task forms, the next fetches those
        runFetch();
        runFetch();
        OfflineDbHelper db = new OfflineDbHelper(ctx).open();
        String activeTasks = db.getOfflineEntry(active, "GET", null, false, ctx);
        assertTrue(activeTasks.contains("Order shelving") && !activeTasks.contains("Survey floor"));
        assertTrue(db.getOfflineEntry(completed, "GET", null, false, ctx).contains("Survey floor"));
        assertTrue(db.getOfflineEntry(Constants.URL_HOST + "/v17/org/101/forms/2?task=T1&" + users, "GET", null, false, ctx).contains("Expense claim"));
        assertTrue(db.getOfflineEntry(Constants.URL_HOST + "/v17/org/101/forms/1?task=T3&" + users, "GET", null, false, ctx).contains("Site visit"));
        db.close();
        // every queued row is fetched (the toolbar's 100%), so the next run cancels the alarm
        OfflineStoreProjectTaskFormDbHelper queue = new OfflineStoreProjectTaskFormDbHelper(ctx).open();
        ArrayList<ProjectProgressFetchedModel> rows = queue.getProjectFetchProgress("1");
        queue.close();
        assertEquals(6, rows.size());
        for (ProjectProgressFetchedModel row : rows) {
            assertEquals(1, row.getIsResponseFetched());
        }
        runFetch();
        assertNull(alarms.peekNextScheduledAlarm());
    }

    private void runFetch() {
        Robolectric.setupService(OfflineProjectTaskFetchService.class).onHandleWork(new Intent());
    }
}
