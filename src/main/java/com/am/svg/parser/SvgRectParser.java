/*
 * Fills an SvgRectElement from the parser's current rect tag, giving a missing corner radius the
 * other radius's value.
 */
package com.am.svg.parser;

import com.am.svg.SvgRectElement;

import org.xmlpull.v1.XmlPullParser;

public class SvgRectParser extends SvgParserBase {

    public static void parse(XmlPullParser parser, SvgRectElement rectElement) {

        // Shared element attributes come first.
        SvgElementParser.parse(parser, rectElement);

        rectElement.setX(getFloatAttrOpt(parser, "x"));
        rectElement.setY(getFloatAttrOpt(parser, "y"));
        rectElement.setWidth(getFloatAttrOpt(parser, "width"));
        rectElement.setHeight(getFloatAttrOpt(parser, "height"));

        rectElement.setRx(getFloatAttrOpt(parser, "rx"));
        rectElement.setRy(getFloatAttrOpt(parser, "ry"));

        // documentation says if only one, then other defaults to that one.
        if (rectElement.getRx() == 0 && rectElement.getRy() > 0)
            rectElement.setRx(rectElement.getRy());
        // With rx 4 and ry read as 0, ry becomes 4; a zero or negative radius is never copied.
        if (rectElement.getRy() == 0 && rectElement.getRx() > 0)
            rectElement.setRy(rectElement.getRx());

    }
}
