/*
 * Shows the user's pending invite conversations in a list, with a toolbar search, per-row
 * backgrounds drawn by an item decoration, and flows to resend an invite or edit a member's name.
 * The presenter pushes data in through the View callbacks such as showPendingConversations,
 * addPendingConversations and updateResendResult. The adapter calls back through its action
 * listener to resend a row or to switch between the list and the empty view. The searching flag is
 * shared by the menu listeners, the decoration, the push methods and the empty-state text.
 * onCreate must create and initialize the presenter before onViewCreated builds the adapter and
 * calls mPresenter.onViewCreate.
 */
package com.belrazo.mepsdk.profile.pending;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.SnackbarUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.chat.ResendInviteFragment;
import com.belrazo.mepsdk.profile.EditNameFragment;
import com.belrazo.mepsdk.widget.MXNoDataView;

import java.util.List;

import org.parceler.Parcels;

public class PendingInvitesFragment
        extends MvpFragment<PendingInvitesContract.Presenter>
        implements PendingInvitesContract.View,
                   PendingInvitesAdapter.OnEditNameListener
{

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    /**
     * Created in onViewCreated, so it is null before then; most callers guard against null, but
     * showPendingConversations and updateEmptyState use it directly.
     */
    private PendingInvitesAdapter adapter;

    /**
     * True while the search action view is expanded. It moves the decoration's "first card" from
     * adapter position 1 to position 0, stops presenter list pushes from overwriting search
     * results, and picks the "no matches" empty text.
     */
    private boolean searching;
    private MXNoDataView emptyView;

    @Override
    public void openChat(String binderId)
    {

    }

    /**
     * Handles results from the two screens this fragment opens: 141 from openResendInvitationView
     * and 1002 from onEditNameClick. Any other request code is ignored, and the super
     * implementation is never called.
     */
    @Override
    public void onActivityResult(int requestcode, int resultcode, Intent data)
    {
        switch (requestcode) {
            case 141: {
                if (resultcode == Activity.RESULT_OK) {
                    // The resend screen returns the binder under the same "UserBinderVO" key used
                    // to open it. The row gets status 3 when the isSuccess extra is true and 2
                    // otherwise, the same mapping that updateResendResult uses.
                    UserBinderVO vo = Parcels.unwrap(data.getExtras().getParcelable("UserBinderVO"));
                    UserBinder userBinder = vo.toUserBinder();
                    if (adapter != null && userBinder != null) {
                        boolean isSuccess = data.getBooleanExtra("isSuccess", false);
                        adapter.updateResendStatus(userBinder,
                                                  isSuccess ? 3 : 2);
                    }
                }
                break;
            }
            case 1002: {
                if (resultcode == Activity.RESULT_OK) {
                    // Only a RESULT_OK from the edit-name screen shows the Saved snackbar; a
                    // cancelled edit shows nothing.
                    SnackbarUtil.show(super.getView(), R.string.Saved, 0);
                }
                break;
            }
        }
    }

    /**
     * This method will be called after the fragment is attached to activity
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getActivity().setTheme(R.style.MepMainTheme);
        // Needed so that onCreateOptionsMenu is called and the search item is added.
        setHasOptionsMenu(true);

        // Presenter
        mPresenter = new PendingInvitesPresenter();
        // Passing a null listener means the presenter's pending-count callback is skipped.
        // initialize also creates the interactor, without which the presenter's resend returns at
        // once.
        mPresenter.initialize(null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search_inbox, menu);
        MenuItem searchMenu = menu.findItem(R.id.action_inbox_entry_search);
        SearchView searchView = (SearchView)searchMenu.getActionView();
        // The search plate is looked up by the appcompat id; if the layout lacks it, the
        // background is simply left as it is.
        View searchPlate = searchView.findViewById(androidx.appcompat.R.id.search_plate);
        if (searchPlate != null) {
            searchPlate.setBackground(null);
        }
        searchView.setQueryHint(getString(R.string.Search));
        // Expanding or collapsing the search first flips searching and then calls search("") so
        // the adapter resets its filter in the new mode. Returning true lets the expand or
        // collapse go ahead.
        searchMenu.setOnActionExpandListener(new MenuItem.OnActionExpandListener()
        {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item)
            {
                searching = false;
                search("");
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item)
            {
                searching = true;
                search("");
                return true;
            }
        });
        // Each keystroke and each submit filters through the adapter. Returning false leaves
        // SearchView's default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                search(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                search(newText);
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_pending_invites, container, false);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            // The home button, shown as a close icon by setupToolbar, finishes the whole host
            // activity instead of popping a back stack.
            case android.R.id.home: {
                getActivity().finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        toolbar = (Toolbar)view.findViewById(R.id.toolbar);
        // Must run after toolbar is found above, because setupToolbar hands that view to the
        // activity as its action bar.
        setupToolbar();
        recyclerView = (RecyclerView)view.findViewById(R.id.pending_conversation_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        final Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);

        // Spacing and backgrounds depend on searching. While searching, only adapter position 0
        // gets extra top spacing, so the first result sits below the search bar.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
            {
                super.getItemOffsets(outRect, view, parent, state);
                if (searching && parent.getChildAdapterPosition(view) == 0) {
                    outRect.set(0, ApplicationDelegate.getDimen(R.dimen.dimen_20), 0, 0);
                }
            }

            // Draws a background behind each visible child before the children draw, chosen by
            // position. Not searching, with visible positions 0, 1 and 2, position 0 gets nothing,
            // 1 gets pending_updates_bg and 2 gets the bottom background. While searching the same
            // roles shift down by one position. childCount counts attached views, not adapter
            // items.
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state)
            {
                super.onDraw(c, parent, state);

                int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    final View child = parent.getChildAt(i);
                    int index = parent.getChildAdapterPosition(child);
                    final int top = child.getTop();
                    final int left = parent.getPaddingLeft();
                    final int bottom = child.getBottom();
                    final int right = parent.getWidth();
                    if (searching) {
                        if (index == 0) {
                            LayerDrawable layerDrawable = (LayerDrawable)ApplicationDelegate.getDrawable(R.drawable.pending_updates_bg);
                            // A single visible child is both top and bottom, so it gets the
                            // one-item background instead.
                            if (childCount == 1) {
                                layerDrawable = (LayerDrawable)ApplicationDelegate.getDrawable(R.drawable.pending_updates_one_bg);
                            }
                            layerDrawable.setBounds(left, top, right, bottom);
                            layerDrawable.draw(c);
                        } else {
                            // i is the index among visible views, not the adapter position, so the
                            // last visible row gets the bottom background even when more rows lie
                            // below the screen.
                            if (i == childCount - 1) {
                                LayerDrawable layerDrawable = (LayerDrawable)ApplicationDelegate.getDrawable(R.drawable.pending_updates_bottom_bg);
                                layerDrawable.setBounds(left, top, right, bottom);
                                layerDrawable.draw(c);
                            } else {
                                LayerDrawable layerDrawable = (LayerDrawable)ApplicationDelegate.getDrawable(R.drawable.pending_updates_normal_bg);
                                layerDrawable.setBounds(left, top, right, bottom);
                                layerDrawable.draw(c);
                            }
                        }
                    } else {
                        // Outside search, adapter position 1 is treated as the first card, so
                        // position 0 is left without a card background.
                        if (index == 1) {
                            LayerDrawable layerDrawable = (LayerDrawable)ApplicationDelegate.getDrawable(R.drawable.pending_updates_bg);
                            // Two visible children means position 0 plus a single card, so that
                            // card uses the one-item background.
                            if (childCount == 2) {
                                layerDrawable = (LayerDrawable)ApplicationDelegate.getDrawable(R.drawable.pending_updates_one_bg);
                            }
                            layerDrawable.setBounds(left, top, right, bottom);
                            layerDrawable.draw(c);
                        } else {
                            if (i == childCount - 1) {
                                LayerDrawable layerDrawable = (LayerDrawable)ApplicationDelegate.getDrawable(R.drawable.pending_updates_bottom_bg);
                                layerDrawable.setBounds(left, top, right, bottom);
                                layerDrawable.draw(c);
                            } else if (index != 0) {
                                LayerDrawable layerDrawable = (LayerDrawable)ApplicationDelegate.getDrawable(R.drawable.pending_updates_normal_bg);
                                layerDrawable.setBounds(left, top, right, bottom);
                                layerDrawable.draw(c);
                            }
                        }
                    }
                }
            }
        });

        // Adapter
        adapter = new PendingInvitesAdapter();
        adapter.setOnEditNameListener(this);
        // Both listener methods read this fragment's state. resend goes through the presenter, and
        // showPendingUI works on the views found in this method.
        adapter.setPendingCoversationActionListener(new PendingConversationActionListener()
        {

            @Override
            public void resend(UserBinder binder)
            {
                // The presenter first offers the resend to an app-level callback. It returns false
                // when no callback is registered or no target is found, and only then does the
                // in-app resend run.
                boolean notified = mPresenter != null && mPresenter.notifyResendRelationInvite(binder);
                if (!notified) {
                    resendInvite(binder);
                }
            }

            @Override
            public void showPendingUI(int resendStatus, boolean pendingIncomingItem)
            {
                // Incoming pending items always recompute the empty state. For other items, the
                // empty state is recomputed only outside search with status 0; any other case
                // forces the list visible.
                if (pendingIncomingItem) {
                    PendingInvitesFragment.this.updateEmptyState();
                    return;
                }
                if (!searching && resendStatus == 0) {
                    PendingInvitesFragment.this.updateEmptyState();
                } else {
                    PendingInvitesFragment.this.emptyView.setVisibility(View.GONE);
                    PendingInvitesFragment.this.recyclerView.setVisibility(View.VISIBLE);
                }
            }
        });
        // Found before the presenter subscription below, because the listener methods above call
        // into emptyView.
        emptyView = (MXNoDataView)view.findViewById(R.id.pending_invites_empty_view);
        recyclerView.setAdapter(adapter);
        // Must come after the adapter is attached, because subscribing can deliver lists to
        // showPendingConversations, which uses adapter without a null check.
        mPresenter.onViewCreate(this);
    }

    @Override
    public void onEditNameClick(BinderMember member)
    {
        // Copies the member's object and item ids into a UserObjectVO for the edit screen. Its
        // result returns under request code 1002.
        EntityVO entityVO = new UserObjectVO();
        entityVO.setObjectId(member.getObjectId());
        entityVO.setItemId(member.getId());
        Bundle data = new Bundle();
        data.putParcelable("UserObjectVO", Parcels.wrap(entityVO));
        UIDevice.showAdaptiveUIForResult(this.getContext(), this, 1002, Navigator.getActivity(8), EditNameFragment.class.getName(), data, "EditNameFragment");
    }

    @Override
    public void openResendInvitationView(UserBinder binder)
    {
        Bundle data = new Bundle();
        UserBinderVO userBinderVO = new UserBinderVO();
        // Copies the binder into a parcelable VO. The "UserBinderVO" key must match the unwrap in
        // onActivityResult for code 141.
        userBinderVO.copyFrom(binder);

        data.putParcelable("UserBinderVO", Parcels.wrap(userBinderVO));
        UIDevice.showAdaptiveUIForResult(getActivity(), this, 141, MXStackActivity.class, ResendInviteFragment.class.getName(), data);
    }

    @Override
    public void setGroupMembers(List<BizGroupMember> members)
    {
        if (adapter != null) {
            adapter.setGroupMembers(members);
        }
    }

    @Override
    public void showError(int error, UserBinder entity)
    {
        showResendError(entity, error);
    }

    /**
     * Dropped while searching, so presenter refreshes don't replace the filtered rows. The full
     * list is not replayed when the search closes.
     */
    @Override
    public void showPendingConversations(List<UserBinder> userBinders)
    {
        if (searching) {
            return;
        }
        adapter.setUserBinders(userBinders);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateResendResult(UserBinder entity, boolean isSuccess)
    {
        if (adapter != null) {
            adapter.updateResendStatus(entity,
                                      isSuccess ? 3 : 2);
        }
    }

    /**
     * Passes the current mode with the text, so the same query can filter differently inside and
     * outside search.
     */
    private void search(String str)
    {
        if (adapter != null) {
            adapter.search(str, searching);
        }
    }

    @Override
    public void addPendingConversations(List<UserBinder> pending)
    {
        // Null or empty batches are ignored, and so are any batches that arrive while searching.
        if (pending != null && pending.size() > 0 && !searching) {
            if (adapter != null) {
                adapter.addPendingConversatons(pending);
            }
        }
    }


    @Override
    public void deletePendingConversations(List<UserBinder> deleted)
    {
        // Same guards as addPendingConversations.
        if (deleted != null && deleted.size() > 0 && !searching) {
            if (adapter != null) {
                adapter.deletePendingConversatons(deleted);
            }
        }
    }

    private void setupToolbar()
    {
        // Assumes the host is an AppCompatActivity; the cast fails for any other activity type.
        if (getActivity() != null) {
            ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
            ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
        }
    }

    /**
     * Implemented inline in onViewCreated. resend handles a row's resend action, and showPendingUI
     * lets a row ask for the list or the empty view.
     */
    public interface PendingConversationActionListener {
        void resend(UserBinder entity);

        void showPendingUI(int sendStatus, boolean showPendingIncomingItem);
    }

    private void showResendError(final UserBinder entity, int error)
    {
        AlertDialog.Builder builder = new BrandingAlertDialog.Builder(getActivity());
        // Error code 3000 selects the no-connection title and message; every other code gets the
        // generic text.
        if (error == 3000) {
            builder.setTitle(R.string.No_Internet_Connection).setMessage(R.string.Please_try_again_once_you_have_a_network_connection);
        } else {
            builder.setTitle(R.string.Something_went_wrong).setMessage(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue);
        }
        builder.setNegativeButton(R.string.Dismiss, null)
                .setPositiveButton(R.string.Retry, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Retry calls the presenter directly. Unlike the first attempt, it does
                        // not set the row to status 1 and does not consult the app-level callback.
                        mPresenter.resend(entity);
                    }
                })
                .show();
    }

    private void resendInvite(final UserBinder entity)
    {
        if (adapter != null) {
            // The row is marked with status 1 before the request starts. Later, updateResendResult
            // or onActivityResult sets it to 2 or 3.
            adapter.updateResendStatus(entity, 1);
        }
        if (mPresenter != null) {
            mPresenter.resend(entity);
        }
    }

    private void updateEmptyState()
    {
        // Reads the adapter's currently shown rows, which are the filtered ones during search, and
        // not the full list.
        List<UserBinder> showBinders = adapter.getShowBinders();
        if (showBinders == null || showBinders.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            if (searching) {
                emptyView.setTitle(ApplicationDelegate.getString(R.string.No_Matches_Found));
                emptyView.setInfo(ApplicationDelegate.getString(R.string.There_are_no_results_matching_the_name_you_ve_provided));
            } else {
                emptyView.setTitle(ApplicationDelegate.getString(R.string.No_Pending_Invites));
                emptyView.setInfo(ApplicationDelegate.getString(R.string.Pending_conversations_with_clients_will_appear_here));
            }
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }
}
