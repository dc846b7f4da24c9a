package com.belrazo.binder.ui.flow.todo;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.widget.ContextMenuRecyclerView;
import com.belrazo.mepsdk.R;

import java.util.List;

import org.parceler.Parcels;

public class TodoAttachmentsFragment extends MvpFragment<TodoAttachmentsPresenterImpl> implements
        TodoAttachmentsView {
    public static final String TAG = "TodoAttachmentsFragment";
    private TodoAttachmentsAdapter adapter;
    private ContextMenuRecyclerView recyclerView;
    /**
     * Registered in onViewCreated and unregistered in onDestroyView. Its onChanged does nothing.
     */
    private RecyclerView.AdapterDataObserver dataObserver;
    /**
     * Set only as a side effect of getTodo, which onCreate calls before any dialog can be
     * confirmed.
     */
    private boolean isTodo = false;

    /**
     * Implemented by the target fragment. notifyAttachmentsChanged forwards to it only when the
     * target implements this interface; otherwise the lists are dropped.
     */
    interface AttachmentsListener {
        void onAttachmentsChanged(List<EntityBase> mediaList, List<EntityBase> fileList,
                                  List<EntityBase> pageList);
    }

    /**
     * Each call unwraps the parcel again and returns a new object. The flow key is checked first,
     * so it wins if both keys are present. Null is returned when there are no arguments, no known
     * key, or a null VO. isTodo is still set from the key in the last case.
     */
    private AbsTodo getTodo() {
        if (getArguments() == null) {
            return null;
        }

        AbsTodo todo = null;
        if (getArguments().containsKey("arg_base_object")) {
            BinderFlowVO flowVO = Parcels.unwrap(getArguments().getParcelable("arg_base_object"));
            if (flowVO != null) {
                todo = flowVO.toBinderFlow();
            }
            isTodo = false;
        } else if (getArguments().containsKey("arg_todo")) {
            BinderTodoVO todoVO = Parcels.unwrap(getArguments().getParcelable("arg_todo"));
            if (todoVO != null) {
                todo = todoVO.toBinderTodo();
            }
            isTodo = true;
        }
        return todo;
    }

    @Override
    public void notifyAttachmentsAdded(List<EntityBase> attachments) {
        if (adapter != null) {
            adapter.addAttachments(attachments);
        }
    }

    @Override
    public void notifyAttachmentsChanged(List<EntityBase> mediaList, List<EntityBase> fileList, List<EntityBase> pageList) {
        Fragment target = getTargetFragment();
        if (target instanceof AttachmentsListener) {
            ((AttachmentsListener) target).onAttachmentsChanged(mediaList, fileList, pageList);
        }
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        if ("delete_flow_attachment_dlg".equals(dialog.getTag())) {
            if (mPresenter != null) {
                Bundle args = dialog.getArguments();
                String objectId = args.getString("objectId");
                String itemId = args.getString("itemId");

                if (isTodo) {
                    BinderReference reference = new BinderReference();
                    reference.setObjectId(objectId);
                    reference.setId(itemId);
                    deleteItem(reference);
                } else {
                    FlowReference reference = new FlowReference();
                    reference.setObjectId(objectId);
                    reference.setId(itemId);
                    deleteItem(reference);
                }

            }
        }
    }

    protected void onClose() {
        UIDevice.popFragment(getActivity());
    }

    /**
     * Returns true for every item, so all context items are treated as handled here.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // 256 is the id of the "Delete" context menu item
        if (item.getItemId() == 256) {
            AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            if (adapter != null) {
                // getItem returns null for a bad position, and showDeleteFlowAttachmentDialog then
                // shows nothing.
                EntityBase entity = adapter.getItem(menuInfo.position);
                showDeleteFlowAttachmentDialog(entity);
            }
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new TodoAttachmentsPresenterImpl();
        mPresenter.initialize(getTodo());
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        final AbsTodo todo = getTodo();
        BinderObject object = new BinderObject();
        object.setObjectId(todo.getBinderId());
        if (!BinderUtil.canWrite(object) || todo.isCompleted()) {
            return;
        }
        menu.add(0, 256, 0, R.string.Delete);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_todo_attachments, container, false);
        return view;
    }

    /**
     * Undoes the observer and context-menu registrations from onViewCreated before the base class
     * tears down the view.
     */
    @Override
    public void onDestroyView() {
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(dataObserver);
        }

        unregisterForContextMenu(recyclerView);

        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recyclerView);

        Toolbar toolbar = view.findViewById(R.id.toolbar_todo_attachments);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        // The adapter must exist before mPresenter.onViewCreate, because the presenter fetches at
        // once and showAttachmentList ignores results while adapter is null.
        registerForContextMenu(recyclerView);
        adapter = new TodoAttachmentsAdapter(getTodo());
        dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
            }
        };
        adapter.registerAdapterDataObserver(dataObserver);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public void showAttachmentList(List<EntityBase> attachments) {
        if (adapter != null) {
            adapter.setData(attachments);
        }
    }

    /**
     * A null entity shows no dialog. The ids are stored under the keys that onClickPositive reads
     * back, and this fragment listens to both buttons.
     */
    protected void showDeleteFlowAttachmentDialog(EntityBase entity) {
        if (entity != null) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            builder.setMessage(ApplicationDelegate.getString(R.string.Are_you_sure_to_remove_this_attachment));
            builder.setPositiveButton(R.string.Delete, this);
            builder.setNegativeButton(R.string.Cancel, this);
            Bundle args = new Bundle();
            args.putString("objectId", entity.getObjectId());
            args.putString("itemId", entity.getId());
            builder.setExtras(args);
            super.showDialog(builder.create(), "delete_flow_attachment_dlg");
        }
    }

    /**
     * The row is removed locally before the presenter deletes it, so it disappears without waiting
     * for the result. Neither step runs if the adapter is null.
     */
    private void deleteItem(EntityBase entity) {
        if (adapter != null) {
            adapter.removeAttachment(entity);

            if (mPresenter != null) {
                mPresenter.deleteAttachment(entity);
            }
        }
    }
}
