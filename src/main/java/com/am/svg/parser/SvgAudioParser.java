/*
 * Fills an audio element from the current start tag. The shared id, style and attribute handling
 * runs first, and then the element's level, source link and type are read.
 */
package com.am.svg.parser;

import com.am.svg.SvgAudioElement;

import org.xmlpull.v1.XmlPullParser;

public class SvgAudioParser extends SvgParserBase {
    public static void parse(XmlPullParser parser, SvgAudioElement audio) {
        SvgElementParser.parse(parser, audio);
        audio.setAudioLevel(getFloatAttrOpt(parser, "audio-level"));
        // The xlink:href value wins when both links are present. When neither is present, setHref
        // is never called.
        if (getStringAttr(parser, "xlink:href") != null) {
            audio.setHref(getStringAttr(parser, "xlink:href"));
        } else if (getStringAttr(parser, "href") != null) {
            audio.setHref(getStringAttr(parser, "href"));
        }
        audio.setAudioType(getStringAttr(parser, "type"));
    }
}
