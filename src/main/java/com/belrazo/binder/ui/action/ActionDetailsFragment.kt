/*
 * Shows an action transaction's details on top of TransactionV3DetailsFragment, with its own
 * toolbar and options menu. onViewCreated installs the toolbar as the support action bar and
 * titles it with the creator's name and the creation time. onCreateOptionsMenu adds Change Due
 * Date and Delete only for the creator of an open transaction. Delete goes through a confirmation
 * dialog whose positive click calls mPresenter.deleteTransaction, and the due-date picker ends in
 * mPresenter.setTransactionExpirationDate. After notifyTransactionUpdated the menu is rebuilt, so
 * it follows the transaction's new state.
 */
package com.belrazo.binder.ui.action

import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.belrazo.binder.model.entity.BinderTransaction
import com.belrazo.binder.model.entity.EntityBase
import com.belrazo.binder.ui.app.ApplicationDelegate
import com.belrazo.binder.ui.branding.OrgBranding
import com.belrazo.binder.ui.common.AlertDialogFragment
import com.belrazo.binder.ui.common.Navigator
import com.belrazo.binder.ui.flow.transaction.detail.TransactionV3DetailsFragment
import com.belrazo.binder.ui.flow.transaction.detail.TransactionV3ViewHolder
import com.belrazo.binder.ui.util.BinderFeedUtil
import com.belrazo.binder.ui.util.DateFormatNewUtil
import com.belrazo.binder.ui.util.UserNameUtil
import com.belrazo.mepsdk.R
import com.belrazo.mepsdk.widget.mxdatepicker.MXDatePickerDialog
import java.util.Calendar
import java.util.Locale

class ActionDetailsFragment : TransactionV3DetailsFragment() {
    companion object {
        const val TAG = "ActionDetailsFragment"
        const val TAG_DELETE_TRANSACTION = "delete_transaction_dlg"
    }

    /**
     * Left empty because onViewCreated sets up mToolbar itself.
     */
    override fun initToolbar() {
        // do nothing
    }

    override fun updateHeaderView() {
    }

    private fun showDeleteDialog() {
        var title = ApplicationDelegate.getString(R.string.Confirm)
        // The dialog title depends on the transaction type: 10, 20 and 30 each get their own
        // delete title, and any other type keeps the generic Confirm title.
        when (mBaseObject.type) {
            10 -> {
                title = ApplicationDelegate.getString(R.string.Delete_this_Approval)
            }
            20 ->{
                title = ApplicationDelegate.getString(R.string.Delete_Acknowledgement)
            }
            30 ->{
                title = ApplicationDelegate.getString(R.string.Delete_this_File_Request)
            }
        }
        val message = ApplicationDelegate.getString(R.string.It_will_also_delete_comments_and_attachments_associated_with_that)
        val builder = AlertDialogFragment.Builder(activity)
        builder.setTitle(title)
        builder.setMessage(message)
        // This fragment listens to both buttons, and onClickPositive tells this dialog apart from
        // others by its tag.
        builder.setPositiveButton(R.string.Delete, this)
        builder.setNegativeButton(R.string.Cancel, this)
        showDialog(builder.create(), TAG_DELETE_TRANSACTION)
    }

    override fun notifyTransactionUpdated() {
        super.notifyTransactionUpdated()
        // Forces onCreateOptionsMenu to run again, so the edit and delete items appear or
        // disappear to match the updated transaction.
        activity?.invalidateOptionsMenu()
    }

    override fun onClickPositive(dialog: AlertDialogFragment) {
        super.onClickPositive(dialog)
        if (TAG_DELETE_TRANSACTION == dialog.tag) {
            // The conditions are checked again because the transaction may have closed, or the
            // edit/delete time window may have passed, while the dialog was open. The cast
            // requires mBaseObject to be a BinderTransaction.
            if (mBaseObject != null && !(mBaseObject as BinderTransaction).isClosed && BinderFeedUtil.isEditOrDeleteTimeValid(mBaseObject.createdTime)) {
                mPresenter.deleteTransaction()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        val isFromOverview = isFromOverview()
        // Opened from the overview, the menu gets no items of its own.
        if (!isFromOverview) {
            val isOwner = mBaseObject.creator.isMyself
            val isClosed = mBaseObject.isClosed
            val isDeleteValid = BinderFeedUtil.isEditOrDeleteTimeValid(mBaseObject.createdTime)
            // Changing the due date needs the creator, an open transaction and canEdit(), but not
            // the delete time window.
            if (isOwner && !isClosed) {
                if (canEdit()) {
                    // Id 1027 is matched in onOptionsItemSelected to open the date picker.
                    menu!!.add(0, 1027, 1, R.string.Change_Due_Date)
                }
            }
            if (isOwner && !isClosed && isDeleteValid) {
                if (canEdit()) {
                    // Id 1028 is matched in onOptionsItemSelected to show the delete dialog; its
                    // title is recoloured by a red span over the whole text.
                    var item: MenuItem = menu!!.add(0, 1028, 4, R.string.Delete)
                    var s = SpannableString(item.title.toString())
                    s.setSpan(ForegroundColorSpan(resources.getColor(R.color.mxRed)), 0, s.length, 0)
                    item.title = s
                }
            }

        }
        // If nothing ended up in the menu, an open overflow menu is closed.
        if (menu != null) {
            if (menu.size() == 0) {
                activity?.closeOptionsMenu()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            1027 -> {
                // The closed state is checked again at click time, because the menu may be stale.
                if (!mBaseObject.isClosed) {
                    showExpiryDatePicker(mBaseObject.expiryDate)
                }
            }
            1028 -> {
                showDeleteDialog()
            }
        }

        // Even handled items are passed on to the superclass, and its result is returned.
        return super.onOptionsItemSelected(item)
    }

    override fun onTransactionAttachmentItemClick(finalFileOrPage: EntityBase) {
        // Opens the attachment viewer at the tapped file or page, within this binder and
        // transaction, and passes the overview flag along.
        Navigator.navigateToAttachmentsPageView(activity,
                mBinderObject,
                mBaseObject,
                finalFileOrPage,
                null,
                true,
                true,
                false,
                isFromOverview())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mToolbar = findViewById(R.id.toolbar_flow_detail) as Toolbar
        // canShowToolbar() decides whether the toolbar is visible at all.
        mToolbar.visibility = if (canShowToolbar()) View.VISIBLE else View.GONE
        mToolbar.setTitleTextAppearance(context, R.style.TextAppearance_Widget_AppCompat_Toolbar_Title)
        mToolbar.setNavigationOnClickListener { v -> onBackClick(v) }
        setHasOptionsMenu(true)
        if (activity != null) {
            (activity as AppCompatActivity).setSupportActionBar(mToolbar)
            val actionBar = (activity as AppCompatActivity).supportActionBar
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true)
                // The title is the creator's full name and the subtitle is the formatted creation
                // time.
                val m = mBaseObject!!.creator
                val timestamp = mBaseObject.createdTime
                val title = UserNameUtil.getMemberFullName(m)
                val subtitle = DateFormatNewUtil.formatTime(timestamp)
                actionBar.title = title
                actionBar.subtitle = subtitle
            }

            setHasOptionsMenu(true)
        }
    }

    override fun createHeaderViewHolder(): TransactionV3ViewHolder {
        // Inflated against mRecyclerView for its layout params but not attached, because the
        // RecyclerView adds header views itself.
        mRootView = LayoutInflater.from(activity).inflate(R.layout.layout_transaction_action_details, mRecyclerView, false)
        val holder = ActionDetailsViewHolder(context, mRootView, this, this, isFromOverview())
        mViewHolder = holder
        // The holder is stored in mViewHolder and also gets this fragment as its listener for
        // process events.
        holder.setIProcessListener(this)
        return mViewHolder as TransactionV3ViewHolder
    }

    private fun onBackClick(v: View) {
        if (activity != null) {
            activity!!.onBackPressed()
        }
    }

    private fun showExpiryDatePicker(expiryDate: Long) {
        val selectedDate = Calendar.getInstance()
        // The picker opens on the stored due date only if it is in the future; a past date or 0
        // opens it on today.
        if (expiryDate > selectedDate.timeInMillis) {
            selectedDate.timeInMillis = expiryDate
        }
        // The minimum date is today, so no past day can be chosen. The Clear button appears only
        // when a due date is already set (nonzero).
        val builder = MXDatePickerDialog.Builder(requireContext())
            .setSelectionMode(1)
            .setAccentColor(OrgBranding.getInstance().getBrandingColor())
            .setMXPositiveButton(getString(R.string.OK), null)
            .setMXNegativeButton(getString(R.string.Cancel), null)
            .setMXNeutralButton(if (expiryDate != 0L) getString(R.string.Clear).uppercase(Locale.getDefault()) else null, null)
            .setMXTitle(getString(R.string.Select_Date))
            .setMinDate(Calendar.getInstance())
            .setSelectedDate(selectedDate)
            .setOnMXDateSetListener { year, monthOfYear, dayOfMonth, isPositive ->
                onExpiryDateSet(
                    year,
                    monthOfYear,
                    dayOfMonth,
                    isPositive
                )
            }
        builder.show()
    }

    // A non-positive result clears the due date (stored as 0).
    private fun onExpiryDateSet(year: Int, monthOfYear: Int, dayOfMonth: Int, isPositive: Boolean) {
        var newExpiryDate: Long = 0
        if (isPositive) {
            val cal = Calendar.getInstance()
            // The stored time is one second past local midnight of the chosen day; the month is
            // zero-based, as Calendar expects.
            cal.set(year, monthOfYear, dayOfMonth, 0, 0, 1)
            newExpiryDate = cal.getTimeInMillis()
        }
        // The presenter receives either that timestamp or 0, the value that clears the date.
        mPresenter.setTransactionExpirationDate(newExpiryDate)
    }
}
