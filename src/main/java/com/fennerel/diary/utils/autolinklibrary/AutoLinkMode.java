/*
 * Kinds of link AutoLinkTextView can make, reported back on each tap.
 */
package com.fennerel.diary.utils.autolinklibrary;

public enum AutoLinkMode {
    MODE_HASHTAG,
    MODE_URL
}
