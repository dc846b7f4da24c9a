/*
 * Compound field that inflates a title and a subtitle text view into this LinearLayout and fills
 * them from XML attributes. Every constructor runs applyAttributes, which must inflate the layout
 * before looking up the two text views. The setters afterwards replace the text directly.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.mepsdk.R;

public class MXFormFieldView extends LinearLayout {

    private TextView titleView;
    private TextView subtitleView;

    public MXFormFieldView(Context context) {
        super(context);
        applyAttributes(context, null);
    }

    public MXFormFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public MXFormFieldView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        // Inflating with this view as root adds the layout's children here, which lets the
        // findViewById calls below find the title and subtitle.
        LayoutInflater.from(context).inflate(R.layout.mep_form_field, this);
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MXFormFieldView, 0, 0);
        titleView = (TextView)findViewById(R.id.title);
        subtitleView = (TextView)findViewById(R.id.subtitle);

        //Title
        CharSequence title = ta.getText(R.styleable.MXFormFieldView_title);
        // An unset or empty title leaves whatever text the inflated layout already holds.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        //Title color
        int titleColor = ta.getColor(R.styleable.MXFormFieldView_titleTextColor, 0);
        // A color value of 0 is treated as unset, so a fully transparent color given in XML is
        // ignored and the layout's own color stays.
        if (titleColor != 0) {
            titleView.setTextColor(titleColor);
        }

        //Subtitle
        CharSequence answer = ta.getText(R.styleable.MXFormFieldView_subtitle);
        if (!TextUtils.isEmpty(answer)) {
            subtitleView.setText(answer);
        }

        //Subtitle color
        int answerColor = ta.getColor(R.styleable.MXFormFieldView_subtitleTextColor, 0);
        if (answerColor != 0)
            subtitleView.setTextColor(answerColor);

        // Recycled only after all four attributes are read, because the array must not be used
        // after this call.
        ta.recycle();
    }

    public void setSubtitle(int resId) {
        subtitleView.setText(resId);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setSubtitle(CharSequence text) {
        subtitleView.setText(text);
    }

    public void setTitle(CharSequence text) {
        titleView.setText(text);
    }
}
