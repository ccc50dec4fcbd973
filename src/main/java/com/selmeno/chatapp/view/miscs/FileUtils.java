/*
 * File helpers for chat attachments: room folders and files, FileProvider uris, camera temp files,
 * thumbnails and byte copies. The Single-returning methods do nothing until subscribed. Only
 * saveChatMedia picks the io scheduler itself, while the others run on whatever scheduler the
 * subscriber gives. createThumbnail wraps its result in ObjectHolder because a Single cannot emit
 * null.
 */
package com.selmeno.chatapp.view.miscs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.selmeno.chatapp.model.beans.ChatMessage;
import com.selmeno.chatapp.model.beans.ObjectHolder;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Chat files live in <external storage>/ChatApp/<roomId>/<fileName>; camera shots go to the app's
 * files folder. Both are shared through the FileProvider declared in the manifest.
 */
public class FileUtils {

    private static final String AUTHORITY = "com.selmeno.chatapp.fileprovider";
    private static final int THUMB_SIZE = 512;

    public static String getChatFolder(Context context, String roomId) {
        File folder = new File(Environment.getExternalStorageDirectory(), "ChatApp/" + roomId);
        // Creates the folder and any missing parents, and leaves an existing folder as it is.
        folder.mkdirs();
        return folder.getPath();
    }

    /**
     * A pending attachment has no file name yet; it then gets a file that does not exist.
     */
    public static File getChatFile(Context context, String roomId, String fileName) {
        // File rejects a null child name, so String.valueOf turns a missing name into the text
        // null.
        return new File(getChatFolder(context, roomId), String.valueOf(fileName));
    }

    public static Uri getUriForFile(Context context, File file) {
        // The authority must match the provider in the manifest, and the file must lie in a path
        // that provider shares, or getUriForFile throws.
        return FileProvider.getUriForFile(context, AUTHORITY, file);
    }

    /**
     * A new empty file for the camera to write the picture to.
     */
    public static File createImageFile(Context context) throws IOException {
        // createTempFile puts random digits between prefix and suffix and creates the empty file,
        // so two shots in the same millisecond still differ.
        return File.createTempFile("IMG_" + System.currentTimeMillis() + "_", ".jpg", context.getFilesDir());
    }

    /**
     * JPEG bytes of a scaled-down image or of a video frame; an empty holder for other types.
     */
    public static Single<ObjectHolder<byte[]>> createThumbnail(Context context, Uri uri, String mimeType) {
        return Single.fromCallable(() -> {
            Bitmap bitmap = null;
            // Matching by substring accepts types such as image/png. A null type throws inside the
            // callable, and the Single then signals an error.
            if (mimeType.contains("image")) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass reads only the dimensions. The stream is opened again for the
                // real decode because the first pass has consumed it.
                options.inJustDecodeBounds = true;
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    BitmapFactory.decodeStream(in, null, options);
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = 1;
                // Doubles the sample size while the next halving keeps the longer side at 512 or
                // more. For 3000x2000, 1500 and 750 pass but 375 does not, so the sample size is
                // 4, giving about 750x500.
                while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= THUMB_SIZE) {
                    options.inSampleSize *= 2;
                }
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    bitmap = BitmapFactory.decodeStream(in, null, options);
                }
            } else if (mimeType.contains("video")) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(context, uri);
                // Without a time argument, the retriever picks a representative frame.
                bitmap = retriever.getFrameAtTime();
                retriever.release();
            }
            // Other types, and decodes that yield nothing, end here as an empty holder.
            if (bitmap == null) {
                return new ObjectHolder<>(null);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // JPEG at quality 80 keeps the thumbnail bytes small.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return new ObjectHolder<>(out.toByteArray());
        });
    }

    public static Single<byte[]> readUriAsBytes(Context context, Uri uri) {
        return Single.fromCallable(() -> {
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                // Copies in 8 KiB chunks until end of stream, holding the whole content in memory.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                return out.toByteArray();
            }
        });
    }

    /**
     * Writes the message's file into the room's folder, on the io scheduler.
     */
    public static Single<File> saveChatMedia(Context context, byte[] data, ChatMessage message, String roomId) {
        return Single.fromCallable(() -> {
            // The message's file name must be set, otherwise the write goes to a file named null.
            File file = getChatFile(context, roomId, message.getFileName());
            // FileOutputStream replaces any existing file with the same name.
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            }
            return file;
        }).subscribeOn(Schedulers.io());
    }
}
