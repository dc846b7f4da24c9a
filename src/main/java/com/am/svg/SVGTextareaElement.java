/*
 * Models a rectangular SVG text box that is drawn on an Android Canvas and written out as a
 * textArea tag. Position, size, font and alignment live in fields, and initPaint turns them into a
 * TextPaint before each measure or draw. The rectangle path, and any sign element built by
 * generateSvgSignElement, are rebuilt after scale and translate so they match the box. TextTagData
 * converts to and from this element's styling, and copyWithElement moves all of this state between
 * elements and their sign-text and sign-date forms.
 */
package com.am.svg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;

import ext.org.apache.commons.lang3.StringEscapeUtils;

import java.util.Locale;
import java.util.Map;

public class SVGTextareaElement extends SvgElement {

    /**
     * Created lazily in initPaint and restyled on each call, so measuring and drawing always use
     * the current font fields.
     */
    protected TextPaint mTextPaint;
    protected Paint mEditPaint;
    protected Paint mStrokePaint;
    /**
     * Recomputed by every initPaint call: true only when a stroke color exists and the stroke
     * width is above zero.
     */
    protected boolean mNeedStroke;
    float posX;// upper left corner
    float posY;// upper left corner
    String fontname = null;
    float width;
    float height;
    String align = null;// "start", "center", "right", "end"
    String fontWeight = null;
    String fontStyle = null;
    /**
     * Font size in pixels; setWeight and getWeight both keep it at 5 or more, but scale and
     * autoSizing write the field directly.
     */
    float weight;// text size
    String verticalAlign = null;
    String contents = "";
    String label = "";

    protected Layout.Alignment mLayoutAlignment = Layout.Alignment.ALIGN_NORMAL;
    private boolean verticalCenter = false;

    /**
     * Corner radius of the translucent selection rectangle, used for both the x and y radius.
     */
    protected int mBackgroundRound = 20;
    /**
     * When set, draw widens the layout so the text is not wrapped, and centres it vertically in
     * the box.
     */
    protected boolean mSingleLine = false;
    protected boolean mAutoTruncate = false;

    /**
     * change this element's attribute according to Textarea tag style
     *
     * @param tagData
     */
    public void applyTextTagData(TextTagData tagData) {
        // Styling only: position, size and contents are left unchanged.
        setFillColor(tagData.mFontColor);
        // An outline color of null or Integer.MIN_VALUE means no outline, matching the check in
        // svgAttributes.
        if (tagData.mOutlineColor != null && tagData.mOutlineColor != Integer.MIN_VALUE) {
            setStrokeColor(tagData.mOutlineColor);
        } else {
            setStrokeColor(null);
        }
        setFontWeight(tagData.mIsFontBold ? "bold" : "normal");
        setFontStyle(tagData.mIsFontItalic ? "italic" : "normal");
        setWeight(tagData.mFontSize);
        setFontname(tagData.mFontName);
        setAlign(tagData.mAlign);
        setStrokeWidth(tagData.mStrokeWidth);
    }

    public void adjustSizeToMakeItInScope() {

        // Only the position is clamped, never the size. Left and top are checked before right and
        // bottom, so a box wider than the rect ends up flush with the right edge. Example: rect
        // 0..100, width 150, posX 10 gives posX = 100 - 150 = -50.
        RectF rect = AnnotationDataMgr.getInstance().getDrawableRectF();

        if (rect.left > posX) {
            posX = rect.left;
        }
        if (rect.top > posY) {
            posY = rect.top;
        }

        if (posX + width > rect.right) {
            posX = rect.right - width;
        }

        if (posY + height > rect.bottom) {
            posY = rect.bottom - height;
        }
    }

    /**
     * auto adjust the font size which is fit for current box's size
     */
    public void autoSizing() {
        if (width <= 0 || height <= 0 || TextUtils.isEmpty(contents)) {
            return;
        }

        // Sets the typeface and style first, so bounds are measured with the real font.
        initPaint();
        int minTextSize = 10;
        Rect bounds = new Rect();

        // Counts up from size 10 until the single-line text bounds reach within 5 px of the box
        // width or height, then keeps the last size that fitted. Example: if size 14 is the first
        // to reach 95 px in a 100 px wide box, weight becomes 13. If size 10 already fails, weight
        // becomes 9. Wrapping is not taken into account.
        for (int ii = minTextSize; ; ii++) {// try ii size

            mTextPaint.setTextSize(ii);
            mTextPaint.getTextBounds(contents, 0, contents.length(), bounds);

            if (bounds.isEmpty()) {
                return;
            }

            if (bounds.width() < (width - 5) && bounds.height() < (height - 5)) {
                continue;
            }

            weight = ii - 1;
            return;// ii size is big than expectation, so return ii-1
        }
    }

    /**
     * calculate the text height
     *
     * @return
     */
    public int calculateTextHeight() {
        if (!TextUtils.isEmpty(contents)) {
            initPaint();
            // Wraps at the box width with no extra line spacing, the same settings draw uses, so
            // the result matches what will be drawn when mSingleLine is off.
            StaticLayout layout = new StaticLayout(contents, mTextPaint, (int) width, mLayoutAlignment, 1.0F, 0.0F, true);
            return layout.getHeight();
        }
        return 0;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public void copyWithElement(SvgElement element) {
        super.copyWithElement(element);
        // The argument must be an SVGTextareaElement or the cast throws. mSingleLine,
        // mAutoTruncate and mBackgroundRound are not copied.
        SVGTextareaElement textareaElement = (SVGTextareaElement) element;
        this.posX = textareaElement.posX;
        this.posY = textareaElement.posY;
        this.width = textareaElement.width;
        this.height = textareaElement.height;
        this.fontname = textareaElement.fontname;
        this.align = textareaElement.align;
        this.mLayoutAlignment = textareaElement.mLayoutAlignment;
        this.fontWeight = textareaElement.fontWeight;
        this.fontStyle = textareaElement.fontStyle;
        this.weight = textareaElement.weight;
        this.contents = textareaElement.contents;
        this.label = textareaElement.label;
        this.verticalCenter = textareaElement.verticalCenter;
        this.verticalAlign = textareaElement.verticalAlign;
    }

    @Override
    public void draw(Canvas canvas) {
        draw(canvas, false);
    }

    public void draw(Canvas canvas, boolean isForSelected) {
        // Must run before the measurements below so they use the current font, size and stroke
        // flag.
        initPaint();

        if (!canDraw()) {
            return;
        }

        if (width <= 0) {
            return;
        }

        if (TextUtils.isEmpty(contents)) {
            return;
        }

        // The path is built lazily here, and an empty one (zero-sized box) stops drawing.
        if (path == null) {
            generatePath();
        }

        if (path.isEmpty()) {
            return;
        }

        Rect bounds = new Rect();
        mTextPaint.getTextBounds(contents, 0, contents.length(), bounds);

        float textWidth = mTextPaint.measureText(contents);

        float drawWidth = width;
        float layoutY = posY;
        String finalText = contents;

        // The extra 5 px stops StaticLayout from wrapping text that fits exactly. Because
        // drawWidth then covers textWidth, auto-truncation below never applies when mSingleLine is
        // set.
        if (mSingleLine) {
            if (textWidth > drawWidth) {
                drawWidth = textWidth + 5;
            }
        }

        if (mAutoTruncate) {
            if (textWidth > drawWidth) {
                int nextEnd = finalText.length();
                // Drops one character per pass and adds "...", measuring again each time. The loop
                // stops once the text fits or every character is gone, leaving just "...".
                while (textWidth > drawWidth && nextEnd > 0) {
                    finalText = contents.substring(0, --nextEnd) + "...";
                    textWidth = mTextPaint.measureText(finalText);
                }
            }
        }

        // The outline is drawn first, so the filled text painted next sits on top of it and only
        // the part of the stroke outside the glyphs shows.
        if (mNeedStroke) {
            mTextPaint.setStyle(Paint.Style.STROKE);
            mTextPaint.setStrokeWidth(getStrokeWidth());
            mTextPaint.setColor(getStrokeColor());
            StaticLayout layout = new StaticLayout(finalText, mTextPaint, (int) drawWidth, mLayoutAlignment, 1.0F, 0.0F, true);
            canvas.save();

            if (verticalCenter || mSingleLine) {
                // Centres the laid-out block in the box. Example: height 100 and layout height 40
                // gives layoutY = posY + 30.
                layoutY = posY + (height - layout.getHeight()) / 2;
            }

            canvas.translate(posX, layoutY);
            layout.draw(canvas);
            canvas.restore();
        }
        canvas.save();

        // Restores the fill style and color, because the stroke pass above changed the shared
        // paint.
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(getFillColor());

        StaticLayout layout = new StaticLayout(finalText, mTextPaint, (int) drawWidth, mLayoutAlignment, 1.0F, 0.0F, true);

        if (verticalCenter || mSingleLine) {
            layoutY = posY + (height - layout.getHeight()) / 2;
        }

        canvas.translate(posX, layoutY);

        layout.draw(canvas);
        canvas.restore();
    }

    public void drawBackgroundForSelect(Canvas canvas) {
        // Unlike drawSelected, this rebuilds the path first so the bounds reflect the current
        // position and size.
        generatePath();
        RectF rect = getBounds();
        canvas.drawRoundRect(rect, mBackgroundRound, mBackgroundRound, getEditPaint());
    }

    @Override
    public void drawSelected(Canvas canvas) {
        RectF rect = getBounds();
        canvas.drawRoundRect(rect, mBackgroundRound, mBackgroundRound, getEditPaint());
        // The gray background goes first so the text is drawn over it.
        draw(canvas, true);
    }

    @Override
    public void generatePath() {
        // Reuses the existing Path object through rewind rather than allocating a new one each
        // time.
        if (path == null) {
            path = new Path();
        } else {
            path.rewind();
        }
        path.addRect(posX, posY, posX + width, posY + height, Path.Direction.CCW);
        setPath(path);
    }

    @Override
    public void generateSvgSignElement() {
        // The sign element copies this box's geometry and size but always uses start alignment, a
        // fixed gray fill and no stroke.
        SvgSignElement element = new SvgSignElement(this);
        element.setVerticalCenter(false);
        element.setWeight(weight);
        element.setX(posX);
        element.setY(posY);
        element.setWidth(width);
        element.setHeight(height);
        element.setAlign("start");
        element.generatePath();
        element.setFillColor(Color.parseColor("#646466"));
        element.setStrokeWidth(0);

        // Only element types 80 and 90 get a label and middle vertical alignment. Type 90 prefers
        // this element's own label and falls back to the manager's text label when it is empty.
        // Any other type leaves the sign element's label unset.
        switch (getElementType()) {
            case 80:
                element.setLabel(AnnotationDataMgr.getInstance().getLabelDate());
                element.setVerticalAlign("middle");
                break;
            case 90:
                element.setLabel(TextUtils.isEmpty(getLabel()) ? AnnotationDataMgr.getInstance().getLabelText() : getLabel());
                element.setVerticalAlign("middle");
                break;
        }
        mSvgSignElement = element;
    }


    public String getAlign() {
        return align;
    }

    public String getContents() {
        return contents;
    }

    protected Paint getEditPaint() {
        // Built only once, so its stroke width is the one in effect on the first call and later
        // stroke-width changes do not reach it.
        if (mEditPaint == null) {
            mEditPaint = new Paint();
            mEditPaint.setAntiAlias(true);
            mEditPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mEditPaint.setStrokeWidth(getStrokeWidth());
            mEditPaint.setColor(Color.GRAY);
            mEditPaint.setAlpha(64);
        }
        return mEditPaint;
    }

    @Override
    public Integer getFillColor() {
        // A missing fill color is reported as black, so the text always has a fill color to draw
        // with.
        if (super.getFillColor() == null) {
            return Color.BLACK;
        }
        return super.getFillColor();
    }

    public String getFontStyle() {
        return fontStyle;
    }

    public String getFontWeight() {
        return fontWeight;
    }

    public String getFontname() {
        return fontname;
    }

    public float getHeight() {
        return height;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public ShapeDrawStyle getShapeDrawStyle() {
        return ShapeDrawStyle.Text;
    }

    @Override
    protected Paint getStrokePaint() {
        return mStrokePaint;
    }

    @Override
    public Type getType() {
        return Type.svgText;
    }

    public String getVerticalAlign() {
        return verticalAlign;
    }


    public float getWeight() {
        if (weight <= 5) {
            return 5;
        }
        return weight;
    }

    public float getWidth() {
        return width;
    }

    public float getX() {
        return posX;
    }

    public float getY() {
        return posY;
    }

    protected void initPaint() {
        if (mTextPaint == null) {
            mTextPaint = new TextPaint();
        }

        int style = Typeface.NORMAL;
        if (isBold() && isItalic()) {
            style = Typeface.BOLD_ITALIC;// 3
        } else if (isBold()) {
            style = Typeface.BOLD;// Typeface.Bold 1
        } else if (isItalic()) {
            style = Typeface.ITALIC;// 2
        }

        mNeedStroke = false;
        Integer color = getFillColor();
        if (color == null) {
            color = getStrokeColor();
        }

        if (color != null) {
            mTextPaint.setColor(color);
        }

        if (getStrokeColor() != null && getStrokeWidth() > 0) {
            mNeedStroke = true;
        }

        // A named font gets synthetic bold and a -0.25 horizontal skew on top of the requested
        // style. The default typeface relies on the style alone.
        if (fontname != null && !fontname.equals("")) {

            Typeface typefacename = Typeface.create(fontname, style);
            mTextPaint.setTypeface(typefacename);

            mTextPaint.setFakeBoldText(isBold());
            mTextPaint.setTextSkewX(isItalic() ? -0.25f : 0f);
        } else {
            Typeface defaultTypeface = Typeface.create(Typeface.DEFAULT, style);
            mTextPaint.setTypeface(defaultTypeface);
        }

        // getWeight keeps the text size at 5 or more even if scale left the field smaller.
        mTextPaint.setTextSize(getWeight());
        mTextPaint.setAntiAlias(true);
    }

    public boolean isBold() {
        // Case-insensitive, so the "bold" written by applyTextTagData matches.
        return "Bold".equalsIgnoreCase(fontWeight);
    }

    public boolean isItalic() {
        return "italic".equalsIgnoreCase(fontStyle);
    }

    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(contents);
    }

    public boolean isVerticalCenter() {
        return verticalCenter;
    }

    @Override
    public String otherSVGAttributeString() {
        if (otherAttributes == null || otherAttributes.size() == 0) {
            return "";
        }

        // These keys are removed from the shared map itself, so they are dropped for good, not
        // only from this output. They are written separately by tagGenerate.
        otherAttributes.remove("x");
        otherAttributes.remove("y");
        otherAttributes.remove("width");
        otherAttributes.remove("height");
        otherAttributes.remove("placeholder");

        if (otherAttributes.size() == 0) {
            return "";
        }

        Boolean isFirstElement = true;

        StringBuffer buffer = new StringBuffer();

        // Only the first entry gets a leading space. Every entry ends with a space, giving for
        // example ` a="1" b="2" `.
        for (Map.Entry<String, String> entry : otherAttributes.entrySet()) {
            String key = entry.getKey();
            String value = StringEscapeUtils.escapeXml(entry.getValue());

            if (isFirstElement) {
                isFirstElement = false;
                buffer.append(String.format(Locale.US, " %s=\"%s\" ", key, value));
            } else {
                buffer.append(String.format(Locale.US, "%s=\"%s\" ", key, value));
            }
        }

        return buffer.toString();
    }

    @Override
    public void scale(float scale) {
        super.scale(scale);
        // Font size is scaled together with the geometry, so the text keeps the same proportion of
        // the box.
        posX *= scale;
        posY *= scale;
        width *= scale;
        height *= scale;
        weight *= scale;
        generatePath();
        updateSignElement();
    }

    public void setAlign(String align) {
        this.align = align;

        // Null becomes "start". A value matching none of the cases below keeps the previous
        // mLayoutAlignment. Only "end" is compared case-insensitively.
        if (align == null) {
            this.align = "start";
        }

        if (this.align == null) {
            mLayoutAlignment = Layout.Alignment.ALIGN_NORMAL;
        } else if (this.align.equals("start")) {
            mLayoutAlignment = Layout.Alignment.ALIGN_NORMAL;
        } else if (this.align.equals("center")) {
            mLayoutAlignment = Layout.Alignment.ALIGN_CENTER;
        } else if (this.align.equals("right")) {
            mLayoutAlignment = Layout.Alignment.ALIGN_OPPOSITE;
        } else if (this.align.equalsIgnoreCase("end")) {
            mLayoutAlignment = Layout.Alignment.ALIGN_OPPOSITE;
        }
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public void setFontStyle(String fontStyle) {
        this.fontStyle = fontStyle;
    }

    public void setFontWeight(String fontWeight) {
        this.fontWeight = fontWeight;
    }

    public void setFontname(String fontname) {
        this.fontname = fontname;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setVerticalAlign(String verticalAlign) {
        this.verticalAlign = verticalAlign;
    }

    public void setVerticalCenter(boolean verticalCenter) {
        this.verticalCenter = verticalCenter;
    }

    public void setWeight(float weight) {
        this.weight = weight;
        // Values of 5 or less, including zero and negatives, are stored as 5.
        if (weight <= 5) {
            this.weight = 5;
        }
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setX(float x) {
        posX = x;
    }

    public void setY(float y) {
        posY = y;
    }

    @Override
    public String svgAttributes() {
        StringBuffer buffer = new StringBuffer();

        String strokeColor = "none";

        // The stroke is written as "none" unless it has a positive width and a real color.
        // Integer.MIN_VALUE counts as no color.
        if (getStrokeWidth() > 0 && getStrokeColor() != null && getStrokeColor() != Integer.MIN_VALUE) {
            strokeColor = SvgElement.StyleSheet.color2SVGColor(getStrokeColor());
        }

        // stroke-opacity maps the 0..255 alpha to 0..1, so 255 becomes 1.000000. font-size is cut
        // to an int, so 12.7 becomes 12. vertical-align is not passed through nullToEmpty, so a
        // null value is printed as "null" by String.format.
        String output = String.format(Locale.US, "style=\"fill:%s;stroke:%s;stroke-width:%s;stroke-opacity:%f;font-family:%s;font-weight:%s;font-style:%s;font-size:%d;vertical-align:%s;text-align:%s\"",
                SvgElement.StyleSheet.color2SVGColor(getFillColor()), strokeColor, getStrokeWidth() + "px",
                getStrokeAlpha() / 255.0f, nullToEmpty(getFontname()),
                nullToEmpty(getFontWeight()), nullToEmpty(getFontStyle()),
                (int) getWeight(), getVerticalAlign(), nullToEmpty(getAlign()));

        buffer.append(output);

        return buffer.toString();
    }

    @Override
    public String tagGenerate() {
        StringBuffer buffer = new StringBuffer();

        // Locale.US keeps "." as the decimal separator. The label, contents and extra attribute
        // values are XML-escaped, but the style attribute is not.
        buffer.append(String.format(Locale.US, "<textArea x=\"%f\" y=\"%f\" width=\"%f\" height=\"%f\" placeholder=\"%s\" ",
                posX, posY, width, height, StringEscapeUtils.escapeXml(getLabel())));

        buffer.append(svgAttributes());

        String otherAttribute = otherSVGAttributeString();

        // otherSVGAttributeString already starts with a space, so a non-empty result is preceded
        // by two spaces.
        if (otherAttribute.length() > 0) {
            buffer.append(" ");
            buffer.append(otherAttribute);
        }
        buffer.append(">");

        String contents = getContents();

        if (!TextUtils.isEmpty(contents)) {
            buffer.append(StringEscapeUtils.escapeXml(contents));
        }

        buffer.append("</textArea>");

        return buffer.toString();
    }

    @Override
    public void translate(float dx, float dy) {
        // Only the position moves. The path and sign element are then rebuilt so hit-testing and
        // the sign stay on the box.
        posX += dx;
        posY += dy;
        generatePath();
        updateSignElement();
    }

    private String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    private void updateSignElement() {
        // Does nothing until generateSvgSignElement has built the sign element.
        if (mSvgSignElement != null) {
            mSvgSignElement.setX(posX);
            mSvgSignElement.setY(posY);
            mSvgSignElement.setWidth(width);
            mSvgSignElement.setHeight(height);
            mSvgSignElement.setWeight(weight);
        }
    }

    public TextTagData getTextTagData() {
        TextTagData data = new TextTagData();
        data.mFontColor = getFillColor();
        data.mOutlineColor = getStrokeColor();
        data.mIsFontBold = isBold();
        data.mIsFontItalic = isItalic();
        data.mFontName = fontname;
        data.mFontSize = getWeight();
        // A null align is reported as "center" here, while setAlign turns null into "start", so
        // sending the data back through applyTextTagData changes the alignment.
        data.mAlign = align == null ? "center" : align;
        data.mStrokeWidth = getStrokeWidth();
        return data;
    }

    public Typeface getTypeface() {
        // Goes through TextTagData so the typeface is chosen the same way as in the tag style, not
        // by initPaint.
        TextTagData data = getTextTagData();
        return data.getTypeface();
    }

    public SvgSignTextElement toSignText() {
        SvgSignTextElement element = new SvgSignTextElement();
        // Gets the geometry, font, contents and label through copyWithElement. mSingleLine,
        // mAutoTruncate and mBackgroundRound keep the new element's defaults.
        element.copyWithElement(this);
        return element;
    }

    public SvgSignDateElement toSignDate() {
        SvgSignDateElement element = new SvgSignDateElement();
        element.copyWithElement(this);
        return element;
    }

}
