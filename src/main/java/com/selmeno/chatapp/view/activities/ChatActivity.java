/*
 * Runs the screen for one chat room. It reads a ChatRoom from the intent's "chatRoom" JSON extra,
 * sets up the message list, chat box, emoji keyboard and attachment sheet, and hands the room to
 * ChatPresenter. The presenter then calls back through the ChatView methods here to fill the
 * adapter, the presence line and the typing text. Listening follows visibility: onStart registers
 * the adapter's download receiver, starts the presenter and records the room in
 * ChatFirebaseMessagingService.activeChatId, and onStop undoes all three. Typing, sending,
 * attachments and menu actions flow the other way, into the presenter.
 */
package com.selmeno.chatapp.view.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.google.gson.Gson;
import com.kevalpatel2106.emoticongifkeyboard.widget.EmoticonEditText;
import com.selmeno.chatapp.App;
import com.selmeno.chatapp.ChatFirebaseMessagingService;
import com.selmeno.chatapp.R;
import com.selmeno.chatapp.model.beans.ChatMessage;
import com.selmeno.chatapp.model.beans.ChatRoom;
import com.selmeno.chatapp.model.beans.Presence;
import com.selmeno.chatapp.model.beans.Profile;
import com.selmeno.chatapp.presenter.ChatPresenter;
import com.selmeno.chatapp.view.ChatView;
import com.selmeno.chatapp.view.adapters.ChatMessagesRecyclerViewAdapter;
import com.selmeno.chatapp.view.fragments.AddAttachmentsBottomSheet;
import com.selmeno.chatapp.view.miscs.ArrayUtils;
import com.selmeno.chatapp.view.miscs.FileUtils;
import com.selmeno.chatapp.view.miscs.MessagesDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

/**
 * Also acts as the AddAttachmentsBottomSheet result listener, so a finished pick arrives through
 * onAttachmentResult and continues in handleActivityResult.
 */
public class ChatActivity extends AppCompatActivity implements ChatView, AddAttachmentsBottomSheet.AttachmentResultListener<ChatActivity> {



    @BindView(R.id.rvMessages)
    RecyclerView rvMessages;
    @BindView(R.id.etChatBox)
    EmoticonEditText etChatBox;
    @BindView(R.id.btnSend)
    ImageButton send;
    @BindView(R.id.tvPresence)
    TextView tvPresence;
    @BindView(R.id.contentView)
    LinearLayout contentView;
    @BindView(R.id.btnEmoji)
    ImageButton emoji;

    @Inject
    ChatPresenter presenter;
    /**
     * Created in onCreate and used by onStart and onStop, so it must exist before the activity
     * first becomes visible.
     */
    private ChatMessagesRecyclerViewAdapter adapter;
    /**
     * Parsed from the intent in onCreate and replaced in onNewIntent; its id feeds activeChatId
     * and the files screen, and its JSON form is passed to the members screen.
     */
    private ChatRoom chatRoom;


    @Inject
    Gson gson;
    /**
     * Built at the end of onCreate and shown from attach, either at once or after a grant under
     * request code 11.
     */
    private AddAttachmentsBottomSheet<ChatActivity> attachmentsSheet;
    private com.kevalpatel2106.emoticongifkeyboard.EmoticonGIFKeyboardFragment emoticonKeyboard;
    /**
     * Only the global layout listener in onCreate writes this, and the emoji button handler reads
     * it; it stays false until the first layout pass.
     */
    private boolean keyboardOpen;

    /**
     * Each call opens the asset and builds a new MediaPlayer, preparing it synchronously on the
     * calling thread before starting it. A missing or unreadable asset surfaces as the IOException
     * that onIncomingMessage catches.
     */
    private static void playClickSound(Context context) throws IOException {
        AssetFileDescriptor descriptor = context.getAssets().openFd("sounds/click.mp3");

        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
        descriptor.close();
        mediaPlayer.setOnCompletionListener(MediaPlayer::release);
        mediaPlayer.prepare();
        mediaPlayer.start();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((App) getApplication()).getComponent().inject(this);
        com.landatix.glide.facedetection.transformation.detector.FaceDetectorHolder.initialize(this);
        setContentView(R.layout.activity_chat);

        ButterKnife.bind(this);
        presenter.setView(this);

        // The launching intent must carry the room as JSON under "chatRoom", and it must have
        // extras, or this line throws.
        String room = getIntent().getExtras().getString("chatRoom");
        chatRoom = gson.fromJson(room, ChatRoom.class);

        rvMessages.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        linearLayoutManager.setReverseLayout(true);
        rvMessages.setLayoutManager(linearLayoutManager);

        // The adapter is created here rather than by the component, so it is injected separately
        // right after construction.
        adapter = new ChatMessagesRecyclerViewAdapter(this, chatRoom);
        ((App) getApplication()).getComponent().inject(adapter);

        rvMessages.setAdapter(adapter);

        MessagesDecoration messagesDecoration = new MessagesDecoration(adapter);
        rvMessages.addItemDecoration(messagesDecoration);

        send.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_send_tinted_24dp, null));
        emoji.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_insert_emoticon_tinted_24dp, null));

        etChatBox.requestFocus();
        com.kevalpatel2106.emoticonpack.emojione.EmojiOneEmoticonProvider emoticonProvider = com.kevalpatel2106.emoticonpack.emojione.EmojiOneEmoticonProvider.create();
        etChatBox.setEmoticonProvider(emoticonProvider);

        com.kevalpatel2106.emoticongifkeyboard.EmoticonGIFKeyboardFragment.EmoticonConfig builder = new com.kevalpatel2106.emoticongifkeyboard.EmoticonGIFKeyboardFragment.EmoticonConfig()
                .setEmoticonProvider(emoticonProvider)
                .setEmoticonSelectListener(new com.kevalpatel2106.emoticongifkeyboard.emoticons.EmoticonSelectListener() {
                    @Override
                    public void onBackSpace() {
                        etChatBox.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    }

                    @Override
                    public void emoticonSelected(com.kevalpatel2106.emoticongifkeyboard.emoticons.Emoticon emoticon) {
                        etChatBox.getText().replace(etChatBox.getSelectionStart(), etChatBox.getSelectionEnd(), emoticon.getUnicode());
                    }
                });


        emoticonKeyboard = com.kevalpatel2106.emoticongifkeyboard.EmoticonGIFKeyboardFragment.getNewInstance(findViewById(R.id.keyboardContainer), builder, null);

        getSupportFragmentManager().beginTransaction().replace(R.id.keyboardContainer, emoticonKeyboard).commit();


        // The icon is picked from emoticonKeyboard.isOpen() before toggle() runs. When keyboardOpen differs
        // from isOpen(), ArrayUtils.toggleKeyboard is also called with the current keyboardOpen value.
        emoji.setOnClickListener(view -> {

            if (!emoticonKeyboard.isOpen())
                emoji.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_keyboard_tinted_24dp, null));
            else
                emoji.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_insert_emoticon_tinted_24dp, null));

            if (keyboardOpen == emoticonKeyboard.isOpen())
                emoticonKeyboard.toggle();
            else {
                emoticonKeyboard.toggle();
                ArrayUtils.toggleKeyboard(this, keyboardOpen, etChatBox);
            }



        });

        // the soft keyboard counts as open when it covers more than 15% of the screen
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // This runs on every layout pass. Example: a root height of 2000 px with a visible
            // frame bottom of 1200 gives keypadHeight 800, above the 300 threshold, so
            // keyboardOpen becomes true; a bottom of 1900 gives 100 and false.
            Rect r = new Rect();
            contentView.getWindowVisibleDisplayFrame(r);
            int screenHeight = contentView.getRootView().getHeight();

            int keypadHeight = screenHeight - r.bottom;

            keyboardOpen = keypadHeight > screenHeight * 0.15;
        });

        etChatBox.setOnClickListener(view -> {
            if (emoticonKeyboard.isOpen()) {
                emoticonKeyboard.close();
                emoji.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_insert_emoticon_tinted_24dp, null));
            }
        });

        setTitle(chatRoom.getName());

        // An optional "text" extra prefills the box. The text watcher is attached at bind time, so
        // this setText already reaches onChatBoxTyping before bindRoom below has run.
        String text = getIntent().getExtras().getString("text", "");
        etChatBox.setText(text);

        // bindRoom runs only after the adapter and views exist, so any ChatView callback it
        // triggers has a target.
        presenter.bindRoom(chatRoom);


        int permissionCheck = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Request code 15 is answered in onRequestPermissionsResult, which finishes the
            // activity if any result comes back denied.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    15);
        }

        attachmentsSheet = new AddAttachmentsBottomSheet<>();
        attachmentsSheet.setActivity(this);

    }

    @Override
    protected void onNewIntent(Intent intent) {

        // Reuses this instance for another room. The presence line is emptied because its entries
        // name the previous room's users, and then the presenter is rebound to the new room.
        presenter.unsubscribeAll();
        String room = intent.getExtras().getString("chatRoom");
        chatRoom = new Gson().fromJson(room, ChatRoom.class);
        adapter.setChatRoom(chatRoom);
        // The last read time was the previous room's; a new screen starts from none.
        adapter.setLastReadTime(0L);

        setTitle(chatRoom.getName());

        tvPresence.setText("");

        presenter.bindRoom(chatRoom);
        // The menu items depend on the room, through isInviter and isDirectChat.
        invalidateOptionsMenu();
        // Forwarded text goes into the box once the presenter types into the new room.
        etChatBox.setText(intent.getExtras().getString("text", ""));
        // A chat on screen follows the new room at once; a stopped one does so in onStart.
        if (getLifecycle().getCurrentState().isAtLeast(android.arch.lifecycle.Lifecycle.State.STARTED)) {
            presenter.subscribeAll();
            ChatFirebaseMessagingService.activeChatId = chatRoom.getId();
        }

        super.onNewIntent(intent);

    }

    @Override
    protected void onDestroy() {
        // Pairs with setView and the initialize(this) call made in onCreate.
        presenter.clearView();
        com.landatix.glide.facedetection.transformation.detector.FaceDetectorHolder.release();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        emoticonKeyboard.close();
    }

    @Override
    public void onBackPressed() {

        // Default back handling runs only when emoticonKeyboard.handleBackPressed() returns false; when it returns
        // true, back is consumed and only the emoji icon is reset.
        if (!emoticonKeyboard.handleBackPressed())
            super.onBackPressed();
        else
            emoji.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_insert_emoticon_tinted_24dp, null));

    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("chatActivity", "onStart called");

        // Registration here and unregistration in onStop keep the download receiver active only
        // while the activity is started.
        adapter.registerDownloadReceiver();

        presenter.subscribeAll();

        // activeChatId holds this room's id only between onStart and onStop, because onStop sets
        // it back to null.
        ChatFirebaseMessagingService.activeChatId = chatRoom.getId();
    }

    @Override
    protected void onStop() {
        super.onStop();
        adapter.unregisterDownloadReceiver();
        presenter.unsubscribeAll();
        ChatFirebaseMessagingService.activeChatId = null;
    }

    @Override
    public void showProfiles(Map<String, Profile> profiles) {
        // showPresence does nothing while the adapter has no profiles, so presence updates start
        // counting only after this call. Resetting the line drops entries built before.
        adapter.setProfiles(profiles);
        tvPresence.setText("");

        Log.d("chatActivity", "users were fetched");
    }

    @Override
    public void showTypingUser(String name) {

        Toast.makeText(this, name, Toast.LENGTH_LONG).show();
        finish();

    }

    @Override
    public void showPresence(Presence presence, String name) {
        if (adapter.getProfiles() == null)
            return;

        String tv = tvPresence.getText().toString();

        String userName = adapter.getProfiles().get(presence.getId()).getName();

        // A presence whose user name equals the name argument is never shown.
        if (userName.equals(name))
            return;

        // An entry starts the line or follows a tab and ends in its marker, so a name inside
        // another member's name is not taken for that member's entry.
        int index = ("\t" + tv).indexOf("\t" + userName + " ●\t");
        if (index == -1)
            index = ("\t" + tv).indexOf("\t" + userName + " ○\t");

        // every entry is the user name followed by a 5 character status marker
        String newTv;
        if (index == -1) {

            // A user not yet in the line is appended at the end, so entries keep the order in
            // which they were first seen.
            newTv = tv
                    +
                    userName
                    +
                    (presence.isPresence()
                            ?
                            " ●\t\t\t"
                            :
                            " ○\t\t\t");

        } else {

            // Example: with tv "Ann ○\t\t\tBob ●\t\t\t" and Ann coming online, index is 0, so the
            // head is empty and Ann gets " ●\t\t\t". The tail starts at 0+3+5 = 8, which keeps
            // Bob's entry unchanged.
            newTv = tv.substring(0, index)
                    +
                    userName
                    +
                    (presence.isPresence()
                            ?
                            " ●\t\t\t"
                            :
                            " ○\t\t\t")
                    +
                    tv.substring(index + userName.length() + 5, tv.length());

        }

        tvPresence.setText(newTv);

    }

    @Override
    public void showMembers(Set<String> members) {

        // An empty set passes an empty string to the action bar instead of a typing phrase.
        if (members.isEmpty())
            getSupportActionBar().setSubtitle("");
        else {


            String users = ArrayUtils.joinNames(this, members);
            // The grammar follows the joined text: if joinNames produced the localized "and" (two
            // or more names), the are_typing string is appended, otherwise is_typing.
            if (users.contains(getString(R.string.and)))
                getSupportActionBar().setSubtitle(users + getString(R.string.are_typing));
            else
                getSupportActionBar().setSubtitle(users + getString(R.string.is_typing));

        }


    }

    @Override
    public void showError(String error) {
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showMessages(ArrayList<ChatMessage> messages) {
        adapter.setMessages(messages);

        Log.d("chatActivity", "messages were fetched");
    }

    @Override
    public void onIncomingMessage() {

        // Marks messages up to now as read, then plays the click. A sound failure is only printed
        // and does not stop the call.
        adapter.setLastReadTime(System.currentTimeMillis());

        //playSound
        try {
            playClickSound(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void closeRoom() {
        Log.d("chatActivity", "done");
        finish();
    }

    @Override
    public void showMessage(ChatMessage message) {
        adapter.addMessage(message);
    }

    @Override
    public void showEmpty() {
        adapter.setLastReadTime(System.currentTimeMillis());
    }

    @Override
    public void showUploadProgress(String id, int progress) {

        adapter.setDownloadProgress(id, progress);

    }

    @Override
    public void showAttachment(String id, ChatMessage chatMessage, byte[] data) {

        // The bytes are written through FileUtils.saveChatMedia. The saved file is not used here;
        // only an error is acted on: its stack trace is printed and its message shown.
        FileUtils.saveChatMedia(this, data, chatMessage, id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((file, throwable) -> printIfError(file, throwable));

    }

    private void printIfError(File file, Throwable throwable) throws Exception {
        if (throwable != null) {
            throwable.printStackTrace();
            showError(throwable.getMessage());
        }
    }

    @OnTextChanged(R.id.etChatBox)
    public void onChatBoxTyping() {
        presenter.sendTyping();
    }

    @OnClick(R.id.btnSend)
    public void send() {

        // Only non-empty text is sent, and the box is cleared before sending. That setText also
        // fires the chat box watcher, so onChatBoxTyping runs as well.
        String message = etChatBox.getText().toString();
        if (!message.isEmpty()) {

            etChatBox.setText("");
            presenter.sendMessage(message);

        }

    }

    @OnClick(R.id.btnAttach)
    public void attach() {

        int permissionCheck = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Code 11 ties this request to the branch in onRequestPermissionsResult that opens the
            // sheet once every result is granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    11);
        } else {
            attachmentsSheet.show(getSupportFragmentManager(), "bottom sheet");
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == 11) {
            boolean permitted = grantResults.length > 0;
            // permitted is an AND over all results, so one denial makes it false; an empty
            // grantResults, from an interrupted request, makes it false too.
            for (int result : grantResults) {
                permitted = permitted && result == PackageManager.PERMISSION_GRANTED;
            }

            if (permitted) {
                attachmentsSheet.show(getSupportFragmentManager(), "bottom sheet");

            }
        }

        if (requestCode == 15) {
            boolean permitted = true;
            for (int result : grantResults) {
                permitted = permitted && result == PackageManager.PERMISSION_GRANTED;
            }

            // Any denied result for code 15 closes the screen.
            if (!permitted)
                finish();
        }


        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is chosen by presenter.isInviter. For a group room the add-members and edit
        // items are then removed, and removeItem ignores any id that the inflated menu lacks.
        if (presenter.isInviter())
            getMenuInflater().inflate(R.menu.menu_chat, menu);
        else
            getMenuInflater().inflate(R.menu.menu_chat_without_edit, menu);


        if (presenter.isDirectChat()) {
            menu.removeItem(R.id.action_addMembers);
            menu.removeItem(R.id.action_edit);
        }


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // The checks are independent ifs, and each selected item still reaches the superclass call
        // at the end.
        if (item.getItemId() == R.id.action_files) {
            Intent intent = new Intent(this, AttachmentsActivity.class);
            intent.putExtra("chatRoomId", chatRoom.getId());
            startActivity(intent);
        }

        // The add-members and edit items both open ChatMembersActivity with the room serialized
        // under "chatRoom", the same extra format that onCreate reads.
        if (item.getItemId() == R.id.action_addMembers) {
            Intent intent = new Intent(this, ChatMembersActivity.class);
            intent.putExtra("chatRoom", gson.toJson(chatRoom));
            startActivity(intent);

        }


        if (item.getItemId() == R.id.action_edit) {
            Intent intent = new Intent(this, ChatMembersActivity.class);
            intent.putExtra("chatRoom", gson.toJson(chatRoom));
            startActivity(intent);
        }


        // Deletion goes through a dialog. Only the delete button's listener reaches
        // onDeleteConfirmed and presenter.deleteRoom, and cancel is given no listener.
        if (item.getItemId() == R.id.action_delete) {
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.delete_chat_group));
            builder.setMessage(getString(R.string.delete_chat_msg));
            builder.setPositiveButton(getString(R.string.delete),
                    (dialog, which) -> ChatActivity.this.onDeleteConfirmed(dialog, which));
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        }

        return super.onOptionsItemSelected(item);
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {

        presenter.deleteRoom();


    }

    /**
     * Expects the result intent to carry a "type" MIME string, a "text" caption and the content
     * Uri as its data; the file extension is looked up from that MIME type.
     */
    private void handleActivityResult(rx_activity_result.Result<ChatActivity> result) {

        Intent intent = result.data();
        String type = intent.getStringExtra("type");
        String text = intent.getStringExtra("text");

        Uri uri = intent.getData();

        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);


        // The reads are chained: the bytes are read only after createThumbnail reports no error,
        // and results come back on AndroidSchedulers.mainThread. On success, sendAttachment
        // receives the caption, the Uri string, extension, MIME type, bytes and the
        // createThumbnail result; either error goes to showError instead.
        FileUtils.createThumbnail(this, uri, type)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((objectHolder, throwable) -> {
                    if (throwable == null)
                        FileUtils.readUriAsBytes(this, uri)
                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe((bytes, throwable2) -> {
                                    if (throwable2 == null) {
                                        presenter.sendAttachment(text, uri.toString(), extension, type, bytes, objectHolder);
                                    } else
                                        showError(throwable2.getMessage());
                                });
                    else
                        showError(throwable.getMessage());

                });



    }

    @Override
    public void onAttachmentResult(rx_activity_result.Result<ChatActivity> result) {
        handleActivityResult(result);
    }
}
