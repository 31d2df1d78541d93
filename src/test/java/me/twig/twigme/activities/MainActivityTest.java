/*
 * Checks the dashboard that MainActivity builds from a login answer, and the page that a card
 * action leads to. The test signs in and posts one submission to the stub server so that there is
 * something to list. It then builds MainActivity with the dashboard text as an extra, taps the
 * first action of the third card and polls until the list is replaced.
 */
package me.twig.twigme.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import me.twig.stubserver.StubServer;
import me.twig.twigme.R;
import me.twig.twigme.api.Constants;
import me.twig.twigme.api.TwigmeAPI;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String ASHA = "asha@twigdemo.example";
    /**
     * Response of the latest request; keepAnswer clears it before each call so that awaitAnswer
     * waits for the new reply.
     */
    private String answer;

    @Test
    public void showsTheDashboardAndThePageThatACardActionPointsTo() throws Exception {
        StubServer.start();
        TwigmeAPI.loginGoogle(Robolectric.buildActivity(Activity.class).setup().get(), ASHA, "token-" + ASHA, keepAnswer());
        String dashboard = awaitAnswer();
        // Posting a submission with a customer field gives the submissions page a card whose
        // values can be checked.
        TwigmeAPI.fetch(RuntimeEnvironment.getApplication(), Constants.URL_HOST + "/v17/org/101/forms/1/submit", "POST", "{\"customer\":\"Acme\"}", false, keepAnswer());
        awaitAnswer();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("dashboard_response_in_login", dashboard);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Only the first three titles are compared, because more cards may follow them.
        assertEquals(Arrays.asList("Site visit", "Expense claim", "My submissions"), titles(activity).subList(0, 3));

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.cards_recycler_view);
        ((ViewGroup) list.getChildAt(2).findViewById(R.id.layCardActions)).getChildAt(0).performClick();
        // Polls up to 2000 times at 10 ms while the old card is still listed.
        for (int i = 0; i < 2000 && titles(activity).contains("My submissions"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Comparing as a set ignores order and repeats: every visible title must be Site visit.
        assertEquals(Collections.singleton("Site visit"), new HashSet<>(titles(activity)));

        // the newest submission's form card lists its values, hidden at first; a tap on its title shows them
        View card = ((RecyclerView) activity.findViewById(R.id.cards_recycler_view)).getChildAt(0);
        ViewGroup values = (ViewGroup) card.findViewById(R.id.layCardFormValues);
        // The values start hidden, and tapping the title makes them visible.
        assertEquals(View.GONE, values.getVisibility());
        card.findViewById(R.id.txtCardTitle).performClick();
        assertEquals(View.VISIBLE, values.getVisibility());
        // Each value is shown as its field label, a colon and the value.
        assertEquals("Customer: Acme", ((TextView) values.getChildAt(0)).getText().toString());
    }

    /** The titles shown in the list, after laying it out. */
    private static List<String> titles(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.cards_recycler_view);
        // Lays the list out at 1080 by 1920 so that the RecyclerView creates children; only cards
        // that fit are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.txtCardTitle);
            // Cards whose title view is hidden add nothing to the list.
            if (title.getVisibility() == View.VISIBLE) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    private TwigmeAPI.IAPICallback keepAnswer() {
        answer = null;
        return new TwigmeAPI.IAPICallback() {
            @Override
            public void success(TwigmeAPI.CallResult result) {
                answer = result.getResponseText();
            }

            @Override
            public void failure(TwigmeAPI.CallResult result) {
                answer = "failed: " + result.getFailureMessage();
            }
        };
    }

    private String awaitAnswer() throws InterruptedException {
        // Returns whatever answer holds after the loop, which is null if no reply arrived within
        // about 20 seconds.
        for (int i = 0; i < 2000 && answer == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer;
    }
}
