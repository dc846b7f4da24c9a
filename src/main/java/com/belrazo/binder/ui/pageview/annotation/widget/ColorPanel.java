/*
 * Shows a horizontal row of eight rounded swatches, one per MXCOLORS entry, with at most one
 * marked selected. A tapped swatch calls back into this panel. The panel clears every selection,
 * passes the swatch's color to the OnPanelListener, then selects that swatch; with no listener
 * set, a tap only clears the row. setSelectedColor marks a swatch without firing the listener,
 * finding it by exact ARGB value through buttonsByColor, which createButton fills during
 * construction.
 */
package com.belrazo.binder.ui.pageview.annotation.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

public class ColorPanel extends LinearLayout implements View.OnClickListener {

    /**
     * Palette in index order; the row shows it reversed because createButtons adds index 7 first.
     * The eight values are distinct, so each one gets its own map entry.
     */
    public static final int[] MXCOLORS = {0xff202020, 0xff333366, 0xffff0000, 0xff0066de,
            0xffff9900, 0xff00cc00, 0xffffff00, 0xff8b00ff};

    private ColorRoundButton button0;

    private ColorRoundButton button1;

    private ColorRoundButton button2;

    private ColorRoundButton button3;

    private ColorRoundButton button4;

    private OnPanelListener listener;

    private ColorRoundButton button5;

    private ColorRoundButton button6;

    private ColorRoundButton button7;

    /**
     * Used by setSelectedColor; a color outside MXCOLORS has no entry here.
     */
    private Map<Integer, ColorRoundButton> buttonsByColor = new HashMap<>(8);

    public ColorPanel(Context context) {
        super(context);
        setup();
    }

    public ColorPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public ColorPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup() {
        setOrientation(HORIZONTAL);
        createButtons();
    }

    private void createButtons() {
        // Swatches are 56 by 56 pixels with 5-pixel margins, and weight 1 lets them share spare
        // width equally. All eight share this one LayoutParams object.
        int size = 56;
        LayoutParams lp = new LayoutParams(size, size);
        lp.setMargins(5, 5, 5, 5);
        lp.weight = 1;

        // Added from index 7 down, so MXCOLORS[7] ends up leftmost and MXCOLORS[0] rightmost.
        button7 = createButton(MXCOLORS[7], lp);
        button6 = createButton(MXCOLORS[6], lp);
        button5 = createButton(MXCOLORS[5], lp);
        button4 = createButton(MXCOLORS[4], lp);
        button3 = createButton(MXCOLORS[3], lp);
        button2 = createButton(MXCOLORS[2], lp);
        button1 = createButton(MXCOLORS[1], lp);
        button0 = createButton(MXCOLORS[0], lp);
    }

    public void clearSelect() {
        button7.setSelected(false);
        button6.setSelected(false);
        button5.setSelected(false);
        button4.setSelected(false);
        button3.setSelected(false);
        button2.setSelected(false);
        button1.setSelected(false);
        button0.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        // Cleared before the listener check, so the row is emptied even when nobody listens. The
        // tapped swatch is selected only after the listener has been told.
        clearSelect();
        if (listener != null) {
            ColorRoundButton b = (ColorRoundButton) v;
            listener.onColorChanged(b.getFilledColor());
            b.setSelected(true);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void setOnPanelListener(OnPanelListener listener) {
        this.listener = listener;
    }

    public void setSelectedColor(int color) {
        clearSelect();

        // A color not in the palette, such as TextStyleSelectView.INVALID_COLOR, leaves every
        // swatch unselected.
        if (buttonsByColor.containsKey(color)) {
            buttonsByColor.get(color).setSelected(true);
        }
    }

    private ColorRoundButton createButton(int color, LayoutParams lp) {
        ColorRoundButton button = new ColorRoundButton(getContext());
        button.setFilledColor(color);
        button.setOnClickListener(this);
        addView(button, lp);
        buttonsByColor.put(color, button);
        return button;
    }

    public interface OnPanelListener {
        void onColorChanged(int color);
    }
}
