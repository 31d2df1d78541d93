/*
 * Shows one chat room's messages, loaded once from the local message database for the stored user
 * and room, then extended by messages that arrive by local broadcast while the screen is in front.
 * onResume and onPause bracket that time. They write the chat state preferences and register and
 * unregister the receiver, so the receiver only runs between them. The room is marked read on
 * every resume and after every appended message, with a fresh database helper opened and closed
 * for each use.
 */
package me.twig.twigme.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import me.twig.twigme.R;
import me.twig.twigme.helpers.MessageDatabaseHelper;
import me.twig.twigme.models.MessageModel;
import me.twig.twigme.util.StoredData;

/**
 * The messages of a chat room (the extras "room_name" and "emailfrom", the contact who writes in
 * it). While it shows, the "CHATSTATE" preferences name it as the open chat, so that the push
 * listener hands a new message from that contact here by the "push_message_notification"
 * broadcast instead of raising a notification; the message is appended. What it shows is read.
 */
public class MessageActivity extends BaseActivity {
    private String roomName;
    private String emailFrom;
    private ArrayAdapter<String> messagesAdapter;

    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Business notifications use the same broadcast, without a message.
            MessageModel message = (MessageModel) intent.getSerializableExtra("message");
            // Only an intent carrying a message adds a line. Marking the room read again right
            // after keeps the read state in step with what is on screen while it stays open.
            if (message != null) {
                messagesAdapter.add(message.getMessage());
                setChatRoomRead();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        roomName = getIntent().getStringExtra("room_name");
        emailFrom = getIntent().getStringExtra("emailfrom");
        setTitle(roomName);

        MessageDatabaseHelper mdbh = new MessageDatabaseHelper(this);
        mdbh.open();
        // The list is read once, for the "uname" user and this room, in the order getMessageList
        // returns. Later messages are only appended by the receiver, so the database is never
        // reread while this activity lives.
        ArrayList<MessageModel> messages = mdbh.getMessageList(StoredData.get(this, "uname"), roomName);
        mdbh.close();
        ArrayList<String> texts = new ArrayList<>();
        for (MessageModel message : messages) {
            texts.add(message.getMessage());
        }
        // The adapter wraps texts, so each add on the receiver's path grows that list and
        // refreshes the ListView.
        messagesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, texts);
        ((ListView) findViewById(R.id.listMessages)).setAdapter(messagesAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The room and contact are written before the receiver is registered, and together with
        // "active" they mark which chat is open. apply writes the preferences asynchronously.
        getSharedPreferences("CHATSTATE", Context.MODE_PRIVATE).edit().putString("chat_state", "active")
                .putString("room_name", roomName).putString("emailfrom", emailFrom).apply();
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter("push_message_notification"));
        // Marking read on each resume covers messages stored while the screen was paused or
        // stopped.
        setChatRoomRead();
    }

    @Override
    protected void onPause() {
        // This pairs with the registration in onResume. Left registered, the receiver would keep
        // adding to the adapter of a screen that is no longer shown.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        // Only "chat_state" is reset, and the room and contact keep their last values, so a reader
        // must check "chat_state" before trusting them.
        getSharedPreferences("CHATSTATE", Context.MODE_PRIVATE).edit().putString("chat_state", "nonactive").apply();
        super.onPause();
    }

    private void setChatRoomRead() {
        // A new helper is opened and closed on every call, so no database connection outlives the
        // call.
        MessageDatabaseHelper mdbh = new MessageDatabaseHelper(this);
        mdbh.open();
        mdbh.setChatRoomRead(StoredData.get(this, "uname"), roomName);
        mdbh.close();
    }
}
