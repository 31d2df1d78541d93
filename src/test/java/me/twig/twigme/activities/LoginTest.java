/*
 * Tests the sign-in path under Robolectric against the stub server. The login screen starts the
 * Google login screen, whose account-picker result starts login work that ends by starting either
 * MainActivity with the dashboard or the authentication screen again. Activities started through
 * the application are read from the shadow application, and awaitStart polls for the expected one
 * while idling the main looper.
 */
package me.twig.twigme.activities;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import me.twig.stubserver.StubServer;
import me.twig.twigme.R;
import me.twig.twigme.util.StoredData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Shared context for reading stored data and the activities started through the application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void pickedAccountLogsInToDashboard() throws Exception {
        pickAccount("asha@twigdemo.example");
        // The dashboard reaches MainActivity in the extra that it reads at start.
        String dashboard = awaitStart(MainActivity.class).getStringExtra("dashboard_response_in_login");
        assertTrue(dashboard.contains("\"title\":\"Site visit\""));
        // The stored "uname" is what the splash screen later routes on.
        assertEquals("asha@twigdemo.example", StoredData.get(app, "uname"));
    }

    @Test
    public void inactiveUserGetsActivationLink() throws Exception {
        // The count is taken first, so the test does not depend on links sent by earlier runs.
        int sent = StubServer.activationLinksSent("ravi@twigdemo.example");
        pickAccount("ravi@twigdemo.example");
        // An inactive user is sent back to the authentication screen instead of the dashboard.
        awaitStart(AuthenticationActivity.class);
        assertEquals(sent + 1, StubServer.activationLinksSent("ravi@twigdemo.example"));
    }

    @Test
    public void splashRoutesStoredAndNewUsers() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // With no stored "uname", the splash screen goes to authentication; once one is stored, it
        // goes to the Google login with the autologin extra set to 1.
        assertEquals(AuthenticationActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        StoredData.set(app, "uname", "asha@twigdemo.example");
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginGoogleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("autologin", 0));
    }

    /** From the login screen to the account picker, which hands back the account. */
    private void pickAccount(String account) {
        AuthenticationActivity login = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        login.findViewById(R.id.btnSignInGoogle).performClick();
        // Built from the intent that the sign-in button started, so it receives the same extras.
        Activity google = Robolectric.buildActivity(LoginGoogleActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult picker = shadowOf(google).getNextStartedActivityForResult();
        // The picker's result names the account under KEY_ACCOUNT_NAME, which starts the login.
        shadowOf(google).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
    }

    /** Idles the main looper while the background work runs, until the screen is started. */
    private Intent awaitStart(Class<?> screen) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about 10 seconds, idling first so that posted results can
        // start the screen.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            // Each round consumes one started intent; intents for other screens are skipped.
            if (next != null && new ComponentName(app, screen).equals(next.getComponent())) {
                return next;
            }
            Thread.sleep(50);
        }
        fail(screen.getSimpleName() + " not started");
        // Never reached after fail(), but the method still needs a return value.
        return null;
    }
}
