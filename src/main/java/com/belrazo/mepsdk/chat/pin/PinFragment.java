/*
 * Shows the pinned items of one binder as a list with an empty-state view, and lets the user open
 * or unpin them. onCreate reads the binder id from the arguments and initializes a PinPresenter.
 * onViewCreated builds the list and adapter, then hands the fragment to the presenter, which
 * pushes the first list through setPinData and later changes through addPinData, removePinData and
 * updatePinData. A row tap or the context menu's jump item both go through openPinObject, which
 * picks a destination from the pin's feed and base object type.
 */
package com.belrazo.mepsdk.chat.pin;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.PinObject;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flow.todo.TodoDetailsFragment;
import com.belrazo.binder.ui.util.SnackbarUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;

import java.util.Collection;
import java.util.List;

import org.parceler.Parcels;

public class PinFragment extends MvpFragment<PinContract.Presenter> implements PinContract.View, PinAdapter.OnPinItemClickListener {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private View emptyView;

    private PinAdapter adapter;

    /**
     * These ids are used both to build the context menu and to match the chosen item, so the two
     * values must stay distinct.
     */
    private static int menuUnpinId = 1;
    private static int menuJumpId = 2;

    /**
     * Shows exactly one of the empty view and the list. For example, removing the last pin leaves
     * a count of 0, so the empty view becomes VISIBLE and the list GONE. Before onViewCreated
     * creates the adapter it does nothing.
     */
    private void updateEmptyState() {
        if (adapter != null) {
            int itemCount = adapter.getItemCount();
            boolean isEmpty = itemCount == 0;

            if (emptyView != null) {
                emptyView.setVisibility((isEmpty) ? View.VISIBLE : View.GONE);
            }

            if (recyclerView != null) {
                recyclerView.setVisibility((isEmpty) ? View.GONE : View.VISIBLE);
            }

        }
    }

    /**
     * Casts the host to AppCompatActivity and enables the up arrow, whose click arrives as
     * android.R.id.home in onOptionsItemSelected.
     */
    private void setupActionBar() {
        if (getActivity() != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void addPinData(Collection<PinObject> addPins) {
        if (adapter != null) {
            adapter.addPinObjects(addPins);
        }
        updateEmptyState();
    }

    /**
     * The pin comes from the adapter's record of the pressed row, not from the menu info. Unpin
     * only asks the presenter to delete; the row is not removed here, but only when removePinData
     * is called. The result of super is always returned.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        PinObject pinObject = adapter.getPinObjectByPosition();
        if (pinObject != null) {
            if (item.getItemId() == menuUnpinId) {
                mPresenter.deletePin(pinObject.getPinBaseObjectType(), pinObject.getPinBaseObject());
            } else if (item.getItemId() == menuJumpId) {
                openPinObject(pinObject);
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Stays the empty default when the fragment has no arguments.
        String binderId = "";
        if (getArguments() != null) {
            binderId = getArguments().getString("binderId");
        }

        // The presenter is created here so it already exists when onViewCreated calls
        // onViewCreate.
        mPresenter = new PinPresenter();
        mPresenter.initialize(binderId);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Both items use the static ids that onContextItemSelected compares against.
        menu.add(0, menuUnpinId, 0, R.string.Unpin);
        menu.add(0, menuJumpId, 0, R.string.Jump_to_conversation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_pin_layout, container, false);
        return mRootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled: it finishes the host activity and consumes the event.
        // Every other item goes to super.
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                handled = true;
                break;
            default:
                break;
        }
        return handled ? true : super.onOptionsItemSelected(item);
    }

    @Override
    public void onPinItemClick(PinObject pinObject) {
        openPinObject(pinObject);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = view.findViewById(R.id.toolbar);

        setupActionBar();

        recyclerView = view.findViewById(R.id.pin_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        // Registering the list makes a long press on a row call onCreateContextMenu.
        registerForContextMenu(recyclerView);

        emptyView = view.findViewById(R.id.pin_empty_layout);

        // The adapter is attached before onViewCreate because the presenter calls setPinData from
        // inside that call, and the data is dropped if the adapter is still null.
        adapter = new PinAdapter();
        adapter.setPinItemClickListener(this);
        recyclerView.setAdapter(adapter);
        mPresenter.onViewCreate(this);

    }

    @Override
    public void removePinData(Collection<PinObject> removePins) {
        if (adapter != null) {
            adapter.removePinObjects(removePins);
        }
        updateEmptyState();
    }

    @Override
    public void setPinData(List<PinObject> pins) {
        if (adapter != null) {
            adapter.setPinObjects(pins);
        }
        updateEmptyState();
    }

    /**
     * Called by the presenter after a delete succeeds.
     */
    @Override
    public void showPinMessage() {
        SnackbarUtil.show(mRootView, R.string.Pinned_item_removed, 0);
    }

    /**
     * Unlike the add, remove and set methods, this leaves the empty state as it is.
     */
    @Override
    public void updatePinData(Collection<PinObject> updatePins) {
        if (adapter != null) {
            adapter.updatePinObjects(updatePins);
        }
    }

    private void openPinObject(PinObject pinObject) {
        if (TextUtils.isEmpty(pinObject.getPinFeed())) {
            if (pinObject.getPinBaseObjectType().equals("file")) {
                // The file carries only its id and object id for the navigator.
                BinderFile binderFile = new BinderFile();
                binderFile.setId(pinObject.getPinBaseObject());
                binderFile.setObjectId(pinObject.getObjectId());
                BinderObject binder = new BinderObject(pinObject.getObjectId());
                // When the parent has type 20, the page view is opened with two extra true flags;
                // otherwise the shorter overload is used.
                if (binderFile.getParent() != null && binderFile.getParent().getType() == 20) {
                    Navigator.navigateToPageView(getContext(), binder, binderFile, true, true);
                } else {
                    Navigator.navigateToPageView(getContext(), binder, binderFile);
                }
            } else if (pinObject.getPinBaseObjectType().equals("todo")) {
                BinderTodo todo = new BinderTodo();
                todo.setId(pinObject.getPinBaseObject());
                todo.setObjectId(pinObject.getObjectId());
                Bundle args = new Bundle();
                BinderTodoVO binderTodoVO = new BinderTodoVO();
                binderTodoVO.copyFrom(todo);
                args.putParcelable("BinderTodoVO", Parcels.wrap(binderTodoVO));
                args.putBoolean("extra_need_clear_focus_for_edittext", true);
                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), TodoDetailsFragment.class.getName(), args, TodoDetailsFragment.TAG);
            }

        } else {
            BinderFeed feed = new BinderFeed();
            feed.setId(pinObject.getPinFeed());
            feed.setObjectId(pinObject.getObjectId());
            // Opened from the timeline: open the chat instead of scrolling the current one.
            boolean formChatValue = getArguments() != null && getArguments().getBoolean("extra_arg_is_from_timeline", false);

            if (formChatValue) {
                MEPClient.openChat(pinObject.getObjectId(), feed.getSequence(), null);
            } else {
                Intent intent = new Intent("com.belrazo.action.SCROLL_TO_FEED");
                // The sequence is sent as a string; for example, sequence 42 becomes "42".
                intent.putExtra("feed_id", feed.getSequence() + "");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }
            // This is sent on both branches, just before this screen closes.
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("action_back_to_chat_stream"));
            getActivity().finish();
        }
    }
}
