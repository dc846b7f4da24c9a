/*
 * Image view that paints a participant label over its image, centered and in white. setRoster
 * builds the label from the name and the host and presenter roles, then requests a redraw. onDraw
 * sizes the text to the view width and truncates it with an ellipsis.
 */
package com.belrazo.binder.ui.meet.video.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.belrazo.binder.ui.meet.video.MXVideoRoster;
import com.belrazo.mepsdk.R;

public class MXAvatarImageView extends AppCompatImageView {
    private String text;
    private Paint paint;
    /**
     * Shared by every instance and created once when the class loads.
     */
    private static Typeface typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);

    public MXAvatarImageView(Context context) {
        super(context);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(typeface);
        // Initial size only; onDraw replaces it on every draw.
        float textSize = 9 * getResources().getDisplayMetrics().density;  // 9dp
        paint.setTextSize(textSize);
        text = "";
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int xPos = getWidth() / 2;
        // Scales at 9 px per 160 px of width, so a 320 px wide view draws 18 px text.
        paint.setTextSize(getWidth() / 160.0f * 9.0f);  // scales with the view width
        // Leaves 5 px free on each side; text that does not fit ends in an ellipsis.
        CharSequence truncatedText = TextUtils.ellipsize(text, new TextPaint(paint), getWidth() - 10, TextUtils.TruncateAt.END);
        // Centers the text vertically: ascent is negative, so with height 100, ascent -20 and
        // descent 6 the baseline is 50 + 7 = 57.
        float yPos = getHeight() / 2.0f - (paint.descent() + paint.ascent()) / 2.0f;
        canvas.drawText(truncatedText.toString(), xPos, (int) yPos, paint);
    }

    public void setRoster(MXVideoRoster roster) {
        text = roster.getName();
        if (roster.isHost()) {
            if (roster.isPresenter()) {
                text = text + " " + getContext().getString(R.string.host_presenter);
            } else {
                text = " " + getContext().getString(R.string.x_host, text);
            }
        } else if (roster.isPresenter()) {
            text = " " + getContext().getString(R.string.x_presenter, text);
        }
        invalidate();
    }

    public MXAvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public MXAvatarImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

}
