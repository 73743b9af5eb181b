/*
 * Rebuilds every text it is given as a SpannableString with one ClickableSpan per URL or hashtag
 * match, for the modes added so far. Taps are forwarded to the listener with the mode and the
 * matched text. Modes and colors are read when setText runs, so they must be set before the text;
 * text set earlier keeps its old links and colors.
 */
package com.fennerel.diary.utils.autolinklibrary;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;

import com.evlavan.views.FreeTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A text view that turns #hashtags and URLs in any text it is given into tappable links.
 */
public class AutoLinkTextView extends FreeTextView {
    /**
     * Matches '#' followed by letters, digits or underscores of any script, so "去 #散步 http" yields
     * "#散步", and "#a-b" yields only "#a".
     */
    private static final Pattern HASHTAG_PATTERN = Pattern.compile("#[\\p{L}\\p{N}_]+");

    private ArrayList<AutoLinkMode> modes = new ArrayList<>();
    private int hashtagModeColor = Color.BLUE;
    private int urlModeColor = Color.BLUE;
    private AutoLinkOnClickListener mAutoLinkOnClickListener;

    public AutoLinkTextView(Context context) {
        super(context);
        setHighlightColor(Color.TRANSPARENT);
        // Without LinkMovementMethod the ClickableSpans would not receive taps; the transparent
        // highlight hides the selection color on press.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void addAutoLinkMode(AutoLinkMode... autoLinkModes) {
        // Adding a mode twice is harmless, since setText only checks contains.
        modes.addAll(Arrays.asList(autoLinkModes));
    }

    /**
     * Applies from the next setText on; spans already built keep the color they captured.
     */
    public void setHashtagModeColor(int color) {
        hashtagModeColor = color;
    }

    public void setUrlModeColor(int color) {
        urlModeColor = color;
    }

    /**
     * Read at tap time, so it may be set before or after the text.
     */
    public void setAutoLinkOnClickListener(AutoLinkOnClickListener listener) {
        mAutoLinkOnClickListener = listener;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // TextView's constructor sets text before the fields above exist.
        if (modes == null || modes.isEmpty() || text == null) {
            super.setText(text, type);
            return;
        }
        SpannableString spannable = new SpannableString(text);
        // URLs first, so a '#' inside a URL stays part of that link.
        if (modes.contains(AutoLinkMode.MODE_URL))
            addLinks(spannable, Patterns.WEB_URL, AutoLinkMode.MODE_URL, urlModeColor);
        if (modes.contains(AutoLinkMode.MODE_HASHTAG))
            addLinks(spannable, HASHTAG_PATTERN, AutoLinkMode.MODE_HASHTAG, hashtagModeColor);
        super.setText(spannable, BufferType.SPANNABLE);
    }

    private void addLinks(SpannableString spannable, Pattern pattern, final AutoLinkMode mode, final int color) {
        Matcher matcher = pattern.matcher(spannable);
        while (matcher.find()) {
            if (spannable.getSpans(matcher.start(), matcher.end(), ClickableSpan.class).length > 0)
                continue;
            // Captured per span, so each link reports its own text.
            final String matchedText = matcher.group();
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (mAutoLinkOnClickListener != null)
                        mAutoLinkOnClickListener.onAutoLinkTextClick(mode, matchedText);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(color);
                    // Links differ from plain text only by color, with no underline.
                    ds.setUnderlineText(false);
                }
            }, matcher.start(), matcher.end(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
