/*
 * Hosts the full team list as the view of a YourTeamPresenter. onCreate builds the presenter and
 * the adapter, so both live as long as the fragment, not its view. onViewCreated attaches the
 * adapter and calls onViewCreate(this). From then on the presenter pushes rows into
 * setRelationData, which also sets the toolbar count and asks for presence. Presence results come
 * back through updateRelationData. Row taps either start a ChatActivity on a relation's
 * start-conversation card or ask the presenter to start an audio call.
 */
package com.belrazo.mepsdk.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.util.Log;

import java.util.List;

/**
 * The full "your team" list opened from the dashboard: every relation and relation chat, with
 * presence and the call button.
 */
public class YourTeamFragment extends MvpFragment<YourTeamContract.Presenter> implements YourTeamContract.View {
    public static final String TAG = "YourTeamFragment";

    private DashboardRelationsAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created and initialized once per fragment instance, before any view
        // exists.
        mPresenter = new YourTeamPresenter();
        mPresenter.initialize(null);
        adapter = new DashboardRelationsAdapter(getActivity(), new DashboardRelationsAdapter.OnItemClickListener() {
            @Override
            public void openStartConversationCard(UserRelation relation) {
                // This intent carries only the relation, so ChatActivity shows the
                // start-conversation card.
                startActivity(OpenChat.ChatActivity.getStartIntent(getActivity(), relation));
            }

            @Override
            public void startOrJoinMeeting(UserBinder binder, UserRelation relation) {
                if (mPresenter != null) {
                    mPresenter.startAudioCall(binder, relation);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mRootView = inflater.inflate(R.layout.mep_fragment_dashboard_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // This must follow setAdapter: the presenter may call setRelationData at once, and that
        // writes into the adapter.
        mPresenter.onViewCreate(this);
    }

    @Override
    public void setRelationData(List<YourTeamData> list) {
        adapter.setData(list);
        // The toolbar is not stored, so it is looked up again; there is none once the view is
        // gone.
        Toolbar toolbar = getView() != null ? (Toolbar) getView().findViewById(R.id.toolbar) : null;
        if (toolbar != null) {
            // The count is both the plural quantity and the format argument. For example, 3 rows
            // pick the plural form for 3 and fill in 3.
            toolbar.setTitle(getResources().getQuantityString(R.plurals.team_members, list.size(), list.size()));
        }
        if (mPresenter != null) {
            // Presence is requested for every row just set, not only the visible ones.
            mPresenter.queryPresence(list);
        }
    }

    @Override
    public void updateRelationData() {
        // Redraws every row in place; the list itself is unchanged.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void navigateToAudioCall(BinderMember peer) {
        // With no peer, only a warning is logged and no call screen opens.
        if (peer == null) {
            Log.w(TAG, "navigateToAudioCall: no peer info!");
            return;
        }
        Bundle args = new Bundle();
        args.putParcelable("call_peer_user", new UserImpl(peer));
        // The peer goes into args under "call_peer_user" as a UserImpl; the second argument is
        // null.
        Navigator.navigateToAudioCall(getContext(), null, args);
    }

    @Override
    public void showAudioCallProgress() {
        MXProgressHUD.show(getActivity(), ApplicationDelegate.getString(R.string.Connecting));
    }

    @Override
    public void showCallFailedAlert() {
        UIDevice.showCallFailedAlert(getContext());
    }
}
