/*
 * Plain FrameLayout base type that lets the table adapter recognise its own cells when a ListView
 * hands back a view for reuse.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Cell of a table built by ListViewLayout; subclasses hold the cell's content.
 */
public class UITableItemView extends FrameLayout {

    public UITableItemView(Context context) {
        super(context);
    }

    public UITableItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
