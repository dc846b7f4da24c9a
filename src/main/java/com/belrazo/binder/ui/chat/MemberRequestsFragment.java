/*
 * Shows a binder's member invite and removal requests in a list and lets the user approve or deny
 * them one at a time or all at once. onCreate builds the presenter and hands it the binder
 * unwrapped from the arguments. onViewCreated sets up the toolbar and the adapter, and only then
 * calls the presenter's onViewCreate. The presenter fills rows back through setListItems,
 * notifyItemsCreated and notifyItemsUpdated. Row buttons and the two menu items turn rows into
 * presenter calls that change feed status, and the presenter can also ask this view to close.
 */
package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.branding.widget.BrandingButton;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.mepsdk.R;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class MemberRequestsFragment extends MvpFragment<MemberRequestsPresenter> implements MemberRequestsView {

    /**
     * Display title of the binder, set in onCreate and never null afterwards; bindFeed puts it
     * into every row message.
     */
    private String binderTitle;
    private ListView listView;
    /**
     * Null until onViewCreated, so every view callback checks it first; presenter results that
     * arrive earlier are dropped.
     */
    private RequestAdapter adapter;

    public MemberRequestsFragment() {
    }

    @Override
    public void close() {
        // Called by the presenter when the screen must go away; the host activity is handed to
        // UIDevice.
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void notifyItemsCreated(List<BinderFeed> feeds) {
        // Unlike setListItems, no status check is made here, so a row shows whatever status the
        // feed carries.
        if (adapter != null) {
            // new created feeds, add it in adapter directly.
            adapter.addAll(feeds);
        }
    }

    @Override
    public void notifyItemsUpdated(List<BinderFeed> feeds) {
        // The feed objects are already held by the adapter, so a redraw is enough for bindFeed to
        // show their new status; the list passed in is not read.
        if (adapter != null) {
            // notify adapter data changed
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created before the arguments are read, so getBinder below can be called
        // even when no arguments came.
        mPresenter = new MemberRequestsPresenterImpl();

        UserBinderVO userBinderVO = null;
        if (getArguments() != null) {
            // The binder arrives as a Parceler-wrapped object under the key "UserBinderVO".
            userBinderVO = (UserBinderVO) Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        }
        if (userBinderVO != null) {
            // When there is no binder, initialize is skipped and the presenter has no interactor,
            // so its list load, approve and deny calls then do nothing.
            mPresenter.initialize(userBinderVO);
        }

        // getBinder returns null if initialize was skipped; any null title becomes an empty string
        // before it reaches the row messages.
        binderTitle = BinderUtil.getDisplayTitle(mPresenter.getBinder());
        if (binderTitle == null) {
            binderTitle = "";
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Item ids 0 and 1 are matched in onOptionsItemSelected; the menu is only shown once
        // onViewCreated calls setHasOptionsMenu, which happens only under an AppCompatActivity.
        menu.add(Menu.NONE, 0, Menu.NONE, R.string.FR_Approve_All);
        menu.add(Menu.NONE, 1, Menu.NONE, R.string.FR_Deny_All);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_member_requests, container, false);
        return mRootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                approveAll();
                break;
            case 1:
                denyAll();
                break;
            default:
                break;
        }
        // Super is called even after a handled item, and its result is what gets returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_member_requests);
        FragmentActivity activity = getActivity();
        // The toolbar becomes the action bar only in an AppCompatActivity; in any other host the
        // bulk menu is not enabled either, but the navigation click below is still set.
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            appCompatActivity.setSupportActionBar(toolbar);
            ActionBar actionBar = appCompatActivity.getSupportActionBar();
            if (null != actionBar) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            setHasOptionsMenu(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    // The up arrow behaves like the system back key.
                    activity.onBackPressed();
                }
            }
        });

        // The layout must hold a ListView with the platform list id.
        listView = (ListView) view.findViewById(android.R.id.list);

        adapter = new RequestAdapter(getContext());
        listView.setAdapter(adapter);

        // Called only after the adapter is set, since the presenter's results go into it through
        // setListItems.
        mPresenter.onViewCreate(this);
    }

    @Override
    public void setListItems(List<BinderFeed> feeds) {
        if (adapter != null && feeds != null) {
            // Change notification is switched off while rows are added and back on afterwards,
            // with one explicit notifyDataSetChanged at the end so the list is told once.
            adapter.setNotifyOnChange(false);
            for (BinderFeed feed : feeds) {
                // Only pending feeds (status 10) are added; existing rows are not cleared, so a
                // second call appends to them.
                if (feed.getStatus() == 10) {
                    adapter.add(feed);
                }
            }
            adapter.setNotifyOnChange(true);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Collects the rows still pending and sends them to the presenter in one list; for example,
     * rows with status 10, 20, 10 give a list of two. With no adapter or no pending rows the
     * presenter gets an empty list.
     */
    private void denyAll() {
        List<BinderFeed> feeds = new ArrayList<>();
        if (adapter != null) {
            int itemCount = adapter.getCount();
            for (int i = 0; i < itemCount; i++) {
                BinderFeed feed = adapter.getItem(i);
                if (feed != null && feed.getStatus() == 10) {
                    feeds.add(feed);
                }
            }
        }

        if (mPresenter != null) {
            mPresenter.denyAllRequests(feeds);
        }
    }

    /**
     * Same selection as denyAll, but the list goes to approveAllRequests.
     */
    private void approveAll() {
        List<BinderFeed> feeds = new ArrayList<>();
        if (adapter != null) {
            int itemCount = adapter.getCount();
            for (int i = 0; i < itemCount; i++) {
                BinderFeed feed = adapter.getItem(i);
                if (feed != null && feed.getStatus() == 10) {
                    feeds.add(feed);
                }
            }
        }

        if (mPresenter != null) {
            mPresenter.approveAllRequests(feeds);
        }
    }

    /**
     * Single-row deny, reached from a row's deny button through ViewHolder.onClick.
     */
    private void denyRequest(BinderFeed feed) {
        if (mPresenter != null) {
            mPresenter.denyInviteRequest(feed);
        }
    }

    private void approveRequest(BinderFeed feed) {
        if (mPresenter != null) {
            mPresenter.approveInviteRequest(feed);
        }
    }

    /**
     * newView builds each row and its holder, and bindView fills it. As an inner class it can
     * reach binderTitle and the fragment's approve and deny methods.
     */
    private class RequestAdapter extends EnhancedArrayAdapter<BinderFeed> {

        public RequestAdapter(Context context) {
            super(context);
        }

        @Override
        protected void bindView(final View view, final Context context, final int position) {
            BinderFeed feed = super.getItem(position);

            // The holder was stored as the view's tag in newView, so this only works on views that
            // newView built.
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.bindFeed(feed);
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent, int itemType) {
            ViewHolder holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated without a parent, so the list supplies layout params when the row is added.
            View view = inflater.inflate(R.layout.item_member_requests, null);

            holder.messageView = (TextView) view.findViewById(R.id.tv_content);
            holder.approveButton = (BrandingButton) view.findViewById(R.id.btn_approve);
            holder.denyButton = (Button) view.findViewById(R.id.btn_deny);

            view.setTag(holder);

            return view;
        }

        /**
         * Holds a row's three views and is the click listener for both buttons, telling them apart
         * by view id.
         */
        private class ViewHolder implements View.OnClickListener {

            TextView messageView;
            BrandingButton approveButton;
            Button denyButton;

            void bindFeed(BinderFeed feed) {
                if (feed == null) {
                    return;
                }

                String actorName = BinderFeedUtil.getActorName(feed);
                List<String> userNames = BinderFeedUtil.getEffectedUsersWithFullName(feed);
                // Affected users are joined with commas, so two users "A" and "B" give "A, B".
                String member = StringUtils.join(userNames, ", ");

                BinderMember delegate = feed.getDelegate();
                String delegator = null;
                if (delegate != null) {
                    delegator = UserNameUtil.getMemberFullName(delegate);
                }
                // Delegator is empty when the feed has no delegate or the name is empty; it fills
                // the last slot of the approved and rejected messages.
                if (StringUtils.isEmpty(delegator)) {
                    delegator = "";
                }

                // 1100: invite member, 1110: remove member; status 10 pending, 20 approved, 30 denied
                switch (feed.getType()) {
                    case 1100:
                        switch (feed.getStatus()) {
                            // Pending: both buttons are shown and carry this feed as their tag,
                            // which onClick reads back. Tag and listener are set on every bind
                            // because a row view can be bound to different feeds.
                            case 10:
                                messageView.setText(ApplicationDelegate.getString(R.string.FR_invite_approve_request, actorName, member, binderTitle));
                                approveButton.setVisibility(View.VISIBLE);
                                approveButton.setTag(feed);
                                approveButton.setOnClickListener(this);
                                denyButton.setVisibility(View.VISIBLE);
                                denyButton.setTag(feed);
                                denyButton.setOnClickListener(this);
                                break;
                            // Settled requests hide both buttons, and the message also names the
                            // delegate.
                            case 20:
                                messageView.setText(ApplicationDelegate.getString(R.string.FR_invite_approved, actorName, member, binderTitle, delegator));
                                approveButton.setVisibility(View.GONE);
                                denyButton.setVisibility(View.GONE);
                                break;
                            case 30:
                                messageView.setText(ApplicationDelegate.getString(R.string.FR_invite_rejected, actorName, member, binderTitle, delegator));
                                approveButton.setVisibility(View.GONE);
                                denyButton.setVisibility(View.GONE);
                                break;
                            // Other statuses leave the row's text and buttons as they were last
                            // bound.
                            default:
                                break;
                        }
                        break;
                    // Removal requests follow the same status branches as invites but use the
                    // removal strings.
                    case 1110:
                        switch (feed.getStatus()) {
                            case 10:
                                messageView.setText(ApplicationDelegate.getString(R.string.FR_Msg_remove_approval, actorName, member, binderTitle));
                                approveButton.setVisibility(View.VISIBLE);
                                approveButton.setTag(feed);
                                approveButton.setOnClickListener(this);
                                denyButton.setVisibility(View.VISIBLE);
                                denyButton.setTag(feed);
                                denyButton.setOnClickListener(this);
                                break;
                            case 20:
                                messageView.setText(ApplicationDelegate.getString(R.string.FR_remove_approved, actorName, member, binderTitle, delegator));
                                approveButton.setVisibility(View.GONE);
                                denyButton.setVisibility(View.GONE);
                                break;
                            case 30:
                                messageView.setText(ApplicationDelegate.getString(R.string.FR_remove_rejected, actorName, member, binderTitle, delegator));
                                approveButton.setVisibility(View.GONE);
                                denyButton.setVisibility(View.GONE);
                                break;
                            default:
                                break;
                        }
                        break;
                }
            }

            @Override
            public void onClick(View v) {
                // The feed comes from the tag set in bindFeed for the pending case.
                int id = v.getId();
                if (id == R.id.btn_approve) {
                    approveRequest((BinderFeed) v.getTag());
                } else if (id == R.id.btn_deny) {
                    denyRequest((BinderFeed) v.getTag());
                }
            }
        }
    }
}
