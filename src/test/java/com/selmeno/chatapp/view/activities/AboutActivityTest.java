/*
 * Robolectric test of the about screen: it starts the screen, checks that the shown version
 * matches the package's versionName, then taps each button. Attribution and licence open screens
 * inside the app. Policy and terms only hand a view intent to another app.
 */
package com.selmeno.chatapp.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.mikepenz.aboutlibraries.ui.LibsActivity;
import com.selmeno.chatapp.Host;
import com.selmeno.chatapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheVersionAndOpensAttributionsLicenceAndLinks() throws Exception {
        Activity about = Host.start(new Intent(Host.app(), AboutActivity.class));
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertTrue(Host.texts(about).contains("Version " + version));

        // Each tap's new screen is checked, then closed with back so the about screen is in front
        // for the next tap.
        assertEquals(LibsActivity.class, back(click(about, R.id.btnAttribution)).getClass());
        Activity licence = back(click(about, R.id.btnPlayServicesLicense));
        assertEquals(FragmentActivity.class, licence.getClass());
        assertEquals(about.getString(R.string.play_services_license), licence.getTitle());

        // No screen opens here; the link is read from the intent Host.asked() holds.
        click(about, R.id.btnPolicy);
        assertEquals(Intent.ACTION_VIEW, Host.asked().getAction());
        assertEquals(Uri.parse(about.getString(R.string.privacy_policy_url)), Host.asked().getData());
        click(about, R.id.btnTerms);
        assertEquals(Uri.parse(about.getString(R.string.terms_url)), Host.asked().getData());
    }

    @After
    public void tearDown() {
        // Ends the process Host started after every test.
        Host.endProcess();
    }

    private static Activity click(Activity screen, int button) {
        // The value returned is whatever Host.run() yields after the tap; the tests use it as the
        // screen the tap opened.
        screen.findViewById(button).performClick();
        return Host.run();
    }

    /** Leaves the screen with the back key, returning the screen left. */
    private static Activity back(Activity screen) {
        // Returns the screen it was given, not what Host.run() yields, so a caller can still
        // inspect it after it closes.
        screen.onBackPressed();
        Host.run();
        return screen;
    }
}
