/*
 * Stand-in for RadaeePDF's Global (com.radaee.pdf; a commercial SDK with a native engine, not published). The
 * stand-in's Document draws with Android's own PdfRenderer, so there is nothing to load or clean up.
 */
package com.radaee.pdf;

import android.content.Context;

public class Global {

    public static boolean debug_mode = false;

    public static boolean Init(Context context) {
        return true;
    }

    /** Removes the engine's temporary files (the stand-in makes none). */
    public static void RemoveTmp() {
    }
}
