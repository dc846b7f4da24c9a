/*
 * Stand-in for RadaeePDF's PDFViewController (com.radaee.reader; commercial SDK, not published), which adds the
 * reader's tool bars to the layout; the stand-in viewer has none.
 */
package com.radaee.reader;

import android.widget.RelativeLayout;

public class PDFViewController {

    public PDFViewController(RelativeLayout layout, PDFLayoutView view) {
    }

    public void onDestroy() {
    }
}
