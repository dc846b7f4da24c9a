/*
 * Shows the to-do creation bar for a binder and opens the add-to-do screen, hiding that action
 * when the presenter reports no write access. The binder comes from the "UserBinderVO" argument in
 * onCreate, where a presenter is created. The presenter is attached in onViewCreated and calls
 * back updateViews once the binder loads. A SwitchBinderEvent on the default EventBus replaces the
 * presenter and rewrites the argument, so later add requests target the new binder.
 */
package com.belrazo.binder.ui.todo.creation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.eventbus.SwitchBinderEvent;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.mepsdk.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.parceler.Parcels;

public class TodoCreationFragment extends MvpFragment<TodoCreationPresenter> implements TodoCreationView {

    public static final String TAG = "TodoCreationFragment";
    private TextView sortTextView;
    private TextView addTodoTextView;
    /**
     * Applied only in onViewCreated, so setIvSortOnClickListener must be called before the view is
     * created to take effect.
     */
    private View.OnClickListener sortClickListener;

    private UserBinder binder;

    /**
     * switch to another binder
     *
     * @param binder the new binder
     */
    private void switchBinder(UserBinder binder) {
        // The old presenter is detached from this view and its interactors released before a new
        // one takes its place.
        if (mPresenter != null) {
            mPresenter.onViewDestroy();
            mPresenter.cleanup();
            mPresenter = null;
        }

        this.binder = binder;

        // Rewriting the argument keeps the add-to-do screen, which copies these arguments, on the
        // new binder.
        if (getArguments() != null) {
            UserBinderVO vo = UserBinderVO.fromUserBinder(binder);
            getArguments().putParcelable("UserBinderVO", Parcels.wrap(vo));
        }

        mPresenter = new TodoCreationPresenterImpl();
        mPresenter.initialize(binder);
        // Attached straight away, because the view already exists and onViewCreated does not run
        // again for a switch.
        mPresenter.onViewCreate(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Requires arguments that hold a wrapped UserBinderVO under this key.
        UserBinderVO userBinderVO = Parcels.unwrap(args.getParcelable("UserBinderVO"));
        binder = userBinderVO.toUserBinder();
        mPresenter = new TodoCreationPresenterImpl();
        mPresenter.initialize(binder);
        // Paired with the unregister in onDestroy, so binder switches are received for the
        // fragment's whole lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_todo_creation, container, false);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = (ViewGroup) view.findViewById(R.id.layout_todo_creation_root);
        sortTextView = (TextView) view.findViewById(R.id.tv_sort_by);
        addTodoTextView = (TextView) view.findViewById(R.id.tv_add_todo);
        addTodoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Copies this fragment's arguments, including the current binder, to the new
                // screen.
                bundle.putAll(getArguments());
                UIDevice.showAdaptiveUI(getActivity(), MXStackActivity.class, AddTodoFragment.class.getName(),
                        bundle, AddTodoFragment.TAG);
            }
        });
        sortTextView.setOnClickListener(sortClickListener);

        // Attaching here lets the presenter's load callbacks reach updateViews after the widgets
        // are bound.
        mPresenter.onViewCreate(this);
    }

    @Subscribe
    public void processEvents(SwitchBinderEvent event) {
        switchBinder(event.getBinder());
    }

    public void setIvSortOnClickListener(View.OnClickListener listener) {
        this.sortClickListener = listener;
    }

    @Override
    public void updateViews() {
        // A null presenter counts as read-only, so the add action is hidden.
        boolean writable = mPresenter != null && mPresenter.canWrite();
        addTodoTextView.setVisibility(writable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateViewsAfterRoleChange() {
        updateViews();
    }

}
