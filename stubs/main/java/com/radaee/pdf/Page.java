/*
 * Stand-in for RadaeePDF's Page (com.radaee.pdf; commercial SDK, not published): only its Annotation type, which
 * the layout listener names; the stand-in viewer reports no annotations.
 */
package com.radaee.pdf;

public class Page {

    public class Annotation {
    }
}
