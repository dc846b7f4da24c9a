/*
 * Static span helpers for message text. getEditTagString adds a styled tag at the end of the text.
 * setUrlSpan finds addresses with the URLUtil pattern, ignoring case, and wraps each in a URLSpan
 * with a normalized target. addMXWebLinks runs setUrlSpan on a TextView's current text and makes
 * the links tappable.
 */
package com.belrazo.binder.ui.util;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.URLUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text helpers for edited messages: the "edited" tag after the text, and link spans over the web
 * addresses in it.
 */
public class EditTagUtil {

    /**
     * Compiled once and shared by every call.
     */
    private static final Pattern URL_PATTERN = Pattern.compile(URLUtil.Expression, Pattern.CASE_INSENSITIVE);

    /**
     * Appends the grey, smaller "(Edited)" tag to the text, in place; returns the same builder.
     */
    public static SpannableStringBuilder getEditTagString(SpannableStringBuilder text) {
        String tag = " (" + ApplicationDelegate.getString(R.string.Edited) + ")";
        // Taken before the append, so both spans cover only the tag, including its leading space.
        int start = text.length();
        text.append(tag);
        text.setSpan(new ForegroundColorSpan(ApplicationDelegate.getColor(R.color.mxGrey40)), start, text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The tag is drawn at 0.85 of the surrounding text size.
        text.setSpan(new RelativeSizeSpan(0.85f), start, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /**
     * Puts a link span over each web or mail address of the text that has none yet; returns the
     * same builder.
     */
    public static SpannableStringBuilder setUrlSpan(SpannableStringBuilder text) {
        Matcher m = URL_PATTERN.matcher(text);
        while (m.find()) {
            // A match that overlaps an existing URLSpan is skipped, so running this twice does not
            // stack spans.
            if (text.getSpans(m.start(), m.end(), URLSpan.class).length > 0) {
                continue;
            }
            String url = m.group(0);
            if (url.contains("@") && !url.contains("://") && !url.startsWith("mailto:")) {
                url = "mailto:" + url;
            } else if (!url.contains("://") && !url.startsWith("mailto:")) {
                url = "http://" + url;
            }
            // The span covers the text as matched, while its target may carry the added prefix.
            text.setSpan(new URLSpan(url), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    /**
     * Makes the addresses in the text view clickable links.
     */
    public static void addMXWebLinks(TextView textView, Spannable text) {
        // Works on a copy of the view's current text, and the view is then given the spanned copy.
        SpannableStringBuilder ssb = setUrlSpan(new SpannableStringBuilder(textView.getText()));
        textView.setText(ssb);
        // Without LinkMovementMethod, taps on the URLSpans would not open them.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
