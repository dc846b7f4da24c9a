/*
 * A category row with a name label and a check icon whose visibility reflects a selected flag kept
 * by the view itself. Every constructor chains to the three-argument one, which inflates the
 * layout and starts the row unselected. setEnabled forwards the enabled state to both children.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.belrazo.mepsdk.R;

public class MXSupportCategoryItemView extends ConstraintLayout {

    /**
     * Holds the selection state that isSelected reports, separate from View's built-in selected
     * state.
     */
    private  boolean selected = false;
    private TextView nameView;
    private ImageView selectedIconView;

    public MXSupportCategoryItemView(Context context) {
        this(context, null);
    }

    public MXSupportCategoryItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXSupportCategoryItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyle){
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_support_category, this);
        this.nameView = (TextView)rootView.findViewById(R.id.tv_support_category_name);
        this.selectedIconView = (ImageView)rootView.findViewById(R.id.iv_support_category_selected_icon);
        // Called after the child views are found, because setSelected dereferences
        // selectedIconView.
        this.setSelected(false);
    }

    @Override
    public boolean isSelected() {
        return this.selected;
    }

    public void setCategoryName(String categoryName){
        this.nameView.setText(categoryName);
    }

    @Override
    public void setEnabled(boolean enabled){
        super.setEnabled(enabled);
        this.nameView.setEnabled(enabled);
        this.selectedIconView.setEnabled(enabled);
    }

    /**
     * super.setSelected is not called, so only this field and the icon change. INVISIBLE rather
     * than GONE keeps the icon's space in the layout when selection toggles.
     */
    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        this.selectedIconView.setVisibility(selected ? VISIBLE : INVISIBLE);
    }

}
