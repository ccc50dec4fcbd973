// Stand-in for EmoticonGIFKeyboard's EmoticonEditText: an EditText that takes an emoticon
// provider; emoticons are left as unicode text.
package com.kevalpatel2106.emoticongifkeyboard.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.kevalpatel2106.emoticongifkeyboard.emoticons.EmoticonProvider;

public class EmoticonEditText extends AppCompatEditText {

    public EmoticonEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmoticonProvider(EmoticonProvider emoticonProvider) {
        // Emoticons are shown as unicode text, which needs no provider.
    }
}
