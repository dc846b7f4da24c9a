/*
 * Shortens long text to three lines that end in an ellipsis and a clickable link, and lets that
 * link switch between the shortened and the full text. Every outside setText stores the text as
 * the original, resets to collapsed and posts applyState. applyState lays the original out at the
 * current content width and writes back the shortened, extended or unchanged text under the
 * mApplying guard. A width change posts applyState again. The link's click span calls toggle,
 * which flips mExpanded, notifies the listener and reapplies.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.mepsdk.R;

/**
 * Text view that shows long text shortened to a few lines with a "View More" link; the link
 * shows the whole text, which then ends with a "View Less" link that shortens it again.
 */
public class ExpandableTextView extends AppCompatTextView {

    private static final int COLLAPSED_LINES = 3;
    /**
     * An ellipsis character followed by a space, so the link does not touch the cut text.
     */
    private static final String ELLIPSIS = "\u2026 ";

    // No initializer: TextView's constructor already calls setText, which sets it.
    private CharSequence mOriginalText;
    /**
     * Reset to false by every outside setText; only toggle sets it to true.
     */
    private boolean mExpanded;
    /**
     * Set while this class writes the shortened or extended text, so setText does not take it as
     * a new original.
     */
    private boolean mApplying;
    private OnExpandListener mExpandListener;

    public ExpandableTextView(Context context) {
        super(context);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setExpandListener(OnExpandListener listener) {
        mExpandListener = listener;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (mApplying) {
            super.setText(text, type);
            return;
        }
        // A null text is stored as empty, so applyState's isEmpty check returns early instead of
        // laying out null.
        mOriginalText = text == null ? "" : text;
        mExpanded = false;
        super.setText(text, type);
        // Posted so applyState runs after layout, when getWidth is real. Called directly on a view
        // not yet measured, it would return at width 0 and show the text unshortened.
        post(new Runnable() {
            @Override
            public void run() {
                applyState();
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only width changes are handled, because line breaks depend on width alone. A height
        // change, such as the one caused by writing the shortened text, does not lay the text out
        // again.
        if (w != oldw) {
            post(new Runnable() {
                @Override
                public void run() {
                    applyState();
                }
            });
        }
    }

    private void applyState() {
        // Content width, which is view width less horizontal padding. The StaticLayout below uses
        // it so its line breaks match what the view itself draws.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0 || TextUtils.isEmpty(mOriginalText)) {
            return;
        }
        TextPaint paint = getPaint();
        Layout layout = new StaticLayout(mOriginalText, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        CharSequence result;
        // Text of three lines or fewer is shown as it is, with no link, whatever mExpanded holds.
        if (layout.getLineCount() <= COLLAPSED_LINES) {
            result = mOriginalText;
        } else if (mExpanded) {
            SpannableStringBuilder builder = new SpannableStringBuilder(mOriginalText).append(' ');
            appendLink(builder, getContext().getString(R.string.View_Less));
            result = builder;
        } else {
            String link = getContext().getString(R.string.View_More);
            // Index COLLAPSED_LINES - 1 is 2, the third and last shown line.
            int lastLineStart = layout.getLineStart(COLLAPSED_LINES - 1);
            int end = layout.getLineEnd(COLLAPSED_LINES - 1);
            // Drop characters from the last shown line until it has room for the ellipsis and
            // the link.
            while (end > lastLineStart && paint.measureText(
                    mOriginalText.subSequence(lastLineStart, end) + ELLIPSIS + link) > width) {
                // Example: the third line spans characters 120 to 160, and that span plus "… " and
                // the link is wider than the width. end steps down from 160 one character at a
                // time until the string fits or end reaches 120.
                end--;
            }
            SpannableStringBuilder builder = new SpannableStringBuilder(mOriginalText.subSequence(0, end));
            // A line break kept at the cut would push the link onto a fourth line.
            while (builder.length() > 0 && Character.isWhitespace(builder.charAt(builder.length() - 1))) {
                builder.delete(builder.length() - 1, builder.length());
            }
            builder.append(ELLIPSIS);
            appendLink(builder, link);
            result = builder;
        }
        mApplying = true;
        try {
            // result is the same reference as mOriginalText only when the text fits in three
            // lines. In that case no link exists and no movement method is set.
            if (result != mOriginalText) {
                // Set inside the guard: setting a movement method may set the text again.
                setMovementMethod(LinkMovementMethod.getInstance());
                // LinkMovementMethod makes the view focusable; it only needs to take clicks.
                setFocusable(false);
            }
            // setText(CharSequence) reaches the overridden setText while mApplying is true. The
            // override then passes the text through without replacing mOriginalText or resetting
            // mExpanded.
            setText(result);
        } finally {
            // The guard is cleared in finally even if setting the text throws, so later outside
            // calls are still taken as new originals.
            mApplying = false;
        }
    }

    private void appendLink(SpannableStringBuilder builder, String link) {
        // The span covers only the link's characters, from the builder's old length to its new
        // one, so taps on the body text do nothing.
        int start = builder.length();
        builder.append(link);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                toggle();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The color is read at draw time, so the link uses whatever branding color is
                // current when it is drawn.
                ds.setColor(OrgBranding.getInstance().getBrandingColor());
                ds.setUnderlineText(false);
            }
        }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void toggle() {
        // The listener runs before applyState rewrites the text, so it sees the new mExpanded
        // while the old text is still shown.
        mExpanded = !mExpanded;
        if (mExpandListener != null) {
            if (mExpanded) {
                mExpandListener.onExpand(this);
            } else {
                mExpandListener.onShrink(this);
            }
        }
        applyState();
    }

    /**
     * Called only from toggle after a link tap. A setText that resets to collapsed does not call
     * onShrink.
     */
    public interface OnExpandListener {
        void onExpand(ExpandableTextView view);

        void onShrink(ExpandableTextView view);
    }
}
