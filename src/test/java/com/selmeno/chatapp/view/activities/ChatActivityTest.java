/*
 * Robolectric tests of the chat screen, run at a height of 1000dp so that several message rows are
 * laid out at once. A static block starts the local server before any test and points
 * chatapp.notify.url at it, so the app's notification sends reach it. Each test follows the same
 * steps. It signs in one number from number(t, m) and builds rooms with the app's own api through
 * room(). It writes other members' messages straight into the database through post(), then opens
 * ChatActivity with the room as Gson JSON. Finally it checks the screen and reads database paths
 * back with Host.read. tearDown ends the process after each test.
 */
package com.selmeno.chatapp.view.activities;

import static com.selmeno.chatapp.Host.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.local.LocalServer;
import com.google.gson.Gson;
import com.selmeno.chatapp.Contacts;
import com.selmeno.chatapp.Host;
import com.selmeno.chatapp.R;
import com.selmeno.chatapp.data.ContactsDataSource;
import com.selmeno.chatapp.data.PreferencesProfileStore;
import com.selmeno.chatapp.firebase.data.FirebaseChatAppApi;
import com.selmeno.chatapp.model.beans.ChatMessage;
import com.selmeno.chatapp.model.beans.ChatRoom;
import com.selmeno.chatapp.model.beans.Profile;
import com.selmeno.chatapp.view.adapters.ChatMessagesRecyclerViewAdapter;
import com.selmeno.chatapp.view.miscs.FileUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The chat screen, opened as the app opens it, with the other members played through the database. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ChatActivityTest {

    static {
        // Must run before the app reads the property, which is why it sits in a static block
        // rather than a per-test setup.
        System.setProperty("chatapp.notify.url", LocalServer.start());
    }

    @After
    public void tearDown() {
        Host.endProcess();
    }

    /** Number m of test t, unique to this class: +1555930tm0m. */
    private static String number(int t, int m) {
        // The test number goes in the eighth digit and the member number twice, e.g. number(3, 2)
        // gives "+15559303202".
        return "+1555930" + t + m + "0" + m;
    }

    @Test
    public void readsTheChatLiveAndMarksItRead() {
        // Uses Host.signIn directly, so Carol gets no "Me" profile.
        String carol = Host.signIn(number(1, 3));
        // Carol's install ran here and has ended; its connection's end took her presence away.
        Host.app().onCreate();
        Host.settle();
        assertEquals(true, read("presence/" + carol));
        Host.endProcess();
        String me = signIn(number(1, 1)), bob = number(1, 2), dan = number(1, 4);
        // Carol is a device contact and Bob has only a stored profile; both are shown as "name
        // (number)", and Dan, who has neither, is shown by number alone.
        Contacts.install(new Object[]{1L, "Carol", carol});
        ref("profiles/" + bob).setValue(new Profile("Bob", bob));
        ChatRoom earlier = room("Earlier", me, bob);
        // Fixed creation times put these messages before the chat is opened.
        post(earlier, bob, "Seen before", 500L);
        ChatRoom room = room("Trip", me, bob, carol, dan);
        // Only Bob is present, so the presence line must show him as ● and Carol as ○.
        ref("presence/" + bob).setValue(true);
        post(room, dan, "First", 1000L);
        post(room, me, "Mine", 2000L);
        post(room, carol, "From Carol", 3000L);
        post(room, bob, "From Bob", 4000L);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every media player created is collected; the shown messages create none, and only the
        // message arriving later must start one.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        open(earlier).onBackPressed();
        Host.run();
        // Taken before opening, so the read time the chat writes must be at least this value.
        long opened = System.currentTimeMillis();
        Activity chat = open(room);

        List<String> texts = Host.texts(chat);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(dan, "First", "Mine",
                "Carol (" + carol + ")", "From Carol", "Bob (" + bob + ")", "From Bob")));
        // Smaller top means higher on screen, so older messages sit above newer ones.
        assertTrue(top(chat, "First") < top(chat, "Mine") && top(chat, "From Carol") < top(chat, "From Bob"));
        String presence = ((TextView) chat.findViewById(R.id.tvPresence)).getText().toString();
        assertTrue(presence, presence.contains("Bob ●") && presence.contains("Carol ○"));
        long read = (Long) read("numbers/" + me + "/readTimes/" + room.getId());
        assertTrue(read >= opened);
        ChatMessagesRecyclerViewAdapter messages =
                (ChatMessagesRecyclerViewAdapter) ((RecyclerView) chat.findViewById(R.id.rvMessages)).getAdapter();
        // Positions count from the newest message. The two newest get header id 0, the id another
        // test asserts for an unread message, and position 2 gets -1.
        assertEquals(Arrays.asList(0L, 0L, -1L), Arrays.asList(messages.getHeaderId(0),
                messages.getHeaderId(1), messages.getHeaderId(2)));
        assertTrue(players.isEmpty());

        // Server time makes this message newer than the open, so it arrives live.
        post(room, bob, "Still there?", ServerValue.TIMESTAMP);
        Host.settle();

        assertTrue(top(chat, "From Bob") < top(chat, "Still there?"));
        // A message arriving while the room is open moves its read time forward and drops the
        // unread header; the newly created player has been started.
        assertTrue((Long) read("numbers/" + me + "/readTimes/" + room.getId()) > read);
        assertEquals(-1L, messages.getHeaderId(0));
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    public void aNewIntentSwitchesToAnotherRoom() throws Exception {
        String me = signIn(number(2, 1)), bob = number(2, 2), carol = number(2, 3);
        ChatRoom first = room("First room", me, bob, carol);
        ChatRoom second = room("Second room", me, carol);
        post(first, bob, "In the first", 1000L);
        ChatMessage notes = new ChatMessage("m1", carol, "In the second", "http://127.0.0.1:9/notes.txt", "text/plain");
        notes.setFileName("notes.txt");
        ref("messages/" + second.getId() + "/m1").setValue(notes.toMap(1000L));
        // A local copy is put in the second room's folder, so a tap must open it rather than
        // download it.
        Files.write(FileUtils.getChatFile(Host.app(), second.getId(), "notes.txt").toPath(), new byte[]{1});
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Built through a controller so that a new intent can later reach this same instance.
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent(first)).setup();
        Host.settle();
        // A message sent here marks the first room read up to now.
        ((EditText) controller.get().findViewById(R.id.etChatBox)).setText("Hi");
        controller.get().findViewById(R.id.btnSend).performClick();
        Host.settle();

        controller.newIntent(intent(second));
        Host.settle();

        ChatActivity chat = controller.get();
        assertEquals("Second room", chat.getTitle().toString());
        // The second room has only two members, so its menu holds only files and delete.
        assertEquals(Arrays.asList(R.id.action_files, R.id.action_delete), menu(chat));
        assertEquals("its message is unread", 0L, ((ChatMessagesRecyclerViewAdapter)
                ((RecyclerView) chat.findViewById(R.id.rvMessages)).getAdapter()).getHeaderId(0));
        assertNotNull(read("numbers/" + me + "/readTimes/" + second.getId()));
        List<String> texts = Host.texts(chat);
        assertTrue(texts.toString(), texts.contains("In the second") && !texts.contains("In the first"));
        assertNull("the first room's typing flag is cleared", typingOnceTheTimerRan(first));
        // The file is looked up in the second room's folder: found there, it is not downloaded again.
        ((RecyclerView) chat.findViewById(R.id.rvMessages)).getChildAt(0).performClick();
        // This class registers no viewer, so opening the found file ends in the no-handler toast.
        assertEquals(chat.getString(R.string.no_handler_for_file), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendsATextAndNotifiesTheOtherMembers() throws Exception {
        String me = signIn(number(3, 1)), bob = number(3, 2), carol = number(3, 3);
        ChatRoom room = room("Trip", me, bob, carol);
        // Bob's token is this install's own token, so the notification sent to him comes back here
        // as a messaging service start.
        ref("numbers/" + bob + "/nToken").setValue(FirebaseInstanceId.getInstance().getToken());
        Activity chat = open(room);

        // An empty box sends nothing, so the room has no messages yet.
        chat.findViewById(R.id.btnSend).performClick();
        assertNull(read("messages/" + room.getId()));
        ((EditText) chat.findViewById(R.id.etChatBox)).setText("Hello");
        chat.findViewById(R.id.btnSend).performClick();
        // Lays the list out again so the pending row, still marked as sending, is bound before the
        // texts are read.
        layout(chat.findViewById(R.id.rvMessages));
        assertTrue(Host.texts(chat).containsAll(Arrays.asList("Hello", chat.getString(R.string.sending))));

        Intent delivered = null;
        // Up to 20 settles, each draining every started service and keeping a MESSAGING_EVENT one,
        // until the notification shows up.
        for (int i = 0; i < 20 && delivered == null; i++) {
            Host.settle();
            for (Intent started; (started = shadowOf(Host.app()).getNextStartedService()) != null; ) {
                if ("com.google.firebase.MESSAGING_EVENT".equals(started.getAction())) {
                    delivered = started;
                }
            }
        }
        List<String> texts = Host.texts(chat);
        assertTrue(texts.contains("Hello") && !texts.contains(chat.getString(R.string.sending)));
        Map<?, ?> stored = (Map<?, ?>) ((Map<?, ?>) read("messages/" + room.getId())).values().iterator().next();
        assertEquals(Arrays.asList(me, "Hello"), Arrays.asList(stored.get("userId"), stored.get("text")));
        assertNotNull(delivered);
        // The payload is a JSON string whose "object" holds the room JSON; uid is the sender,
        // title their profile name, body the text.
        JSONObject data = new JSONObject(delivered.getStringExtra("nameValuePairs"));
        assertEquals(room.getId(), new JSONObject(data.getString("object")).getString("id"));
        assertEquals(Arrays.asList(me, "Me", "Hello"),
                Arrays.asList(data.getString("uid"), data.getString("title"), data.getString("body")));
    }

    @Test
    public void showsWhoIsTyping() throws Exception {
        String me = signIn(number(4, 1)), bob = number(4, 2), carol = number(4, 3);
        ChatRoom room = room("Trip", me, bob, carol);
        AppCompatActivity chat = (AppCompatActivity) open(room);

        ((EditText) chat.findViewById(R.id.etChatBox)).setText("Hi");
        // The flag is keyed by the sender's profile name; the timer clears it again, and one's own
        // typing never shows in the subtitle.
        assertEquals(true, read("typing/" + room.getId() + "/Me"));
        assertNull(typingOnceTheTimerRan(room));
        assertEquals("", String.valueOf(chat.getSupportActionBar().getSubtitle()));

        ref("typing/" + room.getId() + "/Bob").setValue(true);
        Host.settle();
        assertEquals("Bob is typing…", chat.getSupportActionBar().getSubtitle().toString());
        ref("typing/" + room.getId() + "/Carol").setValue(true);
        Host.settle();
        String subtitle = chat.getSupportActionBar().getSubtitle().toString();
        // Two typers are joined with "and", in either order.
        assertTrue(subtitle, subtitle.matches("(Bob and Carol|Carol and Bob) are typing…"));
    }

    @Test
    public void theEmojiButtonOpensTheEmoticonKeyboard() {
        String me = signIn(number(5, 1));
        Activity chat = open(room("Trip", me, number(5, 2), number(5, 3)));
        EditText box = chat.findViewById(R.id.etChatBox);
        box.setText("Hi");
        // The cursor sits after "Hi", where the emoji are inserted.
        box.setSelection(2);

        chat.findViewById(R.id.btnEmoji).performClick();
        View keyboard = chat.findViewById(R.id.keyboardContainer);
        assertTrue(keyboard.isShown());
        Host.view(keyboard, "\uD83D\uDE00").performClick();
        assertEquals("Hi\uD83D\uDE00", box.getText().toString());
        Host.view(keyboard, "\uD83D\uDC4D").performClick();
        assertEquals("Hi\uD83D\uDE00\uD83D\uDC4D", box.getText().toString());
        // The delete key removes one whole emoji, both of its UTF-16 units. The two presses below
        // remove the remaining emoji, then the "i".
        Host.view(keyboard, "\u232B").performClick();
        assertEquals("Hi\uD83D\uDE00", box.getText().toString());
        Host.view(keyboard, "\u232B").performClick();
        Host.view(keyboard, "\u232B").performClick();
        assertEquals("H", box.getText().toString());

        // Back first closes the emoji keyboard; the screen stays open.
        chat.onBackPressed();
        assertFalse(keyboard.isShown());
        assertFalse(chat.isFinishing());
    }

    @Test
    public void aLongPressCopiesOrForwardsAMessage() {
        String me = signIn(number(6, 1)), bob = number(6, 2);
        ChatRoom room = room("Trip", me, bob, number(6, 3));
        ChatRoom family = room("Family", me, number(6, 4), number(6, 5));
        post(room, bob, "Pass it on", 1000L);
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity list = Host.start(new Intent(Host.app(), MainActivity.class));
        // Opened from the main list, so that Back later has that list to return to.
        Activity chat = Host.tapRow(list, "Trip");
        View message = ((RecyclerView) chat.findViewById(R.id.rvMessages)).getChildAt(0);

        message.performLongClick();
        Host.view(chat.getWindow().getDecorView(), chat.getString(R.string.copy)).performClick();
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Pass it on", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(chat.getString(R.string.copied), ShadowToast.getTextOfLatestToast());

        message.performLongClick();
        Host.view(chat.getWindow().getDecorView(), chat.getString(R.string.forward)).performClick();
        Activity chooser = Host.run();
        assertEquals(MainActivity.class, chooser.getClass());

        // The chat screen moves to the chosen room with the text; Back then leads to the list.
        assertSame(chat, Host.tapRow(chooser, "Family"));
        assertEquals("Family", chat.getTitle().toString());
        assertEquals("Pass it on", ((EditText) chat.findViewById(R.id.etChatBox)).getText().toString());
        chat.findViewById(R.id.btnSend).performClick();
        assertTrue(String.valueOf(read("messages/" + family.getId())).contains("Pass it on"));
        chat.onBackPressed();
        assertSame(list, Host.run());
    }

    @Test
    public void deletingAChatRemovesItForItsMembers() {
        String me = signIn(number(7, 1)), bob = number(7, 2), carol = number(7, 3);
        ChatRoom room = room("Trip", me, bob, carol);
        Activity chat = open(room);

        shadowOf(chat).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.run();

        assertTrue(chat.isFinishing());
        assertNull(read("chatRooms/" + room.getId()));
        // Both the deleter and another member find an empty list and no error toast.
        for (String member : Arrays.asList(me, bob)) {
            signIn(member);
            Activity list = Host.start(new Intent(Host.app(), MainActivity.class));
            assertNull(ShadowToast.getLatestToast());
            assertTrue(Host.texts(list).contains(list.getString(R.string.nothing_here)));
        }
    }

    @Test
    public void onlyTheInviterOfAGroupMayEditOrAddMembers() {
        String me = signIn(number(8, 1)), bob = number(8, 2), carol = number(8, 3);
        ChatRoom mine = room("Mine", me, bob, carol);
        ChatRoom direct = room("Direct", me, bob);
        ChatRoom theirs = room("Theirs", bob, me, carol);

        // Only a group's inviter gets add-members and edit. A two-member room, or a group someone
        // else invited, shows only files and delete.
        assertEquals(Arrays.asList(R.id.action_files, R.id.action_addMembers, R.id.action_edit, R.id.action_delete),
                menu(open(mine)));
        assertEquals(Arrays.asList(R.id.action_files, R.id.action_delete), menu(open(direct)));
        assertEquals(Arrays.asList(R.id.action_files, R.id.action_delete), menu(open(theirs)));
    }

    @Test
    public void asksForTheWritePermissionAndClosesWhenDenied() {
        String me = signIn(number(9, 1));
        Activity chat = Robolectric.buildActivity(ChatActivity.class, intent(room("Trip", me, number(9, 2), number(9, 3))))
                .setup().get();

        String[] asked = shadowOf(chat).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked));
        // Answers the request as denied, which must close the screen.
        chat.onRequestPermissionsResult(15, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(chat.isFinishing());
    }

    @Test
    public void aSenderWithoutAStoredProfileStillSends() {
        // Signs in without saving a profile to the database; only the preferences hold "Me".
        String me = Host.signIn(number(0, 7)), bob = number(0, 8);
        new PreferencesProfileStore(Host.app()).setProfile(new Profile("Me", me));
        ChatRoom room = room("Trip", me, bob, number(0, 9));
        ref("numbers/" + bob + "/nToken").setValue(FirebaseInstanceId.getInstance().getToken());
        Activity chat = open(room);

        ((EditText) chat.findViewById(R.id.etChatBox)).setText("Hello");
        chat.findViewById(R.id.btnSend).performClick();
        Host.settle();

        assertTrue(String.valueOf(read("messages/" + room.getId())).contains("Hello"));
    }

    /** Signs in through the app's api with the code the stand-in's SMS carries; keeps a profile "Me". */
    private static String signIn(String phone) {
        Host.signIn(phone);
        FirebaseChatAppApi api = new FirebaseChatAppApi(false);
        Profile profile = new Profile("Me", phone);
        // The result is ignored; idle() below lets the write run on the main looper.
        api.saveProfile(profile).subscribe(saved -> { });
        new PreferencesProfileStore(Host.app()).setProfile(profile);
        idle();
        return phone;
    }

    /** A room made by the app's own api, with the first number as inviter. */
    private static ChatRoom room(String name, String... numbers) {
        ChatRoom room = new ChatRoom();
        room.setName(name);
        room.setInviter(numbers[0]);
        // Numbers keep the inviter first.
        room.setNumbersArray(new ArrayList<>(Arrays.asList(numbers)));
        new FirebaseChatAppApi(false).addMembers(room, null, new ContactsDataSource(Host.app()))
                .subscribe(saved -> { });
        Host.settle();
        return room;
    }

    /** The room's typing flags once the app's 500 ms typing timer has run: read until gone, 5 s at most. */
    private static Object typingOnceTheTimerRan(ChatRoom room) {
        Object typing = read("typing/" + room.getId());
        // Reads in a busy loop until the flags are gone or 5 s have passed; a non-null result
        // means they outlived the deadline.
        for (long end = System.currentTimeMillis() + 5000; typing != null && System.currentTimeMillis() < end; ) {
            typing = read("typing/" + room.getId());
        }
        return typing;
    }

    private static Intent intent(ChatRoom room) {
        return new Intent(Host.app(), ChatActivity.class).putExtra("chatRoom", new Gson().toJson(room));
    }

    private static Activity open(ChatRoom room) {
        // Granted before starting, so the screen makes no permission request.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Host.start(intent(room));
    }

    /** A message written as the sender's install writes it. */
    private static void post(ChatRoom room, String from, String text, Object createdAt) {
        // push() makes a new child key, which also serves as the message's id.
        DatabaseReference message = ref("messages/" + room.getId()).push();
        message.setValue(new ChatMessage(message.getKey(), from, text).toMap(createdAt));
    }

    private static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<Integer> menu(Activity chat) {
        // Item ids in menu order, as the menu assertions expect.
        Menu menu = shadowOf(chat).getOptionsMenu();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            ids.add(menu.getItem(i).getItemId());
        }
        return ids;
    }

    private static void layout(View view) {
        // Measures and lays out the view at its current size with exact specs, so rows added since
        // the last layout get bound.
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    private static int top(Activity activity, String text) {
        int[] location = new int[2];
        // Finds the view showing the text and returns its window y coordinate.
        Host.view(activity.getWindow().getDecorView(), text).getLocationInWindow(location);
        return location[1];
    }
}
