package com.selmeno.chatapp.view.miscs;

import android.content.Context;

/**
 * A line between list items, drawn with the theme's list divider.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
