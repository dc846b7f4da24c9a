/*
 * Builds the text of an SVG path element: an absolute move to the start point followed by one
 * relative curve command. Each appended curve writes its two control points and its end as deltas
 * from the current point. The current point then moves to that end, so the curves chain.
 */
package app.svg.path;

/**
 * SVGPath builder. Following the SVG grammar of the d="" attribute in SVGPath (here)
 * http://www.w3.org/TR/SVG/paths.html#PathElement.
 */
public class SvgPath {
    public static final Character CURVE_COMMAND = 'c';
    public static final Character MOVE_COMMAND = 'M';

    private final StringBuilder builder;
    private final IntPoint startPoint;
    private IntPoint currentPoint;
    private final Integer strokeWidth;

    public SvgPath(final IntPoint startPoint, final Integer strokeWidth) {
        this.strokeWidth = strokeWidth;
        this.startPoint = startPoint;
        this.currentPoint = startPoint;
        this.builder = new StringBuilder();
        // Every later segment is appended after this single c, relying on the SVG rule that
        // repeated coordinate triples continue the previous command.
        this.builder.append(CURVE_COMMAND);
    }

    public final IntPoint getCurrentPoint() {
        return this.currentPoint;
    }

    public final Integer getStrokeWidth() {
        return this.strokeWidth;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("<path ");
        sb.append("stroke-width=\"");
        sb.append(strokeWidth);
        sb.append("\" ");
        sb.append("d=\"");
        sb.append(MOVE_COMMAND);
        sb.append(startPoint);
        sb.append(builder);
        sb.append("\"/>");

        return sb.toString();
    }

    private String formatSegment(final IntPoint first, final IntPoint second,
                                 final IntPoint third) {
        StringBuilder sb = new StringBuilder();
        // Example: a current point of (10,10) with points (12,10), (14,12) and (15,15) gives "2,0
        // 4,2 5,5 ", each segment ending with a space.
        sb.append(first.deltaFrom(currentPoint));
        sb.append(" ");
        sb.append(second.deltaFrom(currentPoint));
        sb.append(" ");
        sb.append(third.deltaFrom(currentPoint));
        sb.append(" ");
        String retValue = sb.toString();
        if ("c0 0 0 0 0 0".equals(retValue)) {
            retValue = "";
        }
        return retValue;
    }

    public SvgPath appendCurve(final IntPoint control1, final IntPoint control2, final IntPoint end) {
        builder.append(formatSegment(control1, control2, end));
        // Must run after formatSegment, which measures its deltas from the previous current point.
        this.currentPoint = end;

        return this;
    }
}
