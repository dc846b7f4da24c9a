/*
 * Static helpers that convert between pixel, dip and sp units using the display density, compute
 * distance, midpoint and a curve control point for PointF values, and format a color int as an SVG
 * rgb() string.
 */
package com.belrazo.binder.ui.annotation.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.TypedValue;

import java.util.Locale;

public class GraphicsUtil {
    /**
     * Divides by density and adds 0.5 before the int cast, which rounds non-negative input to the
     * nearest whole dip; with density 2.0, 45 px gives 22.5 + 0.5, so 23.
     */
    public static int px2dip(Context context, float px) {
        float dpi = context.getResources().getDisplayMetrics().density;
        return (int) (px / dpi + 0.5f);
    }

    /**
     * Uses the same rounding as px2dip: with density 1.5, 10 dip gives 15 + 0.5 = 15.5, truncated
     * to 15.
     */
    public static int dip2px(Context context, float dip) {
        float dpi = context.getResources().getDisplayMetrics().density;
        return (int) (dip * dpi + 0.5f);
    }

    public static float sp2px(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
    }

    public static float distanceBetweenPoints(PointF p1, PointF p2) {
        float dx = p1.x - p2.x;
        float dy = p1.y - p2.y;
        return (float) (Math.sqrt(dx * dx + dy * dy));
    }

    public static PointF midPoint(PointF p1, PointF p2) {
        return new PointF((p1.x + p2.x) / 2.0f, (p1.y + p2.y) / 2.0f);
    }

    /**
     * Alpha is dropped and a null color gives black; Locale.US keeps the digits ASCII, so
     * 0xFF336699 becomes rgb(51,102,153).
     */
    public static String getSVGrgbCGColorStringValue(Integer color) {
        if (null == color) {
            return "rgb(0,0,0)";
        }

        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        return String.format(Locale.US, "rgb(%d,%d,%d)", red, green, blue);
    }

    /**
     * Equal adjacent points return a copy of b3. Otherwise the method finds the point at ratio
     * |b1b2| / (|b1b2| + |b2b3|) on the chord between midpoints b12 and b23, and returns b23 moved
     * by the offset that carries that point onto b2. For (0,0), (2,0), (2,2), the ratio is 0.5,
     * the chord point is (1.5,0.5) and the result is (2.5,0.5).
     */
    public static PointF getCurveControlPointThreePoint(PointF b1, PointF b2, PointF b3) {
        if (b1.equals(b2.x, b2.y)) {
            return new PointF(b3.x, b3.y);
        }
        if (b2.equals(b3.x, b3.y)) {
            return new PointF(b3.x, b3.y);
        }

        double b12x, b12y;
        double b23x, b23y;
        b12x = (b1.x + b2.x) / 2;
        b12y = (b1.y + b2.y) / 2;
        b23x = (b3.x + b2.x) / 2;
        b23y = (b3.y + b2.y) / 2;

        double dis1 = Math.sqrt((b2.x - b1.x) * (b2.x - b1.x) + (b2.y - b1.y) * (b2.y - b1.y));
        double dis2 = Math.sqrt((b3.x - b2.x) * (b3.x - b2.x) + (b3.y - b2.y) * (b3.y - b2.y));

        double segmentRatio = dis1 / (dis1 + dis2);

        double b12b23x = b12x + (b23x - b12x) * segmentRatio;
        double b12b23y = b12y + (b23y - b12y) * segmentRatio;
        double c1x = (b23x - b12b23x) * 1 + b12b23x + b2.x - b12b23x;
        double c1y = (b23y - b12b23y) * 1 + b12b23y + b2.y - b12b23y;
        return new PointF((float) c1x, (float) c1y);
    }
}
