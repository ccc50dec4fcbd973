package com.selmeno.chatapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.selmeno.chatapp.view.activities.IntroActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its host does and prints the screen it settles on:
 * {@code mvn test -Dtest=AppStartTest}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void tearDown() {
        Host.endProcess();
    }

    @Test
    public void freshInstallEndsOnTheIntro() {
        Activity screen = Host.launch();

        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : Host.texts(screen)) {
            System.out.println("  " + text);
        }
        assertEquals(IntroActivity.class, screen.getClass());
    }
}
