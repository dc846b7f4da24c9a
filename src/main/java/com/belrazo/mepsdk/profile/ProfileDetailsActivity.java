/*
 * Hosts the profile screens in one container, R.id.layout_fragment, choosing the first screen from
 * the launch intent and stacking further screens on top as the user navigates. The static
 * getStartIntent builders pack the user, and optionally a binder and display flags, into extras;
 * onCreate unwraps them and picks a fragment by whether the user is the signed-in user and by
 * account type. Each fragment reports clicks through a listener field held here, and that listener
 * adds the next fragment with addToBackStack. The back-stack listener then shows the top tracked
 * fragment and hides the one under it, because fragments are added rather than replaced and
 * several stay attached at once.
 */
package com.belrazo.mepsdk.profile;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.util.SnackbarUtil;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.binder.ui.vo.UserRelationVO;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.profile.editor.EditEmailPhoneFragment;
import com.belrazo.mepsdk.profile.editor.EditProfileFragment;
import com.belrazo.mepsdk.profile.presence.SharedConversationsFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.parceler.Parcels;

public class ProfileDetailsActivity extends MXActivity {
    /**
     * Extra key for the wrapped user, which holds a Parceler-wrapped UserRelationVO or
     * UserObjectVO; onCreate branches on which of the two it finds.
     */
    public static final String EXTRA_USER = "user";
    /**
     * Fragment tags. Six of them mark the fragments the back-stack listener shows and hides; see
     * isTransientFragmentTag.
     */
    private static final String PROFILE_DETAILS_FRAGMENT_TAG = "ProfileDetailsFragment";
    private static final String EDIT_PROFILE_FRAGMENT_TAG = "EditProfileFragment";
    private static final String EDIT_EMAIL_PHONE_FRAGMENT_TAG = "EditEmailPhoneFragment";
    private static final String MY_CLIENT_PROFILE_FRAGMENT_TAG = "MyClientProfileFragment";
    private static final String SHARED_CONVERSATIONS_FRAGMENT_TAG = "SharedConversationsFragment";
    private static final String MY_CLIENT_PROFILE_DETAIL_FRAGMENT_TAG = "MyClientProfileDetailFragment";
    private static final String MY_INTERNAL_PROFILE_DETAIL_FRAGMENT_TAG = "MyInternalProfileDetailFragment";

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // Every first screen is added with addToBackStack, so one entry means only the first
        // screen is left, and popping it would empty the container; the activity finishes instead.
        // With two or more entries, only the top screen is popped.
        if (fm.getBackStackEntryCount() <= 1) {
            finish();
        } else {
            fm.popBackStack();
        }
    }

    /**
     * Runs after each back-stack change to set visibility. Since screens are added on top of each
     * other, the new top must be shown and the one below hidden, or both would draw.
     */
    private final FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            FragmentManager fm = getSupportFragmentManager();
            // Works on a copy, so entries can be removed while iterating without touching the
            // manager's own list.
            List<Fragment> list = new ArrayList<>(fm.getFragments());
            for (Iterator<Fragment> it = list.iterator(); it.hasNext(); ) {
                Fragment f = it.next();
                // Drops fragments whose tag is not one of the six tracked tags, untagged ones and
                // the email/phone editor included, so they are neither shown nor hidden here.
                if (isTransientFragmentTag(f.getTag())) {
                    it.remove();
                }
            }
            int count = list.size();
            // With no tracked fragment left there is nothing to display, so the activity closes.
            if (count == 0) {
                finish();
            } else {
                // The last tracked fragment in the manager's list is taken as the top. Example:
                // [ProfileDetailsFragment, SharedConversationsFragment] shows
                // SharedConversationsFragment and hides ProfileDetailsFragment; a single entry is
                // only shown.
                Fragment current = list.get(count - 1);
                if (count > 1) {
                    FragmentTransaction ft = fm.beginTransaction().show(current);
                    Fragment prev = list.get(count - 2);
                    ft.hide(prev).commit();
                } else {
                    fm.beginTransaction().show(current).commit();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.mep_activity_profile_detail);

        FragmentManager fm = getSupportFragmentManager();
        // Registered before any fragment is added, so the first addToBackStack transaction below
        // already triggers it.
        fm.addOnBackStackChangedListener(backStackListener);

        // set the screen listener
        List<Fragment> fragments = fm.getFragments();
        // Fragments restored by the manager after recreation are re-wired here. Each is matched by
        // type and given this instance's listener, because the listeners passed in earlier are
        // inner objects of the old activity.
        if (fragments != null && fragments.size() > 0) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof MyClientProfileDetailFragment) {
                    ((MyClientProfileDetailFragment) fragment).setActionListener(myClientProfileDetailListener);
                } else if (fragment instanceof EditEmailPhoneFragment) {
                    ((EditEmailPhoneFragment) fragment).setActionListener(emailPhoneListener);
                } else if (fragment instanceof MyClientProfileFragment) {
                    ((MyClientProfileFragment) fragment).setActionListener(myClientProfileListener);
                } else if (fragment instanceof EditProfileFragment) {
                    ((EditProfileFragment) fragment).setActionListener(editProfileListener);
                } else if (fragment instanceof SharedConversationsFragment) {
                    ((SharedConversationsFragment) fragment).setActionListener(sharedConversationsListener);
                } else if (fragment instanceof ProfileDetailsFragment) {
                    ((ProfileDetailsFragment) fragment).setActionListener(profileDetailsListener);
                } else if (fragment instanceof MyInternalProfileDetailFragment) {
                    ((MyInternalProfileDetailFragment) fragment).setActionListener(myInternalProfileDetailListener);
                }
            }
        }


        // No need to add fragment when restored from configuration change
        if (fm.findFragmentById(R.id.layout_fragment) != null) {
            return;
        }

        // Add the fragment
        Intent intent = getIntent();
        // Without extras, or without EXTRA_USER, nothing is added and the container stays empty.
        Bundle args = intent.getExtras();
        if (args != null && args.containsKey(EXTRA_USER)) {
            Parcelable p = args.getParcelable(EXTRA_USER);
            // A null unwrap ends setup with no fragment added.
            Object o = Parcels.unwrap(p);
            if (o == null) return;

            // getStartIntentForExternal sets this to true; when it is absent it reads as false.
            boolean showExternal = args.getBoolean("show_external", false);

            UserObject currentUser = null;
            // Mirrors getStartIntent: a UserRelation was wrapped as a UserRelationVO and anything
            // else as a UserObjectVO, and the VO converts back to a model object.
            if (o instanceof UserRelationVO) {
                UserRelationVO userRelationVO = (UserRelationVO) o;
                currentUser = userRelationVO.toUserRelation();
            } else {
                UserObjectVO userVO = (UserObjectVO) o;
                currentUser = userVO.toUserObject();
            }

            // For the signed-in user the first screen is chosen in this order: from_account, then
            // show_external, then internal user, then external user, then the generic details
            // screen with no binder.
            if (currentUser.isMyself()) {
                // getStartIntentFromMyProfile sets from_account. It takes precedence over every
                // other flag, and the method returns right after adding the fragment.
                boolean shouldBackToAccount = args.getBoolean("from_account", false);
                if (shouldBackToAccount) {
                    MyInternalProfileDetailFragment fragment = MyInternalProfileDetailFragment.newInstance(false, true);
                    fragment.setActionListener(myInternalProfileDetailListener);

                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.layout_fragment, fragment, MY_INTERNAL_PROFILE_DETAIL_FRAGMENT_TAG)
                            .addToBackStack(null)
                            .commit();
                    return;
                }

                if (showExternal) {
                    MyClientProfileFragment fragment = new MyClientProfileFragment();
                    fragment.setActionListener(myClientProfileListener);

                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.layout_fragment, fragment, MY_CLIENT_PROFILE_FRAGMENT_TAG)
                            .addToBackStack(null)
                            .commit();
                } else {
                    // With neither flag set, the screen depends on the account type. A user that
                    // is neither internal nor external falls through to ProfileDetailsFragment
                    // with a null binder.
                    if (currentUser.isInternalUser()) {
                        MyInternalProfileDetailFragment profileDetailFragment = MyInternalProfileDetailFragment.newInstance(true);
                        profileDetailFragment.setActionListener(myInternalProfileDetailListener);
                        getSupportFragmentManager()
                                .beginTransaction()
                                .add(R.id.layout_fragment, profileDetailFragment, MY_INTERNAL_PROFILE_DETAIL_FRAGMENT_TAG)
                                .addToBackStack(null)
                                .commit();
                    } else if (currentUser.isExternalUser()) {
                        MyClientProfileDetailFragment profileDetailFragment = MyClientProfileDetailFragment.newInstance(true);
                        profileDetailFragment.setActionListener(myClientProfileDetailListener);
                        getSupportFragmentManager()
                                .beginTransaction()
                                .add(R.id.layout_fragment, profileDetailFragment, MY_CLIENT_PROFILE_DETAIL_FRAGMENT_TAG)
                                .addToBackStack(null)
                                .commit();
                    } else {
                        boolean hideChatAndMeetIcon = args.getBoolean("hide_chat_meet", false);
                        boolean hideEditButton = args.getBoolean("hide_edit_button", false);
                        // Defaults to true, so the change-password entry is hidden unless the
                        // intent sets it to false.
                        boolean hideChangePassword = args.getBoolean("hide_change_password", true);
                        ProfileDetailsFragment fragment = ProfileDetailsFragment.newInstance(
                                currentUser, null, hideChatAndMeetIcon, hideEditButton, hideChangePassword);
                        fragment.setActionListener(profileDetailsListener);

                        getSupportFragmentManager()
                                .beginTransaction()
                                .add(R.id.layout_fragment, fragment, PROFILE_DETAILS_FRAGMENT_TAG)
                                .addToBackStack(null)
                                .commit();
                    }
                }
            } else {
                // Another user's profile gets the same flag defaults plus an optional binder from
                // the extras, which is null when none was passed.
                boolean hideChatAndMeetIcon = args.getBoolean("hide_chat_meet", false);
                boolean hideEditButton = args.getBoolean("hide_edit_button", false);
                boolean hideChangePassword = args.getBoolean("hide_change_password", true);
                BinderObject selectBinder = m2BinderObject(args);
                ProfileDetailsFragment fragment = ProfileDetailsFragment.newInstance(
                        currentUser, selectBinder, hideChatAndMeetIcon, hideEditButton, hideChangePassword);
                fragment.setActionListener(profileDetailsListener);

                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.layout_fragment, fragment, PROFILE_DETAILS_FRAGMENT_TAG)
                        .addToBackStack(null)
                        .commit();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the manager stops calling into this
        // destroyed activity.
        getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
    }

    /**
     * Reads the binder stored by the five-argument getStartIntent and returns null when the key is
     * absent.
     */
    private BinderObject m2BinderObject(@NonNull Bundle args) {
        if (args.containsKey("BinderObjectVO")) {
            Parcelable p = args.getParcelable("BinderObjectVO");
            BinderObjectVO binderVO = Parcels.unwrap(p);
            return binderVO.toBinderObject();
        }
        return null;
    }

    /**
     * Returns false for the six tags the back-stack listener manages and true for anything else,
     * null included. Example: "ProfileDetailsFragment" gives false and "EditEmailPhoneFragment"
     * gives true.
     */
    private static boolean isTransientFragmentTag(String tag) {
        if (PROFILE_DETAILS_FRAGMENT_TAG.equals(tag)) return false;
        if (MY_CLIENT_PROFILE_FRAGMENT_TAG.equals(tag)) return false;
        if (SHARED_CONVERSATIONS_FRAGMENT_TAG.equals(tag)) return false;
        if (EDIT_PROFILE_FRAGMENT_TAG.equals(tag)) return false;
        if (MY_INTERNAL_PROFILE_DETAIL_FRAGMENT_TAG.equals(tag)) return false;
        if (MY_CLIENT_PROFILE_DETAIL_FRAGMENT_TAG.equals(tag)) return false;
        return true;
    }

    /**
     * Adds show_external, which onCreate uses, for the signed-in user without from_account, to
     * open MyClientProfileFragment.
     */
    static public Intent getStartIntentForExternal(@NonNull Context context, @NonNull UserObject user) {
        Intent intent = getStartIntent(context, user);
        intent.putExtra("show_external", true);
        return intent;
    }

    /**
     * Adds only hide_chat_meet; hide_edit_button and hide_change_password keep their onCreate
     * defaults of false and true.
     */
    static public Intent getStartIntent(@NonNull Context context, @NonNull UserObject user, boolean hideChatMeetIcon) {
        Intent intent = getStartIntent(context, user);
        intent.putExtra("hide_chat_meet", hideChatMeetIcon);
        return intent;
    }

    static public Intent getStartIntent(@NonNull Context context, @NonNull UserObject user, boolean hideChatMeetIcon, boolean hideEditButton) {
        Intent intent = getStartIntent(context, user);
        intent.putExtra("hide_chat_meet", hideChatMeetIcon);
        intent.putExtra("hide_edit_button", hideEditButton);
        return intent;
    }

    /**
     * The binder is stored only when it is non-null. Otherwise m2BinderObject returns null in
     * onCreate, and ProfileDetailsFragment receives null.
     */
    static public Intent getStartIntent(@NonNull Context context, @NonNull UserObject user, BinderObject binderObject, boolean hideChatMeetIcon, boolean hideEditButton) {
        Intent intent = getStartIntent(context, user);

        if (binderObject != null) {
            BinderObjectVO binderVO = BinderObjectVO.from(binderObject);
            intent.putExtra("BinderObjectVO", Parcels.wrap(binderVO));
        }
        intent.putExtra("hide_chat_meet", hideChatMeetIcon);
        intent.putExtra("hide_edit_button", hideEditButton);
        return intent;
    }

    /**
     * from_account sends the signed-in user straight to
     * MyInternalProfileDetailFragment.newInstance(false, true) in onCreate.
     */
    static public Intent getStartIntentFromMyProfile(@NonNull Context context, @NonNull UserObject user, boolean hideChangePwd) {
        Intent intent = getStartIntent(context, user);
        intent.putExtra("hide_change_password", hideChangePwd);
        intent.putExtra("from_account", true);
        return intent;
    }

    /**
     * Every other builder starts from this one, so each intent they return carries EXTRA_USER.
     */
    static public Intent getStartIntent(@NonNull Context context, @NonNull UserObject user) {
        Intent i = new Intent(context, ProfileDetailsActivity.class);
        // This is needed if called from Application
        if (context instanceof Application) {
            // Android refuses to start an activity from a context that has no task unless NEW_TASK
            // is set.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        Bundle args = new Bundle();
        // A UserRelation is wrapped as a UserRelationVO so that onCreate can rebuild the relation
        // type rather than a plain UserObject.
        if (user instanceof UserRelation) {
            UserRelationVO userRelationVO = new UserRelationVO();
            userRelationVO.copyFrom((UserRelation) user);
            args.putParcelable(EXTRA_USER, Parcels.wrap(userRelationVO));
        } else {
            UserObjectVO userVO = new UserObjectVO();
            userVO.copyFrom(user);
            args.putParcelable(EXTRA_USER, Parcels.wrap(userVO));

        }
        i.putExtras(args);
        return i;
    }

    /**
     * The listeners are final fields created along with the activity, so onCreate can hand the
     * same objects to new and to restored fragments.
     */
    private final ProfileDetailsFragment.ActionListener profileDetailsListener = new ProfileDetailsFragment.ActionListener() {
        @Override
        public void onBackClicked() {
            // Back clicks from every screen go through onBackPressed, so its stack rule applies to
            // them.
            onBackPressed();
        }

        @Override
        public void onSharedConversationsClicked() {
            SharedConversationsFragment fragment = new SharedConversationsFragment();
            fragment.setActionListener(sharedConversationsListener);

            // The shared-conversations screen gets the activity's own launch extras as its
            // arguments, so it sees the same user and binder extras.
            Intent intent = getIntent();
            Bundle args = intent.getExtras();
            fragment.setArguments(args);

            // Added rather than replaced, so the details screen stays underneath and the
            // back-stack listener hides it; the pop animations reuse the enter and exit ones.
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.translucent_enter, R.anim.translucent_exit, R.anim.translucent_enter, R.anim.translucent_exit)
                    .add(R.id.layout_fragment, fragment, SHARED_CONVERSATIONS_FRAGMENT_TAG)
                    .addToBackStack(null)
                    .commit();
        }

        @Override
        public void onEditClicked() {
            EditProfileFragment fragment = new EditProfileFragment();
            fragment.setActionListener(editProfileListener);

            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.translucent_enter, R.anim.translucent_exit, R.anim.translucent_enter, R.anim.translucent_exit)
                    .add(R.id.layout_fragment, fragment, EDIT_PROFILE_FRAGMENT_TAG)
                    .addToBackStack(null)
                    .commit();
        }
    };


    private final SharedConversationsFragment.ActionListener sharedConversationsListener = new SharedConversationsFragment.ActionListener() {
        @Override
        public void onBackClicked() {
            onBackPressed();

        }
    };

    private final EditProfileFragment.ActionListener editProfileListener = new EditProfileFragment.ActionListener() {
        @Override
        public void onBackClicked() {
            onBackPressed();
        }

        @Override
        public void showSuccessToast() {
            // The snackbar is anchored to the activity's content root, and no message is shown if
            // that view is not found.
            View rootView = findViewById(android.R.id.content);
            if (rootView == null) return;
            SnackbarUtil.show(rootView, R.string.Edit_saved, Snackbar.LENGTH_LONG);
        }
    };

    private final MyInternalProfileDetailFragment.ActionListener myInternalProfileDetailListener = new MyInternalProfileDetailFragment.ActionListener() {
        @Override
        public void onBackClicked() {
            onBackPressed();
        }

        @Override
        public void onEditEmailClicked(String email) {
            // arg_edit_type 0 marks an email edit, with the current value under arg_email; the
            // phone path uses 1 and arg_phone.
            Bundle args = new Bundle();
            args.putInt("arg_edit_type", 0);
            args.putString("arg_email", email);
            EditEmailPhoneFragment fragment = new EditEmailPhoneFragment();
            fragment.setArguments(args);
            fragment.setActionListener(emailPhoneListener);

            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.translucent_enter, R.anim.translucent_exit, R.anim.translucent_enter, R.anim.translucent_exit)
                    .add(R.id.layout_fragment, fragment, EDIT_EMAIL_PHONE_FRAGMENT_TAG)
                    .addToBackStack(null)
                    .commit();
        }

        @Override
        public void onEditPhoneClicked(String phone) {
            Bundle args = new Bundle();
            args.putInt("arg_edit_type", 1);
            args.putString("arg_phone", phone);
            EditEmailPhoneFragment fragment = new EditEmailPhoneFragment();
            fragment.setArguments(args);
            fragment.setActionListener(emailPhoneListener);

            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.translucent_enter, R.anim.translucent_exit, R.anim.translucent_enter, R.anim.translucent_exit)
                    .add(R.id.layout_fragment, fragment, EDIT_EMAIL_PHONE_FRAGMENT_TAG)
                    .addToBackStack(null)
                    .commit();
        }

        @Override
        public void onEditClicked() {
            EditProfileFragment fragment = new EditProfileFragment();
            fragment.setActionListener(editProfileListener);

            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.translucent_enter, R.anim.translucent_exit, R.anim.translucent_enter, R.anim.translucent_exit)
                    .add(R.id.layout_fragment, fragment, EDIT_PROFILE_FRAGMENT_TAG)
                    .addToBackStack(null)
                    .commit();
        }

    };

    private final MyClientProfileFragment.ActionListener myClientProfileListener = new MyClientProfileFragment.ActionListener() {
        @Override
        public void onBackClicked() {
            onBackPressed();
        }

        @Override
        public void onUserProfileClicked() {
            // Adds the detail screen on top of MyClientProfileFragment, without custom animations.
            MyClientProfileDetailFragment profileDetailFragment = MyClientProfileDetailFragment.newInstance(false, true);
            profileDetailFragment.setActionListener(myClientProfileDetailListener);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.layout_fragment, profileDetailFragment, MY_CLIENT_PROFILE_DETAIL_FRAGMENT_TAG)
                    .addToBackStack(null)
                    .commit();
        }
    };

    private final MyClientProfileDetailFragment.ActionListener myClientProfileDetailListener = new MyClientProfileDetailFragment.ActionListener() {
        @Override
        public void onBackClicked() {
            onBackPressed();
        }

        @Override
        public void onEditClicked() {
            EditProfileFragment fragment = new EditProfileFragment();
            fragment.setActionListener(editProfileListener);

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.layout_fragment, fragment, EDIT_PROFILE_FRAGMENT_TAG)
                    .addToBackStack(null)
                    .commit();
        }

        @Override
        public void onEditEmailClicked(String email) {
            // Same argument layout as the internal profile's email path: type 0 with the value
            // under arg_email.
            Bundle args = new Bundle();
            args.putInt("arg_edit_type", 0);
            args.putString("arg_email", email);
            EditEmailPhoneFragment fragment = new EditEmailPhoneFragment();
            fragment.setArguments(args);
            fragment.setActionListener(emailPhoneListener);

            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.translucent_enter, R.anim.translucent_exit, R.anim.translucent_enter, R.anim.translucent_exit)
                    .add(R.id.layout_fragment, fragment, EDIT_EMAIL_PHONE_FRAGMENT_TAG)
                    .addToBackStack(null)
                    .commit();
        }

        @Override
        public void onEditPhoneClicked(String phone) {
            Bundle args = new Bundle();
            args.putInt("arg_edit_type", 1);
            args.putString("arg_phone", phone);
            EditEmailPhoneFragment fragment = new EditEmailPhoneFragment();
            fragment.setArguments(args);
            fragment.setActionListener(emailPhoneListener);

            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.translucent_enter, R.anim.translucent_exit, R.anim.translucent_enter, R.anim.translucent_exit)
                    .add(R.id.layout_fragment, fragment, EDIT_EMAIL_PHONE_FRAGMENT_TAG)
                    .addToBackStack(null)
                    .commit();
        }
    };

    private final EditEmailPhoneFragment.ActionListener emailPhoneListener = new EditEmailPhoneFragment.ActionListener() {
        @Override
        public void onBackClicked() {
            onBackPressed();
        }

        @Override
        public void showSuccessToast(int editType) {
            View rootView = findViewById(android.R.id.content);
            if (rootView == null) return;

            // editType 0 shows the email message; any other value, including 1 from the phone
            // path, shows the phone message.
            if (editType == 0) {
                SnackbarUtil.show(rootView, R.string.Email_address_successfully_updated, Snackbar.LENGTH_LONG);
            } else {
                SnackbarUtil.show(rootView, R.string.Phone_number_successfully_updated, Snackbar.LENGTH_LONG);
            }
        }
    };

}
