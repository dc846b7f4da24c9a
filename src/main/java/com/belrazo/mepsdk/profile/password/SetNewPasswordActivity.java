/*
 * Hosts the set-new-password fragment in one of two modes, chosen from the launching intent. In
 * token mode, started through actionStart with a domain and a token, it serves reset links. In
 * account mode it uses an account, a verification code and a phone flag taken from the extras. The
 * fragment is added only once under a fixed tag, so a recreated activity keeps the restored
 * fragment. On success, either mode queues a confirmation snackbar through MXEventManager and then
 * finishes.
 */
package com.belrazo.mepsdk.profile.password;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.util.MXEventManager;
import com.belrazo.binder.ui.util.MXEventRunnable;
import com.belrazo.binder.ui.util.SnackbarUtil;
import com.belrazo.mepsdk.R;

public class SetNewPasswordActivity extends MXActivity {
    /**
     * These extra keys are read in onCreate. actionStart fills only the token key and a literal
     * domain key.
     */
    private static String accountKey = "account";
    private static String isPhoneNumberKey = "is_phone_number";
    private static String verificationCodeKey = "verification_code";
    private static String tokenKey = "token";

    public static void actionStart(Context context, String domain, String token) {
        Intent intent = new Intent(context, SetNewPasswordActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("domain", domain);
        bundle.putString(tokenKey, token);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_new_password);

        FragmentManager fragmentManager = getSupportFragmentManager();

        // The FragmentManager restores an existing fragment on recreation; without this check, a
        // second copy would be stacked on top of it.
        if (fragmentManager.findFragmentByTag("SetNPFragment") == null) {
            Intent intent = getIntent();
            String account = intent.getStringExtra(accountKey);
            String verificationCode = intent.getStringExtra(verificationCodeKey);
            boolean isPhoneNumber = intent.getBooleanExtra(isPhoneNumberKey, false);

            String token = intent.getStringExtra(tokenKey);
            String domain = intent.getStringExtra("domain");
            SetNewPasswordFragment fragment;
            // A non-empty token wins, and the account extras are then ignored even if present.
            if (!TextUtils.isEmpty(token)) {
                fragment = SetNewPasswordFragment.newInstance(domain, token, success -> {
                    if (success) {
                        // The snackbar goes through MXEventManager rather than onto this activity,
                        // which finish() closes immediately afterwards. The activity passed to run
                        // may lack a content view, hence the null check.
                        MXEventManager.getInstance().addEvent(new MXEventRunnable() {
                            @Override
                            public void run(Activity activity) {
                                View view = activity.findViewById(android.R.id.content);
                                if (view == null) {
                                    return;
                                }

                                SnackbarUtil.show(view, R.string.Your_password_was_successfully_updated, 0);
                            }
                        });

                        finish();
                    }
                });
            } else {
                fragment = SetNewPasswordFragment.newInstance(null, account, verificationCode, isPhoneNumber, false, new SetNewPasswordFragment.OnSetPasswordListener() {
                    @Override
                    public void onResponse(boolean success) {
                        // On a false result neither listener does anything, so the activity stays
                        // open on the fragment.
                        if (success) {
                            MXEventManager.getInstance().addEvent(new MXEventRunnable() {
                                @Override
                                public void run(Activity activity) {
                                    View view = activity.findViewById(android.R.id.content);
                                    if (view == null) {
                                        return;
                                    }

                                    SnackbarUtil.show(view, R.string.Your_password_was_successfully_updated, 0);
                                }
                            });

                            finish();
                        }
                    }
                });
            }

            // This tag must match the lookup at the top of onCreate.
            fragmentManager.beginTransaction()
                    .add(R.id.fragment_container, fragment, "SetNPFragment").commit();

        }
    }
}
