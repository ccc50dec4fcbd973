package com.selmeno.chatapp;

import static com.selmeno.chatapp.Host.signIn;
import static com.selmeno.chatapp.Host.read;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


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
}
