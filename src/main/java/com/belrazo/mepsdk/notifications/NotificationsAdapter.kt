package com.belrazo.mepsdk.notifications

import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belrazo.binder.model.entity.BinderTodo
import com.belrazo.binder.model.entity.BinderTransaction
import com.belrazo.binder.model.entity.SignatureFile
import com.belrazo.binder.model.entity.UserNotification
import com.belrazo.binder.model.entity.UserRelation
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl
import com.belrazo.binder.ui.util.AndroidUtils
import com.belrazo.binder.ui.util.DateFormatUtil
import com.belrazo.binder.ui.util.SPUtils
import com.belrazo.isdk.util.TextUtils
import com.belrazo.mepsdk.R
import com.belrazo.mepsdk.widget.MXCoverView
import com.belrazo.mepsdk.widget.MXCoverViewHelper

import java.util.Collections

class NotificationsAdapter(context: Context?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val TYPE_GUIDE_MESSAGE = 1
    val TYPE_NOTIFICATIONS_ITEMS = 2
    /**
     * Throws at construction if the context is null, even though the parameter type allows null.
     */
    val mContext: Context = context!!

    private var userNotifications: MutableList<UserNotification> = ArrayList()
    /**
     * Compared with each created time during binding, and unwrapped with !! there, so it must not
     * be set to null. The default 0 marks every notification with a non-negative created time as
     * unread.
     */
    var mAccessTime: Long? = 0
    private var comparator = Comparator { o1: UserNotification, o2: UserNotification ->
        compareByCreatedTime(
            o1,
            o2
        )
    }
    /**
     * Must be assigned before any row is clicked or dismissed, or the lateinit access throws.
     */
    lateinit var mListener: OnItemActionListener

    interface OnItemActionListener {
        fun onTodoItemClick(todo: BinderTodo, userNotification: UserNotification)
        fun onTransactionItemClick(
            transaction: BinderTransaction,
            userNotification: UserNotification
        )

        fun onSignatureItemClick(signature: SignatureFile, userNotification: UserNotification)
        fun onUserRelationItemClick(relation: UserRelation, userNotification: UserNotification)
        fun onTeamItemClick(teamId: String, userNotification: UserNotification)
        fun dismiss(userNotification: UserNotification)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mUnreadIndicator: ImageView = itemView.findViewById(R.id.unread_indicator)
        val mTypeIcon: MXCoverView = itemView.findViewById(R.id.action_item_image)
        val mTypeText: TextView = itemView.findViewById(R.id.tv_action_item_action)
        val mTitle: TextView = itemView.findViewById(R.id.tv_action_item_title)
        val mTime: TextView = itemView.findViewById(R.id.tv_action_item_time)
        val mDivider: View = itemView.findViewById(R.id.divider_view)
    }

    class GuideViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mGuideDelete: ImageView = itemView.findViewById(R.id.action_item_delete)
    }

    override fun getItemCount(): Int {
        return userNotifications.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_GUIDE_MESSAGE) {
            val guideVew =
                LayoutInflater.from(mContext).inflate(R.layout.notifications_guide_layout, parent, false)
            GuideViewHolder(guideVew)
        } else {
            val view =
                LayoutInflater.from(mContext).inflate(R.layout.notification_item_layout, parent, false)
            ViewHolder(view)
        }
    }

    /**
     * Holds the shared-preferences key for the guide flag. Changing it through the setter makes
     * later reads and writes use the new key.
     */
    object ShowGuideMessage {
        private var showGuideMessageKey = "show_guide_message_for_notification"

        var IS_SHOW_GUIDE_MESSAGE: String
            get() = showGuideMessageKey
            set(value) {
                showGuideMessageKey = value
            }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            val userNotification = userNotifications[position]

            if (userNotification.getLocKey() == "TASM") {
                val icons = intArrayOf(R.drawable.ic_action_type_to_do)
                MXCoverViewHelper.loadImageResources(holder.mTypeIcon, icons)
                holder.mTypeText.setText(R.string.Todo_assigned_to_you)
                holder.mTitle.setText(userNotification.getLocArgs()[1])

                val todo = BinderTodo()
                todo.setObjectId(userNotification.getBoardID())
                todo.setId(userNotification.getItemId(userNotification.getToDoSequence()))

                holder.itemView.setOnClickListener {
                    mListener.onTodoItemClick(todo, userNotification)
                }
            } else if (userNotification.getLocKey() == "TRPM") {
                val icons = intArrayOf(R.drawable.ic_action_type_to_do)
                MXCoverViewHelper.loadImageResources(holder.mTypeIcon, icons)
                holder.mTypeText.setText(R.string.Todo_reopened)
                holder.mTitle.setText(userNotification.getLocArgs()[1])
                val todo = BinderTodo()
                todo.setObjectId(userNotification.getBoardID())
                todo.setId(userNotification.getItemId(userNotification.getToDoSequence()))
                holder.itemView.setOnClickListener {
                    mListener.onTodoItemClick(todo, userNotification)
                }
            } else if (userNotification.getLocKey() == "TDAM") {
                val icons = intArrayOf(R.drawable.ic_action_type_to_do)
                MXCoverViewHelper.loadImageResources(holder.mTypeIcon, icons)
                holder.mTypeText.setText(R.string.Todo_due_now)
                holder.mTitle.setText(userNotification.getLocArgs()[1])
                val todo = BinderTodo()
                todo.setObjectId(userNotification.getBoardID())
                todo.setId(userNotification.getItemId(userNotification.getToDoSequence()))
                holder.itemView.setOnClickListener {
                    mListener.onTodoItemClick(todo, userNotification)
                }
            } else if (userNotification.getLocKey() == "SAM" ||
                userNotification.getLocKey() == "SHM"
            ) {
                val icons = intArrayOf(R.drawable.ic_action_type_esign)
                MXCoverViewHelper.loadImageResources(holder.mTypeIcon, icons)
                holder.mTypeText.setText(R.string.Your_turn_to_sign)
                holder.mTitle.setText(userNotification.getLocArgs()[1])
                val signatureFile = SignatureFile()
                signatureFile.setObjectId(userNotification.getBoardID())
                signatureFile.setId(userNotification.getItemId(userNotification.getESignSequence()))


                holder.itemView.setOnClickListener {
                    mListener.onSignatureItemClick(signatureFile, userNotification)
                }
            } else if (userNotification.getLocKey() == "TREM") {
                val transaction = BinderTransaction()
                transaction.setObjectId(userNotification.getBoardID())
                transaction.setId(userNotification.getItemId(userNotification.getTransactionSequence()))
                val type = userNotification.getTransactionType()
                var icons: IntArray? = null
                when (type) {
                    "TRANSACTION_TYPE_FILE_REQUEST" -> {
                        icons = intArrayOf(R.drawable.ic_notifications_file_request)
                        holder.mTypeText.setText(R.string.File_request_due_now)
                    }
                    "TRANSACTION_TYPE_ACKNOWLEDGE" -> {
                        icons = intArrayOf(R.drawable.ic_notifications_acknowledgement)
                        holder.mTypeText.setText(R.string.Acknowledgement_due_now)
                    }
                    "TRANSACTION_TYPE_APPROVAL" -> {
                        icons = intArrayOf(R.drawable.ic_notifications_approval)
                        holder.mTypeText.setText(R.string.Approval_due_now)
                    }
                    else -> {

                    }
                }
                // The other transaction types leave the icon and type text unset here, so the null
                // check skips loading an icon.
                icons?.let { MXCoverViewHelper.loadImageResources(holder.mTypeIcon, it) }
                holder.mTitle.setText(userNotification.getLocArgs()[1])

                holder.itemView.setOnClickListener {
                    mListener.onTransactionItemClick(transaction, userNotification)
                }
            } else if (userNotification.getLocKey() == "TRROM") {
                val transaction = BinderTransaction()
                transaction.setObjectId(userNotification.getBoardID())
                transaction.setId(userNotification.getItemId(userNotification.getTransactionSequence()))
                holder.mTypeText.setText(R.string.File_request_reopened)
                MXCoverViewHelper.loadImageResources(
                    holder.mTypeIcon,
                    intArrayOf(R.drawable.ic_notifications_file_request)
                )
                holder.mTitle.setText(userNotification.getLocArgs()[1])
                holder.itemView.setOnClickListener {
                    mListener.onTransactionItemClick(transaction, userNotification)
                }
            } else if (userNotification.getLocKey() == "TRAM") {
                val transaction = BinderTransaction()
                transaction.setObjectId(userNotification.getBoardID())
                transaction.setId(
                    userNotification.getItemId(
                        userNotification
                            .getTransactionSequence()
                    )
                )
                val type = userNotification.getTransactionType()

                var icons: IntArray? = null
                when (type) {
                    "TRANSACTION_TYPE_FILE_REQUEST" -> {
                        icons = intArrayOf(R.drawable.ic_notifications_file_request)
                        // A file request the user is assigned to differs from one the user only
                        // reviews.
                        if (userNotification.isFileRequestAssignToYou()) {
                            holder.mTypeText.setText(R.string.File_request_assigned_to_you)
                        } else {
                            holder.mTypeText.setText(R.string.File_request_needs_your_review)
                        }
                    }
                    "TRANSACTION_TYPE_ACKNOWLEDGE" -> {
                        icons = intArrayOf(R.drawable.ic_notifications_acknowledgement)
                        holder.mTypeText.setText(R.string.Acknowledgement_assigned_to_you)
                    }
                    "TRANSACTION_TYPE_APPROVAL" -> {
                        icons = intArrayOf(R.drawable.ic_notifications_approval)
                        holder.mTypeText.setText(R.string.Approval_assigned_to_you)
                    }
                    else -> {
                        icons = intArrayOf(R.drawable.ic_action_type_transaction)
                        holder.mTypeText.setText(R.string.Transaction_assigned_to_you)
                    }
                }
                icons?.let { MXCoverViewHelper.loadImageResources(holder.mTypeIcon, it) }
                holder.mTitle.setText(userNotification.getLocArgs()[1])

                holder.itemView.setOnClickListener {
                    mListener.onTransactionItemClick(transaction, userNotification)
                }
            } else if (userNotification.getLocKey() == "UCASM") {
                // The relation pairs the signed-in user's id with the item id taken from the
                // relation sequence.
                val userRelation = UserRelation(
                    MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId(),
                    userNotification.getItemId(userNotification.getRelationSequence())
                )
                MXCoverViewHelper.loadAvatar(holder.mTypeIcon, userRelation, false)
                holder.mTypeText.setText(R.string.error_client_assigned)
                holder.mTitle.setText(userNotification.getLocArgs()[1])
                holder.itemView.setOnClickListener {
                    mListener.onUserRelationItemClick(userRelation, userNotification)
                }
            } else if (userNotification.getLocKey() == "UCAIM") {
                val userRelation = UserRelation(
                    MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId(),
                    userNotification.getItemId(userNotification.getRelationSequence())
                )
                MXCoverViewHelper.loadAvatar(holder.mTypeIcon, userRelation, false)
                holder.mTypeText.setText(R.string.Client_accepted_invitation)
                // This key puts its title at loc arg 0, while the other keys use loc arg 1.
                holder.mTitle.setText(userNotification.getLocArgs()[0])
                holder.itemView.setOnClickListener {
                    mListener.onUserRelationItemClick(userRelation, userNotification)
                }
            } else if (userNotification.getLocKey() == "GIM") {
                MXCoverViewHelper.loadTeamCover(holder.mTypeIcon, userNotification.getTeamID())
                holder.mTypeText.setText(R.string.You_were_added_to_a_team)
                holder.mTitle.setText(userNotification.getLocArgs()[1])
                holder.itemView.setOnClickListener {
                    val teamId = userNotification.getTeamID()
                    mListener.onTeamItemClick(teamId, userNotification)
                }
            } else if (userNotification.getLocKey() == "GAMM") {
                MXCoverViewHelper.loadTeamCover(holder.mTypeIcon, userNotification.getTeamID())
                holder.mTypeText.setText(R.string.You_are_now_a_manager)
                holder.mTitle.setText(userNotification.getLocArgs()[1])
                holder.itemView.setOnClickListener {
                    val teamId = userNotification.getTeamID()
                    mListener.onTeamItemClick(teamId, userNotification)
                }
            }
            holder.mTime.setText(DateFormatUtil.formatPostDays(userNotification.getCreatedTime()))

            // Notifications created since the last visit are marked unread
            if (userNotification.getCreatedTime() >= mAccessTime!!) {
                holder.mUnreadIndicator.setVisibility(View.VISIBLE)
            } else {
                holder.mUnreadIndicator.setVisibility(View.INVISIBLE)
            }

            // Only the last row hides its divider. The else branch restores it on recycled holders
            // that were last bound at the end.
            if (position == itemCount - 1) {
                holder.mDivider.setVisibility(View.GONE)
            } else {
                holder.mDivider.setVisibility(View.VISIBLE)
            }
            // A long press offers a single Dismiss item. What happens to the list afterwards
            // depends on the listener.
            holder.itemView.setOnCreateContextMenuListener(View.OnCreateContextMenuListener { menu, v, menuInfo ->
                menu.add(R.string.Dismiss).setOnMenuItemClickListener {
                    mListener.dismiss(userNotification)
                    return@setOnMenuItemClickListener true
                }
            })
        } else if (holder is GuideViewHolder) {
            // On Android Q and later in dark mode, the delete icon is tinted with -1, which as an
            // ARGB int is opaque white. Otherwise the tint is cleared, because a recycled holder
            // may still carry it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && AndroidUtils.isDarkMode(mContext)) {
                holder.mGuideDelete.setColorFilter(-1)
            } else {
                holder.mGuideDelete.setColorFilter(null)
            }
            holder.mGuideDelete.setOnClickListener {
                // Storing false keeps setUserNotifications from inserting the guide row again,
                // even on a later launch.
                SPUtils.put(mContext, ShowGuideMessage.IS_SHOW_GUIDE_MESSAGE, false)
                // Assumes the guide row sits at index 0, which holds only while the comparator
                // sorts entries with an empty loc key first. A custom comparator from
                // setComparator must keep that rule.
                userNotifications.removeAt(0)
                notifyDataSetChanged()
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // An empty loc key marks the guide row. Every real notification takes the item layout,
        // even one whose loc key matches no branch below.
        if (TextUtils.isEmpty(userNotifications[position].getLocKey()))
            return TYPE_GUIDE_MESSAGE
        else {
            return TYPE_NOTIFICATIONS_ITEMS
        }
    }

    fun setUserNotifications(userNotifications: List<UserNotification>) {
        // Read before the list is rebuilt, so unread marking in onBindViewHolder uses the access
        // time current at this call.
        this.mAccessTime =
            MyProfileInteractorImpl.getInstance().getCurrentUser().getUserNotificationAccessedTime()
        this.userNotifications.clear()
        if (SPUtils.get(
                mContext,
                ShowGuideMessage.IS_SHOW_GUIDE_MESSAGE, true
            ) as Boolean
        ) {
            // This placeholder's empty loc key is what getItemViewType and the comparator use to
            // mark it as the guide row. The preference defaults to true, so the guide shows until
            // it is dismissed.
            this.userNotifications.add(0, UserNotification("", ""))
        }
        this.userNotifications.addAll(userNotifications)
        Collections.sort(this.userNotifications, comparator);
        notifyDataSetChanged()
    }

    fun setComparator(c: Comparator<UserNotification>) {
        // Takes effect on the next sort, which happens in setUserNotifications,
        // addUserNotifications or updateUserNotifications.
        comparator = c;
    }

    fun getComparator(): Comparator<UserNotification> {
        return comparator
    }

    fun addUserNotifications(userNotifications: List<UserNotification>) {
        this.userNotifications.addAll(userNotifications)
        // Re-sorts the whole list, not just the new entries, so the guide row stays first and the
        // order stays newest first.
        Collections.sort(this.userNotifications, comparator);
        notifyDataSetChanged()
    }

    fun updateUserNotifications() {
        // Call after fields that affect the comparator change on entries already in the list.
        Collections.sort(this.userNotifications, comparator);
        notifyDataSetChanged()
    }

    fun setMUserNotifications(userNotifications: MutableList<UserNotification>) {
        // Keeps the caller's list by reference, with no sort and no notifyDataSetChanged. Later
        // changes on either side affect what the adapter shows.
        this.userNotifications = userNotifications
    }

    fun getMUserNotifications(): MutableList<UserNotification> {
        // Returns the live backing list. Changes made through it show only after one of the
        // methods that calls notifyDataSetChanged.
        return userNotifications
    }

    fun deleteUserNotifications(userNotifications: List<UserNotification>) {
        // Drops every element equal to one in the argument. Positions shift, so the whole list is
        // redrawn.
        this.userNotifications.removeAll(userNotifications)
        notifyDataSetChanged()
    }

    companion object {
        // Guide message (empty loc key) first, then newest first
        private fun compareByCreatedTime(
            userNotification: UserNotification,
            userNotification1: UserNotification
        ): Int {
            // The guide row sorts before everything else. Real notifications sort by created time,
            // newest first, and equal times compare as 0.
            if (com.belrazo.isdk.util.TextUtils.isEmpty(userNotification.getLocKey())) {
                return -1
            }
            return if (com.belrazo.isdk.util.TextUtils.isEmpty(userNotification1.getLocKey())) {
                1
            } else if (userNotification.getCreatedTime() > userNotification1.getCreatedTime()) {
                -1
            } else if (userNotification.getCreatedTime() < userNotification1.getCreatedTime()) {
                1
            } else {
                0
            }
        }

    }
}
