/*
 * Feeds push messages straight into TwigMeGcmListenerService.onMessageReceived and checks the
 * posted notifications and the local databases. signIn writes the user name, token and business
 * list to StoredData and selects the business before creating the service, so pushes are handled
 * for a signed-in user. Chat payloads with id 1 are expected as summary notification 1, which
 * opens ContactActivity. Business payloads with id 2 are expected as notification 2, which opens
 * MainActivity at the payload url. Other tests cover repeats, an open chat room, the mute and
 * time-window preferences, and a new push token reaching StubServer through
 * RegistrationIntentService.
 */
package me.twig.twigme.gcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import me.twig.stubserver.StubServer;
import me.twig.twigme.R;
import me.twig.twigme.activities.ContactActivity;
import me.twig.twigme.activities.MainActivity;
import me.twig.twigme.activities.MessageActivity;
import me.twig.twigme.api.Constants;
import me.twig.twigme.helpers.MessageDatabaseHelper;
import me.twig.twigme.helpers.NotificationDatabaseHelper;
import me.twig.twigme.util.StoredData;
import me.twig.twigme.util.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TwigMeGcmListenerServiceTest {

    /**
     * Signed-in account; chat payloads come from another sender, and unread messages are counted
     * for this account.
     */
    private static final String ASHA = "asha@twigdemo.example";
    private final Application app = RuntimeEnvironment.getApplication();
    private TwigMeGcmListenerService service;
    private NotificationManager manager;
    /**
     * Shadow of manager, used to read posted notifications by id; cancelAll on manager clears what
     * it holds.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void signIn() throws Exception {
        StubServer.start();
        StoredData.set(app, "uname", ASHA);
        StoredData.set(app, "token", "token-" + ASHA);
        // The single business has the same id and domain given to setBusinessId; a business push
        // naming any other domain is dropped, as a later test checks.
        StoredData.set(app, "businessList", "[{\"businessName\":\"Twig Demo\",\"businessTagID\":\"101\",\"businessDomain\":\"twigdemo\"}]");
        Utils.setBusinessId("101", "twigdemo");
        // create runs the service's onCreate; messages are then delivered by direct calls rather
        // than through Firebase.
        service = Robolectric.buildService(TwigMeGcmListenerService.class).create().get();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(manager);
    }

    @Test
    public void chatMessageIsStoredOnceAndNotifiedAndItsRepeatIsNot() {
        push(chat("m1", "Hello"));
        Notification summary = notifications.getNotification(1);
        // Chats are grouped under notification 1 as a summary whose lines read sender name, colon,
        // text.
        assertEquals("Ravi: Hello", summary.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)[0].toString());
        assertEquals(ContactActivity.class.getName(), shadowOf(summary.contentIntent).getSavedIntent().getComponent().getClassName());
        // The notification's channel must exist on the manager, since notifications on API 26 and
        // later need one.
        assertNotNull(manager.getNotificationChannel(summary.getChannelId()));

        // The shade is cleared so the repeat is seen on its own: the same messageid is neither
        // notified again nor stored twice, leaving one unread message.
        manager.cancelAll();
        push(chat("m1", "Hello"));
        assertNull(notifications.getNotification(1));
        assertEquals(1, unreadMessages());
    }

    @Test
    public void openChatRoomShowsItsMessagesAndGetsTheNextOneInsteadOfANotification() {
        push(chat("m1", "Hello"));
        // ContactActivity is started with the exact intent the notification would fire.
        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class, shadowOf(notifications.getNotification(1).contentIntent).getSavedIntent()).setup().get();
        ListView rooms = (ListView) contacts.findViewById(R.id.listChatRooms);
        // Each room row is a map whose unread entry gives the count and the latest text.
        assertEquals("1 unread: Hello", ((Map<?, ?>) rooms.getItemAtPosition(0)).get("unread"));
        rooms.performItemClick(null, 0, 0);
        // Clicking the room starts MessageActivity; building it from the recorded intent shows the
        // room and marks its messages read.
        MessageActivity chat = Robolectric.buildActivity(MessageActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(0, unreadMessages());

        manager.cancelAll();
        // While that room is showing, the next message goes into its list instead of the shade.
        push(chat("m2", "Are you there?"));
        ListView messages = (ListView) chat.findViewById(R.id.listMessages);
        assertEquals(2, messages.getCount());
        assertEquals("Are you there?", messages.getItemAtPosition(1));
        assertNull(notifications.getNotification(1));
    }

    @Test
    public void businessMessageForTheUsersBusinessOpensItsPageAndOneForAnotherIsDropped() throws Exception {
        // Unread notifications are taken as a baseline and checked relative to it rather than to
        // zero.
        int stored = unreadNotifications();
        push(business("twigdemo", "New task"));
        assertEquals(stored + 1, unreadNotifications());
        Intent tap = shadowOf(notifications.getNotification(2).contentIntent).getSavedIntent();
        // The tap intent carries the payload url in its url extra.
        assertEquals(Constants.URL_HOST + "/v17/org/101/dashboard", tap.getStringExtra("url"));
        MainActivity page = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        RecyclerView cards = (RecyclerView) page.findViewById(R.id.cards_recycler_view);
        // Polls for up to about 20 seconds until MainActivity has loaded its cards from that url.
        for (int i = 0; i < 2000 && (cards == null || cards.getAdapter() == null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            cards = (RecyclerView) page.findViewById(R.id.cards_recycler_view);
        }
        assertTrue(cards.getAdapter().getItemCount() > 0);
        // the tapped notification is read
        assertEquals(stored, unreadNotifications());

        manager.cancelAll();
        push(business("otherbiz", "Not ours"));
        // A push for another domain is neither stored nor notified.
        assertEquals(stored, unreadNotifications());
        assertNull(notifications.getNotification(2));
    }

    @Test
    public void quietHoursAndMutedSettingsKeepTheNotificationBack() {
        // commit writes synchronously, so the next push already sees the setting.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("muteNotificationAll", true).commit();
        push(chat("m1", "Hello"));
        push(business("twigdemo", "Muted"));
        assertEquals(Collections.emptyList(), notifications.getAllNotifications());

        long hour = 3600000;
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        // The window runs from one hour to two hours after now in HH:mm, so the current time lies
        // outside it and notifications are held back.
        String window = format.format(new Date(System.currentTimeMillis() + hour)) + "-" + format.format(new Date(System.currentTimeMillis() + 2 * hour));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("muteNotificationAll", false)
                .putBoolean("showNotificationInBetweenTimeOnly", true).putString("show_notification_in_between_time", window).commit();
        push(chat("m2", "Late"));
        push(business("twigdemo", "Late"));
        // Both kinds of push are held back under both settings, so nothing is posted at all.
        assertEquals(Collections.emptyList(), notifications.getAllNotifications());
    }

    @Test
    public void newTokenReachesTheServer() throws Exception {
        // onNewToken starts RegistrationIntentService rather than sending the token itself, so the
        // test builds that service from the recorded intent and runs one command.
        service.onNewToken("push-token-1");
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(RegistrationIntentService.class, started).create().startCommand(0, 1);
        // Polls StubServer for up to about 20 seconds until it holds a push token for the account.
        for (int i = 0; i < 2000 && StubServer.pushToken(ASHA) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("push-token-1", StubServer.pushToken(ASHA));
    }

    private void push(String message) {
        // The JSON goes under the message key of the RemoteMessage data, and the looper is idled
        // so work the service posted has run.
        service.onMessageReceived(new RemoteMessage("test", Collections.singletonMap("message", message)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String chat(String messageId, String text) {
        // Chat payloads use id 1, and only messageid and the text vary; reusing a messageid is how
        // a repeat is made.
        return "{\"id\":1,\"msg\":{\"emailfrom\":\"ravi@twigdemo.example\",\"name\":\"Ravi\",\"ppurl\":\"\",\"chatroomname\":\"Ravi\","
                + "\"ts\":\"2024-05-01 10:00:00\",\"messageid\":\"" + messageId + "\",\"msg\":\"" + text + "\"}}";
    }

    private static String business(String domain, String title) {
        // Business payloads use id 2 and always point at business 101's dashboard url; only the
        // domain and the title vary.
        return "{\"id\":2,\"msg\":{\"title\":\"" + title + "\",\"msg\":\"A task was assigned to you\",\"img\":\"null\",\"url\":\""
                + Constants.URL_HOST + "/v17/org/101/dashboard\",\"method\":\"GET\",\"jsondata\":\"{}\",\"timestamp\":1714557600000,"
                + "\"businessDomain\":\"" + domain + "\",\"orgZviceID\":\"101\"}}";
    }

    private int unreadMessages() {
        // Each count opens the database, reads the unread rows and closes it again, so it sees
        // what the service has written.
        MessageDatabaseHelper mdbh = new MessageDatabaseHelper(app).open();
        int unread = mdbh.getUnreadMessageList(ASHA).size();
        mdbh.close();
        return unread;
    }

    private int unreadNotifications() {
        NotificationDatabaseHelper ndb = new NotificationDatabaseHelper(app).open();
        int unread = ndb.getUnreadNotificationList().size();
        ndb.close();
        return unread;
    }
}
