/*
 * Runs a multi-step password change inside one fragment container, R.id.layout_fragment. The flow
 * starts with VerifyPasswordFragment, whose input goes to the presenter. A verified password opens
 * ChangePasswordFragment, and the presenter's result comes back through onSuccess or showAlert. A
 * second path goes from a verification-code step to SetNewPasswordFragment. Each step is added on
 * top of the previous one with its own back-stack entry. backStackListener keeps only the topmost
 * flow fragment visible and finishes the activity when none remain. onCreate wires the listeners
 * and presenter, because fragments restored after recreation are new instances without them.
 */
package com.belrazo.mepsdk.profile.password;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.GroupObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MXEventManager;
import com.belrazo.binder.ui.util.MXEventRunnable;
import com.belrazo.binder.ui.util.SnackbarUtil;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * User change password activity
 */
public class ChangePasswordActivity extends MXActivity implements ChangePasswordContract.View2 {
    /**
     * Argument key for the password that has just been verified; ChangePasswordFragment reads it
     * back as the current password when submitting.
     */
    public static final String ARG_PWD = "pwd";
    private final static String CHANGE_PASSWORD_FRAGMENT_TAG = "ChangePasswordFragment";
    private final static String VERIFY_PASSWORD_FRAGMENT_TAG = "VerifyPasswordFragment";
    private ChangePasswordContract.Presenter presenter;
    private VerifyPasswordFragment verifyFragment;

    /**
     * With flags 0, popBackStackImmediate removes every entry above the named one but keeps the
     * named entry, so that fragment becomes the top again; it runs synchronously.
     */
    private void popBackStackTo(String tag) {
        getSupportFragmentManager().popBackStackImmediate(tag, 0);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.layout_fragment);
        // Back from set-new-password skips the verification-code step and lands directly on the
        // verify-password step.
        if (fragment instanceof SetNewPasswordFragment) {
            popBackStackTo(VERIFY_PASSWORD_FRAGMENT_TAG);
        } else if (fm.getBackStackEntryCount() > 1) {
            fm.popBackStack();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mep_activity_change_password);
        presenter = new ChangePasswordPresenter();
        presenter.initialize(null);
        // The presenter keeps this view and reports every result to it, so it must be attached
        // before any fragment can trigger a request.
        presenter.onViewCreate(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The listener is added before the first transaction so that commit's back-stack change
        // also runs the show/hide logic; onDestroy removes it.
        fragmentManager.addOnBackStackChangedListener(backStackListener);
        Fragment fragment = fragmentManager.findFragmentById(R.id.layout_fragment);

        // The fragment is null only on a fresh start; after recreation the FragmentManager
        // restores the fragments, and only their listeners must be set again.
        if (fragment == null) {
            verifyFragment = new VerifyPasswordFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.layout_fragment, verifyFragment, VERIFY_PASSWORD_FRAGMENT_TAG)
                    .addToBackStack(VERIFY_PASSWORD_FRAGMENT_TAG)
                    .commit();
            // commit() only schedules the transaction, so setting the presenter right after it
            // still happens before the fragment is used.
            verifyFragment.setPresenter(verifyListener);
        } else if (fragment instanceof VerifyPasswordFragment) {
            verifyFragment = (VerifyPasswordFragment) fragment;
            verifyFragment.setPresenter(verifyListener);
        } else if (fragment instanceof ChangePasswordFragment) {
            ChangePasswordFragment changePwdFragment = (ChangePasswordFragment) fragment;
            changePwdFragment.setListener(changeListener);
            // The verify fragment lies under the change step in the back stack; when it can't be
            // found, verifyFragment stays null and verifyPasswordResult skips the error display.
            verifyFragment = (VerifyPasswordFragment) fragmentManager.findFragmentByTag(VERIFY_PASSWORD_FRAGMENT_TAG);
            if (verifyFragment != null) {
                verifyFragment.setPresenter(verifyListener);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(presenter != null) {
            presenter.onViewDestroy();
        }
        getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
    }

    @Override
    public void onSuccess() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before finishing so it does not stay on screen over the next
        // activity.
        imm.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
        // The snackbar is queued through MXEventManager and shown on whatever Activity the
        // runnable receives, since this activity finishes right away; the null check covers an
        // activity without a content view.
        MXEventManager.getInstance().addEvent(new MXEventRunnable() {
            @Override
            public void run(Activity activity) {
                View rootView = activity.findViewById(android.R.id.content);
                if (rootView == null) return;
                SnackbarUtil.show(rootView, R.string.Your_password_was_successfully_updated, 0);
            }
        });
        finish();
    }

    @Override
    public void showAlert(int errorCode, String errorMessage) {
        Log.d(CHANGE_PASSWORD_FRAGMENT_TAG, "showAlert(), errorCode: {}, message: {}", errorCode, errorMessage);
        // Codes are mapped to feedback: 400 shows the wrong-current-password dialog, 3000 is
        // handled as success, and any other code shows the server message through showError.
        if (errorCode == 400) { // current password is incorrect
            showMessageDialog(getString(R.string.Failed),
                    getString(R.string.Failed_Password_Not_Match));
        } else if (errorCode == 3000) { // success
            onSuccess();
        } else {
            showError(errorMessage);
        }
    }

    /**
     * Pushes the set-new-password step under the tag "SetNPFragment"; isUnrelatedFragmentTag tests
     * the same literal, so the two must stay equal.
     */
    public void showSetPasswordFragment(String userId, String countryCode, boolean smsChannel) {
        FragmentManager fm = getSupportFragmentManager();
        String tag = "SetNPFragment";
        Fragment fragment = fm.findFragmentByTag(tag);

        if (fragment == null) {
            // On failure the flow returns to the verification-code step. That fragment is still in
            // the back stack, so showVerifyVerificationCodeFragment pops back to it instead of
            // adding a new one.
            fragment = SetNewPasswordFragment.newInstance(null, userId, countryCode, smsChannel, true, new SetNewPasswordFragment.OnSetPasswordListener() {
                @Override
                public void onResponse(boolean success) {
                    if (success) {
                        MXEventManager.getInstance().addEvent(new MXEventRunnable() {
                            @Override
                            public void run(Activity activity) {
                                View rootView = activity.findViewById(android.R.id.content);
                                if (rootView == null) return;
                                SnackbarUtil.show(rootView, R.string.Your_password_was_successfully_updated, 0);
                            }
                        });
                        finish();
                    } else {
                        showVerifyVerificationCodeFragment(userId, smsChannel, true);
                    }
                }
            });

            fm.beginTransaction()
                    .add(R.id.layout_fragment, fragment, tag)
                    .addToBackStack(tag)
                    .commit();
        } else {
            // An existing instance is reused by popping everything above it rather than adding a
            // duplicate.
            popBackStackTo(tag);
        }
    }

    @Override
    public void showVerifyVerificationCodeFragment(String userId, boolean smsChannel, boolean autoSend) {
        FragmentManager fm = getSupportFragmentManager();
        String tag = VerificationCodeFragment.TAG;
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment == null) {
            VerificationCodeFragment.OnVerifySuccessListener listener =
                    new VerificationCodeFragment.OnVerifySuccessListener() {
                        @Override
                        public void onVerifySuccess(GroupObject obj, String code, BizGroupMember member) {
                            // A verified code moves the flow forward to the set-new-password step,
                            // passing the code received here.
                            showSetPasswordFragment(userId, code, smsChannel);
                        }
                    };
            if (smsChannel) {
                fragment = VerificationCodeFragment.viaSms(null, userId, null, 100, autoSend, listener);
            } else {
                fragment = VerificationCodeFragment.viaEmail(null, userId, null, 100, autoSend, listener);
            }

            fm.beginTransaction()
                    .add(R.id.layout_fragment, fragment, tag)
                    .addToBackStack(tag)
                    .commit();
        } else {
            popBackStackTo(tag);
        }
    }

    @Override
    public void verifyPasswordResult(boolean success, String password) {
        if (success) {
            // A new fragment is added on top rather than replacing the verify fragment;
            // backStackListener then hides the verify fragment, and Back reveals it again.
            ChangePasswordFragment fragment = new ChangePasswordFragment();
            fragment.setListener(changeListener);
            Bundle bundle = new Bundle();
            bundle.putString(ARG_PWD, password);
            fragment.setArguments(bundle);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.layout_fragment, fragment, CHANGE_PASSWORD_FRAGMENT_TAG)
                    .addToBackStack(CHANGE_PASSWORD_FRAGMENT_TAG)
                    .commit();
        } else {
            // verifyFragment is null when the activity was recreated with another step on top.
            if (verifyFragment != null) {
                verifyFragment.showPasswordError();
            }
        }
    }

    /**
     * The forgot-password step uses tag "FPFragment", which isUnrelatedFragmentTag does not keep,
     * so backStackListener neither shows nor hides it.
     */
    private void showForgotPasswordFragment() {
        FragmentManager fm = getSupportFragmentManager();
        String tag = "FPFragment";
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = new ForgotPasswordFragment();
        }

        fm.beginTransaction()
                .add(R.id.layout_fragment, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    private void showMessageDialog(String title, String message) {
        // The dialog is built with the application context from ApplicationDelegate, not this
        // activity.
        MXAlertDialog.showAlert(ApplicationDelegate.getContext(),
                title, message,
                R.string.OK, null);
    }

    private final FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            // Runs after every back-stack change and treats the last fragment in getFragments as
            // topmost. For example, verify plus change leaves size 2: change is shown and verify
            // is hidden. After Back only verify remains, so it is shown; with none left the
            // activity finishes.
            FragmentManager fm = getSupportFragmentManager();
            // The list is copied so that filtering with the iterator does not touch the
            // FragmentManager's own list.
            List<Fragment> allFragments = new ArrayList<>(fm.getFragments());
            Iterator<Fragment> it = allFragments.iterator();
            while (it.hasNext()) {
                Fragment f = it.next();
                String tag = f.getTag();
                if (isUnrelatedFragmentTag(tag)) {
                    it.remove();
                }
            }

            int size = allFragments.size();
            if (size == 0) {
                finish();
            } else {
                // show the topmost fragment
                Fragment fragment = allFragments.get(size - 1);
                if (size > 1) {
                    // hide the second top fragment
                    fm.beginTransaction()
                            .show(fragment)
                            .hide(allFragments.get(size - 2))
                            .commit();
                } else {
                    fm.beginTransaction()
                            .show(fragment)
                            .commit();
                }
            }
        }
    };

    /**
     * Returns true for every tag outside the four flow steps, including a null tag.
     */
    private static boolean isUnrelatedFragmentTag(String tag) {
        if (CHANGE_PASSWORD_FRAGMENT_TAG.equals(tag)) {
            return false;
        }
        if (VERIFY_PASSWORD_FRAGMENT_TAG.equals(tag)) {
            return false;
        }
        if (VerificationCodeFragment.TAG.equals(tag)) {
            return false;
        }
        return !"SetNPFragment".equals(tag);
    }

    private final ChangePasswordFragment.ChangePasswordListener changeListener = new ChangePasswordFragment.ChangePasswordListener() {
        @Override
        public void onChangePassword(String currentWd, String newWd) {
            if (presenter != null) {
                presenter.changePassword(currentWd, newWd);
            }
        }

        @Override
        public void requestPasswordRules() {
            if (presenter != null) {
                // The rules request runs asynchronously, so the fragment is looked up by tag only
                // when the result arrives; if it is gone by then, the rules are dropped.
                presenter.getPasswordRule(new Interactor.Callback<JsonResponseData>() {
                    @Override
                    public void onCompleted(JsonResponseData rules) {
                        ChangePasswordFragment fragment = (ChangePasswordFragment) getSupportFragmentManager().findFragmentByTag(CHANGE_PASSWORD_FRAGMENT_TAG);
                        if(fragment != null) {
                            fragment.setPasswordRules(rules);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {

                    }
                });
            }
        }
    };

    private final VerifyPasswordFragment.VerifyPasswordPresenter verifyListener
            = new VerifyPasswordFragment.VerifyPasswordPresenter() {
        @Override
        public void onVerifyPassword(String password) {
            if (presenter != null) {
                presenter.verifyPassword(password);
            }
        }

        @Override
        public void onBack() {
            // Back from the first step closes the whole flow rather than popping its entry.
            finish();
        }

        @Override
        public void onForgotPassword() {
            showForgotPasswordFragment();
        }

    };
}
