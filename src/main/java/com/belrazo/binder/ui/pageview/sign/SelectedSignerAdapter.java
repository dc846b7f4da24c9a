/*
 * Keeps the ordered list of chosen signers and renders each as a row with an order number, reorder
 * handle, name, subtitle and avatar with a colored border. The fragment adds users with
 * addUserObject, reorders with moveData while dragging and removes with removeSigner. It reads
 * back the same live list through getUserObjects, so list order is the order on screen. canReorder
 * shows or hides the handle and number on every row, and border colors cycle through the
 * signer_color array by position.
 */
package com.belrazo.binder.ui.pageview.sign;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.util.UserAvatarUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.util.UserPhoneNumberUtil;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.MEPUIUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectedSignerAdapter extends RecyclerView.Adapter<SelectedSignerAdapter.SelectedSignerViewHolder> {
    /**
     * The same list object is returned by getUserObjects, so changes made through it alter what is
     * shown without any notify call.
     */
    private List<UserObject> userObjects;

    private boolean canReorder;

    /**
     * Hex strings parsed in onBindViewHolder. The array must be non-empty because the position is
     * taken modulo its length.
     */
    private String[] signerColors;

    public SelectedSignerAdapter() {
        userObjects = new ArrayList<>();
        canReorder = true;
        signerColors = ApplicationDelegate.getContext().getResources().getStringArray(R.array.signer_color);
    }

    /**
     * Users without an anonymous email are deduplicated with List.contains, which uses
     * UserObject.equals. Anonymous users are matched on email text alone. An ignored duplicate
     * triggers no notification, and a null userObject throws.
     */
    public void addUserObject(UserObject userObject) {
        if (TextUtils.isEmpty(userObject.getAnonymousEmail())) {
            if (!userObjects.contains(userObject)) {
                userObjects.add(userObject);
                notifyDataSetChanged();
            }
        } else {
            for (UserObject object : userObjects) {
                if (TextUtils.equals(userObject.getAnonymousEmail(), object.getAnonymousEmail())) {
                    return;
                }
            }
            userObjects.add(userObject);
            notifyDataSetChanged();
        }

    }

    @Override
    public int getItemCount() {
        return userObjects.size();
    }

    public List<UserObject> getUserObjects() {
        return this.userObjects;
    }

    @Override
    public SelectedSignerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(ApplicationDelegate.getContext()).
                inflate(R.layout.row_select_signer_item, parent, false);
        return new SelectedSignerViewHolder(view);
    }

    /**
     * Repeated adjacent swaps shift the item one step at a time, matching notifyItemMoved. From 0
     * to 2 on [A,B,C]: swap(0,1) gives [B,A,C], then swap(1,2) gives [B,C,A]. An out-of-range
     * index prints the exception and can leave some swaps applied, and notifyItemMoved still runs.
     */
    public void moveData(int fromPosition, int toPosition) {
        try {
            if (fromPosition < toPosition) {
                // Change the order of the items
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(userObjects, i, i + 1);
                }
            } else {
                // Change the order of the items
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(userObjects, i, i - 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * An out-of-range position is ignored without notifying.
     */
    public void removeSigner(int position) {
        if (position >= 0 && position < userObjects.size()) {
            userObjects.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * Takes effect only on the next bind, so the caller must notify; the fragment calls
     * notifyDataSetChanged.
     */
    public void setCanReorder(boolean isCanReorder) {
        canReorder = isCanReorder;
    }

    /**
     * Moves the item directly by removing and reinserting it, without notifying. For example,
     * [A,B,C] with 0 to 2 gives [B,C,A]. Index errors are printed.
     */
    public void swapData(int fromPosition, int toPosition) {
        try {
            UserObject temp = userObjects.get(fromPosition);
            userObjects.remove(fromPosition);
            userObjects.add(toPosition, temp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(SelectedSignerViewHolder holder, int position) {
        // A null entry leaves the recycled row showing its previous contents.
        UserObject userObject = userObjects.get(position);
        if (userObject == null) {
            return;
        }
        if (canReorder) {
            holder.reorderHandler.setVisibility(View.VISIBLE);
        } else {
            holder.reorderHandler.setVisibility(View.GONE);
        }
        // With no name, both lines come from the anonymous email. Otherwise a user without a
        // userId falls back to an email prefix, then the international phone, then an empty name,
        // and a user with one shows the full name.
        if (TextUtils.isEmpty(userObject.getName())) {
            holder.userName.setText(StringUtils.getEmailPrefix(userObject.getAnonymousEmail()));
            holder.userEmail.setText(userObject.getAnonymousEmail());
        } else {
            String email = MEPUIUtil.getDisplayEmail(userObject);
            String phone = MEPUIUtil.getDisplayPhoneNumber(userObject);
            if (TextUtils.isEmpty(userObject.getUserId())) {
                if (!TextUtils.isEmpty(email)) {
                    holder.userName.setText(StringUtils.getEmailPrefix(email));
                } else if (!TextUtils.isEmpty(phone)) {
                    holder.userName.setText(UserPhoneNumberUtil.formatInternational(phone));
                } else {
                    holder.userName.setText("");
                }
            } else {
                holder.userName.setText(UserNameUtil.getActorFullName(userObject));
            }
            holder.userEmail.setText(MEPUIUtil.getSubtitle(userObject));
        }
        holder.orderNumber.setVisibility(canReorder ? View.VISIBLE : View.GONE);
        holder.orderNumber.setText(String.valueOf(position + 1));
        // With five colors, position 6 uses index 1, the same as position 1.
        String colorHex = signerColors[position % signerColors.length];
        int borderColor = Color.parseColor(colorHex);
        holder.userAvatar.setTag(userObject.getUserId());
        // The avatar's background must be a GradientDrawable, or this cast throws.
        GradientDrawable borderDrawable = (GradientDrawable) holder.userAvatar.getBackground();
        borderDrawable.setStroke(ApplicationDelegate.getDimen(R.dimen.dimen_3), borderColor);
        Glide.with(ApplicationDelegate.getContext())
                .load(UserAvatarUtil.getCachedAvatar4x(userObject))
                .placeholder(ApplicationDelegate.getDrawable(R.drawable.user_default_avatar2))
                .error(ApplicationDelegate.getDrawable(R.drawable.user_default_avatar2))
                .transform(new RoundedCorners(ApplicationDelegate.getDimen(R.dimen.dimen_4)))
                .into(holder.userAvatar);
    }


    /**
     * Caches the row's views, looked up once per inflated row.
     */
    class SelectedSignerViewHolder extends RecyclerView.ViewHolder {
        private ImageView reorderHandler;
        private TextView orderNumber;
        private ImageView userAvatar;
        private TextView userName;
        private TextView userEmail;


        public SelectedSignerViewHolder(View itemView) {
            super(itemView);
            reorderHandler = (ImageView) itemView.findViewById(R.id.reorder_handler);
            userAvatar = (ImageView) itemView.findViewById(R.id.user_avatar);
            userName = (TextView) itemView.findViewById(R.id.user_name);
            userEmail = (TextView) itemView.findViewById(R.id.user_email);
            orderNumber = (TextView) itemView.findViewById(R.id.order_number);
        }
    }
}
