package com.belrazo.binder.ui.bbcode;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.belrazo.mepsdk.R;

/**
 * Custom TextView for displaying inline and multiline Code Content
 */
public class CodeView extends AppCompatTextView {

    /**
     * Constructor for creating CodeView from code
     *
     * @param context
     */
    public CodeView(Context context) {
        super(context);
        init();
    }

    /**
     * Constructor for inflating CodeView for XML layouts
     *
     * @param context
     * @param attrs
     */
    public CodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Constructor for inflating CodeView for XML layouts
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public CodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        int textColor = getResources().getColor(R.color.code_content);
        setTextColor(textColor);

        // 8 dp is converted to pixels: at density 2.0 each side gets 16 px.
        int paddingPixel = 8;
        float density = getResources().getDisplayMetrics().density;
        int paddingDp = (int) (paddingPixel * density);
        setPadding(paddingDp, paddingDp, paddingDp, paddingDp);
    }

    /**
     * msg.length() is read, so msg must not be null. The plain text is then replaced by a copy
     * spanned in monospace over its full length.
     */
    public void setText(String msg) {
        super.setText(msg);
        Spannable spannableString = new SpannableString(msg);
        spannableString.setSpan(new TypefaceSpan("monospace"), 0, msg.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // This call resolves to the CharSequence overload, not back into this method.
        setText(spannableString);
    }
}
