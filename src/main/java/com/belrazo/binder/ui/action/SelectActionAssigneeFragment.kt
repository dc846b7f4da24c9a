/*
 * Acts as the assignee-picking step in the new-action flow, built on the shared members chooser.
 * Disabled members are stripped before the list is shown, and each list click re-colors and
 * re-enables the Next menu item according to isCodeChange. Pressing Next copies the selected users
 * into the shared ActionViewModel, calls generateSteps, and pushes ActionPreviewFragment onto the
 * back stack under a fixed tag. The view model is not in the arguments bundle, so newInstance must
 * set it. onViewCreated hands it to any preview fragment already present.
 */
package com.belrazo.binder.ui.action

import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.Fragment
import com.belrazo.binder.model.entity.BinderMember
import com.belrazo.binder.model.entity.BinderObject
import com.belrazo.binder.ui.app.ApplicationDelegate
import com.belrazo.binder.ui.branding.OrgBranding
import com.belrazo.binder.ui.vo.BinderObjectVO
import com.belrazo.mepsdk.R
import com.belrazo.mepsdk.chooser.selectmembers.SelectMembersFragment
import org.parceler.Parcels

class SelectActionAssigneeFragment : SelectMembersFragment() {

    /**
     * A lateinit property set only by newInstance, so a fragment built any other way throws on
     * first access.
     */
    lateinit var viewModel: ActionViewModel
    /**
     * Id given to the Next item in onCreateOptionsMenu and matched in onOptionsItemSelected.
     */
    private val nextMenuItemId = 100
    /**
     * Null until the options menu is created, and updateNextMenu skips the item while it is null.
     */
    private var nextMenuItem: MenuItem? = null

    override fun getChoiceMode(): Int {
        return 1
    }

    override fun setListItems(members: MutableList<BinderMember>) {
        // remove disabled member
        val iterator = members.iterator()
        // Removing through the iterator edits the caller's list in place, so disabled members are
        // dropped from that list too, not only from what super shows.
        while (iterator.hasNext()) {
            val member = iterator.next()
            if (member.isDisabled) {
                iterator.remove()
            }
        }
        super.setListItems(members)
    }

    private fun performNext() {
        Log.d(TAG, "performNext: ")
        // pass the calculated data to next step
        viewModel.assigneeList.clear()
        viewModel.assigneeList.addAll(mSelectUsers)
        // Called only after the assignee list is refilled, so it sees the current selection.
        viewModel.generateSteps()
        val fm = fragmentManager
        if (fm != null) {
            // Added with a back stack entry, so Back returns to this step and the host activity's
            // back stack listener resets the toolbar.
            val fragment = ActionPreviewFragment.newInstance(viewModel)
            fm.beginTransaction()
                .add(R.id.fragment_container, fragment, "action_preview_fragment")
                .addToBackStack(null)
                .commit()
        }
    }

    private fun updateNextMenu(enable: Boolean) {
        Log.d(TAG, "updateNextMenu: enabled=$enable")
        val title = ApplicationDelegate.getString(R.string.Next)
        val spString = SpannableString(title)
        // The span covers the whole title, using the brand color when enabled and the
        // disabled-card color otherwise.
        spString.setSpan(
            ForegroundColorSpan(
                if (enable)
                    OrgBranding.getInstance().brandingColor
                else
                    ApplicationDelegate.getColor(R.color.card_text_disable_color)
            ), 0, spString.length, 0
        )
        if (nextMenuItem != null) {
            nextMenuItem!!.isEnabled = enable
            nextMenuItem!!.title = spString
        }
    }

    override fun showMyself(): Boolean {
        return true
    }

    override fun showProgress() {}

    override fun hideProgress() {}

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing before super leaves only the items super and this method add.
        menu.clear()
        super.onCreateOptionsMenu(menu, inflater)
        mActionIv.visibility = View.GONE
        val mNextItem = menu.add(0, nextMenuItemId, 0, R.string.Next)
        nextMenuItem = mNextItem
        if (mNextItem != null) {
            mNextItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        // The initial state follows isCodeChange, and onListItemClick re-checks it after each
        // selection.
        updateNextMenu(isCodeChange)
    }

    override fun onListItemClick(user: BinderMember?) {
        Log.d(TAG, "onListItemClick: ")
        super.onListItemClick(user)
        updateNextMenu(isCodeChange)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == nextMenuItemId) {
            // Next is handled here but still passed to super, whose result is returned.
            performNext()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun showToolbar(): Boolean {
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Enabled before super.onViewCreated so this fragment's onCreateOptionsMenu is called.
        super.setHasOptionsMenu(true)
        super.onViewCreated(view, savedInstanceState)
        val fm = fragmentManager
        if (fm != null) {
            // Uses the same tag as performNext, so a preview fragment already in the manager is
            // pointed at this view model.
            val fragment = fm.findFragmentByTag("action_preview_fragment") as? ActionPreviewFragment
            fragment?.let {
                fragment.viewModel = viewModel
            }
        }
    }

    companion object {

        /**
         * Create the assignee selection step Fragment.
         *
         * @param binderFrom [BinderObject] object as src binder of the action.
         * @param viewModel  the view model shared with the other steps.
         * @return New instance of SelectActionAssigneeFragment
         */
        @JvmStatic
        fun <T : ActionViewModel> newInstance(binderFrom: BinderObject, viewModel: T): Fragment {
            val f = SelectActionAssigneeFragment()
            // Kept as a plain field rather than in the arguments.
            f.viewModel = viewModel
            val args = Bundle()
            val binderFromVO = BinderObjectVO()
            binderFromVO.copyFrom(binderFrom)
            // The source binder travels as a Parceler-wrapped BinderObjectVO copy under the key
            // "BinderObjectVO".
            args.putParcelable("BinderObjectVO", Parcels.wrap(binderFromVO))
            f.arguments = args
            return f
        }
    }
}
