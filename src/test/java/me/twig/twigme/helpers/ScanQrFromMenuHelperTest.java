/*
 * Drives the main screen's scan menu item end to end against the stub server. It logs in through
 * TwigmeAPI to get a dashboard response, starts MainActivity with that response, then feeds two
 * codes through the scan screen by hand. A known code must bring the activity to a form search URL
 * whose first card is titled Warehouse. An unknown code must show the not-registered toast and
 * start InteractionActivity for a result. Every wait polls the main looper in 10 ms steps, up to
 * 2000 times.
 */
package me.twig.twigme.helpers;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import me.twig.stubserver.StubServer;
import me.twig.twigme.R;
import me.twig.twigme.activities.InteractionActivity;
import me.twig.twigme.activities.MainActivity;
import me.twig.twigme.activities.ScanQRIdentityActivity;
import me.twig.twigme.api.Constants;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.util.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanQrFromMenuHelperTest {

    private static final String ASHA = "asha@twigdemo.example";
    /**
     * The login callback sets this on success or on failure, so the wait on it ends either way. It
     * is then handed to MainActivity as its login extra.
     */
    private String dashboard;

    @Test
    public void aScannedCodeOpensItsRecordOrTheAddNewForm() throws Exception {
        // Started before any API call, so the login and every later page load have a server to
        // answer them.
        StubServer.start();
        // The business that the login screen picks.
        Utils.setBusinessId("101", "twigdemo");
        // A throwaway plain Activity serves only as the context for the login call.
        TwigmeAPI.loginGoogle(Robolectric.buildActivity(Activity.class).setup().get(), ASHA, "token-" + ASHA, new TwigmeAPI.IAPICallback() {
            @Override
            public void success(TwigmeAPI.CallResult result) {
                dashboard = result.getResponseText();
            }

            @Override
            public void failure(TwigmeAPI.CallResult result) {
                dashboard = "failed: " + result.getFailureMessage();
            }
        });
        // With a null activity the URL argument is not used: the loop waits only for dashboard to
        // be set, and no URL is asserted.
        await(Constants.DASHBOARD_URL, null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("dashboard_response_in_login", dashboard);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        scan(activity, "AS-1001");
        // The asset's Location links it to the site form's record.
        await(Constants.URL_HOST + "/v17/org/101/forms/32/search/isWorkFlowTasksFormSubmissionFromAppView=true", activity);
        assertEquals("Warehouse", firstTitle(activity));

        // The second scan runs on the same activity after going back, and scan checks again that
        // the toolbar shows the scan item.
        activity.onBackPressed();
        scan(activity, "AS-9999");
        // scan already took the scan screen's intent off the queue with getNext, so this peek sees
        // only a new start. The loop gives up after 2000 × 10 ms, about 20 s.
        for (int i = 0; i < 2000 && shadowOf(activity).peekNextStartedActivityForResult() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(activity.getString(R.string.qrCodeNotRegisteredYet), ShadowToast.getTextOfLatestToast());
        // The add-new form opens on the form screen.
        assertEquals(InteractionActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** The page menu's scan item, the code typed on the scan screen, and its result handed back. */
    private static void scan(MainActivity activity, String code) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // Fails early if the toolbar hides the scan item, rather than at the intent read below.
        assertTrue(toolbar.getMenu().findItem(R.id.action_scan_qr).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.action_scan_qr, 0);
        // getNext removes the started intent from the shadow's queue, so later peeks in the test
        // see only activities started after this one.
        Intent scanIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Robolectric does not run the started activity, so the scan screen is built by hand from
        // the captured intent.
        ScanQRIdentityActivity scanActivity = Robolectric.buildActivity(ScanQRIdentityActivity.class, scanIntent).setup().get();
        ((EditText) scanActivity.findViewById(R.id.edtScannedCode)).setText(code);
        scanActivity.findViewById(R.id.btnScanDone).performClick();
        // The result code and data that the scan screen set on done are delivered to MainActivity
        // as if the scan screen had finished. The original request intent is passed so the result
        // can be matched to that request.
        shadowOf(activity).receiveResult(scanIntent, shadowOf(scanActivity).getResultCode(), shadowOf(scanActivity).getResultIntent());
    }

    /**
     * Idles the main looper on each of up to 2000 polls, 10 ms apart, so that posted responses get
     * handled. With an activity it waits for getCurrentUrl to equal url and then asserts it, so a
     * timeout fails here rather than silently.
     */
    private void await(String url, MainActivity activity) throws InterruptedException {
        for (int i = 0; i < 2000 && (activity == null ? dashboard == null : !url.equals(activity.getCurrentUrl())); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (activity != null) {
            assertEquals(url, activity.getCurrentUrl());
        }
    }

    /**
     * The list has no real size under the test runner, so it is measured and laid out at 1080 ×
     * 1920 by hand. Without this it would have no child views to read a title from.
     */
    private static String firstTitle(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.cards_recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return ((TextView) list.getChildAt(0).findViewById(R.id.txtCardTitle)).getText().toString();
    }
}
