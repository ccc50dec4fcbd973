// Stand-in for EmoticonGIFKeyboard's keyboard fragment: a grid of a few unicode emoticons and a
// back-space key, shown in and hidden with the container view it is given.
package com.kevalpatel2106.emoticongifkeyboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import com.kevalpatel2106.emoticongifkeyboard.emoticons.Emoticon;
import com.kevalpatel2106.emoticongifkeyboard.emoticons.EmoticonProvider;
import com.kevalpatel2106.emoticongifkeyboard.emoticons.EmoticonSelectListener;

/**
 * Shows the eleven emoticon keys and a back-space key in a six-column grid, so twelve keys fill
 * two rows, and sends each click to the listener set on the EmoticonConfig; open, close and toggle
 * only switch the given container between VISIBLE and GONE, and isOpen reads that visibility back.
 */
public class EmoticonGIFKeyboardFragment extends Fragment {

    private static final String[] EMOTICONS = {
            "\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0D", "\uD83D\uDE09", "\uD83D\uDE22",
            "\uD83D\uDE21", "\uD83D\uDC4D", "\u2764", "\uD83C\uDF89", "\uD83D\uDE4F", "\uD83D\uDE0E"};

    private static final String BACK_SPACE = "\u232B";

    private View container;
    private EmoticonConfig emoticonConfig;

    /**
     * The gifConfig is not used: this keyboard has no GIF page.
     */
    public static EmoticonGIFKeyboardFragment getNewInstance(View container, EmoticonConfig emoticonConfig,
                                                             GIFConfig gifConfig) {
        EmoticonGIFKeyboardFragment fragment = new EmoticonGIFKeyboardFragment();
        fragment.container = container;
        fragment.emoticonConfig = emoticonConfig;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        GridLayout grid = new GridLayout(getContext());
        grid.setColumnCount(6);
        for (String unicode : EMOTICONS) {
            grid.addView(createKey(unicode,
                    view -> emoticonConfig.emoticonSelectListener.emoticonSelected(new Emoticon(unicode))));
        }
        grid.addView(createKey(BACK_SPACE, view -> emoticonConfig.emoticonSelectListener.onBackSpace()));
        return grid;
    }

    private TextView createKey(String text, View.OnClickListener listener) {
        TextView key = new TextView(getContext());
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        key.setPadding(padding, padding, padding, padding);
        key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        key.setGravity(Gravity.CENTER);
        key.setText(text);
        key.setOnClickListener(listener);
        return key;
    }

    /**
     * Closes an open keyboard and returns true, or returns false when it was already closed.
     */
    public boolean handleBackPressed() {
        if (isOpen()) {
            close();
            return true;
        }
        return false;
    }

    public void open() {
        container.setVisibility(View.VISIBLE);
    }

    public void close() {
        container.setVisibility(View.GONE);
    }

    public void toggle() {
        if (isOpen()) {
            close();
        } else {
            open();
        }
    }

    public boolean isOpen() {
        return container.getVisibility() == View.VISIBLE;
    }

    public static class EmoticonConfig {

        private EmoticonSelectListener emoticonSelectListener;

        public EmoticonConfig setEmoticonProvider(EmoticonProvider emoticonProvider) {
            // The keys show unicode text, which needs no provider.
            return this;
        }

        public EmoticonConfig setEmoticonSelectListener(EmoticonSelectListener emoticonSelectListener) {
            this.emoticonSelectListener = emoticonSelectListener;
            return this;
        }
    }

    public static class GIFConfig {
    }
}
