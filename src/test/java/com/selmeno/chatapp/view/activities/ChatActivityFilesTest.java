/*
 * Robolectric tests of a chat's files. They cover sending a picture or video from the attach sheet
 * through the preview screen, downloading and opening a received file, and the files screen's
 * grid. Before each test, device() registers a few extension-to-type mappings and three outside
 * apps: a camera, a recorder and a viewer for any type. The chat asks these apps through intents,
 * and the test answers them with Host.answer. Every test opens the chat through openChat, which
 * signs in as ME, grants the storage permissions and passes the room as JSON. Results are then
 * read back from the database through the app's own api, and from the chat folder through
 * FileUtils.
 */
package com.selmeno.chatapp.view.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.local.LocalServer;
import com.selmeno.chatapp.Host;
import com.selmeno.chatapp.R;
import com.selmeno.chatapp.firebase.data.FirebaseChatAppApi;
import com.selmeno.chatapp.model.beans.ChatMessage;
import com.selmeno.chatapp.model.beans.Profile;
import com.selmeno.chatapp.model.interactors.ChatAppApi;
import com.selmeno.chatapp.view.miscs.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.disposables.Disposable;

/** A chat's files: sent from the attach sheet, a received one opened, the files screen. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityFilesTest {

    /**
     * Twelve characters long; room ids are ME followed by the other member's number, so openChat
     * recovers that number with room.substring(12).
     */
    private static final String ME = "+15559400001";
    /**
     * Registered in device() for ACTION_VIEW on any type; every opened file's intent must resolve
     * to this component.
     */
    private static final ComponentName VIEWER = new ComponentName("com.example.viewer", "Viewer");

    @After
    public void tearDown() {
        Host.endProcess();
    }

    /** The device knows these file types and has a camera, a recorder and a file viewer. */
    @Before
    public void device() throws Exception {
        // Each entry is "extension type" split on its space, e.g. "png image/png" maps png to
        // image/png. Only lower-case extensions are registered.
        for (String type : new String[]{"png image/png", "jpg image/jpeg", "mp4 video/mp4", "txt text/plain"}) {
            shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping(type.split(" ")[0], type.split(" ")[1]);
        }
        // Camera and recorder get no data type (type null), so their filters match on the action
        // alone.
        install(new ComponentName("com.example.camera", "Camera"), MediaStore.ACTION_IMAGE_CAPTURE, null);
        install(new ComponentName("com.example.camera", "Recorder"), MediaStore.ACTION_VIDEO_CAPTURE, null);
        install(VIEWER, Intent.ACTION_VIEW, "*/*");
    }

    @Test
    public void aPickedPictureIsUploadedStoredAndKeptInTheChatFolder() throws Exception {
        String room = ME + "+15559400002";
        ChatActivity chat = openChat(room);
        File picture = new File(chat.getCacheDir(), "beach.png");
        // A real PNG is written so that the uploaded copy and the local copy can both be compared
        // byte for byte.
        byte[] bytes = writePng(picture);
        // Registered before sending, so every adapter change made during the upload is recorded in
        // order.
        List<String> newestRow = watchNewestRow(chat);

        attach(chat, R.id.btnGallery);
        // Answers the gallery pick with the file's uri; the screen that comes next is the preview.
        Activity preview = Host.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ((EditText) preview.findViewById(R.id.etCaption)).setText("Beach");
        preview.findViewById(R.id.btnSend).performClick();
        Host.run();

        ChatMessage sent = messages(room).get(0);
        assertEquals("Beach image/png", sent.getText() + " " + sent.getContentType());
        assertTrue(sent.getFileName().endsWith(".png"));
        // The upload lands at chats/<room>/<fileName>, and its thumbnail is a .jpg in the same
        // folder.
        assertEquals("chats/" + room + "/" + sent.getFileName(), storedPath(sent.getUri()));
        String thumb = storedPath(sent.getThumbUri());
        assertTrue(thumb.startsWith("chats/" + room + "/") && thumb.endsWith(".jpg"));
        try (InputStream in = new URL(sent.getUri()).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
        assertArrayEquals(bytes, Files.readAllBytes(FileUtils.getChatFile(chat, room, sent.getFileName()).toPath()));
        // The first change shows the sending text with an indeterminate bar. Some later change
        // must show 1 to 99 percent: the regex accepts one or two digits not starting with 0, so
        // 0% and 100% never match. The last change has the bar hidden.
        assertEquals(chat.getString(R.string.sending) + " busy", newestRow.get(0));
        assertTrue(newestRow.toString(), newestRow.stream().anyMatch(row -> row.matches(".* [1-9]\\d?%")));
        assertTrue(newestRow.get(newestRow.size() - 1).endsWith("done"));
    }

    @Test
    public void cameraAndRecorderLeadToThePreviewAndACancelledPickOrPreviewSendsNothing() throws Exception {
        String room = ME + "+15559400003";
        ChatActivity chat = openChat(room);
        File video = new File(chat.getCacheDir(), "clip.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24});

        attach(chat, R.id.btnCamera);
        // The camera writes its picture to the output it was given and returns no data.
        Uri photo = Host.asked().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Activity preview = Host.answer(Activity.RESULT_OK, null);
        assertEquals(photo, preview.getIntent().getData());
        // Backing out of the preview sends nothing and returns to the chat for the next entry.
        preview.onBackPressed();
        Host.run();
        attach(chat, R.id.btnRecord);
        preview = Host.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        assertEquals(Uri.fromFile(video), preview.getIntent().getData());
        preview.onBackPressed();
        Host.run();
        attach(chat, R.id.btnGallery);

        // A cancelled pick goes straight back to the chat. After three attempts that all stopped
        // short of sending, the room has no message.
        assertEquals(chat, Host.answer(Activity.RESULT_CANCELED, null));
        assertTrue(messages(room).isEmpty());
    }

    @Test
    public void aReceivedFileIsDownloadedIntoTheChatFolderThenOpenedWithAViewer() throws Exception {
        String room = ME + "+15559400004";
        byte[] pdf = "%PDF-1.4 trip notes".getBytes("UTF-8");
        ChatMessage received = new ChatMessage("m1", "+15559400004", "Notes",
                LocalServer.putFile("chats/" + room + "/notes.pdf", pdf), "application/pdf");
        received.setFileName("notes.pdf");
        // Written straight into the database as the other member's message, before the chat opens.
        FirebaseDatabase.getInstance().getReference("messages/" + room + "/m1").setValue(received.toMap(ServerValue.TIMESTAMP));
        ChatActivity chat = openChat(room);

        // The first tap finds no local copy, so it only toasts and queues a download; no screen
        // starts.
        tapNewestMessage(chat);
        assertEquals(chat.getString(R.string.downloading), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        // The system's download manager fetches the file to where it was asked and says so.
        DownloadManager downloads = (DownloadManager) chat.getSystemService(Context.DOWNLOAD_SERVICE);
        // The newest request is taken as the one this tap queued; its id is the request count
        // minus one.
        long id = shadowOf(downloads).getRequestCount() - 1;
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        // The test does the download manager's work itself: it fetches the request's uri and
        // writes the bytes to the requested destination.
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            Files.write(new File(shadowOf(request).getDestination().getPath()).toPath(), in.readAllBytes());
        }
        // Carries the request's id so the app can match the finished download to its request.
        Host.app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Host.settle();

        // The file is now in the chat folder, so this tap opens it with the viewer through a
        // FileProvider uri instead of downloading again.
        tapNewestMessage(chat);
        Intent view = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(VIEWER, view.resolveActivity(chat.getPackageManager()));
        assertEquals("application/pdf", view.getType());
        File local = FileUtils.getChatFile(chat, room, "notes.pdf");
        assertEquals(FileUtils.getUriForFile(chat, local), view.getData());
        assertArrayEquals(pdf, Files.readAllBytes(local.toPath()));
    }

    @Test
    public void theFilesItemShowsTheSavedFilesAsAGridAndOpensThemWithAViewer() throws Exception {
        String room = ME + "+15559400005";
        for (String name : new String[]{"beach.jpg", "list.txt"}) {
            // Files are put in the chat folder directly; the files screen only lists what is on
            // disk.
            Files.write(FileUtils.getChatFile(Host.app(), room, name).toPath(), name.getBytes("UTF-8"));
        }

        RecyclerView grid = openFiles(room).findViewById(R.id.rvFiles);

        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(2, grid.getAdapter().getItemCount());
        Set<String> opened = new HashSet<>();
        // Every child gets a thumbnail and its open button starts a view intent. Results are
        // gathered as "name type" in a set, since grid order is not fixed.
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertNotNull(((ImageView) grid.getChildAt(i).findViewById(R.id.ivThumb)).getDrawable());
            grid.getChildAt(i).findViewById(R.id.btnOpen).performClick();
            Intent view = shadowOf(Host.app()).getNextStartedActivity();
            assertEquals(VIEWER, view.resolveActivity(Host.app().getPackageManager()));
            opened.add(view.getData().getLastPathSegment() + " " + view.getType());
        }
        assertEquals(new HashSet<>(Arrays.asList("beach.jpg image/jpeg", "list.txt text/plain")), opened);
    }

    @Test
    public void aSavedFileWithASpaceAndAnUpperCaseExtensionKeepsItsType() throws Exception {
        String room = ME + "+15559400007";
        // Only lower-case "jpg" is registered, so the expected image/jpeg type holds only if the
        // space and the upper-case extension are handled before the lookup.
        Files.write(FileUtils.getChatFile(Host.app(), room, "beach day.JPG").toPath(), new byte[]{1});

        RecyclerView grid = openFiles(room).findViewById(R.id.rvFiles);
        grid.getChildAt(0).findViewById(R.id.btnOpen).performClick();

        assertEquals("image/jpeg", shadowOf(Host.app()).getNextStartedActivity().getType());
    }

    @Test
    public void anEmptyFolderShowsNoGrid() {
        AttachmentsActivity files = openFiles(ME + "+15559400006");

        // With no files, both the grid and the progress bar are hidden: loading has ended with
        // nothing to show.
        assertEquals(View.GONE, files.findViewById(R.id.rvFiles).getVisibility());
        assertEquals(View.GONE, files.findViewById(R.id.progressBar).getVisibility());
    }

    /** Taps the attach button and the sheet's entry; the app the entry asks for is left to answer. */
    private static void attach(ChatActivity chat, int entry) {
        chat.findViewById(R.id.btnAttach).performClick();
        // Settles so the sheet is shown and can be found by its tag.
        Host.settle();
        ((DialogFragment) chat.getSupportFragmentManager().findFragmentByTag("bottom sheet"))
                .getDialog().findViewById(entry).performClick();
        // Leaves the entry's outgoing intent pending, for Host.asked and Host.answer to read and
        // reply to.
        Host.run();
    }

    private static void install(ComponentName app, String action, String type) throws Exception {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (type != null) {
            filter.addDataType(type);
        }
        // The activity must be known before a filter can be attached to it.
        shadowOf(Host.app().getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(Host.app().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    /** Each time the list changes: the newest row's date line, and its progress bar: busy, a percentage or done. */
    private static List<String> watchNewestRow(ChatActivity chat) {
        RecyclerView list = chat.findViewById(R.id.rvMessages);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> seen = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Position 0 is bound into a fresh holder on every change, so the row is read
                // whether or not the list has laid it out. It is recorded as its date text plus "
                // done" when the bar is hidden, " busy" when it is indeterminate, or e.g. " 40%"
                // at progress 40.
                RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
                adapter.bindViewHolder(row, 0);
                ProgressBar bar = row.itemView.findViewById(R.id.progressBar);
                seen.add(((TextView) row.itemView.findViewById(R.id.tvDateTime)).getText()
                        + (bar.getVisibility() != View.VISIBLE ? " done" : bar.isIndeterminate() ? " busy" : " " + bar.getProgress() + "%"));
            }
        });
        return seen;
    }

    private static void tapNewestMessage(ChatActivity chat) {
        ((RecyclerView) chat.findViewById(R.id.rvMessages)).findViewHolderForAdapterPosition(0).itemView.performClick();
        Host.settle();
    }

    /** Signs in as ME and opens the chat with the room's other member. */
    private static ChatActivity openChat(String room) {
        ChatAppApi api = new FirebaseChatAppApi(false);
        Host.signIn(ME);
        api.saveProfile(new Profile("Ann", ME)).subscribe();
        // Without these, the chat asks for the write permission, and a denial closes it.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Room JSON with both members as keys of numbers; for room ME + "+15559400002",
        // substring(12) gives "+15559400002".
        String json = "{\"id\":\"" + room + "\",\"name\":\"Bob\",\"numbers\":{\"" + ME + "\":true,\"" + room.substring(12) + "\":true}}";
        return (ChatActivity) Host.start(new Intent(Host.app(), ChatActivity.class).putExtra("chatRoom", json));
    }

    private static AttachmentsActivity openFiles(String room) {
        shadowOf(openChat(room)).clickMenuItem(R.id.action_files);
        // The files menu item opens the files screen, which Host.run() returns.
        return (AttachmentsActivity) Host.run();
    }

    private static List<ChatMessage> messages(String room) {
        List<ChatMessage> messages = new ArrayList<>();
        // Collects each list the api delivers, idles the main looper so delivery happens, then
        // disposes so no listener outlives the call.
        Disposable listening = new FirebaseChatAppApi(false).getMessages(room).subscribe(messages::addAll);
        shadowOf(Looper.getMainLooper()).idle();
        listening.dispose();
        return messages;
    }

    private static String storedPath(String url) throws IOException {
        // The encoded object path follows "/o/"; the +3 skips that marker, e.g.
        // ".../o/chats%2Fr%2Fa.png" decodes to "chats/r/a.png".
        return URLDecoder.decode(url.substring(url.indexOf("/o/") + 3), "UTF-8");
    }

    private static byte[] writePng(File file) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40×30 bitmap compressed as lossless PNG; the same bytes are written to the file and
        // returned for comparison.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Files.write(file.toPath(), png.toByteArray());
        return png.toByteArray();
    }
}
