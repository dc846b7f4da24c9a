/*
 * Holds a point rounded to integers, compared by value and printed as "x,y" for SVG path data.
 */
package app.svg.path;

class IntPoint {
    final Integer x;

    final Integer y;

    public IntPoint(final PointF2 point) {
        // Math.round rounds halves upward, so 2.5 becomes 3 and -2.5 becomes -2.
        this.x = Math.round(point.x);
        this.y = Math.round(point.y);
    }

    public String toCoordString() {
        StringBuilder sb = new StringBuilder();
        sb.append(x).append(",").append(y);

        return sb.toString();
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // Requires the exact class, so subclass instances never compare equal.
        if ((object == null) || (object.getClass() != IntPoint.class)) {
            return false;
        } else {
            IntPoint point = (IntPoint) object;
            return this.x.equals(point.x)
                    && this.y.equals(point.y);
        }
    }

    @Override
    public int hashCode() {
        return (31 * x.hashCode()) + y.hashCode();
    }

    @Override
    public String toString() {
        return toCoordString();
    }

    public IntPoint(final int x, final int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Returns the offset from pt as text, for example (5,7) from (2,10) gives "3,-3".
     */
    public String deltaFrom(final IntPoint pt) {
        IntPoint delta = new IntPoint(this.x - pt.x, this.y - pt.y);
        return delta.toString();
    }
}
