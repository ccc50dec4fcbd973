/*
 * Robolectric tests for the group name screen, run with native graphics so that images become real
 * bitmaps. openGroup signs in and starts EditChatActivity with a three-member room passed as JSON,
 * optionally with a photo URL. pickPhoto walks through the gallery request and the crop screen
 * using a generated JPEG. save sets the title and expects ChatActivity to open. Each test then
 * checks the stored room's name and url under chatRooms/<id>.
 */
package com.selmeno.chatapp.view.activities;

import static com.selmeno.chatapp.Host.read;
import static com.selmeno.chatapp.view.activities.ChatMembersActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.selmeno.chatapp.Host;
import com.selmeno.chatapp.R;
import com.selmeno.chatapp.model.beans.ChatRoom;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditChatActivityTest {

    @After
    public void tearDown() {
        Host.endProcess();
    }

    @Test
    public void aNamedGroupIsSavedWithItsPhotoAndOpens() throws IOException {
        Activity screen = openGroup("-t11name", null);
        // With no title, next puts an error on the field and writes nothing to the database.
        screen.findViewById(R.id.btnNext).performClick();
        assertNotNull(((EditText) screen.findViewById(R.id.etTitle)).getError());
        assertNull(read("chatRooms/-t11name"));

        pickPhoto(screen);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnRemovePic).getVisibility());
        save(screen, "T11 Team");
        Map<?, ?> stored = (Map<?, ?>) read("chatRooms/-t11name");
        assertEquals("T11 Team", stored.get("name"));
        // An http URL in the stored room shows that the cropped photo was uploaded and its
        // download link was saved.
        assertTrue(((String) stored.get("url")).startsWith("http"));
    }

    @Test
    public void aRemovedPhotoIsNotUploaded() throws IOException {
        Activity screen = openGroup("-t11nopic", null);
        pickPhoto(screen);
        // Removing a freshly picked photo hides the remove button. The saved room then has no url.
        screen.findViewById(R.id.btnRemovePic).performClick();
        Host.settle();
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.btnRemovePic).getVisibility());
        save(screen, "T11 No Pic");
        assertNull(read("chatRooms/-t11nopic/url"));
    }

    @Test
    public void aLoadedPhotoCanBeRemoved() {
        // The room arrives with a url, so the remove button shows before any photo is picked in
        // this screen.
        Activity screen = openGroup("-t27pic", "http://127.0.0.1:9/old.jpg");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnRemovePic).getVisibility());
        screen.findViewById(R.id.btnRemovePic).performClick();
        Host.settle();
        save(screen, "T27 Team");
        assertNull(read("chatRooms/-t27pic/url"));
    }

    /** The name screen as the member picker opens it after creating a group, or as an edit opens it with a photo. */
    private static Activity openGroup(String id, String url) {
        // The signed-in user is the inviter and one of the room's three numbers.
        signIn("5559200001");
        ChatRoom room = new ChatRoom();
        room.setId(id);
        room.setInviter("+15559200001");
        room.setUrl(url);
        room.setNumbersArray(new ArrayList<>(Arrays.asList("+15559200001", "+15559200002",
                "+15559200005")));
        return Host.start(new Intent(Host.app(), EditChatActivity.class)
                .putExtra("chatRoom", new Gson().toJson(room)));
    }

    /** Taps the picture, picks an image in the gallery and crops it in the crop screen. */
    private static void pickPhoto(Activity screen) throws IOException {
        // A 64 by 64 JPEG in the cache directory gives the gallery answer a real file to crop.
        File picked = new File(screen.getCacheDir(), "picked.jpg");
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", picked);
        screen.findViewById(R.id.ivPic).performClick();
        Host.run();
        // Tapping the picture must ask for ACTION_PICK. Answering that request returns the crop
        // screen.
        assertEquals(Intent.ACTION_PICK, Host.asked().getAction());
        Activity crop = Host.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Confirming the crop has to bring the name screen back to the top.
        crop.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
        assertEquals(EditChatActivity.class, Host.run().getClass());
    }

    /**
     * After next, the chat screen must be on top, which means the save finished.
     */
    private static void save(Activity screen, String name) {
        ((EditText) screen.findViewById(R.id.etTitle)).setText(name);
        screen.findViewById(R.id.btnNext).performClick();
        assertEquals(ChatActivity.class, Host.run().getClass());
    }
}
