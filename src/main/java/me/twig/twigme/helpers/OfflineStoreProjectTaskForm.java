package me.twig.twigme.helpers;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import me.twig.twigme.logger.Log;

/**
 * Queues the pages of the cached projects for offline storage, off the main thread: rows of
 * projects no longer cached are dropped, and each page not queued yet gets a row that the project
 * fetch service fills in with its answer.
 */
public class OfflineStoreProjectTaskForm extends AsyncTask<ProjectTaskFormUrls, Void, Void> {

    private Context context;

    public OfflineStoreProjectTaskForm(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(ProjectTaskFormUrls... projectTaskFormUrls) {
        ArrayList<ProjectTaskFormUrlDetails> detailsList = projectTaskFormUrls[0].getProjectTaskFormUrlDetailsList();
        ArrayList<String> projectIds = new ArrayList<>();
        for (ProjectTaskFormUrlDetails details : detailsList) {
            if (!projectIds.contains(details.getProjectId())) {
                projectIds.add(details.getProjectId());
            }
        }
        OfflineStoreProjectTaskFormDbHelper offlineStoreProjectTaskFormDbHelper = new OfflineStoreProjectTaskFormDbHelper(context);
        offlineStoreProjectTaskFormDbHelper.open();
        offlineStoreProjectTaskFormDbHelper.deleteProjectTaskFormEntriesExcept(projectIds);
        for (ProjectTaskFormUrlDetails details : detailsList) {
            offlineStoreProjectTaskFormDbHelper.createProjectTaskFormEntry(details.getUrl(), details.getMethod(), details.getJsonData(), details.getPageContext(), details.getProjectId(), 0);
        }
        offlineStoreProjectTaskFormDbHelper.close();
        Log.i("TwigMe", "Project pages queued for offline storage: " + detailsList.size());
        return null;
    }
}
