/*
 * Base presenter type whose view is a FilesView.
 */
package com.selmeno.chatapp.presenter.base;

import com.selmeno.chatapp.view.FilesView;

public abstract class FilesBasePresenter extends
        BasePresenter<FilesView> {
}
