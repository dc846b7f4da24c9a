/*
 * Reads a group's shared attributes, then takes a scale factor, a rotation angle and a rotation
 * centre from its transform attribute. All other transform functions leave the group unchanged.
 */
package com.am.svg.parser;

import android.graphics.PointF;

import com.am.svg.SvgGroupElement;

import org.xmlpull.v1.XmlPullParser;

public class SvgGroupParser extends SvgParserBase {
    public static void parse(XmlPullParser parser, SvgGroupElement elem) {
        SvgElementParser.parse(parser, elem);
        String transform = getStringAttr(parser, "transform");
        if (transform != null) {
            // Spaces are removed and the string is cut at each ")", so "scale(2) rotate(30,5,7)"
            // becomes "scale(2" and "rotate(30,5,7".
            transform = transform.replace(" ", "");
            String[] strs = transform.split("\\)");
            for (String str : strs) {
                if (str.startsWith("transform(")) {
                } else if (str.startsWith("scale(")) {
                    str = str.replace("scale(", "");
                    str = str.replace(")", "");
                    String[] pars = str.split(",");
                    if (pars.length >= 1) {
                        // Only the first value counts, so scale(2,3) gives 2, and a later scale
                        // replaces an earlier one. An empty argument list throws
                        // NumberFormatException, which is not caught here.
                        elem.setScale(Float.parseFloat(pars[0]));
                    } else {
                        elem.setScale(0);
                    }
                } else if (str.startsWith("rotate")) {
                    str = str.replace("rotate(", "");
                    str = str.replace(")", "");
                    String[] pars = str.split(",");
                    if (pars.length >= 1) {
                        elem.setRotation(Float.parseFloat(pars[0]));
                    } else {
                        elem.setRotation(0);
                    }
                    if (pars.length >= 3) {
                        // Three values are needed for a centre, and its coordinates are truncated:
                        // rotate(30,5.9,7) gives angle 30 and centre (5,7). With fewer values the
                        // centre is (0,0).
                        elem.setCenterPt(new PointF((int) Float.parseFloat(pars[1]), (int) Float.parseFloat(pars[2])));
                    } else {
                        elem.setCenterPt(new PointF(0, 0));
                    }
                }
            }
        }
    }
}
