/*
 * Robolectric tests for the main screen: its menu entries, and text shared from another app into a
 * chat. open stores the sign-in and the phone preferences the way sign-up does, then starts the
 * given intent. room creates a group through FirebaseChatAppApi.addMembers, so its first row
 * exists when the main list loads.
 */
package com.selmeno.chatapp.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.selmeno.chatapp.Host;
import com.selmeno.chatapp.R;
import com.selmeno.chatapp.data.PreferencesProfileStore;
import com.selmeno.chatapp.firebase.data.FirebaseChatAppApi;
import com.selmeno.chatapp.model.beans.ChatRoom;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void menuOpensAboutAndTheProfileEditor() {
        Activity main = open(new Intent(Host.app(), MainActivity.class), "5559100201");
        // performIdentifierAction returns true only when the menu item was handled. The next
        // activity is then read with Host.run.
        assertTrue(shadowOf(main).getOptionsMenu().performIdentifierAction(R.id.action_about, 0));
        Activity about = Host.run();
        assertEquals(AboutActivity.class, about.getClass());
        // Going back from the about screen must return to the same main instance, not a new one.
        about.onBackPressed();
        assertSame(main, Host.run());
        assertTrue(shadowOf(main).getOptionsMenu().performIdentifierAction(R.id.action_profile, 0));
        // The profile entry opens the fragment host activity.
        assertEquals(FragmentActivity.class, Host.run().getClass());
    }

    @Test
    public void forwardedTextGoesIntoTheChosenChat() {
        // The signed-in number is one of the group's three members, so the room appears in that
        // user's list.
        room("Forward", "+15559100202", "+15559100203", "+15559100204");
        // An ACTION_SEND intent for plain text, limited to the app's package, must resolve to
        // MainActivity. Tapping a room there opens its chat with the shared text already in the
        // chat box, and main finishes.
        Activity main = open(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Look")
                .setPackage(Host.app().getPackageName()), "5559100202");
        assertEquals(MainActivity.class, main.getClass());
        ((RecyclerView) main.findViewById(R.id.rvChats)).getChildAt(0).performClick();

        Activity chat = Host.run();
        assertEquals(ChatActivity.class, chat.getClass());
        assertEquals("Look", ((EditText) chat.findViewById(R.id.etChatBox)).getText().toString());
        assertTrue(main.isFinishing());
    }

    @After
    public void tearDown() {
        Host.endProcess();
    }

    /** Signs in as the sign-up screen does and starts the intent. */
    private static Activity open(Intent intent, String number) {
        Host.signIn("+1" + number);
        new PreferencesProfileStore(Host.app()).setCountryCode("+1");
        new PreferencesProfileStore(Host.app()).setPhoneNumber(number);
        return Host.start(intent);
    }

    /** Creates a group room as the app's members screen does. */
    private static ChatRoom room(String name, String... numbers) {
        ChatRoom room = new ChatRoom();
        room.setName(name);
        room.setNumbersArray(new ArrayList<>(Arrays.asList(numbers)));
        // Subscribing starts the write right away. Neither the result nor any error is kept.
        new FirebaseChatAppApi(false).addMembers(room, null, null).subscribe();
        return room;
    }
}
