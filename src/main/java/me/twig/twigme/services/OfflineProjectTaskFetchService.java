/*
 * Downloads server data for offline use, working through the pending entries of the project task
 * form table. onHandleWork first counts the pending entries. If there are none, it cancels the
 * fetch alarm and stops. Otherwise, when the device is online, it loads those entries and passes
 * them to fetchData. fetchData fetches each url, stores the raw response in the offline table and
 * marks the source entry with the new offline id and element count. Task list responses then yield
 * task form urls, and task form responses yield nested form urls; each derived url is recorded and
 * fetched through a recursive fetchData call.
 */
package me.twig.twigme.services;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.JobIntentService;

import com.google.gson.Gson;

import java.util.ArrayList;

import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.helpers.APILocalHelper;
import me.twig.twigme.helpers.OfflineDbHelper;
import me.twig.twigme.helpers.OfflineStoreProjectTaskFormDbHelper;
import me.twig.twigme.helpers.ProjectTaskFormUrlDetails;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.CardModel;
import me.twig.twigme.models.DynamicTableApiModel;
import me.twig.twigme.models.InputWidgetDataModel;
import me.twig.twigme.models.SyncDataModel;
import me.twig.twigme.providers.ApiResponseCardListSource;
import me.twig.twigme.providers.InputWidgetDataSource;
import me.twig.twigme.receivers.OfflineProjectTasksFormFetchAlarmReceiver;
import me.twig.twigme.util.Utils;

/**
 * onHandleWork runs on JobIntentService's background thread, so the blocking synchronous network
 * calls made from fetchData do not run on the main thread.
 */
public class OfflineProjectTaskFetchService extends JobIntentService {

    /**
     * JobIntentService expects every enqueue for this service class to use this same job id.
     */
    private static final int UNIQUE_JOB_ID = 199101;

    /**
     * This field does not stay open across calls: each database access builds a fresh helper,
     * opens it and closes it again.
     */
    private OfflineStoreProjectTaskFormDbHelper offlineStoreProjectTaskFormDbHelper;
    /**
     * This is set at the start of onHandleWork, and fetchData and getSheetWidgetUrl read it, so
     * they only work after onHandleWork has begun.
     */
    private Context context;

    /**
     * Callers schedule a run through this method; onHandleWork never reads anything from the
     * intent it receives.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, OfflineProjectTaskFetchService.class, UNIQUE_JOB_ID, work);
    }

    @Override
    public void onHandleWork(Intent intent) {
        context = getApplicationContext();
        Log.e("TwigMe","Service : Project Task Form Fetch : Started");
        try {
            offlineStoreProjectTaskFormDbHelper = new OfflineStoreProjectTaskFormDbHelper(context);
            offlineStoreProjectTaskFormDbHelper.open();
            // The count is read and the helper closed before any decision is made, so no database
            // handle stays open across the early return or the network work.
            long numUnFetchedUrls = offlineStoreProjectTaskFormDbHelper.getNumberOfUnFetchEntries();
            offlineStoreProjectTaskFormDbHelper.close();

            // With nothing pending, the alarm is cancelled and the method returns before any
            // connectivity check or fetch.
            if(numUnFetchedUrls==0){
                Log.e("TwigMe","Service : Project Task Form Fetch : Stopped : No url available for fetch");
                OfflineProjectTasksFormFetchAlarmReceiver offlineProjectTasksFormFetchAlarmReceiver = new OfflineProjectTasksFormFetchAlarmReceiver();
                offlineProjectTasksFormFetchAlarmReceiver.cancelAlarm(getApplicationContext());
                return;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        // When offline, nothing is fetched and the pending entries are left untouched in the
        // table.
        if(Utils.isInternetAvailable(getApplicationContext())){
            offlineStoreProjectTaskFormDbHelper = new OfflineStoreProjectTaskFormDbHelper(context);
            offlineStoreProjectTaskFormDbHelper.open();
            // The full list is read and the helper closed before the network loop starts.
            ArrayList<SyncDataModel> syncDataList =  offlineStoreProjectTaskFormDbHelper.getUnFetchedUrls();
            offlineStoreProjectTaskFormDbHelper.close();

            fetchData(syncDataList);
        }
    }

    private void fetchData(ArrayList<SyncDataModel> syncDataList) {

        // One try surrounds the whole loop, so an exception on any entry abandons the rest of this
        // list. In a recursive call, the exception is caught inside that call, and the caller's
        // loop carries on with its next entry.
        try {
            for(SyncDataModel syncDataModel : syncDataList){
                // A new helper is set up for each entry. It uses the offline connection timeout
                // and shows no toast, and it is keyed by the entry's id for this request.
                APILocalHelper apiLocalHelper = new APILocalHelper();
                apiLocalHelper.setSetOfflineConnectionTimeOut(true);
                apiLocalHelper.setShowToastMessage(false);
                apiLocalHelper.setUniqueId(syncDataModel.getId());

                TwigmeAPI api = new TwigmeAPI();
                Log.e("TwigMe","Service : Project Task Form Fetch : Fetching url :"+syncDataModel.getUrl());

                // This call blocks until the response arrives; a null result falls to the else
                // branch, which only logs, and the entry is not updated.
                TwigmeAPI.CallResult result = api.fetchSynchronously(context, syncDataModel.getId(), syncDataModel.getUrl(),
                        syncDataModel.getMethod(), syncDataModel.getJsonData(), true, apiLocalHelper,false);

                if(result != null){
                    Log.e("TwigMe","Service : Project Task Form Fetch : Data Received ");
                    // For a response that is not valid JSON, no offline row is written and the
                    // source entry is not updated.
                    if (!Utils.isJSONValid(result.getResponseText())) {
                        //result.getResponseText() Is not valid json
                        continue;
                    }

                    ApiResponseCardListSource apiResponseDataSource = new Gson().fromJson(result.getResponseText(), ApiResponseCardListSource.class);
                    // This stays 0 when the parsed response, its data or its element list is
                    // missing.
                    int totalCount = 0;

                    if(apiResponseDataSource != null && apiResponseDataSource.data != null && apiResponseDataSource.data.elements != null){
                        totalCount = apiResponseDataSource.data.elements.size();
                    }

                    OfflineDbHelper offlineDbHelper = new OfflineDbHelper(context);
                    offlineDbHelper.open();
                    // The raw response text is stored even when it holds no elements; the returned
                    // row id links the source entry to this stored response below.
                    long offlineId = offlineDbHelper.createEntry(syncDataModel.getUrl(), syncDataModel.getMethod(), syncDataModel.getJsonData(), result.getResponseText());
                    offlineDbHelper.close();

                    // Only entries with a non-zero id are updated in the project task form table
                    if(syncDataModel.getId() != 0){
                        offlineStoreProjectTaskFormDbHelper = new OfflineStoreProjectTaskFormDbHelper(context);
                        offlineStoreProjectTaskFormDbHelper.open();
                        // The source entry is keyed by its id as a string and gets the offline row
                        // id, the element count and its page context.
                        long numOfUnFetchedRowUpdated = offlineStoreProjectTaskFormDbHelper.updateProjectTaskFormEntry(String.valueOf(syncDataModel.getId()),String.valueOf(offlineId),totalCount,syncDataModel.getPageContext());
                        offlineStoreProjectTaskFormDbHelper.close();
                        if(numOfUnFetchedRowUpdated > 0){
                            Log.e("TwigMe","Service : Project Task Form Fetch : Data updated in Offline table");
                        }
                    }

                    // Get Project Task form url from Projects Card fetched data and store in database
                    // Projects Card -> tasksActive -> Task Form
                    // Projects Card -> tasksCompleted -> Task Form
                    ArrayList<ProjectTaskFormUrlDetails> projectTaskFormUrlDetailsList = new ArrayList<>();
                    // Only the task list contexts lead to task form urls; other contexts go to the
                    // taskForm branch or add nothing.
                    if(syncDataModel.getPageContext().equals("tasksActive") || syncDataModel.getPageContext().equals("tasksCompleted")){

                        if(apiResponseDataSource != null && apiResponseDataSource.data != null && apiResponseDataSource.data.elements != null) {
                            for (CardModel cardModel : apiResponseDataSource.data.elements) {
                                // saveOffline is a flag on the whole response, so either every
                                // card in it is examined or none is.
                                if(apiResponseDataSource.saveOffline){
                                    // Get Task Form card click url details from projects card
                                    ProjectTaskFormUrlDetails taskFormUrlDetails = Utils.getOnClickProjectCardUrl(cardModel, syncDataModel.getProjectId());

                                    if(taskFormUrlDetails != null) {
                                        // Carry the "users" parameter of the fetched url over to the task form url
                                        String usersParameter = syncDataModel.getUrl();
                                        // The fetched url must carry a "users" query parameter.
                                        // Without it getQueryParameter returns null, concat
                                        // throws, and the outer catch ends the loop for the whole
                                        // list. The variable ends up holding
                                        // only the pair, e.g. "users=12" from
                                        // ".../cards?users=12".
                                        Uri uri = Uri.parse(usersParameter);
                                        usersParameter = "users=".concat(uri.getQueryParameter("users"));
                                        String uriFrom_On_Click;
                                        // Checking is there any parameter to append in uri
                                        if(Uri.parse(taskFormUrlDetails.getUrl()).getQueryParameterNames().size() > 0){
                                            uriFrom_On_Click =  "&";// Has parameter append :param1=value1&param2=value2&users="
                                        }else{
                                            uriFrom_On_Click = "?";// No parameter just append ?users=
                                        }
                                        uriFrom_On_Click = taskFormUrlDetails.getUrl() + uriFrom_On_Click + usersParameter;
                                        // The combined url gets the workflow type appended, and
                                        // the page context becomes "taskForm", so the recursive
                                        // fetch below handles these entries in the taskForm
                                        // branch.
                                        taskFormUrlDetails.setUrl(Utils.appendWorkFlowTypeToUrl(context, uriFrom_On_Click));
                                        taskFormUrlDetails.setPageContext("taskForm");
                                        projectTaskFormUrlDetailsList.add(taskFormUrlDetails);
                                        continue;
                                    }
                                }
                            }
                        }

                        ArrayList<SyncDataModel> syncDataModels = new ArrayList<>();
                        // Each task form url is saved to the project task form table with a final
                        // argument of 0, whereas nested form entries below use 1. It is also
                        // queued in memory for immediate fetching.
                        if(projectTaskFormUrlDetailsList != null && projectTaskFormUrlDetailsList.size() > 0){
                            for(ProjectTaskFormUrlDetails details : projectTaskFormUrlDetailsList){
                                offlineStoreProjectTaskFormDbHelper = new OfflineStoreProjectTaskFormDbHelper(context);
                                offlineStoreProjectTaskFormDbHelper.open();
                                offlineStoreProjectTaskFormDbHelper.createProjectTaskFormEntry(
                                        details.getUrl() != null ? details.getUrl() : "",
                                        details.getMethod() != null ? details.getMethod() : "",
                                        details.getJsonData() != null ? details.getJsonData() : "",
                                        details.getPageContext(),
                                        details.getProjectId(),
                                        0);
                                offlineStoreProjectTaskFormDbHelper.close();

                                // No id is set on this model, so the non-zero id check
                                // depends on SyncDataModel's default id.
                                SyncDataModel projectTaskFormDataModel = new SyncDataModel();
                                projectTaskFormDataModel.setUrl(details.getUrl() != null ? details.getUrl() : "");
                                projectTaskFormDataModel.setMethod(details.getMethod() != null ? details.getMethod() : "");
                                projectTaskFormDataModel.setJsonData(details.getJsonData());
                                projectTaskFormDataModel.setPageContext(details.getPageContext());
                                projectTaskFormDataModel.setProjectId(details.getProjectId());
                                syncDataModels.add(projectTaskFormDataModel);
                            }

                            if(syncDataModels != null && syncDataModels.size() > 0){
                                // The task forms are fetched within this same pass instead of
                                // waiting for a later service run.
                                fetchData(syncDataModels);
                            }
                        }
                    }
                    // Get Projects Card fetched data and store in database
                    // Projects Card -> taskForm-> nestedForm -> Tasks Card (On Click on NestedForm entry)
                    else if(syncDataModel.getPageContext().equals("taskForm")){
                        // Only the first on-demand action of a task form is examined. An empty
                        // action list skips to the next entry, after the offline row and the entry
                        // update above have already been written.
                        if(apiResponseDataSource != null && apiResponseDataSource.data != null && apiResponseDataSource.data.onDemandActions != null) {
                            // Get Task Form data and store in database

                            ArrayList<InputWidgetDataSource> onDemandActions = apiResponseDataSource.data.onDemandActions;
                            InputWidgetDataSource projectTaskFormData = null;
                            if(onDemandActions != null && onDemandActions.size() > 0){
                                projectTaskFormData = onDemandActions.get(0);
                            }else{
                                continue;
                            }

                            // This replaces the (still empty) list with the nested form urls found
                            // among the first action's inputs.
                            if(projectTaskFormData != null && projectTaskFormData.inputs != null && projectTaskFormData.inputs.length > 0){
                                projectTaskFormUrlDetailsList = getSheetWidgetUrl(projectTaskFormData,syncDataModel.getProjectId());

                                // The nested form entries get the page context "nestedForm", which
                                // matches neither branch. The recursive fetch therefore stores and
                                // updates them but derives nothing further, and the chain ends at
                                // this level.
                                if(projectTaskFormUrlDetailsList != null && projectTaskFormUrlDetailsList.size() > 0){
                                    ArrayList<SyncDataModel> syncDataModels = new ArrayList<>();

                                    for(ProjectTaskFormUrlDetails details : projectTaskFormUrlDetailsList){
                                        offlineStoreProjectTaskFormDbHelper = new OfflineStoreProjectTaskFormDbHelper(context);
                                        offlineStoreProjectTaskFormDbHelper.open();
                                        offlineStoreProjectTaskFormDbHelper.createProjectTaskFormEntry(
                                                details.getUrl() != null ? details.getUrl() : "",
                                                details.getMethod() != null ? details.getMethod() : "",
                                                details.getJsonData() != null ? details.getJsonData() : "",
                                                details.getPageContext(),
                                                details.getProjectId(),
                                                1);
                                        offlineStoreProjectTaskFormDbHelper.close();

                                        SyncDataModel taskFormDataModel = new SyncDataModel();
                                        taskFormDataModel.setUrl(details.getUrl() != null ? details.getUrl() : "");
                                        taskFormDataModel.setMethod(details.getMethod() != null ? details.getMethod() : "");
                                        taskFormDataModel.setJsonData(details.getJsonData());
                                        taskFormDataModel.setPageContext(details.getPageContext());
                                        taskFormDataModel.setProjectId(details.getProjectId());
                                        syncDataModels.add(taskFormDataModel);
                                    }
                                    if(syncDataModels != null && syncDataModels.size() > 0){
                                        fetchData(syncDataModels);
                                    }
                                }
                            }
                        }
                    }

                }else{
                    // Only a null result reaches this point; an invalid or empty response is
                    // handled above instead.
                    Log.e("TwigMe","Service : Project Task Form Fetch : Failed to fetch data.");
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Scans the inputs of one form in order and collects one url entry for each widget named
     * "NestedForm" that carries an "api_details" property. That property is parsed as JSON into
     * the url, method and body, given the page context "nestedForm" and the project id, and has
     * the workflow type appended to its url. Widgets without the property are skipped, so the
     * returned list may be empty but is never null.
     */
    private ArrayList<ProjectTaskFormUrlDetails> getSheetWidgetUrl(InputWidgetDataSource inputWidgetDataSource, String proId) {
        ArrayList<ProjectTaskFormUrlDetails> projectTaskFormUrlDetailsList = new ArrayList<>();

        for(int i = 0;i<inputWidgetDataSource.inputs.length;i++){
            InputWidgetDataModel model = inputWidgetDataSource.inputs[i];
            InputWidgetDataModel.WidgetProperties[] widgetProperties = model.getProperties();

            if (model.getWidget().equals("NestedForm")) {
                String apiDetails = getPropertyOfWidget(widgetProperties, "api_details");
                if(apiDetails!=null){
                    Gson gson = new Gson();
                    DynamicTableApiModel dynamicTableApiModel = gson.fromJson(apiDetails, DynamicTableApiModel.class);
                    ProjectTaskFormUrlDetails projectTaskFormUrlDetails = new ProjectTaskFormUrlDetails(dynamicTableApiModel.getUrl(),
                            dynamicTableApiModel.getMethod(),dynamicTableApiModel.getJsonData(),"nestedForm",proId);
                    projectTaskFormUrlDetails.setUrl(Utils.appendWorkFlowTypeToUrl(context, projectTaskFormUrlDetails.getUrl()));
                    projectTaskFormUrlDetailsList.add(projectTaskFormUrlDetails);
                }
            }
        }
        return  projectTaskFormUrlDetailsList;
    }

    /**
     * Returns the value of the first property whose name matches propertyName without regard to
     * case, or null when none matches; getSheetWidgetUrl treats null as "no api details" and skips
     * the widget.
     */
    public String getPropertyOfWidget(InputWidgetDataModel.WidgetProperties[] widgetProperties,String propertyName){

        for (InputWidgetDataModel.WidgetProperties currentProperty : widgetProperties) {
            String currentPropertyName = currentProperty.getName().toUpperCase();
            if (currentPropertyName != null && currentPropertyName.equalsIgnoreCase(propertyName)) {
                return currentProperty.getValue();
            }
        }
        return null;
    }
}
