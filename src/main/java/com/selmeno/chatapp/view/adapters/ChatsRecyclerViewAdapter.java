/*
 * Shows a list of chat rooms with an ad row inserted after each fixed-size group of chats. Chat
 * data lives in chatRooms, and unread counts, last messages and room ids are kept in parallel
 * arrays indexed by chat position, not by row. setChatRooms or addChatRooms must run first, and
 * both resize the arrays to match the list. Row positions map to chat indexes by subtracting the
 * ad rows before them, so getItemViewType, getItemCount and onBindViewHolder must all use the same
 * adInterval.
 */
package com.selmeno.chatapp.view.adapters;

import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.selmeno.chatapp.R;
import com.selmeno.chatapp.model.beans.ChatRoom;
import com.selmeno.chatapp.view.miscs.ArrayUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;

public class ChatsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<ChatRoom> chatRooms;
    private OnChatRoomClickListener listener;
    /**
     * Rows per group, counting the chats plus the one ad row after them. It is a float, so
     * divisions by it are done in floating point before the int casts.
     */
    private float adInterval;
    private Long[] unreadCounts;
    private String[] lastMessages;
    private String[] roomIds;

    public ChatsRecyclerViewAdapter(int adInterval) {
        // The argument is the number of chats between ads, and adding one counts the ad row, so 3
        // gives groups of 4 rows.
        this.adInterval = adInterval + 1;
    }

    public void setChatRooms(ArrayList<ChatRoom> chatRooms) {
        // The list is copied, so later addAll calls change only the adapter's list. Existing
        // counts and messages keep their indexes while the arrays are cut or padded with nulls to
        // the new size; for example, 5 stored counts and 3 rooms keep the first 3.
        this.chatRooms = new ArrayList<>(chatRooms);
        if (unreadCounts != null) {
            if (chatRooms.size() < unreadCounts.length)
                unreadCounts = Arrays.copyOfRange(unreadCounts, 0, chatRooms.size());
            else if (chatRooms.size() > unreadCounts.length) {
                unreadCounts = ArrayUtils.concat(unreadCounts, new Long[chatRooms.size() - unreadCounts.length]);
            }
        } else {
            unreadCounts = new Long[chatRooms.size()];
        }
        if (lastMessages != null) {
            if (chatRooms.size() < lastMessages.length)
                lastMessages = Arrays.copyOfRange(lastMessages, 0, chatRooms.size());
            else if (chatRooms.size() > lastMessages.length) {
                lastMessages = ArrayUtils.concat(lastMessages, new String[chatRooms.size() - lastMessages.length]);
            }
        } else {
            lastMessages = new String[chatRooms.size()];
        }
        roomIds = new String[chatRooms.size()];
        for (int i = 0; i < chatRooms.size(); i++) {
            roomIds[i] = chatRooms.get(i).getId();
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own array, indexed by chat position, the same indexing that
     * updateRoomInfo uses.
     */
    public String[] getRoomIds() {
        return roomIds;
    }

    public void setOnChatRoomClickListener(OnChatRoomClickListener listener) {
        this.listener = listener;
    }

    /**
     * Appends rooms and extends each parallel array by the same count, leaving the new slots null
     * until updateRoomInfo fills them. With no list yet it falls back to setChatRooms.
     */
    public void addChatRooms(ArrayList<ChatRoom> chatRooms) {
        if (this.chatRooms != null) {
            this.chatRooms.addAll(chatRooms);
            unreadCounts = ArrayUtils.concat(unreadCounts, new Long[chatRooms.size()]);
            lastMessages = ArrayUtils.concat(lastMessages, new String[chatRooms.size()]);
            String[] newRoomIds = new String[chatRooms.size()];
            for (int i = 0; i < chatRooms.size(); i++) {
                newRoomIds[i] = chatRooms.get(i).getId();
            }
            roomIds = ArrayUtils.concat(roomIds, newRoomIds);
            notifyDataSetChanged();
        } else setChatRooms(chatRooms);
    }

    /**
     * With adInterval 4, rows 3, 7 and 11 give type 1 (ad) because (3 + 1) % 4 is 0; all other
     * rows give type 0 (chat).
     */
    @Override
    public int getItemViewType(int position) {
        // every adInterval-th row shows an ad
        if ((position + 1) % adInterval != 0)
            return 0;
        else return 1;
    }

    @Override
    public int getItemCount() {
        // An ad row follows each full group of chats except the last one. For example, 7 chats with
        // 3 per ad (adInterval 4) give 7 + 2 = 9 rows, and no trailing ad follows the last group.
        return chatRooms != null && chatRooms.size() > 0 ? chatRooms.size() + (int) ((chatRooms.size() - 1) / (adInterval - 1)) : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.layout_chat_item, parent, false);
            return new ChatHolder(view);
        } else {
            View view = inflater.inflate(R.layout.layout_chat_ad_item, parent, false);
            return new AdHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ChatHolder) {
            final ChatHolder chatHolder = (ChatHolder) holder;
            // skip the ad rows that come before this position
            position = position - (int) (position / adInterval);
            // With adInterval 4, row 4 maps to chat 4 - 1 = 3 and row 8 maps to 8 - 2 = 6.
            final ChatRoom chatRoom = chatRooms.get(position);
            // A room with a url loads through Glide, showing a quarter-size thumbnail first. A
            // room without one shows the tinted logo with the circular crop turned off.
            if (chatRoom.getUrl() != null) {
                chatHolder.ivPic.setDisableCircularTransformation(false);
                Glide.with(chatHolder.ivPic.getContext())
                        .load(chatRoom.getUrl())
                        .thumbnail(0.25f)
                        .into(chatHolder.ivPic);
            } else {
                chatHolder.ivPic.setDisableCircularTransformation(true);
                chatHolder.ivPic.setImageDrawable(VectorDrawableCompat.create(chatHolder.itemView.getResources(),
                        R.drawable.ic_chat_logo_tinted, null));
            }
            chatHolder.tvTitle.setText(chatRoom.getName());
            // The badge shows only for a count above zero. A null or zero count hides it with
            // GONE, so it takes no space.
            if (unreadCounts[position] != null && unreadCounts[position] > 0) {
                chatHolder.tvCount.setVisibility(View.VISIBLE);
                chatHolder.tvCount.setText(String.valueOf(unreadCounts[position]));
            } else chatHolder.tvCount.setVisibility(View.GONE);
            // A null message, one not loaded yet, empties the text a recycled view last held.
            chatHolder.tvMsg.setText(lastMessages[position]);
            // Rows bound before a listener is set get no click handler until they are bound again.
            if (listener != null)
                chatHolder.itemView.setOnClickListener(view -> onChatRoomClick(chatRoom, view));
        } else if (holder instanceof AdHolder) {
            ((AdHolder) holder).loadAd();
        }
    }

    private void onChatRoomClick(ChatRoom chatRoom, View view) {
        listener.onChatRoomClicked(chatRoom);
    }

    /**
     * index is a chat position, not a row position, and the whole list is redrawn rather than the
     * single row.
     */
    public void updateRoomInfo(int index, Long unreadCount, String lastMessage) {
        unreadCounts[index] = unreadCount;
        lastMessages[index] = lastMessage;
        notifyDataSetChanged();
    }

    public interface OnChatRoomClickListener {
        void onChatRoomClicked(ChatRoom chatRoom);
    }

    static class ChatHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ivPic)
        CircleImageView ivPic;
        @BindView(R.id.tvTitle)
        TextView tvTitle;
        @BindView(R.id.tvCount)
        TextView tvCount;
        @BindView(R.id.tvMsg)
        TextView tvMsg;

        /**
         * The backgrounds can only be cleared after ButterKnife.bind has filled the fields; before
         * that the fields are null.
         */
        public ChatHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            tvTitle.setBackground(null);
            tvMsg.setBackground(null);
            ivPic.setBackground(null);
        }
    }

    static class AdHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.adView)
        AdView adView;

        AdHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Skips the request while an earlier load on this AdView is still in progress. Otherwise
         * each bind starts a new request, with the test device id read from resources.
         */
        void loadAd() {
            if (!adView.isLoading()) {
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice(itemView.getContext().getString(R.string.test_device_id))
                        .build();
                adView.loadAd(adRequest);
            }
        }
    }

}
