/*
 * Opens a popup with a single Log Out entry, tinted mxColorDanger, under an account row's options
 * button, keeping the adapter, account and bind-time position for LogoutMenuItemClickListener.
 */
package com.belrazo.mepsdk.account;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.belrazo.binder.model.entity.Account;
import com.belrazo.mepsdk.R;

class ItemOptionClickListener implements View.OnClickListener {

    final AccountListAdapter adapter;
    final Account account;
    final int position;

    ItemOptionClickListener(AccountListAdapter adapter, Account account, int position) {
        this.adapter = adapter;
        this.account = account;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        PopupMenu popup = new PopupMenu(context, v);
        // Item id 1 must match the id LogoutMenuItemClickListener checks, or the logout is never
        // reported.
        int id = 1;
        SpannableString logout_menu_title = new SpannableString(context.getResources().getString(R.string.Log_Out));
        // The span runs from 0 to the title's length, so the whole label takes mxColorDanger.
        logout_menu_title.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.mxColorDanger)), 0, logout_menu_title.length(), 0);
        popup.getMenu().add(Menu.NONE, id, Menu.NONE, logout_menu_title);
        popup.setOnMenuItemClickListener(new LogoutMenuItemClickListener(this));
        popup.show();
    }
}
