/*
 * Highlights mentions of the signed-in user by styling every case-insensitive match of "@" plus
 * the current user's name. The shorter overloads copy or pass on the text with the branding
 * background as default, and the three-argument form adds spans to the given builder and returns
 * it.
 */
package com.belrazo.binder.ui.util;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;

import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MentionMeUtil {

    /**
     * Copies the text into a new builder, so the caller's text is left unchanged.
     */
    public static SpannableStringBuilder wrapText(CharSequence text) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        return wrapText(ssb);
    }

    public static SpannableStringBuilder wrapText(SpannableStringBuilder ssb) {
        return wrapText(ssb, HighlightType.BRANDING_BACKGROUND);
    }

    /**
     * Matches are collected first and spanned afterwards; any HighlightType other than the two
     * below adds no spans.
     */
    public static SpannableStringBuilder wrapText(SpannableStringBuilder ssb, HighlightType type) {
        List<Integer> startPositions = new ArrayList<>();
        List<Integer> endPositions = new ArrayList<>();
        String text = ssb.toString();

        String userName = "@" + MyProfileInteractorImpl.getInstance().getCurrentUser().getName();
        // Pattern.quote makes the name match literally; there is no word boundary, so "@annie"
        // gets its first four characters highlighted for the name "Ann". Example: in "hi @ann,
        // @ANN" the matches span 3 to 7 and 9 to 13.
        Pattern pattern = Pattern.compile(Pattern.quote(userName), Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(text);

        int count = 0;
        while (matcher.find()) {
            startPositions.add(matcher.start());
            endPositions.add(matcher.end());
            ++count;
        }
        for (int i = 0; i < count; i++) {
            if (type == HighlightType.BRANDING_BACKGROUND) {
                // Exclusive-exclusive spans do not grow when text is typed at a match's edges.
                ssb.setSpan(new BackgroundColorSpan(OrgBranding.getInstance().getBrandingColor()),
                        startPositions.get(i),
                        endPositions.get(i),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new ForegroundColorSpan(ApplicationDelegate.getColor(R.color.white)),
                        startPositions.get(i),
                        endPositions.get(i),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (type == HighlightType.BOLD) {
                ssb.setSpan(new CalligraphyTypefaceSpan(Typeface.create("sans-serif-medium", Typeface.NORMAL)),
                        startPositions.get(i),
                        endPositions.get(i),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return ssb;
    }
}
