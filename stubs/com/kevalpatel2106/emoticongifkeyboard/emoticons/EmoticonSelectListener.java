// Stand-in for EmoticonGIFKeyboard's EmoticonSelectListener: the keyboard's key presses.
package com.kevalpatel2106.emoticongifkeyboard.emoticons;

public interface EmoticonSelectListener {

    void emoticonSelected(Emoticon emoticon);

    void onBackSpace();
}
