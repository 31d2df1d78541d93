/*
 * Drives the form screen end to end under Robolectric. Each test signs in against the stub server,
 * builds the dashboard from the login answer, taps a form card, builds the InteractionActivity
 * that the card started, then fills, validates, saves or cancels it. It then checks what the
 * server stored, or what MainActivity shows once the form's result is handed back. The fields
 * main, opened and answer carry state between setup, helpers and tests, so open must run before
 * handBack, and keepAnswer must be called before each request whose answer is awaited.
 * Asynchronous work is waited for by polling a condition while idling the main looper.
 */
package me.twig.twigme.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import me.twig.crop.CropImageActivity;
import me.twig.rte.rteditor.RTEditText;
import me.twig.stubserver.StubServer;
import me.twig.twigme.R;
import me.twig.twigme.api.Constants;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.helpers.MultiChoiceListLayout;
import me.twig.twigme.helpers.OfflineDbHelper;
import me.twig.twigme.helpers.UploadFileWidget;
import me.twig.twigme.services.SyncCardInteractionService;
import me.twig.twigme.util.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The form screen as the app joins it: the dashboard's form cards open it, and MainActivity acts
 * on what it hands back. The stub server answers.
 */
@RunWith(RobolectricTestRunner.class)
public class InteractionActivityTest {

    /**
     * Account that the stub server signs in; the login token below is built by prefixing it with
     * "token-".
     */
    private static final String ASHA = "asha@twigdemo.example";
    /**
     * Dashboard screen built in setup; the helpers search its card list, and it receives the
     * form's result in handBack.
     */
    private MainActivity main;
    /**
     * Last start-for-result made by main, recorded by open so that handBack can deliver the result
     * against the same intent and so that the auto-save test can rebuild the form from it.
     */
    private ShadowActivity.IntentForResult opened;
    /**
     * Response text of the latest request, or "failed: " plus the failure message; keepAnswer
     * resets it to null so that await can tell when a new answer has arrived.
     */
    private String answer;

    @Before
    public void showDashboard() throws Exception {
        // Started before the login below, because that login and every fetch in these tests go to
        // the stub server.
        StubServer.start();
        // The business id "101" matches the org segment of the /v17/org/101/... paths fetched by
        // the tests.
        Utils.setBusinessId("101", "twigdemo");
        // Login needs an Activity context, so a bare Activity is built only for this call;
        // keepAnswer clears answer first, so the await waits for this login's reply and not a
        // stale one.
        TwigmeAPI.loginGoogle(Robolectric.buildActivity(Activity.class).setup().get(), ASHA, "token-" + ASHA, keepAnswer());
        await(() -> answer != null);
        // The login answer is passed in the extra that MainActivity builds its dashboard from,
        // which skips the login screens.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("dashboard_response_in_login", answer);
        // setup() runs create, start and resume, so the card list exists before any test searches
        // it.
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void opensAFormWithEachWidgetKind() throws Exception {
        // Site inspection sits on the page that the More forms card opens, so two cards are tapped
        // in turn.
        InteractionActivity form = open("More forms", "Site inspection").get();
        ViewGroup widgets = (ViewGroup) form.findViewById(R.id.wrapper_scroll_view);
        List<String> kinds = new ArrayList<>();
        // views lists the root and every descendant, so widgets nested inside cards or expandable
        // layouts are counted as well.
        for (View view : views(widgets)) {
            kinds.add(view.getClass().getSimpleName());
        }
        for (String kind : new String[]{"CustomEditText", "RatingBar", "CustomProgressSlider", "CustomAutoCompleteTextView", "LocalAutoComplete",
                "DatePickerCustom", "TimePickerCustom", "DateTimePicker", "CheckBox", "RadioGroup", "MultiChoiceListLayout", "RTEditText",
                "CardView", "ExpandableLinearLayout", "ScanWidget", "UploadFileWidget", "LocationCaptureWidget"}) {
            // The message carries the whole list of class names found, so a failure shows what was
            // actually built.
            assertTrue(kind + " in " + kinds, kinds.contains(kind));
        }
        assertTrue(texts(widgets).containsAll(Arrays.asList("Inspector", "Site type", "The site is safe", "Open", "Locked", "Fire exits", "Summary", "Add a photo")));
        // The form gives each widget a view id equal to the hash code of its field name, which is
        // how every field is looked up here.
        TextView inspector = (TextView) form.findViewById("inspector".hashCode());
        assertEquals("Asha", inspector.getText().toString());
        // The inspector field arrives prefilled, cannot be edited and spans more than one line.
        assertFalse(inspector.isEnabled());
        assertTrue(inspector.getMaxLines() > 1);
        assertEquals("Warehouse", ((TextView) form.findViewById("site_type".hashCode())).getText().toString());
        // The hidden field still holds its value, so hidden fields carry data even though they are
        // not shown.
        assertEquals(View.GONE, form.findViewById("site_code".hashCode()).getVisibility());
        assertEquals("WH-7", ((TextView) form.findViewById("site_code".hashCode())).getText().toString());

        // a ticked choice of the multi-choice list is sent
        for (View view : views(widgets)) {
            // Only a check box whose direct parent is the multi-choice list qualifies, not the
            // standalone CheckBox widget; break stops after ticking the first one.
            if (view instanceof CheckBox && view.getParent() instanceof MultiChoiceListLayout) {
                ((CheckBox) view).setChecked(true);
                break;
            }
        }
        // a cancelled contact permission and a camera that wrote no picture leave the form as it is
        form.onActivityResult(208, Activity.RESULT_CANCELED, null);
        // The media folder is created before the camera result is delivered, so the check below
        // depends only on what the result handler does there.
        File media = new File(Environment.getExternalStorageDirectory(), Constants.APP_NAME + "/Media/" + Constants.TWIGME_MEDIA_IMAGE_FOLDER);
        media.mkdirs();
        // RESULT_OK with null data is the case where no picture came back; the form must neither
        // fail nor turn the holder name into a directory.
        form.onActivityResult(2, Activity.RESULT_OK, null);
        assertFalse(new File(media, "temporary_holder.jpg").isDirectory());
        form.findViewById(R.id.btnSave).performClick();
        // Saving posts the submission, and the screen finishes only afterwards, so the server is
        // fetched only once finishing is seen.
        await(form::isFinishing);
        // The field name appears in the stored submissions only if the ticked choice was sent.
        assertTrue(fetch("/v17/org/101/submissions").contains("fire_exits"));
        // fields placed in one nested object both reach it
        String site = form.jsonObject.get("site").toString();
        assertTrue(site, site.contains("North gate") && site.contains("Dock 4"));
        // widgets that decompress to nothing give a form screen without fields
        Intent nothing = new Intent(main, InteractionActivity.class).putExtra("INPUT_WIDGETS", Utils.gzip(""));
        // isFinishing() being false shows that the empty widget list did not close the screen.
        assertFalse(Robolectric.buildActivity(InteractionActivity.class, nothing).setup().get().isFinishing());
    }

    @Test
    public void validatesThenSubmitsAndShowsTheSubmissions() throws Exception {
        // Expense claim is a card on the dashboard itself, so a single tap opens it.
        InteractionActivity form = open("Expense claim").get();
        Button claim = (Button) form.findViewById(R.id.btnSave);
        // The save button shows the form's own label instead of a fixed one.
        assertEquals("Claim", claim.getText().toString());
        // With the amount empty, the tap only shows the validation toast.
        claim.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Enter the amount, such as 12.50"));
        ((TextView) form.findViewById("amount".hashCode())).setText("12.505");
        claim.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Enter the amount, such as 12.50"));
        assertFalse(form.isFinishing());

        ((TextView) form.findViewById("amount".hashCode())).setText("12.50");
        ((TextView) form.findViewById("purpose".hashCode())).setText("Taxi");
        claim.performClick();
        await(form::isFinishing);
        // The result must reach MainActivity before the toast and card checks, because they rely
        // on what the dashboard does with that result.
        handBack(form);
        assertEquals("Submitted Expense claim", ShadowToast.getTextOfLatestToast());
        // After the result, the dashboard switches to a list without the My submissions card; the
        // Expense claim card is read only once that has happened.
        await(() -> cardView("My submissions") == null);
        assertTrue(texts(cardView("Expense claim")).toString().contains("Submitted"));
        String stored = fetch("/v17/org/101/submissions");
        // "12.5" and not "12.50" is searched for, because the amount is stored as a number and the
        // trailing zero is dropped.
        assertTrue(stored, stored.contains("Taxi") && stored.contains("12.5"));
    }

    @Test
    public void savesADraftWithoutValidating() throws Exception {
        // Snapshot of the My submissions card's texts before saving, so the wait below can detect
        // when the card changes.
        final List<String> submissions = texts(cardView("My submissions"));
        InteractionActivity form = open("Site visit").get();
        // Runs posted main-thread work so that the toolbar menu is in place before the draft item
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem saveAsDraft = ((Toolbar) form.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_action_save_as_draft);
        assertTrue(saveAsDraft.isVisible());
        // Called directly instead of through a menu tap; a confirmation dialog follows, and its
        // positive button is tapped next.
        form.onOptionsItemSelected(saveAsDraft);
        answer(DialogInterface.BUTTON_POSITIVE);
        await(form::isFinishing);
        handBack(form);
        assertEquals("Saved a draft of Site visit", ShadowToast.getTextOfLatestToast());
        // The card's texts change once the draft is counted, which shows that the dashboard took
        // the result.
        await(() -> !texts(cardView("My submissions")).equals(submissions));
        // Tapping the card opens the submissions page, where the Site visit card replaces the My
        // submissions card.
        cardView("My submissions").performClick();
        await(() -> cardView("Site visit") != null && cardView("My submissions") == null);
        assertTrue(texts(cardView("Site visit")).toString().contains("Draft saved"));
    }

    @Test
    public void autoSavesEveryFiveSecondsRestoresAndDropsAfterSubmit() throws Exception {
        // the amount is a number field, kept as a JSON number
        ActivityController<InteractionActivity> first = open("Expense claim");
        ((TextView) first.get().findViewById("amount".hashCode())).setText("12");
        ((TextView) first.get().findViewById("purpose".hashCode())).setText("Taxi");
        // Advancing the looper clock by five seconds makes the auto-save timer fire once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // A real half-second pause and a further idle give any work the timer started time to
        // finish before the second screen reads the saved copy.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // Built from the same intent as the first screen, so it opens the same form and restores
        // it from the auto-saved copy.
        InteractionActivity second = Robolectric.buildActivity(InteractionActivity.class, opened.intent).setup().get();
        // The restored number shows as "12", just as it was typed, and not in any other numeric
        // form.
        assertEquals("12", ((TextView) second.findViewById("amount".hashCode())).getText().toString());
        assertEquals("Taxi", ((TextView) second.findViewById("purpose".hashCode())).getText().toString());

        second.findViewById(R.id.btnSave).performClick();
        await(second::isFinishing);
        // After a submit the auto-saved copy is dropped, so a fresh screen for the same form
        // starts with an empty amount.
        InteractionActivity third = Robolectric.buildActivity(InteractionActivity.class, opened.intent).setup().get();
        assertEquals("", ((TextView) third.findViewById("amount".hashCode())).getText().toString());
    }

    @Test
    public void queuesTheSubmissionOfAnOfflineForm() throws Exception {
        InteractionActivity form = open("More forms", "Stock count").get();
        ((TextView) form.findViewById("item".hashCode())).setText("Bolts");
        form.findViewById(R.id.btnSave).performClick();
        // The offline-mode toast appears and the screen finishes within the click itself, with no
        // await, because nothing waits on the server.
        assertEquals(form.getString(R.string.formSubmittedInOfflineMode), ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        handBack(form);
        OfflineDbHelper db = new OfflineDbHelper(main).open();
        // The queued entry is looked up by the card id "401", and its sync status must be the
        // unsynced value.
        assertEquals(OfflineDbHelper.getSyncStatusCardInteractionUnSynced(), db.getCardUnSyncDataInteractionEntry(null, "401").getSyncStatus());
        // The helper is closed so that later code reading the same database is not left with an
        // open handle.
        db.close();
        // the card says that its submit is not yet sent, until the sync has sent it
        TextView mark = (TextView) cardView("Stock count").findViewById(R.id.txtCardUnSynced);
        assertEquals(View.VISIBLE, mark.getVisibility());
        assertEquals(main.getString(R.string.card_not_yet_sent), mark.getText().toString());
        // Runs the sync service's work on this thread with an empty intent, which sends the queued
        // submission.
        Robolectric.setupService(SyncCardInteractionService.class).onHandleWork(new Intent());
        // Going back and reopening More forms rebuilds the card list, so the not-yet-sent mark is
        // read afresh until it is gone.
        main.onBackPressed();
        cardView("More forms").performClick();
        await(() -> cardView("Stock count") != null && cardView("Stock count").findViewById(R.id.txtCardUnSynced).getVisibility() == View.GONE);
    }

    @Test
    public void inputFetchOpensTheAnswersPage() throws Exception {
        InteractionActivity form = open("More forms", "Quick note").get();
        ((TextView) form.findViewById("note".hashCode())).setText("Call back on Monday");
        form.findViewById(R.id.btnSave).performClick();
        await(form::isFinishing);
        handBack(form);
        // The card is searched for again on each poll, because the list is rebuilt after the
        // result and the old card view may no longer be in it.
        await(() -> cardView("Quick note") != null && texts(cardView("Quick note")).toString().contains("Submitted"));
        assertTrue(fetch("/v17/org/101/submissions").contains("Call back on Monday"));
    }

    @Test
    public void backAndCancelAskFirst() throws Exception {
        InteractionActivity form = open("Site visit").get();
        Button cancel = (Button) form.findViewById(R.id.btnCancel);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        // Cancel does not close the form; it shows a confirmation dialog whose message is checked
        // next.
        cancel.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(form.getString(R.string.areYouSureGoBack), shadowOf(dialog).getMessage().toString());
        // The negative button dismisses the dialog and keeps the form open.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(form.isFinishing());
        form.onBackPressed();
        // Back asks the same question, and the positive answer finishes the screen.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(form.isFinishing());
    }

    @Test
    public void uploadsFilesPicturesAndRichTextImages() throws Exception {
        // Grants the permissions that the shadow application checks; the photo widget still starts
        // its own permission screen, which is answered below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers the png extension so that type lookups on the picked files give image/png.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File picture = new File(dir, "roof.png");
        // A real PNG from the app's resources is copied, so the pictures decode as images; a
        // second copy and a text file follow.
        FileUtils.copyFile(new File("src/main/res/drawable/button_primary.png"), picture);
        FileUtils.copyFile(picture, new File(dir, "wall.png"));
        FileUtils.writeStringToFile(new File(dir, "plan.txt"), "Ground floor", "UTF-8");

        // a file and a rich text with a picture in it
        final InteractionActivity form = open("More forms", "Site inspection").get();
        ((UploadFileWidget) form.findViewById("documents".hashCode())).uploadButton.performClick();
        // The upload button starts a file picker for a result; the file's Uri is handed back as
        // the picked data.
        ShadowActivity.IntentForResult picker = shadowOf(form).getNextStartedActivityForResult();
        shadowOf(form).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(dir, "plan.txt"))));
        await(() -> texts(form.findViewById("documents".hashCode())).toString().contains("plan.txt"));
        ((RTEditText) form.findViewById("report".hashCode())).setRichTextEditing(true, "<p>Roof <img src=\"" + picture + "\"></p>");
        form.findViewById(R.id.btnSave).performClick();
        await(form::isFinishing);
        String stored = fetch("/v17/org/101/submissions");
        // The stored report links to the uploaded copy under URL_HOST + "/files/" and no longer
        // holds the local path.
        assertTrue(stored, stored.contains("plan.txt") && stored.contains(Constants.URL_HOST + "/files/"));
        assertFalse(stored, stored.contains(picture.getPath()));

        // two pictures from the gallery, each sent with the form
        final InteractionActivity photos = open("Site inspection").get();
        photos.findViewById("photo".hashCode()).performClick();
        // The photo widget first starts a permission screen; its result extras carry the grant
        // flag, the MIME type and the field id.
        ShadowActivity.IntentForResult permission = shadowOf(photos).getNextStartedActivityForResult();
        Intent granted = new Intent().putExtra("result", true).putExtra("type", "image/*").putExtra("id", "photo");
        shadowOf(photos).receiveResult(permission.intent, Activity.RESULT_OK, granted);
        ShadowActivity.IntentForResult gallery = shadowOf(photos).getNextStartedActivityForResult();
        // Two Uris in one ClipData stand for a multi-pick from the gallery.
        ClipData pictures = ClipData.newRawUri("pictures", Uri.fromFile(picture));
        pictures.addItem(new ClipData.Item(Uri.fromFile(new File(dir, "wall.png"))));
        Intent picked = new Intent();
        picked.setClipData(pictures);
        shadowOf(photos).receiveResult(gallery.intent, Activity.RESULT_OK, picked);
        // Confirms the dialog that follows the pick, which applies the picked pictures to the
        // form.
        answer(DialogInterface.BUTTON_POSITIVE);
        // Splitting on the form title gives one more piece than the number of occurrences, so only
        // differences from this baseline are compared; the absolute count does not matter.
        int before = stored.split("Site inspection").length;
        photos.findViewById(R.id.btnSave).performClick();
        // The progress text is shown right after the tap, before the screen finishes: the first of
        // the two images is uploading.
        assertTrue(texts(photos.findViewById(R.id.wrapper_scroll_view)).toString().contains("Uploading 1 of 2 images"));
        await(photos::isFinishing);
        // Each of the two gallery pictures is sent as a submission of its own, which adds two to
        // the count.
        assertEquals(before + 2, fetch("/v17/org/101/submissions").split("Site inspection").length);

        // one picture from the gallery, cropped and compressed
        final InteractionActivity photo = open("Site inspection").get();
        photo.findViewById("photo".hashCode()).performClick();
        shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivityForResult().intent, Activity.RESULT_OK, granted);
        shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // After a single pick, the form starts a crop screen; it is built for real, and its done
        // button produces the result that is handed back.
        ShadowActivity.IntentForResult crop = shadowOf(photo).getNextStartedActivityForResult();
        CropImageActivity cropScreen = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        cropScreen.findViewById(R.id.crop_done).performClick();
        shadowOf(photo).receiveResult(crop.intent, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
        answer(DialogInterface.BUTTON_POSITIVE);
        // Once the cropped picture is accepted, the field's label gets the tick string appended.
        assertTrue(texts(photo.findViewById(R.id.wrapper_scroll_view)).contains("Add a photo " + photo.getString(R.string.tick)));
        photo.findViewById(R.id.btnSave).performClick();
        await(photo::isFinishing);
        // One more submission than after the two-picture save, so the count reaches three above
        // the baseline.
        assertEquals(before + 3, fetch("/v17/org/101/submissions").split("Site inspection").length);
    }

    /** Taps the card (on the dashboard, or on the page that the first card opens) and builds the form screen that it starts. */
    private ActivityController<InteractionActivity> open(String... cards) throws Exception {
        for (final String card : cards) {
            // Cards may appear only after asynchronous loading, so each one is awaited before it
            // is tapped.
            await(() -> cardView(card) != null);
            cardView(card).performClick();
        }
        // Recorded for handBack and for tests that rebuild the same form; it is the last
        // start-for-result that main made.
        opened = shadowOf(main).getNextStartedActivityForResult();
        return Robolectric.buildActivity(InteractionActivity.class, opened.intent).setup();
    }

    /** Hands the form screen's result to MainActivity, as the platform does when it finishes. */
    private void handBack(Activity form) {
        // Guards against handing back the result of a screen that is still open.
        assertTrue(form.isFinishing());
        // Delivers against the recorded intent, so MainActivity matches it to the request it
        // started.
        shadowOf(main).receiveResult(opened.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }

    private View cardView(String title) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.cards_recycler_view);
        // The list is laid out 1080 by 8000 so that the RecyclerView creates a child for every
        // card; only laid-out children can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // The title must equal the card's title view exactly; if no card matches, the method
            // returns null, which the awaits rely on.
            if (title.equals(((TextView) list.getChildAt(i).findViewById(R.id.txtCardTitle)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Pre-order walk: the root comes first, then each child's subtree in child order.
     */
    private static List<View> views(View view) {
        List<View> views = new ArrayList<>();
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views.addAll(views(((ViewGroup) view).getChildAt(i)));
            }
        }
        return views;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only visible TextViews are taken, but a ViewGroup's children are searched whatever its
        // own visibility is.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Taps a button of the dialog on screen. */
    private static void answer(int button) {
        // Taps a button of the most recent dialog, then idles so that the click's posted work
        // runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the stub server answers the signed-in user at that path. */
    private String fetch(String path) throws Exception {
        // A GET with no body; keepAnswer clears answer first, so the await below waits for this
        // reply.
        TwigmeAPI.fetch(main, Constants.URL_HOST + path, "GET", null, false, keepAnswer());
        await(() -> answer != null);
        return answer;
    }

    private TwigmeAPI.IAPICallback keepAnswer() {
        // Cleared before each request, so that a stale answer never satisfies a wait.
        answer = null;
        return new TwigmeAPI.IAPICallback() {
            @Override
            public void success(TwigmeAPI.CallResult result) {
                answer = result.getResponseText();
            }

            @Override
            public void failure(TwigmeAPI.CallResult result) {
                // A failure also sets answer, so waits end on errors as well, and the assertion
                // then shows the message.
                answer = "failed: " + result.getFailureMessage();
            }
        };
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Up to 2000 rounds of 10 ms, about 20 seconds, idling the main looper after each sleep so
        // that callbacks get delivered.
        for (int i = 0; i < 2000 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks once more after the loop, so a timeout fails the test instead of passing
        // silently.
        assertTrue(condition.call());
    }
}
