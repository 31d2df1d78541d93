/*
 * Signs in as a separate user, builds MainActivity from the dashboard answer, and reaches each
 * form through the same group card. open taps that card and then the form's card, and builds the
 * InteractionActivity it started, optionally seeded with an auto-saved copy. Requests go through
 * call with a fresh Answer each time, and await polls a condition while idling the main looper.
 * Results of screens that the form starts are delivered by handBack, which also checks the request
 * code the form used.
 */
package me.twig.twigme.activities;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import me.twig.stubserver.StubServer;
import me.twig.twigme.R;
import me.twig.twigme.api.Constants;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.customWidgets.FormSearchWidget;
import me.twig.twigme.helpers.ContactsCompletionView;
import me.twig.twigme.helpers.CustomButtonView;
import me.twig.twigme.helpers.CustomEditText;
import me.twig.twigme.helpers.CustomTableRow;
import me.twig.twigme.helpers.CustomTextView;
import me.twig.twigme.helpers.LocalAutoComplete;
import me.twig.twigme.helpers.OfflineDbHelper;
import me.twig.twigme.helpers.ScanWidget;
import me.twig.twigme.helpers.TableRowAsCardWidget;
import me.twig.twigme.models.SearchSuggestionModel;
import me.twig.twigme.util.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The form jobs of nested tables, form searches, table widgets and field calls, on forms that the
 * dashboard's "Orders and field checks" card lists; the stub server answers. The user is one of
 * their own, so that these submissions stay off the other tests' submissions pages.
 */
@RunWith(RobolectricTestRunner.class)
public class NestedFormsTest {

    private static final String KIRAN = "kiran@twigdemo.example";
    /**
     * Dashboard built in setup; cardView searches its list and open reads the form screen it
     * started.
     */
    private MainActivity main;

    @Before
    public void showDashboard() throws Exception {
        StubServer.start();
        Utils.setBusinessId("101", "twigdemo");
        // A fresh Answer per request, so one reply can never be mistaken for another.
        Answer dashboard = new Answer();
        TwigmeAPI.loginGoogle(Robolectric.buildActivity(Activity.class).setup().get(), KIRAN, "token-" + KIRAN, dashboard);
        await(() -> dashboard.text != null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("dashboard_response_in_login", dashboard.text);
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void nestedFormLoadsAddsDeletesAndSubmitsItsRows() throws Exception {
        InteractionActivity form = open("Order");
        // The table's rows load from the server asynchronously, and two are awaited.
        await(() -> rows(form).size() == 2);
        assertEquals("Bolts", ((TextView) rows(form).get(0).findViewById("item".hashCode())).getText().toString());
        // Add more appends a third row, which is filled in next.
        find(form, Button.class, "Add more").performClick();
        CustomTableRow added = rows(form).get(2);
        ((TextView) added.findViewById("item".hashCode())).setText("Washers");
        ((TextView) added.findViewById("qty".hashCode())).setText("50");
        // The first row's delete button takes the table from three rows to two.
        find(form, CustomButtonView.class, null, rows(form).get(0)).performClick();
        assertEquals(2, rows(form).size());
        // Deleting again is refused at the minimum of two, with the toast naming that minimum, and
        // the count stays at two.
        find(form, CustomButtonView.class, null, rows(form).get(0)).performClick();
        assertEquals(form.getString(R.string.minimumTableRowsRequired, "2"), ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows(form).size());

        form.findViewById(R.id.btnSave).performClick();
        await(form::isFinishing);
        String stored = call("GET", "/v17/org/101/submissions", null);
        // The submission carries an operation type for each row changed: ADD for the new row,
        // DELETE for the removed one.
        assertTrue(stored, stored.contains("ADD") && stored.contains("Washers") && stored.contains("DELETE"));
        String table = call("POST", "/v17/org/101/nested/table", "{\"table\":\"lines\"}");
        // The table read back has the added row and the untouched row, but no longer the deleted
        // first row.
        assertTrue(table, table.contains("Washers") && table.contains("Nuts") && !table.contains("Bolts"));
    }

    @Test
    public void offlineNestedFormShowsItsStoredCopyFirst() throws Exception {
        // Replaces the first DEFAULT value in the server's answer with a marker text, so the
        // stored copy can be told apart from a fresh one.
        String stored = call("POST", "/v17/org/101/nested/table", "{\"table\":\"lines\"}").replaceFirst("\"DEFAULT\",\"value\":\"[^\"]*\"", "\"DEFAULT\",\"value\":\"Stored copy\"");
        OfflineDbHelper db = new OfflineDbHelper(main).open();
        // Stored under the same URL, method and body as the request above, so it matches the
        // form's table request.
        db.createEntry(Constants.URL_HOST + "/v17/org/101/nested/table", "POST", "{\"table\":\"lines\"}", stored);
        db.close();
        // The auto-saved copy adds a row with operation type ADD.
        InteractionActivity form = open("Stock transfer", "{\"lines\":[{\"OperationType\":\"ADD\"}]}");
        // The toast names the table once the server's data has replaced what was shown.
        await(() -> form.getString(R.string.data_is_updated_from_server, "Transfer lines").equals(ShadowToast.getTextOfLatestToast()));
        // The marker is gone from every text on screen, stored copy included.
        assertFalse(texts(form.getWindow().getDecorView()).contains("Stored copy"));
        // the auto-saved added row stays after the server's copy replaces the stored one
        assertEquals("ADD", rows(form).get(rows(form).size() - 1).getOperationType());
    }

    @Test
    public void formSearchFindsAnotherFormsSubmissionsWithItsFilters() throws Exception {
        InteractionActivity form = open("Order");
        FormSearchWidget customer = (FormSearchWidget) form.findViewById("customer".hashCode());
        // The typed query yields exactly one suggestion, in display text.
        assertEquals("[Acme Stores]", search(customer, "acme"));
        pick(customer.getFormSearchTextView(), 0);
        // After the pick, the widget's data holds the pair of view text and select value.
        assertEquals("[{\"view\":\"Acme Stores\",\"select\":\"C-1\"}]", customer.getFormSearchWidgetData().toString());
        // A one-letter query on the site field gives two suggestions, in the order the server
        // returns them.
        assertEquals("[Acme Pune depot, Acme Mumbai store]", search((FormSearchWidget) form.findViewById("site".hashCode()), "e"));
        // A widget built from nothing but the same metadata must search the same way as one the
        // form built.
        FormSearchWidget inflated = new FormSearchWidget(form, null);
        inflated.setMetaData(customer.getMetaData());
        inflated.createFormSearchWidget();
        assertEquals("[Acme Stores]", search(inflated, "acme"));
    }

    @Test
    public void tableInputTotalsBalancesAndCardsWithTheirChildForm() throws Exception {
        InteractionActivity form = open("Stock sheet");
        // Cell fields are named column plus row number: received_1 and issued_1 are row one.
        String[][] typed = {{"received_1", "10"}, {"issued_1", "4"}, {"received_2", "5.5"}, {"issued_2", "1"}};
        for (String[] cell : typed) {
            ((TextView) form.findViewById(cell[0].hashCode())).setText(cell[1]);
        }
        // Balances per row are 10 − 4 = 6 and 5.5 − 1 = 4.5; totals are 15.5 received, 5 issued
        // and 10.5 balance; the labels are counted too.
        assertEquals("[Balance, 6, 4.5, Total, 15.5, 5, 10.5]", sums(form));
        // a first value of 0 is the start, and the next value is taken from it
        ((TextView) form.findViewById("received_2".hashCode())).setText("0");
        // With row two received at 0, its balance is 0 − 1 = −1, and the totals become 10
        // received, 5 issued and 5 balance.
        assertEquals("[Balance, 6, -1, Total, 10, 5, 5]", sums(form));

        // The first table row shown as a card; its texts hold field labels with values and a
        // separate status text.
        TableRowAsCardWidget bolts = find(form, TableRowAsCardWidget.class, null);
        assertTrue(texts(bolts).toString(), texts(bolts).containsAll(Arrays.asList("Item: Bolts", "Level: Low", "Low")));
        bolts.performClick();
        ShadowActivity.IntentForResult child = shadowOf(form).getNextStartedActivityForResult();
        // Tapping the card starts its child form for a result under this request code.
        assertEquals(933, child.requestCode);
        InteractionActivity details = Robolectric.buildActivity(InteractionActivity.class, child.intent).setup().get();
        ((TextView) details.findViewById("count_1".hashCode())).setText("40");
        details.findViewById(R.id.btnSave).performClick();
        // The child form's result, handed back, copies the changed count into the parent form.
        shadowOf(form).receiveResult(child.intent, Activity.RESULT_OK, shadowOf(details).getResultIntent());
        assertEquals("40", ((TextView) form.findViewById("count_1".hashCode())).getText().toString());
    }

    private String sums(InteractionActivity form) {
        List<String> sums = new ArrayList<>();
        for (View view : views(form.getWindow().getDecorView())) {
            // Collects, in view order, the texts of CustomTextViews marked as balance or total,
            // row labels included.
            if (view instanceof CustomTextView && (((CustomTextView) view).isBalanceType() || ((CustomTextView) view).isTotalType())) {
                sums.add(((TextView) view).getText().toString());
            }
        }
        return sums.toString();
    }

    @Test
    public void fieldCallsAndDependenciesChangeTheForm() throws Exception {
        InteractionActivity form = open("Branch visit");
        // only the location taken on submit is hidden
        assertEquals(View.GONE, form.findViewById("arrival".hashCode()).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById("branch_location".hashCode()).getVisibility());
        assertEquals(View.GONE, form.findViewById("audit_score".hashCode()).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById("order_value".hashCode()).getVisibility());
        RadioGroup city = (RadioGroup) form.findViewById("city".hashCode());
        city.check(find(form, RadioButton.class, "Pune").getId());
        // Picking a city adds the branch field and fills it with the branches answered for that
        // city.
        await(() -> form.findViewById("branch".hashCode()) != null && ((LocalAutoComplete) form.findViewById("branch".hashCode())).getAdapter().getCount() == 2);
        city.check(find(form, RadioButton.class, "Mumbai").getId());
        // Changing the city refills the same field, now with a single branch.
        await(() -> ((LocalAutoComplete) form.findViewById("branch".hashCode())).getAdapter().getCount() == 1);
        CheckBox met = find(form, CheckBox.class, "Met the manager");
        met.setChecked(true);
        // Ticking the box adds the manager field, and unticking removes it again.
        await(() -> form.findViewById("manager".hashCode()) != null);
        met.setChecked(false);
        await(() -> form.findViewById("manager".hashCode()) == null);
        AutoCompleteTextView product = (AutoCompleteTextView) form.findViewById("product".hashCode());
        product.setText("pai");
        // Idling a second lets the typing delay pass before the suggestion request is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> product.getAdapter() != null && product.getAdapter().getCount() == 1);
        pick(product, 0);
        // Picking the product adds the size field that depends on it.
        await(() -> form.findViewById("size".hashCode()) != null);
    }

    @Test
    public void passwordResetPostsWithoutTheUserAndStartsAgain() throws Exception {
        InteractionActivity form = open("Reset password");
        ((TextView) form.findViewById("username".hashCode())).setText("nobody@twigdemo.example");
        find(form, Button.class, "Reset the password").performClick();
        // An unknown user gets the server's message as a toast, and the form stays open.
        await(() -> "No account for nobody@twigdemo.example".equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) form.findViewById("username".hashCode())).setText(KIRAN);
        ((TextView) form.findViewById("password".hashCode())).setText("s3cret");
        find(form, Button.class, "Reset the password").performClick();
        await(form::isFinishing);
        // A successful reset finishes the form and starts the splash screen again.
        assertEquals(SplashActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void scannedValuesComeBackAndTheIsbnFillsTheForm() throws Exception {
        InteractionActivity form = open("Book loan");
        ScanWidget tag = find(form, ScanWidget.class, null);
        // The density qualifier fixes the pixel height that the scan button is given.
        assertEquals(52, tag.getBtnScan().getLayoutParams().height);
        tag.performClick();
        // handBack checks that each scan was started under the expected request code before
        // returning its value.
        handBack(form, 913, new Intent().putExtra("scannedValue", "SHELF-9"));
        assertEquals("SHELF-9", tag.getScannedValue());
        find(form, Button.class, "Scan the badge").performClick();
        handBack(form, 912, new Intent().putExtra("zviceid", "M-42").putExtra("id", "badge"));
        // The badge value is shown with its label once it comes back.
        assertTrue(texts(form.getWindow().getDecorView()).contains("Tag ID: M-42"));
        find(form, Button.class, "Scan the book").performClick();
        handBack(form, 917, new Intent().putExtra("scanresult", "9780140449136").putExtra("id", "book"));
        // The scanned book number triggers a lookup, and the title field is filled only when that
        // answer arrives.
        await(() -> "The Odyssey".equals(((TextView) form.findViewById("book_title".hashCode())).getText().toString()));
        assertEquals("Homer", ((TextView) form.findViewById("book_author".hashCode())).getText().toString());
        form.findViewById(R.id.btnSave).performClick();
        await(form::isFinishing);
        String stored = call("GET", "/v17/org/101/submissions", null);
        assertTrue(stored, stored.contains("SHELF-9") && stored.contains("M-42") && stored.contains("The Odyssey"));
    }

    @Test
    public void contactsAndLocationFromThePlatform() throws Exception {
        InteractionActivity form = open("Meeting");
        // typed into the focused field, then the first suggestion picked from the drop-down
        ContactsCompletionView attendees = find(form, ContactsCompletionView.class, null);
        // The field is focused and the text appended as if typed, so its suggestions are
        // requested.
        attendees.requestFocus();
        attendees.append("Ra");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> attendees.getAdapter() != null && attendees.getAdapter().getCount() == 2);
        attendees.setListSelection(0);
        // Completing the first suggestion turns it into one chosen object.
        attendees.performCompletion();
        assertEquals(1, attendees.getObjects().size());
        // Registers the fake provider under the contacts authority, so the form's contact queries
        // reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        CustomEditText phone = (CustomEditText) form.findViewById("PHONE".hashCode());
        // An ACTION_UP at x equal to the field's width, its right edge, starts the contact flow
        // answered below.
        phone.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, phone.getWidth(), 0, 0));
        handBack(form, 208, new Intent().putExtra("result", true));
        // Returns the Uri of contact 7, which the form then looks up for its phone number.
        handBack(form, 923, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        // The provider's "+91 98000 00007" arrives without spaces, as "+919800000007".
        assertEquals("+919800000007", phone.getText().toString());
        LocationManager locations = (LocationManager) form.getSystemService(Context.LOCATION_SERVICE);
        // With GPS enabled, saving asks for location permission, and the form finishes only after
        // a location is delivered.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(18.52);
        here.setLongitude(73.85);
        form.findViewById(R.id.btnSave).performClick();
        handBack(form, 209, new Intent().putExtra("result", true));
        shadowOf(locations).simulateLocation(here);
        await(form::isFinishing);
        String stored = call("GET", "/v17/org/101/submissions", null);
        assertTrue(stored, stored.contains("18.52") && stored.contains("73.85") && stored.contains("+919800000007") && stored.contains(attendees.getObjects().get(0).getSelect()));
    }

    /** The platform's contacts provider with one contact, id 7, who has a phone number. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only the Uri for contact 7 gets a contact row, with has_phone_number set to "1".
            if (uri.equals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7"))) {
                MatrixCursor contact = new MatrixCursor(new String[]{"_id", "display_name", "has_phone_number"});
                contact.addRow(new Object[]{"7", "Ravi Kumar", "1"});
                return contact;
            }
            MatrixCursor data = new MatrixCursor(new String[]{"data1"});
            // The phone Uri gives a number only when the first selection argument is "7"; any
            // other query gets an empty cursor.
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI) && "7".equals(selectionArgs[0])) {
                data.addRow(new Object[]{"+91 98000 00007"});
            }
            return data;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Types the text into the form search and gives the suggestions that the server answers. */
    private static String search(FormSearchWidget widget, String text) throws Exception {
        // The one-second idle lets the typing delay pass before waiting for the adapter that holds
        // the server's suggestions.
        widget.getFormSearchTextView().setText(text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> widget.getFormSearchTextView().getAdapter() != null);
        List<String> found = new ArrayList<>();
        for (int i = 0; i < widget.getFormSearchTextView().getAdapter().getCount(); i++) {
            found.add(((SearchSuggestionModel) widget.getFormSearchTextView().getAdapter().getItem(i)).getDisplayText());
        }
        return found.toString();
    }

    /** Picks the suggestion at that position, as a tap on its row in the drop-down does. */
    private static void pick(AutoCompleteTextView view, int position) {
        // The ListView exists only to be the parent passed to the click listener; the position
        // also serves as the row id.
        ListView list = new ListView(view.getContext());
        list.setAdapter(view.getAdapter());
        view.getOnItemClickListener().onItemClick(list, view, position, position);
    }

    /** Hands the form screen the result of the screen that it started last, as the platform does. */
    private static void handBack(Activity form, int requestCode, Intent result) {
        // Consumes the next started activity, so each call answers the screens in the order the
        // form started them.
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        shadowOf(form).receiveResult(started.intent, Activity.RESULT_OK, result);
    }

    /**
     * Unlike texts in the other tests, this one includes hidden TextViews.
     */
    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (View view : views(root)) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    /** Taps the dashboard's "Orders and field checks" card, then the form's card, and builds the form screen that it starts (with an auto-saved copy, when given). */
    private InteractionActivity open(String title, String... autoSaved) throws Exception {
        for (final String card : new String[]{"Orders and field checks", title}) {
            await(() -> cardView(card) != null);
            cardView(card).performClick();
        }
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        // Only the first auto-saved copy is used; it goes in the autoSavedData extra before the
        // screen is built.
        return Robolectric.buildActivity(InteractionActivity.class, autoSaved.length > 0 ? intent.putExtra("autoSavedData", autoSaved[0]) : intent).setup().get();
    }

    private static List<CustomTableRow> rows(Activity form) {
        List<CustomTableRow> rows = new ArrayList<>();
        for (View view : views(form.getWindow().getDecorView())) {
            // A row with no parent has been removed from its table and is not counted.
            if (view instanceof CustomTableRow && view.getParent() != null) {
                rows.add((CustomTableRow) view);
            }
        }
        return rows;
    }

    /** The first view of that class (with that text, when given) in the form, or under the view given. */
    private static <T extends View> T find(Activity form, Class<T> kind, String text, View... under) {
        // The search stays within under[0] when it is given; a non-null text requires the kind to
        // be a TextView subclass.
        for (View view : views(under.length > 0 ? under[0] : form.getWindow().getDecorView())) {
            if (kind.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
                return kind.cast(view);
            }
        }
        // Thrown as an AssertionError, so a missing view fails the test.
        throw new AssertionError("No " + kind.getSimpleName() + " " + text);
    }

    /** The card with that title on the main screen's list, laid out tall enough to hold every card. */
    private View cardView(String title) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.cards_recycler_view);
        // A height of 20000 lets every card of the longer dashboard be laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (View card : views(list)) {
            // Only direct children of the list count as cards, and a card matches when any text in
            // it equals the title.
            if (card.getParent() == list && texts(card).contains(title)) {
                return card;
            }
        }
        return null;
    }

    private static List<View> views(View view) {
        List<View> views = new ArrayList<>();
        views.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views.addAll(views(((ViewGroup) view).getChildAt(i)));
        }
        return views;
    }

    /** What the stub server answers the signed-in user. */
    private String call(String method, String path, String body) throws Exception {
        Answer answer = new Answer();
        TwigmeAPI.fetch(main, Constants.URL_HOST + path, method, body, false, answer);
        await(() -> answer.text != null);
        return answer.text;
    }

    /**
     * Collects one request's reply; text stays null until a callback sets it.
     */
    private static class Answer implements TwigmeAPI.IAPICallback {
        String text;

        @Override
        public void success(TwigmeAPI.CallResult result) {
            text = result.getResponseText();
        }

        @Override
        public void failure(TwigmeAPI.CallResult result) {
            text = "failed: " + result.getFailureMessage();
        }
    }

    /** Runs the main looper until the condition holds, while the stub server answers on its own threads. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Up to 200 rounds of 50 ms, about 10 seconds; a final idle and check follow, so a timeout
        // fails with "timed out".
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.call());
    }
}
