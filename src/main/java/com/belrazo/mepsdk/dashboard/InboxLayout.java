/*
 * Wraps an inbox RecyclerView in a FrameLayout. Every constructor inflates the layout into this
 * view and attaches a vertical LinearLayoutManager and a new InboxAdapter.
 */
package com.belrazo.mepsdk.dashboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.mepsdk.R;

import java.util.List;

public class InboxLayout extends FrameLayout {

    private View contentView;
    private RecyclerView recyclerView;
    private InboxAdapter adapter;

    public InboxLayout(Context context) {
        super(context);
        initViews(context);
    }

    public InboxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public InboxLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflating with this view as root attaches the layout directly, and inflate then returns
        // the root, so contentView is this InboxLayout and hiding it hides the whole layout.
        contentView = LayoutInflater.from(context).inflate(R.layout.dashboard_indox_layout, this);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerview_inbox);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new InboxAdapter(context);
        recyclerView.setAdapter(adapter);
    }

    /**
     * A null or empty list hides the content and leaves the adapter's earlier binders untouched.
     * Otherwise the list is passed to the adapter and the whole adapter is refreshed.
     */
    public void setInboxBinders(List<UserBinder> inboxBinders) {
        if (inboxBinders != null && inboxBinders.size() > 0) {
            contentView.setVisibility(View.VISIBLE);
            adapter.setInboxBinders(inboxBinders);
            adapter.notifyDataSetChanged();
        } else {
            contentView.setVisibility(View.GONE);
        }
    }
}
