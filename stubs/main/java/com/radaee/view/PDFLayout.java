/*
 * Stand-in for RadaeePDF's PDFLayout (com.radaee.view; commercial SDK, not published): the pages' layout; only the
 * type, which the layout listener names.
 */
package com.radaee.view;

public class PDFLayout {
}
