/*
 * Reads an image's shared attributes, position, size and links, then applies its transform
 * attribute. The transform can shift the position and set a rotation about the image's middle.
 */
package com.am.svg.parser;

import android.graphics.PointF;

import com.am.svg.SvgImageElement;

import org.xmlpull.v1.XmlPullParser;

public class SvgImageParser extends SvgParserBase {
	public static void parse(XmlPullParser parser, SvgImageElement elem) {
		SvgElementParser.parse(parser, elem);
		elem.setX(getFloatAttrOpt(parser, "x"));
		elem.setY(getFloatAttrOpt(parser, "y"));
		elem.setWidth(getFloatAttrOpt(parser, "width"));
		elem.setHeight(getFloatAttrOpt(parser, "height"));
		// xlink:href is preferred; href is read only when xlink:href is absent.
		elem.setHref(getStringAttr(parser, "xlink:href"));
        if (elem.getHref() == null) {
            elem.setHref(getStringAttr(parser, "href"));
        }
        elem.setLocalLink(getStringAttr(parser, "localLink"));
		String transform = getStringAttr(parser, "transform");
		if(transform!=null) {
			transform = transform.replace(" ", "");
			String[] strs = transform.split("\\)");
			for(String str:strs) {
				if(str.startsWith("transform(")) {
					str = str.replace("transform(", "");
					str = str.replace(")", "");
					String[] pars = str.split(",");
					if(pars.length==2) {
						// Offsets are parsed as integers and added: x=3, y=4 with transform(10,-5)
						// gives (13,-1). A single value shifts only x, and a decimal offset throws
						// NumberFormatException.
						elem.setX(elem.getX()+(Integer.parseInt(pars[0])));
						elem.setY(elem.getY()+(Integer.parseInt(pars[1])));
					} else if(pars.length==1) {
						elem.setX(elem.getX()+(Integer.parseInt(pars[0])));
					}
				} else if(str.startsWith("scaleTo(")) {
				} else if(str.startsWith("rotate")) {
					str = str.replace("rotate(", "");
					str = str.replace(")", "");
					String[] pars = str.split(",");
					// The centre uses the position as it stands here, so a transform( listed
					// earlier is included. For example, x=0, y=0, width 100 and height 50 give
					// (50,25), and an angle of 45.8 is stored as 45.
					elem.setCenterPt(new PointF(elem.getX()+elem.getWidth()/2, elem.getY()+elem.getHeight()/2));
					if(pars.length>=1) {
						elem.setRotation((int)Float.parseFloat(pars[0]));
					}
				}
			}
		}
	}
}
