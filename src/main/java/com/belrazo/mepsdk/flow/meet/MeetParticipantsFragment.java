/*
 * Shows a meet's participants in a list and asks the presenter for presence only for rows on
 * screen. onCreate unwraps the UserBinder from the arguments and creates the presenter.
 * onViewCreated builds the toolbar, list and adapter, then attaches the fragment as the
 * presenter's view. The presenter replies through showAttendeeList, which fills the list, updates
 * the title count and schedules a presence query. Each time scrolling stops, presence is queried
 * again.
 */
package com.belrazo.mepsdk.flow.meet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.calendar.InviteMembersHelper;
import com.belrazo.util.Log;

import java.util.List;

import org.parceler.Parcels;

public class MeetParticipantsFragment extends MvpFragment<MeetParticipantsPresenter>
        implements InviteMembersHelper.ClickEventListener, MeetParticipantsView {
    public static final String TAG = "MeetParticipantsFragment";

    protected RecyclerView recyclerView;
    private Toolbar toolbar;
    private MeetParticipantsAdapter adapter;
    /**
     * Read from the start_meet_is_restart_flag argument and handed to the presenter, and false
     * when that argument is absent.
     */
    private boolean isRestart = false;
    private int participantCount = 0;
    private UserBinder binder;

    /**
     * Takes the visible window from the LinearLayoutManager and passes that slice of the adapter's
     * list to the presenter. The end is made exclusive by adding 1, so rows 2 through 7 on screen
     * give subList(2, 8), six items. With nothing visible both positions are -1, so first becomes
     * 0, last becomes 0 and no query is sent.
     */
    private void queryPresenceForVisibleItems() {
        if (adapter == null || recyclerView == null) {
            return;
        }

        int firstPos = -1;
        int lastPos = -1;
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) lm;
            // first visible item position
            firstPos = linearLayoutManager.findFirstVisibleItemPosition();
            // last visible item position
            lastPos = linearLayoutManager.findLastVisibleItemPosition();
        }

        List<MeetParticipantData> datas = adapter.getDataList();
        if (firstPos < 0) {
            firstPos = 0;
        }
        lastPos = lastPos + 1;
        if (lastPos > 0 && lastPos <= datas.size()) {
            Log.d(TAG, "queryPresence firstPos = {} lastPos = {}", firstPos, lastPos);
            // subList is a view backed by the adapter's list, not a copy.
            List<MeetParticipantData> lst = datas.subList(firstPos, lastPos);
            if (mPresenter != null) {
                mPresenter.queryPresenceStatus(lst);
            }
        }

    }

    private void updateTitle() {
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.Participants) + "(" + participantCount + ")");
        }
    }

    @Override
    public void clickOnInvite(View v) {

    }

    /**
     * Builds a bare BinderMember that holds only the object id and the id of the contact's entity.
     * Contacts not backed by an EntityBase are ignored.
     */
    @Override
    public void remove(ContactInfo inviteContactInfo) {
        if (inviteContactInfo == null) {
            return;
        }
        Object obj = inviteContactInfo.getUserObject();
        if (obj instanceof EntityBase) {
            BinderMember member = new BinderMember();
            member.setObjectId(((EntityBase) obj).getObjectId());
            member.setId(((EntityBase) obj).getId());
            if (mPresenter != null) {
                mPresenter.removeMembers(member);
            }
        }
    }

    @Override
    public void showAttendeeList(List<MeetParticipantData> binderMemberList) {
        // Does nothing until the binder from onCreate and the adapter from onViewCreated both
        // exist.
        if (binderMemberList == null || binder == null || adapter == null) {
            return;
        }
        participantCount = binderMemberList.size();
        adapter.setDataList(binderMemberList);
        // Posting waits until the list has laid out the new rows, so the visible positions it
        // reads are current.
        recyclerView.post(() -> {
            queryPresenceForVisibleItems();
        });
        updateTitle();
    }

    @Override
    public void updatePresenceStatus(List<MeetParticipantData> dataList) {
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClose() {
        UIDevice.popFragment(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be set: the UserBinderVO parcel is required, while the restart flag
        // is optional.
        if (super.getArguments().containsKey("start_meet_is_restart_flag")) {
            isRestart = getArguments().getBoolean("start_meet_is_restart_flag");
        }
        UserBinderVO vo = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
        mPresenter = new MeetParticipantsPresenterImpl();
        binder = vo.toUserBinder();
        // The presenter is initialized here, before any view exists, and only gets its view in
        // onViewCreated.
        mPresenter.initialize(binder);
        mPresenter.setCanRestart(isRestart);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_meet_participants, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = view.findViewById(R.id.toolbar_meeting_participants);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) getActivity().onBackPressed();
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_participants);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLinearLayoutManager);
        adapter = new MeetParticipantsAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Queries once scrolling settles rather than at every scroll step.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    queryPresenceForVisibleItems();
                }
            }
        });

        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }


    }
}
