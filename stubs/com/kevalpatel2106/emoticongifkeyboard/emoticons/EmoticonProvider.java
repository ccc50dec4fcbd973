// Stand-in for EmoticonGIFKeyboard's EmoticonProvider: the emoticon pack a keyboard or text view
// renders with. Here emoticons stay plain unicode text, so a provider only marks the pack.
package com.kevalpatel2106.emoticongifkeyboard.emoticons;

public interface EmoticonProvider {
}
