/*
 * Renders one row of an actions filter list. The row has a title, an optional divider, and either
 * a checkbox or a check icon that reflects an ActionFilterEntity's checked state. initData must
 * run before any other public method, since it sets the lateinit entity that getType, isChecked
 * and both refreshData overloads read. The refreshData overloads write the new state back into
 * that same entity object, so the caller's entity and the row stay in step.
 */
package com.belrazo.mepsdk.actions

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView

import com.belrazo.binder.ui.branding.widget.BrandingImageView
import com.belrazo.binder.ui.branding.widget.BrandingMaterialCheckBox
import com.belrazo.mepsdk.R

class ActionsFilterItemLayout : FrameLayout {
    private lateinit var rootView: View
    private lateinit var title: AppCompatTextView
    private lateinit var icon: BrandingImageView
    private lateinit var divider: View
    private lateinit var checkBox: BrandingMaterialCheckBox
    private lateinit var filterEntity: ActionFilterEntity

    /**
     * Delegates down to the three-argument constructor, which inflates the layout first, so
     * rootView is already set when bindViews runs again here.
     */
    constructor(context: Context) : this(context, null) {
        bindViews()
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {
        bindViews()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        // With attachToRoot true, inflate returns this FrameLayout itself, so the lookups in
        // bindViews search the inflated children.
        rootView = LayoutInflater.from(context).inflate(R.layout.overview_actions_filter_item, this, true)
        bindViews()
    }

    private fun bindViews() {
        title = rootView.findViewById(R.id.title)
        icon = rootView.findViewById(R.id.icon)
        divider = rootView.findViewById(R.id.divider)
        checkBox = rootView.findViewById(R.id.checkbox)
    }

    fun getType() = filterEntity.type

    fun initData(filterEntity: ActionFilterEntity, showDivider: Boolean = true) {
        this.filterEntity = filterEntity
        this.title.text = this.filterEntity.title
        divider.visibility = if (showDivider) View.VISIBLE else View.GONE
        // Checkbox rows show the state on the checkbox; other rows show it by showing or hiding
        // the icon.
        if (this.filterEntity.isCheckBox) {
            checkBox.visibility = View.VISIBLE
            checkBox.setChecked(this.filterEntity.isChecked)
        } else {
            if (this.filterEntity.isChecked) {
                icon.visibility = View.VISIBLE
            } else {
                icon.visibility = View.GONE
            }
        }
    }

    fun isChecked() = filterEntity.isChecked

    fun refreshData() {
        // Toggles the stored state: an unchecked entity becomes checked and, on a non-checkbox
        // row, the icon turns visible.
        this.filterEntity.isChecked = !this.filterEntity.isChecked
        if (this.filterEntity.isCheckBox) {
            checkBox.visibility = View.VISIBLE
            checkBox.setChecked(this.filterEntity.isChecked)
        } else {
            if (this.filterEntity.isChecked) {
                icon.visibility = View.VISIBLE
            } else {
                icon.visibility = View.GONE
            }
        }
    }

    fun refreshData(isChecked: Boolean) {
        this.filterEntity.isChecked = isChecked
        if (this.filterEntity.isCheckBox) {
            checkBox.visibility = View.VISIBLE
            checkBox.setChecked(this.filterEntity.isChecked)
        } else {
            if (this.filterEntity.isChecked) {
                icon.visibility = View.VISIBLE
            } else {
                icon.visibility = View.GONE
            }
        }
    }

}
