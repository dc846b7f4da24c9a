package com.belrazo.binder.ui.base;

import android.content.res.Resources;

import androidx.annotation.NonNull;

/**
 * Resources built from another instance's assets, display metrics and configuration.
 */
public class MXResources extends Resources {

    public MXResources(Resources resources) {
        super(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration());
    }

    /**
     * Looks up the string text through the base Resources implementation.
     * @param id the supplied string resource identifier
     */
    @NonNull
    public String getOrigString(int id) throws NotFoundException {
        // Reads the text through the base implementation. A missing id raises NotFoundException in
        // hex, e.g. 2131755009 reads "String resource ID #0x7f100001".
        final CharSequence res = super.getText(id);
        if (res == null) {
            throw new NotFoundException("String resource ID #0x"
                    + Integer.toHexString(id));
        }
        return res.toString();
    }
}
