/*
 * Robolectric tests that drive the member picker through Host, using the address book in BOOK,
 * which is installed before each test, and a process that is ended after each test. A test signs
 * in with signIn, opens the picker with openPicker (which also grants the contacts permission),
 * taps rows by their visible text, and ends with done. done confirms the dialog and decodes the
 * ChatRoom handed to the next screen as JSON. Results are checked by reading the database paths
 * chatRooms/<id> and numbers/<number>/chatRooms/<id>. seedRoom writes those same paths so that
 * edit and member cases start from a stored room.
 */
package com.selmeno.chatapp.view.activities;

import static com.selmeno.chatapp.Host.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.selmeno.chatapp.Contacts;
import com.selmeno.chatapp.Host;
import com.selmeno.chatapp.R;
import com.selmeno.chatapp.data.PreferencesProfileStore;
import com.selmeno.chatapp.model.beans.ChatRoom;
import com.selmeno.chatapp.model.beans.Profile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChatMembersActivityTest {

    /** The device's address book: contact id, name, number as typed. */
    private static final Object[][] BOOK = {
            {1L, "Ann Test", "(555) 920-0002"},
            {2L, "Bob Test", "555-920-0003"},
            {2L, "Bob Test", "+1 555 920 0004"},
            {3L, "Cid Test", "5559200005"},
            {4L, "Dee Test", "555 920 0001"},
    };

    @Before
    public void setUp() {
        Contacts.install(BOOK);
    }

    @After
    public void tearDown() {
        Host.endProcess();
    }

    @Test
    public void oneContactOpensTheDirectChatBothSidesShare() {
        signIn("5559200001");
        Activity picker = openPicker(new Intent(Host.app(), ChatMembersActivity.class));
        assertTrue(Host.texts(picker).containsAll(Arrays.asList("Ann Test", "Bob Test", "Cid Test")));

        ((EditText) picker.findViewById(R.id.etSearch)).setText("an");
        Host.settle();
        assertTrue(Host.texts(picker).contains("Ann Test"));
        assertFalse(Host.texts(picker).contains("Bob Test"));
        ((EditText) picker.findViewById(R.id.etSearch)).setText("");
        Host.settle();

        // Tapping a contact that has two numbers lists both numbers instead of opening a chat.
        // Picking one of them opens the direct chat.
        Host.tapRow(picker, "Bob Test");
        assertTrue(Host.texts(picker).containsAll(Arrays.asList("+15559200003", "+15559200004")));
        Host.tapRow(picker, "+15559200004");
        // The direct room's id is the two members' E.164 numbers joined together.
        assertEquals("+15559200001+15559200004", done(picker).getId());
        assertEquals(ChatActivity.class, Host.top().getClass());

        // Signing in as the other member in the same process and picking the first user yields the
        // same id, so both sides open one shared room.
        signIn("5559200004");
        Host.tapRow(openPicker(new Intent(Host.app(), ChatMembersActivity.class)), "Dee Test");
        assertEquals("+15559200001+15559200004", done(Host.top()).getId());
    }

    @Test
    public void severalContactsMakeAGroupAndOpenItsNameScreen() {
        signIn("5559200001");
        Activity picker = openPicker(new Intent(Host.app(), ChatMembersActivity.class));
        // Done with nothing selected only shows a toast and stays on the picker.
        shadowOf(picker).clickMenuItem(R.id.done);
        assertEquals(picker.getString(R.string.zero_selected), ShadowToast.getTextOfLatestToast());

        // Picking two contacts makes a group rather than a direct chat, so the next screen is the
        // name editor.
        Host.tapRow(picker, "Ann Test");
        Host.tapRow(picker, "Cid Test");
        ChatRoom room = done(picker);
        assertEquals(EditChatActivity.class, Host.top().getClass());
        assertEquals(picker.getString(R.string.chat_created), ShadowToast.getTextOfLatestToast());
        Map<?, ?> stored = (Map<?, ?>) read("chatRooms/" + room.getId());
        assertEquals("+15559200001", stored.get("inviter"));
        // The three numbers are the inviter plus the two picked contacts.
        assertEquals(3, ((Map<?, ?>) stored.get("numbers")).size());
        // Each picked member also gets a marker under their own number pointing at the room.
        assertNotNull(read("numbers/+15559200005/chatRooms/" + room.getId()));
    }

    @Test
    public void doneWhileTheContactsPermissionIsAskedSelectsNobody() {
        signIn("5559200001");
        // Host.start without answering the permission leaves the request pending. The list is
        // still empty, so done reports zero selected.
        Activity picker = Host.start(new Intent(Host.app(), ChatMembersActivity.class));
        shadowOf(picker).clickMenuItem(R.id.done);
        assertEquals(picker.getString(R.string.zero_selected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editingARoomPreselectsItsMembersAndRemovedOnesLoseIt() {
        signIn("5559200001");
        // The signed-in user is both the inviter and a member, next to two contacts.
        ChatRoom room = seedRoom("-t11edit", "+15559200001", "+15559200001", "+15559200002",
                "+15559200005");
        Activity chat = Host.start(new Intent(Host.app(), ChatActivity.class)
                .putExtra("chatRoom", new Gson().toJson(room)));
        // The edit action in the chat leads to the picker, so openPicker(null) follows the app
        // there instead of starting an intent.
        shadowOf(chat).clickMenuItem(R.id.action_edit);
        Activity picker = openPicker(null);
        // The room's other members show as already selected, listed by number.
        assertTrue(Host.texts(picker).containsAll(Arrays.asList("+15559200002", "+15559200005")));

        // Tapping a selected member deselects it. After done the room keeps two numbers (the
        // inviter and the kept member). The removed member's marker is deleted, and the kept
        // member's marker stays.
        Host.tapRow(picker, "Cid Test");
        done(picker);
        assertEquals(2, ((Map<?, ?>) read("chatRooms/-t11edit/numbers")).size());
        assertNull(read("numbers/+15559200005/chatRooms/-t11edit"));
        assertNotNull(read("numbers/+15559200002/chatRooms/-t11edit"));

        // A new group afterwards carries no removals from the edit.
        picker = openPicker(new Intent(Host.app(), ChatMembersActivity.class));
        Host.tapRow(picker, "Ann Test");
        Host.tapRow(picker, "Cid Test");
        assertNotNull(read("numbers/+15559200005/chatRooms/" + done(picker).getId()));
    }

    @Test
    public void aMemberWhoIsNotTheInviterAddsOnlyE164Numbers() {
        signIn("5559200001");
        // Here the inviter is someone else, and the signed-in user is only a member.
        ChatRoom room = seedRoom("-t11member", "+15559200009", "+15559200009", "+15559200001");
        Activity picker = openPicker(new Intent(Host.app(), ChatMembersActivity.class)
                .putExtra("chatRoom", new Gson().toJson(room)));
        Host.tapRow(picker, "Ann Test");
        done(picker);
        Map<?, ?> members = (Map<?, ?>) read("chatRooms/-t11member/numbers");
        // The picked contact's "(555) 920-0002" is stored as "+15559200002" next to the two
        // existing numbers, which makes three.
        assertEquals(3, members.size());
        assertTrue(members.containsKey("+15559200002"));
    }

    @Test
    public void newContactNeedsAllFieldsThenOpensTheContactsEditor() {
        signIn("5559200001");
        Activity picker = openPicker(new Intent(Host.app(), ChatMembersActivity.class));
        picker.findViewById(R.id.btnAddContact).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etName)).setText("Eve Test");
        ((EditText) dialog.findViewById(R.id.etCountryCode)).setText("+1");
        // The phone field is still empty, so create keeps the dialog open and starts no activity.
        dialog.findViewById(R.id.btnCreate).performClick();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());

        ((EditText) dialog.findViewById(R.id.etPhoneNumber)).setText("5559200006");
        // Once every field is filled, the contacts editor is started. Its phone is the country
        // code followed by the typed digits: "+1" and "5559200006" give "+15559200006".
        dialog.findViewById(R.id.btnCreate).performClick();
        Intent editor = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, editor.getAction());
        assertEquals(ContactsContract.RawContacts.CONTENT_TYPE, editor.getType());
        assertEquals("Eve Test", editor.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("+15559200006", editor.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    /** Signs in as sign-up does (number stored, SMS code verified) and keeps the profile set up. */
    static void signIn(String national) {
        PreferencesProfileStore store = new PreferencesProfileStore(Host.app());
        store.setCountryCode("+1");
        store.setPhoneNumber(national);
        store.setProfile(new Profile("User " + national, "+1" + national));
        Host.signIn("+1" + national);
    }

    /** Opens the member picker (or follows the app to it) and grants it the contacts. */
    private static Activity openPicker(Intent intent) {
        // A null intent means an earlier action in the app has already started the picker, so
        // Host.run follows it to the top.
        if (intent == null) {
            Host.run();
        } else {
            Host.start(intent);
        }
        // The picker has to be on top before the pending permission request is answered.
        assertEquals(ChatMembersActivity.class, Host.top().getClass());
        return Host.answerPermissions(true);
    }

    /** Taps "done", confirms the dialog and returns the room the next screen was given. */
    private static ChatRoom done(Activity picker) {
        // Tapping the menu, settling, confirming the latest dialog and running to the next
        // activity must happen in this order. The room is then decoded from that activity's
        // "chatRoom" extra.
        shadowOf(picker).clickMenuItem(R.id.done);
        Host.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity next = Host.run();
        return new Gson().fromJson(next.getIntent().getStringExtra("chatRoom"), ChatRoom.class);
    }

    /**
     * A single updateChildren call writes the room and a marker (1L) under each member's number
     * together. The room's name is "Team " followed by its id.
     */
    private static ChatRoom seedRoom(String id, String inviter, String... numbers) {
        ChatRoom room = new ChatRoom();
        room.setId(id);
        room.setName("Team " + id);
        room.setInviter(inviter);
        room.setNumbersArray(new ArrayList<>(Arrays.asList(numbers)));
        Map<String, Object> update = new HashMap<>();
        update.put("chatRooms/" + id, room);
        for (String number : numbers) {
            update.put("numbers/" + number + "/chatRooms/" + id, 1L);
        }
        FirebaseDatabase.getInstance().getReference().updateChildren(update);
        return room;
    }
}
