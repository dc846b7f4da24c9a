/*
 * Drives the landing screen's floating action button: whether it shows, what a tap does and where
 * its pop-up menu appears. reInit snapshots seven permission flags into the public fields.
 * shouldShowFab reads only that snapshot, while isTabChanged compares it with fresh values so a
 * caller can detect stale state. Taps reach showFabMenu, which re-reads permissions live and
 * either runs the single permitted action or opens a menu of several. Meet and schedule actions
 * defer to listeners on the client delegate and fall back to built-in screens only when none is
 * registered.
 */
package com.belrazo.mepsdk.internal.landing

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ListView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.belrazo.binder.ui.branding.OrgBranding
import com.belrazo.binder.ui.call.CallModel
import com.belrazo.binder.ui.common.MXStackActivity
import com.belrazo.binder.ui.util.UIDevice
import com.belrazo.core.ACLManager
import com.belrazo.core.MEPCoreManager
import com.belrazo.mepsdk.MEPClient
import com.belrazo.mepsdk.MEPClientInternal
import com.belrazo.mepsdk.R
import com.belrazo.mepsdk.calendar.MeetStarterWrapper
import com.belrazo.mepsdk.calendar.ScheduleMeetFragment
import com.belrazo.mepsdk.helper.MXDebugLogHelper
import com.belrazo.mepsdk.impl.MEPClientDelegateImpl
import com.belrazo.util.Log

import java.util.Date

private const val TAG = "HomeFabHelper"

class HomeFabHelper(activity: Activity) {
    private val hostActivity: Activity
    private val aclManager: ACLManager
    @JvmField
    var mIsInviteInternalEnabled = false
    @JvmField
    var mIsInviteClientEnabled = false
    @JvmField
    var mCanStartConversation = false
    @JvmField
    var mCanStartMeet = false
    @JvmField
    var mCanScheduleMeet = false
    /**
     * The meet and calendar flags feed change detection only; shouldShowFab ignores them.
     */
    @JvmField
    var mIsAclMeetEnabled = false
    @JvmField
    var mIsAclCalendarEnabled = false
    /**
     * True while the button is turned to its 135-degree open pose.
     */
    private var fabRotated = false

    init {
        hostActivity = activity
        aclManager = MEPCoreManager.getInstance().aclManager;
    }

    val activity: Activity
        get() = hostActivity

    /**
     * Animates over 200 ms to 135 degrees when rotate is true, or back to 0 degrees otherwise. It
     * returns rotate so the caller can store the new pose in the same assignment.
     */
    private fun rotateFab(v: View, rotate: Boolean): Boolean {
        v.animate().setDuration(200).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
            }
        }).rotation(if (rotate) 135f else 0f)
        return rotate
    }

    /**
     * Uses a three-level fallback: a host call-button listener wins, then a tap-meet-now listener,
     * and only when neither is set does the SDK start its own call.
     */
    fun clickMeetNow() {
        Log.d(TAG, "clickMeetNow: ")
        // The client delegate must be an MEPClientDelegateImpl, or this cast throws.
        val clientDelegateImpl = MEPClient.getClientDelegate() as MEPClientDelegateImpl
        val mCallListener = clientDelegateImpl.callButtonListener
        if (mCallListener != null) {
            Log.i(TAG, "clickMeetNow: send callback")
            mCallListener.onCallButtonClicked(null, null)
        } else {
            val mFlowMeetListener = (MEPClient.getClientDelegate() as MEPClientDelegateImpl).tapMeetNowListener
            if (mFlowMeetListener != null) {
                Log.i(TAG, "clickMeetNow: didTapMeetNow")
                mFlowMeetListener.onTapMeetNow(null, null)
            } else {
                aclManager.showMeetVideo()
                // The built-in meeting starts with audio on, video off, recording set by the ACL
                // auto-record setting, and no source binder.
                val config = CallModel.CallConfig()
                config.isAudioOn = true
                config.isVideoOn = false
                config.isRecordOn = aclManager.autoRecordMeet()
                config.originalBinder = null
                MeetStarterWrapper.startMeetWithPermissions(hostActivity, config, null)
            }
        }
    }

    /**
     * Defers to a host tap-schedule listener when one is registered; otherwise it opens
     * ScheduleMeetFragment with the start time in the bundle.
     */
    fun clickSchedule(scheduledStartTime: Long) {
        Log.d(TAG, "clickSchedule: scheduledStartTime={}", scheduledStartTime)
        val clientDelegateImpl = MEPClient.getClientDelegate() as MEPClientDelegateImpl
        val mFlowMeetListener = clientDelegateImpl.tapScheduleMeetListener
        if (mFlowMeetListener != null) {
            Log.i(TAG, "clickSchedule: didTapScheduleMeet")
            mFlowMeetListener.onAction(null, null)
        } else {
            val bundle = Bundle()
            // Zero means no time was chosen, so the current time in epoch milliseconds is used;
            // any non-zero value is passed through unchanged.
            bundle.putLong(
                "schedule_time",
                if (scheduledStartTime == 0L) Date().getTime() else scheduledStartTime
            );
            UIDevice.showAdaptiveUI(
                hostActivity,
                MXStackActivity::class.java,
                ScheduleMeetFragment::class.java.getName(),
                bundle,
                ScheduleMeetFragment.TAG
            );
        }
    }

    /**
     * Checks the live permissions against the reInit snapshot in a fixed order and returns true at
     * the first mismatch. It never updates the snapshot, so it keeps returning true until reInit
     * runs. Example: if only canStartMeet flipped, the first three checks pass and the fourth
     * returns true.
     */
    fun isTabChanged(): Boolean {
        var isInviteInternalEnabled = MEPClientInternal.canInviteInternal()
        Log.d(
            TAG, "isTabChanged: invite internal, old={}, new={}",
            isInviteInternalEnabled, mIsInviteInternalEnabled
        )
        if (mIsInviteInternalEnabled != isInviteInternalEnabled) {
            return true
        }

        val isInviteClientEnabled = MEPClientInternal.canInviteClient()
        Log.d(
            TAG, "isTabChanged: invite client, old={}, new={}",
            isInviteClientEnabled, mIsInviteClientEnabled
        )
        if (mIsInviteClientEnabled != isInviteClientEnabled) {
            return true
        }

        val canStartConversation = MEPClientInternal.canStartConversation()
        Log.d(
            TAG, "isTabChanged: new conversation, old={}, new={}",
            canStartConversation, mCanStartConversation
        )
        if (mCanStartConversation != canStartConversation) {
            return true
        }

        val canStartMeet = MEPCoreManager.getInstance().aclManager.canStartMeet()
        Log.d(TAG, "isTabChanged: start meet, old={}, new={}", canStartMeet, mCanStartMeet)
        if (mCanStartMeet != canStartMeet) {
            return true
        }

        val canScheduleMeet = MEPCoreManager.getInstance().aclManager.canScheduleMeet()
        Log.d(TAG, "isTabChanged: schedule meet, old={}, new={}", canScheduleMeet, mCanScheduleMeet)
        if (mCanScheduleMeet != canScheduleMeet) {
            return true
        }

        val meetEnabled = aclManager.isMeetingEnabled()
        Log.d(TAG, "isTabChanged: meet enabled, old={}, new={}", meetEnabled, mIsAclMeetEnabled)
        if (mIsAclMeetEnabled != meetEnabled) {
            return true
        }

        val calendarEnabled = aclManager.isCalendarEnabled()
        Log.d(TAG, "isTabChanged: calendar enabled, old={}, new={}", calendarEnabled, mIsAclCalendarEnabled)
        if (mIsAclCalendarEnabled != calendarEnabled) {
            return true
        }
        return false;
    }

    /**
     * Refreshes all seven snapshot flags; shouldShowFab gives a meaningful answer only after this
     * has run.
     */
    fun reInit() {
        Log.d(TAG, "reInit: ")
        mIsInviteInternalEnabled = MEPClientInternal.canInviteInternal()
        mIsInviteClientEnabled = MEPClientInternal.canInviteClient()
        mCanStartConversation = MEPClientInternal.canStartConversation()
        mCanStartMeet = aclManager.canStartMeet()
        mCanScheduleMeet = aclManager.canScheduleMeet()
        mIsAclMeetEnabled = aclManager.isMeetingEnabled()
        mIsAclCalendarEnabled = aclManager.isCalendarEnabled()
    }

    /**
     * Tints the button with the organisation branding colour, routes taps to showFabMenu and turns
     * a long press into sending debug logs.
     */
    fun setFabFeatures(fab: FloatingActionButton, bottomRightFab: Boolean) {
        Log.d(TAG, "setFabFeatures: bottomRightFab={}", bottomRightFab)
        fab.backgroundTintList =
            ColorStateList.valueOf(OrgBranding.getInstance().getBrandingColor())
        fab.setOnClickListener { v: View -> showFabMenu(v, bottomRightFab) }
        fab.setOnLongClickListener {
            // The log send is posted to the current looper, so the thread must have one or the !!
            // throws. Returning true consumes the long press so no click follows.
            Handler(Looper.myLooper()!!).post { MXDebugLogHelper.sendLogs(activity) }
            true
        }
    }

    /**
     * True when any of the five action flags in the snapshot is set.
     */
    fun shouldShowFab(): Boolean {
        return mIsInviteInternalEnabled || mIsInviteClientEnabled ||
                mCanStartConversation || mCanStartMeet ||
                mCanScheduleMeet;
    }

    /**
     * Reads permissions live rather than from the snapshot. When exactly one action is granted, it
     * runs at once with no menu; otherwise a menu opens. Example: conversation alone goes straight
     * to createNewConversation, while conversation plus meet gives a two-row menu.
     */
    private fun showFabMenu(v: View, bottomRightFab: Boolean) {
        UIDevice.hideSoftKeyboard(hostActivity)
        val isInviteInternalEnabled = MEPClientInternal.canInviteInternal()
        val isInviteClientEnabled = MEPClientInternal.canInviteClient()
        val canStartConversation = MEPClientInternal.canStartConversation()
        val canStartMeet = aclManager.canStartMeet()
        val canScheduleMeet = aclManager.canScheduleMeet()
        if (isInviteInternalEnabled && !isInviteClientEnabled &&
            !canStartConversation && !canStartMeet && !canScheduleMeet
        ) {
            MEPClientInternal.inviteInternal(hostActivity, true)
        } else if (isInviteClientEnabled && !isInviteInternalEnabled &&
            !canStartConversation && !canStartMeet && !canScheduleMeet
        ) {
            MEPClientInternal.inviteClient(hostActivity, true)
        } else if (canStartConversation && !isInviteInternalEnabled &&
            !isInviteClientEnabled && !canStartMeet && !canScheduleMeet
        ) {
            MEPClientInternal.createNewConversation(hostActivity, v)
        } else if (canStartMeet && !isInviteInternalEnabled &&
            !isInviteClientEnabled && !canStartConversation && !canScheduleMeet
        ) {
            clickMeetNow()
        } else if (canScheduleMeet && !isInviteInternalEnabled &&
            !isInviteClientEnabled && !canStartConversation && !canStartMeet
        ) {
            clickSchedule(0L)
        } else {
            // The dismiss listener toggles this flag again, so each open and close pair returns
            // the button to 0 degrees.
            fabRotated = rotateFab(v, !fabRotated)
            // item ids: 0 schedule, 1 meet now, 3 invite client, 4 invite internal, 5 new conversation
            val adapter = TabsProvider.FabMenuAdapter(hostActivity)
            // Rows are added in this order, and the click handler below matches on these same
            // numbers.
            if (isInviteClientEnabled)
                adapter.add(3)
            if (isInviteInternalEnabled) {
                adapter.add(4)
            }
            if (canStartConversation) {
                adapter.add(5)
            }
            if (canStartMeet) {
                adapter.add(1)
            }
            if (canScheduleMeet) {
                adapter.add(0)
            }

            val dialog = Dialog(hostActivity)
            val listView = ListView(hostActivity)
            listView.dividerHeight = 0;
            listView.divider = null
            listView.adapter = adapter
            // Each row reuses the action of the matching single-permission shortcut; an unmatched
            // id does nothing, but the dialog still closes.
            listView.setOnItemClickListener { _, _, _, id ->
                when (id.toInt()) {
                    0 -> {
                        clickSchedule(0L)
                    }
                    1 -> {
                        clickMeetNow()
                    }
                    3 -> {
                        MEPClientInternal.inviteClient(hostActivity, true)
                    }
                    4 -> {
                        MEPClientInternal.inviteInternal(hostActivity, true)
                    }
                    5 -> {
                        MEPClientInternal.createNewConversation(hostActivity, v)
                    }
                }
                dialog.dismiss()
            }
            dialog.setOnDismissListener { fabRotated = rotateFab(v, !fabRotated) }
            // Dialog requires window features to be requested before setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(listView)
            val window = dialog.window!!
            window.setDimAmount(0.0f)
            val wl = WindowManager.LayoutParams()
            wl.copyFrom(window.attributes)

            // compute x y , related to view v
            v.getGlobalVisibleRect(Rect())
            // Offsets count from the gravity edges. For a bottom-right button the menu sits 16 dp
            // in from the right; otherwise it is centred horizontally. Example: if a button is 112
            // px high and dip2px maps 60 dp to 120 px, y = 232.
            if (bottomRightFab) {
                wl.gravity = Gravity.RIGHT or Gravity.BOTTOM
                wl.x = UIDevice.dip2px(hostActivity, 16f)
                wl.y = v.height + UIDevice.dip2px(hostActivity, 60f)
            } else {
                wl.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
                wl.y = v.height + UIDevice.dip2px(hostActivity, 20f)
            }
            wl.width = adapter.measureMaxWidth();
            // The edited copy only takes effect once it is assigned back to the window.
            window.attributes = wl
            window.setBackgroundDrawable(hostActivity.resources.getDrawable(R.drawable.fab_popup_bg))
            dialog.show()
        }
    }
}
