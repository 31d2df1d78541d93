/*
 * Drives the table report end to end under Robolectric. Most tests sign in through TwigmeAPI while
 * StubServer is running, pass the dashboard response to MainActivity and open the orders report
 * card. They then exercise collapsing, tabs, search, date filters, the filter-and-sort dialog and
 * bar taps. All work runs on the main looper, so tests advance it with idleFor or through await,
 * which also lays the window out again so RecyclerViews and charts create their children. texts
 * flattens the visible text under a view, so assertions check what a user would see however deep
 * the layout nests. Two tests use a bare host activity instead, to check a table fragment across
 * recreation and charts drawn from sparse models.
 */
package me.twig.twigme.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import me.twig.libs.charts.controllers.BarChartController;
import me.twig.stubserver.StubServer;
import me.twig.twigme.R;
import me.twig.twigme.activities.MainActivity;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.helpers.VerticalTextView;
import me.twig.twigme.models.ChartModel;
import me.twig.twigme.models.TableModal;
import me.twig.twigme.util.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TableReportTest {

    /**
     * Account that openReport signs in with; its login token is this value prefixed with "token-".
     */
    private static final String ASHA = "asha@twigdemo.example";
    /**
     * Raw response of the login call; it stays null until the success callback runs, which is what
     * openReport waits on, and it is then passed to MainActivity in an intent extra.
     */
    private String dashboard;
    /**
     * Set by openReport; await lays the screen out only once this is non-null, so await can also
     * run before any activity exists.
     */
    private MainActivity activity;

    @Test
    public void reportFromTheDashboardShowsCardTabsTableRowsAndGantt() throws Exception {
        openReport();
        List<String> texts = texts(activity.findViewById(R.id.main_fragment_container));
        assertTrue(texts.containsAll(Arrays.asList("Orders", "Amount", "4 orders", "Total 2730", "Schedule", "SO-101", "Acme Traders", "SO-104")));

        activity.findViewById(R.id.imgExpandCollapse).performClick();
        // Advancing the looper's clock by a second lets any delayed work posted by the click run
        // before visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.findViewById(R.id.layTabCards).getVisibility());
        // A second click on the same control shows the cards again, so the control toggles rather
        // than only collapsing.
        activity.findViewById(R.id.imgExpandCollapse).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layTabCards).getVisibility());

        tabTitled("Schedule").performClick();
        // The second tab's rows appear only after its table loads, so the test polls with await
        // instead of idling once.
        await(() -> texts(activity.findViewById(R.id.main_fragment_container)).contains("Pick orders"));
        assertTrue(texts(activity.findViewById(R.id.main_fragment_container)).contains("Ship orders"));
    }

    @Test
    public void tableSearchNarrowsTheRowsToOneAndToNone() throws Exception {
        openReport();
        TextView search = (TextView) activity.findViewById(R.id.edtTableSearch);
        // After each change the looper is advanced 800 ms, giving a delayed search time to run
        // before the rows and the toast are read.
        search.setText("brightline");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        List<String> texts = texts(activity.findViewById(R.id.layTabMain));
        assertTrue(texts.contains("SO-102"));
        assertFalse(texts.contains("SO-101"));
        // The search reports its match count in a toast, worded in the singular for one row.
        assertEquals("Found 1 row", ShadowToast.getTextOfLatestToast());

        search.setText("nowhere");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertFalse(texts(activity.findViewById(R.id.layTabMain)).contains("SO-102"));
        // With no match every row disappears and the toast shows the no_data_found string.
        assertEquals(activity.getString(R.string.no_data_found), ShadowToast.getTextOfLatestToast());

        // leaving the report before the search runs
        search.setText("acme");
        // Going back right after typing leaves a search pending; the idle that follows only passes
        // if running it after the report is gone throws nothing.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    @Test
    public void aTableShowsAgainWhenItsScreenIsRecreated() {
        // A plain FragmentActivity hosts the fragment directly, with no sign-in or server, so only
        // the fragment's own state handling is tested.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // The table is built from minimal JSON: one left header, one left cell and empty right
        // headers and cells; commitNow attaches it synchronously before recreation.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, TableReportTabFragment.createInstance(new Gson().fromJson(
                "{\"leftHeaders\":[{\"title\":\"Order\"}],\"rightHeaders\":[],\"leftCellsData\":[{\"title\":\"SO-101\"}],\"rightCellsData\":[]}", TableModal.class))).commitNow();
        // recreate destroys and rebuilds the activity, so the row can only show if the fragment
        // gets its table back from saved state.
        assertTrue(texts(host.recreate().get().findViewById(android.R.id.content)).contains("SO-101"));
    }

    @Test
    public void chartsWithoutColorsOrEntriesDraw() {
        // Each chart is drawn onto a 10 by 10 bitmap; the test passes as long as nothing throws.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // The first model has one entry and no colors and the second has nothing at all, covering
        // both the missing-colors and the missing-entries paths.
        for (String json : new String[]{"{\"chartEntries\":[{\"label\":\"A\",\"sliceValue\":2}]}", "{}"}) {
            BarChart chart = new BarChart(a);
            BarChartController controller = new BarChartController(a, a, chart, new TextView(a), new VerticalTextView(a, null), new Gson().fromJson(json, ChartModel.class));
            // The controller is driven as the report drives it: the pie-to-bar conversion first,
            // then processing.
            controller.convertPieChartToBarChart();
            controller.processAndShowBarChart();
            chart.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        }
    }

    @Test
    public void dateFilterReloadsCardsAndTables() throws Exception {
        openReport();
        // Picking the seven-day label reloads the report; an order disappearing marks the reload
        // as done, since all four show before it.
        labelOfDateFilter(R.string.seven_day).performClick();
        await(() -> !texts(activity.findViewById(R.id.main_fragment_container)).contains("SO-103"));
        List<String> texts = texts(activity.findViewById(R.id.main_fragment_container));
        // After the reload the card counts two orders and only the two matching rows stay in the
        // table.
        assertTrue(texts.containsAll(Arrays.asList("2 orders", "SO-101", "SO-102")));
        assertFalse(texts.contains("SO-104"));

        // Switching back to all restores the full set, seen when the row the seven-day filter hid
        // comes back.
        labelOfDateFilter(R.string.all).performClick();
        await(() -> texts(activity.findViewById(R.id.main_fragment_container)).contains("SO-104"));
    }

    @Test
    public void filterAndSortFromTheMenuReloadTheTables() throws Exception {
        openReport();
        // The filter menu item opens a dialog; its first filter field gets a value and its first
        // sort option is checked before applying.
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) ((ViewGroup) dialog.findViewById(R.id.layFilters)).getChildAt(0)).setText("north");
        ((RadioButton) ((ViewGroup) dialog.findViewById(R.id.radioGroupSort)).getChildAt(0)).setChecked(true);
        dialog.findViewById(R.id.btnApplyFilter).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The reload is done when the row excluded by the filter is gone and a matching row is
        // back; checking only for absence could pass mid-reload on an empty table.
        await(() -> !texts(activity.findViewById(R.id.main_fragment_container)).contains("SO-102")
                && texts(activity.findViewById(R.id.main_fragment_container)).contains("SO-101"));
        List<String> texts = texts(activity.findViewById(R.id.layTabMain));
        // The first text under layTabMain is skipped; the next two are the filtered rows in the
        // chosen sort order, which relies on texts walking depth first.
        assertEquals(Arrays.asList("SO-103", "SO-101"), texts.subList(1, 3));
        // The badge counts the filters applied, here the one field that was set.
        assertEquals("1", ((TextView) activity.findViewById(R.id.txt_filter_badge)).getText().toString());
    }

    @Test
    public void tapOnABarOpensItsGroupAsATableReport() throws Exception {
        openReport();
        // a pie chart's slices are every other bar, with no click-through
        BarChart pie = (BarChart) ((ViewGroup) activity.findViewById(R.id.layCharts)).getChildAt(1).findViewById(R.id.barChart);
        // The checked entry's x and y show how slices are spaced and valued, and its null data is
        // why tapping it leads nowhere.
        BarEntry shipped = pie.getData().getDataSets().get(0).getEntryForIndex(1);
        assertEquals(Arrays.asList(3f, 2f, null), Arrays.asList(shipped.getX(), shipped.getY(), shipped.getData()));

        // findViewById returns the first barChart in the tree, the chart tapped below, whose first
        // entry is the north group.
        BarChart chart = (BarChart) activity.findViewById(R.id.barChart);
        BarEntry north = chart.getData().getDataSets().get(0).getEntryForIndex(0);
        RectF bar = new RectF();
        // getBarBounds gives the bar's pixel rectangle from the last layout; a down and an up
        // event at its centre register as a tap on that entry.
        chart.getBarBounds(north, bar);
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.centerX(), bar.centerY(), 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.centerX(), bar.centerY(), 0));
        // The drill-down report has no card tabs, so await holds until that layout is gone and the
        // group's rows have loaded.
        await(() -> activity.findViewById(R.id.tabLayoutCards) == null && texts(activity.findViewById(R.id.main_fragment_container)).contains("SO-103"));
        List<String> texts = texts(activity.findViewById(R.id.main_fragment_container));
        // Only rows of the tapped group remain in the new table.
        assertTrue(texts.containsAll(Arrays.asList("North", "SO-101")));
        assertFalse(texts.contains("SO-102"));
    }

    /** Signs in, shows the dashboard and taps the report's card; returns once its rows show. */
    private void openReport() throws Exception {
        // StubServer must be running before the login call, which completes asynchronously and
        // reports through the callback.
        StubServer.start();
        Utils.setBusinessId("101", "twigdemo");
        // loginGoogle needs an Activity, and MainActivity cannot be built before the dashboard
        // response exists, so a throwaway one is used.
        TwigmeAPI.loginGoogle(Robolectric.buildActivity(Activity.class).setup().get(), ASHA, "token-" + ASHA, new TwigmeAPI.IAPICallback() {
            @Override
            public void success(TwigmeAPI.CallResult result) {
                dashboard = result.getResponseText();
            }

            @Override
            public void failure(TwigmeAPI.CallResult result) {
            }
        });
        await(() -> dashboard != null);
        // The login response reaches MainActivity in the dashboard_response_in_login extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("dashboard_response_in_login", dashboard);
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The window is measured and laid out by hand so the RecyclerView has a size and creates
        // its card views before they are searched.
        layout();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.cards_recycler_view);
        int card = 0;
        // Cards are looked for by their visible text among the children the RecyclerView has laid
        // out.
        while (!texts(list.getChildAt(card)).contains("Orders report")) {
            card++;
        }
        ((ViewGroup) list.getChildAt(card).findViewById(R.id.layCardActions)).getChildAt(0).performClick();
        // openReport returns only once this row shows, so every caller starts with the table
        // loaded.
        await(() -> texts(activity.findViewById(R.id.main_fragment_container)).contains("SO-104"));
    }

    private View tabTitled(String title) {
        // The tab views are the children of the TabLayout's first child; a tab matches when any
        // visible text under it equals the title, and no match fails the test.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabLayoutTable)).getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (texts(tabs.getChildAt(i)).contains(title)) {
                return tabs.getChildAt(i);
            }
        }
        throw new AssertionError("No tab " + title);
    }

    private View labelOfDateFilter(int label) {
        // Date filter labels are direct TextView children of hScrollFilterLayout, compared with
        // the resolved string resource.
        ViewGroup labels = (ViewGroup) activity.findViewById(R.id.hScrollFilterLayout);
        for (int i = 0; i < labels.getChildCount(); i++) {
            if (((TextView) labels.getChildAt(i)).getText().toString().equals(activity.getString(label))) {
                return labels.getChildAt(i);
            }
        }
        throw new AssertionError("No date filter " + activity.getString(label));
    }

    private void layout() {
        // The whole window is measured and laid out at exactly 1080 by 1920 pixels, so views added
        // since the last pass get sizes and RecyclerViews bind their items.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Idles the main looper and lays the screen out until the condition holds. */
    private void await(Callable<Boolean> condition) throws Exception {
        // Polls at most 2000 times with 10 ms sleeps, about 20 seconds plus the work done each
        // round, then fails with Timed out.
        for (int i = 0; i < 2000; i++) {
            // idle runs everything already queued on the main looper, including results posted
            // back from other threads.
            shadowOf(Looper.getMainLooper()).idle();
            if (activity != null) {
                layout();
            }
            if (condition.call()) {
                return;
            }
            // The sleep gives other threads time to post their results before the next idle.
            Thread.sleep(10);
        }
        throw new AssertionError("Timed out");
    }

    /** The texts of the text views shown under the view. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A null view or one that is not VISIBLE yields an empty list and its subtree is skipped,
        // so GONE tables and collapsed cards drop out of assertions.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            // A view's own text comes before its children's, so the list follows depth-first tree
            // order.
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
