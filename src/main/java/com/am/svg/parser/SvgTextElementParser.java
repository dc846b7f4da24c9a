/*
 * Fills an SVGTextareaElement from the parser's current tag. Geometry and the placeholder come
 * from the tag's attributes, font and color settings come from the element's style sheet, and the
 * text content comes from the tag body. The style sheet is read only after the shared element
 * parse, which must fill it first.
 */
package com.am.svg.parser;

import com.am.svg.SVGTextareaElement;
import com.am.svg.SvgElement;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SvgTextElementParser extends  SvgParserBase {

    public static void parse(XmlPullParser parser, SVGTextareaElement textElement) {

        SvgElementParser.parse(parser, textElement);

        // Geometry comes straight from tag attributes rather than from the style sheet.
        textElement.setX(getFloatAttrOpt(parser, "x"));
        textElement.setY(getFloatAttrOpt(parser, "y"));
        textElement.setWidth(getFloatAttrOpt(parser, "width"));
        textElement.setHeight(getFloatAttrOpt(parser, "height"));

        textElement.setLabel(getStringAttr(parser, "placeholder"));

        SvgElement.StyleSheet styleSheet = textElement.getStyles();
        textElement.setFontname(styleSheet.getStyle("font-family"));
        textElement.setFontWeight(styleSheet.getStyle("font-weight"));
        textElement.setAlign(styleSheet.getStyle("text-align"));
        textElement.setVerticalAlign(styleSheet.getStyle("vertical-align"));
        textElement.setFontStyle(styleSheet.getStyle("font-style"));

        if (styleSheet.getStyle("font-size") != null) {
            String fontSizeStr = styleSheet.getStyle("font-size");
            // Only a px suffix is stripped, so "16px" gives 16 and "12.5" gives 12.5, while "1em" fails
            // parsing and gets the 12 default. With no font-size, setWeight is never called.
            if (fontSizeStr.endsWith("px"))
                fontSizeStr = fontSizeStr.substring(0, fontSizeStr.length() - 2);
            float fontSize;
            try {
                fontSize = Float.parseFloat(fontSizeStr);
                textElement.setWeight(fontSize);
            } catch (NumberFormatException nfe) {
                // assign default
                textElement.setWeight(12.0F);
            }
        }

        // Fill and stroke go through getColor, so they arrive as ints rather than raw style
        // strings.
        int fillColor = styleSheet.getColor("fill");
        textElement.setFillColor(fillColor);

        int strokeColor = styleSheet.getColor("stroke");
        textElement.setStrokeColor(strokeColor);

        String contents = null;
        try {
            // nextText reads the tag's text and leaves the parser on its end tag; on failure the
            // error is printed and contents stays null.
            contents = parser.nextText();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        textElement.setContents(contents);
    }

}
