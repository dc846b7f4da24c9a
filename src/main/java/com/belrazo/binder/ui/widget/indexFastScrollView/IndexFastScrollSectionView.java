/*
 * Draws a vertical index bar of section labels at the view's right edge and turns touches on it
 * into jumps of a ListView to a section from a SectionIndexer adapter. The constructors run
 * initAttributes for density, pixel margins and the label paint. setAdapter supplies the section
 * labels, which onMeasure reads. onSizeChanged then builds indexBarRect, which draw, contains and
 * getSectionForY all use. From a touch down on the bar until the finger lifts, draw also paints a
 * centred preview balloon with the selected label and posts a delayed invalidate of the list
 * through the handler.
 */
package com.belrazo.binder.ui.widget.indexFastScrollView;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.mepsdk.R;

public class IndexFastScrollSectionView extends View {

    private Paint paint;
    /**
     * -1 means no section is pressed. ACTION_DOWN on the bar sets it, and ACTION_UP resets it.
     */
    private int selectedIndex = -1;
    private boolean isDragging = false;
    private RectF indexBarRect;
    private ListView listView = null;
    private SectionIndexer sectionIndexer = null;
    private String[] sections = null;
    private float density;
    private float scaledDensity;
    /**
     * Set in onMeasure to the whole measured width, so labels are centred across the full view
     * width.
     */
    private float barWidth;// 滑动区域的宽度
    private int viewWidth;
    private int viewHeight;
    private float indexBarMargin;
    private float previewPadding;// BalloonPadding

    /**
     * Text size in sp. It is multiplied by scaledDensity when the paint is built.
     */
    private int indexTextSize = 12;
    private float defaultTextSize = 20;
    private float defaultMargin = 5;
    private int previewPaddingDp = 5;
    private boolean indexLetterVisible = true;
    /**
     * Corner radius in dp; draw multiplies it by density.
     */
    private int cornerRadius = 5;
    /**
     * Alpha fraction of the bar background: 255 * 0.6 gives an alpha of 153.
     */
    private float transparentValue = 0.6f;
    private ColorStateList indexBarColor = ColorStateList.valueOf(0);
    private ColorStateList indexBarTextColor = ColorStateList.valueOf(0xffffff);

    /**
     * Built with the no-argument Handler, so it runs on the looper of the thread that creates the
     * view. Message 1 invalidates the attached list.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (listView != null) {
                        listView.invalidate();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * This constructor runs initAttributes without attributes, so paint, density and the pixel
     * margins take their default values.
     */
    public IndexFastScrollSectionView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    /**
     * indexBarRect is only created in onSizeChanged, so this must not be called before the view
     * has been laid out.
     */
    public boolean contains(float x, float y) {
        // Determine if the point is in index bar region, which includes the
        // right margin of the bar
        return (x >= indexBarRect.left && y >= indexBarRect.top
                && y <= indexBarRect.top + indexBarRect.height());
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // The bar background is painted before the empty-sections return, so the bar shows even
        // with no adapter.
        Paint idexBarPaint = new Paint();
        idexBarPaint.setColor(indexBarColor.getDefaultColor());
        idexBarPaint.setAlpha((int) (255 * transparentValue));
        idexBarPaint.setAntiAlias(true);
        canvas.drawRoundRect(indexBarRect, cornerRadius * density, cornerRadius * density,
                idexBarPaint);

        if (sections == null || sections.length <= 0)
            return;

        // The balloon is drawn only while a section is held and the letter preview is enabled.
        if (indexLetterVisible && selectedIndex >= 0) {
            // Draw the balloon
            Paint previewPaint = new Paint();
            previewPaint.setColor(0xff000000);
            previewPaint.setAlpha(96);
            previewPaint.setAntiAlias(true);
            previewPaint.setShadowLayer(3, 0, 0, Color.argb(64, 0, 0, 0));

            Paint previewTextPaint = new Paint();
            previewTextPaint.setColor(0xffffffff);
            previewTextPaint.setAntiAlias(true);
            previewTextPaint.setTextSize(50 * scaledDensity);

            float w = previewTextPaint.measureText(sections[selectedIndex]);
            // The balloon is a square: the text's ascent-to-descent height plus previewPadding on
            // each side. It is centred in the whole view, not in the bar.
            float previewSize = 2 * previewPadding + previewTextPaint.descent()
                    - previewTextPaint.ascent();
            RectF previewRect = new RectF((viewWidth - previewSize) / 2,
                    (viewHeight - previewSize) / 2, (viewWidth - previewSize) / 2 + previewSize,
                    (viewHeight - previewSize) / 2 + previewSize);
            canvas.drawRoundRect(previewRect, 5 * density, 5 * density, previewPaint);
            canvas.drawText(sections[selectedIndex], previewRect.left + (previewSize - w) / 2 - 1,
                    previewRect.top + previewPadding - previewTextPaint.ascent() + 1,
                    previewTextPaint);

            // Each frame drawn with a selection posts message 1 for about 300 ms later, which
            // makes the list redraw.
            invalidateListDelayed(300);
        }

        // Draw the index bar letters
        float sectionHeight = (indexBarRect.height() - 2 * indexBarMargin) / sections.length;
        float paddingTop = (sectionHeight - (paint.descent() - paint.ascent())) / 2;
        for (int i = 0; i < sections.length; i++) {

            // Centres each label horizontally within barWidth.
            float paddingLeft = (barWidth - paint.measureText(sections[i])) / 2;

            canvas.drawText(sections[i], indexBarRect.left + paddingLeft,
                    indexBarRect.top + indexBarMargin + sectionHeight * i + paddingTop
                            - paint.ascent(), paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        Rect indexBarTextRect = new Rect();
        // Reads sections[0], so setAdapter must have supplied a non-empty section array before the
        // first measure pass. Otherwise this throws.
        paint.getTextBounds(sections[0], 0, sections[0].length(), indexBarTextRect);
        if (widthMode != MeasureSpec.EXACTLY) {// 宽度不是精确值时,
            // Without an exact width, the view is sized to the first label's text bounds plus
            // horizontal padding. Height is sized the same way in the next branch.
            widthSize = indexBarTextRect.width() + getPaddingLeft() + getPaddingRight();
        }
        if (heightMode != MeasureSpec.EXACTLY) {// 高度不是精确值时,
            heightSize = indexBarTextRect.height() + getPaddingTop() + getPaddingBottom();
        }

        barWidth = (float) widthSize;
        this.setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.viewWidth = w;
        this.viewHeight = h;

        // The bar sits against the right edge, inset by indexBarMargin at right, top and bottom.
        // Because barWidth equals the measured width, the left edge lands indexBarMargin to the
        // left of the view.
        indexBarRect = new RectF(w - indexBarMargin - barWidth, indexBarMargin, w
                - indexBarMargin, h - indexBarMargin);
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        // Only ACTION_DOWN and ACTION_UP are handled. Moving the finger along the bar keeps the
        // section chosen on the down event.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (contains(event.getX(), event.getY())) {
                    isDragging = true;
                    selectedIndex = getSectionForY(event.getY());

                    if (listView != null) {
                        // Once a list is attached, sectionIndexer is dereferenced without a check,
                        // so setAdapter must have been given a SectionIndexer.
                        listView.setSelection(sectionIndexer.getPositionForSection(selectedIndex));
                    }
                    invalidate();

                    // Returning true on the down event makes the view receive the rest of the
                    // gesture, including the ACTION_UP that clears the selection.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    isDragging = false;
                    selectedIndex = -1;
                    invalidate();
                }
                break;
        }
        return false;
    }

    public void setAdapter(ListAdapter adapter) {
        // Adapters that are not SectionIndexers are ignored and the earlier sections stay. The
        // cast requires getSections to return a String array.
        if (adapter instanceof SectionIndexer) {
            sectionIndexer = (SectionIndexer) adapter;
            sections = (String[]) sectionIndexer.getSections();
        }
    }

    public void setIndexBarColor(ColorStateList color) {
        indexBarColor = color;
    }

    public void setIndexBarCornerRadius(int Radius) {
        cornerRadius = Radius;
    }

    public void setIndexBarTextColor(ColorStateList color) {
        indexBarTextColor = color;
    }

    /**
     * Expected in 0..1, because draw multiplies it by 255 to get an alpha.
     */
    public void setIndexBarTransparentValue(float value) {
        transparentValue = value;
    }

    public void setIndexLetterVisiable(boolean visiable) {
        indexLetterVisible = visiable;
    }

    public void setIndexTextSize(int Size) {
        indexTextSize = Size;
    }

    /**
     * Value in pixels. draw and getSectionForY read it directly, but indexBarRect picks it up only
     * on the next onSizeChanged.
     */
    public void setIndexbarMargin(float margin) {
        indexBarMargin = margin;
    }

    /**
     * The list that touches scroll with setSelection and that the handler invalidates.
     */
    public void setListview(ListView lv) {
        listView = lv;
    }

    // property of previewPadding
    public void setPreviewPadding(int padding) {
        previewPaddingDp = padding;
    }

    public IndexFastScrollSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public IndexFastScrollSectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Pixel defaults come from dp values times density, and any XML attributes below override
        // them.
        density = context.getResources().getDisplayMetrics().density;
        scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;

        // default values
        indexBarMargin = defaultMargin * density;
        previewPadding = previewPaddingDp * density;
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs,
                    R.styleable.IndexFastScrollView, 0, 0);

            if (array != null) {
                try {
                    indexTextSize = array.getInt(R.styleable.IndexFastScrollView_setIndexTextSize,
                            indexTextSize);
                    // XML values for margin and preview padding are used as given, without
                    // multiplying by density.
                    indexBarMargin = array.getFloat(
                            R.styleable.IndexFastScrollView_setIndexbarMargin, indexBarMargin);
                    previewPadding = array.getInt(
                            R.styleable.IndexFastScrollView_setPreviewPadding, previewPaddingDp);
                    cornerRadius = array.getInt(
                            R.styleable.IndexFastScrollView_setIndexBarCornerRadius, cornerRadius);

                    transparentValue = array.getFloat(
                            R.styleable.IndexFastScrollView_setIndexBarTransparentValue, transparentValue);

                    indexLetterVisible = array.getBoolean(
                            R.styleable.IndexFastScrollView_setIndexLetterVisiable, true);
                    // The colour is replaced only when the attribute is present, so the defaults
                    // above remain otherwise.
                    if (array.getString(R.styleable.IndexFastScrollView_setIndexBarColor) != null) {
                        indexBarColor = array
                                .getColorStateList(R.styleable.IndexFastScrollView_setIndexBarColor);
                    }

                    if (array.getString(R.styleable.IndexFastScrollView_setIndexBarTextColor) != null) {
                        indexBarTextColor = array.getColorStateList(R.styleable.IndexFastScrollView_setIndexBarTextColor);
                    }

                } finally {
                    // Recycling in finally returns the TypedArray even if reading an attribute
                    // throws.
                    array.recycle();
                }
            }

        }

        // The paint is built after all attributes are read, so it uses the final indexTextSize,
        // with its colour taken from the organisation branding.
        paint = new Paint();
        paint.setColor(OrgBranding.getInstance().getBrandingColor());
        paint.setAntiAlias(true);
        paint.setTextSize(indexTextSize * scaledDensity);
    }

    /* Maps a y coordinate to the index of the section under it */
    private int getSectionForY(float y) {

        if (sections == null || sections.length == 0) {
            return 0;
        }

        if (y < indexBarRect.top + indexBarMargin) {
            return 0;
        } else if (y >= indexBarRect.top + indexBarRect.height() - indexBarMargin) {
            return sections.length - 1;
        } else {
            return (int) (((y - indexBarRect.top - indexBarMargin) / ((indexBarRect.height() - 2 * indexBarMargin) / sections.length)));
        }
    }

    private void invalidateListDelayed(long delay) {
        handler.removeMessages(0);
        // The time is on the uptime clock, as sendEmptyMessageAtTime expects.
        handler.sendEmptyMessageAtTime(1, SystemClock.uptimeMillis() + delay);
    }

}
