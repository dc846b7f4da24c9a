/*
 * Applies what every element here shares: id and style, stroke settings taken from the element's
 * stylesheet, and a map of all other attributes. The other parsers in this package call it before
 * they read their own attributes.
 */
package com.am.svg.parser;

import android.graphics.Paint;

import com.am.svg.SvgElement;
import com.belrazo.util.Log;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class SvgElementParser extends SvgParserBase {
    private static final String LOG_TAG = "SvgElementParser";

	public static void parse(XmlPullParser parser, SvgElement ele) {
        final String idValue = getStringAttr(parser, "id");
        final String style = getStringAttr(parser, "style");

        ele.setId(idValue);

        ele.setStyle(style);

        // The stylesheet is read only after setStyle has run. When it is null, all stroke handling
        // is skipped.
        SvgElement.StyleSheet ss = ele.getStyles();

        if (ss != null) {
            // A failing step, such as a non-numeric value, is logged and skips every later stroke
            // step. So a bad stroke-opacity leaves the width and cap unset.
            try {
                String so = ss.getStyle("stroke-opacity");
                if (so != null && !so.equals("${stroke-opacity}")) {
                    // Opacity maps to 0–255 by truncation, so 0.5 gives 127. The literal
                    // ${stroke-opacity} is skipped.
                    int alpha = (int) (Float.parseFloat(so) * 255);
                    ele.setStrokeAlpha(alpha);
                }

                String sw = ss.getStyle("stroke-width");
                if (sw != null) {
                    // "px" is stripped and the value is truncated, so "2.7PX" gives 2.
                    int sww = (int) Float.parseFloat(sw.toLowerCase().replaceAll("px", ""));
                    ele.setStrokeWidth(sww);
                } else {
                    ele.setStrokeWidth(0);
                }

                String strokeValue = ss.getStyle("stroke");
                if (strokeValue != null) {
                    String val = strokeValue.toLowerCase();
                    // This runs after the width step, so stroke:none overrides any stroke-width.
                    if (val.equals("none")) {
                        ele.setStrokeWidth(0);
                    }
                }

                String sc = ss.getStyle("stroke-linecap");
                // Only round and butt are recognised; any other value leaves the cap unchanged.
                if (sc != null) {
                    if (sc.equalsIgnoreCase("round")) {
                        ele.setStrokeCap(Paint.Cap.ROUND);
                    } else if (sc.equalsIgnoreCase("butt")) {
                        ele.setStrokeCap(Paint.Cap.BUTT);
                    }
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Error when parse svg", e);
            }
        }

        try {
            int count = parser.getAttributeCount();
            HashMap<String, String> otherAttributes = new HashMap<>();
            for (int idx = 0; idx < count; idx++) {
                String name = parser.getAttributeName(idx);
                // Every attribute except id and style (compared ignoring case) goes into the map,
                // shape attributes such as cx included. If reading fails, setOtherAttributes is
                // never called.
                if (name != null && !name.equalsIgnoreCase("id") && !name.equalsIgnoreCase("style")) {
                    otherAttributes.put(name, parser.getAttributeValue(idx));
                }
            }
            ele.setOtherAttributes(otherAttributes);
        } catch (Exception e) {
            // Do nothing
        }
    }
}
