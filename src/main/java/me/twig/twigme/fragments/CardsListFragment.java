/*
 * Shows a scrolling grid of server-described cards and keeps it in step with search, filter, tab
 * and offline state. Card JSON arrives in the arguments, from a fetch URL, from a horizontal
 * filter tab or from a search request. One of the two initializeCards overloads parses it with
 * Gson, copies each element into a fresh CardModel and fills the shared CardAdapter, while
 * cardArrayListMain keeps the same cards for in-app search. cardsJsonMain holds the last page
 * JSON; it is reused to rebuild the list, to read the search-and-filter settings, and, gzipped, to
 * survive re-creation. For the task and project tabs a response cached by OfflineDbHelper is shown
 * first, then replaced or offered for refresh when the network reply lands, while two Handler
 * timers poll unsynced card data and the progress of project caching.
 */
package me.twig.twigme.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

import me.twig.twigme.R;
import me.twig.twigme.activities.MainActivity;
import me.twig.twigme.adapters.CardAdapter;
import me.twig.twigme.api.Constants;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.helpers.APIContext;
import me.twig.twigme.helpers.APILocalHelper;
import me.twig.twigme.helpers.CustomEditText;
import me.twig.twigme.helpers.CustomInformationDialog;
import me.twig.twigme.helpers.CustomTextView;
import me.twig.twigme.helpers.DividerItemDecoration;
import me.twig.twigme.helpers.FilterSortDialog;
import me.twig.twigme.helpers.OfflineDbHelper;
import me.twig.twigme.helpers.OfflineStoreProjectTaskForm;
import me.twig.twigme.helpers.OfflineStoreProjectTaskFormDbHelper;
import me.twig.twigme.helpers.ProjectTaskFormUrlDetails;
import me.twig.twigme.helpers.ProjectTaskFormUrls;
import me.twig.twigme.listeners.MenuItemActionsListener;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.CardModel;
import me.twig.twigme.models.CustomThemeModel;
import me.twig.twigme.models.FormMetaDataModel;
import me.twig.twigme.models.FormSearchSubmissionModel;
import me.twig.twigme.models.HorizontalTopFilterModel;
import me.twig.twigme.models.LabelsModel;
import me.twig.twigme.models.ProjectProgressFetchedModel;
import me.twig.twigme.models.SearchFilterSortModel;
import me.twig.twigme.models.SearchModel;
import me.twig.twigme.models.SearchSuggestionModel;
import me.twig.twigme.models.SyncDataModel;
import me.twig.twigme.models.WFMetadataModel;
import me.twig.twigme.providers.ApiResponseCardListSource;
import me.twig.twigme.providers.ApiResponseCardPagerSource;
import me.twig.twigme.providers.CardListDataSource;
import me.twig.twigme.providers.InputWidgetDataSource;
import me.twig.twigme.util.Utils;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment's fields are shared by the lifecycle methods, the network callbacks and the Handler
 * runnables, all of which run on the main thread, so a field written in one callback is what the
 * next callback reads.
 */
public class CardsListFragment extends Fragment {

    /**
     * Bundle key for the layout manager's scroll state; onSaveInstanceState writes it and
     * onViewStateRestored reads it back into whatever layout manager onCreateView installed.
     */
    private static final String BUNDLE_RECYCLER_LAYOUT = "classname.recycler.layout";
    /**
     * Set by the model-based createInstance instead of through arguments; initializeCards falls
     * back to it when its JSON string parses to null, and its presence makes onCreateView build
     * the list at the end.
     */
    ApiResponseCardListSource apiResponseCardListSource;
    boolean showActions;
    GridLayoutManager mLayoutManager;
    RecyclerView cardsRecyclerView;
    String cardsJsonMain;
    /**
     * visiblePosition -1 means no remembered scroll position, and scrollToLastVisibleCard ignores
     * -1; numColumns is the grid span count that every card's span lookup is measured against.
     */
    int visiblePosition = -1, numColumns;
    /**
     * Holds the cards that matched the last in-app search; it is cleared and refilled on each
     * search run and copied into the adapter.
     */
    ArrayList<CardModel> cardArrayListTemp;
    /**
     * Mirror of the cards that the last initializeCards call added to the adapter, dummy card
     * included; in-app search filters this list, so it must stay populated while search results
     * are on screen.
     */
    ArrayList<CardModel> cardArrayListMain;
    /**
     * One label per horizontal filter tab, rebuilt by setupHorizontalFilter; the label whose
     * selected state is true decides which URL is loaded, which empty-list text appears and how
     * task cards get their actions.
     */
    ArrayList<me.twig.twigme.helpers.CustomTextView> allFilterTextViews;
    LinearLayout laySearchFilterSort;
    boolean isFlatLayout;
    private Button btnFilterAndSort;
    private LinearLayout hScrollFilterLayout;
    boolean showFlatLayoutWithBorder;
    /**
     * -1 means the fragment is not a pager tab; any other value is the index into data.elements
     * used by the pager overload of initializeCards and by initSearchFilterSortVariables.
     */
    int tabPageNumber = -1;
    public String bgImgUrl = null;
    public String toolbarbgimgurl = null;
    public String toolBarThemeData = null;
    public String businesstagid = null;
    public String orgZviceID = null;
    public boolean showFavPromptOnExit = false;
    CustomEditText txt_search;
    ProgressBar progress_spinner;
    SearchFilterSortModel searchFilterSortModel;
    /**
     * True while the adapter shows search results instead of the page; clearing the search box
     * rebuilds from cardsJsonMain only when this is true, then resets it.
     */
    boolean isSearchResult = false;
    /**
     * Current search payload shared by the text watcher, the filter dialog and the typingTimeout
     * runnable; it carries at least a searchQuery key once a search has been typed or applied.
     */
    JSONObject jsonObject;
    private String auto_complete_url;
    private String auto_complete_method;
    /**
     * Debounce state: each keystroke removes the pending typingTimeout from timeoutHandler and
     * posts it again TYPING_TIMEOUT (1000) ms later, so the search runs one second after the last
     * change.
     */
    private boolean isTyping = false;
    private final int TYPING_TIMEOUT = 1000;
    private final Handler timeoutHandler = new Handler();
    private Runnable typingTimeout;
    /**
     * Picasso target shared by every background load; a field keeps a strong reference because
     * Picasso holds targets weakly and would otherwise let the target be collected before the
     * bitmap arrives.
     */
    Target backgroundImageTarget;
    CardAdapter cardAdapter;
    /**
     * URL, method and body of a deferred load; fetchAndLoadDataFromAPI appends a users parameter
     * to the URL and overwrites all three when the server answers with a redirect.
     */
    String fetchAfterLoadUrl, fetchAfterLoadMethod, fetchAfterLoadJsonData;
    /**
     * dataLoadedInsideList records that cards were built at least once, so a re-created fragment
     * rebuilds from saved JSON instead of fetching; the workflow and timeline flags change which
     * cards are listed and which actions they carry.
     */
    boolean loadDataInitially = false, samePage = false, retainState = false, dataLoadedInsideList = false
            , isWorkflowTaskView = false, isWorkflowTaskSubmissionView = false
            , isWorkflowTaskSubmissionViewAndShowEditAction = true, isTimeLineView = false;
    /**
     * Set for lists nested inside another scroll container: it selects the wrap-height layout,
     * suppresses the trailing dummy card and asks chart cards for a reduced height.
     */
    boolean isOfTypeWrapHeight = false;
    /**
     * When true, neither onCreateOptionsMenu nor generatePageLevelMenu touches the toolbar menu,
     * leaving the host's items in place.
     */
    boolean doNotChangeMenu = false;
    private LinearLayout layNoResultFound;
    private TextView no_results_pri_text;
    private TextView no_results_sec_text;
    /**
     * pageContext values "myProjects", "myTasks" and "submissions" switch on locally built filter
     * tabs, offline caching, auto refresh, custom empty texts and form search; pageContextURL is
     * the base URL those local tabs extend.
     */
    private String pageContext;
    private String pageContextURL;
    /**
     * Set once setupHorizontalFilter has built tabs, so the re-entrant initializeCards call
     * triggered by the first tab load goes on to build the cards instead of building tabs again.
     */
    public boolean horizontalFilterMade = false;
    /**
     * True while a cached offline response is on screen and no live response has replaced it yet.
     */
    private boolean currentScreenHasOfflineData = false;
    /**
     * URL of the selected filter tab, used as the key for offline card-interaction rows; when
     * null, getPageURL supplies the activity's current URL instead.
     */
    private String currentTabURL = null;
    private boolean showProgressPercentage = false;
    /**
     * Set by initializeCards when a saved-offline card has an unsynced interaction still under the
     * retry limit; it drives the auto-refresh loop and is cleared by reDrawCards once no card is
     * unsynced.
     */
    boolean foundUnSyncedDataOnPage = false;
    /**
     * Raised in onPause and lowered in onResume so checkAndPerformAutoRefresh does not start the
     * refresh timer while the screen is hidden.
     */
    boolean screenOnPaused = false;
    /**
     * Cached JSON for the selected tab, read in filterListFromHorizontalFilter; the live response
     * is compared with it to decide between redrawing, offering a refresh or keeping the cached
     * view.
     */
    String offline_response = null;
    /**
     * Poll of the project caching progress: the runnable re-posts itself every
     * projectCachedCheckedAfter ms until the percentage reaches 100.
     */
    Handler projectsCachedTimeoutHandler = new Handler();
    Runnable projectCachedProgressTimeOut = null;
    long projectCachedCheckedAfter = 2000; // 2 Seconds
    /**
     * Project ids queued for offline caching during the last build; they are joined with ", " to
     * query the caching progress.
     */
    ArrayList<String> projectIds;
    /**
     * Auto-refresh loop: the first check runs after autoRefreshPageDefaultAfter (100 ms) on resume
     * or after a cached load, later checks every autoRefreshPageAfter (5000 ms) while unsynced
     * data remains.
     */
    Handler autoRefreshPageTimeoutHandler = new Handler();
    Runnable autoRefreshPageTimeOut = null;
    long autoRefreshPageAfter = 5000; // 5 Seconds
    public long autoRefreshPageDefaultAfter = 100; // DEFAULT
    /**
     * Captured by onCreateOptionsMenu so generatePageLevelMenu can rebuild the menu later, when
     * fetched JSON arrives; until then generatePageLevelMenu does nothing.
     */
    private Menu menu;
    private MenuInflater menuInflater;
    private HorizontalScrollView hScrollFilter;
    CustomInformationDialog customShowHelpPopup;
    /**
     * Context supplied by the deferred-load createInstance; fetchAndLoadDataFromAPI prefers it
     * over getActivity() for its request.
     */
    private Context context;


    /**
     * Lets the host read whether the last build found unsynced offline interactions on this page.
     */
    public boolean isFoundUnSyncedDataOnPage() {
        return foundUnSyncedDataOnPage;
    }

    public void setFoundUnSyncedDataOnPage(boolean foundUnSyncedDataOnPage) {
        this.foundUnSyncedDataOnPage = foundUnSyncedDataOnPage;
    }

    public boolean isShowProgressPercentage() {
        return showProgressPercentage;
    }

    public void setShowProgressPercentage(boolean showProgressPercentage) {
        this.showProgressPercentage = showProgressPercentage;
    }

    /**
     * Lets the host pin the URL used as the offline key; filterListFromHorizontalFilter sets it
     * when a cached tab response is shown.
     */
    public String getCurrentTabURL() {
        return currentTabURL;
    }

    public void setCurrentTabURL(String currentTabURL) {
        this.currentTabURL = currentTabURL;
    }

    public boolean isCurrentScreenHasOfflineData() {
        return currentScreenHasOfflineData;
    }

    public void setCurrentScreenHasOfflineData(boolean currentScreenHasOfflineData) {
        this.currentScreenHasOfflineData = currentScreenHasOfflineData;
    }

    /**
     * The framework re-creates fragments through this no-argument constructor, so the defaults
     * here are all a re-created instance has until onCreate and onCreateView read the saved state
     * and arguments.
     */
    public CardsListFragment() {
        // Required empty public constructor
        visiblePosition = -1;
        numColumns = 2;
        showActions = true;
        // The layout flags start from the global constants; a response's custom_theme can later
        // switch them on for this instance only.
        isFlatLayout = Constants.isFlatLayout;
        showFlatLayoutWithBorder = Constants.showFlatLayoutWithBorder;
        tabPageNumber = -1;
    }

    /**
     * Creates the fragment for an already parsed card list response.
     *
     * @param apiResponseCardListSource cardList response from server
     * @param isOfTypeWrapHeight        if the recyclerView is nested, the height will be set wrap_content
     * @param doNotChangeMenu           if the menu of the fragment must be left unchanged
     * @return CardsListFragment
     */
    public static CardsListFragment createInstance(ApiResponseCardListSource apiResponseCardListSource
            , boolean isOfTypeWrapHeight, boolean doNotChangeMenu) {
        // These values live in fields, not in the arguments Bundle, so a fragment the system
        // re-creates from arguments will not carry them. With no arguments, onCreateView skips the
        // arguments block and reaches initializeCards through apiResponseCardListSource != null
        // with a null cardsJsonMain; Gson returns null for null JSON, so the method falls back to
        // this field.
        CardsListFragment fragment = new CardsListFragment();
        fragment.apiResponseCardListSource = apiResponseCardListSource;
        fragment.isOfTypeWrapHeight = isOfTypeWrapHeight;
        fragment.doNotChangeMenu = doNotChangeMenu;
        fragment.showActions = true;
        return fragment;
    }

    /**
     * Passes "index" as the pager tab; onCreateView reads it into tabPageNumber, and any value
     * other than -1 makes the first build use the pager overload of initializeCards. numColumns is
     * not stored, so onCreateView uses its default of 2.
     */
    public static CardsListFragment createInstance(String cardsJson, boolean samePage, boolean retainState, int index) {
        CardsListFragment fragment = new CardsListFragment();
        Bundle args = new Bundle();
        args.putString("cardsJson", cardsJson);
        args.putBoolean("samePage", samePage);
        args.putBoolean("retainState", retainState);
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the JSON-and-index variant, plus a column count, background image URLs and org id;
     * onCreateView turns a stored numColumns of 0 into 2.
     */
    public static CardsListFragment createInstance(String cardsJson, boolean samePage, boolean retainState,
                                                   int numColumns, String bgImgUrl, String toolbarbgimgurl, String orgZviceID, int index) {
        CardsListFragment fragment = new CardsListFragment();
        Bundle args = new Bundle();
        args.putString("cardsJson", cardsJson);
        args.putBoolean("samePage", samePage);
        args.putBoolean("retainState", retainState);
        args.putInt("numColumns", numColumns);
        args.putString("bgimgurl", bgImgUrl);
        args.putString("toolbarbgimgurl", toolbarbgimgurl);
        args.putString("orgZviceID", orgZviceID);
        args.putInt("index", index);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Deferred variant: no cardsJson is stored, so fetchAfterLoadUrl is non-null and onCreateView
     * attaches an empty adapter, then fetches only when loadDataInitially is true.
     */
    public static CardsListFragment createInstance(String fetchAfterLoadUrl, String fetchAfterLoadMethod, String fetchAfterLoadJsonData, boolean samePage, boolean retainState,
                                                   int numColumns, String bgImgUrl, String toolbarbgimgurl, String orgZviceID, int index, boolean loadDataInitially, boolean isTimeLineView, Context context) {
        CardsListFragment fragment = new CardsListFragment();
        Bundle args = new Bundle();
        args.putString("fetchAfterLoadUrl", fetchAfterLoadUrl);
        args.putString("fetchAfterLoadMethod", fetchAfterLoadMethod);
        args.putString("fetchAfterLoadJsonData", fetchAfterLoadJsonData);
        args.putBoolean("loadDataInitially", loadDataInitially);
        args.putBoolean("isTimeLineView", isTimeLineView);
        args.putBoolean("samePage", samePage);
        args.putBoolean("retainState", retainState);
        args.putInt("numColumns", numColumns);
        args.putString("bgimgurl", bgImgUrl);
        args.putString("toolbarbgimgurl", toolbarbgimgurl);
        args.putString("orgZviceID", orgZviceID);
        args.putInt("index", index);
        fragment.setArguments(args);
        // The Context is kept in a field because Bundles cannot hold it; a re-created fragment
        // loses it and the fetch uses getActivity() instead.
        fragment.context = context;
        return fragment;
    }

    /**
     * Stores no "index", so onCreateView reads -1 and builds with the list overload; this is the
     * only factory that stores toolBarThemeData.
     */
    public static CardsListFragment createInstance(String cardsJson, boolean samePage, boolean retainState,
                                                   int numColumns, String bgImgUrl, String toolbarbgimgurl, String toolBarThemeData, String orgZviceID) {
        CardsListFragment fragment = new CardsListFragment();
        Bundle args = new Bundle();
        args.putString("cardsJson", cardsJson);
        args.putBoolean("samePage", samePage);
        args.putBoolean("retainState", retainState);
        args.putInt("numColumns", numColumns);
        args.putString("bgimgurl", bgImgUrl);
        args.putString("toolbarbgimgurl", toolbarbgimgurl);
        args.putString("toolBarThemeData", toolBarThemeData);
        args.putString("orgZviceID", orgZviceID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Returning before super leaves whatever items the host placed in the menu.
        if (doNotChangeMenu) return;
        this.menu = menu;
        super.onCreateOptionsMenu(this.menu, inflater);
        // The menu is cleared and menu_main inflated so this fragment's items replace those of the
        // previous page.
        this.menu.clear();
        inflater.inflate(R.menu.menu_main, this.menu);
        this.menuInflater = inflater;
        Bundle args = this.getArguments();
        // Only JSON-argument fragments can generate page actions here; fetched pages regenerate
        // the menu when initializeCards runs with samePage set.
        if (args != null && args.getString("cardsJson") != null) {
            generatePageLevelMenu(args.getString("cardsJson"));
        }
    }

    /**
     * Rebuilds the toolbar menu from a page's JSON: standard items first, then one text item per
     * server action, then icon items taken from cards whose titles match the new or config
     * strings.
     */
    private void generatePageLevelMenu(String cardsJson) {
        if (doNotChangeMenu) return;
        if (this.menu == null) return;

        // Clearing and inflating again on each call keeps repeated calls from stacking duplicate
        // action items.
        this.menu.clear();
        this.menuInflater.inflate(R.menu.menu_main, this.menu);
        this.menu.findItem(R.id.action_progress).setVisible(false);
        this.menu.findItem(R.id.action_map_view).setVisible(false);
        this.menu.findItem(R.id.action_me).setVisible(false);
        // The QR item shows when a scan-to-search form is configured (non-blank string); otherwise
        // SHOW_QR_ON_MENU decides.
        boolean scanQrButtonVisible = Constants.SCAN_QR_BUTTON_SEARCH_ADD_FORM.trim().length() > 0 ? true : Constants.SHOW_QR_ON_MENU;
        this.menu.findItem(R.id.action_scan_qr).setVisible(scanQrButtonVisible);
        if (Constants.SHOW_RECORD_MENU_BUTTON) {
            this.menu.findItem(R.id.action_record).setVisible(true);
            Utils.tintMenuIcon(getContext(), this.menu.findItem(R.id.action_record), R.color.md_white_1000);
        }
        // Search is offered only on the app's dashboard screen; the activity is then handed the
        // menu so it can wire its search view and, if enabled, a notification item for
        // businesstagid.
        if (getActivity() instanceof MainActivity) {
            if (((MainActivity) getActivity()).isDashBoardOfApp()) {
                this.menu.findItem(R.id.action_search).setVisible(true);
            } else {
                this.menu.findItem(R.id.action_search).setVisible(false);
            }
            ((MainActivity) getActivity()).setSearchViewMenu(this.menu);
            if (Constants.NOTIFICATION_ON_TOP_BAR) {
                ((MainActivity) getActivity()).setupNotificationOnTopBar(this.menu, businesstagid);
            }
        }
        if (cardsJson != null) {
            try {
                Gson gson = new Gson();
                // A page is parsed again here, separately from initializeCards; a parse failure
                // falls into the catch below and leaves the standard items in place.
                ApiResponseCardListSource apiResponseCardListSource = gson.fromJson(cardsJson, ApiResponseCardListSource.class);
                if (apiResponseCardListSource != null
                        && apiResponseCardListSource.data != null
                        && apiResponseCardListSource.data.actions != null) {
                    // Each server action becomes a text item in response order;
                    // MenuItemActionsListener runs that action when the item is tapped.
                    for (int i = 0; i < apiResponseCardListSource.data.actions.size(); i++) {
                        InputWidgetDataSource inputWidgetDataSourceAction = apiResponseCardListSource.data.actions.get(i);
                        MenuItem menuItemAction = this.menu.add(inputWidgetDataSourceAction.title);
                        MenuItemActionsListener menuItemActionsListener = new MenuItemActionsListener(getContext(), getActivity(), apiResponseCardListSource.data.actions.get(i));
                        menuItemAction.setOnMenuItemClickListener(menuItemActionsListener);
                    }
                }
                // A card whose trimmed, lowercased title equals the new string, or contains the
                // config string, is promoted to an always-shown icon item whose id is the element
                // index; initializeCards skips these cards from the list in workflow business
                // mode.
                if (Constants.NEW_CARD_ON_TOPBAR || Constants.CONFIG_CARD_ON_TOPBAR) {
                    for (int itr = 0; itr < apiResponseCardListSource.data.elements.size(); itr++) {
                        if (checkTitleOnCard(apiResponseCardListSource.data.elements.get(itr), getString(R.string.newString), false)) {
                            addMenuFromCardOnTopBar(apiResponseCardListSource.data.elements.get(itr), itr, R.mipmap.ic_action_add_circle_outline);
                        }
                        if (checkTitleOnCard(apiResponseCardListSource.data.elements.get(itr), getString(R.string.config), true)) {
                            addMenuFromCardOnTopBar(apiResponseCardListSource.data.elements.get(itr), itr, R.mipmap.ic_action_settings);
                        }
                    }
                }
            } catch (Exception e) {
                // Any parse or lookup failure is only printed, so the menu keeps whatever items
                // were added before the failure.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marking the pause first blocks checkAndPerformAutoRefresh from scheduling a refresh
        // while the fragment is hidden; any pending refresh is removed here.
        this.screenOnPaused = true;
        if (foundUnSyncedDataOnPage) {
            Log.e("TwigMe", "On paused stopped auto refresh");
            stopAutoRefreshPage();
        }
    }

    @Override
    public void onResume() {
        // The pause flag is lowered before the refresh restarts, so the refresh callbacks can
        // reschedule themselves; the first check runs after autoRefreshPageDefaultAfter (100 ms).
        this.screenOnPaused = false;
        super.onResume();
        if (foundUnSyncedDataOnPage) {
            Log.e("TwigMe", "On resumed started auto refresh");
            autoRefreshPage(autoRefreshPageDefaultAfter);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the framework never invokes onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        // Restores the gzipped page JSON that onSaveInstanceState stored for fetch-backed
        // fragments; an unzip failure leaves cardsJsonMain null.
        if (savedInstanceState != null) {
            if (savedInstanceState.getByteArray("cardsJsonMain") != null) {
                try {
                    this.cardsJsonMain = Utils.ungzip(savedInstanceState.getByteArray("cardsJsonMain"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A true value here makes onCreateView rebuild from the restored JSON instead of
            // fetching again.
            dataLoadedInsideList = savedInstanceState.getBoolean("dataLoadedInsideList", false);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view;
        // Nested lists use a wrap-height layout so the outer container can measure them; both
        // layouts must define the same view ids looked up below.
        if (isOfTypeWrapHeight) {
            view = inflater.inflate(R.layout.fragment_cards_wrap_height, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_cards, container, false);
        }
        hScrollFilter = (HorizontalScrollView) view.findViewById(R.id.hScrollFilter);
        this.hScrollFilterLayout = (LinearLayout) view.findViewById(R.id.hScrollFilterLayout);
        this.laySearchFilterSort = (LinearLayout) view.findViewById(R.id.laySearchFilterSort);
        this.txt_search = (CustomEditText) view.findViewById(R.id.txt_search);
        this.progress_spinner = (ProgressBar) view.findViewById(R.id.progress_spinner);
        this.btnFilterAndSort = (Button) view.findViewById(R.id.btnFilterAndSort);
        this.layNoResultFound = (LinearLayout) view.findViewById(R.id.layNoResultFound);
        this.no_results_pri_text = (TextView) view.findViewById(R.id.no_results_pri_text);
        this.no_results_sec_text = (TextView) view.findViewById(R.id.no_results_sec_text);
        cardsRecyclerView = (RecyclerView) view.findViewById(R.id.cards_recycler_view);

        // Returning false lets the RecyclerView still handle the touch and scroll; the listener
        // only asks MainActivity to show its floating header.
        cardsRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (CardsListFragment.this.getActivity() instanceof MainActivity) {
                    ((MainActivity) CardsListFragment.this.getActivity()).showFloatHeaderView();
                }
                return false;
            }
        });

        cardsRecyclerView.setHasFixedSize(true);

        Bundle args = this.getArguments();
        if (args != null) {
            // A missing or zero column count becomes 2; for example a stored numColumns of 0 gives
            // two columns instead of a zero-span grid.
            numColumns = args.getInt("numColumns", 2) != 0 ? args.getInt("numColumns", 2) : 2;
            // None of the createInstance methods here store showActions, so through them it reads
            // true.
            showActions = args.getBoolean("showActions", true);
        }

        // The adapter starts empty and is reused by every later build; initializeCards returns
        // early when it is null.
        cardAdapter = new CardAdapter(getContext(), getActivity(), new ArrayList<CardModel>(), true);

        // Picasso delivers the background bitmap here; load placeholders and failures are ignored,
        // so a failed load leaves the current background.
        backgroundImageTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // The load can finish after the fragment lost its activity or view, hence the
                // checks before the background is set.
                if (bitmap != null && cardsRecyclerView != null && getActivity() != null && getActivity().getResources() != null) {
                    cardsRecyclerView.setBackground(new BitmapDrawable(getActivity().getResources(), bitmap));
                }
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }
        };


        if (args != null) {
            this.bgImgUrl = args.getString("bgimgurl");
            // checkAndShowBackgroundImage picks between a cached local file, a download into the
            // cache and a direct load.
            if (this.bgImgUrl != null) checkAndShowBackgroundImage(this.bgImgUrl);
            this.toolbarbgimgurl = args.getString("toolbarbgimgurl");
            this.toolBarThemeData = args.getString("toolBarThemeData");
            this.orgZviceID = args.getString("orgZviceID");
            this.showFavPromptOnExit = args.getBoolean("showFavPromptOnExit");
            this.businesstagid = args.getString("businesstagid");
            this.tabPageNumber = args.getInt("index", -1);
            fetchAfterLoadUrl = args.getString("fetchAfterLoadUrl");
            // For fetch-backed fragments cardsJsonMain keeps whatever onCreate restored (possibly
            // null); otherwise it takes the cardsJson argument.
            this.cardsJsonMain = fetchAfterLoadUrl == null ? args.getString("cardsJson") : cardsJsonMain;
            fetchAfterLoadMethod = args.getString("fetchAfterLoadMethod");
            fetchAfterLoadJsonData = args.getString("fetchAfterLoadJsonData");
            samePage = args.getBoolean("samePage");
            retainState = args.getBoolean("retainState");
            loadDataInitially = args.getBoolean("loadDataInitially");
            isTimeLineView = args.getBoolean("isTimeLineView", false);
            isWorkflowTaskView = args.getBoolean("isWorkflowTaskView", false);
            isWorkflowTaskSubmissionView = args.getBoolean("isWorkflowTaskSubmissionView", false);
            isWorkflowTaskSubmissionViewAndShowEditAction = args.getBoolean("isWorkflowTaskSubmissionViewAndShowEditAction", true);
            pageContext = args.getString("pageContext");
            pageContextURL = args.getString("pageContextURL");
            // Cards are built now when they were loaded before (restored state) or when the JSON
            // came in the arguments; otherwise the empty adapter is attached and a fetch runs only
            // if loadDataInitially is true. For example, a re-created fetch-backed fragment with
            // dataLoadedInsideList true rebuilds from the restored JSON without a network call.
            if (dataLoadedInsideList || fetchAfterLoadUrl == null) {
                // The pager overload is used only for the first build of a tab page; a restored
                // page is rebuilt with the list overload.
                if (this.tabPageNumber != -1 && !dataLoadedInsideList) {
                    initializeCards(this.cardsJsonMain, this.samePage, this.retainState, this.tabPageNumber, false);
                } else {
                    initializeCards(this.cardsJsonMain, this.samePage, this.retainState, false);
                }
                // Marks the data as loaded so onSaveInstanceState records it and a re-created
                // fragment rebuilds instead of fetching.
                dataLoadedInsideList = true;
                setupDecorationAndSearchFilterSort();
            } else {
                cardsRecyclerView.setAdapter(cardAdapter);
                setLayoutManagerForRecyclerView(numColumns);
                if (loadDataInitially) {
                    fetchAndLoadDataFromAPI();
                }
            }
        }

        // Model-based instances build from apiResponseCardListSource through initializeCards'
        // null-JSON fallback.
        if (apiResponseCardListSource != null) {
            initializeCards(cardsJsonMain, false, false, false);
        }
        return view;
    }

    public void showHelpInformationPopup(String title, String message) {
        // The help dialog is cancelable and dims the screen behind it to 0.75.
        customShowHelpPopup = new CustomInformationDialog(getActivity(), title, message);
        customShowHelpPopup.setCancelable(true);
        WindowManager.LayoutParams lp = customShowHelpPopup.getWindow().getAttributes();
        lp.dimAmount = 0.75f;
        customShowHelpPopup.getWindow().setAttributes(lp);
        customShowHelpPopup.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        customShowHelpPopup.show();
    }

    /**
     * Appends the activity's selected-context JSON as an unencoded users parameter, fetches,
     * follows server redirects, and on a final answer stores the response as cardsJsonMain and
     * builds cards plus search and filter from it.
     */
    public void fetchAndLoadDataFromAPI() {
        //Append selected Context data to fetch request.
        if (getActivity() instanceof MainActivity) {
            try {
                JSONObject jsonObject;
                JSONObject selectedParam = ((MainActivity) this.getActivity()).getCurrentSelectedContextData();
                jsonObject = new JSONObject();
                jsonObject.put("selected", selectedParam);
                // The separator depends on whether the URL already has query names: with none the
                // result is url?users={"selected":…}, otherwise url&users={"selected":…}; timeline
                // views also append light=true.
                if (Uri.parse(fetchAfterLoadUrl).getQueryParameterNames().size() == 0) {
                    fetchAfterLoadUrl = fetchAfterLoadUrl.concat("?users=").concat(jsonObject.toString());
                    if (isTimeLineView)
                        fetchAfterLoadUrl = fetchAfterLoadUrl.concat("&light=true");
                } else {
                    fetchAfterLoadUrl = fetchAfterLoadUrl.concat("&users=").concat(jsonObject.toString());
                    if (isTimeLineView)
                        fetchAfterLoadUrl = fetchAfterLoadUrl.concat("&light=true");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A context given to createInstance wins over the current activity.
        Context newContext = context==null? getActivity(): context;
        TwigmeAPI.fetch(newContext, fetchAfterLoadUrl, fetchAfterLoadMethod, fetchAfterLoadJsonData, false, new TwigmeAPI.IAPICallback() {
            @Override
            public void success(TwigmeAPI.CallResult callResult) {
                try {
                    dataLoadedInsideList = true;
                    JSONObject jsonObject = new JSONObject(callResult.getResponseText());
                    boolean isRedirect = false;
                    // A response flagged is_redirect carries the next URL, method and optional
                    // body; the method calls itself with them, and this repeats until a response
                    // is not a redirect.
                    if (jsonObject.has("is_redirect")) {
                        isRedirect = jsonObject.getBoolean("is_redirect");
                    }
                    if (isRedirect) {
                        fetchAfterLoadUrl = jsonObject.getString("redirect_url");
                        fetchAfterLoadMethod = jsonObject.getString("redirect_method");
                        fetchAfterLoadJsonData = jsonObject.has("redirect_json_data") ? jsonObject.getString("redirect_json_data") : null;
                        fetchAndLoadDataFromAPI();
                    } else {
                        // The response becomes cardsJsonMain before the build so the
                        // search-and-filter setup and saved state read the same JSON.
                        cardsJsonMain = callResult.getResponseText();
                        initializeCards(callResult.getResponseText(), samePage, retainState, false);
                        setupDecorationAndSearchFilterSort();
                        Utils.hideKeyboard(getActivity());
                        if (getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).expandToolBar(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(TwigmeAPI.CallResult callResult) {
                // On failure only the spinner is hidden and the message toasted; the list keeps
                // whatever it showed before.
                progress_spinner.setVisibility(View.GONE);
                Utils.showToast(getContext(), "" + callResult.getFailureMessage());
            }
        });
    }

    /**
     * Adds the flat-layout divider, wires the filter button to a FilterSortDialog, then reads the
     * search-and-filter settings from cardsJsonMain and builds the search bar; it runs after each
     * build that replaces the page.
     */
    private void setupDecorationAndSearchFilterSort() {
        if (isFlatLayout) {
            cardsRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 2, numColumns, showFlatLayoutWithBorder, false));
        }
        btnFilterAndSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterSortDialog dialog = new FilterSortDialog(getActivity(), searchFilterSortModel);
                dialog.setCancelable(true);
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.dimAmount = 0.75f;
                dialog.getWindow().setAttributes(lp);
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.setCallback(new FilterSortDialog.FilterSortDialogListener() {
                    @Override
                    public void onApplyFilterPressed(SearchFilterSortModel searchFilterSortModel) {
                        // The applied model is deep-cloned so later changes inside the dialog do
                        // not reach the stored model.
                        CardsListFragment.this.searchFilterSortModel = searchFilterSortModel.deepClone();
                        try {
                            // The server may send the literal text "null" for absent JSON data, so
                            // that value is treated like a missing body.
                            if (CardsListFragment.this.searchFilterSortModel.getSearchModel().getJsondata() != null && !CardsListFragment.this.searchFilterSortModel.getSearchModel().getJsondata().equalsIgnoreCase("null")) {
                                jsonObject = new JSONObject(CardsListFragment.this.searchFilterSortModel.getSearchModel().getJsondata());
                            } else {
                                jsonObject = new JSONObject();
                            }
                            jsonObject.put("searchQuery", txt_search.getText().toString());
                            // Posting typingTimeout after 100 ms reruns the search with the new
                            // filter and the current search text; the runnable is created in
                            // initializeSearchFilterSortElements.
                            timeoutHandler.postDelayed(typingTimeout, 100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                dialog.show();
            }
        });

        // Both steps read tabPageNumber and cardsJsonMain, so the JSON must already be stored when
        // this runs.
        initSearchFilterSortVariables(tabPageNumber);
        initializeSearchFilterSortElements();
    }

    /**
     * Looks the RecyclerView up in the activity rather than in the fragment's view and returns
     * early when none is found; it installs a grid with the same span rules as
     * setLayoutManagerForRecyclerView and short item animations.
     */
    private void initViews() {
        cardsRecyclerView = (RecyclerView) getActivity().findViewById(R.id.cards_recycler_view);
        if (cardsRecyclerView == null) return;


        cardsRecyclerView.setHasFixedSize(true);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), numColumns);
        // Full-width cards and adapter card types 1 and 2 take the whole row; other cards take one
        // span, so with two columns two ordinary cards share a row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                CardModel cardModel = cardAdapter.getItem(position);
                if (cardModel.isFullWidthCard()) {
                    return numColumns;
                }
                switch (cardAdapter.getCardType(cardModel)) {
                    case 1:
                        return numColumns;
                    case 2:
                        return numColumns;
                    default:
                        return 1;
                }
            }
        });
        cardsRecyclerView.setLayoutManager(gridLayoutManager);

        // Each animation phase lasts 10 ms, so insertions and removals appear almost instantly.
        cardsRecyclerView.setItemAnimator(new SlideInUpAnimator());
        cardsRecyclerView.getItemAnimator().setAddDuration(10);
        cardsRecyclerView.getItemAnimator().setRemoveDuration(10);
        cardsRecyclerView.getItemAnimator().setMoveDuration(10);
        cardsRecyclerView.getItemAnimator().setChangeDuration(10);
        // A new adapter is created only when none is attached, so an attached adapter keeps its
        // cards.
        if (cardsRecyclerView.getAdapter() == null) {
            cardAdapter = new CardAdapter(this.getContext(), getActivity(), new ArrayList<CardModel>(), true);
            cardsRecyclerView.setAdapter(cardAdapter);
        }
    }

    /**
     * Builds the list from a flat card response (data.elements or data.searchResult), handling
     * filter tabs, workflow rules, offline rows and project caching; isSearch marks results of a
     * search, which replace the list and set isSearchResult.
     */
    public void initializeCards(String cardsJson, boolean samePage, boolean retainState, boolean isSearch) {
        // The empty-list panel is hidden before each build and shown again below when the response
        // has no cards.
        noResultFoundVisibility(false, null, null);
        // For same-page loads the first fully visible position is remembered before the rebuild
        // and the menu is regenerated from the new JSON; the position is scrolled back to at the
        // end.
        if (samePage) {
            getCurrentVisiblePosition();
            generatePageLevelMenu(cardsJson);
        }
        // Keeping the layout manager on retained loads keeps the scroll position while new cards
        // are appended.
        if (!retainState) {
            setLayoutManagerForRecyclerView(numColumns);
        }
        // The blank trailing card is added unless the list is nested or the response has a
        // nextcard.
        boolean addDummyCard = true;
        if (isOfTypeWrapHeight) addDummyCard = false;
        // Reset before the loop, which sets it again only when a card still has unsynced data.
        foundUnSyncedDataOnPage = false;
        if (null == cardAdapter) return;
        try {
            Gson gson = new Gson();
            ApiResponseCardListSource apiResponseCardListSource = gson.fromJson(cardsJson, ApiResponseCardListSource.class);
            //region null checks and flat layout
            if (apiResponseCardListSource == null) apiResponseCardListSource = this.apiResponseCardListSource;
            // Search responses put their cards in searchResult; copying them into elements lets
            // the same loop handle both kinds of response.
            if (apiResponseCardListSource != null && apiResponseCardListSource.data != null && apiResponseCardListSource.data.elements == null) {
                apiResponseCardListSource.data.elements = apiResponseCardListSource.data.searchResult;
            }
            // Submission lists switch on the submission view and fetch the form's metadata, which
            // can replace the search bar with a form search.
            if (pageContext != null && pageContext.equals("submissions")) {
                isWorkflowTaskSubmissionView = true;
                handleFormSubmissionListView(apiResponseCardListSource != null ? apiResponseCardListSource.formID : null);
            }
            // The configured help message pops up only on a fresh load (neither retained nor same
            // page) of the task list that has at least one card; newlines are turned into <br> for
            // the dialog.
            if (Constants.SHOW_INFORMATION_POPUP_WITH_MESSAGE_IN_MY_TASK_LIST_SCREEN != null && Constants.SHOW_INFORMATION_POPUP_WITH_MESSAGE_IN_MY_TASK_LIST_SCREEN.trim().length() > 0) {
                if (!retainState && !samePage) {
                    if (pageContext != null && pageContext.equals("myTasks")) {
                        if (apiResponseCardListSource != null && apiResponseCardListSource.data != null &&
                                apiResponseCardListSource.data.elements != null && apiResponseCardListSource.data.elements.size() > 0) {
                            showHelpInformationPopup(getString(R.string.menu_help), Constants.SHOW_INFORMATION_POPUP_WITH_MESSAGE_IN_MY_TASK_LIST_SCREEN.replace("\n", "<br>"));
                        }
                    }
                }
            }
            // Server-supplied filter tabs take priority; when none are sent, project and task
            // screens get locally built tabs once per fragment.
            if (apiResponseCardListSource != null && apiResponseCardListSource.data != null && apiResponseCardListSource.data.horizontalFilterArr != null) {
                setupHorizontalFilter(apiResponseCardListSource.data.horizontalFilterArr);
            } else {
                if (pageContext != null && pageContext.equals("myProjects") && !horizontalFilterMade) {
                    ArrayList<HorizontalTopFilterModel> horizontalTopFilterModels = new ArrayList<>();
                    HorizontalTopFilterModel horizontalFilter;
                    // The tab URL extends pageContextURL: for a URL without query names the result
                    // is pageContextURL?filter=<encoded status JSON>&<user context parameter>,
                    // otherwise & joins the filter as well.
                    String usersParameter = "";
                    String separator = "?";
                    if (Uri.parse(pageContextURL).getQueryParameterNames().size() > 0)
                        separator = "&";
                    if (getActivity() instanceof MainActivity) {
                        usersParameter = "&".concat(Utils.makeUserContextUrlParameter(((MainActivity) getActivity()).getCurrentSelectedContextData()));
                    }
                    horizontalFilter = new HorizontalTopFilterModel();
                    horizontalFilter.setLabel(getContext().getString(R.string.active));
                    horizontalFilter.setValue("activeProject");
                    horizontalFilter.setUrl(pageContextURL.concat(separator).concat("filter=").concat(Utils.URLEncodeString("{\"status\":[\"Active\",\"Active (Delayed)\"]}")).concat(usersParameter));
                    horizontalFilter.setMethod("GET");
                    horizontalTopFilterModels.add(horizontalFilter);

                    horizontalFilter = new HorizontalTopFilterModel();
                    horizontalFilter.setLabel(getContext().getString(R.string.completed));
                    horizontalFilter.setValue("completedProject");
                    horizontalFilter.setUrl(pageContextURL.concat(separator).concat("filter=").concat(Utils.URLEncodeString("{\"status\":[\"Completed\",\"Completed (Delayed)\"]}")).concat(usersParameter));
                    horizontalFilter.setMethod("GET");
                    horizontalTopFilterModels.add(horizontalFilter);

                    // Returning here skips the build: setupHorizontalFilter selects the first tab
                    // and calls filterListFromHorizontalFilter, whose response calls
                    // initializeCards again, and by then horizontalFilterMade is true so that
                    // second pass builds the cards.
                    setupHorizontalFilter(horizontalTopFilterModels);
                    return;
                } else if (pageContext != null && pageContext.equals("myTasks") && !horizontalFilterMade) {
                    ArrayList<HorizontalTopFilterModel> horizontalTopFilterModels = new ArrayList<>();
                    HorizontalTopFilterModel horizontalFilter;
                    String usersParameter = "";
                    String separator = "?";
                    if (Uri.parse(pageContextURL).getQueryParameterNames().size() > 0)
                        separator = "&";
                    if (getActivity() instanceof MainActivity) {
                        usersParameter = "&".concat(Utils.makeUserContextUrlParameter(((MainActivity) getActivity()).getCurrentSelectedContextData()));
                    }
                    // Task tabs pass their status list in a page parameter and split tasks into
                    // active, upcoming and completed; the same status lists reappear below in the
                    // offline caching URLs.
                    horizontalFilter = new HorizontalTopFilterModel();
                    horizontalFilter.setLabel(getContext().getString(R.string.active));
                    horizontalFilter.setValue("activeTask");
                    horizontalFilter.setUrl(pageContextURL.concat(separator).concat("page=").concat(Utils.URLEncodeString("{\"status\":[\"Escalated\",\"Delayed\",\"Active\",\"Active (Delayed)\"]}")).concat(usersParameter));
                    horizontalFilter.setMethod("GET");
                    horizontalTopFilterModels.add(horizontalFilter);

                    horizontalFilter = new HorizontalTopFilterModel();
                    horizontalFilter.setLabel(getContext().getString(R.string.upcoming));
                    horizontalFilter.setValue("upcomingTask");
                    horizontalFilter.setUrl(pageContextURL.concat(separator).concat("page=").concat(Utils.URLEncodeString("{\"status\":[\"Assigned\",\"On hold\"]}")).concat(usersParameter));
                    horizontalFilter.setMethod("GET");
                    horizontalTopFilterModels.add(horizontalFilter);

                    horizontalFilter = new HorizontalTopFilterModel();
                    horizontalFilter.setLabel(getContext().getString(R.string.completed));
                    horizontalFilter.setValue("completedTask");
                    horizontalFilter.setUrl(pageContextURL.concat(separator).concat("page=").concat(Utils.URLEncodeString("{\"status\":[\"Completed\",\"Completed (Delayed)\",\"Locked\"]}")).concat(usersParameter));
                    horizontalFilter.setMethod("GET");
                    horizontalTopFilterModels.add(horizontalFilter);

                    setupHorizontalFilter(horizontalTopFilterModels);
                    return;
                }
            }
            // A custom theme can switch flat layout, border and timeline view on; nothing here
            // switches them off for later loads.
            if (apiResponseCardListSource != null && apiResponseCardListSource.data != null && apiResponseCardListSource.data.custom_theme != null) {
                CustomThemeModel custom_theme = apiResponseCardListSource.data.custom_theme;
                if (custom_theme.isFlat()) isFlatLayout = true;
                if (custom_theme.isShowBorder()) showFlatLayoutWithBorder = true;
                if (custom_theme.isTimeLineView()) isTimeLineView = true;
            }
            //endregion

            if (retainState) {
                // Retained loads drop the adapter's next card so the new page continues the list
                // after the existing cards.
                cardAdapter.removeNextCard();
            }
            if (apiResponseCardListSource != null && apiResponseCardListSource.data != null && apiResponseCardListSource.data.elements != null) {
                // A normal load clears the adapter unless it is both retained and on the same
                // page, in which case the new cards are appended; an empty response shows a
                // context-specific message.
                if (!isSearch) {
                    if (!(retainState && samePage)) {
                        cardAdapter.removeAll();
                        if (apiResponseCardListSource.data.elements.size() == 0) {
                            if (pageContext != null) {
                                if (pageContext.equals("myProjects")) {
                                    noResultFoundVisibility(true, getContext().getString(R.string.noProjectsFoundActive), null);
                                } else if (pageContext.equals("myTasks")) {
                                    noResultFoundVisibility(true, getContext().getString(R.string.noTasksFoundTitle), null);
                                } else {
                                    noResultFoundVisibility(true, getContext().getString(R.string.no_results_pri_text), null);
                                }
                            }

                        }
                    }
                } else {
                    // Search results replace the adapter contents; submission searches also toast
                    // the number of matches.
                    cardAdapter.removeAll();
                    isSearchResult = true;
                    if (apiResponseCardListSource.data.elements.size() == 0 && pageContext != null && pageContext.equals("myProjects")) {
                        noResultFoundVisibility(true, getContext().getString(R.string.noProjectsFoundTitle), null);
                    } else if (apiResponseCardListSource.data.elements.size() == 0 && pageContext != null && pageContext.equals("myTasks")) {
                        noResultFoundVisibility(true, getContext().getString(R.string.noTasksFoundTitle), null);
                    } else if (pageContext != null && pageContext.equals("submissions")) {
                        if (apiResponseCardListSource.data.elements.size() == 0) {
                            noResultFoundVisibility(true, getContext().getString(R.string.noSearchResultFound), null);
                        } else {
                            Utils.showToast(getContext(), getContext().getString(R.string.numberOfSearchResultFound, apiResponseCardListSource.data.elements.size()));
                        }
                    }
                }
                // Non-entry, non-exit cards collected in response order; entry and exit cards are
                // placed around them after the loop.
                ArrayList<CardModel> otherTypeCards = new ArrayList<>();
                if (cardArrayListMain == null) {
                    // cardArrayListMain is emptied on every build, appending builds included, so
                    // it holds only the cards added by this call.
                    cardArrayListMain = new ArrayList<>();
                } else {
                    cardArrayListMain.clear();
                }
                // Restarted each build so the caching progress poll counts only projects queued by
                // this response.
                projectIds = new ArrayList<>();
                ArrayList<ProjectTaskFormUrlDetails> projectTaskFormUrlDetailsArrayList = new ArrayList<>();
                CardModel textCardModelEntryIndicator = null;
                CardModel textCardModelExitIndicator = null;

                for (int i = 0; i < apiResponseCardListSource.data.elements.size(); i++) {

                    // In workflow business mode, cards promoted to the toolbar and, in task view,
                    // form cards whose titles start with neither ENTRY nor EXIT are left out of
                    // the list.
                    if (Constants.IS_WORKFLOW_TYPE_BUSINESS) {
                        if ((Constants.NEW_CARD_ON_TOPBAR && checkTitleOnCard(apiResponseCardListSource.data.elements.get(i), getString(R.string.newString), false)) ||
                                (Constants.CONFIG_CARD_ON_TOPBAR && checkTitleOnCard(apiResponseCardListSource.data.elements.get(i), getString(R.string.config), true)) ||
                                (isWorkflowTaskView && apiResponseCardListSource.data.elements.get(i).getCardType().equals("formcard") &&
                                        (!apiResponseCardListSource.data.elements.get(i).getTitle().toUpperCase().startsWith("ENTRY") && !apiResponseCardListSource.data.elements.get(i).getTitle().toUpperCase().startsWith("EXIT")))) {
                            // cards shown on the top bar and form cards other than entry/exit are not listed
                            continue;
                        }
                        // Timeline text cards with actions and workflow metadata get one hidden
                        // FETCH action run on card click, posting the task tag and the estimate
                        // stripped of estimatesTag, comma-joined under the metadata's tags key.
                        // For example task "T1", estimate "est:3" and estimatesTag "est:" give
                        // "T1,3"; with no task tag the value is ",3".
                        if (isTimeLineView && apiResponseCardListSource.data.elements.get(i).getCardType().equals("textcard")
                                && apiResponseCardListSource.data.elements.get(i).getInputWidgetDataSources() != null && apiResponseCardListSource.data.elements.get(i).getWfMetaData() != null) {
                            InputWidgetDataSource inputWidgetDataSource = new InputWidgetDataSource();
                            inputWidgetDataSource.setActionType("FETCH");
                            inputWidgetDataSource.setTitle("");
                            inputWidgetDataSource.setActionUrl(Constants.WORKFLOW_VIEW_TASKS.concat("isWorkFlowTasksView=true"));
                            inputWidgetDataSource.setMethod("POST");
                            inputWidgetDataSource.setCallOnCardClick("1");
                            inputWidgetDataSource.setVisibility(false);
                            String dataValueTags = "";
                            try {
                                WFMetadataModel wfMetadataModel = (new Gson().fromJson(apiResponseCardListSource.data.elements.get(i).getWfMetaData(), WFMetadataModel.class));
                                if (wfMetadataModel.getTags() != null) {
                                    if (wfMetadataModel.getTags().getTask() != null)
                                        dataValueTags = wfMetadataModel.getTags().getTask();
                                    if (wfMetadataModel.getTags().getEstimate() != null)
                                        dataValueTags = dataValueTags.concat(",").concat(wfMetadataModel.getTags().getEstimate().replace(wfMetadataModel.getTags().estimatesTag, ""));
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put(wfMetadataModel.getTagsObjectKey(), dataValueTags);
                                    inputWidgetDataSource.setData(jsonObject.toString());
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            InputWidgetDataSource[] inputWidgetDataSourceArray = {inputWidgetDataSource};
                            apiResponseCardListSource.data.elements.get(i).setInputWidgetDataSources(inputWidgetDataSourceArray);
                        }
                    }
                    // A fresh CardModel is built from the parsed element; the constructor takes
                    // its first twenty values by position, so their order must match the
                    // constructor's parameters.
                    CardModel cardModel = new CardModel(apiResponseCardListSource.data.elements.get(i).getTagId(),
                            apiResponseCardListSource.data.elements.get(i).getCardType(),
                            apiResponseCardListSource.data.elements.get(i).getTitle(),
                            apiResponseCardListSource.data.elements.get(i).getTitleIcon(),
                            apiResponseCardListSource.data.elements.get(i).getSubTitle(),
                            apiResponseCardListSource.data.elements.get(i).getShowContent(),
                            apiResponseCardListSource.data.elements.get(i).getContent(),
                            apiResponseCardListSource.data.elements.get(i).getYouTubeUrl(),
                            apiResponseCardListSource.data.elements.get(i).getYouTubeThumbnailUrl(),
                            apiResponseCardListSource.data.elements.get(i).getVideoUrl(),
                            apiResponseCardListSource.data.elements.get(i).getImageThumbsUrls(),
                            apiResponseCardListSource.data.elements.get(i).getImageUrls(),
                            apiResponseCardListSource.data.elements.get(i).getUrl(),
                            apiResponseCardListSource.data.elements.get(i).getMethod(),
                            apiResponseCardListSource.data.elements.get(i).getCardsJsonUrl(),
                            apiResponseCardListSource.data.elements.get(i).getShowHeader(),
                            apiResponseCardListSource.data.elements.get(i).getBackgroundImageUrl(),
                            apiResponseCardListSource.data.elements.get(i).getLatLong(),
                            apiResponseCardListSource.data.elements.get(i).getAddress(),
                            apiResponseCardListSource.data.elements.get(i).getImageCaptions());
                    boolean doNotShowOnCard = false;
                    // On the task tabs the loop visits every tab label: when the upcoming tab is
                    // selected the card gets no actions, and for each other label locked cards
                    // lose their edit action. For example, with Active selected a locked card is
                    // marked non-editable; with Upcoming selected no card gets its actions.
                    if (Constants.IS_WORKFLOW_TYPE_BUSINESS && pageContext != null && pageContext.equals("myTasks")) {
                        for (me.twig.twigme.helpers.CustomTextView filterTextView : allFilterTextViews) {
                            if (filterTextView.isSelected() && filterTextView.getHorizontalTopFilterModel().getValue().equals("upcomingTask")) {
                                doNotShowOnCard = true;
                            } else {
                                if (apiResponseCardListSource.data.elements.get(i).getCardMetaModel() != null && apiResponseCardListSource.data.elements.get(i).getCardMetaModel().getStatus() != null && apiResponseCardListSource.data.elements.get(i).getCardMetaModel().getStatus().equalsIgnoreCase("locked")) {
                                    apiResponseCardListSource.data.elements.get(i).setWorkflowTaskSubmissionViewAndShowEditAction(false);
                                }
                            }
                        }
                    } else {
                        // Outside the task tabs, actions are dropped exactly when
                        // isWorkflowTaskSubmissionViewAndShowEditAction is false.
                        doNotShowOnCard = !isWorkflowTaskSubmissionViewAndShowEditAction;
                    }
                    if (!doNotShowOnCard) {
                        // Both helpers change the parsed element's actions, and they run before
                        // the actions are copied into cardModel below, which is how their changes
                        // reach the list.
                        setOnClickActionForCompletedTaskListCard(apiResponseCardListSource.data.elements.get(i));
                        if (isWorkflowTaskSubmissionView) {
                            setActionsOnFormSubmissionCardInTaskSubmissionView(apiResponseCardListSource.data.elements.get(i));
                        }
                        cardModel.setInputWidgetDataSources(apiResponseCardListSource.data.elements.get(i).getInputWidgetDataSources());

                        //region cache the pages of the active projects
                        if (apiResponseCardListSource.saveOffline) {
                            // Offline caching of active projects: up to PROJECT_TO_BE_CACHED
                            // projects, each queued with its own page URL and the three task-tab
                            // URLs of that project, all carrying the user context parameter.
                            if (pageContext != null && (pageContext.equals("myProjects"))) {
                                if (getCurrentlySelectTabFilter() != null && getCurrentlySelectTabFilter().getHorizontalTopFilterModel().getValue().equals("activeProject")) {
                                    if (projectIds.size() < Constants.PROJECT_TO_BE_CACHED) {
                                        // Utils resolves the URL the project card opens; cards
                                        // without one are not cached and do not count against the
                                        // limit.
                                        ProjectTaskFormUrlDetails projectTaskFormUrlDetails = Utils.getOnClickProjectCardUrl(apiResponseCardListSource.data.elements.get(i), String.valueOf(apiResponseCardListSource.data.elements.get(i).getWid()));
                                        if (projectTaskFormUrlDetails != null) {
                                            String symbol = "?";
                                            String url = projectTaskFormUrlDetails.getUrl();
                                            if (Uri.parse(projectTaskFormUrlDetails.getUrl()).getQueryParameterNames().size() > 0)
                                                symbol = "&";

                                            String usersParameter = "";
                                            if (getActivity() instanceof MainActivity) {
                                                usersParameter = symbol.concat(Utils.makeUserContextUrlParameter(((MainActivity) getActivity()).getCurrentSelectedContextData()));
                                            }


                                            projectTaskFormUrlDetails.setUrl(Utils.appendWorkFlowTypeToUrl(getContext(), url.concat(usersParameter)));
                                            projectTaskFormUrlDetailsArrayList.add(projectTaskFormUrlDetails);

                                            // The symbol has already opened the page parameter, so
                                            // a leading ? on the users parameter becomes &: for a
                                            // URL without query names the result is
                                            // url?page=<status JSON>&<user context parameter>.
                                            projectTaskFormUrlDetailsArrayList.add(new ProjectTaskFormUrlDetails(Utils.appendWorkFlowTypeToUrl(getContext(), url.concat(symbol).concat("page=").concat(Utils.URLEncodeString("{\"status\":[\"Escalated\",\"Delayed\",\"Active\",\"Active (Delayed)\"]}")).concat(usersParameter.replaceFirst("^\\?", "&"))), projectTaskFormUrlDetails.getMethod(), projectTaskFormUrlDetails.getJsonData(), "tasksActive", projectTaskFormUrlDetails.getProjectId()));
                                            projectTaskFormUrlDetailsArrayList.add(new ProjectTaskFormUrlDetails(Utils.appendWorkFlowTypeToUrl(getContext(), url.concat(symbol).concat("page=").concat(Utils.URLEncodeString("{\"status\":[\"Assigned\",\"On hold\"]}")).concat(usersParameter.replaceFirst("^\\?", "&"))), projectTaskFormUrlDetails.getMethod(), projectTaskFormUrlDetails.getJsonData(), "tasksUpcoming", projectTaskFormUrlDetails.getProjectId()));
                                            projectTaskFormUrlDetailsArrayList.add(new ProjectTaskFormUrlDetails(Utils.appendWorkFlowTypeToUrl(getContext(), url.concat(symbol).concat("page=").concat(Utils.URLEncodeString("{\"status\":[\"Completed\",\"Completed (Delayed)\",\"Locked\"]}")).concat(usersParameter.replaceFirst("^\\?", "&"))), projectTaskFormUrlDetails.getMethod(), projectTaskFormUrlDetails.getJsonData(), "tasksCompleted", projectTaskFormUrlDetails.getProjectId()));

                                            projectIds.add(projectTaskFormUrlDetails.getProjectId());
                                        }
                                    }
                                }
                            }
                        }

                        //endregion
                    }
                    cardModel.setWid(apiResponseCardListSource.data.elements.get(i).getWid());
                    cardModel.setImageActions(apiResponseCardListSource.data.elements.get(i).getImageActions());
                    cardModel.setShifted(apiResponseCardListSource.data.elements.get(i).isShifted());
                    cardModel.setValidity(apiResponseCardListSource.data.elements.get(i).getValidity());
                    cardModel.setFullWidthCard(apiResponseCardListSource.data.elements.get(i).isFullWidthCard());
                    cardModel.setCardIcon(apiResponseCardListSource.data.elements.get(i).getCardIcon());
                    cardModel.setCardColor(apiResponseCardListSource.data.elements.get(i).getCardColor());
                    cardModel.setCtUrl(apiResponseCardListSource.data.elements.get(i).getCtUrl());
                    cardModel.setCtMethod(apiResponseCardListSource.data.elements.get(i).getCtMethod());
                    cardModel.setCtJsonData(apiResponseCardListSource.data.elements.get(i).getCtJsonData());
                    // Flat layout forces a zero margin on every card; otherwise the server's
                    // margin is kept.
                    if (isFlatLayout) {
                        cardModel.setMargin("0");
                    } else {
                        cardModel.setMargin(apiResponseCardListSource.data.elements.get(i).getMargin());
                    }
                    cardModel.setInTimeLineView(isTimeLineView);
                    cardModel.setJsonData(apiResponseCardListSource.data.elements.get(i).getJsonData());
                    cardModel.setIsShowActions(this.showActions);
                    cardModel.setColumns(numColumns);
                    cardModel.setIsBusiness(apiResponseCardListSource.data.elements.get(i).getIsBusiness());
                    cardModel.setData(apiResponseCardListSource.data.elements.get(i).getData());
                    cardModel.setSamePage(samePage);
                    cardModel.setRetainState(retainState);
                    cardModel.setCardHeaderModel(apiResponseCardListSource.data.elements.get(i).getCardHeaderModel());
                    cardModel.setCardFooterModel(apiResponseCardListSource.data.elements.get(i).getCardFooterModel());
                    cardModel.setCarouselPlaceHolderMessage(apiResponseCardListSource.data.elements.get(i).getCarouselPlaceHolderMessage());
                    cardModel.setCarouselCardNumberOfVisibleColumns(apiResponseCardListSource.data.elements.get(i).getCarouselCardNumberOfVisibleColumns());
                    cardModel.setCardPercentageWidth(apiResponseCardListSource.data.elements.get(i).getCardPercentageWidth());
                    cardModel.setCardPercentageHeight(apiResponseCardListSource.data.elements.get(i).getCardPercentageHeight());
                    cardModel.setGroupActions(apiResponseCardListSource.data.elements.get(i).getGroupActions());
                    cardModel.setLayoutType(apiResponseCardListSource.data.elements.get(i).getLayoutType());
                    cardModel.setLabels(apiResponseCardListSource.data.elements.get(i).getLabels());
                    cardModel.setQrData(apiResponseCardListSource.data.elements.get(i).getQrData());
                    cardModel.setCommentsSection(apiResponseCardListSource.data.elements.get(i).getCommentsSection());
                    cardModel.setLocTracCheckLastNPoints(apiResponseCardListSource.data.elements.get(i).getLocTracCheckLastNPoints());
                    cardModel.setSections(apiResponseCardListSource.data.elements.get(i).getSections());
                    cardModel.setMoreContent(apiResponseCardListSource.data.elements.get(i).getMoreContent());
                    cardModel.setUpperGroupActions(apiResponseCardListSource.data.elements.get(i).getUpperGroupActions());
                    cardModel.setLowerGroupActions(apiResponseCardListSource.data.elements.get(i).getLowerGroupActions());
                    cardModel.setTextCardHorizontal(apiResponseCardListSource.data.elements.get(i).isTextCardHorizontal());
                    cardModel.setlIndicatorColor(apiResponseCardListSource.data.elements.get(i).getlIndicatorColor());
                    cardModel.setTitleSize(apiResponseCardListSource.data.elements.get(i).getTitleSize());
                    cardModel.setChartData(apiResponseCardListSource.data.elements.get(i).getChartData());
                    cardModel.setCardInteraction(apiResponseCardListSource.data.elements.get(i).getCardInteraction());
                    cardModel.setVerticalActions(apiResponseCardListSource.data.elements.get(i).getVerticalActions());
                    cardModel.setVerticalActionsCardType(apiResponseCardListSource.data.elements.get(i).isVerticalActionsCardType());
                    cardModel.setvActionsDefVisible(apiResponseCardListSource.data.elements.get(i).getvActionsDefVisible());
                    cardModel.setToplndicatorColor(apiResponseCardListSource.data.elements.get(i).getToplndicatorColor());
                    // Submission view disables expand and collapse regardless of what the server
                    // sent.
                    cardModel.setExpandCollapseType(isWorkflowTaskSubmissionView ? false : apiResponseCardListSource.data.elements.get(i).isExpandCollapseType());
                    cardModel.setCardExpand(apiResponseCardListSource.data.elements.get(i).isCardExpand());
                    cardModel.setTimeLineActive(apiResponseCardListSource.data.elements.get(i).getTimeLineActive());
                    cardModel.setShowMoreLessLowerCards(apiResponseCardListSource.data.elements.get(i).isShowMoreLessLowerCards());
                    cardModel.setWfMetaData(apiResponseCardListSource.data.elements.get(i).getWfMetaData());
                    cardModel.setCardInTabTableIndex(apiResponseCardListSource.data.elements.get(i).getCardInTabTableIndex());
                    cardModel.setWorkflowTaskView(isWorkflowTaskView);
                    cardModel.setWorkflowTaskSubmissionView(isWorkflowTaskSubmissionView);
                    //region offline save
                    cardModel.setSaveCardOffline(apiResponseCardListSource.data.elements.get(i).isSaveCardOffline());
                    cardModel.setCardId(apiResponseCardListSource.data.elements.get(i).getCardId());
                    //endregion
                    if (isOfTypeWrapHeight) {
                        cardModel.setReduceChartCardHeight(true);
                    }
                    if (this.tabPageNumber != -1) {
                        cardModel.setTabPageNumber(this.tabPageNumber);
                    }
                    // When the response includes a nextcard, no dummy card is appended after the
                    // list.
                    if (cardModel.getCardType().equals("nextcard")) {
                        addDummyCard = false;
                    }

                    if (apiResponseCardListSource.data.elements.get(i).getCardType().equals("carouselcard")) {
                        cardModel.setFlatLayout(isFlatLayout);
                        cardModel.setShowFlatLayoutWithBorder(showFlatLayoutWithBorder);
                    }
                    // A response with a single card shows it across the full row.
                    if (apiResponseCardListSource.data.elements.size() == 1) {
                        cardModel.setFullWidthCard(true);
                    }

                    //region entry and exit cards are kept apart from the others
                    if (Constants.IS_WORKFLOW_TYPE_BUSINESS && isWorkflowTaskView && cardModel.getTitle() != null && cardModel.getTitle().toUpperCase().startsWith("ENTRY")) {
                        // Entry and exit cards of a workflow task view are held apart and placed
                        // first and last; when several titles match, the last matching card of
                        // each kind is kept.
                        textCardModelEntryIndicator = new CardModel();
                        textCardModelEntryIndicator = cardModel;
                    } else if (Constants.IS_WORKFLOW_TYPE_BUSINESS && isWorkflowTaskView && cardModel.getTitle() != null && cardModel.getTitle().toUpperCase().startsWith("EXIT")) {
                        textCardModelExitIndicator = new CardModel();
                        textCardModelExitIndicator = cardModel;
                    } else {
                        otherTypeCards.add(cardModel);
                    }
                    //endregion

                    //region offline
                    String currentTabURL;
                    // The offline key is the selected tab URL or, when none is set, the activity's
                    // current URL; with neither, no offline row is touched.
                    if (getCurrentTabURL() != null) {
                        currentTabURL = getCurrentTabURL();
                    } else {
                        currentTabURL = getPageURL();
                    }

                    // For cards marked saveCardOffline with a positive id, a missing row is
                    // created from the card's JSON; an existing row is updated and its unsynced
                    // state is attached to the card.
                    String cardId = String.valueOf(apiResponseCardListSource.data.elements.get(i).getCardId());
                    //region check unSynced data exists over card
                    if (cardModel.isSaveCardOffline() && currentTabURL != null) {
                        if (apiResponseCardListSource.data.elements.get(i).getCardId() > 0) {
                            OfflineDbHelper offlineDbHelper = new OfflineDbHelper(getContext());
                            offlineDbHelper.open();
                            //region creating new record if not available
                            long existingEntryCount = offlineDbHelper.checkEntryAlreadyExists("table_card_interaction_offline_table", currentTabURL, null, null, cardId);
                            if (existingEntryCount <= 0) {
                                offlineDbHelper.createOfflineCardInteractionEntry(String.valueOf(cardModel.getWid()), cardId, getCardValue(cardModel), "", "", "");
                            } else {
                                offlineDbHelper.updateOfflineCardInteractionEntry(currentTabURL, String.valueOf(cardModel.getWid()), cardId, getCardValue(cardModel), "", "", "");
                                SyncDataModel syncDataModel = offlineDbHelper.getCardUnSyncDataInteractionEntry(currentTabURL, cardId);
                                if (syncDataModel != null) {
                                    cardModel.setOfflineUnSyncDataOnCard(syncDataModel);
                                    // A card still unsynced and under the retry limit marks the
                                    // page, which later starts the auto-refresh loop.
                                    if (syncDataModel.getSyncStatus() == OfflineDbHelper.getSyncStatusCardInteractionUnSynced() && syncDataModel.getSyncRetryCount() < Constants.OFFLINE_SYNC_FAIL_RETRY_COUNT)
                                        foundUnSyncedDataOnPage = true;
                                }
                            }
                            //endregion
                            offlineDbHelper.close();

                        }
                    }
                    //endregion
                    //endregion
                }
                // entry card first
                if (textCardModelEntryIndicator != null) {
                    // The adapter and cardArrayListMain receive the cards in the same order: entry
                    // card, the other cards, then the exit card.
                    cardAdapter.add(textCardModelEntryIndicator, -1);
                    cardArrayListMain.add(textCardModelEntryIndicator);
                }
                // then the cards other than entry and exit
                for (CardModel otherTypeCard : otherTypeCards) {
                    cardAdapter.add(otherTypeCard, -1);
                    cardArrayListMain.add(otherTypeCard);
                }
                // exit card last
                if (textCardModelExitIndicator != null) {
                    cardAdapter.add(textCardModelExitIndicator, -1);
                    cardArrayListMain.add(textCardModelExitIndicator);
                }
                // When projects were queued, the caching progress poll starts and a background
                // task fetches and stores the queued URLs.
                if (projectTaskFormUrlDetailsArrayList.size() > 0) {
                    showProgressPercentage = true;
                    showNumberOfProjectsCachedPercentageOnTopBar();
                    ProjectTaskFormUrls projectTaskFormUrls = new ProjectTaskFormUrls(projectTaskFormUrlDetailsArrayList);
                    new OfflineStoreProjectTaskForm(getContext()).execute(projectTaskFormUrls);
                }
            } else {
                // A response without elements shows the panel with its default texts.
                noResultFoundVisibility(true, null, null);
            }

            // The blank full-width card is appended last unless suppressed or the global flat
            // layout is on; the adapter is told its last card is a dummy.
            if (addDummyCard && !Constants.isFlatLayout) {
                CardModel cardModel = getNewDummyCard();
                cardAdapter.add(cardModel, -1);
                cardArrayListMain.add(cardModel);
                cardAdapter.setLastCardIsDummyCard(true);
            }
            if (samePage) {
                // Restores the position remembered before the rebuild; -1 means nothing to
                // restore.
                scrollToLastVisibleCard(visiblePosition);
            }

        } catch (Exception e) {
            // Any exception ends the build at that point, and cards already added stay in the
            // adapter.
            Log.e("TwigMe", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * On the completed-task tab each card with a positive id gets a single hidden GET FETCH action
     * that loads the card's submission on click; the second flag is added when editing is not
     * allowed. The offline fields let the click be recorded as a card interaction.
     */
    private void setOnClickActionForCompletedTaskListCard(CardModel cardModel) {
        if(getCurrentlySelectTabFilter()!=null && getCurrentlySelectTabFilter().getHorizontalTopFilterModel().getValue().equals("completedTask")){
            if(cardModel.getCardId()>0){
                InputWidgetDataSource inputWidgetDataSource = new InputWidgetDataSource();
                inputWidgetDataSource.setActionType("FETCH");
                inputWidgetDataSource.setTitle("");
                inputWidgetDataSource.setMethod("GET");
                String url = Constants.WORKFLOW_GET_CARD.concat(String.valueOf(cardModel.getCardId())).concat("isWorkFlowTasksFormSubmissionFromAppView=true");
                url = url.concat(cardModel.isWorkflowTaskSubmissionViewAndShowEditAction() ? "" : "isWorkFlowTasksFormSubmissionWithoutActionFromAppView=true");
                inputWidgetDataSource.setActionUrl(url);
                inputWidgetDataSource.setCallOnCardClick("1");
                inputWidgetDataSource.setVisibility(false);
                //region offline
                inputWidgetDataSource.setWid(cardModel.getWid());
                inputWidgetDataSource.setClickedCardId(cardModel.getCardId());
                inputWidgetDataSource.setCheckAndInsertOfflineCardInteraction(true);
                //endregion
                InputWidgetDataSource[] inputWidgetDataSourceArray = {inputWidgetDataSource};
                cardModel.setInputWidgetDataSources(inputWidgetDataSourceArray);
            }
        }
    }

    /**
     * Keeps the first action titled exactly "Edit" as the card's only action, without its icon and
     * with an APIContext that returns two screens after form submit; cards without such an action
     * keep theirs unchanged.
     */
    private void setActionsOnFormSubmissionCardInTaskSubmissionView(CardModel cardModel) {
        if (cardModel != null && cardModel.getInputWidgetDataSources() != null && cardModel.getInputWidgetDataSources().length > 0) {
            for(InputWidgetDataSource inputWidgetDataSource: cardModel.getInputWidgetDataSources()){
                if(inputWidgetDataSource.title.equals("Edit")){
                    inputWidgetDataSource.setIcon(null);
                    APIContext apiContext = new APIContext();
                    apiContext.setCardDetails(cardModel);
                    apiContext.setAction(inputWidgetDataSource);
                    apiContext.setOnFormSubmitGetTwoScreenBack(true);
                    inputWidgetDataSource.setApiContext(apiContext);
                    InputWidgetDataSource[] inputWidgetDataSourceArray = new InputWidgetDataSource[]{inputWidgetDataSource};
                    cardModel.setInputWidgetDataSources(inputWidgetDataSourceArray);
                    return;
                }
            }
        }

    }

    //region offline
    private String getPageURL() {
        // Null unless the host is MainActivity with a current URL.
        String currentTabURL = null;
        if (getActivity() instanceof MainActivity) {
            if (((MainActivity) getActivity()).getCurrentUrl() != null) {
                currentTabURL = ((MainActivity) getActivity()).getCurrentUrl();
            }
        }
        return currentTabURL;
    }

    /**
     * The whole CardModel is serialised with Gson and stored as the card's value in the offline
     * row.
     */
    private String getCardValue(CardModel cardModel) {
        Gson gson = new Gson();
        return gson.toJson(cardModel);
    }
    //endregion

    private void noResultFoundVisibility(boolean visibility, String message, String msgSecondary) {
        // Showing the panel hides the list; the primary text changes only for non-blank input, and
        // the secondary text falls back to a message for the selected tab. For example myTasks
        // with Upcoming selected and no secondary message shows noTasksFoundUpcoming.
        if (visibility) {
            this.layNoResultFound.setVisibility(View.VISIBLE);
            this.cardsRecyclerView.setVisibility(View.GONE);
            if (message != null && message.trim().length() > 0) {
                this.no_results_pri_text.setText(message);
            }
            if (msgSecondary != null && msgSecondary.trim().length() > 0) {
                this.no_results_sec_text.setText(msgSecondary);
            } else if (pageContext != null && pageContext.equals("myTasks")) {
                CustomTextView customTextView = getCurrentlySelectTabFilter();
                if (customTextView != null) {
                    if (customTextView.getHorizontalTopFilterModel().getValue().equals("activeTask")) {
                        this.no_results_sec_text.setText(getContext().getString(R.string.noTasksFoundActive));
                    } else if (customTextView.getHorizontalTopFilterModel().getValue().equals("upcomingTask")) {
                        this.no_results_sec_text.setText(getContext().getString(R.string.noTasksFoundUpcoming));
                    } else if (customTextView.getHorizontalTopFilterModel().getValue().equals("completedTask")) {
                        this.no_results_sec_text.setText(getContext().getString(R.string.noTasksFoundCompleted));
                    }
                }
            } else if (pageContext != null && pageContext.equals("myProjects")) {
                CustomTextView customTextView = getCurrentlySelectTabFilter();
                if (customTextView != null) {
                    if (customTextView.getHorizontalTopFilterModel().getValue().equals("activeProject")) {
                        this.no_results_sec_text.setText(getContext().getString(R.string.noProjectsFoundActive));
                    } else if (customTextView.getHorizontalTopFilterModel().getValue().equals("completedProject")) {
                        this.no_results_sec_text.setText(getContext().getString(R.string.noProjectsFoundCompleted));
                    }
                }
            }
        } else {
            // Hiding the panel resets both texts to their defaults, so a later call starts from
            // those defaults.
            this.layNoResultFound.setVisibility(View.GONE);
            this.cardsRecyclerView.setVisibility(View.VISIBLE);
            this.no_results_pri_text.setText(getContext().getString(R.string.no_results_pri_text));
            this.no_results_sec_text.setText(getContext().getString(R.string.no_results_sec_text));
        }
    }


    /**
     * findFirstCompletelyVisibleItemPosition returns -1 (NO_POSITION) when no item is fully
     * visible, which scrollToLastVisibleCard then ignores.
     */
    private void getCurrentVisiblePosition() {
        if (mLayoutManager != null) {
            visiblePosition = mLayoutManager.findFirstCompletelyVisibleItemPosition();
        }
    }

    private void scrollToLastVisibleCard(int position) {
        if (mLayoutManager != null && position != -1) {
            cardsRecyclerView.scrollToPosition(position);
        }
    }

    /**
     * Builds the list from a pager response, taking the cards of data.elements[index]; unlike the
     * list overload it has no filter tabs, workflow rules or offline handling and adds cards in
     * server order.
     */
    public void initializeCards(String cardsJson, boolean samePage, boolean retainState, int index, boolean isSearch) {
        if (samePage) {
            getCurrentVisiblePosition();
            generatePageLevelMenu(cardsJson);
        }
        if (!retainState) {
            setLayoutManagerForRecyclerView(numColumns);
        }
        if (null == cardAdapter) return;
        try {
            Gson gson = new Gson();
            ApiResponseCardPagerSource apiResponseCardPagerSource = gson.fromJson(cardsJson, ApiResponseCardPagerSource.class);

            boolean addDummyCard = true;
            if (retainState) {
                cardAdapter.removeNextCard();
            }
            // Cards are added only when the selected tab has at least one element; otherwise just
            // the dummy card is added. An index outside the array throws and is caught below.
            if (apiResponseCardPagerSource != null && apiResponseCardPagerSource.data != null && apiResponseCardPagerSource.data.elements != null && apiResponseCardPagerSource.data.elements.length > 0 && apiResponseCardPagerSource.data.elements[index] != null && apiResponseCardPagerSource.data.elements[index].elements.size() > 0) {
                if (!isSearch) {
                    if (!(retainState && samePage)) {
                        cardAdapter.removeAll();
                    }
                } else {
                    cardAdapter.removeAll();
                    isSearchResult = true;
                }

                LinkedList<CardModel> cardModelLinkedList = apiResponseCardPagerSource.data.elements[index].elements;
                if (cardArrayListMain == null) {
                    cardArrayListMain = new ArrayList<>();
                } else {
                    cardArrayListMain.clear();
                }
                for (int i = 0; i < cardModelLinkedList.size(); i++) {
                    CardModel cardModel = new CardModel(cardModelLinkedList.get(i).getTagId(),
                            cardModelLinkedList.get(i).getCardType(),
                            cardModelLinkedList.get(i).getTitle(),
                            cardModelLinkedList.get(i).getTitleIcon(),
                            cardModelLinkedList.get(i).getSubTitle(),
                            cardModelLinkedList.get(i).getShowContent(),
                            cardModelLinkedList.get(i).getContent(),
                            cardModelLinkedList.get(i).getYouTubeUrl(),
                            cardModelLinkedList.get(i).getYouTubeThumbnailUrl(),
                            cardModelLinkedList.get(i).getVideoUrl(),
                            cardModelLinkedList.get(i).getImageThumbsUrls(),
                            cardModelLinkedList.get(i).getImageUrls(),
                            cardModelLinkedList.get(i).getUrl(),
                            cardModelLinkedList.get(i).getMethod(),
                            cardModelLinkedList.get(i).getCardsJsonUrl(),
                            cardModelLinkedList.get(i).getShowHeader(),
                            cardModelLinkedList.get(i).getBackgroundImageUrl(),
                            cardModelLinkedList.get(i).getLatLong(),
                            cardModelLinkedList.get(i).getAddress(),
                            cardModelLinkedList.get(i).getImageCaptions());
                    cardModel.setInputWidgetDataSources(cardModelLinkedList.get(i).getInputWidgetDataSources());
                    cardModel.setImageActions(cardModelLinkedList.get(i).getImageActions());
                    cardModel.setShifted(cardModelLinkedList.get(i).isShifted());
                    cardModel.setValidity(cardModelLinkedList.get(i).getValidity());
                    cardModel.setFullWidthCard(cardModelLinkedList.get(i).isFullWidthCard());
                    cardModel.setCardIcon(cardModelLinkedList.get(i).getCardIcon());
                    cardModel.setCardColor(cardModelLinkedList.get(i).getCardColor());
                    cardModel.setCtUrl(cardModelLinkedList.get(i).getCtUrl());
                    cardModel.setCtMethod(cardModelLinkedList.get(i).getCtMethod());
                    cardModel.setCtJsonData(cardModelLinkedList.get(i).getCtJsonData());
                    if (isFlatLayout) {
                        cardModel.setMargin("0");
                    } else {
                        cardModel.setMargin(cardModelLinkedList.get(i).getMargin());
                    }
                    cardModel.setColumns(numColumns);
                    cardModel.setJsonData(cardModelLinkedList.get(i).getJsonData());
                    cardModel.setIsBusiness(cardModelLinkedList.get(i).getIsBusiness());
                    cardModel.setIsShowActions(this.showActions);
                    cardModel.setData(cardModelLinkedList.get(i).getData());
                    cardModel.setSamePage(samePage);
                    cardModel.setRetainState(retainState);
                    cardModel.setCardHeaderModel(cardModelLinkedList.get(i).getCardHeaderModel());
                    cardModel.setCardFooterModel(cardModelLinkedList.get(i).getCardFooterModel());
                    cardModel.setCarouselPlaceHolderMessage(cardModelLinkedList.get(i).getCarouselPlaceHolderMessage());
                    cardModel.setCarouselCardNumberOfVisibleColumns(cardModelLinkedList.get(i).getCarouselCardNumberOfVisibleColumns());
                    cardModel.setCardPercentageWidth(cardModelLinkedList.get(i).getCardPercentageWidth());
                    cardModel.setCardPercentageHeight(cardModelLinkedList.get(i).getCardPercentageHeight());
                    cardModel.setGroupActions(cardModelLinkedList.get(i).getGroupActions());
                    cardModel.setLayoutType(cardModelLinkedList.get(i).getLayoutType());
                    cardModel.setLabels(cardModelLinkedList.get(i).getLabels());
                    cardModel.setQrData(cardModelLinkedList.get(i).getQrData());
                    cardModel.setCommentsSection(cardModelLinkedList.get(i).getCommentsSection());
                    cardModel.setLocTracCheckLastNPoints(cardModelLinkedList.get(i).getLocTracCheckLastNPoints());
                    cardModel.setSections(cardModelLinkedList.get(i).getSections());
                    cardModel.setMoreContent(cardModelLinkedList.get(i).getMoreContent());
                    cardModel.setUpperGroupActions(cardModelLinkedList.get(i).getUpperGroupActions());
                    cardModel.setLowerGroupActions(cardModelLinkedList.get(i).getLowerGroupActions());
                    cardModel.setTextCardHorizontal(cardModelLinkedList.get(i).isTextCardHorizontal());
                    cardModel.setlIndicatorColor(cardModelLinkedList.get(i).getlIndicatorColor());
                    cardModel.setToplndicatorColor(cardModelLinkedList.get(i).getToplndicatorColor());
                    cardModel.setTitleSize(cardModelLinkedList.get(i).getTitleSize());
                    cardModel.setChartData(cardModelLinkedList.get(i).getChartData());
                    cardModel.setCardInteraction(cardModelLinkedList.get(i).getCardInteraction());
                    cardModel.setVerticalActions(cardModelLinkedList.get(i).getVerticalActions());
                    cardModel.setVerticalActionsCardType(cardModelLinkedList.get(i).isVerticalActionsCardType());
                    cardModel.setvActionsDefVisible(cardModelLinkedList.get(i).getvActionsDefVisible());
                    cardModel.setExpandCollapseType(cardModelLinkedList.get(i).isExpandCollapseType());
                    cardModel.setCardExpand(cardModelLinkedList.get(i).isCardExpand());
                    cardModel.setTimeLineActive(cardModelLinkedList.get(i).getTimeLineActive());
                    cardModel.setShowMoreLessLowerCards(cardModelLinkedList.get(i).isShowMoreLessLowerCards());
                    cardModel.setWfMetaData(cardModelLinkedList.get(i).getWfMetaData());
                    cardModel.setCardInTabTableIndex(cardModelLinkedList.get(i).getCardInTabTableIndex());
                    // Each card records which pager tab it came from.
                    if (index != -1) {
                        cardModel.setTabPageNumber(index);
                    }

                    if (cardModel.getCardType().equals("nextcard")) {
                        addDummyCard = false;
                    }

                    if (cardModelLinkedList.get(i).getCardType().equals("carouselcard")) {
                        cardModel.setFlatLayout(isFlatLayout);
                        cardModel.setShowFlatLayoutWithBorder(showFlatLayoutWithBorder);
                    }

                    if (cardModelLinkedList.size() == 1) {
                        cardModel.setFullWidthCard(true);
                    }

                    cardAdapter.add(cardModel, -1);
                    cardArrayListMain.add(cardModel);
                }
            }

            if (addDummyCard && !Constants.isFlatLayout) {
                CardModel cardModel = getNewDummyCard();
                cardAdapter.add(cardModel, -1);
                cardArrayListMain.add(cardModel);
            }
            if (samePage) {
                scrollToLastVisibleCard(visiblePosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TwigMe", e.toString());
        }
        // The layout manager is replaced after every pager build, retained ones included.
        setLayoutManagerForRecyclerView(numColumns);
    }

    /**
     * Installs a new grid with the given span count and re-attaches the adapter; full-width cards
     * and card types 1 and 2 span every column. For example with three columns three ordinary
     * cards fill a row, while a full-width card takes one alone.
     */
    private void setLayoutManagerForRecyclerView(final int columns) {
        mLayoutManager = new GridLayoutManager(getActivity(), columns);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A position of -1 gets the full row without asking the adapter.
                if (position == -1) {
                    return numColumns;
                }
                CardModel cardModel = cardAdapter.getItem(position);
                if (cardModel != null && cardModel.isFullWidthCard()) {
                    return columns;
                }
                switch (cardAdapter.getCardType(cardModel)) {
                    case 1:
                        return columns;
                    case 2:
                        return columns;
                    default:
                        return 1;
                }
            }
        });
        cardsRecyclerView.setAdapter(cardAdapter);
        cardsRecyclerView.setLayoutManager(mLayoutManager);
    }


    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // Restores scroll state into the layout manager onCreateView installed; a Bundle without
        // the key passes null.
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            Parcelable savedRecyclerLayoutState = savedInstanceState.getParcelable(BUNDLE_RECYCLER_LAYOUT);
            cardsRecyclerView.getLayoutManager().onRestoreInstanceState(savedRecyclerLayoutState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the scroll position; the page JSON is gzipped and saved only for fetch-backed
        // fragments, since JSON-argument fragments rebuild from their arguments.
        if (cardsRecyclerView != null) {
            Parcelable listState = cardsRecyclerView.getLayoutManager().onSaveInstanceState();
            outState.putParcelable(BUNDLE_RECYCLER_LAYOUT, listState);
        }
        try {
            if (this.fetchAfterLoadUrl != null) {
                outState.putByteArray("cardsJsonMain", Utils.gzip(cardsJsonMain));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Saved in every case so onCreate can tell whether to rebuild or fetch.
        outState.putBoolean("dataLoadedInsideList", dataLoadedInsideList);
        super.onSaveInstanceState(outState);
    }

    /**
     * Blank header card spanning the full row, with single-space title and subtitle, used as
     * trailing filler at the end of the list.
     */
    public CardModel getNewDummyCard() {
        CardModel cardModel = new CardModel();
        cardModel.setCardType("headercard");
        cardModel.setTitle(" ");
        cardModel.setSubTitle(" ");
        cardModel.setContent(null);
        cardModel.setShowHeader("true");
        cardModel.setFullWidthCard(true);
        return cardModel;
    }

    /**
     * Background images are cached under the app's external files directory by the URL's file
     * name; an existing file loads locally, otherwise the image is downloaded into the cache when
     * write permission is held or loaded straight from the URL. Two URLs with the same file name
     * share one cached file.
     */
    private void checkAndShowBackgroundImage(String bgImgUrl) {
        String fileName = FilenameUtils.getName(bgImgUrl);
        File sdCardRoot = Environment.getExternalStorageDirectory();
        File absolutePathInternalStorage = new File(sdCardRoot.getAbsolutePath()
                + File.separator + "Android"
                + File.separator + "data"
                + File.separator + getActivity().getApplicationContext().getPackageName()
                + File.separator + "files"
                + File.separator + "images"
                + File.separator + "BusinessBackgroundImageTemp"
                + File.separator + fileName);
        if (absolutePathInternalStorage.exists()) {
            Uri imageUri = Uri.fromFile(new File(absolutePathInternalStorage.getAbsolutePath()));
            Picasso.with(getActivity()).load(imageUri).into(this.backgroundImageTarget);
        } else {
            // cache the image only when storage can be written
            if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(),
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                CardsListFragment.DownloadBusinessBackgroundImageForCache downloadBusinessBackgroundImageForCache = new CardsListFragment.DownloadBusinessBackgroundImageForCache(getActivity());
                downloadBusinessBackgroundImageForCache.execute(bgImgUrl);
            } else {
                Picasso.with(getActivity()).load(bgImgUrl).into(this.backgroundImageTarget);
            }
        }
    }

    /**
     * Inner task that downloads a background image into the same cache directory; the result
     * travels through the success flag and path fields, which onPostExecute reads on the main
     * thread.
     */
    public class DownloadBusinessBackgroundImageForCache extends AsyncTask<String, String, String> {
        Activity activity;
        boolean success = false;
        String download_img_remote_path;
        String downloaded_img_local_path;

        public DownloadBusinessBackgroundImageForCache(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            // Streams are closed in finally so they are released even when the copy fails.
            HttpURLConnection urlConnection = null;
            InputStream input = null;
            OutputStream output = null;
            try {
                download_img_remote_path = args[0];
                URL url = new URL(download_img_remote_path);
                urlConnection = (HttpURLConnection) url.openConnection();
                // The 30 second connect timeout applies to urlConnection; the bytes are read
                // through url.openStream(), a separate connection.
                urlConnection.setConnectTimeout(30000);
                urlConnection.connect();

                urlConnection.getContentLength();
                input = new BufferedInputStream(url.openStream(), 8192);

                File sdCardRoot = Environment.getExternalStorageDirectory();
                File absolutePathInternalStorage = new File(sdCardRoot.getAbsolutePath()
                        + File.separator + "Android"
                        + File.separator + "data"
                        + File.separator + getActivity().getApplicationContext().getPackageName()
                        + File.separator + "files"
                        + File.separator + "images"
                        + File.separator + "BusinessBackgroundImageTemp");

                // mkdirs also returns false when the directory already exists, so a false result
                // is only logged.
                if (!absolutePathInternalStorage.mkdirs()) {
                    Log.i("TwigMe", "Unable to create directory. Either it exists or no SD card or no permissions.");
                }
                String fileName = FilenameUtils.getName(download_img_remote_path);
                File myFile = new File(absolutePathInternalStorage, fileName);
                output = new FileOutputStream(myFile);

                // Copies in 1 KiB chunks until read returns -1 at end of stream.
                byte data[] = new byte[1024];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }


                output.flush();
                output.close();
                input.close();

                downloaded_img_local_path = myFile.getAbsolutePath();

                success = true;
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            } finally {
                // closeQuietly ignores the streams already closed on success and closes them after
                // a failure.
                IOUtils.closeQuietly(output);
                IOUtils.closeQuietly(input);
                if (urlConnection != null)
                    urlConnection.disconnect();
            }

            // The return value is unused; the outcome is in success and downloaded_img_local_path.
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // A failed download falls back to loading the remote URL directly.
            if (success) {
                Uri imageUri = Uri.fromFile(new File(downloaded_img_local_path));
                Picasso.with(getActivity()).load(imageUri).into(backgroundImageTarget);
            } else {
                Picasso.with(getActivity()).load(download_img_remote_path).into(backgroundImageTarget);
            }
        }
    }

    /**
     * Reads the search-and-filter settings from cardsJsonMain, first from data.searchAndFilter,
     * then from the pager tab at index; the filter button shows only when the settings include a
     * filter model. With index -1 the pager lookup throws, and the catch hides the button.
     */
    private void initSearchFilterSortVariables(int index) {
        try {
            searchFilterSortModel = null;
            JSONObject mainJSONObject = new JSONObject(cardsJsonMain);
            if (mainJSONObject.has("data")) {

                CardListDataSource cardListDataSource = new Gson().fromJson(mainJSONObject.getString("data"), CardListDataSource.class);
                if (cardListDataSource != null && cardListDataSource.searchAndFilter != null) {
                    searchFilterSortModel = cardListDataSource.searchAndFilter;
                    if (searchFilterSortModel.getFilterModel() != null) {
                        btnFilterAndSort.setVisibility(View.VISIBLE);
                    } else {
                        btnFilterAndSort.setVisibility(View.GONE);
                    }
                } else {
                    ApiResponseCardPagerSource apiResponseCardPagerSource = new Gson().fromJson(cardsJsonMain, ApiResponseCardPagerSource.class);
                    if (apiResponseCardPagerSource != null && apiResponseCardPagerSource.data != null && apiResponseCardPagerSource.data.elements != null && apiResponseCardPagerSource.data.elements.length > 0 && apiResponseCardPagerSource.data.elements[index] != null && apiResponseCardPagerSource.data.elements[index].getSearchAndFilter() != null) {
                        searchFilterSortModel = apiResponseCardPagerSource.data.elements[index].getSearchAndFilter();
                        if (searchFilterSortModel.getFilterModel() != null) {
                            btnFilterAndSort.setVisibility(View.VISIBLE);
                        } else {
                            btnFilterAndSort.setVisibility(View.GONE);
                        }
                    } else {
                        btnFilterAndSort.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            btnFilterAndSort.setVisibility(View.GONE);
        }
    }

    /**
     * An empty list leaves the bar unchanged; otherwise the labels are rebuilt, the first one
     * selected, and that tab loaded. horizontalFilterMade is set before the load because the load
     * calls initializeCards again.
     */
    private void setupHorizontalFilter(ArrayList<HorizontalTopFilterModel> horizontalTopFilterModelList) {
        if (horizontalTopFilterModelList.size() > 0) {
            hScrollFilter.setVisibility(View.VISIBLE);
            hScrollFilterLayout.removeAllViews();
            if (allFilterTextViews == null) {
                allFilterTextViews = new ArrayList<>();
            } else {
                allFilterTextViews.clear();
            }
            for (int i = 0; i < horizontalTopFilterModelList.size(); i++) {
                hScrollFilterLayout.addView(createLabel(horizontalTopFilterModelList.get(i), hScrollFilterLayout.getChildCount() == 0 ? true : false));
            }
            horizontalFilterMade = true;
            if (hScrollFilterLayout.getChildCount() > 0) {
                filterListFromHorizontalFilter(false);
            }
        }
    }

    /**
     * Sizes are in dp scaled by the pixel density: for density 3 the minimum width is 300 px and
     * the bottom margin (0.5 dp) truncates to 1 px.
     */
    private me.twig.twigme.helpers.CustomTextView createLabel(HorizontalTopFilterModel horizontalTopFilterModel, boolean selected) {

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.setMargins(
                (int) (2 * Utils.getPixelDensity(getContext())),
                (int) (2 * Utils.getPixelDensity(getContext())),
                (int) (2 * Utils.getPixelDensity(getContext())),
                (int) (0.5 * Utils.getPixelDensity(getContext()))
        );

        me.twig.twigme.helpers.CustomTextView customTextView = new me.twig.twigme.helpers.CustomTextView(getContext());
        customTextView.setLayoutParams(layoutParams);
        customTextView.setPadding(
                (int) (4 * Utils.getPixelDensity(getContext())),
                (int) (2 * Utils.getPixelDensity(getContext())),
                (int) (4 * Utils.getPixelDensity(getContext())),
                (int) (2 * Utils.getPixelDensity(getContext()))
        );
        customTextView.setMinWidth(
                (int) (100 * Utils.getPixelDensity(getContext()))
        );
        customTextView.setGravity(Gravity.CENTER);
        customTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        customTextView.setText(Utils.getValueFromHtml(horizontalTopFilterModel.getLabel()).toString());
        customTextView.setHorizontalTopFilterModel(horizontalTopFilterModel);
        if (selected) {
            customTextView.setSelected(true);
            customTextView.setBackground(makeDrawable(false));
            customTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.md_white_1000));
            customTextView.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            customTextView.setBackground(makeDrawable(true));
            customTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            customTextView.setTypeface(Typeface.DEFAULT);
        }
        // Tapping the selected tab does nothing; another tab deselects its siblings, takes the
        // selected style and reloads the list for its URL.
        customTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                me.twig.twigme.helpers.CustomTextView customTextView = (me.twig.twigme.helpers.CustomTextView) view;
                if (customTextView.isSelected()) {
                    return;
                }
                LinearLayout linearLayout = (LinearLayout) customTextView.getParent();
                for (int i = 0; i < linearLayout.getChildCount(); i++) {
                    if (view != linearLayout.getChildAt(i)) {
                        me.twig.twigme.helpers.CustomTextView childCustomTextView = (me.twig.twigme.helpers.CustomTextView) linearLayout.getChildAt(i);
                        childCustomTextView.setBackground(makeDrawable(true));
                        childCustomTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                        childCustomTextView.setTypeface(Typeface.DEFAULT);
                        childCustomTextView.setSelected(false);
                    }
                }
                customTextView.setSelected(true);
                customTextView.setBackground(makeDrawable(false));
                customTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.md_white_1000));
                customTextView.setTypeface(Typeface.DEFAULT_BOLD);
                filterListFromHorizontalFilter(false);
            }
        });
        // Registered in allFilterTextViews, which setupHorizontalFilter clears before creating
        // labels.
        allFilterTextViews.add(customTextView);
        return customTextView;
    }

    /**
     * Selected tabs (isLightTheme false) get a primary-coloured fill with a white outline; others
     * get a white fill with a black outline; both have 4 dp corners and a 0.5 dp stroke. Two equal
     * colours make the gradient a flat fill.
     */
    private GradientDrawable makeDrawable(boolean isLightTheme) {
        GradientDrawable gradientDrawable;
        if (!isLightTheme) {
            int[] colors = {ContextCompat.getColor(getContext(), R.color.primary), ContextCompat.getColor(getContext(), R.color.primary)};
            gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            gradientDrawable.setCornerRadius(Utils.getPixelDensity(getContext()) * 4.0f);
            gradientDrawable.setStroke((int) (0.5 * Utils.getPixelDensity(getContext())), ContextCompat.getColor(getContext(), R.color.md_white_1000));
        } else {
            int[] colors = {ContextCompat.getColor(getContext(), R.color.md_white_1000), ContextCompat.getColor(getContext(), R.color.md_white_1000)};
            gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            gradientDrawable.setCornerRadius(Utils.getPixelDensity(getContext()) * 4.0f);
            gradientDrawable.setStroke((int) (0.5 * Utils.getPixelDensity(getContext())), ContextCompat.getColor(getContext(), R.color.black));
        }
        return gradientDrawable;
    }

    /**
     * Returns the first selected label, or null when there are no tabs or none is selected.
     */
    private me.twig.twigme.helpers.CustomTextView getCurrentlySelectTabFilter() {
        if (allFilterTextViews != null) {
            for (me.twig.twigme.helpers.CustomTextView allFilterTextView : allFilterTextViews) {
                if (allFilterTextView.isSelected()) {
                    return allFilterTextView;
                }
            }
        }
        return null;
    }

    /**
     * Loads the selected tab offline-first: a cached response is shown at once, then the live
     * response replaces it or is offered for refresh. isAutoRefresh marks background checks, which
     * keep the current view and redraw unsynced markers instead.
     */
    public void filterListFromHorizontalFilter(boolean isAutoRefresh) {
        me.twig.twigme.helpers.CustomTextView customTextView = getCurrentlySelectTabFilter();
        if (customTextView != null && customTextView.isSelected()) {
            offline_response = null;
            //region check offline data available for the selected horizontal filter
            OfflineDbHelper offlineDbHelper = new OfflineDbHelper(getContext());
            offlineDbHelper.open();
            // The cache lookup key is URL, method and body; non-GET requests pass true as the
            // fourth argument.
            if (customTextView.getHorizontalTopFilterModel().getMethod().equalsIgnoreCase("GET")) {
                offline_response = offlineDbHelper.getOfflineEntry(customTextView.getHorizontalTopFilterModel().getUrl(), customTextView.getHorizontalTopFilterModel().getMethod(), customTextView.getHorizontalTopFilterModel().getJsonData(), false, getContext());
            } else {
                offline_response = offlineDbHelper.getOfflineEntry(customTextView.getHorizontalTopFilterModel().getUrl(), customTextView.getHorizontalTopFilterModel().getMethod(), customTextView.getHorizontalTopFilterModel().getJsonData(), true, getContext());
            }
            offlineDbHelper.close();
            // Auto refresh does not redraw from cache; a user-driven load shows the cached cards,
            // marks the screen offline and schedules the first unsynced check.
            if (offline_response != null && !isAutoRefresh) {
                cardsJsonMain = offline_response;
                setCurrentTabURL(customTextView.getHorizontalTopFilterModel().getUrl());
                setCurrentScreenHasOfflineData(true);
                initializeCards(offline_response, true, false, true);
                checkAndPerformAutoRefresh(autoRefreshPageDefaultAfter);
                setupDecorationAndSearchFilterSort();
                //endregion
            }
            // true when cached cards are on screen or this is an auto refresh, false otherwise,
            // and handed to the fetch as its spinner flag.
            boolean showSpinnerOnHttpRequest = offline_response != null || isAutoRefresh ? true : false;
            APILocalHelper apiLocalHelper = new APILocalHelper();
            // The helper travels with the request so the callback knows which tab URL it answers
            // and whether it was an auto refresh.
            apiLocalHelper.setHorizontalFilterClickUrl(customTextView.getHorizontalTopFilterModel().getUrl());
            apiLocalHelper.setAutoRefresh(isAutoRefresh);
            TwigmeAPI.fetch(getContext(), 1, customTextView.getHorizontalTopFilterModel().getUrl(), customTextView.getHorizontalTopFilterModel().getMethod(), customTextView.getHorizontalTopFilterModel().getJsonData(), showSpinnerOnHttpRequest, apiLocalHelper, new TwigmeAPI.IAPICallback() {
                @Override
                public void success(TwigmeAPI.CallResult callResult) {
                    progress_spinner.setVisibility(View.GONE);
                    setCurrentScreenHasOfflineData(false);
                    boolean autoRefresh = false;
                    if (callResult.getApiLocalHelper() != null) {
                        autoRefresh = callResult.getApiLocalHelper().isAutoRefresh();
                    }
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).dismissSnackBar(false);
                    }
                    try {
                        //region check if data response came for currently selected tab
                        if (callResult.getApiLocalHelper() != null && getCurrentlySelectTabFilter() != null && callResult.getApiLocalHelper().getHorizontalFilterClickUrl() != null && !(callResult.getApiLocalHelper().getHorizontalFilterClickUrl().equals(getCurrentlySelectTabFilter().getHorizontalTopFilterModel().getUrl()))) {
                            return;
                        }
                        // The live JSON becomes cardsJsonMain before the comparison, so a later
                        // refresh redraws from it.
                        cardsJsonMain = callResult.getResponseText();

                        //region compare the offline stored response with the latest one; if they differ, let the user refresh
                        if (offline_response != null) {
                            // When live and cached JSON differ, auto refresh redraws at once,
                            // while a user-driven load shows a snackbar that redraws on OK or when
                            // its duration ends; swiping it away keeps the cached cards. Equal
                            // JSON redraws only unsynced markers during auto refresh and schedules
                            // the next check.
                            if (getActivity() instanceof MainActivity) {
                                if (!offline_response.contentEquals(cardsJsonMain)) {
                                    if (autoRefresh) {
                                        showUpdatedDataWhenChangesFoundWithOfflineData();
                                    } else {
                                        Snackbar snackbar = Snackbar
                                                .make(((MainActivity) getActivity()).getCoordinatorLayout(), getResources().getString(R.string.snack_bar_offline_message), Snackbar.LENGTH_INDEFINITE)
                                                .setAction(getResources().getString(R.string.ok), new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        showUpdatedDataWhenChangesFoundWithOfflineData();
                                                    }
                                                });
                                        snackbar.setDuration(Constants.OFFLINE_SNACKBAR_VISIBLE_DURATION);
                                        snackbar.addCallback(new Snackbar.Callback() {
                                            @Override
                                            public void onDismissed(Snackbar snackbar, int event) {
                                                if (event == DISMISS_EVENT_TIMEOUT) {
                                                    showUpdatedDataWhenChangesFoundWithOfflineData();
                                                }
                                            }

                                            @Override
                                            public void onShown(Snackbar snackbar) {
                                            }
                                        });
                                        snackbar.show();
                                    }
                                } else {
                                    if (autoRefresh) {
                                        reDrawCards();
                                        checkAndPerformAutoRefresh(autoRefreshPageAfter);
                                    }
                                }
                                //endregion
                            }
                        } else {
                            // With nothing cached the live response is built directly.
                            initializeCards(cardsJsonMain, true, false, true);
                            setupDecorationAndSearchFilterSort();
                        }
                        //endregion
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(TwigmeAPI.CallResult callResult) {
                    // Failed auto refreshes redraw unsynced markers and keep polling; a failed
                    // user load toasts only when no cache was shown, then either keeps the cached
                    // cards with an offline snackbar or shows the no-connection panel.
                    progress_spinner.setVisibility(View.GONE);
                    if (callResult.getApiLocalHelper() != null && callResult.getApiLocalHelper().isAutoRefresh()) {
                        reDrawCards();
                        checkAndPerformAutoRefresh(autoRefreshPageAfter);
                    } else {
                        /**
                         * Check if the screen already has cache data interface showed to the user.
                         * If yes, then do nothing otherwise show the No internet Connection interface
                         * */
                        if (offline_response == null) {
                            Utils.showToast(getContext(), "" + callResult.getFailureMessage());
                        }
                        if (getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).dismissSnackBar(false);
                        }
                        // Reverts cardsJsonMain to the cached JSON, which is null when nothing was
                        // cached.
                        cardsJsonMain = offline_response;
                        if (cardsJsonMain != null) {// Screen already has Interface
                            if (getActivity() instanceof MainActivity) {
                                ((MainActivity) getActivity()).createSnackBar(getResources().getString(R.string.snack_bar_offline_message_for_offline_mode), true, 0);
                            }
                        } else {//Internet Connection Failure Screen Interface
                            if (callResult.getFailureMessage() != null && (callResult.getFailureMessage().equalsIgnoreCase(getResources().getString(R.string.no_internet_connection_message)) || callResult.getFailureMessage().equalsIgnoreCase(getResources().getString(R.string.not_connect_to_internet_or_slow)))) {
                                noResultFoundVisibility(true, getResources().getString(R.string.no_internet_connection_message), getResources().getString(R.string.please_connect_to_internet).concat(getResources().getString(R.string.and)).concat(getResources().getString(R.string.swipe_down_to_refresh_screen)));
                            } else {
                                noResultFoundVisibility(true, getResources().getString(R.string.no_internet_connection_message), getResources().getString(R.string.please_connect_to_internet).concat(getResources().getString(R.string.and)).concat(getResources().getString(R.string.swipe_down_to_refresh_screen)));
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Rebuilds from the live JSON in cardsJsonMain, clears the offline flag and schedules the next
     * unsynced check after five seconds.
     */
    private void showUpdatedDataWhenChangesFoundWithOfflineData() {
        setCurrentScreenHasOfflineData(false);
        initializeCards(cardsJsonMain, true, false, true);
        checkAndPerformAutoRefresh(autoRefreshPageAfter);
        setupDecorationAndSearchFilterSort();
    }

    /**
     * With settings present, shows the search bar and wires a debounced search runnable and text
     * watcher; without them, hides the bar.
     */
    private void initializeSearchFilterSortElements() {
        if (searchFilterSortModel != null) {
            laySearchFilterSort.setVisibility(View.VISIBLE);
            auto_complete_url = searchFilterSortModel.getSearchModel().getUrl();
            auto_complete_method = searchFilterSortModel.getSearchModel().getMethod();
            // Runs once the debounce expires: in-app search filters cardArrayListMain locally,
            // otherwise a request is built and its response replaces the list.
            typingTimeout = new Runnable() {
                @Override
                public void run() {
                    isTyping = false;
                    progress_spinner.setVisibility(View.VISIBLE);
                    // Matching is a case-insensitive substring test on title, subtitle, content,
                    // then label titles; an empty query matches every card. For example "pump"
                    // matches a card titled "Water Pump".
                    if (searchFilterSortModel.getSearchModel().isInAppSearch()) {
                        String query = "";
                        try {
                            if (jsonObject != null && jsonObject.has("searchQuery")) {
                                query = jsonObject.getString("searchQuery").toLowerCase();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Results replace the adapter contents while cardArrayListMain stays
                        // intact, so clearing the search can rebuild the page.
                        if (cardAdapter != null && cardArrayListMain != null) {
                            if (cardArrayListTemp == null) {
                                cardArrayListTemp = new ArrayList<>();
                            } else {
                                cardArrayListTemp.clear();
                            }
                            for (int i = 0; i < cardArrayListMain.size(); i++) {
                                if ((cardArrayListMain.get(i).getTitle() != null && cardArrayListMain.get(i).getTitle().toLowerCase().contains(query))
                                        || (cardArrayListMain.get(i).getSubTitle() != null && cardArrayListMain.get(i).getSubTitle().toLowerCase().contains(query))
                                        || (cardArrayListMain.get(i).getContent() != null && cardArrayListMain.get(i).getContent().toLowerCase().contains(query))) {
                                    cardArrayListTemp.add(cardArrayListMain.get(i));
                                } else if (cardArrayListMain.get(i).getLabels() != null) {
                                    for (LabelsModel label : cardArrayListMain.get(i).getLabels()) {
                                        if (label.getTitle() != null && label.getTitle().toLowerCase().contains(query)) {
                                            cardArrayListTemp.add(cardArrayListMain.get(i));
                                            break;
                                        }
                                    }
                                }
                            }
                            cardAdapter.removeAll();
                            if (cardArrayListTemp.size() == 0) {
                                Utils.showToast(getContext(), "No search result found");
                            } else if (cardArrayListTemp.size() > 1) {
                                Utils.showToast(getContext(), cardArrayListTemp.size() + " search results found");
                            } else {
                                Utils.showToast(getContext(), cardArrayListTemp.size() + " search result found");
                            }
                            Utils.hideKeyboard(getActivity());
                            progress_spinner.setVisibility(View.GONE);
                            for (CardModel cardModel : cardArrayListTemp) {
                                cardAdapter.add(cardModel, -1);
                            }
                            isSearchResult = true;
                        }
                    } else {
                        String urlToAppend = auto_complete_url;
                        Uri uri = Uri.parse(urlToAppend);
                        // Form search sends the field-label payload as the body and leaves the URL
                        // unchanged.
                        if (searchFilterSortModel.getSearchModel() != null && searchFilterSortModel.getSearchModel().getFormSearchSubmissionModel() != null) {
                            jsonObject = getFormSearchPayload(txt_search.getText().toString(), searchFilterSortModel.getSearchModel().getFormSearchSubmissionModel());
                        } else {
                            // Filter, sort and query are appended URL-encoded, re-parsing after
                            // each step to pick ? or &; for example URL "s" with filter "a=b", no
                            // sort and query "pump" becomes s?fns_filter=a%3Db&searchQuery=pump.
                            String curFilter = searchFilterSortModel.getKeyValueTypeFilter();
                            if (curFilter != null) {
                                try {
                                    if (uri.getQueryParameterNames().size() == 0) {
                                        urlToAppend = urlToAppend.concat("?fns_filter=").concat(URLEncoder.encode(curFilter, "UTF-8"));
                                    } else {
                                        urlToAppend = urlToAppend.concat("&fns_filter=").concat(URLEncoder.encode(curFilter, "UTF-8"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            String curSort = searchFilterSortModel.getSelectedSort();
                            if (curSort != null) {
                                uri = Uri.parse(urlToAppend);
                                try {
                                    if (uri.getQueryParameterNames().size() == 0) {
                                        urlToAppend = urlToAppend.concat("?fns_sort=").concat(URLEncoder.encode(curSort, "UTF-8"));
                                    } else {
                                        urlToAppend = urlToAppend.concat("&fns_sort=").concat(URLEncoder.encode(curSort, "UTF-8"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            uri = Uri.parse(urlToAppend);
                            try {
                                if (uri.getQueryParameterNames().size() == 0) {
                                    urlToAppend = urlToAppend.concat("?searchQuery=").concat(URLEncoder.encode(jsonObject != null && jsonObject.has("searchQuery") ? jsonObject.getString("searchQuery") : "", "UTF-8"));
                                } else {
                                    urlToAppend = urlToAppend.concat("&searchQuery=").concat(URLEncoder.encode(jsonObject != null && jsonObject.has("searchQuery") ? jsonObject.getString("searchQuery") : "", "UTF-8"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // jsonObject is also sent as the request body, after any form payload has
                        // replaced it.
                        TwigmeAPI.fetch(getContext(), urlToAppend, auto_complete_method, jsonObject.toString(), true, new TwigmeAPI.IAPICallback() {
                            @Override
                            public void success(TwigmeAPI.CallResult callResult) {
                                try {
                                    initializeCards(callResult.getResponseText(), true, false, true);
                                    Utils.hideKeyboard(getActivity());
                                    if (getActivity() instanceof MainActivity) {
                                        ((MainActivity) getActivity()).expandToolBar(false);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                progress_spinner.setVisibility(View.GONE);
                            }

                            @Override
                            public void failure(TwigmeAPI.CallResult callResult) {
                                progress_spinner.setVisibility(View.GONE);
                                Utils.showToast(getContext(), "" + callResult.getFailureMessage());
                            }
                        });
                    }
                }
            };
            try {
                // The text is reset before this call's watcher is attached, so this reset does not
                // trigger the watcher added below.
                txt_search.setText("");
                txt_search.setFirstTimeTopLevelSearch(true);
                txt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // The keyboard's search action is consumed and does nothing more, since
                        // searching is driven by text changes.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            return true;
                        }
                        return false;
                    }
                });
                if (searchFilterSortModel.getSearchModel().getHint() != null) {
                    txt_search.setHint(searchFilterSortModel.getSearchModel().getHint());
                }
                // Hint and default text are set before the watcher below is added, so they do not
                // start a search from it.
                if (searchFilterSortModel.getSearchModel().getDefaultText() != null) {
                    txt_search.setText(searchFilterSortModel.getSearchModel().getDefaultText());
                }
                txt_search.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        String value = s.toString();
                        if (value.length() > 0) {
                            // A non-empty box shows a close icon at the right; tapping it clears
                            // the text, which takes the empty-text path below.
                            txt_search.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_action_close, 0);
                            txt_search.setDrawableClickListener(new CustomEditText.DrawableClickListener() {
                                @Override
                                public void onClick(DrawablePosition target) {
                                    switch (target) {
                                        case RIGHT:
                                            txt_search.setText("");
                                            break;
                                        default:
                                            break;
                                    }
                                }

                            });
                        } else {
                            txt_search.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        }
                        // Removing the pending runnable restarts the debounce on every change.
                        timeoutHandler.removeCallbacks(typingTimeout);
                        // In-app search: an empty box restores the page if results are shown;
                        // other text stores a new payload and runs after one second.
                        if (searchFilterSortModel.getSearchModel().isInAppSearch()) {
                            if (value.trim().length() == 0) {
                                if (isSearchResult) {
                                    initializeCards(cardsJsonMain, true, false, false);
                                    isSearchResult = false;
                                    Utils.hideKeyboard(getActivity());
                                }
                            } else {
                                try {
                                    jsonObject = new JSONObject();
                                    jsonObject.put("searchQuery", value);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                timeoutHandler.postDelayed(typingTimeout, TYPING_TIMEOUT);
                                if (!isTyping) {
                                    isTyping = true;
                                }
                            }
                        } else {
                            // Remote search needs at least two non-space characters: "a" does
                            // nothing, "ab" searches one second after the last keystroke, with the
                            // untrimmed text in the payload.
                            if (value.trim().length() > 1) {
                                try {
                                    if (searchFilterSortModel.getSearchModel().getJsondata() != null && !searchFilterSortModel.getSearchModel().getJsondata().equalsIgnoreCase("null")) {
                                        jsonObject = new JSONObject(searchFilterSortModel.getSearchModel().getJsondata());
                                    } else {
                                        jsonObject = new JSONObject();
                                    }
                                    jsonObject.put("searchQuery", value);

                                    timeoutHandler.postDelayed(typingTimeout, TYPING_TIMEOUT);
                                    if (!isTyping) {
                                        isTyping = true;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                isTyping = false;
                                if (value.trim().length() == 0) {
                                    if (isSearchResult) {
                                        // Clearing the box rebuilds with the overload that matches
                                        // how the page was first built.
                                        if (tabPageNumber == -1) {
                                            initializeCards(cardsJsonMain, true, false, false);
                                        } else {
                                            initializeCards(cardsJsonMain, true, false, tabPageNumber, false);
                                        }
                                        isSearchResult = false;
                                        Utils.hideKeyboard(getActivity());
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            } catch (Exception e) {
                Log.e("TwigMe", "JSON syntax error");
            }

            if (getActivity() instanceof MainActivity) {
                // The bar takes the toolbar colour so it blends into it.
                setSearchFilterSortBackgroundColor(((MainActivity) getActivity()).toolbarBackGroundColor);
            }

        } else {
            laySearchFilterSort.setVisibility(View.GONE);
        }
    }

    public void showResultOnSuggestionClick(SearchSuggestionModel searchSuggestionModel) {
        // The activity fetches the suggestion's URL; this fragment only forwards it.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).fetchSearchFilterSortData(searchSuggestionModel.getUrl(), searchSuggestionModel.getMethod(), searchSuggestionModel.getJsondata(), true, true, null);
        }
    }


    /**
     * Does nothing without search settings; the filter icon is white on dark colours and dark grey
     * on light ones.
     */
    public void setSearchFilterSortBackgroundColor(int color) {
        if (searchFilterSortModel != null) {
            this.laySearchFilterSort.setBackgroundColor(color);
            if (Utils.isColorDark(color)) {
                this.btnFilterAndSort.setBackground(Utils.changeDrawableColor(getContext(), R.mipmap.ic_action_tune, Color.WHITE));
            } else {
                this.btnFilterAndSort.setBackground(Utils.changeDrawableColor(getContext(), R.mipmap.ic_action_tune, Color.DKGRAY));
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (cardAdapter != null) {
            // GridLayoutManager extends LinearLayoutManager, so the cast holds; re-attaching the
            // adapter rebinds every card for the new configuration, then the first fully visible
            // card is scrolled back into view.
            int currentPosition = ((LinearLayoutManager) cardsRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            cardsRecyclerView.setAdapter(cardAdapter);
            ((LinearLayoutManager) cardsRecyclerView.getLayoutManager()).scrollToPosition(currentPosition);
        }
    }

    /**
     * Compares the trimmed, lowercased card title with the lowercased target, exactly or by
     * containment; for example " Abc " equals "abc", and "Abc list" contains "abc". A null card or
     * title gives false.
     */
    private boolean checkTitleOnCard(CardModel cardModel, String title, boolean isTitleContains) {
        if (cardModel != null && !isTitleContains && cardModel.getTitle() != null && cardModel.getTitle().trim().toLowerCase().equals(title.toLowerCase())) {
            return true;
        } else return cardModel != null && isTitleContains && cardModel.getTitle() != null && cardModel.getTitle().trim().toLowerCase().contains(title.toLowerCase()) ? true : false;
    }

    /**
     * Adds an always-shown, white-tinted icon item whose id is the element index; the first action
     * with callOnCardClick "1" handles taps, else one built from the card's ct fields; with
     * neither, the item has no listener.
     */
    private void addMenuFromCardOnTopBar(CardModel cardModel, int menuIndex, int icon) {
        if (cardModel != null && cardModel.getInputWidgetDataSources() != null) {
            MenuItem menuItem = this.menu.add(0, menuIndex, 0, cardModel.getTitle());
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), icon, null);
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTint(drawable, Color.WHITE);
            menuItem.setIcon(drawable);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            boolean triggerActionOnCardClick = false;
            for (InputWidgetDataSource inputWidgetDataSource : cardModel.getInputWidgetDataSources()) {
                if (inputWidgetDataSource.getCallOnCardClick().equals("1")) {
                    triggerActionOnCardClick = true;
                    MenuItemActionsListener menuItemActionsListener = new MenuItemActionsListener(getContext(), getActivity(), inputWidgetDataSource);
                    menuItem.setOnMenuItemClickListener(menuItemActionsListener);
                    break;
                }
            }
            if (!triggerActionOnCardClick && cardModel.getCtUrl() != null) {
                InputWidgetDataSource inputWidgetDataSource = new InputWidgetDataSource();
                inputWidgetDataSource.setActionType("FETCH");
                inputWidgetDataSource.setActionUrl(cardModel.getCtUrl());
                inputWidgetDataSource.setMethod(cardModel.getCtMethod());
                inputWidgetDataSource.setData(cardModel.getCtJsonData());
                MenuItemActionsListener menuItemActionsListener = new MenuItemActionsListener(getContext(), getActivity(), inputWidgetDataSource);
                menuItem.setOnMenuItemClickListener(menuItemActionsListener);
            }
        }
    }

    private void handleFormSubmissionListView(String formId) {
        if (formId != null) {
            // Requests all definitions for the form; the reply is read at
            // data.value.<formId>.MetaData.
            String url = Constants.PROTOCOL.concat(Constants.DOMAIN).concat("/").concat("v17").concat("/org/").concat(Constants.BUSINESS_LEGACY_TAG_ID).concat("/workflow/forms/all/").concat(formId);
            TwigmeAPI.fetch(getContext(), url, "GET", null, true, new TwigmeAPI.IAPICallback() {
                @Override
                public void success(TwigmeAPI.CallResult callResult) {
                    try {
                        JSONObject object = new JSONObject(callResult.getResponseText());
                        // Only metadata with at least one field label replaces
                        // searchFilterSortModel with a POST form search, after which the search
                        // bar is rebuilt.
                        if (object.has("data") && object.getJSONObject("data").has("value") && object.getJSONObject("data").getJSONObject("value").has(formId) && object.getJSONObject("data").getJSONObject("value").getJSONObject(formId).has("MetaData")) {
                            FormMetaDataModel metaData = new Gson().fromJson(object.getJSONObject("data").getJSONObject("value").getJSONObject(formId).getJSONObject("MetaData").toString(), FormMetaDataModel.class);
                            if (metaData != null && metaData.getFormSearchSubmissionModel() != null && metaData.getFormSearchSubmissionModel().getFieldLabels() != null && metaData.getFormSearchSubmissionModel().getFieldLabels().length > 0) {
                                searchFilterSortModel = new SearchFilterSortModel();
                                SearchModel searchModel = new SearchModel();
                                // The placeholders in the master search URL are replaced with the
                                // business id and form id.
                                String url = TwigmeAPI.SCAN_QR_MASTER_SEARCH_URL.replace("###BUSINESS_ID###", Constants.BUSINESS_LEGACY_TAG_ID).replace("###FORM_ID###", formId);
                                searchModel.setUrl(url);
                                searchModel.setMethod("POST");
                                searchModel.setFormSearchSubmissionModel(metaData.getFormSearchSubmissionModel());
                                searchFilterSortModel.setSearchModel(searchModel);
                                initializeSearchFilterSortElements();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(TwigmeAPI.CallResult callResult) {
                    Utils.showToast(getContext(), "" + callResult.getFailureMessage());
                }
            });
        }
    }

    /**
     * One search_filter entry per field label, each with the same query; for labels
     * ["Name","Code"] and query "x" the payload is
     * {"search_filter":[{"FieldLabel":"Name","Value":"x"},{"FieldLabel":"Code","Value":"x"}],"exact_match":…,"show_cards":…}.
     * Returns null if building fails.
     */
    private JSONObject getFormSearchPayload(String searchQuery, FormSearchSubmissionModel formSearchSubmissionModel) {
        try {
            JSONObject jsonObjectSearch = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (String fieldLabel : formSearchSubmissionModel.getFieldLabels()) {
                JSONObject jsonObjectIns = new JSONObject();
                jsonObjectIns.put("FieldLabel", fieldLabel);
                jsonObjectIns.put("Value", searchQuery);
                jsonArray.put(jsonObjectIns);
            }
            jsonObjectSearch.put("search_filter", jsonArray);
            jsonObjectSearch.put("exact_match", formSearchSubmissionModel.isExactMatch());
            jsonObjectSearch.put("show_cards", formSearchSubmissionModel.isShowCards());
            return jsonObjectSearch;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean isDataLoadedInsideList() {
        return dataLoadedInsideList;
    }

    public void setDataLoadedInsideList(boolean dataLoadedInsideList) {
        this.dataLoadedInsideList = dataLoadedInsideList;
    }

    public void addBottomMarginToCardListView(int margin) {
        // Sets bottom padding, not margin, in dp, keeping the other sides; margin 56 at density 2
        // gives 112 px.
        this.cardsRecyclerView.setPadding(this.cardsRecyclerView.getPaddingLeft(), this.cardsRecyclerView.getPaddingTop(), this.cardsRecyclerView.getPaddingRight(), (int) (margin * Utils.getPixelDensity(getContext())));
    }

    /**
     * Shows a percentage in the toolbar and polls the caching table: the first check after 100 ms,
     * then every projectCachedCheckedAfter ms until 100 % or no rows remain; it stops without
     * reposting once the fragment has no context.
     */
    public void showNumberOfProjectsCachedPercentageOnTopBar() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).getToolbarHeaderView().setVisibilityOfTxtToolBarProgressPercentage(true);
            // Removing the previous runnable keeps only one polling chain alive.
            stopCheckingProjectCachedPercentage();
            projectCachedProgressTimeOut = new Runnable() {
                @Override
                public void run() {
                    if (getContext() != null) {
                        OfflineStoreProjectTaskFormDbHelper offlineStoreProjectTaskFormDbHelper = new OfflineStoreProjectTaskFormDbHelper(getContext());
                        offlineStoreProjectTaskFormDbHelper.open();
                        ArrayList<ProjectProgressFetchedModel> projectProgressFetchedModelArrayList = offlineStoreProjectTaskFormDbHelper.getProjectFetchProgress(TextUtils.join(", ", projectIds));
                        offlineStoreProjectTaskFormDbHelper.close();
                        if (projectProgressFetchedModelArrayList != null) {
                            Map<String, ProjectProgressFetchedModel> projectProgressFetchedAccumulated = new HashMap<>();
                            for (ProjectProgressFetchedModel projectProgressFetchedModel : projectProgressFetchedModelArrayList) {
                                ProjectProgressFetchedModel m;
                                if ((m = projectProgressFetchedAccumulated.get(projectProgressFetchedModel.getProjectId())) == null) {
                                    m = new ProjectProgressFetchedModel();
                                    projectProgressFetchedAccumulated.put(projectProgressFetchedModel.getProjectId(), m);
                                }
                                // Rows are grouped by project id, counting every row and those
                                // with isResponseFetched equal to 1.
                                m.setTotal(m.getTotal() + 1);
                                if (projectProgressFetchedModel.getIsResponseFetched() == 1) {
                                    m.setFetched(m.getFetched() + 1);
                                }
                                m.setTasksCount(m.getTasksCount() + projectProgressFetchedModel.getTasksCount());
                            }
                            int totalTillNow = 0;
                            int fetched = 0;
                            for (Map.Entry<String, ProjectProgressFetchedModel> entry : projectProgressFetchedAccumulated.entrySet()) {
                                ProjectProgressFetchedModel value = entry.getValue();
                                totalTillNow = totalTillNow + value.getTotal();
                                fetched = fetched + value.getFetched();
                            }
                            if (totalTillNow > 0) {
                                // Integer percentage of fetched rows; for example 9 fetched out of
                                // 12 gives 75.
                                int currentPercentage = fetched * 100 / totalTillNow;
                                ((MainActivity) getActivity()).getToolbarHeaderView().setTxtToolBarProgressPercentage(currentPercentage);
                                if (currentPercentage == 100) {
                                    projectsCachedTimeoutHandler.removeCallbacks(projectCachedProgressTimeOut);
                                } else {
                                    projectsCachedTimeoutHandler.postDelayed(projectCachedProgressTimeOut, projectCachedCheckedAfter);
                                }
                            } else {
                                projectsCachedTimeoutHandler.removeCallbacks(projectCachedProgressTimeOut);
                            }
                        } else {
                            projectsCachedTimeoutHandler.removeCallbacks(projectCachedProgressTimeOut);
                        }
                    }
                }
            };
            projectsCachedTimeoutHandler.postDelayed(projectCachedProgressTimeOut, 100);
        }
    }

    public void stopCheckingProjectCachedPercentage() {
        if (this.projectsCachedTimeoutHandler != null) {
            this.projectsCachedTimeoutHandler.removeCallbacks(projectCachedProgressTimeOut);
        }
    }


    public String getPageContext() {
        return pageContext;
    }

    public void setPageContext(String pageContext) {
        this.pageContext = pageContext;
    }

    public void checkAndPerformAutoRefresh(long timeOut) {
        // Applies only to the task list while not paused: unsynced data starts or reschedules the
        // refresh, otherwise the refresh is stopped.
        if (!this.screenOnPaused && this.pageContext != null && this.pageContext.equals("myTasks")) {
            if (foundUnSyncedDataOnPage) {
                autoRefreshPage(timeOut);
            } else {
                stopAutoRefreshPage();
            }
        }
    }

    /**
     * Replaces the refresh runnable, which reloads the selected tab silently; the fetch callbacks
     * reschedule through checkAndPerformAutoRefresh, which keeps the loop going while unsynced
     * data remains.
     */
    private void autoRefreshPage(long timeOut) {
        if (getActivity() instanceof MainActivity) {
            stopAutoRefreshPage();
            autoRefreshPageTimeOut = new Runnable() {
                @Override
                public void run() {
                    if (foundUnSyncedDataOnPage) {
                        filterListFromHorizontalFilter(true);
                    } else {
                        autoRefreshPageTimeoutHandler.removeCallbacks(autoRefreshPageTimeOut);
                    }
                }
            };
            startAutoRefreshPage(timeOut);
        }
    }

    /**
     * Posts the current runnable after timeOut ms; the log rounds down to whole seconds, so 100 ms
     * logs 0.
     */
    public void startAutoRefreshPage(long timeOut) {
        if (autoRefreshPageTimeoutHandler != null) {
            autoRefreshPageTimeoutHandler.postDelayed(autoRefreshPageTimeOut, timeOut);
        }
        Log.e("TwigMe", "Auto Refresh started after " + timeOut / 1000 + " Seconds");
    }

    public void stopAutoRefreshPage() {
        // Removes the pending refresh; a reload already in progress still calls back.
        if (autoRefreshPageTimeoutHandler != null) {
            autoRefreshPageTimeoutHandler.removeCallbacks(autoRefreshPageTimeOut);
        }
        Log.e("TwigMe", "Auto Refresh Stopped");
    }

    /**
     * Re-reads each card's unsynced row and rebinds the list; it can clear foundUnSyncedDataOnPage
     * but never sets it.
     */
    private void reDrawCards() {
        if (cardAdapter != null) {
            ArrayList<Boolean> unSyncedDataExistsList = new ArrayList<>();
            for (CardModel cardModel : cardAdapter.getCardArrayList()) {
                String currentTabURL;
                if (getCurrentTabURL() != null) {
                    currentTabURL = getCurrentTabURL();
                } else {
                    currentTabURL = getPageURL();
                }

                String cardId = String.valueOf(cardModel.getCardId());
                if (cardModel.isSaveCardOffline() && currentTabURL != null && cardModel.getCardId() > 0) {
                    OfflineDbHelper offlineDbHelper = new OfflineDbHelper(getContext());
                    offlineDbHelper.open();
                    SyncDataModel syncDataModel = offlineDbHelper.getCardUnSyncDataInteractionEntry(currentTabURL, cardId);
                    offlineDbHelper.close();
                    cardModel.setOfflineUnSyncDataOnCard(syncDataModel);
                    if (syncDataModel != null) {
                        // A card at the retry limit clears the page flag here, and no card still
                        // unsynced clears it after the loop.
                        if (syncDataModel.getSyncRetryCount() == Constants.OFFLINE_SYNC_FAIL_RETRY_COUNT) {
                            foundUnSyncedDataOnPage = false;
                        } else {
                            unSyncedDataExistsList.add(true);
                        }
                    } else {
                        unSyncedDataExistsList.add(false);
                    }
                } else {
                    unSyncedDataExistsList.add(false);
                }
            }
            boolean foundUnSyncedData = false;
            for (Boolean b : unSyncedDataExistsList) {
                if (b) {
                    foundUnSyncedData = true;
                    break;
                }
            }
            if (!foundUnSyncedData) {
                foundUnSyncedDataOnPage = false;
            }
            // Rebinding shows each card's refreshed unsynced state.
            cardAdapter.notifyDataSetChanged();
        }
    }
}
