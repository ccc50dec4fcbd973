/*
 * Tests the profile editor fragment under Robolectric. Each test signs in with its own phone
 * number and opens the editor in FragmentActivity through openEditor, which also answers the
 * storage permission request. The test then works the editor's views and checks two things: the
 * activity that Host.run returns, and the profile that stored reads back from the database.
 * tearDown ends the Host process after every test.
 */
package com.selmeno.chatapp.view.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.selmeno.chatapp.Host;
import com.selmeno.chatapp.R;
import com.selmeno.chatapp.data.PreferencesProfileStore;
import com.selmeno.chatapp.firebase.data.FirebaseChatAppApi;
import com.selmeno.chatapp.model.beans.Profile;
import com.selmeno.chatapp.view.activities.FragmentActivity;
import com.selmeno.chatapp.view.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class EditProfileFragmentTest {

    @Test
    public void newProfileWithCroppedGalleryPhotoIsSavedAndOpensMain() throws Exception {
        signIn("5559100001");
        // Passing true grants the permission, so the editor activity comes back rather than null.
        Activity editor = openEditor(true);

        editor.findViewById(R.id.ivPic).performClick();
        Host.run();
        // Tapping the picture must ask for a gallery pick; Host.asked gives the intent the app
        // launched.
        assertEquals(Intent.ACTION_PICK, Host.asked().getAction());
        File photo = new File(editor.getCacheDir(), "gallery.png");
        // The image is 400 by 300, not square, so the square file checked below shows that
        // cropping took place.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", photo);
        // Answering the pick opens the crop screen, and its done button accepts the crop.
        Host.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)))
                .findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
        Host.run();
        ((EditText) editor.findViewById(R.id.etName)).setText("Ada");
        editor.findViewById(R.id.btnCreate).performClick();

        // Creating the profile leaves the editor, so Host.run now returns MainActivity.
        assertEquals(MainActivity.class, Host.run().getClass());
        File cropped = new File(editor.getFilesDir(), "profile.jpg");
        BufferedImage image = ImageIO.read(cropped);
        assertEquals(image.getWidth(), image.getHeight());
        assertTrue(image.getWidth() <= 256);
        // The profile is keyed by country code plus number, "+1" and "5559100001" here, as signIn
        // stores them.
        Profile saved = stored("+15559100001");
        assertEquals("Ada", saved.getName());
        File uploaded = new File(editor.getCacheDir(), "uploaded.jpg");
        // The uploaded copy is fetched from the saved URL and must match the local crop byte for
        // byte.
        try (InputStream in = new URL(saved.getUrl()).openStream()) {
            Files.copy(in, uploaded.toPath());
        }
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), Files.readAllBytes(uploaded.toPath()));
    }

    @Test
    public void storedProfileIsShownForUpdateAndAnEmptyNameIsRefused() {
        signIn("5559100002");
        // The profile is written before the editor opens, so the editor loads it and switches to
        // update mode.
        FirebaseDatabase.getInstance().getReference("profiles/+15559100002")
                .setValue(new Profile("Grace", "+15559100002"));
        Activity editor = openEditor(true);
        EditText name = editor.findViewById(R.id.etName);
        assertEquals("Grace", name.getText().toString());
        assertEquals("Update", ((TextView) editor.findViewById(R.id.btnCreate)).getText().toString());

        // A name of only a space counts as empty.
        name.setText(" ");
        editor.findViewById(R.id.btnCreate).performClick();

        // A refused save stays on the editor.
        assertSame(editor, Host.run());
        assertEquals("Required", name.getError().toString());
        // The refusal must also leave the stored name untouched.
        assertEquals("Grace", stored("+15559100002").getName());
    }

    @Test
    public void deniedStoragePermissionClosesTheEditor() {
        signIn("5559100003");
        // When the permission is denied, no editor activity is left to return.
        assertNull(openEditor(false));
    }

    @After
    public void tearDown() {
        Host.endProcess();
    }

    private static Activity openEditor(boolean grant) {
        // The extra fragmentId 1 makes FragmentActivity show the editor.
        Host.start(new Intent(Host.app(), FragmentActivity.class).putExtra("fragmentId", 1));
        return Host.answerPermissions(grant);
    }

    /** Signs in as the sign-up screen does. */
    private static void signIn(String number) {
        // Auth gets the full number, for example "+15559100002", while the preferences keep the
        // country code and the bare number apart.
        Host.signIn("+1" + number);
        new PreferencesProfileStore(Host.app()).setCountryCode("+1");
        new PreferencesProfileStore(Host.app()).setPhoneNumber(number);
    }

    private static Profile stored(String number) {
        // The one-element array lets the lambda hand back its result. It stays null if nothing is
        // emitted before settle returns.
        Profile[] profile = new Profile[1];
        new FirebaseChatAppApi(false).getProfile(number).subscribe(found -> profile[0] = found);
        Host.settle();
        return profile[0];
    }
}
