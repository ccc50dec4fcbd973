/*
 * Feeds a RecyclerView with chat messages and a sticky header over the unread run at the top of
 * the list. setMessages stores the list and counts unreadPosition, which getHeaderId and
 * bindHeaderHolder read; bindChatViewHolder fills each row from its message, the profile map and
 * two download maps. Tapping a file row opens the saved copy or enqueues a DownloadManager
 * download whose id goes into pendingDownloads, and the broadcast receiver removes that id on
 * completion and redraws. A long press starts an action mode that copies or forwards the text
 * captured at press time. unregisterDownloadReceiver needs an earlier registerDownloadReceiver,
 * since Context rejects unregistering a receiver it does not hold.
 */
package com.selmeno.chatapp.view.adapters;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;

import com.bumptech.glide.Glide;
import com.kevalpatel2106.emoticongifkeyboard.widget.EmoticonTextView;
import com.landatix.glide.facedetection.transformation.FaceCenterCrop;
import com.selmeno.chatapp.R;
import com.selmeno.chatapp.presenter.UserPresenter;
import com.selmeno.chatapp.model.beans.ChatMessage;
import com.selmeno.chatapp.model.beans.ChatRoom;
import com.selmeno.chatapp.model.beans.Profile;
import com.selmeno.chatapp.view.miscs.ArrayUtils;
import com.selmeno.chatapp.view.miscs.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChatMessagesRecyclerViewAdapter extends RecyclerView.Adapter
        implements StickyHeaderAdapter<RecyclerView.ViewHolder> {

    /**
     * Supplies the user name for the isMine checks and receives this adapter as its view while
     * attached; binding and setMessages both read it, so it has to be set before either runs.
     */
    UserPresenter session;
    private final Context context;
    private ChatRoom chatRoom;
    private final ClipboardManager clipboardManager;
    private List<ChatMessage> messages;
    private Map<String, Profile> profiles;
    /**
     * Text of the row last long-pressed; the action mode callback copies or forwards this value,
     * so it reflects the row at press time.
     */
    private CharSequence selectedText;
    private long lastReadTime;
    /**
     * Row marked selected by the long press; onDestroyActionMode clears that state.
     */
    private View selectedView;
    /**
     * Progress per message id as drawn by the progress bar; entries stay after reaching 100, and
     * binding then hides the bar.
     */
    private android.support.v4.util.ArrayMap<String, Integer> downloadProgress = new android.support.v4.util.ArrayMap<>();
    /**
     * DownloadManager id to message id for downloads started by tapping a row; binding searches
     * the values to show a spinner, and the receiver removes by key on completion.
     */
    private android.support.v4.util.ArrayMap<Long, String> pendingDownloads = new android.support.v4.util.ArrayMap<>();
    /**
     * Index of the last leading unread message, or -1 when there is none.
     */
    private int unreadPosition = -1;

    public ChatMessagesRecyclerViewAdapter(final Context context, final ChatRoom chatRoom) {

        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        this.context = context;
        this.chatRoom = chatRoom;
        // Completion broadcasts reach every registered receiver, so only ids found in
        // pendingDownloads cause a redraw; any other completed download is ignored.
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    if (pendingDownloads.containsKey(downloadId)) {
                        pendingDownloads.remove(downloadId);
                        notifyDataSetChanged();
                    }
                }
            }
        };
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The presenter holds this adapter only while it is attached; onDetachedFromRecyclerView
        // clears it again.
        session.setView(this);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        session.clearView();
    }

    public void registerDownloadReceiver() {
        context.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public void unregisterDownloadReceiver() {
        context.unregisterReceiver(downloadReceiver);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createChatViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every row is a ChatHolder, because createChatViewHolder ignores viewType.
        bindChatViewHolder((ChatHolder) holder, position);
    }

    /**
     * Positions up to unreadPosition share id 0, so one header covers them; the rest get -1. Three
     * leading unread messages leave unreadPosition at 2, so positions 0 to 2 return 0.
     */
    @Override
    public long getHeaderId(int position) {
        if (position <= unreadPosition && unreadPosition != -1) {
            return 0;
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return createHeaderHolder(parent);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHeaderHolder((HeaderHolder) holder, position);
    }

    public ChatHolder createChatViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_chat_message_item, parent, false);

        return new ChatHolder(view);
    }

    public void bindChatViewHolder(ChatHolder holder, int position) {
        final ChatMessage message = messages.get(position);

        holder.setText(message.getText());
        // loadThumbnail returns true exactly when the message has a thumbUri, that is, it carries
        // a file; that flag gates the progress bar and the click handler below.
        boolean thumb = holder.loadThumbnail(message.getThumbUri(), message.getContentType(), chatRoom.getId(),
                message.getFileName());

        // A file row whose uri does not start with http reads downloadProgress by message id: null
        // or 0 shows an indeterminate spinner, 40 shows a bar at 40, and 100 or more hides the
        // bar.
        if (thumb && !message.getUri().startsWith("http")) {
            Integer progress = downloadProgress.get(message.getId());
            holder.progress.setVisibility(View.VISIBLE);
            if (progress == null || progress == 0) {
                holder.progress.setIndeterminate(true);
            } else {
                holder.progress.setIndeterminate(false);
                holder.progress.setProgress(progress);
                if (progress >= 100) holder.progress.setVisibility(View.GONE);
            }
        } else {
            // All other rows show a spinner only while a download started from this list is
            // pending for that message id.
            if (pendingDownloads.containsValue(message.getId())) {
                holder.progress.setVisibility(View.VISIBLE);
                holder.progress.setIndeterminate(true);
            } else {
                holder.progress.setVisibility(View.GONE);
            }
        }

        // Rows are recycled, so a row without a file must drop any listener left by an earlier
        // file row.
        if (thumb) {
            holder.bindClickListener(this, message.getId(), message.getContentType(),
                    message.getFileName(), chatRoom.getId(), message.getUri());
        } else {
            holder.clearClickListener();
        }

        holder.setDate(message.isPending() ? holder.itemView.getContext().getString(R.string.sending) : ArrayUtils
                .formatTime(message.getCreatedAt()));
        // hideName is true when the message at position + 1 has the same user id; if other users'
        // messages sit at 3 and 4, the name is hidden at 3 and shown at 4, and the last position
        // always shows it.
        holder.setAlignment(message.isMine(session.getUserName()), position < messages.size() - 1 && message
                .getUserId().equals(messages.get(position + 1).getUserId()));

        // Until profiles are set the name field is left as it was. After that, an unknown user id
        // shows the removed label, a name equal to the number shows alone, and any other name
        // shows as name (number).
        if (profiles != null) {
            Profile user = profiles.get(message.getUserId());

            if (user == null) {
                holder.setName(context.getString(R.string.removed));
            } else if (user.getName().equals(user.getNumber())) {
                holder.setName(user.getName());
            } else {
                holder.setName(user.getName() + " (" + user.getNumber() + ")");
            }
        }

        // Returning true consumes the long press so no click follows; the text and view are stored
        // for the action mode callback.
        holder.itemView.setOnLongClickListener(view -> {
            ((AppCompatActivity) view.getContext()).startActionMode(actionModeCallback);
            selectedText = holder.textField.getText();
            view.setSelected(true);
            selectedView = view;
            return true;
        });
    }

    /**
     * Example: messages from others created at 50, 40 and 30 with lastReadTime 35 leave
     * unreadPosition at 1, since the count stops at 30, so the first two share header 0. A message
     * of the current user also stops the count.
     */
    public void setMessages(List<ChatMessage> messages) {
        this.messages = messages;
        // Reset before counting, so each call recomputes from scratch instead of adding to the old
        // count.
        unreadPosition = -1;
        // count the leading messages from others that are newer than the last read time
        for (int i = 0; i < messages.size(); i++) {
            ChatMessage message = messages.get(i);
            if (lastReadTime < message.getCreatedAt() && !message.isMine(session.getUserName())) {
                unreadPosition++;
            } else {
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The room whose files the list shows and saves, when the chat screen moves to another room.
     */
    public void setChatRoom(ChatRoom chatRoom) {
        this.chatRoom = chatRoom;
    }

    public Map<String, Profile> getProfiles() {
        return profiles;
    }

    public void setProfiles(Map<String, Profile> profiles) {
        // Every row is redrawn so names switch from their old text to the profile form.
        this.profiles = profiles;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // With no list set yet, the view shows nothing.
        return messages != null ? messages.size() : 0;
    }

    /**
     * Inserting at index 0 keeps the list newest-first, which the unread count relies on.
     * Rerunning setMessages recounts the unread run with the new message and refreshes the view.
     * The first call creates the list.
     */
    public void addMessage(ChatMessage message) {
        if (messages != null) {
            messages.add(0, message);
        } else {
            messages = new ArrayList<>();
            messages.add(message);
        }

        setMessages(messages);
    }

    /**
     * Each update redraws every row; bindChatViewHolder reads the value back by message id.
     */
    public void setDownloadProgress(final String id, final int progress) {
        downloadProgress.put(id, progress);
        notifyDataSetChanged();
    }

    /**
     * Clears the unread header without recounting; the count comes back only on the next
     * setMessages or addMessage. A null argument throws NullPointerException when it is unboxed.
     */
    public void setLastReadTime(Long last_read_time) {
        lastReadTime = last_read_time;
        unreadPosition = -1;
        notifyDataSetChanged();
    }

    public HeaderHolder createHeaderHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_unread_heading_item, parent, false);

        return new HeaderHolder(view);
    }

    public void bindHeaderHolder(HeaderHolder holder, int position) {
        // Text is set only for header id 0, the unread group.
        if (((Long) getHeaderId(position)).intValue() == 0) {
            holder.tvName.setText(holder.itemView.getContext().getString(R.string.unread_messages));
        }
    }

    /**
     * Holds the header title view, which ButterKnife.bind fills through the generated binding.
     */
    class HeaderHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvSectionText)
        TextView tvName;

        HeaderHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Being static, the holder keeps no adapter reference, so openOrDownload takes the adapter as
     * a parameter to reach pendingDownloads.
     */
    static class ChatHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvName)
        TextView nameField;

        @BindView(R.id.tvText)
        EmoticonTextView textField;

        @BindView(R.id.tvDateTime)
        TextView dateField;

        @BindView(R.id.bubble)
        View bubble;

        @BindView(R.id.ivThumb)
        ImageView ivThumb;

        @BindView(R.id.progressBar)
        ProgressBar progress;

        @BindView(R.id.btnPlay)
        View btnPlay;

        private View rootView;

        ChatHolder(View view) {
            super(view);
            rootView = view;
            ButterKnife.bind(this, rootView);

            // Each holder gets its own EmojiOne provider so the text field can draw emoticons.
            com.kevalpatel2106.emoticonpack.emojione.EmojiOneEmoticonProvider provider =
                    com.kevalpatel2106.emoticonpack.emojione.EmojiOneEmoticonProvider.create();

            textField.setEmoticonProvider(provider);
        }

        public void setName(String name) {
            nameField.setText(name);
        }

        public void setDate(String date) {
            dateField.setText(date);
        }

        public void setText(String text) {
            textField.setText(text);
        }

        /**
         * Chooses by substring of contentType: images prefer the saved chat file over thumbUri,
         * videos load thumbUri with the play button shown, and audio and other types show a fixed
         * icon. A null thumbUri hides both views and returns false; every other path returns true.
         */
        boolean loadThumbnail(String thumbUri, String contentType, String id, String fileName) {
            if (thumbUri == null) {
                ivThumb.setVisibility(View.GONE);
                btnPlay.setVisibility(View.GONE);
                return false;
            }

            ivThumb.setVisibility(View.VISIBLE);

            Context c = itemView.getContext();

            if (contentType.contains("image")) {
                btnPlay.setVisibility(View.GONE);

                // The caller passes the chat room id as id, so this is the same path
                // openOrDownload saves to, and an image already downloaded is drawn from disk.
                File file = FileUtils.getChatFile(c, id, fileName);

                if (file.exists()) {
                    Glide.with(c)
                            .load(file)
                            .thumbnail(0.5f)
                            .error(VectorDrawableCompat
                                    .create(c.getResources(), R.drawable.ic_error_tinted_24dp, null))
                            .placeholder(VectorDrawableCompat.create(c.getResources(), R.drawable.ic_image_tinted_24dp, null))
                            .transform(new FaceCenterCrop())
                            .into(ivThumb);
                } else {
                    Glide.with(c)
                            .load(thumbUri)
                            .thumbnail(0.5f)
                            .error(VectorDrawableCompat
                                    .create(c.getResources(), R.drawable.ic_error_tinted_24dp, null))
                            .placeholder(VectorDrawableCompat.create(c.getResources(), R.drawable.ic_image_tinted_24dp, null))
                            .transform(new FaceCenterCrop())
                            .into(ivThumb);
                }
            } else if (contentType.contains("video")) {
                btnPlay.setVisibility(View.VISIBLE);

                Glide.with(c)
                        .load(thumbUri)
                        .error(VectorDrawableCompat
                                .create(c.getResources(), R.drawable.ic_error_tinted_24dp, null))
                        .placeholder(VectorDrawableCompat
                                .create(c.getResources(), R.drawable.ic_videocam_tinted_24dp, null))
                        .transform(new FaceCenterCrop())
                        .into(ivThumb);
            } else if (contentType.contains("audio")) {
                btnPlay.setVisibility(View.GONE);
                ivThumb.setImageResource(R.drawable.ic_audiotrack_tinted_24dp);
            } else {
                btnPlay.setVisibility(View.GONE);
                ivThumb.setImageResource(R.drawable.ic_file_tinted_24dp);
            }

            return true;
        }

        /**
         * The lambda captures the message's values at bind time, so a recycled row gets a fresh
         * listener on every bind.
         */
        private void bindClickListener(final ChatMessagesRecyclerViewAdapter adapter, final String id, final String
                contentType, final String fileName, final String room_id, final String fileUri) {
            itemView.setOnClickListener(view -> openOrDownload(room_id, fileName, contentType, fileUri, adapter, id,
                    view));
        }

        /**
         * A saved file is opened in a viewer that gets read permission. Otherwise an http uri is
         * downloaded to the path checked here, so the next tap opens it. Any other uri with no
         * saved file does nothing.
         */
        private static void openOrDownload(String room_id, String fileName, String contentType, String
                fileUri, ChatMessagesRecyclerViewAdapter adapter, String id, View view) {
            Context c = view.getContext();

            File file = FileUtils.getChatFile(c, room_id, fileName);

            if (file.exists()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = FileUtils.getUriForFile(c, file);

                intent.setDataAndType(uri, contentType);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                ComponentName component = intent.resolveActivity(c.getPackageManager());

                if (component != null) {
                    // Read access is granted to the resolved package directly and also through the
                    // intent flag; addFlags keeps the NEW_TASK flag that setFlags set above.
                    c.grantUriPermission(component.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    c.startActivity(intent);
                } else {
                    // No app on the device handles this content type.
                    Toast.makeText(c, R.string.no_handler_for_file, Toast.LENGTH_LONG).show();
                }
            } else if (fileUri.startsWith("http")) {
                // The toast shows on every tap, including taps on a download that is already
                // pending.
                Toast.makeText(c, c.getString(R.string.downloading), Toast.LENGTH_LONG).show();

                //return if it's already downloading
                if (adapter.pendingDownloads.containsValue(id)) return;

                DownloadManager downloadManager = (DownloadManager) c.getSystemService(Context
                        .DOWNLOAD_SERVICE);

                DownloadManager.Request request = new DownloadManager
                        .Request(Uri.parse(fileUri));

                request.setDestinationUri(Uri.fromFile(FileUtils.getChatFile(c, room_id,
                        fileName)));

                long downloadID = downloadManager.enqueue(request);

                // Recording the id lets bindChatViewHolder show a spinner for this message and
                // lets the receiver match the completion broadcast.
                adapter.pendingDownloads.put(downloadID, id);
                adapter.notifyDataSetChanged();
            }
        }

        void clearClickListener() {
            itemView.setOnClickListener(null);
        }

        /**
         * Own messages sit at the end with the right bubble and no name; others sit at the start
         * with the left bubble, with the name hidden only when hideName is true. Both branches set
         * gravity, background and visibility, so a recycled row keeps nothing from the other side.
         */
        void setAlignment(boolean isMe, boolean hideName) {
            if (isMe) {
                ((LinearLayout.LayoutParams) nameField.getLayoutParams()).gravity = Gravity.END;
                nameField.requestLayout();
                ((LinearLayout.LayoutParams) bubble.getLayoutParams()).gravity = Gravity.END;
                bubble.requestLayout();
                bubble.setBackgroundResource(R.drawable.right_bubble);

                nameField.setVisibility(View.GONE);
            } else {
                ((LinearLayout.LayoutParams) nameField.getLayoutParams()).gravity = Gravity.START;
                nameField.requestLayout();
                ((LinearLayout.LayoutParams) bubble.getLayoutParams()).gravity = Gravity.START;
                bubble.requestLayout();
                bubble.setBackgroundResource(R.drawable.left_bubble);

                nameField.setVisibility(hideName ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Set in the constructor; it reads pendingDownloads and redraws through this adapter.
     */
    private final BroadcastReceiver downloadReceiver;

    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.context_menu_chat, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False means the menu is left as onCreateActionMode built it.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.copy:
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("", selectedText));
                    Toast.makeText(context, context.getString(R.string.copied), Toast.LENGTH_SHORT).show();
                    mode.finish();
                    return true;
                case R.id.forward:
                    Intent forwardIntent = new Intent(Intent.ACTION_SEND);
                    forwardIntent.setType("text/plain");
                    forwardIntent.putExtra(Intent.EXTRA_TEXT, selectedText);
                    // setPackage sends the forwarded text only to this app's own share targets.
                    forwardIntent.setPackage(context.getPackageName());
                    context.startActivity(forwardIntent);
                    mode.finish();
                    return false;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // selectedView was set by the long press that started this action mode.
            selectedView.setSelected(false);
        }
    };
}
