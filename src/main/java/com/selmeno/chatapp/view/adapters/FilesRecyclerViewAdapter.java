/*
 * Shows an array of files, each row with a thumbnail chosen by MIME type and a button that opens
 * the file in another app. Each file's type is worked out from its extension on first bind and
 * cached in mimeTypes, which has the same length as files and is indexed alongside it. An unknown
 * type is passed on as an empty string, which gives a generic icon and an untyped open intent.
 */
package com.selmeno.chatapp.view.adapters;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.selmeno.chatapp.R;
import com.selmeno.chatapp.view.miscs.FileUtils;

import java.io.File;
import java.util.Locale;

public class FilesRecyclerViewAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * Fixed at construction; its length sets the item count and the size of mimeTypes.
     */
    private final File[] files;
    private String[] mimeTypes;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFile((FileHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFileHolder(parent, viewType);
    }

    public FilesRecyclerViewAdapter(Context context, File[] files) {
        this.context = context;
        this.files = files;
        mimeTypes = new String[files.length];
    }

    public FileHolder createFileHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.layout_file_item, parent, false);

        return new FileHolder(view);
    }

    /**
     * The extension is the text after the last dot, lowercased, so "Photo.JPG" gives "jpg"; a name
     * with no dot uses the whole name. A failed lookup stays null, so an unknown type is looked up
     * again on every bind.
     */
    public void bindFile(FileHolder holder, int position) {
        if (mimeTypes[position] == null) {
            String name = files[position].getName();
            String extension = name.substring(name.lastIndexOf('.') + 1);
            mimeTypes[position] = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
        }
        holder.setupThumbnail(files[position],
                (mimeTypes[position] == null ? "" : mimeTypes[position]));
        holder.setupOpenButton((mimeTypes[position] == null ? "" : mimeTypes[position]),
                files[position]);
    }

    @Override
    public int getItemCount() {
        return files.length;
    }

    static class FileHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ivThumb)
        ImageView ivThumb;
        @BindView(R.id.btnOpen)
        TextView btnOpen;

        FileHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * The button keeps the file and type of its latest bind, replacing the listener set by any
         * earlier bind.
         */
        private void setupOpenButton(String mimeType, File file) {
            btnOpen.setOnClickListener(v -> openFile(file, mimeType, v));
        }

        /**
         * Does nothing when the file no longer exists. The content Uri comes from FileUtils, and
         * read access is both granted to the package of the resolved activity and set on the
         * intent. When no app can handle the file, a toast is shown instead.
         */
        private static void openFile(File file, String mimeType, View view) {
            Context context = view.getContext();

            if (file.exists()) {
                Intent openIntent = new Intent(Intent.ACTION_VIEW);
                Uri contentUri = FileUtils.getUriForFile(context, file);
                openIntent.setDataAndType(contentUri, mimeType);
                openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName name = openIntent.resolveActivity(context.getPackageManager());
                if (name != null) {
                    context.grantUriPermission(name.getPackageName(), contentUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // addFlags keeps the new-task flag set earlier.
                    openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(openIntent);
                } else
                    Toast.makeText(context, R.string.no_handler_for_file,
                            Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Matches on substrings of the type, so image/jpeg counts as image. Images and videos load
         * through Glide with a half-size thumbnail, the FaceCenterCrop transform, a type icon as
         * placeholder and an error icon on failure. Audio and all other types get a fixed icon.
         */
        void setupThumbnail(File file, String mimeType) {
            ivThumb.setVisibility(View.VISIBLE);
            Context context = itemView.getContext();

            if (mimeType.contains("image")) {
                Glide.with(context)
                        .load(file)
                        .thumbnail(0.5f)
                        .transform(new com.landatix.glide.facedetection.transformation.FaceCenterCrop())
                        .error(VectorDrawableCompat.create(context.getResources(),
                                R.drawable.ic_error_tinted_24dp, null))
                        .placeholder(VectorDrawableCompat.create(context.getResources(),
                                R.drawable.ic_image_tinted_24dp, null))
                        .into(ivThumb);
            } else if (mimeType.contains("video")) {
                Glide.with(context)
                        .load(file)
                        .thumbnail(0.5f)
                        .error(VectorDrawableCompat.create(context.getResources(),
                                R.drawable.ic_error_tinted_24dp, null))
                        .transform(new com.landatix.glide.facedetection.transformation.FaceCenterCrop())
                        .placeholder(VectorDrawableCompat.create(context.getResources(),
                                R.drawable.ic_videocam_tinted_24dp, null))
                        .into(ivThumb);
            } else if (mimeType.contains("audio")) {
                ivThumb.setImageResource(R.drawable.ic_audiotrack_tinted_24dp);
            } else {
                ivThumb.setImageResource(R.drawable.ic_file_tinted_24dp);
            }
        }
    }
}
