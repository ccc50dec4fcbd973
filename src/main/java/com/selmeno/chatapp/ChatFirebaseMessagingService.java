/*
 * Turns incoming data messages into system notifications. The payload arrives as a JSON string
 * under nameValuePairs; a chat message for the open chat or from the current user is dropped, and
 * other parseable payloads become a notification that opens SplashActivity. The API field is
 * injected lazily from the App component on the first message.
 */
package com.selmeno.chatapp;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.selmeno.chatapp.model.interactors.ChatAppApi;
import com.selmeno.chatapp.view.activities.SplashActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * When this equals the incoming chat message's id, the message is dropped without a
     * notification, so a null value suppresses nothing.
     */
    public static String activeChatId;

    ChatAppApi chatApi;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The system creates this service itself, so fields are filled here on first use; this
        // relies on App.onCreate having built the component.
        if (chatApi == null) {
            ((App) getApplication()).getComponent().inject(this);
        }

        Log.d("Messaging service", "notification:received:" + remoteMessage.getFrom());

        String object = remoteMessage.getData().get("nameValuePairs");
        JSONObject json = null;

        if (object != null) {
            try {
                json = new JSONObject(object);

                // Only chat payloads go through the duplicate check; other types pass straight on
                // to notification building.
                if (json.getString("type").equals("chat")) {
                    JSONObject messageObject = new JSONObject(json.getString("object"));

                    //already in this chat, or sent by us.
                    if (messageObject.getString("id")
                            .equals(activeChatId)
                            ||
                            chatApi.getAuthToken()
                                    .equals(json.getString("uid"))) {
                        return;
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A missing payload or one that is not valid JSON stops here; a JSONException after
        // parsing, such as a missing type field, leaves json set and still posts a notification.
        if (json == null) {
            return;
        }


        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26, and creating one again with the same id does not add a
        // second channel.
        if (Build.VERSION.SDK_INT >= 26)  {
            NotificationChannel chatChannel = new NotificationChannel("chatMessages", getString(R.string.chat_message_channel), NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(chatChannel);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "chatMessages");
        // A missing title is left empty; a missing body or type field stops the chain at that
        // step, so the notification keeps only what was set before it.
        try {
            // Priority 1 marks chat messages high and 0 leaves others at default; the LED blinks
            // 2000 ms on and 2000 ms off.
            notificationBuilder
                    .setContentTitle(json.optString("title"))
                    .setSmallIcon(R.drawable.ic_stat_notifications)
                    .setColor(ContextCompat.getColor(this, R.color.colorAccent))
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentText(json.getString("body"))
                    .setLights(ContextCompat.getColor(this, R.color.led), 2000, 2000)
                    .setPriority(json.getString("type")
                            .equals("chat") ? 1 : 0)
                    .setAutoCancel(true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= 26) {
            notificationBuilder.setChannelId("chatMessages");
        }

        Intent resultIntent = new Intent(this, SplashActivity.class);
        // The raw payload string is passed on unchanged under the same key it arrived with.
        resultIntent.putExtra("nameValuePairs", object);
        TaskStackBuilder resultPendingIntent = TaskStackBuilder.create(this);

        resultPendingIntent.addParentStack(SplashActivity.class);
        resultPendingIntent.addNextIntent(resultIntent);
        // Gets a PendingIntent containing the entire back stack
        notificationBuilder.setContentIntent(resultPendingIntent.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));


        // The fixed id 1 means each new notification replaces the previous one instead of
        // stacking.
        mNotificationManager.notify(1, notificationBuilder.build());

        super.onMessageReceived(remoteMessage);
    }


    @Override
    public void onMessageSent(String s) {
        Log.d("Messaging service", "notification:sent:" + s);
        super.onMessageSent(s);
    }

    @Override
    public void onDeletedMessages() {
        Log.d("Messaging service", "notification:deleted");
        super.onDeletedMessages();
    }

    @Override
    public void onSendError(String s, Exception e) {
        Log.d("Messaging service", "notification:sent:error:" + s);
        e.printStackTrace();
        super.onSendError(s, e);
    }
}
