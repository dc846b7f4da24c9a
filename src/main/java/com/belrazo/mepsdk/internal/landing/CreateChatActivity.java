/*
 * Hosts the new-conversation flow in a single fragment container. NewConversationFragment lists
 * contacts and options, and CreateProjectFragment names a group and holds its invitees. onCreate
 * chooses the first fragment by whether invited members came in the intent. A back-stack listener
 * rebuilds the toolbar menu for the fragment now on top, or finishes the activity when none of the
 * three known fragments is there. Tapping a contact creates a private chat straight away. The
 * Create menu item passes the topic and invitees to CreateChatPresenterImpl, which answers through
 * openChat or onCreateConversationFailed. The local broadcast "action_close_activity" finishes the
 * screen from elsewhere.
 */
package com.belrazo.mepsdk.internal.landing;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.conversation.CreateProjectFragment;
import com.belrazo.mepsdk.conversation.GroupConversationFragment;
import com.belrazo.mepsdk.conversation.ICreateProjectController;
import com.belrazo.mepsdk.conversation.IGroupConversationController;
import com.belrazo.mepsdk.conversation.INewConversationController;
import com.belrazo.mepsdk.conversation.NewConversationFragment;
import com.belrazo.mepsdk.domain.CreatePrivateChat;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.mepsdk.provision.SendInvitationActivity;
import com.belrazo.mepsdk.social.CreateSocialChannelActivity;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CreateChatActivity extends MXActivity implements CreateChatContract.View, IGroupConversationController.OnGroupConversationListener, INewConversationController.OnNewConversationListener {
    private static final String TAG = CreateChatActivity.class.getSimpleName();
    /**
     * Built in onCreate and set to null in onDestroy. createGroupChat must not be reached after
     * that.
     */
    private CreateChatContract.Presenter presenter;

    private Toolbar toolbar;

    private TextView toolbarTitle;

    /**
     * Holds the toolbar's original navigation icon. It is stored only once, because later menu
     * builds find it non-null.
     */
    private Drawable navigationIcon;

    /**
     * Set only when onCreate adds the NewConversationFragment. Search callbacks check it for null.
     */
    private INewConversationController newConversationController;

    /**
     * Set whenever a CreateProjectFragment is added, whether from the intent or from
     * onCreateProjectClick.
     */
    private ICreateProjectController createProjectController;

    /**
     * Both menu items are reassigned each time onCreateOptionsMenu inflates a menu.
     */
    private MenuItem searchMenuItem;

    private MenuItem startMenuItem;

    /**
     * Mirrors the topic typed in CreateProjectFragment and decides whether Create is enabled. It
     * is cleared when the user returns to the contact list and after each Create tap.
     */
    private String projectName = "";

    /**
     * Registered with LocalBroadcastManager in onCreate and unregistered in onDestroy. It finishes
     * the activity on the close action.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_close_activity".equals(intent.getAction())) {
                Log.i(TAG, "onReceive: ACTION_CLOSE_ACTIVITY");
                finish();
            }
        }
    };

    @Override
    public void onDataChanged() {

    }

    /**
     * Starting an activity from an Application context needs FLAG_ACTIVITY_NEW_TASK. Adding the
     * invited-members extra makes onCreate open CreateProjectFragment directly, skipping the
     * contact list.
     */
    public static Intent getStartIntent(Context context, List<ContactInfo> invitedUsers) {
        Intent intent = new Intent(context, CreateChatActivity.class);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putParcelableArrayListExtra("extra_arg_invited_members", (ArrayList) invitedUsers);
        return intent;
    }

    /**
     * Does nothing until the Create item has been inflated. The test uses the trimmed name: for
     * example, "   " trims to "", so the title turns grey and the item is disabled. A non-blank
     * name gets the branding colour and the item is enabled.
     */
    private void updateMenu() {
        if (startMenuItem != null) {
            SpannableString spanString = new SpannableString(ApplicationDelegate.getString(R.string.Create));
            spanString.setSpan(new ForegroundColorSpan(TextUtils.isEmpty(projectName.trim()) ? ApplicationDelegate.getColor(R.color.card_text_disable_color) : OrgBranding.getInstance().getBrandingColor()), 0, spanString.length(), 0);
            startMenuItem.setTitle(spanString);
            startMenuItem.setEnabled(!TextUtils.isEmpty(projectName.trim()));
        }
    }

    /**
     * Collapses the search action view, but only when it is expanded.
     */
    @Override
    public void collapseActionView() {
        if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
            searchMenuItem.collapseActionView();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.wl_activity_create_chat);
        IntentFilter intentFilter = new IntentFilter("action_close_activity");
        // Registered before any fragment is added, so a close broadcast sent during setup is still
        // received.
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, intentFilter);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.new_conversation);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout_fragment);
        // The invited-members extra takes priority. A CreateProjectFragment is added even when the
        // container already holds a fragment.
        if (getIntent() != null && getIntent().hasExtra("extra_arg_invited_members")) {
            ArrayList<ContactInfo> invitedUsers = getIntent().getParcelableArrayListExtra("extra_arg_invited_members");
            fragment = CreateProjectFragment.newInstance(invitedUsers);
            // Passes the current projectName, which is empty at this point, to the fragment under
            // "data". This depends on newInstance having created the arguments Bundle.
            fragment.getArguments().putString("data", projectName);
            // The entry is named NewConversationFragment.TAG. Popping it leaves the container
            // empty, and the back-stack listener then finishes the activity.
            getSupportFragmentManager().beginTransaction().add(R.id.layout_fragment, fragment, CreateProjectFragment.TAG).addToBackStack(NewConversationFragment.TAG).commit();
            createProjectController = (CreateProjectFragment) fragment;
            // Every change to the topic is copied into projectName, and the Create item is
            // refreshed.
            createProjectController.setOnCreateProjectListener(new ICreateProjectController.OnCreateProjectListener() {
                @Override
                public void onDataChanged(boolean left0Selected) {
                    projectName = createProjectController.getProjectName();
                    updateMenu();
                }
            });
        } else if (fragment == null) {
            NewConversationFragment newConversationFragment = new NewConversationFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.layout_fragment, newConversationFragment);
            transaction.addToBackStack(NewConversationFragment.TAG);
            transaction.commit();
            newConversationFragment.setOnNewConversationListener(this);
            newConversationController = newConversationFragment;
        }
        // Runs on every push and pop, and invalidateOptionsMenu re-runs onCreateOptionsMenu for
        // the new top fragment.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout_fragment);
                if (fragment instanceof NewConversationFragment) {
                    invalidateOptionsMenu();
                    // Clears the name so that the next CreateProjectFragment, which receives
                    // projectName as "data", starts blank.
                    projectName = "";
                } else if (fragment instanceof GroupConversationFragment) {
                    invalidateOptionsMenu();
                } else if (fragment instanceof CreateProjectFragment) {
                    invalidateOptionsMenu();
                } else {
                    // An empty container, such as after the last entry is popped, or any other
                    // fragment closes the activity.
                    finish();
                }
            }
        });
        // The order matters: initialize builds the interactor, and onViewCreate attaches this
        // view. createGroupChat needs both.
        presenter = new CreateChatPresenterImpl();
        presenter.initialize(null);
        presenter.onViewCreate(this);
    }

    @Override
    public void onCreateConversationFailed(int errorCode, String errorMsg) {
        // Code 120 opens the user-limit dialog. The Create item's spinner is then removed and
        // topic input re-enabled here; the two error dialogs do the same only when OK is pressed.
        if (errorCode == 120) {
            UserCapUtil.showUsersNumLimitationDialog(this);
            startMenuItem.setActionView(null);
            createProjectController.setEnableInputTopic(true);

        } else if (errorCode == 408 || errorCode == 3000) { // No Internet Connection
            showErrorDialog(R.string.No_Internet_Connection, R.string.Please_try_again_once_you_have_a_network_connection, R.string.OK);

        } else {
            showErrorDialog(R.string.Something_went_wrong, R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue, R.string.OK);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is rebuilt from scratch for the top fragment. A GroupConversationFragment
        // matches neither branch, so it gets an empty menu.
        menu.clear();
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout_fragment);
        if (fragment instanceof NewConversationFragment) {
            if (navigationIcon == null) {
                navigationIcon = toolbar.getNavigationIcon();
            }
            toolbar.setNavigationIcon(R.drawable.ic_close);
            toolbarTitle.setText(R.string.new_conversation);
            getMenuInflater().inflate(R.menu.menu_search, menu);
            searchMenuItem = menu.findItem(R.id.menu_item_search);
            final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
            // Clears the search plate's background drawable if the SearchView has one.
            View searchPlate = searchView.findViewById(androidx.appcompat.R.id.search_plate);
            if (searchPlate != null) {
                searchPlate.setBackground(null);
            }
            searchView.setQueryHint(getString(R.string.Search_));
            // Each keystroke goes to the contact list's search. Submit is consumed and does
            // nothing more.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    if (newConversationController != null) {
                        newConversationController.search(newText);
                    }

                    return true;
                }
            });

            searchMenuItem.setChecked(true);
            // Expanding the search shows the fragment's search view and hides its top view.
            // Collapsing reverses both.
            searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    if (newConversationController != null) {
                        newConversationController.showSearchView(true);
                    }

                    if (newConversationController != null) {
                        newConversationController.showTopView(false);
                    }
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    if (newConversationController != null) {
                        newConversationController.showSearchView(false);
                    }
                    if (newConversationController != null) {
                        newConversationController.showTopView(true);
                    }
                    return true;
                }
            });

        } else if (fragment instanceof CreateProjectFragment) {
            // External users see the title "New group"; all other users see "New group
            // conversation".
            toolbarTitle.setText(MyProfileInteractorImpl.getInstance().getCurrentUser().isExternalUser() ? R.string.New_group : R.string.New_group_conversation);
            toolbar.setNavigationIcon(R.drawable.ic_close);
            getMenuInflater().inflate(R.menu.menu_create_project, menu);
            startMenuItem = menu.findItem(R.id.menu_item_start);
            // Called straight after inflation so the new Create item reflects projectName at once.
            updateMenu();
            // View.setElevation exists only from API 21 (Lollipop).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                toolbar.setElevation(getResources().getDimensionPixelSize(R.dimen.toolbar_elevation_height));
            }
        }
        return true;
    }

    /**
     * Does the same as the invited-members path in onCreate, but with no invitees. The fragment is
     * pushed above the contact list, so back returns to it.
     */
    @Override
    public void onCreateProjectClick(View view) {
        Fragment fragment = CreateProjectFragment.newInstance(null);
        fragment.getArguments().putString("data", projectName);
        getSupportFragmentManager().beginTransaction().add(R.id.layout_fragment, fragment, CreateProjectFragment.TAG).addToBackStack(NewConversationFragment.TAG).commit();
        createProjectController = (CreateProjectFragment) fragment;
        createProjectController.setOnCreateProjectListener(new ICreateProjectController.OnCreateProjectListener() {
            @Override
            public void onDataChanged(boolean left0Selected) {
                projectName = createProjectController.getProjectName();
                updateMenu();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The presenter is cleaned up and released before the receiver and the HUD are torn down.
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
        MXProgressHUD.destroy(this);
        super.onDestroy();
    }

    @Override
    public void onDetachedFromWindow() {
        // Detaches the view from the presenter. Its callbacks check for a null view, so results
        // that arrive later are dropped.
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onInviteClientClick(View view) {
        startActivity(SendInvitationActivity.getStartIntentForRelationChat(CreateChatActivity.this));
    }

    @Override
    public void onItemClick(ContactInfo contactInfo) {
        // Tapping a contact opens a one-to-one chat rather than a group.
        startPrivateChat(contactInfo);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home button goes through onBackPressed, so it pops the back stack, and the listener
        // then decides between a menu rebuild and finish.
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.menu_item_start) {
            if (createProjectController != null) {
                // The topic is read fresh from the controller, and blank topics are ignored. For a
                // valid topic, the item shows a spinner and input is locked until success or
                // failure; then the trimmed topic and the invitees go to the presenter.
                String projectName = createProjectController.getProjectName();
                if (!TextUtils.isEmpty(projectName.trim())) {
                    startMenuItem.setActionView(R.layout.toolbar_item_progress);
                    createProjectController.setEnableInputTopic(false);
                    List<ContactInfo> users = createProjectController.getInvitedContacts();
                    presenter.createGroupChat(projectName.trim(), users);
                }
                // Clears the field, not the local variable of the same name, whether or not
                // creation started.
                this.projectName = "";
            }

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Empties the bundle after super has written to it. Any state saved by super, fragments
        // included, is thrown away, and onCreate starts fresh.
        outState.clear();
    }

    @Override
    public void onSocialClick(View view) {
        startActivity(CreateSocialChannelActivity.getStartIntemIsNewClientnt(CreateChatActivity.this, null, false));
    }

    @Override
    public void openChat(UserBinder userBinder) {
        // Opens the newly created binder, then closes this screen.
        new OpenChat(this, null).execute(userBinder);
        finish();
    }

    /**
     * When OK is pressed, the Create item's spinner is removed and topic input is re-enabled so
     * the user can try again.
     */
    private void showErrorDialog(int titleId, int messageId, int positiveButtonId) {
        BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(this);
        builder.setTitle(titleId);
        builder.setMessage(messageId);
        builder.setPositiveButton(positiveButtonId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startMenuItem.setActionView(null);
                createProjectController.setEnableInputTopic(true);
            }
        });
        builder.show();
    }

    private void startPrivateChat(ContactInfo contactInfo) {
        // A null contact is ignored. Otherwise the HUD stays up until the callback arrives. On
        // success the activity finishes and the chat opens by binder id; on error only the HUD is
        // hidden.
        if (contactInfo != null) {
            MXProgressHUD.show(this);
            new CreatePrivateChat(new ApiCallback<String>() {
                @Override
                public void onCompleted(String binderId) {
                    Log.e(TAG, "CreatePrivateChat: success");
                    MXProgressHUD.dismiss();
                    finish();
                    MEPClient.openChat(binderId, 0, null);
                }

                @Override
                public void onError(int i, String errorMessage) {
                    Log.e(TAG, "CreatePrivateChat: errorCode={}, errorMsg={}", i, errorMessage);
                    MXProgressHUD.dismiss();
                }
            }).execute(contactInfo.toUserObject());
        }

    }

}
