package com.belrazo.mepsdk.profile;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.ScreenViews;
import com.belrazo.mepsdk.SignedInSdk;
import com.belrazo.mepsdk.profile.password.PasswordJobTest;
import com.belrazo.mepsdk.profile.password.VerificationCodeFragment;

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

/** Editing one's name and e-mail: my profile, its edit buttons, the new values saved to the core and shown. */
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

    /** My profile's details name the rows a user taps: the welcome message and the "nothing" notification choice. */
    @Test
    public void detailRowsShowTheirTitles() throws Exception {
        Activity profile = openMyProfile();
        List<String> shown = ScreenViews.texts(profile);
        assertTrue(shown.toString(), shown.containsAll(List.of(profile.getString(R.string.Welcome_Message),
                profile.getString(R.string.Nothing))));
        int[][] hidden = {{R.id.int_profile_change_password, R.string.Change_Password},   // not shown on this screen
                {R.id.int_profile_send_email_updates, R.string.Email_Updates}};
        for (int[] row : hidden) {
            TextView title = profile.findViewById(row[0]).findViewById(R.id.mxprofile_detail_item_title);
            assertEquals(profile.getString(row[1]), title.getText().toString());
        }
    }

    /** Edit my e-mail: the code mailed to the new address saves it, twice; a wrong code is refused. */
    @Test
    public void editMyEmailWithTheMailedCode() throws Exception {
        Activity profile = openMyProfile();
        PasswordJobTest.typeCode(requestEmailCode(profile, "ada.l@example.com"), CoreStandIn.sentCode("ada.l@example.com"));
        SignedInSdk.idle(2000);   // the confirmation shows for 1.5 s
        assertEquals("ada.l@example.com", MyProfileInteractorImpl.getInstance().getCurrentUser().getEmail());
        assertTrue(ScreenViews.texts(profile).contains("ada.l@example.com"));

        PasswordJobTest.typeCode(requestEmailCode(profile, "ada@lovelace.example"), CoreStandIn.sentCode("ada@lovelace.example"));
        SignedInSdk.idle(2000);
        assertEquals("ada@lovelace.example", MyProfileInteractorImpl.getInstance().getCurrentUser().getEmail());

        Fragment codeScreen = requestEmailCode(profile, "a.lovelace@example.com");
        PasswordJobTest.typeCode(codeScreen, CoreStandIn.sentCode("a.lovelace@example.com").equals("1111") ? "2222" : "1111");
        assertTrue(ScreenViews.texts(profile).contains(profile.getString(R.string.Incorrect_verification_code_Please_try_again)));
        assertEquals("ada@lovelace.example", MyProfileInteractorImpl.getInstance().getCurrentUser().getEmail());
    }

    /** The e-mail row's edit, the new address, Continue: the code screen. */
    private static Fragment requestEmailCode(Activity profile, String email) {
        profile.findViewById(R.id.iv_email_ed).performClick();
        SignedInSdk.idle(500);
        ((EditText) profile.findViewById(R.id.edit_profile_email)).setText(email);
        assertTrue(ScreenViews.texts(profile).contains(profile.getString(R.string.Continue)));
        profile.findViewById(R.id.btn_edit_email_continue).performClick();
        SignedInSdk.idle(500);
        return ((AppCompatActivity) profile).getSupportFragmentManager().findFragmentByTag(VerificationCodeFragment.TAG);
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
