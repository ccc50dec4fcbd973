/*
 * Binds the one section title TextView of the unread header row into a HeaderHolder, and clears it
 * on unbind. As with the chat row binding, the holder reference is the only state, so a second
 * unbind throws instead of clearing twice.
 */
package com.selmeno.chatapp.view.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selmeno.chatapp.R;

public class ChatMessagesRecyclerViewAdapter$HeaderHolder_ViewBinding implements Unbinder {
    private ChatMessagesRecyclerViewAdapter.HeaderHolder target;

    public ChatMessagesRecyclerViewAdapter$HeaderHolder_ViewBinding(ChatMessagesRecyclerViewAdapter.HeaderHolder target, View source) {
        this.target = target;

        target.tvName = Utils.findRequiredViewAsType(source, R.id.tvSectionText, "field \'tvName\'", TextView.class);
    }

    @Override
    public void unbind() {
        ChatMessagesRecyclerViewAdapter.HeaderHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvName = null;
    }
}
