/*
 * Same placeholder as AvatarPlaceholder, but its background is a circle whose diameter is the
 * shorter side, centred in the bounds; the initials are drawn as before.
 */
package com.belrazo.binder.ui.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * AvatarPlaceholder on a circle.
 */
public class CirclePlaceholder extends AvatarPlaceholder {

    public CirclePlaceholder(String initials) {
        super(initials);
    }

    @Override
    protected void drawBackground(Canvas canvas, RectF bounds, Paint paint) {
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), Math.min(bounds.width(), bounds.height()) / 2f, paint);
    }
}
