package com.selmeno.chatapp.view.miscs;

import android.content.Context;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.EditText;

import java.util.ArrayList;

/**
 * Field checks, picked-image uris and the confirm dialog of the members screen.
 */
public class ViewUtils {

    public static boolean isFilled(EditText editText) {
        return ArrayUtils.validate(editText);
    }

    public static Uri toFileUri(Context context, Uri uri) {
        return ArrayUtils.getImageUri(context, uri);
    }

    /**
     * Lists the numbers under the title; OK runs onConfirm, cancel leaves the screen as it is.
     */
    public static void showConfirmDialog(Context context, String title, ArrayList<String> numbers, Runnable onConfirm) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(TextUtils.join("\n", numbers))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onConfirm.run())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
