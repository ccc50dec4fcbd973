/*
 * Looks up rvFiles and progressBar in the source view and assigns them to the activity's fields;
 * each lookup throws if the id is missing or the view has a different type.
 */
package com.selmeno.chatapp.view.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selmeno.chatapp.R;

public class AttachmentsActivity_ViewBinding implements Unbinder {
    private AttachmentsActivity target;

    public AttachmentsActivity_ViewBinding(AttachmentsActivity target, View source) {
        this.target = target;

        target.rvFiles = Utils.findRequiredViewAsType(source, R.id.rvFiles, "field 'rvFiles'", RecyclerView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        AttachmentsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvFiles = null;
        target.progressBar = null;
    }

}
