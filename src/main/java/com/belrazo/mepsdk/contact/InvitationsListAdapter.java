/*
 * Shows invitation relations, each row with a display name and email, in one of two modes. With
 * mode 100 a row offers a send button that opens the send-invitation screen for that relation.
 * Otherwise the row shows a resend area: its button reports to a ResendListener, and a
 * per-relation state code in resendCounts picks whether the button, a progress bar or a success
 * icon is visible. setData replaces the rows and refreshes the list, while addAll and removeAll
 * change the list without notifying.
 */
package com.belrazo.mepsdk.contact;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.provision.SendInvitationActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvitationsListAdapter extends RecyclerView.Adapter<InvitationsListAdapter.InvitationViewHolder> {

    private Context context;

    private List<UserRelation> relations;
    /**
     * Per-relation resend state code read in updateResendState; a missing entry counts as 0.
     */
    private Map<UserRelation, Integer> resendCounts = new HashMap<>();
    /**
     * 100 selects send-button rows; any other value shows the resend area.
     */
    private int mode;
    private ResendListener resendListener;

    /**
     * Creates the list on first use. No change notification is sent here, unlike setData.
     */
    public void addAll(List<UserRelation> userRelations) {
        if (relations == null) {
            relations = new ArrayList<>();
        }
        relations.addAll(userRelations);
    }

    @Override
    public int getItemCount() {
        // Zero until data has been added.
        return relations != null ? relations.size() : 0;
    }

    public void removeAll(List<UserRelation> deletedList) {
        if (relations == null) {
            relations = new ArrayList<>();
        }
        // Matches entries by the relations' equals.
        relations.removeAll(deletedList);
    }
    public void setData(List<UserRelation> userRelations) {
        if (relations == null) {
            relations = new ArrayList<>();
        }
        relations.clear();
        relations.addAll(userRelations);
        notifyDataSetChanged();
    }

    /**
     * State 0 or missing shows the resend button, 1 the progress bar and 3 the success icon; any
     * other code hides all three. A stored 0 is removed from the map, so later binds treat it as
     * missing with the same result.
     */
    private void updateResendState(InvitationViewHolder holder, UserRelation userRelation) {
        Integer state = resendCounts.get(userRelation);
        if (state == null) {
            state = 0;
        } else if (state == 0) {
            resendCounts.remove(userRelation);
        }
        holder.resendProgress.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        holder.resendIcon.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
        holder.resendButton.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBindViewHolder(InvitationViewHolder holder, int position) {
        UserRelation userRelation = relations.get(position);
        holder.titleView.setText(UserNameUtil.getDisplayName(userRelation));
        holder.infoView.setText(userRelation.getEmail());
        if (mode == 100) {
            holder.sendButton.setVisibility(View.VISIBLE);
            holder.resendGroup.setVisibility(View.GONE);
            // Listeners are set on every bind because holders are recycled, and each listener
            // captures the relation at this position.
            holder.sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = SendInvitationActivity.getStartIntent(context, userRelation);
                    context.startActivity(intent);
                }
            });
        } else {
            holder.sendButton.setVisibility(View.GONE);
            holder.resendGroup.setVisibility(View.VISIBLE);
            holder.resendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (resendListener != null) {
                        resendListener.onResend(userRelation);
                    }
                }
            });
            updateResendState(holder, userRelation);
        }
    }

    @Override
    public InvitationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mep_invitation_item, parent, false);
        return new InvitationViewHolder(v);
    }

    class InvitationViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView infoView;

        View sendButton;
        View resendGroup;
        View resendButton;
        ProgressBar resendProgress;
        ImageView resendIcon;

        InvitationViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            infoView = itemView.findViewById(R.id.tv_info);
            sendButton = itemView.findViewById(R.id.btn_send);
            resendGroup = itemView.findViewById(R.id.group_resend);
            resendButton = itemView.findViewById(R.id.tv_resend);
            resendProgress = itemView.findViewById(R.id.pb_resend);
            // The progress spinner is tinted with the branding filter and the success icon is
            // tinted green.
            resendProgress.getIndeterminateDrawable()
                    .setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
            resendIcon = itemView.findViewById(R.id.iv_resend);
            resendIcon.setColorFilter(ApplicationDelegate.getColor(R.color.mxGreen));
        }
    }

    /**
     * Called with the row's relation when resend is tapped; with no listener set, taps are
     * ignored.
     */
    interface ResendListener {
        void onResend(UserRelation userRelation);
    }
}
