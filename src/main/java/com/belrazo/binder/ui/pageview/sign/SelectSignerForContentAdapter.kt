/*
 * Lists signees as rows, each with a cycling color swatch, the role's first name, a subtitle for
 * the member picked for that role, an order number and an enable switch. Data enters through
 * setSignees and setSelectMember, and the switch flips BinderSignee.isDisabled directly. Every
 * change redraws all rows, so the numbers of enabled rows are recounted. selectSigners then
 * collects the picked members in list order. mActionListener must be assigned before any subtitle
 * tap or switch press.
 */
package com.belrazo.binder.ui.pageview.sign

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.belrazo.binder.model.entity.BinderMember
import com.belrazo.binder.model.entity.BinderObject
import com.belrazo.binder.model.entity.BinderSignee
import com.belrazo.binder.model.entity.UserObject
import com.belrazo.binder.ui.app.ApplicationDelegate
import com.belrazo.binder.ui.branding.OrgBranding
import com.belrazo.binder.ui.branding.widget.BrandingMaterialSwitch
import com.belrazo.binder.ui.common.BrandingAlertDialog
import com.belrazo.binder.ui.util.UserNameUtil
import com.belrazo.mepsdk.R

/**
 * Adapter for the signer list. This list keeps the previously selected signers.
 */
class SelectSignerForContentAdapter : RecyclerView.Adapter<SelectSignerForContentAdapter.ViewHolder>() {

    lateinit var mDstBinder: BinderObject

    /**
     * Row order comes from this list and sets each row's color and number. setSignees appends to
     * it rather than replacing it.
     */
    val mSignees: MutableList<BinderSignee> by lazy { ArrayList<BinderSignee>() }

    /**
     * Color strings are picked by position modulo the array size. With five entries, position 5
     * reuses entry 0.
     */
    private val colors =
        ApplicationDelegate.getContext().resources.getStringArray(R.array.signer_color)

    /**
     * Reset to 0 on every data change, then overwritten by each enabled row as it binds, so it
     * holds the number of the last enabled row drawn.
     */
    var mOrderNumber: Int = 0

    var mIsOrder: Boolean = true

    /**
     * Signees with no picked member are skipped, so this list can be shorter than mSignees. It
     * keeps mSignees order.
     */
    val selectSigners: List<UserObject>
        get() {
            val signers = ArrayList<UserObject>()
            for (signee in mSignees) {
                signee.tempActor?.let { signers.add(it) }
            }
            return signers
        }

    /**
     * Reading this before assignment throws UninitializedPropertyAccessException, which happens on
     * the first enabled subtitle tap or switch press.
     */
    lateinit var mActionListener: OnActionListener

    override fun getItemCount(): Int {
        return mSignees.size
    }

    /**
     * No redraw happens here; number visibility changes on the next bind.
     */
    fun setOrdered(ordered: Boolean) {
        mIsOrder = ordered
    }

    /**
     * Calling this twice with the same list duplicates every row.
     */
    fun setSignees(signees: List<BinderSignee>) {
        mSignees.addAll(signees)
        mOrderNumber = 0
        notifyDataSetChanged()
    }

    /**
     * Only the first signee with a matching id gets the member. With no match the data is
     * unchanged but the list still redraws.
     */
    fun setSelectMember(id: String, member: BinderMember) {
        mOrderNumber = 0
        for (signee in mSignees) {
            if (signee.id == id) {
                signee.tempActor = member
                break
            }
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val v = layoutInflater.inflate(R.layout.select_signer_content_library_item, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val signee = mSignees[position]
        // The swatch background must be a GradientDrawable or this cast throws; it is recolored in
        // place.
        val colorDrawable = viewHolder.mColor.background as GradientDrawable
        colorDrawable.setColor(Color.parseColor(colors[position % colors.size]))
        viewHolder.mColor.background = colorDrawable
        // A role with no actor shows an empty title.
        viewHolder.mTitle.text = if (signee.actor != null) signee.actor.firstName else ""
        // Disabled rows ignore any picked member and show the disabled label with no icon.
        if (signee.isDisabled) {
            viewHolder.mSubtitle.text = ApplicationDelegate.getString(R.string.Role_Disabled)
            viewHolder.mSubtitle.setTextAppearance(
                viewHolder.mSubtitle.context, R.style.Body2_Regular
            )
            viewHolder.mSubtitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        } else {
            // A picked member shows its display name, plus a leading badge when it is an external
            // user; otherwise the row prompts for a selection.
            signee.tempActor?.let {
                viewHolder.mSubtitle.setTextAppearance(
                    viewHolder.mSubtitle.context, R.style.Subtitle2_Medium
                )
                viewHolder.mSubtitle.text = UserNameUtil.getDisplayName(it)
                val externalIcon = if (it.isExternalUser) {
                    ApplicationDelegate.getDrawable(R.drawable.ic_external_badge)
                } else {
                    null
                }
                viewHolder.mSubtitle.setCompoundDrawablesWithIntrinsicBounds(
                    externalIcon, null, null, null
                )
            } ?: kotlin.run {
                viewHolder.mSubtitle.setTextAppearance(
                    viewHolder.mSubtitle.context, R.style.Body2_Regular
                )
                viewHolder.mSubtitle.text = ApplicationDelegate.getString(R.string.Select_x)
                viewHolder.mSubtitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            }
        }
        val textSubtitleBgDrawable = viewHolder.mSubtitle.background as GradientDrawable
        // 0x1A is 26 of 255, so the pill behind the subtitle is a faint tint of whichever color is
        // set below.
        textSubtitleBgDrawable.alpha = 0x1A
        // Disabled rows show a bullet, and tapping them opens an explanation dialog instead of
        // calling the listener.
        if (signee.isDisabled) {
            viewHolder.mNumber.text = "•"
            viewHolder.mNumber.setTextColor(
                ApplicationDelegate.getColor(R.color.mxCommon4_12)
            )
            viewHolder.mSubtitle.setTextColor(
                ApplicationDelegate.getColor(R.color.mxCommon3_30)
            )
            textSubtitleBgDrawable.setColor(
                ApplicationDelegate.getColor(R.color.mxCommon3_30)
            )
            viewHolder.mSubtitle.setOnClickListener {
                showDisabledRoleDialog(viewHolder.mSubtitle)
            }
        } else {
            // Numbers count enabled rows up to this position. For enabled, disabled, enabled rows
            // the labels read 1, •, 2.
            mOrderNumber = mSignees.subList(0, position + 1).count { !it.isDisabled }
            viewHolder.mNumber.text = mOrderNumber.toString()
            viewHolder.mNumber.setTextColor(
                ApplicationDelegate.getColor(R.color.color_black)
            )
            viewHolder.mSubtitle.setTextColor(
                OrgBranding.getInstance().brandingColor
            )
            textSubtitleBgDrawable.setColor(
                OrgBranding.getInstance().brandingColor
            )
            // Enabled rows hand their signee to the listener, which can later report the chosen
            // member through setSelectMember.
            viewHolder.mSubtitle.setOnClickListener {
                mActionListener.onAction(signee)
            }
        }
        if (mIsOrder) {
            viewHolder.mNumber.visibility = View.VISIBLE
        } else {
            viewHolder.mNumber.visibility = View.GONE
        }
        viewHolder.mSubtitle.background = textSubtitleBgDrawable
        // Signer switch
        viewHolder.mSwitch.isChecked = !signee.isDisabled
        // On a recycled row, setting isChecked above fires the listener left from the row's
        // previous bind. The isPressed check keeps that programmatic change, and this one, from
        // counting as a user toggle.
        viewHolder.mSwitch.setOnCheckedChangeListener { view, isChecked ->
            if (view.isPressed) {
                // State is updated before the listener is told, so the listener already sees the
                // new isDisabled value and cleared member.
                updateSignerState(signee, isChecked)
                mActionListener.enableSigner(isChecked)
            }
        }

        // Hide the divider for the last item
        if (position == itemCount - 1) {
            viewHolder.mDivider.visibility = View.GONE
        } else {
            viewHolder.mDivider.visibility = View.VISIBLE
        }
    }

    /**
     * Disabling drops the picked member, so selectSigners omits it, and re-enabling leaves the
     * role unassigned. The full redraw is needed because the numbers of later rows shift.
     */
    private fun updateSignerState(signer: BinderSignee, isChecked: Boolean) {
        signer.isDisabled = !isChecked
        if (!isChecked) {
            signer.tempActor = null
        }
        mOrderNumber = 0
        notifyDataSetChanged()
    }

    private fun showDisabledRoleDialog(view: View) {
        val context = view.context
        BrandingAlertDialog.Builder(context!!).apply {
            setTitle(ApplicationDelegate.getString(R.string.Role_disabled))
            setMessage(ApplicationDelegate.getString(R.string.This_role_and_any_assigned_fields_will_be_hidden))
            setNegativeButton(R.string.Dismiss, null)
        }.show()
    }

    /**
     * Row views are looked up once per inflated layout and reused across binds.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mNumber: AppCompatTextView =
            itemView.findViewById(R.id.select_signer_order_number)
        val mTitle: AppCompatTextView =
            itemView.findViewById(R.id.select_signer_title)
        val mSubtitle: AppCompatTextView =
            itemView.findViewById(R.id.select_signer_subtitle)
        var mColor: View = itemView.findViewById(R.id.select_signer_color)
        var mSwitch: BrandingMaterialSwitch = itemView.findViewById(R.id.select_signer_switch)
        var mDivider: View = itemView.findViewById(R.id.divider)
    }

    /**
     * onAction fires on an enabled row's subtitle tap. enableSigner fires only after a
     * user-pressed switch change.
     */
    interface OnActionListener {
        fun onAction(signer: BinderSignee)
        fun enableSigner(enabled: Boolean)
    }
}
