/*
 * Checks that the install's token reaches the database at sign-in. The test settles the fresh app,
 * runs each started INSTANCE_ID_EVENT intent through ChatFirebaseInstanceIDService, then signs up
 * through SignUpActivity with a number and the code taken from the SMS log. It ends by reading
 * numbers/<number>/nToken and comparing it with the install's current token. Host.endProcess
 * afterwards resets static state and fails the test on any unhandled stream error.
 */
package com.selmeno.chatapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.selmeno.chatapp.view.activities.SignUpActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The install's token, announced when it is issued, is saved and registered at the next sign-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatFirebaseInstanceIDServiceTest {

    @After
    public void tearDown() {
        Host.endProcess();
    }

    @Test
    public void aRefreshedTokenIsSavedAndReachesTheNumberAtSignIn() {
        Host.settle();
        // Drains every service start queued so far; only token events are run and other starts are
        // dropped, so the service has run before sign-up begins.
        for (Intent started; (started = shadowOf(Host.app()).getNextStartedService()) != null; ) {
            if ("com.google.firebase.INSTANCE_ID_EVENT".equals(started.getAction())) {
                Robolectric.buildService(ChatFirebaseInstanceIDService.class, started).create().startCommand(0, 1);
            }
        }

        Activity signUp = Host.start(new Intent(Host.app(), SignUpActivity.class));
        ((EditText) signUp.findViewById(R.id.etCountryCode)).setText("+1");
        ((EditText) signUp.findViewById(R.id.etNumber)).setText("5559400041");
        signUp.findViewById(R.id.btnSubmit).performClick();
        Host.settle();
        // The verification code is logged under the SMS tag, and the last entry belongs to this
        // request; stripping non-digits leaves only the code.
        String sms = ShadowLog.getLogsForTag("SMS").get(ShadowLog.getLogsForTag("SMS").size() - 1).msg;
        ((EditText) signUp.findViewById(R.id.etToken)).setText(sms.replaceAll("\\D", ""));
        signUp.findViewById(R.id.btnVerify).performClick();
        Host.settle();

        // A one-element array lets the anonymous listener hand the value back to the test method.
        Object[] stored = new Object[1];
        FirebaseDatabase.getInstance().getReference("numbers/+15559400041/nToken")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        stored[0] = snapshot.getValue();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        // The single read calls back on the main looper, so idling it runs any callback already
        // posted; if none was posted, stored[0] stays null and the assertion fails.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), stored[0]);
    }
}
