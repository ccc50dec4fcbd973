/*
 * Shows the files stored for one chat room in a grid. onCreate injects the presenter, binds views,
 * attaches itself as the presenter's view and reads the chatRoomId extra. If read-storage
 * permission is held it loads files at once; otherwise it asks for permission and loads from the
 * result callback. The presenter drives the screen back through showLoading, showFiles and
 * hideLoading, and is detached in onDestroy. The grid has four columns in portrait and six in
 * landscape.
 */
package com.selmeno.chatapp.view.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selmeno.chatapp.App;
import com.selmeno.chatapp.R;
import com.selmeno.chatapp.presenter.BasePresenter;
import com.selmeno.chatapp.view.FilesView;
import com.selmeno.chatapp.view.adapters.FilesRecyclerViewAdapter;
import com.selmeno.chatapp.view.miscs.FileUtils;
import com.selmeno.chatapp.view.miscs.GridSpacingItemDecoration;

import java.io.File;

import javax.inject.Inject;

public class AttachmentsActivity extends AppCompatActivity implements FilesView {
    @BindView(R.id.rvFiles)
    RecyclerView rvFiles;

    @BindView(R.id.progressBar)
    FrameLayout progressBar;

    private String chatRoomId;

    @Inject
    BasePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((App) getApplication()).getComponent().inject(this);
        com.landatix.glide.facedetection.transformation.detector.FaceDetectorHolder.initialize(this);
        setContentView(R.layout.activity_attachments);
        ButterKnife.bind(this);
        presenter.setView(this);
        // chatRoomId must be set before loadFiles runs, because the folder path is built from it.
        chatRoomId = getIntent().getStringExtra("chatRoomId");

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 17 is matched in onRequestPermissionsResult to tell this request apart
            // from others.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 17);
        } else {
            loadFiles();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the layout manager when orientation changes without a restart; other
        // orientation values leave the current one in place.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                rvFiles.setLayoutManager(new GridLayoutManager(this, 6));

                break;
            case Configuration.ORIENTATION_PORTRAIT:
                rvFiles.setLayoutManager(new GridLayoutManager(this, 4));
                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 17) {
            // Starts true and ANDs in each result, so a single denial blocks loading; an empty
            // results array leaves it true.
            boolean permit = true;
            for (int grantResult : grantResults) {
                permit = permit && (grantResult == PackageManager.PERMISSION_GRANTED);
            }
            if (permit)
                loadFiles();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadFiles() {
        presenter.loadFiles(FileUtils.getChatFolder(this, chatRoomId));
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showFiles(File[] files) {
        // With no files the list is hidden and no adapter is set; progressBar visibility is left
        // to hideLoading.
        if (files.length == 0) {
            rvFiles.setVisibility(View.GONE);
            return;
        }
        rvFiles.setHasFixedSize(true);
        // Picks the column count from the current orientation, using the same counts as
        // onConfigurationChanged.
        int orientation = getResources().getConfiguration().orientation;
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                rvFiles.setLayoutManager(new GridLayoutManager(this, 4));
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                rvFiles.setLayoutManager(new GridLayoutManager(this, 6));
                break;
        }


        rvFiles.addItemDecoration(new GridSpacingItemDecoration(2));
        FilesRecyclerViewAdapter adapter = new FilesRecyclerViewAdapter(this, files);
        rvFiles.setAdapter(adapter);
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.clearView();
    }
}
