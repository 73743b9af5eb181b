/*
 * Receives each tapped link; for a hashtag, matchedText keeps its leading '#'.
 */
package com.fennerel.diary.utils.autolinklibrary;

public interface AutoLinkOnClickListener {
    void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText);
}
