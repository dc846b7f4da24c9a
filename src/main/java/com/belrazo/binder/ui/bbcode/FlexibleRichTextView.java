/*
 * Renders a BBCode string by splitting it at block tags into a sequence of child views. Text
 * between blocks becomes a LaTeXtView carrying spans, and each block match becomes an image, a
 * button, a code view or a styled quote text. setText first rewrites the input through BBCodeMaps,
 * then walks the BLOCK_PATTERN matches in order; toFormattedText and applySpan turn inline tags
 * into spans on a TextWithFormula. Text settings are kept in fields and applied to each LaTeXtView
 * child both when it is created and whenever a setter changes them.
 */
package com.belrazo.binder.ui.bbcode;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BulletSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.belrazo.binder.ui.util.HighlightType;
import com.belrazo.mepsdk.R;
import com.bumptech.glide.Glide;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows a message written in BBCode as a vertical stack of views: text blocks (bold, italic,
 * underline, strike, colour, size, links and list items as spans), images ([img]), buttons
 * ([button], [mxButton]), code ([code]) and quotes ([quote]). Unknown tags stay as typed.
 * Taps go to the OnViewClickListener: images carry their url in the tag (and in tag_img_url,
 * tag_img_link), bot buttons carry action, text, zid and payload in tag_key_1..4.
 */
public class FlexibleRichTextView extends LinearLayout {

    /**
     * Every call into the listener here is guarded by a null check, so the listener is optional;
     * the long-click path returns false when there is none.
     */
    public interface OnViewClickListener {
        void onImgClick(ImageView imageView);

        void onAttClick(Attachment attachment);

        void onMxButtonClick(View view);

        void onRootViewClick(View view);

        boolean onRootViewLongClick(View view);

        void onQuoteButtonClick(View view, boolean quote);
    }

    /** Buttons of flow details: the branding colour border. */
    public static final int BUTTON_STYLE_FLOW = 201;
    /** Buttons of chat bubbles: the chat action colour border. */
    public static final int BUTTON_STYLE_CHAT = 202;

    /**
     * One alternation of the five block tags, with lazy bodies so that each block ends at its
     * first closing tag. Which groups are filled tells the tag: 1-2 are img (attributes, url), 3-4
     * button, 5-6 mxButton, 7 code and 8 quote. Nested blocks of the same tag close early:
     * [quote]a[quote]b[/quote]c[/quote] ends after b, and "c[/quote]" is left as text.
     */
    private static final Pattern BLOCK_PATTERN = Pattern.compile(
            "\\[img([^\\]]*)\\]([\\S\\s]*?)\\[/img\\]"
                    + "|\\[button=([^\\]]*)\\]([\\S\\s]*?)\\[/button\\]"
                    + "|\\[mxButton=([^\\]]*)\\]([\\S\\s]*?)\\[/mxButton\\]"
                    + "|\\[code\\]([\\S\\s]*?)\\[/code\\]"
                    + "|\\[quote(?:=[^\\]]*)?\\]([\\S\\s]*?)\\[/quote\\]",
            Pattern.CASE_INSENSITIVE);
    /**
     * Matches an opening or closing inline tag. Group 1 is the slash, group 2 the name in any
     * case, and group 3 an optional =value. Names outside this list are not matched, so they stay
     * as literal text.
     */
    private static final Pattern INLINE_TAG = Pattern.compile("\\[(/?)(b|i|u|s|color|size|url|li|list|ul|ol|center|left|right)(?:=([^\\]]*))?\\]",
            Pattern.CASE_INSENSITIVE);
    /**
     * Matches key=value pairs with optional double quotes. The value stops at a quote, a space or
     * a closing bracket, so payload="a b" yields only a.
     */
    private static final Pattern ATTR = Pattern.compile("(\\w+)=\"?([^\"\\s\\]]*)\"?");

    private OnViewClickListener mListener;
    private int mTextColor = Color.BLACK;
    private boolean mTextColorSet;
    private int mTextAppearance;
    private int mMaxLines;
    private TextUtils.TruncateAt mEllipsize;
    private int mMaxWidth;
    private int mContentWidth;
    private int mLineHeight;
    /**
     * -1 means unset, because 0 is a valid baseline height; applyTextSettings applies these only
     * when they are >= 0.
     */
    private int mFirstBaselineToTopHeight = -1;
    private int mLastBaselineToBottomHeight = -1;
    private int mButtonStyle;
    private boolean mImgClickable;
    private boolean mLinkClickable;
    private boolean mNeedHighLightMentionMe = true;
    private HighlightType mHighlightType = HighlightType.BRANDING_BACKGROUND;
    private boolean mRootViewClickEnabled = true;

    public FlexibleRichTextView(Context context) {
        this(context, null);
    }

    public FlexibleRichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The root's own click always goes through onRootClick, so mRootViewClickEnabled and the
        // listener decide what a tap does.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onRootClick();
            }
        });
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        mListener = listener;
    }

    public void setText(CharSequence text) {
        // Old children are removed first, so an empty or null text leaves the view blank rather
        // than showing the previous message.
        removeAllViews();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        String bbcode = text.toString();
        // Each map key is used as a regex and each value as its replacement, in the map's
        // iteration order, so later rules see the output of earlier ones.
        for (Map.Entry<String, String> rule : BBCodeMaps.getCovertMap().entrySet()) {
            bbcode = bbcode.replaceAll(rule.getKey(), rule.getValue());
        }
        bbcode = BBCodeMaps.bbcodeListParse(bbcode);

        // last marks the end of the previous block. The text between blocks, even when empty, is
        // offered to addTextBlock, which drops blank gaps once a child exists.
        Matcher m = BLOCK_PATTERN.matcher(bbcode);
        int last = 0;
        while (m.find()) {
            addTextBlock(bbcode.substring(last, m.start()));
            // Only the groups of the alternative that matched are non-null, so checking one body
            // group per tag picks the branch. For img, the attribute group may be an empty string,
            // and the url is trimmed.
            if (m.group(2) != null) {
                addImage(m.group(1), m.group(2).trim());
            } else if (m.group(4) != null) {
                // For [button=value]caption[/button], the value is passed as the link and the body
                // as the caption.
                addButton(m.group(3), m.group(4), false);
            } else if (m.group(6) != null) {
                addButton(m.group(5), m.group(6), true);
            } else if (m.group(7) != null) {
                CodeView codeView = new CodeView(getContext());
                codeView.setText(m.group(7));
                addView(codeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            } else if (m.group(8) != null) {
                // A quote is a text block restyled. A blank quote returns null from addTextBlock
                // when other children exist, so nothing gets styled.
                LaTeXtView quote = addTextBlock(m.group(8));
                if (quote != null) {
                    quote.setTypeface(quote.getTypeface(), Typeface.ITALIC);
                    // Black at alpha 0x11, a faint tint behind the quote.
                    quote.setBackgroundColor(0x11000000);
                }
            }
            last = m.end();
        }
        // The tail after the last block becomes the final text block; with no blocks, that is the
        // whole text.
        addTextBlock(bbcode.substring(last));
    }

    private LaTeXtView addTextBlock(String bbcode) {
        // Blank gaps are skipped unless the view is still empty, so a whitespace-only message
        // still produces one text view.
        if (bbcode.trim().isEmpty() && getChildCount() > 0) {
            return null;
        }
        TextWithFormula text = toFormattedText(bbcode);
        LaTeXtView view = new LaTeXtView(getContext(), mNeedHighLightMentionMe, mHighlightType);
        view.setTextWithFormula(text, mLinkClickable);
        applyTextSettings(view);
        // LinkMovementMethod is what delivers taps to the URLSpans. Without it, links show but do
        // not open.
        if (mLinkClickable) {
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // Text children forward plain clicks to onRootClick, so a tap on the text acts like a tap
        // on the whole view.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onRootClick();
            }
        });
        // Reports the whole view, not the child, to the listener. A later setOnLongClickListener
        // replaces this on existing text children.
        view.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return mListener != null && mListener.onRootViewLongClick(FlexibleRichTextView.this);
            }
        });
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    /**
     * Turns the inline codes into spans; a code without its closing code is kept as typed.
     */
    private static TextWithFormula toFormattedText(String bbcode) {
        TextWithFormula out = new TextWithFormula();
        // Each open entry holds the tag name, the output length where it started, its =value and
        // the raw tag text. The stack lets a closing tag find the nearest opener with the same
        // name.
        Deque<Object[]> open = new ArrayDeque<>();
        Matcher m = INLINE_TAG.matcher(bbcode);
        int last = 0;
        while (m.find()) {
            out.append(bbcode, last, m.start());
            last = m.end();
            // Lower-cased because the pattern matches case-insensitively, so [B]x[/b] pairs up.
            String name = m.group(2).toLowerCase();
            boolean closing = "/".equals(m.group(1));
            if (!closing) {
                // Opening tags add no text; their span is set only when the matching closer
                // arrives.
                open.push(new Object[]{name, out.length(), m.group(3), m.group(0)});
                continue;
            }
            Object[] start = null;
            // ArrayDeque iterates from the top of the stack, so the innermost open tag of that
            // name is found first.
            for (Object[] o : open) {
                if (name.equals(o[0])) {
                    start = o;
                    break;
                }
            }
            // A closer with no open tag of its name is written back as literal text, such as a
            // stray [/b].
            if (start == null) {
                out.append(m.group(0));
                continue;
            }
            // Openers above the match are popped and lose their span. For example,
            // [b]x[i]y[/b]z[/i] makes xy bold; the [/i] then has no opener and stays literal,
            // giving the text xyz[/i].
            while (open.peek() != start) {
                open.pop();
            }
            open.pop();
            // The span runs from the output length when the opener was seen to the current end, so
            // it covers all the text, including nested tags, between opener and closer.
            applySpan(out, name, (Integer) start[1], out.length(), (String) start[2]);
        }
        // Text after the last tag is appended unchanged.
        out.append(bbcode.substring(last));
        return out;
    }

    private static void applySpan(TextWithFormula out, String name, int start, int end, String value) {
        Object span = null;
        switch (name) {
            case "b":
                span = new StyleSpan(Typeface.BOLD);
                break;
            case "i":
                span = new StyleSpan(Typeface.ITALIC);
                break;
            case "u":
                span = new UnderlineSpan();
                break;
            case "s":
                span = new StrikethroughSpan();
                break;
            case "color":
                try {
                    // An unparseable colour, or a [color] with no value, is caught as a
                    // RuntimeException and leaves the text unstyled instead of failing the whole
                    // message.
                    span = new ForegroundColorSpan(Color.parseColor(value));
                } catch (RuntimeException e) {
                    span = null;
                }
                break;
            case "size":
                try {
                    // Non-digits are stripped first, so size=14px gives 14, and the true flag
                    // makes it dip. A value with no digits, or no value at all, throws, and no
                    // span is set.
                    span = new AbsoluteSizeSpan(Integer.parseInt(value.replaceAll("[^0-9]", "")), true);
                } catch (RuntimeException e) {
                    span = null;
                }
                break;
            case "url":
                // A [url]text[/url] without a value uses the enclosed text itself as the target.
                span = new URLSpan(value != null ? value : out.subSequence(start, end).toString());
                break;
            case "li":
                // 16 is the gap between bullet and text, in pixels.
                span = new BulletSpan(16);
                // A list item that ends the text gets a newline so that its bullet paragraph is
                // closed. The span end was taken before the newline, so the newline lies outside
                // the span.
                if (end == out.length()) {
                    out.append('\n');
                }
                break;
            default:
                break;
        }
        // Empty ranges, as in [b][/b], get no span. SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from
        // growing into text appended later.
        if (span != null && end > start) {
            out.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void addImage(String attrs, final String url) {
        ImageView iv = new ImageView(getContext());
        iv.setAdjustViewBounds(true);
        String link = null;
        int width = 0;
        int height = 0;
        // Attributes come from the text between img and the closing bracket, as in [img width=600
        // height=300]. Unknown keys are ignored, and non-numeric sizes parse to 0.
        Matcher a = ATTR.matcher(attrs);
        while (a.find()) {
            String key = a.group(1).toLowerCase();
            if ("link".equals(key)) {
                link = a.group(2);
            } else if ("width".equals(key)) {
                width = parseInt(a.group(2));
            } else if ("height".equals(key)) {
                height = parseInt(a.group(2));
            }
        }
        // The url is stored both in the plain tag and under tag_img_url.
        iv.setTag(url);
        iv.setTag(R.id.tag_img_url, url);
        iv.setTag(R.id.tag_img_link, link);
        // Scales a too-wide image down to mContentWidth while keeping its ratio, but only when
        // both sizes are known. For example, 600 by 300 in a content width of 400 gives 400 by
        // 200. Integer division truncates.
        if (mContentWidth > 0 && width > mContentWidth && height > 0) {
            height = height * mContentWidth / width;
            width = mContentWidth;
        }
        // A size of 0, from a missing or unparseable attribute, leaves that dimension at wrap
        // content; setAdjustViewBounds keeps the picture's ratio.
        LayoutParams lp = new LayoutParams(width > 0 ? width : LayoutParams.WRAP_CONTENT,
                height > 0 ? height : LayoutParams.WRAP_CONTENT);
        addView(iv, lp);
        // Read when the image is built, so setImgClickable must come before setText to affect it.
        if (mImgClickable) {
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onImgClick((ImageView) v);
                    }
                }
            });
        }
        // Glide loads the picture asynchronously, tied to this view's context.
        Glide.with(getContext()).load(url).into(iv);
    }

    /**
     * A [button=link] opens its link as a link span would; an [mxButton=action] is a bot button
     * whose data goes in the view's tags.
     */
    private void addButton(String value, String text, boolean mxButton) {
        FBrandingStateButton button = new FBrandingStateButton(getContext());
        button.setText(text);
        // Any style value other than the two constants, including the default 0, gets the branding
        // foreground border.
        if (mButtonStyle == BUTTON_STYLE_FLOW) {
            button.setNormalBorderStyle();
        } else if (mButtonStyle == BUTTON_STYLE_CHAT) {
            button.setChatActionColorBorderStyle();
        } else {
            button.setBrandingFgBorderStyle();
        }
        if (mxButton) {
            int space = value.indexOf(' ');
            // The action is the word before the first space: [mxButton=reply zid=42 payload=x]
            // gives the action reply, zid 42 and payload x. An action= attribute overrides it.
            String action = space > 0 ? value.substring(0, space) : value;
            String zid = null;
            String payload = null;
            Matcher a = ATTR.matcher(value);
            while (a.find()) {
                String key = a.group(1).toLowerCase();
                if ("zid".equals(key)) {
                    zid = a.group(2);
                } else if ("payload".equals(key)) {
                    payload = a.group(2);
                } else if ("action".equals(key)) {
                    action = a.group(2);
                }
            }
            // zid and payload stay null when they are absent from the value.
            button.setTag(R.id.tag_key_1, action);
            button.setTag(R.id.tag_key_2, text);
            button.setTag(R.id.tag_key_3, zid);
            button.setTag(R.id.tag_key_4, payload);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onMxButtonClick(v);
                    }
                }
            });
        } else {
            final String link = value;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A throwaway URLSpan opens the link through the view's context, the same way
                    // a tapped text link would.
                    new URLSpan(link).onClick(v);
                }
            });
        }
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private static int parseInt(String s) {
        try {
            // Non-digits are stripped, so 600px gives 600, and an empty result gives 0. A minus
            // sign is stripped too, so the result is never negative; digit strings too long for an
            // int also give 0.
            return Integer.parseInt(s.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void onRootClick() {
        // Both root clicks and text-child clicks end here, so disabling root clicks silences both.
        if (mRootViewClickEnabled && mListener != null) {
            mListener.onRootViewClick(this);
        }
    }

    @Override
    public void setOnLongClickListener(final OnLongClickListener l) {
        // Also set on the text children already built, replacing their default routing. Buttons
        // are excluded and keep their click behaviour. Children built by a later setText get the
        // default routing again.
        super.setOnLongClickListener(l);
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof TextView && !(getChildAt(i) instanceof FBrandingStateButton)) {
                getChildAt(i).setOnLongClickListener(l);
            }
        }
    }

    private void applyTextSettings(TextView view) {
        if (mTextAppearance != 0) {
            // Each setting is applied only when it has been set. The appearance goes first, so an
            // explicit colour from setTextColor wins over the appearance's colour.
            TextViewCompat.setTextAppearance(view, mTextAppearance);
        }
        if (mTextColorSet) {
            view.setTextColor(mTextColor);
        }
        if (mMaxLines > 0) {
            view.setMaxLines(mMaxLines);
        }
        if (mEllipsize != null) {
            view.setEllipsize(mEllipsize);
        }
        if (mMaxWidth > 0) {
            view.setMaxWidth(mMaxWidth);
        }
        if (mLineHeight > 0) {
            TextViewCompat.setLineHeight(view, mLineHeight);
        }
        if (mFirstBaselineToTopHeight >= 0) {
            TextViewCompat.setFirstBaselineToTopHeight(view, mFirstBaselineToTopHeight);
        }
        if (mLastBaselineToBottomHeight >= 0) {
            TextViewCompat.setLastBaselineToBottomHeight(view, mLastBaselineToBottomHeight);
        }
    }

    private void applyToTextChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only LaTeXtView children are updated, so buttons keep their own styling.
            if (child instanceof LaTeXtView) {
                applyTextSettings((TextView) child);
            }
        }
    }

    public void setTextColor(int color) {
        mTextColor = color;
        mTextColorSet = true;
        applyToTextChildren();
    }

    public void setTextAppearance(int resId) {
        mTextAppearance = resId;
        applyToTextChildren();
    }

    public void setMaxLines(int maxLines) {
        mMaxLines = maxLines;
        applyToTextChildren();
    }

    public void setEllipsize(TextUtils.TruncateAt where) {
        mEllipsize = where;
        applyToTextChildren();
    }

    public void setMaxWidth(int maxWidth) {
        mMaxWidth = maxWidth;
        applyToTextChildren();
        // Also lays out the root again, because onMeasure caps the root's own width by mMaxWidth.
        requestLayout();
    }

    public void setMinWidth(int minWidth) {
        // Goes straight to the view's minimum width; unlike the text settings, it is not stored or
        // passed to children.
        setMinimumWidth(minWidth);
    }

    public void setLineHeight(int lineHeight) {
        mLineHeight = lineHeight;
        applyToTextChildren();
    }

    public void setFirstBaselineToTopHeight(int height) {
        mFirstBaselineToTopHeight = height;
        applyToTextChildren();
    }

    public void setLastBaselineToBottomHeight(int height) {
        mLastBaselineToBottomHeight = height;
        applyToTextChildren();
    }

    /**
     * The width images are fitted into.
     */
    public void setContentWidth(int width) {
        // Read only when an image is added, so it affects images from the next setText onward.
        mContentWidth = width;
    }

    public void setButtonStyle(int style) {
        // Read in addButton, so it affects buttons built by the next setText.
        mButtonStyle = style;
    }

    public void setImgClickable(boolean clickable) {
        mImgClickable = clickable;
    }

    /**
     * Read in addTextBlock, so it affects text built by the next setText.
     */
    public void setLinkClickable(boolean clickable) {
        mLinkClickable = clickable;
    }

    /**
     * Takes effect from the next setText.
     */
    public void setNeedHighLightMentionMe(boolean need) {
        mNeedHighLightMentionMe = need;
    }

    public void setHighlightType(HighlightType type) {
        // Passed to each LaTeXtView when it is built, so it affects text from the next setText.
        mHighlightType = type;
    }

    public void setRootViewClickEnabled(boolean enabled) {
        // Checked at tap time, so the change takes effect at once.
        mRootViewClickEnabled = enabled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A width limit above mMaxWidth is lowered to mMaxWidth. An UNSPECIFIED mode becomes
        // AT_MOST so the cap applies, and EXACTLY stays EXACTLY at the smaller size; for example,
        // AT_MOST 1080 with a cap of 800 becomes AT_MOST 800.
        if (mMaxWidth > 0 && MeasureSpec.getSize(widthMeasureSpec) > mMaxWidth) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxWidth, MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                    ? MeasureSpec.AT_MOST : MeasureSpec.getMode(widthMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
