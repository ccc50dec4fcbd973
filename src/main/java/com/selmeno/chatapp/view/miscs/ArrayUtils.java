package com.selmeno.chatapp.view.miscs;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.selmeno.chatapp.R;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Set;

/**
 * Small helpers for arrays, input fields, the soft keyboard and display texts.
 */
public class ArrayUtils {

    /**
     * a followed by b, in a new array of a's type.
     */
    public static <T> T[] concat(T[] a, T[] b) {
        T[] result = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    /**
     * Hides the soft keyboard when it is open, otherwise shows it for view.
     */
    public static void toggleKeyboard(Context context, boolean isOpen, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isOpen) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } else {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * "A", "A and B", "A, B and C", with the word taken from R.string.and.
     */
    public static String joinNames(Context context, Set<String> names) {
        ArrayList<String> list = new ArrayList<>(names);
        if (list.size() == 1) {
            return list.get(0);
        }
        String last = list.remove(list.size() - 1);
        return TextUtils.join(", ", list) + " " + context.getString(R.string.and).trim() + " " + last;
    }

    /**
     * True if the field holds more than blanks; otherwise the field shows an error.
     */
    public static boolean validate(EditText editText) {
        if (editText.getText().toString().trim().isEmpty()) {
            editText.setError(editText.getContext().getString(R.string.field_required));
            return false;
        }
        return true;
    }

    public static boolean isValid(EditText editText) {
        return validate(editText);
    }

    /**
     * The file uri of a picked gallery image, or the uri itself when the provider gives no file
     * path.
     */
    public static Uri getImageUri(Context context, Uri uri) {
        String path = null;
        Cursor cursor = context.getContentResolver()
                .query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path == null ? uri : Uri.fromFile(new File(path));
    }

    /**
     * The time alone for today's messages, else date and time.
     */
    public static String formatTime(long millis) {
        Date date = new Date(millis);
        if (DateUtils.isToday(millis)) {
            return DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
        }
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date);
    }
}
