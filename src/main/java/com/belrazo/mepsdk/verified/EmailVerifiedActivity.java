/*
 * Hosts the email verification screen for a given user. actionStart wraps the user with Parcels as
 * a value object and puts it in the launch Intent. onCreate unwraps that object, rebuilds the
 * entity and passes it to EmailVerifiedFragment. A UserRelation travels as a UserRelationVO and
 * any other user as a UserObjectVO, and onCreate picks the rebuild path by checking the unwrapped
 * type.
 */
package com.belrazo.mepsdk.verified;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.binder.ui.vo.UserRelationVO;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import org.parceler.Parcels;

public class EmailVerifiedActivity extends MXActivity {

    private static final String LOG_TAG = "EmailVerifiedActivity";

    public static final String EXTRA_USER = "user";

    public static void actionStart(Context context, UserObject user) {
        Intent intent = new Intent(context, EmailVerifiedActivity.class);
        Bundle bundle = new Bundle();
        // Any UserRelation passed here is also a UserObject, so it is tested first to keep its
        // relation value object.
        if (user instanceof UserRelation) {
            UserRelationVO userRelationVO = new UserRelationVO();
            userRelationVO.copyFrom((UserRelation) user);
            bundle.putParcelable(EXTRA_USER, Parcels.wrap(userRelationVO));
        } else {
            UserObjectVO userObjectVO = new UserObjectVO();
            userObjectVO.copyFrom(user);
            bundle.putParcelable(EXTRA_USER, Parcels.wrap(userObjectVO));
        }
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mep_activity_email_verified);

        UserObject user = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // An unwrapped value of any other type leaves user null.
            Object obj = Parcels.unwrap(extras.getParcelable(EXTRA_USER));
            if (obj instanceof UserRelationVO) {
                user = ((UserRelationVO) obj).toUserRelation();
            } else if (obj instanceof UserObjectVO) {
                user = ((UserObjectVO) obj).toUserObject();
            }
        }

        // Without a user no fragment is added, and the activity stays open with an empty
        // container.
        if (user == null) {
            Log.e(LOG_TAG, "User is null");
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager restores the existing fragment, so this check
        // stops a second copy from being added.
        if (fm.findFragmentById(R.id.fragment_container) == null) {
            EmailVerifiedFragment fragment = EmailVerifiedFragment.newInstance(user);
            fm.beginTransaction().add(R.id.fragment_container, fragment, EmailVerifiedFragment.TAG).commit();
        }
    }
}
