/*
 * Fills a polyline from its points attribute once the shared attributes are applied. Batik's
 * PointsParser splits the list into coordinate pairs and calls point once per pair, in order, so
 * the polyline keeps the attribute's vertex order.
 */
package com.am.svg.parser;

import com.am.svg.SvgPolylineElement;

import org.apache.batik.parser.ParseException;
import org.apache.batik.parser.PointsHandler;
import org.apache.batik.parser.PointsParser;
import org.xmlpull.v1.XmlPullParser;

public class SvgPolylineParser extends SvgParserBase {
	public static void parse(XmlPullParser parser, SvgPolylineElement elem) {
		SvgElementParser.parse(parser, elem);
		String points = getStringAttr(parser, "points");
		PolylinePointsHandler hdlr = new PolylinePointsHandler(elem);
		PointsParser psr = new PointsParser();
		psr.setPointsHandler(hdlr);
		psr.parse(points);
	}

	private static class PolylinePointsHandler implements PointsHandler {
		private SvgPolylineElement polyline;

		public PolylinePointsHandler(SvgPolylineElement polyline) {
			this.polyline = polyline;
		}

		@Override
		public void endPoints() throws ParseException {
		}

		@Override
		public void point(float x, float y) throws ParseException {
			// Each pair is appended as it arrives; the start and end callbacks keep no state.
			polyline.addPoint(x, y);
		}

		@Override
		public void startPoints() throws ParseException {
		}
	}
}
