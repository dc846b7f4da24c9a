package com.belrazo.binder.ui.todo.detail.assignee;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.todo.detail.TodoDetailSubListFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserAvatarUtil;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.MEPUIUtil;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public abstract class AbsAssigneeListFragment
        extends TodoDetailSubListFragment<TodoAssigneeListPresenter> implements TodoAssigneeListView {

    /**
     * Header is type 0 and users type 1, matching the view type count of 2.
     */
    private static int VIEW_TYPE_HEADER = 0;
    private static int VIEW_TYPE_ITEM = VIEW_TYPE_HEADER + 1;
    protected AssigneeAdapter mListAdapter;

    /**
     * Separate from the superclass's mBinderTodo built in onCreate; set only from the BinderTodoVO
     * argument and left null when that argument is absent.
     */
    protected BinderTodo mBinderTodo;
    // Completable type of todo.
    protected int mCompletableType = 0;

    /**
     * A null member counts as neither disabled nor a viewer.
     */
    protected boolean isDisabled(BinderMember member) {
        return (member != null) && member.isDisabled();
    }

    protected boolean isViewer(BinderMember member) {
        return (member != null) && member.isViewer();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, which creates the mBinderObject passed to initialize.
        mPresenter = new TodoAssigneeListPresenterImpl();
        mPresenter.initialize(mBinderObject);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_assignee_list, container, false);

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar mToolbar = view.findViewById(R.id.toolbar_assign_to);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    // The toolbar's back arrow acts like the system back button.
                    getActivity().onBackPressed();
                }
            }
        });

        mListAdapter = new AssigneeAdapter();
        getListView().setAdapter(mListAdapter);

        // The adapter must exist before this call, since the presenter answers through showUsers,
        // which writes into mListAdapter.
        mPresenter.onViewCreate(this);

        if (getArguments() != null) {
            mCompletableType = getArguments().getInt("todo_completable_type");
            BinderTodoVO binderTodoVO = Parcels.unwrap(getArguments().getParcelable("BinderTodoVO"));
            if (binderTodoVO != null) {
                mBinderTodo = binderTodoVO.toBinderTodo();
            }
        }
    }

    @Override
    public void showUsers(List<UserObject> users) {

        // Replaces the list wholesale; a null list leaves only the No one row.
        mListAdapter.clearItems();
        mListAdapter.addItems(users);
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Business group and team members get the spacer and skip the viewer and disabled labels.
     */
    private boolean isBizGroupOrTeam(UserObject member) {
        return ((member instanceof BizGroupMember) || (member instanceof TeamMember));
    }

    /**
     * A binder member that stands for a team or org shows the team name, team avatar and member
     * count instead of a person's details.
     */
    private boolean isTeamOrOrg(UserObject member) {
        if ((member instanceof BinderMember) &&
                (((BinderMember) member).isTeam() || ((BinderMember) member).isOrg())) {
            return true;
        }
        return false;
    }

    private class AssigneeAdapter extends BaseAdapter {

        private List<UserObject> items = new ArrayList<>();

        public void clearItems() {
            items.clear();
        }

        @Override
        public int getCount() {
            // Plus one for the No one header row.
            return items.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            if (items == null) {
                return null;
            }
            // The header has no user; SelectAssigneeFragment treats this null item as choosing no
            // one.
            if (position == 0) {
                return null;
            }
            // Shift past the header: position 1 is items[0].
            return items.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return VIEW_TYPE_HEADER;
            } else {
                return VIEW_TYPE_ITEM;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AssigneeViewHolder viewHolder;

            // Header and user rows share one layout, so any view tagged with this holder can be
            // rebound as either type.
            if (convertView == null || !(convertView.getTag() instanceof AssigneeViewHolder)) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_todo_assignee_list, null);
                viewHolder = new AssigneeViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (AssigneeViewHolder) convertView.getTag();
            }

            if (getItemViewType(position) == VIEW_TYPE_ITEM) {
                UserObject user = (UserObject) getItem(position);
                viewHolder.bind(user);
            } else {
                viewHolder.bindNoOne();
            }

            return convertView;
        }

        public void addItems(List<UserObject> users) {
            if (users != null) {
                items.addAll(users);
            }
        }
    }

    private class AssigneeViewHolder {
        public MXAvatarImageView avatarView;
        public TextView titleView;
        public TextView subtitleView;
        public Space spacer;

        public AssigneeViewHolder(View v) {
            this.avatarView = (MXAvatarImageView) v.findViewById(R.id.iv_avatar);
            this.avatarView.setBorder(1, 0xFFdddddd);
            this.titleView = (TextView) v.findViewById(R.id.tv_title);
            this.subtitleView = (TextView) v.findViewById(R.id.tv_subtitle);
            v.findViewById(R.id.iv_indicator).setVisibility(View.GONE);
            spacer = v.findViewById(R.id.spacer);
        }

        public void bind(UserObject user) {
            String titleStr = user.getName();
            // Title example: a team member shows its team name; a viewer titled X becomes "X
            // (Viewer)", and if it is also disabled, that string is passed into the disabled
            // format.
            if (isTeamOrOrg(user)) {
                titleStr = ((BinderMember) user).getTeamName();
            }
            StringBuffer subtitle = new StringBuffer(10);

            String defaultPicture = UserAvatarUtil.getCachedAvatar(user);

            // Business group and team members use the cached picture with initials and show the
            // spacer.
            if (isBizGroupOrTeam(user)) {
                avatarView.setAvatarPicture(defaultPicture, ContactInfo.getInitials(user));
                spacer.setVisibility(View.VISIBLE);
            } else {
                if (isTeamOrOrg(user)) {
                    avatarView.setAvatarPictureResource(R.drawable.mx_team_avatar);
                } else if (user instanceof BinderMember) {
                    avatarView.setAvatarPicture(defaultPicture, ContactInfo.getInitials(user));
                }

                if (user instanceof BinderMember) {

                    BinderMember member = (BinderMember) user;
                    if (AbsAssigneeListFragment.this.isViewer(member)) {
                        titleStr += " (" + getString(R.string.Viewer) + ")";
                    }
                    if (AbsAssigneeListFragment.this.isDisabled(member)) {
                        // Applied after the viewer suffix, so the disabled format wraps the title
                        // that already has the suffix.
                        titleStr = String.format(getString(R.string.disabled), titleStr);
                    }
                }
                spacer.setVisibility(View.GONE);
            }

            titleView.setText(titleStr);
            // The badge is set or cleared on every bind, so a recycled row does not keep a stale
            // icon.
            if (MEPUIUtil.canShowExternalBadge(user)) {
                Drawable external = ApplicationDelegate.getDrawable(R.drawable.ic_external_badge);
                titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(external, null, null, null);
                titleView.setCompoundDrawablePadding(UIDevice.dip2px(titleView.getContext(), 6f));
            } else {
                titleView.setCompoundDrawables(null, null, null, null);
            }

            if (isTeamOrOrg(user)) {
                // The member count is passed twice: once to pick the plural form and once as its
                // format argument.
                subtitleView.setText(ApplicationDelegate.getQuantityString(R.plurals.team_members,
                        ((BinderMember) user).getTeam().getMemberCount(), ((BinderMember) user).getTeam().getMemberCount()));
            } else {
                // Made visible again because bindNoOne hides it on the header row.
                subtitleView.setVisibility(View.VISIBLE);
                subtitle.append(MEPUIUtil.getSubtitle(user));
                subtitleView.setText(subtitle.toString());
            }
        }

        /**
         * Header row content; the hidden subtitle is shown again by bind when the view is reused
         * for a non-team user.
         */
        public void bindNoOne() {
            avatarView.setAvatarPictureResource(R.drawable.todo_no_one);
            titleView.setText(R.string.No_one);
            subtitleView.setVisibility(View.GONE);
        }
    }
}
