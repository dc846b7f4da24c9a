/*
 * A vertical panel with one row holding a pen-size label and a seek bar whose progress 0 to 19
 * stands for pen sizes 1 to 20. Drags by the user update the label and report the 1-based size
 * through OnPanelListener.onPenSizeChanged, while setStrokeWidth moves the bar and label from code
 * without calling the listener. Clicks on a ColorRoundButton clear the selection on each swatch
 * field and report the clicked button's filled color through onColorChanged. The listener is
 * optional, and each callback path checks it for null.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrazo.mepsdk.R;

public class ColorPenPanel extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Set through setOnPanelListener; it stays null until then, so callbacks are skipped while it
     * is unset.
     */
    private OnPanelListener listener;

    /**
     * Eight ARGB colors, each with a full alpha byte of 0xFF.
     */
    public static final int[] MXCOLORS = new int[] {
            0xFF202020,
            0xFF333366,
            0xFFFF0000,
            0xFF0066DE,
            0xFFFF9900,
            0xFF00CC00,
            0xFFFFFF00,
            0xFF8B00FF};

    /**
     * Contract for the host: onColorChanged receives a swatch's filled color, and onPenSizeChanged
     * receives a size from 1 to 20.
     */
    public interface OnPanelListener {
        public void onColorChanged(int color);

        public void onPenSizeChanged(int size);
    }

    public ColorPenPanel(Context context) {
        super(context);
        init();
    }

    public ColorPenPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorPenPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);

        LayoutParams params;
        // The row must be created before it is added and before its layout params are set just
        // below, since both use penSizeRow.
        createPenSizeRow();
        addView(penSizeRow);

        //set margin for pen size layout.
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Margins are raw pixels with no density scaling: 20 above and 20 below the row.
        params.setMargins(0, 20, 0, 20);
        penSizeRow.setLayoutParams(params);
    }

    private ColorRoundButton colorSwatch1;
    private ColorRoundButton colorSwatch2;
    private ColorRoundButton colorSwatch3;
    private ColorRoundButton colorSwatch4;
    private ColorRoundButton colorSwatch5;
    private ColorRoundButton colorSwatch6;
    private ColorRoundButton colorSwatch7;
    private ColorRoundButton colorSwatch8;

    LinearLayout penSizeRow;
    private TextView penSizeLabel;
    private SeekBar penSizeSeekBar;

    private void createPenSizeRow() {
        penSizeRow = new LinearLayout(getContext());
        penSizeRow.setOrientation(HORIZONTAL);

        penSizeLabel = new TextView(getContext());
        penSizeLabel.setText(R.string.Pen_Size);
        penSizeRow.addView(penSizeLabel);

        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Centers the label vertically inside the horizontal row next to the taller seek bar.
        params.gravity = Gravity.CENTER_VERTICAL;
        params.setMargins(20,0,20,0);
        penSizeLabel.setLayoutParams(params);

        penSizeSeekBar = new SeekBar(getContext());
        params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        penSizeSeekBar.setLayoutParams(params);
        penSizeSeekBar.setOnSeekBarChangeListener(this);
        penSizeRow.addView(penSizeSeekBar);

        // Progress runs from 0 to 19, and every reader adds 1: progress 4 shows and reports pen
        // size 5.
        penSizeSeekBar.setMax(19);
    }

    @Override
    public void onClick(View view) {
        // Every swatch is cleared before the clicked one is marked, so at most one stays selected.
        colorSwatch1.setSelected(false);
        colorSwatch2.setSelected(false);
        colorSwatch3.setSelected(false);
        colorSwatch4.setSelected(false);
        colorSwatch5.setSelected(false);
        colorSwatch6.setSelected(false);
        colorSwatch7.setSelected(false);
        colorSwatch8.setSelected(false);
        if (null != listener) {
            // The clicked view is cast to ColorRoundButton, so this handler only works for swatch
            // buttons; selection is marked only when a listener is set.
            ColorRoundButton button = (ColorRoundButton) view;
            listener.onColorChanged(button.getFilledColor());
            button.setSelected(true);
        }
    }

    public void setSelectedColor(int color){
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void setOnPanelListener(OnPanelListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // b is true only for user changes, so setProgress calls from setStrokeWidth refresh the
        // label but never echo a size back to the listener.
        if (null != listener && b) {
            listener.onPenSizeChanged(i + 1);
        }
        if(penSizeLabel != null){
            penSizeLabel.setText(getContext().getString(R.string.Pen_Size_x, i + 1));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void setStrokeWidth(int width) {
        if(penSizeSeekBar != null){
            // Inverse of the mapping in onProgressChanged: width 5 sets progress 4, and values
            // outside 1 to 20 fall outside the bar's 0 to 19 range.
            penSizeSeekBar.setProgress(width - 1);
        }

        if(penSizeLabel != null){
            penSizeLabel.setText(getContext().getString(R.string.Pen_Size_x, width));
        }
    }


}
