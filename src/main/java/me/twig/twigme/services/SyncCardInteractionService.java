package me.twig.twigme.services;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.JobIntentService;
import android.util.Base64;

import com.google.gson.Gson;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;

import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.helpers.APILocalHelper;
import me.twig.twigme.helpers.AutoSaveInteractionDbHelper;
import me.twig.twigme.helpers.OfflineDbHelper;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.FileUploadOfflineFilesModel;
import me.twig.twigme.models.SyncDataModel;
import me.twig.twigme.receivers.CardInteractionSyncAlarmReceiver;
import me.twig.twigme.util.Utils;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncCardInteractionService extends JobIntentService {

    /**
     * JobIntentService requires the same job id for every enqueue of this class, so all sync
     * requests run through one job queue, one at a time.
     */
    private static final int UNIQUE_JOB_ID = 199100;
    private OfflineDbHelper offlineDbHelper;
    private Context context;
    // The local files uploaded for the current row, deleted once its JSON holds their server URLs
    private ArrayList<File> uploadedLocalFiles = new ArrayList<>();

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, SyncCardInteractionService.class, UNIQUE_JOB_ID, intent);
    }

    /**
     * Runs on the JobIntentService worker thread, so the blocking database and network calls below
     * stay off the main thread. Any exception is logged and dropped, so the alarm is left as it is
     * and the next run tries again.
     */
    @Override
    public void onHandleWork(Intent intent) {
        // Must be set first: every helper method below uses this field for database access, API
        // calls and reading files.
        context = getApplicationContext();
        try {
            Log.e("TwigMe", "Service : Card interaction : Started");
            // check if the offline db has some unsynced data
            offlineDbHelper = new OfflineDbHelper(context);
            offlineDbHelper.open();

            ArrayList<SyncDataModel> syncDataModels = offlineDbHelper.getProjectIdOfUnSyncData();
            offlineDbHelper.close();

            // The alarm is cancelled only when no unsynced rows remain. When rows exist but there
            // is no connection, it stays set so a later run retries.
            if (syncDataModels != null && syncDataModels.size() > 0) {
                // check if internet connection is available
                if (Utils.isInternetAvailable(getApplicationContext())) {

                    // get all unsynced rows of card interaction
                    getUnSyncDataBasedOnProject(syncDataModels);

                } else {
                    Log.e("TwigMe", "Service : Card interaction : Data available but no internet connection");
                }

            } else {

                Log.e("TwigMe", "Service : Card interaction : No data available");
                // nothing left to sync, so cancel the sync alarm
                new CardInteractionSyncAlarmReceiver().cancelAlarm(getApplicationContext());
                Log.e("TwigMe", "Service : Card interaction : Stopped");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void getUnSyncDataBasedOnProject(ArrayList<SyncDataModel> syncDataModels) {

        // make separate batch for each project
        Log.e("TwigMe", "Service : Card interaction : Syncing " + syncDataModels.size() + " projects");
        // Each project is synced as its own batch. A failure inside one project stops only that
        // project's remaining rows, and the loop moves on to the next project.
        for (SyncDataModel syncDataModel : syncDataModels) {

            Log.e("TwigMe", "Service : Card interaction : Syncing tasks for project : " + syncDataModel.getProjectId());

            // based on project id get rows from the database
            offlineDbHelper = new OfflineDbHelper(context);
            offlineDbHelper.open();
            ArrayList<SyncDataModel> listOfData = offlineDbHelper.getUnSyncDataOfCardInteractionTable(syncDataModel.getProjectId());
            offlineDbHelper.close();

            Log.e("TwigMe", "Service : Card interaction : Total " + listOfData.size() + " tasks found");

            SyncDataFromDB(listOfData);
        }
    }

    /**
     * Rows are sent in the order the database returned them. The first failure breaks the loop, so
     * no later row of this project is sent before an earlier one succeeds.
     */
    private void SyncDataFromDB(ArrayList<SyncDataModel> syncDataModels) {
        Log.e("TwigMe", "Service : Card interaction : Data and internet available. Now syncing...");
        try {
            for (SyncDataModel syncDataModel : syncDataModels) {
                long uniqueId = syncDataModel.getId();

                // check if JSON data still has offline files that must be uploaded first
                if (syncDataModel.getJsonData() != null) {
                    // Files are uploaded before the row itself, because the row's JSON must carry
                    // server file URLs instead of local paths.
                    if (syncDataModel.getJsonData().contains("upload_file_element_has_offline_upload_files")) {
                        String json = uploadFirstOfflineImages(syncDataModel.getJsonData());
                        if (json != null) {
                            syncDataModel.setJsonData(json);

                            offlineDbHelper = new OfflineDbHelper(context);
                            offlineDbHelper.open();
                            // The rewritten JSON is saved before the API call. Only then are the
                            // uploaded local files deleted, so a later retry uses the stored URLs.
                            offlineDbHelper.setOfflineInteractionSendDataOfOfflineCardInteraction(syncDataModel.getId(), json);
                            offlineDbHelper.close();
                            for (File f : uploadedLocalFiles)
                                f.delete();

                        } else {
                            // problem in converting data then exit / stop / break
                            Log.e("TwigMe", "Service : Card interaction : Sync Row failed because it has file upload element, which has some problem");

                            // update the retry status only for next try to sync
                            offlineDbHelper = new OfflineDbHelper(context);
                            offlineDbHelper.open();
                            // Only the retry count changes here. The row stays unsynced, and the
                            // break keeps later rows of this project for the next run.
                            long is_updated = offlineDbHelper.setFailRetryCountOfOfflineCardInteraction(syncDataModel.getId(), syncDataModel.getSyncRetryCount() + 1);
                            offlineDbHelper.close();

                            if (is_updated > 0) {
                                Log.e("TwigMe", "Service : Card interaction : Failed retry count is successfully updated");
                            } else {
                                Log.e("TwigMe", "Service : Card interaction : Issue in updating Failed retry count");
                            }

                            break;
                        }
                    }
                }

                // prepare local that tells method what to do
                APILocalHelper api_local_helper = new APILocalHelper();
                api_local_helper.setSetOfflineConnectionTimeOut(true); // important - tells to set short connection timeout
                api_local_helper.setShowToastMessage(false); // important -hide toast message
                // The API call hands this id back through the CallResult helper, and the success
                // branch deletes the row by that id.
                api_local_helper.setUniqueId(uniqueId); // done for corresponding data

                // hit API to sync
                TwigmeAPI api = new TwigmeAPI();

                // fire api calling
                TwigmeAPI.CallResult callResult = api.fetchSynchronously(context, uniqueId, syncDataModel.getUrl(), syncDataModel.getMethod(), syncDataModel.getJsonData(), true, api_local_helper, false);

                // A non-null result with no error message is the only case treated as synced.
                if (callResult != null && callResult.getErrorMessage() == null) {
                    Log.e("TwigMe", "Service : Card interaction : Row is Synced");
                    // delete auto save task
                    deleteAutoSavedInteraction(syncDataModel.getUrl(), context);

                    offlineDbHelper = new OfflineDbHelper(context);
                    offlineDbHelper.open();

                    long is_deleted = offlineDbHelper.deleteCardInteractionEntry(callResult.getApiLocalHelper().getUniqueId());
                    Log.e("TwigMe", "Service : Card interaction : Offline interaction row deleted id=" + callResult.getApiLocalHelper().getUniqueId() + " for card= " + syncDataModel.getCardId());
                    offlineDbHelper.close();

                    if (is_deleted > 0) {
                        Log.e("TwigMe", "Service : Card interaction : Row is deleted after successful synced");
                    } else {
                        // here is some problem in deleting the row so, make status synced so that the same row won't get synced second time.
                        offlineDbHelper = new OfflineDbHelper(context);
                        offlineDbHelper.open();
                        // Marking the row SYNCED stands in for deletion, so a row the server
                        // already accepted is not sent again.
                        offlineDbHelper.setSyncStatusOfOfflineCardInteraction(callResult.getApiLocalHelper().getUniqueId(), offlineDbHelper.getSyncStatusCardInteractionSynced());
                        offlineDbHelper.close();
                        Log.e("TwigMe", "Service : Card interaction : Row is not deleted because of some problem. So updating status SYNCED in database");
                    }

                } else {
                    Log.e("TwigMe", "Service : Card interaction : Failed to sync data.");
                    // A null result is counted as a retry. A result that carries an error message
                    // stores the message for the user but leaves the retry count unchanged.
                    if (callResult == null) {
                        // update the retry status only for next try to sync
                        offlineDbHelper = new OfflineDbHelper(context);
                        offlineDbHelper.open();
                        long is_updated = offlineDbHelper.setFailRetryCountOfOfflineCardInteraction(syncDataModel.getId(), syncDataModel.getSyncRetryCount() + 1);
                        offlineDbHelper.close();

                        if (is_updated > 0) {
                            Log.e("TwigMe", "Service : Card interaction : Failed retry count is successfully updated");
                        } else {
                            Log.e("TwigMe", "Service : Card interaction : Issue in updating Failed retry count");
                        }

                    } else {
                        if (callResult.getErrorMessage() != null) {
                            // update the error message for showing to user about why sync failed
                            offlineDbHelper = new OfflineDbHelper(context);
                            offlineDbHelper.open();
                            long is_updated = offlineDbHelper.seErrorMessageOfOfflineCardInteraction(syncDataModel.getId(), callResult.getErrorMessage());
                            offlineDbHelper.close();
                            if (is_updated > 0) {
                                Log.e("TwigMe", "Service : Card interaction : Failed error message is successfully updated");
                            } else {
                                Log.e("TwigMe", "Service : Card interaction : Issue in updating error message");
                            }
                        }
                    }
                    // if any api fails that time break and try again in next round
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteAutoSavedInteraction(String url, Context context){
        AutoSaveInteractionDbHelper autoSaveInteractionDbHelper = null;
        try {
            autoSaveInteractionDbHelper = new AutoSaveInteractionDbHelper(context);
            autoSaveInteractionDbHelper.open();
            autoSaveInteractionDbHelper.deleteAutoSavedEntry(url);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (autoSaveInteractionDbHelper != null) {
                autoSaveInteractionDbHelper.close();
            }
        }
    }


    // FILE UPLOAD ==========================================================================================
    // Following method uploads the all offline queued files first
    // returns the json body with uploaded file urls, or null on failure
    // method:
    // 1) Find values holding offline upload file elements
    // 2) Collect all file data
    // 3) Upload file and get back the file url
    // 4) Fill that url into the original JSON
    // 5) Remove local file
    // 6) Return a JSON for API
    private String uploadFirstOfflineImages(String jsonString) {
        JSONObject jsonObect;

        // A value is rewritten only when it contains both this marker and the
        // "has_offline_upload_files" marker.
        final String OFFLINE_ELEMENT = "upload_file_element_with_offline_upload_files";
        uploadedLocalFiles.clear();

        try {
            jsonObect = new JSONObject(jsonString);
            Iterator<String> keys = jsonObect.keys();

            // =============================
            // A. Check first level json for upload_file_element element
            // =============================
            while (keys.hasNext()) {
                // Only string values are treated as possible file elements at this level. Array
                // values are searched one level deeper, and other types are left as they are.
                String currentKey = keys.next();
                try {
                    // Uploading Images
                    String data = null;
                    if (jsonObect.get(currentKey) instanceof String)
                        data = (String) jsonObect.get(currentKey);

                    if (data != null) {
                        if (data.contains("upload_file_element_has_offline_upload_files") && data.contains(OFFLINE_ELEMENT)) {

                            // The string value is itself JSON, parsed into the offline file model.
                            FileUploadOfflineFilesModel obj = new Gson().fromJson(data, FileUploadOfflineFilesModel.class);
                            // Make JSON & Upload Files
                            obj = makeJsonAndUploadFile(obj);
                            if (obj != null) {
                                // Now Replace Original data to Current key
                                jsonObect.put(currentKey, new Gson().toJson(obj.getUploadFileElementWithOfflineUploadFiles()));
                            } else {
                                // One failed upload drops the whole rewrite. The caller then keeps
                                // the row unsynced and raises its retry count.
                                return null;
                            }
                        }
                    } else {
                        // =============================
                        // B. Check second level json for upload_file_element element
                        // =============================
                        try {
                            JSONArray ja = null;
                            // Second level means an array of objects whose "RequestBody" object
                            // holds string values that may be file elements.
                            if (jsonObect.get(currentKey) instanceof JSONArray)
                                ja = (JSONArray) jsonObect.get(currentKey);

                            if (ja != null) {
                                for (int i = 0; i < ja.length(); i++) {
                                    // Set 2nd Level JSON
                                    JSONObject json = null;
                                    // If an array element is not a JSON object, an exception is
                                    // thrown here. It is caught below, which skips the rest of
                                    // that array but keeps checking the other top-level keys.
                                    if (ja.getJSONObject(i).has("RequestBody"))
                                        json = ja.getJSONObject(i).getJSONObject("RequestBody");
                                    if (json != null) {
                                        Iterator<String> subKeys = json.keys();
                                        // Check sub keys for upload_file_element
                                        while (subKeys.hasNext()) {
                                            String subCurrentKey = subKeys.next();
                                            String subData = null;
                                            if (json.get(subCurrentKey) instanceof String)
                                                subData = (String) json.get(subCurrentKey);
                                            if (subData != null) {
                                                if (subData.contains("upload_file_element_has_offline_upload_files") && subData.contains(OFFLINE_ELEMENT)) {
                                                    FileUploadOfflineFilesModel obj = new Gson().fromJson(subData, FileUploadOfflineFilesModel.class);
                                                    // Make JSON & Upload Files
                                                    obj = makeJsonAndUploadFile(obj);
                                                    if (obj != null) {
                                                        json.put(subCurrentKey, new Gson().toJson(obj.getUploadFileElementWithOfflineUploadFiles()));
                                                    } else {
                                                        return null;
                                                    }
                                                }
                                            } // subdata null
                                        } // sub keys
                                        // Now Replace Original data to 2nd Level Key
                                        ja.getJSONObject(i).put("RequestBody", json);
                                    }

                                } // Loop End
                                // Now Replace Original data to Current key
                                jsonObect.put(currentKey, ja);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A JSON error at the first level returns null, the same result as a failed
                    // upload.
                    return null;
                }
            } // first level loop

            return jsonObect.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    // Make Json & Upload. Returns null on error
    private FileUploadOfflineFilesModel makeJsonAndUploadFile(FileUploadOfflineFilesModel obj) {
        try {

            // Files are handled one by one and changed in place. Any failure returns null, even if
            // earlier files in the list were already uploaded; their local files are kept for the retry.
            for (FileUploadOfflineFilesModel.FileDetails uploadFileElementWithOfflineUploadFile : obj.getUploadFileElementWithOfflineUploadFiles()) {
                JSONObject json = new JSONObject();

                if (uploadFileElementWithOfflineUploadFile.isMediaLocal()) {
                    // Generate JSON
                    String base64_image = null;
                    // For any method other than POST, the upload body is an empty JSON object.
                    if (obj.getUploadUrlMethod().equals("POST")) {
                        // Get Base64 Data
                        // Check if Local Uri
                        if (uploadFileElementWithOfflineUploadFile.isMediaLocal()) {
                            // !!! Image maybe null if error
                            base64_image = getMedia(uploadFileElementWithOfflineUploadFile.getMedia());
                        } else {
                            base64_image = uploadFileElementWithOfflineUploadFile.getMedia();
                        }
                        if (base64_image != null) {
                            json.put("media_type", uploadFileElementWithOfflineUploadFile.getMediaType());
                            json.put("media_ext", uploadFileElementWithOfflineUploadFile.getMediaExt());
                            json.put("media_size", uploadFileElementWithOfflineUploadFile.getMediaSize());
                            json.put("media", base64_image);
                            json.put("media_compressed", uploadFileElementWithOfflineUploadFile.getMediaCompressed());
                        } else {
                            return null;
                        }
                    }

                    if (uploadFileElementWithOfflineUploadFile.isMediaLocal())
                        Log.e("TwigMe", "Service : Card interaction : Local file to S3 file=" + uploadFileElementWithOfflineUploadFile.getMedia());

                    // Upload file to Server
                    String s3FileUrl = uploadFileToServer(obj.getUploadUrl(), obj.getUploadUrlMethod(), json.toString());

                    if (s3FileUrl != null) {
                        // Keep Local Image Uri to Delete It
                        String tempLocalImageUri = uploadFileElementWithOfflineUploadFile.getMedia();
                        // Now Replace Local Uri with S3 Url
                        uploadFileElementWithOfflineUploadFile.setMedia(s3FileUrl);
                        // Delete Local File once the row's JSON with its S3 Url is stored
                        uploadedLocalFiles.add(new File(URI.create(tempLocalImageUri)));
                    } else {
                        return null;
                    }

                } else {
                    // Non-local media already holds a server URL, so it is kept as it is.
                    Log.e("TwigMe", "Service : Card interaction : Skip file upload because already S3 file url");
                }
            }

            return obj;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Upload Files to Servers
    // Returns the uploaded file url, or null on failure
    private String uploadFileToServer(String url, String methodType, String data) {
        try {

            // prepare local
            APILocalHelper api_local_helper = new APILocalHelper();
            api_local_helper.setSetOfflineConnectionTimeOut(true);

            // hit API
            TwigmeAPI api = new TwigmeAPI();
            // An id of -1 ties this call to no offline row.
            TwigmeAPI.CallResult callResult = api.fetchSynchronously(context, -1L, url, methodType, data, true, api_local_helper, false);

            // Check Result
            if (callResult != null) {
                // The response text is parsed even when the call reported an error. A body that
                // does not parse, or that has no file_url, gives null.
                JSONObject json = new JSONObject(callResult.getResponseText());
                if (json.has("data")) {
                    // getString returns "data" as text whether it is a nested object or a JSON
                    // string, so both forms are parsed the same way.
                    JSONObject dataJson = new JSONObject(json.getString("data"));
                    if (dataJson.has("file_url")) {
                        Log.e("TwigMe", "Service : Card interaction : S3 file received");
                        return dataJson.getString("file_url");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The media value must be an absolute file: URI string. Anything else makes URI.create or the
     * File constructor throw, which returns null.
     */
    private String getMedia(String media) {
        InputStream is = null;
        try {
            // Create URI
            Uri uri = Uri.fromFile(new File(URI.create(media)));
            // Open a Stream which Points to our Source
            is = context.getContentResolver().openInputStream(uri);
            // Extract Image as a Byte Array
            byte[] inputData = IOUtils.toByteArray(is);
            // Encode Byte Array to Base64 String
            return Base64.encodeToString(inputData, Base64.DEFAULT);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(is);
        }

        return null;
    }


}
