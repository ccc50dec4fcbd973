// Stand-in for EmoticonGIFKeyboard's Emoticon: one emoticon given by its unicode text.
package com.kevalpatel2106.emoticongifkeyboard.emoticons;

public class Emoticon {

    private final String unicode;

    public Emoticon(String unicode) {
        this.unicode = unicode;
    }

    public String getUnicode() {
        return unicode;
    }
}
