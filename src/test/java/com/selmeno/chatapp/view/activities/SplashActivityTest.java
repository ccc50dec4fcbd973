/*
 * Robolectric tests of where the launcher's splash screen routes. Host.launch starts the app from
 * its launcher entry. signIn signs a number in and marks the intro as seen. Profiles are written
 * to profiles/<number> to choose between the profile editor and the main screen.
 * assertProfileEditor checks for the fragment host holding EditProfileFragment.
 */
package com.selmeno.chatapp.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.firebase.database.FirebaseDatabase;
import com.selmeno.chatapp.Host;
import com.selmeno.chatapp.R;
import com.selmeno.chatapp.data.AppPreferences;
import com.selmeno.chatapp.model.beans.Profile;
import com.selmeno.chatapp.view.fragments.EditProfileFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** Where the splash screen sends a first start, a user without a profile and one with a profile. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @After
    public void tearDown() {
        Host.endProcess();
    }

    @Test
    public void firstStartShowsTheIntroOnceThenSignUp() {
        // With nothing stored, the first launch shows the intro, and continuing from it opens
        // sign-up.
        Host.launch().findViewById(R.id.btnContinue).performClick();
        assertEquals(SignUpActivity.class, Host.run().getClass());

        // A second launch skips the intro, so it is shown only once.
        assertEquals(SignUpActivity.class, Host.launch().getClass());
    }

    @Test
    public void signedInUserWithoutAProfileNameGoesToTheProfileEditor() {
        String me = signIn("+15559000201");
        // With no profile stored at all, the splash opens the editor.
        assertProfileEditor(Host.launch());

        // A stored profile with a null name still counts as missing, so the editor opens again.
        FirebaseDatabase.getInstance().getReference("profiles").child(me).setValue(new Profile(null, me));
        assertProfileEditor(Host.launch());
    }

    @Test
    public void signedInUserWithAProfileGoesToTheMainScreenWithTheLaunchExtras() {
        String me = signIn("+15559000211");
        FirebaseDatabase.getInstance().getReference("profiles").child(me).setValue(new Profile("Ada", me));

        // The extra "origin" is put on the launcher intent to check that the main screen receives
        // the splash's extras.
        Activity screen = Host.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(Host.app(), SplashActivity.class).putExtra("origin", "notification"));

        assertEquals(MainActivity.class, screen.getClass());
        assertEquals("notification", screen.getIntent().getStringExtra("origin"));
    }

    private static void assertProfileEditor(Activity screen) {
        assertEquals(FragmentActivity.class, screen.getClass());
        assertTrue(((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentById(R.id.container) instanceof EditProfileFragment);
    }

    /** Signs in through the auth calls the app makes, with the code of the SMS sent; the intro was seen. */
    private static String signIn(String phone) {
        // Returns the same number so callers can use it as the profile key.
        Host.signIn(phone);
        AppPreferences.getIntroShownPreference(Host.app()).set(true);
        return phone;
    }
}
