/*
 * Applies the shared element attributes, then the circle's cx, cy and r, each defaulting to 0 when
 * absent.
 */
package com.am.svg.parser;

import com.am.svg.SvgCircleElement;

import org.xmlpull.v1.XmlPullParser;

public class SvgCircleParser extends SvgParserBase {
    public static void parse(XmlPullParser parser, SvgCircleElement elem) {
        SvgElementParser.parse(parser, elem);
        elem.setCx(getFloatAttrOpt(parser, "cx"));
        elem.setCy(getFloatAttrOpt(parser, "cy"));
        elem.setR(getFloatAttrOpt(parser, "r"));
    }
}
