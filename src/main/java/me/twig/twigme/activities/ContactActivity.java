/*
 * Lists the user's chat rooms from the local message database, with a second line that counts each
 * room's unread messages and quotes the latest one. showChatRooms rebuilds the whole list, and the
 * click handler indexes chatRooms by row. A local broadcast receiver, registered only while the
 * screen is resumed, triggers the same rebuild. onResume also rebuilds, so changes missed while
 * paused show up on return.
 */
package me.twig.twigme.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.twig.twigme.R;
import me.twig.twigme.helpers.MessageDatabaseHelper;
import me.twig.twigme.models.MessageModel;
import me.twig.twigme.models.UserModel;
import me.twig.twigme.util.StoredData;

/**
 * The signed-in user's chat rooms, each with its unread messages; the chat notification opens it.
 * A tap on a room opens its messages. The list is read again when a push brings an unread message.
 */
public class ContactActivity extends BaseActivity {
    private ListView listChatRooms;
    /**
     * Replaced on every showChatRooms. The rows are built from it in the same order, so a tapped
     * row's position indexes the matching room.
     */
    private ArrayList<UserModel> chatRooms = new ArrayList<>();

    /**
     * Registered in onResume and removed in onPause, so broadcasts are ignored while the screen is
     * hidden.
     */
    private final BroadcastReceiver unreadMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showChatRooms();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        listChatRooms = (ListView) findViewById(R.id.listChatRooms);
        // txtNoChatRooms shows in place of the list when the adapter has no rows.
        listChatRooms.setEmptyView(findViewById(R.id.txtNoChatRooms));
        listChatRooms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ContactActivity.this, MessageActivity.class);
                // The room name and email are read from the same position as the tapped row.
                intent.putExtra("room_name", chatRooms.get(position).getName());
                intent.putExtra("emailfrom", chatRooms.get(position).getEmail());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(unreadMessageReceiver,
                new IntentFilter("push_message_notification_last_message_unread_update"));
        showChatRooms();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(unreadMessageReceiver);
        super.onPause();
    }

    private void showChatRooms() {
        // The signed-in email stored under "uname" filters both queries below.
        String meEmail = StoredData.get(this, "uname");
        // The helper is opened, read twice and closed before any rows are built, so it is not held
        // open during view work.
        MessageDatabaseHelper mdbh = new MessageDatabaseHelper(this);
        mdbh.open();
        chatRooms = mdbh.getChatRoomList(meEmail);
        ArrayList<MessageModel> unreadMessages = mdbh.getUnreadMessageList(meEmail);
        mdbh.close();

        List<Map<String, String>> rows = new ArrayList<>();
        for (UserModel chatRoom : chatRooms) {
            int unread = 0;
            String lastMessage = "";
            // For each room, messages whose room name matches are counted, and lastMessage keeps
            // the last match in list order. For example, unread [A:"hi", B:"yo", A:"bye"] gives
            // room A a count of 2 with "bye" and room B a count of 1 with "yo".
            for (MessageModel message : unreadMessages) {
                if (chatRoom.getName().equals(message.getChat_roomname())) {
                    unread++;
                    lastMessage = message.getMessage();
                }
            }
            Map<String, String> row = new HashMap<>();
            row.put("room", chatRoom.getName());
            // A room with no unread messages gets an empty second line rather than a zero count.
            row.put("unread", unread > 0 ? getString(R.string.unread_messages, unread, lastMessage) : "");
            rows.add(row);
        }
        // A new adapter is set each time, replacing every row. The keys "room" and "unread" map to
        // the two text views of the platform's two-line item.
        listChatRooms.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"room", "unread"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }
}
