/*
 * Applies the shared element attributes, then the ellipse's cx, cy, rx and ry, each defaulting to
 * 0 when absent.
 */
package com.am.svg.parser;

import com.am.svg.SvgEllipseElement;

import org.xmlpull.v1.XmlPullParser;

public class SvgEllipseParser extends SvgParserBase {
    public static void parse(XmlPullParser parser, SvgEllipseElement elem) {
        SvgElementParser.parse(parser, elem);
        elem.setCx(getFloatAttrOpt(parser, "cx"));
        elem.setCy(getFloatAttrOpt(parser, "cy"));
        elem.setRx(getFloatAttrOpt(parser, "rx"));
        elem.setRy(getFloatAttrOpt(parser, "ry"));
    }
}
