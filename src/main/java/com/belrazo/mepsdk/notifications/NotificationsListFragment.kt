/*
 * Shows the user's notifications in a list with an empty-state view and a "Dismiss All" menu item,
 * acting as the view half of a presenter pair. onCreate builds and initializes the presenter,
 * onViewCreated sets up toolbar, list and adapter and then attaches itself, after which the
 * presenter pushes list changes back through the set/add/delete/update methods. Taps on rows come
 * in through the adapter listener and become presenter loads, chat or profile launches, or a "no
 * longer exists" dialog. A guide-message flag kept in SPUtils is shared with the adapter: it
 * lowers the counted total, is carried through saved state and is cleared on destroy once the list
 * had content.
 */
package com.belrazo.mepsdk.notifications

import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belrazo.binder.model.entity.BinderTodo
import com.belrazo.binder.model.entity.BinderTransaction
import com.belrazo.binder.model.entity.EntityBase
import com.belrazo.binder.model.entity.SignatureFile
import com.belrazo.binder.model.entity.UserBinder
import com.belrazo.binder.model.entity.UserNotification
import com.belrazo.binder.model.entity.UserRelation
import com.belrazo.binder.model.entity.UserTeam
import com.belrazo.binder.ui.app.ApplicationDelegate
import com.belrazo.binder.ui.base.MvpFragment
import com.belrazo.binder.ui.branding.OrgBranding
import com.belrazo.binder.ui.common.BrandingAlertDialog
import com.belrazo.binder.ui.util.AndroidUtils
import com.belrazo.binder.ui.util.SPUtils
import com.belrazo.mepsdk.MEPClient
import com.belrazo.mepsdk.R
import com.belrazo.mepsdk.contact.TeamProfileDetailsActivity
import com.belrazo.mepsdk.profile.ProfileDetailsActivity

class NotificationsListFragment : MvpFragment<NotificationsContract.Presenter>(), NotificationsContract.View, NotificationsAdapter.OnItemActionListener{
    /**
     * Bundle key written by onSaveInstanceState and read back in onCreate.
     */
    private val statusChangedKey = "is_status_changed"
    lateinit var mToolbar: Toolbar
    lateinit var mEmpty: ConstraintLayout
    lateinit var mRecyclerView: RecyclerView
    lateinit var mAdapter: NotificationsAdapter
    private var dismissAllMenuItem: MenuItem? = null
    /**
     * Read from the bundle in onCreate; onSaveInstanceState always stores true, so after a restore
     * onDestroyView skips updateAccessTime.
     */
    var mIsStateChanged: Boolean = false

    val IS_STATUS_CHANGED : String
        get() = statusChangedKey

    /**
     * The guide flag is copied back into SPUtils before anything reads it, defaulting to true when
     * the bundle lacks it, so getNotificationCount sees the restored value.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            SPUtils.put(context, NotificationsAdapter.ShowGuideMessage.IS_SHOW_GUIDE_MESSAGE, savedInstanceState.getBoolean(NotificationsAdapter.ShowGuideMessage.IS_SHOW_GUIDE_MESSAGE, true))
            mIsStateChanged = savedInstanceState.getBoolean(statusChangedKey, false)
        }
        // Without this the system never calls onCreateOptionsMenu and the Dismiss All item never
        // exists.
        setHasOptionsMenu(true)
        // The presenter must exist here because onViewCreated calls onViewCreate on it.
        mPresenter = NotificationsPresenter()
        mPresenter.initialize(null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.notifications_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mToolbar = view.findViewById(R.id.toolbar)
        initToolbar()

        mEmpty = view.findViewById(R.id.action_item_empty)

        mRecyclerView = view.findViewById(R.id.notifications_recyclerview)
        mRecyclerView.layoutManager = LinearLayoutManager(context)

        // Views and adapter are assigned before the presenter is attached, since the
        // set/add/delete callbacks touch mAdapter, mRecyclerView and mEmpty, which are lateinit.
        mAdapter = NotificationsAdapter(context);
        mAdapter.mListener = this
        mRecyclerView.adapter = mAdapter

        mPresenter.onViewCreate(this)
    }

    private fun initToolbar() {
        // The host activity must be an AppCompatActivity for the cast and the support action bar
        // to work.
        activity?.let {
            (it as AppCompatActivity).setSupportActionBar(mToolbar)
            (it as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
    }

    /**
     * Does nothing until onCreateOptionsMenu has stored the item; the span colors the whole title
     * with the branding color when enabled, otherwise with a grey chosen by dark mode on Android Q
     * and later.
     */
    private fun updateDismissAllItem(enable: Boolean) {
        dismissAllMenuItem?.let {
            val dismissAll = SpannableString(ApplicationDelegate.getString(R.string.Dismiss_All))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && AndroidUtils.isDarkMode(context)) {
                dismissAll.setSpan(ForegroundColorSpan(if(enable) OrgBranding.getInstance().brandingColor else ApplicationDelegate.getColor(R.color.mxCommon3_40)), 0, dismissAll.length, 0)
            } else {
                dismissAll.setSpan(ForegroundColorSpan(if(enable) OrgBranding.getInstance().brandingColor else ApplicationDelegate.getColor(R.color.card_text_disable_color)), 0, dismissAll.length, 0)
            }
            it.isEnabled = enable
            it.title = dismissAll
        }
    }

    // Leaves out the guide message entry while it is shown
    private fun getNotificationCount(): Int {
        // With the flag set, an adapter holding only the guide row gives 1 - 1 = 0, and an empty
        // adapter gives -1, which callers treat as empty.
        var count = mAdapter.itemCount
        val showGuide = SPUtils.get(context, NotificationsAdapter.ShowGuideMessage.IS_SHOW_GUIDE_MESSAGE, true) as Boolean
        if (showGuide) {
            count--
        }
        return count
    }

    /**
     * Asks for confirmation first; Cancel has no listener and just closes the dialog.
     */
    private fun showDismissAllDialog() {
        context?.let { context ->
            BrandingAlertDialog.Builder(context)
                    .setTitle(R.string.Dismiss_all_notifications)
                    .setMessage(R.string.You_cannot_undo_this_action)
                    .setNegativeButton(R.string.Cancel, null)
                    .setPositiveButton(R.string.Dismiss_All) { _, _ ->
                        mPresenter.dismissAll()
                    }.show()
        }
    }

    /**
     * Every list change that can alter the row count is followed by updateEmptyState.
     */
    override fun setUserNotifications(userNotifications: List<UserNotification>) {
        mAdapter.setUserNotifications(userNotifications)
        updateEmptyState()
    }

    override fun addUserNotifications(userNotifications: List<UserNotification>) {
        mAdapter.addUserNotifications(userNotifications)
        updateEmptyState()
    }

    override fun deleteUserNotifications(userNotifications: List<UserNotification>) {
        mAdapter.deleteUserNotifications(userNotifications)
        updateEmptyState()
    }

    /**
     * The list argument is not handed on; the adapter is only told to refresh, and the empty state
     * is left as it is.
     */
    override fun updateUserNotifications(userNotifications: List<UserNotification>) {
        mAdapter.updateUserNotifications()
    }

    override fun showNotExistDialog(userNotification: UserNotification) {
        showNoLongerExistsDialog(userNotification)
    }

    override fun showCommonErrorDialog(baseObject: EntityBase, userNotification: UserNotification, isNetWorkError: Boolean) {
        // Retry repeats loadBinder with the same object and notification that failed.
        showErrorDialog(DialogInterface.OnClickListener { dialog, which -> mPresenter.loadBinder(baseObject, userNotification) }, isNetWorkError)
    }

    override fun dismissError(
        userNotification: UserNotification,
        isNetWorkError: Boolean
    ) {
        // Retry repeats the single dismiss for this notification.
        showErrorDialog(DialogInterface.OnClickListener { dialog, which -> mPresenter.dismiss(userNotification) }, isNetWorkError)
    }

    override fun dismissAllError(isNetWorkError: Boolean) {
        showErrorDialog(DialogInterface.OnClickListener { dialog, which -> mPresenter.dismissAll() }, isNetWorkError)
    }

    override fun dismiss(userNotification: UserNotification) {
        mPresenter.dismiss(userNotification)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home closes the host activity; the Dismiss All item opens the confirmation and then
        // still returns whatever super reports.
        when(item!!.itemId) {
            android.R.id.home -> {
                activity?.finish()
                return true
            }

            R.id.menu_content_library_esign_next -> {
                showDismissAllDialog()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The Dismiss All item is the one with id menu_content_library_esign_next in
        // menu_content_library_sent.
        inflater?.inflate(R.menu.menu_content_library_sent, menu)
        dismissAllMenuItem = menu!!.findItem(R.id.menu_content_library_esign_next)
        // Sets the starting state from the current count, since list data may arrive before or
        // after the menu exists.
        updateDismissAllItem(getNotificationCount() > 0)
        super.onCreateOptionsMenu(menu, inflater)
    }


    override fun onDestroy() {
        super.onDestroy()
        // If rows were showing when the fragment is destroyed, the guide flag is stored as false
        // so the guide row is counted out of later totals.
        if(mEmpty.visibility != View.VISIBLE){
            SPUtils.put(context, NotificationsAdapter.ShowGuideMessage.IS_SHOW_GUIDE_MESSAGE, false);
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The presenter's access time is only updated when this fragment was not restored from
        // saved state.
        if (!mIsStateChanged) {
            mPresenter.updateAccessTime()
        }
    }

    private fun updateEmptyState() {
        // Uses <= 0 because the count can be -1 when the guide flag is set and the adapter is
        // empty; the list and empty view swap visibility and the menu item follows.
        if (getNotificationCount() <= 0) {
            mRecyclerView.visibility = View.GONE
            mEmpty.visibility = View.VISIBLE
            updateDismissAllItem(false);
        } else {
            mRecyclerView.visibility = View.VISIBLE
            mEmpty.visibility = View.GONE
            updateDismissAllItem(true);
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the current guide flag so onCreate can put it back into SPUtils after recreation.
        outState.putBoolean(
            NotificationsAdapter.ShowGuideMessage.IS_SHOW_GUIDE_MESSAGE,
            SPUtils.get(context, NotificationsAdapter.ShowGuideMessage.IS_SHOW_GUIDE_MESSAGE, true) as Boolean
        )
        outState.putBoolean(statusChangedKey, true)
    }


    /**
     * The dialog cannot be cancelled, so its single button, which dismisses the notification
     * through the presenter, is the only way out.
     */
    private fun showNoLongerExistsDialog(notification: UserNotification) {
        context?.let { context ->
            BrandingAlertDialog.Builder(context)
                .setTitle(R.string.No_longer_exists)
                .setMessage(R.string.This_content_may_have_been_deleted_or_otherwise_removed)
                .setCancelable(false)
                .setNegativeButton(R.string.Dismiss) { _, _ ->
                    mPresenter.dismiss(notification)
                }.show()
        }
    }

    private fun showErrorDialog(listener : DialogInterface.OnClickListener, network : Boolean) {
        val title: String
        val message: String
        // The network flag only picks the title and message; both variants offer Retry, which runs
        // the given listener, and Dismiss, which just closes.
        if (network) {
            title = ApplicationDelegate.getString(R.string.No_Internet_Connection)
            message = ApplicationDelegate.getString(R.string.Please_try_again_once_you_have_a_network_connection)
        } else {
            title = ApplicationDelegate.getString(R.string.Something_went_wrong)
            message = ApplicationDelegate.getString(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue)
        }
        // Needs the fragment to be attached; with no context the !! throws.
        context?.let { BrandingAlertDialog.Builder(it) }!!
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(R.string.Dismiss, null)
                .setPositiveButton(R.string.Retry, listener).show()
    }

    override fun onSignatureItemClick(
        signature: SignatureFile,
        userNotification: UserNotification
    ) {
        mPresenter.loadBinder(signature, userNotification)
    }

    override fun onTeamItemClick(teamId: String, userNotification: UserNotification) {
        // A team id the presenter cannot resolve gets the "no longer exists" dialog instead of the
        // team profile.
        val team: UserTeam? = mPresenter.findTeam(teamId)
        if (team == null) {
            showNoLongerExistsDialog(userNotification)
            return
        }
        startActivity(TeamProfileDetailsActivity.getStartIntent(activity, team))
    }

    override fun onTodoItemClick(
        todo: BinderTodo,
        userNotification: UserNotification
    ) {
        mPresenter.loadBinder(todo, userNotification)
    }

    override fun onUserRelationItemClick(
        relation: UserRelation,
        userNotification: UserNotification
    ) {
        val userId = relation.userId
        // The relation is first checked by user id; if it is gone the notification is treated as
        // stale.
        val userRelationQ = mPresenter.findRelation(userId)
        if (userRelationQ == null) {
            showNoLongerExistsDialog(userNotification)
            return
        }
        // An existing binder for the relation opens its chat through MEPClient; without one the
        // user's profile screen is opened instead.
        val binder: UserBinder? = mPresenter.findRelationBinder(relation)
        if (binder != null) {
            MEPClient.openChat(binder.binderId, 0, null).also {
                return
            }
        } else {
            startActivity(ProfileDetailsActivity.getStartIntent(requireActivity(), relation))
        }
    }

    override fun onTransactionItemClick(
        transaction: BinderTransaction,
        userNotification: UserNotification
    ) {
        mPresenter.loadBinder(transaction, userNotification)
    }
}
