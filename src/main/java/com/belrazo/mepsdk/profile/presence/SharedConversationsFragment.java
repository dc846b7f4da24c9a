/*
 * Lists the conversations shared with a user or a team. onCreate turns the Parcels-wrapped
 * argument into an entity and hands it to a new presenter. onViewCreated builds the toolbar, the
 * empty view and the list, and only after that attaches the presenter. The presenter sends results
 * through showSharedBinders, which switches the empty view and refreshes the adapter. A tap on a
 * row opens that conversation's chat.
 */
package com.belrazo.mepsdk.profile.presence;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.binder.ui.vo.UserRelationVO;
import com.belrazo.binder.ui.vo.UserTeamVO;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.domain.OpenChat;

import java.util.List;

import org.parceler.Parcels;

/**
 * All conversations shared with one user (argument "user") or one team (argument "UserTeamVO").
 */
public class SharedConversationsFragment extends MvpFragment<SharedConversationsContract.Presenter>
        implements SharedConversationsContract.View {
    public static final String TAG = "SharedConversationsFragment";

    public interface ActionListener {
        void onBackClicked();
    }

    /**
     * Optional; when no listener is set, back navigation falls back to the activity's
     * onBackPressed.
     */
    private ActionListener actionListener;
    private SharedConversationsAdapter adapter;
    private View emptyView;

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays null when there are no arguments or no recognised VO, and the presenter then
        // receives null.
        EntityBase data = null;
        Bundle args = getArguments();
        if (args != null) {
            // The "user" argument can hold either of two VO types. The team argument is read only
            // when "user" holds neither of them.
            Object obj = Parcels.unwrap(args.getParcelable("user"));
            if (obj instanceof UserRelationVO) {
                data = ((UserRelationVO) obj).toUserRelation();
            } else if (obj instanceof UserObjectVO) {
                data = ((UserObjectVO) obj).toUserObject();
            } else {
                UserTeamVO teamVO = Parcels.unwrap(args.getParcelable("UserTeamVO"));
                if (teamVO != null) {
                    data = teamVO.toUserTeam();
                }
            }
        }
        // The presenter is created, initialized and given its subject in onCreate, before any view
        // exists. It is attached only in onViewCreated.
        mPresenter = new SharedConversationsPresenter();
        mPresenter.initialize(null);
        mPresenter.setData(data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_shared_conversations, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener takes precedence. Without a listener, and with the fragment still
                // attached to an activity, the system back action is used instead.
                if (actionListener != null) {
                    actionListener.onBackClicked();
                } else if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        emptyView = view.findViewById(R.id.empty_layout);
        RecyclerView list = view.findViewById(R.id.share_conversation_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SharedConversationsAdapter(new SharedConversationsAdapter.ActionListener() {
            @Override
            public void onItemClick(View itemView, UserBinder binder) {
                // OpenChat gets the hosting activity and null as its second argument, and runs on
                // the tapped binder.
                new OpenChat(getActivity(), null).execute(binder);
            }
        });
        list.setAdapter(adapter);
        // Called last so that adapter and emptyView are already assigned before the presenter can
        // call showSharedBinders.
        mPresenter.onViewCreate(this);
    }

    @Override
    public void showSharedBinders(List<UserBinder> binders) {
        // A null list (failed fetch) and an empty list both show the empty layout, and the adapter
        // is then emptied by setData(null) or setData(empty).
        boolean empty = binders == null || binders.isEmpty();
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        adapter.setData(binders);
        // Required because adapter.setData never notifies by itself.
        adapter.notifyDataSetChanged();
    }
}
