/*
 * Forwards a tap on the Log Out popup item (id 1) to the adapter's listener with the account and
 * position saved at bind time.
 */
package com.belrazo.mepsdk.account;

import android.view.MenuItem;
import android.widget.PopupMenu;

class LogoutMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

    final ItemOptionClickListener itemListener;

    LogoutMenuItemClickListener(ItemOptionClickListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == 1) {
            if (itemListener.adapter.listener != null) {
                itemListener.adapter.listener.onLogoutOptionClick(itemListener.account, itemListener.position);
            }
        }
        // Returns false, reporting the click as not consumed.
        return false;
    }
}
