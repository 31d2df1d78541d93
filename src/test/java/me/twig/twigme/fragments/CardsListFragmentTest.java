/*
 * Drives MainActivity's card pages end to end against StubServer and compares the card titles
 * shown on screen. open stores a signed-in user, builds the activity, waits for the dashboard and
 * taps a card. Each test then clicks tabs, cards, menu items, the search box or the filter dialog.
 * Server answers arrive asynchronously, so every expectation goes through await, which alternates
 * short sleeps with main-looper idling until the condition holds. Helpers find views by id, tabs
 * and menu items by label, and cards by their txtCardTitle text. submit seeds the server with form
 * submissions through TwigmeAPI.
 */
package me.twig.twigme.fragments;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import me.twig.stubserver.StubServer;
import me.twig.twigme.R;
import me.twig.twigme.activities.InteractionActivity;
import me.twig.twigme.activities.MainActivity;
import me.twig.twigme.api.Constants;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.helpers.CustomInformationDialog;
import me.twig.twigme.helpers.OfflineDbHelper;
import me.twig.twigme.util.StoredData;
import me.twig.twigme.util.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CardsListFragmentTest {

    private static final String ASHA = "asha@twigdemo.example";
    private MainActivity activity;

    @Test
    public void serverTabsLoadTheFirstTabAndThenTheTappedOne() throws Exception {
        open("Customers");
        await(() -> titles().equals(Arrays.asList("New", "Acme Traders", "Cedar Mills", "Granite Works")));
        // Opening the page loads and selects the first tab, West, before anything is clicked.
        assertTrue(tab("West").isSelected());
        tab("South").performClick();
        await(() -> titles().equals(Arrays.asList("New", "Bluebird Foods", "Delta Stores")));
        // Once the South tab has loaded, the list's background is expected to become a
        // BitmapDrawable.
        await(() -> view(R.id.cards_recycler_view).getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void projectAndTaskTabsSendTheirStatesToTheServer() throws Exception {
        open("My projects");
        await(() -> titles().equals(Arrays.asList("Warehouse fit-out", "Shop refit")));
        TextView percentage = (TextView) view(R.id.txtToolBarProgressPercentage);
        // The toolbar percentage fills in later, so the looper clock is advanced 150 ms at a time,
        // up to 100 times, until the text reads like "42%".
        for (int i = 0; i < 100 && !percentage.getText().toString().matches("\\d+%"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
            Thread.sleep(10);
        }
        assertTrue(percentage.getText().toString().matches("\\d+%"));
        tab("Completed").performClick();
        await(() -> titles().equals(Arrays.asList("Office move")));
        tab("Active").performClick();
        await(() -> titles().contains("Shop refit"));
        tap("Shop refit");
        await(() -> titles().equals(Arrays.asList("Strip old counters")));
        // Opening a project's task page also shows a CustomInformationDialog, which must still be
        // showing at this point.
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomInformationDialog && ShadowDialog.getLatestDialog().isShowing());
        OfflineDbHelper offlineDbHelper = new OfflineDbHelper(activity).open();
        // Opening the task page leaves an entry in the offline interaction table, found here by
        // looking up the value "4".
        assertTrue(offlineDbHelper.checkEntryAlreadyExists("table_card_interaction_offline_table", null, null, null, "4") > 0);
        tab("Upcoming").performClick();
        await(() -> view(R.id.layNoResultFound).getVisibility() == View.VISIBLE);
        // The Upcoming tab has no tasks, so the no-results layout is shown with a tab-specific
        // secondary text.
        assertEquals("No upcoming tasks", ((TextView) view(R.id.no_results_sec_text)).getText().toString());
    }

    @Test
    public void aNextCardAppendsTheNextPageUntilTheLast() throws Exception {
        open("Customer directory");
        await(() -> titles().equals(Arrays.asList("Acme Traders", "Bluebird Foods", "Cedar Mills", "More")));
        // The directory list carries exactly one item decoration.
        assertEquals(1, list().getItemDecorationCount());
        // Each tap on "More" appends the next page of three cards and keeps "More" last; the final
        // page (Granite Works) brings no "More".
        tap("More");
        await(() -> titles().size() == 7);
        assertEquals(Arrays.asList("Acme Traders", "Bluebird Foods", "Cedar Mills", "Delta Stores", "Evergreen Agro", "Falcon Hardware", "More"), titles());
        tap("More");
        await(() -> titles().equals(Arrays.asList("Acme Traders", "Bluebird Foods", "Cedar Mills", "Delta Stores", "Evergreen Agro", "Falcon Hardware", "Granite Works")));
    }

    @Test
    public void inAppAndRemoteSearchWithFilterAndSort() throws Exception {
        open("Customer directory");
        await(() -> titles().contains("More"));
        type("cedar");
        // No await follows typing: filtering of the already loaded cards must be done once the
        // looper has passed the typing delay.
        assertEquals(Arrays.asList("Cedar Mills"), titles());
        // both labels of Cedar Mills (Wholesale, West) hold "es": it is listed once
        type("es");
        assertEquals(Arrays.asList("Acme Traders", "Bluebird Foods", "Cedar Mills"), titles());

        // Back on the dashboard, the Customers page is opened; its search goes to the server, so
        // its result is awaited.
        activity.onBackPressed();
        tap("Customers");
        await(() -> titles().contains("Granite Works"));
        type("whole");
        await(() -> titles().equals(Arrays.asList("New", "Bluebird Foods", "Cedar Mills", "Evergreen Agro")));
        // the page menu is rebuilt from the search's answer as it was: its actions and the New icon
        assertTrue(menuItem("New").getIcon() != null && menuItem("My tasks").isVisible());
        view(R.id.btnFilterAndSort).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) ((ViewGroup) dialog.findViewById(R.id.layFilters)).getChildAt(0)).setText("South, North");
        ((ViewGroup) dialog.findViewById(R.id.radioGroupSort)).getChildAt(1).performClick();
        dialog.findViewById(R.id.btnApplyFilter).performClick();
        // The looper is idled 200 ms first so the work that the Apply click posted runs before
        // polling starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        await(() -> titles().equals(Arrays.asList("New", "Evergreen Agro", "Bluebird Foods")));
    }

    @Test
    public void submissionsPageSearchesTheFormsFieldsOnTheServer() throws Exception {
        // With null, open stays on the dashboard, so the submissions exist on the server before
        // the form's page is first loaded.
        open(null);
        submit("{\"customer\":\"Zephyr Labs\",\"notes\":\"Roof check\"}");
        submit("{\"customer\":\"Yarrow Inc\",\"notes\":\"Zephyr referral\"}");
        submit("{\"customer\":\"Quill and Co\"}");
        tap("Site visit log");
        await(() -> titles().containsAll(Arrays.asList("Zephyr Labs", "Yarrow Inc", "Quill and Co")));
        // The search and filter bar is expected to appear for this page only after its cards have
        // loaded.
        await(() -> view(R.id.laySearchFilterSort).getVisibility() == View.VISIBLE);
        type("zephyr");
        // "zephyr" matches one submission's customer and another's notes, so both are listed,
        // Yarrow Inc first; Quill and Co matches neither.
        await(() -> titles().equals(Arrays.asList("Yarrow Inc", "Zephyr Labs")));
    }

    @Test
    public void pageMenuRunsThePageActionsAndTheDashboardSearch() throws Exception {
        open("Customers");
        await(() -> titles().contains("Granite Works"));
        assertTrue(menuItem("New").getIcon() != null);
        // menuItem throws when no item has the title, so this line asserts that "My tasks" is in
        // the page menu.
        menuItem("My tasks");
        ((MenuItemImpl) menuItem("Customer directory")).invoke();
        await(() -> titles().contains("More"));

        activity.onBackPressed();
        // Two back presses leave the directory and then the Customers page; the idle lets the
        // dashboard's toolbar settle before the search item is read.
        activity.onBackPressed();
        idle();
        MenuItem search = ((Toolbar) view(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        assertTrue(search.isVisible());
        search.expandActionView();
        SearchView searchView = (SearchView) search.getActionView();
        searchView.setQuery("shop", false);
        // Suggestions arrive asynchronously, so the test waits for exactly one before calling the
        // dropdown's item listener directly for position 0.
        await(() -> searchView.getSuggestionsAdapter().getCount() == 1);
        ((AutoCompleteTextView) searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text)).getOnItemClickListener().onItemClick(null, null, 0, 0);
        // the suggestion's page replaces the dashboard's cards
        await(() -> titles().equals(Arrays.asList("Strip old counters")));

        search.expandActionView();
        // Submitting the query lists the matches as cards rather than as suggestions.
        searchView.setQuery("shop", true);
        await(() -> titles().equals(Arrays.asList("Shop refit")));

        // a suggestion whose page is a task form opens the form screen
        MenuItem newSearch = ((Toolbar) view(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        newSearch.expandActionView();
        SearchView newSearchView = (SearchView) newSearch.getActionView();
        newSearchView.setQuery("strip", false);
        // Also checking the first suggestion's title (cursor column 1) makes sure the list is the
        // one for "strip" and not a leftover from the earlier query.
        await(() -> newSearchView.getSuggestionsAdapter().getCount() == 1 && ((Cursor) newSearchView.getSuggestionsAdapter().getItem(0)).getString(1).equals("Strip old counters"));
        ((AutoCompleteTextView) newSearchView.findViewById(android.support.v7.appcompat.R.id.search_src_text)).getOnItemClickListener().onItemClick(null, null, 0, 0);
        // The form opens with startActivityForResult; peeking waits without consuming it, and
        // getNextStartedActivityForResult then takes it.
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(InteractionActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void storedCopyFirstThenTheServersAnswerAndOfflineWithoutTheServer() throws Exception {
        open("Customers");
        await(() -> titles().contains("Granite Works"));
        tab("South").performClick();
        await(() -> titles().contains("Delta Stores"));
        // Changing server data after South was visited gives the stored West page something newer
        // to differ from.
        submit("{\"customer\":\"Acme Traders\"}");
        tab("West").performClick();
        // Asserted without an await: the stored copy of West appears at once, and the snackbar
        // follows when the server's answer arrives.
        assertEquals(Arrays.asList("New", "Acme Traders", "Cedar Mills", "Granite Works"), titles());
        await(() -> "Newer data is available.".equals(snackbar()));
        try {
            // The server is restarted in finally so a failed assertion here does not leave it
            // stopped.
            StubServer.stop();
            tab("South").performClick();
            await(() -> "You are offline: this page shows saved data.".equals(snackbar()));
            assertEquals(Arrays.asList("New", "Bluebird Foods", "Delta Stores"), titles());
            // North was never loaded, so nothing stored exists for it and the no-results layout
            // reports no connection.
            tab("North").performClick();
            await(() -> view(R.id.layNoResultFound).getVisibility() == View.VISIBLE);
            assertEquals("No internet connection", ((TextView) view(R.id.no_results_pri_text)).getText().toString());
            // the stored page opens from its dashboard card
            activity.onBackPressed();
            tap("Customers");
            await(() -> titles().contains("Granite Works"));
            assertEquals("You are offline: this page shows saved data.", snackbar());
        } finally {
            StubServer.start();
        }
    }

    /** As a signed-in user, starts the app's main screen on the dashboard and taps the card with that title (none when null). */
    private void open(String title) throws Exception {
        // Starting the server here as well lets a test call open again after it stopped the
        // server.
        StubServer.start();
        StoredData.set(RuntimeEnvironment.getApplication(), "uname", ASHA);
        StoredData.set(RuntimeEnvironment.getApplication(), "token", "token-" + ASHA);
        // Business id "101" matches the org in submit's URL, "/v17/org/101/forms/1/submit".
        Utils.setBusinessId("101", "twigdemo");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dashboard counts as loaded once its "My submissions" card is listed.
        await(() -> titles().contains("My submissions"));
        if (title != null) {
            tap(title);
        }
    }

    private void submit(String values) throws Exception {
        // A one-element array lets the anonymous callback set a flag that the lambda passed to
        // await can read.
        final boolean[] answered = {false};
        TwigmeAPI.fetch(activity, Constants.URL_HOST + "/v17/org/101/forms/1/submit", "POST", values, false, new TwigmeAPI.IAPICallback() {
            @Override
            public void success(TwigmeAPI.CallResult result) {
                answered[0] = true;
            }

            @Override
            public void failure(TwigmeAPI.CallResult result) {
                // A failed submission throws on whatever thread runs the callback, instead of
                // leaving await to time out quietly.
                throw new AssertionError(result.getFailureMessage());
            }
        });
        await(() -> answered[0]);
    }

    /** Types the text in the page's search box and lets the typing time-out pass. */
    private void type(String text) throws Exception {
        ((TextView) view(R.id.txt_search)).setText(text);
        // This advances the main looper's clock by 1100 ms rather than waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    private void tap(String title) {
        RecyclerView list = list();
        // Only children that list() has laid out are searched; the error lists the titles that
        // were on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(((TextView) list.getChildAt(i).findViewById(R.id.txtCardTitle)).getText().toString())) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("No card " + title + " in " + titles());
    }

    private MenuItem menuItem(String title) {
        Menu menu = ((Toolbar) view(R.id.toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) {
                return menu.getItem(i);
            }
        }
        throw new AssertionError("No menu item " + title);
    }

    private View tab(String label) {
        ViewGroup tabs = (ViewGroup) view(R.id.hScrollFilterLayout);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (label.equals(((TextView) tabs.getChildAt(i)).getText().toString())) {
                return tabs.getChildAt(i);
            }
        }
        throw new AssertionError("No tab " + label);
    }

    private View view(int id) {
        // Returns null when the id is not in the activity's current layout.
        return activity.findViewById(id);
    }

    private String snackbar() {
        TextView text = (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
        // Null when no snackbar is showing.
        return text == null ? null : text.getText().toString();
    }

    private RecyclerView list() {
        RecyclerView list = (RecyclerView) view(R.id.cards_recycler_view);
        // An exact 1080 by 8000 measure and layout makes the RecyclerView bind children up to that
        // height, so cards below a normal screen can also be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list;
    }

    /** The titles shown in the list, after laying it out. */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // On screens without the card list, such as after leaving the page, this returns an empty
        // list instead of failing.
        if (view(R.id.cards_recycler_view) == null) {
            return titles;
        }
        RecyclerView list = list();
        // A hidden list counts as empty, and cards whose title view is hidden are skipped.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.txtCardTitle);
            if (title.getVisibility() == View.VISIBLE) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    private void idle() throws InterruptedException {
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void await(Callable<Boolean> condition) throws Exception {
        // Runs up to 1000 rounds of a 10 ms sleep plus a looper idle, so it allows at least 10
        // seconds. On failure the message shows the titles then on screen.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            idle();
        }
        assertTrue("Not reached; on screen: " + titles(), condition.call());
    }
}
