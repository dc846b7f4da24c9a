package com.belrazo.mepsdk.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.mepsdk.R;

/**
 * Hosts the account screens in one container. Only one of the switch list or the edit screen is
 * shown at a time, and each show call replaces whatever is there.
 */
public class AccountActivity extends MXActivity implements AccountContract.IView {

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, AccountActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // From the edit screen, back returns to the switch list instead of closing. The switch
        // list, or an empty container, falls through to the default back handling.
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (frag instanceof SwitchAccountFragment) {
            super.onBackPressed();
        } else if (frag instanceof EditAccountFragment) {
            showSwitchAccountFragment();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        // This runs on every create, including recreation, so the switch list is shown first even
        // if the edit screen was open before. Started as Navigator's add-account page, the edit
        // screen is shown alone.
        if (isAddAccountPage()) {
            showEditAccountFragment();
        } else {
            showSwitchAccountFragment();
        }

    }

    @Override
    public void showEditAccountFragment() {
        final FragmentManager fm = getSupportFragmentManager();
        EditAccountFragment editAccountFragment = EditAccountFragment.newInstance();
        fm.beginTransaction().replace(R.id.fragment_container, editAccountFragment, "EditAccountFragment").commit();
    }

    @Override
    public void showSwitchAccountFragment() {
        // The add-account page goes back to the list that opened it.
        if (isAddAccountPage()) {
            finish();
            return;
        }
        final FragmentManager fm = getSupportFragmentManager();
        SwitchAccountFragment switchAccountFragment = SwitchAccountFragment.newInstance();
        fm.beginTransaction().replace(R.id.fragment_container, switchAccountFragment, "SwitchAccountFragment").commit();

    }

    /** NavigateUtil.getAddAccountIntent always carries this extra. */
    private boolean isAddAccountPage() {
        return getIntent().hasExtra("show_input_domain_page");
    }
}
