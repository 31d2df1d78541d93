/*
 * Shows a pager of table and gantt tabs, optionally under a collapsible pager of single-card
 * pages, with a row of date filter labels and a filter/sort menu action. The factory methods set
 * the card list, tab model and filter model, and onCreateView builds either the combined layout or
 * the table-only layout from them. Applying the filter dialog builds a request body and posts
 * typingTimeout. That runnable adds fns_filter, fns_sort and searchQuery to the search URL,
 * fetches the result, replaces the models through refreshVariables and rebuilds the table pager. A
 * date label either restores the unfiltered pagers or fetches dated cards and rebuilds the tables
 * with a "page" date range. The selected tab indexes are kept in fields, so every rebuild reopens
 * the tab that was showing.
 */
package me.twig.twigme.fragments;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import me.twig.twigme.R;
import me.twig.twigme.activities.MainActivity;
import me.twig.twigme.api.Constants;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.helpers.CustomTextView;
import me.twig.twigme.helpers.ExpandCollapseCustomAnimation;
import me.twig.twigme.helpers.FilterSortDialog;
import me.twig.twigme.helpers.HackyViewPager;
import me.twig.twigme.helpers.TransparentProgressDialog;
import me.twig.twigme.listeners.MenuItemActionsListener;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.CardModel;
import me.twig.twigme.models.HorizontalTopFilterModel;
import me.twig.twigme.models.SearchFilterSortModel;
import me.twig.twigme.models.TableReportTabsModel;
import me.twig.twigme.providers.ApiResponseCardListSource;
import me.twig.twigme.providers.ApiResponseSource;
import me.twig.twigme.providers.CardListDataSource;
import me.twig.twigme.providers.InputWidgetDataSource;
import me.twig.twigme.util.Utils;

import org.json.JSONObject;

/**
 * The card list, tab model and filter model come in through fields set by createInstance, while
 * the background image URLs and ids come from the arguments bundle in initVariables.
 */
public class TableReportPagerFragment extends Fragment {
    private final int TYPING_TIMEOUT;
    public String bgImgUrl;
    public String toolbarbgimgurl;
    public String businesstagid;
    public String orgZviceID;
    boolean isSearchResult;
    /**
     * Both adapters are replaced by a new instance on every rebuild, and getDataForTab reads pages
     * from the current table adapter.
     */
    PagerAdapter pagerAdapterCards;
    PagerAdapter pagerAdapterTable;
    TabLayout tabLayoutCards;
    HackyViewPager viewPagerCards;
    /**
     * A non-null list selects the combined cards-and-tables layout and decides whether the "no
     * charts" panel may appear. It is also the unfiltered set that the "all" date label restores.
     */
    ArrayList<CardModel> cardModels;
    /**
     * After a search, refreshVariables replaces this model. Date filtering works on a deep clone,
     * so this model never gets date parameters added to its tab URLs.
     */
    TableReportTabsModel tableReportTabsModel;
    TabLayout tabLayoutTable;
    HackyViewPager viewPagerTable;
    /**
     * Request body for the search fetch in typingTimeout, built from the applied filter model's
     * jsondata just before that runnable is posted. Its "searchQuery" entry, when present, also
     * becomes a URL parameter.
     */
    JSONObject jsonObject;
    SearchFilterSortModel searchFilterSortModel;
    View lineSeparator;
    String userContext;
    private RelativeLayout layTabCards;
    private ImageView imgExpandCollapse;
    /**
     * Starts true in the constructor and flips on each click of the expand/collapse icon. Each
     * card-pager rebuild reads it to keep the card area hidden while collapsed.
     */
    private boolean cardTabExpand;
    private int defaultTabSelectionNumber;
    private boolean onRefreshRemoveTillTopAndThenRefresh;
    /**
     * Both indexes are written by the tab-selected listeners and read at the start of each
     * rebuild, so a rebuilt pager opens at the same position.
     */
    private int currentlySelectedTableTab;
    private int currentlySelectedCardsTab;
    private boolean isTyping;
    /**
     * Created in the constructor and used only to post typingTimeout after a filter is applied.
     */
    private final Handler timeoutHandler;
    private MenuInflater menuInflater;
    private Menu menu;
    private String auto_complete_url;
    /**
     * A new dialog is created on every call to initSearchAndFilterVariables, including the call
     * after each successful search.
     */
    private TransparentProgressDialog transparentProgressDialog;
    private String auto_complete_method;
    private TextView txtFilterBadge;
    private ImageView imgFilterMenu;
    /**
     * The shake animation, its handler and its runnable form a loop: each time the animation ends,
     * the runnable is posted again after 5000 ms.
     */
    private Animation filterShake;
    private Handler filterHandler;
    private Runnable filterRunnable;
    private LinearLayout layChartsNotFound;
    /**
     * Exists only when a filter model was present the last time initSearchAndFilterVariables ran.
     */
    private Runnable typingTimeout;
    private HorizontalScrollView hScrollFilter;
    private LinearLayout hScrollFilterLayout;
    Button btnFilter;
    /**
     * Holds the date filter labels built in the current row. getCurrentlySelectTabFilter scans it
     * for the selected one.
     */
    ArrayList<CustomTextView> allFilterTextViews;

    /**
     * Getter and Setter for SearchFilterSortModel
     **/
    public SearchFilterSortModel getSearchFilterSortModel() {
        return searchFilterSortModel;
    }

    public void setSearchFilterSortModel(SearchFilterSortModel searchFilterSortModel) {
        this.searchFilterSortModel = searchFilterSortModel;
    }

    /**
     * Leaves cardModels null, so onCreateView inflates the table-only layout and the card pager is
     * never built.
     */
    public static TableReportPagerFragment createInstance(TableReportTabsModel tableReportTabsModel, String userContext) {
        TableReportPagerFragment tableReportPagerFragment = new TableReportPagerFragment();
        tableReportPagerFragment.tableReportTabsModel = tableReportTabsModel;
        tableReportPagerFragment.userContext = userContext;
        return tableReportPagerFragment;
    }

    /**
     * Every value is written straight into a field. A non-null cardModels, even an empty one,
     * selects the combined layout.
     */
    public static TableReportPagerFragment createInstance(ArrayList<CardModel> cardModels, TableReportTabsModel tableReportTabsModel, SearchFilterSortModel searchFilterSortModel, String userContext,
                                                          int defaultTabSelectionNumber, boolean onRefreshRemoveTillTopAndThenRefresh) {
        TableReportPagerFragment tableReportPagerFragment = new TableReportPagerFragment();
        tableReportPagerFragment.cardModels = cardModels;
        tableReportPagerFragment.tableReportTabsModel = tableReportTabsModel;
        tableReportPagerFragment.searchFilterSortModel = searchFilterSortModel;
        tableReportPagerFragment.userContext = userContext;
        tableReportPagerFragment.defaultTabSelectionNumber = defaultTabSelectionNumber;
        tableReportPagerFragment.onRefreshRemoveTillTopAndThenRefresh = onRefreshRemoveTillTopAndThenRefresh;

        return tableReportPagerFragment;
    }

    /**
     * cardTabExpand starts true, so the card area is first shown expanded, and both selected-tab
     * indexes start at the first tab.
     */
    public TableReportPagerFragment() {
        TYPING_TIMEOUT = 1000;
        timeoutHandler = new Handler();
        isSearchResult = false;
        isTyping = false;
        bgImgUrl = null;
        toolbarbgimgurl = null;
        businesstagid = null;
        orgZviceID = null;
        cardTabExpand = true;
        defaultTabSelectionNumber = 0;
        onRefreshRemoveTillTopAndThenRefresh = false;
        currentlySelectedTableTab = 0;
        currentlySelectedCardsTab = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Add this line in order for this fragment to handle menu events.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        //Init variables before the pagers, which hand the background urls and org id to gantt pages
        initVariables();

        // Get the dashboard view
        if (this.cardModels != null) {
            view = inflater.inflate(R.layout.fragment_table_report_pager, container, false);
            this.initViewPagerAndTabsViews(view);
        } else {
            // The card views are never looked up on this path, so setupPagerAndTabsForCards finds
            // tabLayoutCards null and returns at once.
            view = inflater.inflate(R.layout.fragment_table_pager, container, false);
            this.initTableView(view);
        }

        // Runs after the pagers are built. findViewById returns null when the layout has no
        // hScrollFilter view, and setHorizontalDateFilter then skips building the date labels.
        initSearchAndFilterView(view);
        // Return the view
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * With no arguments bundle, the constructor's null defaults stay. Keys missing from the bundle
     * also give null, because Bundle.getString returns null for absent keys. Both image URL fields
     * are read from the same "bgimgurl" key.
     */
    private void initVariables() {
        //Get background image urls & ids from bundle
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            this.bgImgUrl = bundle.getString("bgimgurl");
            this.toolbarbgimgurl = bundle.getString("bgimgurl");
            this.orgZviceID = bundle.getString("orgZviceID");
            this.businesstagid = bundle.getString("businesstagid");
        }
    }
    private void initSearchAndFilterView(View view) {
        hScrollFilter = (HorizontalScrollView) view.findViewById(R.id.hScrollFilter);
        hScrollFilterLayout = (LinearLayout) view.findViewById(R.id.hScrollFilterLayout);
        btnFilter = (Button) view.findViewById(R.id.btnFilter);
        initSearchAndFilterVariables();
    }

    /**
     * Called once while the view is created and again after every successful search. Each call
     * recreates the progress dialog and rebuilds the date labels, which puts the selection back on
     * the first label. It also captures the current filter model's search URL and method in a new
     * typingTimeout.
     */
    public void initSearchAndFilterVariables() {
        transparentProgressDialog = new TransparentProgressDialog(getContext(), R.drawable.progress_dialog);
        transparentProgressDialog.setCancelable(false);
        setHorizontalDateFilter();
        if (searchFilterSortModel != null) {
            // The URL and method are copied here once. A model replaced by refreshVariables is
            // only picked up because the success callback calls this method again.
            auto_complete_url = searchFilterSortModel.getSearchModel().getUrl();
            auto_complete_method = searchFilterSortModel.getSearchModel().getMethod();
            typingTimeout = new Runnable() {
                @Override
                public void run() {
                    // Builds the search URL in three passes and reparses it before each pass. For
                    // example, a URL with no query gets "?fns_filter=…", and the sort and
                    // searchQuery parameters then join with "&".
                    isTyping = false;
                    String searchUrl = auto_complete_url;
                    Uri uri = Uri.parse(searchUrl);
                    String fns_filter = searchFilterSortModel.getKeyValueTypeFilter();

                    if (fns_filter != null) {
                        try {
                            // The separator depends on whether the URL already has query
                            // parameters. Encoding errors are only printed, and that parameter is
                            // left off.
                            if (uri.getQueryParameterNames().size() == 0) {
                                searchUrl = searchUrl.concat("?" + "fns_filter=").concat(URLEncoder.encode(fns_filter, "UTF-8"));
                            } else {
                                searchUrl = searchUrl.concat("&" + "fns_filter=").concat(URLEncoder.encode(fns_filter, "UTF-8"));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    String fns_sort = searchFilterSortModel.getSelectedSort();

                    if (fns_sort != null) {
                        // Reparsed so that a fns_filter added just before makes the sort join with
                        // "&".
                        Uri uri2 = Uri.parse(searchUrl);
                        try {
                            if (uri2.getQueryParameterNames().size() == 0) {
                                searchUrl = searchUrl.concat("?" + "fns_sort=").concat(URLEncoder.encode(fns_sort, "UTF-8"));
                            } else {
                                searchUrl = searchUrl.concat("&" + "fns_sort=").concat(URLEncoder.encode(fns_sort, "UTF-8"));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    // searchQuery is always appended, with an empty value when jsonObject lacks
                    // that key, after reparsing to see any earlier parameters.
                    uri = Uri.parse(searchUrl);
                    try {
                        if (uri.getQueryParameterNames().size() == 0) {
                            searchUrl = searchUrl.concat("?" + "searchQuery=").concat(URLEncoder.encode(jsonObject != null && jsonObject.has("searchQuery") ? jsonObject.getString("searchQuery") : "", "UTF-8"));
                        } else {
                            searchUrl = searchUrl.concat("&" + "searchQuery=").concat(URLEncoder.encode(jsonObject != null && jsonObject.has("searchQuery") ? jsonObject.getString("searchQuery") : "", "UTF-8"));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // The progress dialog is non-cancelable, and each of the two callbacks below
                    // dismisses it.
                    showScanProgress(true);
                    // The request body is jsonObject, which onApplyFilterPressed builds before
                    // posting this runnable.
                    TwigmeAPI.fetch(getContext(), searchUrl, auto_complete_method, jsonObject.toString(), true, new TwigmeAPI.IAPICallback() {
                        @Override
                        public void success(TwigmeAPI.CallResult result) {
                            //Hide progress dialog
                            showScanProgress(false);
                            try {
                                // The order matters: refreshVariables replaces the models,
                                // initSearchAndFilterVariables then captures the new search URL
                                // and rebuilds the labels, and only then is the table pager
                                // rebuilt from the new tab model. The card pager is not rebuilt
                                // here.
                                refreshVariables(result.getResponseText());
                                initSearchAndFilterVariables();
                                setupPagerAndTabsForTables(tableReportTabsModel);
                                Utils.hideKeyboard(getActivity());
                                // Collapses the host's toolbar only when the host is MainActivity.
                                if (getActivity() instanceof MainActivity) {
                                    ((MainActivity) getActivity()).expandToolBar(false);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void failure(TwigmeAPI.CallResult result) {
                            //Hide progress dialog
                            showScanProgress(false);
                            //If api call for data failed
                            Utils.showToast(getContext(), "" + result.getFailureMessage());
                        }
                    });
                }
            };
        }
    }
    /**
     * Binds the views of the combined layout and builds the card pager before the table pager.
     */
    private void initViewPagerAndTabsViews(View view) {
        layChartsNotFound = (LinearLayout) view.findViewById(R.id.layChartsNotFound);
        /*Cards Data*/
        this.layTabCards = (RelativeLayout) view.findViewById(R.id.layTabCards);
        this.tabLayoutCards = (TabLayout) view.findViewById(R.id.tabLayoutCards);
        this.viewPagerCards = (HackyViewPager) view.findViewById(R.id.viewPagerCards);
        this.imgExpandCollapse = (ImageView) view.findViewById(R.id.imgExpandCollapse);
        /*Table Data*/
        this.tabLayoutTable = (TabLayout) view.findViewById(R.id.tabLayoutTable);
        this.viewPagerTable = (HackyViewPager) view.findViewById(R.id.viewPagerTable);
        lineSeparator = view.findViewById(R.id.lineSeparator);

        //Setup view pager & tabs for dashboard cards & tables both
        this.setupPagerAndTabsForCards(cardModels);
        this.setupPagerAndTabsForTables(tableReportTabsModel);
    }

    /**
     * Binds only the card views and builds the card pager from cardModels.
     */
    private void initCardView(View view) {
        this.layTabCards = (RelativeLayout) view.findViewById(R.id.layTabCards);
        this.tabLayoutCards = (TabLayout) view.findViewById(R.id.tabLayoutCards);
        this.viewPagerCards = (HackyViewPager) view.findViewById(R.id.viewPagerCards);
        this.imgExpandCollapse = (ImageView) view.findViewById(R.id.imgExpandCollapse);
        lineSeparator = view.findViewById(R.id.lineSeparator);

        //Setup view pager & tabs for dashboard cards
        this.setupPagerAndTabsForCards(this.cardModels);
    }

    /**
     * Table-only layout: only the table tab layout and pager are bound, so later card calls see
     * null card views.
     */
    private void initTableView(View view) {
        this.tabLayoutTable = (TabLayout) view.findViewById(R.id.tabLayoutTable);
        this.viewPagerTable = (HackyViewPager) view.findViewById(R.id.viewPagerTable);

        //Setup view pager & tabs for dashboard tables
        this.setupPagerAndTabsForTables(this.tableReportTabsModel);
    }

    /**
     * A value of -1 leaves the current background. Only the table tab layout is colored, even when
     * called from the card setup.
     */
    public void setTabPagerBackgroundColor(int toolbarBackGroundColor) {
        if (toolbarBackGroundColor != -1) {
            tabLayoutTable.setBackgroundColor(toolbarBackGroundColor);
        }
    }

    /**
     * Only records the position, so a later rebuild can reopen the same card page.
     */
    private TabLayout.OnTabSelectedListener onCardsTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            currentlySelectedCardsTab = tab.getPosition();
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    /**
     * Setup view pagers & tab layout for cards
     */
    public void setupPagerAndTabsForCards(ArrayList<CardModel> cards) {
        if (tabLayoutCards == null) {
            return;
        }
        //Make sure tab layout is completely clean before adding views
        tabLayoutCards.removeAllTabs();
        viewPagerCards.setAdapter(null);
        viewPagerCards.autoHeight = false;
        layChartsNotFound.setVisibility(View.GONE);
        //If there are no cards
        if (cards == null || cards.size() == 0) {
            tabLayoutCards.setVisibility(View.GONE);
            viewPagerCards.setVisibility(View.GONE);
            if (this.cardModels != null && this.cardModels.size() > 0 && layChartsNotFound != null) {
                lineSeparator.setVisibility(View.VISIBLE);
                layChartsNotFound.setVisibility(View.VISIBLE);
            } else {
                lineSeparator.setVisibility(View.GONE);
            }
            return;
        } else {
            lineSeparator.setVisibility(View.VISIBLE);
            tabLayoutCards.setVisibility(View.VISIBLE);
            viewPagerCards.setVisibility(View.VISIBLE);
        }

        //Selected tab from previous pager adapter
        final int selectedTab = currentlySelectedCardsTab;

        // A fresh adapter on the child fragment manager, so each rebuild creates new page
        // fragments.
        pagerAdapterCards = new PagerAdapter(getChildFragmentManager());

        try {
            //For each card
            for (CardModel card : cards) {
                if (card == null) {
                    continue;
                }

                // The title moves into extraData and is then cleared, so each card page carries no
                // title of its own while the tab shows it. For example, on the first build a title
                // "Sales" is copied to extraData and the title set to null. On a later rebuild
                // from the same list, the null title falls back to extraData "Sales".
                String title = card.getTitle();
                if (title == null) {
                    title = card.getExtraData();
                } else {
                    card.setExtraData(title);
                }
                card.setTitle(null);
                // The index is the page count before this card is added, giving 0, 1, 2 and so on.
                // Skipped null cards use up no index.
                card.setCardInTabTableIndex(pagerAdapterCards.getCount());

                // Wraps each card in its own one-element list source, so every page shows exactly
                // one card.
                ApiResponseCardListSource apiResponseCardListSource = new ApiResponseCardListSource();
                CardListDataSource dataSource = new CardListDataSource();
                dataSource.elements = new LinkedList<>();
                dataSource.elements.add(card);
                apiResponseCardListSource.data = dataSource;

                //Create a page and add to pager
                pagerAdapterCards.addFragment(CardsListFragment.createInstance(apiResponseCardListSource, true, true), title);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TwigMe", "" + e.getMessage());
        }
        //setup pager
        viewPagerCards.setAdapter(pagerAdapterCards);
        //Set view pager to previous selected tab
        viewPagerCards.setCurrentItem(selectedTab);
        //Set tab layout with view pager
        tabLayoutCards.setupWithViewPager(viewPagerCards);
        //For view pager to keep all pages in memory
        viewPagerCards.setOffscreenPageLimit(pagerAdapterCards.getCount());

        tabLayoutCards.addOnTabSelectedListener(onCardsTabSelectedListener);

        //Set the color of toolbar to tab layout bg color
        if (getActivity() instanceof MainActivity) {
            setTabPagerBackgroundColor(((MainActivity) getActivity()).toolbarBackGroundColor);
        }

        // The icon flips cardTabExpand at once on click, not when the animation ends. When
        // collapsed, it runs the animation with mode 0 and sets expand-less at the end; when
        // expanded, it uses mode 1 and sets expand-more.
        imgExpandCollapse.setVisibility(View.VISIBLE);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!cardTabExpand) {
                    ExpandCollapseCustomAnimation cardResizeAnimation = new ExpandCollapseCustomAnimation(layTabCards, 500, 0);
                    cardResizeAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            imgExpandCollapse.setImageResource(R.mipmap.ic_action_expand_less);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    layTabCards.startAnimation(cardResizeAnimation);
                } else {
                    ExpandCollapseCustomAnimation cardResizeAnimation = new ExpandCollapseCustomAnimation(layTabCards, 500, 1);
                    cardResizeAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            imgExpandCollapse.setImageResource(R.mipmap.ic_action_expand_more);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    layTabCards.startAnimation(cardResizeAnimation);
                }
                cardTabExpand = !cardTabExpand;
            }
        };
        imgExpandCollapse.setOnClickListener(onClickListener);

        // Keeps the collapsed state across rebuilds: the card container and the "not found" panel
        // stay hidden until the icon is tapped again.
        if (!cardTabExpand) {
            layTabCards.setVisibility(View.GONE);
            if (layChartsNotFound != null) {
                layChartsNotFound.setVisibility(View.GONE);
            }
        } else {
            imgExpandCollapse.setImageResource(R.mipmap.ic_action_expand_less);
        }
    }

    /**
     * Besides recording the position, this asks the newly selected page to show its data, so table
     * and gantt pages are loaded when their tab is chosen.
     */
    private TabLayout.OnTabSelectedListener onTableTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            currentlySelectedTableTab = tab.getPosition();
            getDataForTab(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    /**
     * Setup view pagers & tab layout for tables
     */
    public void setupPagerAndTabsForTables(TableReportTabsModel tableReportTabsModel) {
        if (tableReportTabsModel == null) {
            tableReportTabsModel = this.tableReportTabsModel;
        }

        //Make sure tab layout is completely clean before adding views
        tabLayoutTable.removeAllTabs();
        viewPagerTable.setAdapter(null);
        // Swiping between table tabs is turned off, so tabs change only through the tab layout.
        viewPagerTable.setEnableSwipe(false);
        // autoHeight is turned off only in the combined layout. The table-only layout keeps the
        // pager's own setting.
        if (this.cardModels != null)
            viewPagerTable.autoHeight = false;

        // Removed before the tabs are repopulated, so rebuilding does not call getDataForTab on a
        // pager in mid-rebuild. It is added back once at the end.
        tabLayoutTable.removeOnTabSelectedListener(onTableTabSelectedListener);

        //Selected tab from previous pager adapter
        final int selectedTab = currentlySelectedTableTab;

        pagerAdapterTable = new PagerAdapter(getChildFragmentManager());

        try {
            //For each tab
            for (TableReportTabsModel.TableReportTab tab : tableReportTabsModel.getTableReportTabs()) {
                if (tab == null) {
                    continue;
                }

                // Only the page whose index equals the saved tab is created as selected. For
                // example, with selectedTab 2 the third added page gets true. Skipped null tabs
                // take no index.
                boolean isSelected = true;
                if (selectedTab != pagerAdapterTable.getCount()) {
                    isSelected = false;
                }
                //Create a page and add to pager; tabs without a type are shown as tables
                if (tab.getType() == null || tab.getType().equals("table")) {
                    if (cardModels != null)
                        pagerAdapterTable.addFragment(TableReportTabsWithChartsFragment.createInstance(tab, userContext, isSelected, false), tab.getTitle());
                    else
                        pagerAdapterTable.addFragment(TableReportTabsWithChartsFragment.createInstance(tab, userContext, isSelected, true), tab.getTitle());
                } else if (tab.getType().equals("gantt")) {
                    pagerAdapterTable.addFragment(GanntViewFragment.createInstance(tab.getUrl(), tab.getMethod(), tab.getJsondata(), isSelected, false, false, this.bgImgUrl, this.toolbarbgimgurl, this.orgZviceID), tab.getTitle());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TwigMe", "" + e.getMessage());
        }
        //setup pager
        viewPagerTable.setAdapter(pagerAdapterTable);
        //Set view pager to previous selected tab
        viewPagerTable.setCurrentItem(selectedTab);
        //Set tab layout with view pager
        tabLayoutTable.setupWithViewPager(viewPagerTable);
        //For view pager to keep all pages in memory
        viewPagerTable.setOffscreenPageLimit(pagerAdapterTable.getCount());

        // Re-added after setup, so from now on only user selections trigger data loading.
        tabLayoutTable.addOnTabSelectedListener(onTableTabSelectedListener);
        //Set the color of toolbar to tab layout bg color
        if (getActivity() instanceof MainActivity) {
            setTabPagerBackgroundColor(((MainActivity) getActivity()).toolbarBackGroundColor);
        }
    }

    /**
     * The "data" value is read as JSON text and parsed by Gson. Only non-null parts replace the
     * fields: a response whose data has "table" but no "searchAndFilter" keeps the old filter
     * model. A response without "data", or one that fails to parse, changes nothing.
     */
    public void refreshVariables(String responseText) {
        try {
            JSONObject jsonObject = new JSONObject(responseText);

            //If result does not have data element
            if (!jsonObject.has("data")) {
                return;
            }


            String data = jsonObject.getString("data");
            CardListDataSource cardListDataSource = new Gson().fromJson(data, CardListDataSource.class);

            //FnS
            if (cardListDataSource != null && cardListDataSource.searchAndFilter != null) {
                this.searchFilterSortModel = cardListDataSource.searchAndFilter;
            }

            //Charts & tables
            if (cardListDataSource != null && cardListDataSource.table != null) {
                this.tableReportTabsModel = cardListDataSource.table;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Asks the fragment of the given tab to show its data
     */
    private void getDataForTab(int position) {
        Fragment fragment = pagerAdapterTable.getItem(position);

        if (fragment instanceof TableReportTabsWithChartsFragment) {
            ((TableReportTabsWithChartsFragment) fragment).checkAndShowTableData();
        } else if (fragment instanceof GanntViewFragment) {
            if (((GanntViewFragment) fragment).tableFixHeaders == null) {
                ((GanntViewFragment) fragment).loadDataInitially = true;
            } else if (!((GanntViewFragment) fragment).isDataLoadedInsideGantt()) {
                ((GanntViewFragment) fragment).fetchAndLoadDataFromAPI();
            }
        }
    }

    /**
     * Forwards to MainActivity and does nothing under any other host.
     */
    private void enableSwipeToRefresh(boolean enableSwipeToRefresh) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).enableSwipeToRefresh(enableSwipeToRefresh);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized, so show and dismiss calls from different callbacks do not interleave on the
     * dialog.
     */
    public synchronized void showScanProgressDialog(boolean show) {
        if (show) {
            transparentProgressDialog.show();
        } else {
            transparentProgressDialog.dismiss();
        }
    }

    public synchronized void showScanProgress(boolean show) {
        showScanProgressDialog(show);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        this.menu = menu;
        super.onCreateOptionsMenu(this.menu, menuInflater);
        //If this fragment is child of mainActitity fragment
        if (getActivity() instanceof MainActivity) {
            this.menu.clear();
            //Inflate menu_main menu
            menuInflater.inflate(R.menu.menu_main, this.menu);
            this.menuInflater = menuInflater;
            Bundle bundle = this.getArguments();


            generatePageLevelMenu(bundle != null ? bundle.getString("cardsJson") : null);
        }
    }

    /**
     * Rebuilds the whole menu: it hides the progress, map, search and "me" items and shows
     * refresh. The QR item is shown when the form constant is non-blank, and otherwise follows
     * SHOW_QR_ON_MENU. The filter action is shown only when a filter model exists, and actions
     * from the card JSON are appended after the inflated items in list order.
     */
    private void generatePageLevelMenu(String cardsJson) {
        this.menu.clear();
        this.menuInflater.inflate(R.menu.menu_main, this.menu);
        MenuItem menuItem = this.menu.findItem(R.id.action_progress);
        menuItem.setVisible(false);

        menuItem = this.menu.findItem(R.id.action_map_view);
        menuItem.setVisible(false);

        menuItem = this.menu.findItem(R.id.action_search);
        menuItem.setVisible(false);

        menuItem = this.menu.findItem(R.id.action_me);
        menuItem.setVisible(false);

        menuItem = this.menu.findItem(R.id.action_refresh);
        menuItem.setVisible(true);

        menuItem = this.menu.findItem(R.id.action_scan_qr);
        if (Constants.SCAN_QR_BUTTON_SEARCH_ADD_FORM.trim().length() > 0) {
            menuItem.setVisible(true);
        } else {
            menuItem.setVisible(Constants.SHOW_QR_ON_MENU);
        }

        if (Constants.SHOW_RECORD_MENU_BUTTON) {
            menuItem = this.menu.findItem(R.id.action_record);
            menuItem.setVisible(true);
            Utils.tintMenuIcon(getContext(), this.menu.findItem(R.id.action_record), R.color.md_white_1000);
        }

        if (searchFilterSortModel != null) {
            setupFilterWithBadgeOnTopBar(this.menu);
        }

        if (cardsJson != null) {
            ApiResponseCardListSource apiResponseCardListSource = new Gson().fromJson(cardsJson, ApiResponseCardListSource.class);

            if (apiResponseCardListSource != null
                    && apiResponseCardListSource.data != null
                    && apiResponseCardListSource.data.actions != null) {
                // Each action becomes a plain menu item with its own MenuItemActionsListener
                // holding that action's data.
                for (int i = 0; i < apiResponseCardListSource.data.actions.size(); i++) {
                    InputWidgetDataSource inputWidgetDataSource = apiResponseCardListSource.data.actions.get(i);
                    this.menu.add(inputWidgetDataSource.title)
                            .setOnMenuItemClickListener(new MenuItemActionsListener(getContext(), getActivity(), apiResponseCardListSource.data.actions.get(i)));
                }
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Handle presses on the action bar menu items
        switch (menuItem.getItemId()) {
            case R.id.action_filter:
                showFilterPopUp();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Opens a dimmed (0.75), centered, cancelable filter dialog. On apply, the badge is updated
     * from the applied model's count, and a deep clone of that model is stored as the fragment's
     * model. The request body is built from the clone's search jsondata, with null or the text
     * "null" giving an empty object, and typingTimeout is posted 100 ms later to run the search.
     */
    private void showFilterPopUp() {
        FilterSortDialog filterSortDialog = new FilterSortDialog(getActivity(), searchFilterSortModel);
        filterSortDialog.setCancelable(true);
        WindowManager.LayoutParams layoutParams = filterSortDialog.getWindow().getAttributes();
        layoutParams.dimAmount = 0.75f;
        filterSortDialog.getWindow().setAttributes(layoutParams);
        filterSortDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        filterSortDialog.getWindow().setGravity(Gravity.CENTER);
        filterSortDialog.setCallback(new FilterSortDialog.FilterSortDialogListener() {
            @Override
            public void onApplyFilterPressed(SearchFilterSortModel searchFilterSortModel) {
                showAppliedFilterCountOnFilterBadge(searchFilterSortModel.getAppliedFilterCount());
                TableReportPagerFragment.this.searchFilterSortModel = searchFilterSortModel.deepClone();

                try {
                    if (TableReportPagerFragment.this.searchFilterSortModel.getSearchModel().getJsondata() != null && !TableReportPagerFragment.this.searchFilterSortModel.getSearchModel().getJsondata().equalsIgnoreCase("null")) {
                        jsonObject = new JSONObject(TableReportPagerFragment.this.searchFilterSortModel.getSearchModel().getJsondata());
                    } else {
                        jsonObject = new JSONObject();
                    }
                    timeoutHandler.postDelayed(typingTimeout, 100);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        filterSortDialog.show();
    }

    /**
     * An item with a custom action view needs its own click listener, so the click is routed to
     * onOptionsItemSelected to open the dialog. The shake animation, its handler and its runnable
     * are also prepared here. Each time the animation ends, the runnable is removed and posted
     * again, so at most one shake is pending every 5000 ms.
     */
    public void setupFilterWithBadgeOnTopBar(Menu menu) {
        Utils.tintMenuIcon(getContext(), menu.findItem(R.id.action_filter), R.color.md_white_1000);
        final MenuItem menuItem = menu.findItem(R.id.action_filter);
        menuItem.setVisible(true);
        View actionView = menuItem.getActionView();
        txtFilterBadge = (TextView) actionView.findViewById(R.id.txt_filter_badge);
        imgFilterMenu = (ImageView) actionView.findViewById(R.id.img_filter_menu);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItem);
            }
        });
        filterHandler = new Handler();
        filterRunnable = new Runnable() {
            @Override
            public void run() {
                startFilterShakeAnimation();
            }
        };

        filterShake = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
        filterShake.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                filterHandler.removeCallbacks(filterRunnable);
                filterHandler.postDelayed(filterRunnable, 5000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Does nothing before the filter action view exists. A count of 0 hides the badge and stops
     * the shake. A count of 7 shows "7", and 150 shows "99+", capped at 99.
     */
    private void showAppliedFilterCountOnFilterBadge(int appliedFilterCount) {
        if (txtFilterBadge != null) {
            if (appliedFilterCount == 0) {
                txtFilterBadge.setVisibility(View.GONE);
                stopFilterShakeAnimation();
            } else {
                if (appliedFilterCount > 99) {
                    txtFilterBadge.setText("99+");
                } else {
                    txtFilterBadge.setText(String.valueOf(appliedFilterCount));
                }
                txtFilterBadge.setVisibility(View.VISIBLE);
                txtFilterBadge.requestLayout();
                startFilterShakeAnimation();
            }
        }
    }

    /**
     * Each run ends by scheduling the next shake, so the loop continues until
     * stopFilterShakeAnimation runs.
     */
    private void startFilterShakeAnimation() {
        imgFilterMenu.startAnimation(filterShake);
    }

    /**
     * Removing the pending runnable ends the loop, and clearAnimation stops any shake in progress.
     */
    private void stopFilterShakeAnimation() {
        filterHandler.removeCallbacks(filterRunnable);
        imgFilterMenu.clearAnimation();
    }

    public boolean isOnRefreshRemoveTillTopAndThenRefresh() {
        return onRefreshRemoveTillTopAndThenRefresh;
    }

    public void setOnRefreshRemoveTillTopAndThenRefresh(boolean onRefreshRemoveTillTopAndThenRefresh) {
        this.onRefreshRemoveTillTopAndThenRefresh = onRefreshRemoveTillTopAndThenRefresh;
    }

    /**
     * Builds the date filters (all, one day, seven days, one month) shown above the cards
     */
    private void setHorizontalDateFilter() {
        if (hScrollFilter == null) {
            return;
        }
        String dashboardUrl = TwigmeAPI.DASHBOARD_CHART_TABLE_URL.replace("###BUSINESS_ID###", Constants.BUSINESS_LEGACY_TAG_ID);
        ArrayList<HorizontalTopFilterModel> filterModels = new ArrayList<>();

        HorizontalTopFilterModel allFilter = new HorizontalTopFilterModel();
        allFilter.setLabel(getContext().getString(R.string.all));
        allFilter.setValue("all");
        filterModels.add(allFilter);

        HorizontalTopFilterModel oneDayFilter = new HorizontalTopFilterModel();
        oneDayFilter.setLabel(getContext().getString(R.string.one_day));
        oneDayFilter.setValue("one_day");
        oneDayFilter.setUrl(dashboardUrl);
        oneDayFilter.setMethod("GET");
        filterModels.add(oneDayFilter);

        HorizontalTopFilterModel sevenDayFilter = new HorizontalTopFilterModel();
        sevenDayFilter.setLabel(getContext().getString(R.string.seven_day));
        sevenDayFilter.setValue("seven_day");
        sevenDayFilter.setUrl(dashboardUrl);
        sevenDayFilter.setMethod("GET");
        filterModels.add(sevenDayFilter);

        HorizontalTopFilterModel oneMonthFilter = new HorizontalTopFilterModel();
        oneMonthFilter.setLabel(getContext().getString(R.string.one_month));
        oneMonthFilter.setValue("one_month");
        oneMonthFilter.setUrl(dashboardUrl);
        oneMonthFilter.setMethod("GET");
        filterModels.add(oneMonthFilter);

        setupHorizontalFilter(filterModels);
    }

    /**
     * The row is cleared and rebuilt from scratch. The first label is selected because the layout
     * has no children when it is created.
     */
    private void setupHorizontalFilter(ArrayList<HorizontalTopFilterModel> filterModels) {
        hScrollFilter.setVisibility(View.VISIBLE);
        hScrollFilterLayout.removeAllViews();
        if (filterModels.size() > 0) {
            if (allFilterTextViews == null) {
                allFilterTextViews = new ArrayList<>();
            } else {
                allFilterTextViews.clear();
            }
            //First label is selected by default
            for (int i = 0; i < filterModels.size(); i++) {
                hScrollFilterLayout.addView(createLabel(filterModels.get(i), hScrollFilterLayout.getChildCount() == 0));
            }
        }
    }

    /**
     * Sizes are given in dp and multiplied by the pixel density: at density 3.0, a 2 dp margin is
     * 6 px and the 50 dp minimum width is 150 px. A selected label is white with a black border
     * and black text, and an unselected one is primary-colored with white border and text.
     * Clicking a label that is already selected does nothing. Otherwise it deselects its siblings,
     * selects itself and reruns the filter.
     */
    private TextView createLabel(HorizontalTopFilterModel filterModel, boolean isSelected) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.setMargins((int) (Utils.getPixelDensity(getContext()) * 2.0f),
                (int) (Utils.getPixelDensity(getContext()) * 2.0f), (int) (Utils.getPixelDensity(getContext()) * 2.0f),
                (int) (Utils.getPixelDensity(getContext()) * 2.0f));
        CustomTextView label = new CustomTextView(getContext());
        label.setLayoutParams(layoutParams);
        label.setPadding((int) (Utils.getPixelDensity(getContext()) * 4.0f),
                (int) (Utils.getPixelDensity(getContext()) * 2.0f), (int) (Utils.getPixelDensity(getContext()) * 4.0f),
                (int) (Utils.getPixelDensity(getContext()) * 2.0f));
        label.setMinWidth((int) (Utils.getPixelDensity(getContext()) * 50.0f));
        label.setGravity(Gravity.CENTER);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
        label.setText(Utils.getValueFromHtml(filterModel.getLabel()).toString());
        label.setHorizontalTopFilterModel(filterModel);
        if (isSelected) {
            label.setSelected(true);
            label.setBackground(makeDrawable(false));
            label.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            label.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            label.setBackground(makeDrawable(true));
            label.setTextColor(ContextCompat.getColor(getContext(), R.color.md_white_1000));
            label.setTypeface(Typeface.DEFAULT_BOLD);
        }
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTextView clickedLabel = (CustomTextView) v;
                if (clickedLabel.isSelected()) {
                    return;
                }
                //Unselect all other labels
                LinearLayout parent = (LinearLayout) clickedLabel.getParent();
                for (int i = 0; i < parent.getChildCount(); i++) {
                    if (v != parent.getChildAt(i)) {
                        CustomTextView otherLabel = (CustomTextView) parent.getChildAt(i);
                        otherLabel.setBackground(makeDrawable(true));
                        otherLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.md_white_1000));
                        otherLabel.setTypeface(Typeface.DEFAULT_BOLD);
                        otherLabel.setSelected(false);
                    }
                }
                clickedLabel.setSelected(true);
                clickedLabel.setBackground(makeDrawable(false));
                clickedLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                clickedLabel.setTypeface(Typeface.DEFAULT_BOLD);
                filterListFromHorizontalFilter();
            }
        });
        // Registered here so getCurrentlySelectTabFilter can find the selected label.
        allFilterTextViews.add(label);
        return label;
    }

    /**
     * Both gradient colors are equal, so the fill is solid. The corner radius is 4 dp. The stroke
     * of 0.7 dp is cast down to whole pixels: 2 px at density 3.0, 1 px at 2.0 and 0 px at 1.0.
     */
    private GradientDrawable makeDrawable(boolean isUnselected) {
        GradientDrawable drawable;
        if (!isUnselected) {
            int[] colors = {ContextCompat.getColor(getContext(), R.color.md_white_1000),
                    ContextCompat.getColor(getContext(), R.color.md_white_1000)};
            drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            drawable.setCornerRadius(Utils.getPixelDensity(getContext()) * 4.0f);
            drawable.setStroke((int) (Utils.getPixelDensity(getContext()) * 0.7), ContextCompat.getColor(getContext(), R.color.black));
        } else {
            int[] colors = {ContextCompat.getColor(getContext(), R.color.primary),
                    ContextCompat.getColor(getContext(), R.color.primary)};
            drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            drawable.setCornerRadius(Utils.getPixelDensity(getContext()) * 4.0f);
            drawable.setStroke((int) (Utils.getPixelDensity(getContext()) * 0.7), ContextCompat.getColor(getContext(), R.color.md_white_1000));
        }
        return drawable;
    }

    /**
     * "all" rebuilds both pagers from the unfiltered fields. Any other value fetches cards for the
     * date range. On success the card pager is rebuilt from the returned elements, and a missing
     * list takes the empty-cards path. The tables are then rebuilt with the same date range on
     * each tab URL.
     */
    public void filterListFromHorizontalFilter() {
        CustomTextView selectedFilter = getCurrentlySelectTabFilter();
        if (selectedFilter != null && selectedFilter.isSelected()) {
            if (selectedFilter.getHorizontalTopFilterModel().getValue().equals("all")) {
                setupPagerAndTabsForCards(cardModels);
                setupPagerAndTabsForTables(tableReportTabsModel);
            } else {
                String dateFilterUrl = getDateFilterUrl(selectedFilter.getHorizontalTopFilterModel().getUrl(),
                        selectedFilter.getHorizontalTopFilterModel().getValue());
                TwigmeAPI.fetch(getContext(), 1L, dateFilterUrl,
                        selectedFilter.getHorizontalTopFilterModel().getMethod(),
                        selectedFilter.getHorizontalTopFilterModel().getJsonData(), false, null,
                        new TwigmeAPI.IAPICallback() {
                            @Override
                            public void success(TwigmeAPI.CallResult result) {
                                ApiResponseSource apiResponseSource = new Gson().fromJson(result.getResponseText(), ApiResponseSource.class);
                                ArrayList cards = apiResponseSource != null && apiResponseSource.data != null && apiResponseSource.data.elements != null
                                        ? new ArrayList<>(apiResponseSource.data.elements) : null;
                                setupPagerAndTabsForCards(cards);
                                setupFilterTableView();
                            }

                            @Override
                            public void failure(TwigmeAPI.CallResult result) {
                                Utils.showToast(getContext(), "" + result.getFailureMessage());
                            }
                        });
            }
        }
    }

    /**
     * Returns the first selected label in list order, or null when no labels exist or none is
     * selected.
     */
    private CustomTextView getCurrentlySelectTabFilter() {
        if (allFilterTextViews != null) {
            for (CustomTextView filterTextView : allFilterTextViews) {
                if (filterTextView.isSelected()) {
                    return filterTextView;
                }
            }
        }
        return null;
    }

    /**
     * Appends a "page" parameter with start & end dates for the given filter value to the url
     */
    private String getDateFilterUrl(String url, String filterValue) {
        try {
            JSONObject dateObject = new JSONObject();
            if (filterValue.equals("one_day")) {
                dateObject.put("startdate", Utils.getDateTimeAsString(false, "yyyy-MM-dd"));
            } else if (filterValue.equals("seven_day")) {
                dateObject.put("startdate", Utils.getCalculatedDate("yyyy-MM-dd", -6));
            } else if (filterValue.equals("one_month")) {
                dateObject.put("startdate", Utils.getCalculatedDate("yyyy-MM-dd", -29));
            }
            dateObject.put("enddate", Utils.getDateTimeAsString(false, "yyyy-MM-dd"));
            return url.concat(Uri.parse(url).getQueryParameterNames().size() > 0 ? "&" : "?")
                    .concat("page=".concat(Utils.URLEncodeString(dateObject.toString())));
        } catch (Exception e) {
            Log.e("TwigMe", "Error in making dashboard top bar date filter url");
            e.printStackTrace();
            return url;
        }
    }

    /**
     * Clones the unfiltered tab model on each call, so choosing date filters one after another
     * never stacks several "page" parameters on a tab URL. With no selected label nothing is
     * rebuilt.
     */
    private void setupFilterTableView() {
        CustomTextView selectedFilter = getCurrentlySelectTabFilter();
        if (selectedFilter != null) {
            TableReportTabsModel filteredTabsModel = tableReportTabsModel.deepClone();
            for (TableReportTabsModel.TableReportTab tab : filteredTabsModel.getTableReportTabs()) {
                if (tab != null) {
                    tab.setUrl(getDateFilterUrl(tab.getUrl(), selectedFilter.getHorizontalTopFilterModel().getValue()));
                }
            }
            setupPagerAndTabsForTables(filteredTabsModel);
        }
    }

    /**
     * Pages are created up front and held in lists, and getItem returns the same instance each
     * time. POSITION_NONE makes the pager treat every existing page as removed when the data set
     * changes.
     */
    class PagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> fragmentList = new ArrayList<Fragment>();
        private final List<String> fragmentTitleList = new ArrayList<String>();

        public PagerAdapter(FragmentManager fm) {
            super(fm);

            this.fragmentList.clear();
            this.fragmentTitleList.clear();
        }

        /**
         * Fragments and titles are kept in parallel lists, so a page and its tab title share an
         * index.
         */
        public void addFragment(Fragment fragment, String title) {
            fragmentList.add(fragment);
            fragmentTitleList.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentTitleList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
