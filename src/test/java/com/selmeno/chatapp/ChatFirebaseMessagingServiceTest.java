/*
 * Tests the push path with a local notify server, whose url is passed through a system property,
 * while the app's api plays both members. Profiles are saved for both numbers and this install's
 * token is registered for ME. Bob then sends to a three-member room, and the relayed push is
 * caught among the service starts. The push is handed to ChatFirebaseMessagingService three times:
 * signed in as the sender, as the recipient, and with that room's chat open. A second test feeds
 * in a hand-built push that has no title.
 */
package com.selmeno.chatapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.local.LocalServer;
import com.google.gson.Gson;
import com.selmeno.chatapp.data.AppPreferences;
import com.selmeno.chatapp.firebase.data.FirebaseChatAppApi;
import com.selmeno.chatapp.model.beans.ChatMessage;
import com.selmeno.chatapp.model.beans.ChatRoom;
import com.selmeno.chatapp.model.beans.Profile;
import com.selmeno.chatapp.model.interactors.ChatAppApi;
import com.selmeno.chatapp.view.activities.ChatActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A message from another member reaches this install as a notification that opens its chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatFirebaseMessagingServiceTest {

    private static final String ME = "+15559400031";
    private static final String FRIEND = "+15559400032";
    /**
     * Gson maps this JSON onto ChatRoom: the room's id, its name, and a map of three member
     * numbers.
     */
    private static final String ROOM = "{\"id\":\"t13-trip\",\"name\":\"Trip\",\"numbers\":{\"" + ME + "\":true,\""
            + FRIEND + "\":true,\"+15559400033\":true}}";

    @After
    public void tearDown() {
        Host.endProcess();
    }

    @Test
    public void aMessageFromAnotherMemberIsNotifiedAndItsTapOpensTheChat() throws Exception {
        System.setProperty("chatapp.notify.url", LocalServer.start());
        ChatAppApi api = new FirebaseChatAppApi(false);
        // Each sign-in replaces the Firebase user, so the calls that follow run as that member;
        // the order ties Bob's profile to FRIEND and the registered token to ME.
        signIn(api, FRIEND);
        api.saveProfile(new Profile("Bob", FRIEND)).subscribe();
        signIn(api, ME);
        api.saveProfile(new Profile("Ann", ME)).subscribe();
        // As the app does at sign-in: this install's token is registered for my number.
        api.registerUser(FirebaseInstanceId.getInstance().getToken());
        AppPreferences.getIntroShownPreference(Host.app()).set(true);
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Host.settle();
        // Bob writes from his install; the notify server relays it to the install of each token.
        signIn(api, FRIEND);
        api.sendChatMessage(new Gson().fromJson(ROOM, ChatRoom.class), new ChatMessage("", FRIEND, "Hi Ann")).subscribe();

        // The server relays the message asynchronously; pushes() polls until at least one arrives,
        // and the test expects exactly one.
        List<Intent> pushes = pushes();
        assertEquals(1, pushes.size());
        // The push carries its data as a JSON string under nameValuePairs; the assertion joins
        // type, uid, title, body and the id inside the nested room JSON, e.g. "chat +15559400032
        // Bob Hi Ann t13-trip".
        JSONObject data = new JSONObject(pushes.get(0).getStringExtra("nameValuePairs"));
        assertEquals("chat FRIEND Bob Hi Ann t13-trip".replace("FRIEND", FRIEND), data.getString("type") + " "
                + data.getString("uid") + " " + data.getString("title") + " " + data.getString("body") + " "
                + new JSONObject(data.getString("object")).getString("id"));
        // Still signed in as Bob, the sender, so no notification may appear.
        deliver(pushes.get(0));
        assertEquals("no notification of one's own message", 0, notifications().size());

        signIn(api, ME);
        // The same intent is delivered again, now signed in as the recipient.
        deliver(pushes.get(0));
        Notification shown = notifications().get(0);
        assertEquals("Bob: Hi Ann", shown.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                + shown.extras.getCharSequence(Notification.EXTRA_TEXT));

        // The content intent may hold a stack of intents; the last one is the screen a tap shows
        // on top.
        Intent[] tap = shadowOf(shown.contentIntent).getSavedIntents();
        ChatActivity chat = (ChatActivity) Host.start(tap[tap.length - 1]);
        // The chat's title comes from the room name carried in the push.
        assertEquals("Trip", chat.getTitle());
        ((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Notifications are cleared first, so the count reflects only this delivery, made while
        // the room's chat is on screen.
        deliver(pushes.get(0));
        assertEquals("no notification for the open chat", 0, notifications().size());
    }

    @Test
    public void aPushWithoutATitleIsNotifiedWithItsText() throws Exception {
        // The data has no title key; the test expects the body as the text and a small icon to be
        // set.
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("nameValuePairs", new JSONObject()
                .put("type", "chat").put("uid", FRIEND).put("body", "Hi Ann").put("object", ROOM).toString()));

        Notification shown = notifications().get(0);
        assertEquals("Hi Ann", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertNotNull(shown.getSmallIcon());
    }

    /** The messages handed to this install, once the notify server has had time to relay them. */
    private static List<Intent> pushes() {
        List<Intent> pushes = new ArrayList<>();
        // At most 20 rounds; each settle advances the looper by three seconds of clock. Starts
        // that are not messaging events are discarded.
        for (int round = 0; round < 20 && pushes.isEmpty(); round++) {
            Host.settle();
            for (Intent started; (started = shadowOf(Host.app()).getNextStartedService()) != null; ) {
                if ("com.google.firebase.MESSAGING_EVENT".equals(started.getAction())) {
                    pushes.add(started);
                }
            }
        }
        return pushes;
    }

    /** Android creates the app's messaging service for the started intent. */
    private static void deliver(Intent push) {
        // Each delivery builds a new service instance, then creates and starts it as the system
        // does for a started service.
        Robolectric.buildService(ChatFirebaseMessagingService.class, push).create().startCommand(0, 1);
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Delegates to Host.signIn, which signs in through its own api instance using the code from
     * the SMS log.
     */
    private static void signIn(ChatAppApi api, String number) {
        Host.signIn(number);
    }
}
