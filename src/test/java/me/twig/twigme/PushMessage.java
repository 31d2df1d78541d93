/*
 * Works as a delivery tool rather than an assertion: starts the stub server, optionally signs in,
 * feeds one message straight to TwigMeGcmListenerService.onMessageReceived, and then reads back
 * whatever the shadow NotificationManager holds. Order matters: sign-in finishes before delivery
 * so the stored account is in place, the main looper is drained after delivery so work posted
 * there runs before notifications are read, and the stub server is stopped last.
 */
package me.twig.twigme;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import me.twig.stubserver.StubServer;
import me.twig.twigme.activities.LoginGoogleActivity;
import me.twig.twigme.activities.MainActivity;
import me.twig.twigme.gcm.TwigMeGcmListenerService;
import me.twig.twigme.util.StoredData;

import static org.robolectric.Shadows.shadowOf;

/**
 * How a push is delivered here (README, "Push messages"): Robolectric hosts the app, and this hands
 * the push listener a RemoteMessage whose data holds -Dmessage=JSON under "message", as the
 * messaging host would. With -Daccount=NAME, NAME signs in first through auto-login, so that a
 * business message for its business is kept. Prints each notification raised and what a tap on it
 * opens.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessage {

    /**
     * Used when no -Dmessage is given: a chat message whose sender fields sit in the nested "msg"
     * object.
     */
    private static final String EXAMPLE = "{\"id\":1,\"msg\":{\"emailfrom\":\"ravi@twigdemo.example\",\"name\":\"Ravi\",\"ppurl\":\"\","
            + "\"chatroomname\":\"Ravi\",\"ts\":\"2024-05-01 10:00:00\",\"messageid\":\"1\",\"msg\":\"Hello\"}}";

    @Test
    public void deliver() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        String account = System.getProperty("account");
        if (account != null && !account.isEmpty()) {
            // The account name is stored before the login screen starts, so that its autologin
            // extra of 1 has a user to sign in.
            StoredData.set(app, "uname", account);
            Robolectric.buildActivity(LoginGoogleActivity.class, new Intent(app, LoginGoogleActivity.class).putExtra("autologin", 1)).setup();
            Intent next = null;
            // The loop polls for up to 400 rounds of about 50 ms each, roughly 20 seconds plus
            // idle time, and stops once MainActivity is started. Each round drains the main looper
            // so stub-server replies can move the login on. getNextStartedActivity pops one intent
            // per round, so the other screens started along the way are passed over.
            for (int i = 0; i < 400 && (next == null || !next.getComponent().getClassName().equals(MainActivity.class.getName())); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(app).getNextStartedActivity();
                Thread.sleep(50);
            }
            System.out.println("Signed in: " + (next != null));
        }
        String message = System.getProperty("message", EXAMPLE);
        // create runs the service's onCreate, so the listener is set up as the system would set it
        // up before a message arrives.
        TwigMeGcmListenerService service = Robolectric.buildService(TwigMeGcmListenerService.class).create().get();
        service.onMessageReceived(new RemoteMessage("PushMessage", Collections.singletonMap("message", message)));
        shadowOf(Looper.getMainLooper()).idle();

        List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        System.out.println("Notifications: " + notifications.size());
        for (Notification notification : notifications) {
            System.out.println("Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            // Only inbox-style notifications carry these lines; for the others the array is null,
            // and the loop condition skips it.
            CharSequence[] lines = notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
            for (int i = 0; lines != null && i < lines.length; i++) {
                System.out.println("  " + lines[i]);
            }
            // The shadow returns the intent that the notification's tap PendingIntent wraps; its
            // target class and any "url" extra show where a tap leads.
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            System.out.println("  tap opens " + tap.getComponent().getShortClassName() + (tap.hasExtra("url") ? " on " + tap.getStringExtra("url") : ""));
        }
        StubServer.stop();
    }
}
