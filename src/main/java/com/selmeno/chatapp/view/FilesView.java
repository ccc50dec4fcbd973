/*
 * Shows an array of files and toggles a loading indicator.
 */
package com.selmeno.chatapp.view;

import java.io.File;

public interface FilesView {
    void showFiles(File[] files);

    void showLoading();

    void hideLoading();
}
