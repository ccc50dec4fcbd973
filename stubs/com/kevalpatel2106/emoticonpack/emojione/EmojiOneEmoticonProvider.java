// Stand-in for the EmojiOne emoticon pack of EmoticonGIFKeyboard (emoticons are shown as unicode).
package com.kevalpatel2106.emoticonpack.emojione;

import com.kevalpatel2106.emoticongifkeyboard.emoticons.EmoticonProvider;

public class EmojiOneEmoticonProvider implements EmoticonProvider {

    public static EmojiOneEmoticonProvider create() {
        return new EmojiOneEmoticonProvider();
    }
}
