/*
 * Builds a row of one-character EditText boxes for entering a code of etNumber characters,
 * configured from XML attributes in the constructor. The view registers itself as text watcher,
 * key listener and focus listener on every box. Typing therefore moves focus to the first empty
 * box, delete clears the last filled box, and each edit reports the joined old and new code to
 * OnCodeChangeListener. Normal and error backgrounds are built once and copied into each box. A
 * paste on the first box can fill every box from the clipboard, and onMeasure narrows margins when
 * space is tight.
 */
package com.belrazo.mepsdk.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.ui.annotation.util.GraphicsUtil;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.mepsdk.R;

import java.lang.reflect.Field;

public class MXVerifyCodeView extends LinearLayout implements TextWatcher, View.OnKeyListener,
        View.OnFocusChangeListener {

    /**
     * The XML inputType attribute is read as an ordinal into values(), so reordering these
     * constants changes what existing layouts select.
     */
    public enum VCInputType {NUMBER, NUMBERPASSWORD, TEXT, TEXTPASSWORD}

    private OnCodeChangeListener codeChangeListener;
    private OnChildFocusChangeListener childFocusChangeListener;
    /**
     * Time in milliseconds of the last delete that cleared a box; clearLastDigit ignores deletes
     * that come within 100 ms of it.
     */
    private long             lastBackspaceTime      = 0;
    /**
     * Joined text of all boxes after the latest edit; previousCode is captured before that edit,
     * so the listener gets both sides.
     */
    private String           currentCode            = "";
    private String           previousCode           = "";
    private VCInputType      etInputType;
    private int              etNumber;
    private int              etWidth;
    private int              etHeight;
    private int              etTextColor;
    private float            etTextSize;
    private int              etTextBg;                // 编辑框背景
    private boolean          showCursor;
    private Context          context;
    private int              cursorDrawable;
    private Drawable         normalBackground;
    private Drawable         errorBackground;
    private int              normalBorderColor      = Color.parseColor("#1E767680");
    private int              errorBorderColor       = Color.parseColor("#d22a2a");
    private boolean          errorEnabled           = false;
    /**
     * Whether any box held focus at the last focus event, so the child-focus listener fires only
     * when that changes.
     */
    private boolean          childHasFocus          = false;

    public MXVerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Defaults when an attribute is absent: 4 boxes, NUMBER input, 120 px width and height,
        // black 16 px text, visible cursor.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.verifyCodeView);
        etNumber = ta.getInteger(R.styleable.verifyCodeView_vcv_et_number, 4);
        int inputType = ta.getInt(R.styleable.verifyCodeView_vcv_et_inputType, VCInputType.NUMBER.ordinal());
        etInputType = VCInputType.values()[inputType];
        etWidth = ta.getDimensionPixelSize(R.styleable.verifyCodeView_vcv_et_width, 120);
        etHeight = ta.getDimensionPixelSize(R.styleable.verifyCodeView_vcv_et_height, 120);
        etTextColor = ta.getColor(R.styleable.verifyCodeView_vcv_et_text_color, Color.BLACK);
        etTextSize = ta.getDimensionPixelSize(R.styleable.verifyCodeView_vcv_et_text_size, 16);
        etTextBg = ta.getResourceId(R.styleable.verifyCodeView_vcv_et_bg, R.drawable.et_login_code);
        cursorDrawable = ta.getResourceId(R.styleable.verifyCodeView_vcv_et_cursor, R.drawable.et_cursor);
        showCursor = ta.getBoolean(R.styleable.verifyCodeView_vcv_et_cursor_visible, true);
        ta.recycle();
        // Both backgrounds must exist before initEditTexts, because setupEditText copies
        // normalBackground into every box.
        normalBackground = createNormalBackground();
        errorBackground = createErrorBackground();
        initEditTexts();
    }

    /**
     * Returns a state list of three rounded white rectangles: a 1 dp disabled-colour border, a 2
     * dp border in the branding colour when focused, and a 1 dp normalBorderColor border
     * otherwise. Borders are set only on API 21 and up.
     */
    private Drawable createNormalBackground() {
        int borderColor = normalBorderColor;
        int activeBorderColor = OrgBranding.getInstance().getBrandingColor();
        int disableBorderColor = getContext().getResources().getColor(R.color.verify_code_border_disable);
        final GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.WHITE);
        shape.setShape(GradientDrawable.RECTANGLE);
        float radius = GraphicsUtil.dip2px(getContext(), 3.0f);
        shape.setCornerRadius(radius);
        // Set border
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            shape.setStroke(GraphicsUtil.dip2px(getContext(), 1.0f), disableBorderColor);
        }

        GradientDrawable disableShape = shape;
        GradientDrawable activeShape = new GradientDrawable();
        activeShape.setColor(Color.WHITE);
        activeShape.setShape(GradientDrawable.RECTANGLE);
        activeShape.setCornerRadius(radius);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activeShape.setStroke(GraphicsUtil.dip2px(getContext(), 2.0f), activeBorderColor);
        }

        GradientDrawable normalShape = new GradientDrawable();
        normalShape.setColor(Color.WHITE);
        normalShape.setShape(GradientDrawable.RECTANGLE);
        normalShape.setCornerRadius(radius);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            normalShape.setStroke(GraphicsUtil.dip2px(getContext(), 1.0f), borderColor);
        }
        // StateListDrawable uses the first state that matches, so the disabled entry wins over
        // focused and the empty set is the fallback.
        final StateListDrawable backgroundDrawable = new StateListDrawable();
        backgroundDrawable.addState(new int[]{-android.R.attr.state_enabled}, disableShape);
        backgroundDrawable.addState(new int[]{android.R.attr.state_focused}, activeShape);
        backgroundDrawable.addState(new int[]{}, normalShape);
        return backgroundDrawable;
    }

    /**
     * A single 2 dp red-bordered rectangle with no states, so a box in error shows no focus or
     * disabled styling.
     */
    private Drawable createErrorBackground() {
        int borderColor = errorBorderColor;
        final GradientDrawable normalShape = new GradientDrawable();
        normalShape.setColor(Color.WHITE);
        normalShape.setShape(GradientDrawable.RECTANGLE);
        float radius = GraphicsUtil.dip2px(getContext(), 3.0f);
        normalShape.setCornerRadius(radius);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            normalShape.setStroke(GraphicsUtil.dip2px(getContext(), 2.0f), borderColor);
        }

        return normalShape;
    }

    private void initEditTexts() {
        // Each box is styled and added in index order, so child index i is box i, which getCode,
        // setCode and clearLastDigit rely on.
        for (int i = 0; i < etNumber; i++) {
            MXEditText et = new MXEditText(context);
            setupEditText(et, i);
            addView(et);

            // set the paste listener
            if (i == 0) {
                et.setFocusable(true);
                // Only the first box gets a paste listener. It reads the first clipboard item and
                // applies it only if its length equals etNumber and it parses as a long. For
                // example, "1234" with 4 boxes fills one digit per box, while "12a4" throws, is
                // caught, and leaves the boxes as they were.
                et.setPasteListener(new MXEditText.OnPasteListener() {
                    @Override
                    public void onPaste() {
                        ClipboardManager cm = (ClipboardManager) getContext()
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData cd = cm.getPrimaryClip();
                        String code = "";
                        if (cd != null && cd.getItemAt(0) != null && cd.getItemAt(0).getText() != null) {
                            code = cd.getItemAt(0).getText().toString();
                        }
                        if (!TextUtils.isEmpty(code) && code.length() == etNumber) {
                            try {
                                Long.parseLong(code);
                                setCode(code);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Hides the cursor on each filled box and gives focus and a visible cursor to the first empty
     * one. If every box is filled, focus stays where it is and no cursor shows.
     */
    private void focusFirstEmptyEditText() {
        int cnt = this.getChildCount();
        for (int i = 0; i < cnt; i++) {
            EditText et = (EditText) getChildAt(i);
            if (et.getText().length() < 1) {
                et.setCursorVisible(true);
                et.requestFocus();
                return;
            } else {
                et.setCursorVisible(false);
            }
        }
    }

    /**
     * Scans from the last box backwards and clears only the last non-empty box, then focuses it. A
     * delete within 100 ms of the previous clear does nothing. For example, deletes at 0 ms and 50
     * ms clear one box, and a third at 150 ms clears the next. With all boxes empty nothing
     * happens.
     */
    private void clearLastDigit() {
        long now = System.currentTimeMillis();
        for (int i = etNumber - 1; i >= 0; i--) {
            EditText et = (EditText) getChildAt(i);
            if (et.getText().length() < 1) {
                continue;
            }
            if (now - lastBackspaceTime > 100L) {
                et.setText("");
                et.setCursorVisible(true);
                et.requestFocus();
                lastBackspaceTime = now;
            }
            break;
        }
    }

    /**
     * Empty boxes add nothing, so boxes holding "1", "", "3", "" give "13".
     */
    private String getCode() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < etNumber; i++) {
            EditText et = (EditText) getChildAt(i);
            code.append(et.getText());
        }
        return code.toString();
    }

    /**
     * Sets one character per child, so str must have at least getChildCount() characters. Each
     * setText fires the text watcher, so listeners see one change per box.
     */
    private void setCode(String str) {
        int cnt = getChildCount();
        for (int i = 0; i < cnt; i++) {
            EditText et = (EditText) getChildAt(i);
            et.setText(str.substring(i, i + 1));
        }
    }

    /**
     * Every box is sized by weight 1 with WRAP_CONTENT width, so etWidth does not set the box
     * width; it only feeds the margin calculation in onMeasure.
     */
    private void setupEditText(EditText et, int i) {
        int rightMargin = GraphicsUtil.dip2px(getContext(), 8.0f);

        /* 设置获取宽度 */
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, etHeight);
        // The last box gets no end margin, so the 8 dp gaps fall only between boxes.
        if (i != etNumber - 1) {
            params.setMarginEnd(rightMargin);
        }


        /* 文字居中 */
        params.gravity = Gravity.CENTER;
        params.weight = 1;
        et.setLayoutParams(params);
        et.setGravity(Gravity.CENTER);

        // The box index doubles as its view id.
        et.setId(i);
        et.setCursorVisible(showCursor);

        et.setEms(1);
        et.setTextColor(etTextColor);
        et.setTextSize(TypedValue.COMPLEX_UNIT_PX, etTextSize);
        et.setMaxLines(1);
        // The length filter keeps each box to one character, which the one-character-per-box logic
        // elsewhere depends on.
        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        switch (etInputType) {
            case NUMBER: /* 数字 */
                et.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case NUMBERPASSWORD: /* 数字密码 */
                et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                break;
            case TEXT: /* 文本框 */
                et.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case TEXTPASSWORD: /* 文本密码 */
                et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            default:
                et.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
        }
        et.setPadding(0, 0, 0, 0);
        // Each box gets its own copy of the shared background, so its focused or disabled state is
        // drawn for that box alone.
        et.setBackground(normalBackground.getConstantState().newDrawable());
        try {
            // Writes TextView's private cursor resource field by reflection; if that fails the
            // exception is ignored and the box keeps its default cursor.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(et, cursorDrawable); //This sets the underlying mCursorDrawableRes field to cursorDrawable.
        } catch (Exception ignored) {
        }
        et.addTextChangedListener(this);
        et.setOnFocusChangeListener(this);
        et.setOnKeyListener(this);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Only an edit that leaves text moves focus forward; clearing a box leaves focus for
        // clearLastDigit to place.
        if (editable.length() != 0) {
            focusFirstEmptyEditText();
        }
        currentCode = getCode();

        // Call when the text is entered or remove
        if (codeChangeListener != null) {
            codeChangeListener.onCodeChanged(previousCode, currentCode);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Captured before the box changes, so afterTextChanged can report the code as it was and
        // as it is.
        previousCode = getCode();
    }

    @Override
    public void onFocusChange(View view, boolean focus) {
        // Ignores focus events until all etNumber boxes are attached, since the loop below reads
        // each of them.
        if (getChildCount() < etNumber) {
            return;
        }

        boolean hasFocus = false;
        for (int i = 0; i < etNumber; i++) {
            EditText et = (EditText) getChildAt(i);
            if (et.hasFocus()) {
                hasFocus = true;
                break;
            }
        }
        // Fires the listener only on a transition, for example when focus moves from box 0 to box
        // 1 the view still has focus and nothing is reported.
        if (hasFocus != childHasFocus) {
            childHasFocus = hasFocus;
            if (childFocusChangeListener != null) {
                childFocusChangeListener.onChildFocusChange(childHasFocus);
            }
        }
        // Move focus to the first empty box when a box gains focus
        if (focus) {
            // Gaining focus in any box sends focus to the first empty box, so the user cannot type
            // out of order.
            focusFirstEmptyEditText();
        }
    }

    @Override
    public boolean onKey(View view, int code, KeyEvent event) {
        // Delete is consumed here and handled by clearLastDigit; all other keys go on to the box.
        if (code == KeyEvent.KEYCODE_DEL) {
            clearLastDigit();
            return true;
        }
        return false;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int totalWidth = this.getMeasuredWidth();
        if (etNumber > 1) {
            // Margin per side that would spread the boxes evenly. For example, 600 px wide with 4
            // boxes of 120 px gives (600 - 480) / 6 = 20 px, so each inner gap is 40 px.
            float margin = (totalWidth - etWidth * etNumber) / ((etNumber - 1) * 2f);
            // Margins change only when the even spacing is positive but under 8 dp; otherwise the
            // layout from setupEditText stands. The first box gets no left margin and the last no
            // right margin.
            if (margin < GraphicsUtil.dip2px(getContext(), 8.0f) && margin > 0) {
                //adjust margin automatically
                int childCnt = this.getChildCount();
                for (int k = 0; k < childCnt; k++) {
                    View v = this.getChildAt(k);

                    ViewGroup.LayoutParams params = v.getLayoutParams();
                    if (params instanceof LinearLayout.LayoutParams) {
                        ((MarginLayoutParams) ((LinearLayout.LayoutParams) params)).leftMargin = (k == 0 ? 0 : (int) margin);
                        ((MarginLayoutParams) ((LinearLayout.LayoutParams) params)).rightMargin = (k == etNumber - 1 ? 0 : (int) margin);
                        v.setLayoutParams((LinearLayout.LayoutParams) params);
                    }
                }
            }
        }
    }

    /**
     * Each setText("") fires the watcher with an empty editable, which does not move focus, so
     * focus is set explicitly afterwards and lands on the first box.
     */
    public void cleanText() {
        int cnt = this.getChildCount();
        for (int i = 0; i < cnt; i++) {
            View view = this.getChildAt(i);
            if (view instanceof EditText) {
                ((EditText) view).setText("");
            }
        }
        this.focusFirstEmptyEditText();

    }

    public int getEtHeight() {
        return etHeight;
    }

    public int getmCursorDrawable() {
        return cursorDrawable;
    }

    public VCInputType getmEtInputType() {
        return etInputType;
    }

    public int getmEtNumber() {
        return etNumber;
    }

    public int getmEtTextBg() {
        return etTextBg;
    }

    public int getmEtTextColor() {
        return etTextColor;
    }

    public float getmEtTextSize() {
        return etTextSize;
    }

    public int getmEtWidth() {
        return etWidth;
    }

    public boolean hasError() {
        return errorEnabled;
    }

    public boolean isShowCursor() {
        return showCursor;
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        // Enables or disables each child and greys its text with the disabled border colour, which
        // pairs with the disabled state in the box background.
        int cnt = this.getChildCount();
        for (int i = 0; i < cnt; i++) {
            View view = this.getChildAt(i);
            view.setEnabled(isEnabled);
            if (view instanceof EditText) {
                if (isEnabled)
                    ((EditText) view).setTextColor(etTextColor);
                else
                    ((EditText) view).setTextColor(ApplicationDelegate.getColor(R.color.verify_code_border_disable));
            }
        }
    }

    public void setErrorEnabled(boolean enabled) {

        // Does nothing when the state is unchanged; otherwise it gives each box a fresh copy of
        // the error or normal background.
        if (errorEnabled == enabled) return;

        int cnt = this.getChildCount();
        for (int i = 0; i < cnt; i++) {
            View view = this.getChildAt(i);
            if (view instanceof EditText) {
                if (enabled)
                    view.setBackground(errorBackground.getConstantState().newDrawable());
                else
                    view.setBackground(normalBackground.getConstantState().newDrawable());
            }
        }
        errorEnabled = enabled;
    }

    /**
     * These setters only store the value; boxes built in the constructor keep the settings they
     * were given then.
     */
    public void setEtHeight(int etHeight) {
        this.etHeight = etHeight;
    }

    public void setmCursorDrawable(int drawable) {
        this.cursorDrawable = drawable;
    }

    public void setOnChildFocusChangeListener(OnChildFocusChangeListener listener) {
        childFocusChangeListener = listener;
    }

    public void setOnCodeChangeListener(OnCodeChangeListener listener) {
        codeChangeListener = listener;
    }

    public void setShowCursor(boolean showCursor) {
        this.showCursor = showCursor;
    }

    public void setmEtInputType(VCInputType etInputType) {
        this.etInputType = etInputType;
    }

    public void setmEtNumber(int etNumber) {
        this.etNumber = etNumber;
    }

    public void setmEtTextBg(int etTextBg) {
        this.etTextBg = etTextBg;
    }

    public void setmEtTextColor(int etTextColor) {
        this.etTextColor = etTextColor;
    }

    public void setmEtTextSize(float etTextSize) {
        this.etTextSize = etTextSize;
    }

    public void setmEtWidth(int etWidth) {
        this.etWidth = etWidth;
    }

    /**
     * Called after every box edit with the joined code before and after it, for example "12" and
     * "123".
     */
    public interface OnCodeChangeListener {
        void onCodeChanged(String oldCode, String newCode);
    }

    public interface OnChildFocusChangeListener {
        void onChildFocusChange(boolean hasFocus);
    }

}
