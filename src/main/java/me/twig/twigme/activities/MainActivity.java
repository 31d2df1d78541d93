/*
 * Keeps a stack of Page records and shows the top one. A pager answer becomes numbered tabs of
 * card lists, a table report a TableReportPagerFragment, any other answer a single card list, and
 * an answer that holds only a form starts InteractionActivity instead. Fetches go through
 * fetchPage, which falls back to the offline store on failure; showPage then either updates the
 * list on screen or pushes a new page. Form results come back through onActivityResult into
 * onFormResult, which picks the next step from the result's extras. Back pops pages and redraws
 * them from their stored answers until one page is left.
 */
package me.twig.twigme.activities;

import android.content.Intent;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import me.twig.twigme.R;
import me.twig.twigme.api.Constants;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.fragments.CardsListFragment;
import me.twig.twigme.helpers.APIContext;
import me.twig.twigme.helpers.NotificationDatabaseHelper;
import me.twig.twigme.helpers.OfflineDbHelper;
import me.twig.twigme.fragments.TableReportPagerFragment;
import me.twig.twigme.helpers.ScanQrFromMenuHelper;
import me.twig.twigme.helpers.TransparentProgressDialog;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.SearchSuggestionModel;
import me.twig.twigme.providers.ApiResponseCardListSource;
import me.twig.twigme.providers.ApiResponseCardPagerSource;
import me.twig.twigme.providers.CardListDataSource;
import me.twig.twigme.providers.InputWidgetDataSource;
import me.twig.twigme.util.Utils;

/**
 * The app's hub. It shows a server response as the page that the response describes: a list of
 * cards, or a pager whose tabs are lists of cards. Cards, actions and the menus ask it to fetch
 * other pages; the pages opened so far are kept, so Back returns to the one before.
 */
public class MainActivity extends BaseActivity {

    /**
     * Set once in onCreate from colorPrimary and used as the app bar's background.
     */
    public int toolbarBackGroundColor;
    private AppBarLayout appBarLayout;
    private CoordinatorLayout coordinatorLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Kept so the refresh menu item can run the same code as a pull gesture.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener;
    private View fragmentContainer;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ToolbarHeaderView toolbarHeaderView;
    private TransparentProgressDialog transparentProgressDialog;
    private Snackbar snackbar;
    /**
     * Records whether the current snackbar has no timeout; dismissSnackBar reads it to decide
     * whether to leave it up.
     */
    private boolean snackBarIndefinite = false;
    /**
     * The pages opened so far; the last one is on screen.
     */
    private final ArrayList<Page> pages = new ArrayList<>();
    /**
     * The user context that the pages are asked for. No context is picked on this screen, so it
     * stays empty.
     */
    private JSONObject currentSelectedContextData = new JSONObject();
    /**
     * Set only when a notification intent opened the screen. A non-null notificationUrl is what
     * makes setupNotificationOnTopBar add its item.
     */
    private String notificationUrl, notificationMethod, notificationJsonData, notificationBusinessTagID;
    /**
     * Defaults to 0 when the intent does not carry a count.
     */
    private int notificationsSize;
    /**
     * The context of the action whose form is open.
     */
    private APIContext formApiContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is written to txtToolBarTitle through ToolbarHeaderView, so the action bar's
        // own title is hidden.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbarHeaderView = new ToolbarHeaderView((TextView) findViewById(R.id.txtToolBarTitle), (TextView) findViewById(R.id.txtToolBarProgressPercentage));
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        fragmentContainer = findViewById(R.id.main_fragment_container);
        viewPager = (ViewPager) findViewById(R.id.main_view_pager);
        tabLayout = (TabLayout) findViewById(R.id.main_tab_layout);
        toolbarBackGroundColor = ContextCompat.getColor(this, R.color.colorPrimary);
        appBarLayout.setBackgroundColor(toolbarBackGroundColor);
        transparentProgressDialog = new TransparentProgressDialog(this, R.drawable.progress_dialog);

        // A pull on the list fetches the page on screen again and shows it in place.
        swipeRefreshLayout.setOnRefreshListener(refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The page on screen is the top of the stack.
                final Page page = pages.get(pages.size() - 1);
                TwigmeAPI.fetch(MainActivity.this, page.url, page.method, page.jsonData, true, new TwigmeAPI.IAPICallback() {
                    @Override
                    public void success(TwigmeAPI.CallResult callResult) {
                        swipeRefreshLayout.setRefreshing(false);
                        // The new answer overwrites the response of the same Page object, and the
                        // page is redrawn without a push, so Back still leads to the page before
                        // it. Unlike fetchPage, a failure here does not try the offline store.
                        page.response = callResult.getResponseText();
                        showPageOnScreen(page);
                    }

                    @Override
                    public void failure(TwigmeAPI.CallResult callResult) {
                        swipeRefreshLayout.setRefreshing(false);
                        // Concatenating with "" always yields a String, even when the failure
                        // message is null.
                        Utils.showToast(MainActivity.this, "" + callResult.getFailureMessage());
                    }
                });
            }
        });

        Intent intent = getIntent();
        if (intent.getStringExtra("dashboard_response_in_login") != null) {
            // The login answer is the dashboard, so it is shown without another fetch.
            showPage(new Page(Constants.DASHBOARD_URL, Constants.DEFAULT_FETCH_METHOD, null, Constants.TWIGME_DASHBOARD_TITLE, true),
                    intent.getStringExtra("dashboard_response_in_login"), false, false);
        } else if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getStringExtra("url") != null) {
            // A tapped notification opens the page it points to.
            notificationUrl = intent.getStringExtra("url");
            notificationMethod = intent.getStringExtra("method");
            notificationJsonData = intent.getStringExtra("jsondata");
            notificationsSize = intent.getIntExtra("notifications_size", 0);
            notificationBusinessTagID = intent.getStringExtra("businessTagID");
            if (intent.hasExtra("inserted_row_id")) {
                // The tapped notification is read, so that it leaves the unread list.
                NotificationDatabaseHelper notificationDatabaseHelper = new NotificationDatabaseHelper(this).open();
                // The -1 fallback is never used here, because hasExtra was checked just above.
                notificationDatabaseHelper.setNotificationRead(intent.getLongExtra("inserted_row_id", -1));
                notificationDatabaseHelper.close();
            }
            // The notified page is pushed with no title, so the toolbar falls back to the
            // dashboard title.
            refresh(notificationUrl, notificationMethod, notificationJsonData, false, false);
        } else {
            // If this fetch fails and nothing is stored offline, only a toast shows and the page
            // stack stays empty.
            refresh(Constants.DASHBOARD_URL, Constants.DEFAULT_FETCH_METHOD, null, Constants.TWIGME_DASHBOARD_TITLE, false, false);
        }
    }

    /**
     * Without a title, showPageOnScreen writes the dashboard title in the toolbar.
     */
    public void refresh(String url, String method, String jsonData, boolean samePage, boolean retainState) {
        refresh(url, method, jsonData, null, samePage, retainState);
    }

    /**
     * Fetches a page and shows it. With samePage the cards replace those of the list on screen,
     * and with retainState as well they are appended to it (the next page of a paged list);
     * otherwise the page opens on top of the one on screen.
     */
    public void refresh(String url, String method, String jsonData, String title, boolean samePage, boolean retainState) {
        // Every page opened through refresh is kept in the history.
        fetchPage(new Page(url, method, jsonData, title, true), samePage, retainState);
    }

    /**
     * A search's answer (a tapped suggestion's page) is shown as a search result of the list on
     * screen, as the list's own searches are: its cards replace the list's; a form opens the form screen.
     */
    public void fetchSearchFilterSortData(String url, String method, String jsonData, final boolean samePage, final boolean retainState, final String title) {
        // Only a single card list can take results in place. With tabs on screen the container is
        // empty, and with a table report it holds another fragment; in both cases the answer opens
        // as a normal page.
        final Fragment current = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        if (!(current instanceof CardsListFragment)) {
            refresh(url, method, jsonData, title, samePage, retainState);
            return;
        }
        swipeRefreshLayout.setRefreshing(true);
        // The page stack is not touched: the list shows the result, but the top page keeps its
        // earlier response. A later redraw from the stack, such as Back to this page or an offline
        // redraw, therefore shows the unfiltered cards.
        TwigmeAPI.fetch(this, url, method, jsonData, false, new TwigmeAPI.IAPICallback() {
            @Override
            public void success(TwigmeAPI.CallResult callResult) {
                swipeRefreshLayout.setRefreshing(false);
                // An answer that is a form opens the form screen instead of replacing the cards.
                if (!openForm(callResult.getResponseText(), title)) {
                    ((CardsListFragment) current).initializeCards(callResult.getResponseText(), samePage, retainState, true);
                }
            }

            @Override
            public void failure(TwigmeAPI.CallResult callResult) {
                swipeRefreshLayout.setRefreshing(false);
                Utils.showToast(MainActivity.this, "" + callResult.getFailureMessage());
            }
        });
    }

    /**
     * Opens the page that a redirect names: {"url", "method", "jsondata", "do_not_store_in_history"}.
     * A page that is not stored in the history is left out when Back is pressed on the page after it.
     */
    public void fetchRedirectData(boolean samePage, boolean retainState, String redirectData, String title) {
        try {
            // Only "url" is required. For example, {"url":"/x","do_not_store_in_history":true}
            // gives the default method, no payload, and a page that showPage drops when the next
            // page is pushed.
            JSONObject redirect = new JSONObject(redirectData);
            Page page = new Page(redirect.getString("url"), redirect.optString("method", Constants.DEFAULT_FETCH_METHOD),
                    redirect.has("jsondata") ? redirect.getString("jsondata") : null, title, !redirect.optBoolean("do_not_store_in_history", false));
            fetchPage(page, samePage, retainState);
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showToast(this, null);
        }
    }

    /**
     * Runs an action of a card or of a menu. A FETCH action opens the page at its URL; an INPUT or
     * INPUT_FETCH action opens the form screen with the action as gzipped JSON, as the form screen
     * opens a child form; the others belong to other screens.
     */
    public void runAction(InputWidgetDataSource action, String title) {
        if (Constants.ACTION_TYPE_FETCH.equals(action.actionType)) {
            // A FETCH action opens on the same page only when the action says so, and it never
            // appends (retainState false).
            refresh(action.actionUrl, action.method, action.data, title, action.isFetchOnSamePage(), false);
        } else if (Constants.ACTION_TYPE_INPUT.equals(action.actionType) || Constants.ACTION_TYPE_INPUT_FETCH.equals(action.actionType)) {
            // The context refers back to the action, so it travels as its own extra and not in the JSON.
            formApiContext = action.getApiContext();
            // The context is removed before Gson serialises the action and put back in finally, so
            // the action is restored even when gzip throws.
            action.setApiContext(null);
            try {
                Intent intent = new Intent(this, InteractionActivity.class);
                // Utils.gzip can throw IOException, which the catch below turns into a toast
                // without starting the form screen.
                intent.putExtra("INPUT_WIDGETS", Utils.gzip(new Gson().toJson(action)));
                intent.putExtra("saveOffline", action.isOfflineMode());
                intent.putExtra("cardID", action.getClickedCardId());
                intent.putExtra("apiContext", formApiContext);
                // The request code records the action type, and onFormResult uses it to tell INPUT
                // results from INPUT_FETCH results.
                startActivityForResult(intent, Constants.ACTION_TYPE_INPUT.equals(action.actionType)
                        ? Constants.REQUEST_RESULT_INTERACTION_INPUT : Constants.REQUEST_RESULT_INTERACTION_INPUT_FETCH);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            } catch (IOException e) {
                e.printStackTrace();
                Utils.showToast(this, null);
            } finally {
                action.setApiContext(formApiContext);
            }
        } else {
            Log.e("TwigMe", "Action not handled on the card screen: " + action.actionType);
        }
    }

    /**
     * What the form screen hands back. The answer's message is shown; then the page that the
     * answer names opens (submitFetch), the answer of an INPUT_FETCH form opens as a page, an
     * offline submit redraws the cards, a form opened with onFormSubmitGetTwoScreenBack goes two
     * screens back (the form and the page it was opened from), and refresh fetches the page on
     * screen again.
     */
    private void onFormResult(int requestCode, int resultCode, Intent data) {
        // Results of the scan and recording requests also reach this method from onActivityResult
        // and are dropped by this check, as are cancelled forms.
        if ((requestCode != Constants.REQUEST_RESULT_INTERACTION_INPUT && requestCode != Constants.REQUEST_RESULT_INTERACTION_INPUT_FETCH)
                || resultCode != RESULT_OK || data == null) {
            return;
        }
        String result = data.getStringExtra("result");
        try {
            // A result that is not JSON only prints the stack trace, and the steps below still
            // run.
            if (result != null && new JSONObject(result).optString("message").length() > 0) {
                Utils.showToast(this, new JSONObject(result).getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The branches are exclusive and tried in this order. For example, a result carrying both
        // submitFetch and refresh only fetches the redirect.
        if (data.getBooleanExtra("submitFetch", false)) {
            // The result text itself is read as the redirect JSON.
            fetchRedirectData(false, false, result, null);
        } else if (requestCode == Constants.REQUEST_RESULT_INTERACTION_INPUT_FETCH) {
            // The form's answer is already the new page's response, so it is shown without a
            // fetch. The url, method and jsondata extras let a later pull fetch it again.
            showPage(new Page(data.getStringExtra("url"), data.getStringExtra("method"), data.getStringExtra("jsondata"), null, true), result, false, false);
        } else if (data.getBooleanExtra("offlineMode", false)) {
            // Redraws the top page from its stored answer, without a fetch.
            showPageOnScreen(pages.get(pages.size() - 1));
        } else if (formApiContext != null && formApiContext.isOnFormSubmitGetTwoScreenBack()) {
            onBackPressed();
        } else if (data.getBooleanExtra("refresh", false)) {
            // samePage is true, so a card list on screen is updated in place and the top page's
            // stored answer is replaced.
            fetchPage(pages.get(pages.size() - 1), true, false);
        }
    }

    private void fetchPage(final Page page, final boolean samePage, final boolean retainState) {
        // The pull-to-refresh spinner shows while the page is fetched.
        swipeRefreshLayout.setRefreshing(true);
        TwigmeAPI.fetch(this, page.url, page.method, page.jsonData, false, new TwigmeAPI.IAPICallback() {
            @Override
            public void success(TwigmeAPI.CallResult callResult) {
                // The spinner stops before the answer is shown, including when the answer turns
                // out to be a form.
                swipeRefreshLayout.setRefreshing(false);
                showPage(page, callResult.getResponseText(), samePage, retainState);
            }

            @Override
            public void failure(TwigmeAPI.CallResult callResult) {
                swipeRefreshLayout.setRefreshing(false);
                // The offline store is read only when the server call fails; a successful fetch
                // never consults it.
                String stored = getOfflineEntry(page);
                if (stored == null) {
                    Utils.showToast(MainActivity.this, "" + callResult.getFailureMessage());
                    return;
                }
                // Without the server, a copy from the offline store opens as if it had answered;
                // a page of cards (its answer now on the page on screen) says that it is offline.
                showPage(page, stored, samePage, retainState);
                // The answer ends up in the top page only when showPage pushed it or updated it in
                // place. When it opened a form or appended with retainState, the top page holds
                // another string and no snackbar shows.
                if (pages.size() > 0 && pages.get(pages.size() - 1).response == stored) {
                    createSnackBar(getString(R.string.snack_bar_offline_message_for_offline_mode), true, 0);
                }
            }
        });
    }

    /**
     * The page's answer as the offline store keeps it: under its own call (TwigmeAPI), or, as the
     * pre-fetch keeps project pages and task forms, with the users parameter of the page's context.
     */
    private String getOfflineEntry(Page page) {
        // A null method is looked up as GET, and checkPayload is true for every method except GET,
        // whatever its case.
        String method = page.method == null ? "GET" : page.method;
        boolean checkPayload = !method.equalsIgnoreCase("GET");
        OfflineDbHelper offlineDbHelper = new OfflineDbHelper(this);
        offlineDbHelper.open();
        String stored = offlineDbHelper.getOfflineEntry(page.url, method, page.jsonData, checkPayload, this);
        if (stored == null && page.url != null) {
            // A URL that already has a query gets the users parameter after "&", otherwise after
            // "?". For example, /tasks?id=3 becomes /tasks?id=3&… and /tasks becomes /tasks?….
            String divider = Uri.parse(page.url).getQueryParameterNames().size() > 0 ? "&" : "?";
            stored = offlineDbHelper.getOfflineEntry(page.url.concat(divider).concat(Utils.makeUserContextUrlParameter(currentSelectedContextData)), method, page.jsonData, checkPayload, this);
        }
        offlineDbHelper.close();
        return stored;
    }

    /** An answer that holds a form (data.ondemand_action) and no cards opens the form screen on it. */
    private boolean openForm(String response, String title) {
        // Any parse error counts as "not a form", so the answer is then shown as a page.
        try {
            ApiResponseCardListSource form = new Gson().fromJson(response, ApiResponseCardListSource.class);
            if (form != null && form.data != null && form.data.onDemandActions != null && form.data.onDemandActions.size() > 0
                    && (form.data.elements == null || form.data.elements.size() == 0)) {
                // Only the first on-demand action runs. The page's title is passed on to it.
                runAction(form.data.onDemandActions.get(0), title);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void showPage(Page page, String response, boolean samePage, boolean retainState) {
        // A form answer never reaches the stack; no Page is pushed for it.
        if (openForm(response, page.title)) {
            return;
        }
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        // An in-place update needs a card list on screen and an answer that is not a pager. A
        // pager answer always takes the push path, so its tabs get built.
        if (samePage && current instanceof CardsListFragment && getPager(response) == null) {
            ((CardsListFragment) current).initializeCards(response, true, retainState, false);
            // When appending (retainState), the stored answer stays the first batch, so a redraw
            // from the stack shows only that batch.
            if (!retainState) {
                pages.get(pages.size() - 1).response = response;
            }
            return;
        }
        // A page marked not to keep is dropped only when the next page arrives. For example, stack
        // [A, B(no-keep)] plus C gives [A, C], so Back from C goes to A.
        if (pages.size() > 0 && !pages.get(pages.size() - 1).keepInHistory) {
            pages.remove(pages.size() - 1);
        }
        page.response = response;
        pages.add(page);
        showPageOnScreen(page);
    }

    private void showPageOnScreen(final Page page) {
        toolbarHeaderView.setTitle(page.title != null ? page.title : Constants.TWIGME_DASHBOARD_TITLE);
        enableSwipeToRefresh(true);
        // Every page shown brings the toolbar back, without animation.
        expandToolBar(false);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Each redraw classifies the stored answer again as pager, table report or card list.
        final ApiResponseCardPagerSource pager = getPager(page.response);
        if (pager != null) {
            Fragment current = fragmentManager.findFragmentById(R.id.main_fragment_container);
            if (current != null) {
                // The card list is removed, so findFragmentById returns null while tabs show.
                // Searches then open as new pages, and suggestion taps do nothing.
                fragmentManager.beginTransaction().remove(current).commitNow();
            }
            fragmentContainer.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
            // Each tab is a list of the tab's cards; the tabs carry no titles, so they are numbered.
            viewPager.setAdapter(new FragmentStatePagerAdapter(fragmentManager) {
                @Override
                public Fragment getItem(int position) {
                    // Each tab gets the whole answer plus its own index position, rather than a
                    // slice of the cards.
                    return CardsListFragment.createInstance(page.response, false, false, 2, null, null, Constants.BUSINESS_LEGACY_TAG_ID, position);
                }

                @Override
                public int getCount() {
                    // The tab count is the length of data.elements, which getPager has checked is
                    // at least 1.
                    return pager.data.elements.length;
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    return String.valueOf(position + 1);
                }
            });
            tabLayout.setupWithViewPager(viewPager);
        } else {
            // Clearing the adapter removes the tab fragments before the container fragment is
            // replaced.
            viewPager.setAdapter(null);
            viewPager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            fragmentContainer.setVisibility(View.VISIBLE);
            CardListDataSource report = getTableReport(page.response);
            // commitNow makes the new fragment findable at once, which showPage and the search
            // paths rely on when they call findFragmentById.
            fragmentManager.beginTransaction().replace(R.id.main_fragment_container, report != null ? createTableReportFragment(page, report) : createCardsListFragment(page)).commitNow();
        }
    }

    /**
     * The list fragment also gets the page context and the background image that the answer names
     * and the workflow views that the URL asks for.
     */
    private CardsListFragment createCardsListFragment(Page page) {
        // The Bundle made by createInstance is extended in place, so the values it already holds
        // stay.
        CardsListFragment fragment = CardsListFragment.createInstance(page.response, false, false, 2, null, null, null, Constants.BUSINESS_LEGACY_TAG_ID);
        Bundle args = fragment.getArguments();
        try {
            ApiResponseCardListSource apiResponseCardListSource = new Gson().fromJson(page.response, ApiResponseCardListSource.class);
            if (apiResponseCardListSource != null) {
                args.putString("pageContext", apiResponseCardListSource.pageContext);
            }
            // the business background image that the page names
            args.putString("bgimgurl", new JSONObject(page.response).optString("bgimgurl", null));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null URL counts as empty for the contains checks, while pageContextURL receives the
        // null itself.
        String url = page.url != null ? page.url : "";
        args.putString("pageContextURL", page.url);
        args.putString("businesstagid", Constants.BUSINESS_ID);
        args.putBoolean("isWorkflowTaskView", url.contains(Constants.IS_WORKFLOW_TASKSVIEW));
        args.putBoolean("isWorkflowTaskSubmissionView", url.contains(Constants.IS_WORKFLOW_TASKS_FORM_SUBMISSION_VIEW));
        // The edit action shows unless the URL contains the without-action marker, so this is also
        // true for ordinary URLs.
        args.putBoolean("isWorkflowTaskSubmissionViewAndShowEditAction", !url.contains(Constants.IS_WORKFLOW_TASKS_FORM_SUBMISSION_VIEW_WITHOUT_ACTION));
        return fragment;
    }

    /**
     * A table report answer (data.table) shows its tables with its cards (data.elements) above
     * them, or the tables alone when it has no cards.
     */
    private TableReportPagerFragment createTableReportFragment(Page page, CardListDataSource report) {
        // The cards are copied into a new ArrayList for the factory that takes them. With no
        // cards, the factory that takes only the tables is used.
        TableReportPagerFragment fragment = report.elements != null
                ? TableReportPagerFragment.createInstance(new ArrayList<>(report.elements), report.table, report.searchAndFilter, null, 0, false)
                : TableReportPagerFragment.createInstance(report.table, null);
        // setArguments replaces any arguments the factory set, so only these three keys reach the
        // fragment.
        Bundle args = new Bundle();
        args.putString("orgZviceID", Constants.BUSINESS_LEGACY_TAG_ID);
        args.putString("businesstagid", Constants.BUSINESS_ID);
        args.putString("cardsJson", page.response);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The data of a table report answer; null for any other answer.
     */
    private CardListDataSource getTableReport(String response) {
        try {
            ApiResponseCardListSource answer = new Gson().fromJson(response, ApiResponseCardListSource.class);
            // The presence of data.table alone makes an answer a report, even when it also carries
            // cards.
            if (answer != null && answer.data != null && answer.data.table != null) {
                return answer.data;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A pager answer holds tabs in data.elements, each with its own elements; null for any other
     * answer.
     */
    private ApiResponseCardPagerSource getPager(String response) {
        try {
            ApiResponseCardPagerSource pager = new Gson().fromJson(response, ApiResponseCardPagerSource.class);
            // The first tab must have its own elements list. An answer of plain cards, whose first
            // element has none, is not a pager.
            if (pager != null && pager.data != null && pager.data.elements != null && pager.data.elements.length > 0
                    && pager.data.elements[0] != null && pager.data.elements[0].elements != null) {
                return pager;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // Back pops one page and redraws the new top from its stored answer, with no fetch. With
        // one page left, Back goes to the system and the screen finishes.
        if (pages.size() > 1) {
            pages.remove(pages.size() - 1);
            showPageOnScreen(pages.get(pages.size() - 1));
        } else {
            super.onBackPressed();
        }
    }

    public boolean isDashBoardOfApp() {
        // True only when exactly one page is open and its URL equals DASHBOARD_URL.
        return pages.size() == 1 && Constants.DASHBOARD_URL.equals(pages.get(0).url);
    }

    public String getCurrentUrl() {
        // Null before the first page has been shown.
        return pages.size() > 0 ? pages.get(pages.size() - 1).url : null;
    }

    public JSONObject getCurrentSelectedContextData() {
        return currentSelectedContextData;
    }

    /**
     * The search item of the page menu searches the app: the query's answer opens as a page of
     * cards. While the query is typed, the server's suggestions are listed; a tapped one is shown
     * by the list on screen (CardsListFragment.showResultOnSuggestionClick).
     */
    public void setSearchViewMenu(Menu menu) {
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) searchItem.getActionView();
        // Cursor rows are added in the same order as this list, so a tapped row's position picks
        // its model.
        final ArrayList<SearchSuggestionModel> suggestions = new ArrayList<>();
        searchView.setSuggestionsAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, null, new String[]{"title"}, new int[]{android.R.id.text1}, 0));
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                // Returning false leaves the highlighting of a suggestion to the SearchView.
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                searchItem.collapseActionView();
                Fragment current = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                if (current instanceof CardsListFragment) {
                    ((CardsListFragment) current).showResultOnSuggestionClick(suggestions.get(position));
                }
                // Returning true consumes the click, so the SearchView's default handling of a
                // suggestion does not run.
                return true;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchItem.collapseActionView();
                // The query is URL-encoded into searchQuery, becomes the page's title, and opens
                // as a new page.
                refresh(Constants.SEARCH_URL.concat("?searchQuery=").concat(Utils.URLEncodeString(query)), Constants.DEFAULT_FETCH_METHOD, null, query, false, false);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Suggestions are fetched only for more than one non-blank character. For example,
                // "a" fetches nothing while "ab" does, and the last list stays until then.
                if (newText.trim().length() > 1) {
                    TwigmeAPI.fetch(MainActivity.this, Constants.SEARCH_URL.concat("?suggest=true&searchQuery=").concat(Utils.URLEncodeString(newText)), Constants.DEFAULT_FETCH_METHOD, null, true, new TwigmeAPI.IAPICallback() {
                        @Override
                        public void success(TwigmeAPI.CallResult callResult) {
                            try {
                                suggestions.clear();
                                // The list is cleared first, so it always matches the new cursor.
                                // getString returns the array's JSON text, which Gson then maps to
                                // models.
                                suggestions.addAll(Arrays.asList(new Gson().fromJson(new JSONObject(callResult.getResponseText()).getJSONObject("data").getString("suggestions"), SearchSuggestionModel[].class)));
                                // CursorAdapter needs an _id column; the row index serves as the
                                // id.
                                MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "title"});
                                for (int i = 0; i < suggestions.size(); i++) {
                                    cursor.addRow(new Object[]{i, suggestions.get(i).getTitle()});
                                }
                                // changeCursor closes the previous cursor.
                                searchView.getSuggestionsAdapter().changeCursor(cursor);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // A failed suggestion fetch leaves the current suggestions as they are.
                        @Override
                        public void failure(TwigmeAPI.CallResult callResult) {
                        }
                    });
                }
                return true;
            }
        });
    }

    /**
     * When a notification of this business opened the screen, the top bar gets an item with the
     * number of notifications; it opens the notified page again.
     */
    public void setupNotificationOnTopBar(Menu menu, String businessTagId) {
        // With a null businessTagId the item shows on any page; otherwise the id must match the
        // notification's business.
        if (notificationUrl != null && (businessTagId == null || businessTagId.equals(notificationBusinessTagID))) {
            MenuItem menuItem = menu.add(getString(R.string.notifications_count, notificationsSize));
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The notified page is fetched again and pushed onto the stack.
                    refresh(notificationUrl, notificationMethod, notificationJsonData, false, false);
                    return true;
                }
            });
        }
    }

    /**
     * A touch on the list brings back the toolbar when it has scrolled away.
     */
    public void showFloatHeaderView() {
        expandToolBar(true);
    }

    public void expandToolBar(boolean animate) {
        appBarLayout.setExpanded(true, animate);
    }

    public void enableSwipeToRefresh(boolean enable) {
        swipeRefreshLayout.setEnabled(enable);
    }

    public CoordinatorLayout getCoordinatorLayout() {
        return coordinatorLayout;
    }

    /**
     * An indefinite snackbar stays until it is dismissed; otherwise it shows for duration.
     */
    public void createSnackBar(String message, boolean indefinite, int duration) {
        // duration is used only when indefinite is false.
        snackbar = Snackbar.make(coordinatorLayout, message, indefinite ? Snackbar.LENGTH_INDEFINITE : duration);
        snackBarIndefinite = indefinite;
        snackbar.show();
    }

    /**
     * With keepIndefinite an indefinite snackbar is left on screen.
     */
    public void dismissSnackBar(boolean keepIndefinite) {
        // For example, the offline snackbar from fetchPage is indefinite, so dismissSnackBar(true)
        // leaves it up while dismissSnackBar(false) removes it.
        if (snackbar != null && !(keepIndefinite && snackBarIndefinite)) {
            snackbar.dismiss();
            snackbar = null;
        }
    }

    /**
     * The page menu's scan item: the code read is looked up by ScanQrFromMenuHelper. The record item
     * records a sound, as on the form screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            // The report page's refresh item fetches the page again, as a pull on the list does.
            swipeRefreshLayout.setRefreshing(true);
            refreshListener.onRefresh();
            return true;
        }
        if (item.getItemId() == R.id.action_record) {
            startRecordAudio();
            return true;
        }
        if (item.getItemId() == R.id.action_scan_qr) {
            // The scanned value comes back as the scannedValue extra, which onActivityResult
            // passes to ScanQrFromMenuHelper.
            startActivityForResult(new Intent(this, ScanQRIdentityActivity.class).putExtra("scanAllTypesOfCodes", true), Constants.REQUEST_USER_IDENTITY_QR);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result also goes through onFormResult, which drops the request codes it does not
        // own.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.REQUEST_USER_IDENTITY_QR && resultCode == RESULT_OK) {
            new ScanQrFromMenuHelper(this).processScanTagId(data.getStringExtra("scannedValue"));
        }
        // The recorder starts only when the permission screen returns the boolean result true. The
        // current date and time name the recording.
        if (requestCode == Constants.PERMISSION_REQUEST_AUDIO_RECORD && resultCode == RESULT_OK && data.getBooleanExtra("result", false)) {
            Utils.recordAudio(this, Utils.getDateTimeAsString(false, "dd_MMM_yyyy_hh_mm_ss_a"), coordinatorLayout, false);
        }
        onFormResult(requestCode, resultCode, data);
    }

    /**
     * Both branches act on the one dialog created in onCreate.
     */
    public synchronized void showScanProgress(boolean show) {
        if (show) {
            transparentProgressDialog.show();
        } else {
            transparentProgressDialog.dismiss();
        }
    }

    public ToolbarHeaderView getToolbarHeaderView() {
        return toolbarHeaderView;
    }

    /**
     * The texts of the toolbar: the page title and a percentage of work in progress.
     */
    public static class ToolbarHeaderView {
        private final TextView txtToolBarTitle;
        private final TextView txtToolBarProgressPercentage;

        ToolbarHeaderView(TextView txtToolBarTitle, TextView txtToolBarProgressPercentage) {
            this.txtToolBarTitle = txtToolBarTitle;
            this.txtToolBarProgressPercentage = txtToolBarProgressPercentage;
        }

        void setTitle(String title) {
            txtToolBarTitle.setText(title);
        }

        public void setVisibilityOfTxtToolBarProgressPercentage(boolean visible) {
            txtToolBarProgressPercentage.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        public void setTxtToolBarProgressPercentage(int percentage) {
            // For example, 40 shows "40%".
            txtToolBarProgressPercentage.setText(percentage + "%");
        }
    }

    /**
     * A page opened on this screen: where it was fetched and the answer shown.
     */
    private static class Page {
        /**
         * response is overwritten by refreshes and in-place updates, so it holds the latest answer
         * shown for this page.
         */
        String url, method, jsonData, title, response;
        /**
         * False only for redirects that ask not to be stored; showPage drops such a page when the
         * next one is pushed.
         */
        boolean keepInHistory;

        Page(String url, String method, String jsonData, String title, boolean keepInHistory) {
            this.url = url;
            this.method = method;
            this.jsonData = jsonData;
            this.title = title;
            this.keepInHistory = keepInHistory;
        }
    }
}
