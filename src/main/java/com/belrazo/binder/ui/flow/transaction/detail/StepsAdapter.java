/*
 * Lists a group's steps in a RecyclerView, one row per step, with the assignee's avatar, full
 * name, subtitle and a status icon. replaceSteps swaps the whole list and redraws every row.
 */
package com.belrazo.binder.ui.flow.transaction.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.MEPUIUtil;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.mepsdk.widget.MXCoverViewHelper;

import java.util.ArrayList;
import java.util.Collection;

final class StepsAdapter extends RecyclerView.Adapter<StepsAdapter.StepViewHolder> {

    /**
     * Filled only by replaceSteps. Later changes to the caller's collection don't reach the rows
     * until the next replace.
     */
    private final ArrayList<BinderTransaction.Step> steps = new ArrayList<>();

    @Override
    public StepViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_transaction_group_steps_item, parent, false);
        return new StepViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return steps.size();
    }

    @Override
    public void onBindViewHolder(StepViewHolder holder, int position) {
        final BinderTransaction.Step step = steps.get(position);
        final BinderMember assignee = step.getAssignee();
        final String subtitle = MEPUIUtil.getSubtitle(assignee);
        final int status = step.getStatus();
        MXCoverViewHelper.loadAvatar(holder.avatar, step.getAssignee(), false);
        holder.title.setText(UserNameUtil.getActorFullName(assignee));
        holder.subtitle.setText(subtitle);
        // Status 20 shows a checkmark and status 30 a close mark. Any other status hides the icon
        // but keeps its space. Each branch sets visibility because holders are recycled: without
        // it, a row reused from a status-20 step would keep its checkmark.
        if (20 == status) {
            holder.actionIcon.setImageResource(R.drawable.ic_checkmark);
            holder.actionIcon.setVisibility(View.VISIBLE);
        } else if (30 == status) {
            holder.actionIcon.setImageResource(R.drawable.ic_closemark);
            holder.actionIcon.setVisibility(View.VISIBLE);
        } else {
            holder.actionIcon.setVisibility(View.INVISIBLE);
        }
    }

    void replaceSteps(Collection<BinderTransaction.Step> steps) {
        this.steps.clear();
        this.steps.addAll(steps);
        // Rebinds all rows, since no per-item change is computed.
        notifyDataSetChanged();
    }

    /**
     * Looks up the four child views once per inflated row, so binding doesn't search the layout
     * again.
     */
    static class StepViewHolder extends RecyclerView.ViewHolder {
        final MXCoverView avatar;
        final TextView title;
        final TextView subtitle;
        final ImageView actionIcon;

        StepViewHolder(final View view) {
            super(view);
            avatar = view.findViewById(R.id.step_assignee_avatar);
            title = view.findViewById(R.id.step_assignee_title);
            subtitle = view.findViewById(R.id.step_assignee_subtitle);
            actionIcon = view.findViewById(R.id.step_assignee_action);
        }
    }
}
