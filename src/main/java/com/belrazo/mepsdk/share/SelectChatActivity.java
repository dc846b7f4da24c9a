/*
 * Lets the user pick one writable chat to share into and hands it back to the caller as an
 * activity result. onCreate builds the list adapter and attaches the presenter, and setListItems,
 * the view callback that receives a chat collection, drops unwanted entries before filling the
 * adapter. Tapping a selectable row stores it in selectedBinder and redraws the list so bindView
 * can highlight it. The send button, created in onCreateOptionsMenu, confirms the pick, possibly
 * behind a share-file warning, and the chosen chat is returned as a parcel under "data". Search
 * text is debounced through a Handler before the adapter filters, and each published result
 * scrolls back to the selected row.
 */
package com.belrazo.mepsdk.share;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.chooser.binder.BindersAdapter;
import com.belrazo.binder.ui.chooser.binder.SelectBinderPresenter;
import com.belrazo.binder.ui.chooser.binder.SelectBinderPresenterImpl;
import com.belrazo.binder.ui.chooser.binder.SelectBinderView;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.MEPUIUtil;
import com.belrazo.mepsdk.widget.MXCoverViewHelper;

import java.util.Collection;
import java.util.Iterator;

import org.parceler.Parcels;

public class SelectChatActivity extends MXActivity implements View.OnClickListener, SelectBinderView, AdapterView.OnItemClickListener {

    private BindersAdapter bindersAdapter;
    private Toolbar toolbar;
    private Button sendButton;
    private ListView listView;
    private SelectBinderPresenter presenter;

    /**
     * Id of a chat to leave out of the list when the current-on-binder flag is off; a null or
     * empty value excludes nothing.
     */
    private String excludeBinderId;

    private MenuItem searchMenuItem;
    /**
     * The single chosen chat; null until a selectable row is tapped, and it drives the row
     * highlight, the send button's enabled state and the returned result.
     */
    private UserBinder selectedBinder;

    /**
     * FLAG_ACTIVITY_NEW_TASK is added for an Application context because Android only starts an
     * activity from a non-activity context in a new task. The boolean stored here is read back in
     * confirmSelection to decide whether the share-file warning may appear.
     */
    public static Intent getStartIntent(Context context, boolean showShareFileWarning) {
        Intent intent = new Intent(context, SelectChatActivity.class);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("show_share_file_warning", showShareFileWarning);
        return intent;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_send) {
            confirmSelection();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.mep_activity_select_chat);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close);

        super.setTitle(R.string.Share_with);

        // Rows whose chat is not selectable get grey text and a hidden accessory. The selected
        // chat gets the selected background and a checkmark; every other row has its checkmark
        // cleared, so a recycled view does not keep a stale one.
        bindersAdapter = new BindersAdapter(this) {
            @Override
            protected void bindView(View view, Context context, int position) {
                UserBinder binder = super.getItem(position);
                if (binder == null) {
                    return;
                }

                ViewHolder vh = (ViewHolder) view.getTag();
                String title = BinderUtil.getDisplayTitle(binder);
                // Turns a null title into an empty string before it reaches the text view.
                title = TextUtils.isEmpty(title) ? "" : title;
                vh.text.setText(title);
                vh.text.setTextColor(ApplicationDelegate.getColor(isSelectable(binder) ? android.R.color.black : R.color.mxGrey20));
                MXCoverViewHelper.loadCover(vh.cover, binder);
                vh.accessory.setVisibility(isSelectable(binder) ? View.VISIBLE : View.GONE);

                vh.extIndicator.setVisibility(MEPUIUtil.canShowExternalBadge(binder) ? View.VISIBLE : View.GONE);

                if (selectedBinder != null && selectedBinder.equals(binder)) {
                    view.setBackgroundColor(SelectChatActivity.this.getResources().getColor(R.color.clr_chat_item_selected));
                    vh.accessory.setImageResource(R.drawable.mep_ic_checkmark);
                } else {
                    view.setBackgroundColor(SelectChatActivity.this.getResources().getColor(R.color.clr_chat_item_deselected));
                    vh.accessory.setImageDrawable(null);
                }
            }

            @Override
            protected View newView(Context context, int position, ViewGroup parent, int cursor) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_select_chat, null);
                ViewHolder vh = new ViewHolder();
                vh.cover = view.findViewById(R.id.layout_cover);
                vh.text = view.findViewById(R.id.title);
                vh.accessory = view.findViewById(R.id.accessory);
                vh.extIndicator = view.findViewById(R.id.external_indicator);
                view.setTag(vh);
                ImageRecycler.addAdapterView(this, view);
                return view;
            }
        };
        // Fires after the adapter publishes results, for example after a filter, so the selected
        // chat is scrolled back into view.
        bindersAdapter.setListener(new BindersAdapter.Listener() {
            @Override
            public void onResultsPublished() {
                scrollToSelected();
            }
        });

        listView = findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
        listView.setAdapter(bindersAdapter);

        // initialize runs before onViewCreate attaches this view. onDestroy later calls cleanup,
        // and onDetachedFromWindow calls onViewDestroy.
        presenter = new SelectBinderPresenterImpl();
        presenter.initialize(null);
        presenter.onViewCreate(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps a rebuilt menu from holding duplicate items.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_select_chat, menu);

        final MenuItem sendItem = menu.findItem(R.id.menu_item_send);
        View actionView = sendItem.getActionView();
        if (actionView != null) {
            // The button exists only when the send item has an action view. It starts disabled and
            // is enabled once a chat is selected.
            sendButton = actionView.findViewById(R.id.btn_send);
            sendButton.setEnabled(false);
            sendButton.setOnClickListener(this);
        }

        searchMenuItem = menu.findItem(R.id.menu_item_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setQueryHint(getString(R.string.Filter_));
        // Removes the background of the search field's plate when that view is found.
        View plate = searchView.findViewById(androidx.appcompat.R.id.search_plate);
        if (plate != null) plate.setBackground(null);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                // Typing only schedules a filter. Submit adds nothing because filtering already
                // follows each change.
                scheduleFilter(s);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                return true;
            }
        });
        // Expanding search hides the send item and turns the adapter's empty key off; collapsing
        // reverses both. Both cases reset the filter to null so the full list returns.
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                sendItem.setVisible(true);
                if (bindersAdapter != null) {
                    bindersAdapter.setEmptyKeyEnabled(true);
                }
                applyFilter(null);
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                sendItem.setVisible(false);
                if (bindersAdapter != null) {
                    bindersAdapter.setEmptyKeyEnabled(false);
                }
                applyFilter(null);
                return true;
            }
        });
        return true;
    }

    @Override
    protected void onDestroy() {
        // Nulling the presenter means the null check in onDetachedFromWindow skips onViewDestroy
        // if the window detaches after this point.
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDetachedFromWindow() {
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap on a non-selectable row leaves the earlier choice in place. notifyDataSetChanged
        // makes bindView redraw the highlight, and the send button follows whether any chat is
        // chosen.
        UserBinder selected = bindersAdapter.getItem(position);
        if (isSelectable(selected)) {
            selectedBinder = selected;
            bindersAdapter.notifyDataSetChanged();
        }
        sendButton.setEnabled(selectedBinder != null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is the close icon set in onCreate; it goes back and marks the result as cancelled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            setResult(RESULT_CANCELED);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Edits the given collection in place, so its iterator must support remove. With the
     * current-on-binder flag off, only the first chat whose id equals excludeBinderId is removed,
     * and the scan then stops. Next, every chat failing isSelectable is dropped. For example, of
     * three chats where one is read-only and one is a social conversation, only one reaches the
     * adapter. A null list leaves the adapter empty, but it is still sorted and redrawn.
     */
    @Override
    public void setListItems(Collection<UserBinder> list) {
        bindersAdapter.clear();
        if (!isCurrentOnBinderSelectEnabled() && list != null) {
            for (Iterator<UserBinder> iterator = list.iterator(); iterator.hasNext(); ) {
                UserBinder binder = iterator.next();
                if (!TextUtils.isEmpty(excludeBinderId) &&
                        TextUtils.equals(binder.getBinderId(), excludeBinderId)) {
                    iterator.remove();
                    break;
                }
            }
        }
        if (list != null && list.size() > 0) {
            for (Iterator<UserBinder> iterator = list.iterator(); iterator.hasNext(); ) {
                if (!isSelectable(iterator.next())) {
                    iterator.remove();
                }
            }
        }
        if (list != null) bindersAdapter.addAll(list);
        bindersAdapter.sort();
        bindersAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNewBinderCreateSuccess(UserBinder binder) {
    }

    @Override
    public void onNewBinderCreateFailed(int errorCode, String msg) {
    }

    /**
     * With a chat chosen, the warning helper gets the launch flag from getStartIntent, and the
     * result is set only by the listener passed to it. That listener copies the chat into a
     * UserBinderVO, wraps it with Parceler under "data" and finishes with RESULT_OK. With no chat
     * chosen, the screen closes as cancelled.
     */
    private void confirmSelection() {
        if (selectedBinder != null) {
            AndroidUtils.checkIfShowShareFileWarningDialog(this,
                    getIntent().getBooleanExtra("show_share_file_warning", false),
                    selectedBinder, null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            UserBinderVO selected = new UserBinderVO();
                            selected.copyFrom(selectedBinder);

                            Intent data = new Intent();
                            data.putExtra("data", Parcels.wrap(selected));
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    });
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Moves the list so the selected chat's row is shown. Nothing scrolls when getPosition gives
     * -1 or when nothing is selected.
     */
    private void scrollToSelected() {
        if (selectedBinder != null && bindersAdapter != null) {
            int position = bindersAdapter.getPosition(selectedBinder);
            if (position != -1) {
                listView.setSelection(position);
            }
        }
    }

    /**
     * Only message code 200 triggers a filter, with the query string carried in obj.
     */
    private Handler filterHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 200) {
                String key = (String) msg.obj;
                applyFilter(key);
            }
            super.handleMessage(msg);
        }
    };

    // Debounces filter input: only the last query within the delay is applied
    private void scheduleFilter(String key) {
        // Removing the pending 200 message first is what makes this a debounce. For example,
        // typing "a", "ab", "abc" within 800 ms runs a single filter with "abc", 800 ms after the
        // last key.
        filterHandler.removeMessages(200);
        Message msg = Message.obtain();
        msg.what = 200;
        msg.obj = key;
        filterHandler.sendMessageDelayed(msg, 800L);
    }

    /**
     * A null key clears the filter; the search expand and collapse handlers use this to restore
     * the full list.
     */
    private void applyFilter(String key) {
        if (bindersAdapter != null) {
            bindersAdapter.setFilterString(key);
            bindersAdapter.filter();
        }
    }

    /**
     * Decides both which chats stay in the list and how rows are styled. A chat must be non-null,
     * pass BinderUtil.canWrite and not be a social conversation.
     */
    private boolean isSelectable(UserBinder binder) {
        return binder != null && BinderUtil.canWrite(binder) && !BinderUtil.isSocialConversation(binder);
    }

    /**
     * Reads the flag on every call. When the flag is on, setListItems keeps the chat matching
     * excludeBinderId.
     */
    private boolean isCurrentOnBinderSelectEnabled() {
        Flaggr flaggr = Flaggr.getInstance();
        return flaggr.isEnabled(R.bool.enable_current_on_binder_select);
    }

}
