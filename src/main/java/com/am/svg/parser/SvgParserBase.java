/*
 * Shared attribute readers that look attributes up by name with a null namespace.
 */
package com.am.svg.parser;

import org.xmlpull.v1.XmlPullParser;

public class SvgParserBase {

	protected static float getFloatAttr(XmlPullParser parser, String attr) {
		// The attribute is required: a missing one passes null to Float.valueOf, which throws
		// NullPointerException.
		return Float.valueOf(getStringAttr(parser, attr));
	}

	protected static float getFloatAttrOpt(XmlPullParser parser, String attr) {
		String val = getStringAttr(parser, attr);
		// An absent attribute gives 0, but malformed text still throws NumberFormatException.
		return val == null ? 0 : Float.valueOf(val);
	}

	protected static String getStringAttr(XmlPullParser parser, String attr) {
		return parser.getAttributeValue(null, attr);
	}
}
