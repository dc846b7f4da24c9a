/*
 * Mutable float point stamped with the time of its last setPosition call, used to measure distance
 * and speed between samples.
 */
package app.svg.path;

public class PointF2 {
    public float x;
    public float y;
    public long timeMillis;

    public PointF2 setPosition(final float x, final float y) {
        this.x = x;
        this.y = y;
        this.timeMillis = System.currentTimeMillis();
        return this;
    }

    public float speedFrom(final PointF2 pt) {
        long timeDelta = this.timeMillis - pt.timeMillis;
        // A zero or negative time gap counts as 1 ms, so two points 5 apart in the same
        // millisecond give a speed of 5.
        if (timeDelta <= 0) {
            timeDelta = 1;
        }
        float currentSpeed = this.distanceFrom(pt) / timeDelta;
        if (Float.isInfinite(currentSpeed) || Float.isNaN(currentSpeed)) {
            currentSpeed = 0;
        }

        return currentSpeed;
    }

    public float distanceFrom(final PointF2 pt) {
        return (float) Math.sqrt(Math.pow(pt.x - this.x, 2) + Math.pow(pt.y - this.y, 2));
    }
}
