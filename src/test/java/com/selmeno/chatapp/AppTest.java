package com.selmeno.chatapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;

import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The app's start when a user is signed in on this install. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @After
    public void tearDown() {
        Host.endProcess();
    }

    @Test
    public void startWithASignedInUserRegistersTheInstall() throws Exception {
        String me = signIn("+15559000301");
        // The install's first token event, which Android hands to the service the manifest names.
        Intent event = shadowOf(Host.app()).getNextStartedService();
        String service = Host.app().getPackageManager().resolveService(event, 0).serviceInfo.name;
        Robolectric.buildService(Class.forName(service).asSubclass(Service.class), event).create()
                .startCommand(0, 1);

        // The process starts again.
        Host.app().onCreate();
        Host.settle();

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals(me, read("uidNumber/" + uid));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), read("numbers/" + me + "/nToken"));
        assertEquals(true, read("presence/" + me));
    }

    /** Signs in through the auth calls the app makes, with the code of the SMS sent. */
    private static String signIn(String phone) {
        String[] id = new String[1];
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phone, 60, TimeUnit.SECONDS, TaskExecutors.MAIN_THREAD,
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException exception) {
                    }

                    @Override
                    public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                        id[0] = verificationId;
                    }
                });
        Host.settle();
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("SMS");
        String text = sms.get(sms.size() - 1).msg;
        FirebaseAuth.getInstance().signInWithCredential(
                PhoneAuthProvider.getCredential(id[0], text.substring(text.length() - 6)));
        return phone;
    }

    private static Object read(String path) {
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        Host.settle();
        return value[0];
    }
}
