/*
 * Exercises TwigmeAPI's failure paths against a StubServer that is started before each test. It
 * sends a Google sign-in with a wrong token, an asynchronous fetch to a port where no server
 * answers, and the synchronous fetch to that same address. Answer collects whatever the
 * asynchronous calls hand their callbacks and polls the main looper until one of them arrives.
 */
package me.twig.twigme.api;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.twig.stubserver.StubServer;
import me.twig.twigme.helpers.APILocalHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TwigmeAPITest {

    private static final String ASHA = "asha@twigdemo.example";
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void serverErrorsAndNoServerFail() throws Exception {
        Answer badToken = new Answer();
        // The sign-in call takes an Activity, so a throwaway one is built and set up only to pass
        // in.
        TwigmeAPI.loginGoogle(Robolectric.buildActivity(Activity.class).setup().get(), ASHA, "wrong", badToken);
        assertEquals(Constants.INVALID_LOGIN_TOKEN_ERROR_CODE, badToken.await().failure.getErrorCode());
        assertEquals("Sign-in failed for " + ASHA, badToken.failure.getFailureMessage());

        Answer noServer = new Answer();
        // Port 1 on localhost gets no answer, and the test expects that to be reported under
        // CONNECTION_TIMEOUT_ERROR_CODE with a non-null message.
        TwigmeAPI.fetch(context, "http://localhost:1/v17/none", "GET", null, false, noServer);
        assertEquals(TwigmeAPI.CONNECTION_TIMEOUT_ERROR_CODE, noServer.await().failure.getErrorCode());
        assertNotNull(noServer.failure.getFailureMessage());
        // The synchronous variant reports the same unreachable server by returning null instead of
        // calling back.
        assertNull(new TwigmeAPI().fetchSynchronously(context, 1L, "http://localhost:1/v17/none", "GET", null, true, new APILocalHelper(), false));
    }

    /** Keeps what a call hands its callback, once the main looper has run it. */
    private static class Answer implements TwigmeAPI.IAPICallback {
        TwigmeAPI.CallResult success;
        TwigmeAPI.CallResult failure;

        @Override
        public void success(TwigmeAPI.CallResult result) {
            success = result;
        }

        @Override
        public void failure(TwigmeAPI.CallResult result) {
            failure = result;
        }

        /**
         * Runs up to 500 rounds of a 10 ms sleep followed by idling the main looper, so it gives
         * up after at least 5 seconds. It returns this either way, so a caller reading failure
         * after a timeout gets a NullPointerException rather than an assertion message.
         */
        Answer await() throws InterruptedException {
            for (int i = 0; i < 500 && success == null && failure == null; i++) {
                Thread.sleep(10);
                // Idling runs whatever has been posted to the main looper since the last round,
                // which is where the callbacks are expected to land.
                shadowOf(Looper.getMainLooper()).idle();
            }
            return this;
        }
    }
}
