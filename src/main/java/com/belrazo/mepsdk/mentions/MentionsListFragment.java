/*
 * Shows a paged list of mentions from MentionsViewModel. From the list the user can open a mention
 * in chat, dismiss one through a context menu, or dismiss all from a toolbar action after
 * confirming. onViewCreated builds the toolbar, adapter and RecyclerView and gets the view model;
 * onStart subscribes three observers and requests the first page, and onStop unsubscribes them.
 * Each observer turns a DataState into progress display, adapter changes or an error dialog.
 * updateEmptyState keeps the empty-state group and the dismiss-all button in step with what the
 * adapter holds.
 */
package com.belrazo.mepsdk.mentions;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXEventManager;
import com.belrazo.binder.ui.util.MXEventRunnable;
import com.belrazo.binder.ui.util.MXViewModelFactory;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ProgressBar;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.MEPSDKError;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.data.DataState;
import com.belrazo.mepsdk.track.EventTrackManager;
import com.belrazo.mepsdk.util.OnMXRecyclerViewScrollListener;
import com.belrazo.mepsdk.widget.MXDividerItemDecoration;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

import java.util.List;

public class MentionsListFragment extends MXFragment {
    public static final String TAG = "MentionsListFragment";
    private MentionsViewModel viewModel;
    private MentionsListAdapter adapter;
    private ProgressBar progressBar;
    private Group noMentionsGroup;
    /**
     * Created in onCreateOptionsMenu, which runs only when the host is an AppCompatActivity, so it
     * can be null; every use checks for that.
     */
    private TextView dismissAllText;

    /**
     * Drives the list from the feed state: REQUESTING shows the inline progress bar, COMPLETED and
     * FAILED both settle the list, and LOAD_MORE_COMPLETED appends a page.
     */
    private final Observer<DataState<List<BinderFeedWrapper>>> feedListObserver = new Observer<DataState<List<BinderFeedWrapper>>>() {
        @Override
        public void onChanged(DataState<List<BinderFeedWrapper>> state) {
            if (state == null) {
                return;
            }
            DataState.State currentState = state.getState();
            if (currentState == DataState.State.REQUESTING) {
                progressBar.setVisibility(View.VISIBLE);
            } else if (currentState == DataState.State.COMPLETED || currentState == DataState.State.FAILED) {
                List<BinderFeedWrapper> data = state.getData();
                // Only a non-empty list replaces the rows; a null or empty result keeps what the
                // adapter already holds, and updateEmptyState then decides from that.
                if (data != null && data.size() > 0) {
                    // The view model's current hasMore flag goes along with the data.
                    adapter.setData(data, viewModel.getHasMore().get());
                    adapter.notifyDataSetChanged();
                }
                progressBar.setVisibility(View.GONE);
                updateEmptyState();
            } else if (currentState == DataState.State.LOAD_MORE_COMPLETED) {
                List<BinderFeedWrapper> data1 = state.getData();
                // Appends the page and leaves the progress bar and the empty state as they are.
                adapter.addData(data1, viewModel.getHasMore().get());
            }
        }
    };

    /**
     * Handles single-item dismiss; progress uses the inherited showProgress/hideProgress rather
     * than the list's own progressBar.
     */
    private final Observer<DataState<BinderFeedWrapper>> removeMentionObserver = new Observer<DataState<BinderFeedWrapper>>() {
        @Override
        public void onChanged(DataState<BinderFeedWrapper> state) {
            if (state != null) {
                DataState.State currentState = state.getState();
                if (currentState == DataState.State.REQUESTING) {
                    showProgress();
                } else if (currentState == DataState.State.COMPLETED) {
                    hideProgress();
                    // Removes the item carried by the completed state. If it was the last row,
                    // updateEmptyState shows the placeholder and disables dismiss-all.
                    adapter.removeData(state.getData());
                    adapter.notifyDataSetChanged();
                    updateEmptyState();
                } else if (currentState == DataState.State.FAILED) {
                    hideProgress();
                    // 3000: network unavailable
                    if (state.getErrorCode() == 3000)
                        AndroidUtils.showNoNetworkBrandingDialog(getContext(), null);
                    else {
                        AndroidUtils.showSomethingWrongBrandingDialog(getContext(), null);
                    }
                }
            }
        }
    };

    /**
     * Handles dismiss-all. The button is disabled while the request runs so it can't be tapped
     * twice, and re-enabled only on failure. On success, updateEmptyState leaves it disabled
     * because the adapter is empty.
     */
    private final Observer<DataState<Boolean>> removeAllMentionsObserver = new Observer<DataState<Boolean>>() {
        @Override
        public void onChanged(DataState<Boolean> state) {
            if (state != null) {
                DataState.State currentState = state.getState();
                if (currentState == DataState.State.REQUESTING) {
                    showProgress();
                    if (dismissAllText != null) {
                        dismissAllText.setEnabled(false);
                    }
                } else if (currentState == DataState.State.COMPLETED) {
                    hideProgress();
                    adapter.removeAllData();
                    adapter.notifyDataSetChanged();
                    updateEmptyState();
                } else if (currentState == DataState.State.FAILED) {
                    hideProgress();
                    if (dismissAllText != null) {
                        dismissAllText.setEnabled(true);
                    }
                    // 3000: network unavailable
                    if (state.getErrorCode() == 3000)
                        AndroidUtils.showNoNetworkBrandingDialog(getContext(), null);
                    else {
                        AndroidUtils.showSomethingWrongBrandingDialog(getContext(), null);
                    }
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false; the fragment framework adds the returned view to the container.
        return inflater.inflate(R.layout.fragment_mentions_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar_mentions_list);

        FragmentActivity activity = getActivity();
        // The toolbar becomes the action bar, and the options menu is turned on, only under an
        // AppCompatActivity; otherwise no dismiss-all action is created.
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            appCompatActivity.setSupportActionBar(toolbar);

            ActionBar actionBar = appCompatActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            setHasOptionsMenu(true);
        }

        // Up navigation is handed to the activity's back handling.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        RecyclerView recyclerView = view.findViewById(R.id.recyclerview_mentions_list);

        adapter = new MentionsListAdapter(new MentionsListAdapter.OnActionListener() {
            @Override
            public void onItemClick(final BinderFeedWrapper builderFeedWrapper) {
                // Opens the chat at this feed's sequence; on success the hosting activity is
                // finished, closing the list.
                MEPClientInternal.openChat(builderFeedWrapper.getBinderId(), builderFeedWrapper.getSequence(), true, new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        // On object-not-found, the dialog is queued through MXEventManager and
                        // shown on whatever Activity the runnable is given, because this activity
                        // is finished right after. Other errors get no handling here.
                        if (errorCode == MEPSDKError.MEPObjectNotFoundError.getCode()) {
                            MXEventManager.getInstance().addEvent(new MXEventRunnable() {
                                @Override
                                public void run(Activity activity) {
                                    showContentDeletedDialog(activity);
                                }
                            });
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    }
                });
                // The click is tracked as soon as openChat is called, whatever its outcome.
                EventTrackManager.getInstance().addClickEvent("mention_list", "mention_item");
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Divider 0.5dp tall with a 24dp left inset, both converted to pixels for this screen.
        recyclerView.addItemDecoration(new MXDividerItemDecoration().setDividerHeight(UIDevice.dip2px(getContext(), 0.5f)).setLeftMargin(UIDevice.dip2px(getContext(), 24f)));
        recyclerView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // Item id 1 is the id that onContextItemSelected checks for dismissal.
                menu.add(Menu.NONE, 1, Menu.NONE, R.string.Dismiss);
            }
        });
        // At the last position it asks for the next page (fetchMentionsList(true)) unless a
        // request is already running, so scrolling does not stack duplicate page requests.
        recyclerView.addOnScrollListener(new OnMXRecyclerViewScrollListener() {
            @Override
            public void onSlideToLastPosition() {
                Log.v(TAG, "onSlideToLastPosition()");
                DataState<List<BinderFeedWrapper>> state = viewModel.getFeedListState().getValue();
                if (state.getState() != DataState.State.REQUESTING) {
                    // start to request
                    if (viewModel != null) {
                        viewModel.fetchMentionsList(true);
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);

        progressBar = view.findViewById(R.id.progressbar_mentions_list);

        noMentionsGroup = view.findViewById(R.id.group_no_mentions);

        MXViewModelFactory viewModelFactory = MXViewModelFactory.getInstance(ApplicationDelegate.getInstance().getApplication());
        // The view model is scoped to this fragment and built by the shared factory, which is
        // given the application.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(MentionsViewModel.class);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The menu item carries a text action view, which shows the dismiss-all label.
        inflater.inflate(R.menu.menu_branding_text, menu);
        MenuItem item = menu.findItem(R.id.menu_item_text);

        View view = item.getActionView();
        dismissAllText = view.findViewById(R.id.tv_menu_branding_text);
        dismissAllText.setText(R.string.Dismiss_All);
        dismissAllText.setBackground(null);
        // Taps on the action view are forwarded by hand to onOptionsItemSelected, so they follow
        // the same confirmation path as the menu item.
        dismissAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(item);
                EventTrackManager.getInstance().addClickEvent("mention_list", "dismiss_all");
            }
        });
        // Starting state: disabled when the adapter holds no rows.
        if (adapter != null) {
            dismissAllText.setEnabled(!adapter.getData().isEmpty());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_text) {
            // Dismiss-all first asks for confirmation; the removal itself starts from the dialog's
            // positive button.
            showDismissAllDialog(getContext());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int menuId = item.getItemId();
        // The menu info's position indexes the adapter; with no menu info, or any other item id,
        // the call goes to super.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (1 == menuId && menuInfo != null) {
            BinderFeedWrapper binderFeed = adapter.getItem(menuInfo.position);
            // The result arrives through removeMentionObserver.
            viewModel.removeMention(binderFeed);
            EventTrackManager.getInstance().addClickEvent("mention_list", "dismiss_item");
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The feed observer is attached before the fetch so its states reach the list.
        // fetchMentionsList(false) requests the first page, unlike the true used for scrolling.
        // The latest-mention timestamp is updated on every start.
        viewModel.getFeedListState().observe(this, feedListObserver);
        viewModel.fetchMentionsList(false);
        viewModel.updateLatestMentionTimestamp();
        // Both remove observers use this fragment as lifecycle owner and are detached again in
        // onStop.
        viewModel.getRemoveMentionState().observe(this, removeMentionObserver);
        viewModel.getRemoveAllMentionsState().observe(this, removeAllMentionsObserver);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Mirrors onStart, so each stop/start cycle subscribes again and fetches the first page
        // again.
        viewModel.getFeedListState().removeObserver(feedListObserver);
        viewModel.getRemoveMentionState().removeObserver(removeMentionObserver);
        viewModel.getRemoveAllMentionsState().removeObserver(removeAllMentionsObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * An empty adapter shows the no-mentions group and disables dismiss-all; any row reverses
     * both. Null checks cover views that were never created.
     */
    private void updateEmptyState() {
        if (adapter != null) {
            boolean hasData = !adapter.getData().isEmpty();
            if (noMentionsGroup != null) {
                noMentionsGroup.setVisibility(hasData ? View.GONE : View.VISIBLE);
            }

            if (dismissAllText != null) {
                dismissAllText.setEnabled(hasData);
            }

        }
    }

    /**
     * Uses the context passed in (the activity handed to the queued event runnable), since this
     * fragment's own activity has already been finished.
     */
    private void showContentDeletedDialog(Context context) {
        new BrandingAlertDialog.Builder(context)
                .setTitle(ApplicationDelegate.getString(R.string.No_longer_exists))
                .setMessage(ApplicationDelegate.getString(R.string.This_content_may_have_been_deleted_or_otherwise_removed))
                .setNegativeButton(R.string.Dismiss, null)
                .show();
    }

    private void showDismissAllDialog(Context context) {
        BrandingAlertDialog.Builder dialogBuilder = new BrandingAlertDialog.Builder(context);
        dialogBuilder.setTitle(R.string.Dismiss_All_Mentions)
                .setMessage(R.string.This_action_cannot_be_undone)
                .setPositiveButton(R.string.Dismiss_All, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The outcome comes back through removeAllMentionsObserver.
                        viewModel.removeAllMentions();
                    }
                })
                .setNegativeButton(R.string.Cancel, null);
        // The positive button is colored after show(), using the dialog object it returns.
        dialogBuilder.show().getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ApplicationDelegate.getColor(R.color.mxRed));
    }
}
