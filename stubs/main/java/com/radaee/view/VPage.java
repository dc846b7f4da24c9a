/*
 * Stand-in for RadaeePDF's VPage (com.radaee.view; commercial SDK, not published): a page as the layout shows it;
 * only the type, which the layout listener names.
 */
package com.radaee.view;

public class VPage {
}
