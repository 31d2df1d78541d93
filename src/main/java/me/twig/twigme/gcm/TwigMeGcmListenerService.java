/*
 * Receives Firebase Cloud Messaging pushes, reads the JSON in the data payload's "message" entry,
 * and sends it down one of two paths based on its numeric id. The chat path saves the message in
 * the local message database, creating the contact and chatroom if the sender is new. It then
 * either broadcasts the message locally to an open chat screen or posts a grouped summary
 * notification of all unread messages. The general path keeps a notification only when its
 * business passes two checks: it equals the app's business id and it is in the stored business
 * list. It then saves it and posts an inbox-style or big-picture summary. Both posting paths obey
 * the same default-preference switches for mute, tone, vibration and an allowed time window, and
 * both read chat state that other screens write into the "CHATSTATE" and "CARDSCHATSTATE"
 * preference files.
 */
package me.twig.twigme.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.widget.RemoteViews;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import me.twig.twigme.R;
import me.twig.twigme.activities.ContactActivity;
import me.twig.twigme.activities.MainActivity;
import me.twig.twigme.activities.MessageActivity;
import me.twig.twigme.api.Constants;
import me.twig.twigme.helpers.MessageDatabaseHelper;
import me.twig.twigme.helpers.NotificationDatabaseHelper;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.MessageModel;
import me.twig.twigme.models.MyBusinessListModel;
import me.twig.twigme.models.NotificationModel;
import me.twig.twigme.models.UserModel;
import me.twig.twigme.util.StoredData;
import me.twig.twigme.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class TwigMeGcmListenerService extends FirebaseMessagingService {
    private static final String TAG = "TwigMe";
    private NotificationUtils notificationUtils;
    public MessageActivity messageActivity;
    public static int numNotifications = 0;

    /**
     * Hands a refreshed FCM token to the registration service.
     */
    @Override
    public void onNewToken(String token) {
        Log.e(TAG, "FCM TOKEN REFRESHED : " + token);

        // The token travels in the "token" extra, and the actual registration work runs inside
        // RegistrationIntentService.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        intent.putExtra("token",  token);
        startService(intent);
    }

    /**
     * Only the "message" entry of the data map is used; any notification payload is ignored, and
     * if that entry cannot be parsed the failure is caught and logged in handleMessage.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.e(TAG, "Push Notification From: " + message.getFrom());

        String messageBody = "";
        if (message != null && message.getData() != null && message.getData().size() > 0) {
            if (message.getData() != null) {
                messageBody = message.getData().get("message");
            }

            Log.e(TAG, "Message: " + messageBody);
            handleMessage(messageBody);
        } else {
            Log.e(TAG, "Either remote message is null or data is null or length"
                    + " of data is zero ");
        }
    }

    /**
     * Expects a JSON string such as {"id": Constants.NOTIFICATION_MESSAGE, "msg": {...}}. The
     * nested "msg" object is turned back into a string, and the chosen handler parses it again.
     * Unknown ids are ignored. A missing "id" or "msg" throws a JSONException, which is logged
     * here, so nothing is stored or shown.
     */
    public void handleMessage(String message) {
        int id = -1;
        String msg = "";

        try {
            JSONObject obj = new JSONObject(message);
            id = obj.getInt("id");

            switch (id) {
                case Constants.NOTIFICATION_MESSAGE:
                    msg = obj.getJSONObject("msg").toString();
                    sendMessageNotification(msg);
                    break;
                case Constants.NOTIFICATION_GENERAL:
                    msg = obj.getJSONObject("msg").toString();
                    sendGeneralNotification(msg);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "JSON exception" + e.getMessage());
        }
    }

    // Stores an incoming chat message, then hands it to the open chat or shows a notification
    private void sendMessageNotification(String msg) {
        // The helper is opened once for the whole store step and closed in the finally block, so
        // it is also released when the duplicate checks return early.
        MessageDatabaseHelper mdbh = new MessageDatabaseHelper(this);
        mdbh.open();

        Date nowTime = new Date();
        Date entityTime = new Date();
        // Snapshot of the open chat screen's state: chat_state is "active" or the default
        // "nonactive", room_name is that screen's room, and emailfrom is the peer it shows. Later
        // routing compares the incoming sender against this snapshot.
        SharedPreferences sharedPrefChatState = this.getSharedPreferences("CHATSTATE", Context.MODE_PRIVATE);
        String chatState = sharedPrefChatState.getString("chat_state", "nonactive");
        String chatRoomName = sharedPrefChatState.getString("room_name", null);
        String openChatEmailFrom = sharedPrefChatState.getString("emailfrom", null);
        String emailTo = null;
        String emailFrom = null;
        String ppurl = null;
        String name = null;
        // Stays 0 if parsing fails before the contact lookup, and that value then appears in the
        // broadcast models below.
        long contact_id = 0;
        String message = null;
        String created_at = null;

        try {
            // Keys emailfrom, ts, name, ppurl, chatroomname, messageid and msg are required. The
            // first missing one throws, and the catch below skips storing. Routing after the
            // finally block still runs, using whatever fields were parsed up to that point.
            JSONObject msgjson = new JSONObject(msg);
            emailFrom = msgjson.getString("emailfrom");
            String mtime = msgjson.getString("ts");
            name = msgjson.getString("name");
            ppurl = msgjson.getString("ppurl");
            String chatroomname = msgjson.getString("chatroomname");
            String messageid = msgjson.getString("messageid");

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd hh:mm a", Locale.getDefault());
            // This parser uses the device's default time zone. ts is expected in "yyyy-MM-dd
            // HH:mm:ss" form as a UTC time.
            SimpleDateFormat dateFormatLocal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            try {
                // The first parse only accepts ts in the expected form. If it throws, the
                // UTC-to-local conversion is skipped and created_at stays null, so the broadcast
                // models carry no creation time.
                entityTime = dateFormatLocal.parse(mtime);
                // created_at is the local-time string shown by receivers. The stored message still
                // uses the raw UTC mtime.
                created_at = Utils.convertUTCTimeToLocalTime("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss", mtime);

                try {
                    entityTime = dateFormatLocal.parse(created_at);
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }
            } catch (ParseException ex) {
                ex.printStackTrace();
            }

            // The message text goes through Utils.convertFromUTF8 before it is stored, compared
            // for duplicates or shown.
            message = Utils.convertFromUTF8(msgjson.getString("msg"));

            // The signed-in user's name is stored under "uname". Contacts are keyed by the pair
            // (emailTo, emailFrom), and get_contact_id returns -1 when the pair is unknown.
            emailTo = StoredData.get(this, "uname");

            contact_id = mdbh.get_contact_id(emailTo, emailFrom);
            String contacName = mdbh.get_contact_name(emailTo, emailFrom);

            if (contact_id != -1) {
                // Refreshes the stored profile picture url on every message from a known contact.
                mdbh.updateContactPPUrl(ppurl, contact_id);

                // A redelivered push with the same message id, timestamp and text returns here,
                // before anything is stored, broadcast or notified.
                if (mdbh.checkEntryMessageFound(contact_id, messageid, mtime, message)) {
                    return;
                }

                // The message is filed under the open chat's room name only when three things
                // hold: the app is in the foreground, a chat is active, and its peer is this
                // sender (case-insensitive). In every other case it is filed under the contact's
                // stored name.
                if (NotificationUtils.isAppIsInBackground(getApplicationContext()) == false
                        && chatState.equals("active") && emailFrom.equalsIgnoreCase(openChatEmailFrom)) {
                    // Write to local database under the room of the open chat
                    mdbh.createEntryMessage(contact_id, message, mtime, 1, 0, 0, 0, chatRoomName, messageid);
                }
                else {
                    // Write to local database
                    mdbh.createEntryMessage(contact_id, message, mtime, 1, 0, 0, 0, contacName, messageid);
                    // From here on, the contact name labels the summary lines and broadcasts.
                    chatRoomName = contacName;
                }
            }
            else {
                // Create new contact
                mdbh.createEntryContact(emailTo, name, ppurl, emailFrom, null);

                contact_id = mdbh.get_contact_id(emailTo, emailFrom);
                // For a new sender, both the chatroom and the room name come from the payload's
                // display name.
                chatRoomName = name;

                // Create new chatroom based on username
                long chatroomid = mdbh.createChatroomEntry(name, mtime);
                Log.d(TAG, "Creating chatroom entry -" + name + " and id is" + chatroomid);

                if (mdbh.checkEntryMessageFound(contact_id, messageid, mtime, message)) {
                    return;
                }

                // The message is stored under the new chatroom's name, matching the room created
                // above.
                mdbh.createEntryMessage(contact_id, message, mtime, 1, 0, 0, 0, name, messageid);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // After a failure, the notification and broadcasts below carry no room name.
            chatRoomName = null;
        } finally {
            mdbh.close();
        }

        // Uses the same three conditions as the storage step. If the app is in the foreground and
        // the open chat is with this sender, the chat screen gets a direct broadcast and no system
        // notification appears. If the app is in the background while chat_state is active, only
        // the summary notification is posted. Every other case posts the summary and also
        // broadcasts an unread update.
        if (NotificationUtils.isAppIsInBackground(getApplicationContext()) == false
                && chatState.equals("active") && emailFrom.equalsIgnoreCase(openChatEmailFrom)) {
            // tell the main message activity to retrieve new message
            UserModel user = new UserModel();
            // The id fields hold the contact id, not the message id. setMessage_sent_status and
            // the other setters copy what was just stored.
            user.setId(contact_id);
            user.setName(chatRoomName);
            user.setEmail(emailFrom);
            user.setMeemail(emailTo);
            user.setUserImageUrl(ppurl);

            MessageModel mes = new MessageModel();
            mes.setId(String.valueOf(contact_id));
            mes.setMessage(message);
            mes.setUser(user);
            mes.setCreatedAt(created_at);
            mes.setSent_flag(1);
            mes.setMessage_sent_status(0);
            mes.setChat_roomname(chatRoomName);

            // Receivers pick this message up by the action string and read the MessageModel, the
            // UserModel and the room name from the extras.
            Intent i = new Intent("push_message_notification");
            i.putExtra("type", 2);
            i.putExtra("message", mes);
            i.putExtra("user", user);
            i.putExtra("chatroomname", chatRoomName);

            LocalBroadcastManager.getInstance(this).sendBroadcast(i);
        }
        else if (NotificationUtils.isAppIsInBackground(getApplicationContext()) == true && chatState.equals("active")) {
            UserModel user = new UserModel();
            user.setId(contact_id);
            user.setName(chatRoomName);
            user.setEmail(emailFrom);
            user.setMeemail(emailTo);
            user.setUserImageUrl(ppurl);

            MessageModel mes = new MessageModel();
            mes.setId(String.valueOf(contact_id));
            mes.setMessage(message);
            mes.setUser(user);
            mes.setCreatedAt(created_at);
            mes.setSent_flag(1);
            mes.setMessage_sent_status(0);
            mes.setChat_roomname(chatRoomName);

            Intent resultIntent = new Intent(getApplicationContext(), ContactActivity.class);
            // Rebuilds the summary from every unread message for this user, so it already includes
            // the row inserted above.
            this.sendMessageNotificationList(emailTo);
        }
        else {
            UserModel user = new UserModel();
            user.setId(contact_id);
            user.setName(chatRoomName);
            user.setEmail(emailFrom);
            user.setMeemail(emailTo);
            user.setUserImageUrl(ppurl);

            MessageModel mes = new MessageModel();
            mes.setId(String.valueOf(contact_id));
            mes.setMessage(message);
            mes.setUser(user);
            mes.setCreatedAt(created_at);
            mes.setSent_flag(1);
            mes.setMessage_sent_status(0);
            mes.setChat_roomname(chatRoomName);

            Intent resultIntent = new Intent(getApplicationContext(), ContactActivity.class);
            this.sendMessageNotificationList(emailTo);

            // Lets list screens refresh their last-message and unread display while the matching
            // chat is not open.
            Intent i = new Intent("push_message_notification_last_message_unread_update");
            i.putExtra("type", 2);
            i.putExtra("message", mes);
            i.putExtra("user", user);
            i.putExtra("chatroomname", chatRoomName);

            LocalBroadcastManager.getInstance(this).sendBroadcast(i);
        }
    }

    /**
     * Blocks until the image is fully downloaded. It returns null on any IOException, and
     * BitmapFactory may also return null for data it cannot decode. The finally block disconnects
     * the connection on both the success and the failure path.
     */
    public Bitmap getBitmapFromURL(String src) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(src);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    // Creates notification based on title and message received from server
    static final String GROUP_KEY_NOTIFICATIONS = "group_key_notifications";
    static final String GROUP_KEY_MESSAGES = "group_key_messages";
    /**
     * Steps in order: parse the payload, check the business, store the row, reload all unread
     * notifications, pick a layout, check the mute and time-window preferences, post the summary,
     * then tell an open card chat.
     */
    private void sendGeneralNotification(String msg) {
        String notification_title = null;
        String notification_message = null;
        String notification_url = null;
        String notification_method = null;
        String notification_json_data = null;
        // Defaults to the current time and is replaced by the payload's "timestamp" when parsing
        // gets that far.
        long timestamp = Calendar.getInstance().getTimeInMillis();
        String notification_image_url = null;
        // Kept as is when the payload lacks businessDomain or groupSuffix. The business check
        // below then decides whether such a notification goes any further.
        String businessTagID = "9999999999";
        String orgZviceID = null;
        String inner_description = null;
        String groupSuffix = "9999999999";
        String cardImageUrl = null;
        String groupTitle = null;
        int comment_id_temp = -1;

        try {
            JSONObject obj = new JSONObject(msg);
            // These seven keys are read in order, and the first missing one jumps to the catch.
            // For example, a payload without "img" leaves url, method, jsondata and the optional
            // fields at their defaults, but processing continues below.
            notification_title = obj.getString("title");
            notification_message = obj.getString("msg");
            notification_image_url = obj.getString("img");
            notification_url = obj.getString("url");
            notification_method = obj.getString("method");
            notification_json_data = obj.getString("jsondata");
            timestamp = obj.getLong("timestamp");

            if (obj.has("businessDomain")) {
                businessTagID = obj.getString("businessDomain");
            }

            if (obj.has("orgZviceID")) {
                orgZviceID = obj.getString("orgZviceID");
            }

            if (obj.has("groupSuffix")) {
                groupSuffix = obj.getString("groupSuffix");
            }

            // inner_description and groupTitle default to "" and cardImageUrl to null because all
            // three are written to the notification database.
            if (obj.has("inner_description")) {
                inner_description = obj.getString("inner_description");
            }
            else {
                inner_description = "";
            }

            if (obj.has("cardImageUrl")) {
                cardImageUrl = obj.getString("cardImageUrl");
            }
            else {
                cardImageUrl = null;
            }

            if (obj.has("groupTitle")) {
                groupTitle = obj.getString("groupTitle");
            }
            else {
                groupTitle = "";
            }

            if (obj.has("commentID")) {
                comment_id_temp = obj.getInt("commentID");
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception" + e.getMessage());
        }

        // Two checks must pass. The business id must equal Constants.BUSINESS_ID, ignoring case,
        // and it must appear in the stored business list, where matching is case-sensitive. If
        // either fails the method returns silently and nothing is stored.
        if (!Constants.BUSINESS_ID.equalsIgnoreCase(businessTagID)) {
            return;
        }

        if (!isNotificationFromMyBusinessListBusiness(businessTagID)) {
            return;
        }

        // Stays -1 if the insert throws. MainActivity and the card chat receive that value as
        // "inserted_row_id".
        long insertedId = -1;

        try {
            NotificationDatabaseHelper ndb = new NotificationDatabaseHelper(this);
            ndb.open();

            // The row is inserted before the unread list is loaded, so the list below already
            // includes this notification.
            insertedId = ndb.createEntryNotification(notification_title, notification_message, notification_image_url,
                    notification_url, notification_method, notification_json_data, timestamp, 0, businessTagID,
                    groupSuffix, inner_description, cardImageUrl, groupTitle);

            ndb.close();
        }
        catch (Exception e) {
            Log.e(TAG, "Notification store in database exception" + e.getMessage());
        }

        try {
            NotificationDatabaseHelper ndb = new NotificationDatabaseHelper(this);
            ndb.open();
            // The number of unread rows decides both the layout and the count shown in the content
            // text.
            ArrayList<NotificationModel> notification_list = ndb.getUnreadNotificationList();
            ndb.close();
            // This custom expanded layout is only used in the single-image case.
            RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_remote_big_content_views);

            NotificationCompat.InboxStyle inboxStyleBusinessNotification = new NotificationCompat.InboxStyle();

            // The single-image layout is used only when exactly one notification is unread and
            // "img" is present and not the text "null", which org.json's getString returns for a
            // JSON null. Line breaks become <br/> so Html.fromHtml keeps them, and toString drops
            // any other markup.
            if (notification_list.size() == 1 && notification_image_url != null && !notification_image_url.equalsIgnoreCase("null")) {
                contentView.setTextViewText(R.id.title, Html.fromHtml(notification_title.replaceAll("(\r\n|\n)", "<br/>")).toString());
                contentView.setTextViewText(R.id.subTitle, Html.fromHtml(notification_message.replaceAll("(\r\n|\n)", "<br/>")).toString());
                // The image downloads on the current thread before the notification is built. If
                // the download fails, the big picture is set to null.
                Bitmap bitmap = getBitmapFromURL(notification_image_url);
                contentView.setImageViewBitmap(R.id.big_icon, BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_notification));
                contentView.setImageViewBitmap(R.id.big_picture, bitmap);
            }
            else {
                // Prepare the inbox style notifications
                inboxStyleBusinessNotification = new NotificationCompat.InboxStyle()
                        .setBigContentTitle(getResources().getString(R.string.app_name))
                        .setSummaryText(notification_list.size() + " new notifications");

                for (int i=0; i<notification_list.size(); i++) {
                    String inboxStyleNotificationTitle = notification_list.get(i).getTitle();
                    inboxStyleBusinessNotification.addLine(Html.fromHtml(inboxStyleNotificationTitle.replaceAll("(\r\n|\n)", "<br/>")));
                }
            }

            // Tapping the notification opens MainActivity with the data of the most recent
            // notification, plus the unread count and the inserted row id.
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("url", notification_url);
            intent.putExtra("method", notification_method);
            intent.putExtra("jsondata", notification_json_data);
            intent.putExtra("notifications_size", notification_list.size());
            intent.putExtra("businessTagID", businessTagID);
            intent.putExtra("businessLegacyTagID", orgZviceID);
            intent.putExtra("inserted_row_id", insertedId);
            intent.setAction(Intent.ACTION_VIEW);

            // Request code 0 and the same intent identity mean FLAG_CANCEL_CURRENT replaces the
            // earlier pending intent. A tap always delivers the newest extras.
            PendingIntent resultIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

            // Muting returns after the row is stored, so the notification is kept but nothing is
            // posted. The card-chat broadcast further down is skipped as well.
            boolean muteBusinessNotifications = pref.getBoolean("muteNotificationAll", false);
            if (muteBusinessNotifications) {
                return;
            }

            boolean muteBusinessTone = pref.getBoolean("muteNotificationTone", false);
            // The vibration length is stored as milliseconds in a string, and "0" turns vibration
            // off. A value that is not a number makes parseInt throw, and the outer catch then
            // skips posting.
            String businessVibrate = pref.getString("vibrateNotification", "500");
            boolean showInBetweenBusinessNotfications = pref.getBoolean("showNotificationInBetweenTimeOnly", false);
            // The window is stored as "HH:mm-HH:mm" and defaults to the whole day. It is split on
            // "-" into start and end and compared with the current device time formatted as HH:mm.
            // A malformed value throws into the outer catch.
            String showInBetweenBusinessNotficationsTime = pref.getString("show_notification_in_between_time", "00:00-23:59");

            int vibrateDuration = Integer.parseInt(businessVibrate);
            String currentTime = "";
            boolean isInBetweenTime = false;
            if (showInBetweenBusinessNotfications) {
                String allowed_time_period[] = showInBetweenBusinessNotficationsTime.split("-");
                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                currentTime = dateFormat.format(new Date());
                isInBetweenTime = isTimeBetweenTwoTime(allowed_time_period[0], allowed_time_period[1], currentTime);
            }

            // The notification is posted when the window switch is off, or when it is on and the
            // current time falls inside the window.
            if (showInBetweenBusinessNotfications == false || (showInBetweenBusinessNotfications == true && isInBetweenTime)) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, Constants.NOTIFICATION_CHANNEL_ID);
                builder.setContentTitle(getResources().getString(R.string.app_name));
                builder.setSmallIcon(R.mipmap.ic_notification);
                builder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_notification));

                // With one image notification no style is set, because the custom layout is
                // attached as the expanded view after build.
                if (notification_list.size() == 1 && notification_image_url != null && !notification_image_url.equalsIgnoreCase("null")) {
                    // Do not use any style for business notifications grouping, set as null, if showing single image big style notification
                }
                else {
                    builder.setStyle(inboxStyleBusinessNotification);
                }

                // Marked as a group summary with the same group key as the message summary
                // notification.
                builder.setGroup(GROUP_KEY_NOTIFICATIONS);
                builder.setGroupSummary(true);

                if (!muteBusinessTone) {
                    String notificationTone = pref.getString("notificationTone", "DEFAULT_SOUND");
                    // The stored tone is either the "DEFAULT_SOUND" marker, which selects the
                    // system notification sound, or a ringtone URI string.
                    if (notificationTone.equals("DEFAULT_SOUND")) {
                        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        builder.setSound(defaultSoundUri);
                    }
                    else {
                        builder.setSound(Uri.parse(notificationTone));
                    }
                }

                if (vibrateDuration != 0) {
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (v.hasVibrator()) {
                        // The pattern alternates off and on times: wait 200 ms, vibrate for the
                        // chosen length, pause 200 ms, vibrate again. The default "500" gives
                        // {200, 500, 200, 500}.
                        long[] pattern = {200, vibrateDuration,200, vibrateDuration};
                        builder.setVibrate(pattern);
                    }
                }

                builder.setContentIntent(resultIntent);
                builder.setAutoCancel(true);

                // Chooses singular or plural: one row gives "1 new notification" and four give "4
                // new notifications".
                if (notification_list.size() > 1) {
                    builder.setContentText(notification_list.size() + " new notifications");
                }
                else {
                    builder.setContentText(notification_list.size() + " new notification");
                }

                Notification notification = builder.build();
                if (notification_list.size() == 1 && notification_image_url != null && !notification_image_url.equalsIgnoreCase("null")) {
                    // Set after build so the custom RemoteViews replaces the built expanded
                    // layout.
                    notification.bigContentView = contentView;
                }

                NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

                // On Android 8.0 and later, the high-importance "Business" channel is created
                // before each post, using the same channel id the builder was given.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String name = "Business";
                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    NotificationChannel mChannel = new NotificationChannel(Constants.NOTIFICATION_CHANNEL_ID, name, importance);
                    mChannel.enableLights(true);
                    mChannel.enableVibration(true);
                    mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                    mNotificationManager.createNotificationChannel(mChannel);
                }

                // The fixed id means each post replaces the previous business summary instead of
                // adding another.
                mNotificationManager.notify(Constants.NOTIFICATION_GENERAL_ID, notification);

                // Uses the same action as the chat broadcast, but carries business fields and no
                // "type" extra.
                Intent i = new Intent("push_message_notification");
                i.putExtra("business_id", businessTagID);
                i.putExtra("notification_title", notification_title);
                i.putExtra("notification_message", notification_message);
                LocalBroadcastManager.getInstance(this).sendBroadcast(i);
            }

            // Card chat state written by the card chat screen: whether it is active, its
            // organisation id, and its parent card id.
            SharedPreferences sharedPrefChatState = this.getSharedPreferences("CARDSCHATSTATE", Context.MODE_PRIVATE);
            String chatState = sharedPrefChatState.getString("chat_state", "nonactive");
            String org_id = sharedPrefChatState.getString("org_id", "");
            String card_id = sharedPrefChatState.getString("parent_card_id", "");

            // Both branches send the same broadcast under the same card-chat match, so whether it
            // is sent depends only on that match. It is still sent when the time window stops the
            // system notification.
            if (NotificationUtils.isAppIsInBackground(getApplicationContext()) == false) {
                if (chatState.equalsIgnoreCase("active") && org_id.equalsIgnoreCase(businessTagID) && card_id.equalsIgnoreCase(groupSuffix)) {
                    // If the card chat is open, send it a local broadcast
                    Intent i = new Intent("push_chat_card_notification");
                    i.putExtra("business_id", businessTagID);
                    i.putExtra("businessLegacyTagID", orgZviceID);
                    i.putExtra("card_id", groupSuffix);
                    // comment_id is -1 when the payload has no "commentID".
                    i.putExtra("comment_id", comment_id_temp);
                    i.putExtra("inserted_row_id", insertedId);

                    LocalBroadcastManager.getInstance(this).sendBroadcast(i);
                }
            }
            else if (NotificationUtils.isAppIsInBackground(getApplicationContext()) == true && chatState.equalsIgnoreCase("active") && org_id.equalsIgnoreCase(businessTagID) && card_id.equalsIgnoreCase(groupSuffix)) {
                // If the card chat is open, send it a local broadcast
                Intent i = new Intent("push_chat_card_notification");
                i.putExtra("business_id", businessTagID);
                i.putExtra("businessLegacyTagID", orgZviceID);
                i.putExtra("card_id", groupSuffix);
                i.putExtra("comment_id", comment_id_temp);
                i.putExtra("inserted_row_id", insertedId);

                LocalBroadcastManager.getInstance(this).sendBroadcast(i);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Shows a summary notification listing the unread messages
    private void sendMessageNotificationList(String emailTo) {
        try {
            // CLEAR_TOP with SINGLE_TOP brings back an existing ContactActivity instead of
            // stacking a new one.
            Intent intent = new Intent(this, ContactActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            MessageDatabaseHelper mdbh = new MessageDatabaseHelper(this);
            mdbh.open();
            // Unread messages for the signed-in user, including the one just stored, make up both
            // the count and the summary lines.
            ArrayList<MessageModel> message_list = mdbh.getUnreadMessageList(emailTo);
            mdbh.close();

            String messageTitle = "";
            // One message gives "1 new message" and three give "3 new messages".
            if (message_list.size() > 1) {
                messageTitle = message_list.size() + " new messages";
            }
            else {
                messageTitle = message_list.size() + " new message";
            }

            NotificationCompat.InboxStyle inboxStyleMessagingNotification = new NotificationCompat.InboxStyle()
                    .setBigContentTitle(getResources().getString(R.string.app_name))
                    .setSummaryText(messageTitle);

            for (int i=0; i<message_list.size(); i++) {
                String inboxStyleMessageUsername = message_list.get(i).getChat_roomname();
                String inboxStyleMessageBody = message_list.get(i).getMessage();

                // Each line reads "room: text", using the room name the message was stored under.
                inboxStyleMessagingNotification.addLine(inboxStyleMessageUsername + ": " + inboxStyleMessageBody);
            }

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

            // The same preference switches as the business path apply here. The messages are
            // already stored, so muting only stops the display.
            boolean muteMessageNotifications = pref.getBoolean("muteNotificationAll", false);
            if (muteMessageNotifications) {
                return;
            }

            boolean muteMessageTone = pref.getBoolean("muteNotificationTone", false);
            String messageVibrate = pref.getString("vibrateNotification", "500");
            boolean showInBetweenMessageNotfications = pref.getBoolean("showNotificationInBetweenTimeOnly", false);
            String showInBetweenMessageNotficationsTime = pref.getString("show_notification_in_between_time", "00:00-23:59");

            int vibrateDuration = Integer.parseInt(messageVibrate);
            String currentTime = "";
            boolean isInBetweenTime = false;
            if (showInBetweenMessageNotfications) {
                String allowed_time_period[] = showInBetweenMessageNotficationsTime.split("-");
                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                currentTime = dateFormat.format(new Date());
                isInBetweenTime = isTimeBetweenTwoTime(allowed_time_period[0], allowed_time_period[1], currentTime);
            }

            if (showInBetweenMessageNotfications == false || (showInBetweenMessageNotfications == true && isInBetweenTime)) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, Constants.NOTIFICATION_CHANNEL_ID);
                builder.setContentTitle(getResources().getString(R.string.app_name));
                builder.setSmallIcon(R.mipmap.ic_notification);
                builder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_notification));
                builder.setStyle(inboxStyleMessagingNotification);

                // Shares the business notifications' group key and is also flagged as the group
                // summary.
                builder.setGroup(GROUP_KEY_NOTIFICATIONS);
                builder.setGroupSummary(true);

                builder.setContentIntent(resultPendingIntent);
                builder.setAutoCancel(true);
                builder.setContentText(messageTitle);

                if (!muteMessageTone) {
                    String notificationTone = pref.getString("notificationTone", "DEFAULT_SOUND");
                    if (notificationTone.equals("DEFAULT_SOUND")) {
                        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        builder.setSound(defaultSoundUri);
                    }
                    else {
                        builder.setSound(Uri.parse(notificationTone));
                    }
                }

                if (vibrateDuration != 0) {
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (v.hasVibrator()) {
                        long[] pattern = {200, vibrateDuration,200, vibrateDuration};
                        builder.setVibrate(pattern);
                    }
                }

                Notification groupSummaryNotification = builder.build();

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // The fixed id replaces the previous message summary, and it is separate from
                // Constants.NOTIFICATION_GENERAL_ID.
                notificationManager.notify(Constants.NOTIFICATION_MESSAGE_ID, groupSummaryNotification);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All three times must be 24-hour HH:mm, from 00:00 to 23:59, or an IllegalArgumentException
     * is thrown. Each value is parsed onto the same base day, and times earlier than the end are
     * moved one day later. Example with window 22:00-06:00: at 23:00 the end moves to the next day
     * and 23:00 falls inside (true), while 07:00 comes before 22:00 (false). Example with window
     * 09:00-17:00: at 12:00 both current and start move forward a day and the end follows, so the
     * result is true, while 18:00 stays before the shifted start (false). A time equal to the end
     * is excluded.
     */
    public boolean isTimeBetweenTwoTime(String argStartTime, String argEndTime,
                                        String argCurrentTime) throws ParseException {
        String reg = "^([0-1][0-9]|2[0-3]):([0-5][0-9])$";

        if (argStartTime.matches(reg) && argEndTime.matches(reg)
                && argCurrentTime.matches(reg)) {
            boolean valid = false;
            // Start Time
            java.util.Date startTime = new SimpleDateFormat("HH:mm").parse(argStartTime);
            Calendar startCalendar = Calendar.getInstance();
            startCalendar.setTime(startTime);

            // Current Time
            java.util.Date currentTime = new SimpleDateFormat("HH:mm").parse(argCurrentTime);
            Calendar currentCalendar = Calendar.getInstance();
            currentCalendar.setTime(currentTime);

            // End Time
            java.util.Date endTime = new SimpleDateFormat("HH:mm").parse(argEndTime);
            Calendar endCalendar = Calendar.getInstance();
            endCalendar.setTime(endTime);

            // Shift times before the end time to the next day for ranges crossing midnight
            if (currentTime.compareTo(endTime) < 0) {
                currentCalendar.add(Calendar.DATE, 1);
                currentTime = currentCalendar.getTime();
            }

            if (startTime.compareTo(endTime) < 0) {
                startCalendar.add(Calendar.DATE, 1);
                startTime = startCalendar.getTime();
            }

            // A current time before the start lies outside the window, so valid stays false.
            if (currentTime.before(startTime)) {
            } else {

                // The end moves to the next day when the current time has passed it, so windows
                // that wrap past midnight still contain late-evening times.
                if (currentTime.after(endTime)) {
                    endCalendar.add(Calendar.DATE, 1);
                    endTime = endCalendar.getTime();
                }

                if (currentTime.before(endTime)) {
                    valid = true;
                } else {
                    valid = false;
                }
            }
            return valid;
        } else {
            throw new IllegalArgumentException("Not a valid time, expecting HH:MM:SS format");
        }
    }

    /**
     * The stored "businessList" value is a JSON array string. It is wrapped under "business_list"
     * so Gson can bind it to MyBusinessListModel's list. Matching on getBusinessDomain is exact
     * and case-sensitive. A missing list, an empty list, or any parse error ends in false.
     */
    private boolean isNotificationFromMyBusinessListBusiness(String businessIdFromNotification) {
        try {
            String my_business_list_json_array = StoredData.get(getApplicationContext(), "businessList");

            if(my_business_list_json_array != null) {
                JSONObject json_object = new JSONObject();
                json_object.put("business_list", new JSONArray(my_business_list_json_array));

                Gson gson = new Gson();
                MyBusinessListModel myBusinessListModel = gson.fromJson(json_object.toString(), MyBusinessListModel.class);

                if(myBusinessListModel != null && myBusinessListModel.getBusinessList() != null) {
                    for (MyBusinessListModel.MyBusinessList business_list_item : myBusinessListModel.getBusinessList()) {
                        String businessIdStoredLocally = business_list_item.getBusinessDomain();
                        if (businessIdStoredLocally.equals(businessIdFromNotification)) {
                            return true;
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
