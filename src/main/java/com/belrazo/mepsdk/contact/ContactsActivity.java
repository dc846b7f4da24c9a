/*
 * Hosts the contact list screen: it sets up a toolbar, attaches one contacts fragment and drives
 * it from the action bar. Each text change in the search action view is forwarded to the fragment,
 * and expanding or collapsing the search item toggles the fragment's search view and the menu
 * items. A local broadcast receiver, registered in onCreate and unregistered in onDestroy, shows a
 * snackbar when an internal-user invite succeeds.
 */
package com.belrazo.mepsdk.contact;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.util.SnackbarUtil;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.R;

public class ContactsActivity extends MXActivity {

    private Toolbar toolbar;
    private Fragment currentFragment;

    /**
     * Builds the launch intent. An application context has no task of its own, so
     * FLAG_ACTIVITY_NEW_TASK is added in that case, as Android requires when an activity is
     * started from outside an activity.
     */
    public static Intent getStartIntent(Context context) {
        Intent in = new Intent(context, ContactsActivity.class);
        boolean fromApp = context instanceof Application;
        if (fromApp) {
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return in;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_contacts);
        // mRootView is the inherited field the invite receiver later uses as the snackbar anchor.
        mRootView  = findViewById(R.id.contact_root_view);
        toolbar  = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Registered for the activity's whole lifetime; the matching unregister is in onDestroy,
        // and without it the receiver would leak.
        IntentFilter intentFilter = new IntentFilter("action_invite_internal_user_success");
        LocalBroadcastManager.getInstance(this).registerReceiver(inviteSuccessReceiver, intentFilter);
        // After a configuration change the fragment manager restores the fragment, so a new
        // ContactsFragment is added only when the container is empty; adding it unconditionally
        // would stack duplicates.
        currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (currentFragment == null) {
            currentFragment = new ContactsFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container, currentFragment);
            transaction.commit();
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_contacts_tab, menu);
        boolean canInviteInternal = MEPClientInternal.canInviteInternal();
        boolean canInviteClient = MEPClientInternal.canInviteClient();
        // The plus item is shown if either kind of invite is allowed.
        menu.findItem(R.id.menu_contacts_plus).setVisible(canInviteInternal || canInviteClient);
        setupSearchView(menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(inviteSuccessReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow, given a close icon in onCreate, finishes the screen instead of
        // navigating up.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.menu_contacts_plus) {
            MEPClientInternal.showPlusOptionMenus(this, findViewById(R.id.menu_contacts_plus), false);
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupSearchView(Menu menu) {
        MenuItem contactSearchItem = menu.findItem(R.id.menu_contacts_search);
        SearchView searchView = (SearchView) contactSearchItem.getActionView();
        searchView.setQueryHint(getString(R.string.Search_));
        // The search plate is looked up by its AppCompat id and may be absent, hence the null
        // check; clearing its background removes the default plate styling.
        View plateView = searchView.findViewById(androidx.appcompat.R.id.search_plate);
        if (plateView != null) {
            plateView.setBackground(null);
        }
        // Returning false keeps SearchView's default close behavior of clearing the query and
        // collapsing.
        searchView.setOnCloseListener(() -> false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (currentFragment instanceof ContactsFragment) {
                    ((ContactsFragment)currentFragment).search(newText);
                }
                return true;
            }
        });

        contactSearchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // While search is expanded, both the plus item and the search item are hidden;
                // collapsing restores them.
                menu.findItem(R.id.menu_contacts_plus).setVisible(false);
                menu.findItem(R.id.menu_contacts_search).setVisible(false);
                if (currentFragment instanceof ContactsFragment) {
                    ((ContactsFragment)currentFragment).showSearchView(true);
                }
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Rebuilding the menu reruns onCreateOptionsMenu, which applies the plus item's
                // permission check again and recreates the search item as visible.
                invalidateOptionsMenu();
                if (currentFragment instanceof ContactsFragment) {
                    ((ContactsFragment)currentFragment).showSearchView(false);
                }
                return true;
            }
        });
    }


    /**
     * Checks the action again before acting, and skips the snackbar if the root view was not
     * found.
     */
    private BroadcastReceiver inviteSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_invite_internal_user_success".equals(intent.getAction())) {
                if (mRootView != null) {
                    SnackbarUtil.show(mRootView, ApplicationDelegate.getString(R.string.Invite_successfully_sent), 0);
                }
            }
        }
    };
}
