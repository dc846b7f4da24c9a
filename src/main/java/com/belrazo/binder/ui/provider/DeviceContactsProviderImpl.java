/*
 * Supplies a fixed list row for device contacts. onCreateView inflates the row and keeps it, and
 * onViewCreated then fills in its logo and title, so onCreateView must run first or contentView is
 * still null. initialize and onViewDestroyed do nothing.
 */
package com.belrazo.binder.ui.provider;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.widget.RoundedImageView;
import com.belrazo.mepsdk.R;

public class DeviceContactsProviderImpl implements ContactServiceProvider {
    private View contentView;

    @Override
    public void initialize(MvpPresenter mvpPresenter) {

    }

    @Override
    public View onCreateView(Fragment fragment, LayoutInflater inflater) {
        contentView = inflater.inflate(R.layout.item_other_contact_list, null);
        return contentView;
    }

    @Override
    public void onViewCreated() {
        // Assumes the inflated row contains iv_logo and tv_title; without them these calls would
        // throw a NullPointerException.
        RoundedImageView imageView = contentView.findViewById(R.id.iv_logo);
        imageView.setBackgroundResource(R.drawable.contacts_cell_phone);
        TextView textView = contentView.findViewById(R.id.tv_title);
        textView.setText(R.string.Mobile_Contacts);
    }

    @Override
    public void onViewDestroyed() {

    }
}
