/*
 * Routes an invite-people broadcast to one of two screens: when the extras carry a true
 * "binder_search" flag it opens the member-selection fragment through the adaptive UI helper,
 * otherwise it starts the invite activity with every extra from the broadcast copied over.
 * Broadcasts with any other action are ignored.
 */
package com.belrazo.mepsdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belrazo.binder.ui.app.SdkIntent;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.mepsdk.chooser.selectmembers.SelectMembersFragment;
import com.belrazo.mepsdk.invitation.InviteActivity;

public class InvitePeopleReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (SdkIntent.ACTION_INVITE_PEOPLE.equals(action)) {
            // Reads the flag straight from getExtras(), so the broadcast must carry an extras
            // bundle; a missing flag means false and picks the older invite screen.
            boolean supportNewBinderInvite = intent.getExtras().getBoolean("binder_search", false);
            if (supportNewBinderInvite) {
                UIDevice.showAdaptiveUI(context, MXStackActivity.class, SelectMembersFragment.class.getName(), intent.getExtras());
            } else {
                Intent inviteIntent = InviteActivity.getStartIntent(context);
                inviteIntent.putExtras(intent.getExtras());
                context.startActivity(inviteIntent);
            }
        }
    }
}
