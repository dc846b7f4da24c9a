/*
 * Shows group step progress as a progress bar, a "done/total" label and a state icon, inflated
 * from one layout. setProgress pushes new numbers into the bar and relabels it. setState picks a
 * color scheme, and applyStateStyle recolors the bar layers, label and icon with it. Both setters
 * do nothing when the value is unchanged.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.belrazo.mepsdk.R;

public class MXGroupStepsProgressView extends ConstraintLayout {
    public static final int STATE_FINISHED = 100;
    public static final int STATE_STARTED = 200;
    public static final int STATE_NOT_START = 300;

    /**
     * Starts as not started, and initViews applies that style so the view is colored before any
     * setState call.
     */
    private int state = STATE_NOT_START;
    private android.widget.ProgressBar progressBar;
    private TextView stepsText;
    private ImageView stateIcon;

    public MXGroupStepsProgressView(Context context) {
        super(context);
        initViews(context, null, 0);
    }

    public MXGroupStepsProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs, 0);
    }

    public MXGroupStepsProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.widget_mx_group_steps_progress_view, this);
        progressBar = findViewById(R.id.group_steps_progress_bar);
        stateIcon = findViewById(R.id.group_steps_icon);
        stepsText = findViewById(R.id.group_steps_text);

        applyStateStyle();
    }

    /**
     * With a max of 0 the label keeps its previous text. Otherwise the label reads done over
     * total, e.g. progress 3 of 5 gives "3/5".
     */
    private void updateProgressText() {
        int max = progressBar.getMax();
        if (max == 0) {
            return;
        }

        int value = progressBar.getProgress();
        stepsText.setText(String.format("%s/%s", value, max));
    }

    public int getState() {
        return state;
    }

    public void setProgress(int progress, int total) {
        if (progress != progressBar.getProgress() || total != progressBar.getMax()) {
            // Max is set before progress because the bar clamps progress to its current max. With
            // an old max of 5 and new values 7 of 10, setting 7 first would store 5.
            progressBar.setMax(total);
            progressBar.setProgress(progress);

            updateProgressText();
            postInvalidate();
        }
    }

    public void setState(int state) {
        if (this.state != state) {
            this.state = state;

            applyStateStyle();
            postInvalidate();
        }
    }

    private void applyStateStyle() {
        // Expects the bar's progress drawable to be a LayerDrawable whose background layer is a
        // GradientDrawable and whose progress layer is a ScaleDrawable. Any other drawable fails
        // on these casts.
        LayerDrawable progressDrawable = (LayerDrawable) progressBar.getProgressDrawable();
        GradientDrawable bgDrawable = (GradientDrawable) progressDrawable.findDrawableByLayerId(android.R.id.background);
        ScaleDrawable progDrawable = (ScaleDrawable) progressDrawable.findDrawableByLayerId(android.R.id.progress);

        Resources res = getContext().getResources();
        int color;
        switch (state) {
            case STATE_FINISHED:
                color = res.getColor(R.color.mxGreen);
                bgDrawable.setColor(color);
                // Alpha 0x19 is about 10 percent, giving a faint tint of the state color behind
                // the bar. With the progress layer hidden, a finished bar shows only that tint.
                bgDrawable.setAlpha(0x19);
                progDrawable.setAlpha(0x00);
                break;
            case STATE_STARTED:
                color = res.getColor(R.color.mxBlue);
                bgDrawable.setColor(color);
                bgDrawable.setAlpha(0x19);
                progDrawable.setAlpha(0xff);
                // The multiply color has zero red, green and blue, so every progress pixel becomes
                // the blue color itself, whatever its source color.
                LightingColorFilter colorFilter = new LightingColorFilter(0x33000000, color);
                progDrawable.setColorFilter(colorFilter);
                break;
            case STATE_NOT_START:
                color = res.getColor(R.color.mxGrey40);
                bgDrawable.setColor(res.getColor(R.color.mxGrey08));
                bgDrawable.setAlpha(0xff);
                progDrawable.setAlpha(0x00);
                break;
            // Unknown states are styled like not started: an opaque light grey track, no progress
            // layer, and a grey label and icon.
            default:
                color = res.getColor(R.color.mxGrey40);
                bgDrawable.setColor(res.getColor(R.color.mxGrey08));
                bgDrawable.setAlpha(0xff);
                progDrawable.setAlpha(0x00);
                break;
        }

        stepsText.setTextColor(color);
        stateIcon.setColorFilter(color);
    }
}
