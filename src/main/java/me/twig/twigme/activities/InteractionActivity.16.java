package me.twig.twigme.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import com.tokenautocomplete.TokenCompleteTextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import me.twig.rte.rteditor.RTEditText;
import me.twig.twigme.R;
import me.twig.twigme.adapters.AutoCompleteTextViewAdapter;
import me.twig.twigme.customWidgets.FormSearchWidget;
import me.twig.twigme.helpers.ContactsCompletionView;
import me.twig.twigme.helpers.CustomAutoCompleteTextView;
import me.twig.twigme.helpers.CustomEditText;
import me.twig.twigme.helpers.CustomInformationDialog;
import me.twig.twigme.helpers.CustomProgressSlider;
import me.twig.twigme.helpers.DatePickerCustom;
import me.twig.twigme.helpers.DateTimePicker;
import me.twig.twigme.helpers.LocationCaptureWidget;
import me.twig.twigme.helpers.ScanWidget;
import me.twig.twigme.helpers.TimePickerCustom;
import me.twig.twigme.helpers.UploadFileWidget;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.InputWidgetDataModel;
import me.twig.twigme.models.SearchSuggestionModel;
import me.twig.twigme.receivers.LocationReceiver;
import me.twig.twigme.util.Utils;
import org.json.JSONArray;
import org.json.JSONObject;

public class InteractionActivity extends BaseActivity {


/**
 * Each constructor fills only one of the three views; the getters for the others return null, and
 * the balance and total settings stay false and 0 unless the CustomEditText constructor is used.
 */
public abstract class MyTextWatcher implements TextWatcher {
    private CustomEditText mCustomEditText;
    private ContactsCompletionView mcontactsCompletionView;
    private CustomAutoCompleteTextView mCustomAutoCompleteTextView;
    private boolean mShowBalance = false;
    private boolean mShowTotal = false;
    private int mBalanceColumnIndex = 0;

    public MyTextWatcher(ContactsCompletionView pView) {
        mcontactsCompletionView = pView;
    }

    public MyTextWatcher(CustomAutoCompleteTextView pView) {
        mCustomAutoCompleteTextView = pView;
    }

    public MyTextWatcher(CustomEditText pView, boolean balance, boolean total, int BalanceColumnIndex) {
        mCustomEditText = pView;
        mShowBalance = balance;
        mShowTotal = total;
        mBalanceColumnIndex = BalanceColumnIndex;
    }

    public int getBalanceColumnIndex() {
        return mBalanceColumnIndex;
    }

    public boolean isShowBalance() {
        return mShowBalance;
    }

    public boolean isShowTotal() {
        return mShowTotal;
    }

    public CustomAutoCompleteTextView getParentView() {
        return mCustomAutoCompleteTextView;
    }

    public ContactsCompletionView getContactsCompletionParentView() {
        return mcontactsCompletionView;
    }

    public CustomEditText getmCustomEditText() {
        return mCustomEditText;
    }
}


    private Map<String, View> tableCardsViews = new HashMap<String, View>();
    private UploadFileWidget currClickedUploadFileWidget;
    private LocationCaptureWidget currLocationCaptureWidget;
    final JSONObject jsonObject = new JSONObject();
    private HashMap<Integer, JSONObject> autoCompleteTextViewMapping;

    private void setWidgetToDefaulValues(View inputView, String defaultDataValue, InputWidgetDataModel.WidgetProperties[] widgetProperties) {

        // More specific widget types are tested before the generic EditText branch; a view that
        // matches several types takes only the first branch.
        if (inputView instanceof RTEditText) {
            // Rich text editors are left unchanged
        } else if (inputView instanceof ContactsCompletionView) {
            try {
                if (defaultDataValue != null) {
                    ((ContactsCompletionView) inputView).setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
                    // Expects an array of objects, each with title, subtitle, imgurl and select; a
                    // missing key throws, the rest are skipped, and tokens already added stay.
                    JSONArray tagsArray = new JSONArray(defaultDataValue);
                    for (int idx = 0; idx < tagsArray.length(); idx++) {
                        JSONObject object = tagsArray.getJSONObject(idx);
                        SearchSuggestionModel searchSuggestionModel = new SearchSuggestionModel(object.getString("title"), object.getString("subtitle"), object.getString("imgurl"), object.getString("select"));
                        ((ContactsCompletionView) inputView).addObject(searchSuggestionModel);
                    }
                } else {
                    ((ContactsCompletionView) inputView).setText("");
                }
            } catch (Exception e) {
                Log.e("TwigMe", "JSON syntax error");
                e.printStackTrace();
            }

        } else if (inputView instanceof CustomAutoCompleteTextView) {
            try {
                if (defaultDataValue != null) {

                    ((CustomAutoCompleteTextView) inputView).setPerformInitialAutoSearch(false);

                    // Expects one object with title, subtitle, imgurl and select; the adapter is
                    // built with just that suggestion.
                    JSONObject object = new JSONObject(defaultDataValue);
                    SearchSuggestionModel searchSuggestionModel = new SearchSuggestionModel(object.getString("title"), object.getString("subtitle"), object.getString("imgurl"), object.getString("select"));
                    ArrayList<SearchSuggestionModel> arrayList = new ArrayList<SearchSuggestionModel>();
                    arrayList.add(searchSuggestionModel);
                    AutoCompleteTextViewAdapter adapter = new AutoCompleteTextViewAdapter(thisActivity, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, arrayList);
                    ((CustomAutoCompleteTextView) inputView).setAdapter(adapter);

                    if (autoCompleteTextViewMapping.containsKey(inputView.getId())) {
                        autoCompleteTextViewMapping.remove(inputView.getId());
                    }
                    // Keeps the raw default object per view id, one entry per id.
                    autoCompleteTextViewMapping.put(inputView.getId(), object);
                    ((CustomAutoCompleteTextView) inputView).setSearchSuggestionModel(searchSuggestionModel);
                    ((CustomAutoCompleteTextView) inputView).setText(searchSuggestionModel.getTitle());
                    ((CustomAutoCompleteTextView) inputView).setTag(searchSuggestionModel.getSelect());

                    if (hasPropertyOfWidget(widgetProperties, "READ_ONLY", true)) {
                        ((CustomAutoCompleteTextView) inputView).dismissDropDown();
                    }
                } else {
                    ((CustomAutoCompleteTextView) inputView).setSearchSuggestionModel(null);
                    ((CustomAutoCompleteTextView) inputView).setText("");
                }

            } catch (Exception e) {
                Log.e("TwigMe", "JSON syntax error while setting default value in auto search widget");
                e.printStackTrace();
            }
        } else if (inputView instanceof DateTimePicker) {
            // The clear icon is added whenever the widget is editable, even with an empty value.
            if (!hasPropertyOfWidget(widgetProperties, "READ_ONLY", true)) {
                ((DateTimePicker) inputView).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_close, 0);
            }
            TimeZone tz = Calendar.getInstance().getTimeZone();

            if (defaultDataValue != null && defaultDataValue.trim().length() > 0) {
                // Stored as "yyyy-MM-dd HH:mm:ss", shown as "dd-MM-yyyy HH:mm:ss".
                defaultDataValue = Utils.convertDateTimeLocal(defaultDataValue, "yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy HH:mm:ss");
                ((DateTimePicker) inputView).setText(defaultDataValue);
            } else {
                ((DateTimePicker) inputView).setText("");
            }

        } else if (inputView instanceof DatePickerCustom) {
            if (defaultDataValue != null && defaultDataValue.trim().length() > 0) {
                // Stored as "yyyy-MM-dd", shown as "dd-MM-yyyy"; the clear icon appears only when
                // a value is set and the widget is editable.
                defaultDataValue = Utils.convertDateTime(defaultDataValue, "yyyy-MM-dd", "dd-MM-yyyy");
                ((DatePickerCustom) inputView).setText(defaultDataValue);
                if (!hasPropertyOfWidget(widgetProperties, "READ_ONLY", true)) {
                    ((DatePickerCustom) inputView).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_close, 0);
                }
            } else {
                ((DatePickerCustom) inputView).setText("");
                ((DatePickerCustom) inputView).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_event, 0);
            }

        } else if (inputView instanceof TimePickerCustom) {
            // The time string is shown as given, without format conversion; an empty value swaps
            // in the clock icon.
            if (defaultDataValue != null && defaultDataValue.trim().length() > 0) {
                ((TimePickerCustom) inputView).setText(defaultDataValue);
                if (!hasPropertyOfWidget(widgetProperties, "READ_ONLY", true)) {
                    ((TimePickerCustom) inputView).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_close, 0);
                }
            } else {
                ((TimePickerCustom) inputView).setText("");
                ((TimePickerCustom) inputView).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_access_time, 0);
            }
        } else if (inputView instanceof EditText) {
            // Null becomes an empty field; blank text is kept as it is.
            if (defaultDataValue != null) {
                ((EditText) inputView).setText(defaultDataValue);
            } else {
                ((EditText) inputView).setText("");
            }
        } else if (inputView instanceof RatingBar) {
            // A non-numeric value makes parseFloat throw, which is not caught here.
            if (defaultDataValue != null && defaultDataValue.trim().length() > 0) {
                ((RatingBar) inputView).setStepSize(Float.parseFloat("0.5"));
                ((RatingBar) inputView).setRating(Float.parseFloat(defaultDataValue));
            } else {
                ((RatingBar) inputView).setStepSize(Float.parseFloat("0.5"));
                ((RatingBar) inputView).setRating(0);
            }
        } else if (inputView instanceof CheckBox) {
            if (defaultDataValue != null && defaultDataValue.trim().length() > 0) {
                try {
                    ((CheckBox) inputView).setChecked(Boolean.parseBoolean(defaultDataValue));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ((CheckBox) inputView).setChecked(false);
                }
            } else {
                ((CheckBox) inputView).setChecked(false);
            }
        } else if (inputView instanceof android.widget.DatePicker) {
            int dd = Utils.getDayFromDateString(defaultDataValue);
            int month = Utils.getMonthFromDateString(defaultDataValue);
            int yy = Utils.getYearFromDateString(defaultDataValue);
            ((android.widget.DatePicker) inputView).updateDate(yy, month, dd);
        } else if (inputView instanceof android.widget.TimePicker) {
            int hh = Utils.getHourFromTimeString(defaultDataValue);
            int mm = Utils.getMinutesFromTimeString(defaultDataValue);
            ((android.widget.TimePicker) inputView).setCurrentHour(hh);
            ((android.widget.TimePicker) inputView).setCurrentMinute(mm);
        } else if (inputView instanceof android.widget.RadioGroup) {

            android.widget.RadioGroup radioGroup = (android.widget.RadioGroup) inputView;

            int count = radioGroup.getChildCount();
            List<android.widget.RadioButton> listOfRadioButton = new ArrayList<android.widget.RadioButton>();
            for (int i = 0; i < count; i++) {
                View o = radioGroup.getChildAt(i);
                if (o instanceof android.widget.RadioButton) {
                    if (defaultDataValue != null && defaultDataValue.trim().length() > 0) {
                        // check() moves the selection, so the last button whose text matches wins;
                        // with no match the earlier selection is left as is.
                        if (((android.widget.RadioButton) o).getText().equals(defaultDataValue)) {
                            radioGroup.check(o.getId());
                        }
                    } else {
                        ((android.widget.RadioButton) o).setChecked(false);
                    }
                }
            }
        } else if (inputView instanceof ScanWidget) {
            if (defaultDataValue != null && defaultDataValue.trim().length() > 0) {
                ((ScanWidget) inputView).setDefaultValue(defaultDataValue);
                ((ScanWidget) inputView).setScanValueText(defaultDataValue);
            } else {
                ((ScanWidget) inputView).setDefaultValue(null);
                ((ScanWidget) inputView).setScanValueText(null);
            }

        } else if (inputView instanceof UploadFileWidget) {
            if (defaultDataValue != null && defaultDataValue.trim().length() > 0) {
                ((UploadFileWidget) inputView).setDefaultValue(defaultDataValue);
            } else {
                ((UploadFileWidget) inputView).resetView();
            }
        } else if (inputView instanceof LocationCaptureWidget) {
            if (defaultDataValue != null && defaultDataValue.trim().length() > 0) {
                ((LocationCaptureWidget) inputView).setDefaultValue(defaultDataValue);
            } else {
                ((LocationCaptureWidget) inputView).setDefaultValue(defaultDataValue);
                ((LocationCaptureWidget) inputView).setFormLocationCaptureModel(null);
            }
        } else if (inputView instanceof FormSearchWidget) {
            ((FormSearchWidget) inputView).createDefaultChipsFromDefaultValues(defaultDataValue);
        } else if (inputView instanceof CustomProgressSlider) {
            if (defaultDataValue != null && defaultDataValue.trim().length() > 0) {
                ((CustomProgressSlider) inputView).setProgressSeekBarProgress(Integer.parseInt(defaultDataValue));
            } else {
                ((CustomProgressSlider) inputView).setProgressSeekBarProgress(-1);
            }
        }
    }

    private JSONObject getValuesOfOtherSelectedWidgets(String names[]) {
        JSONObject obj = new JSONObject();
        try
        {
            for (String name : names)
            {

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return obj;
    }

    private void checkAndResetCurrentFilePickerWidget() {
        if (currClickedUploadFileWidget != null) {
            currClickedUploadFileWidget = null;
        }
    }

    /**
     * A null array does nothing; lookups that are not a CheckBox, including null, are skipped.
     */
    private void handleSelectAll(String[] selectAllIdArray, boolean checked) {
        if (selectAllIdArray != null) {
            for (String selectAllId : selectAllIdArray) {

                View allCheckBoxView = getViewFromProperty("selectAllId", selectAllId);
                if (allCheckBoxView instanceof CheckBox) {
                    ((CheckBox) allCheckBoxView).setChecked(checked);
                }
            }
        }
    }

    Activity thisActivity;
    String title;
    LocationManager mlocManager;
    LocationListener mlocListener;

    
    /**
     * initLocationTrack uses mlocManager, so this must run before it; the permission screen
     * answers with request code 209.
     */
    public void canTrackLocation() {
        mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        mlocListener = new LocationReceiver(this);
        Intent iP = new Intent(thisActivity, PermissionManagerActivity.class);
        iP.putExtra("permissionNames", new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION});
        iP.putExtra("message", getApplicationContext().getResources().getString(R.string.locationAccessForSaveLocation));
        startActivityForResult(iP, 209);
    }

    public void initLocationTrack() {

        boolean gps_enabled = false;
        boolean network_enabled = false;


        gps_enabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);


        network_enabled = mlocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // With both GPS and network providers off, the user is offered the location settings
        // screen under request code 932; otherwise the current capture widget fetches a location,
        // and nothing happens if none is set.
        if (!gps_enabled && !network_enabled) {

            AlertDialog.Builder b = new AlertDialog.Builder(thisActivity).setTitle(title).setMessage(getApplicationContext().getResources().getString(R.string.EnsureYourGPSIsTurnedOn));
            b.setPositiveButton(getApplicationContext().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {

                    dialog.cancel();
                    Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(callGPSSettingIntent, 932);
                }
            })
                    .setNegativeButton(getApplicationContext().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            dialog.cancel();
                        }
                    });
            AlertDialog alert = b.show();
            alert.setTitle(title);
        } else {
            if (currLocationCaptureWidget != null) {
                currLocationCaptureWidget.getCurrentLocation();
            }
        }
    }

    public Map<String, View> getTableCardsViews() {
        return tableCardsViews;
    }

    public void setTableCardsViews(Map<String, View> tableCardsViews) {
        this.tableCardsViews = tableCardsViews;
    }

    CustomInformationDialog customFetchinLocationDialog;
    /**
     * Each call makes a new dialog and replaces the field, so only the latest one is dismissed
     * later; 0.75 dims the screen behind it.
     */
    public void showFetchingLocationPopup() {
        customFetchinLocationDialog = new CustomInformationDialog(this, "<center><strong><br>" + getString(R.string.fetching_current_location) + "</strong></center>");
        customFetchinLocationDialog.setCancelable(true);
        WindowManager.LayoutParams lp = customFetchinLocationDialog.getWindow().getAttributes();
        lp.dimAmount = 0.75f;
        customFetchinLocationDialog.getWindow().setAttributes(lp);
        customFetchinLocationDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        customFetchinLocationDialog.show();
    }

    /**
     * The form is submitted even when the dialog was never shown or was already closed.
     */
    public void dismissFetchingLocationDialogAndSubmitForm() {
        if (customFetchinLocationDialog != null) {
            if (customFetchinLocationDialog.isShowing()) {
                customFetchinLocationDialog.dismiss();
            }
        }
        submitAction(false);
    }

    
    /**
     * Returns null when the values are null or collecting them throws.
     */
    public String autoSaveData() {
        try {
            JSONObject dataObject = getAllInputValues(true);
            if (dataObject != null) {
                return dataObject.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TwigMe", "Auto saved failed");
        }
        return null;

    }

    ProgressDialog progressDialog;
    /**
     * Static, so it is shared by every instance of this activity; the progress dialog takes its
     * size as the maximum before the download starts.
     */
    private static HashMap<Integer, JSONObject> multipleRTEImagesDownload = new HashMap<Integer, JSONObject>();

    class DeleteAppTempImagesFile extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... f_url) {
            File file = null;
            // Removes the temp folder images/RTETemp under the app's external files dir.
            file = new File(getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + File.separator, "images" + File.separator + "RTETemp");
            deleteDirectory(file);
            return null;
        }
        @Override
        protected void onProgressUpdate(String... progress) {
        }
        @Override
        protected void onPostExecute(String file_url) {
        }

    }

    int numImagesUpoadDownload;
    public class DownloadRTEImageFileFromUrl extends AsyncTask<String, String, String> {
        Activity parentActivity;
        boolean success = false;
        public DownloadRTEImageFileFromUrl(Activity currentActivity) {
            this.parentActivity = currentActivity;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset here because the counter is a field of the activity and would otherwise carry
            // over from an earlier run.
            numImagesUpoadDownload = 0;
            progressDialog = new ProgressDialog(parentActivity);
            progressDialog.setTitle("Downloading Images");
            progressDialog.setMessage("Please wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setIndeterminate(false);
            progressDialog.setProgress(numImagesUpoadDownload);
            progressDialog.setMax(multipleRTEImagesDownload.size());
            progressDialog.setCanceledOnTouchOutside(false);
            // Neither back nor an outside touch closes this; only onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            HttpURLConnection con = null;
            // Keys must run from 0 to size()-1; a missing key makes get(i) return null, which
            // throws inside the try and ends the whole batch.
            for (int i = 0; i < multipleRTEImagesDownload.size(); i++)
            {
                try
                {
                    JSONObject object = multipleRTEImagesDownload.get(i);
                    String remoteUrl = object.getString("media_remote_path");
                    URL url = new URL(remoteUrl);
                    con = (HttpURLConnection)url.openConnection();
                    con.setConnectTimeout(30000);
                    con.connect();
                    int lengthOfFile = con.getContentLength();
                    InputStream input = new BufferedInputStream(url.openStream(), 8192);
                    File f = Environment.getExternalStorageDirectory();
                    String PACKAGE_NAME = getApplicationContext().getPackageName();
                    // Points at the same folder that DeleteAppTempImagesFile clears, since the
                    // external files dir of this package sits at this path on primary storage.
                    File file = new File(f.getAbsolutePath() + File.separator + "Android" + File.separator + "data" + File.separator + PACKAGE_NAME + File.separator + "files" + File.separator + "images" + File.separator + "RTETemp");
                    // mkdirs also returns false when the folder already exists, so this only logs;
                    // if the folder really cannot be made, the FileOutputStream below throws and
                    // ends the batch.
                    if (!file.mkdirs())
                    {
                        Log.i("TwigMe", "Unable to create directory. Either it exists or no SD card or no permissions.");
                    }

                    String fileExtension = Utils.getFileExtensionFromUrl(remoteUrl);

                    // Random part is 0 to 2147483647, then the current millis and the extension,
                    // e.g. 48213_<millis>.png, so repeated downloads of one URL land in separate
                    // files.
                    String userFileName = Long.toString(Math.round(Math.random() * Integer.MAX_VALUE)) + "_" + Calendar.getInstance().getTimeInMillis() + "." + fileExtension;

                    File imageFile = new File(file, userFileName);
                    OutputStream output = new FileOutputStream(imageFile);
                    byte data[] = new byte[1024];
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }
                    output.flush();
                    output.close();
                    input.close();

                    numImagesUpoadDownload = numImagesUpoadDownload + 1;
                    publishProgress("" + numImagesUpoadDownload);
                    object.put("media_local_path", imageFile.getAbsoluteFile());
                    multipleRTEImagesDownload.put(i, object);
                    success = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    success = false;
                    // The first failed image stops the loop, so later entries get no
                    // media_local_path while earlier ones keep theirs, and the toast is shown
                    // instead of the path replacement.
                    return null;

                } finally {
                    if (con != null)
                    {
                        con.disconnect();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Reads the shared counter rather than the published string; both hold the same count
            // of finished images.
            progressDialog.setProgress(numImagesUpoadDownload);
        }

        @Override
        protected void onPostExecute(String file_url) {
            progressDialog.dismiss();
            // With an empty map the loop never runs, success stays false, and the error toast is
            // shown even though nothing failed.
            if (success)
            {
                // Change paths in json
                serachAndReplaceRTERmotePath();
            } else {
                Utils.showToast(parentActivity, "Error in downloading file(s). Go back and come to this screen again!");
            }
        }
    }

    public void showToolBarProgressBar(boolean variable)
    {
        if(variable) {
            toolbar_progress_spinner.setVisibility(View.VISIBLE);
        }else{
            // GONE rather than INVISIBLE, so the spinner frees its space in the toolbar.
            toolbar_progress_spinner.setVisibility(View.GONE);
        }
    }

    ProgressBar toolbar_progress_spinner;
}
