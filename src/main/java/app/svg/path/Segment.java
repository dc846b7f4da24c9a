/*
 * Pairs a start and end point, set together through a chainable setter.
 */
package app.svg.path;

public class Segment {
    public PointF2 start;
    public PointF2 end;

    public Segment setEndpoints(final PointF2 start, final PointF2 end) {
        this.start = start;
        this.end = end;
        return this;
    }
}
