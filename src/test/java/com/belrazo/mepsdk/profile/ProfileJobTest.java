package com.belrazo.mepsdk.profile;

import android.app.Activity;
import android.widget.EditText;

import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.ScreenViews;
import com.belrazo.mepsdk.SignedInSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Editing one's name: my profile, its edit button, the new name saved to the core and shown. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {

    @After
    public void tearDown() {
        CoreStandIn.reset();
    }

    @Test
    public void editName() throws Exception {
        Activity profile = openMyProfile();
        assertTrue(ScreenViews.texts(profile).contains("ada"));
        profile.findViewById(R.id.int_profile_edit).performClick();
        SignedInSdk.idle(500);
        ((EditText) profile.findViewById(R.id.edit_profile_first_name)).setText("Ada");
        ((EditText) profile.findViewById(R.id.edit_profile_last_name)).setText("Lovelace");
        profile.findViewById(R.id.btn_right_custom).performClick();
        SignedInSdk.idle(1000);

        List<String> shown = ScreenViews.texts(profile);
        assertTrue(shown.toString(), shown.containsAll(List.of("Ada Lovelace", "Edit saved")));
        Me me = MyProfileInteractorImpl.getInstance().getCurrentUser();
        assertEquals("Ada", me.getFirstName());
        assertEquals("Lovelace", me.getLastName());
    }

    /** Save stays off until something changed, and with the first name emptied. */
    @Test
    public void saveNeedsAChangedFirstName() throws Exception {
        Activity profile = openMyProfile();
        profile.findViewById(R.id.int_profile_edit).performClick();
        SignedInSdk.idle(500);
        assertFalse(profile.findViewById(R.id.btn_right_custom).isEnabled());
        ((EditText) profile.findViewById(R.id.edit_profile_last_name)).setText("Lovelace");
        assertTrue(profile.findViewById(R.id.btn_right_custom).isEnabled());
        ((EditText) profile.findViewById(R.id.edit_profile_first_name)).setText(" ");
        assertFalse(profile.findViewById(R.id.btn_right_custom).isEnabled());
    }

    static Activity openMyProfile() {
        assertEquals("linked", SignedInSdk.signIn());
        Activity profile = Robolectric.buildActivity(ProfileDetailsActivity.class,
                ProfileDetailsActivity.getStartIntentFromMyProfile(RuntimeEnvironment.getApplication(),
                        MyProfileInteractorImpl.getInstance().getCurrentUser(), false)).setup().get();
        SignedInSdk.idle(500);
        return profile;
    }
}
