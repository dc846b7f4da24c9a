/*
 * Hosts a single in-place editor for an SVG text area element above the page. startEditText builds
 * a MovableEditText, places it by margins taken from the element's x and y, and focuses it after a
 * delay to show the keyboard. The IME Done action writes the typed text back into the element and
 * notifies the draw callback. doneEdit removes the editor and hides the layer. setDrawCallback and
 * setPageControl must be called before startEditText, because both are used there without null
 * checks.
 */
package com.belrazo.binder.ui.annotation.pageview.layer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.am.svg.SVGTextareaElement;
import com.am.svg.SvgElement;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.DrawCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.SelectCallback;
import com.belrazo.binder.ui.annotation.pageview.undo.Undoable;
import com.belrazo.binder.ui.annotation.pageview.widget.MovableEditText;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.core.R;

import java.util.List;

/**
 * Layer hosting the in-place editor for SVG text area elements
 */
public class MovableLayer extends FrameLayout implements ILayer, Undoable, ILayer.MatrixListener, IMovableLayer {

    private Matrix displayMatrix;

    private SelectCallback selectCallback;

    private MovableEditText editText;

    private SVGTextareaElement editElement;

    private IPageControl pageControl;

    private DrawCallback drawCallback;

    private boolean softInputHidden;

    public MovableLayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public MovableLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MovableLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MovableLayer(Context context) {
        super(context);
    }

    @Override
    public boolean doubleTap(float x, float y) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(float x, float y) {
        return false;
    }

    @Override
    public boolean rotate(int rotation) {
        return false;
    }

    @Override
    public boolean scaleTo(float scale, float scale2, float focusX, float focusY) {
        return false;
    }

    @Override
    public boolean scrollBy(float dx, float dy) {
        return false;
    }

    /**
     * FrameLayout offers touches to the edit text child first, so returning false here only
     * declines touches that the child did not consume.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public void onDisplayMatrixChanged(Matrix matrix) {
        this.displayMatrix = matrix;
    }

    /**
     * Undo and redo requests are accepted but do nothing in this layer.
     */
    @Override
    public void undo(int action, List<SvgElement> elements) {

    }

    @Override
    public void redo(int action, List<SvgElement> elements) {

    }

    @Override
    public void undo(int type, SvgElement element) {

    }

    @Override
    public void redo(int type, SvgElement element) {

    }

    @Override
    public void setSelectCallback(SelectCallback selectCallback) {
        this.selectCallback = selectCallback;
    }

    @Override
    public void setPageControl(IPageControl pageControl) {
        this.pageControl = pageControl;
    }

    @Override
    public void setDrawCallback(DrawCallback drawCallback) {
        this.drawCallback = drawCallback;
    }

    @Override
    public void setPageSize(float pageWidth, float pageHeight) {

    }

    @Override
    public void onScaleBegin() {

    }

    @Override
    public void onScaleEnd() {

    }

    /**
     * Takes focus on the layer, replaces any current editor with a new one bound to the record,
     * styles it for sign elements, wires the Done action, positions it, and shows the keyboard 300
     * ms later. Unless the sign stage is 1, 2 or 4, it also opens the text style panel.
     */
    @Override
    public void startEditText(final SVGTextareaElement record) {
        // The layer must be focusable and must take focus before its descendants so it can hold
        // focus while the child editor is removed and rebuilt.
        this.setFocusableInTouchMode(true);
        this.setFocusable(true);
        this.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        this.requestFocus();

        // Only one editor child exists at a time. The previous one is dropped without its text
        // being written back to its element.
        if (editText != null) {
            removeView(editText);
            editText = null;
        }

        editElement = record;
        editText = new MovableEditText(getContext(), record, drawCallback);
        editText.setBackgroundResource(android.R.color.transparent);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setMinWidth(10);
        // Sign elements get single-line white text with a minimum width equal to the element
        // width. The background is cleared when the sign stage is 4 and uses the focus drawable
        // otherwise.
        if (SignUtils.isSignElement(editElement.getElementType())) {
            if (AnnotationDataMgr.getInstance().getSignStage() == 4) {
                editText.setBackgroundDrawable(null);
            } else {
                editText.setBackgroundResource(R.drawable.sign_localsigned_focus);
            }
            editText.setSingleLine(true);
            editText.setTextColor(Color.WHITE);
            editText.setMinWidth((int) editElement.getWidth());
            editText.setGravity(Gravity.CENTER_VERTICAL);
        }

        final LayoutParams layoutParam = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // On Done, the text becomes the element's label when the sign stage is 1 and its contents
        // otherwise. onDrawFinished is then called and the keyboard hidden; returning true
        // consumes the action. Any other action returns false and falls back to the default
        // handling.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (AnnotationDataMgr.getInstance().getSignStage() == 1) {
                        editElement.setLabel(editText.getText().toString());
                    } else {
                        editElement.setContents(editText.getText().toString());
                    }
                    drawCallback.onDrawFinished();

                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        // refreshEditText runs after addView because it edits the LayoutParams that addView
        // attached. With forceRefreshView true, it changes those params in place and calls refresh
        // instead of setLayoutParams.
        this.addView(editText, layoutParam);
        refreshEditText(true);

        // Focus is cleared here, and the focus request and keyboard show are deferred by 300 ms so
        // they run after this method returns and the new child is attached.
        editText.clearFocus();
        this.clearFocus();

        postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                editText.setCursorVisible(true);

                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 300);

        // Sign stages 1, 2 and 4 skip the style panel. Otherwise the panel is opened with the
        // element's text tag data at the element's x and a y of 0.
        if (AnnotationDataMgr.getInstance().getSignStage() == 2 ||
                AnnotationDataMgr.getInstance().getSignStage() == 4 ||
                AnnotationDataMgr.getInstance().getSignStage() == 1) {
            //do not show style view in sign mode
        } else {
            pageControl.showTextStyleSelectView(editElement.getTextTagData(), editElement.getX(), 0);
        }
    }

    @Override
    public void hideSoftInput() {
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    @Override
    public void showSoftInput() {
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, 0);
            softInputHidden = false;
        }
    }

    /**
     * Hides the keyboard, detaches the editor and closes the style panel. The layer is set to GONE
     * even when no editor exists.
     */
    @Override
    public void doneEdit() {

        if (editText != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            removeView(editText);
            pageControl.hideTextStyleSelectView();
        }
        setVisibility(View.GONE);
    }

    /**
     * Converts the event point into the editor's local coordinates before asking for a character
     * offset. For example, e.getX() 150 with the editor at x 100 gives 50. An offset of 0 leaves
     * the current selection unchanged.
     */
    @Override
    public void selectPosition(MotionEvent e) {
        if (editText != null) {
            float x = e.getX();
            float y = e.getY();
            int len = editText.getOffsetForPosition(x - editText.getX(), y - editText.getY());
            if (len > 0) {
                editText.setSelection(len);
            }
        }
    }

    /**
     * Hides the keyboard, then copies the element's x and y, truncated to int, into the editor's
     * margins; sign elements also take the element height and top-left gravity. Forced refreshes
     * call editText.refresh() on the params mutated in place. Otherwise setLayoutParams is called
     * to trigger a relayout.
     */
    @Override
    public void refreshEditText(boolean forceRefreshView) {

        if (editText != null) {
            hideSoftInput();
            LayoutParams layoutParams = (LayoutParams) editText.getLayoutParams();
            layoutParams.leftMargin = (int) editElement.getX();
            layoutParams.topMargin = (int) editElement.getY();

            if (SignUtils.isSignElement(editElement.getElementType())) {
                editText.setGravity(Gravity.LEFT | Gravity.TOP);
                layoutParams.height = (int) editElement.getHeight();
            }

            if (forceRefreshView) {
                editText.refresh();
            } else {
                editText.setLayoutParams(layoutParams);
            }
        }
    }
}
