/*
 * Turns a list of project pages into rows of the offline page table, then hands over to the fetch
 * service. doInBackground runs on a worker thread: it gathers the distinct project ids, prunes the
 * table to those projects and adds a row per page. onPostExecute then runs on the main thread,
 * arms the fetch alarm and enqueues the service once. The database helper is opened and closed
 * within the one call, so nothing is held between runs.
 */
package me.twig.twigme.helpers;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.util.ArrayList;

import me.twig.twigme.logger.Log;
import me.twig.twigme.receivers.OfflineProjectTasksFormFetchAlarmReceiver;
import me.twig.twigme.services.OfflineProjectTaskFetchService;

/**
 * Queues the pages of the cached projects for offline storage, off the main thread: rows of
 * projects no longer cached are dropped, and each page not queued yet gets a row that the project
 * fetch service fills in with its answer. Then the service is started, and its alarm set so that it
 * runs again until every row is fetched.
 */
public class OfflineStoreProjectTaskForm extends AsyncTask<ProjectTaskFormUrls, Void, Void> {

    /**
     * Always the application context, so a task that outlives its screen keeps no Activity alive.
     */
    private Context context;

    public OfflineStoreProjectTaskForm(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(ProjectTaskFormUrls... projectTaskFormUrls) {
        // Only the first argument is read, so execute must be given at least one.
        ArrayList<ProjectTaskFormUrlDetails> detailsList = projectTaskFormUrls[0].getProjectTaskFormUrlDetailsList();
        ArrayList<String> projectIds = new ArrayList<>();
        // Collects distinct ids in first-seen order: pages of P1, P1 and P2 give [P1, P2].
        for (ProjectTaskFormUrlDetails details : detailsList) {
            if (!projectIds.contains(details.getProjectId())) {
                projectIds.add(details.getProjectId());
            }
        }
        OfflineStoreProjectTaskFormDbHelper offlineStoreProjectTaskFormDbHelper = new OfflineStoreProjectTaskFormDbHelper(context);
        offlineStoreProjectTaskFormDbHelper.open();
        // Pruning comes before the inserts, and the kept ids always include every project about to
        // be added.
        offlineStoreProjectTaskFormDbHelper.deleteProjectTaskFormEntriesExcept(projectIds);
        for (ProjectTaskFormUrlDetails details : detailsList) {
            // as the fetch service queues its rows: a null would fail the duplicate check's query
            offlineStoreProjectTaskFormDbHelper.createProjectTaskFormEntry(details.getUrl(), details.getMethod() != null ? details.getMethod() : "",
                    details.getJsonData() != null ? details.getJsonData() : "", details.getPageContext(), details.getProjectId(), 0);
        }
        offlineStoreProjectTaskFormDbHelper.close();
        Log.i("TwigMe", "Project pages queued for offline storage: " + detailsList.size());
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the main thread after doInBackground has returned, so the service starts only
        // once the rows are written.
        new OfflineProjectTasksFormFetchAlarmReceiver().setAlarm(context);
        OfflineProjectTaskFetchService.enqueueWork(context, new Intent());
    }
}
