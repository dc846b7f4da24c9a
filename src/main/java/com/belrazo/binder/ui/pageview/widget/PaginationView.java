/*
 * Compound widget that inflates its own child layout into itself and offers a page label, plus a
 * group indicator and separator that show or hide together. Each of the four constructors calls
 * initViews after the superclass constructor, so the child references exist before any setter
 * runs. The setters skip quietly when the layout lacks a child id.
 */
package com.belrazo.binder.ui.pageview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.mepsdk.R;

public class PaginationView extends LinearLayout {
    private TextView pageText;
    private ImageView groupIndicator;
    private View separator;

    public PaginationView(Context context) {
        super(context);
        initViews();
    }

    public PaginationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PaginationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public PaginationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the returned root is this view itself, so the lookups below
        // search the inflated children directly.
        View root = inflater.inflate(R.layout.page_detail_pagination, this, true);

        pageText = root.findViewById(R.id.tv_page_text);
        groupIndicator = root.findViewById(R.id.iv_pages);
        separator = root.findViewById(R.id.separator);
    }

    public void setText(String text) {
        if (pageText != null) {
            pageText.setText(text);
        }
    }

    public void showGroupIndicator(boolean show) {
        if (groupIndicator != null) {
            // GONE rather than INVISIBLE, so the hidden indicator and separator take up no space
            // in the row.
            groupIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (separator != null) {
            separator.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
