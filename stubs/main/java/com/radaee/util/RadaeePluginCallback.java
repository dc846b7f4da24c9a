/*
 * Stand-in for RadaeePDF's RadaeePluginCallback (com.radaee.util; commercial SDK, not published): the reader's
 * show/close events for a host plug-in; none is attached here, so the events go nowhere.
 */
package com.radaee.util;

public class RadaeePluginCallback {

    private static final RadaeePluginCallback INSTANCE = new RadaeePluginCallback();

    public static RadaeePluginCallback getInstance() {
        return INSTANCE;
    }

    public void willShowReader() {
    }

    public void didShowReader() {
    }

    public void willCloseReader() {
    }

    public void didCloseReader() {
    }
}
