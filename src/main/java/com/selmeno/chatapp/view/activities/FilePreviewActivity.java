/*
 * Shows a file picked elsewhere with a caption box and hands it back to the caller. The MIME type
 * is resolved once in onCreate, first from the content resolver and then from the uri's extension.
 * That type picks the preview, either a Glide image or the file's display name, and it is returned
 * with the caption when Send is tapped.
 */
package com.selmeno.chatapp.view.activities;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selmeno.chatapp.R;

/**
 * Previews the file in the intent data with a caption field. Send returns RESULT_OK with the same
 * Uri as data and the extras "type" (MIME type) and "text" (caption).
 */
public class FilePreviewActivity extends AppCompatActivity {

    private Uri uri;
    private String type;
    private EditText etCaption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_preview);
        uri = getIntent().getData();
        // Providers may not report a type, for example for file uris, so the extension lookup
        // follows. With no extension, type stays null and is returned as null.
        type = getContentResolver().getType(uri);
        if (type == null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
        }

        ImageView ivThumb = findViewById(R.id.ivThumb);
        TextView tvName = findViewById(R.id.tvName);
        etCaption = findViewById(R.id.etCaption);
        // Images and videos show a picture (a video its first frame); other files their name.
        if (type != null && (type.startsWith("image/") || type.startsWith("video/"))) {
            Glide.with(this).load(uri).into(ivThumb);
        } else {
            ivThumb.setVisibility(View.GONE);
            tvName.setText(displayName());
        }
        findViewById(R.id.btnSend).setOnClickListener(view -> onSendClicked());
    }

    /**
     * Prefers the provider's display name and falls back to the last path segment when there is no
     * cursor or no row.
     */
    private String displayName() {
        String name = uri.getLastPathSegment();
        Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        return name;
    }

    private void onSendClicked() {
        Intent data = new Intent();
        data.setData(uri);
        data.putExtra("type", type);
        data.putExtra("text", etCaption.getText().toString());
        // Passes read access to the uri on to the activity that receives the result.
        data.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        setResult(RESULT_OK, data);
        finish();
    }
}
