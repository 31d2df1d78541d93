package me.twig.twigme.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.util.Linkify;
import android.util.Base64;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import com.github.aakira.expandablelayout.ExpandableLayoutListenerAdapter;
import com.github.aakira.expandablelayout.ExpandableLinearLayout;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.tokenautocomplete.TokenCompleteTextView;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import me.twig.crop.Crop;
import me.twig.libs.imageCompress.Luban;
import me.twig.rte.rteditor.RTEditText;
import me.twig.rte.rteditor.RTManager;
import me.twig.rte.rteditor.RTToolbar;
import me.twig.rte.rteditor.api.RTApi;
import me.twig.rte.rteditor.api.RTMediaFactoryImpl;
import me.twig.rte.rteditor.api.RTProxyImpl;
import me.twig.rte.rteditor.api.format.RTFormat;
import me.twig.rte.rteditor.api.format.RTHtml;
import me.twig.rte.rteditor.api.format.RTText;
import me.twig.rte.rteditor.api.media.RTImage;
import me.twig.twigme.R;
import me.twig.twigme.adapters.AutoCompleteTextViewAdapter;
import me.twig.twigme.adapters.CustomSuperSpinnerAdapter;
import me.twig.twigme.api.Constants;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.customWidgets.FormSearchWidget;
import me.twig.twigme.helpers.APIContext;
import me.twig.twigme.helpers.APILocalHelper;
import me.twig.twigme.helpers.AssetPickerView;
import me.twig.twigme.helpers.AutoCompleteTextViewClickListener;
import me.twig.twigme.helpers.AutoSaveInteractionLocal;
import me.twig.twigme.helpers.ContactsCompletionView;
import me.twig.twigme.helpers.CustomAutoCompleteTextView;
import me.twig.twigme.helpers.CustomDateTimePicker;
import me.twig.twigme.helpers.CustomEditText;
import me.twig.twigme.helpers.CustomInformationDialog;
import me.twig.twigme.helpers.CustomModalDialog;
import me.twig.twigme.helpers.CustomMovementMethod;
import me.twig.twigme.helpers.CustomProgressSlider;
import me.twig.twigme.helpers.CustomTextView;
import me.twig.twigme.helpers.DatePickerCustom;
import me.twig.twigme.helpers.DateTimePicker;
import me.twig.twigme.helpers.DynamicTableInputWidget;
import me.twig.twigme.helpers.LocalAutoComplete;
import me.twig.twigme.helpers.LocationCaptureWidget;
import me.twig.twigme.helpers.MultiChoiceListLayout;
import me.twig.twigme.helpers.OfflineDbHelper;
import me.twig.twigme.helpers.RealPathUtil;
import me.twig.twigme.helpers.ScanWidget;
import me.twig.twigme.helpers.SuperSpinner;
import me.twig.twigme.helpers.TableInputWidget;
import me.twig.twigme.helpers.TableRowAsCardWidget;
import me.twig.twigme.helpers.TimePickerCustom;
import me.twig.twigme.helpers.TransparentProgressDialog;
import me.twig.twigme.helpers.UploadFileWidget;
import me.twig.twigme.listeners.CheckBoxOnCheckedChangeListener;
import me.twig.twigme.listeners.RadioGroupOnCheckedChangeListener;
import me.twig.twigme.listeners.TableRowOnClickListener;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.DynamicTableApiModel;
import me.twig.twigme.models.DynamicTableRowsModel;
import me.twig.twigme.models.InputWidgetDataModel.WidgetMetadata;
import me.twig.twigme.models.InputWidgetDataModel.WidgetProperties;
import me.twig.twigme.models.InputWidgetDataModel;
import me.twig.twigme.models.LabelsModel;
import me.twig.twigme.models.SearchSuggestionModel;
import me.twig.twigme.models.SuperSpinnerModel;
import me.twig.twigme.models.SyncDataModel;
import me.twig.twigme.models.TableRowAsCardDetailsModel.TableCardTags;
import me.twig.twigme.models.TableRowAsCardDetailsModel.TableTagsColorDetails;
import me.twig.twigme.models.TableRowAsCardDetailsModel;
import me.twig.twigme.models.WidgetDependencyModel;
import me.twig.twigme.providers.InputWidgetDataSource;
import me.twig.twigme.receivers.LocationReceiver;
import me.twig.twigme.util.CryptUtils;
import me.twig.twigme.util.Utils;
import me.twig.twigme.util.colorpicker.ColorPicker;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * This screen turns server-described widget property lists into configured Android views.
 * applyProperties applies one widget's properties in array order.
 *
 * Screen that hosts dynamically built input widgets and turns the results of picker, camera,
 * scanner, contact, permission and table sub-activities back into widget state and into the shared
 * jsonObject payload.
 *
 * Collects input widget values into one shared JSON body and submits it. Attached images are
 * compressed or uploaded first, and dependent spinners and autocompletes are rebuilt when a parent
 * value changes.
 */
@SuppressWarnings({"deprecation", "FieldCanBeLocal", "JavaDoc", "unused", "UnnecessaryLocalVariable"})
public class InteractionActivity extends BaseActivity  {

    static final String TAG = "INTERACTION";
    /**
     * Static, so it is shared by every instance of this activity. Each build resets it.
     */
    /**
     * This map is static, so it is shared by every instance. Entries are read with keys 0 to
     * size-1, so keys must run without gaps from 0. A missing key yields null and is skipped by
     * the catch below.
     */
    /**
     * Static, so it is shared by every instance of this activity; the progress dialog takes its
     * size as the maximum before the download starts.
     */
    private static HashMap<Integer, JSONObject> multipleRTEImagesDownload = new HashMap<>();
    TableRow ContactPickedTableRow;
    TextView ContactPickedTextView;
    CustomInformationDialog customFetchinLocationDialog;
    CustomModalDialog customModalDialog;
    /**
     * A single spacer row, created on first use and reused for later clicks.
     */
    TableRow dummySpaceTableRow;
    //Caption of the single selected image
    EditText edtImgCaption;
    CardView fileUploadCardView;
    TableRow fileUploadTableRow;
    //file upload feature
    TextView fileUploadTextView;
    //file upload feature
    TextView fileUploadTextViewSize;
    InputWidgetDataSource inputWidgetDataSource;
    private LinearLayout linMultipleImg;
    LocationListener mlocListener;
    LocationManager mlocManager;
    TableRow multipleImageTableRow;
    ProgressDialog progressDialog;
    private ProgressDialog progressRTEImages;
    ImageView thumbnailImageView;
    TableRow thumbnailImageViewTableRow;
    private TransparentProgressDialog transparentProgressDialog;
    String curr_context_Usertagid;
    // widget view -> its properties
    /**
     * Properties of each built view, keyed by property name. The search filter reads the "hidden",
     * "search" and "show_on_click" entries from here.
     */
    /**
     * Keyed by widget view, then by property name; clearScrollView reads the "hidden" entry to
     * decide which views stay visible.
     */
    /**
     * Maps each widget view to its properties, keyed by property name. The spinner branches move
     * the entry from the hidden placeholder to the spinner they create.
     */
    /**
     * Each input view maps to its widget properties; both collecting values and finding rich-text
     * images walk this map.
     */
    /**
     * HashMap iteration order is unspecified, so the order in which widgets are visited is too.
     */
    /**
     * Maps each input view to its widget properties by key ("list", "onclickurl", "id"). The
     * dependency handlers below scan this map to find the views that react to a parent selection.
     */
    /**
     * View to maintain mapping of Widget's properties.
     */
    final Map<View, Map<String, InputWidgetDataModel.WidgetProperties>> viewWidgetPropertiesMap = new HashMap<>();
    /**
     * Keyed by widget type name, so each put replaces the previous entry for that type. Only the
     * last widget of each type stays here, while viewWidgetPropertiesMap keeps one entry per view.
     */
    /**
     * Properties keyed by widget type name. This file only reads the "FileInput" entry.
     */
    final Map<String, Map<String, InputWidgetDataModel.WidgetProperties>> widgetToWidgetPropertiesMap = new HashMap<>();
    final Map<String, ArrayList<View>> tableViews = new HashMap<>();
    private Map<String, ArrayList<String>> tableHeaderMap = new HashMap<>();
    private Map<String, TableRowAsCardDetailsModel> tableCardDetailsMap = new HashMap<>();
    //Vars used and dynamically set to refer to the image widget button that is currently clicked for upload
    /**
     * Set to values[1] of a FILETYPE button before request 201 or 206, so the result can be routed
     * to that widget.
     */
    String imageButtonId = null;
    //Image Compress
    /**
     * Keyed by position 0..size-1, because compressMultipleImages reads the entries with get(i) in
     * that range.
     */
    HashMap<Integer, JSONObject> multipleImages = new HashMap<>();
    /**
     * Becomes true once a multi-image result has been handled.
     */
    private boolean multipleApirequest = false;
    /**
     * Read with keys 0 to size-1, so the keys must run without gaps from 0.
     */
    /**
     * Keyed by position 0..size-1. Both the upload loop and the response matching read it with
     * get(i), so a gap in the keys yields a null entry.
     */
    HashMap<Integer, JSONObject> multipleRTEImagesUpload = new HashMap<>();
    int numRTEImagesUpload = 0;
    int numImagesUpoadDownload = 0;
    /**
     * Keyed by view id, holding the last search response for each CustomAutoCompleteTextView.
     */
    /**
     * Keyed by the hashCode of the widget id, so two ids with equal hashes share an entry.
     */
    private HashMap<Integer, JSONObject> autoCompleteTextViewMapping = new HashMap<>();
    /**
     * Keyed by view id, holding the last search response for each ContactsCompletionView.
     */
    /**
     * Keyed by the hashCode of the widget id, so two ids with equal hashes share an entry.
     */
    private HashMap<Integer, JSONObject> multiAutoCompleteTextViewMapping = new HashMap<>();
    private boolean isTyping = false;
    /**
     * Blocks stacked click-triggered auto searches. The CustomAutoCompleteTextView callbacks reset
     * it on success and failure.
     */
    private boolean isPerforinOnCLickAutoSearch = false;
    private boolean showShowMoreInTableWidget = true;
    private int defaultVisibleRowsForTable = 1000;
    private ScanWidget currentClickedScanWidget;
    // for contact picker
    /**
     * Set to the CONTACTTYPE value just before the contact permission request with code 208.
     */
    private String currentContactPickerClickedId;
    /**
     * Set before launching a picker or the camera for an upload widget. When it is non-null,
     * results 2 and 920 hand the URI to that widget and skip the local preview. It is cleared
     * after use so a later result is not routed to a stale widget.
     */
    private UploadFileWidget currClickedUploadFileWidget;
    private LocationCaptureWidget currLocationCaptureWidget;
    String current_actionUrl;
    int smoothScrollToPosition = -1;
    /**
     * Set from the latest onClick response; null means scroll to the clicked widget.
     */
    String autoScrollDirection = null;
    /**
     * This single object is the request body; it is never cleared, so later calls overwrite keys
     * and keep any they do not touch.
     */
    /**
     * Single payload for one image or file. Every new selection overwrites the media_* keys. The
     * reference is final, but the contents keep changing.
     */
    /**
     * The single request body for the form. The compression callbacks write the "media" keys into
     * it later, on the main thread, and the cancel path removes them.
     */
    final JSONObject jsonObject = new JSONObject();
    String title;
    InputWidgetDataSource panelWidgetDataSource;
    LinearLayout rootLayout;
    /**
     * Activity used to show messages
     */
    Activity thisActivity;
    final int PIC_CROP = 2;
    /**
     * Source for performCrop when a single gallery image has to be cropped. It is set just before
     * performCrop in the 911 path.
     */
    private Uri outputFileUri;
    private boolean resetPasswordScreen = false;
    //whether to add caption to an image
    /**
     * Set once any FILETYPE button lists "show_caption". Nothing here sets it back to false.
     */
    private boolean isImageUploadWithCation = false;
    /*
     *regarding compress
     **/
    private boolean compress = true;
    //crop enable
    private boolean cropPerform = false;
    /**
     * The default crop aspect ratio is 16:9.
     */
    /**
     * Crop aspect ratio read from the FileInput widget properties. A value is only overwritten
     * when both cropWidth and cropHeight are present and parse as integers.
     */
    private int crop_aspect_ratio_width = 16;
    private int crop_aspect_ratio_height = 9;
    // holds widget views that create tableCard i.e. views that needs to update table card on change
    /**
     * When this map is non-empty, clearing a field also notifies the table cards through
     * tableCardUpfrontWidgetChanged.
     */
    /**
     * The picker callbacks notify table cards only when this map is non-empty.
     */
    /**
     * When this map is non-empty, picking an autocomplete item also calls
     * tableCardUpfrontWidgetChanged.
     */
    private Map<String, View> tableCardsViews = new HashMap<>();
    /**
     * Rebuilt on every qualifying text change of a dependent LocalAutoComplete, before
     * checkAndResetDependent runs.
     */
    private ArrayList<LocalAutoComplete> arrDepedentLocalAutoCompletes;
    /**
     * Scratch list of views to remove for one onClick parent; it is refilled on each call.
     */
    ArrayList<View> arrOnClickDeleteChildViews;
    Toolbar toolbar;
    TextView toolbarTitle;
    /**
     * toolbar_progress_spinner: View reference to the ProgressBar Spinner
     * which will be shown till the calls are working on
     * the background.
     */
    ProgressBar toolbar_progress_spinner;
    LinearLayout linImgWithCaption;
    private Menu screenMenuBar;
    /**
     * ScrollView to auto scroll the interact screen
     */
    private ScrollView sv;
    private Button btnSave;
    private Button btnCancel;
    private Button btnSaveAsDraft;
    private boolean offlineMode = false;
    //Maintain autoSaved data
    /**
     * When non-null, saved values override DEFAULT for widgets that are not hidden.
     */
    private String autoSavedData;
    /**
     * First widget added to the screen, used as the auto scroll target.
     */
    private View firstView;
    private boolean isFirstClick = true;
    private String clickedCardId;
    private RTToolbar rtToolbar;
    private RTToolbar rtToolbar1;
    private RTToolbar rtToolbar2;
    private RTManager mRTManager;
    /**
     * Static, so every instance of this activity adds rows to and removes rows from the same
     * layout reference.
     */
    /**
     * tl: TableLayout instance to show widgets.
     */
    private static TableLayout tl;
    private APIContext apiContext;
    boolean isGetLocationOnSubmit = false;
    private LocationCaptureWidget getLocationOnSubmitLocationCaptureWidget;

    /**
     * Removes the rich text editor's temporary image folder (`images/RTETemp` under the app's
     * external files dir) off the main thread. The string argument is ignored.
     */
    class DeleteAppTempImagesFile extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... f_url) {

            deleteDirectory(new File(getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + File.separator, "images" + File.separator + "RTETemp"));

            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String file_url) {
        }

    }

    public Map<View, Map<String, InputWidgetDataModel.WidgetProperties>> getViewWidgetPropertiesMap() {
        return viewWidgetPropertiesMap;
    }

    public RTManager getmRTManager() {
        return mRTManager;
    }

    public void setmRTManager(RTManager mRTManager) {
        this.mRTManager = mRTManager;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        showScanProgress(false);

        // Started after `super.onDestroy()`, so the cleanup outlives this activity.
        new DeleteAppTempImagesFile().execute(new String[]{""});


    }

    /**
     * Recursive delete that returns only whether `path` itself was removed, and ignores failures
     * on its children. A missing path returns false. If `listFiles()` gives null (a plain file or
     * an unreadable directory), it returns true and deletes nothing.
     */
    public static boolean deleteDirectory(File path) {
        if (path.exists()) {
            File[] files = path.listFiles();
            if (files == null) {
                return true;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        return (path.delete());
    }




    @Override
    protected void onPause() {
        super.onPause();
        // Same guard as `onResume()`, so stopping happens only when starting could have.
        // `startAsyncTask()` runs before `stopAutoSave()`.
        if(inputWidgetDataSource != null && inputWidgetDataSource.actionUrl != null) {
            AutoSaveInteractionLocal.startAsyncTask();
            AutoSaveInteractionLocal.stopAutoSave();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When widget parsing failed in `onCreate()`, `inputWidgetDataSource` stays null and
        // auto-save is skipped.
        if(inputWidgetDataSource != null && inputWidgetDataSource.actionUrl != null) {
            AutoSaveInteractionLocal.startAutoSave(this, getAutoSaveUrl());
        }else {
            Log.e("TwigMe", "Interaction Data Auto Saved: NOT STARTED : inputWidgetDataSource or actionUrl is null");
        }
    }

    // action URL with the user context parameter appended
    private String getAutoSaveUrl() {
        String actionUrl = inputWidgetDataSource.actionUrl;
        return actionUrl.concat(Uri.parse(actionUrl).getQueryParameterNames().size() > 0 ? "&" : "?")
                .concat(Utils.makeUserContextUrlParameter(curr_context_Usertagid));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thisActivity = this;
        // The theme is set before `setContentView()` so the inflated views pick it up.
        setTheme(R.style.ThemeLight); //light theme only
        setContentView(R.layout.activity_interaction);
        // Tapping outside the window does not finish the activity.
        setFinishOnTouchOutside(false);
        this.rootLayout = (LinearLayout) findViewById(R.id.interaction_layout);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar_progress_spinner = (ProgressBar) findViewById(R.id.progress_spinner);
        ActionBar actionBar = getSupportActionBar();

        btnSave = ((Button) findViewById(R.id.btnSave));
        btnCancel = ((Button) findViewById(R.id.btnCancel));
        btnSaveAsDraft = ((Button) findViewById(R.id.btnSaveAsDraft));

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });

        transparentProgressDialog = new TransparentProgressDialog(this, R.drawable.progress_dialog);
        // The back key cannot dismiss this progress dialog.
        transparentProgressDialog.setCancelable(false);
        showScanProgress(false);

        offlineMode = getIntent().getBooleanExtra("saveOffline", false);
        autoSavedData = getIntent().getStringExtra("autoSavedData");
        apiContext = getIntent().hasExtra("apiContext") ? (APIContext) getIntent().getSerializableExtra("apiContext") : null;

        // `INPUT_WIDGETS` holds gzip-compressed JSON. A missing extra, bad gzip data or bad JSON
        // all end up here. The activity then shows a toast and stays with an empty form.
        try {
            this.inputWidgetDataSource = new Gson().fromJson(Utils.ungzip(getIntent().getExtras().getByteArray("INPUT_WIDGETS")), InputWidgetDataSource.class);
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showToast(getApplicationContext(),null);
            return;
        }

        // Draft saving is offered only when online. The menu entry is the only visible way to save
        // a draft.
        if (!offlineMode && this.inputWidgetDataSource != null && this.inputWidgetDataSource.isSaveAsDraft()) {
            setSaveAsDraftMenu();
            //the bottom "Save as Draft" button stays hidden
            btnSaveAsDraft.setVisibility(View.GONE);
            btnSaveAsDraft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveAsDraft();
                }
            });
        }

        // This must be read before `getAutoSaveUrl()` below, because the user context is part of
        // the auto-save key.
        this.curr_context_Usertagid = getIntent().getStringExtra("CONTEXT_DATA_Usertagid");

        if (this.inputWidgetDataSource != null && this.inputWidgetDataSource.actionUrl != null) {
            // Uses the same URL as `onResume()` uses for auto-save, so a save left from an earlier
            // session is found. When one exists, it replaces any `autoSavedData` passed in the
            // intent.
            SyncDataModel existingData = AutoSaveInteractionLocal.getExistingInteraction(this, getAutoSaveUrl());
            if (existingData != null) {
                autoSavedData = existingData.getJsonData();
            }
        }

        if (this.inputWidgetDataSource != null && this.inputWidgetDataSource.inputs != null
                && this.inputWidgetDataSource.inputs.length > 0) {
            this.toolbarTitle.setText(this.inputWidgetDataSource.title);

            // With no submit title, the button keeps its text from the layout.
            if (this.inputWidgetDataSource.getSubmitTitle() != null) {
                btnSave.setText(this.inputWidgetDataSource.getSubmitTitle());
            }

            // The cancel button is shown only on request, and acts like the back key.
            if (this.inputWidgetDataSource.isShowCancel()) {
                btnCancel.setVisibility(View.VISIBLE);

                if (this.inputWidgetDataSource.getCancelTitle() != null) {
                    btnCancel.setText(this.inputWidgetDataSource.getCancelTitle());
                }

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                });
            }

            // The Up arrow appears only when back is allowed and an action bar exists.
            if (!this.inputWidgetDataSource.isBackDisable() && actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            // With no `cardID` extra, this becomes "0".
            clickedCardId = String.valueOf(getIntent().getIntExtra("cardID", 0));

            tl = new TableLayout(this);
            TableLayout.LayoutParams tbLayoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
            tl.setLayoutParams(tbLayoutParams);
            tl.setWeightSum(1);
            //set up the rich text editor
            final RTApi rtApi = new RTApi(this, new RTProxyImpl(this), new RTMediaFactoryImpl(this, true));
            // Gets `savedInstanceState` so the editor can restore its state. It is created before
            // the widgets are generated and is exposed through `getmRTManager()`.
            mRTManager = new RTManager(rtApi, savedInstanceState);

            // init and register the rtToolbar
            final ViewGroup toolbarContainer = (ViewGroup) findViewById(R.id.rte_toolbar_container_twig);
            rtToolbar = (RTToolbar) findViewById(R.id.rte_toolbar);
            // The toolbar is registered only if the layout contains it.
            if (rtToolbar != null) {
                mRTManager.registerToolbar(toolbarContainer, rtToolbar);
            }

            // Widgets are added to `tl` before `tl` is put in the scroll view.
            generateAndAddwidgetsOnScreen(inputWidgetDataSource);

            sv = ((ScrollView) findViewById(R.id.wrapper_scroll_view));
            sv.addView(tl);
        }
    }


    /*
    * This method builds the widgets of the screen from the input data and adds them to the table layout
    * */
    private void generateAndAddwidgetsOnScreen(InputWidgetDataSource source) {
        // The static map is replaced on every build, so the download keys restart at 0 and no
        // images from an earlier screen are carried over.
        multipleRTEImagesDownload = new HashMap<>();
        if (source != null && source.inputs != null && source.inputs.length > 0) {
            boolean hasRTEImages = false;
            for (int i = 0; i < source.inputs.length; i++) {
                TableRow row = new TableRow(this);
                row.setLayoutParams(new TableRow.LayoutParams());
                InputWidgetDataModel model = source.inputs[i];
                InputWidgetDataModel.WidgetProperties[] properties = model.getProperties();
                Map<String, InputWidgetDataModel.WidgetProperties> map = new HashMap<>();
                for (InputWidgetDataModel.WidgetProperties property : properties) {
                    // Duplicate property names keep only the last one in the map. The properties
                    // array itself still has all of them.
                    map.put(property.getName(), property);
                }

                if (model.getWidget().equals("NestedForm")) {
                    DynamicTableInputWidget widget = new DynamicTableInputWidget(this, thisActivity);
                    // 4 dp converted to pixels. At density 2.0 that is 8 px.
                    int margin = (int) (Utils.getPixelDensity(thisActivity) * 4.0F);
                    TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, margin, 0, margin);
                    widget.setLayoutParams(params);
                    boolean hidden = hasPropertyOfWidget(properties, "hidden", true);
                    if (hidden) {
                        widget.setVisibility(View.GONE);
                    }
                    // Auto-saved rows are restored only for visible nested forms. A hidden form
                    // starts empty even if saved data exists for its id.
                    if (autoSavedData != null && !hidden) {
                        String key = getPropertyOfWidget(properties, "id");
                        if (checkKeyExistInAutoSavedData(autoSavedData, key, -1)) {
                            String data = getExistInAutoSavedDataForWidget(autoSavedData, key);
                            if (data != null) {
                                widget.setAutoSavedTableRowsModel(new Gson().fromJson(data, DynamicTableRowsModel[].class));
                            }
                        }
                    }
                    widget.setWidgetId(getPropertyOfWidget(properties, "id"));
                    widget.setTableTitle(getPropertyOfWidget(properties, "label"));
                    widget.setParentFormMetaID(getPropertyOfWidget(properties, "formElementID"));
                    widget.setOfflineMode(offlineMode);
                    String apiDetails = getPropertyOfWidget(properties, "api_details");
                    if (apiDetails != null) {
                        widget.setDynamicTableApiModel(new Gson().fromJson(apiDetails, DynamicTableApiModel.class));
                    }
                    // The dynamic table is built only when api_details was present and parsed.
                    // Without it the widget is still added, just with no table.
                    if (widget.getDynamicTableApiModel() != null) {
                        widget.startCreatingDynamicTable();
                    }
                    viewWidgetPropertiesMap.put(widget, map);
                    widgetToWidgetPropertiesMap.put(model.getWidget(), map);
                    tl.addView(widget);
                } else if (model.getWidget().equals("TableInputWidget")) {
                    // Any failure here, such as malformed TableData JSON, drops only this widget.
                    // The loop then moves on to the next input.
                    try {
                        double density = getResources().getDisplayMetrics().density;
                        TableInputWidget widget = new TableInputWidget(thisActivity);
                        TableLayout layout = new TableLayout(thisActivity);
                        layout.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                        layout.setWeightSum(1.0F);
                        layout.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                        layout.setFocusable(true);
                        layout.setFocusableInTouchMode(true);
                        boolean hidden = false;
                        if (hasPropertyOfWidget(properties, "hidden", true)) {
                            widget.setVisibility(View.GONE);
                            hidden = true;
                        }
                        // When the widget has no cardListDetails property, the table is built as
                        // rows and cells. When it has one, the table data is shown as a card list
                        // instead.
                        if (!hasPropertyOfWidget(properties, "cardListDetails", false)) {
                            int columnCount = 0;
                            boolean showTotal = false;
                            boolean showBalance = false;
                            for (InputWidgetDataModel.WidgetProperties property : properties) {
                                // Property names are matched without regard to case, but the flags
                                // are on only for the exact value "true".
                                String name = property.getName().toUpperCase();
                                String value = property.getValue();
                                if (name.equals("SHOWTOTAL")) {
                                    if (value.equals("true")) {
                                        showTotal = true;
                                    }
                                } else if (name.equals("SHOWBALANCE")) {
                                    if (value.equals("true")) {
                                        showBalance = true;
                                    }
                                } else if (name.equals("TABLEDATA")) {
                                    TableRow.LayoutParams cellParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0F);
                                    // 2 dp converted to pixels. At density 3.0 that is 6 px.
                                    int cellMargin = (int) (density * 2.0);
                                    cellParams.setMargins(cellMargin, cellMargin, cellMargin, cellMargin);
                                    // This id ties every cell of this table to its entry in
                                    // tableViews. Cells store it so the watchers can find their
                                    // siblings later.
                                    String tableId = String.valueOf(View.generateViewId());
                                    JSONArray rows = new JSONArray(value);
                                    ArrayList<View> tableCells = new ArrayList<>();
                                    // An empty TableData array gives -1 here. The data loop and
                                    // the balance loop then never run, and no "more" row is added.
                                    int lastRowIndex = rows.length() - 1;

                                    for (int rowIndex = 0; rowIndex < rows.length(); rowIndex++) {
                                        JSONArray columns = rows.getJSONArray(rowIndex);
                                        TableRow tableRow = new TableRow(thisActivity);
                                        tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                                        tableRow.setGravity(Gravity.CENTER);
                                        tableRow.setWeightSum(1.0F);
                                        // the first row is the header row
                                        if (rowIndex == 0) {
                                            tableRow.setBackgroundColor(ContextCompat.getColor(this, R.color.appColorPrimary));
                                        }
                                        // The column count is taken from the first row only, the
                                        // header. Later rows with more or fewer cells do not
                                        // change it, and it fixes where the balance column and the
                                        // total cells go.
                                        if (columnCount == 0) {
                                            columnCount = columns.length();
                                        }
                                        for (int columnIndex = 0; columnIndex < columns.length(); columnIndex++) {
                                            InputWidgetDataModel cellModel = new Gson().fromJson(columns.getJSONObject(columnIndex).toString(), InputWidgetDataModel.class);
                                            InputWidgetDataModel.WidgetProperties[] cellProperties = cellModel.getProperties();
                                            Map<String, InputWidgetDataModel.WidgetProperties> cellMap = new HashMap<>();
                                            for (InputWidgetDataModel.WidgetProperties cellProperty : cellProperties) {
                                                cellMap.put(cellProperty.getName(), cellProperty);
                                            }
                                            View cellView = getDynamicView(cellModel.getWidget(), cellProperties);
                                            if (cellView != null) {
                                                if (cellView instanceof CustomEditText) {
                                                    CustomEditText cellEditText = (CustomEditText) cellView;
                                                    cellEditText.setRow(rowIndex);
                                                    cellEditText.setColumn(columnIndex);
                                                    cellEditText.setParentTableId(tableId);
                                                    tableCells.add(cellView);
                                                    // Watchers go only on editable cells, and only when
                                                    // a total or balance has to be kept current.
                                                    if (showBalance || showTotal) {
                                                        // On each edit, the edited cell's column total is
                                                        // recomputed. When balance is shown, the row's
                                                        // balance is recomputed first and then the total of
                                                        // the balance column, so the total uses the new
                                                        // balance.
                                                        cellEditText.addTextChangedListener(new MyTextWatcher(cellEditText, showBalance, showTotal, columnCount) {
                                                            @Override
                                                            public void afterTextChanged(Editable editable) {
                                                                if (editable != null) {
                                                                    if (isShowTotal()) {
                                                                        calculateTotalOfColumn(getmCustomEditText().getParentTableId(), getmCustomEditText().getColumn());
                                                                    }
                                                                    if (isShowBalance()) {
                                                                        calculateBalanceOfRow(getmCustomEditText().getParentTableId(), getmCustomEditText().getRow());
                                                                        calculateTotalOfColumn(getmCustomEditText().getParentTableId(), getBalanceColumnIndex());
                                                                    }
                                                                }
                                                            }

                                                            @Override
                                                            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                                                            }

                                                            @Override
                                                            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                                                            }
                                                        });
                                                    }
                                                }
                                                applyProperties(tableRow, cellView, cellProperties, widget, -1, null, true);
                                                // Spinner cells are neither recorded in the maps nor
                                                // added to the row here.
                                                if (!(cellView instanceof SuperSpinner)) {
                                                    viewWidgetPropertiesMap.put(cellView, cellMap);
                                                    widgetToWidgetPropertiesMap.put(cellModel.getWidget(), cellMap);
                                                    tableRow.addView(createAndAddLinearLayout(cellView, rowIndex));
                                                }
                                            }
                                        }
                                        if (showBalance) {
                                            View balanceView = getDynamicView("me.twig.twigme.helpers.CustomTextView", properties);
                                            if (balanceView != null) {
                                                TextView balanceText = (TextView) balanceView;
                                                CustomTextView balanceCell = (CustomTextView) balanceView;
                                                // Only the header row gets the balance label. Data
                                                // rows get their value from calculateBalanceOfRow.
                                                if (rowIndex == 0) {
                                                    balanceText.setText(thisActivity.getResources().getString(R.string.tableInputBalanceText));
                                                }
                                                balanceText.setTypeface(Typeface.DEFAULT_BOLD);
                                                balanceText.setGravity(Gravity.CENTER);
                                                balanceCell.setRow(rowIndex);
                                                // The balance cell sits at index columnCount, one
                                                // past the last data column. The watchers and totals
                                                // find it through that index.
                                                balanceCell.setColumn(columnCount);
                                                balanceCell.setParentTableId(tableId);
                                                balanceCell.setBalanceType(true);
                                                tableRow.addView(balanceView);
                                                tableCells.add(balanceView);
                                            }
                                        }
                                        // Row 0, the header, always stays visible, along with
                                        // defaultVisibleRowsForTable data rows after it. Example:
                                        // with 3, rows 0..3 are shown and row 4 onward start as
                                        // GONE.
                                        if (showShowMoreInTableWidget && rowIndex >= defaultVisibleRowsForTable + 1) {
                                            tableRow.setVisibility(View.GONE);
                                        }
                                        layout.addView(tableRow);
                                    }

                                    if (showTotal) {
                                        TableRow totalRow = new TableRow(thisActivity);
                                        totalRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                                        totalRow.setGravity(Gravity.CENTER);
                                        totalRow.setWeightSum(1.0F);
                                        if (!showBalance) {
                                            // Sets the number of cells in the total row. Example
                                            // with 3 data columns: with balance on, the loop runs
                                            // 0..3, giving 4 cells and one of them under the
                                            // balance column (index 3). With balance off,
                                            // columnCount drops to 2, so the loop runs 0..2 and
                                            // gives 3 cells. In both cases cell 0 holds the
                                            // "Total" label.
                                            columnCount = columnCount > 0 ? columnCount - 1 : 0;
                                        }
                                        for (int columnIndex = 0; columnIndex <= columnCount; columnIndex++) {
                                            View totalView = getDynamicView("me.twig.twigme.helpers.CustomTextView", properties);
                                            if (totalView != null) {
                                                TextView totalText = (TextView) totalView;
                                                CustomTextView totalCell = (CustomTextView) totalView;
                                                if (columnIndex == 0) {
                                                    totalText.setText(thisActivity.getResources().getString(R.string.tableInputTotalText));
                                                }
                                                totalText.setTypeface(Typeface.DEFAULT_BOLD);
                                                totalText.setGravity(Gravity.CENTER);
                                                // Total cells take row index rows.length(), one past
                                                // the last data row, so they never collide with a
                                                // data cell's row and column.
                                                totalCell.setRow(rows.length());
                                                totalCell.setColumn(columnIndex);
                                                totalCell.setParentTableId(tableId);
                                                totalCell.setTotalType(true);
                                                totalRow.addView(totalView);
                                                tableCells.add(totalView);
                                            }
                                        }
                                        layout.addView(totalRow);
                                    }

                                    // The "more" row is added only if at least one data row was
                                    // hidden. Example: with 3 visible and 5 rows (lastRowIndex 4),
                                    // 4 > 3, so the row is added. With exactly 4 rows it is not.
                                    if (showShowMoreInTableWidget && lastRowIndex > defaultVisibleRowsForTable) {
                                        TableRow moreRow = new TableRow(thisActivity);
                                        moreRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                                        moreRow.setGravity(Gravity.LEFT);
                                        moreRow.setWeightSum(1.0F);
                                        View moreView = getDynamicView("me.twig.twigme.helpers.CustomTextView", properties);
                                        if (moreView != null) {
                                            // Overwrites the 2 dp margins on cellParams with 5 dp,
                                            // for example 15 px at density 3.0. Only the "more"
                                            // text uses these params afterwards.
                                            int moreMargin = (int) (5.0 * density);
                                            cellParams.setMargins(moreMargin, moreMargin, moreMargin, moreMargin);
                                            TextView moreText = (TextView) moreView;
                                            moreText.setLayoutParams(cellParams);
                                            moreText.setText(thisActivity.getResources().getString(R.string.more));
                                            moreText.setTypeface(Typeface.DEFAULT_BOLD);
                                            moreText.setGravity(Gravity.LEFT);
                                            moreText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
                                            moreText.setTextColor(ContextCompat.getColor(this, R.color.md_red_500));
                                            moreRow.addView(moreView);
                                            tableCells.add(moreView);
                                        }
                                        // each click shows the next hidden row, the "more" row hides itself once the last data row is shown
                                        TableRowOnClickListener.TableRowClicked rowClicked = new TableRowOnClickListener.TableRowClicked() {
                                            @Override
                                            public void onTableRowClicked(TableLayout tableLayout, View clickedView) {
                                                if (tableLayout != null) {
                                                    for (int childIndex = 0; childIndex < tableLayout.getChildCount(); childIndex++) {
                                                        if (tableLayout.getChildAt(childIndex) instanceof TableRow) {
                                                            TableRow childRow = (TableRow) tableLayout.getChildAt(childIndex);
                                                            if (childRow.getVisibility() == View.GONE) {
                                                                childRow.setVisibility(View.VISIBLE);
                                                                // A click reveals only the first GONE row it finds
                                                                // and then returns. The "more" row hides itself when
                                                                // the revealed row is the last hidden one, the row
                                                                // after it being the total row or the "more" row.
                                                                if (tableLayout.getChildAt(childIndex + 1).getVisibility() != View.GONE) {
                                                                    clickedView.setVisibility(View.GONE);
                                                                }
                                                                return;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        };
                                        moreRow.setOnClickListener(new TableRowOnClickListener(this, thisActivity, layout, rowClicked));
                                        layout.addView(moreRow);
                                    }

                                    tableViews.put(tableId, tableCells);
                                    // Runs after tableViews.put because the calculations get only
                                    // the table id and an index. Row 0 is the header, so balances
                                    // start at row 1 and cover every data row up to lastRowIndex.
                                    if (showBalance) {
                                        for (int rowIndex = 1; rowIndex <= lastRowIndex; rowIndex++) {
                                            calculateBalanceOfRow(tableId, rowIndex);
                                        }
                                    }
                                    if (showTotal) {
                                        // Totals start at column 1 because column 0 of the total
                                        // row holds the label. Because of the adjustment above,
                                        // the upper bound includes the balance column only when
                                        // balance is shown.
                                        for (int columnIndex = 1; columnIndex <= columnCount; columnIndex++) {
                                            calculateTotalOfColumn(tableId, columnIndex);
                                        }
                                    }
                                }
                            }
                            widget.addView(layout);
                            // firstView points to this widget only when it is the first input on
                            // the screen.
                            if (i == 0) {
                                firstView = widget;
                            }
                            tl.addView(widget);
                        } else {
                            String cardListDetails = getPropertyOfWidget(properties, "cardListDetails");
                            TableRowAsCardDetailsModel cardDetailsModel = new Gson().fromJson(cardListDetails, TableRowAsCardDetailsModel.class);
                            // At least one of title columns, subtitle columns or description must
                            // be non-empty, or tags must be non-null. Otherwise no cards are
                            // built.
                            if (cardDetailsModel != null && (cardDetailsModel.getTitleCols() != null && cardDetailsModel.getTitleCols().length > 0
                                    || cardDetailsModel.getSubtitleCols() != null && cardDetailsModel.getSubtitleCols().length > 0
                                    || cardDetailsModel.getDesc() != null && cardDetailsModel.getDesc().length > 0
                                    || cardDetailsModel.getTags() != null)) {
                                String tableData = getPropertyOfWidget(properties, "TableData");
                                if (tableData != null) {
                                    startMakingCardListFromTable(model.getWidget(), properties, tableData, cardDetailsModel, hidden);
                                } else {
                                    Log.e("TwigMe", "tableData is null");
                                    Utils.showToast(this, null);
                                }
                            } else {
                                Log.e("TwigMe", "cardListDetails is null");
                                Utils.showToast(this, null);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (model.getWidget().equals("android.widget.ExpandablePanel")) {
                    try {
                        double density = getResources().getDisplayMetrics().density;
                        ExpandableLinearLayout expandPanel = new ExpandableLinearLayout(thisActivity);
                        // Expand and collapse take 200 ms.
                        expandPanel.setDuration(200);
                        expandPanel.setOrientation(LinearLayout.VERTICAL);
                        int panelBottomMargin = (int) (10.0 * density);
                        TableLayout.LayoutParams panelParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                        panelParams.setMargins(0, 0, 0, panelBottomMargin);
                        expandPanel.setLayoutParams(panelParams);
                        int layoutMargin = (int) (4.0 * density);
                        int layoutPadding = (int) (density * 8.0);
                        TableLayout panelLayout = new TableLayout(this);
                        TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(layoutMargin, 0, layoutMargin, layoutMargin);
                        panelLayout.setLayoutParams(layoutParams);
                        panelLayout.setPadding(layoutPadding, layoutPadding, layoutPadding, layoutPadding);
                        panelLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                        // Elevation exists only from API 21, so older devices show the panel flat.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            panelLayout.setElevation(8.0F);
                        }
                        Button button = new Button(thisActivity);
                        button.setBackgroundResource(R.drawable.button_borders_primary);
                        button.setTextColor(Utils.getAttributeColor(this, R.attr.appColorPrimary));
                        button.setAllCaps(false);
                        for (InputWidgetDataModel.WidgetProperties property : properties) {
                            String name = property.getName().toUpperCase();
                            String value = property.getValue();
                            if (name.equals("PANELTITLE")) {
                                // The down arrow marks a closed panel. The listener below swaps it
                                // for an up arrow before opening and back before closing.
                                button.setText(Html.fromHtml(value) + "   \u25bc");
                                button.setGravity(Gravity.LEFT);
                                button.setGravity(Gravity.CENTER_VERTICAL);
                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View clickedView) {
                                        // isFirstClick is an activity field, so this extra
                                        // initLayout runs on the first click of any panel, not
                                        // once per panel.
                                        if (isFirstClick) {
                                            expandPanel.initLayout();
                                            isFirstClick = false;
                                        }
                                        // initLayout runs again after toggle, and the panel then
                                        // takes focus.
                                        expandPanel.toggle();
                                        expandPanel.initLayout();
                                        expandPanel.requestFocus();
                                    }
                                });
                                expandPanel.setListener(new ExpandableLayoutListenerAdapter() {
                                    @Override
                                    public void onPreOpen() {
                                        button.setText(Html.fromHtml(value) + "   \u25b2");
                                    }

                                    @Override
                                    public void onPreClose() {
                                        button.setText(Html.fromHtml(value) + "   \u25bc");
                                    }
                                });
                                // An ICON before the title has added the button already.
                                tl.removeView(button);
                                tl.addView(button);
                            } else if (name.equals("ICON")) {
                                // getIdentifier returns 0 when no mipmap resource has this name,
                                // and the icon is then skipped.
                                int identifier = getResources().getIdentifier(value, "mipmap", getPackageName());
                                if (identifier != 0) {
                                    button.setCompoundDrawablesWithIntrinsicBounds(identifier, 0, 0, 0);
                                    button.setCompoundDrawablePadding(15);
                                    // Removing before adding keeps a single copy of the button in
                                    // tl and moves it to the end.
                                    tl.removeView(button);
                                    tl.addView(button);
                                }
                            } else if (name.equals("HIDDEN")) {
                                button.setVisibility(View.GONE);
                            } else if (name.equals("PANELWIDGETS")) {
                                JSONArray panelWidgets = new JSONArray(value);
                                for (int j = 0; j < panelWidgets.length(); j++) {
                                    InputWidgetDataModel childModel = new Gson().fromJson(panelWidgets.getJSONObject(j).toString(), InputWidgetDataModel.class);
                                    InputWidgetDataModel.WidgetProperties[] childProperties = childModel.getProperties();
                                    Map<String, InputWidgetDataModel.WidgetProperties> childMap = new HashMap<>();
                                    for (InputWidgetDataModel.WidgetProperties childProperty : childProperties) {
                                        childMap.put(childProperty.getName(), childProperty);
                                    }
                                    View childView = getDynamicView(childModel.getWidget(), properties);
                                    if (childView == null) {
                                        Log.e("INTERACTION", "Unable to get VIEW for widget:" + childModel.getWidget());
                                        continue;
                                    }
                                    // Every child gets its properties applied before any rich-text
                                    // handling, so the editor already has them when it is
                                    // registered.
                                    applyProperties(panelLayout, childView, childProperties, expandPanel, -1, null, true);
                                    if ("android.widget.RichTextEditor".equals(childModel.getWidget())) {
                                        // The editor is registered with mRTManager before its
                                        // default content is set or queued.
                                        mRTManager.registerEditor((RTEditText) childView, true);
                                        for (InputWidgetDataModel.WidgetProperties childProperty : childProperties) {
                                            String childName = childProperty.getName().toUpperCase();
                                            String defaultValue = childProperty.getValue();
                                            if ("DEFAULT".equals(childName) && childView instanceof RTEditText) {
                                                // images in the default html are downloaded before the editor gets its content
                                                boolean hasImages = false;
                                                try {
                                                    // The lookbehind captures the text after `<img
                                                    // src="` up to the next double quote. Example: `<img
                                                    // src="a.png">` yields `a.png`. A src in single
                                                    // quotes, or one with other attributes before it, is
                                                    // not matched.
                                                    Matcher matcher = Pattern.compile("(?<=<img src=\")[^\"]*").matcher(defaultValue);
                                                    while (matcher.find()) {
                                                        String remotePath = matcher.group();
                                                        JSONObject object = new JSONObject();
                                                        object.put("rte_id", String.valueOf(childView.getId()));
                                                        object.put("media_remote_path", remotePath);
                                                        object.put("media_local_path", "");
                                                        object.put("media_value", defaultValue);
                                                        // The key is the current map size, which gives
                                                        // consecutive keys 0, 1, 2 in the order the images
                                                        // are found, across all editors on the screen.
                                                        multipleRTEImagesDownload.put(multipleRTEImagesDownload.size(), object);
                                                        hasImages = true;
                                                        hasRTEImages = true;
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                // The editor gets its default content here only when
                                                // no image was queued. Otherwise its content stays
                                                // unset at this point, and the queued entry keeps
                                                // the whole HTML in media_value.
                                                if (!hasImages) {
                                                    ((RTEditText) childView).setRichTextEditing(true, defaultValue);
                                                }
                                            }
                                        }
                                    }
                                    if (!(childView instanceof SuperSpinner)) {
                                        viewWidgetPropertiesMap.put(childView, childMap);
                                        widgetToWidgetPropertiesMap.put(childModel.getWidget(), childMap);
                                        panelLayout.addView(childView);
                                    }
                                }
                            }
                        }
                        // The panel content is added to tl after the button, so the button sits
                        // above it.
                        expandPanel.addView(panelLayout);
                        if (i == 0) {
                            firstView = expandPanel;
                        }
                        tl.addView(expandPanel);
                    } catch (Exception e) {
                        Log.e("INTERACTION", e.toString());
                    }
                } else if (model.getWidget().equals("android.widget.CardView")) {
                    try {
                        double density = getResources().getDisplayMetrics().density;
                        CardView cardView = new CardView(thisActivity);
                        int cardMargin = (int) (4.0 * density);
                        TableLayout.LayoutParams cardParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                        int cardBottomMargin = (int) (density * 8.0);
                        cardParams.setMargins(cardMargin, cardMargin, cardMargin, cardBottomMargin);
                        cardView.setLayoutParams(cardParams);
                        TableLayout cardTableLayout = new TableLayout(this);
                        TableLayout.LayoutParams cardTableParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                        cardTableParams.setMargins(cardMargin, cardMargin, cardMargin, cardMargin);
                        cardTableLayout.setLayoutParams(cardTableParams);
                        for (InputWidgetDataModel.WidgetProperties property : properties) {
                            String name = property.getName().toUpperCase();
                            String value = property.getValue();
                            if (name.equals("BACKGROUDCOLOR")) {
                                try {
                                    // A color string that cannot be parsed makes Color.parseColor
                                    // throw, and the catch then applies the fallback white.
                                    cardTableLayout.setBackgroundColor(Color.parseColor(value));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    cardView.setBackgroundColor(ContextCompat.getColor(this, R.color.md_white_1000));
                                }
                            } else if (name.equals("HIDDEN")) {
                                cardView.setVisibility(View.GONE);
                            } else if (name.equals("CARDWIDGETS")) {
                                JSONArray cardWidgets = new JSONArray(value);
                                for (int j = 0; j < cardWidgets.length(); j++) {
                                    InputWidgetDataModel childModel = new Gson().fromJson(cardWidgets.getJSONObject(j).toString(), InputWidgetDataModel.class);
                                    InputWidgetDataModel.WidgetProperties[] childProperties = childModel.getProperties();
                                    Map<String, InputWidgetDataModel.WidgetProperties> childMap = new HashMap<>();
                                    for (InputWidgetDataModel.WidgetProperties childProperty : childProperties) {
                                        childMap.put(childProperty.getName(), childProperty);
                                    }
                                    View childView = getDynamicView(childModel.getWidget(), properties);
                                    if (childView == null) {
                                        Log.e("INTERACTION", "Unable to get VIEW for widget:" + childModel.getWidget());
                                        continue;
                                    }
                                    applyProperties(cardTableLayout, childView, childProperties, cardView, -1, null, true);
                                    if ("android.widget.RichTextEditor".equals(childModel.getWidget())) {
                                        mRTManager.registerEditor((RTEditText) childView, true);
                                        for (InputWidgetDataModel.WidgetProperties childProperty : childProperties) {
                                            String childName = childProperty.getName().toUpperCase();
                                            String defaultValue = childProperty.getValue();
                                            if ("DEFAULT".equals(childName) && childView instanceof RTEditText) {
                                                boolean hasImages = false;
                                                try {
                                                    Matcher matcher = Pattern.compile("(?<=<img src=\")[^\"]*").matcher(defaultValue);
                                                    while (matcher.find()) {
                                                        String remotePath = matcher.group();
                                                        JSONObject object = new JSONObject();
                                                        object.put("rte_id", String.valueOf(childView.getId()));
                                                        object.put("media_remote_path", remotePath);
                                                        object.put("media_local_path", "");
                                                        object.put("media_value", defaultValue);
                                                        multipleRTEImagesDownload.put(multipleRTEImagesDownload.size(), object);
                                                        hasImages = true;
                                                        hasRTEImages = true;
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                if (!hasImages) {
                                                    ((RTEditText) childView).setRichTextEditing(true, defaultValue);
                                                }
                                            }
                                        }
                                    }

                                    LinearLayout horizontalGroup = null;
                                    boolean isNewGroup = false;
                                    for (InputWidgetDataModel.WidgetProperties childProperty : childProperties) {
                                        String childName = childProperty.getName().toUpperCase();
                                        String childValue = childProperty.getValue();
                                        String[] tempValues = childProperty.getValues();
                                        switch (childName) {
                                            case "ID":
                                                childView.setTag(childValue);
                                                break;
                                            case "HORIZONTALGROUP":
                                                // The group is looked up by tag inside this card.
                                                // Later children with the same HORIZONTALGROUP value
                                                // join the existing group instead of starting a new
                                                // one.
                                                horizontalGroup = (LinearLayout) cardTableLayout.findViewWithTag(childValue);
                                                if (horizontalGroup == null) {
                                                    horizontalGroup = new LinearLayout(this);
                                                    horizontalGroup.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                                    horizontalGroup.setOrientation(LinearLayout.HORIZONTAL);
                                                    horizontalGroup.setWeightSum(1.0F);
                                                    horizontalGroup.setTag(childValue);
                                                    isNewGroup = true;
                                                }
                                                break;
                                            case "SHOW_REMAINING_WIDGETS":
                                                // toggles the widgets whose tags are listed in the property values;
                                                // the state is kept apart from the view's id tag
                                                final boolean[] expanded = new boolean[1];
                                                childView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View clickedView) {
                                                        if (expanded[0]) {
                                                            for (int k = 0; k < tempValues.length; k++) {
                                                                if (cardTableLayout.findViewWithTag(tempValues[k]) != null) {
                                                                    cardTableLayout.findViewWithTag(tempValues[k]).setVisibility(View.GONE);
                                                                }
                                                            }
                                                            expanded[0] = false;
                                                            return;
                                                        }
                                                        for (int k = 0; k < tempValues.length; k++) {
                                                            if (cardTableLayout.findViewWithTag(tempValues[k]) != null) {
                                                                cardTableLayout.findViewWithTag(tempValues[k]).setVisibility(View.VISIBLE);
                                                            }
                                                        }
                                                        expanded[0] = true;
                                                    }
                                                });
                                                break;
                                            case "SHOW_ON_CLICK":
                                                // Hidden at first. A view can come back only through
                                                // a SHOW_REMAINING_WIDGETS toggle that lists its
                                                // tag.
                                                childView.setVisibility(View.GONE);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    // A new group is added to the card once, together with its
                                    // first child. Later members are added to the group only. Each
                                    // member gets weight 1 in a sum of 1.
                                    if (isNewGroup) {
                                        LinearLayout.LayoutParams groupItemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                        groupItemParams.weight = 1.0F;
                                        childView.setLayoutParams(groupItemParams);
                                        horizontalGroup.addView(childView);
                                        cardTableLayout.addView(horizontalGroup);
                                    } else if (horizontalGroup != null) {
                                        LinearLayout.LayoutParams groupItemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                        groupItemParams.weight = 1.0F;
                                        childView.setLayoutParams(groupItemParams);
                                        horizontalGroup.addView(childView);
                                    } else {
                                        cardTableLayout.addView(childView);
                                    }
                                    if (!(childView instanceof SuperSpinner)) {
                                        viewWidgetPropertiesMap.put(childView, childMap);
                                        widgetToWidgetPropertiesMap.put(childModel.getWidget(), childMap);
                                    }
                                }
                                // The card itself is recorded only when it has a CARDWIDGETS
                                // property.
                                viewWidgetPropertiesMap.put(cardView, map);
                                widgetToWidgetPropertiesMap.put(model.getWidget(), map);
                            }
                        }
                        // Children are added to the table layout before that layout goes into the
                        // card, so the tag lookups above search only this card.
                        cardView.addView(cardTableLayout);
                        if (i == 0) {
                            firstView = cardView;
                        }
                        tl.addView(cardView);
                    } catch (Exception e) {
                        Log.e("INTERACTION", e.toString());
                    }
                } else {
                    // Plain widgets go into a single TableRow, which is added to tl even when no
                    // view could be made for them.
                    View view = getDynamicView(model.getWidget(), properties);
                    if (view != null) {
                        applyProperties(tl, view, properties, row, -1, null, true);
                        if ("android.widget.RichTextEditor".equals(model.getWidget())) {
                            RTEditText editor = (RTEditText) view;
                            mRTManager.registerEditor(editor, true);
                            for (InputWidgetDataModel.WidgetProperties property : properties) {
                                String name = property.getName().toUpperCase();
                                String value = property.getValue();
                                if ("DEFAULT".equals(name) && view instanceof RTEditText) {
                                    boolean hasImages = false;
                                    try {
                                        Matcher matcher = Pattern.compile("(?<=<img src=\")[^\"]*").matcher(value);
                                        while (matcher.find()) {
                                            String remotePath = matcher.group();
                                            JSONObject object = new JSONObject();
                                            object.put("rte_id", String.valueOf(view.getId()));
                                            object.put("media_remote_path", remotePath);
                                            object.put("media_local_path", "");
                                            object.put("media_value", value);
                                            multipleRTEImagesDownload.put(multipleRTEImagesDownload.size(), object);
                                            hasImages = true;
                                            hasRTEImages = true;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (!hasImages) {
                                        editor.setRichTextEditing(true, value);
                                    }
                                }
                            }
                        }
                        if (!(view instanceof SuperSpinner)) {
                            viewWidgetPropertiesMap.put(view, map);
                            widgetToWidgetPropertiesMap.put(model.getWidget(), map);
                            // A rating bar is placed in a full-width LinearLayout inside the row,
                            // not directly in the row.
                            if (view instanceof RatingBar) {
                                LinearLayout ratingLayout = new LinearLayout(this);
                                ratingLayout.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                                ratingLayout.addView(view);
                                row.addView(ratingLayout);
                            } else {
                                row.addView(view);
                            }
                        }
                    } else {
                        Log.e("INTERACTION", "Unable to get VIEW for widget:" + model.getWidget());
                    }
                    // firstView is set to the row even when its view could not be created.
                    if (i == 0) {
                        firstView = row;
                    }
                    tl.addView(row);
                }
            }
            // Runs only after every widget has been added, so dependencies can refer to any widget
            // on the screen.
            checkAndPerformInitialDepedency(source);
            // When permission is already granted, the images download right away and the return
            // skips the permission screen. Otherwise PermissionManagerActivity is started with
            // request code 206, and the type "RTEDownload" lets the result be matched to this
            // download.
            if (hasRTEImages) {
                if (ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                    new DownloadRTEImageFileFromUrl(this).execute(new String[]{""});
                    return;
                }
                Intent intent = new Intent(thisActivity, PermissionManagerActivity.class);
                intent.putExtra("permissionNames", new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
                intent.putExtra("message", "Storage access is required on device.");
                intent.putExtra("type", "RTEDownload");
                startActivityForResult(intent, Constants.PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE_FILE_PICK);
            }
        }
    }

    /**
     * Wraps a table cell in a bordered box at least 150dp wide, laid out 200dp wide with weight 1.
     * rowIndex == 0 marks a header cell: at least 30dp tall, with bold, centred white text.
     */
    public LinearLayout createAndAddLinearLayout(View widget, int rowIndex) {
        LinearLayout cellLayout = new LinearLayout(this);
        cellLayout.setGravity(Gravity.CENTER);
        cellLayout.setMinimumWidth((int) (150 * Utils.getPixelDensity(InteractionActivity.this)));
        if (rowIndex == 0) {
            cellLayout.setMinimumHeight((int) (30 * Utils.getPixelDensity(InteractionActivity.this)));
            if (widget instanceof TextView) {
                TextView tv = (TextView) widget;
                tv.setTextColor(ContextCompat.getColor(InteractionActivity.this, R.color.md_white_1000));
                tv.setGravity(Gravity.CENTER);
                tv.setTypeface(Typeface.DEFAULT_BOLD);
            }
        }
        TableRow.LayoutParams lp = new TableRow.LayoutParams((int) (200 * Utils.getPixelDensity(InteractionActivity.this)), TableRow.LayoutParams.WRAP_CONTENT, (float) 1.0);
        // The multiplier is 0, so the cells touch with no margin. Only the 0.5dp stroke separates
        // them.
        int cellMargin = (int) (0 * Utils.getPixelDensity(InteractionActivity.this));
        lp.setMargins(cellMargin, cellMargin, cellMargin, cellMargin);
        GradientDrawable gd = new GradientDrawable();
        gd.setStroke((int) (0.5 * Utils.getPixelDensity(InteractionActivity.this)), ContextCompat.getColor(InteractionActivity.this, R.color.md_grey_800));
        cellLayout.setBackground(gd);
        cellLayout.setLayoutParams(lp);
        cellLayout.addView(widget);
        return cellLayout;
    }

    private void startMakingCardListFromTable(String widgetId, WidgetProperties[] props, String tableData, TableRowAsCardDetailsModel cardDetails, boolean hidden) {
        try {
            JSONArray tableArr = new JSONArray(tableData);
            ArrayList<String> headerArr = new ArrayList<>();

            // tableId is a millisecond timestamp taken when the table starts; each row's cardId is
            // a view id, unique in the process.
            String tableId = String.valueOf(Calendar.getInstance().getTimeInMillis());
            for (int row = 0; row < tableArr.length(); row++) {
                String cardId = String.valueOf(View.generateViewId());
                JSONArray tableRowArr = tableArr.getJSONArray(row);
                TableRowAsCardWidget card = new TableRowAsCardWidget(InteractionActivity.this);
                TableLayout.LayoutParams lp = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                card.setLayoutParams(lp);
                card.setUseCompatPadding(true);
                card.setPreventCornerOverlap(true);
                card.setMaxCardElevation(Utils.getPixelDensity(InteractionActivity.this) * 4);
                card.setCardElevation(4 * Utils.getPixelDensity(InteractionActivity.this));
                card.setRadius(Utils.getPixelDensity(InteractionActivity.this) * 6);
                if (hidden) {
                    card.setVisibility(View.GONE);
                }
                // These three lists stay index-aligned. A cell is added to all of them together,
                // and only when its widget is non-null.
                ArrayList<View> cardColWidgets = new ArrayList<>();
                ArrayList<String> cardColWidgetsNames = new ArrayList<>();
                ArrayList<WidgetProperties[]> cardPropertiesList = new ArrayList<>();
                Map<View, Map<String, WidgetProperties>> cardViewWidgetPropertiesMap = new HashMap<>();
                // Overwritten for every cell, so after the loop it holds the value of the row's
                // last cell, which may be null.
                String parentMappingId = null;
                for (int col = 0; col < tableRowArr.length(); col++) {
                    JSONObject tableColJson = tableRowArr.getJSONObject(col);
                    Gson gson = new Gson();
                    InputWidgetDataModel data = gson.fromJson(tableColJson.toString(), InputWidgetDataModel.class);
                    WidgetProperties[] cellProperties = data.getProperties();
                    Map<String, WidgetProperties> widgetPropertiesMap = new HashMap<>();
                    for (WidgetProperties widgetProperties : cellProperties) {
                        widgetPropertiesMap.put(widgetProperties.getName(), widgetProperties);
                    }
                    parentMappingId = getPropertyOfWidget(cellProperties, "onClickParentId");
                    View widget = getDynamicView(data.getWidget(), cellProperties);
                    // Rows after the header row. A CheckBox with blank text, or an
                    // UploadFileWidget, takes its column header as its label. headerArr is indexed
                    // by the cell position col, so the header row must list its columns in the same
                    // order.
                    if (row != 0) {
                        if (widget instanceof CheckBox && (getPropertyOfWidget(cellProperties, "text") == null || getPropertyOfWidget(cellProperties, "text").trim().length() == 0)) {
                            WidgetProperties wp = new InputWidgetDataModel().new WidgetProperties();
                            wp.setName("text");
                            wp.setValue(headerArr.get(col));
                            widgetPropertiesMap.put("text", wp);
                            cellProperties = (widgetPropertiesMap.values()).toArray(new WidgetProperties[widgetPropertiesMap.size()]);
                        } else if (widget instanceof UploadFileWidget) {
                            if (widgetPropertiesMap.get("text") != null) {
                                // This object is the same instance that sits in cellProperties, so
                                // setting its value is enough. The array does not need rebuilding
                                // as it does in the other branches.
                                WidgetProperties widgetProperties = widgetPropertiesMap.get("text");
                                widgetProperties.setValue(headerArr.get(col));
                                widgetPropertiesMap.put("text", widgetProperties);
                            } else {
                                WidgetProperties wp = new InputWidgetDataModel().new WidgetProperties();
                                wp.setName("text");
                                wp.setValue(headerArr.get(col));
                                widgetPropertiesMap.put("text", wp);
                                cellProperties = (widgetPropertiesMap.values()).toArray(new WidgetProperties[widgetPropertiesMap.size()]);
                            }
                        }
                    }
                    if (widget != null) {
                        cardColWidgets.add(widget);
                        cardColWidgetsNames.add(data.getWidget());
                        cardPropertiesList.add(cellProperties);
                        applyProperties(card, widget, cellProperties, card, -1, null, true);
                        // SuperSpinner cells are not entered in the property maps, so a lookup in
                        // viewWidgetPropertiesMap never finds them.
                        if (!(widget instanceof SuperSpinner)) {
                            cardViewWidgetPropertiesMap.put(widget, widgetPropertiesMap);
                            viewWidgetPropertiesMap.put(widget, widgetPropertiesMap);
                            widgetToWidgetPropertiesMap.put(data.getWidget(), widgetPropertiesMap);
                        }
                        // Row 0 is the header row. Each cell's text becomes a column header. One
                        // missing header aborts the whole table, and since this happens in row 0,
                        // no card has been added to tl yet.
                        if (row == 0) {
                            String header = getPropertyOfWidget(cellProperties, "text");
                            if (header != null) {
                                headerArr.add(header);
                            } else {
                                Log.e("TwigMe", "Header is null");
                                Utils.showToast(InteractionActivity.this, "Issue: Found table header null");
                                return;
                            }
                        }
                    }
                }
                // The header row produces no card. It only records the headers and the card layout
                // details under this tableId.
                if (row == 0) {
                    tableHeaderMap.put(tableId, headerArr);
                    tableCardDetailsMap.put(tableId, cardDetails);
                } else {
                    //Fetch Data from cardColWidgets and put it into card
                    String title = null;
                    String subtitle = null;
                    String desc = null;
                    ArrayList<LabelsModel> tagsArr = null;
                    ArrayList<View> upFrontArr;
                    // Each part of the card is built only when its columns are configured.
                    // Otherwise null is passed to setValues. Column numbers in cardDetails are
                    // 1-based.
                    if (cardDetails.getTitleCols() != null && cardDetails.getTitleCols().length > 0) {
                        title = getTableCardPlaceHolderValue(cardColWidgets, cardDetails.getTitleCols(), headerArr);
                    }
                    if (cardDetails.getSubtitleCols() != null && cardDetails.getSubtitleCols().length > 0) {
                        subtitle = getTableCardPlaceHolderValue(cardColWidgets, cardDetails.getSubtitleCols(), headerArr);
                    }

                    if (cardDetails.getDesc() != null && cardDetails.getDesc().length > 0) {
                        desc = getTableCardPlaceHolderValue(cardColWidgets, cardDetails.getDesc(), headerArr);
                    }

                    if (cardDetails.getTags() != null && cardDetails.getTags().length > 0) {
                        tagsArr = getTableCardTagsHolderValue(cardColWidgets, cardDetails.getTags(), headerArr);
                    }

                    if (cardDetails.getUpFrontWidgetsCols() != null && cardDetails.getUpFrontWidgetsCols().length > 0) {
                        upFrontArr = getTableCardUpfrontView(cardColWidgets, cardDetails.getUpFrontWidgetsCols());
                    } else {
                        upFrontArr = null;
                    }
                    if (upFrontArr != null && upFrontArr.size() > 0) {
                        setOnValueChangeListener(upFrontArr);
                    }
                    card.setTableId(tableId);
                    card.setCardId(cardId);
                    card.setupLayout();
                    card.setColWidgets(cardColWidgets);
                    card.setColWidgetsNames(cardColWidgetsNames);
                    card.setHeaderArr(headerArr);
                    card.setValues(title, subtitle, desc, tagsArr, upFrontArr);
                    tableCardsViews.put(cardId, card);
                    if (cardDetails.isClickThrough()) {
                        card.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    InputWidgetDataSource data = makeInputWidgetDataSourceFromTableCard(
                                            ((TableRowAsCardWidget) v).getColWidgets(),
                                            ((TableRowAsCardWidget) v).getColWidgetsNames(),
                                            ((TableRowAsCardWidget) v).getHeaderArr(),
                                            ((TableRowAsCardWidget) v).getCardId(),
                                            ((TableRowAsCardWidget) v).getTableId());
                                    // A new InteractionActivity is opened only when at least one
                                    // input was built. The inputs travel as gzipped JSON, and
                                    // result code 933 identifies the returning result.
                                    if (data != null && data.getInputs() != null && data.getInputs().length > 0) {

                                        Intent intent = new Intent(InteractionActivity.this, InteractionActivity.class);
                                        Gson gson = new Gson();
                                        intent.putExtra("INPUT_WIDGETS", Utils.gzip(gson.toJson(data)));
                                        intent.putExtra("saveOffline", offlineMode);
                                        // This passes the activity's clickedCardId field, not the
                                        // id of the card that was tapped.
                                        intent.putExtra("cardID", clickedCardId);
                                        intent.putExtra("autoSavedData", autoSavedData);
                                        startActivityForResult(intent, 933);
                                        // sets the animation
                                        InteractionActivity.this.overridePendingTransition(R.anim.enter, R.anim.exit);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Utils.showToast(InteractionActivity.this, null);
                                }
                            }
                        });
                    }
                    Map<String, WidgetProperties> cardPropertiesMap = new HashMap<>();
                    // The card gets the table widget's own properties, minus the TableData
                    // payload, plus onClickParentId from the row.
                    for (WidgetProperties eachProp : props) {
                        if (!eachProp.getName().equals("TableData")) {
                            cardPropertiesMap.put(eachProp.getName(), eachProp);
                        }
                    }
                    if (parentMappingId != null) {
                        WidgetProperties wp = new InputWidgetDataModel().new WidgetProperties();
                        wp.setName("onClickParentId");
                        wp.setValue(parentMappingId);
                        cardPropertiesMap.put(wp.getName(), wp);
                    }
                    viewWidgetPropertiesMap.put(card, cardPropertiesMap);
                    // Keyed by the table's widgetId, so each row replaces the previous entry and
                    // the last card's map remains.
                    widgetToWidgetPropertiesMap.put(widgetId, cardPropertiesMap);
                    tl.addView(card);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the input screen for one card: one slot per column, in column order, tagged with the
     * card and table ids. It returns null when no column widget is found in
     * viewWidgetPropertiesMap.
     */
    private InputWidgetDataSource makeInputWidgetDataSourceFromTableCard(ArrayList<View> colWidgets, ArrayList<String> colWidgetsNames, ArrayList<String> heagerArr, String cardId, String tableId) {
        InputWidgetDataSource data = null;
        int colWidgetsSize = 0;
        // calculate number of cells in the card
        for (int i = 0; i < colWidgets.size(); i++) {
            View widget = colWidgets.get(i);
            if (widget instanceof CheckBox || widget instanceof UploadFileWidget) {
                colWidgetsSize = colWidgetsSize + 1;
            } else {
                colWidgetsSize = colWidgetsSize + 2;
            }
        }
        int index = 0;
        for (int col = 0; col < colWidgets.size(); col++) {

            View widget = colWidgets.get(col);
            // Finds the column's property map by identity (==), not equals. Only widgets
            // registered while the cards were built are found.
            for (Map.Entry<View, Map<String, WidgetProperties>> entry : viewWidgetPropertiesMap.entrySet()) {
                if (entry.getKey() == widget) {
                    if (data == null) {
                        data = new InputWidgetDataSource();
                        data.setTitle(getResources().getString(R.string.please_fill_details));
                        data.setActionType("INPUT");
                        data.setSubmitType("INTERACTION_TO_INTERACTION");
                        data.setTableId(tableId);
                        data.setTableCardId(cardId);
                        // Sizes the array to the slot count counted above. Slots are then filled
                        // in column order through index.
                        InputWidgetDataModel[] inputDataArr = new InputWidgetDataModel[colWidgetsSize];
                        data.setInputs(inputDataArr);
                    }
                    if (!(entry.getKey() instanceof CheckBox) && !(widget instanceof UploadFileWidget)) {
                        InputWidgetDataModel headerLabelData = new InputWidgetDataModel();
                        headerLabelData.setWidget("android.widget.TextView");
                        WidgetProperties[] widgetPropertiesArr = new WidgetProperties[1];
                        WidgetProperties wp = new InputWidgetDataModel().new WidgetProperties();
                        wp.setName("text");
                        wp.setValue(heagerArr.get(col));
                        widgetPropertiesArr[0] = wp;
                        headerLabelData.setProperties(widgetPropertiesArr);
                        data.getInputs()[index] = headerLabelData;
                        index = index + 1;
                        InputWidgetDataModel inputData = new InputWidgetDataModel();
                        inputData.setWidget(colWidgetsNames.get(col));
                        Map<String, WidgetProperties> properties = entry.getValue();
                        inputData.setProperties(properties.values().toArray(new WidgetProperties[properties.size()]));
                        data.getInputs()[index] = inputData;
                        index = index + 1;
                        break;
                    } else {
                        InputWidgetDataModel inputData = new InputWidgetDataModel();
                        inputData.setWidget(colWidgetsNames.get(col));
                        Map<String, WidgetProperties> properties = entry.getValue();
                        inputData.setProperties(properties.values().toArray(new WidgetProperties[properties.size()]));
                        data.getInputs()[index] = inputData;
                        index = index + 1;
                        break;
                    }
                }
            }
        }
        // A column that is not in viewWidgetPropertiesMap (a SuperSpinner cell) fills no slot.
        if (data != null && index < colWidgetsSize) {
            data.setInputs(Arrays.copyOf(data.getInputs(), index));
        }
        return data;
    }

    /**
     * Joins "Header: value" pairs for the 1-based columns with <br>, for example "Name:
     * Ann<br>Age: 30". A null value leaves "Header: " with nothing after it. An empty column array
     * returns null.
     */
    private String getTableCardPlaceHolderValue(ArrayList<View> widgetsArr, final int[] placeholderArr, ArrayList<String> heaerArr) {
        String placeHolderValue = null;
        for (int column : placeholderArr) {
            // The card shows text, so this must stay true. With false, a CheckBox would give
            // "true"/"false" instead of the yes/no strings, an UploadFileWidget would give its raw
            // file data, and a CustomAutoCompleteTextView would give JSON. The tag code also
            // compares CheckBox values against the yes string.
            String data = getValueFromWidget(widgetsArr.get(column - 1), true); //Dont change this value to false.
            if (placeHolderValue == null) {
                placeHolderValue = heaerArr.get(column - 1).concat(": ");
                placeHolderValue = data == null ? placeHolderValue.concat("") : placeHolderValue.concat(data);
            } else {
                placeHolderValue = placeHolderValue.concat("<br>").concat(heaerArr.get(column - 1)).concat(": ");
                placeHolderValue = data == null ? placeHolderValue.concat("") : placeHolderValue.concat(data);
            }
        }
        return placeHolderValue;
    }

    private ArrayList<LabelsModel> getTableCardTagsHolderValue(ArrayList<View> widgetsArr, TableCardTags[] tagsCols, ArrayList<String> heaerArr) {
        ArrayList<LabelsModel> data = null;
        for (TableCardTags eachTag : tagsCols) {
            // A column of -1 drops all tags for the card, including any already collected.
            if (eachTag.getColumn() == -1) {
                Log.e("TwigMe", "Not able to make tags on on table row card as column value is null");
                return null;
            }
            View targetView = widgetsArr.get(eachTag.getColumn() - 1);
            String targetViewData = getValueFromWidget(targetView, true);
            // A null value adds no tag. A CheckBox becomes a tag titled with its header, and only
            // when it is ticked. Any other widget's value becomes the tag title.
            if (targetViewData != null) {
                if (data == null) {
                    data = new ArrayList<>();
                }
                LabelsModel singleLabel = new LabelsModel();
                if (targetView instanceof CheckBox) {
                    if (targetViewData.equals(getResources().getString(R.string.yes))) {
                        singleLabel.setTitle(heaerArr.get(eachTag.getColumn() - 1));
                    } else {
                        // The list may already exist at this point, so a card whose only tag
                        // columns are unticked CheckBoxes can return an empty list rather than
                        // null.
                        continue;
                    }
                } else {
                    singleLabel.setTitle(targetViewData);
                }
                if (eachTag.getColorDetails() != null && eachTag.getColorDetails().length > 0) {
                    singleLabel.setLabelColor(getLabelColor(eachTag.getColorDetails(), targetViewData));
                }
                data.add(singleLabel);
            }
        }
        return data;
    }

    /**
     * Picks the widgets themselves for the listed 1-based columns, so the card shows the live
     * views. An empty array returns null.
     */
    private ArrayList<View> getTableCardUpfrontView(ArrayList<View> widgetsArr, final int[] upfrontArr) {
        ArrayList<View> data = null;
        for (int column : upfrontArr) {
            if (data == null) {
                data = new ArrayList<>();
            }
            data.add(widgetsArr.get(column - 1));
        }
        return data;
    }

    /**
     * Order matters: CheckBox is a TextView subclass, so it must be tested before the plain
     * TextView branch, like any other subclass. forDisplay selects human-readable text over the
     * raw value that gets submitted.
     */
    private String getValueFromWidget(View widget, boolean forDisplay) {
        String data = null;
        if (widget instanceof CheckBox) {
            if (forDisplay) {
                data = ((CheckBox) widget).isChecked() ? getResources().getString(R.string.yes) : getResources().getString(R.string.no);
            } else {
                data = ((CheckBox) widget).isChecked() ? "true" : "false";
            }
        } else if (widget instanceof RadioGroup) {
            int selectedId = ((RadioGroup) widget).getCheckedRadioButtonId();
            // -1 means no button is checked, which gives null.
            if (selectedId != -1) {
                RadioButton selectedButton = (RadioButton) ((RadioGroup) widget).findViewById(selectedId);
                data = selectedButton.getText().toString();
            }
        } else if (widget instanceof LocalAutoComplete) {
            // Display text is used only when a return object is present. Otherwise the value is
            // null.
            if (((LocalAutoComplete) widget).getSearchSuggestionModel() != null && ((LocalAutoComplete) widget).getSearchSuggestionModel().getReturnObject() != null) {
                data = ((LocalAutoComplete) widget).getSearchSuggestionModel().getDisplayText();
            }
        } else if (widget instanceof SuperSpinner) {
            if (((SuperSpinner) widget).getSelectedItem() != null && ((SuperSpinnerModel) ((SuperSpinner) widget).getSelectedItem()).getDisplay_text() != null) {
                data = ((SuperSpinnerModel) ((SuperSpinner) widget).getSelectedItem()).getDisplay_text();
            }
        } else if (widget instanceof DateTimePicker) {
            data = ((DateTimePicker) widget).getText().toString();
        } else if (widget instanceof DatePicker) {
            DatePicker datePickerView = (DatePicker) widget;
            // Produces dd-MM-yyyy. getMonth() is zero-based, hence the +1. Day 5 with getMonth() 2
            // gives "05-03-" followed by the year.
            data = ((datePickerView.getDayOfMonth() < 10) ? ("0" + Integer.toString(datePickerView.getDayOfMonth())) : Integer.toString(datePickerView.getDayOfMonth())) + "-" + ((datePickerView.getMonth() + 1 < 10) ? ("0" + Integer.toString(datePickerView.getMonth() + 1)) : Integer.toString(datePickerView.getMonth() + 1)) + "-" + (Integer.toString(datePickerView.getYear()));
        } else if (widget instanceof TimePicker) {
            TimePicker timePickerView = (TimePicker) widget;
            // Produces HH:mm:00 from the picker's hour and minute. 9 and 5 give "09:05:00".
            data = ((timePickerView.getCurrentHour() < 10) ? ("0" + Integer.toString(timePickerView.getCurrentHour())) : Integer.toString(timePickerView.getCurrentHour())) + ":" + ((timePickerView.getCurrentMinute() < 10) ? ("0" + Integer.toString(timePickerView.getCurrentMinute())) : Integer.toString(timePickerView.getCurrentMinute())) + ":" + "00";
        } else if (widget instanceof CustomProgressSlider) {
            data = ((CustomProgressSlider) widget).getValue();
        } else if (widget instanceof CustomAutoCompleteTextView) {
            if (((CustomAutoCompleteTextView) widget).getSearchSuggestionModel() != null) {
                if (forDisplay) {
                    data = ((CustomAutoCompleteTextView) widget).getSearchSuggestionModel().getTitle();
                } else {
                    // Submission form: a JSON object holding both select and title. It stays null
                    // if building the JSON fails.
                    JSONObject json = new JSONObject();
                    try {
                        json.put("select", ((CustomAutoCompleteTextView) widget).getSearchSuggestionModel().getSelect());
                        json.put("title", ((CustomAutoCompleteTextView) widget).getSearchSuggestionModel().getTitle());
                        data = json.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        } else if (widget instanceof RatingBar) {
            RatingBar ratingBar = (RatingBar) widget;
            // Whole ratings drop the decimal part: 4.0 gives "4", while 3.5 stays "3.5".
            data = (ratingBar.getRating() % 1 == 0) ? String.valueOf((int) ratingBar.getRating()) : Float.toString(ratingBar.getRating());
        } else if (widget instanceof ScanWidget) {
            data = ((ScanWidget) widget).getScannedValue();
        } else if (widget instanceof UploadFileWidget) {
            if (forDisplay) {
                // For display, an upload only reports yes or no for whether non-blank data exists.
                // Location capture below works the same way.
                data = ((UploadFileWidget) widget).getFileWidgetData(false) != null && ((UploadFileWidget) widget).getFileWidgetData(false).trim().length() > 0 ? getResources().getString(R.string.yes) : getResources().getString(R.string.no);
            } else {
                data = ((UploadFileWidget) widget).getFileWidgetData(false);
            }
        } else if (widget instanceof LocationCaptureWidget) {
            if (forDisplay) {
                data = ((LocationCaptureWidget) widget).getLocationTrackWidgetData() != null && ((LocationCaptureWidget) widget).getLocationTrackWidgetData().trim().length() > 0 ? getResources().getString(R.string.yes) : getResources().getString(R.string.no);
            } else {
                data = ((LocationCaptureWidget) widget).getLocationTrackWidgetData();
            }
        } else if (widget instanceof TextView) {
            data = ((TextView) widget).getText().toString();
        } else if (widget instanceof RTEditText) {
            data = ((RTEditText) widget).getText().toString();
        } else if (widget instanceof EditText) {
            data = ((EditText) widget).getText().toString();
        }
        return data;
    }

    /**
     * Matches after trimming the configured value and ignoring case, but the widget value is not
     * trimmed. The first match wins. With no match, or a null colour, it returns null.
     */
    private String getLabelColor(TableTagsColorDetails[] colorDetails, String value) {
        for (TableTagsColorDetails eachColorDetails : colorDetails) {
            if (eachColorDetails.getValue() != null && eachColorDetails.getValue().trim().equalsIgnoreCase(value)) {
                return eachColorDetails.getColor() != null ? eachColorDetails.getColor().trim() : null;
            }
        }
        return null;
    }


    private void updateWidgetsAndTableCard(String widgetValuesJson, final String cardTableId, String rowId) {
        // rowId must key a card in tableCardsViews, and cardTableId must have entries in both the
        // header map and the details map. Otherwise the lookups return null and the calls below
        // throw.
        if(tableCardsViews.size() > 0) {
            TableRowAsCardWidget tableCard = (TableRowAsCardWidget) tableCardsViews.get(rowId);
            ArrayList<String> headers = tableHeaderMap.get(cardTableId);
            TableRowAsCardDetailsModel tableRowAsCardDetailsModel = tableCardDetailsMap.get(cardTableId);

            /***** Updating widget values *****/
            for (int i = 0; i < tableCard.getColWidgets().size(); i++){
                View view = tableCard.getColWidgets().get(i);
                try {

                    // The JSON is parsed again for every column widget. A parse or conversion
                    // failure is printed and skips only that widget, including its property
                    // update.
                    JSONObject row = new JSONObject(widgetValuesJson);
                    Iterator<String> iterator = row.keys();

                    /**
                     * JSON object
                     * key hash code = widget id
                     * value = widget value
                     * */

                    String key, value;
                    while(iterator.hasNext()) {
                        key = iterator.next();
                        value = row.getString(key);

                        // Widget ids are the hash codes of the JSON keys, so a key applies to the
                        // column widget whose id equals key.hashCode(). Only the first matching
                        // key is applied to each widget.
                        if(key.hashCode() == view.getId()) {
                            updateTableRowWidget(view, value);
                            updateViewWidgetProperties(view, value);
                            break;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /***** Update table card view *****/
            updateTableCardView(tableCard, tableCard.getColWidgets(), headers, tableRowAsCardDetailsModel);

            // The position is read when the runnable runs. A later call made before then
            // overwrites it, and both scrolls go to the newer card.
            smoothScrollToPosition = tableCard.getTop();
            sv.post(new Runnable() {
                @Override
                public void run() {
                    sv.smoothScrollTo(0, smoothScrollToPosition);
                }
            });
        }
    }

    /**
     * Sets the widget's displayed value from its string form
     * */
    private void updateTableRowWidget(View view, String value) {
        // The first matching instanceof branch wins, so each specific widget type must stay above
        // the generic TextView branch, which takes any TextView subclass not matched earlier.
        if(view instanceof CheckBox) {
            // Only the exact string "true" checks the box. Any other value, including null,
            // unchecks it.
            if("true".equals(value)) {
                ((CheckBox)view).setChecked(true);
            } else {
                ((CheckBox)view).setChecked(false);
            }
        } else if(view instanceof RadioGroup) {
            RadioGroup rg = (RadioGroup)view;
            int radioButtonCount = rg.getChildCount();
            View rbView;
            ArrayList<String> radioButtonValues = new ArrayList<>();
            for (int i = 0; i < radioButtonCount; i++){
                rbView = rg.getChildAt(i);
                if(rbView instanceof RadioButton) {
                    // A button is checked when its label equals the value, and the group keeps
                    // only the last match. With no match, the current selection is left unchanged.
                    if(((RadioButton)rbView).getText().equals(value)) {
                        rg.check(rbView.getId());
                    }
                }
            }
        } else if(view instanceof LocalAutoComplete) {
            LocalAutoComplete autoCompleteTextView = (LocalAutoComplete) view;
            AutoCompleteTextViewAdapter adapter = (AutoCompleteTextViewAdapter) autoCompleteTextView.getAdapter();
            if(adapter != null) {
                // Matching is on the return object, but the text shown is the display text. With
                // no adapter or no match, the widget is left untouched.
                for (SearchSuggestionModel searchSuggestionModel : adapter.getAllItems()) {
                    if(searchSuggestionModel.getReturnObject().equals(value)) {
                        autoCompleteTextView.setText(searchSuggestionModel.getDisplayText());
                        autoCompleteTextView.setAfterTextChange(false);
                        autoCompleteTextView.setSearchSuggestionModel(searchSuggestionModel);
                        break;
                    }
                }
            }
        } else if(view instanceof ScanWidget) {
            ScanWidget scanWidget = (ScanWidget) view;
            scanWidget.setDefaultValue(value);
            scanWidget.setScanValueText(value);
        } else if(view instanceof UploadFileWidget) {
            UploadFileWidget uploadFileWidget = (UploadFileWidget) view;
            uploadFileWidget.resetView();
            uploadFileWidget.setDefaultValue(value);
        } else if(view instanceof LocationCaptureWidget) {
            // The literal string "null" clears the capture model just as a real null does.
            // setDefaultValue still receives the raw value.
            if(value == null || value.equals("null")) {
                ((LocationCaptureWidget)view).setFormLocationCaptureModel(null);
            }
            ((LocationCaptureWidget)view).setDefaultValue(value);
        } else if (view instanceof DateTimePicker) {
            final Calendar calendar = Calendar.getInstance();
            final TimeZone timeZone = calendar.getTimeZone();

            // The incoming value is "yyyy-MM-dd HH:mm:ss" and is shown as "dd-MM-yyyy HH:mm:ss"
            // through the local-time conversion.
            String dateString = Utils.convertDateTimeLocal(value, "yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy HH:mm:ss");
            ((DateTimePicker) view).setText(dateString);
        } else if (view instanceof DatePickerCustom) {
            String dateString = value;
            // Null or blank values show an empty field instead of being passed to the date
            // conversion.
            if(value != null && value.trim().length() > 0) {
                dateString = Utils.convertDateTime(value, "yyyy-MM-dd", "dd-MM-yyyy");
                ((DatePickerCustom) view).setText(dateString);
            } else {
                ((DatePickerCustom) view).setText("");
            }

        } else if (view instanceof TimePickerCustom) {
            ((TimePickerCustom) view).setText(value);
        } else if(view instanceof CustomProgressSlider) {
            ((CustomProgressSlider)view).getProgressSeekBar().setProgress(Integer.parseInt(value));
        } else if(view instanceof CustomAutoCompleteTextView) {
            try {
                // The value must be JSON with "title" and "select". If it does not parse, the
                // exception is printed and the widget keeps its old text.
                JSONObject jsonObject = new JSONObject(value);
                ((CustomAutoCompleteTextView)view).setPerformInitialAutoSearch(false);
                ((CustomAutoCompleteTextView)view).setText(jsonObject.getString("title"));
                // The model uses an empty subtitle and the string "null" as image URL. This is the
                // same shape that updateViewWidgetProperties stores as the default.
                SearchSuggestionModel suggestionModel = new SearchSuggestionModel(jsonObject.getString("title"), "", "null", jsonObject.getString("select"));
                ((CustomAutoCompleteTextView)view).setSearchSuggestionModel(suggestionModel);
            } catch (Exception e ) {
                e.printStackTrace();
            }
        } else if (view instanceof RatingBar) {
            ((RatingBar)view).setRating(Float.parseFloat(value));
        } else if (view instanceof TextView) {
            ((TextView)view).setText(value);
        } else if (view instanceof EditText) {
            ((EditText)view).setText(value);
        } else if (view instanceof RTEditText) {
            ((RTEditText)view).setText(value);
        }
    }

    private void updateViewWidgetProperties(final View widgetView, String viewValue) {
        // Every widget passed here must have an entry in viewWidgetPropertiesMap; a missing entry
        // throws.
        final Map<String, WidgetProperties> widgetPropertiesMap = viewWidgetPropertiesMap.get(widgetView);
        // A "default" property is added when absent, so the new value is always recorded
        // somewhere. The add happens before the loop, because putting into a HashMap while
        // iterating it throws ConcurrentModificationException.
        if(widgetPropertiesMap.get("default") == null) {
            WidgetProperties defaultWidgetProperty = new InputWidgetDataModel().new WidgetProperties();
            defaultWidgetProperty.setName("default");
            widgetPropertiesMap.put(defaultWidgetProperty.getName(), defaultWidgetProperty);
        }
        for (Map.Entry<String, WidgetProperties> entry : widgetPropertiesMap.entrySet()) {
            WidgetProperties widgetProperty = entry.getValue();
            if(entry.getKey().equalsIgnoreCase("default")) {
                if(widgetView instanceof CustomAutoCompleteTextView) {
                    try {
                        JSONObject jsonObject = new JSONObject(viewValue);
                        // A value carrying "select" is rewritten into the four-field
                        // select/title/imgurl/subtitle form. A value without it, or one that is
                        // not JSON, is stored as given.
                        if(jsonObject.has("select")) {
                            JSONObject obj = new JSONObject();
                            obj.put("select", jsonObject.getString("select"));
                            obj.put("title", jsonObject.getString("title"));
                            obj.put("imgurl", "null");
                            obj.put("subtitle", "");
                            String defaultValue = obj.toString();
                            widgetProperty.setValue(defaultValue);
                        } else {
                            widgetProperty.setValue(viewValue);
                        }
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                            widgetProperty.setValue(viewValue);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } else if(widgetView instanceof LocalAutoComplete) {
                    LocalAutoComplete autoCompleteTextView = (LocalAutoComplete) widgetView;
                    // For local auto-complete the default keeps the display text, not the return
                    // object. It is left unchanged when there is no selected model, no adapter or
                    // no matching item.
                    if(autoCompleteTextView.getSearchSuggestionModel() != null) {
                        if(autoCompleteTextView.getSearchSuggestionModel().getReturnObject() != null) {
                            AutoCompleteTextViewAdapter adapter = (AutoCompleteTextViewAdapter) autoCompleteTextView.getAdapter();
                            if(adapter != null) {
                                for (SearchSuggestionModel searchSuggestionModel : adapter.getAllItems()) {
                                    if(searchSuggestionModel.getReturnObject().equals(viewValue)) {
                                        widgetProperty.setValue(searchSuggestionModel.getDisplayText());
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    widgetProperty.setValue(viewValue);
                }
            } else if(entry.getKey().equalsIgnoreCase("text")) {
                // The "text" property is kept in step only for EditText widgets.
                if(widgetView instanceof EditText) {
                    widgetProperty.setValue(viewValue);
                }
            }
        }
    }


    /**
     * The widget is found by identity among the column widgets of every card, and only the first
     * card containing it is refreshed. Widgets that belong to no card are ignored.
     */
    public void tableCardUpfrontWidgetChanged(View widgetView) {
        for (Map.Entry<String, View> entry : tableCardsViews.entrySet()) {
            String key = entry.getKey();
            TableRowAsCardWidget tableRowAsCardWidget = (TableRowAsCardWidget) entry.getValue();
            for(View view : tableRowAsCardWidget.getColWidgets()){
                if(widgetView == view) {
                    TableRowAsCardWidget tableCard = (TableRowAsCardWidget) tableCardsViews.get(tableRowAsCardWidget.getCardId());
                    ArrayList<String> headers = tableHeaderMap.get(tableRowAsCardWidget.getTableId());
                    TableRowAsCardDetailsModel tableRowAsCardDetailsModel = tableCardDetailsMap.get(tableRowAsCardWidget.getTableId());
                    updateTableCardView(tableCard, tableCard.getColWidgets(), headers, tableRowAsCardDetailsModel);
                    updateViewWidgetProperties(widgetView, getValueFromWidget(widgetView, false));
                    return;
                }

            }
        }
    }

    /**
     * Each card section receives null when its column list is null or empty, rather than an empty
     * placeholder.
     */
    private void updateTableCardView(TableRowAsCardWidget tableRowAsCardWidget, ArrayList<View> views, ArrayList<String> headers, TableRowAsCardDetailsModel model) {
        tableRowAsCardWidget.setValues(model.getTitleCols() != null && model.getTitleCols().length > 0 ? getTableCardPlaceHolderValue(views, model.getTitleCols(), headers) : null,
                model.getSubtitleCols() != null && model.getSubtitleCols().length > 0 ? getTableCardPlaceHolderValue(views, model.getSubtitleCols(), headers) : null,
                model.getDesc() != null && model.getDesc().length > 0 ? getTableCardPlaceHolderValue(views, model.getDesc(), headers) : null,
                model.getTags() != null && model.getTags().length > 0 ? getTableCardTagsHolderValue(views, model.getTags(), headers) : null,
                model.getUpFrontWidgetsCols() != null && model.getUpFrontWidgetsCols().length > 0 ? getTableCardUpfrontView(views, model.getUpFrontWidgetsCols()) : null
        );
    }

    /**
     * Radio groups and check boxes get change listeners only when they have no "onClickURL"
     * property. Rating bars always get one. Every view here must be registered in
     * viewWidgetPropertiesMap.
     */
    private void setOnValueChangeListener(final ArrayList<View> widgetViews) {
        for (int i = 0; i < widgetViews.size(); i++) {
            final View view = widgetViews.get(i);
            final Map<String, WidgetProperties> widgetProperties = viewWidgetPropertiesMap.get(view);
            WidgetProperties widgetProperty = widgetProperties.get("onClickURL");

            if (widgetProperty == null) {

                if (view instanceof RadioGroup) {
                    setOnRadioChangeListener(view, null, null);
                } else if (view instanceof CheckBox) {
                    setOnCheckChangeListener(view, null, null);
                }
            }

            if (view instanceof RatingBar) {
                setOnRatingChangeListener((RatingBar) view);
            } else if (view instanceof RatingBar) {
                setOnRatingChangeListener((RatingBar) view);
            }
        }
    }

    /**
     * The first non-empty numeric cell of the row, in list order, starts the balance and each
     * later one is subtracted. For example 100, 30, 20 gives 50. A running total of zero counts as
     * not yet started, so 50, 50, 10 ends at 10. Cells equal to -1 are skipped.
     */
    private void calculateBalanceOfRow(String tableId, int row) {
        if(tableViews != null) {
            ArrayList<View> views = tableViews.get(tableId);
            if(views == null) {
                return;
            }
            double total = 0;
            boolean firstValue = true;
            CustomTextView balanceTextView = null;
            for (View view : views) {
                if(view instanceof CustomEditText) {
                    int intValue;
                    CustomEditText customEditText = (CustomEditText) view;
                    if(customEditText.getRow() == row) {
                        // First value is the start, the following ones are subtracted
                        try{
                            String value = customEditText.getText().toString();
                            if(value.length() > 0) {
                                if(Utils.checkIsNumber(value)) {
                                    try {
                                        // Integer parsing is tried first. Values such as "12.5" or
                                        // "100." fail it and take the decimal path below.
                                        intValue = Integer.parseInt(value); // if string is integer
                                        if(intValue != -1) {
                                            if(firstValue) {
                                                total = intValue;
                                                firstValue = false;
                                            } else {
                                                total = total - intValue;
                                            }
                                        }
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                        try {
                                            // Fall back to a decimal value
                                            String lastValue = value.substring(value.length() - 1);
                                            if (lastValue.equals(".")) { // trailing dot, e.g. 100.
                                                value = value + "0";
                                            }
                                            double doubleValue = Double.parseDouble(value);
                                            if(doubleValue != -1) {
                                                if(firstValue) {
                                                    total = doubleValue;
                                                    firstValue = false;
                                                } else {
                                                    total = total - doubleValue;
                                                }
                                            }
                                        } catch (NumberFormatException ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } else if(view instanceof CustomTextView) {
                    CustomTextView customTextView = (CustomTextView) view;
                    if(customTextView.isBalanceType() && customTextView.getRow() == row) {
                        // If several balance cells share the row, the last one in the list
                        // receives the result.
                        balanceTextView = customTextView;
                    }
                }
            }
            if(balanceTextView != null) {
                // A zero balance shows "0" in green. Anything else, negative included, is shown in
                // red with at most two decimals.
                if(total == 0) {
                    balanceTextView.setText("0");
                    balanceTextView.setTextColor(thisActivity.getResources().getColor(R.color.md_green_700));
                } else {
                    BigDecimal totalBigDecimal = new BigDecimal(total);
                    // toPlainString after stripTrailingZeros avoids exponent form: 100 strips to
                    // 1E+2 but prints as "100".
                    BigDecimal result = totalBigDecimal.setScale(2, BigDecimal.ROUND_HALF_EVEN)
                            .stripTrailingZeros();
                     String finalResult = result.toPlainString();
                    // 19.1234 result -> 19.12,  10.0 result -> 10
                    balanceTextView.setText(finalResult);
                    balanceTextView.setTextColor(thisActivity.getResources().getColor(R.color.md_red_500));
                }
            }
        }
    }

    /**
     * The sum covers editable cells and non-total text cells of the column, and excludes the total
     * cell itself. Views of other types contribute "", which is skipped.
     */
    private void calculateTotalOfColumn(String tableId, int column) {
        if(tableViews != null) {
            ArrayList<View> views = tableViews.get(tableId);
            if(views == null) {
                return;
            }
            int intValue;
            double total = 0;
            CustomTextView totalTextView = null;
            for (View view : views) {
                String value = "";
                if(view instanceof CustomEditText) {
                    CustomEditText customEditText = (CustomEditText) view;
                    if(customEditText.getColumn() == column) {
                        value = customEditText.getText().toString();
                    }
                } else if(view instanceof CustomTextView) {
                    CustomTextView customTextView = (CustomTextView) view;
                    if(customTextView.isTotalType() && customTextView.getColumn() == column) {
                        totalTextView = customTextView;
                    } else {
                        if(customTextView.getColumn() == column) {
                            value = customTextView.getText().toString();
                        }
                    }
                }
                // Adding
                try{
                    if(value.length() > 0) {
                        if(Utils.checkIsNumber(value)) {
                            try {
                                intValue = Integer.parseInt(value); // if string is integer
                                // Adding the parsed int to the double total avoids int overflow
                                // across many cells. Each single cell is still limited to int
                                // range before the decimal fallback.
                                total += intValue;
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                try {
                                    // Fall back to a decimal value
                                    String lastValue = value.substring(value.length() - 1);
                                    if (lastValue.equals(".")) { // trailing dot, e.g. 100.
                                        value = value + "0";
                                    }
                                    double doubleValue = Double.parseDouble(value);
                                    total += doubleValue;
                                } catch (NumberFormatException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if(totalTextView != null) {
                if(total == 0) {
                    totalTextView.setText("0");
                } else {
                    BigDecimal totalBigDecimal = new BigDecimal(total);
                    BigDecimal result = totalBigDecimal.setScale(2, BigDecimal.ROUND_HALF_EVEN)
                            .stripTrailingZeros();;
                      String finalResult = result.toPlainString();
                    // 19.1234 result -> 19.12,  10.0 result -> 10
                    totalTextView.setText(finalResult + "");
                }
            }
        }
    }



    /**
     * Only "android.widget.SuperSpinner" widgets are handled, and their views are cast to
     * LocalAutoComplete. The outer loop stops once a default value has been clicked in a list
     * entry that has a dep id.
     */
    private void checkAndPerformInitialDepedency(InputWidgetDataSource inputWidgetDataSource) {
        boolean isDefaultReturtedObjectTrue = false;
        for(int i = 0; i < inputWidgetDataSource.inputs.length && !isDefaultReturtedObjectTrue; i++) {
            InputWidgetDataModel eachWidgetDataModel = inputWidgetDataSource.inputs[i];
            WidgetProperties[] properties = eachWidgetDataModel.getProperties();
            String widget = eachWidgetDataModel.getWidget();
            View view = null;
            String widgetId = "";
            if(widget.equals("android.widget.SuperSpinner")) {
                for (WidgetProperties property : properties) {
                    // The ID property is matched case-insensitively, but the view is then looked
                    // up under the lowercase key "id".
                    if(property.getName() != null && property.getName().toUpperCase().equalsIgnoreCase("ID")) {
                        widgetId = property.getValue();
                        view = getViewFromProperty("id", widgetId);
                        break;
                    }
                }
                if(view != null) {
                    for (WidgetProperties property : properties) {
                        // Upper case all constants
                        String name = property.getName().toUpperCase();
                        String value = property.getValue();
                        property.getValues();
                        property.getMetadata();

                            if (name.equalsIgnoreCase("DEFAULT") && value != null) {
                                if (getWidgetDependency() != null) {
                                    performWidgetDependency(value, view, false);
                                }
                                for (WidgetProperties listProperty : properties) {
                                    if (listProperty.getName().toUpperCase().equalsIgnoreCase("LIST")) {
                                        WidgetMetadata[] metadataList = listProperty.getMetadata();
                                        // j is the index in the LIST metadata and is passed as the
                                        // adapter position. The adapter items must be in the same
                                        // order as this metadata.
                                        int j = 0;
                                        for (WidgetMetadata metadata : metadataList) {
                                            if (metadata.getDep_id() != null && metadata.getDisplayText().equals(value)) {
                                                LocalAutoComplete autoCompleteTextView = ((LocalAutoComplete) view);
                                                performLocalAutoCompleteClick(autoCompleteTextView, (AutoCompleteTextViewAdapter) autoCompleteTextView.getAdapter(), j);
                                                isDefaultReturtedObjectTrue = true;
                                                // This break leaves only the metadata loop. The
                                                // remaining properties are still scanned, and the
                                                // outer loop checks the flag afterwards.
                                                break;
                                            }
                                            j++;
                                        }
                                    }
                                }
                            }

                        }
                    }
                }
            }

    }

    /**
     * With several views sharing the value, the one returned depends on HashMap iteration order,
     * which is unspecified.
     */
    private View getViewFromProperty(String key, String value) {
        for (Map.Entry<View, Map<String, WidgetProperties>> entry :viewWidgetPropertiesMap.entrySet()) {
            View view = entry.getKey();
            Map<String, WidgetProperties> propertiesMap = entry.getValue();
            WidgetProperties property = propertiesMap.get(key);
            if(property != null) {
                if(property.getValue().toString().equals(value)) {
                    return view;
                }
            }
        }
        return null;
    }

    // Collects every view whose property under the given key has the given value
    private ArrayList<View> getViewsFromProperty(String key, String value) {
        // Returns null rather than an empty list when nothing matches, so callers must check for
        // null.
        ArrayList<View> views = null;
        for (Map.Entry<View, Map<String, WidgetProperties>> entry :viewWidgetPropertiesMap.entrySet()) {
            View view = entry.getKey();
            Map<String, WidgetProperties> propertiesMap = entry.getValue();
            WidgetProperties property = propertiesMap.get(key);
            if(property != null) {
                if(property.getValue().toString().equals(value)) {
                    if(views == null) {
                        views = new ArrayList<>();
                    }
                    views.add(view);
                }
            }
        }
        return views;
    }

    @Override
    public void onBackPressed() {
        // When back is disabled, the press is ignored entirely. The reset-password screen closes
        // without asking for confirmation.
        if (!inputWidgetDataSource.isBackDisable()) {
            Utils.hideKeyboard(this);
            if (resetPasswordScreen) {
                finish();
            } else {
                AlertDialog dialog = new AlertDialog.Builder(thisActivity).setTitle(getString(R.string.confirm))
                        .setMessage(getString(R.string.areYouSureGoBack))
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                finish();
                                overridePendingTransition(R.anim.left_to_right,
                                        R.anim.right_to_left);
                            }
                        })
                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * transparentProgressDialog must be created before either method is called. The methods are
     * synchronized, so show and dismiss calls cannot interleave.
     */
    public synchronized void showScanProgressDialog(boolean show) {
        if(show) {
            transparentProgressDialog.show();
        } else {
            transparentProgressDialog.dismiss();
        }
    }

    public synchronized void showScanProgress(boolean isShow) {
        showScanProgressDialog(isShow);
    }


    /**
     * Builds the input view for a widget key. Special keys get a configured custom view, and any
     * other name is loaded as a class. The method returns null when the view cannot be created.
     */
    public View getDynamicView(String key, InputWidgetDataModel.WidgetProperties[] props) {
        View toReturn = null;
        try {
            // These keys get no special view. They fall through to the reflective path as a plain
            // Button, and because the name already contains a dot it is not prefixed.
            if (key.equals("FileInput"))
                key = "android.widget.Button";

            if (key.equals("IdentityInput"))
                key = "android.widget.Button";

            if(key.equals("ISBNIdentityInput"))
                key = "android.widget.Button";

            if(key.equals("android.widget.RatingBar")){
                // The indicator style sets the look, but setIsIndicator(false) below keeps the bar
                // accepting user input.
                RatingBar rate = new RatingBar(this, null, android.R.attr.ratingBarStyleIndicator);
                rate.setIsIndicator(false);
                toReturn = rate;
                return toReturn;
            }

            if(key.equals("AssetPickerInput")) {

                AssetPickerView assetPickerView = new AssetPickerView(getApplicationContext(), thisActivity);
                assetPickerView.initView();
                toReturn = assetPickerView;
                return toReturn;
            }

            if(key.equals("ProgressSlideBar")){

                CustomProgressSlider customProgressSlider = new CustomProgressSlider(this);
                if(hasPropertyOfWidget(props, "READ_ONLY", true)) {
                    customProgressSlider.setEnable(false);
                }

                // Defaults used when a property is absent or fails to parse. A default value of -1
                // is passed on unchanged to the slider.
                int min=1, max=100, step=1, defaultVal = -1;

                // All four values are parsed in one try block, so the first bad number stops the
                // rest. For example, MIN_VAL "5", MAX_VAL "abc" and STEP "2" give min 5, max 100,
                // step 1 and default -1: STEP is never read, and the values keep their defaults
                // from the line above.
                try {
                    String minValue = getPropertyOfWidget(props, "MIN_VAL");
                    min = minValue != null ? Integer.parseInt(minValue) : 1;

                    String maxValue = getPropertyOfWidget(props, "MAX_VAL");
                    max = maxValue != null ? Integer.parseInt(maxValue) : 100;

                    String stepValue = getPropertyOfWidget(props, "STEP");
                    step = stepValue != null ? Integer.parseInt(stepValue) : 1;

                    String defValue = getPropertyOfWidget(props, "DEFAULT");
                    defaultVal = defValue != null ? Integer.parseInt(defValue) : -1;
                }
                catch (Exception e){
                    e.printStackTrace();
                }

                customProgressSlider.setMin(min);
                customProgressSlider.setMax(max);
                customProgressSlider.setStep(step);
                customProgressSlider.setDefaultValue(defaultVal);
                customProgressSlider.createProgressSliderWidget();

                toReturn = customProgressSlider;

                return  toReturn;
            }

            if (key.equals("android.widget.FormSearchView")) {
                final FormSearchWidget searchWidget = new FormSearchWidget(this);
                searchWidget.setParentActivity(this);
                String search = getPropertyOfWidget(props, "MetaData");
                searchWidget.setMetaData(search);
                searchWidget.createFormSearchWidget();
                toReturn = searchWidget;

                return toReturn;
            } else if (key.equals("android.widget.AutoCompleteTextView")) {



                final CustomAutoCompleteTextView autoCompleteTextView = new CustomAutoCompleteTextView(this);
                autoCompleteTextView.setSingleLine(true);


                // The close icon shows both when the first TYPING check fails and when both checks
                // pass. Only the case where the first check passes and the second fails shows the
                // drop-down arrow.
                if(hasPropertyOfWidget(props, "TYPING", false)) {

                    if(hasPropertyOfWidget(props, "TYPING", true)){
                        autoCompleteTextView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.ic_action_close,0);
                    } else {
                        autoCompleteTextView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.ic_action_arrow_drop_down,0);
                    }

                } else {
                    autoCompleteTextView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.ic_action_close,0);
                }

                autoCompleteTextView.setDrawableClickListener(new CustomAutoCompleteTextView.DrawableClickListener() {
                    public void onClick(DrawablePosition target) {
                        switch (target) {
                            case RIGHT:
                                // When typing is allowed, the right icon clears the text.
                                // Otherwise it acts as a tap on the field itself.
                                if(autoCompleteTextView.isTypingAllowed()) {

                                    if(autoCompleteTextView.getText().toString().length() > 0)
                                        autoCompleteTextView.setText("");

                                } else {
                                    autoCompleteTextView.performClick();
                                }

                                // Table-card listeners are notified only when table cards exist.
                                // This runs even if the text was already empty.
                                if(tableCardsViews.size() > 0){
                                    tableCardUpfrontWidgetChanged(autoCompleteTextView);
                                }

                                break;

                            default:
                                break;
                        }
                    }

                });

                toReturn = autoCompleteTextView;

                return  toReturn;

            } else if(key.equals("android.widget.WidgetSearch")){
                final CustomEditText editText = new CustomEditText(this);
                editText.setSingleLine(true);
                editText.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.ic_action_close,0);
                editText.setDrawableClickListener(new CustomEditText.DrawableClickListener() {
                    public void onClick(DrawablePosition target) {
                        switch (target) {
                            case RIGHT:
                                if(editText.getText().toString().length() > 0)
                                    editText.setText("");
                                break;
                            default:
                                break;
                        }

                    }

                });

                // Every text change re-filters the other widgets against the typed text.
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                         searchAndShowWidget(editText, s.toString());
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                toReturn = editText;
                return toReturn;
            }
            else {
                if (key.equals("MultiChoiceListView"))
                    key = "me.twig.twigme.helpers.MultiChoiceListView";

                if (key.equals("UploadFileWidget"))
                    key = "me.twig.twigme.helpers.UploadFileWidget";

                if (key.equals("GPS"))
                    key = "me.twig.twigme.helpers.LocationCaptureWidget";

                if(key.equals("SCAN"))
                    key = "me.twig.twigme.helpers.ScanInteractionWidget";

                // The else-if keeps the "android.widget." prefix off names that already contain a
                // dot. ResetPasswordInput becomes a plain Button and also sets resetPasswordScreen
                // as a side effect.
                if (key.equals("ResetPasswordInput")) {
                    key = "android.widget.Button";
                    resetPasswordScreen = true;
                }
                else if (!key.contains("."))
                    key = "android.widget." + key;

                if (key.equals("android.widget.RichTextEditor"))
                    key = "me.twig.rte.rteditor.RTEditText";

                if (key.equals("android.widget.SuperSpinner")) {
                    toReturn = new LocalAutoComplete(this);
                    return toReturn;
                }

                if (key.equals("android.widget.ContactPickerEditText")) {
                    key = "me.twig.twigme.helpers.CustomEditText";
                }



                if (key.equals("android.widget.ContactsCompletionView")) {
                    key = "me.twig.twigme.helpers.ContactsCompletionView";
                }

                // This alias name is never loaded by reflection. A MultiChoiceListLayout is built
                // in its place.
                if (key.equals("me.twig.twigme.helpers.MultiChoiceListView")) {
                    toReturn = new MultiChoiceListLayout(this);
                    ((MultiChoiceListLayout) toReturn).setOrientation(LinearLayout.VERTICAL);
                    return toReturn;
                }

                // As with the multi-choice list, the ScanInteractionWidget name is only a marker,
                // and a ScanWidget is constructed directly.
                if(key.equals("me.twig.twigme.helpers.ScanInteractionWidget")){

                    boolean enable = true;

                    if(hasPropertyOfWidget(props, "READ_ONLY", true)) {
                        enable = false;
                    }

                    final ScanWidget scanWidgetView = new ScanWidget(this);
                    scanWidgetView.setEnable(enable);
                    scanWidgetView.setDefaultValue(getPropertyOfWidget(props, "DEFAULT"));
                    scanWidgetView.startCreatingWidget();
                    if(enable) {
                        scanWidgetView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only one scan can be pending at a time. Each tap replaces the
                                // remembered widget before request 913 is started.
                                currentClickedScanWidget = (ScanWidget) v;
                                Intent scanIntent = new Intent(InteractionActivity.this, ScanQRIdentityActivity.class);
                                scanIntent.putExtra("scanAllTypesOfCodes", true);
                                startActivityForResult(scanIntent, 913);

                            }
                        });
                    }

                    toReturn = scanWidgetView;
                    return toReturn;

                }

                if (key.equals("me.twig.twigme.helpers.UploadFileWidget")) {

                    boolean enable = true;

                    if(hasPropertyOfWidget(props, "READ_ONLY", true)) {
                        enable = false;
                    }

                    final UploadFileWidget uploadFileWidget = new UploadFileWidget(this);

                    uploadFileWidget.setOfflineMode(offlineMode);
                    uploadFileWidget.setEnable(enable);
                    uploadFileWidget.createFileWidget();
                    toReturn = uploadFileWidget;

                    uploadFileWidget.uploadButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The count limit applies only when multi-upload is enabled. A
                            // single-upload widget can always be tapped again.
                            if(uploadFileWidget.isMultiUploadEnabled() && uploadFileWidget.isMaxLimitReached()){
                                Utils.showToast(InteractionActivity.this, "Not allowed. Max limit reached!");
                                return;
                            }

                            // The widget is recorded before the permission check, so it is already
                            // known whether the picker opens now or after the permission request
                            // with code 206. A later tap on another upload widget overwrites it.
                            currClickedUploadFileWidget = uploadFileWidget;

                            int storagePermission = ContextCompat.checkSelfPermission(InteractionActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            int cameraPermission = ContextCompat.checkSelfPermission(InteractionActivity.this, android.Manifest.permission.CAMERA);
                            // Both camera and storage permission are required. If either is
                            // missing, the file picker is not opened on this tap; the permission
                            // screen is launched instead.
                            if(storagePermission != PackageManager.PERMISSION_GRANTED || cameraPermission != PackageManager.PERMISSION_GRANTED){

                                final Intent permissionManagerIntent = new Intent(InteractionActivity.this, PermissionManagerActivity.class);
                                permissionManagerIntent.putExtra("permissionNames", new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE});
                                permissionManagerIntent.putExtra("message" , "Camera and Storage access is required to take photos, pick and store files on device.");
                                permissionManagerIntent.putExtra("type", "file/*");
                                startActivityForResult(permissionManagerIntent, Constants.PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE_FILE_PICK);
                                return;
                            }

                            openFilePickerIntent("*/*");
                        }
                    });
                    return toReturn;
                }

                if (key.equals("me.twig.twigme.helpers.LocationCaptureWidget")) {

                    boolean enable = true;

                    if(hasPropertyOfWidget(props, "READ_ONLY", true)) {
                        enable = false;
                    }
                    // isGetLocationOnSubmit is an activity field that this method sets but never
                    // clears: it tells the submit that the form has a capture-on-submit widget.
                    // Each widget itself takes only its own GetLocationOnSubmit.
                    if(hasPropertyOfWidget(props,"GetLocationOnSubmit",true))
                    {
                        isGetLocationOnSubmit=true;
                    }
                    final LocationCaptureWidget locationCaptureWidget = new LocationCaptureWidget(this);
                    locationCaptureWidget.setGetLocationOnSubmit(hasPropertyOfWidget(props,"GetLocationOnSubmit",true));
                    locationCaptureWidget.setEnable(enable);
                    locationCaptureWidget.createLocationCaptureWidget();
                    toReturn = locationCaptureWidget;

                    locationCaptureWidget.locationCaptureBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            currLocationCaptureWidget = locationCaptureWidget;
                            canTrackLocation();

                        }
                    });
                    if (locationCaptureWidget.isGetLocationOnSubmit())
                    {
                        // Only the most recently built capture-on-submit widget is remembered. An
                        // earlier one is replaced here.
                        getLocationOnSubmitLocationCaptureWidget=locationCaptureWidget;
                        locationCaptureWidget.setVisibility(View.GONE);
                    }

                    return toReturn;
                }

                // Picker fields are not focusable and have no key listener, so text cannot be
                // typed. The value is set only through the dialog or cleared with the right icon.
                if (key.equals("android.widget.TimePicker")) {
                    final TimePickerCustom timePickerCustom = new TimePickerCustom(this);
                    timePickerCustom.setFocusable(false);
                    timePickerCustom.setClickable(true);
                    timePickerCustom.setSingleLine(true);
                    timePickerCustom.setInputType(InputType.TYPE_CLASS_DATETIME);
                    timePickerCustom.setKeyListener(null);
                    timePickerCustom.setLongClickable(false);
                    timePickerCustom.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.ic_action_access_time,0);
                    timePickerCustom.setDrawableClickListener(new CustomEditText.DrawableClickListener() {
                        public void onClick(DrawablePosition target) {
                            switch (target) {
                                case RIGHT:
                                    // On a disabled field the right icon does nothing. When
                                    // enabled, a filled field is cleared and table cards are
                                    // notified; an empty field opens the dialog instead.
                                    if(timePickerCustom.isEnabled()) {
                                        timePickerCustom.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_access_time, 0);

                                        if (timePickerCustom.getText().toString().length() > 0) {

                                            timePickerCustom.setText("");
                                            if(tableCardsViews.size() > 0){
                                                tableCardUpfrontWidgetChanged(timePickerCustom);
                                            }

                                        } else {
                                            showTimePickerDialog(thisActivity, timePickerCustom);
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }

                    });

                    timePickerCustom.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            showTimePickerDialog(thisActivity, timePickerCustom);
                        }
                    });

                    // The focus listener opens the dialog if the field gains focus despite being
                    // non-focusable.
                    timePickerCustom.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if(hasFocus){
                                showTimePickerDialog(thisActivity, timePickerCustom);
                            }
                        }
                    });

                    toReturn = timePickerCustom;

                    return toReturn;
                }
                else if (key.equals("android.widget.DatePicker")) {

                    final DatePickerCustom datePickerCustom = new DatePickerCustom(thisActivity);
                    datePickerCustom.setFocusable(false);
                    datePickerCustom.setClickable(true);
                    datePickerCustom.setSingleLine(true);
                    datePickerCustom.setInputType(InputType.TYPE_CLASS_DATETIME);
                    datePickerCustom.setKeyListener(null);
                    datePickerCustom.setLongClickable(false);
                    datePickerCustom.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.ic_action_event,0);
                    datePickerCustom.setDrawableClickListener(new CustomEditText.DrawableClickListener() {
                        public void onClick(DrawablePosition target) {
                            switch (target) {
                                case RIGHT:
                                    if(datePickerCustom.isEnabled()) {
                                        datePickerCustom.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_event, 0);

                                        if (datePickerCustom.getText().toString().length() > 0) {
                                            datePickerCustom.setText("");
                                            if(tableCardsViews.size() > 0){
                                                tableCardUpfrontWidgetChanged(datePickerCustom);
                                            }
                                        } else {
                                            showDatePickerDialog(thisActivity, datePickerCustom);
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }

                    });

                    datePickerCustom.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDatePickerDialog(thisActivity, datePickerCustom);
                        }
                    });

                    datePickerCustom.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if(hasFocus){
                                showDatePickerDialog(thisActivity, datePickerCustom);
                            }
                        }
                    });

                    toReturn = datePickerCustom;

                    return toReturn;
                }
                else if(key.equals("android.widget.DateTimePicker")) {
                    final DateTimePicker dateTimePicker = new DateTimePicker(thisActivity);
                    dateTimePicker.setFocusable(false);
                    dateTimePicker.setClickable(true);
                    dateTimePicker.setSingleLine(true);
                    dateTimePicker.setInputType(InputType.TYPE_CLASS_DATETIME);
                    dateTimePicker.setKeyListener(null);
                    dateTimePicker.setLongClickable(false);

                    dateTimePicker.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_access_time, 0);
                    dateTimePicker.setDrawableClickListener(new CustomEditText.DrawableClickListener() {
                        public void onClick(DrawablePosition target) {
                            switch (target) {
                                case RIGHT:
                                    if (dateTimePicker.isEnabled()) {
                                        dateTimePicker.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_access_time, 0);

                                        if (dateTimePicker.getText().toString().length() > 0) {
                                            dateTimePicker.setText("");
                                            if(tableCardsViews.size() > 0){
                                                tableCardUpfrontWidgetChanged(dateTimePicker);
                                            }
                                        } else {
                                            showDateTimePickerDialog(thisActivity, dateTimePicker);
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }

                    });

                    dateTimePicker.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            showDateTimePickerDialog(thisActivity, dateTimePicker);
                        }
                    });

                    dateTimePicker.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if(hasFocus){
                                showDateTimePickerDialog(thisActivity, dateTimePicker);
                            }
                        }
                    });

                    toReturn = dateTimePicker;

                    return toReturn;

                } else if(key.equals("android.widget.ColorPicker")) {

                    // Unlike the date and time pickers, the colour field has no right-icon
                    // handler, so it cannot be cleared that way.
                    final CustomEditText editText = new CustomEditText(thisActivity);
                    editText.setFocusable(false);
                    editText.setClickable(true);
                    editText.setSingleLine(true);
                    editText.setKeyListener(null);
                    editText.setCompoundDrawablesWithIntrinsicBounds(0,0,R.mipmap.ic_action_change_color,0);

                    editText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showColorPickerDialog(thisActivity, editText);
                        }
                    });

                    editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if(hasFocus) {
                                showColorPickerDialog(thisActivity, editText);
                            }
                        }
                    });

                    toReturn = editText;

                    return toReturn;
                }

            }

            // Reached only for keys not returned above. A bare "EditText" was prefixed earlier and
            // is swapped for CustomEditText here.
            if(key.equals("android.widget.EditText"))
            {
                key ="me.twig.twigme.helpers.CustomEditText";
            }

            // Any other widget is instantiated reflectively by class name
            Class<?> c = Class.forName(key);
            // Reflection needs a public constructor taking a single Context. A class without one
            // throws here, and the method returns null.
            Constructor<?> cons = c.getConstructor(Context.class);

            toReturn = (View) cons.newInstance(this);


        } catch (Exception e) {
            // Any failure, including an unknown class name, is logged and yields null. Callers
            // must handle a null view.
            Log.e("INTERACTION", e.toString());
            toReturn = null;
        }

        return toReturn;
    }

    /**
     * Filters the widgets in viewWidgetPropertiesMap by a case-insensitive substring match on
     * their "search" property. For example, a search value of "Phone Number" stays visible for the
     * text "num". Widgets without a search value are hidden.
     */
    private void searchAndShowWidget(CustomEditText editText, String searchText) {

        // The search box's tag identifies itself among the widgets. Without a tag nothing is
        // filtered.
        if(editText.getTag() == null) return;

        clearScrollView(editText);

        // Empty text restores the default visibility instead of hiding every widget.
        if(searchText.length() == 0){
            showDefaultScrollViewWidgets(editText);
            return;
        }

        String id = editText.getTag().toString();

        for(Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> entry : viewWidgetPropertiesMap.entrySet()) {

            View v = entry.getKey();

            // The search box itself is skipped, so it never hides itself.
            if (v.getTag() != null && v.getTag().toString().equals(id)) continue;

            Map<String, InputWidgetDataModel.WidgetProperties> propertiesMap = entry.getValue();

            InputWidgetDataModel.WidgetProperties hiddenProp = propertiesMap.get("hidden");
            // Widgets marked hidden are left as they are, so a search never reveals them.
            if (hiddenProp != null && hiddenProp.getValue() != null && hiddenProp.getValue().equalsIgnoreCase("true")) {
                continue;
            }

            InputWidgetDataModel.WidgetProperties searchProp = propertiesMap.get("search");

            if(searchProp != null && searchProp.getValue() != null && searchProp.getValue().toLowerCase().contains(searchText.toLowerCase())){
                v.setVisibility(View.VISIBLE);
            }
            else{
                v.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Default visibility: a widget with any show_on_click value starts hidden, and all others are
     * shown. The editText tag must be non-null; the only caller shown checks this first.
     */
    private void showDefaultScrollViewWidgets(CustomEditText editText) {

        String id = editText.getTag().toString();

        for(Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> entry : viewWidgetPropertiesMap.entrySet()){

            View v = entry.getKey();

            if(v.getTag() != null && v.getTag().toString().equals(id)) continue;

            Map<String, InputWidgetDataModel.WidgetProperties> propertiesMap = entry.getValue();

            InputWidgetDataModel.WidgetProperties hiddenProp = propertiesMap.get("hidden");
            if (hiddenProp != null && hiddenProp.getValue() != null && hiddenProp.getValue().equalsIgnoreCase("true")) {
                continue;
            }

            InputWidgetDataModel.WidgetProperties showOnClickProp = propertiesMap.get("show_on_click");

            if(showOnClickProp != null && showOnClickProp.getValue() != null){
                v.setVisibility(View.GONE);
            }
            else{
                v.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Collapses every mapped view except the ones whose tag equals the edit text's tag. The edit
     * text must carry a non-null tag.
     */
    private void clearScrollView(CustomEditText currentEditText) {

        String currentEditTextTag = currentEditText.getTag().toString();

        for(Map.Entry<View,Map<String, InputWidgetDataModel.WidgetProperties>> entry : viewWidgetPropertiesMap.entrySet()) {

            View currentView = entry.getKey();

            if ((currentView.getTag() != null) && (currentView.getTag().toString().equals(currentEditTextTag))) {
                continue;
            } else {
                // A missing property, a null value or anything other than "true" (any case) counts
                // as not hidden.
                InputWidgetDataModel.WidgetProperties widgetProperties = entry.getValue().get("hidden");

                // Views not marked as hidden are collapsed
                if ((widgetProperties == null) || (widgetProperties.getValue() == null) || (!widgetProperties.getValue().equalsIgnoreCase("true"))) {
                    currentView.setVisibility(View.GONE);
                }

            }
        }

    }

    private void showTimePickerDialog(final Context context, final TimePickerCustom timePickerCustom) {
        final Date start;

        start = new Date();

        Calendar mcurrentTime = Calendar.getInstance(Locale.getDefault());
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);

        mcurrentTime.setTime(start);

        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                Calendar selectedTime = Calendar.getInstance(Locale.getDefault());
                // HOUR is the 12-hour field and takes the current AM_PM, so during PM a 24-hour
                // pick such as 15 is reduced to 3.
                if (selectedTime.get(Calendar.AM_PM) == Calendar.PM) {
                    if (selectedHour >= 12) {
                        selectedHour -= 12;
                    } else {
                        selectedHour += 12;
                    }
                }
                selectedTime.set(Calendar.HOUR, selectedHour);
                selectedTime.set(Calendar.MINUTE, selectedMinute);
                selectedTime.set(Calendar.SECOND, 0);
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                timePickerCustom.setText(sdf.format(selectedTime.getTime()));
                timePickerCustom.setError(null);

                timePickerCustom.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_close, 0);

                if (tableCardsViews.size() > 0) {
                    tableCardUpfrontWidgetChanged(timePickerCustom);
                }
            }
        }, hour, minute, true);
        // TimePickerDialog is its own click listener, so OK commits the pick through onTimeSet;
        // Cancel with a null listener only dismisses.
        mTimePicker.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok), mTimePicker);
        mTimePicker.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), (DialogInterface.OnClickListener) null);

        // Reopening starts from the entered time, or from the current hour and minute when the
        // field is empty.
        if (timePickerCustom.getText().length() > 0) {
            mTimePicker.updateTime(Utils.getHourFromTimeString(timePickerCustom.getText().toString()), Utils.getMinutesFromTimeString(timePickerCustom.getText().toString()));
        }

        mTimePicker.show();
    }

    private void showDatePickerDialog(final Context context, final DatePickerCustom datePickerCustom) {
        Date start;

        start = new Date();

        Calendar mcurrentDate = Calendar.getInstance(Locale.getDefault());

        mcurrentDate.setTime(start);

        int mYear = mcurrentDate.get(Calendar.YEAR);
        int mMonth = mcurrentDate.get(Calendar.MONTH);
        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog mDatePicker;
        mDatePicker = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datepicker, int selectedYear, int selectedMonth, int selectedDay) {
                Calendar currentDate = Calendar.getInstance(Locale.getDefault());
                // DatePicker months are 0-based, like Calendar's, so selectedMonth goes in
                // unchanged.
                currentDate.set(selectedYear, selectedMonth, selectedDay);
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                datePickerCustom.setText(sdf.format(currentDate.getTime()));
                datePickerCustom.setError(null);

                datePickerCustom.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_close, 0);

                if (tableCardsViews.size() > 0) {
                    tableCardUpfrontWidgetChanged(datePickerCustom);
                }
            }
        }, mYear, mMonth, mDay);
        mDatePicker.setButton(DialogInterface.BUTTON_POSITIVE,getResources().getString(R.string.ok), mDatePicker);
        mDatePicker.setButton(DialogInterface.BUTTON_NEGATIVE,getResources().getString(R.string.cancel), (DialogInterface.OnClickListener) null);

        if (datePickerCustom.getText().length() > 0) {
            // The field holds dd-MM-yyyy, but the Utils getters are fed yyyy-MM-dd, so the text is
            // reformatted first.
            String value = Utils.convertDateTime(datePickerCustom.getText().toString(), "dd-MM-yyyy", "yyyy-MM-dd");
            mDatePicker.updateDate(Utils.getYearFromDateString(value), Utils.getMonthFromDateString(value), Utils.getDayFromDateString(value));
        }

        mDatePicker.show();
    }

    private void showDateTimePickerDialog(Context context, final DateTimePicker dateTimePicker) {

        CustomDateTimePicker customDateTimePicker = new CustomDateTimePicker(this, new CustomDateTimePicker.ICustomDateTimeListener() {

            @Override
            public void onSet(Dialog dialog, Calendar calendarSelected, Date dateSelected, int year, String monthFullName, String monthShortName, int monthNumber, int date, String weekDayFullName, String weekDayShortName, int hour24, int hour12, int min, int sec, String AM_PM) {

                // Day 5, month 3, 14:07 gives "05-03-<year> 14:07:00". Seconds are always 00, and
                // hour24 keeps the text in 24-hour form.
                String formattedDate = CustomDateTimePicker.pad(date) + "-" + CustomDateTimePicker.pad(monthNumber) + "-" + year
                        + " " + CustomDateTimePicker.pad(hour24) + ":" + CustomDateTimePicker.pad(min) + ":00";

                dateTimePicker.setText(formattedDate);
                dateTimePicker.setError(null);

                dateTimePicker.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_close, 0);

                Calendar.getInstance().getTimeZone();
                Utils.convertDateTimeLocal(Utils.convertDateTimeUTC(formattedDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss");

                if (tableCardsViews.size() > 0) {
                    tableCardUpfrontWidgetChanged(dateTimePicker);
                }
            }

            @Override
            public void onCancel() {

            }
        });

    /*Preselect the entered date and time, or the current one when empty*/

        customDateTimePicker.set24HourFormat(true);

        if (dateTimePicker.getText().length() > 0) {
            customDateTimePicker.setDate(Utils.convertDateStringToDate(dateTimePicker.getText().toString(), "dd-MM-yyyy HH:mm:ss"));
        } else {
            customDateTimePicker.setDate(Calendar.getInstance());
        }

        customDateTimePicker.showDialog();
    }

    private void showColorPickerDialog(final Context context, final EditText editText) {
        ColorPicker cp = new ColorPicker(thisActivity);
        cp.show();

        cp.setOnChooseColorListener(new ColorPicker.OnChooseColorListener() {
            @Override
            public void onChooseColor(int position, int color, String hex) {
                // Masking drops the alpha byte and %06X pads to six uppercase digits, e.g.
                // 0x8000FF80 becomes "00FF80".
                String hexColor = String.format("%06X", (0xFFFFFF & color)) ;
                String hexAlpha = hex;

                String hexNotation = "#" + hexAlpha + hexColor;

                // The stored value carries no alpha, only "#RRGGBB".
                String finalVal = "#" + hexColor;

                final Pattern hexPattern = Pattern.compile("^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$");
                boolean match = hexPattern.matcher(finalVal).matches();

                if (match) {
                    editText.setText(finalVal);
                } else  {
                    Utils.showToast(context, "Oops! Something went wrong! Please select color");
                }
            }
        });
    }

    /**
     * parentView receives the replacement spinners. containerView decides whether the showDefault
     * step runs. childIndex and tableCardId pick the saved value for repeated rows, and fromResume
     * lets DEFAULT prefer saved data. Later properties can undo earlier ones, so property order
     * matters.
     */
    public void applyProperties(View parentView, View view, InputWidgetDataModel.WidgetProperties[] widgetProperties, View containerView, int childIndex, String tableCardId, boolean fromResume) {
        // This converts dp to px. For example, 3 dp at density 2.0 gives 6 px.
        double density = getResources().getDisplayMetrics().density;
        final TableRow.LayoutParams tableRowParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
        int leftMargin = (int) (3 * density);    // dps to px
        int topMargin = (int) (3 * density);
        int rightMargin = (int) (3 * density);
        int bottomMargin = (int) (3 * density);
        tableRowParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        // RatingBar keeps its own params here. The WIDTH property gives it wrap-content
        // LinearLayout params instead of this full-width, weighted row layout.
        if (!(view instanceof RatingBar))
            view.setLayoutParams(tableRowParams);
        int i;
        // Every EditText first gets multi-line capitalised text. NUMBERTYPE, MULTILINE and
        // INPUTTYPEPASSWORD then replace that input type, so they must be applied after this
        // block.
        if(view instanceof EditText){
            ((EditText) view).setInputType(InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
                    InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            ((EditText) view).setSingleLine(false);
            ((EditText) view).setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
            ((EditText) view).setBackgroundResource(R.drawable.apptheme_edit_text_holo_light);
            // tableRowParams is the same object already set on the view. Inside a TableLayout the
            // EditText ends up with no side margins and a 10 dp bottom margin.
            if (parentView instanceof TableLayout) {
                rightMargin = (int) (10 * density);
                tableRowParams.setMargins(0, 0, 0, rightMargin);
            }
            ((EditText) view).setLayoutParams(tableRowParams);
            // The padding is 6 dp on the left and right, with none at the top or bottom.
            leftMargin = (int) (6 * density);    // dps to px
            topMargin = (int) (0 * density);
            rightMargin = (int) (6 * density);
            bottomMargin = (int) (0 * density);
            ((EditText) view).setPadding(leftMargin, topMargin, rightMargin, bottomMargin);
            ((EditText) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            ((EditText) view).setBackground(ContextCompat.getDrawable(this,R.drawable.edit_text_box_interaction_light_round));
            ((EditText) view).setLinksClickable(true);
            ((EditText) view).setAutoLinkMask(Linkify.WEB_URLS);
            ((EditText) view).setMovementMethod(CustomMovementMethod.getInstance());
            // addLinks only marks text already present. The auto-link mask set above is what
            // linkifies text set later by TEXT or DEFAULT.
            Linkify.addLinks(((EditText) view), Linkify.WEB_URLS);
        }
        // This records whether a DEFAULT property exists. Without one, saved data is applied after
        // the loop.
        boolean valueFound = false;
        for (InputWidgetDataModel.WidgetProperties widgetProperty : widgetProperties) {
            // Names are uppercased so matching ignores case. Unknown names fall through the switch
            // and are ignored.
            String name = widgetProperty.getName().toUpperCase();
            String value = widgetProperty.getValue();
            String[] values = widgetProperty.getValues();
            InputWidgetDataModel.WidgetMetadata[] metadata = widgetProperty.getMetadata();

            switch (name) {

                case "ID":
                    if (view instanceof RTEditText) {
                        ((RTEditText) view).setSingleLine(false);
                    }

                    // The widget id is the hashCode of the ID string, so other code must find
                    // widgets with the same hashCode. CONTACTTYPE later assigns an id the same way
                    // and can replace this one.
                    view.setId(value.hashCode());
                    if (view instanceof CustomEditText) {
                        view.setTag(value);
                    }
                    break;

                case "ATTRIBUTES":
                    // ATTRIBUTES applies only to UploadFileWidget. Bad JSON is logged and skipped,
                    // and absent keys leave the widget's own defaults.
                    if (view instanceof UploadFileWidget && value != null && value.trim().length() != 0) {
                        try {
                            JSONObject attributes = new JSONObject(value);
                            if (attributes.has("UploadThroughCameraOnly")) {
                                ((UploadFileWidget) view).setCameraAllowed(attributes.getBoolean("UploadThroughCameraOnly"));
                            }
                            if (attributes.has("UploadThroughFileOnly")) {
                                ((UploadFileWidget) view).setFileAllowed(attributes.getBoolean("UploadThroughFileOnly"));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    break;

                case "TEXT":
                    // EditText is tested before TextView because EditText is a TextView. Plain
                    // TextViews render the value as HTML and show empty text for null.
                    if (view instanceof EditText) {
                        ((EditText) view).setText(value);
                    } else if (view instanceof TextView) {
                        ((TextView) view).setText(value != null ? Utils.getValueFromHtml(value) : "");
                        ((TextView) view).setMovementMethod(LinkMovementMethod.getInstance());
                    } else if (view instanceof CheckBox) {
                        ((CheckBox) view).setText(value);
                    } else if (view instanceof Button) {
                        ((Button) view).setText(value);
                    } else if (view instanceof UploadFileWidget) {
                        ((UploadFileWidget) view).setUploadButtonText(value);
                    } else if (view instanceof ScanWidget) {
                        ((ScanWidget) view).setScanButtonText(value);
                    } else if (view instanceof LocationCaptureWidget) {
                        ((LocationCaptureWidget) view).setSaveLocationButtonText(value);
                    }
                    break;

                case "NUMBERTYPE":
                    if (view instanceof EditText) {
                        // "DECIMAL", in any case, allows a fraction. Null or any other value
                        // allows integers only.
                        if (value != null && value.equalsIgnoreCase("DECIMAL")) {
                            ((EditText) view).setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        } else {
                            ((EditText) view).setInputType(InputType.TYPE_CLASS_NUMBER);
                        }
                    }
                    break;

                case "MULTILINE":
                    if (view instanceof EditText) {
                        // Only "true", in any case, takes this branch and leaves the lines
                        // uncapped. Null or any other value makes the field single-line.
                        if (value != null && value.equalsIgnoreCase("true")) {
                            ((EditText) view).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                            ((EditText) view).setSingleLine(false);
                            ((EditText) view).setMaxLines(Integer.MAX_VALUE);
                        } else {
                            ((EditText) view).setSingleLine(true);
                        }
                    }
                    break;

                case "ICON":
                    if (view instanceof Button) {
                        // The value is looked up as a mipmap resource name. A result of 0 means no
                        // such resource, and the button gets no icon. The icon padding is 15 px.
                        int iconResId = getResources().getIdentifier(value, "mipmap", getPackageName());
                        if (iconResId != 0) {
                            (((Button) view)).setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
                            (((Button) view)).setCompoundDrawablePadding(15);
                        }
                    }

                    break;

                case "HINT":
                    // The literal text "null" counts as no hint.
                    if (value != null && !value.equalsIgnoreCase("null")) {
                        if (view instanceof EditText) {
                            ((EditText) view).setHint(value);
                        }
                        if (view instanceof ContactsCompletionView) {
                            ((ContactsCompletionView) view).setHint(value);
                        }
                        if (view instanceof CustomAutoCompleteTextView) {
                            ((CustomAutoCompleteTextView) view).setHint(value);
                        }
                    }
                    break;

                case "TEXT_SIZE":
                    // Size is in sp. A non-integer value is logged and the size is left unchanged.
                    try {
                        if (view instanceof TextView) {
                            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(value));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case "TEXTALIGN":
                    // Null or an unknown value keeps left alignment.
                    int gravity = Gravity.LEFT;
                    if (value != null && value.equalsIgnoreCase("center")) {
                        gravity = Gravity.CENTER;
                    } else if (value != null && value.equalsIgnoreCase("right")) {
                        gravity = Gravity.RIGHT;
                    }
                    if (view instanceof TextView)
                        ((TextView) view).setGravity(gravity);
                    else if (view instanceof EditText)
                        ((EditText) view).setGravity(gravity);

                    break;

                case "TEXT_BOLD":
                    if (view instanceof TextView)
                        ((TextView) view).setTypeface(((TextView) view).getTypeface(), Typeface.BOLD);
                    break;

                case "TEXT_ITALIC":
                    ((TextView) view).setTypeface(((TextView) view).getTypeface(), Typeface.ITALIC);
                    break;

                case "TEXT_BOLD_ITALIC":
                    ((TextView) view).setTypeface(((TextView) view).getTypeface(), Typeface.BOLD_ITALIC);
                    break;

                case "TEXT_UNDERLINE":
                    ((TextView) view).setPaintFlags(((TextView) view).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    break;

                case "TEXT_COLOR":
                    // Only the last six characters are used as RRGGBB, so an alpha prefix is
                    // dropped: "FF336699" becomes "#336699". Shorter values are ignored.
                    if (value.length() >= 6) {
                        int textViewColor = Color.parseColor("#" + value.substring(value.length() - 6));
                        ((TextView) view).setTextColor(textViewColor);
                    }
                    break;

                case "INPUTTYPE":
                    // INPUTTYPE is accepted but changes nothing here.
                    break;

                case "INPUTTYPEPASSWORD":
                    if (view instanceof EditText) {
                        ((EditText) view).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    ((EditText) view).setTransformationMethod(PasswordTransformationMethod.getInstance());
                    break;

                case "MAX":
                    // Max and star count get the same number, so "5" shows five stars out of 5.
                    // parseInt is not wrapped in a try here.
                    if (view instanceof RatingBar) {
                        ((RatingBar) view).setMax(Integer.parseInt(value));
                        ((RatingBar) view).setNumStars(Integer.parseInt(value));
                    }
                    break;

                case "CALENDAR":
                    // parseBoolean treats anything but "true", in any case, as false.
                    if (view instanceof DatePicker) {
                        ((DatePicker) view).setCalendarViewShown(Boolean.parseBoolean(value));
                    }
                    break;

                case "WIDTH":
                    // The value is ignored; any WIDTH property gives the RatingBar wrap-content
                    // size with 3 dp margins.
                    if (view instanceof RatingBar) {
                        LinearLayout.LayoutParams linearparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        leftMargin = (int) (3 * density);    // dps to px
                        topMargin = (int) (3 * density);
                        rightMargin = (int) (3 * density);
                        bottomMargin = (int) (3 * density);
                        linearparams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
                        ((RatingBar) view).setLayoutParams(linearparams);
                    }
                    break;

                case "BUTTONS":
                    // One RadioButton is added per entry in values. Disabling a RadioGroup does
                    // not disable its children, so READ_ONLY is checked here and each button is
                    // disabled.
                    if (view instanceof RadioGroup) {
                        for (String s : values) {
                            RadioButton radioBTN = new RadioButton(this);
                            radioBTN.setText(s);
                            ((RadioGroup) view).addView(radioBTN);
                        }
                        if (hasPropertyOfWidget(widgetProperties, "READ_ONLY", true)) {
                            for (i = 0; i < ((RadioGroup) view).getChildCount(); i++) {
                                ((RadioGroup) view).getChildAt(i).setEnabled(false);
                            }
                        }
                    }
                    break;

                case "ONCLICKURL":
                    if (view instanceof RadioGroup) {
                        setOnRadioChangeListener(view, value, widgetProperties);
                    } else if (view instanceof CheckBox) {
                       setOnCheckChangeListener(view,value, widgetProperties);
                    }
                    break;

                // values lists the check boxes that handleSelectAll toggles to match this one.
                // Only the array overload of the callback acts.
                case "SELECTALL":
                    if (view instanceof CheckBox) {
                        CheckBoxOnCheckedChangeListener.AfterOnCheckBoxChanged afterOnCheckBoxChanged = new CheckBoxOnCheckedChangeListener.AfterOnCheckBoxChanged() {
                            @Override
                            public void afterOnCheckChanged(String sender, String[] arrIds, View viewContainer, boolean isChecked) {
                                handleSelectAll(arrIds, isChecked);
                            }

                            @Override
                            public void afterOnCheckChanged(String sender, String attrOnClickURL, View viewContainer, boolean isChecked) {
                            }
                        };

                        CheckBoxOnCheckedChangeListener checkBoxOnCheckedChangeListener = new CheckBoxOnCheckedChangeListener(this, thisActivity, values, view, afterOnCheckBoxChanged);
                        ((CheckBox) view).setOnCheckedChangeListener(checkBoxOnCheckedChangeListener);
                    }
                    break;

                case "TYPING":
                    // parseBoolean never fails; only "true", in any case, allows typing.
                    if (view instanceof LocalAutoComplete) {
                        try {
                            ((LocalAutoComplete) view).setTypingAllowed(Boolean.parseBoolean(value));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Log.e("TwigMe", "Invalig typing value should be booelan");
                        }
                    } else if (view instanceof CustomAutoCompleteTextView) {
                        try {
                            ((CustomAutoCompleteTextView) view).setTypingAllowed(Boolean.parseBoolean(value));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Log.e("TwigMe", "Invalig typing value should be booelan");
                        }
                    }
                    break;

                case "LIST":
                    if (view instanceof LocalAutoComplete) {
                        // The widget's on-click URL and id are copied into every suggestion.
                        final String attrOnClickURL = hasOnClickURL(widgetProperties);
                        final String attrOnClickURLId = getIdOfWidget(widgetProperties);

                        List<SearchSuggestionModel> searchSuggestionModels = new ArrayList<>();
                        boolean hasDependency = false;
                        for (InputWidgetDataModel.WidgetMetadata widgetMetadata : metadata) {
                            // A single metadata entry with a dep_id marks the whole widget as
                            // having dependencies.
                            if (widgetMetadata.getDep_id() != null) {
                                hasDependency = true;
                            }
                            if (widgetMetadata.getOn_dep_id() != null) {

                            }
                            String displayText = widgetMetadata.getDisplayText();
                            String returnObject = widgetMetadata.getReturnObject();
                            String dep_id = widgetMetadata.getDep_id();
                            String on_dep_id = widgetMetadata.getOn_dep_id();
                            searchSuggestionModels.add(new SearchSuggestionModel(displayText, returnObject, dep_id, on_dep_id, attrOnClickURL, attrOnClickURLId, true));
                        }

                        final LocalAutoComplete localAutoComplete = (LocalAutoComplete) view;
                        localAutoComplete.setHasDependency(hasDependency);
                        localAutoComplete.setAdapter(new AutoCompleteTextViewAdapter(thisActivity, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, searchSuggestionModels));
                        localAutoComplete.setThreshold(0);
                        localAutoComplete.setSingleLine();

                        String valueChecked = null;
                        // Hidden widgets ignore saved data. The key check uses -1 while the read
                        // uses childIndex.
                        if (autoSavedData != null && !hasPropertyOfWidget(widgetProperties, "hidden", true)) {
                            if (checkKeyExistInAutoSavedData(autoSavedData, getPropertyOfWidget(widgetProperties, "id"), -1)) {
                                valueChecked = getDefaultValueFromAutoSavedData(autoSavedData, getPropertyOfWidget(widgetProperties, "id"), childIndex, tableCardId);
                            }
                        }

                        // The saved value is matched to a suggestion by display text, ignoring
                        // case. The text watcher is added further down, so this setText is not
                        // seen by it. Setting afterTextChange to false makes the watcher skip its
                        // first non-empty change, which keeps this suggestion model selected.
                        if (valueChecked != null) {
                            for (i = 0; i < searchSuggestionModels.size(); i++) {
                                if (searchSuggestionModels.get(i).getDisplayText().equalsIgnoreCase(valueChecked)) {
                                    localAutoComplete.setText(searchSuggestionModels.get(i).getDisplayText());
                                    localAutoComplete.setAfterTextChange(false);
                                    localAutoComplete.setSearchSuggestionModel(searchSuggestionModels.get(i));
                                    localAutoComplete.dismissDropDown();
                                    localAutoComplete.clearFocus();
                                    break;
                                }
                            }
                        } else {
                            // DEFAULT is consulted only when no saved value was found. A saved
                            // value that matches no suggestion leaves the field empty. Each
                            // DEFAULT property is tried in turn, so the last one that matches
                            // wins.
                            for (InputWidgetDataModel.WidgetProperties property : widgetProperties) {
                                if (property.getName().toUpperCase().equalsIgnoreCase("DEFAULT")) {
                                    String v = property.getValue();
                                    for (i = 0; i < searchSuggestionModels.size(); i++) {
                                        if (searchSuggestionModels.get(i).getDisplayText().equalsIgnoreCase(v)) {
                                            localAutoComplete.setText(searchSuggestionModels.get(i).getDisplayText());
                                            localAutoComplete.setAfterTextChange(false);
                                            localAutoComplete.setSearchSuggestionModel(searchSuggestionModels.get(i));
                                            localAutoComplete.dismissDropDown();
                                            localAutoComplete.clearFocus();
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View selectedView, int i, long l) {
                                if (adapterView.getAdapter() != null) {
                                    Utils.hideKeyboard(InteractionActivity.this);
                                    // A "show more" entry expands the list in place rather than
                                    // selecting. Dismissing is blocked and the selected model is
                                    // cleared so the dropdown stays open with no choice recorded.
                                    if (((AutoCompleteTextViewAdapter) adapterView.getAdapter()).getItem(i).isShowMore()) {
                                        ((LocalAutoComplete) selectedView).setEnableDismissDropDown(false);
                                        ((LocalAutoComplete) view).setAfterTextChange(false);
                                        ((LocalAutoComplete) selectedView).setSearchSuggestionModel(null);
                                        ((AutoCompleteTextViewAdapter) adapterView.getAdapter()).showMore(((AutoCompleteTextViewAdapter) adapterView.getAdapter()).getItem(i), i);
                                    } else {
                                        performLocalAutoCompleteClick((LocalAutoComplete) selectedView, (AutoCompleteTextViewAdapter) adapterView.getAdapter(), i);
                                        ((LocalAutoComplete) selectedView).setSelection(((LocalAutoComplete) selectedView).getText().length());
                                        // Table cards are refreshed only when any are registered.
                                        if (tableCardsViews.size() > 0) {
                                            tableCardUpfrontWidgetChanged(selectedView);
                                        }
                                    }
                                }
                            }
                        };

                        localAutoComplete.setOnItemClickListener(new AutoCompleteTextViewClickListener(localAutoComplete, onItemClickListener));

                        localAutoComplete.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                ((LocalAutoComplete) view).setEnableDismissDropDown(true);
                                // This is the first non-empty change after a programmatic
                                // selection. It only re-arms the flag and returns, so the selected
                                // model survives.
                                if (!((LocalAutoComplete) view).getAfterTextChange() && s.toString().length() > 0) {
                                    ((LocalAutoComplete) view).setAfterTextChange(true);
                                    return;
                                }
                                // For any other change on a widget with dependencies that had a
                                // selection, dependents of the old selection are reset.
                                // arrDepedentLocalAutoCompletes is emptied or created first so
                                // checkAndResetDependent starts from an empty list.
                                if (((LocalAutoComplete) view).isHasDependency() && ((LocalAutoComplete) view).getSearchSuggestionModel() != null) {
                                    if (arrDepedentLocalAutoCompletes == null) {
                                        arrDepedentLocalAutoCompletes = new ArrayList<LocalAutoComplete>();
                                    } else {
                                        arrDepedentLocalAutoCompletes.clear();
                                    }

                                    checkAndResetDependent(((LocalAutoComplete) view).getSearchSuggestionModel());
                                }
                                ((LocalAutoComplete) view).setSearchSuggestionModel(null);
                                ((LocalAutoComplete) view).setError(null);
                                return;
                            }
                        });
                    } else if (view instanceof SuperSpinner) {
                        boolean dependency_apply = false;
                        final String attrOnClickURL = hasOnClickURL(widgetProperties);
                        final String attrOnClickURLId = getIdOfWidget(widgetProperties);
                        List<SuperSpinnerModel> superSpinnerModels = new ArrayList<>();
                        for (InputWidgetDataModel.WidgetMetadata widgetMetadata : metadata) {

                            if (widgetMetadata.getDep_id() != null) {
                                dependency_apply = true;
                            }
                            if (widgetMetadata.getOn_dep_id() != null) {

                            }
                            String displayText = widgetMetadata.getDisplayText();
                            String returnObject = widgetMetadata.getReturnObject();
                            String dep_id = widgetMetadata.getDep_id();
                            String on_dep_id = widgetMetadata.getOn_dep_id();
                            superSpinnerModels.add(new SuperSpinnerModel(displayText, returnObject, dep_id, on_dep_id, attrOnClickURL, attrOnClickURLId));
                        }

                        SuperSpinner superSpinner = new SuperSpinner(this);

                        CustomSuperSpinnerAdapter superSpinnerAdapter = new CustomSuperSpinnerAdapter(this, R.layout.super_spinner_rows, superSpinnerModels);
                        superSpinner.setAdapter(superSpinnerAdapter);
                        // density is truncated to an int before multiplying. At 2.75 this gives a
                        // 200 px minimum width and a 70 px height; at 1.5 it gives 100 px and 35
                        // px.
                        superSpinner.setMinimumWidth(100 * (int) density);
                        superSpinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 35 * (int) density));

                        LinearLayout linearLayout = new LinearLayout(this);

                        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        leftMargin = (int) (2 * density);    // dps to px
                        topMargin = (int) (2 * density);
                        rightMargin = (int) (30 * density);
                        bottomMargin = (int) (2 * density);
                        linearLayoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
                        linearLayout.setLayoutParams(linearLayoutParams);
                        linearLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.form_linear_layout_border_shadow));

                        linearLayout.addView(superSpinner);

                        // Wrap the bordered layout so it can sit in a table row
                        LinearLayout rowLayout = new LinearLayout(this);
                        rowLayout.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                        rowLayout.addView(linearLayout);

                        //Add to Table
                        if (parentView instanceof TableLayout) {
                            TableRow tr = new TableRow(this);
                            tr.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
                            tr.addView(rowLayout);
                            ((TableLayout) parentView).addView(tr);
                        } else if (parentView instanceof TableRow) {
                            ((TableRow) parentView).addView(rowLayout);
                        }

                        view.setVisibility(View.GONE);

                        if (dependency_apply || attrOnClickURL != null) {
                            superSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View selectedView, int i, long l) {
                                    // Tag null or "0" marks the first selection event as one to
                                    // skip. Spinner reports its initial position as a selection,
                                    // so that event only sets the tag to "1" and returns. Later
                                    // selections trigger handleDependency.
                                    if (((CustomSuperSpinnerAdapter) adapterView.getAdapter()).getItem(i).getDep_id() != null) {
                                        if (((SuperSpinner) adapterView).getTag() == null || ((SuperSpinner) adapterView).getTag().toString().equals("0")) {
                                            ((SuperSpinner) adapterView).setTag("1");
                                            return;
                                        } else {
                                            if (adapterView.getAdapter() != null && ((CustomSuperSpinnerAdapter) adapterView.getAdapter()).getItem(i).getDep_id() != null) {
                                                handleDependency(((CustomSuperSpinnerAdapter) adapterView.getAdapter()).getItem(i).getDep_id());
                                            }
                                        }
                                    }
                                    // The on-click branch does its own tag check. The dep_id
                                    // branch above returns on a skipped event, so an item with
                                    // both dep_id and on_click_url never reaches this check while
                                    // the tag is unset.
                                    if (((CustomSuperSpinnerAdapter) adapterView.getAdapter()).getItem(i).getOn_click_url() != null) {
                                        if (((SuperSpinner) adapterView).getTag() == null || ((SuperSpinner) adapterView).getTag().toString().equals("0")) {
                                            ((SuperSpinner) adapterView).setTag("1");
                                        } else {
                                            String on_click_url = ((CustomSuperSpinnerAdapter) adapterView.getAdapter()).getItem(i).getOn_click_url();
                                            String on_click_id = ((CustomSuperSpinnerAdapter) adapterView.getAdapter()).getItem(i).getParent_id();
                                            handleOnClickURL(on_click_url, on_click_id, adapterView);
                                        }
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });
                        }

                        Map<String, InputWidgetDataModel.WidgetProperties> propertiesMap = new HashMap<>();
                        for (InputWidgetDataModel.WidgetProperties property : widgetProperties) {
                            propertiesMap.put(property.getName(), property);
                            String propertyName = property.getName().toUpperCase();
                            if (propertyName.equalsIgnoreCase("DEFAULT")) {
                                String v = property.getValue();
                                for (i = 0; i < superSpinner.getCount(); i++) {
                                    if (superSpinner.getItemAtPosition(i) != null && ((SuperSpinnerModel) superSpinner.getItemAtPosition(i)).getDisplay_text().equalsIgnoreCase(v)) {
                                        // The tag is set to "1" before selecting, so the listener
                                        // treats the DEFAULT selection as a real choice:
                                        // dependencies and on-click URLs fire for it.
                                        superSpinner.setTag("1");
                                        superSpinner.setSelection(i, true);
                                        break;
                                    }
                                }
                            } else if (propertyName.equalsIgnoreCase("HIDDEN")) {
                                superSpinner.setVisibility(View.GONE);
                            } else if (propertyName.equalsIgnoreCase("READ_ONLY")) {
                                superSpinner.setEnabled(false);
                            }
                        }
                        // The properties are re-keyed from the hidden placeholder to the spinner
                        // that is actually shown, so lookups through viewWidgetPropertiesMap find
                        // the real widget.
                        viewWidgetPropertiesMap.remove(view);
                        viewWidgetPropertiesMap.put(superSpinner, propertiesMap);

                    } else if (view instanceof Spinner) {
                        // A plain Spinner is built from values and placed like the SuperSpinner
                        // above. No selection listener is attached.
                        Spinner spinner = new Spinner(this);
                        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, values);
                        spinner.setAdapter(spinnerAdapter);
                        spinner.setMinimumWidth(100 * (int) density);
                        spinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 35 * (int) density));

                        LinearLayout linearLayout = new LinearLayout(this);

                        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        leftMargin = (int) (2 * density);    // dps to px
                        topMargin = (int) (2 * density);
                        rightMargin = (int) (30 * density);
                        bottomMargin = (int) (2 * density);
                        linearLayoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
                        linearLayout.setLayoutParams(linearLayoutParams);
                        linearLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.form_linear_layout_border_shadow));

                        linearLayout.addView(spinner);

                        // Wrap the bordered layout so it can sit in a table row
                        LinearLayout rowLayout = new LinearLayout(this);
                        rowLayout.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                        rowLayout.addView(linearLayout);

                        //Add to Table
                        if (parentView instanceof TableLayout) {
                            TableRow tr = new TableRow(this);
                            tr.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
                            tr.addView(rowLayout);
                            ((TableLayout) parentView).addView(tr);
                        } else if (parentView instanceof TableRow) {
                            ((TableRow) parentView).addView(rowLayout);
                        }

                        view.setVisibility(View.GONE);

                        Map<String, InputWidgetDataModel.WidgetProperties> propertiesMap = new HashMap<>();
                        for (InputWidgetDataModel.WidgetProperties property : widgetProperties) {
                            propertiesMap.put(property.getName(), property);
                            // DEFAULT is matched against each item's text, ignoring case. The last
                            // matching DEFAULT wins.
                            if (property.getName().toUpperCase().equalsIgnoreCase("DEFAULT")) {
                                String v = property.getValue();
                                for (i = 0; i < spinner.getCount(); i++) {
                                    if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(v)) {
                                        spinner.setSelection(i, true);
                                        break;
                                    }
                                }
                            }
                        }
                        viewWidgetPropertiesMap.remove(view);
                        viewWidgetPropertiesMap.put(spinner, propertiesMap);
                    } else if (view instanceof AssetPickerView) {
                        ((AssetPickerView) view).setAssetArr(values);
                        ((AssetPickerView) view).setAssetBtnOnClickListener();
                        ((AssetPickerView) view).setDefaultValue(value);
                    } else if (view instanceof MultiChoiceListLayout) {
                        // One CheckBox is built per metadata entry, tagged with its return object.
                        // It starts checked when that object appears in values.
                        List<String> checkedItems = new ArrayList<>();
                        for (InputWidgetDataModel.WidgetMetadata widgetMetadata : metadata) {
                            CheckBox checkBox = new CheckBox(this);
                            checkBox.setText(widgetMetadata.getDisplayText());
                            checkBox.setTag(widgetMetadata.getReturnObject());

                            if (values != null) {
                                for (i = 0; i < values.length; i++) {
                                    if (widgetMetadata.getReturnObject().equals(values[i])) {
                                        checkBox.setChecked(true);
                                        break;
                                    }
                                }
                            }

                            ((MultiChoiceListLayout) view).addView(checkBox);
                        }
                    }
                    break;

                case "HIDDEN":
                    // Any HIDDEN property hides the view, whatever its value. The showDefault step
                    // at the end can show it again.
                    view.setVisibility(View.GONE);
                    break;

                case "SEND_WIDGETS_VALUE":
                    // values names other widgets whose values are added to this widget's search
                    // request.
                    if (view instanceof CustomAutoCompleteTextView) {
                        ((CustomAutoCompleteTextView) view).setSendOtherWidgetsValue(values);
                    } else if (view instanceof ContactsCompletionView) {
                        ((ContactsCompletionView) view).setSendOtherWidgetsValue(values);
                    }
                    break;

                case "DEFAULT":
                    // On resume, a saved value for this id and childIndex wins over DEFAULT,
                    // unless the widget is hidden.
                    valueFound = true;
                    if (fromResume) {
                        if (autoSavedData != null && !hasPropertyOfWidget(widgetProperties, "hidden", true)) {
                            if (checkKeyExistInAutoSavedData(autoSavedData, getPropertyOfWidget(widgetProperties, "id"), childIndex)) {
                                setWidgetToDefaulValues(view, getDefaultValueFromAutoSavedData(autoSavedData, getPropertyOfWidget(widgetProperties, "id"), childIndex, tableCardId), widgetProperties);
                            } else {
                                setWidgetToDefaulValues(view, value, widgetProperties);
                            }
                        } else {
                            setWidgetToDefaulValues(view, value, widgetProperties);
                        }
                    } else {
                        setWidgetToDefaulValues(view, value, widgetProperties);
                    }
                    break;

                case "MULTI_UPLOAD_ENABLED":
                    if (view instanceof UploadFileWidget) {
                        // Only the exact lowercase "true" enables this.
                        if ("true".equals(value)) {
                            ((UploadFileWidget) view).setMultiUploadEnabled(true);
                        }
                    }
                    break;

                case "MAX_MULTI_UPLOAD":
                    if (view instanceof UploadFileWidget) {
                        // A non-integer value is logged and the limit is left unchanged.
                        try {
                            ((UploadFileWidget) view).setMaxMultiUpload(Integer.parseInt(value));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    break;

                case "UPLOAD_TO_API_FIRST":
                    if (view instanceof UploadFileWidget) {
                        if ("true".equals(value)) {
                            ((UploadFileWidget) view).setUpload_to_api_first(true);
                        }
                    }
                    break;

                case "UPLOAD_URL":
                    if (view instanceof UploadFileWidget) {
                        ((UploadFileWidget) view).setUpload_url(value);
                    }
                    break;

                case "UPLOAD_HTTP_METHOD":
                    if (view instanceof UploadFileWidget) {
                        ((UploadFileWidget) view).setUpload_http_method(value);
                    }
                    break;

                case "UPLOAD_JSON_DATA":
                    if (view instanceof UploadFileWidget) {
                        ((UploadFileWidget) view).setUpload_json_data(value);
                    }
                    break;

                case "BACKGROUDCOLOR":
                    if (view instanceof MultiChoiceListLayout) {
                        // Color.parseColor takes #RRGGBB, #AARRGGBB or a known colour name. Other
                        // values are logged and ignored.
                        try {
                            ((MultiChoiceListLayout) view).setBackgroundColor(Color.parseColor(value));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    break;

                case "WIDGET_HELP":
                    if (view instanceof CustomEditText) {
                        // A right-hand info icon is shown. Tapping it opens the value in a dialog
                        // that dims the screen behind it by 75 %.
                        if (value != null && value.trim().length() != 0) {
                            ((CustomEditText) view).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_info_outline, 0);
                            ((CustomEditText) view).setDrawableClickListener(new CustomEditText.DrawableClickListener() {
                                @Override
                                public void onClick(DrawablePosition target) {
                                    switch (target) {
                                        case RIGHT:
                                            CustomInformationDialog dialog = new CustomInformationDialog(InteractionActivity.this, value);
                                            dialog.setCancelable(true);
                                            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                                            lp.dimAmount = 0.75f;
                                            dialog.getWindow().setAttributes(lp);
                                            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                                            dialog.show();
                                            break;

                                        default:
                                            break;
                                    }
                                }
                            });
                        }
                    }
                    break;

                case "READ_ONLY":
                    // Read-only is applied only for the exact string "true".
                    if (value.equals("true")) {
                        if (view instanceof CustomAutoCompleteTextView) {
                            ((CustomAutoCompleteTextView) view).setEnabled(false);
                            ((CustomAutoCompleteTextView) view).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            ((CustomAutoCompleteTextView) view).setDrawableClickListener(null);
                        } else if (view instanceof LocalAutoComplete) {
                            ((LocalAutoComplete) view).setEnabled(false);
                        } else if (view instanceof EditText) {
                            String fieldText = getPropertyOfWidget(widgetProperties, "text");
                            final String pattern = getPropertyOfWidget(widgetProperties, "PATTERN");
                            // When the pattern contains "[0-9]", the field stays enabled but
                            // cannot take focus, and it is dimmed to 50 %. A tap hands the trimmed
                            // text to the dialer.
                            if (pattern != null && pattern.contains("[0-9]")) {
                                // Numeric pattern: tapping the field opens the phone dialer
                                ((EditText) view).setFocusable(false);
                                ((EditText) view).setLongClickable(false);
                                ((EditText) view).setEnabled(true);
                                ((EditText) view).setAlpha(0.5f);
                                ((EditText) view).setTextColor(ContextCompat.getColor(this, R.color.md_blue_800));

                                ((EditText) view).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        String phone = ((EditText) view).getText().toString().trim();
                                        // ACTION_DIAL only shows the number in the dialer, so no
                                        // call permission is needed.
                                        Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + ((EditText) view).getText().toString().trim()));
                                        startActivity(dialIntent);
                                    }
                                });
                            } else if (fieldText != null && Patterns.WEB_URL.matcher(fieldText).matches()) {
                                ((EditText) view).setFocusable(false);
                                ((EditText) view).setClickable(true);
                                ((EditText) view).setLongClickable(false);
                                ((EditText) view).setInputType(InputType.TYPE_CLASS_TEXT |
                                        InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
                                        InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                            } else {
                                ((EditText) view).setEnabled(false);
                                ((EditText) view).setTextColor(ContextCompat.getColor(this, R.color.md_black_1000));
                            }
                        } else if (view instanceof RatingBar) {
                            ((RatingBar) view).setEnabled(false);
                        } else if (view instanceof CheckBox) {
                            ((CheckBox) view).setEnabled(false);
                        } else if (view instanceof DatePicker) {
                            ((DatePicker) view).setEnabled(false);
                        } else if (view instanceof TimePicker) {
                            ((TimePicker) view).setEnabled(false);
                        } else if (view instanceof RadioGroup) {
                            ((RadioGroup) view).setEnabled(false);
                        } else if (view instanceof ContactsCompletionView) {
                            ((ContactsCompletionView) view).setEnabled(false);
                        } else if (view instanceof ScanWidget) {
                            ((ScanWidget) view).setEnable(false);
                        } else if (view instanceof UploadFileWidget) {
                            ((UploadFileWidget) view).setEnable(false);
                        } else if (view instanceof LocationCaptureWidget) {
                            ((LocationCaptureWidget) view).setEnable(false);
                        } else if (view instanceof MultiChoiceListLayout) {
                            ((MultiChoiceListLayout) view).setEnabled(false);
                        }
                    }
                    break;

                case "FILETYPE":
                    if (view instanceof Button) {
                        view.setBackgroundResource(R.drawable.button_borders_primary);
                        ((Button) view).setTextColor(Utils.getAttributeColor(this, R.attr.appColorPrimary));
                        ((Button) view).setAllCaps(false);
                        ((Button) view).setGravity(Gravity.LEFT);
                        ((Button) view).setGravity(Gravity.CENTER_VERTICAL);

                        for (i = 0; i < values.length; i++) {
                            if (values[i].equals("show_caption")) {
                                isImageUploadWithCation = true;
                                break;
                            }
                        }

                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // On click the button takes the id values[1].hashCode(), using the
                                // same scheme as ID.
                                view.setId(values[1].hashCode());
                                if (values[0].equals("image/*")) {
                                    imageButtonId = values[1];
                                    Intent intent = new Intent(thisActivity, PermissionManagerActivity.class);
                                    intent.putExtra("permissionNames", new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                                    intent.putExtra("message", "Camera and Storage access is required to take photos and store them on device.");
                                    intent.putExtra("type", values[0]);
                                    intent.putExtra("id", values[1]);
                                    startActivityForResult(intent, Constants.PERMISSION_REQUEST_CAMERA);
                                } else if (values[0].equals("file/*")) {
                                    imageButtonId = values[1];
                                    Intent intent = new Intent(thisActivity, PermissionManagerActivity.class);
                                    intent.putExtra("permissionNames", new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                                    intent.putExtra("message", "Camera and Storage access is required to take photos, pick and store files on device.");
                                    intent.putExtra("type", values[0]);
                                    startActivityForResult(intent, Constants.PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE_FILE_PICK);
                                }
                            }
                        });
                    }
                    break;

                case "CONTACTTYPE":
                    if (view instanceof CustomEditText) {
                        // The id comes from the CONTACTTYPE value, replacing any id set by ID
                        // earlier in the list.
                        view.setId(value.hashCode());
                        ((CustomEditText) view).setSingleLine(true);
                        ((CustomEditText) view).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_contact_phone, 0);
                        ((CustomEditText) view).setDrawableClickListener(new CustomEditText.DrawableClickListener() {
                            @Override
                            public void onClick(DrawablePosition target) {
                                switch (target) {
                                    case RIGHT:
                                        // The id of the field being filled is stored first, so the
                                        // result of request 208 knows where the contact goes.
                                        currentContactPickerClickedId = value;
                                        Intent intent = new Intent(thisActivity, PermissionManagerActivity.class);
                                        intent.putExtra("permissionNames", new String[]{Manifest.permission.READ_CONTACTS});
                                        intent.putExtra("message", "Phone contact access required to read contacts");
                                        startActivityForResult(intent, Constants.PERMISSION_REQUEST_READ_CONTACTS);
                                        break;

                                    default:
                                        break;
                                }
                            }

                        });
                    }
                    break;

                case "IDTYPE":
                    if (view instanceof Button) {
                        view.setBackgroundResource(R.drawable.button_primary_light);
                        ((Button) view).setTextColor(Utils.getAttributeColor(this, R.attr.appColorPrimary));
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(thisActivity, ScanIdentityActivity.class);
                                // values[0] is the id passed to the identity scanner. Its result
                                // returns with code 912.
                                intent.putExtra("id", values[0]);
                                startActivityForResult(intent, 912);
                            }
                        });
                    }
                    break;

                case "ISBNTYPE":
                    if (view instanceof Button) {
                        view.setBackgroundResource(R.drawable.button_primary_light);
                        ((Button) view).setTextColor(Utils.getAttributeColor(this, R.attr.appColorPrimary));
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(thisActivity, GetBarcodeActivity.class);
                                // values[0] is the id passed to the barcode screen. Its result
                                // returns with code 917.
                                intent.putExtra("id", values[0]);
                                startActivityForResult(intent, 917);
                            }
                        });
                    }
                    break;

                case "METADATA":
                    // value must be JSON with url, method and jsondata. Any missing key throws,
                    // and all listeners below are skipped.
                    if (view instanceof ContactsCompletionView) {
                        ((ContactsCompletionView) view).setInputType(InputType.TYPE_CLASS_TEXT |
                                InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                        ((ContactsCompletionView) view).setTextSize(19);
                        ((ContactsCompletionView) view).allowDuplicates(false);
                        ((ContactsCompletionView) view).allowCollapse(false);

                        try {
                            JSONObject jsonMetaData = new JSONObject(value);
                            ((ContactsCompletionView) view).setUrl(jsonMetaData.getString("url"));
                            ((ContactsCompletionView) view).setMethod(jsonMetaData.getString("method"));
                            ((ContactsCompletionView) view).setJsonData(jsonMetaData.getJSONObject("jsondata"));

                            // The handler is created here on the UI thread and shared with the
                            // listeners below, so removeCallbacks can cancel a pending search.
                            final Handler handler = new Handler();
                            final Runnable runnable = new Runnable() {
                                public void run() {
                                    isTyping = false;
                                    toolbar_progress_spinner.setVisibility(View.VISIBLE);
                                    JSONObject jsonObject = ((ContactsCompletionView) view).getJsonData();

                                    // Each run replaces AdditionalGroupIds with the arrayOfValues
                                    // gathered from the widgets named by SEND_WIDGETS_VALUE. If
                                    // none are returned, the key is removed.
                                    if (((ContactsCompletionView) view).getSendOtherWidgetsValue() != null && ((ContactsCompletionView) view).getSendOtherWidgetsValue().length > 0) {
                                        try {
                                            // Get the value of other textboxes
                                            JSONObject jsonObjectNew = getSelectedInputValues(((ContactsCompletionView) view).getSendOtherWidgetsValue(), false);

                                            if (jsonObject.has("AdditionalGroupIds")) {
                                                jsonObject.remove("AdditionalGroupIds");
                                            }
                                            if (jsonObjectNew.has("arrayOfValues")) {
                                                jsonObject.put("AdditionalGroupIds", jsonObjectNew.getJSONArray("arrayOfValues"));
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }

                                    String url = ((ContactsCompletionView) view).getUrl();
                                    // The method defaults to GET when none is set.
                                    String method = ((ContactsCompletionView) view).getMethod() != null ? ((ContactsCompletionView) view).getMethod() : "GET";
                                    Uri uri = Uri.parse(url);
                                    String data = null;
                                    try {
                                        // searchQuery is joined with "?" when the URL has no query
                                        // yet, otherwise with "&". It is UTF-8 form-encoded, so
                                        // "/search" with "ann lee" becomes
                                        // "/search?searchQuery=ann+lee".
                                        if (uri.getQueryParameterNames().size() == 0) {
                                            url = url.concat("?searchQuery=").concat(URLEncoder.encode(jsonObject.getString("searchQuery"), "UTF-8"));
                                        } else {
                                            url = url.concat("&searchQuery=").concat(URLEncoder.encode(jsonObject.getString("searchQuery"), "UTF-8"));
                                        }

                                        // For POST the whole jsondata object is also sent as the
                                        // body. The query stays in the URL as well.
                                        if (method.equals("POST")) {
                                            data = jsonObject.toString();
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                    TwigmeAPI.fetch(thisActivity, url, method, data, true, new TwigmeAPI.IAPICallback() {
                                        @Override
                                        public void success(TwigmeAPI.CallResult result) {
                                            try {
                                                isPerforinOnCLickAutoSearch = false;
                                                List<SearchSuggestionModel> searchSuggestionModels = new ArrayList<>();
                                                // The expected response is data.elements[], each
                                                // element with title, subtitle, imgurl and select. A
                                                // missing field aborts the whole list, and the old
                                                // adapter stays in place.
                                                JSONObject jsonObject = new JSONObject(result.getResponseText());
                                                JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("elements");
                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    JSONObject jsonArrayObject = jsonArray.getJSONObject(i);
                                                    String title = jsonArrayObject.getString("title");
                                                    String subtitle = jsonArrayObject.getString("subtitle");
                                                    String imgurl = jsonArrayObject.getString("imgurl");
                                                    String select = jsonArrayObject.getString("select");
                                                    searchSuggestionModels.add(new SearchSuggestionModel(title, subtitle, imgurl, select));
                                                }

                                                // This keeps the last parsed response per widget id,
                                                // so later code can read the full data behind a
                                                // token.
                                                if (multiAutoCompleteTextViewMapping.containsKey(view.getId())) {
                                                    multiAutoCompleteTextViewMapping.remove(view.getId());
                                                }

                                                multiAutoCompleteTextViewMapping.put(view.getId(), jsonObject);

                                                AutoCompleteTextViewAdapter adapter = new AutoCompleteTextViewAdapter(thisActivity, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, searchSuggestionModels);
                                                ((ContactsCompletionView) view).setAdapter(adapter);
                                                ((ContactsCompletionView) view).setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
                                                if (!((ContactsCompletionView) view).isPopupShowing()) {
                                                    ((ContactsCompletionView) view).showDropDown();
                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                            // The progress spinner is hidden even when parsing
                                            // fails, because the parse error is caught above.
                                            toolbar_progress_spinner.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void failure(TwigmeAPI.CallResult result) {
                                            isPerforinOnCLickAutoSearch = false;
                                            toolbar_progress_spinner.setVisibility(View.GONE);
                                            // String concatenation turns a null failure message
                                            // into the text "null" instead of throwing.
                                            Utils.showToast(thisActivity, "" + result.getFailureMessage());
                                        }
                                    });
                                }
                            };

                            // Allow user typing
                            if (!hasPropertyOfWidget(widgetProperties, "READ_ONLY", true)) {
                                ((ContactsCompletionView) view).addTextChangedListener(new MyTextWatcher(((ContactsCompletionView) view)) {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                        String currentText = s.toString();
                                        handler.removeCallbacks(runnable);
                                        // Two or more non-blank characters are needed. Shorter
                                        // text clears the hint and stops the typing state.
                                        if (currentText.trim().length() > 1) {
                                            // The search term is the text after the last comma.
                                            // The string is reversed, cut at the first comma and
                                            // reversed back. For "Ann, Bob Le": reversed "eL boB
                                            // ,nnA", cut to "eL boB ", restored and trimmed to
                                            // "Bob Le".
                                            String lastCommaText = new StringBuilder(currentText).reverse().toString().trim();
                                            int indexOf = lastCommaText.indexOf(",");
                                            if (indexOf != -1) {
                                                lastCommaText = lastCommaText.substring(0, indexOf);
                                            }
                                            // A fragment of one character is left unreversed, but
                                            // it then fails the length check below and starts no
                                            // search.
                                            if (lastCommaText.length() > 1) {
                                                lastCommaText = new StringBuilder(lastCommaText).reverse().toString().trim();
                                            }
                                            handler.removeCallbacks(runnable);
                                            if (lastCommaText.trim().length() > 1) {
                                                try {
                                                    // The query is stored in the view's jsondata rather
                                                    // than passed along, because the shared runnable
                                                    // reads searchQuery from there when it fires.
                                                    JSONObject jsonDataObject = (getContactsCompletionParentView().getJsonData() != null ? getContactsCompletionParentView().getJsonData() : new JSONObject());
                                                    jsonDataObject.put("searchQuery", lastCommaText);
                                                    getContactsCompletionParentView().setJsonData(jsonDataObject);
                                                    handler.postDelayed(runnable, 1000);
                                                    if (!isTyping) {
                                                        isTyping = true;
                                                    }
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                        } else {
                                            ((ContactsCompletionView) view).setHint("");
                                            isTyping = false;
                                        }
                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {

                                    }
                                });
                            }

                            // When Field Take foucus Action
                            if (hasPropertyOfWidget(widgetProperties, "ON_CLICK_AUTO_SEARCH", true)) {
                                ((ContactsCompletionView) view).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                    @Override
                                    public void onFocusChange(View v, boolean hasFocus) {
                                        // On focus with an empty field, an empty-query search runs
                                        // after 1000 ms.
                                        if (hasFocus && ((ContactsCompletionView) v).getText().toString().trim().length() == 0) {
                                            try {
                                                JSONObject jsonDataObject = (((ContactsCompletionView) v).getJsonData() != null ? ((ContactsCompletionView) v).getJsonData() : new JSONObject());
                                                jsonDataObject.put("searchQuery", "");
                                                ((ContactsCompletionView) v).setJsonData(jsonDataObject);
                                                handler.postDelayed(runnable, 1000);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            }

                            if (hasPropertyOfWidget(widgetProperties, "ON_CLICK_AUTO_SEARCH", true)) {
                                ((ContactsCompletionView) view).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (((ContactsCompletionView) v).getText().toString().trim().length() == 0
                                                && !isPerforinOnCLickAutoSearch) {
                                            try {
                                                isPerforinOnCLickAutoSearch = true;
                                                try {
                                                    JSONObject jsonDataObject = (((ContactsCompletionView) v).getJsonData() != null ? ((ContactsCompletionView) v).getJsonData() : new JSONObject());
                                                    jsonDataObject.put("searchQuery", "");
                                                    ((ContactsCompletionView) v).setJsonData(jsonDataObject);
                                                    handler.postDelayed(runnable, 1000);
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                                handler.postDelayed(runnable, 1000);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            }
                        } catch (Exception ex) {
                            // Any JSON error in the metadata leaves this widget without search
                            // listeners.
                            Log.e("TwigMe", "JSON syntax error");
                            ex.printStackTrace();
                        }

                    } else if (view instanceof CustomAutoCompleteTextView) {
                        ((CustomAutoCompleteTextView) view).setThreshold(1);
                        try {
                            JSONObject jsonMetaData = new JSONObject(value);
                            // The helper carries this widget's ID and ONCLICKURL through the
                            // request. It comes back in the result, so every suggestion can fire
                            // the same on-click URL.
                            APILocalHelper apiLocalHelper = new APILocalHelper();
                            ((CustomAutoCompleteTextView) view).setUrl(jsonMetaData.getString("url"));
                            ((CustomAutoCompleteTextView) view).setMethod(jsonMetaData.getString("method"));
                            ((CustomAutoCompleteTextView) view).setJsonData(jsonMetaData.getJSONObject("jsondata"));

                            // All properties are scanned again here. If ID or ONCLICKURL appears
                            // more than once, the last one wins.
                            for (InputWidgetDataModel.WidgetProperties property : widgetProperties) {
                                String propertyName = property.getName().toUpperCase();
                                String propertyValue = property.getValue();
                                String[] propertyValues = property.getValues();
                                InputWidgetDataModel.WidgetMetadata[] propertyMetadata = property.getMetadata();

                                if (propertyName.equalsIgnoreCase("ID")) {
                                    apiLocalHelper.setOnClickId(propertyValue);
                                }

                                if (propertyName.equalsIgnoreCase("ONCLICKURL")) {
                                    apiLocalHelper.setOnClickUrl(propertyValue);
                                }
                            }

                            final Handler handler = new Handler();
                            final Runnable runnable = new Runnable() {
                                public void run() {
                                    isTyping = false;
                                    toolbar_progress_spinner.setVisibility(View.VISIBLE);
                                    JSONObject jsonObject = ((CustomAutoCompleteTextView) view).getJsonData();

                                    if (((CustomAutoCompleteTextView) view).getSendOtherWidgetsValue() != null && ((CustomAutoCompleteTextView) view).getSendOtherWidgetsValue().length > 0) {
                                        try {
                                            // Get the value of other textboxes
                                            JSONObject jsonObjectNew = getSelectedInputValues(((CustomAutoCompleteTextView) view).getSendOtherWidgetsValue(), true);

                                            // Now merge old and new together into one jsonObject
                                            JSONObject jsonObjectMerged = new JSONObject();
                                            // Keys gathered from other widgets are copied after
                                            // the widget's own jsondata, so a shared key takes the
                                            // other widget's value. The merge builds a new object,
                                            // so the stored jsondata is left unchanged.
                                            Iterator<String> keys = jsonObject.keys();
                                            Iterator<String> keysNew = jsonObjectNew.keys();

                                            while (keys.hasNext()) {
                                                String key = keys.next();
                                                jsonObjectMerged.put(key, jsonObject.get(key));
                                            }

                                            while (keysNew.hasNext()) {
                                                String key = keysNew.next();
                                                jsonObjectMerged.put(key, jsonObjectNew.get(key));
                                            }

                                            // Assaign jsonObject with merged one
                                            jsonObject = jsonObjectMerged;
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }

                                    String url = ((CustomAutoCompleteTextView) view).getUrl();
                                    String method = ((CustomAutoCompleteTextView) view).getMethod() != null ? ((CustomAutoCompleteTextView) view).getMethod() : "GET";
                                    Uri uri = Uri.parse(url);
                                    String data = null;
                                    try {
                                        if (uri.getQueryParameterNames().size() == 0) {
                                            url = url.concat("?searchQuery=").concat(URLEncoder.encode(jsonObject.getString("searchQuery"), "UTF-8"));
                                            // sendAll=true is appended whenever the key is
                                            // present, whatever its value. The focus and click
                                            // handlers add it when typing is not allowed.
                                            if (jsonObject.has("sendAll"))
                                                url = url.concat("&sendAll=true");
                                        } else {
                                            url = url.concat("&searchQuery=").concat(URLEncoder.encode(jsonObject.getString("searchQuery"), "UTF-8"));
                                            if (jsonObject.has("sendAll"))
                                                url = url.concat("&sendAll=true");
                                        }

                                        if (method.equals("POST")) {
                                            data = jsonObject.toString();
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                    TwigmeAPI.fetch(thisActivity, -1L, url, method, data, true, apiLocalHelper, new TwigmeAPI.IAPICallback() {
                                        @Override
                                        public void success(final TwigmeAPI.CallResult result) {
                                            try {
                                                // The click guard is cleared as soon as a response
                                                // arrives, and again in failure, so a later click
                                                // can start a new search.
                                                isPerforinOnCLickAutoSearch = false;
                                                List<SearchSuggestionModel> searchSuggestionModels = new ArrayList<>();
                                                JSONObject jsonObject = new JSONObject(result.getResponseText());
                                                JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("elements");
                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    JSONObject jsonArrayObject = jsonArray.getJSONObject(i);
                                                    String title = jsonArrayObject.getString("title");
                                                    String subtitle = jsonArrayObject.getString("subtitle");
                                                    String imgurl = jsonArrayObject.getString("imgurl");
                                                    String select = jsonArrayObject.getString("select");
                                                    // Without a helper in the result, suggestions carry
                                                    // no on-click data, and picking one fires no URL.
                                                    searchSuggestionModels.add(result.getApiLocalHelper() != null ? new SearchSuggestionModel(title, subtitle, imgurl, select, result.getApiLocalHelper().getOnClickUrl(), result.getApiLocalHelper().getOnClickId()) : new SearchSuggestionModel(title, subtitle, imgurl, select));
                                                }
                                                if (autoCompleteTextViewMapping.containsKey(view.getId())) {
                                                    autoCompleteTextViewMapping.remove(view.getId());
                                                }

                                                autoCompleteTextViewMapping.put(view.getId(), jsonObject);

                                                AutoCompleteTextViewAdapter adapter = new AutoCompleteTextViewAdapter(thisActivity, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, searchSuggestionModels);
                                                ((CustomAutoCompleteTextView) view).setAdapter(adapter);

                                                if (!((CustomAutoCompleteTextView) view).isPopupShowing()) {
                                                    ((CustomAutoCompleteTextView) view).showDropDown();
                                                }

                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                            toolbar_progress_spinner.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void failure(TwigmeAPI.CallResult result) {
                                            isPerforinOnCLickAutoSearch = false;
                                            toolbar_progress_spinner.setVisibility(View.GONE);
                                            Utils.showToast(thisActivity, "" + result.getFailureMessage());
                                        }
                                    });
                                }
                            };

                            ((CustomAutoCompleteTextView) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View selectedView, int i, long l) {
                                    if (adapterView.getAdapter() != null) {
                                        SearchSuggestionModel searchSuggestionModel = (SearchSuggestionModel) adapterView.getAdapter().getItem(i);
                                        String selectText = searchSuggestionModel.getSelect();
                                        ((CustomAutoCompleteTextView) view).setTag(selectText);
                                        ((CustomAutoCompleteTextView) view).setSearchSuggestionModel(searchSuggestionModel);

                                        // Both the URL and the id must be present to fire the
                                        // on-click request.
                                        if (searchSuggestionModel.getOnClickUrl() != null && searchSuggestionModel.getOnClickId() != null) {
                                            handleOnClickURL(searchSuggestionModel.getOnClickUrl(), searchSuggestionModel.getOnClickId(), selectedView);
                                        }

                                        if (tableCardsViews.size() > 0) {
                                            tableCardUpfrontWidgetChanged(view);
                                        }

                                    }
                                    handler.removeCallbacks(runnable);
                                }
                            });

                            // Allow user typing
                            if (!hasPropertyOfWidget(widgetProperties, "READ_ONLY", true)) {
                                ((CustomAutoCompleteTextView) view).addTextChangedListener(new MyTextWatcher((CustomAutoCompleteTextView) view) {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                                        // While isPerformInitialAutoSearch is false, one text
                                        // change is swallowed and the flag is set. That change is
                                        // typically the text put in by DEFAULT or saved data, so
                                        // it neither clears the selection nor starts a search.
                                        if (!getParentView().isPerformInitialAutoSearch()) {
                                            getParentView().setPerformInitialAutoSearch(true);
                                            return;
                                        }

                                        // Every later change clears the selected suggestion,
                                        // including the change made by picking a dropdown item.
                                        // AutoCompleteTextView replaces the text before it calls
                                        // the item click listener, and that listener sets the
                                        // model again.
                                        getParentView().setSearchSuggestionModel(null);

                                        // isPerformingCompletion is true while a dropdown pick
                                        // replaces the text, so a pick never starts a new search.
                                        if (getParentView().isPerformingCompletion()) { // Text set by selecting a dropdown item
                                            return;
                                        }

                                        String currentText = s.toString();
                                        handler.removeCallbacks(runnable);

                                        // At least two non-blank characters are needed to search.
                                        // The tag holds the last picked "select" value and is
                                        // cleared on any edit, so edited text is never paired with
                                        // a stale selection.
                                        if (currentText.trim().length() > 1) {
                                            try {
                                                JSONObject jsonDataObject = (getParentView().getJsonData() != null ? getParentView().getJsonData() : new JSONObject());
                                                jsonDataObject.put("searchQuery", currentText);
                                                getParentView().setJsonData(jsonDataObject);
                                                // This is a debounce. Every change cancels the
                                                // pending runnable and posts it again, so the
                                                // request goes out 1000 ms after the last qualifying
                                                // keystroke.
                                                handler.postDelayed(runnable, 1000);
                                                if (!isTyping) {
                                                    isTyping = true;
                                                }
                                                getParentView().setTag(null);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        } else {
                                            // Short text also drops the stored selection value.
                                            getParentView().setTag(null);
                                            isTyping = false;
                                        }
                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {

                                    }
                                });
                            }

                            // When Field Take foucus Action
                            if (hasPropertyOfWidget(widgetProperties, "ON_CLICK_AUTO_SEARCH", true)) {
                                ((CustomAutoCompleteTextView) view).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                    @Override
                                    public void onFocusChange(View v, boolean hasFocus) {
                                        // On focus, an empty-query search runs after 100 ms. When
                                        // typing is not allowed, sendAll is added so the URL asks
                                        // for every entry.
                                        if (hasFocus) {
                                            try {
                                                JSONObject jsonDataObject = (((CustomAutoCompleteTextView) v).getJsonData() != null ? ((CustomAutoCompleteTextView) v).getJsonData() : new JSONObject());
                                                jsonDataObject.put("searchQuery", "");
                                                if (!((CustomAutoCompleteTextView) v).isTypingAllowed()) {
                                                    jsonDataObject.put("sendAll", true);
                                                }
                                                ((CustomAutoCompleteTextView) v).setJsonData(jsonDataObject);
                                                handler.postDelayed(runnable, 100);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            }

                            if (hasPropertyOfWidget(widgetProperties, "ON_CLICK_AUTO_SEARCH", true)) {
                                ((CustomAutoCompleteTextView) view).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                            try {
                                                // The guard stops repeated clicks from queuing more
                                                // requests while one is pending. The
                                                // CustomAutoCompleteTextView search callbacks clear
                                                // it.
                                                if (!isPerforinOnCLickAutoSearch) {
                                                    isPerforinOnCLickAutoSearch = true;
                                                    try {
                                                        JSONObject jsonDataObject = (((CustomAutoCompleteTextView) v).getJsonData() != null ? ((CustomAutoCompleteTextView) v).getJsonData() : new JSONObject());
                                                        jsonDataObject.put("searchQuery", "");
                                                        if (!((CustomAutoCompleteTextView) v).isTypingAllowed()) {
                                                            jsonDataObject.put("sendAll", true);
                                                        }
                                                        ((CustomAutoCompleteTextView) v).setJsonData(jsonDataObject);
                                                        handler.postDelayed(runnable, 100);
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                    }
                                });
                            }
                        } catch (Exception ex) {
                            // Any JSON error in the metadata leaves this widget without search
                            // listeners.
                            Log.e("TwigMe", "JSON syntax error");
                            ex.printStackTrace();
                        }
                    }
                    break;

                case "RESETPASSWORDTYPE":
                    if (view instanceof Button) {
                        view.setBackgroundResource(R.drawable.button_primary_light);
                        ((Button) view).setTextColor(Utils.getAttributeColor(this, R.attr.appColorPrimary));
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The button only starts the password reset; no values are read
                                // here.
                                submitPasswordReset();
                            }
                        });
                    }
                    break;

            }
        }

        // Widgets with no DEFAULT property still take their saved value, for this childIndex and
        // table card, unless they are hidden.
        if (!valueFound && autoSavedData != null && !hasPropertyOfWidget(widgetProperties, "hidden", true)) {
            if (checkKeyExistInAutoSavedData(autoSavedData, getPropertyOfWidget(widgetProperties, "id"), childIndex)) {
                setWidgetToDefaulValues(view, getDefaultValueFromAutoSavedData(autoSavedData, getPropertyOfWidget(widgetProperties, "id"), childIndex, tableCardId), widgetProperties);
            }
        }

        // When the interaction lists showDefault ids, a widget is visible only if its label is in
        // that list. This runs last, so it overrides HIDDEN and any earlier visibility.
        if (inputWidgetDataSource.getInteractionAttributes() != null && inputWidgetDataSource.getInteractionAttributes().widgetDependency != null) {
            if (inputWidgetDataSource.getInteractionAttributes().widgetDependency.showDefault != null && inputWidgetDataSource.getInteractionAttributes().widgetDependency.showDefault.size() > 0) {
                // Widgets inside an ExpandableLinearLayout skip the whole showDefault step,
                // including the change listeners registered below.
                if (containerView instanceof ExpandableLinearLayout) {
                    return;
                }
                boolean showWidget = false;
                for (String id : inputWidgetDataSource.getInteractionAttributes().widgetDependency.showDefault) {
                    // Null ids in the showDefault list are skipped.
                    if (id == null)
                        continue;
                    String label = getPropertyOfWidget(widgetProperties, "label");
                    if (label != null && id.equals(label)) {
                        showWidget = true;
                        break;
                    }
                }

                if (showWidget) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }

                // Radio groups, check boxes and rating bars get change listeners with no URL or
                // properties while the showDefault list is in effect.
                if (view instanceof RadioGroup) {
                    setOnRadioChangeListener(view, null, null);
                } else if (view instanceof CheckBox) {
                    setOnCheckChangeListener(view, null, null);
                } else if (view instanceof RatingBar) {
                    setOnRatingChangeListener((RatingBar) view);
                }
            }
        }
    }

    /**
     * Radio group click listener method.
     *
     * @param rgView in response to clicking this radio group
     * @param onClickUrl - on-click URL
     * @param widgetProperties - widget properties.
     */
    private void setOnRadioChangeListener(final View rgView, final String onClickUrl, final InputWidgetDataModel.WidgetProperties[] widgetProperties) {
        final RadioGroupOnCheckedChangeListener rOnListener = new RadioGroupOnCheckedChangeListener(this, thisActivity, getIdOfWidget(widgetProperties), onClickUrl,
                rgView, new RadioGroupOnCheckedChangeListener.AfterOnRadioCheckChanged() {
            @Override
            public void afterOnCheckChanged(String elmVal, String url, View view, int selectedItem) {
                // Order per change: URL handling, then table card refresh, then dependent widgets.
                if (url != null) handleOnClickURL(url, elmVal, view);

                // Skipped when no widget feeds a table card.
                if (tableCardsViews.size() > 0)
                    tableCardUpfrontWidgetChanged(view);

                if (getWidgetDependency() != null) {
                    // The dependency is driven by the label text of the checked button, not by
                    // elmVal.
                    int selected = ((RadioGroup) rgView).getCheckedRadioButtonId();
                    RadioButton selectedRdoBtn = (RadioButton) ((RadioGroup) rgView).findViewById(selected);
                    performWidgetDependency(selectedRdoBtn.getText().toString(), rgView, false);
                }
            }
        });
        ((RadioGroup) rgView).setOnCheckedChangeListener(rOnListener);
    }

    /**
     * Checkbox change listener
     *
     * @param btn            checkbox View
     * @param onClickUrl     on-click URL
     * @param widgetProperties widget properties.
     */
    private void setOnCheckChangeListener(final View btn, final String onClickUrl, final InputWidgetDataModel.WidgetProperties[] widgetProperties) {
        final CheckBoxOnCheckedChangeListener cOnListener = new CheckBoxOnCheckedChangeListener(this, thisActivity,
                getIdOfWidget(widgetProperties), onClickUrl, btn, new CheckBoxOnCheckedChangeListener.AfterOnCheckBoxChanged() {
            @Override
            public void afterOnCheckChanged(String elmVal, String url, View view, boolean isChecked) {
                if (url != null) handleOnClickURL(url, elmVal, view);

                if (tableCardsViews.size() > 0)
                    tableCardUpfrontWidgetChanged(view);

                // Checkbox dependencies receive "true" or "false".
                if (getWidgetDependency() != null)
                    performWidgetDependency(String.valueOf(isChecked), view, false);
            }

            // not used for a single checkbox
            @Override
            public void afterOnCheckChanged(String elmVal, String[] url, View view, boolean isChecked) {
            }
        });
        ((CheckBox) btn).setOnCheckedChangeListener(cOnListener);
    }

    /**
     * Rating bar change listener
     *
     * @param rtBar  - rating bar View.
     */
    private void setOnRatingChangeListener(final RatingBar rtBar) {
        rtBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            // fromUser is not checked, so programmatic rating changes also update table cards and
            // dependencies.
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (tableCardsViews.size() > 0)
                    tableCardUpfrontWidgetChanged(ratingBar);

                // The rating is passed as its float text, e.g. 3.5 becomes "3.5".
                if (getWidgetDependency() != null)
                    performWidgetDependency(String.valueOf(rating), ratingBar, false);
            }
        });
    }

    private void submitPasswordReset() {
        Utils.hideKeyboard(this);
        // Only OK proceeds; dismissing the dialog submits nothing.
        if (inputWidgetDataSource.isAskForConfirmation()) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setMessage(inputWidgetDataSource.getConfirmationMessage());
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    submitActionPasswordReset();
                }
            });
            alertDialog.show();

        } else {
            submitActionPasswordReset();
        }
    }

    private void submitActionPasswordReset() {
        // Only "INPUT" is handled; any other action type does nothing.
        switch (inputWidgetDataSource.actionType) {
            case "INPUT": {
                boolean validated = isInputValid();
                if (validated) {
                    getAllInputValues(false);

                    // The progress indicator is hidden only on failure or invalid input; on
                    // success the activity finishes instead.
                    showScanProgress(true);
                    // jsonObject is one final instance shared by every submit and is sent as the
                    // request body.
                    TwigmeAPI.fetch_for_dummy_user(this, inputWidgetDataSource.actionUrl, inputWidgetDataSource.method, jsonObject.toString(), false, new TwigmeAPI.IAPICallback() {
                        @Override
                        public void success(TwigmeAPI.CallResult callResult) {

                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("result", callResult.getResponseText());

                            String jsonStr = callResult.getResponseText();

                            try {
                                JSONObject jsonWithRefresh = new JSONObject(jsonStr);
                                if (jsonWithRefresh.has("refresh")) {
                                    jsonWithRefresh.getBoolean("refresh");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // On success the app restarts at SplashActivity and this screen is
                            // closed.
                            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                            startActivity(intent);

                            finish();
                        }

                        @Override
                        public void failure(TwigmeAPI.CallResult callResult) {
                            showScanProgress(false);
                            // Concatenating with "" turns a null failure message into the text
                            // "null" instead of passing null.
                            Utils.showToast(thisActivity, "" + callResult.getFailureMessage());
                            Log.i("Interaction", "" + callResult.getFailureMessage());
                        }
                    });
                } else {
                    String msg = getInputValidationErrorMessage();
                    // Messages longer than 200 characters are cut to their first 199 before the
                    // toast.
                    if (msg.length() > 200)
                        Utils.showToast(this, msg.substring(0, 199));
                    else
                        Utils.showToast(this, msg);
                    showScanProgress(false);
                    return;
                }
                break;
            }

        }
    }

    /**
     * opens the image chooser intent to select image of files.
     *
     * @param type - type of the file.
     * @param id   - id of the clicked widget.
     */
    private void openImageIntent(final String type, String id) {

        // Determine Uri of camera image to save.
        final File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Constants.APP_NAME + File.separator);
        // mkdirs returns false both when the directory already exists and when creation fails, so
        // a false result is only logged and the flow continues.
        boolean result = root.mkdirs();
        if(!result) Log.i("INTERACTION", "Unable to create directory. Either it exists or no SD card or no permissions.");
        String fname = Utils.getUniqueImageFilename("jpg");
        File sdImageMainDirectory = new File(root, fname);
        // Kept in a field so it outlives this call. Every camera intent below gets this same URI
        // as EXTRA_OUTPUT, so whichever camera app is picked writes to this one file.
        outputFileUri = Uri.fromFile(sdImageMainDirectory);

        // Camera.
        final List<Intent> cameraIntents = new ArrayList<>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            // One explicit copy per resolved camera activity, pinned by component and package, so
            // each camera app appears as its own entry in the chooser.
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            cameraIntents.add(intent);
        }

        // Filesystem.
        final Intent galleryIntent = new Intent();
        galleryIntent.setType(type);
        // EXTRA_ALLOW_MULTIPLE exists from API 18 (JELLY_BEAN_MR2); older devices get single
        // selection only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        // Chooser of filesystem options.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");
        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));
        chooserIntent.putExtra("id", id);
        // Request code 911 is what identifies this chooser's result when it comes back to
        // onActivityResult.
        startActivityForResult(chooserIntent, 911);

    }

    // Public with a single View parameter so a layout can bind it through android:onClick.
    public void finishActivity(View v) {
        finish();
    }

    private void saveAsDraft() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.areYouSureSaveDraft));
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // true marks this submission as a draft; submit() passes false.
                        submitAction(true);
                    }
                });

        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        builder.show();

    }

    public void submit() {
        Utils.hideKeyboard(this);
        // Same confirmation rule as the password reset: without OK nothing is sent.
        if (inputWidgetDataSource.isAskForConfirmation()) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setMessage(inputWidgetDataSource.getConfirmationMessage());
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    submitAction(false);
                }
            });
            alertDialog.show();
        } else {
            submitAction(false);
        }
    }

	public void submitAction(boolean isDraft) {
		try {
			current_actionUrl = inputWidgetDataSource.actionUrl;

			if (curr_context_Usertagid != null) {
				try {
					JSONObject current_context_jsonObject_users = new JSONObject();
					current_context_jsonObject_users.put("selected", curr_context_Usertagid);
					// Uses "?" when the action URL has no query yet and "&" otherwise, so the
					// users parameter joins any existing query.
					if (Uri.parse(current_actionUrl).getQueryParameterNames().size() == 0) {
						current_actionUrl = current_actionUrl.concat("?users=").concat(current_context_jsonObject_users.toString());
					} else {
						current_actionUrl = current_actionUrl.concat("&users=").concat(current_context_jsonObject_users.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (isDraft) {
				current_actionUrl = current_actionUrl.concat(Uri.parse(current_actionUrl).getQueryParameterNames().size() == 0 ? "?draft=1" : "&draft=1");
			}
			switch (inputWidgetDataSource.actionType) {
				case "FETCH":
					break;
				case "INPUT_FETCH":
					// Drafts skip validation so incomplete forms can still be saved.
					if (!isDraft && !isInputValid()) {
						String errorMessage = getInputValidationErrorMessage();
						// Long validation messages are cut to their first 199 characters before
						// being shown.
						if (errorMessage.length() > 200) {
							Utils.showToast(this, errorMessage.substring(0, 199));
						} else {
							Utils.showToast(this, errorMessage);
						}
						return;
					}
					showScanProgress(true);
					getAllInputValues(false);
					TwigmeAPI.fetch(this, current_actionUrl, "POST", jsonObject.toString(), false,
							new TwigmeAPI.IAPICallback() {
								@Override
								public void success(TwigmeAPI.CallResult result) {
									Intent resultIntent = new Intent();
									resultIntent.putExtra("url", inputWidgetDataSource.actionUrl);
									resultIntent.putExtra("method", "POST");
									resultIntent.putExtra("jsondata", jsonObject.toString());
									resultIntent.putExtra("result", result.getResponseText());
									if (inputWidgetDataSource.isSubmitFetch()) {
										try {
											JSONObject receivedJsonObj = new JSONObject(result.getResponseText());
											if (receivedJsonObj.has("url") && receivedJsonObj.has("method")) {

												resultIntent.putExtra("submitFetch", true);
											}
										} catch (JSONException e) {
											e.printStackTrace();

										}
									}
									setResult(RESULT_OK, resultIntent);
									finish();
								}

								@Override
								public void failure(TwigmeAPI.CallResult result) {
									showScanProgress(false);
									// With the flag on, a connection timeout is reported as a
									// received request instead of an error toast.
									if (Constants.SHOW_REQUEST_IN_PROGRESS_ON_CONNECTION_TIMEOUT &&
											result.getErrorCode() == TwigmeAPI.CONNECTION_TIMEOUT_ERROR_CODE) {
										showReqestReceivedPopUp();
									} else {
										Utils.showToast(thisActivity, "" + result.getFailureMessage());
									}
								}
							});
					break;
				case "INPUT":
					if (!isDraft && !isInputValid()) {
						String errorMessage = getInputValidationErrorMessage();
						if (errorMessage.length() > 200) {
							Utils.showToast(this, errorMessage.substring(0, 199));
						} else {
							Utils.showToast(this, errorMessage);
						}
						showScanProgress(false);
						return;
					}
					// When a location must be attached on submit and is not captured yet, the
					// capture button is triggered and nothing is sent in this call.
					if(isGetLocationOnSubmit) {
						if (getLocationOnSubmitLocationCaptureWidget != null &&
								!getLocationOnSubmitLocationCaptureWidget.isLocationGotOnFormSubmit()) {
							getLocationOnSubmitLocationCaptureWidget.locationCaptureBtn.performClick();
							return;
						}
					}
					getAllInputValues(false);
					// With multiple images, one request is sent per image, each reusing the same
					// form fields.
					if (multipleApirequest) {
						try {
							final TextView tv = new TextView(this);
							tv.setText("Uploading 1 of " + multipleImages.size() + " images");
							TableRow row = new TableRow(this);
							row.setLayoutParams(new TableRow.LayoutParams());

							row.addView(tv);
							tl.addView(row);
							numImagesUpoadDownload = 0; //Initializing
							progressDialog = new ProgressDialog(this);
							progressDialog.setTitle("Uploading Images");
							progressDialog.setMessage("Please wait...");
							progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
							progressDialog.setIndeterminate(false);
							progressDialog.setProgress(numImagesUpoadDownload);
							progressDialog.setMax(multipleImages.size());
							progressDialog.setCanceledOnTouchOutside(false);
							progressDialog.setCancelable(false);
							progressDialog.show();

							// Keys must run 0..size-1 without gaps; a missing key gives null, and
							// the resulting exception is caught below and only logged.
							for (int i = 0; i < multipleImages.size(); i++) {
								JSONObject multipleImagejsonObject = multipleImages.get(i);

								if (isImageUploadWithCation) {
									jsonObject.put("media_caption", multipleImagejsonObject.get("media_caption"));
								}
								jsonObject.put("media_type", multipleImagejsonObject.get("media_type"));
								jsonObject.put("media_ext", multipleImagejsonObject.get("media_ext"));
								jsonObject.put("media_size", multipleImagejsonObject.get("media_size"));
								jsonObject.put("media", new String(multipleImagejsonObject.get("media").toString().getBytes(), "UTF-8"));
								jsonObject.put("media_compressed", multipleImagejsonObject.get("media_compressed"));

								// The shared body is turned into a string at call time, so each
								// request carries the media fields of its own image even though
								// the next iteration overwrites them.
								TwigmeAPI.fetch(this, current_actionUrl, inputWidgetDataSource.method, jsonObject.toString(), false,
										new TwigmeAPI.IAPICallback() {
											@Override
											public void success(TwigmeAPI.CallResult result) {
												// The activity finishes only after every upload has
												// reported success; a failure dismisses the dialog
												// while the other requests stay in flight.
												numImagesUpoadDownload++;
												progressDialog.setProgress(numImagesUpoadDownload);
												if (numImagesUpoadDownload == multipleImages.size()) {
													progressDialog.dismiss();
													Intent resultIntent = new Intent();
													resultIntent.putExtra("result", result.getResponseText());
													if (inputWidgetDataSource.isSubmitFetch()) {
														try {
															JSONObject receivedJsonObj = new JSONObject(result.getResponseText());
															if (receivedJsonObj.has("url") && receivedJsonObj.has("method")) {
																resultIntent.putExtra("submitFetch", true);
															}
														} catch (JSONException e) {
															e.printStackTrace();
														}
													}
													setResult(RESULT_OK, resultIntent);
													finish();
												} else {
													String msg = "Uploading " + (numImagesUpoadDownload + 1) + " of " + multipleImages.size() + " images.";
													tv.setText(msg);
												}
											}

											@Override
											public void failure(TwigmeAPI.CallResult result) {
												Utils.showToast(thisActivity, "" + result.getFailureMessage());
												Log.i("Interaction", "" + result.getFailureMessage());
												progressDialog.dismiss();
											}
										});
							}
						} catch (Exception e) {
							Log.e("INTERACTION", "" + e.getMessage());
						}
					} else {
						boolean is_rte_files_avaliable = false;
						multipleRTEImagesUpload = new HashMap<>();
						for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> entry : viewWidgetPropertiesMap.entrySet()) {
							final View view = entry.getKey();
							final Map<String, InputWidgetDataModel.WidgetProperties> widgetProperties = entry.getValue();

							if (view instanceof RTEditText) {
								RTEditText rteEditText = (RTEditText) view;
								RTFormat mRTFormat = rteEditText.getRichText(RTFormat.HTML).getFormat();
								RTHtml rteFormatter = (RTHtml) rteEditText.getRichText(mRTFormat);

								List<RTImage> rteImages = rteFormatter.getImages();
								if (rteImages.size() > 0) {
									// The flag is set before decoding, so an image that fails
									// below still diverts submission to
									// compressAndUploadRTEImages.
									is_rte_files_avaliable=true;
									for (int i = 0; i < rteImages.size(); i++) {
										try {
											// Every image is re-encoded as a JPEG at quality 100,
											// while media_ext keeps the extension reported by the
											// editor.
											Bitmap bmp = BitmapFactory.decodeFile(rteImages.get(i).getFilePath(RTFormat.HTML));

											ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
											bmp.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
											byte[] byteArray = byteArrayOutputStream.toByteArray();
											String encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);
											encoded = new String(encoded.getBytes(),"UTF-8");

											JSONObject rteFilesjsonObject = new JSONObject();

											rteFilesjsonObject.put("media_type", "image/*");
											rteFilesjsonObject.put("media_ext", rteImages.get(i).getFileExtension());
											rteFilesjsonObject.put("media_size", rteImages.get(i).getSize());
											rteFilesjsonObject.put("media", encoded);
											rteFilesjsonObject.put("media_local_path", rteImages.get(i).getFilePath(RTFormat.HTML));
											rteFilesjsonObject.put("media_remote_path", "");
											rteFilesjsonObject.put("media_name", rteImages.get(i).getFileName());
											rteFilesjsonObject.put("rte_id", widgetProperties.get("id").getValue().toString());
											// Using the current size as the key keeps keys
											// contiguous from 0, in the order images are found.
											multipleRTEImagesUpload.put(multipleRTEImagesUpload.size(), rteFilesjsonObject);

										} catch (Exception e) {

										}
									}
								}
							}
						}

						// This method sends the form itself only when no rich-text images exist;
						// otherwise the image upload path takes over.
						if (!is_rte_files_avaliable) {
							getAllInputValues(false);
							showScanProgress(true);
							// INTERACTION_TO_INTERACTION hands the collected JSON back to the
							// caller without any network request.
							if(inputWidgetDataSource.getSubmitType()!= null && inputWidgetDataSource.getSubmitType().equals("INTERACTION_TO_INTERACTION")){
								Intent resultIntent = new Intent();
								resultIntent.putExtra("tableId", inputWidgetDataSource.getTableId());
								resultIntent.putExtra("tableCardId", inputWidgetDataSource.getTableCardId());
								resultIntent.putExtra("result", jsonObject.toString());
								Log.e("TwigMe", jsonObject != null ?
										jsonObject.toString() : "result is null");
								setResult(RESULT_OK, resultIntent);
								finish();
							}else if (offlineMode && clickedCardId != null) {
								OfflineDbHelper db = null;
								try {
									db = new OfflineDbHelper(this);
									db.open();
									db.setOfflineCardInteractionData(clickedCardId, current_actionUrl,
											inputWidgetDataSource.method, jsonObject.toString());
									db.close();
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									if (db != null) db.close();
								}
								Utils.showToast(this, getResources().getString(R.string.formSubmittedInOfflineMode));
								Utils.startCardInteractionDataSynService(getApplicationContext());
								Intent resultIntent = new Intent();
								resultIntent.putExtra("offlineMode", offlineMode);
								resultIntent.putExtra("clickedCardId", clickedCardId);
								resultIntent.putExtra("tableRowID", inputWidgetDataSource.getTableId());
								if (apiContext != null)
									resultIntent.putExtra("apiContext", apiContext);
								Log.e("TwigMe", jsonObject != null ?
										jsonObject.toString() : "result is null");
								setResult(RESULT_OK, resultIntent);
								finish();
							} else {
								TwigmeAPI.fetch(this, current_actionUrl, inputWidgetDataSource.method, jsonObject.toString(), false,
										new TwigmeAPI.IAPICallback() {
											@Override
											public void success(TwigmeAPI.CallResult result) {
												// The local autosave draft is dropped only once the
												// server has accepted the form.
												AutoSaveInteractionLocal.stopAutoSave();
												AutoSaveInteractionLocal.deleteInteraction(getAutoSaveUrl());
												Intent resultIntent = new Intent();
												resultIntent.putExtra("result", result.getResponseText());
												String responseTxt = result.getResponseText();
												boolean refreshSubmitData = false;
												try {
													JSONObject receivedJsonObj = new JSONObject(responseTxt);
													// refresh defaults to false when the key is absent
													// or the response is not valid JSON.
													refreshSubmitData = (receivedJsonObj.has("refresh")) ? receivedJsonObj.getBoolean("refresh") : false;
												} catch (JSONException e) {
													e.printStackTrace();
												}
												resultIntent.putExtra("refresh", refreshSubmitData);
												try {
													JSONObject receivedJsonObj = new JSONObject(result.getResponseText());
													if (receivedJsonObj.has("data")) {
														if (receivedJsonObj.getJSONObject("data").has("otp_verify")) {
															resultIntent.putExtra("otp_verify", receivedJsonObj.getJSONObject("data").getString("otp_verify"));
														}
														// A modal popup keeps the activity open: it returns
														// before any result is set or finish is called.
														if (receivedJsonObj.getJSONObject("data").has("modalPopup")) {
															customModalDialog = new CustomModalDialog(InteractionActivity.this, receivedJsonObj.getJSONObject("data").getString("modalPopup"));
															customModalDialog.setCancelable(false);
															WindowManager.LayoutParams params = customModalDialog.getWindow().getAttributes();
															params.dimAmount = 0.75f;
															customModalDialog.getWindow().setAttributes(params);
															customModalDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
															customModalDialog.getWindow().setGravity(Gravity.CENTER);
															customModalDialog.show();
															showScanProgress(false);
															return;
														}
													}
													if (inputWidgetDataSource.isSubmitFetch()) {
														try {
															receivedJsonObj = new JSONObject(result.getResponseText());
															if (receivedJsonObj.has("url") && receivedJsonObj.has("method")) {

																resultIntent.putExtra("submitFetch", true);
															}
														} catch (JSONException e) {
															e.printStackTrace();
														}
													}
													setResult(RESULT_OK, resultIntent);
													finish();
												} catch (JSONException e) {
													e.printStackTrace();
													// The server took the form: an answer that is
													// not a JSON object still closes it.
													setResult(RESULT_OK, resultIntent);
													finish();
												}
											}

											@Override
											public void failure(TwigmeAPI.CallResult result) {
												showScanProgress(false);
												Log.i("Interaction", "" + result.getFailureMessage());
												// A timeout is treated as "request received", so the
												// draft is discarded as on success and the user is
												// told the request arrived.
												if (Constants.SHOW_REQUEST_IN_PROGRESS_ON_CONNECTION_TIMEOUT &&
														result.getErrorCode() == TwigmeAPI.CONNECTION_TIMEOUT_ERROR_CODE) {
													AutoSaveInteractionLocal.stopAutoSave();
													AutoSaveInteractionLocal.deleteInteraction(getAutoSaveUrl());
													showReqestReceivedPopUp();
												} else {
													Utils.showToast(thisActivity, "" + result.getFailureMessage());
												}

											}
										});
							}
						} else {
							compressAndUploadRTEImages();
						}
					}
					break;
			}
		} catch (Throwable thrown) {
			// rethrows any checked exception without declaring it
			throw rethrow(thrown);
		}
	}

	/**
	 * Throws {@code thrown} as it is, checked or not, without a throws clause: the caller's T is
	 * inferred as RuntimeException. The return type only lets the call site say {@code throw}.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * The dialog cannot be dismissed by back or an outside tap; OK is the only way out and
	 * finishes the activity without setting a result here.
	 */
	private void showReqestReceivedPopUp() {
		AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setCancelable(false);
		alert.setMessage(getString(R.string.requestReceived));
		alert.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		alert.show();
	}

	/**
	 * Handles dot separated (eg. "images.front_view.image_back_view) input widget's
	 * position in the output json object and returns that jsonobject
	 */
	public JSONObject getPositionJsonObject(String position, JSONObject json, View view, Map<String,
			InputWidgetDataModel.WidgetProperties> widgetPropertiesList, boolean skipInvalidation) {
		try {
			if (position.contains(".")) {
				String[] pathParts = position.split("\\.");
				// json is the object under "a" of a dotted path like "a.b": the child "b" is read
				// from it (or created), the remaining path "b" is written into it through setValue,
				// and json is returned with that child put under "b".
				JSONObject json_child = json.has(pathParts[1]) ? json.getJSONObject(pathParts[1]) : new JSONObject();
				json_child = getPositionJsonObject(position.substring(position.indexOf(".") + 1), json_child, view, widgetPropertiesList, skipInvalidation);
				json.put(pathParts[1], json_child);
				return json;
			} else {
				// A null json is replaced, so the innermost level can always receive its value.
				if (json == null) {
					json = new JSONObject();
				}
				setValue(view, widgetPropertiesList, json, skipInvalidation);

				return json;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Fills and returns the shared jsonObject from every input view; any exception is only logged,
	 * leaving whatever was already written.
	 */
	private JSONObject getAllInputValues(boolean skipInvalidation) {
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			Date date = new Date();
			// Local time is formatted, then converted to UTC in the same pattern, for example
			// "2020-01-01 05:30:00" in UTC+05:30 becomes "2020-01-01 00:00:00".
			jsonObject.put("submitDateFromApp", Utils.convertDateTimeUTC(dateFormat.format(date), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss"));
			// The saveOffline flag is only ever added here, never removed, within one activity
			// instance.
			if (offlineMode) {
				jsonObject.put("saveOffline", true);
			}
			for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> entry : viewWidgetPropertiesMap.entrySet()) {
				final View view = entry.getKey();
				final Map<String, InputWidgetDataModel.WidgetProperties> widgetProperties = entry.getValue();

				// For INTERACTION_TO_INTERACTION, autocomplete fields are written with setValue
				// directly rather than through getInputValuesForView.
				if(inputWidgetDataSource.getSubmitType()!= null && inputWidgetDataSource.getSubmitType().equals("INTERACTION_TO_INTERACTION") ) {
					if (view instanceof CustomAutoCompleteTextView) {
						setValue(view, widgetProperties, jsonObject, skipInvalidation);
						continue;
					}
				}
				getInputValuesForView(view, widgetProperties, jsonObject, skipInvalidation);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Get's the input value for a particular view and map the value as per the position specified
	 *
	 * @param v             View
	 * @param propertyMap   Widget Properties
	 * @param jsonObject    JSON Object
	 * @param fromSelected  true if value needs to have it's value set for display purpose only
	 * @return Json Object with the input widget value updated based on position in jsonObject
	 */
	public JSONObject getInputValuesForView(View v, Map<String, InputWidgetDataModel.WidgetProperties> propertyMap, JSONObject jsonObject, boolean fromSelected) {
		try {
			InputWidgetDataModel.WidgetProperties position = propertyMap.get("position");
			// For INTERACTION_TO_INTERACTION, an autocomplete value ignores any position and is
			// written at the top level under its own id.
			if (inputWidgetDataSource.getSubmitType() != null && inputWidgetDataSource.getSubmitType().equals("INTERACTION_TO_INTERACTION") && v instanceof CustomAutoCompleteTextView) {
				setValue(v, propertyMap, jsonObject, fromSelected);
			} else if (position == null || position.getValue() == null) {
				setValue(v, propertyMap, jsonObject, fromSelected);
			} else {
				String positionValue = position.getValue();
				if (positionValue.contains(".")) {
					String key = positionValue.substring(0, positionValue.indexOf("."));
					JSONObject temp;

					if (jsonObject.has(key))
						temp = jsonObject.getJSONObject(key);
					else
						temp = new JSONObject();

					JSONObject newJsonObject = getPositionJsonObject(positionValue, temp, v, propertyMap, fromSelected);

					Iterator<String> iterator = temp.keys();

					String existingKey;

					while (iterator.hasNext()) {
						existingKey = iterator.next();

						try {
							newJsonObject.put(existingKey, temp.get(existingKey));
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					// Keys already in temp are copied onto the new object after it is built, so on
					// a name clash the earlier value wins.
					jsonObject.put(key, newJsonObject);

				} else {
					JSONObject temp = null;
					if (jsonObject.has(positionValue))
						temp = jsonObject.getJSONObject(positionValue);

					if (temp == null)
						temp = new JSONObject();

					setValue(v, propertyMap, temp, fromSelected);

					// The sub-object is reused, so widgets that share a position accumulate. For
					// example, ids "a" and "b" with position "meta" give {"meta":{"a":…,"b":…}}.
					jsonObject.put(positionValue, temp);
				}
			}
		} catch (Exception jsonException) {
			Log.i("JSONEXCEPTION", jsonException.toString());
		}
		return jsonObject;
	}

	public JSONObject getSelectedInputValues(String[] selectedLists, boolean fromSelected) {
		JSONArray arrayOfValues = new JSONArray();
		final JSONObject jsonObject = new JSONObject();
		Map<String, InputWidgetDataModel.WidgetProperties> propertyMap;
		JSONObject temp;
		String key;
		Iterator<String> iterator;
		View v;
		try {
			// Every requested id scans every registered view, so the cost is ids × views. An
			// unknown id adds nothing.
			for (String id : selectedLists) {
				for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> entry : viewWidgetPropertiesMap.entrySet()) {
					v = entry.getKey();
					propertyMap = entry.getValue();

					if (propertyMap.get("id") != null && propertyMap.get("id").getValue().equals(id)) {
						InputWidgetDataModel.WidgetProperties position = propertyMap.get("position");
						if (position == null || position.getValue() == null) {
							// Without a position, a submit pass only collects
							// ContactsCompletionView selections, into the shared arrayOfValues.
							// Other widget types add nothing here.
							if (fromSelected) {
								setValue(v, propertyMap, jsonObject, fromSelected);
							} else {
								if (v instanceof ContactsCompletionView) {
									((ContactsCompletionView) v).getText().toString().trim();
									List<SearchSuggestionModel> objects = ((ContactsCompletionView) v).getObjects();
									try {
										for (SearchSuggestionModel modelObject : objects) {
											arrayOfValues.put(modelObject.getSelect());
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}

						} else {
							String positionValue = position.getValue();
							if (positionValue.contains(".")) {
								key = positionValue.substring(0, positionValue.indexOf("."));

								if (jsonObject.has(key))
									temp = jsonObject.getJSONObject(key);
								else
									temp = new JSONObject();

								// Dotted positions are always written in submit form.
								JSONObject newJsonObject = getPositionJsonObject(positionValue, temp, v, propertyMap, false);

								iterator = temp.keys();

								String existingKey;

								while (iterator.hasNext()) {
									existingKey = iterator.next();

									try {
										newJsonObject.put(existingKey, temp.get(existingKey));
									} catch (JSONException e) {
										e.printStackTrace();
									}

								}

								jsonObject.put(key, newJsonObject);

							} else {
								temp = null;
								if (jsonObject.has(positionValue))

									temp = jsonObject.getJSONObject(positionValue);

								if (temp == null)
									temp = new JSONObject();

								if (fromSelected) {
									setValue(v, propertyMap, temp, fromSelected);
								} else {

									if (v instanceof ContactsCompletionView) {
										((ContactsCompletionView) v).getText().toString().trim();
										List<SearchSuggestionModel> objects = ((ContactsCompletionView) v).getObjects();
										try {
											for (SearchSuggestionModel modelObject : objects) {
												arrayOfValues.put(modelObject.getSelect());
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

								}
								// The sub-object is stored even if nothing was written into it,
								// leaving an empty object under positionValue.
								jsonObject.put(positionValue, temp);

							}
						}

					}
				}

			}
		} catch (Exception jsonException) {
			Log.i("JSONEXCEPTION", jsonException.toString());
		}

		// Any widget value stored under "arrayOfValues" is replaced. The key is present only when
		// at least one contact was selected, holding all their selects in match order.
		if (jsonObject.has("arrayOfValues"))
			jsonObject.remove("arrayOfValues");
		if (arrayOfValues.length() > 0)
			try {
				jsonObject.put("arrayOfValues", arrayOfValues);
			} catch (Exception e) {
				e.printStackTrace();
			}

		return jsonObject;
	}

	/**
	 * Sets the value in JSON object provided for View based on widget
	 * properties
	 *
	 * @param v           Input widget
	 * @param propertyMap Properties of input widget
	 * @param jsonObject  JSON object to set the value and return for
	 *                    processing
	 * @param fromSelected  True id value needs to have it's value set for display purpose only
	 */
	public void setValue(View v, Map<String, InputWidgetDataModel.WidgetProperties> propertyMap,
						 JSONObject jsonObject, boolean fromSelected) {
		// A widget without an "id" property throws here, and the catch at the end means nothing is
		// written.
		try {

			String key = propertyMap.get("id").getValue();
			// The instanceof chain is tested in order and the first match wins. Any widget that is
			// also an EditText, CheckBox, Spinner or TextView must be tested above those branches.
			if (v instanceof RTEditText) {
				String html = ((RTEditText) v).getText(RTFormat.HTML).toString();

				// Replace local image paths with the uploaded remote paths
				RTText richText = ((RTEditText) v).getRichText(RTFormat.HTML);
				RTHtml htmlFormatRichTextData = (RTHtml) ((RTEditText) v).getRichText(richText.getFormat());
				if (htmlFormatRichTextData.getImages().size() > 0) {
					// Entries are read as get(0) through get(size - 1), so the map must be keyed
					// by consecutive integers from 0. A missing index yields null, the throw is
					// caught below, and this widget's key is not written. Each entry whose rte_id
					// equals this widget's id swaps its local image path for the remote one in the
					// HTML.
					for (int i = 0; i < multipleRTEImagesUpload.size(); i++) {
						JSONObject mediaObject = multipleRTEImagesUpload.get(i);
						if (key != null && key.equals(mediaObject.get("rte_id"))) {
							html = html.replace(mediaObject.getString("media_local_path"), mediaObject.getString("media_remote_path"));
						}
					}
				}

				jsonObject.put(key, html);
			} else if (v instanceof DynamicTableInputWidget) {
				JSONArray tableValues = ((DynamicTableInputWidget) v).getDynamicTableInputWidgetDataForSave(fromSelected);
				// Null results are stored as JSONObject.NULL so the key is present with an
				// explicit null.
				if (tableValues != null)
					jsonObject.put(key, tableValues);
				else
					jsonObject.put(key, JSONObject.NULL);

			} else if (v instanceof ScanWidget) {
				String value = ((ScanWidget) v).getScannedValue();
				if (value != null)
					jsonObject.put(key, value);
				else
					jsonObject.put(key, JSONObject.NULL);

			} else if (v instanceof UploadFileWidget) {

				// The flag is inverted relative to fromSelected.
				String value = ((UploadFileWidget) v).getFileWidgetData(!fromSelected);
				if (value != null)
					jsonObject.put(key, value);
				else
					jsonObject.put(key, JSONObject.NULL);
			} else if (v instanceof LocationCaptureWidget) {

				String value = ((LocationCaptureWidget) v).getLocationTrackWidgetData();
				if (value != null)
					jsonObject.put(key, value);
				else
					jsonObject.put(key, JSONObject.NULL);
			} else if (v instanceof FormSearchWidget) {
				JSONArray data = ((FormSearchWidget) v).getFormSearchWidgetData();
				if (data != null) {
					// The display form is the serialised string, the submit form is the array
					// itself.
					if (fromSelected)
						jsonObject.put(key, data.toString());
					else
						jsonObject.put(key, data);
				} else
					jsonObject.put(key, JSONObject.NULL);
			} else if (v instanceof ContactsCompletionView) {
				// Each selection maps to itself, e.g. "u1","u2" gives {"u1":"u1","u2":"u2"}, so
				// duplicate selections collapse to one key.
				int hash = key.hashCode();
				((ContactsCompletionView) v).getText().toString().trim();
				List<SearchSuggestionModel> objects = ((ContactsCompletionView) v).getObjects();
				JSONObject response = new JSONObject();
				try {
					JSONObject results = multiAutoCompleteTextViewMapping.get(hash);
					for (SearchSuggestionModel modelObject : objects) {
						String select = modelObject.getSelect();
						response.put(select, select);
					}
					jsonObject.put(key, response);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (v instanceof MultiChoiceListLayout) {
				InputWidgetDataModel.WidgetMetadata[] metadataArr = propertyMap.get("list")
						.getMetadata();
				JSONArray arr = new JSONArray();
				for (int indx = 0; indx < ((MultiChoiceListLayout) v).getChildCount(); indx++) {
					if (((MultiChoiceListLayout) v).getChildAt(indx) instanceof CheckBox) {
						CheckBox checkBox = ((CheckBox) ((MultiChoiceListLayout) v).getChildAt(indx));
						if (checkBox.isChecked()) {
							// Only the first metadata entry whose return object equals the
							// checkbox tag is used for each checked box.
							for (InputWidgetDataModel.WidgetMetadata meta : metadataArr) {
								if (checkBox.getTag() != null
										&& meta.getReturnObject().equals(checkBox.getTag())) {
									// -1 is the "not parsed" marker. A return object that parses
									// to -1 therefore falls through and is kept as its string.
									if (Utils.checkIsNumber(meta.getReturnObject())) {
										int i = Utils.checkIsInteger(meta.getReturnObject());
										if (i != -1) {
											arr.put(i);
											break;
										}
										double d = Utils.checkIsDouble(meta.getReturnObject());
										if (d != -1) {
											arr.put(d);
											break;
										}
										arr.put(meta.getReturnObject());
										break;
									} else {
										arr.put(meta.getReturnObject());
										break;
									}
								}
							}
						}

					}
				}
				jsonObject.put(key, arr);
			} else if (v instanceof DateTimePicker) {
				// Input text is dd-MM-yyyy HH:mm:ss and is sent as yyyy-MM-dd HH:mm:ss. Empty text
				// gives "" rather than null.
				if (((DateTimePicker) v).getText().toString().length() > 0)
					jsonObject.put(key, Utils.convertDateTimeUTC(((DateTimePicker) v).getText().toString(),
							"dd-MM-yyyy HH:mm:ss", "yyyy-MM-dd HH:mm:ss"));
				else
					jsonObject.put(key, "");
			} else if (v instanceof DatePickerCustom) {
				if (((DatePickerCustom) v).getText().toString().length() > 0)
					jsonObject.put(key, Utils.convertDateTime(((DatePickerCustom) v).getText().toString(),
							"dd-MM-yyyy", "yyyy-MM-dd"));
				else
					jsonObject.put(key, "");
			} else if (v instanceof LocalAutoComplete) {
				if (((LocalAutoComplete) v).getSearchSuggestionModel() != null
						&& ((LocalAutoComplete) v).getSearchSuggestionModel().getReturnObject() != null) {
					try {
						if (fromSelected)
							jsonObject.put(key, ((LocalAutoComplete) v).getSearchSuggestionModel().getDisplayText());
						else
							jsonObject.put(key, ((LocalAutoComplete) v).getSearchSuggestionModel().getReturnObject());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else
					jsonObject.put(key, JSONObject.NULL);
			} else if (v instanceof CustomAutoCompleteTextView) {
				int hash = key.hashCode();
				// The plain select is sent only when there is no submit type, a suggestion is
				// chosen and this is not for display. Otherwise the view's tag must match a
				// "select" in the cached results, which are keyed by the id's hashCode.
				if (inputWidgetDataSource.getSubmitType() == null
						&& ((CustomAutoCompleteTextView) v).getSearchSuggestionModel() != null && !fromSelected) {
					jsonObject.put(key, ((CustomAutoCompleteTextView) v).getSearchSuggestionModel().getSelect());
				} else {
					String tag = "";
					if (((CustomAutoCompleteTextView) v).getTag() != null)
						tag = ((CustomAutoCompleteTextView) v).getTag().toString().trim();
					try {
						JSONObject results = autoCompleteTextViewMapping.get(hash);
						if (results != null) {
							if (results.has("data")) {
								JSONObject json = results.getJSONObject("data");
								JSONArray jsonArray = json.getJSONArray("elements");
								// An empty result list falls back to the typed text.
								if (jsonArray.length() == 0) {
									jsonObject.put(key, ((CustomAutoCompleteTextView) v).getText().toString().trim());
								} else {
									boolean exists = false;
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject object = jsonArray.getJSONObject(i);
										// getString throws when a field is absent, so every
										// element needs select, title, subtitle and imgurl.
										// Otherwise the throw is caught below and the key is left
										// unwritten.
										String select = object.getString("select").trim();
										String title = object.getString("title").trim();
										String subTitle = null;
										String imgUrl = null;
										if (object.getString("subtitle") != null)
											subTitle = object.getString("subtitle").trim();
										if (object.getString("imgurl") != null)
											imgUrl = object.getString("imgurl").trim();

										if (tag.equals(select)) {
											if ((inputWidgetDataSource.getSubmitType() != null && inputWidgetDataSource.getSubmitType().equals("INTERACTION_TO_INTERACTION")) || fromSelected) {
												JSONObject suggestionJson = new JSONObject();
												suggestionJson.put("select", select);
												suggestionJson.put("title", title);
												if (subTitle != null) {
													suggestionJson.put("subtitle", subTitle);
												}
												if (imgUrl != null) {
													suggestionJson.put("imgurl", imgUrl);
												}
												jsonObject.put(key, suggestionJson.toString());
											} else {
												jsonObject.put(key, select);
											}
											exists = true;
											break;
										}
									}
									// A tag that matches no element is sent as an explicit null,
									// not as the typed text.
									if (!exists) {
										jsonObject.remove(key);
										jsonObject.put(key, JSONObject.NULL);
									}

								}


							} else {
								// Results without "data" are a single suggestion object. Without
								// "select", nothing is written for this key.
								if (results.has("select")) {
									final String select = results.getString("select").trim();
									if (tag.equals(select)) {
										if (fromSelected) {
											jsonObject.put(key, results.toString());
										} else {
											jsonObject.put(key, select);
										}

									} else {
										jsonObject.remove(key);
										jsonObject.put(key, JSONObject.NULL);
									}
								}

							}

						} else if (((CustomAutoCompleteTextView) v).getSearchSuggestionModel() != null) {
							jsonObject.put(key, ((CustomAutoCompleteTextView) v).getSearchSuggestionModel().getSelect());
						} else {
							jsonObject.put(key, ((CustomAutoCompleteTextView) v).getText().toString().trim());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (v instanceof DateTimePicker) {
				jsonObject.put(key, Utils.convertDateTimeUTC(((DateTimePicker) v).getText().toString(),
						"dd-MM-yyyy HH:mm:ss", "yyyy-MM-dd HH:mm:ss"));
			} else if (v instanceof EditText)

			{
				// 129 is TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD (1 | 128). Password text
				// is hashed untrimmed instead of being sent as is.
				if (((EditText) v).getInputType() == 129) {
					jsonObject.put(key, CryptUtils.encryptSHA512(((EditText) v).getText().toString()));
				} else {
					String val = ((EditText) v).getText().toString().trim();
					// Only the presence of NUMBERTYPE matters. With it, "12" becomes 12, "12.5"
					// becomes 12.5 and "abc" stays "abc".
					InputWidgetDataModel.WidgetProperties inputtype = propertyMap.get("NUMBERTYPE");
					if (inputtype != null) {
						if (Utils.checkIsNumber(val)) {
							int i = Utils.checkIsInteger(val);
							if (i != -1) {
								jsonObject.put(key, i);
							} else {
								double d = Utils.checkIsDouble(val);
								if (d != -1) {
									jsonObject.put(key, d);
								} else {
									jsonObject.put(key, val);
								}
							}
						} else {
							jsonObject.put(key, val);
						}
					} else {
						jsonObject.put(key, val);
					}

				}
			} else if (v instanceof CheckBox)

			{
				// Sent as the strings "true" or "false", not JSON booleans.
				jsonObject.put(key, Boolean.toString(((CheckBox) v).isChecked()));

			} else if (v instanceof RatingBar)

			{
				jsonObject.put(key, Float.toString(((RatingBar) v).getRating()));

			} else if (v instanceof DatePicker)

			{
				// getMonth is zero-based, hence the +1. Day 5 with month index 2 gives
				// "05-03-<year>". Unlike DatePickerCustom, this stays in dd-MM-yyyy.
				String date = ((DatePicker) v).getDayOfMonth() < 10 ? "0" + Integer.toString(((DatePicker) v).getDayOfMonth()) : Integer.toString(((DatePicker) v).getDayOfMonth());
				String month = (((DatePicker) v).getMonth() + 1) < 10 ? "0" + Integer.toString(((DatePicker) v).getMonth() + 1) : Integer.toString(((DatePicker) v).getMonth() + 1);
				String year = Integer.toString(((DatePicker) v).getYear());
				jsonObject.put(key, date + "-" + month + "-" + year);
			} else if (v instanceof

					RadioGroup)

			{

				// With nothing checked, the id is -1, the lookup gives null, and the throw is
				// caught, so the key stays unwritten.
				int selectedId = ((RadioGroup) v).getCheckedRadioButtonId();
				RadioButton selectedButton = (RadioButton) ((RadioGroup) v)
						.findViewById(selectedId);

				jsonObject.put(key, selectedButton.getText());

			} else if (v instanceof

					SuperSpinner)

			{
				// We assume that the SuperSpinner has return objects in it
				if (((SuperSpinner) v).getSelectedItem() != null
						&& ((SuperSpinnerModel) ((SuperSpinner) v)
						.getSelectedItem()).getReturn_obj() != null) {
					String value = ((SuperSpinnerModel) ((SuperSpinner) v)
							.getSelectedItem()).getReturn_obj();

					// Return objects are typed where possible: an integer, then a double, then a
					// boolean for "true"/"false" in any case, else the raw string.
					if (Utils.checkIsNumber(value)) {
						int i = Utils.checkIsInteger(value);
						if (i != -1)
							jsonObject.put(key, i);
						else {
							double d = Utils.checkIsDouble(value);
							if (d != -1)
								jsonObject.put(key, d);
							else
								jsonObject.put(key, value);
						}
					} else if (Utils.checkIsBoolean(value)) {
						if (value != null && value.trim().equalsIgnoreCase("true"))
							jsonObject.put(key, true);
						else
							jsonObject.put(key, false);
					} else {
						jsonObject.put(key, value);
					}

				} else
					jsonObject.put(key, JSONObject.NULL);

			} else if (v instanceof

					Spinner)

			{

				jsonObject.put(key, ((Spinner) v).getSelectedItem().toString());

			}

			else if (v instanceof

					TimePicker)

			{
				// Hour and minute are zero-padded and seconds are always "00", so 9:05 gives
				// "09:05:00".
				String hour = ((TimePicker) v).getCurrentHour() < 10 ? "0"
						+ Integer.toString(((TimePicker) v).getCurrentHour())
						: Integer.toString(((TimePicker) v).getCurrentHour());
				String min = ((TimePicker) v).getCurrentMinute() < 10 ? "0"
						+ Integer.toString(((TimePicker) v).getCurrentMinute())
						: Integer.toString(((TimePicker) v).getCurrentMinute());
				String sec = "00";
				jsonObject.put(key, hour + ":" + min + ":" + sec);

			} else if (v instanceof
					AssetPickerView) {
				jsonObject.put(key, ((AssetPickerView) v)
						.getCurrentSelectedImageName());

			} else if (v instanceof CustomProgressSlider) {
				jsonObject.put(key, ((CustomProgressSlider) v).getValue());

			} else if (v instanceof TextView) {
				// The exact-class check skips TextView subclasses that reach this branch.
				if (v.getClass() == TextView.class && key != null) {
					jsonObject.put(key, ((TextView) v).getText().toString());
				}
			}

		} catch (
				Exception e)

		{
			Log.i("JSONEXCEPTION", e.toString());
		}
	}

	@SuppressWarnings("unchecked")
	public boolean isInputValid() {
		// Validation stops at the first invalid widget. Because of map order, which one is hit
		// first is unspecified.
		boolean isValid = true;

		for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> entry : viewWidgetPropertiesMap
				.entrySet()) {
			View v = entry.getKey();
			Map<String, InputWidgetDataModel.WidgetProperties> propertyMap = entry.getValue();
			if (v instanceof DynamicTableInputWidget) {
				for (DynamicTableInputWidget.TableRowsWidgetsAndOperation rowInfo : ((DynamicTableInputWidget) v)
						.getTableRowsWidgetsAndOperationArrLst()) {
					for (int indx = 0; indx < rowInfo.getRowViews().size(); indx++) {
						// Row views and row properties are parallel lists matched by index.
						View widget = rowInfo.getRowViews().get(indx);
						Map<String, InputWidgetDataModel.WidgetProperties> props = rowInfo
								.getRowWidgetProperties().get(indx);
						isValid = isWidgetValid(widget, props);
						if (!isValid)
							return isValid;
					}

				}
			} else {
				isValid = isWidgetValid(v, propertyMap);
			}
			if (!isValid)
				break;
		}

		return isValid;
	}

    public boolean isWidgetValid(View view,
                                 Map<String, InputWidgetDataModel.WidgetProperties> widgetProperties)
    {
        EditText editText = null;
        boolean isValid = true, isRequiredProp = true;
        if (view instanceof EditText) {
            editText = (EditText) view;
            editText.setError(null);
        }
        // "required" defaults to true here. Only an explicit "false" clears it, so a missing key
        // still counts as required for the pattern check below.
        if (widgetProperties.get("required") != null && widgetProperties.get("required").getValue().toString().equals("false"))
            isRequiredProp = false;
        if (view instanceof LocalAutoComplete) {
            // Free text typed into an autocomplete is rejected when "required" is not explicitly
            // "true", there is no "pattern", and no suggestion was picked. An empty field passes
            // this check.
            if (((widgetProperties.get(("required")) == null) || (widgetProperties.get(("required")) != null && !widgetProperties.get(("required")).getValue().toString().equals("true"))) &&
                    (widgetProperties.get("pattern") == null) && ((LocalAutoComplete) view).getSearchSuggestionModel() == null &&
                    ((LocalAutoComplete) view).getText().toString().trim().length() > 0)
                return false;
        }
        if (widgetProperties.get("pattern") != null) {
            String pattern = widgetProperties.get("pattern").getValue();
            // A rich text editor that has a pattern returns valid at once. It skips the required
            // and range checks.
            if (view instanceof RTEditText)
                return true;
            // The pattern is tested when the field counts as required, or when it has text. An
            // optional empty field skips the pattern.
            if (editText != null && ((isRequiredProp||(editText.getText().toString().length() > 0 && !isRequiredProp))) && (!Pattern.matches(pattern, editText.getText().toString())))
                return false;
        }
        // The emptiness checks below run only when "required" is exactly "true". A missing key
        // does not trigger them.
        if (widgetProperties.get("required") != null && widgetProperties.get("required").getValue().toString().equals("true")) {
            if (view instanceof LocalAutoComplete) {
                if (((LocalAutoComplete) view).getSearchSuggestionModel() == null)
                    return false;
            } else if (editText != null) {
                if (editText.getText().toString().length() == 0)
                    return false;
            }
            else if (view instanceof RatingBar) {
                // The rating is truncated to an int, so 0.5 stars counts as no rating.
                if ((int) ((RatingBar) view).getRating() == 0)
                    return false;
            }
            else if (view instanceof ScanWidget) {
                if (((ScanWidget) view).getScannedValue().trim().length() == 0)
                    return false;
            }
            else if (view instanceof UploadFileWidget) {
                if (((UploadFileWidget) view).getFileWidgetData(false) == null)
                    return false;
            }
            else if (view instanceof LocationCaptureWidget) {
                // Location is only demanded now when it is not captured at submit time.
                if (!((LocationCaptureWidget) view).isGetLocationOnSubmit() && ((LocationCaptureWidget) view).getLocationTrackWidgetData() == null)
                    return false;
            }
            else if (view instanceof FormSearchWidget) {
                ((FormSearchWidget) view).getFormSearchTextView().setError(null);
                if (((FormSearchWidget) view).getFormSearchWidgetData() == null)
                    return false;
            }
            else if (view instanceof DateTimePicker) {
                if (((DateTimePicker) view).getText().toString().trim().length() == 0)
                    return false;
            }
            else if (view instanceof TimePicker) {
                // Any hour of 0 counts as unset, so a time from 00:00 to 00:59 fails.
                if (((TimePicker) view).getCurrentHour() == 0)
                    return false;
            }
        }
        // Range checks apply only to text fields holding a number. Non-numeric text skips them.
        // Both bounds are inclusive: with min 1 and max 10, the value 10 passes and 0.5 fails.
        if (((widgetProperties.get("min_val") != null) || (widgetProperties.get("max_val") != null)) && (editText != null)) {
            String editTextVal = editText.getText().toString().trim();
            if (Utils.checkIsNumber(editTextVal)) {
                double enteredTaskInputVal = Double.parseDouble(editTextVal);
                try {
                    // The 0.0 defaults are never compared. Each test below first checks that its
                    // bound key is present, so a missing bound means unbounded.
                    double minVal = widgetProperties.get("min_val") != null ? Double.parseDouble(widgetProperties.get("min_val").getValue()) : 0.0,
                            maxVal = widgetProperties.get("max_val") != null ? Double.parseDouble(widgetProperties.get("max_val").getValue()) : 0.0;
                    if ((widgetProperties.get("min_val") != null) && (widgetProperties.get("max_val") != null) &&
                            ((enteredTaskInputVal < minVal) || (enteredTaskInputVal > maxVal)))
                        return false;
                    if ((widgetProperties.get("min_val") != null) && (widgetProperties.get("max_val") == null) && (enteredTaskInputVal < minVal))
                        return false;
                    if ((widgetProperties.get("min_val") == null) && (widgetProperties.get("max_val") != null) && (enteredTaskInputVal > maxVal))
                        return false;
                } catch (Exception e) {
                    // If a bound fails to parse, a toast is shown and the field is treated as
                    // valid.
                    e.printStackTrace();
                    Utils.showToast(InteractionActivity.this, null);
                }
            }
        }
        // Reaching here means every applicable check passed. isValid is never cleared.
        return isValid;
    }

    /**
     * Joins the messages from all registered views, each prefixed with a newline. It returns ""
     * when there is nothing to report. The order follows HashMap iteration, so it is unspecified.
     */
    public String getInputValidationErrorMessage() {
        String errorSummary = "";
        for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> entry : viewWidgetPropertiesMap.entrySet()) {
            View viewInScrollView = entry.getKey();
            Map<String, InputWidgetDataModel.WidgetProperties> widgetProperties = entry.getValue();
            // A table widget is validated cell by cell. Row views and row properties are paired by
            // index, so both lists must stay the same length.
            if (viewInScrollView instanceof DynamicTableInputWidget) {
                List<DynamicTableInputWidget.TableRowsWidgetsAndOperation> tableRowsWidgetsAndOperationArrLst =
                        ((DynamicTableInputWidget) viewInScrollView).getTableRowsWidgetsAndOperationArrLst();
                for (int rowIndex = 0; rowIndex < tableRowsWidgetsAndOperationArrLst.size(); rowIndex++) {
                    DynamicTableInputWidget.TableRowsWidgetsAndOperation tableRow = tableRowsWidgetsAndOperationArrLst.get(rowIndex);
                    for (int i = 0; i < tableRow.getRowViews().size(); i++) {
                        String errorMsg = getInputValidationErrorMessageForEachView(tableRow.getRowViews().get(i),
                                tableRow.getRowWidgetProperties().get(i));
                        if (errorMsg != null && errorMsg.length() > 0)
                            errorSummary += "\n" + errorMsg;
                    }
                }
            }
            else {
                String errorMsg = getInputValidationErrorMessageForEachView(viewInScrollView,
                        widgetProperties);
                if (errorMsg != null && errorMsg.length() > 0)
                    errorSummary += "\n" + getInputValidationErrorMessageForEachView(viewInScrollView, widgetProperties);
            }
        }
        return errorSummary;
    }

    /**
     * Besides the free-text autocomplete case, a view yields a message only if its properties
     * carry an "error" text. Without one, the view reports nothing even when isWidgetValid fails.
     */
    public String getInputValidationErrorMessageForEachView(View view,
                                                            Map<String, InputWidgetDataModel.WidgetProperties> widgetProperties) {
        EditText editText = null;
        boolean isRequiredProp = true;
        // Duplicate suppression uses contains on this local string, so it only dedupes within one
        // view. The same text can appear once per view in the summary.
        String errorMessage = "";
        if (view instanceof EditText)
            editText = (EditText) view;
        if (widgetProperties.get("required") != null && widgetProperties.get("required").getValue().toString().equals("false"))
            isRequiredProp = false;
        if (view instanceof LocalAutoComplete) {
            if (((widgetProperties.get(("required")) == null) || (widgetProperties.get(("required")) != null && !widgetProperties.get(("required")).getValue().toString().equals("true"))) &&
                    (widgetProperties.get("pattern") == null) && ((LocalAutoComplete) view).getSearchSuggestionModel() == null &&
                    ((LocalAutoComplete) view).getText().toString().trim().length() > 0) {
                ((LocalAutoComplete) view).setError(getResources().getString(R.string.invalid_local_auto_complete_value));
                if (!errorMessage.contains(getResources().getString(R.string.invalid_local_auto_complete_value)))
                    errorMessage += "\n" + getResources().getString(R.string.invalid_local_auto_complete_value) + "\n";
            }
        }
        // The same configured error text is reused for every failure kind on this view: pattern,
        // required and range.
        if (widgetProperties.get("error") != null) {
            if (view instanceof LocalAutoComplete) {
                // Typed text with no picked suggestion gets the built-in message. A completely
                // empty autocomplete gets the configured error instead.
                if (((LocalAutoComplete) view).getSearchSuggestionModel() == null && ((LocalAutoComplete) view).getText().toString().length() > 0) {
                    ((LocalAutoComplete) view).setError(getResources().getString(R.string.invalid_local_auto_complete_value));
                    if (!errorMessage.contains(getResources().getString(R.string.invalid_local_auto_complete_value)))
                        errorMessage += "\n" + getResources().getString(R.string.invalid_local_auto_complete_value) + "\n";
                }
                else if (((LocalAutoComplete) view).getSearchSuggestionModel() == null) {
                    ((LocalAutoComplete) view).setError(widgetProperties.get("error").getValue().toString());
                    if (!errorMessage.contains(widgetProperties.get("error").getValue().toString()))
                        errorMessage += "\n" + widgetProperties.get("error").getValue().toString() + "\n";
                }
            }
            else if (view instanceof EditText) {
                // editText is non-null in this branch because the view is an EditText. The pattern
                // rule matches isWidgetValid: it is skipped only for an optional empty field.
                if (widgetProperties.get("pattern") != null && ((isRequiredProp||(editText.getText().toString().length() > 0 && !isRequiredProp))) && (!Pattern.matches(widgetProperties.get("pattern").getValue(), ((EditText) view).getText().toString()))) {
                    if (!errorMessage.contains(widgetProperties.get("error").getValue().toString()))
                        errorMessage += "\n" + widgetProperties.get("error").getValue().toString() + "\n";
                    editText.setError(widgetProperties.get("error").getValue().toString());
                }
                // An empty required field is checked separately from the pattern. contains keeps
                // the shared error text from being appended twice.
                if (widgetProperties.get("required") != null && widgetProperties.get("required").getValue().toString().equals("true") && editText != null && editText.getText().toString().length() == 0) {
                    if (!errorMessage.contains(widgetProperties.get("error").getValue().toString()))
                        errorMessage += "\n" + widgetProperties.get("error").getValue().toString() + "\n";
                    editText.setError(widgetProperties.get("error").getValue().toString());
                }
                if (((widgetProperties.get("min_val") != null) || (widgetProperties.get("max_val") != null)) && (editText != null)) {
                    String editTextVal = editText.getText().toString().trim();
                    if (Utils.checkIsNumber(editTextVal)) {
                        double enteredTaskInputVal = Double.parseDouble(editTextVal);
                        try {
                            // As in isWidgetValid, a missing bound means unbounded, and equal
                            // values pass.
                            double minVal = widgetProperties.get("min_val") != null ? Double.parseDouble(widgetProperties.get("min_val").getValue()) : 0.0,
                                    maxVal = widgetProperties.get("max_val") != null ? Double.parseDouble(widgetProperties.get("max_val").getValue()) : 0.0;
                            boolean inRange = true;
                            if ((widgetProperties.get("min_val") != null) && (widgetProperties.get("max_val") != null) &&
                                    ((enteredTaskInputVal < minVal) || (enteredTaskInputVal > maxVal)))
                                inRange = false;
                            if ((widgetProperties.get("min_val") != null) && (widgetProperties.get("max_val") == null) && (enteredTaskInputVal < minVal))
                                inRange = false;
                            if ((widgetProperties.get("min_val") == null) && (widgetProperties.get("max_val") != null) && (enteredTaskInputVal > maxVal))
                                inRange = false;
                            if (!inRange){
                                if (!errorMessage.contains(widgetProperties.get("error").getValue().toString()))
                                    errorMessage += "\n" + widgetProperties.get("error").getValue().toString() + "\n";
                                editText.setError(widgetProperties.get("error").getValue().toString());
                            }
                        } catch (Exception e) {
                            // If a bound is unparsable, a toast is shown and no range message is
                            // added.
                            e.printStackTrace();
                            Utils.showToast(InteractionActivity.this, null);
                        }
                    }
                }
            }
            else if (view instanceof RatingBar) {
                // Widgets from here on only add to the summary. Apart from the form search field,
                // none gets an inline setError.
                if ((int) ((RatingBar) view).getRating() == 0 && !errorMessage.contains(widgetProperties.get("error").getValue().toString()))
                    errorMessage += "\n" + widgetProperties.get("error").getValue().toString() + "\n";
            }
            else if (view instanceof ScanWidget) {
                if (((ScanWidget) view).getScannedValue().trim().length() == 0 && !errorMessage.contains(widgetProperties.get("error").getValue().toString()))
                    errorMessage += "\n" + widgetProperties.get("error").getValue().toString() + "\n";
            }
            else if (view instanceof UploadFileWidget) {
                if (((UploadFileWidget) view).getFileWidgetData(false) == null && !errorMessage.contains(widgetProperties.get("error").getValue().toString()))
                    errorMessage += "\n" + widgetProperties.get("error").getValue().toString() + "\n";
            }
            else if (view instanceof LocationCaptureWidget) {
                // Location is flagged only when it is not captured on submit.
                if (!((LocationCaptureWidget) view).isGetLocationOnSubmit() && ((LocationCaptureWidget) view).getLocationTrackWidgetData() == null) {
                    if (!errorMessage.contains(widgetProperties.get("error").getValue().toString()))
                        errorMessage += "\n" + widgetProperties.get("error").getValue().toString() + "\n";
                }
            }
            else if (view instanceof FormSearchWidget) {
                if (((FormSearchWidget) view).getFormSearchWidgetData() == null && !errorMessage.contains(widgetProperties.get("error").getValue().toString())) {
                    errorMessage += "\n" + widgetProperties.get("error").getValue().toString() + "\n";
                    ((FormSearchWidget) view).getFormSearchTextView().setError(widgetProperties.get("error").getValue().toString());
                }
            }
            else if (view instanceof DateTimePicker) {
                if (((DateTimePicker) view).getText().toString().trim().length() == 0) {
                    if (!errorMessage.contains(widgetProperties.get("error").getValue().toString()))
                        errorMessage += "\n" + widgetProperties.get("error").getValue().toString() + "\n";
                }
            }
            else if (view instanceof TimePicker) {
                if (((TimePicker) view).getCurrentHour() == 0) {
                    if (!errorMessage.contains(widgetProperties.get("error").getValue().toString()))
                        errorMessage += "\n" + widgetProperties.get("error").getValue().toString() + "\n";
                }
            }
        }
        return errorMessage;
    }

    /**
     * Dispatches on requestCode. The 2xx codes come back from permission screens (extra "result"
     * tells whether access was granted). The 9xx codes come back from pickers and scanners, and 2
     * comes back from the camera. IOException and JSONException are caught once around the whole
     * switch and only logged. Any other exception propagates.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        try {

            switch (requestCode) {
                // Contact permission result. Only a granted result opens the contact picker, whose
                // answer arrives as 923.
                case Constants.PERMISSION_REQUEST_READ_CONTACTS: {
                    if (Activity.RESULT_OK == resultCode && intent.getBooleanExtra("result", false)) {
                        startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 923);
                    }
                    break;
                }
                // Location permission result. Tracking starts only when the result is OK and
                // access was granted.
                case Constants.PERMISSION_REQUEST_LOCATION_SAVE: {
                    if (resultCode == Activity.RESULT_OK) {
                        if (intent.getBooleanExtra("result", false)) {
                            initLocationTrack();
                        }
                    }
                    break;
                }
                // Audio permission result. The recording is named from the current time in the
                // pattern day_month_year_hour_minute_second_AM/PM.
                case Constants.PERMISSION_REQUEST_AUDIO_RECORD: {
                    if (Activity.RESULT_OK == resultCode) {
                        if (intent.getBooleanExtra("result", false)) {
                            Utils.recordAudio(this, Utils.getDateTimeAsString(false, "dd_MMM_yyyy_hh_mm_ss_a"), rootLayout, false);
                        }
                    }
                    break;
                }
                // Scanner result. The value goes to the scan widget that launched the scan. When
                // no scan widget is recorded, the value is dropped.
                case 913: {
                    if (resultCode == Activity.RESULT_OK) {
                        String scannedValue = intent.getStringExtra("scannedValue");

                        if (currentClickedScanWidget != null) {
                            currentClickedScanWidget.setScanValueText(scannedValue);
                        }

                    }
                    break;
                }
                // Contact picker result. Finds the field that opened the picker, collects phone
                // numbers and/or emails of the chosen contact according to the field's
                // "contacttype", and fills the field directly or through a choice dialog.
                case 923: {
                    if (resultCode == Activity.RESULT_OK) {
                        // Without a "contacttype" property both phones and emails are collected.
                        String contactType = "ALL";
                        View contactWidget = null;

                        for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> objectWidgetEntry : viewWidgetPropertiesMap.entrySet()) {
                            View widgetObject = objectWidgetEntry.getKey();

                            // Widgets store hashCode(id) as their view id, so the comparison goes
                            // through hashCode. The null check must come before hashCode() is
                            // called.
                            if (currentContactPickerClickedId == null || widgetObject.getId() != currentContactPickerClickedId.hashCode()) {
                                continue;
                            }

                            // Only a CustomEditText can receive the value. If the matching view
                            // has another type, contactWidget stays null and the values found
                            // below are never written anywhere.
                            if (widgetObject instanceof CustomEditText) {
                                ((CustomEditText) widgetObject).setText("");
                                // set edit text cursor to last position
                                ((CustomEditText) widgetObject).setSelection(((CustomEditText) widgetObject).getText().length());
                                ((CustomEditText) widgetObject).requestFocus();

                                // Cleared as soon as the target is found. The dialog and
                                // single-value paths below clear it again after writing.
                                currentContactPickerClickedId = null;

                                // The type is upper-cased, so "phone", "Phone" and "PHONE" all
                                // behave the same in the startsWith checks below.
                                if (objectWidgetEntry.getValue().get("contacttype") != null) {
                                    contactType = objectWidgetEntry.getValue().get("contacttype").getValue().toString().toUpperCase();
                                }
                                contactWidget = widgetObject;
                            }
                            // Stop at the widget that opened the contact picker
                            break;
                        }

                        // get the field values whether they are emails or phone numbers
                        Cursor cursor = managedQuery(intent.getData(), null, null, null, null);
                        ArrayList<String> contactValues = new ArrayList<>();
                        // Each row is one picked contact. Phone and email rows are looked up
                        // separately through the contact's _id.
                        while (cursor.moveToNext()) {
                            // The display name is read but not used.
                            cursor.getString(cursor.getColumnIndex("display_name"));
                            String contactId = cursor.getString(cursor.getColumnIndex("_id"));
                            // has_phone_number is read as a string and parsed. Exactly 1 means the
                            // contact has numbers. The phone table is only queried in that case.
                            boolean hasPhone = Integer.parseInt(cursor.getString(cursor.getColumnIndex("has_phone_number"))) == 1;

                            // startsWith lets any type that begins with ALL or PHONE, such as
                            // "PHONE_MOBILE", match this branch.
                            if (hasPhone && (contactType.startsWith("ALL") || contactType.startsWith("PHONE"))) {
                                // Phone rows are filtered by contact_id through a bound argument
                                // rather than string concatenation.
                                Cursor phoneCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                        null, "contact_id = ?", new String[]{contactId}, null);
                                while (phoneCursor.moveToNext()) {
                                    String phone = phoneCursor.getString(phoneCursor.getColumnIndex("data1"));
                                    // Blank entries are skipped so they never show up as choices.
                                    if (phone.trim().length() != 0) {
                                        // All whitespace is stripped. For example, "+1 555 0100"
                                        // becomes "+15550100", and two spellings that differ only
                                        // in spacing collapse into one entry in the de-duplication
                                        // step below.
                                        contactValues.add(phone.replaceAll("\\s+", ""));
                                    }
                                }
                                // Each inner cursor is closed once per contact row. The outer
                                // cursor comes from managedQuery, so the activity manages its
                                // lifecycle.
                                phoneCursor.close();
                            }

                            // Emails do not depend on has_phone_number and are queried for ALL and
                            // EMAIL types. Emails keep their spacing.
                            if (contactType.startsWith("ALL") || contactType.startsWith("EMAIL")) {
                                Cursor emailCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                                        null, "contact_id = ?", new String[]{contactId}, null);
                                while (emailCursor.moveToNext()) {
                                    String email = emailCursor.getString(emailCursor.getColumnIndex("data1"));
                                    if (email.trim().length() != 0) {
                                        contactValues.add(email);
                                    }
                                }
                                emailCursor.close();
                            }
                        }

                        // remove duplicates
                        HashSet<String> uniqueValues = new HashSet<>();
                        // A HashSet drops duplicates but also drops the original order, so the
                        // dialog list order is not the order of the contact's entries.
                        uniqueValues.addAll(contactValues);
                        contactValues.clear();
                        contactValues.addAll(uniqueValues);

                        // With nothing found, a type-specific toast is shown, followed by a second
                        // toast that asks for manual entry. The field stays empty because it was
                        // cleared above.
                        if (contactValues.size() == 0) {
                            if (contactType.startsWith("ALL")) {
                                Utils.showToast(getApplicationContext(), "Selected contact doesn't have any phone or email");
                            } else if (contactType.startsWith("PHONE")) {
                                Utils.showToast(getApplicationContext(), "Selected contact doesn't have any phone");
                            } else if (contactType.startsWith("EMAIL")) {
                                Utils.showToast(getApplicationContext(), "Selected contact doesn't have any email");
                            }
                            Utils.showToast(getApplicationContext(), "Please enter manually");
                        } else if (contactValues.size() == 1) {
                            if (contactWidget != null && contactWidget instanceof CustomEditText) {
                                ((CustomEditText) contactWidget).setText(contactValues.get(0));
                                ((CustomEditText) contactWidget).setSelection(((CustomEditText) contactWidget).getText().length());
                                ((CustomEditText) contactWidget).requestFocus();
                                currentContactPickerClickedId = null;
                            }
                        } else {
                            // With two or more values the user picks one. Cancel dismisses the
                            // dialog and leaves the field as it was cleared.
                            AlertDialog.Builder contactDialog = new AlertDialog.Builder(this);
                            contactDialog.setTitle("Please select");
                            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);
                            for (int i = 0; i < contactValues.size(); i++) {
                                arrayAdapter.add(contactValues.get(i));
                            }
                            contactDialog.setNegativeButton("cancel",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            // A final copy is needed because the anonymous listener cannot capture
                            // the reassigned local contactWidget.
                            final View selectedWidget = contactWidget;
                            contactDialog.setAdapter(arrayAdapter,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // which is the position in the adapter, which matches
                                            // the order of contactValues.
                                            String item = arrayAdapter.getItem(which);
                                            if (selectedWidget != null && selectedWidget instanceof CustomEditText) {
                                                ((CustomEditText) selectedWidget).setText(item);
                                                ((CustomEditText) selectedWidget).setSelection(((CustomEditText) selectedWidget).getText().length());
                                                ((CustomEditText) selectedWidget).requestFocus();
                                                currentContactPickerClickedId = null;
                                            }
                                        }
                                    });
                            contactDialog.show();
                        }
                    }
                    break;
                }
                // Tag scan result. It records zviceid under the widget's id, adds a "Tag ID" row
                // and marks the widget as done.
                case 912: {
                    if (resultCode == Activity.RESULT_OK) {
                        String zviceId = intent.getStringExtra("zviceid");
                        String id = intent.getStringExtra("id");
                        // In org.json, putting a null value removes the key. A result without
                        // "zviceid" therefore clears any earlier tag for this id and skips the UI
                        // update below.
                        jsonObject.put(id, zviceId);

                        if (zviceId != null) {
                            TextView textViewTagId = new TextView(this);
                            textViewTagId.setText("Tag ID: " + zviceId);

                            TableRow rowTagId = new TableRow(this);
                            rowTagId.setLayoutParams(new TableRow.LayoutParams());
                            rowTagId.addView(textViewTagId);
                            // A new row is appended for every result, so scanning twice shows two
                            // Tag ID rows.
                            tl.addView(rowTagId);

                            for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> objectWidgetEntry : viewWidgetPropertiesMap.entrySet()) {
                                Map<String, InputWidgetDataModel.WidgetProperties> widgetProperties = objectWidgetEntry.getValue();

                                // Here the widget is matched by its "id" property value, not by
                                // view id hashCode.
                                if (widgetProperties.get("id") != null && widgetProperties.get("id").getValue().toString().equals(id)) {
                                    View widgetObject = objectWidgetEntry.getKey();
                                    widgetObject.setBackgroundResource(R.drawable.button_primary);

                                    if (widgetObject instanceof Button) {
                                        ((Button) widgetObject).setTextColor(ContextCompat.getColor(thisActivity, R.color.md_white_1000));
                                        // Any existing tick is removed before one is appended, so
                                        // repeated marking keeps a single tick. For example,
                                        // "Scan" becomes "Scan <tick>", and marking it again still
                                        // gives "Scan <tick>".
                                        String tickedText = ((Button) widgetObject).getText().toString().replace(getString(R.string.tick), "").trim() + " " + getString(R.string.tick);
                                        ((Button) widgetObject).setText(tickedText);
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                // Storage or camera permission result for images. When granted, the image chooser
                // opens with the requested type and widget id. When denied or cancelled, the
                // current upload widget is reset.
                case Constants.PERMISSION_REQUEST_CAMERA: {
                    if (resultCode == Activity.RESULT_OK) {
                        if (intent.getBooleanExtra("result", false)) {
                            openImageIntent(intent.getStringExtra("type"), intent.getStringExtra("id"));
                        } else {
                            checkAndResetCurrentFilePickerWidget();
                        }
                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        checkAndResetCurrentFilePickerWidget();
                    }
                    break;
                }
                // Storage permission result for files. The "RTEDownload" type starts an image
                // download instead of opening the picker.
                case Constants.PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE_FILE_PICK: {
                    if (resultCode == Activity.RESULT_OK) {
                        if (intent.getBooleanExtra("result", false)) {
                            if (intent.hasExtra("type") && intent.getStringExtra("type").equals("RTEDownload")) {
                                new DownloadRTEImageFileFromUrl(this).execute("");
                            } else {
                                openFilePickerIntent("*/*");
                            }
                        } else {
                            checkAndResetCurrentFilePickerWidget();
                        }
                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        checkAndResetCurrentFilePickerWidget();
                    }
                    break;
                }
                // Image pick result. It covers camera capture, crop, a single gallery image with
                // optional caption, and a multi-select through ClipData. Every path can lead to
                // the size-selection dialog when compression is on.
                case 911: {
                    if (resultCode == Activity.RESULT_OK) {

                        // The previous single-image preview and caption are torn down first. The
                        // holder is then rebuilt with the new image further down.
                        if (linImgWithCaption != null) {
                            if (isImageUploadWithCation) {
                                edtImgCaption.setText("");
                            }
                            linImgWithCaption.removeAllViews();
                            thumbnailImageViewTableRow.removeView(linImgWithCaption);


                        }

                        Bitmap selectedImage = null;
                        String encodedImage = null;
                        String fileName = "";
                        String fileSize = null;
                        String mime = null;
                        String imageEx = null;


                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

                        int imageSize = 0;

                        try {
                            // The preference is stored as a string. Its value is in kilobytes and
                            // is also used as the thumbnail edge in pixels. A value that does not
                            // parse is rewritten as "200" with a synchronous commit and then read
                            // again, so imageSize is 200 in that case.
                            imageSize = Integer.parseInt(sp.getString("mediaImageSize", "200"));
                        } catch (Exception e) {
                            SharedPreferences.Editor sf = sp.edit();
                            sf.putString("mediaImageSize", "200");
                            sf.commit();
                            imageSize = Integer.parseInt(sp.getString("mediaImageSize", "200"));
                        }
                        // Reset on every result so a "false" from an earlier FileInput
                        // configuration does not carry over. Only the exact string "false" turns
                        // compression off.
                        compress = true;


                        for (Map.Entry<String, Map<String, InputWidgetDataModel.WidgetProperties>> objectWidgetEntry : widgetToWidgetPropertiesMap.entrySet()) {
                            if (objectWidgetEntry.getKey().equals("FileInput")) {
                                Map<String, InputWidgetDataModel.WidgetProperties> widgetAttri = objectWidgetEntry.getValue();
                                if (widgetAttri.get("compress") != null) {
                                    if ("false".equals(widgetAttri.get("compress").getValue().toString()))
                                        compress = false;
                                }
                                if (widgetAttri.get("cropPerform") != null) {
                                    if ("true".equals(widgetAttri.get("cropPerform").getValue().toString()))
                                        cropPerform = true;
                                }
                                // cropPerform is only ever set to true in this method. Once true,
                                // it stays true for later results handled here.
                                if (cropPerform) {
                                    try {
                                        if (widgetAttri.get("cropWidth") != null && widgetAttri.get("cropHeight") != null) {
                                            crop_aspect_ratio_width = Integer.parseInt(widgetAttri.get("cropWidth").getValue().toString());
                                            crop_aspect_ratio_height = Integer.parseInt(widgetAttri.get("cropHeight").getValue().toString());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        }


                        // Without returned data or clip data the result is handled as a camera capture
                        boolean isCameraImage;
                        if (null != intent && (null != intent.getData() || null != intent.getClipData())) {
                            // A result with data is a gallery pick unless its action is
                            // ACTION_IMAGE_CAPTURE.
                            String action = intent.getAction();
                            isCameraImage = null != action && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                        } else {
                            isCameraImage = true;
                        }

                        if (isCameraImage) {
                            performCrop();
                        } else {


                            Uri returnUri = null;
                            returnUri = intent.getData();

                            String realPath = "";

                            // A null data URI here means several images were selected and
                            // delivered in ClipData.
                            if (returnUri == null) {

                                ArrayList<File> fileArrayList = new ArrayList<>();

                                multipleApirequest = true;

                                ClipData clipData = intent.getClipData();

                                // Holds one preview bitmap per selected item, indexed like
                                // multipleImages.
                                Bitmap[] images = new Bitmap[clipData.getItemCount()];

                                // A preview row left over from an earlier multi-select is removed
                                // before the new one is built.
                                if (multipleImageTableRow != null && (linMultipleImg != null && linMultipleImg.getChildCount() > 0)) {

                                    linMultipleImg.removeAllViews();
                                    multipleImageTableRow.removeAllViews();
                                    tl.removeView(multipleImageTableRow);
                                }
                                linMultipleImg = new LinearLayout(this);
                                linMultipleImg.setLayoutParams(new TableRow.LayoutParams(
                                        TableRow.LayoutParams.MATCH_PARENT,
                                        TableRow.LayoutParams.WRAP_CONTENT, 1f));

                                linMultipleImg.setOrientation(LinearLayout.VERTICAL);

                                linMultipleImg.setGravity(Gravity.CENTER);

                                for (int i = 0; i < clipData.getItemCount(); i++) {

                                    try {

                                        InputStream inputStream = null;

                                        // The full image is decoded and then cut down to a centred
                                        // imageSize x imageSize thumbnail. With the default 200,
                                        // the preview is 200x200 px.
                                        images[i] = MediaStore.Images.Media.getBitmap(getContentResolver(), clipData.getItemAt(i).getUri());

                                        images[i] = ThumbnailUtils.extractThumbnail(images[i], imageSize, imageSize);

                                        String filePath = clipData.getItemAt(i).getUri().toString();
                                        if (filePath.toLowerCase().startsWith("file://")) {
                                            realPath = (new File(URI.create(filePath))).getAbsolutePath();
                                        } else if (Build.VERSION.SDK_INT < 19) {
                                            realPath = RealPathUtil.getRealPathFromURI_API11to18(this,
                                                    clipData.getItemAt(i).getUri());
                                        } else {
                                            realPath = RealPathUtil.getRealPathFromURI_API19(this,
                                                    clipData.getItemAt(i).getUri());
                                        }
                                        // Without a real path the whole result is abandoned. Items
                                        // processed before this one stay in multipleImages and
                                        // their previews are not attached to the table.
                                        if (realPath == null) {
                                            Utils.showToast(getApplicationContext(), "Either it is not supported or something went wrong. Please try again.");
                                            return;
                                        }

                                        // The raw bytes come from the content stream, not from the
                                        // decoded bitmap, so the upload carries the original file
                                        // bytes.
                                        inputStream = getContentResolver().openInputStream(clipData.getItemAt(i).getUri());

                                        Cursor returnCursor =
                                                getContentResolver().query(clipData.getItemAt(i).getUri(), null, null, null, null);


                                        if (returnCursor != null) {

                                            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);

                                            int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);

                                            // Only the first row of the metadata query is read.
                                            // The size column index is looked up but not used.
                                            returnCursor.moveToFirst();
                                            fileName = returnCursor.getString(nameIndex);
                                            imageEx = Utils.getExtensionFromFileName(fileName);
                                            // A name without an extension is sent as "jpeg". In
                                            // the no-cursor branch below, this fallback is not
                                            // applied.
                                            if (imageEx == null) {
                                                imageEx = "jpeg";
                                            }
                                            returnCursor.close();

                                        } else {
                                            fileName = clipData.getItemAt(i).getUri().getPath();
                                            imageEx = Utils.getExtensionFromFileName(fileName);

                                        }
                                        mime = getContentResolver().getType(clipData.getItemAt(i).getUri());
                                        if (mime == null) {
                                            mime = Utils.getMimeType(getApplicationContext(), clipData.getItemAt(i).getUri());
                                        }
                                        byte[] imgByteArray = null;
                                        if (null != inputStream) {
                                            imgByteArray = IOUtils.toByteArray(inputStream);
                                            inputStream.close();
                                            // media_size is the byte count of the original file,
                                            // before any compression.
                                            fileSize = Long.toString(imgByteArray.length);
                                        } else {
                                            fileSize = null;
                                        }
                                        // A full copy of the thumbnail, made with no transform
                                        // (null matrix).
                                        images[i] = Bitmap.createBitmap(images[i], 0, 0, images[i].getWidth(), images[i].getHeight(), null, true);

                                        ImageView imageView = new ImageView(this);

                                        setMargin(imageView);

                                        imageView.setImageBitmap(images[i]);

                                        LinearLayout ln = new LinearLayout(this);
                                        ln.setOrientation(LinearLayout.VERTICAL);
                                        ln.setLayoutParams(new LinearLayout.LayoutParams(
                                                TableRow.LayoutParams.MATCH_PARENT,
                                                TableRow.LayoutParams.MATCH_PARENT));
                                        ln.setGravity(Gravity.CENTER);

                                        ln.addView(imageView);

                                        JSONObject imageEntry = new JSONObject();

                                        if (isImageUploadWithCation) {
                                            EditText edtImgCaptionTemp = new EditText(this);

                                            edtImgCaptionTemp.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                            edtImgCaptionTemp.setHint("Enter image caption");
                                            edtImgCaptionTemp.setFilters(new InputFilter[]{new InputFilter.LengthFilter(512)});
                                            // Each caption box gets a unique generated id. That id
                                            // is stored as media_id so the watcher can find its
                                            // own payload entry.
                                            edtImgCaptionTemp.setId(View.generateViewId());

                                            ln.addView(edtImgCaptionTemp);
                                            imageEntry.put("media_id", edtImgCaptionTemp.getId());
                                            final EditText finalEdtImgCaptionTemp = edtImgCaptionTemp;
                                            edtImgCaptionTemp.addTextChangedListener(new TextWatcher() {
                                                @Override
                                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                                }

                                                @Override
                                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                                }

                                                @Override
                                                public void afterTextChanged(Editable editable) {
                                                    try {
                                                        // Scans keys 0..size-1. If an item was skipped, a
                                                        // key inside that range can be absent, and get()
                                                        // returns null for it.
                                                        for (int i = 0; i < multipleImages.size(); i++) {
                                                            JSONObject object = multipleImages.get(i);
                                                            if (object.get("media_id").equals(finalEdtImgCaptionTemp.getId())) {
                                                                object.put("media_caption", finalEdtImgCaptionTemp.getText().toString());
                                                                // The same JSONObject is put back under its key.
                                                                // Only the caption value changes.
                                                                multipleImages.put(i, object);
                                                                break;
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });

                                        }
                                        linMultipleImg.addView(ln);

                                        // With Base64.DEFAULT the encoded text has line
                                        // breaks inside it.
                                        String base64Media = android.util.Base64.encodeToString(imgByteArray, android.util.Base64.DEFAULT);

                                        // Set after the caption box is wired up. Typing later
                                        // overwrites this empty caption.
                                        imageEntry.put("media_caption", "");

                                        imageEntry.put("media_type", mime);
                                        imageEntry.put("media_ext", imageEx);
                                        imageEntry.put("media_size", fileSize);
                                        // Base64 output is plain ASCII, so this round trip through
                                        // UTF-8 gives back the same text.
                                        imageEntry.put("media", new String(base64Media.getBytes(), "UTF-8"));
                                        imageEntry.put("media_name_multiple", fileName);
                                        long size = new File(realPath).length();
                                        // imageSize is compared as kilobytes. With 200, files
                                        // larger than 204800 bytes are queued for compression, and
                                        // smaller ones are flagged media_compressed and left as
                                        // they are.
                                        if (size > imageSize * 1024) {
                                            fileArrayList.add(new File(realPath));
                                        } else {
                                            Log.e("TwigMe", "File already in compressed format=" + Formatter.formatFileSize(this, new File(realPath).length()));
                                            imageEntry.put("media_compressed", true);
                                        }
                                        // Keyed by clip index, not by the order of successful
                                        // additions.
                                        multipleImages.put(i, imageEntry);

                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // A fresh row is created for every multi-select. The previous one
                                // was removed above.
                                multipleImageTableRow = new TableRow(this);

                                multipleImageTableRow.setLayoutParams(new TableRow.LayoutParams(
                                        TableRow.LayoutParams.MATCH_PARENT,
                                        TableRow.LayoutParams.WRAP_CONTENT, 1f));
                                multipleImageTableRow.addView(linMultipleImg);
                                tl.addView(multipleImageTableRow);

                                // The dialog is asynchronous. show() returns at once, so the
                                // button marking below runs before the user chooses a size.
                                if (compress) {
                                    ArrayList<HashMap<String, String>> arrImageSize = new ArrayList<>();
                                    String[] numArray = getResources().getStringArray(R.array.media_image_size_list_preference);
                                    String[] numArrayValues = getResources().getStringArray(R.array.media_image_size_values_list_preference);

                                    // Preselects the entry whose value equals the stored
                                    // preference. When none matches, it stays -1 and nothing is
                                    // checked.
                                    int defaultIndex = -1;
                                    for (int i = 0; i < numArray.length; i++) {
                                        HashMap<String, String> hashMap = new HashMap<>();
                                        hashMap.put("key", numArrayValues[i]);
                                        hashMap.put("label", numArray[i]);
                                        arrImageSize.add(hashMap);
                                        // Every entry of the values array must parse as an int. A
                                        // non-numeric entry throws NumberFormatException from
                                        // here.
                                        if (imageSize == Integer.parseInt(numArrayValues[i])) {
                                            defaultIndex = i;
                                        }
                                    }

                                    // "Original" is always the last option. Its key is compared
                                    // case-insensitively and is never parsed as a number.
                                    HashMap<String, String> hashMap = new HashMap<>();
                                    hashMap.put("key", "Original");
                                    hashMap.put("label", getApplicationContext().getResources().getString(R.string.original));
                                    arrImageSize.add(hashMap);

                                    AlertDialog.Builder singleChoiceDialog = new AlertDialog.Builder(this);
                                    singleChoiceDialog.setTitle(getApplicationContext().getResources().getString(R.string.selectImageSize));

                                    String[] strNames = new String[arrImageSize.size()];

                                    for (int s = 0; s < arrImageSize.size(); s++) {
                                        strNames[s] = arrImageSize.get(s).get("label").toString();
                                    }
                                    // The item listener is empty on purpose. The choice is read
                                    // from the list's checked position when Proceed is pressed.
                                    singleChoiceDialog.setSingleChoiceItems(strNames, defaultIndex
                                            , new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            }
                                    );

                                    // Not cancelable, so the dialog only closes through Proceed or
                                    // Cancel, and Cancel always runs the cleanup.
                                    singleChoiceDialog.setCancelable(false);

                                    singleChoiceDialog.setPositiveButton(
                                            getApplicationContext().getResources().getString(R.string.proceed),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    ListView lw = ((AlertDialog) dialog).getListView();
                                                    if (!(arrImageSize.get(lw.getCheckedItemPosition()).get("key")).equalsIgnoreCase("Original")) {
                                                        // Only the files over the size limit, collected
                                                        // above, are compressed. The chosen value is parsed
                                                        // as kilobytes.
                                                        compressMultipleImages(fileArrayList, Integer.parseInt(arrImageSize.get(lw.getCheckedItemPosition()).get("key").toString()));
                                                    } else {
                                                        try {
                                                            // "Original" sets the flag on the shared jsonObject,
                                                            // not on the entries in multipleImages.
                                                            jsonObject.put("media_compressed", true);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }
                                    );
                                    singleChoiceDialog.setNegativeButton(getApplicationContext().getResources().getString(R.string.cancel),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Cancel discards the pending selection through the
                                                    // shared cleanup.
                                                    clearDataOnCompressPopupCancel();
                                                }
                                            });
                                    singleChoiceDialog.show();
                                }


                                for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> objectWidgetEntry : viewWidgetPropertiesMap.entrySet()) {
                                    Map<String, InputWidgetDataModel.WidgetProperties> widgetProperties = objectWidgetEntry.getValue();
                                    View widgetObject = objectWidgetEntry.getKey();

                                    // The button that launched the pick is marked as done with the
                                    // primary background and a single tick.
                                    if (imageButtonId != null && widgetObject.getId() == imageButtonId.hashCode()) {
                                        widgetObject.setBackgroundResource(R.drawable.button_primary);

                                        if (widgetObject instanceof Button) {
                                            ((Button) widgetObject).setTextColor(ContextCompat.getColor(thisActivity, R.color.md_white_1000));
                                            String tickedText = ((Button) widgetObject).getText().toString().replace(getString(R.string.tick), "").trim() + " " + getString(R.string.tick);
                                            ((Button) widgetObject).setText(tickedText);
                                        }
                                    }
                                }

                            } else {

                                // Single image from the gallery or a file manager.
                                String returnString = returnUri.toString();

                                if (returnString.toLowerCase().startsWith("file://")) {
                                    realPath = (new File(URI.create(returnString))).getAbsolutePath();
                                    // The URI is rebuilt from the resolved file path, so the reads
                                    // below go through the file itself.
                                    returnUri = Uri.fromFile(new File(realPath));
                                } else if (Build.VERSION.SDK_INT < 19) {
                                    realPath = RealPathUtil.getRealPathFromURI_API11to18(this,
                                            intent.getData());
                                } else {
                                    realPath = RealPathUtil.getRealPathFromURI_API19(this,
                                            intent.getData());
                                }
                                if (realPath == null) {
                                    Utils.showToast(getApplicationContext(), "Either it is not supported or something went wrong. Please try again.");
                                    return;
                                }

                                // Without cropping, the image is previewed and encoded straight
                                // away. With cropping, everything is left to performCrop.
                                if (!this.cropPerform) {

                                    // The dialog opens without blocking. The preview and payload
                                    // below are built right away from the original bytes, and the
                                    // dialog's choice only acts on the file at finalRealPath.
                                    if (compress) {

                                        ArrayList<HashMap<String, String>> arrImageSize = new ArrayList<>();
                                        String[] numArray = getResources().getStringArray(R.array.media_image_size_list_preference);
                                        String[] numArrayValues = getResources().getStringArray(R.array.media_image_size_values_list_preference);

                                        int defaultIndex = -1;
                                        for (int i = 0; i < numArray.length; i++) {
                                            HashMap<String, String> hashMap = new HashMap<>();
                                            hashMap.put("key", numArrayValues[i]);
                                            hashMap.put("label", numArray[i]);
                                            arrImageSize.add(hashMap);
                                            if (imageSize == Integer.parseInt(numArrayValues[i])) {
                                                defaultIndex = i;
                                            }
                                        }

                                        HashMap<String, String> hashMap = new HashMap<>();
                                        hashMap.put("key", "Original");
                                        hashMap.put("label", getApplicationContext().getResources().getString(R.string.original));
                                        arrImageSize.add(hashMap);

                                        AlertDialog.Builder singleChoiceDialog = new AlertDialog.Builder(this);
                                        singleChoiceDialog.setTitle(getApplicationContext().getResources().getString(R.string.selectImageSize));

                                        String[] strNames = new String[arrImageSize.size()];
                                        for (int s = 0; s < arrImageSize.size(); s++) {
                                            strNames[s] = arrImageSize.get(s).get("label").toString();
                                        }
                                        singleChoiceDialog.setSingleChoiceItems(strNames, defaultIndex
                                                , new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                }
                                        );

                                        singleChoiceDialog.setCancelable(false);

                                        // The listener needs a value that is effectively final,
                                        // and realPath is reassigned above.
                                        String finalRealPath = realPath;
                                        singleChoiceDialog.setPositiveButton(
                                                getApplicationContext().getResources().getString(R.string.proceed),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                        ListView lw = ((AlertDialog) dialog).getListView();

                                                        if (!(arrImageSize.get(lw.getCheckedItemPosition()).get("key")).equalsIgnoreCase("Original")) {
                                                            compressSingleImage(finalRealPath, Integer.parseInt(arrImageSize.get(lw.getCheckedItemPosition()).get("key").toString()));
                                                        } else {
                                                            try {
                                                                jsonObject.put("media_compressed", true);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                }
                                        );
                                        singleChoiceDialog.setNegativeButton(getApplicationContext().getResources().getString(R.string.cancel),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        clearDataOnCompressPopupCancel();
                                                    }
                                                });

                                        singleChoiceDialog.show();

                                    }

                                    try {
                                        // Decoded at full size first, then cut down to a centred
                                        // imageSize square for the thumbnail.
                                        selectedImage = MediaStore.Images.Media.getBitmap(getContentResolver(), returnUri);

                                        selectedImage = ThumbnailUtils.extractThumbnail(selectedImage, imageSize, imageSize);

                                        ContentResolver contentResolver = getContentResolver();
                                        InputStream imageStream = contentResolver.openInputStream(returnUri);

                                        Cursor returnCursor =
                                                getContentResolver().query(returnUri, null, null, null, null);

                                        if (returnCursor != null) {
                                            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);

                                            int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);

                                            // Only the first row is read. A null display name
                                            // leaves imageEx unset until the "jpeg" fallback
                                            // below.
                                            returnCursor.moveToFirst();

                                            fileName = returnCursor.getString(nameIndex);

                                            if (fileName != null) {
                                                imageEx = Utils.getExtensionFromFileName(fileName);
                                            }

                                            returnCursor.close();
                                        } else {
                                            fileName = returnUri.getPath();
                                            imageEx = Utils.getExtensionFromFileName(fileName);
                                        }
                                        if (imageEx == null) {
                                            imageEx = "jpeg";
                                        }

                                        mime = contentResolver.getType(returnUri);
                                        // Some providers return no type. In that case it is
                                        // derived from the URI through the Utils helper.
                                        if (mime == null) {
                                            mime = Utils.getMimeType(getApplicationContext(), returnUri);
                                        }

                                        byte[] imageBytes = IOUtils.toByteArray(imageStream);
                                        imageStream.close();
                                        fileSize = Long.toString(imageBytes.length);
                                        encodedImage = android.util.Base64.encodeToString(imageBytes, android.util.Base64.DEFAULT);
                                    } catch (FileNotFoundException e) {
                                        Log.i("TwigMe", e.toString());
                                    }

                                } else {
                                    // outputFileUri must be set before performCrop. selectedImage
                                    // stays null on this path, so the preview block below is
                                    // skipped.
                                    outputFileUri = Uri.fromFile(new File(realPath));
                                    performCrop();


                                }
                            }
                        }


                        // Only the single, uncropped gallery path gets here with a bitmap. Camera,
                        // crop and multi-select results skip it.
                        if (selectedImage != null) {
                            // A single image replaces any multi-image preview still on screen.
                            if (multipleImageTableRow != null && (linMultipleImg != null && linMultipleImg.getChildCount() > 0)) {
                                linMultipleImg.removeAllViews();
                                multipleImageTableRow.removeAllViews();
                                tl.removeView(multipleImageTableRow);
                            }

                            if (thumbnailImageView != null) {
                                thumbnailImageViewTableRow.removeView(thumbnailImageView);
                            }
                            // The on-screen preview is a centred 500x500 crop of the already
                            // reduced thumbnail. With the default size of 200, it is scaled up
                            // from 200x200.
                            Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(selectedImage, 500, 500);
                            // The holder row and its views are created once and reused. At the
                            // start of this result they were emptied and detached from the row.
                            if (linImgWithCaption == null) {
                                thumbnailImageViewTableRow = new TableRow(this);
                                linImgWithCaption = new LinearLayout(this);
                                linImgWithCaption.setOrientation(LinearLayout.VERTICAL);
                                linImgWithCaption.setGravity(Gravity.CENTER);
                                thumbnailImageView = new ImageView(this);
                                edtImgCaption = new EditText(this);

                                thumbnailImageViewTableRow.setLayoutParams(new TableRow.LayoutParams());
                                tl.addView(thumbnailImageViewTableRow);
                            }

                            setMargin(linImgWithCaption);
                            thumbnailImageView.setImageBitmap(ThumbImage);
                            linImgWithCaption.addView(thumbnailImageView);

                            if (isImageUploadWithCation) { //Only show caption if this is enabled in config settings
                                // Records the caption box's id. All edits then go to the top-level
                                // media_caption.
                                jsonObject.put("media_id", edtImgCaption.getId());
                                edtImgCaption.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
                                edtImgCaption.setHint("Enter image caption");
                                edtImgCaption.setFilters(new InputFilter[]{new InputFilter.LengthFilter(512)});
                                setMargin(edtImgCaption);
                                linImgWithCaption.addView(edtImgCaption);

                                // Each new pick reuses the same EditText and adds one more
                                // watcher. All of them write the same key.
                                edtImgCaption.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                                    }

                                    @Override
                                    public void afterTextChanged(Editable editable) {
                                        //Update the caption everytime text is changed
                                        try {
                                            jsonObject.put("media_caption", edtImgCaption.getText());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }

                            // The row was emptied at the start of this result, so the holder is
                            // attached again here.
                            thumbnailImageViewTableRow.addView(linImgWithCaption);


                            jsonObject.put("media_name", fileName);
                            // In org.json, putting null removes media_caption. The payload has no
                            // caption until the user types one.
                            jsonObject.put("media_caption", null);
                            jsonObject.put("media_type", mime);
                            jsonObject.put("media_ext", imageEx);
                            jsonObject.put("media_size", fileSize);
                            jsonObject.put("media", new String(encodedImage.getBytes(), "UTF-8"));
                        }


                        // Also runs when a preview view is left from an earlier pick, because the
                        // check is on the view, not on this result.
                        if (thumbnailImageView != null) {
                            for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> objectWidgetEntry : viewWidgetPropertiesMap.entrySet()) {
                                View widgetObject = objectWidgetEntry.getKey();

                                if (imageButtonId != null && widgetObject.getId() == imageButtonId.hashCode()) {
                                    widgetObject.setBackgroundResource(R.drawable.button_primary);

                                    if (widgetObject instanceof Button) {
                                        ((Button) widgetObject).setTextColor(ContextCompat.getColor(thisActivity, R.color.md_white_1000));
                                        String tickedText = ((Button) widgetObject).getText().toString().replace(getString(R.string.tick), "").trim() + " " + getString(R.string.tick);
                                        ((Button) widgetObject).setText(tickedText);
                                    }
                                }
                            }
                        }
                    }

                    break;
                }
                // Camera capture result. The photo is always written to a fixed file,
                // temporary_holder.jpg, so each capture overwrites the previous one.
                case PIC_CROP: {
                    if (resultCode == Activity.RESULT_OK) {
                        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Constants.APP_NAME;

                        path = path.concat(File.separator + "Media");

                        //Saving images in folder
                        File f = new File(path);
                        //Create folders if needed
                        if (!f.exists()) {
                            // mkdir creates a single level. This is why the Media directory is
                            // made before the image folder inside it.
                            f.mkdir();
                        }
                        path = path.concat(File.separator + Constants.TWIGME_MEDIA_IMAGE_FOLDER); //Set path for saving captured images
                        f = new File(path);
                        //Create folders if needed
                        if (!f.exists()) {
                            f.mkdir();
                        }
                        path = path.concat(File.separator).concat("temporary_holder.jpg");

                        f = new File(path);

                        Uri fUri = Uri.fromFile(new File(path));

                        // An upload widget that launched the camera takes over the photo. The
                        // method returns here, with no preview and no payload update.
                        if (currClickedUploadFileWidget != null) {

                            if (fUri != null) {
                                currClickedUploadFileWidget.processUpload(fUri);
                                currClickedUploadFileWidget.getBottom();
                            } else {
                                Utils.showToast(this, null);
                            }


                            currClickedUploadFileWidget = null;

                            return;
                        }
                        // The camera wrote no picture.
                        if(!f.exists()) {
                            Utils.showToast(this, null);
                            return;
                        }

                        /************** Image rotation  *************/
                        Log.e("TwigMe", "Image rotation needed: " + String.valueOf(neededRotation(new File(path))));

                        if (thumbnailImageView != null) {
                            thumbnailImageViewTableRow.removeView(thumbnailImageView);
                        }

                        if (fileUploadTextView != null) {
                            fileUploadCardView.removeView(fileUploadTextView);
                            fileUploadCardView.removeView(fileUploadTextViewSize);
                        }

                        // Only a positive angle rewrites the file. The bitmap is rotated and saved
                        // in place as JPEG at quality 85. Bitmap.compress writes no EXIF, so the
                        // orientation tag is gone afterwards and the image is not rotated a second
                        // time.
                        int rotationAngle = neededRotation(new File(path));
                        if (rotationAngle > 0) {
                            Bitmap bmp = BitmapFactory.decodeFile(path);
                            Matrix matrix = new Matrix();

                            matrix.postRotate(rotationAngle);

                            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);

                            FileOutputStream out = null;
                            try {
                                out = new FileOutputStream(path);
                                bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);

                                out.flush();
                                out.close();

                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        /******************* Image stream ************************/
                        byte[] imageBytes = null;
                        try {
                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

                            // Here imageSize only chooses the option preselected in the dialog.
                            int imageSize = 0;

                            try {
                                imageSize = Integer.parseInt(sp.getString("mediaImageSize", "200"));
                            } catch (Exception e) {
                                SharedPreferences.Editor sf = sp.edit();
                                sf.putString("mediaImageSize", "200");
                                sf.commit();
                                imageSize = Integer.parseInt(sp.getString("mediaImageSize", "200"));
                            }


                            File tmpFile = new File(path);
                            // Read after the rotation step, so the payload contains the upright
                            // image.
                            imageBytes = FileUtils.readFileToByteArray(tmpFile);

                            // compress is not recomputed for camera results. It keeps the value
                            // left by the last 911 or 920 result.
                            if (compress) {

                                ArrayList<HashMap<String, String>> arrImageSize = new ArrayList<>();
                                String[] numArray = getResources().getStringArray(R.array.media_image_size_list_preference);
                                String[] numArrayValues = getResources().getStringArray(R.array.media_image_size_values_list_preference);

                                int defaultIndex = -1;
                                for (int i = 0; i < numArray.length; i++) {
                                    HashMap<String, String> hashMap = new HashMap<>();
                                    hashMap.put("key", numArrayValues[i]);
                                    hashMap.put("label", numArray[i]);
                                    arrImageSize.add(hashMap);
                                    if (imageSize == Integer.parseInt(numArrayValues[i])) {
                                        defaultIndex = i;
                                    }
                                }

                                HashMap<String, String> hashMap = new HashMap<>();
                                hashMap.put("key", "Original");
                                hashMap.put("label", getApplicationContext().getResources().getString(R.string.original));
                                arrImageSize.add(hashMap);

                                AlertDialog.Builder singleChoiceDialog = new AlertDialog.Builder(this);
                                singleChoiceDialog.setTitle(getApplicationContext().getResources().getString(R.string.selectImageSize));

                                String[] strNames = new String[arrImageSize.size()];
                                for (int s = 0; s < arrImageSize.size(); s++) {
                                    strNames[s] = arrImageSize.get(s).get("label").toString();
                                }
                                singleChoiceDialog.setSingleChoiceItems(strNames, defaultIndex
                                        , new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }
                                );

                                singleChoiceDialog.setCancelable(false);

                                String finalPath = path;
                                singleChoiceDialog.setPositiveButton(
                                        getApplicationContext().getResources().getString(R.string.proceed),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                ListView lw = ((AlertDialog) dialog).getListView();

                                                if (!(arrImageSize.get(lw.getCheckedItemPosition()).get("key")).equalsIgnoreCase("Original")) {
                                                    compressSingleImage(finalPath, Integer.parseInt(arrImageSize.get(lw.getCheckedItemPosition()).get("key").toString()));
                                                } else {
                                                    try {
                                                        jsonObject.put("media_compressed", true);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }
                                );

                                singleChoiceDialog.setNegativeButton(getApplicationContext().getResources().getString(R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                clearDataOnCompressPopupCancel();
                                            }
                                        });
                                singleChoiceDialog.show();
                            }


                            // The payload is filled from the current bytes right away. The dialog
                            // choice only affects the file at finalPath.
                            String encodedImage = android.util.Base64.encodeToString(imageBytes, android.util.Base64.DEFAULT);

                            String fileSize = Long.toString(imageBytes.length);

                            // The type and extension are fixed because this capture is always
                            // saved as JPEG. No media_name is set on this path.
                            jsonObject.put("media_type", "image/jpg");
                            jsonObject.put("media_ext", "jpg");
                            jsonObject.put("media_size", fileSize);
                            jsonObject.put("media", new String(encodedImage.getBytes(), "UTF-8"));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // ARGB_8888 is requested for the preview decode. The thumbnail is again a
                        // centred 500x500 crop.
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                        Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(bitmap, 500, 500);

                        // Reuses the preview view when one exists. Otherwise a new row and view
                        // are created, without the caption holder used by gallery picks.
                        if (thumbnailImageView == null) {
                            thumbnailImageViewTableRow = new TableRow(this);
                            thumbnailImageView = new ImageView(this);
                        }
                        setMargin(thumbnailImageView);
                        thumbnailImageView.setImageBitmap(ThumbImage);

                        thumbnailImageViewTableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1));
                        thumbnailImageViewTableRow.setGravity(Gravity.CENTER);
                        thumbnailImageViewTableRow.addView(thumbnailImageView);

                        // Removing before adding keeps exactly one preview row, always at the end
                        // of the table.
                        tl.removeView(thumbnailImageViewTableRow);
                        tl.addView(thumbnailImageViewTableRow);

                        if (thumbnailImageView == null) {
                            return;
                        }
                        for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> objectWidgetEntry : viewWidgetPropertiesMap.entrySet()) {
                            View widgetObject = objectWidgetEntry.getKey();
                            if (widgetObject != null && imageButtonId != null && widgetObject.getId() == imageButtonId.hashCode()) {
                                widgetObject.setBackgroundResource(R.drawable.button_primary);

                                if (widgetObject instanceof Button) {
                                    ((Button) widgetObject).setTextColor(ContextCompat.getColor(thisActivity, R.color.md_white_1000));
                                    String tickedText = ((Button) widgetObject).getText().toString().replace(getString(R.string.tick), "").trim() + " " + getString(R.string.tick);
                                    ((Button) widgetObject).setText(tickedText);
                                }
                            }
                        }
                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        checkAndResetCurrentFilePickerWidget();
                    }
                    break;
                }
                // Generic file picker result. An upload widget gets the URI. Otherwise the file is
                // encoded into jsonObject, an image may trigger the size dialog, and a card shows
                // the name and size.
                case 920: {
                    if (resultCode == Activity.RESULT_OK) {

                        Uri uri = null;
                        if (intent != null) {
                            uri = intent.getData();
                        }

                        if (null != intent && null != intent.getData()) {
                            if (null != uri) {

                                // The widget takes over the file. Nothing is added to jsonObject
                                // and no card is shown.
                                if (currClickedUploadFileWidget != null) {

                                    currClickedUploadFileWidget.processUpload(uri);
                                    currClickedUploadFileWidget.getBottom();

                                    currClickedUploadFileWidget = null;

                                    return;
                                }


                                try {
                                    Utils.getFilePathFromUri(thisActivity, uri);
                                    String fileByteArray;
                                    String fileName = Utils.getFileNameFromUri(thisActivity, uri);
                                    String fileMimeType = Utils.getFileMimeType(thisActivity, uri);
                                    long fileSize = Utils.getFileSize(thisActivity, uri);
                                    String fileExtn = Utils.getExtensionFromFileName(fileName);

                                    String realPath;
                                    String filePath = uri.toString();
                                    if (filePath.toLowerCase().startsWith("file://")) {
                                        realPath = (new File(URI.create(filePath))).getAbsolutePath();
                                    } else if (Build.VERSION.SDK_INT < 19) {
                                        realPath = RealPathUtil.getRealPathFromURI_API11to18(this,
                                                uri);
                                    } else {
                                        realPath = RealPathUtil.getRealPathFromURI_API19(this,
                                                uri);
                                    }
                                    // A resolvable path is required for images only. Other files
                                    // can continue without one and are read through the content
                                    // stream.
                                    if (realPath == null && Utils.isImageFile(fileExtn,true)) {
                                        Utils.showToast(getApplicationContext(), "Either it is not supported or something went wrong. Please try again.");
                                        return;
                                    }

                                    if (realPath != null) {
                                        // When a path is known, its last segment replaces the
                                        // provider's display name.
                                        fileName = realPath.substring(realPath.lastIndexOf("/") + 1);
                                        if (fileExtn == null) {
                                            fileExtn = Utils.getExtensionFromFileName(realPath);
                                        }
                                    }

                                    // Appends the known extension to a bare name. For example,
                                    // "report" with extension "pdf" becomes "report.pdf".
                                    if (!fileName.contains(".") && fileExtn != null) {
                                        fileName = fileName.concat(".").concat(fileExtn);
                                    }

                                    // Only image files go through the compression check and
                                    // dialog. Every other file is read and encoded as it is.
                                    if (null != realPath && Utils.isImageFile(realPath,false)) {

                                        InputStream fileInputStream = getContentResolver().openInputStream(uri);
                                        byte[] imageBytes = IOUtils.toByteArray(fileInputStream);
                                        fileInputStream.close();
                                        fileByteArray = Base64.encodeToString(imageBytes, Base64.DEFAULT);

                                        // Recomputed from the FileInput properties. Crop settings
                                        // are not consulted for this result.
                                        compress = true;
                                        for (Map.Entry<String, Map<String, InputWidgetDataModel.WidgetProperties>> objectWidgetEntry : widgetToWidgetPropertiesMap.entrySet()) {
                                            if (objectWidgetEntry.getKey().equals("FileInput")) {
                                                Map<String, InputWidgetDataModel.WidgetProperties> widgetAttri = objectWidgetEntry.getValue();
                                                if (widgetAttri.get("compress") != null) {
                                                    if ("false".equals(widgetAttri.get("compress").getValue().toString()))
                                                        compress = false;
                                                }

                                            }
                                        }


                                        if (compress) {

                                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

                                            int imageSize = 0;

                                            try {
                                                // Same rule as above: a preference that does not
                                                // parse is rewritten as "200".
                                                imageSize = Integer.parseInt(sp.getString("mediaImageSize", "200"));
                                            } catch (Exception e) {
                                                SharedPreferences.Editor sf = sp.edit();
                                                sf.putString("mediaImageSize", "200");
                                                sf.commit();
                                                imageSize = Integer.parseInt(sp.getString("mediaImageSize", "200"));
                                            }

                                            ArrayList<HashMap<String, String>> arrImageSize = new ArrayList<>();
                                            String[] numArray = getResources().getStringArray(R.array.media_image_size_list_preference);
                                            String[] numArrayValues = getResources().getStringArray(R.array.media_image_size_values_list_preference);

                                            int defaultIndex = -1;
                                            for (int i = 0; i < numArray.length; i++) {
                                                HashMap<String, String> hashMap = new HashMap<>();
                                                hashMap.put("key", numArrayValues[i]);
                                                hashMap.put("label", numArray[i]);
                                                arrImageSize.add(hashMap);
                                                if (imageSize == Integer.parseInt(numArrayValues[i])) {
                                                    defaultIndex = i;
                                                }
                                            }

                                            HashMap<String, String> hashMap = new HashMap<>();
                                            hashMap.put("key", "Original");
                                            hashMap.put("label", getApplicationContext().getResources().getString(R.string.original));
                                            arrImageSize.add(hashMap);

                                                AlertDialog.Builder singleChoiceDialog = new AlertDialog.Builder(this);
                                                singleChoiceDialog.setTitle(getApplicationContext().getResources().getString(R.string.selectImageSize));

                                                String[] strNames = new String[arrImageSize.size()];
                                                for (int s = 0; s < arrImageSize.size(); s++) {
                                                    strNames[s] = arrImageSize.get(s).get("label").toString();
                                                }
                                                singleChoiceDialog.setSingleChoiceItems(strNames, defaultIndex
                                                        , new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                            }
                                                        }
                                                );

                                                singleChoiceDialog.setCancelable(false);

                                                // Captured for the listener. On this branch realPath
                                                // is non-null.
                                                String finalRealPath = realPath;
                                                singleChoiceDialog.setPositiveButton(
                                                        getApplicationContext().getResources().getString(R.string.proceed),
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {

                                                                ListView lw = ((AlertDialog) dialog).getListView();

                                                                if (!(arrImageSize.get(lw.getCheckedItemPosition()).get("key")).equalsIgnoreCase("Original")) {
                                                                    compressSingleImage(finalRealPath, Integer.parseInt(arrImageSize.get(lw.getCheckedItemPosition()).get("key").toString()));
                                                                } else {
                                                                    try {
                                                                        jsonObject.put("media_compressed", true);
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            }
                                                        }
                                                );

                                                singleChoiceDialog.setNegativeButton(getApplicationContext().getResources().getString(R.string.cancel),
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                clearDataOnCompressPopupCancel();

                                                            }
                                                        });

                                            singleChoiceDialog.show();
                                        }

                                    } else {
                                        InputStream fileInputStream = getContentResolver().openInputStream(uri);
                                        byte[] fileBytes = IOUtils.toByteArray(fileInputStream);
                                        fileInputStream.close();
                                        fileByteArray = Base64.encodeToString(fileBytes, Base64.DEFAULT);
                                    }

                                    // All media_* keys are written for every file. media_size here
                                    // is the long value from the Utils helper, not a count of the
                                    // bytes read.
                                    jsonObject.put("media_name", fileName);
                                    jsonObject.put("media_type", fileMimeType);
                                    jsonObject.put("media_ext", fileExtn);
                                    jsonObject.put("media_size", fileSize);
                                    try {
                                        jsonObject.put("media", new String(fileByteArray.getBytes(), "UTF-8"));
                                    } catch (UnsupportedEncodingException e) {
                                        Log.e("utf8", "conversion", e);
                                    }

                                    /*********** Clear and display thumbnail holder ************/
                                    if (thumbnailImageView != null) {
                                        thumbnailImageViewTableRow.removeView(thumbnailImageView);
                                    }

                                    if (fileUploadTextView != null) {
                                        fileUploadCardView.removeView(fileUploadTextView);
                                        fileUploadCardView.removeView(fileUploadTextViewSize);
                                    }

                                    // The card and its two text views are created and added once.
                                    // Later results only swap their contents.
                                    if (fileUploadTextView == null) {
                                        fileUploadCardView = new CardView(this);
                                        fileUploadTextView = new TextView(this);
                                        fileUploadTextViewSize = new TextView(this);

                                        fileUploadCardView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                        tl.addView(fileUploadCardView);
                                    }
                                    setMargin(fileUploadTextView);
                                    setMargin(fileUploadTextViewSize);
                                    fileUploadTextView.setText(fileName);
                                    fileUploadTextView.setTextSize(16);
                                    // The leading <br> puts the formatted size on its own line,
                                    // below the file name.
                                    fileUploadTextViewSize.setText(Html.fromHtml("<br>" + Formatter.formatFileSize(this, fileSize)));
                                    fileUploadTextView.setTextColor(ContextCompat.getColor(thisActivity, R.color.black));

                                    fileUploadCardView.addView(fileUploadTextView);
                                    fileUploadCardView.addView(fileUploadTextViewSize);

                                    // A marquee only scrolls while the view is selected.
                                    // Single-line mode is what lets a long name scroll instead of
                                    // wrap.
                                    fileUploadTextView.setSelected(true);
                                    fileUploadTextView.setSingleLine(true);
                                    fileUploadTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                                    fileUploadCardView.setCardBackgroundColor(ContextCompat.getColor(thisActivity, R.color.material_drawer_selected));
                                    // The Utils call that follows shows a toast for any failure
                                    // while reading or encoding; passing null leaves the message
                                    // text to that helper.
                                    setCardMargin(fileUploadCardView, 20, 10, 5, 5);

                                        for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> objectWidgetEntry : viewWidgetPropertiesMap.entrySet()) {
                                            Map<String, InputWidgetDataModel.WidgetProperties> widgetProperties = objectWidgetEntry.getValue();
                                            View widgetObject = objectWidgetEntry.getKey();

                                            if (imageButtonId != null && widgetObject.getId() == imageButtonId.hashCode()) {
                                                widgetObject.setBackgroundResource(R.drawable.button_primary);

                                                if (widgetObject instanceof Button) {
                                                    ((Button) widgetObject).setTextColor(ContextCompat.getColor(thisActivity, R.color.md_white_1000));
                                                    String tickedText = ((Button) widgetObject).getText().toString().replace(getString(R.string.tick), "").trim() + " " + getString(R.string.tick);
                                                    ((Button) widgetObject).setText(tickedText);
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Utils.showToast(getApplicationContext(), null);
                                    }
                                }
                        } else {
                            // No file data returned
                            performCrop();
                        }
                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        // Select canceled
                        checkAndResetCurrentFilePickerWidget();
                    }


                    break;
                }
                // Result from the table editor. All three extras are required to update the
                // widgets and the table card.
                case 933: {
                    if (resultCode == Activity.RESULT_OK) {

                        String result = null;
                        String tableId = null;
                        String tableCardId = null;

                        // extract values
                        if (intent.hasExtra("result")) {
                            result = intent.getStringExtra("result");
                        }

                        if (intent.hasExtra("tableId")) {
                            tableId = intent.getStringExtra("tableId");
                        }

                        if (intent.hasExtra("tableCardId")) {
                            tableCardId = intent.getStringExtra("tableCardId");
                        }


                        if (result != null && tableId != null && tableCardId != null) {
                            updateWidgetsAndTableCard(result, tableId, tableCardId);

                        } else {
                            Utils.showToast(this, null);
                        }

                        //Maintaining autosave state
                        autoSavedData = getAllInputValues(true).toString();

                    }
                    break;
                }
                // Book scan result. The scanned value is appended as is to the ISBN search URL,
                // and the response fills the fields.
                case 917: {
                    if (resultCode == Activity.RESULT_OK) {
                        String scanResult = intent.getStringExtra("scanresult");
                        String uuid = intent.getStringExtra("id");
                        String isbnUrl = Constants.ISBN_SEARCH_URL + scanResult;
                        // The callbacks run after this method has returned. uuid is captured so
                        // the correct button can still be marked when the response arrives.
                        TwigmeAPI.fetch(thisActivity, isbnUrl, "GET", null, false, new TwigmeAPI.IAPICallback() {
                            @Override
                            public void success(TwigmeAPI.CallResult result) {
                                populateFields(result.getResponseText());

                                String imgUrl = Utils.getImageUrlOfTheBook(result.getResponseText());
                                // A cover image row is added only when the response contains an
                                // image URL. Each scan adds another row.
                                if (imgUrl != null) {
                                    ImageView imageBook = new ImageView(thisActivity);
                                    setMargin(imageBook);
                                    Picasso.with(thisActivity).load(imgUrl).into(imageBook);
                                    TableRow rowBookImage = new TableRow(thisActivity);
                                    rowBookImage.setLayoutParams(new TableRow.LayoutParams());
                                    rowBookImage.addView(imageBook);
                                    tl.addView(rowBookImage);
                                }
                                for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> objectWidgetEntry : viewWidgetPropertiesMap.entrySet()) {
                                    Map<String, InputWidgetDataModel.WidgetProperties> widgetProperties = objectWidgetEntry.getValue();

                                    if (widgetProperties.get("id") != null && widgetProperties.get("id").getValue().toString().equals(uuid)) {
                                        objectWidgetEntry.getKey().setBackgroundResource(R.drawable.button_primary);

                                        if (objectWidgetEntry.getKey() instanceof Button) {
                                            ((Button) objectWidgetEntry.getKey()).setTextColor(ContextCompat.getColor(thisActivity, R.color.md_white_1000));
                                            String tickedText = ((Button) objectWidgetEntry.getKey()).getText().toString().replace(getString(R.string.tick), "").trim() + " " + getString(R.string.tick);
                                            ((Button) objectWidgetEntry.getKey()).setText(tickedText);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void failure(TwigmeAPI.CallResult result) {
                                // The "" + prefix turns a null failure message into the text
                                // "null" instead of throwing.
                                Utils.showToast(thisActivity, "" + result.getFailureMessage());
                                Log.i("INTERACTION", "" + result.getFailureMessage());
                            }
                        });
                    }
                    break;
                }
                case 932: {
                    if (Activity.RESULT_CANCELED == resultCode) {

                /* GPS was not enabled from the settings screen. Start tracking
                 * if either GPS or network is enabled. */
                        boolean gpsEnabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        boolean networkEnabled = mlocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                        // With neither provider enabled, the method simply returns and tracking is
                        // not started.
                        if (!gpsEnabled && !networkEnabled) {
                            return;
                        } else {
                            initLocationTrack();
                        }
                    }
                    break;
                }
                default: {
                }
            }
        } catch (IOException ioe) {
            // The IOException and JSONException handlers only log. Whatever UI changes were made
            // before the failure remain on screen.
            Log.i("INTERACTION", "IOException in onActivityResult : " + ioe.getMessage());
        } catch (JSONException jsone) {
            Log.i("INTERACTION", "JSONException in onActivityResult : " + jsone.getMessage());
        }
    }

    /**
     * Builds the picker or camera chooser for request 920. Each mkdir creates one level only, so
     * the folders are made outer to inner. The holder file is recreated empty so the camera writes
     * into a new file.
     */
    public void openFilePickerIntent(String type) {
        // Determine Uri of camera image to save.
        String datedFolderName =
                Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Constants.APP_NAME;
        File twigmeDatedFolder = new File(datedFolderName);
        if (!twigmeDatedFolder.exists()) {
            twigmeDatedFolder.mkdir();
        }
        datedFolderName += File.separator + "Media";

        File mediaDatedFolder = new File(datedFolderName);
        if (!mediaDatedFolder.exists()) {
            mediaDatedFolder.mkdir();
        }
        datedFolderName += File.separator + Constants.TWIGME_MEDIA_IMAGE_FOLDER;

        mediaDatedFolder = new File(datedFolderName);
        if (!mediaDatedFolder.exists()) {
            mediaDatedFolder.mkdir();
        }
        datedFolderName += File.separator + "temporary_holder_before_crop.jpg";

        File file = new File(datedFolderName);
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
        } catch (IOException e) {
            Log.e("io", e.getMessage());
        }
        outputFileUri = Uri.fromFile(file);

        Intent openCameraIntent = null;
        Intent openGalleryIntent = null;
        // File picker.
        if (currClickedUploadFileWidget == null ||
                (!currClickedUploadFileWidget.isCameraAllowed() &&
                        !currClickedUploadFileWidget.isFileAllowed()) ||
                currClickedUploadFileWidget.isFileAllowed()) {

            openGalleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            openGalleryIntent.setType(type);
            openGalleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
            //For Compatibility with Samsung
            Intent samsungIntent = new Intent("com.sec.android.app.myfiles.PICK_DATA");
            samsungIntent.putExtra("CONTENT_TYPE", type);
            samsungIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // When the vendor file-manager action resolves, it leads the chooser and the standard
            // GET_CONTENT picker is added as an extra initial intent.
            if (getPackageManager().resolveActivity(samsungIntent, 0) != null) {
                Intent chooser = Intent.createChooser(samsungIntent, "Open file or take picture from camera");
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { openGalleryIntent });
                openGalleryIntent = chooser;
            } else {
                openGalleryIntent = Intent.createChooser(openGalleryIntent, "Open file or take picture from camera");
            }
        }

        // The camera is offered when there is no widget, when the camera is allowed, or when
        // neither source is allowed.
        if(currClickedUploadFileWidget == null || currClickedUploadFileWidget.isCameraAllowed() ||
                (!currClickedUploadFileWidget.isCameraAllowed() &&
                        !currClickedUploadFileWidget.isFileAllowed())) {
            // Camera.
            openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // openGalleryIntent is null only when the widget allows the camera but not files. The
            // holder file is then shared through FileProvider under the "<package>.provider"
            // authority, and the camera intent is the chooser's only target.
            if (openGalleryIntent == null) {
                // Select Camera
                outputFileUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
                openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

                openGalleryIntent = Intent.createChooser(openCameraIntent, "Take picture from camera");
            }

            // When both sources apply, each installed camera activity gets its own explicit copy
            // of the capture intent, added as an initial intent of the chooser. This branch never
            // runs after the FileProvider branch, so EXTRA_OUTPUT here is always the file: Uri
            // from above.
            if(currClickedUploadFileWidget == null ||
                    (currClickedUploadFileWidget.isCameraAllowed() &&
                            currClickedUploadFileWidget.isFileAllowed()) ||
                    (!currClickedUploadFileWidget.isCameraAllowed() &&
                            !currClickedUploadFileWidget.isFileAllowed())) {
                // Add the camera options after the initial intents the chooser already has.
                List<Intent> cameraIntents = new ArrayList<Intent>();
                if (openGalleryIntent.hasExtra(Intent.EXTRA_INITIAL_INTENTS)) {
                    for (Parcelable initialIntent : openGalleryIntent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) {
                        cameraIntents.add((Intent) initialIntent);
                    }
                }
                List<ResolveInfo> listCam = getPackageManager().queryIntentActivities(openCameraIntent, 0);
                for (ResolveInfo res : listCam) {
                    final String packageName = res.activityInfo.packageName;
                    final Intent intent = new Intent(openCameraIntent);
                    intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                    intent.setPackage(packageName);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                    cameraIntents.add(intent);
                }

                openGalleryIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));
            }
        }

        try {
            // The result handler must match request code 920.
            startActivityForResult(openGalleryIntent, 920);
        }
        catch(ActivityNotFoundException exception){
            Toast.makeText(getApplicationContext(),"No suitable File Manager was found.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Expects "data" to hold a JSON string. Each widget's "link" property is a JSON object mapping
     * a data key to the id of the widget that receives the value. For example, link {"a":"12"}
     * with data {"a":"x"} sets widget "12" to "x". Targets are cast to EditText, and any exception
     * stops all remaining filling.
     */
    public void populateFields(String linkjsonData) {
        try {
            JSONObject linkObject = new JSONObject(linkjsonData);

            JSONObject dataJsonObject = new JSONObject(linkObject.getString("data"));

            for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> entry : viewWidgetPropertiesMap.entrySet()) {
                InputWidgetDataModel.WidgetProperties linkProperty = entry.getValue().get("link");
                if (linkProperty == null) {
                    continue;
                }
                String linkJson = linkProperty.getValue();

                JSONObject jsonObj = new JSONObject(linkJson);
                // Display the links requested. This is based on the data posted.
                Iterator<String> iterator = jsonObj.keys();
                while (iterator.hasNext()) {
                    String currentKey = iterator.next(); //fieldId1
                    String currentId = jsonObj.getString(currentKey); //fieldId2

                    if (dataJsonObject.has(currentKey)) {
                        for (Map.Entry<View, Map<String, InputWidgetDataModel.WidgetProperties>> targetEntry : viewWidgetPropertiesMap.entrySet()) {
                            Map<String, InputWidgetDataModel.WidgetProperties> widgetPropertiesMap = targetEntry.getValue();

                            if (widgetPropertiesMap.get("id") != null &&
                                    widgetPropertiesMap.get("id").getValue().toString().equals(currentId)) {
                                String currentValue = dataJsonObject.getString(currentKey);
                                EditText editText = (EditText) targetEntry.getKey();
                                editText.setText(currentValue);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the clockwise degrees for the EXIF orientation. It returns 0 for normal, flipped or
     * unreadable images.
     */
    public static int neededRotation(File imageFile) {
        try {
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                return 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                return 270;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The crop writes to a separate holder file, so the source at outputFileUri stays intact. The
     * Media folder's mkdir relies on the app folder that openFilePickerIntent creates.
     */
    private void performCrop() {
        String datedFolderName =
                Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Constants.APP_NAME;
        datedFolderName += File.separator + "Media";

        File mediaDatedFolder = new File(datedFolderName);
        if (!mediaDatedFolder.exists()) {
            mediaDatedFolder.mkdir();
        }
        datedFolderName += File.separator + Constants.TWIGME_MEDIA_IMAGE_FOLDER;

        mediaDatedFolder = new File(datedFolderName);
        if (!mediaDatedFolder.exists()) {
            mediaDatedFolder.mkdir();
        }
        datedFolderName += File.separator + "temporary_holder.jpg";

        File file = new File(datedFolderName);
        if (!file.exists()) {
            file.mkdir();
        }
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
        } catch (IOException e) {
            Log.e("io", e.getMessage());
        }
        Uri croppedFileUri = Uri.fromFile(file);

        // Bypass uploads the picked image as it is and clears the current widget. Cropping reports
        // back with request code 2.
        if (Constants.BY_PASS_CROP_IMAGE) {
            // Upload the picked image as it is, without cropping
            if (currClickedUploadFileWidget != null) {
                if (outputFileUri != null) {
                    currClickedUploadFileWidget.processUpload(outputFileUri);
                    currClickedUploadFileWidget.getBottom();
                } else {
                    Utils.showToast(this, null);
                }
                currClickedUploadFileWidget = null;
            }
        } else if (cropPerform) {
            // Uses the configured aspect ratio only when cropPerform is set; otherwise the crop is
            // free.
            Crop.of(outputFileUri, croppedFileUri)
                    .withAspect(crop_aspect_ratio_width, crop_aspect_ratio_height)
                    .start(this, PIC_CROP);
        } else {
            Crop.of(outputFileUri, croppedFileUri).start(this, PIC_CROP);
        }
    }

    /**
     * Uses the static tl, which must be set before this is called. Every rich text editor in the
     * table's rows has each matching entry's remote path replaced by its local path.
     */
    public static void serachAndReplaceRTERmotePath() {
        for (int i = 0; i < tl.getChildCount(); i++) {
            if (tl.getChildAt(i) instanceof TableRow) {
                TableRow tableRow = (TableRow) tl.getChildAt(i);
                for (int x = 0; x < tableRow.getChildCount(); x++) {
                    View view = tableRow.getChildAt(x);
                    if (!(view instanceof RTEditText))
                        continue;

                    boolean replaced = false;
                    String medaiText = "";
                    for (int index = 0; index < multipleRTEImagesDownload.size(); index++) {
                        JSONObject mediaJsonObject = multipleRTEImagesDownload.get(index);
                        try {
                            String rte_id = String.valueOf(view.getId());
                            // The stored rte_id must be the String form of the view id. An Integer
                            // never equals a String here.
                            if (!mediaJsonObject.get("rte_id").equals(rte_id)) {
                                continue;
                            }

                            // Start from the first matching entry's HTML. Later matches apply
                            // their replacements to the accumulated text, so all entries for one
                            // editor are expected to share one media_value.
                            if (medaiText.equals("")) {
                                medaiText = mediaJsonObject.getString("media_value");
                            }

                            String localPath = mediaJsonObject.getString("media_local_path");
                            String remotePath = mediaJsonObject.getString("media_remote_path");

                            medaiText = medaiText.replace(remotePath, localPath);
                            replaced = true;
                        } catch (Exception e) {
                            // Entries without the expected keys are skipped
                        }
                    }

                    if (replaced) {
                        ((RTEditText) view).setRichTextEditing(true, medaiText);
                    }
                }
            }
        }
    }

    public void setMargin(View v) {
        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1f);

        float scale = getResources().getDisplayMetrics().density;
        // 8dp in pixels, for example 16 at density 2.0.
        int margin = (int) (8.0 * scale);
        params.setMargins(margin, margin, margin, margin);

        v.setLayoutParams(params);
    }

    /**
     * Arguments are in dp and ordered top, bottom, left, right, unlike setMargins. Casting
     * truncates, for example 3 at density 1.5 becomes 4 px.
     */
    public void setCardMargin(View view, int top, int bottom, int left, int right) {
        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);

        double scale = getResources().getDisplayMetrics().density;

        int btn_top = (int) (top * scale);
        int btn_bottom = (int) (bottom * scale);
        int btn_right = (int) (right * scale);
        int btn_left = (int) (left * scale);

        params.setMargins(btn_left, btn_top, btn_right, btn_bottom);

        view.setLayoutParams(params);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        screenMenuBar = menu;
        getMenuInflater().inflate(R.menu.menu_form_okay_cancel, menu);
        menu.findItem(R.id.menu_action_okay).setVisible(false);
        if (Constants.SHOW_RECORD_MENU_BUTTON) {
            menu.findItem(R.id.action_record).setVisible(true);
            Utils.tintMenuIcon(this, menu.findItem(R.id.action_record), R.color.md_white_1000);
        }
        // Also called before the menu exists, which is why it returns early when screenMenuBar is
        // null.
        setSaveAsDraftMenu();
        return true;
    }

    private void setSaveAsDraftMenu() {
        if (screenMenuBar == null) {
            return;
        }
        // The draft action is shown only online and when the data source enables drafts.
        if (!offlineMode && inputWidgetDataSource != null && inputWidgetDataSource.isSaveAsDraft()) {
            MenuItem saveAsDraftItem = screenMenuBar.findItem(R.id.menu_action_save_as_draft);
            Utils.tintMenuIcon(this, saveAsDraftItem, R.color.md_white_1000);
            saveAsDraftItem.setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_record:
                startRecordAudio();
                break;
            case R.id.menu_action_okay:
                submit();
                break;
            case R.id.menu_action_save_as_draft:
                saveAsDraft();
                break;
            default:
                break;
        }
        // super runs for every item, handled or not.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept so the picked or captured file can still be found after the activity is recreated
        // while the picker or camera is in front.
        if (outputFileUri != null) {
            outState.putString("outputFileUri", outputFileUri.toString());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("outputFileUri")) {
            outputFileUri = Uri.parse(savedInstanceState.getString("outputFileUri"));
        }
    }

    /**
     * Takes a Uri string, decodes the image scaled to fit the box from the "mediaImageSize"
     * preference ("W-H", default 800x600), keeps the aspect ratio, and applies the EXIF rotation.
     * For example, 3000x4000 has a ratio of 0.75, below 1.333, so it is scaled by 600/4000 = 0.15
     * to 450x600.
     */
    public Bitmap compressImage(String img_path) {
        String file_path = getRealPathFromURI(img_path);
        Bitmap selectedBitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode returns no bitmap; it only fills outWidth and outHeight.
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(file_path, options);

        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;
        float maxHeight = 600.0f;
        float maxWidth = 800.0f;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String mediaImageSize = prefs.getString("mediaImageSize", "800-600");

        // The same key is read as a single KB number in compressAndUploadRTEImages. A value
        // without exactly one '-' keeps the 800x600 defaults, and both parts must parse as
        // numbers.
        String[] mediaSize = mediaImageSize.split("-");

        if (mediaSize.length == 2) {
            maxWidth = Float.valueOf(mediaSize[0]);
            maxHeight = Float.valueOf(mediaSize[1]);
        }

        float imgRatio = (float) actualWidth / actualHeight;
        float maxRatio = maxWidth / maxHeight;

        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            if (imgRatio < maxRatio) {
                //adjust width according to maxHeight
                imgRatio = maxHeight / actualHeight;
                actualWidth = (int) (imgRatio * actualWidth);
                actualHeight = (int) maxHeight;
            } else if (imgRatio > maxRatio) {
                //adjust height according to maxWidth
                imgRatio = maxWidth / actualWidth;
                actualHeight = (int) (imgRatio * actualHeight);
                actualWidth = (int) maxWidth;
            } else {
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;

            }
        }

        // Computed from the original bounds that the bounds-only decode left in options, before
        // the real decode overwrites them.
        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];

        try {
            bitmap = BitmapFactory.decodeFile(file_path, options);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
            return null;
        }
        try {
            selectedBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
            return null;
        }

        // After the full decode, options.outWidth and outHeight hold the sampled size, so these
        // ratios stretch the decoded bitmap onto the exact target. For example, 4000x3000 sampled
        // by 5 decodes to 800x600, which gives ratios of 1.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(selectedBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bitmap, middleX - bitmap.getWidth() / 2, middleY - bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));


        try {
            ExifInterface exif = new ExifInterface(file_path);

            // EXIF orientation values 6, 3 and 8 mean rotate by 90, 180 and 270. The default 0,
            // and any other value, leaves the identity matrix, but the bitmap is still copied.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Log.d("EXIF", "Exif: " + orientation);
            Matrix matrix = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
                Log.d("EXIF", "Exif: " + orientation);
            }
            selectedBitmap = Bitmap.createBitmap(selectedBitmap, 0, 0, selectedBitmap.getWidth(), selectedBitmap.getHeight(), matrix, true); // rotating bitmap
        } catch (IOException e) {
            e.printStackTrace();
        }

        return selectedBitmap;
    }

    /**
     * When no provider answers (cursor null), the Uri's own path is returned. Otherwise the DATA
     * column of the first row is returned.
     */
    private String getRealPathFromURI(String contentURI) {
        Uri contentUri = Uri.parse(contentURI);
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String path = cursor.getString(idx);
            cursor.close();
            return path;
        }
    }

    /**
     * Uses the smaller of the two ratios, then raises the sample until the decoded pixels are at
     * most twice the requested count. For example, 3000x4000 into 450x600 gives round(6.67) = 7,
     * and 12,000,000/49 ≈ 244,898 ≤ 540,000, so the result is 7.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round(((float) height) / reqHeight);
            final int widthRatio = Math.round(((float) width) / reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        final float totalPixels = width * height;
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;

        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }

        return inSampleSize;
    }

    /**
     * Returns a new timestamped .png path; the file itself is not created. mkdirs creates every
     * missing level. Two calls within the same millisecond return the same path.
     */
    public String getFilename() {
        File file = new File(Environment.getExternalStorageDirectory().getPath(), "MyFolder/Images");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".png";

    }

    /**
     * The size limit comes from the preference in KB, defaulting to 200. An unparsable value
     * resets the preference to "200". Either way the method ends in saveRTEImages, at once or
     * after compression (or its failure) on the main thread.
     */
    private void compressAndUploadRTEImages() {
        List<File> multiMediaFile = new ArrayList<>();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int sizeInKB = 200;
        try {
            sizeInKB = Integer.parseInt(prefs.getString("mediaImageSize", "200")); //For Media max size is 200 KB
        } catch (Exception ex) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("mediaImageSize", "200");
            editor.commit();
            sizeInKB = Integer.parseInt(prefs.getString("mediaImageSize", "200")); //For Media max size is 200 KB
        }

        for (int index = 0; index < multipleRTEImagesUpload.size(); index++) {
            try {
                JSONObject internalmediaJsonObject = multipleRTEImagesUpload.get(index);
                String mediaUrl = internalmediaJsonObject.getString("media_local_path");

                //Only images bigger than the limit size are compressed
                File currentImageFile = new File(mediaUrl);
                // For example, 200 KB is 204,800 bytes. A file of exactly the limit is not
                // compressed.
                if (currentImageFile.length() > (sizeInKB * 1024))
                    multiMediaFile.add(new File(mediaUrl));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (multiMediaFile.size() <= 0) {
            saveRTEImages();
        } else {
            Luban.get(this)
                    .load(multiMediaFile)
                    .setMaxSize(sizeInKB)
                    .putGear(4)    // setting the compression of image
                    .asListObservable()
                    .doOnRequest(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<File>>() {
                                   @Override
                                   public void call(List<File> files) {
                                       // Compressed files are matched back to entries by comparing
                                       // the file name, ignoring case, with "media_name". An entry
                                       // with no matching name gets no "media" here.
                                       for (File file : files) {
                                           Log.e("TwigMe", file.getPath());
                                           Log.e("TwigMe", Formatter.formatFileSize(InteractionActivity.this, file.length()));
                                           try {
                                               String filename = FilenameUtils.getName(file.getAbsolutePath());
                                               if (filename != null) {
                                                   for (int index = 0; index < multipleRTEImagesUpload.size(); index++) {
                                                       JSONObject internalmediaJsonObject = multipleRTEImagesUpload.get(index);
                                                       if (internalmediaJsonObject.getString("media_name").equalsIgnoreCase(filename)) {
                                                           try {
                                                               byte[] imageBytes = FileUtils.readFileToByteArray(file);
                                                               // Base64.DEFAULT inserts line breaks into the
                                                               // encoded text.
                                                               String base64Image = Base64.encodeToString(imageBytes, Base64.DEFAULT);

                                                               internalmediaJsonObject.put("media", new String(base64Image.getBytes(), "UTF-8"));
                                                               internalmediaJsonObject.put("media_size", file.length());
                                                               internalmediaJsonObject.put("media_compressed", false);


                                                               multipleRTEImagesUpload.put(index, internalmediaJsonObject);

                                                               // The compressed copy is removed once its bytes are
                                                               // embedded in the entry.
                                                               if (file.delete()) {
                                                                   Log.e("TwigMe", "Cached compressed File deleted after used");
                                                               }
                                                               // Only the first entry with a matching name is
                                                               // filled, so duplicate names leave the later entries
                                                               // unchanged.
                                                               break;
                                                           } catch (FileNotFoundException e) {
                                                               e.printStackTrace();
                                                               Log.e("TwigMe", "Image compress in multiple attachment is fail=" + e.getMessage());
                                                               break;
                                                           } catch (Exception e) {
                                                               e.printStackTrace();
                                                               Log.e("TwigMe", "Image compress in multiple attachment is fail=" + e.getMessage());
                                                               break;
                                                           }
                                                       }
                                                   }
                                               }
                                           } catch (Exception ex) {
                                               ex.printStackTrace();
                                           }
                                       }

                                       // Runs once after all returned files are processed, even if
                                       // some of them failed.
                                       saveRTEImages();
                                   }
                               }, new Action1<Throwable>() {
                                   @Override
                                   public void call(Throwable throwable) {
                                       // The images are uploaded as they are.
                                       throwable.printStackTrace();
                                       saveRTEImages();
                                   }
                               }
                    );
        }
    }

    /**
     * Uploads each rich-text image and records its returned remote URL. When every upload has
     * succeeded, it submits the form once. A failed or unreadable upload dismisses the dialog, and
     * the counter then never reaches the map size, so the form is not submitted.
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
                            // Responses can arrive in any order. Only the count of parsed
                            // responses matters for deciding when all uploads are done.
                            JSONObject jsonObjReponse = new JSONObject(result.getResponseText());
                            String url_s3 = jsonObjReponse.getString("s3URL");
                            String media_local_path = jsonObjReponse.getString("media_local_path");
                            String rte_id = jsonObjReponse.getString("rte_id");
                            numRTEImagesUpload++;
                            progressRTEImages.setProgress(numRTEImagesUpload);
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
                            progressRTEImages.dismiss();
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
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // The picture is sent as it was picked.
                                throwable.printStackTrace();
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
                                            JSONObject imageEntry = multipleImages.get(i);
                                            if (imageEntry.getString("media_name_multiple").equalsIgnoreCase(fileName)) {
                                                try {
                                                    String encString = Base64.encodeToString(FileUtils.readFileToByteArray(file), Base64.DEFAULT);
                                                    imageEntry.put("media", new String(encString.getBytes(), "UTF-8"));
                                                    imageEntry.put("media_size", file.length());
                                                    imageEntry.put("media_compressed", true);
                                                    multipleImages.put(i, imageEntry);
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
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // The pictures are sent as they were picked.
                            throwable.printStackTrace();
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
                    for (InputWidgetDataModel.WidgetMetadata widgetMetadata : listSet.getMetadata()) {
                        dependencyId = widgetMetadata.getOn_dep_id();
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
                    for (InputWidgetDataModel.WidgetMetadata widgetMetadata : listSet.getMetadata()) {
                        String dependencyId = widgetMetadata.getOn_dep_id();
                        if (depId.equals(dependencyId)) {
                            // value and localId come from the view's own "onclickurl" and "id"
                            // properties. Every entry built for that view carries the same pair.
                            superSpinnerModel = new SuperSpinnerModel(widgetMetadata.getDisplayText(), widgetMetadata.getReturnObject(), widgetMetadata.getDep_id(), widgetMetadata.getOn_dep_id(), value, localId);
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
                    for (InputWidgetDataModel.WidgetMetadata widgetMetadata : listSet.getMetadata()) {
                        String dependencyId = widgetMetadata.getOn_dep_id();
                        if (depId.equals(dependencyId)) {
                            localDataSuggestionModel = new SearchSuggestionModel(widgetMetadata.getDisplayText(), widgetMetadata.getReturnObject(), widgetMetadata.getDep_id(), widgetMetadata.getOn_dep_id(), value, localId, true);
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


    /*****************************************  NETWORKING CALLS [On Click Interaction] *********************************************/

    private void handleOnClickURL(final String onClickURL, final String parentId, final View parent) {
        try {
            // With a null URL or parentId, no request is sent.
            if (onClickURL == null || parentId == null)
                Utils.showToast(this, null);
            else {
                showScanProgress(true);
                // The POST body is the JSON of all current input values.
                TwigmeAPI.fetch(getApplicationContext(), onClickURL, "POST", getAllInputValues(false).toString(), false, new TwigmeAPI.IAPICallback() {
                    @Override
                    public void success(TwigmeAPI.CallResult result) {
                        // Reset on every response so a direction from an earlier click does not
                        // carry over. A body that fails to parse also leaves it null.
                        autoScrollDirection = null;
                        try {
                            JSONObject jasonResult = new JSONObject(result.getResponseText());
                            if (jasonResult.has("autoScrollDirection")) {
                                autoScrollDirection = jasonResult.getString("autoScrollDirection");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        showScanProgress(false);
                        // Old dependants of this parent are removed before the duplicate check, so
                        // their formElementIds are gone from the map and the same widgets can be
                        // added again from the new response.
                        removeExistingOnClickDependantWidgets(parentId);
                        Gson gson = new Gson();
                        InputWidgetDataSource onClickDataSource = null;
                        try {
                            onClickDataSource = gson.fromJson(result.getResponseText(), InputWidgetDataSource.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Drops incoming widgets whose formElementId matches a widget already on
                        // screen. Widgets without a formElementId are always added.
                        final InputWidgetDataSource onClickDataSourceToAdd = checkDuplicateWidgetsAfterOnClick(onClickDataSource);
                        generateAndAddwidgetsOnScreen(onClickDataSourceToAdd);

                        // A spacer row is appended so the scroll view has content below the new
                        // widgets and can bring them to the top.
                        if (autoScrollDirection != null) {
                            /* creating dummy space so that scroll view can work */
                            addDummyWidgetSpaceForScroll();
                        }

                        //Scroll to top or bottom of new linked widget
                        if (onClickDataSourceToAdd != null && onClickDataSourceToAdd.inputs != null && onClickDataSourceToAdd.inputs.length > 0) {
                            // Posted so the scroll runs after the next layout pass; before that
                            // the new widgets have no measured position and getTop or getBottom
                            // would not give their final place.
                            sv.post(new Runnable() {
                                @Override
                                public void run() {
                                    // TOP and BOTTOM are matched ignoring case. Any other
                                    // direction, or no firstView, scrolls to the bottom of the
                                    // widget that was clicked.
                                    if (firstView != null && autoScrollDirection != null) {
                                        if (autoScrollDirection.toUpperCase().equals("TOP")) {
                                            sv.smoothScrollTo(0, firstView.getTop());

                                        } else if (autoScrollDirection.toUpperCase().equals("BOTTOM")) {
                                            sv.smoothScrollTo(0, firstView.getBottom());

                                        } else {
                                            sv.smoothScrollTo(0, parent.getBottom());

                                        }
                                    } else {
                                        sv.smoothScrollTo(0, parent.getBottom());

                                    }

                                }
                            });
                        }
                    }

                    @Override
                    public void failure(TwigmeAPI.CallResult result) {
                        toolbar_progress_spinner.setVisibility(View.GONE);
                        // A null failure message is shown as the text "null".
                        Utils.showToast(thisActivity, "" + result.getFailureMessage());
                        showScanProgress(false);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void addDummyWidgetSpaceForScroll() {
        // Remove Dummy Table row
        if (dummySpaceTableRow != null) {
            // The existing spacer is removed and added back so it stays the last row of the table.
            tl.removeView(dummySpaceTableRow);
        } else {
            dummySpaceTableRow = new TableRow(this);
        }
        dummySpaceTableRow.setLayoutParams(new TableRow.LayoutParams());
        TextView dummyTextView = new TextView(this);
        // Height is 500 times the integer part of the pixel density: density 3.0 gives 1500 px and
        // 2.75 gives 1000 px.
        dummyTextView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, (int) Utils.getPixelDensity(this) * 500));
        dummySpaceTableRow.addView(dummyTextView);
        tl.addView(dummySpaceTableRow);
    }

    /**
     * Filters the source in place and returns that same object. Null or empty inputs are returned
     * unchanged.
     */
    private InputWidgetDataSource checkDuplicateWidgetsAfterOnClick(InputWidgetDataSource onClickDataSource) {
        if (onClickDataSource != null && onClickDataSource.inputs != null && onClickDataSource.inputs.length != 0) {

            ArrayList<InputWidgetDataModel> arr = new ArrayList<InputWidgetDataModel>();
            for (int i = 0; i < onClickDataSource.inputs.length; i++) {
                InputWidgetDataModel onClickWidget = onClickDataSource.inputs[i];

                String onClickWidgetFormId = getPropertyOfWidget(onClickWidget.getProperties(), "formElementId");
                if (onClickWidgetFormId != null) {
                    boolean exist = false;
                    for (Map.Entry<View, Map<String, WidgetProperties>> widgetEntry :
                            viewWidgetPropertiesMap.entrySet()) {
                        View view1 = widgetEntry.getKey();
                        WidgetProperties[] widgetProperties = widgetEntry.getValue().values().toArray(new WidgetProperties[widgetEntry.getValue().size()]);
                        String widgetViewFormId = getPropertyOfWidget(widgetProperties, "formElementId");
                        if (widgetViewFormId != null && widgetViewFormId.equals(onClickWidgetFormId)) {
                            exist = true;
                            break;
                        }
                    }
                    if (!exist) {
                        arr.add(onClickWidget);
                    }
                } else {
                    arr.add(onClickWidget);
                }

            }
            InputWidgetDataModel[] array = new InputWidgetDataModel[arr.size()];
            onClickDataSource.setInputs(arr.toArray(array));

            return onClickDataSource;
        } else {
            return onClickDataSource;
        }
    }

    private void removeExistingOnClickDependantWidgets(String parentId) {
        if (arrOnClickDeleteChildViews == null) {
            arrOnClickDeleteChildViews = new ArrayList<>();
        } else {
            arrOnClickDeleteChildViews.clear();
        }
        generateChildrenOfOnClickParent(parentId);
        // The list is cleared first, so each pass removes only the current parent's descendants.
        for (int i = 0; i < arrOnClickDeleteChildViews.size(); i++) {
            View view = arrOnClickDeleteChildViews.get(i);
            // The map entry goes first so later lookups and duplicate checks no longer see this
            // view.
            viewWidgetPropertiesMap.remove(view);
            // A spinner is removed together with its parent row from the table. A failure here is
            // logged so the remaining views are still removed.
            if (view instanceof Spinner || view instanceof SuperSpinner) {
                try {
                    ViewGroup parent = (ViewGroup) view.getParent();
                    ViewGroup tableLayout = (ViewGroup) parent.getParent();
                    tableLayout.removeView(parent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (view.getParent() != null)
                ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Collects into arrOnClickDeleteChildViews every widget whose onClickParentId equals parentId.
     * A child that has its own onClickURL and id is a parent too, so its children are collected by
     * recursing on its id. The id check stops a widget that names itself as its own parent.
     */
    private void generateChildrenOfOnClickParent(String parentId) {
        for (Map.Entry<View, Map<String, WidgetProperties>> onClickWidget :
                viewWidgetPropertiesMap.entrySet()) {
            View view = onClickWidget.getKey();
            Map<String, WidgetProperties> properties = onClickWidget.getValue();
            WidgetProperties widgetOnClickParentId = properties.get("onClickParentId");

            if (widgetOnClickParentId == null || widgetOnClickParentId.getValue() == null)
                continue;
            // parentId must be non-null; a null value throws here.
            if (parentId.equals(widgetOnClickParentId.getValue())) {
                arrOnClickDeleteChildViews.add(view);

                WidgetProperties widgetOnClickURL = properties.get("onClickURL");
                if (widgetOnClickURL != null && widgetOnClickURL.getValue() != null) {
                    WidgetProperties widgetProperties = properties.get("id");
                    if (widgetProperties != null && widgetProperties.getValue() != null) {
                        if (!parentId.equalsIgnoreCase(widgetProperties.getValue()))
                            generateChildrenOfOnClickParent(widgetProperties.getValue());
                    }
                }
            }
        }
    }

    public void scrollToBottomOfWidget(final View view, final boolean isSpinner) {
        if (sv != null) {
            sv.post(new Runnable() {
                @Override
                public void run() {
                    if (isSpinner) {
                        // With isSpinner, the view's parent must be a TableRow; scrolling goes to
                        // that row's bottom.
                        sv.smoothScrollTo(0, ((TableRow) view.getParent()).getBottom());
                    } else {
                        sv.smoothScrollTo(0, view.getBottom());
                    }
                }
            });
        }
    }

    /*
    * Return value against ONCLICKURL key from properties of widget
    * */
    private String hasOnClickURL(WidgetProperties[] properties) {
        // The first name match ignoring case wins; returns null when there is none.
        for (int i = 0; i < properties.length; i++) {
            if (properties[i].getName().toUpperCase().equalsIgnoreCase("ONCLICKURL")) {
                return properties[i].getValue();
            }
        }
        return null;
    }

    private String getIdOfWidget(WidgetProperties[] properties) {
        if (properties != null) {
            for (int i = 0; i < properties.length; i++) {
                if (properties[i].getName().toUpperCase().equalsIgnoreCase("ID")) {
                    return properties[i].getValue();
                }
            }
        }
        return null;
    }

    /**
     * With checkTrue, the result is whether the first matching property's value equals TRUE
     * ignoring case; without it, only whether the property is present. Names and checked values
     * must be non-null.
     */
    private boolean hasPropertyOfWidget(WidgetProperties[] properties, String name, boolean checkTrue) {
        for (int i = 0; i < properties.length; i++) {
            String currentName = properties[i].getName().toUpperCase();
            if (currentName != null && currentName.equalsIgnoreCase(name)) {
                if (checkTrue)
                    if (properties[i].getValue().toUpperCase().equals("TRUE"))
                        return true;
                    else
                        return false;
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the value of the first property whose name matches ignoring case, or null. The array
     * must be non-null.
     */
    public String getPropertyOfWidget(WidgetProperties[] properties, String name) {
        for (int i = 0; i < properties.length; i++) {
            String currentName = properties[i].getName().toUpperCase();
            if (currentName != null && currentName.equalsIgnoreCase(name)) {
                return properties[i].getValue();
            }
        }
        return null;
    }

    public WidgetProperties[] setPropertyOfWidget(WidgetProperties[] properties, String key, String value) {

        Map<String, WidgetProperties> propertyMap = new HashMap<>();
        // Properties with the same exact name collapse to the last one. The returned order follows
        // the HashMap, not the input.
        for (WidgetProperties property : properties) {
            propertyMap.put(property.getName(), property);
        }

        boolean isKeysavedInProperties = false;
        for (WidgetProperties widgetProperty : properties) {

            if (widgetProperty.getName() != null && widgetProperty.getName().toUpperCase().equalsIgnoreCase(key)) {
                // Every property matching key ignoring case is updated in place, so the caller's
                // objects change too.
                widgetProperty.setValue(value);
                isKeysavedInProperties = true;
            }
        }

        if (!isKeysavedInProperties) {
            InputWidgetDataModel dataModel = new InputWidgetDataModel();
            WidgetProperties selectedProperties = dataModel.new WidgetProperties();
            selectedProperties.setName(key);
            selectedProperties.setValue(value);
            propertyMap.put(selectedProperties.getName(), selectedProperties);
        }

        WidgetProperties[] finalProperties = new WidgetProperties[propertyMap.size()];
        finalProperties = propertyMap.values().toArray(finalProperties);

        return finalProperties;
    }


    /**
     * Order of precedence: a dependency id, then an onClickURL, then the screen's widget
     * dependency map.
     */
    private void performLocalAutoCompleteClick(LocalAutoComplete selectedWidget, AutoCompleteTextViewAdapter adapter, int position) {
        selectedWidget.setEnableDismissDropDown(true);
        selectedWidget.setText(adapter.getItem(position).getDisplayText());
        selectedWidget.setSearchSuggestionModel(adapter.getItem(position));
        selectedWidget.dismissDropDown();

        //Handle Dependency
        if (adapter.getItem(position).getDep_id() != null) {
            if (adapter != null && adapter.getItem(position).getDep_id() != null) {
                handleDependency(adapter.getItem(position).getDep_id());
            }
        } else if (adapter.getItem(position).getOn_click_url() != null) {
            handleOnClickURL(adapter.getItem(position).getOn_click_url(), adapter.getItem(position).getParent_id(), selectedWidget);
        } else if (getWidgetDependency() != null) {
            performWidgetDependency(adapter.getItem(position).getDisplayText(), selectedWidget, false);
        }
    }

    private void performWidgetDependency(String selectedValue, View widgetView, boolean isHide) {
        Map<String, WidgetDependencyModel.ElementShowHide> widgetDependencyMap = getWidgetDependency();
        String parentLabel = getPropertyOfWidget(getViewWidgetProperties(widgetView), "label");
        // The lookup key is "label:value", e.g. label "Country" with value "India" gives
        // "Country:India". If either part is null, nothing is shown or hidden.
        String key = "";
        if (parentLabel != null && selectedValue != null)
            key = parentLabel.concat(":").concat(selectedValue);
        else
            return;

        WidgetDependencyModel.ElementShowHide elementShowHide = widgetDependencyMap.get(key);

        // Hides run before shows, so a label in both lists ends up visible unless isHide is set.
        if (elementShowHide != null && elementShowHide.hideWidgets != null && elementShowHide.hideWidgets.size() > 0) {
            for (String widgetToHideLabel : elementShowHide.hideWidgets) {
                changeWidgetVisibility(widgetToHideLabel, false);
            }
        }

        if (elementShowHide != null && elementShowHide.showWidets != null && elementShowHide.showWidets.size() > 0) {
            for (String widgetToShowLabel : elementShowHide.showWidets) {
                if (isHide)
                    changeWidgetVisibility(widgetToShowLabel, false);
                else
                    changeWidgetVisibility(widgetToShowLabel, true);
            }
        }
    }

    /**
     * The view must be a key in viewWidgetPropertiesMap, otherwise this throws. The array order is
     * unspecified.
     */
    private WidgetProperties[] getViewWidgetProperties(View view) {
        Map<String, WidgetProperties> map = viewWidgetPropertiesMap.get(view);
        WidgetProperties[] widgetProperties = new WidgetProperties[map.size()];
        widgetProperties = map.values().toArray(widgetProperties);

        return widgetProperties;
    }

    private void changeWidgetVisibility(String label, boolean isShow) {
        ArrayList<View> views = getViewsFromProperty("label", label);
        if (views == null)
            return;
        for (View view :
                views) {
            if (isShow) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
                WidgetProperties[] currentProperties = getViewWidgetProperties(view);
                // Must run before setWidgetToDefaulValues, which replaces the value being read.
                String viewValue = getValueFromWidget(view, false);
                String defaultValue = getPropertyOfWidget(currentProperties, "default");
                setWidgetToDefaulValues(view, defaultValue, currentProperties);
                // The value is read before the reset so that the widgets this value had shown get
                // hidden as well. With isHide true, the show list is hidden instead, and the
                // hiding cascades down the chain.
                performWidgetDependency(viewValue, view, true);
            }
        }

    }

    /**
     * Returns null if any level is missing, so callers must check before use.
     */
    private Map<String, WidgetDependencyModel.ElementShowHide> getWidgetDependency() {
        if (inputWidgetDataSource.getInteractionAttributes() != null && inputWidgetDataSource.getInteractionAttributes().getWidgetDependency() != null && inputWidgetDataSource.getInteractionAttributes().getWidgetDependency().getWidgetMap() != null)
            return inputWidgetDataSource.getInteractionAttributes().getWidgetDependency().getWidgetMap();
        else
            return null;
    }


    /**
     * Only top-level keys are searched. A string is returned as is, an array as its JSON text, and
     * any other type or unparsable input gives null.
     */
    private String getExistInAutoSavedDataForWidget(String autoSavedJsonData, String widgetName) {
        try {
            JSONObject autoSavedJsonObject = new JSONObject(autoSavedJsonData);
            Iterator<String> keys = autoSavedJsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (key.equals(widgetName)) {
                    String value = null;
                    if (autoSavedJsonObject.get(key) instanceof String) {
                        value = (String) autoSavedJsonObject.get(key);
                    }
                    if (value != null) {
                        return value;
                    } else {
                        try {
                            JSONArray array = null;
                            if (autoSavedJsonObject.get(key) instanceof JSONArray) {
                                array = (JSONArray) autoSavedJsonObject.get(key);
                            }
                            if (array != null) {
                                return array.toString();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * True if widgetName is a top-level key, or a key inside RequestBody of the element at
     * parentPosition in any top-level array. A position out of range matches nothing nested.
     */
    private boolean checkKeyExistInAutoSavedData(String autoSavedJsonData, String widgetName, int parentPosition) {
        try {
            JSONObject autoSavedJsonObject = new JSONObject(autoSavedJsonData);
            Iterator<String> keys = autoSavedJsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (key.equals(widgetName)) {
                    return true;
                } else {
                    try {
                        JSONArray array = null;
                        if (autoSavedJsonObject.get(key) instanceof JSONArray) {
                            array = (JSONArray) autoSavedJsonObject.get(key);
                        }
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                if (i == parentPosition) {
                                    JSONObject nestedJsonObject = null;
                                    if (array.getJSONObject(i).has("RequestBody")) {
                                        nestedJsonObject = array.getJSONObject(i).getJSONObject("RequestBody");
                                    }
                                    if (nestedJsonObject != null) {
                                        Iterator<String> nestedKeys = nestedJsonObject.keys();
                                        while (nestedKeys.hasNext()) {
                                            String nestedKey = nestedKeys.next();
                                            if (nestedKey.equals(widgetName)) {
                                                return true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * A top-level string, number or boolean value wins, as its text (a number field is saved as a
     * JSON number). Otherwise, in each array, an element whose FormSubmissionID
     * equals formSubmissionId is searched, and failing that the element at parentPosition. The
     * first hit in key order is returned.
     */
    private String getDefaultValueFromAutoSavedData(String autoSavedJsonData, String widgetName, int parentPosition, String formSubmissionId) {
        try {
            JSONObject autoSavedJsonObject = new JSONObject(autoSavedJsonData);
            Iterator<String> keys = autoSavedJsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (key.equals(widgetName)) {
                    String value = null;
                    if (autoSavedJsonObject.get(key) instanceof String || autoSavedJsonObject.get(key) instanceof Number || autoSavedJsonObject.get(key) instanceof Boolean) {
                        value = String.valueOf(autoSavedJsonObject.get(key));
                    }
                    if (value != null) {
                        return value;
                    }
                } else {
                    try {
                        JSONArray array = null;
                        if (autoSavedJsonObject.get(key) instanceof JSONArray) {
                            array = (JSONArray) autoSavedJsonObject.get(key);
                        }
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                // The match uses equals on the stored object, so a numeric
                                // FormSubmissionID never matches the string formSubmissionId.
                                if (array.getJSONObject(i).has("FormSubmissionID") && array.getJSONObject(i).get("FormSubmissionID").equals(formSubmissionId)) {
                                    String nestedValue = searchWidgetValueInNestedForm(widgetName, array.getJSONObject(i));
                                    if (nestedValue != null)
                                        return nestedValue;
                                } else if (i == parentPosition) {
                                    String nestedValue = searchWidgetValueInNestedForm(widgetName, array.getJSONObject(i));
                                    if (nestedValue != null)
                                        return nestedValue;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * String values are returned directly, and Integer, Double and Float as their text. Long,
     * Boolean or nested values give null.
     */
    private String searchWidgetValueInNestedForm(String widgetName, JSONObject formObject) {
        try {
            JSONObject nestedJsonObject = null;
            if (formObject.has("RequestBody")) {
                nestedJsonObject = formObject.getJSONObject("RequestBody");
            }
            if (nestedJsonObject != null) {
                Iterator<String> nestedKeys = nestedJsonObject.keys();
                while (nestedKeys.hasNext()) {
                    String nestedKey = nestedKeys.next();
                    if (nestedKey.equals(widgetName)) {
                        if (nestedJsonObject.get(nestedKey) instanceof String) {
                            return (String) nestedJsonObject.get(nestedKey);
                        } else if ((nestedJsonObject.get(nestedKey) instanceof Integer) || (nestedJsonObject.get(nestedKey) instanceof Double) || (nestedJsonObject.get(nestedKey) instanceof Float)) {
                            return (String.valueOf(nestedJsonObject.get(nestedKey)));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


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
                View child = radioGroup.getChildAt(i);
                if (child instanceof android.widget.RadioButton) {
                    if (defaultDataValue != null && defaultDataValue.trim().length() > 0) {
                        // check() moves the selection, so the last button whose text matches wins;
                        // with no match the earlier selection is left as is.
                        if (((android.widget.RadioButton) child).getText().equals(defaultDataValue)) {
                            radioGroup.check(child.getId());
                        }
                    } else {
                        ((android.widget.RadioButton) child).setChecked(false);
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

    
    /**
     * initLocationTrack uses mlocManager, so this must run before it; the permission screen
     * answers with request code 209.
     */
    public void canTrackLocation() {
        mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        mlocListener = new LocationReceiver(this);
        Intent permissionIntent = new Intent(thisActivity, PermissionManagerActivity.class);
        permissionIntent.putExtra("permissionNames", new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION});
        permissionIntent.putExtra("message", getApplicationContext().getResources().getString(R.string.locationAccessForSaveLocation));
        startActivityForResult(permissionIntent, Constants.PERMISSION_REQUEST_LOCATION_SAVE);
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
                InputStream input = null;
                OutputStream output = null;
                try
                {
                    JSONObject object = multipleRTEImagesDownload.get(i);
                    String remoteUrl = object.getString("media_remote_path");
                    URL url = new URL(remoteUrl);
                    con = (HttpURLConnection)url.openConnection();
                    con.setConnectTimeout(30000);
                    con.connect();
                    int lengthOfFile = con.getContentLength();
                    input = new BufferedInputStream(url.openStream(), 8192);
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
                    output = new FileOutputStream(imageFile);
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
                    IOUtils.closeQuietly(input);
                    IOUtils.closeQuietly(output);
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

    public void showToolBarProgressBar(boolean show)
    {
        if(show) {
            toolbar_progress_spinner.setVisibility(View.VISIBLE);
        }else{
            // GONE rather than INVISIBLE, so the spinner frees its space in the toolbar.
            toolbar_progress_spinner.setVisibility(View.GONE);
        }
    }
}
