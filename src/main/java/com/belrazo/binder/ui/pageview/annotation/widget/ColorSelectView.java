/*
 * Builds a vertical popup body: a text-color label, a font-color ColorPanel, a row with an outline
 * label and a Switch, and an outline ColorPanel. Taps on the font panel always update fontColor
 * and reach onFontColor. The outline panel forwards taps only while panelListener is attached.
 * That happens at start only when outlineColor is not INVALID_COLOR, and afterwards the switch
 * attaches or detaches it. Each switch change reports the outline color through onOutlineColor.
 */
package com.belrazo.binder.ui.pageview.annotation.widget;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.belrazo.mepsdk.R;

public class ColorSelectView extends LinearLayout {

    private ColorSelectListener listener;

    private int fontColor;

    private int outlineColor;

    /**
     * Shared outline handler. It is attached to the outline panel only while the outline is on, so
     * taps there reach the listener only then.
     */
    private ColorPanel.OnPanelListener panelListener = new ColorPanel.OnPanelListener() {
        @Override
        public void onColorChanged(int color) {
            outlineColor = color;
            if (listener != null) {
                listener.onOutlineColor(color);
            }
        }
    };

    public ColorSelectView(Context context, int fontColor, int outlineColor) {
        super(context);
        this.fontColor = fontColor;
        this.outlineColor = outlineColor;
        setPadding(20, 0, 20, 0);
        init();
    }

    public void init() {
        setOrientation(LinearLayout.VERTICAL);

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        TextView text_color = new TextView(getContext());
        text_color.setText(R.string.Text_Color);
        addView(text_color, lp);

        final ColorPanel fontPanel = new ColorPanel(getContext());
        fontPanel.setPadding(0, 10, 0, 10);
        fontPanel.setSelectedColor(fontColor);

        final ColorPanel outlinePanel = new ColorPanel(getContext());
        outlinePanel.setPadding(0, 10, 0, 10);
        // With no outline, the panel starts without a listener, so its taps just clear the row and
        // report nothing.
        if (outlineColor != TextStyleSelectView.INVALID_COLOR) {
            outlinePanel.setOnPanelListener(panelListener);
            outlinePanel.setSelectedColor(outlineColor);
        }

        addView(fontPanel, lp);

        fontPanel.setOnPanelListener(new ColorPanel.OnPanelListener() {
            @Override
            public void onColorChanged(int color) {
                fontColor = color;
                if (listener != null) {
                    listener.onFontColor(color);
                }
            }
        });

        LinearLayout outlineLayout = new LinearLayout(getContext());

        TextView text_outline = new TextView(getContext());
        text_outline.setText(R.string.Text_Outline);

        outlineLayout.setOrientation(LinearLayout.HORIZONTAL);
        outlineLayout.addView(text_outline, lp);

        Switch switch1 = new Switch(getContext());
        // Checked state is set before the change listener is attached, so building the view fires
        // no callback.
        switch1.setChecked(outlineColor == TextStyleSelectView.INVALID_COLOR ? false : true);
        outlineLayout.addView(switch1, lp);

        switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch off resets outlineColor to INVALID_COLOR, which is then
                // reported. Turning it on only re-attaches the panel listener. Because
                // outlineColor is INVALID_COLOR whenever the switch has been off, that same value
                // is reported until a swatch is tapped.
                if (!isChecked) {
                    outlineColor = TextStyleSelectView.INVALID_COLOR;
                    outlinePanel.clearSelect();
                    outlinePanel.setOnPanelListener(null);
                } else {
                    outlinePanel.setOnPanelListener(panelListener);
                }

                if (listener != null) {
                    listener.onOutlineColor(outlineColor);
                }
            }
        });
        // Children stack top to bottom as label, font panel, outline row, outline panel. The
        // outline panel is built earlier so the switch callback can capture it.
        addView(outlineLayout, lp);
        addView(outlinePanel, lp);
    }

    public void setListener(ColorSelectListener listener) {
        this.listener = listener;
    }

    public interface ColorSelectListener {
        void onFontColor(int color);

        void onOutlineColor(int color);
    }
}
