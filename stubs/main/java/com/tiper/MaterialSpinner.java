/*
 * Stand-in for a fork of material-spinner (com.tiper:material-spinner, not served; used under its shrunk names,
 * with the fork's setCallback): a field showing the selected item; a tap lists the adapter's items and the one
 * tapped becomes the selection. The callback turns an item into the text shown (toString() without one); the
 * listener i hears a(spinner, view, position, id) on a selection and a(spinner) when nothing is selected.
 */
package com.tiper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

public class MaterialSpinner extends TextView {

    private ListAdapter adapter;
    private Callback callback;
    private i listener;
    private int selection = AdapterView.INVALID_POSITION;
    private final ListPopupWindow popup;

    public MaterialSpinner(Context context) {
        this(context, null);
    }

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        popup = new ListPopupWindow(context);
        popup.setAnchorView(this);
        popup.setModal(true);
        popup.setOnItemClickListener((parent, view, position, id) -> {
            setSelection(position);
            popup.dismiss();
        });
        setClickable(true);
        setOnClickListener(v -> {
            if (adapter != null && isEnabled()) {
                popup.show();
            }
        });
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        popup.setAdapter(adapter);
        setSelection(AdapterView.INVALID_POSITION);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
        setSelection(selection);
    }

    public void setOnItemSelectedListener(i listener) {
        this.listener = listener;
    }

    /** Selects the item at position (INVALID_POSITION clears the selection), shows it and tells the listener. */
    public void setSelection(int position) {
        selection = adapter != null && position >= 0 && position < adapter.getCount()
                ? position : AdapterView.INVALID_POSITION;
        Object item = getSelectedItem();
        setText(item == null ? "" : callback != null ? callback.a(item) : item.toString());
        if (listener != null) {
            if (item == null) {
                listener.a(this);
            } else {
                listener.a(this, this, selection, adapter.getItemId(selection));
            }
        }
    }

    public int getSelection() {
        return selection;
    }

    public Object getSelectedItem() {
        return selection == AdapterView.INVALID_POSITION ? null : adapter.getItem(selection);
    }

    /** Turns an item into the text shown for it. */
    public interface Callback {
        CharSequence a(Object item);
    }

    /** Selection listener. */
    public interface i {
        /** Nothing is selected. */
        void a(MaterialSpinner parent);

        /** The item at position was selected. */
        void a(MaterialSpinner parent, View view, int position, long id);
    }
}
