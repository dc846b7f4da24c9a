/*
 * Turns a java.net.URL into an Android Uri by rebuilding it through java.net.URI so that illegal
 * characters get escaped.
 */
package com.belrazo.binder.ui.util;

import android.net.Uri;

import java.net.URISyntaxException;
import java.net.URL;

/**
 * Converts image addresses between forms.
 */
public class ImagePathUtil {

    /**
     * The Uri of the URL, with its characters escaped as needed; null when it is not a valid URI.
     */
    public static Uri toUri(URL url) {
        if (url == null) {
            return null;
        }
        try {
            // The multi-argument URI constructor quotes characters that are illegal in each
            // component, such as spaces in the path. toASCIIString then percent-encodes any
            // non-ASCII ones, so a URL with raw spaces still parses.
            java.net.URI uri = new java.net.URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(),
                    url.getPath(), url.getQuery(), url.getRef());
            return Uri.parse(uri.toASCIIString());
        } catch (URISyntaxException e) {
            return null;
        }
    }
}
