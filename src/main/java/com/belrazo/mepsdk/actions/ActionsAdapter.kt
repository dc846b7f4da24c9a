/*
 * Turns a flat list of ActionEntity rows into a RecyclerView list of action items such as to-dos,
 * transactions and e-sign files, plus a header, empty state, bottom link, guide banner and
 * load-more row. Each row's type string picks both its view type and its layout, and
 * onBindViewHolder fills in the fields for that layout. Normal rows read title, creator, dates and
 * assignees from the wrapped entity. Clicks are sent to the optional OnActionListener. Callers
 * fill mDataList directly and must notify the adapter of changes themselves.
 */
package com.belrazo.mepsdk.actions

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belrazo.binder.model.entity.BinderMember
import com.belrazo.binder.model.entity.BinderTodo
import com.belrazo.binder.model.entity.BinderTransaction
import com.belrazo.binder.model.entity.SignatureFile
import com.belrazo.binder.model.entity.UserObject
import com.belrazo.binder.ui.app.ApplicationDelegate
import com.belrazo.binder.ui.util.DateFormatNewUtil
import com.belrazo.binder.ui.util.SPUtils
import com.belrazo.binder.ui.util.UserNameUtil
import com.belrazo.mepsdk.R
import com.belrazo.mepsdk.widget.MXCoverView
import com.belrazo.mepsdk.widget.MXCoverViewHelper

/**
 * The context is needed to bind normal rows, because those lookups use context!! and throw if it
 * is null.
 */
class ActionsAdapter(var context: Context?) : RecyclerView.Adapter<ActionsAdapter.ViewHolder>() {

    /**
     * Owned by the caller, who adds and removes rows and then calls the notify methods; only the
     * guide's close button changes it from inside the adapter.
     */
    val mDataList: MutableList<ActionEntity> = mutableListOf()
    /**
     * When this is null, row clicks do nothing.
     */
    var mOnActionListener: OnActionListener? = null

    /**
     * Row type strings and the view type numbers they map to; any other type string counts as a
     * normal action row.
     */
    companion object {
        const val HEAD_ENTITY_BASE = "header"
        const val BOTTOM_ENTITY_BASE = "bottom"
        const val EMPTY_ENTITY_BASE = "empty"
        const val GUIDE_ENTITY_BASE = "guide"
        const val LOAD_MORE_ENTITY_BASE = "load_more"


        const val VIEW_TYPE_HEADER = 1
        const val VIEW_TYPE_NORMAL = 2
        const val VIEW_TYPE_BOTTOM = 3
        const val VIEW_TYPE_EMPTY = 4
        const val VIEW_TYPE_GUIDE = 5
        const val VIEW_TYPE_LOAD_MORE = 6

    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    /**
     * Uses the same mapping as the companion, so a row such as "header" gets VIEW_TYPE_HEADER and
     * an unknown type string gets VIEW_TYPE_NORMAL.
     */
    override fun getItemViewType(position: Int): Int {
        val actionEntity = mDataList[position]
        return when (actionEntity.type) {
            HEAD_ENTITY_BASE -> VIEW_TYPE_HEADER
            BOTTOM_ENTITY_BASE -> VIEW_TYPE_BOTTOM
            EMPTY_ENTITY_BASE -> VIEW_TYPE_EMPTY
            GUIDE_ENTITY_BASE -> VIEW_TYPE_GUIDE
            LOAD_MORE_ENTITY_BASE -> VIEW_TYPE_LOAD_MORE
            else -> VIEW_TYPE_NORMAL
        }
    }

    /**
     * Special rows fill their few fields and return early; only normal rows go on to the
     * entity-driven binding below. Click listeners are set again on every bind, so they always
     * hold the entity at the current position.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val actionEntity = mDataList[position]
        when (actionEntity.type) {
            HEAD_ENTITY_BASE -> {
                holder.mTitleTv?.text = actionEntity.msg
                // For a count of 5 this gives " (5)" after the title.
                holder.mCountTv?.text = String.format(" (%1\$d)", actionEntity.count)
                return
            }
            EMPTY_ENTITY_BASE -> {
                holder.mTitleTv?.text = actionEntity.msg
                return
            }
            BOTTOM_ENTITY_BASE -> {
                holder.mViewCompletedView?.setOnClickListener {
                    mOnActionListener?.onCompletedItemClick()
                }
                return
            }
            GUIDE_ENTITY_BASE -> {

                holder.mCloseIcon?.setOnClickListener {
                    SPUtils.put(holder.mCloseIcon?.context, "show_action_overview_guide_message", false)
                    // Removes position 0, so this expects the guide row to be first in the list;
                    // the stored flag records that the guide was closed.
                    mDataList.removeAt(0)
                    notifyDataSetChanged()
                }
                return
            }
            else -> {
                holder.itemView.setOnClickListener {
                    mOnActionListener?.onEntityItemClick(actionEntity)
                }

            }
        }
        // Zero means "not set" for the three times; later checks treat 0 as no due date and no
        // completion.
        var title = ""
        var type = ""
        var createdTime: Long = 0
        var expiredTime: Long = 0
        var completedTime: Long = 0
        var creator: BinderMember? = null
        val users = mutableListOf<UserObject>()
        val entity = actionEntity.entity
        when (entity) {
            is BinderTodo -> {
                title = entity.name
                type = context!!.getString(R.string.To_Do_)
                createdTime = entity.createdTime
                creator = entity.creator
                // A completed to-do shows its update time as the completion time and no due date,
                // so no due label appears for it.
                if (entity.isCompleted) {
                    completedTime = entity.updateTime
                } else {
                    expiredTime = entity.dueDate
                }
                entity.assignee?.let { users.add(it) }
                holder.mTypeIv?.setImageResource(R.drawable.ic_action_type_to_do)
            }
            is BinderTransaction -> {
                title = entity.title
                // Type codes 10, 20, 30 and 40 choose their own label and icon, and any other code
                // falls back to the generic transaction label and icon.
                when (entity.type) {
                    10 -> {
                        type = context!!.getString(R.string.Approval)
                        holder.mTypeIv?.setImageResource(R.drawable.ic_action_type_approval)
                    }
                    20 -> {
                        type = context!!.getString(R.string.Acknowledgement)
                        holder.mTypeIv?.setImageResource(R.drawable.ic_action_type_ackownledgement)
                    }
                    30 -> {
                        type = context!!.getString(R.string.File_Request)
                        holder.mTypeIv?.setImageResource(R.drawable.ic_action_type_file_request)
                    }
                    40 -> {
                        type = context!!.getString(R.string.Meeting_Request)
                        holder.mTypeIv?.setImageResource(R.drawable.ic_action_type_transaction)
                    }
                    else -> {
                        type = context!!.getString(R.string.Transaction)
                        holder.mTypeIv?.setImageResource(R.drawable.ic_action_type_transaction)
                    }
                }
                createdTime = entity.createdTime
                creator = entity.creator
                if (entity.isClosed) {
                    completedTime = entity.updatedTime
                } else {
                    expiredTime = entity.expiryDate
                }
                // Every step with an assignee adds one avatar, so the same user can appear more
                // than once.
                entity.steps.forEach {
                    it.assignee?.let { u -> users.add(u) }
                }
            }
            is SignatureFile -> {
                title = entity.name
                type = context!!.getString(R.string.E_Sign)

                createdTime = entity.createdTime
                creator = entity.creator
                // E-sign files never set expiredTime, so they never show a due label. Finished or
                // declined files count as completed.
                if (entity.isFinished || entity.isDeclined) {
                    completedTime = entity.updatedTime
                }
                entity.orderedSignees.forEach {
                    it.actor?.let { u -> users.add(u) }
                }
                holder.mTypeIv?.setImageResource(R.drawable.ic_action_type_esign)
            }
        }


        // With no assignees, the cover is hidden rather than drawn empty.
        if (users.isNullOrEmpty()) {
            holder.mCoverView?.visibility = View.GONE
        } else {
            holder.mCoverView?.visibility = View.VISIBLE
            MXCoverViewHelper.loadFlat2Cover(holder.mCoverView!!, users)
        }


        holder.mTitleTv?.text = title
        holder.mTypeTv?.text = type
        // Builds the subtitle as "created date • creator display name".
        holder.mSubtitleTv?.text = String.format(
            "%1\$s • %2\$s",
            DateFormatNewUtil.formatDate(createdTime),
            UserNameUtil.getDisplayName(creator)
        )

        // Three cases: a future due date shows the due-time text, a past non-zero due date shows
        // "Due Today" or "Overdue", and no due date hides both views.
        if (expiredTime > System.currentTimeMillis()) {
            holder.mDueTv?.visibility = View.GONE
            holder.mDueTimeTv?.visibility = View.VISIBLE
            if (DateFormatNewUtil.isTomorrow(expiredTime)) {
                holder.mDueTimeTv?.text = context?.resources?.getString(
                    R.string.due_x, DateFormatNewUtil.formatDate(
                        expiredTime,
                        false,
                        true,
                        false,
                        true
                    )
                )
            } else {
                holder.mDueTimeTv?.text = context?.resources?.getString(
                    R.string.Due_on_x, DateFormatNewUtil.formatDate(
                        expiredTime,
                        false,
                        true,
                        false,
                        true
                    )
                )
            }
        } else if (expiredTime != 0L && expiredTime <= System.currentTimeMillis()) {
            if (DateFormatNewUtil.isToday(expiredTime)) {
                holder.mDueTv?.text = context?.resources?.getString(R.string.Due_Today)
            } else {
                holder.mDueTv?.text = context?.resources?.getString(R.string.Overdue)
            }
            holder.mDueTv?.visibility = View.VISIBLE
            holder.mDueTimeTv?.visibility = View.GONE
        } else {
            holder.mDueTv?.visibility = View.GONE
            holder.mDueTimeTv?.visibility = View.GONE
        }

        // && binds tighter than ||, so the label shows when isYourTurn is true or the item has a
        // completion time. A completion time wins: its date and icon are shown. Otherwise the icon
        // is cleared and the text set in the layout stays.
        if (actionEntity.isYourTurn != null && actionEntity.isYourTurn!! || completedTime > 0) {
            if (completedTime > 0) {
                holder.mYourTurnTv?.text = DateFormatNewUtil.formatActionCompletedDate(completedTime)
                holder.mYourTurnTv?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_actions_completed_time, 0, 0, 0)

            } else {
                holder.mYourTurnTv?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
            holder.mYourTurnTv?.visibility = View.VISIBLE
        } else {
            holder.mYourTurnTv?.visibility = View.GONE
        }

        // The divider shows only when the next row is a header, bottom or other non-normal row,
        // which marks the end of a group; the last row never gets one.
        if (position < itemCount - 1 && getItemViewType(position + 1) != VIEW_TYPE_NORMAL) {
            holder.mDividerView?.visibility = View.VISIBLE
        } else {
            holder.mDividerView?.visibility = View.GONE
        }

        // Show the type label only when the remaining space can fit it
        holder.mSpace?.post {
            // This runs after layout through post, so measuredWidth holds the real width.
            val width = holder.mSpace?.measuredWidth

            val maxWidth = context?.resources?.getDimension(R.dimen.dimen_20)?.toInt()

            // The tag stores the entity already handled, so each holder runs this check once per
            // entity and not on every rebind.
            if (actionEntity != holder.mTypeTv?.tag) {
                holder.mTypeTv?.tag = actionEntity
                // Example: width 300, maxWidth 40 and a label of 100 plus 2×10 padding gives 300 −
                // 120 = 180 > 40, so a hidden label is shown. A label that is already visible is
                // left as it is.
                if (width!! > maxWidth!!) {
                    if (holder.mTypeTv?.visibility == View.GONE) {
                        var textWidth = holder.mTypeTv?.paint?.measureText(type)?.toInt()
                        textWidth = textWidth!! + 2 * ApplicationDelegate.getDimen(R.dimen.dimen_8)
                        if ((width - textWidth) > maxWidth) {
                            holder.mTypeTv?.visibility = View.VISIBLE
                        }
                    }
                } else {
                    holder.mTypeTv?.visibility = View.GONE
                }
            }
        }


        // In a normal row this view opens the same entity as a tap on the whole row.
        holder.mViewCompletedView?.setOnClickListener {
            mOnActionListener?.onEntityItemClick(actionEntity)
        }

    }

    /**
     * getItemViewType returns only the six types listed here, so the else branch and the v!! throw
     * are reached only for any other value.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        val v = when (viewType) {
            VIEW_TYPE_HEADER -> inflater.inflate(R.layout.item_actions_header, parent, false)
            VIEW_TYPE_NORMAL -> inflater.inflate(R.layout.item_actions_content, parent, false)
            VIEW_TYPE_BOTTOM -> inflater.inflate(R.layout.item_actions_bottom, parent, false)
            VIEW_TYPE_EMPTY -> inflater.inflate(R.layout.item_actions_empty, parent, false)
            VIEW_TYPE_GUIDE -> inflater.inflate(R.layout.mep_action_overview_guide_item, parent, false)
            VIEW_TYPE_LOAD_MORE -> inflater.inflate(R.layout.mep_timeline_filter_load_more, parent, false)
            else -> null
        }

        return ViewHolder(v!!)
    }


    /**
     * Every id is looked up whatever layout was inflated; ids the layout lacks become null, which
     * is why every use goes through ?..
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var mTitleTv: TextView? = itemView.findViewById(R.id.tv_title)
        var mCountTv: TextView? = itemView.findViewById(R.id.tv_count)
        var mSubtitleTv: TextView? = itemView.findViewById(R.id.tv_subtitle)
        var mTypeIv: ImageView? = itemView.findViewById(R.id.iv_type)
        var mTypeTv: TextView? = itemView.findViewById(R.id.tv_type)
        var mYourTurnTv: TextView? = itemView.findViewById(R.id.tv_your_turn)
        var mDueTimeTv: TextView? = itemView.findViewById(R.id.due_time)
        var mDueTv: TextView? = itemView.findViewById(R.id.tv_due)
        var mDividerView: View? = itemView.findViewById(R.id.view_divide_line)
        var mViewCompletedView: View? = itemView.findViewById(R.id.action_view_completed)
        var mCoverView: MXCoverView? = itemView.findViewById(R.id.action_items_cover)
        var mCloseIcon: ImageView? = itemView.findViewById(R.id.iv_close)
        var mSpace: TextView? = itemView.findViewById(R.id.space)

    }


    /**
     * Receives row clicks: the bottom row calls onCompletedItemClick, and action rows call
     * onEntityItemClick with their entity.
     */
    interface OnActionListener {
        fun onCompletedItemClick()
        fun onEntityItemClick(entity: ActionEntity)
    }
}
