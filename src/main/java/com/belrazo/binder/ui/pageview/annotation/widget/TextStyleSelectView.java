/*
 * A horizontal text-style toolbar holding the current font name, bold, italic, alignment, font
 * color and outline color. That state comes from the setters or setTextTagData, shows in the
 * button images and the color swatch, and each change made here is reported through
 * TextStyleListener. The font and color buttons open anchored popups holding a FontSelectView or
 * ColorSelectView, and their callbacks write the picked values back into this state. Every click
 * is ignored while no listener is set. Open popups are dismissed when the view is detached.
 */
package com.belrazo.binder.ui.pageview.annotation.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.legacy.widget.Space;

import com.coderhour.tooltip.TooltipPopupWindow;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.ArrayUtils;

public class TextStyleSelectView extends LinearLayout implements View.OnClickListener {

    /**
     * Sentinel for no outline color, shared with ColorSelectView. Both the outline switch and the
     * swatch outline treat it as off.
     */
    public static final int INVALID_COLOR = Integer.MIN_VALUE;

    /**
     * Cycle order for the align button; align is expected to hold one of these strings.
     */
    private static final String[] alignValues = {"start", "center", "end"};

    private ImageButton fontButton;

    private ImageButton boldButton;

    private String align = "center";

    private boolean bold = false;

    private ColorRoundButton fontColorButton;

    private String fontName;

    private boolean italic = false;

    private ImageButton italicButton;

    private TextStyleListener listener;

    /**
     * Starts as INVALID_COLOR, so the swatch has no outline until setOutlineColor or a popup pick
     * supplies one.
     */
    private int outlineColor = INVALID_COLOR;

    /**
     * Defaults to 0 while init fills the swatch red; setFontColor sets both together.
     */
    private int fontColor;

    private ImageButton smallerButton, biggerButton;

    private Button doneButton;

    private TooltipPopupWindow colorPopup, fontPopup;

    private ImageButton alignButton;

    public TextStyleSelectView(Context context) {
        super(context);
        init();
    }

    public TextStyleSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void hideAlignButton() {
        alignButton.setVisibility(GONE);
    }

    public void init() {
        setBackgroundResource(R.drawable.general_toolbar_bg);

        // Resolves the theme's selectableItemBackground, whose resource becomes the background of
        // the image buttons and of Done.
        TypedValue tv = new TypedValue();
        getContext().getTheme()
                .resolveAttribute(android.R.attr.selectableItemBackground, tv, true);

        LayoutParams lpImageBtn = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lpImageBtn.setMargins(10, 0, 10, 0);
        lpImageBtn.gravity = Gravity.CENTER_VERTICAL;

        // Call order fixes the left-to-right order: font, bold, italic, smaller, bigger, color
        // swatch, align, then a space and Done. All image buttons share lpImageBtn.
        fontButton = createButton(R.drawable.text_font, tv.resourceId, lpImageBtn);

        boldButton = createButton(R.drawable.text_font_bold, tv.resourceId, lpImageBtn);
        italicButton = createButton(R.drawable.text_font_italic, tv.resourceId, lpImageBtn);

        smallerButton = createButton(R.drawable.text_font_small, tv.resourceId, lpImageBtn);
        biggerButton = createButton(R.drawable.text_font_bigger, tv.resourceId, lpImageBtn);
        fontColorButton = new ColorRoundButton(getContext());
        fontColorButton.setFilledColor(Color.RED);
        fontColorButton.setOnClickListener(this);

        // Fixed 56 by 56 pixels, the same size as ColorPanel's swatches.
        LayoutParams lpBtn = new LayoutParams(56, 56);
        lpBtn.setMargins(10, 0, 10, 0);
        lpBtn.gravity = Gravity.CENTER_VERTICAL;
        addView(fontColorButton, lpBtn);

        alignButton = createButton(R.drawable.text_center_selected, tv.resourceId, lpImageBtn);

        // Zero width with weight 1 makes the space take all leftover width, pushing Done to the
        // right end.
        LayoutParams lpSpace = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        Space space = new Space(getContext());
        addView(space, lpSpace);

        doneButton = new Button(getContext());
        doneButton.setText(R.string.Done);
        doneButton.setOnClickListener(this);
        doneButton.setBackgroundResource(tv.resourceId);
        addView(doneButton, lpImageBtn);
    }

    @Override
    public void onClick(View v) {
        // Every button does nothing while no listener is set, including the toggles, so no state
        // changes without being reported.
        if (listener == null) {
            return;
        }

        if (v == fontButton) {
            // Any popup still showing is dismissed before a new one replaces the field reference.
            if (fontPopup != null && fontPopup.isShowing()) {
                fontPopup.dismiss();
            }

            // Built with the current fontName, so the list checks the font in use.
            FontSelectView fontView = new FontSelectView(getContext(), fontName);
            fontPopup = new TooltipPopupWindow(fontView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            fontView.setListener(new FontSelectView.FontListener() {
                @Override
                public void onFont(String fontName) {
                    Log.d("TextStyleSelectView", "onFont() called with: fontName = [" + fontName + "]");
                    if (listener != null) {
                        // fontPopup is read when the callback runs, so it refers to the popup most
                        // recently shown.
                        TextStyleSelectView.this.fontName = fontName;
                        listener.onFont(fontName);
                        fontPopup.dismiss();
                    }
                }
            });

            // The context must be an Activity. The popup is shown over its window's decor view,
            // anchored to the font button.
            fontPopup.setWindowPosition(1)
                    .setAnchorView(fontButton).setOutsideTouchableChain(true)
                    .setBackgroundColorResource(R.color.mxGray)
                    .show(((Activity) getContext()).getWindow().getDecorView());
        } else if (v == boldButton) {
            bold = !bold;
            updateBold();
            listener.onFontBold(bold);
        } else if (v == italicButton) {
            italic = !italic;
            updateItalic();
            listener.onFontItalic(italic);
        } else if (v == fontColorButton) {
            if (colorPopup != null && colorPopup.isShowing()) {
                colorPopup.dismiss();
            }

            // Seeds the popup with the current colors. An outline of INVALID_COLOR starts its
            // switch off.
            ColorSelectView colorView = new ColorSelectView(getContext(), fontColor, outlineColor);
            colorView.setListener(new ColorSelectView.ColorSelectListener() {
                @Override
                public void onFontColor(int color) {
                    // The swatch fill changes even before the listener check, but fontColor is
                    // stored only when a listener is present.
                    fontColorButton.setFilledColor(color);
                    if (listener == null) {
                        return;
                    }

                    fontColor = color;
                    listener.onFontColor(color);
                }

                @Override
                public void onOutlineColor(int color) {
                    // A real color shows as the swatch outline; INVALID_COLOR removes the outline.
                    if (color != INVALID_COLOR) {
                        fontColorButton.setSelected(true);
                        fontColorButton.setStrokeColor(color);

                    } else {
                        fontColorButton.setSelected(false);

                    }

                    if (listener == null) {
                        return;
                    }
                    outlineColor = color;
                    listener.onOutlineColor(color);
                }
            });

            colorPopup = new TooltipPopupWindow(colorView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            colorPopup.setWindowPosition(4)
                    .setAnchorView(fontColorButton).setOutsideTouchableChain(true)
                    .setBackgroundColorResource(R.color.mxGray)
                    .show(((Activity) getContext()).getWindow().getDecorView());
        } else if (v == alignButton) {
            // Steps to the next value with wrap-around. For example, center is index 1 and becomes
            // 2, end; end is 2, becomes 3 and wraps to 0, start. An align not in the array,
            // including null, gives -1 and so becomes start.
            int idx = ArrayUtils.indexOf(alignValues, align);
            idx++;
            if (idx == alignValues.length) {
                idx = 0;
            }
            align = alignValues[idx];
            updateAlign();
            listener.onAlign(align);
        } else if (v == doneButton) {
            listener.onTextEditDone();
        } else if (v == smallerButton) {
            listener.onFontSizeSmaller();
        } else if (v == biggerButton) {
            listener.onFontSizeBigger();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Popups are dismissed when the toolbar leaves the window, so none stays up without it.
        if (fontPopup != null && fontPopup.isShowing()) {
            fontPopup.dismiss();
        }

        if (colorPopup != null && colorPopup.isShowing()) {
            colorPopup.dismiss();
        }
    }

    /**
     * This and the other setters change state and visuals only; they never call the listener.
     */
    public void setAlign(String align) {
        this.align = align;
        updateAlign();
    }

    public void setBold(boolean bold) {
        this.bold = bold;
        updateBold();
    }

    public void setFontColor(int color) {
        this.fontColor = color;
        fontColorButton.setFilledColor(color);
    }

    /**
     * Only stored; it takes effect the next time the font popup is built.
     */
    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
        updateItalic();
    }

    public void setListener(TextStyleListener listener) {
        this.listener = listener;
    }

    public void setOutlineColor(int color) {
        this.outlineColor = color;
        if (color != INVALID_COLOR) {
            fontColorButton.setSelected(true);
            fontColorButton.setStrokeColor(outlineColor);
        } else {
            fontColorButton.setSelected(false);
        }
    }

    public void setTextTagData(TextTagData textTagData) {
        setBold(textTagData.mIsFontBold);
        setItalic(textTagData.mIsFontItalic);
        setAlign(textTagData.mAlign);
        setFontName(textTagData.mFontName);
        setFontColor(textTagData.mFontColor);
        // A null outline keeps the outline state from before this call instead of clearing it.
        if (textTagData.mOutlineColor != null) {
            setOutlineColor(textTagData.mOutlineColor);
        }
    }

    private void updateItalic() {
        italicButton.setImageDrawable(ContextCompat.getDrawable(getContext(),
                italic ? R.drawable.text_font_italic_selected : R.drawable.text_font_italic));
    }

    private void updateBold() {
        boldButton.setImageDrawable(ContextCompat.getDrawable(getContext(),
                bold ? R.drawable.text_font_bold_selected : R.drawable.text_font_bold));
    }

    private ImageButton createButton(int imageResource, int backgroundResource,
                                     LayoutParams lpImageBtn) {
        ImageButton imageButton = new ImageButton(getContext());
        imageButton.setImageDrawable(ContextCompat.getDrawable(getContext(), imageResource));
        imageButton.setBackgroundResource(backgroundResource);
        imageButton.setOnClickListener(this);
        addView(imageButton, lpImageBtn);
        return imageButton;
    }

    private void updateAlign() {
        int img;
        // Matching ignores case here, unlike the exact lookup in onClick. Any other value, null
        // included, shows the center image.
        if ("start".equalsIgnoreCase(align)) {
            img = R.drawable.text_left_selected;
        } else if ("end".equalsIgnoreCase(align)) {
            img = R.drawable.text_right_selected;
        } else {
            img = R.drawable.text_center_selected;
        }
        alignButton.setImageDrawable(ContextCompat.getDrawable(getContext(), img));
    }

    /**
     * Receives each change made through this toolbar. The size callbacks carry no value, so the
     * receiver owns the font size. onOutlineColor can receive INVALID_COLOR to mean no outline.
     */
    public interface TextStyleListener {
        void onAlign(String align);

        void onFont(String fontName);

        void onFontBold(boolean isBold);

        void onFontColor(int color);

        void onFontItalic(boolean isItalic);

        void onFontSizeBigger();

        void onFontSizeSmaller();

        void onOutlineColor(int color);

        void onTextEditDone();
    }
}
