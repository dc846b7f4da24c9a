package com.am.svg;

import android.graphics.Typeface;
import android.text.TextPaint;

import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;

/**
 * Date field. Stages 2 and 4 build the paint here; other stages use the text element's setup.
 */
public class SvgSignDateElement extends SvgSignTextElement {
    @Override
    public void initPaint() {
        if (AnnotationDataMgr.getInstance().getSignStage() == 2 || AnnotationDataMgr.getInstance().getSignStage() == 4) {
            int style = Typeface.NORMAL;

            if (mTextPaint == null) {
                mTextPaint = new TextPaint();
            }

            if (isBold() && isItalic()) {
                style = Typeface.BOLD_ITALIC;
            } else if (isBold()) {
                style = Typeface.BOLD;
            } else if (isItalic()) {
                style = Typeface.ITALIC;
            }

            mNeedStroke = false;
            //use to fill content
            Integer fillColor = getFillColor();
            // Fill falls back to the stroke color. With neither, the paint keeps its earlier
            // color.
            if (fillColor == null) {
                fillColor = getStrokeColor();
            }
            if (fillColor != null) {
                mTextPaint.setColor(fillColor);
            }

            Integer strokeColor = getStrokeColor();
            if (strokeColor != null && getStrokeWidth() > 0) {
                mNeedStroke = true;
            }
            if (fontname != null && !fontname.equals("")) {
                Typeface tf = Typeface.create(fontname, style);
                mTextPaint.setTypeface(tf);
                // Named fonts also get fake bold and a -0.25 skew, matching the bold and italic
                // flags.
                mTextPaint.setFakeBoldText(isBold());
                mTextPaint.setTextSkewX(isItalic() ? -0.25f : 0f);
            } else {
                Typeface tf = Typeface.create(Typeface.DEFAULT, style);
                mTextPaint.setTypeface(tf);
            }

            // shrink the text size until the text fits
            float weight = getWeight();
            String text = contents;
            float maxTextWidth = getWidth();
            // The size steps down by 2 from getWeight(), e.g. 20, 18, 16, until the text is
            // narrower than the field or the next size would not be positive. The last size
            // set is the one kept, while weight ends 2 lower.
            do {
                mTextPaint.setTextSize(weight);
                weight = weight - 2;
            } while (weight > 0 && mTextPaint.measureText(text) >= maxTextWidth);
            mTextPaint.setAntiAlias(true);
        } else {
            super.initPaint();
        }
    }

    @Override
    public int getElementType() {
        return 80;
    }
}
