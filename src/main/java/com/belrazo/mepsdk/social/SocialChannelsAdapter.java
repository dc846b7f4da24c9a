/*
 * A RecyclerView adapter that lists channel rows, lets the user activate one row at a time, and
 * reveals email and phone inputs under the active row depending on its channelType. Each row is a
 * ChannelItem held in the adapter's own list. A ChannelViewHolder binds it, writes every edit of
 * its inputs back into that same object, and forwards the edit to the OnDataChangeListener. The
 * holders share one MultiSelector, which drives setActivated and so the check mark and the input
 * visibility. updateItem and setAllSelected change the items in place and then ask RecyclerView to
 * rebind, so the holders pick up the new state through bind.
 */
package com.belrazo.mepsdk.social;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.i18n.phonenumbers.Phonenumber;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.files.MultiSelector;
import com.belrazo.binder.ui.files.SwappingHolder;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.country.EditPhoneNumberView;

import java.util.ArrayList;
import java.util.List;

class SocialChannelsAdapter extends RecyclerView.Adapter<SocialChannelsAdapter.ChannelViewHolder> {
    /**
     * Both hide flags are copied into each holder when it is created, so changing them later would
     * not affect holders that already exist.
     */
    private boolean hidePhone = false;
    private boolean hideEmail = false;
    /**
     * The adapter owns this list; setItems copies entries into it instead of keeping the caller's
     * list.
     */
    private List<ChannelItem> items = new ArrayList<>(3);
    /**
     * One selector is shared by all holders and set to single selection in the constructor, so at
     * most one row is meant to be active.
     */
    private MultiSelector selector = new MultiSelector();
    private FragmentManager fragmentManager;

    private OnItemClickListener itemClickListener;
    private OnDataChangeListener dataChangeListener;

    /**
     * Holds the item that was already disabled when setAllSelected(false) ran. If several were
     * disabled, the last one in list order is kept, and it is only reassigned, not cleared.
     */
    private ChannelItem lastSelected;

    static class ChannelItem {
        public int iconResId;
        public int titleResId;
        public int channelType;

        private String email;
        private String phoneNumber;
        private String errorMessage;

        private boolean enabled;
        /**
         * Follows the row's activated (selected) state.
         */
        private boolean selected = false;
        /**
         * When true, bind shows errorMessage on both inputs and enables their error display. Any
         * user edit through either watcher resets it to false.
         */
        private boolean textRetained = false;
        private boolean emailValid = false;
        private boolean phoneValid = false;

        ChannelItem(int iconResId, int titleResId, int channelType, boolean enabled, String email, String phoneNumber) {
            this.iconResId = iconResId;
            this.titleResId = titleResId;
            this.channelType = channelType;
            this.enabled = enabled;
            this.email = email;
            this.phoneNumber = phoneNumber;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        /**
         * Type 10 needs an email, type 30 needs both an email and a phone number, and any other
         * type passes. Because the watchers store null for text that fails validation, a non-empty
         * value here comes from a passing edit, the constructor or copyFrom.
         */
        public boolean isValid() {
            if (channelType == 10) {
                return (!TextUtils.isEmpty(email));
            } else if (channelType == 30) {
                return (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(email));
            }
            return true;
        }

        public boolean isEmailValid() {
            return emailValid;
        }

        public boolean isPhoneValid() {
            return phoneValid;
        }

        public boolean isTextRetained() {
            return textRetained;
        }

        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public void setPhoneValid(boolean phoneValid) {
            this.phoneValid = phoneValid;
        }

        public void setTextRetained(boolean textRetained) {
            this.textRetained = textRetained;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        /**
         * A null argument is ignored. The selected, emailValid and phoneValid flags are not
         * copied, so the target keeps its own values.
         */
        public void copyFrom(ChannelItem channelItem) {
            if (channelItem != null) {
                this.iconResId = channelItem.iconResId;
                this.titleResId = channelItem.titleResId;
                this.channelType = channelItem.channelType;
                this.enabled = channelItem.enabled;
                this.email = channelItem.getEmail();
                this.phoneNumber = channelItem.getPhoneNumber();
                this.textRetained = channelItem.isTextRetained();
                this.errorMessage = channelItem.getErrorMessage();
            }
        }

        public void setEmailValid(boolean emailValid) {
            this.emailValid = emailValid;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ChannelItem item);
    }

    public interface OnDataChangeListener {
        void onEmailChanged(ChannelItem channelItem, String email, boolean valid);
        void onPhoneNumberChanged(ChannelItem channelItem, Phonenumber.PhoneNumber e164Number, boolean valid);
    }

    /**
     * Single selection is switched on before any holder exists, since every holder receives this
     * selector in onCreateViewHolder.
     */
    SocialChannelsAdapter(FragmentManager fragmentManager, boolean hideEmail, boolean hidePhone) {
        selector.setSingleSelection(true);
        selector.setSelectable(true);
        this.fragmentManager = fragmentManager;
        this.hideEmail = hideEmail;
        this.hidePhone = hidePhone;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The listener is passed to each holder when the holder is created, so it must be set before
     * rows are created. Holders made earlier keep the old listener.
     */
    void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Unlike the click listener, this one is read on each edit, so it can be set or replaced at
     * any time.
     */
    void setOnDataChangeListener(OnDataChangeListener listener) {
        this.dataChangeListener = listener;
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.social_channel_item, parent, false);
        return new ChannelViewHolder(view, selector, fragmentManager, itemClickListener, hideEmail,hidePhone);
    }

    @Override
    public void onBindViewHolder(ChannelViewHolder holder, int position) {
        ChannelItem channelItem = items.get(position);
        holder.bind(channelItem);
    }

    void setItems(List<ChannelItem> items) {
        this.items.clear();
        if (items!= null) {
            this.items.addAll(items);
        }
        // A full refresh is needed because the list may change size and order arbitrarily.
        notifyDataSetChanged();
    }

    /**
     * Despite the name, this toggles each item's enabled flag and leaves the selector alone.
     * Example: A is enabled and B is disabled. A false pass stores B in lastSelected and disables
     * both. A true pass then enables A, and gives B lastSelected.enabled, which the false pass
     * already set to false, so B stays disabled.
     */
    void setAllSelected(boolean selected) {
        if (items != null) {
            for (ChannelItem item : items) {
                if (selected) {
                    // restore the remembered state of the item that was disabled before
                    if  (lastSelected != null &&
                            lastSelected.channelType == item.channelType) {
                        item.enabled = lastSelected.enabled;
                    } else {
                        item.enabled = selected;
                    }
                } else {
                    if (!item.enabled) {
                        lastSelected = item;
                    }
                    item.enabled = selected;
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * One holder per row. Its watchers mutate whichever ChannelItem it was last bound to.
     */
    class ChannelViewHolder extends SwappingHolder {
        private ImageView iconView;
        private TextView titleView;
        private ImageView checkView;
        private TextInputLayout emailLayout;
        private TextInputEditText emailInput;
        private EditPhoneNumberView phoneView;
        private final OnItemClickListener itemClickListener;
        /**
         * This is null until the first bind. The click handler and both watchers read it when they
         * fire, not when they are created.
         */
        private ChannelItem item;

        private boolean emailHidden = false;
        private boolean phoneHidden = false;

        public ChannelViewHolder(View itemView, MultiSelector selector, FragmentManager fm, OnItemClickListener listener,
                                 boolean hideEmail,boolean hidePhone) {
            super(itemView, selector);
            iconView = (ImageView) itemView.findViewById(R.id.iv_channel_icon);
            titleView = (TextView) itemView.findViewById(R.id.tv_channel_title);
            checkView = (ImageView) itemView.findViewById(R.id.iv_checkmark);
            emailLayout = (TextInputLayout) itemView.findViewById(R.id.layout_email);
            emailInput = (TextInputEditText) itemView.findViewById(R.id.et_email);
            phoneView = (EditPhoneNumberView) itemView.findViewById(R.id.epnv_social_channel_item);

            checkView.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
            itemClickListener = listener;

            emailHidden = hideEmail;
            phoneHidden = hidePhone;

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a row that is already active does nothing, so it neither deselects
                    // the row nor notifies the listener again.
                    boolean isActive = selector.isSelected(ChannelViewHolder.this.getAdapterPosition(), ChannelViewHolder.this.getItemId());
                    if (!isActive) {
                        selector.tapSelection(ChannelViewHolder.this);
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(item);
                        }
                    }
                }
            });

            phoneView.setFragmentManager(fm);
            // On each change the retained error is dropped and the phone is stored in E.164 form
            // only while valid; otherwise null is stored. The listener gets the parsed number and
            // the validity flag either way.
            phoneView.setPhoneNumberWatcher(new EditPhoneNumberView.PhoneNumberWatcher() {
                @Override
                public void onPhoneNumberChanged(Phonenumber.PhoneNumber phoneNumber) {
                    item.setTextRetained(false);
                    phoneView.setErrorEnabled(false);
                    if (phoneView.isPhoneNumberValid()) {
                        item.setPhoneNumber(phoneView.getE164Number());
                        item.setPhoneValid(true);
                    } else {
                        item.setPhoneNumber(null);
                        item.setPhoneValid(false);
                    }
                    if (dataChangeListener != null) {
                        dataChangeListener.onPhoneNumberChanged(item, phoneNumber, phoneView.isPhoneNumberValid());
                    }
                }
            });

            emailInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    item.setTextRetained(false);

                    emailLayout.setErrorEnabled(false);
                    // The text is trimmed before validation, so surrounding spaces do not make an
                    // address fail.
                    String email = s.toString().trim();

                    boolean emailValid = StringUtils.isValidEmail(email);
                    if (emailValid) {
                        item.setEmail(email);
                        item.setEmailValid(true);
                    } else {
                        item.setEmail(null);
                        item.setEmailValid(false);
                    }
                    if (dataChangeListener != null) {
                        dataChangeListener.onEmailChanged(item, email, emailValid);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        @Override
        public void setActivated(boolean x) {
            super.setActivated(x);
            checkView.setVisibility(isActivated() ? View.VISIBLE : View.GONE);
            if (item != null) {
                item.selected = x;
                if (!item.enabled) {
                    checkView.setColorFilter(ApplicationDelegate.getColor(R.color.mx_disable_grey_08));
                } else {
                    checkView.setColorFilter(OrgBranding.getInstance().getBrandingColor());
                }
                if (item.channelType == 10) {
                    emailLayout.setVisibility(x && !emailHidden ? View.VISIBLE : View.GONE);
                } else if (item.channelType == 30) {
                    phoneView.setVisibility(x && !phoneHidden ? View.VISIBLE : View.GONE);
                    emailLayout.setVisibility(x && !emailHidden ? View.VISIBLE : View.GONE);
                }
            }
        }

        public void bind(ChannelItem item) {
            this.item = item;

            // Every input follows the item's enabled flag, so a disabled row cannot be edited even
            // when it is active.
            itemView.setEnabled(item.enabled);
            iconView.setEnabled(item.enabled);
            titleView.setEnabled(item.enabled);
            phoneView.setEnabled(item.enabled);
            emailLayout.setEnabled(item.enabled);
            emailInput.setEnabled(item.enabled);

            // Type 0 shows the organization's logo and name instead of resource ids. Without a
            // cached logo URL, the logo is downloaded first, and a failure loads an empty URL so
            // that initials are drawn.
            if(item.channelType == 0) {
                String url = Branding.getInstance().getWhiteSquareMainLogo();
                if (TextUtils.isEmpty(url)) {
                    Branding.getInstance().downloadWhiteSquareMainLogo(new EntityBase.OnDownloadListener() {
                        @Override
                        public void onProgressUpdate(String branding, long downloaded, long total) {
                        }

                        @Override
                        public void onComplete(String branding, String path) {
                            // The callback reads the holder's current item when the download
                            // finishes. If the holder was rebound meanwhile, the newer item's
                            // enabled flag is used.
                            loadIcon(iconView, path, ChannelViewHolder.this.item.enabled);
                        }

                        @Override
                        public void onError(String key, int code, String error) {
                            loadIcon(iconView, "", ChannelViewHolder.this.item.enabled);
                        }
                    });
                } else {
                    loadIcon(iconView, url, this.item.enabled);
                }
                titleView.setText(MyProfileInteractorImpl.getInstance().getCurrentUser().getOrgName());
            } else if (item.channelType == 10) {
                // Stored text is pushed into the input only for an active, visible field. The
                // setText call triggers the watcher, which would clear textRetained, so the flag
                // is saved and put back.
                if (isActivated() && !emailHidden && !TextUtils.isEmpty(item.getEmail())) {
                    boolean retained = this.item.isTextRetained();
                    emailInput.setText(item.getEmail());
                    this.item.setTextRetained(retained);
                }
                iconView.setImageResource(item.iconResId);
                titleView.setText(item.titleResId);
            } else if (item.channelType == 30) {
                if (isActivated() && !emailHidden && !TextUtils.isEmpty(item.getEmail())) {
                    boolean retained = this.item.isTextRetained();
                    emailInput.setText(item.getEmail());
                    this.item.setTextRetained(retained);
                }
                // The phone value is restored in the same guarded way. Restoring the flag after
                // each call keeps a retained error alive through both setters.
                if (isActivated() && !phoneHidden && !TextUtils.isEmpty(item.getPhoneNumber())) {
                    boolean retained = this.item.isTextRetained();
                    phoneView.setE164PhoneNumber(item.getPhoneNumber());
                    this.item.setTextRetained(retained);
                }
                iconView.setImageResource(item.iconResId);
                titleView.setText(item.titleResId);
            } else {
                iconView.setImageResource(item.iconResId);
                titleView.setText(item.titleResId);
            }

            // The error text is set only when retained. Error display is then switched on or off
            // for both inputs, so a recycled holder does not keep a previous row's error.
            if (this.item.isTextRetained()) {
                emailLayout.setError(this.item.getErrorMessage());
                phoneView.setError(this.item.getErrorMessage());
            }
            emailLayout.setErrorEnabled(this.item.isTextRetained());
            phoneView.setErrorEnabled(this.item.isTextRetained());

            // This matches the check mark to the current activation, since a recycled holder may
            // keep the visibility of an earlier row.
            checkView.setVisibility(isActivated() ? View.VISIBLE : View.GONE);
        }

        // Without a logo url the org name initials are drawn instead
        private void loadIcon(ImageView imageView, String url, boolean selected) {
            // Disk and memory caching are both off, so each bind reloads the logo. The boolean
            // actually passed in is the item's enabled flag, which goes to BrandingCircleCrop.
            RequestBuilder builder = Glide.with(ApplicationDelegate.getContext())
                    .load(url);
            RequestOptions options = RequestOptions.bitmapTransform(new BrandingCircleCrop(selected,
                    TextUtils.isEmpty(url) ? UserNameUtil.getInitials(MyProfileInteractorImpl.getInstance().getCurrentUser().getOrgName(), "") : ""));
            ((RequestBuilder) ((RequestBuilder) builder.apply(options).
                    diskCacheStrategy(DiskCacheStrategy.NONE)).
                    skipMemoryCache(true)).
                    into(imageView);
        }
    }

    /**
     * Finds the first item with the same channelType and copies newItem into it, so the holder's
     * reference to that object stays valid. If no type matches, nothing changes and no rebind is
     * requested.
     */
    public void updateItem(ChannelItem newItem) {
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            ChannelItem candidate = items.get(i);
            if (newItem.channelType == candidate.channelType) {
                index = i;
                candidate.copyFrom(newItem);
                break;
            }
        }
        if (index != -1) {
            super.notifyItemChanged(index);
        }
    }
}
