/*
 * Stand-in for a tooltip popup (com.coderhour.tooltip, no published artifact known): a PopupWindow that shows its
 * content beside an anchor view, or beside a rectangle given in screen coordinates, on a coloured background.
 * Window positions: 1 above, 2 below, 3 left, 4 above when there is room, else below; a popup that does not fit
 * on its side is kept on screen.
 */
package com.coderhour.tooltip;

import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

public class TooltipPopupWindow extends PopupWindow {

    public static final int POSITION_TOP = 1;
    public static final int POSITION_BOTTOM = 2;
    public static final int POSITION_LEFT = 3;
    public static final int POSITION_AUTO = 4;

    private final View content;
    private int windowPosition = POSITION_AUTO;
    private View anchorView;
    private RectF rectF;

    public TooltipPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
        content = contentView;
    }

    public TooltipPopupWindow setWindowPosition(int position) {
        windowPosition = position;
        return this;
    }

    public TooltipPopupWindow setAnchorView(View anchor) {
        anchorView = anchor;
        return this;
    }

    public TooltipPopupWindow setRectF(RectF rect) {
        rectF = rect;
        return this;
    }

    public TooltipPopupWindow setOutsideTouchableChain(boolean touchable) {
        setOutsideTouchable(touchable);
        setFocusable(touchable);
        return this;
    }

    public TooltipPopupWindow setBackgroundColorResource(int colorRes) {
        return setBackgroundColor(content.getContext().getResources().getColor(colorRes, null));
    }

    public TooltipPopupWindow setBackgroundColor(int color) {
        setBackgroundDrawable(new ColorDrawable(color));
        return this;
    }

    /** Shows the popup over parent's window, beside the anchor view or the rectangle. */
    public void show(View parent) {
        Rect target = new Rect();
        if (anchorView != null) {
            int[] location = new int[2];
            anchorView.getLocationOnScreen(location);
            target.set(location[0], location[1], location[0] + anchorView.getWidth(),
                    location[1] + anchorView.getHeight());
        } else if (rectF != null) {
            rectF.round(target);
        }
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int w = content.getMeasuredWidth();
        int h = content.getMeasuredHeight();
        int screenW = parent.getRootView().getWidth();
        int screenH = parent.getRootView().getHeight();
        int x = target.centerX() - w / 2;
        int y;
        if (windowPosition == POSITION_LEFT) {
            x = target.left - w;
            y = target.centerY() - h / 2;
        } else if (windowPosition == POSITION_BOTTOM
                || (windowPosition == POSITION_AUTO && target.top - h < 0)) {
            y = target.bottom;
        } else {
            y = target.top - h;
        }
        x = Math.max(0, screenW > 0 ? Math.min(x, screenW - w) : x);
        y = Math.max(0, screenH > 0 ? Math.min(y, screenH - h) : y);
        showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
    }
}
