package me.twig.twigme.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.text.format.Formatter;
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import me.twig.libs.imageCompress.Luban;
import me.twig.twigme.R;
import me.twig.twigme.adapters.AutoCompleteTextViewAdapter;
import me.twig.twigme.adapters.CustomSuperSpinnerAdapter;
import me.twig.twigme.api.Constants;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.helpers.CustomModalDialog;
import me.twig.twigme.helpers.LocalAutoComplete;
import me.twig.twigme.helpers.SuperSpinner;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.InputWidgetDataModel;
import me.twig.twigme.models.SearchSuggestionModel;
import me.twig.twigme.models.SuperSpinnerModel;
import me.twig.twigme.providers.InputWidgetDataSource;
import me.twig.twigme.util.Utils;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Collects input widget values into one shared JSON body and submits it. Attached images are
 * compressed or uploaded first, and dependent spinners and autocompletes are rebuilt when a parent
 * value changes.
 */
public class InteractionActivity extends BaseActivity {

    ProgressDialog progressDialog;
    private ProgressDialog progressRTEImages;
    Activity thisActivity;
    CustomModalDialog customModalDialog;
    InputWidgetDataSource inputWidgetDataSource;
    TableRow thumbnailImageViewTableRow;
    private LinearLayout linMultipleImg;
    private static TableLayout tl;

    CardView fileUploadCardView;
    TableRow fileUploadTableRow;
    TextView fileUploadTextView;
    TextView fileUploadTextViewSize;

    private ArrayList<LocalAutoComplete> arrDepedentLocalAutoCompletes;
    /**
     * Maps each input view to its widget properties by key ("list", "onclickurl", "id"). The
     * dependency handlers below scan this map to find the views that react to a parent selection.
     */
    final Map<View, Map<String, InputWidgetDataModel.WidgetProperties>> viewWidgetPropertiesMap = new HashMap<>();

    /**
     * The single request body for the form. The compression callbacks write the "media" keys into
     * it later, on the main thread, and the cancel path removes them.
     */
    final JSONObject jsonObject = new JSONObject();
    /**
     * Keyed by position 0..size-1, because compressMultipleImages reads the entries with get(i) in
     * that range.
     */
    HashMap<Integer, JSONObject> multipleImages = new HashMap<>();

    /**
     * Keyed by position 0..size-1. Both the upload loop and the response matching read it with
     * get(i), so a gap in the keys yields a null entry.
     */
    HashMap<Integer, JSONObject> multipleRTEImagesUpload;
    int numRTEImagesUpload;

    String curr_context_Usertagid;
    String current_actionUrl;

    /**
     * Uploads each rich-text image and records its returned remote URL. When every upload has
     * succeeded, it submits the form once. A failed upload dismisses the dialog, and the counter
     * then never reaches the map size, so the form is not submitted.
     */
    private void saveRTEImages() {
        numRTEImagesUpload = 0;
        progressRTEImages = new ProgressDialog(this);
        progressRTEImages.setTitle("Uploading Images");
        progressRTEImages.setMessage("Please wait...");
        progressRTEImages.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressRTEImages.setIndeterminate(false);
        progressRTEImages.setProgress(numRTEImagesUpload);
        // The bar goes from 0 to the number of images. Each successful response adds one.
        progressRTEImages.setMax(multipleRTEImagesUpload.size());
        progressRTEImages.setCanceledOnTouchOutside(false);
        progressRTEImages.setCancelable(false);
        progressRTEImages.show();

        for (int i = 0; i < multipleRTEImagesUpload.size(); i++) {
            try {
                String url = Constants.IMAGE_UPLOAD_URL;
                // A null entry here throws on the next line. The catch below logs it and closes
                // the dialog, and the loop goes on with the remaining images.
                JSONObject jsonObj = multipleRTEImagesUpload.get(i);
                JSONObject returnJSON = new JSONObject();
                returnJSON.put("media_type", jsonObj.get("media_type"));
                returnJSON.put("media_ext", jsonObj.get("media_ext"));
                returnJSON.put("media_size", jsonObj.get("media_size"));
                returnJSON.put("media", jsonObj.get("media"));
                returnJSON.put("media_local_path", jsonObj.get("media_local_path"));
                returnJSON.put("media_name", jsonObj.get("media_name"));
                returnJSON.put("rte_id", jsonObj.get("rte_id"));
                TwigmeAPI.fetch(getApplicationContext(), url, "POST", returnJSON.toString(), false, new TwigmeAPI.IAPICallback() {
                    @Override
                    public void success(TwigmeAPI.CallResult result) {
                        try {
                            // Responses can arrive in any order. Only the count matters for
                            // deciding when all uploads are done.
                            numRTEImagesUpload++;
                            progressRTEImages.setProgress(numRTEImagesUpload);
                            JSONObject jsonObjReponse = new JSONObject(result.getResponseText());
                            String url_s3 = jsonObjReponse.getString("s3URL");
                            String media_local_path = jsonObjReponse.getString("media_local_path");
                            String rte_id = jsonObjReponse.getString("rte_id");
                            JSONObject jsnObj;
                            for (int i = 0; i < multipleRTEImagesUpload.size(); i++) {
                                jsnObj = multipleRTEImagesUpload.get(i);
                                // The response is matched back to its entry by both rte_id and
                                // local path. Every entry that matches gets the same remote path.
                                if (rte_id.equals(jsnObj.get("rte_id"))) {
                                    if (media_local_path.equals(jsnObj.get("media_local_path"))) {
                                        jsnObj.put("media_remote_path", url_s3);
                                        multipleRTEImagesUpload.put(i, jsnObj);
                                    }
                                }
                            }

                            // This equals the map size only on the last successful response, so
                            // the form submission below runs at most once.
                            if (numRTEImagesUpload == multipleRTEImagesUpload.size()) {
                                progressRTEImages.dismiss();
                                // The input values are gathered only now, after each entry has its
                                // media_remote_path, so the body built next can see the remote
                                // URLs.
                                getAllInputValues(false);
                                TwigmeAPI.fetch(getApplicationContext(), current_actionUrl, inputWidgetDataSource.method, InteractionActivity.this.jsonObject.toString(), false, new TwigmeAPI.IAPICallback() {
                                    @Override
                                    public void success(TwigmeAPI.CallResult result) {
                                        Intent intent = new Intent();
                                        intent.putExtra("result", result.getResponseText());
                                        if (inputWidgetDataSource.isSubmitFetch()) {
                                            try {
                                                JSONObject jsonObjSubmitFetch = new JSONObject(result.getResponseText());
                                                // A response carrying both "url" and "method" tells
                                                // the caller that a follow-up request should be
                                                // made.
                                                if (jsonObjSubmitFetch.has("url") && jsonObjSubmitFetch.has("method")) {
                                                    intent.putExtra("submitFetch", true);
                                                }
                                            } catch (JSONException e1) {
                                                e1.printStackTrace();
                                            }
                                        }

                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }

                                    @Override
                                    public void failure(TwigmeAPI.CallResult result) {
                                        Utils.showToast(thisActivity, "" + result.getFailureMessage());
                                        Log.i("Interaction", result.getFailureMessage() + "");
                                    }
                                });
                            }
                        } catch (Exception e) {
                            Utils.showToast(getApplicationContext(), "Please try again");
                        }
                    }

                    @Override
                    public void failure(TwigmeAPI.CallResult result) {
                        Utils.showToast(getApplicationContext(), "" + result.getFailureMessage());
                        progressRTEImages.dismiss();
                    }
                });
            } catch (Exception e) {
                Log.e("INTERACTION", e.getMessage() + "");
                progressRTEImages.dismiss();
            }
        }
    }

    /**
     * size is a limit in kilobytes, compared against the file length in bytes. For example, size
     * 200 gives a threshold of 204800 bytes. The product is an int, so size above 2097151
     * overflows.
     */
    private void compressSingleImage(final String filePath, int size) {
        try {
            File file = new File(filePath);
            long fileLength = file.length();
            // Files at or under the limit are not re-encoded here. Only the media_compressed flag
            // is set for them.
            if (fileLength > (size * 1024)) {
                // Compression runs asynchronously. The media fields land in jsonObject only when
                // the subscriber runs, which is after this method has returned.
                Luban.get(this)
                        .load(new File(filePath))
                        .setMaxSize(size)
                        .setMaxWidth(600)
                        .setMaxHeight(800)
                        .putGear(4)
                        .asObservable()
                        .doOnRequest(new Action1<Long>() {
                            @Override
                            public void call(Long aLong) {
                                Log.e("TwigMe", "File size before compress=" + Formatter.formatFileSize(InteractionActivity.this, new File(filePath).length()));
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<File>() {
                            @Override
                            public void call(File file) {
                                Log.e("TwigMe", "File size after compress=" + Formatter.formatFileSize(InteractionActivity.this, file.length()));
                                Log.e("TwigMe", "Cached compressed File path after compress=" + file.getAbsolutePath());
                                if (file.exists()) {
                                    try {
                                        String encString = Base64.encodeToString(FileUtils.readFileToByteArray(file), Base64.DEFAULT);
                                        // Overwrites any earlier media in the shared body with the
                                        // compressed bytes, and records the compressed size rather
                                        // than the original.
                                        jsonObject.put("media", new String(encString.getBytes(), "UTF-8"));
                                        jsonObject.put("media_size", file.length());
                                        jsonObject.put("media_compressed", true);
                                        // The compressed copy is a cache file. It is removed once
                                        // its bytes are in the body.
                                        if (file.delete()) {
                                            Log.e("TwigMe", "Cached compressed File deleted after used");
                                        }
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
            } else {
                Log.e("TwigMe", "File already in compressed format=" + Formatter.formatFileSize(InteractionActivity.this, new File(filePath).length()));
                jsonObject.put("media_compressed", true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty list does nothing and shows no dialog. Otherwise the dialog stays up until every
     * compressed file has been handled.
     */
    private void compressMultipleImages(List<File> fileList, int size) {
        if (fileList.size() > 0) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("Processing");
            progressDialog.setMessage("Please wait...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            Luban.get(this)
                    .load(fileList)
                    .setMaxSize(size)
                    .putGear(4)
                    .asListObservable()
                    .doOnRequest(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<File>>() {
                        @Override
                        public void call(List<File> fList) {
                            for (File file : fList) {
                                Log.e("TwigMe", file.getPath());
                                Log.e("TwigMe", Formatter.formatFileSize(InteractionActivity.this, file.length()));
                                try {
                                    String fileName = FilenameUtils.getName(file.getAbsolutePath());
                                    if (fileName != null) {
                                        // Each compressed file is matched to its entry by file
                                        // name, ignoring case. A file whose name matches no entry
                                        // keeps its original data in the body and is not deleted.
                                        for (int i = 0; i < multipleImages.size(); i++) {
                                            JSONObject jsonObject = multipleImages.get(i);
                                            if (jsonObject.getString("media_name_multiple").equalsIgnoreCase(fileName)) {
                                                try {
                                                    String encString = Base64.encodeToString(FileUtils.readFileToByteArray(file), Base64.DEFAULT);
                                                    jsonObject.put("media", new String(encString.getBytes(), "UTF-8"));
                                                    jsonObject.put("media_size", file.length());
                                                    jsonObject.put("media_compressed", true);
                                                    multipleImages.put(i, jsonObject);
                                                    if (file.delete()) {
                                                        Log.e("TwigMe", "Cached compressed File deleted after used");
                                                    }
                                                    // Only the first entry with that name is updated.
                                                    // Later entries with the same name keep their
                                                    // original data.
                                                    break;
                                                } catch (FileNotFoundException fe) {
                                                    fe.printStackTrace();
                                                    Log.e("TwigMe", "Image compress in multiple attachment is fail=" + fe.getMessage());
                                                    break;
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    Log.e("TwigMe", "Image compress in multiple attachment is fail=" + e.getMessage());
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            progressDialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Removes everything an attachment added to the body and the layout. It acts only when the
     * static table layout has been set, and otherwise does nothing.
     */
    private void clearDataOnCompressPopupCancel() {
        if (tl != null) {
            if (jsonObject != null) {
                if (jsonObject.has("media")) {
                    jsonObject.remove("media");
                }
                if (jsonObject.has("media_size")) {
                    jsonObject.remove("media_size");
                }
                if (jsonObject.has("media_compressed")) {
                    jsonObject.remove("media_compressed");
                }
                if (jsonObject.has("media_type")) {
                    jsonObject.remove("media_type");
                }
                if (jsonObject.has("media_ext")) {
                    jsonObject.remove("media_ext");
                }
                if (jsonObject.has("media_caption")) {
                    jsonObject.remove("media_caption");
                }
                if (jsonObject.has("media_local_path")) {
                    jsonObject.remove("media_local_path");
                }
                if (jsonObject.has("media_remote_path")) {
                    jsonObject.remove("media_remote_path");
                }
                if (jsonObject.has("media_name")) {
                    jsonObject.remove("media_name");
                }
                if (jsonObject.has("rte_id")) {
                    jsonObject.remove("rte_id");
                }
            }
            if (thumbnailImageViewTableRow != null) {
                thumbnailImageViewTableRow.removeAllViews();
            }
            if (linMultipleImg != null) {
                linMultipleImg.removeAllViews();
            }
            if (multipleImages != null && multipleImages.size() > 0) {
                multipleImages.clear();
            }
            if (fileUploadTableRow != null && fileUploadTextView != null) {
                fileUploadTableRow.removeView(fileUploadTextView);
            }
            if (fileUploadCardView != null) {
                if (fileUploadTextView != null) {
                    fileUploadCardView.removeView(fileUploadTextView);
                }
                if (fileUploadTextViewSize != null) {
                    fileUploadCardView.removeView(fileUploadTextViewSize);
                }
            }
        }
    }

    /**
     * Sends the request and returns the response to the calling activity. jsonBody is not read
     * here; body is what gets sent.
     */
    public void executeAPI(String url, String method, String body, String jsonBody) {
        String newUrl = url;
        // With a selected user tag, a "users" parameter holding {"selected": id} is appended. For
        // example, "/path?a=1" becomes "/path?a=1&users={...}", and "/path" becomes
        // "/path?users={...}".
        if (null != curr_context_Usertagid) {
            try {
                JSONObject userObj = new JSONObject();
                userObj.put("selected", curr_context_Usertagid);
                Uri uri = Uri.parse(url);
                Set<String> queryParams = uri.getQueryParameterNames();
                // The separator is chosen from the parsed query, so an existing query string gets
                // "&" rather than a second "?".
                if (queryParams.size() == 0) {
                    newUrl = url.concat("?users=").concat(userObj.toString());
                } else {
                    newUrl = url.concat("&users=").concat(userObj.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        showScanProgress(true);
        TwigmeAPI.fetch(thisActivity, newUrl, method, body, false, new TwigmeAPI.IAPICallback() {
            @Override
            public void success(TwigmeAPI.CallResult result) {
                showScanProgress(false);
                Intent intent = new Intent();
                intent.putExtra("result", result.getResponseText());
                if (inputWidgetDataSource.isSubmitFetch()) {
                    try {
                        JSONObject jsonObjSubmitFetch = new JSONObject(result.getResponseText());
                        if (jsonObjSubmitFetch.has("url") && jsonObjSubmitFetch.has("method")) {
                            intent.putExtra("submitFetch", true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void failure(TwigmeAPI.CallResult result) {
                showScanProgress(false);
                // With the flag on, a connection timeout shows the request-received popup instead
                // of an error toast, because the server may still handle the request.
                if (Constants.SHOW_REQUEST_IN_PROGRESS_ON_CONNECTION_TIMEOUT && result.getErrorCode() == TwigmeAPI.CONNECTION_TIMEOUT_ERROR_CODE) {
                    showReqestReceivedPopUp();
                } else {
                    Utils.showToast(thisActivity, "" + result.getFailureMessage());
                }
            }
        });
    }

    public void closeCustomPopup() {
        if (customModalDialog != null && customModalDialog.isShowing()) {
            customModalDialog.dismiss();
        }
    }

    /**
     * Clears every autocomplete whose list has an entry depending on the given model's dep_id. It
     * then recurses into each cleared view's own dependents.
     */
    private void checkAndResetDependent(SearchSuggestionModel searchSuggestionModel) {
        Set<Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>>> viewWidgetPropertiesEntryMap = viewWidgetPropertiesMap.entrySet();
        for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> viewWidgetPropertiesEntryMapSet : viewWidgetPropertiesEntryMap) {
            View currentView = viewWidgetPropertiesEntryMapSet.getKey();
            if (currentView instanceof LocalAutoComplete) {
                Map<String, InputWidgetDataModel.WidgetProperties> viewSubProperties = viewWidgetPropertiesEntryMapSet.getValue();
                String value;
                String dependencyId;
                String localId;
                final InputWidgetDataModel.WidgetProperties listSet;
                InputWidgetDataModel.WidgetProperties onClickurl;
                InputWidgetDataModel.WidgetProperties identifier;
                listSet = viewSubProperties.get("list");
                if (listSet != null && listSet.getMetadata() != null && listSet.getMetadata().length > 0) {
                    onClickurl = viewSubProperties.get("onclickurl");
                    value = null;
                    if (onClickurl != null) {
                        value = onClickurl.getValue();
                    }
                    identifier = viewSubProperties.get("id");
                    localId = null;
                    if (identifier != null) {
                        localId = identifier.getValue();
                    }
                    for (InputWidgetDataModel.WidgetMetadata widgetProperty : listSet.getMetadata()) {
                        dependencyId = widgetProperty.getOn_dep_id();
                        if (searchSuggestionModel.getDep_id().equals(dependencyId)) {
                            // A view is added once for each matching metadata entry, so the same
                            // view can appear more than once in this list.
                            arrDepedentLocalAutoCompletes.add((LocalAutoComplete) currentView);
                            // Only views that still hold a selection are cleared and recursed
                            // into.
                            if (((LocalAutoComplete) currentView).isHasDependency() && ((LocalAutoComplete) currentView).getSearchSuggestionModel() != null) {
                                SearchSuggestionModel currentSearchSuggestionModel = ((LocalAutoComplete) currentView).getSearchSuggestionModel();
                                ((LocalAutoComplete) currentView).setAdapter((AutoCompleteTextViewAdapter) null);
                                ((LocalAutoComplete) currentView).setText("");
                                ((LocalAutoComplete) currentView).setSearchSuggestionModel(null);
                                // Recursion ends because each view's model is set to null before
                                // the recursive call. A view already cleared fails the check
                                // above, which also stops dependency cycles.
                                checkAndResetDependent(currentSearchSuggestionModel);
                            }
                        }
                    }

                }

            }
        }
    }

    /**
     * Rebuilds the choices of each spinner and autocomplete, using only the list entries whose
     * on_dep_id equals depId. A null depId throws on the equals call.
     */
    private void handleDependency(String depId) {

        Set<Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>>> viewWidgetPropertiesEntryMap = viewWidgetPropertiesMap.entrySet();
        for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> viewWidgetPropertiesEntryMapSet : viewWidgetPropertiesEntryMap) {
            View currentView = viewWidgetPropertiesEntryMapSet.getKey();
            if (currentView instanceof SuperSpinner) {
                Map<String, InputWidgetDataModel.WidgetProperties> viewSubProperties = viewWidgetPropertiesEntryMapSet.getValue();
                final InputWidgetDataModel.WidgetProperties listSet;
                InputWidgetDataModel.WidgetProperties onClickurl;
                InputWidgetDataModel.WidgetProperties identifier;
                listSet = viewSubProperties.get("list");
                // Views without list metadata are left unchanged.
                if (listSet != null && listSet.getMetadata() != null && listSet.getMetadata().length > 0) {
                    onClickurl = viewSubProperties.get("onclickurl");
                    String value = null;
                    if (onClickurl != null) {
                        value = onClickurl.getValue();
                    }
                    identifier = viewSubProperties.get("id");
                    String localId = null;
                    if (identifier != null) {
                        localId = identifier.getValue();
                    }
                    SuperSpinnerModel superSpinnerModel;
                    List<SuperSpinnerModel> listData = new ArrayList<>();
                    for (InputWidgetDataModel.WidgetMetadata widgetProperty : listSet.getMetadata()) {
                        String dependencyId = widgetProperty.getOn_dep_id();
                        if (depId.equals(dependencyId)) {
                            // value and localId come from the view's own "onclickurl" and "id"
                            // properties. Every entry built for that view carries the same pair.
                            superSpinnerModel = new SuperSpinnerModel(widgetProperty.getDisplayText(), widgetProperty.getReturnObject(), widgetProperty.getDep_id(), widgetProperty.getOn_dep_id(), value, localId);
                            listData.add(superSpinnerModel);
                        }
                    }
                    // When nothing matches, the view keeps its previous adapter and choices.
                    if (listData.size() > 0) {
                        ((SuperSpinner) currentView).setTag("1");
                        ((SuperSpinner) currentView).setAdapter(new CustomSuperSpinnerAdapter(InteractionActivity.this, R.layout.super_spinner_rows, listData));
                    }
                }

            } else if (currentView instanceof LocalAutoComplete) {
                Map<String, InputWidgetDataModel.WidgetProperties> viewSubProperties = viewWidgetPropertiesEntryMapSet.getValue();
                final InputWidgetDataModel.WidgetProperties listSet;
                InputWidgetDataModel.WidgetProperties onClickurl;
                InputWidgetDataModel.WidgetProperties identifier;
                listSet = viewSubProperties.get("list");
                if (listSet != null && listSet.getMetadata() != null && listSet.getMetadata().length > 0) {
                    onClickurl = viewSubProperties.get("onclickurl");
                    String value = null;
                    if (onClickurl != null) {
                        value = onClickurl.getValue();
                    }
                    identifier = viewSubProperties.get("id");
                    String localId = null;
                    if (identifier != null) {
                        localId = identifier.getValue();
                    }

                    SearchSuggestionModel localDataSuggestionModel;
                    List<SearchSuggestionModel> listData = new ArrayList<>();
                    for (InputWidgetDataModel.WidgetMetadata widgetProperty : listSet.getMetadata()) {
                        String dependencyId = widgetProperty.getOn_dep_id();
                        if (depId.equals(dependencyId)) {
                            localDataSuggestionModel = new SearchSuggestionModel(widgetProperty.getDisplayText(), widgetProperty.getReturnObject(), widgetProperty.getDep_id(), widgetProperty.getOn_dep_id(), value, localId, true);
                            listData.add(localDataSuggestionModel);
                        }
                    }
                    // As with the spinners, an autocomplete with no matching entries keeps its
                    // previous adapter.
                    if (listData.size() > 0) {
                        AutoCompleteTextViewAdapter adapter = new AutoCompleteTextViewAdapter(thisActivity,
                                android.R.layout.simple_dropdown_item_1line, android.R.id.text1, listData);
                        ((LocalAutoComplete) currentView).setAdapter(adapter);
                        // Any open dropdown is closed before the selection, so no dropdown from
                        // the old adapter stays on screen.
                        if (((LocalAutoComplete) currentView).isPopupShowing()) {
                            ((LocalAutoComplete) currentView).dismissDropDown();
                        }
                        // The first matching entry, at position 0, is selected automatically for
                        // the dependent autocomplete.
                        performLocalAutoCompleteClick((LocalAutoComplete) currentView, adapter, 0);
                    }
                }

            }
        }
    }
}
