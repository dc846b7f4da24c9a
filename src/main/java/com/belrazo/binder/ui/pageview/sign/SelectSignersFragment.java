/*
 * Lets the user choose the signers of one signature file. Text typed in the search box goes to the
 * filter adapter's Filter, and tapping a result adds that user to a second list where rows can be
 * reordered by long-press drag or removed by swiping. The order switch keeps the reorder handles,
 * dragging and the presenter's sign-by-order flag in step. onCreate builds the presenter from the
 * fragment arguments, and onViewCreated wires all views before handing the signature file and this
 * view to it. Continue sends the adapter's live list to the presenter, and the hosting
 * MXStackActivity forwards touches so a tap outside the filter list can close it.
 */
package com.belrazo.binder.ui.pageview.sign;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.branding.widget.BrandingBgButton;
import com.belrazo.binder.ui.branding.widget.BrandingMaterialSwitch;
import com.belrazo.binder.ui.branding.widget.BrandingTextInputEditText;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.pageview.sign.dragrecyclerview.DragableRecyclerView;
import com.belrazo.binder.ui.pageview.sign.dragrecyclerview.swipemenu.SwipeMenu;
import com.belrazo.binder.ui.pageview.sign.dragrecyclerview.swipemenu.SwipeMenuCreator;
import com.belrazo.binder.ui.pageview.sign.dragrecyclerview.swipemenu.SwipeMenuItem;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.mepsdk.R;

import java.util.List;

import org.parceler.Parcels;

public class SelectSignersFragment extends MXFragment implements SelectSignerView,
        View.OnFocusChangeListener, TextWatcher, View.OnClickListener, SelectSignerFilterAdapter.OnItemClickListener, CompoundButton.OnCheckedChangeListener, MXStackActivity.MxTouchListener {
    private BrandingTextInputEditText inputEditText;
    private RecyclerView filterRecyclerView;
    private SelectSignerFilterAdapter filterAdapter;
    private DragableRecyclerView signersRecyclerView;
    private SelectedSignerAdapter selectedSignerAdapter;
    private SelectSignerPresenter presenter;
    private BrandingBgButton continueButton;
    private TextView signerListTitle;
    private TextView signerOrderSwitchTitle;
    private SwitchCompat signerOrderSwitch;
    private BinderObject binder;
    private String binderId;
    private SignatureFile signatureFile;

    /**
     * Shown for toolbar back navigation. Leave tears the UI down through
     * UIDevice.destroyAdaptiveUI, while Stay does nothing and keeps every selection as it was.
     */
    private void showLeaveConfirmDialog() {
        String message = ApplicationDelegate.getString(R.string.Are_you_sure_you_want_to_leave_All_changes_will_be_lost);
        String title = ApplicationDelegate.getString(R.string.Cancel_Signature);
        MXAlertDialog.showConfirmDialog(ApplicationDelegate.getContext(),
                title,
                message, R.string.Leave,
                R.string.Stay,
                new MXAlertDialog.OnConfirmDialogListener() {
                    @Override
                    public void onConfirmed() {
                        UIDevice.destroyAdaptiveUI(SelectSignersFragment.this.getActivity());
                    }

                    @Override
                    public void onCancelled() {

                    }
                });
    }


    /**
     * Sets RESULT_OK with no data Intent before the activity is torn down, so the result is
     * already in place when the screen closes.
     */
    @Override
    public void createSignerSuccess() {
        getActivity().setResult(Activity.RESULT_OK, null);
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void createSignerError() {

    }

    @Override
    public void setOrderResult(boolean isSuccess) {

    }

    /**
     * Besides the adapter flag, a full notifyDataSetChanged is needed because every row shows or
     * hides its handle and order number. The null checks let a toggle arriving before the views
     * exist, or after onDestroy nulls the presenter, do no harm.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (selectedSignerAdapter != null) {
            selectedSignerAdapter.setCanReorder(isChecked);
            selectedSignerAdapter.notifyDataSetChanged();
        }
        if (signersRecyclerView != null) {
            signersRecyclerView.setLongPressDragEnabled(isChecked);
        }
        if (presenter != null) {
            presenter.setSignByOrder(isChecked);
        }
    }

    /**
     * The list passed is the adapter's own live list, so its order is whatever dragging left on
     * screen. Continue is only enabled after setSignerViewsVisible(true), that is, once at least
     * one signer has been added.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.select_signer_continue) {
            if (presenter != null) {
                presenter.createSignees(selectedSignerAdapter.getUserObjects());
            }
        }
    }

    /**
     * getArguments() must be non-null, or this throws. signatureFile stays null when no
     * BinderFileVO was passed, and it is handed to the presenter later in onViewCreated. The
     * presenter lives from here until onDestroy, across view recreation, because onDestroyView
     * only calls onViewDestroy on it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binderId = getArguments().getString("binder_id");
        BinderFileVO binderFileVO = Parcels.unwrap(getArguments().getParcelable("BinderFileVO"));
        if (binderFileVO != null) {
            signatureFile = binderFileVO.toSignatureFile();
        }
        binder = new BinderObject();
        binder.setObjectId(binderId);
        presenter = new SelectSignerPresenterImpl();
        presenter.initialize(binder);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRootView is inherited, and every init method below looks views up through it, so it
        // must be set here before onViewCreated runs.
        mRootView = inflater.inflate(R.layout.select_signers_fragment, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        // Nulling the presenter after cleanup makes the null checks in the other callbacks skip it
        // from here on.
        super.onDestroy();
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration made in onViewCreated, so the activity stops forwarding touches
        // to a fragment that has no view.
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        ((MXStackActivity) getActivity()).unRegisterMxTouchListener(this);
    }

    /**
     * On gaining focus, the list is shown and the filter is re-run with the current text so the
     * results match what is typed. On losing focus, the list is hidden and the keyboard is hidden
     * 100 ms later through a Handler on the current thread's Looper.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == R.id.select_signer_input) {
            if (hasFocus) {
                filterRecyclerView.setVisibility(View.VISIBLE);
                if (inputEditText != null && filterAdapter != null) {
                    Editable editable = inputEditText.getText();
                    String content = editable.toString();
                    filterAdapter.getFilter().filter(content);
                }
            } else {
                filterRecyclerView.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        UIDevice.hideSoftKeyboard(getActivity());
                    }
                }, 100);
            }
        }
    }

    /**
     * Reveals the signer title and switch and enables Continue, then clears and unfocuses the
     * input before adding the user. The adapter ignores a user it already holds.
     */
    @Override
    public void onItemClick(UserObject userObject, int position) {
        setSignerViewsVisible(true);
        hideFilterList();
        UIDevice.hideSoftKeyboard(getActivity());
        if (selectedSignerAdapter != null) {
            selectedSignerAdapter.addUserObject(userObject);
        }
    }

    /**
     * Fires for every change to the text, including the setText("") in hideFilterList. It reopens
     * the list if it is GONE, and the Filter then publishes its results to the adapter
     * asynchronously.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (filterRecyclerView != null && filterRecyclerView.getVisibility() == View.GONE) {
            filterRecyclerView.setVisibility(View.VISIBLE);
        }
        if (filterAdapter != null) {
            filterAdapter.getFilter().filter(s);
        }
    }

    /**
     * Always returns false, so the touch is never consumed, and the keyboard is hidden on every
     * forwarded event. Only an ACTION_DOWN outside the visible filter list can close it. The
     * list's bounds come from getLocationOnScreen. With the list at y=400 and 600 px tall, a touch
     * at y=1100 is outside because 1100 > 1000.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        UIDevice.hideSoftKeyboard(getActivity());
        if (filterRecyclerView != null && filterRecyclerView.getVisibility() == View.VISIBLE) {
            int[] location = new int[2];
            filterRecyclerView.getLocationOnScreen(location);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (event.getX() < location[0] || event.getX() > location[0] + filterRecyclerView.getWidth() || event.getY() < location[1] || event.getY() > location[1] + filterRecyclerView.getHeight()) {
                    if (inputEditText != null) {
                        int[] editTextLocation = new int[2];
                        inputEditText.getLocationOnScreen(editTextLocation);
                        // Touches on the input field keep the filter list open
                        if (event.getX() >= editTextLocation[0] && event.getX() <= editTextLocation[0] + inputEditText.getWidth() && event.getY() >= editTextLocation[1] && event.getY() <= editTextLocation[1] + inputEditText.getHeight()) {
                            return false;
                        }
                    }
                    if(!UIDevice.isSoftShowing(getActivity())){
                        hideFilterList();
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Toolbar mToolbar = (Toolbar) view.findViewById(R.id.toolbar_select_signers);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLeaveConfirmDialog();
            }
        });

        ((MXStackActivity) getActivity()).registerMxTouchListener(this);
        initFilterViews();
        initSignerList();
        initSwitchViews();
        continueButton = (BrandingBgButton) mRootView.findViewById(R.id.select_signer_continue);
        continueButton.setOnClickListener(this);
        // Continue starts disabled and is enabled only when a signer is picked.
        continueButton.setEnabled(false);
        // The signature file must reach the presenter before onViewCreate. onViewCreate runs last
        // so that any setUsers call finds filterAdapter already built.
        presenter.setSignatureFile(signatureFile);
        presenter.onViewCreate(this);

    }

    /**
     * filterAdapter has no null check here, so this relies on initFilterViews having run in
     * onViewCreated.
     */
    @Override
    public void setUsers(List<UserObject> userObjects) {
        filterAdapter.setUserObjects(userObjects);
    }

    @Override
    public void showErrorMessage(boolean isNetworkError) {
        // The error kind chooses a title and message pair. Retry asks the presenter to retry, and
        // Dismiss only closes the dialog.
        String title = ApplicationDelegate.getString(isNetworkError ? R.string.No_Internet_Connection :
                R.string.Something_went_wrong);
        String message = ApplicationDelegate.getString(isNetworkError ?
                R.string.Please_try_again_once_you_have_a_network_connection :
                R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue);
        new BrandingAlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(R.string.Dismiss, null)
                .setPositiveButton(R.string.Retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.retry();
                    }
                }).show();
    }


    /**
     * onCheckedChanged reacts only to later toggles. The adapter and the list start with
     * reordering on: canReorder defaults to true, and long-press drag is enabled in
     * initSignerList.
     */
    private void initSwitchViews() {
        signerListTitle = (TextView) mRootView.findViewById(R.id.signer_list_title);
        signerOrderSwitchTitle = (TextView) mRootView.findViewById(R.id.signer_order_switch_title);
        signerOrderSwitch = (BrandingMaterialSwitch) mRootView.findViewById(R.id.select_signer_switch);
        signerOrderSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * The fragment serves as the input's focus and text listener and as the filter adapter's
     * item-click listener. In dark mode on API 29 and above, the list gets an elevation of 10 px.
     */
    private void initFilterViews() {
        inputEditText = (BrandingTextInputEditText) mRootView.findViewById(R.id.select_signer_input);
        inputEditText.setOnFocusChangeListener(this);
        inputEditText.addTextChangedListener(this);
        filterRecyclerView = (RecyclerView) mRootView.findViewById(R.id.filter_recyclerview);
        filterRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        filterAdapter = new SelectSignerFilterAdapter(getActivity());
        filterAdapter.setOnItemClickListener(this);
        filterRecyclerView.setAdapter(filterAdapter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && getContext() != null) {
            if (AndroidUtils.isDarkMode(getContext())) {
                filterRecyclerView.setElevation(10);
            }
        }
    }

    /**
     * Each row gets exactly one swipe menu item, Remove, at menu index 0, which the swipe click
     * listener tests for. Drag moves rewrite the adapter list at once, so the order sent on
     * Continue matches the screen.
     */
    private void initSignerList() {
        signersRecyclerView = (DragableRecyclerView) mRootView.findViewById(R.id.select_signers);
        signersRecyclerView.setLayoutManager(new LinearLayoutManager(ApplicationDelegate.getContext()));
        signersRecyclerView.setMenuCreator(new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(ApplicationDelegate.getContext());
                deleteItem.setBackground(R.color.item_remove_bg);
                deleteItem.setWidth(ApplicationDelegate.getDimen(R.dimen.dimen_82));
                deleteItem.setTitle(ApplicationDelegate.getString(R.string.Remove));
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        });
        signersRecyclerView.setSwipeEnable(true);
        signersRecyclerView.setLongPressDragEnabled(true);
        selectedSignerAdapter = new SelectedSignerAdapter();
        signersRecyclerView.setAdapter(selectedSignerAdapter);
        signersRecyclerView.setOnItemDragListener(new DragableRecyclerView.OnItemDragListener() {
            @Override
            public void onMoved(RecyclerView parent, RecyclerView.ViewHolder source,
                                int fromPosition, RecyclerView.ViewHolder target, int toPosition, int x, int y) {
                // The positions are kept in fields, and the adapter list is moved in place so its
                // order follows the drag.
                dragFromPosition = fromPosition;
                dragToPosition = toPosition;
                selectedSignerAdapter.moveData(dragFromPosition, dragToPosition);
            }

            @Override
            public boolean onDragScaleable() {
                return false;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // Highlights the row being dragged. onDragCompleted restores a transparent
                // background.
                if (viewHolder != null) {
                    viewHolder.itemView.setBackgroundResource(R.drawable.select_signer_drag_bg);
                }
            }

            @Override
            public void onDragCompleted(RecyclerView parent, RecyclerView.ViewHolder viewHolder) {
                // Every row is rebound after the drop because notifyItemMoved leaves order numbers
                // and border colors stale, and both come from a row's position. For example, after
                // dragging row 3 to the top, the rows would still read 3, 1, 2 without this
                // rebind.
                dragFromPosition = dragToPosition = 0;
                if (viewHolder != null) {
                    viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
                }
                selectedSignerAdapter.notifyItemRangeChanged(0, selectedSignerAdapter.getItemCount());
            }
        });

        signersRecyclerView.setOnSwipedMenuItemClickListener(new DragableRecyclerView.OnSwipedMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, SwipeMenu menu, int menuPostion) {
                // position indexes the adapter's list and must be valid, or get throws. The user
                // is read out before removeSigner so the filter adapter can be told which signee
                // to drop. A user who isMyself also clears the filter adapter's added flag.
                if (menuPostion == 0) {
                    if (selectedSignerAdapter != null) {
                        List<UserObject> objectList = selectedSignerAdapter.getUserObjects();
                        UserObject userObject = objectList.get(position);
                        if (filterAdapter != null) {
                            if(userObject.isMyself()){
                                filterAdapter.setAdded(false);
                            }
                            filterAdapter.removeSelectSignee(userObject);
                        }
                        selectedSignerAdapter.removeSigner(position);
                        // getUserObjects returns the same live list, so this reflects the removal.
                        // When it becomes empty, the title and switch hide and Continue is
                        // disabled again.
                        List<UserObject> stillObjectList = selectedSignerAdapter.getUserObjects();
                        if (stillObjectList.size() == 0) {
                            setSignerViewsVisible(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * INVISIBLE, not GONE, so the hidden title and switch keep their layout space. Continue's
     * enabled state is tied to whether signer controls are shown.
     */
    private void setSignerViewsVisible(boolean isVisible) {
        if (signerListTitle != null) {
            signerListTitle.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
        if (signerOrderSwitchTitle != null) {
            signerOrderSwitchTitle.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
        if (signerOrderSwitch != null) {
            signerOrderSwitch.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
        if (continueButton != null) {
            continueButton.setEnabled(isVisible);
        }
    }

    /**
     * The text is cleared first because setText("") fires onTextChanged, which can reopen the
     * list. Clearing focus and setting GONE afterwards leave the list hidden.
     */
    private void hideFilterList() {
        if (inputEditText != null) {
            inputEditText.setText("");
            inputEditText.clearFocus();
        }
        if (filterRecyclerView != null) {
            filterRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Written only by the drag listener in initSignerList and reset to 0 when a drag completes.
     */
    int dragToPosition;
    int dragFromPosition;
}
