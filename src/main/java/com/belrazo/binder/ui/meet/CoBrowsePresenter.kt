/*
 * Drives the co-browse control panel: it reads the controlling participant and current tool from
 * the provider, turns provider events into view updates and EventBus posts, and sends control and
 * tool changes back to the provider. The view is attached in onViewCreate and detached in
 * onViewDestroy. initialize and cleanup bracket the bus registration, so cleanup must follow
 * initialize.
 */
package com.belrazo.binder.ui.meet

import android.view.View
import com.belrazo.binder.model.entity.SessionRoster
import com.belrazo.binder.ui.util.UserNameUtil
import com.belrazo.meetsdk.ApiCallback
import com.belrazo.meetsdk.CoBrowseProvider
import com.belrazo.meetsdk.SessionError
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.Collections
import java.util.Comparator

class CoBrowsePresenter(val mProvider: CoBrowseProvider) :
    CoBrowseContract.Presenter {
    override val contentView: View = mProvider.contentView
    /**
     * Read once at construction, so isPresenter keeps this value even if the role changes later in
     * the meeting.
     */
    private val presenter: Boolean = LiveMeetManager.getInst().isPresenter
    private var view: CoBrowseContract.View? = null

    /**
     * Puts the current user first, then the host, then the presenter, then sorts by full name; for
     * example, a host who is not the user sorts after the user but before a presenter who is not
     * host.
     */
    private val rosterComparator =
        Comparator<SessionRoster> { roster1, roster2 ->
            if (roster1.isMyself && !roster2.isMyself) {
                return@Comparator -1
            } else if (!roster1.isMyself && roster2.isMyself) {
                return@Comparator 1
            }
            if (roster1.isHost && !roster2.isHost) {
                return@Comparator -1
            } else if (!roster1.isHost && roster2.isHost) {
                return@Comparator 1
            }
            if (roster1.isPresenter && !roster2.isPresenter) {
                return@Comparator -1
            } else if (!roster1.isPresenter && roster2.isPresenter) {
                return@Comparator 1
            }
            val fullName1 = UserNameUtil.getActorFullName(roster1)
            val fullName2 = UserNameUtil.getActorFullName(roster2)
            fullName1.compareTo(fullName2)
        }

    private val eventListener: CoBrowseProvider.OnEventListener =
        object : CoBrowseProvider.OnEventListener {

            override fun onControllerUpdated(participantId: String) {
                // The participantId argument is not used; the controller is looked up again so the
                // getter's fallback to the presenter applies here too.
                val controller: SessionRoster = this@CoBrowsePresenter.controller
                EventBus.getDefault().post(CoBrowseEvent(1, controller))
                view?.updateControllerView(controller, true)
            }

            override fun onToolSwitched(tool: Int) {
                view?.updateTool(tool)
            }

            override fun onOpenUrl() {
                view?.addNewUrl()
            }

            override fun onTabsUpdated() {
                EventBus.getDefault().post(CoBrowseEvent(2, null))
            }
        }

    override fun assignControl(targetRoster: SessionRoster) {
        // A null callback means the result of this request is not reported to this presenter.
        mProvider.assignControl(targetRoster.getParticipantId(), null)
    }

    override fun selectTool(tool: Int) {
        mProvider.selectTool(tool, null)
    }

    override val controller: SessionRoster
        get() {
        // Scans the sorted joined participants for the provider's controller id; if none matches,
        // the meeting presenter is returned instead.
        val controllerId = mProvider.controller
        // find the roster from id
        for (roster in controllerCandidates) {
            if (controllerId == roster.getParticipantId()) {
                return roster
            }
        }
        return LiveMeetManager.getInst().presenter
    }

    override val controllerCandidates: List<SessionRoster>
        get() {
        // The list is rebuilt and sorted on every read, including each controller lookup.
        val participants: MutableList<SessionRoster> = mutableListOf()
        for (p in LiveMeetManager.getInst().allParticipants) {
            val r = p as SessionRoster
            if (r.invitedState == SessionRoster.InviteState.JOINED) {
                participants.add(r)
            }
        }

        val ret = ArrayList(participants)
        Collections.sort(ret, rosterComparator)
        return ret
    }

    override val isPresenter: Boolean
        get() = presenter

    override fun initialize(data: Void?) {
        MxMeetBusProvider.register(this)
    }

    override fun onViewCreate(v: CoBrowseContract.View) {
        // The view is stored before the listener is set so that early events can reach it; false
        // marks this first draw, while onControllerUpdated passes true.
        view = v
        mProvider.setOnEventListener(eventListener)
        view?.updateControllerView(controller, false)
        mProvider.getTool(object : ApiCallback<Int> {
            override fun onCompleted(tool: Int) {
                view?.updateTool(tool)
            }

            // A failed tool query is ignored, and the view keeps its current tool display.
            override fun onFailed(ex: SessionError) {
            }
        })
    }

    override fun onViewDestroy() {
        mProvider.setOnEventListener(null)
        view = null
    }

    override fun cleanup() {
        // The listener is also cleared here, so it is detached even if onViewDestroy never ran.
        mProvider.setOnEventListener(null)

        MxMeetBusProvider.unregister(this)
    }

    @Subscribe
    fun onSubscribeEvent(event: MxMeetBusProvider.MeetRosterEvent) {
        when (event.id) {
            1027 -> {
                val roster = event.roster
                // If this event's roster is the current controller, control goes back to the
                // meeting presenter; a null roster matches only if the provider's controller id is
                // also null.
                if (roster?.getParticipantId() == mProvider.controller) {
                    assignControl(LiveMeetManager.getInst().presenter)
                }
            }
        }
    }
}
