/*
 * RecyclerView adapter that lists signees with avatar, name and a position-based color, plus a
 * completed badge when the signee has elements. Selection is one index, and binding the selected
 * row is what fires the click listener: a tap sets selectedPosition and rebinds every row.
 * checkSelectSignee selects the signee owning a tapped SVG element and marks that report with
 * alsoScroll false. checkSigneeHasElement rebinds all rows to refresh badges while
 * suppressCallback keeps the listener quiet for that pass.
 */
package com.belrazo.binder.ui.pageview.sign;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.am.svg.SvgElement;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.UserAvatarUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;

public class SigneeListAdapter extends RecyclerView.Adapter<SigneeListAdapter.SigneeViewHolder> {

    private List<BinderSignee> signees = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    /**
     * Starts at 0, so the first bind of row 0 reports the first signee to the listener.
     */
    private int selectedPosition = 0;
    /**
     * Passed to the listener as alsoScroll; false only for the one report after checkSelectSignee,
     * then reset to true.
     */
    private boolean reportSelection = true;
    /**
     * Cleared by the next bind of the selected row, so it suppresses exactly one listener report.
     */
    private boolean suppressCallback = false;
    private String[] signerColors;

    public SigneeListAdapter() {
        signerColors = ApplicationDelegate.getContext().getResources().getStringArray(R.array.signer_color);
    }

    @Override
    public SigneeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.signee_list_item, parent, false);

        return new SigneeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SigneeViewHolder holder, final int position) {

        final BinderSignee signee = signees.get(position);
        // Rows with a null signee or actor return before any styling, keeping whatever a recycled
        // holder showed last.
        if (signee == null) {
            return;
        }
        final UserObject userObject = signee.getActor();
        if (userObject == null) {
            return;
        }

        // Colors cycle by position: with 5 colors, row 7 uses color 2; the same color outlines the
        // avatar and fills the badge.
        int color = Color.parseColor(signerColors[position%signerColors.length]);

        // Assumes the icon background is a GradientDrawable; setStroke changes that drawable in
        // place.
        GradientDrawable drawable = (GradientDrawable)holder.iconView.getBackground();

        drawable.setStroke(ApplicationDelegate.getDimen(R.dimen.dimen_2), color);

        Glide.with( ApplicationDelegate.getContext())
                                    .load(UserAvatarUtil.getCachedAvatar2x(userObject))
                                    .placeholder(ApplicationDelegate.getDrawable(R.drawable.user_default_avatar2))
                                    .error(ApplicationDelegate.getDrawable(R.drawable.user_default_avatar2))
                                    .transform(new RoundedCorners(ApplicationDelegate.getDimen(R.dimen.dimen_4)))
                                    .into(holder.iconView);

        holder.nameView.setText(UserNameUtil.getActorFullName(signee.getActor()));

        if (signee.getElementCount() > 0) {
            holder.badgeView.setVisibility(View.VISIBLE);
        } else {
            holder.badgeView.setVisibility(View.GONE);
        }

        holder.badgeView.setImageDrawable(new CompletedBadge(color, R.drawable.checkmark_icon));

        // The listener fires during binding, so it can fire again whenever the selected row is
        // rebound, such as when it scrolls back into view, unless suppressed.
        if (position == selectedPosition) {
            holder.layout.setBackgroundResource(R.drawable.signee_selected_bg);
            if (this.itemClickListener != null && !suppressCallback) {
                this.itemClickListener.onItemClick(signee, position, reportSelection);
                reportSelection = true;
            }
            suppressCallback = false;

        } else {
            holder.layout.setBackgroundResource(R.drawable.signee_normal_bg);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Uses the bind-time position; the full-range notify rebinds every row so the old
                // row loses its highlight and the new one reports to the listener.
                selectedPosition = position;
                notifyItemRangeChanged(0, getItemCount());
            }
        });
    }

    public void checkSelectSignee(SvgElement element) {
        // The element's owner is looked up by unique id; an unassigned element leaves the
        // selection alone.
        UserObject user = AnnotationDataMgr.getInstance().getSignee(element.getUniqueId());
        if (user == null) {
            return;
        }

        for (int i = 0; i < signees.size(); i++) {
            UserObject actor = signees.get(i).getActor();
            // A match on the current selection changes nothing, so no rebind or callback happens.
            if (user.equals(actor) && i != selectedPosition) {
                selectedPosition = i;
                reportSelection = false;
                notifyItemRangeChanged(0, signees.size());
                return;
            }
        }
    }

    public void checkSigneeHasElement() {
        suppressCallback = true;
        notifyItemRangeChanged(0, signees.size());
    }

    /**
     * Returns null for out-of-range positions instead of throwing.
     */
    public BinderSignee getBinderSignee(int postion) {
        if (postion < 0 || postion >= signees.size()) {
            return null;
        }
        return signees.get(postion);
    }

    @Override
    public int getItemCount() {
        return signees.size();
    }

    /**
     * Keeps the caller's list by reference and issues no notify; the caller must refresh the
     * adapter after setting it.
     */
    public void setBinderSignees(List<BinderSignee> signees) {
        this.signees = signees;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(BinderSignee binderSignee, int position, boolean alsoScroll);
    }

    class SigneeViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout layout;
        private ImageView iconView;
        private ImageView badgeView;
        private TextView nameView;

        public SigneeViewHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.signee_layout);
            iconView = view.findViewById(R.id.signee_icon);
            badgeView = view.findViewById(R.id.signee_completed_badge);
            nameView = view.findViewById(R.id.signee_name);
        }
    }
}
