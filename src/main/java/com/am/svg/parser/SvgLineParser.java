/*
 * Applies the shared element attributes, then both line end points, each coordinate defaulting to
 * 0 when absent.
 */
package com.am.svg.parser;

import com.am.svg.SvgLineElement;

import org.xmlpull.v1.XmlPullParser;

public class SvgLineParser extends SvgParserBase {
	public static void parse(XmlPullParser parser, SvgLineElement elem) {
		SvgElementParser.parse(parser, elem);
		elem.setX1(getFloatAttrOpt(parser, "x1"));
		elem.setY1(getFloatAttrOpt(parser, "y1"));
		elem.setX2(getFloatAttrOpt(parser, "x2"));
		elem.setY2(getFloatAttrOpt(parser, "y2"));
	}
}
