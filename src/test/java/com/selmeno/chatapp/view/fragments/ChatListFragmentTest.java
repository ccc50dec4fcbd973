/*
 * Robolectric tests for the chat list on the main screen. room writes rooms with a time on each
 * member's marker, and the list orders rooms by that time, newest first. A direct room is titled
 * from the other member's profile name, a contact name or the bare number; a group shows its own
 * name. message pushes messages that update unread counts and the last text live. rows scrolls
 * through the list to read every title, with ad rows reported as "ad". pull triggers the refresh
 * listener. Other tests cover paging with ad rows, the empty state, opening a chat, and the
 * adapter clearing recycled rows.
 */
package com.selmeno.chatapp.view.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.gson.Gson;
import com.selmeno.chatapp.Contacts;
import com.selmeno.chatapp.Host;
import com.selmeno.chatapp.R;
import com.selmeno.chatapp.data.PreferencesProfileStore;
import com.selmeno.chatapp.model.beans.ChatMessage;
import com.selmeno.chatapp.model.beans.ChatRoom;
import com.selmeno.chatapp.model.beans.Profile;
import com.selmeno.chatapp.view.activities.ChatActivity;
import com.selmeno.chatapp.view.activities.MainActivity;
import com.selmeno.chatapp.view.adapters.ChatsRecyclerViewAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ChatListFragmentTest {

    @Test
    public void roomsNewestFirstNamedAfterTheOtherMemberWithLiveUnreadCounts() throws Exception {
        // The PNG is uploaded under the member's profile image path. The success listener sets the
        // profile url, and settling first makes the url part of the profile written next.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", png);
        Profile bea = new Profile("Bea", "+15559100102");
        FirebaseStorage.getInstance().getReference().child("images/profile+15559100102.jpg")
                .putBytes(png.toByteArray()).addOnSuccessListener(done -> bea.setUrl(done.getDownloadUrl().toString()));
        Host.settle();
        FirebaseDatabase.getInstance().getReference("profiles/+15559100102").setValue(bea);
        // A contact for the third number makes that direct room take the contact's name.
        Contacts.install(new Object[]{1L, "Cy", "+15559100103"});
        // Times of 4000, 3000, 2000 and 1000 give the order: profile name, contact name, bare
        // number (no profile or contact), then the group's name.
        room("+15559100101+15559100102", null, 4000, "+15559100101", "+15559100102");
        room("+15559100101+15559100103", null, 3000, "+15559100101", "+15559100103");
        room("+15559100101+15559100104", null, 2000, "+15559100101", "+15559100104");
        room("-t10team", "Team", 1000, "+15559100101", "+15559100104");
        message("+15559100101+15559100102", "+15559100102", "Hi");
        Activity main = openList("5559100101");
        assertEquals(Arrays.asList("Bea", "Cy", "+15559100104", "Team"), rows(main));

        // A second message raises the first row's count to 2 and shows the newer text. The room
        // written with time 5000 only moves to the top after the pull.
        message("+15559100101+15559100102", "+15559100102", "Still there?");
        room("-t10new", "New", 5000, "+15559100101", "+15559100102");
        Host.settle();
        View first = ((RecyclerView) main.findViewById(R.id.rvChats)).getChildAt(0);
        assertEquals("2", ((TextView) first.findViewById(R.id.tvCount)).getText().toString());
        assertEquals("Still there?", ((TextView) first.findViewById(R.id.tvMsg)).getText().toString());
        // The uploaded profile picture is loaded into the row as a bitmap.
        assertTrue(((ImageView) first.findViewById(R.id.ivPic)).getDrawable() instanceof BitmapDrawable);

        pull(main);
        assertEquals(Arrays.asList("New", "Bea", "Cy", "+15559100104", "Team"), rows(main));
    }

    @Test
    public void moreRoomsLoadOnScrollingAndEveryRoomShowsBetweenAdRows() {
        List<String> expected = new ArrayList<>();
        // Times run from 11000 down to 1000, so the expected order is Room 11 first and Room 1
        // last.
        for (int i = 11; i >= 1; i--) {
            room("-t10page" + i, "Room " + i, i * 1000, "+15559100110");
            expected.add("Room " + i);
        }
        Activity main = openList("5559100110");
        RecyclerView list = main.findViewById(R.id.rvChats);
        int firstPage = list.getAdapter().getItemCount();
        list.scrollToPosition(firstPage - 1);
        Host.settle();
        // The next page is added below, and the list stays where it was scrolled to.
        assertTrue(list.getAdapter().getItemCount() > firstPage);
        // After the next page loads, the first visible row is not position 0, so the list did not
        // jump back to the top.
        assertTrue(list.getChildAdapterPosition(list.getChildAt(0)) > 0);
        int perAd = main.getResources().getInteger(R.integer.chat_items_per_ad);
        // An ad follows every perAd rooms, and the step is perAd + 1 because each insert shifts
        // later rooms. The bound reads the growing list. With perAd 3, ads land at indices 3, 7
        // and 11, and the loop stops at 15 because the size has reached 14.
        for (int ad = perAd; ad < expected.size(); ad += perAd + 1) {
            expected.add(ad, "ad");
        }
        assertEquals(expected, rows(main));
    }

    @Test
    public void emptyListSaysSo() {
        Activity main = openList("5559100120");
        assertTrue(Host.texts(main).contains(main.getString(R.string.nothing_here)));
    }

    @Test
    public void tappingARoomOpensItsChat() {
        room("-t10open", "Open me", 1000, "+15559100130", "+15559100131");
        Activity main = openList("5559100130");
        ((RecyclerView) main.findViewById(R.id.rvChats)).getChildAt(0).performClick();
        Activity chat = Host.run();
        assertEquals(ChatActivity.class, chat.getClass());
        // The chat receives the tapped room as JSON under "chatRoom", keeping its id.
        assertEquals("-t10open", new Gson().fromJson(chat.getIntent().getStringExtra("chatRoom"), ChatRoom.class).getId());
    }

    @Test
    public void aRecycledRowShowsNoMessageOfTheRoomBefore() {
        ChatRoom first = new ChatRoom(), second = new ChatRoom();
        first.setName("First");
        second.setName("Second");
        // Only the first room gets a message. Binding one holder to that room and then to the
        // other must clear the message text.
        ChatsRecyclerViewAdapter adapter = new ChatsRecyclerViewAdapter(3);
        adapter.setChatRooms(new ArrayList<>(Arrays.asList(first, second)));
        adapter.updateRoomInfo(0, 0L, "Hi");
        RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(Host.app()), 0);
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.tvMsg)).getText().toString());
    }

    @After
    public void tearDown() {
        Host.endProcess();
    }

    /** Signs in as the sign-up screen does and opens the main screen. */
    private static Activity openList(String number) {
        Host.signIn("+1" + number);
        new PreferencesProfileStore(Host.app()).setCountryCode("+1");
        new PreferencesProfileStore(Host.app()).setPhoneNumber(number);
        return Host.start(new Intent(Host.app(), MainActivity.class));
    }

    /** Writes a room as the install that made it does: the room and each member's marker. */
    private static void room(String id, String name, long time, String... numbers) {
        ChatRoom room = new ChatRoom();
        room.setId(id);
        room.setName(name);
        room.setNumbersArray(new ArrayList<>(Arrays.asList(numbers)));
        Map<String, Object> update = new HashMap<>();
        update.put("chatRooms/" + id, room);
        for (String number : numbers) {
            update.put("numbers/" + number + "/chatRooms/" + id, time);
        }
        FirebaseDatabase.getInstance().getReference().updateChildren(update);
    }

    private static void message(String room, String from, String text) {
        // The push key becomes both the message's path and its id.
        String id = FirebaseDatabase.getInstance().getReference("messages/" + room).push().getKey();
        FirebaseDatabase.getInstance().getReference("messages/" + room + "/" + id)
                .setValue(new ChatMessage(id, from, text));
    }

    /** The list's rows top to bottom, scrolling through it: a room's title, or "ad". */
    private static List<String> rows(Activity main) {
        RecyclerView list = main.findViewById(R.id.rvChats);
        List<String> rows = new ArrayList<>();
        // The bound is read on every pass, so pages that load while scrolling are included. A row
        // that is not laid out after 100 ms of idling gets one settle and one retry. Rows without
        // a title view count as ads. The list ends scrolled back to the top.
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (list.getLayoutManager().findViewByPosition(position) == null) {
                Host.settle();
                list.scrollToPosition(position);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            TextView title = list.getLayoutManager().findViewByPosition(position).findViewById(R.id.tvTitle);
            rows.add(title == null ? "ad" : title.getText().toString());
        }
        list.scrollToPosition(0);
        Host.settle();
        return rows;
    }

    /**
     * Pulls the list down. The widget calls its listener when its spinner animation ends on a drawn
     * frame, and Robolectric draws none, so the listener is called here.
     */
    private static void pull(Activity main) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.swipeRefresh))).onRefresh();
        // Settling lets the reload triggered by onRefresh reach the list before rows are read.
        Host.settle();
    }
}
