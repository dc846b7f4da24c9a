package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.chooser.ISelectContactsController;
import com.belrazo.mepsdk.conversation.MembersAdapter;
import com.belrazo.util.Log;

public class MXAddMemberLayout extends LinearLayout {

    public interface onContactsListener {
        void onDataChanged();
    }

    private MembersAdapter adapter;
    private RecyclerView recyclerView;
    private onContactsListener contactsListener;

    public MXAddMemberLayout(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public int getItemCount() {
        if (adapter != null) {
            return adapter.getItemCount();
        }
        return 0;
    }

    public int getMembersCount() {
        if (adapter != null) {
            return adapter.getMembersCount();
        }
        return 0;
    }

    public void onContactItemClick(ContactInfo contactInfo) {
        if (contactInfo == null) {
            Log.w("MXAddMemberLayout", "onContactItemClick: invalid contact!");
            return;
        }
        if (contactInfo.isChecked()) {
            adapter.add(contactInfo);
        } else {
            adapter.remove(contactInfo);
        }
    }

    public void setContactListController(ISelectContactsController controller) {
        if (this.adapter != null) {
            this.adapter.setContactListController(controller);
        }
    }

    public void setOnContactsListener(onContactsListener contactsListener) {
        this.contactsListener = contactsListener;
    }

    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            MXAddMemberLayout.this.setVisibility(MXAddMemberLayout.this.adapter.getItemCount() != 0 ? VISIBLE : GONE);
            if (contactsListener != null) {
                contactsListener.onDataChanged();
            }
        }
    };

    public void unregisterAdapterDataObserver() {
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(dataObserver);
        }
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        adapter = new MembersAdapter(getContext());
        adapter.registerAdapterDataObserver(dataObserver);
        recyclerView = new RecyclerView(context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new HorizontalSpaceItemDecoration(getContext(), R.dimen.contact_item_start_spacing, R.dimen.contact_item_end_spacing, R.dimen.contact_item_horizontal_spacing));
        addView(recyclerView);
    }

    public MXAddMemberLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public MXAddMemberLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }
}
