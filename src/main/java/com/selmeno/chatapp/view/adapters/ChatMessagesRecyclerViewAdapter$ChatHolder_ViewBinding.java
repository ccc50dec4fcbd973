/*
 * Binds the views of one chat message row into a ChatHolder and releases them again. The
 * constructor looks up seven views by id under the given root and stores them in the holder's
 * fields, and unbind nulls those same fields. The holder reference is the only state kept, so
 * unbind works once and a second call throws.
 */
package com.selmeno.chatapp.view.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.kevalpatel2106.emoticongifkeyboard.widget.EmoticonTextView;
import com.selmeno.chatapp.R;

public class ChatMessagesRecyclerViewAdapter$ChatHolder_ViewBinding implements Unbinder {
    private ChatMessagesRecyclerViewAdapter.ChatHolder target;

    public ChatMessagesRecyclerViewAdapter$ChatHolder_ViewBinding(ChatMessagesRecyclerViewAdapter.ChatHolder target, View source) {
        this.target = target;

        // Each lookup is required: a view missing from the layout fails at once with an exception
        // naming the quoted field, instead of leaving a null field.
        target.nameField = Utils.findRequiredViewAsType(source, R.id.tvName, "field \'nameField\'", TextView.class);
        target.textField = Utils.findRequiredViewAsType(source, R.id.tvText, "field \'textField\'", EmoticonTextView.class);
        target.dateField = Utils.findRequiredViewAsType(source, R.id.tvDateTime, "field \'dateField\'", TextView.class);
        // bubble and btnPlay are used only as plain View, so the untyped lookup is enough and no
        // cast is made.
        target.bubble = Utils.findRequiredView(source, R.id.bubble, "field \'bubble\'");
        target.ivThumb = Utils.findRequiredViewAsType(source, R.id.ivThumb, "field \'ivThumb\'", ImageView.class);
        target.progress = Utils.findRequiredViewAsType(source, R.id.progressBar, "field \'progress\'", ProgressBar.class);
        target.btnPlay = Utils.findRequiredView(source, R.id.btnPlay, "field \'btnPlay\'");
    }

    @Override
    public void unbind() {
        ChatMessagesRecyclerViewAdapter.ChatHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before nulling the fields is what makes a repeated unbind hit the check
        // above.
        this.target = null;

        target.nameField = null;
        target.textField = null;
        target.dateField = null;
        target.bubble = null;
        target.ivThumb = null;
        target.progress = null;
        target.btnPlay = null;
    }
}
