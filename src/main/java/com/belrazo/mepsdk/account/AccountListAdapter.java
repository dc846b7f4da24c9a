/*
 * Shows accounts in a RecyclerView: brand name, formatted login id, an initials badge that a
 * Glide-loaded logo replaces, and either a selection mark or badge count or, in edit mode, an
 * options button. Callers fill it with setData, mark the current account with setSelectedAccount
 * and toggle setEditEnable. Only setEditEnable calls notifyDataSetChanged, so after other changes
 * the caller must notify. Row taps go to OnActionListener.onItemClick, while the options button
 * goes through ItemOptionClickListener and LogoutMenuItemClickListener to onLogoutOptionClick.
 */
package com.belrazo.mepsdk.account;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.belrazo.binder.model.entity.Account;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserPhoneNumberUtil;
import com.belrazo.binder.ui.widget.ExtBadgeView;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AccountListAdapter extends RecyclerView.Adapter<AccountListAdapter.ViewHolder> {

    private Context context;
    /**
     * Package-private so LogoutMenuItemClickListener can reach it through the adapter; it may be
     * null, and each use checks it first.
     */
    OnActionListener listener;

    /**
     * Adapter-owned list that is never null; setData copies into it rather than keeping the
     * caller's list.
     */
    private List<Account> accounts;
    private boolean editMode = false;
    private Account selectedAccount = null;

    public AccountListAdapter(Context context) {
        this(context, null, null);
    }

    public AccountListAdapter(Context context, List<Account> sheetItems, OnActionListener listener) {
        this.context = context;
        this.accounts = new ArrayList<>();
        this.setData(sheetItems);
        this.listener = listener;
    }

    /**
     * Returns null for an index at or past the end, e.g. index 3 when there are three accounts.
     */
    public Account getItem(int index) {
        if (accounts != null && accounts.size() > index) {
            return accounts.get(index);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    /**
     * indexOf compares with equals; -1 means a null account or one not in the list.
     */
    public int getPosition(Account account) {
        int position = -1;
        if (account != null) {
            position = accounts.indexOf(account);
        }
        return position;
    }

    public Account getSelectedAccount() {
        return selectedAccount;
    }

    public int getSelectedPosition() {
        int position = -1;
        if (selectedAccount != null) {
            position = accounts.indexOf(selectedAccount);
        }
        return position;
    }

    public boolean isInEditMode() {
        return editMode;
    }

    /**
     * Sends no change notification, so the caller must notify RecyclerView itself.
     */
    public void removeAccount(Account account) {
        accounts.remove(account);
    }

    /**
     * Copies the elements, so later changes to the caller's list do not show here; null just
     * empties the list, and nothing is notified.
     */
    public void setData(List<Account> data) {
        accounts.clear();
        if (data != null) {
            accounts.addAll(data);
        }
    }

    /**
     * Setting the same mode again does nothing, so every row is not rebound for no change.
     */
    public void setEditEnable(boolean enable) {
        if (this.editMode != enable) {
            this.editMode = enable;
            notifyDataSetChanged();
        }
    }

    /**
     * A null account, or one equal to the current selection, leaves the field as it is; no rows
     * are rebound.
     */
    public void setSelectedAccount(Account account) {
        if (account != null && !account.equals(selectedAccount)) {
            this.selectedAccount = account;
        }
    }

    /**
     * Falls back step by step: in dark mode the dark branding color, otherwise the normal one; a
     * dark color of 0 falls back to the normal one, and a final 0 to mxColorPrimary. For example,
     * dark mode with both colors 0 ends at mxColorPrimary. Corners are 6dp, converted to pixels.
     */
    private Drawable createBrandDrawable(Account account) {
        Drawable drawable;
        boolean darkMode = AndroidUtils.isDarkMode(ApplicationDelegate.getContext());
        int color;
        if (darkMode) {
            color = account.getBrandingColorDark();
        } else {
            color = account.getBrandingColor();
        }
        if (darkMode && color == 0) {
            color = account.getBrandingColor();
        }

        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);

        if (color == 0) {
            color = ApplicationDelegate.getColor(R.color.mxColorPrimary);
        }
        background.setColor(color);
        background.setCornerRadius(UIDevice.dip2px(context, 6f));

        drawable = background;
        return drawable;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (accounts.size() > position) {
            final Account account = accounts.get(position);

            Log.d("AccountListAdapter", "account={}, domain={}", account, account.getDomain());

            String orgTitle = account.getBrandName();
            String internationalCode = UserPhoneNumberUtil.formatInternational(account.getLoginId());
            final String logoUrl = account.getBrandLogoUrl();

            holder.titleView.setText(orgTitle);
            holder.subtitleView.setText(internationalCode);
            holder.orgNameView.setVisibility(View.VISIBLE);
            // Initials show first and the logo stays invisible until an image arrives, so rows
            // with no logo URL or a failed load keep the initials.
            holder.logoView.setVisibility(View.INVISIBLE);
            holder.orgNameView.setText(account.getInitials());
            holder.orgNameView.setBackground(createBrandDrawable(account));

            Log.d("AccountListAdapter", "org logo url:{}", logoUrl);

            if (!TextUtils.isEmpty(logoUrl)) {
                // DiskCacheStrategy.ALL caches both the fetched source and the decoded result on
                // disk.
                final RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(context).load(logoUrl)
                        .apply(options)
                        .into(new CustomTarget<Drawable>() {

                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                // GONE, not INVISIBLE, so the initials give up their space to the
                                // logo.
                                holder.logoView.setImageDrawable(resource);
                                holder.orgNameView.setVisibility(View.GONE);
                                holder.logoView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {

                            }


                        });

            }

            // Edit mode hides the badge, selected and error icons and shows only the options
            // button, whose popup offers logging out.
            if (editMode) {
                holder.badgeView.setVisibility(View.GONE);
                holder.selectedIconView.setVisibility(View.INVISIBLE);
                holder.errorIconView.setVisibility(View.GONE);
                holder.optionButton.setVisibility(View.VISIBLE);
                // mutate() gives this row its own drawable state, so the color filter and alpha do
                // not spread to other uses of mx_ic_more.
                Drawable drawable = context.getResources().getDrawable(R.drawable.mx_ic_more).mutate();
                // A multiply of 0xFF000000 zeroes the RGB channels, leaving only the add color
                // mxCommon3_40; alpha 0x99 is 153 of 255, about 60% opacity.
                drawable.setColorFilter(new LightingColorFilter(0xFF000000, context.getResources().getColor(R.color.mxCommon3_40)));
                drawable.setAlpha(0x99);
                holder.optionButton.setImageDrawable(drawable);
                holder.optionButton.setRotation(90);
                // Captures the bind-time position, which onLogoutOptionClick later receives.
                holder.optionButton.setOnClickListener(new ItemOptionClickListener(this, account, position));
            } else {
                int badgeNumber = account.getBadgeNumber();

                Log.v("AccountListAdapter", "badgeNumber: {}", badgeNumber);

                // The selected account shows the check icon instead of its badge; every other
                // account shows its badge count.
                if (account.equals(selectedAccount)) {
                    Log.v("AccountListAdapter", "{} is active", account);
                    holder.badgeView.setVisibility(View.GONE);
                    holder.selectedIconView.setVisibility(View.VISIBLE);
                } else {
                    holder.badgeView.setVisibility(View.VISIBLE);
                    holder.badgeView.setBadgeCount(badgeNumber);
                    holder.selectedIconView.setVisibility(View.INVISIBLE);
                }
                holder.optionButton.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(account, position);
                        }
                    }
                });
                holder.itemView.setLongClickable(true);
                // Only Account.State.LOGGED_OUT shows the error icon; any other state hides it.
                boolean isError = account.getState() == Account.State.LOGGED_OUT;
                holder.errorIconView.setVisibility(isError ? View.VISIBLE : View.GONE);
            }

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.mx_account_item_layout, parent, false);
        ViewHolder holder = new ViewHolder(v);
        // Holders are not returned to RecyclerView's pool, so one holder is not handed to another
        // row through it, at the cost of inflating a new layout for rows that scroll in.
        holder.setIsRecyclable(false);
        return holder;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView subtitleView;
        private ImageView logoView;
        private TextView orgNameView;
        private ImageView selectedIconView;
        private ImageButton optionButton;
        private ExtBadgeView badgeView;
        private ImageView errorIconView;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_account_item_title);
            subtitleView = (TextView) itemView.findViewById(R.id.tv_account_item_subtitle);
            logoView = (ImageView) itemView.findViewById(R.id.iv_account_item_org);
            orgNameView = (TextView) itemView.findViewById(R.id.tv_account_item_org);
            selectedIconView = (ImageView) itemView.findViewById(R.id.iv_account_item_selected_icon);
            optionButton = (ImageButton) itemView.findViewById(R.id.btn_account_item_option);
            badgeView = (ExtBadgeView) itemView.findViewById(R.id.tv_account_item_badge);
            errorIconView = (ImageView) itemView.findViewById(R.id.iv_account_item_error_icon);
        }

    }

    /**
     * The position passed to both methods is the one captured when the row was bound.
     */
    public interface OnActionListener {

        void onItemClick(Account account, int position);

        void onLogoutOptionClick(Account account, int position);

    }
}
