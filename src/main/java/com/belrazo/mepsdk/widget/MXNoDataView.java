/*
 * Builds an empty-state block: a centred, bold title above an info line, both created in code
 * rather than inflated. applyAttributes first reads text, sizes and colors from the MXNoDataView
 * styleable, falling back to 15dp sizes and the list-empty color resources. It then recycles the
 * attribute array before creating and adding the two text views, title first and info second.
 * setTitle and setInfo later change only the text.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.ui.annotation.util.GraphicsUtil;
import com.belrazo.mepsdk.R;

public class MXNoDataView extends LinearLayout {

    private String title;
    private String info;
    private TextView titleView;
    private TextView infoView;

    public MXNoDataView(Context context) {
        super(context);
        applyAttributes(context, null, 0);
    }

    public MXNoDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs, 0);
    }

    public MXNoDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs, defStyle);
    }

    private void applyAttributes(Context context, AttributeSet attrs, int defStyle){
        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MXNoDataView, defStyle, 0);
        // getString returns null when the attribute is absent, and the text view then shows no
        // text.
        title = typedArray.getString(R.styleable.MXNoDataView_mx_title);
        info = typedArray.getString(R.styleable.MXNoDataView_mx_infomation);
        // getDimensionPixelSize returns pixels, and the 15dp fallback is converted with
        // GraphicsUtil.dip2px, so both paths give a pixel value.
        int titleSize = typedArray.getDimensionPixelSize(R.styleable.MXNoDataView_mx_title_size, GraphicsUtil.dip2px(context, 15.0F));
        int infoSize = typedArray.getDimensionPixelSize(R.styleable.MXNoDataView_mx_info_size, GraphicsUtil.dip2px(context, 15.0F));
        int titleColor = typedArray.getColor(R.styleable.MXNoDataView_mx_title_color, context.getResources().getColor(R.color.clr_list_empty_title));
        int infoColor = typedArray.getColor(R.styleable.MXNoDataView_mx_info_color, context.getResources().getColor(R.color.clr_list_empty_info));
        typedArray.recycle();

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params2.gravity =  Gravity.CENTER_HORIZONTAL;
        titleView.setLayoutParams(params2);
        titleView.setTextColor(titleColor);
        // COMPLEX_UNIT_PX is needed because titleSize is already in pixels; passing it as sp would
        // scale it a second time.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        // Passing the current typeface keeps its family and only adds bold.
        titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
        titleView.setText(title);
        addView(titleView);

        infoView = new TextView(context);
        LayoutParams params3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params3.gravity =  Gravity.CENTER_HORIZONTAL;
        // Adds a 4dp gap under the title. The vertical orientation set above puts info below the
        // title because it is added second.
        params3.topMargin = GraphicsUtil.dip2px(context, 4.0F);
        infoView.setLayoutParams(params3);
        infoView.setTextColor(infoColor);
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoSize);
        infoView.setGravity(Gravity.CENTER);
        infoView.setText(info);
        addView(infoView);
    }

    public void setInfo(String info) {
        if (infoView != null)
            infoView.setText(info);
    }

    public void setTitle(String title) {
        if (titleView != null)
            titleView.setText(title);
    }

}
