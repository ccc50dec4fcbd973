/*
 * Fills ChatActivity's bound view fields from the given root view and wires its events. Edits in
 * the chat box call onChatBoxTyping, and taps on the send and attach buttons call send and attach.
 * It runs when ChatActivity calls ButterKnife.bind, so the fields are null before that point.
 */
package com.selmeno.chatapp.view.activities;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.kevalpatel2106.emoticongifkeyboard.widget.EmoticonEditText;
import com.selmeno.chatapp.R;

public class ChatActivity_ViewBinding implements Unbinder {
  private ChatActivity target;

  private View chatBoxView;
  private TextWatcher chatBoxWatcher;

  private View sendView;

  private View attachView;

  public ChatActivity_ViewBinding(final ChatActivity target, View source) {
    this.target = target;

    target.rvMessages = Utils.findRequiredViewAsType(source, R.id.rvMessages, "field 'rvMessages'", RecyclerView.class);
    // findRequiredView fails with the description string if the id is missing. The view is kept so
    // the watcher below can be attached to it.
    target.etChatBox = Utils.castView(chatBoxView =
        Utils.findRequiredView(source, R.id.etChatBox, "field 'etChatBox' and method 'onChatBoxTyping'"), R.id.etChatBox, "field 'etChatBox'", EmoticonEditText.class);
    // Only afterTextChanged is used, so every completed edit, including a programmatic setText,
    // calls onChatBoxTyping.
    chatBoxWatcher = new TextWatcher() {
      @Override
      public void afterTextChanged(Editable p0) {
        target.onChatBoxTyping();
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }
    };
    ((TextView) chatBoxView).addTextChangedListener(chatBoxWatcher);
    target.send = Utils.castView(sendView =
        Utils.findRequiredView(source, R.id.btnSend, "field 'send' and method 'send'"), R.id.btnSend, "field 'send'", ImageButton.class);

    // DebouncingOnClickListener ignores a repeat click that arrives before its reset has run on
    // the main thread, so a double tap calls send only once.
    sendView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.send();
      }
    });

    target.emoji = Utils.findRequiredViewAsType(source, R.id.btnEmoji, "field 'emoji'", ImageButton.class);
    target.tvPresence = Utils.findRequiredViewAsType(source, R.id.tvPresence, "field 'tvPresence'", TextView.class);
    target.contentView = Utils.findRequiredViewAsType(source, R.id.contentView, "field 'contentView'", LinearLayout.class);

    // The attach button has no field in ChatActivity, so it is looked up only to attach the click
    // listener.
    attachView =
        Utils.findRequiredView(source, R.id.btnAttach, "method 'attach'");
    attachView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.attach();
      }
    });
  }

  @Override
  public void unbind() {
    ChatActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvMessages = null;
    target.etChatBox = null;
    target.send = null;
    target.emoji = null;
    target.tvPresence = null;
    target.contentView = null;

    ((TextView) chatBoxView).removeTextChangedListener(chatBoxWatcher);
    chatBoxWatcher = null;
    chatBoxView = null;
    sendView.setOnClickListener(null);
    sendView = null;
    attachView.setOnClickListener(null);
    attachView = null;
  }
}
