package com.selmeno.chatapp.view.miscs;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;

/**
 * The sticky "unread messages" header of the message list; the adapter supplies the header ids
 * and views.
 */
public class MessagesDecoration extends StickyHeaderDecoration {

    public MessagesDecoration(StickyHeaderAdapter adapter) {
        super(adapter);
    }
}
