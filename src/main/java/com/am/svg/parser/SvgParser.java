/*
 * Turns SVG markup into an SvgImage tree in one forward pass of an XML pull parser. Each
 * recognised start tag creates an element and hands it to the matching attribute parser. The
 * element is then attached to the image's top level or to the innermost open group, and
 * finishParser is called. Open groups sit on a stack whose top is the current parent, so nesting
 * follows the g start and end tags.
 */
package com.am.svg.parser;

import com.am.svg.SVGTextareaElement;
import com.am.svg.SvgAudioElement;
import com.am.svg.SvgCircleElement;
import com.am.svg.SvgEllipseElement;
import com.am.svg.SvgGroupElement;
import com.am.svg.SvgImage;
import com.am.svg.SvgImageElement;
import com.am.svg.SvgLineElement;
import com.am.svg.SvgPathElement;
import com.am.svg.SvgPolygonElement;
import com.am.svg.SvgPolylineElement;
import com.am.svg.SvgRectElement;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Builds an SvgImage from SVG markup with one pass over start tags. End tags other than those of
 * groups, text and unknown tags are ignored.
 */
public class SvgParser extends SvgParserBase {

	public static SvgImage parse(String data) throws XmlPullParserException, IOException {
		// The text is encoded as UTF-8, which matches the encoding the stream overload declares to
		// the parser.
		return parse(new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8)));
	}

	public static SvgImage parse(InputStream is) throws XmlPullParserException, IOException {
		SvgImage svg = new SvgImage();
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(is, "utf-8");

		int evtType = parser.getEventType();
		// currGrpEle always equals the last entry of grpStack, or null when the stack is empty.
		SvgGroupElement currGrpEle = null;
		ArrayList<SvgGroupElement> grpStack = new ArrayList<>();

		// Text, comments and unnamed tags are skipped, but their children are still visited, so
		// shapes inside an unrecognised wrapper are added as if it were absent. Tag names are
		// compared case-sensitively.
		while (evtType != XmlPullParser.END_DOCUMENT) {
			if (evtType == XmlPullParser.START_TAG) {
				String tag = parser.getName();
				if ("svg".equals(tag)) {
					// Both size attributes are required; a missing one makes the parse throw. A
					// later svg tag overwrites the size.
					svg.setWidth(getFloatAttr(parser, "width"));
					svg.setHeight(getFloatAttr(parser, "height"));
				} else if ("path".equals(tag)) {
					SvgPathElement ele = new SvgPathElement();
					SvgPathParser.parse(parser, ele);
					// For <g><rect/><g><circle/></g><line/></g>, the rect and line go to the outer
					// group and the circle to the inner one. Only the outer group is top-level.
					if (currGrpEle == null) {
						svg.addElement(ele);
					} else {
						currGrpEle.getChildrens().add(ele);
						ele.setParent(currGrpEle);
					}
					ele.finishParser();
				} else if ("rect".equals(tag)) {
					SvgRectElement ele = new SvgRectElement();
					SvgRectParser.parse(parser, ele);
					if (currGrpEle == null) {
						svg.addElement(ele);
					} else {
						currGrpEle.getChildrens().add(ele);
						ele.setParent(currGrpEle);
					}
					ele.finishParser();
				} else if ("circle".equals(tag)) {
					SvgCircleElement ele = new SvgCircleElement();
					SvgCircleParser.parse(parser, ele);
					if (currGrpEle == null) {
						svg.addElement(ele);
					} else {
						currGrpEle.getChildrens().add(ele);
						ele.setParent(currGrpEle);
					}
					ele.finishParser();
				} else if ("ellipse".equals(tag)) {
					SvgEllipseElement ele = new SvgEllipseElement();
					SvgEllipseParser.parse(parser, ele);
					if (currGrpEle == null) {
						svg.addElement(ele);
					} else {
						currGrpEle.getChildrens().add(ele);
						ele.setParent(currGrpEle);
					}
					ele.finishParser();
				} else if ("line".equals(tag)) {
					SvgLineElement ele = new SvgLineElement();
					SvgLineParser.parse(parser, ele);
					if (currGrpEle == null) {
						svg.addElement(ele);
					} else {
						currGrpEle.getChildrens().add(ele);
						ele.setParent(currGrpEle);
					}
					ele.finishParser();
				} else if ("polyline".equals(tag)) {
					SvgPolylineElement ele = new SvgPolylineElement();
					SvgPolylineParser.parse(parser, ele);
					if (currGrpEle == null) {
						svg.addElement(ele);
					} else {
						currGrpEle.getChildrens().add(ele);
						ele.setParent(currGrpEle);
					}
					ele.finishParser();
				} else if ("polygon".equals(tag)) {
					SvgPolygonElement ele = new SvgPolygonElement();
					SvgPolygonParser.parse(parser, ele);
					if (currGrpEle == null) {
						svg.addElement(ele);
					} else {
						currGrpEle.getChildrens().add(ele);
						ele.setParent(currGrpEle);
					}
					ele.finishParser();
				} else if ("textArea".equals(tag)) {
					SVGTextareaElement ele = new SVGTextareaElement();
					SvgTextElementParser.parse(parser, ele);
					if (currGrpEle == null) {
						svg.addElement(ele);
					} else {
						currGrpEle.getChildrens().add(ele);
						ele.setParent(currGrpEle);
					}
					ele.finishParser();
				} else if ("image".equals(tag)) {
					SvgImageElement ele = new SvgImageElement();
					SvgImageParser.parse(parser, ele);
					if (currGrpEle == null) {
						svg.addElement(ele);
					} else {
						currGrpEle.getChildrens().add(ele);
						ele.setParent(currGrpEle);
					}
                    ele.finishParser();
				} else if ("audio".equals(tag)) {
                    SvgAudioElement ele = new SvgAudioElement();
                    SvgAudioParser.parse(parser, ele);
                    // Here finishParser runs before the element is attached and given its parent.
                    ele.finishParser();
					if (currGrpEle == null) {
						svg.addElement(ele);
					} else {
						currGrpEle.getChildrens().add(ele);
						ele.setParent(currGrpEle);
					}
                } else if ("g".equals(tag)) {
                    SvgGroupElement ele = new SvgGroupElement();
                    SvgGroupParser.parse(parser, ele);
                    if (currGrpEle == null) {
                        svg.addElement(ele);
                    } else {
                        currGrpEle.getChildrens().add(ele);
                        ele.setParent(currGrpEle);
                    }

                    // The child list is installed before the group becomes current, so the
                    // children that follow can be added through getChildrens.
                    ele.setChildens(new ArrayList<>());
                    ele.finishParser();
                    grpStack.add(ele);
                    currGrpEle = ele;
                }
			} else if (evtType == XmlPullParser.END_TAG && "g".equals(parser.getName()) && !grpStack.isEmpty()) {
				grpStack.remove(grpStack.size() - 1);
				currGrpEle = grpStack.isEmpty() ? null : grpStack.get(grpStack.size() - 1);
			}

			evtType = parser.next();
		}

		return svg;
	}
}
