/*
 * Models a cubic Bézier curve by its four points. It estimates the curve's length by sampling 11
 * evenly spaced parameters and summing the straight chords between them.
 */
package app.svg.path;

public class CubicCurve {
	public PointF2 start;
	public PointF2 control1;
	public PointF2 control2;
	public PointF2 end;
	private static final int STEPS = 10;

	public CubicCurve setPoints(final PointF2 start, final PointF2 control1,
			final PointF2 control2, final PointF2 end) {
		this.start = start;
		this.control1 = control1;
		this.control2 = control2;
		this.end = end;
		return this;
	}

	public float length() {
		float length = 0;
		double xi = 0;
		double yi = 0;
		double xiMinus1 = 0;
		double yiMinus1 = 0;

		// A STEPS of 10 gives t = 0, 0.1, ..., 1; a chord never exceeds the arc it spans, so the
		// sum approaches the true length from below.
		for (int i = 0; i <= STEPS; i++) {
			xi = cubicCoordinate(((float) i / STEPS), start.x, control1.x,
					control2.x, end.x);
			yi = cubicCoordinate(((float) i / STEPS), start.y, control1.y,
					control2.y, end.y);
			if (i > 0) {
				length = (float) (length + Math.sqrt((xi - xiMinus1) * (xi - xiMinus1)
						+ (yi - yiMinus1) * (yi - yiMinus1)));
			}
			xiMinus1 = xi;
			yiMinus1 = yi;
		}

		return length;
	}

	/**
	 * Evaluates one axis of the Bernstein form; t = 0 returns the start coordinate and t = 1
	 * returns the end.
	 */
	public double cubicCoordinate(float scale, float startCoordinate,
								  float controlCoordinate1, float controlCoordinate2, float endCoordinate) {
		double oneMinusScale = 1.0 - scale;
		// the last term is evaluated in float precision
		return startCoordinate * oneMinusScale * oneMinusScale * oneMinusScale
				+ controlCoordinate1 * 3.0 * oneMinusScale * oneMinusScale * scale
				+ controlCoordinate2 * 3.0 * oneMinusScale * scale * scale
				+ endCoordinate * scale * scale * scale;
	}
}
