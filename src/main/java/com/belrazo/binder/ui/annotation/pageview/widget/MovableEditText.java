/*
 * Edits the text of one SVGTextareaElement in place. The sign stage read from AnnotationDataMgr
 * picks the field: stage 1 edits the label, and every other stage edits the contents, showing the
 * label as a hint. Each text change writes the field back and resizes non-sign elements to the
 * measured text. It then asks DrawCallback to redraw the layer. Drawing uses the element's size,
 * colours and optional outline, and in stage 4 touches pass through so the view can be moved
 * instead of edited.
 */
package com.belrazo.binder.ui.annotation.pageview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.am.svg.SVGTextareaElement;
import com.am.svg.SvgSignTextElement;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.DrawCallback;
import com.belrazo.binder.ui.page.sign.SignUtils;

public class MovableEditText extends EditText {
    private SVGTextareaElement textElement;
    private DrawCallback drawCallback;

    public MovableEditText(Context context, SVGTextareaElement text, DrawCallback callback) {
        super(context);
        textElement = text;
        drawCallback = callback;
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setPadding(0, 0, 0, 0);
        if (AnnotationDataMgr.getInstance().getSignStage() == 1) {
            setText(text.getLabel());
        } else {
            setHint(text.getLabel());
            setText(text.getContents());
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Sets the keyboard's action key to Done.
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE;
        return super.onCreateInputConnection(outAttrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = getPaint();
        // The element's weight serves as the paint text size in pixels, reapplied on every draw.
        paint.setTextSize(textElement.getWeight());

        // The outline pass runs only when a stroke colour is set, is not the Integer.MIN_VALUE
        // marker, and has a positive width. The fill pass below is then drawn over it, so the
        // stroke shows around the glyph edges.
        if (textElement.getStrokeColor() != null
                && textElement.getStrokeColor() != Integer.MIN_VALUE
                && textElement.getStrokeWidth() > 0) {
            setTextColor(textElement.getStrokeColor());
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(textElement.getStrokeWidth());
            super.onDraw(canvas);
        }

        setTextColor(textElement.getFillColor());
        // Sign elements are vertically centred. In stage 4 their fill is transparent, leaving only
        // an outline, if any, visible.
        if (SignUtils.isSignElement(textElement.getElementType())) {
            if (AnnotationDataMgr.getInstance().getSignStage() == 4) {
                setTextColor(Color.TRANSPARENT);
            }
            setGravity(Gravity.CENTER_VERTICAL);
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        super.onDraw(canvas);

    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // TextView's constructor can call onTextChanged before textElement is assigned, so a null
        // element is ignored.
        if (textElement == null) return;

        if (!TextUtils.isEmpty(getText()) && !SignUtils.isSignElement(textElement.getElementType())) {
            // measure(0, 0) passes UNSPECIFIED for both sizes, so the view reports the natural
            // size of its text. For example, a measured 200x60 becomes an element of 250x60. Empty
            // text skips this, so the element keeps its last size.
            measure(0, 0);
            textElement.setWidth(getMeasuredWidth() + 50);
            textElement.setHeight(getMeasuredHeight());
        }

        String text1 = getText() != null ? getText().toString() : "";
        if (AnnotationDataMgr.getInstance().getSignStage() == 1) {
            textElement.setLabel(text1);
        } else {
            textElement.setContents(text1);
        }

        if (textElement.getElementType() == 90) {
            ((SvgSignTextElement) textElement).adjustSize();
        }
        // drawCallback is used without a null check, so a callback must be supplied.
        drawCallback.invalidateDrawLayer();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false in stage 4 leaves the event unconsumed, so it can be handled elsewhere
        // for moving.
        boolean isToMoveText = AnnotationDataMgr.getInstance().getSignStage() == 4;
        if (isToMoveText) {
            return false;
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * setText here triggers onTextChanged, which writes the same text back to the element and
     * redraws the layer. The cursor move is posted so it runs after the new text is in place.
     */
    public void refresh() {
        setTextColor(textElement.getFillColor());
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textElement.getWeight());
        setTypeface(textElement.getTypeface());
        if (AnnotationDataMgr.getInstance().getSignStage() == 1) {
            setText(textElement.getLabel());
        } else {
            setText(textElement.getContents());
        }
        post(new Runnable() {
            @Override
            public void run() {
                //Move cursor to the end of text
                setSelection(getText().length());
            }
        });
    }
}
