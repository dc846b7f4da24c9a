/*
 * Hosts a two-step flow in which the user picks a client from contacts and then picks or creates a
 * conversation channel for that client. onCreate reads the intent: if it carries a parcelled user,
 * an email or a phone number, it opens channel selection directly; otherwise it shows the contacts
 * list first, and tapping a contact pushes channel selection onto the back stack. The toolbar menu
 * is rebuilt for whichever fragment is on top, and a back stack listener re-shows that fragment or
 * finishes the activity. The create button calls the channel fragment's controller, which reports
 * back through the OnCreateChannelListener callbacks.
 */
package com.belrazo.mepsdk.social;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.chooser.ISelectContactsController;
import com.belrazo.mepsdk.chooser.SelectContactsFragment;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

/**
 * Listens to both fragments: contact taps from the contacts fragment, and selection, progress and
 * enable events from the channel fragment, as well as clicks on the toolbar's create action view.
 */
public class CreateSocialChannelActivity extends MXActivity implements
        ISelectContactsController.OnContactItemListener, View.OnClickListener,
        ICreateChannelController.OnCreateChannelListener {

    /**
     * Intent and bundle keys for the new-client path; the same keys are reused inside the bundle
     * handed to the channel fragment.
     */
    public static final String EXTRA_IS_OPEN_PROFILE = "open_profile";
    public static final String EXTRA_IS_NEW_CLIENT_FIRST_NAME = "is_new_client_first_name";
    public static final String EXTRA_IS_NEW_CLIENT_LAST_NAME = "is_new_client_last_name";
    public static final String EXTRA_IS_NEW_CLIENT_EMAIL = "is_new_client_email";
    public static final String EXTRA_IS_NEW_CLIENT_PHONE_NUM = "is_new_client_phone_num";
    public static final String EXTRA_IS_NEW_CLIENT_FORMAT_PHONE_NUM = "is_new_client_format_phone_num";

    private Toolbar toolbar;
    private ISelectContactsController contactsController;
    private ICreateChannelController channelController;

    private Fragment contactsFragment;
    private Fragment channelFragment;

    private MenuItem searchMenuItem;
    private MenuItem createMenuItem;
    private View createActionView;
    private TextView createTextView;

    /**
     * The toolbar's original navigation icon, captured on the first menu build so it can be
     * restored after being swapped for the close icon.
     */
    private Drawable navigationIcon;

    /**
     * True when the intent carries a parcelled user, a non-empty email or a non-empty phone
     * number; it decides the first screen and the channel screen's title and icon.
     */
    private boolean hasClientInfo;

    /**
     * Chooses the Invite or Create label and, with client info, the back or close icon.
     */
    private boolean isNewClient;

    /**
     * Reuses a fragment already registered under its tag, for example after the activity is
     * recreated, instead of adding a second one. It is not added to the back stack, so it stays as
     * the base screen under channel selection. The listener is set on both the new and the found
     * instance.
     */
    private void showContactsFragment() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        contactsFragment = supportFragmentManager.findFragmentByTag(SelectContactsFragment.TAG);
        if (contactsFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("contact_exclude_noemail", true);
            bundle.putString("arg_open_from", "open_from_social");
            contactsFragment = SelectContactsFragment.newInstance(bundle, 0, 2);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.layout_fragment, contactsFragment, SelectContactsFragment.TAG);
            transaction.commit();
        }
        contactsController = (ISelectContactsController) contactsFragment;
        contactsController.setOnContactItemListener(this);
    }

    /**
     * With a null user no extras are added, so isNewClient is dropped and the activity opens on
     * the contacts list. FLAG_ACTIVITY_NEW_TASK is needed when starting from an Application
     * context, which is not an activity.
     */
    public static Intent getStartIntemIsNewClientnt(final Context context, UserObject user, boolean isNewClient) {
        Intent intent = new Intent(context, CreateSocialChannelActivity.class);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        if (user != null) {
            intent.putExtra("is_new_client", isNewClient);
            UserObjectVO userObjectVO = new UserObjectVO();
            userObjectVO.copyFrom(user);
            intent.putExtra("client_user", Parcels.wrap(userObjectVO));
        }

        return intent;
    }

    /**
     * Always marks the client as new. onCreate only treats these extras as client info if email or
     * number is non-empty; phone goes under the formatted key and is not checked.
     */
    public static Intent getStartIntent(final Context context, final String firstName, final String lastName, final String email, final String number, final String phone, boolean needOpenProfile) {
        Intent intent = new Intent(context, CreateSocialChannelActivity.class);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.putExtra("is_new_client", true);
        intent.putExtra(EXTRA_IS_NEW_CLIENT_FIRST_NAME, firstName);
        intent.putExtra(EXTRA_IS_NEW_CLIENT_LAST_NAME, lastName);
        intent.putExtra(EXTRA_IS_NEW_CLIENT_EMAIL, email);
        intent.putExtra(EXTRA_IS_NEW_CLIENT_PHONE_NUM, number);
        intent.putExtra(EXTRA_IS_NEW_CLIENT_FORMAT_PHONE_NUM, phone);
        intent.putExtra(EXTRA_IS_OPEN_PROFILE, needOpenProfile);

        return intent;
    }

    @Override
    public void onChannelSelected(SocialChannelsAdapter.ChannelItem channelItem) {
        // The create button is enabled only for a non-null item that reports itself selected.
        updateRightMenuStatus(channelItem != null && channelItem.isSelected());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_view_create) {
            submitChannelCreation();
        }
    }

    @Override
    public void isContactEmpty(boolean isEmpty) {

    }

    @Override
    public void onContactItemClick(ContactInfo contact) {
        // Collapses an open search before moving on, so the search view does not stay expanded
        // over the next screen.
        if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
            searchMenuItem.collapseActionView();
        }

        if (contact == null) {
            Log.w("CreateSocialChannelActivity", "onContactItemClick: invalid contact!");
            return;
        }

        Object object = contact.getUserObject();
        // Only UserObject payloads continue; other payloads are ignored without a log. Passing
        // false skips the relation lookup in showChannelSelection.
        if (object instanceof UserObject) {
            showChannelSelection((UserObject) object, false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_create_social_channel);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        // For example, an intent with an empty email but a non-empty phone number extra still
        // counts as client info.
        hasClientInfo = (intent != null && intent.getParcelableExtra("client_user") != null)
                || (intent != null && !TextUtils.isEmpty(intent.getStringExtra(EXTRA_IS_NEW_CLIENT_EMAIL)))
                || (intent != null && !TextUtils.isEmpty(intent.getStringExtra(EXTRA_IS_NEW_CLIENT_PHONE_NUM)));
        isNewClient = (intent != null && intent.getBooleanExtra("is_new_client", false));
        if (hasClientInfo) {
            // update title
            setTitle(R.string.Confirm_Details);
            // A null result means the details arrived as getStartIntent's string extras, so they
            // are copied into a bundle for the fragment.
            UserObjectVO userObjectVO = Parcels.unwrap(intent.getParcelableExtra("client_user"));
            if (userObjectVO == null) {
                Bundle bundle = new Bundle();
                bundle.putString(EXTRA_IS_NEW_CLIENT_FIRST_NAME, intent.getStringExtra(EXTRA_IS_NEW_CLIENT_FIRST_NAME));
                bundle.putString(EXTRA_IS_NEW_CLIENT_LAST_NAME, intent.getStringExtra(EXTRA_IS_NEW_CLIENT_LAST_NAME));
                bundle.putString(EXTRA_IS_NEW_CLIENT_EMAIL, intent.getStringExtra(EXTRA_IS_NEW_CLIENT_EMAIL));
                bundle.putString(EXTRA_IS_NEW_CLIENT_PHONE_NUM, intent.getStringExtra(EXTRA_IS_NEW_CLIENT_PHONE_NUM));
                bundle.putString(EXTRA_IS_NEW_CLIENT_FORMAT_PHONE_NUM, intent.getStringExtra
                        (EXTRA_IS_NEW_CLIENT_FORMAT_PHONE_NUM));
                bundle.putBoolean(EXTRA_IS_OPEN_PROFILE, intent.getBooleanExtra(EXTRA_IS_OPEN_PROFILE, false));
                showChannelFromBundle(bundle);
            } else {
                showChannelSelection(userObjectVO.toUserObject(), true);
            }
        } else {
            // update title
            setTitle(R.string.Select_Client);
            showContactsFragment();
        }

        // Keeps only the top fragment visible after each push or pop, and rebuilds the menu for
        // it. The list is copied before it is read.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager supportFragmentManager = getSupportFragmentManager();
                List<Fragment> fragments = new ArrayList<>(supportFragmentManager.getFragments());
                int fragmentSize = fragments.size();
                // With no fragments left, for example after popping the only channel fragment on
                // the client-info path, the activity finishes.
                if (fragmentSize == 0) {
                    finish();
                } else {
                    Fragment fragment = fragments.get(fragmentSize - 1);
                    if (fragmentSize > 1) {
                        // With contacts and channel both present, the last fragment is shown and
                        // the one below it is hidden.
                        supportFragmentManager.beginTransaction().show(fragment).hide(fragments.get(fragmentSize - 2)).commit();
                    } else {
                        supportFragmentManager.beginTransaction().show(fragment).commit();
                    }

                    // Triggers onCreateOptionsMenu again so the title, icon and menu match the
                    // newly visible fragment.
                    invalidateOptionsMenu();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu follows the last fragment in the manager's list; with no fragments, false is
        // returned and no menu is shown.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && fragments.size() != 0) {
            if (navigationIcon == null) {
                navigationIcon = toolbar.getNavigationIcon();
            }

            Fragment fragment = fragments.get(fragments.size() - 1);
            if (fragment instanceof SelectContactsFragment) { // contacts
                toolbar.setNavigationIcon(R.drawable.ic_close);
                setTitle(R.string.Select_Client);
                getMenuInflater().inflate(R.menu.menu_search, menu);
                searchMenuItem = menu.findItem(R.id.menu_item_search);
                // Search text is passed to the contacts fragment on every change, and submit is
                // consumed with no further action.
                SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
                View search_plate = searchView.findViewById(androidx.appcompat.R.id.search_plate);
                if (search_plate != null) {
                    search_plate.setBackground(null);
                }
                searchView.setQueryHint(getString(R.string.Search));
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        if (contactsFragment != null) {
                            ((SelectContactsFragment)contactsFragment).search(newText);
                        }
                        return true;
                    }
                });
                // Expanding and collapsing the search item toggles the contacts fragment's own
                // search view.
                searchMenuItem.setChecked(true);
                searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        if (contactsFragment != null) {
                            ((SelectContactsFragment)contactsFragment).showSearchView(false);
                        }
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        if (contactsFragment != null) {
                            ((SelectContactsFragment)contactsFragment).showSearchView(true);
                        }
                        return true;
                    }
                });
            } else if (fragment instanceof SelectChannelFragment) { // channels
                // update title
                if (hasClientInfo) {
                    toolbar.setTitle(R.string.Confirm_Details);
                    if (isNewClient) {
                        toolbar.setNavigationIcon(navigationIcon);
                    } else {
                        toolbar.setNavigationIcon(R.drawable.ic_close);
                    }
                } else {
                    toolbar.setTitle(R.string.Select_Conversation);
                    toolbar.setNavigationIcon(navigationIcon);
                }
                getMenuInflater().inflate(R.menu.menu_create_channel, menu);
                createMenuItem = menu.findItem(R.id.menu_item_create);
                createActionView = createMenuItem.getActionView();
                if (createActionView != null) {
                    createActionView.setOnClickListener(this);
                    createTextView = createActionView.findViewById(R.id.tv_create);
                    createTextView.setText(isNewClient ? R.string.Invite : R.string.Create);
                    // Starts disabled; onChannelSelected enables it once a channel is selected.
                    updateRightMenuStatus(false);
                }
                // setElevation exists only from API 21, so older devices keep the default toolbar.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    float elevationHeight = getResources().getDimensionPixelSize(R.dimen.toolbar_elevation_height);
                    toolbar.setElevation(elevationHeight);
                }
            }

            return super.onCreateOptionsMenu(menu);
        } else {
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes through back handling, so popping the back stack lets the listener switch
        // screens or finish; the result still comes from the superclass.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Setting a new action view discards the old one, so on restore the click listener and label
     * must be attached again. Unlike the first menu build, which starts disabled, restoring
     * enables the button.
     */
    @Override
    public void resetMenu(boolean isShowProgress) {
        if (isShowProgress) {
            if (createMenuItem != null) {
                createMenuItem.setActionView(R.layout.toolbar_item_progress);
            }
        } else {
            if (createMenuItem != null) {
                createMenuItem.setActionView(R.layout.action_item_create_channel);
                createActionView = createMenuItem.getActionView();
                if (createActionView != null) {
                    createActionView.setOnClickListener(this);
                    createTextView = createActionView.findViewById(R.id.tv_create);
                    createTextView.setText(isNewClient ? R.string.Invite : R.string.Create);
                    updateRightMenuStatus(true);
                }
            }
        }
    }

    @Override
    public void updateRightMenuStatus(boolean enable) {
        if (createActionView != null) {
            createActionView.setClickable(enable);
        }
        if (createTextView != null) {
            createTextView.setEnabled(enable);
        }
    }

    /**
     * The create button becomes a progress spinner before creation starts, and it stays that way
     * until resetMenu(false) rebuilds it.
     */
    private void submitChannelCreation() {
        if (createMenuItem != null) {
            createMenuItem.setActionView(R.layout.toolbar_item_progress);
        }
        if (channelController != null) {
            channelController.createChannel();
        }
    }

    /**
     * A fragment found by tag is reused and only its listener is reattached. When isFromUserObject
     * is false the flag passed on is false; when true, it stays true unless a relation is found.
     * With a relation, the flag is true only if there is no relation conversation, or if it is
     * deactivated and a private conversation exists. For example, a relation whose conversation is
     * missing gives true.
     */
    private void showChannelSelection(UserObject uo, boolean isFromUserObject) {
        channelFragment = getSupportFragmentManager().findFragmentByTag("SelectChannelFragment");
        if (channelFragment == null) {
            // stays as passed in unless an existing relation is found
            boolean isNewClientNoRelationship = isFromUserObject;
            if (isFromUserObject) {
                UserRelation userRelation = MEPCoreManager.getInstance().getMEPContactManager().findRelation(uo.getUserId());
                if (userRelation != null) {
                    UserBinder relationBinder = MEPCoreManager.getInstance().getConversationManager().findMyRelationConversation(userRelation.getUserId());
                    UserBinder privateB = MEPCoreManager.getInstance().getConversationManager().findPrivateConversation(userRelation.getUserId());
                    isNewClientNoRelationship = relationBinder == null || (BinderUtil.isDeactivated(relationBinder) && privateB != null);
                }
            }
            channelFragment = SelectChannelFragment.newInstance(uo, isNewClientNoRelationship);
            // Adding to the back stack lets back return to the contacts list, or leave no
            // fragments when this was the first screen.
            getSupportFragmentManager().beginTransaction().add(R.id.layout_fragment, channelFragment, "SelectChannelFragment").addToBackStack("SelectChannelFragment").commit();
        }
        channelController = (ICreateChannelController) channelFragment;
        channelController.setOnCreateChannelListener(this);
    }

    /**
     * Same tag reuse as showChannelSelection, but the fragment is built from the client details
     * bundle and always passed true.
     */
    private void showChannelFromBundle(Bundle bundle) {
        channelFragment = getSupportFragmentManager().findFragmentByTag("SelectChannelFragment");
        if (channelFragment == null) {
            channelFragment = SelectChannelFragment.newInstance(bundle, true);
            getSupportFragmentManager().beginTransaction().add(R.id.layout_fragment, channelFragment, "SelectChannelFragment").addToBackStack("SelectChannelFragment").commit();
        }
        channelController = (ICreateChannelController) channelFragment;
        channelController.setOnCreateChannelListener(this);
    }

}
