/*
 * Frame that holds a video surface container and draws a border around it that depends on the
 * selected state. The background is a state list. When selected, a brand-colored rectangle lies
 * under a black rectangle inset by 2 dp, which leaves a 2 dp colored border; otherwise the
 * background is plain gray. onLayout places the container 2 px inside each edge, and the listener
 * setter forwards to the container.
 */
package com.belrazo.binder.ui.meet.video.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.mepsdk.R;

/**
 * This view is used to display one video that has a frame border.
 * The MXVideoSurfaceContainerView inside it contains the video.
 * Refer to partial_video_frame_view.xml.
 *
 */
public class MXVideoFrameView extends ConstraintLayout {

    private MXVideoSurfaceContainerView surfaceContainer;

    public MXVideoFrameView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.partial_video_frame_view, this);
        setBackground(createBackground());
        // The container comes from the inflated layout and is used by the layout, the getter and
        // the listener setter, so it must be found before any of them run.
        surfaceContainer = (MXVideoSurfaceContainerView) super.findViewById(R.id.video_container);
    }

    /**
     * Sets the selected state of the view.
     *
     * @param selected The new selected state
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
    }

    public MXVideoSurfaceContainerView getSurfaceContainer() {
        return surfaceContainer;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The insets are raw pixels while the border uses dp; a 200x100 frame puts the container
        // at (2,2)-(198,98).
        surfaceContainer.layout(2, 2, right - left - 2, bottom - top - 2);
    }

    public void setSurfaceFrameColor(int color) {
    }

    public void setOnSurfaceContainerViewListener(MXVideoSurfaceContainerView.OnSurfaceContainerViewListener l) {
        surfaceContainer.setOnSurfaceContainerViewListener(l);
    }

    public MXVideoFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private Drawable createBackground() {
        // Creates the state list drawable.
        GradientDrawable colorDrawable = new GradientDrawable();
        colorDrawable.setShape(GradientDrawable.RECTANGLE);
        colorDrawable.setColor(OrgBranding.getInstance().getMeetColor());

        GradientDrawable rectDrawable = new GradientDrawable();
        rectDrawable.setShape(GradientDrawable.RECTANGLE);
        rectDrawable.setColor(Color.BLACK);

        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{colorDrawable, rectDrawable});
        int padding = UIDevice.dip2px(getContext(), 2);
        // Insets only layer 1, the black rectangle, so the brand color shows as a 2 dp ring around
        // it.
        layerDrawable.setLayerInset(1, padding, padding, padding, padding);

        ColorDrawable grayColorDrawable = new ColorDrawable(Color.GRAY);
        StateListDrawable drawable = new StateListDrawable();
        // The selected entry is added first because a state list uses the first matching entry,
        // and the empty state set below matches any state.
        drawable.addState(new int[]{android.R.attr.state_selected}, layerDrawable);
        drawable.addState(new int[]{}, grayColorDrawable);
        return drawable;
    }

    public MXVideoFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
}
