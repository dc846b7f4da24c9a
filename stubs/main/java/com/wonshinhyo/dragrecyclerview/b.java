/*
 * Stand-in for a vendored dragrecyclerview's view holder (com.wonshinhyo:dragrecyclerview, not served; used under
 * its shrunk name). The vendored copy was built on the project's own multi-selection holder, so it is that holder:
 * mMultiSelector, setActivated/isActivated come from com.belrazo.binder.ui.files.SwappingHolder.
 */
package com.wonshinhyo.dragrecyclerview;

import android.view.View;

import com.belrazo.binder.ui.files.MultiSelector;
import com.belrazo.binder.ui.files.SwappingHolder;

public abstract class b extends SwappingHolder {

    public b(View itemView, MultiSelector multiSelector) {
        super(itemView, multiSelector);
    }
}
