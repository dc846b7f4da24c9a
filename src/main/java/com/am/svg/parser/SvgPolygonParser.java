/*
 * Fills a polygon from its points attribute once the shared attributes are applied. Batik's
 * PointsParser splits the list into coordinate pairs and calls point once per pair, in order,
 * appending each pair to the polygon.
 */
package com.am.svg.parser;

import com.am.svg.SvgPolygonElement;

import org.apache.batik.parser.ParseException;
import org.apache.batik.parser.PointsHandler;
import org.apache.batik.parser.PointsParser;
import org.xmlpull.v1.XmlPullParser;

public class SvgPolygonParser extends SvgParserBase {
	public static void parse(XmlPullParser parser, SvgPolygonElement elem) {
		SvgElementParser.parse(parser, elem);
		String points = getStringAttr(parser, "points");
		PolygonPointsHandler hdlr = new PolygonPointsHandler(elem);
		PointsParser psr = new PointsParser();
		psr.setPointsHandler(hdlr);
		psr.parse(points);
	}

	private static class PolygonPointsHandler implements PointsHandler {
		private SvgPolygonElement polygon;

		public PolygonPointsHandler(SvgPolygonElement polygon) {
			this.polygon = polygon;
		}

		@Override
		public void endPoints() throws ParseException {
		}

		@Override
		public void point(float x, float y) throws ParseException {
			// Each pair is appended as it arrives; the start and end callbacks keep no state.
			polygon.addPoint(x, y);
		}

		@Override
		public void startPoints() throws ParseException {
		}
	}
}
