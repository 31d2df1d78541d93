package me.twig.twigme.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import com.google.gson.Gson;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import me.twig.rte.rteditor.RTManager;
import me.twig.rte.rteditor.RTToolbar;
import me.twig.rte.rteditor.api.RTApi;
import me.twig.rte.rteditor.api.RTMediaFactoryImpl;
import me.twig.rte.rteditor.api.RTProxyImpl;
import me.twig.twigme.R;
import me.twig.twigme.helpers.APIContext;
import me.twig.twigme.helpers.AutoSaveInteractionLocal;
import me.twig.twigme.helpers.CustomInformationDialog;
import me.twig.twigme.helpers.CustomModalDialog;
import me.twig.twigme.helpers.LocalAutoComplete;
import me.twig.twigme.helpers.LocationCaptureWidget;
import me.twig.twigme.helpers.ScanWidget;
import me.twig.twigme.helpers.TransparentProgressDialog;
import me.twig.twigme.helpers.UploadFileWidget;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.InputWidgetDataModel;
import me.twig.twigme.models.SyncDataModel;
import me.twig.twigme.models.TableRowAsCardDetailsModel;
import me.twig.twigme.providers.InputWidgetDataSource;
import me.twig.twigme.util.Utils;
import org.json.JSONObject;

public class InteractionActivity extends BaseActivity  {

    static final String TAG = "INTERACTION";
    private static HashMap<Integer, JSONObject> multipleRTEImagesDownload = new HashMap<>();
    TableRow ContactPickedTableRow;
    TextView ContactPickedTextView;
    CustomInformationDialog customFetchinLocationDialog;
    CustomModalDialog customModalDialog;
    TableRow dummySpaceTableRow;
    EditText edtImgCaption;
    CardView fileUploadCardView;
    TableRow fileUploadTableRow;
    TextView fileUploadTextView;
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
    final Map<View, Map<String, InputWidgetDataModel.WidgetProperties>> viewWidgetPropertiesMap = new HashMap<>();
    final Map<String, Map<String, InputWidgetDataModel.WidgetProperties>> widgetToWidgetPropertiesMap = new HashMap<>();
    final Map<String, ArrayList<View>> tableViews = new HashMap<>();
    private Map<String, ArrayList<String>> tableHeaderMap = new HashMap<>();
    private Map<String, TableRowAsCardDetailsModel> tableCardDetailsMap = new HashMap<>();
    String imageButtonId = null;
    HashMap<Integer, JSONObject> multipleImages = new HashMap<>();
    int numImages = 0;
    private boolean multipleApirequest = false;
    HashMap<Integer, JSONObject> multipleRTEImagesUpload = new HashMap<>();
    int numRTEImagesUpload = 0;
    int numImagesUpoadDownload = 0;
    private HashMap<Integer, JSONObject> autoCompleteTextViewMapping = new HashMap<>();
    private HashMap<Integer, JSONObject> multiAutoCompleteTextViewMapping = new HashMap<>();
    private boolean isTyping = false;
    private boolean isPerforinOnCLickAutoSearch = false;
    private boolean showShowMoreInTableWidget = true;
    private int defaultVisibleRowsForTable = 1000;
    private ScanWidget currentClickedScanWidget;
    private String currentContactPickerClickedId;
    private UploadFileWidget currClickedUploadFileWidget;
    private LocationCaptureWidget currLocationCaptureWidget;
    String current_actionUrl;
    int smoothScrollToPosition = -1;
    String autoScrollDirection = null;
    final JSONObject jsonObject = new JSONObject();
    String title;
    InputWidgetDataSource panelWidgetDataSource;
    LinearLayout rootLayout;
    Activity thisActivity;
    final int PIC_CROP = 2;
    private Uri outputFileUri;
    private boolean resetPasswordScreen = false;
    private boolean isImageUploadWithCation = false;
    private boolean compress = true;
    private boolean cropPerform = false;
    /**
     * The default crop aspect ratio is 16:9.
     */
    private int crop_aspect_ratio_width = 16;
    private int crop_aspect_ratio_height = 9;
    private Map<String, View> tableCardsViews = new HashMap<>();
    private ArrayList<LocalAutoComplete> arrDepedentLocalAutoCompletes;
    ArrayList<View> arrOnClickDeleteChildViews;
    Toolbar toolbar;
    TextView toolbarTitle;
    ProgressBar toolbar_progress_spinner;
    LinearLayout linImgWithCaption;
    private Menu screenMenuBar;
    private ScrollView sv;
    private Button btnSave;
    private Button btnCancel;
    private Button btnSaveAsDraft;
    private boolean offlineMode = false;
    private String autoSavedData;
    private View firstView;
    private boolean isFirstClick = true;
    private String clickedCardId;
    private RTToolbar rtToolbar;
    private RTToolbar rtToolbar1;
    private RTToolbar rtToolbar2;
    private RTManager mRTManager;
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
        if (!offlineMode && this.inputWidgetDataSource.isSaveAsDraft()) {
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

        if (this.inputWidgetDataSource.actionUrl != null) {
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

}
