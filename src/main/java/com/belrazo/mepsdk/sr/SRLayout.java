/*
 * Holds the dashboard's service request section: a list, a "view all" link and a tips block. The
 * layout keeps its own list of request binders. The notifySRItem methods add, replace or remove
 * entries by UserBinder equality, and every change, including a full replace, passes the whole
 * list to the SRAdapter again. The tips stay hidden until the owner calls
 * setShowGetStartTips(true).
 */
package com.belrazo.mepsdk.sr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The dashboard's service request section: the user's requests, a link to the full list, and
 * the get-started tips shown while the dashboard has little else.
 */
public class SRLayout extends FrameLayout {

    /**
     * The list this layout maintains; every method ends by handing this same list to the adapter.
     */
    private final List<UserBinder> binders = new ArrayList<>();
    private SRAdapter adapter;
    private View tipsView;

    public SRLayout(Context context) {
        super(context);
        initViews(context);
    }

    public SRLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SRLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflating with this as the root attaches the layout to the FrameLayout, so the returned
        // view is this layout itself.
        View contentView = LayoutInflater.from(context).inflate(R.layout.dashboard_sr_layout, this);
        RecyclerView recyclerView = contentView.findViewById(R.id.recyclerview_sr);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Nested scrolling is turned off so that scroll gestures go to the dashboard's scrolling
        // parent instead of the list.
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new SRAdapter(context);
        adapter.setSRtype(true);
        recyclerView.setAdapter(adapter);
        tipsView = contentView.findViewById(R.id.layout_sr_tips);
        // Tips start hidden regardless of the XML and appear only after setShowGetStartTips(true).
        tipsView.setVisibility(View.GONE);
        contentView.findViewById(R.id.tv_sr_view_all).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full SRListFragment with no arguments, using the host activity class
                // returned by Navigator.getActivity(8).
                UIDevice.showAdaptiveUI(getContext(), Navigator.getActivity(8), SRListFragment.class.getName(), null, SRListFragment.TAG);
            }
        });
    }

    public void setShowGetStartTips(boolean show) {
        tipsView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setSRBinders(List<UserBinder> list) {
        // Null clears the section, which shows an empty list.
        binders.clear();
        if (list != null) {
            binders.addAll(list);
        }
        adapter.setSRBinders(binders);
    }

    public void notifySRItemAdded(Collection<UserBinder> added) {
        if (added != null) {
            for (UserBinder binder : added) {
                // The check uses UserBinder equality, so a binder that is already listed is not
                // added again.
                if (!binders.contains(binder)) {
                    binders.add(binder);
                }
            }
        }
        adapter.setSRBinders(binders);
    }

    public void notifySRItemUpdated(Collection<UserBinder> updated) {
        if (updated != null) {
            for (UserBinder binder : updated) {
                // An updated binder replaces the equal entry in place and keeps its row order. A
                // binder that is not yet listed is appended, so an update can also add a request.
                int index = binders.indexOf(binder);
                if (index >= 0) {
                    binders.set(index, binder);
                } else {
                    binders.add(binder);
                }
            }
        }
        adapter.setSRBinders(binders);
    }

    public void notifySRItemDeleted(Collection<UserBinder> deleted) {
        if (deleted != null) {
            // Removes every entry equal to one in deleted; a null collection changes nothing but
            // still re-sends the list.
            binders.removeAll(deleted);
        }
        adapter.setSRBinders(binders);
    }
}
