package com.belrazo.mepsdk.profile;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.JobFixture;
import com.belrazo.binder.ui.pageview.annotation.signature.SignatureFragment;
import com.belrazo.binder.ui.pageview.sign.SignatureActivity;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.mepsdk.ApiOutcome;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.ScreenViews;
import com.belrazo.mepsdk.SignedInSdk;
import com.belrazo.mepsdk.profile.password.PasswordJobTest;
import com.belrazo.mepsdk.profile.password.VerificationCodeFragment;
import com.belrazo.mepsdk.widget.country.EditPhoneNumberView;
import com.belrazo.sdk.ChatClientInternal;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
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
        // The signed-in user's current name shows before any edit.
        assertTrue(ScreenViews.texts(profile).contains("ada"));
        // The edit button switches the same activity into its edit fields, so the views are read
        // from the same activity after saving.
        profile.findViewById(R.id.int_profile_edit).performClick();
        SignedInSdk.idle(500);
        ((EditText) profile.findViewById(R.id.edit_profile_first_name)).setText("Ada");
        ((EditText) profile.findViewById(R.id.edit_profile_last_name)).setText("Lovelace");
        // btn_right_custom is the save action of the edit mode.
        profile.findViewById(R.id.btn_right_custom).performClick();
        SignedInSdk.idle(1000);

        List<String> shown = ScreenViews.texts(profile);
        // Both the new full name and the save confirmation appear on the screen.
        assertTrue(shown.toString(), shown.containsAll(List.of("Ada Lovelace", "Edit saved")));
        // Reading the current user confirms the change was stored, not only drawn.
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
        // With nothing changed, save starts disabled.
        assertFalse(profile.findViewById(R.id.btn_right_custom).isEnabled());
        ((EditText) profile.findViewById(R.id.edit_profile_last_name)).setText("Lovelace");
        // No idle runs between setText and the check, so the button's state follows the text
        // change at once.
        assertTrue(profile.findViewById(R.id.btn_right_custom).isEnabled());
        ((EditText) profile.findViewById(R.id.edit_profile_first_name)).setText(" ");
        // A first name of only whitespace turns save off again, even though the last name still
        // differs.
        assertFalse(profile.findViewById(R.id.btn_right_custom).isEnabled());
    }

    /** My profile's details name the rows a user taps: the welcome message and the "nothing" notification choice. */
    @Test
    public void detailRowsShowTheirTitles() throws Exception {
        Activity profile = openMyProfile();
        List<String> shown = ScreenViews.texts(profile);
        assertTrue(shown.toString(), shown.containsAll(List.of(profile.getString(R.string.Welcome_Message),
                profile.getString(R.string.Nothing))));
        // Each pair is a row view id and the string its title should hold. These rows are not
        // shown on this screen, so their title views are read directly instead of through the
        // screen's texts.
        int[][] hidden = {{R.id.int_profile_change_password, R.string.Change_Password},   // not shown on this screen
                {R.id.int_profile_send_email_updates, R.string.Email_Updates}};
        for (int[] row : hidden) {
            // Every detail row reuses the same title id, so the title is looked up inside its own
            // row.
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

        // A second change, made from the already edited address, shows the flow works again.
        PasswordJobTest.typeCode(requestEmailCode(profile, "ada@lovelace.example"), CoreStandIn.sentCode("ada@lovelace.example"));
        SignedInSdk.idle(2000);
        assertEquals("ada@lovelace.example", MyProfileInteractorImpl.getInstance().getCurrentUser().getEmail());

        Fragment codeScreen = requestEmailCode(profile, "a.lovelace@example.com");
        // Types a code that cannot match: if the sent code is 1111 it types 2222, otherwise it
        // types 1111, which then differs from the sent one.
        PasswordJobTest.typeCode(codeScreen, CoreStandIn.sentCode("a.lovelace@example.com").equals("1111") ? "2222" : "1111");
        assertTrue(ScreenViews.texts(profile).contains(profile.getString(R.string.Incorrect_verification_code_Please_try_again)));
        // After the refusal the address stays the one saved last.
        assertEquals("ada@lovelace.example", MyProfileInteractorImpl.getInstance().getCurrentUser().getEmail());
    }

    /** Edit my phone number: the code texted to the new number saves it; a wrong code is refused. */
    @Test
    public void editMyPhoneWithTheTextedCode() throws Exception {
        Activity profile = openMyProfile();
        Fragment codeScreen = requestPhoneCode(profile, "+14155550123");
        PasswordJobTest.typeCode(codeScreen, CoreStandIn.sentCode("+14155550123").equals("1111") ? "2222" : "1111");
        assertTrue(ScreenViews.texts(profile).contains(profile.getString(R.string.Incorrect_verification_code_Please_try_again)));
        // After the refusal the stored number is still the empty value the user started with.
        assertEquals("", MyProfileInteractorImpl.getInstance().getCurrentUser().getPhoneNum());

        profile.onBackPressed();   // back to the number, Continue again
        SignedInSdk.idle(300);
        profile.findViewById(R.id.btn_edit_email_continue).performClick();
        SignedInSdk.idle(500);
        // A new code screen replaced the earlier one, so it is looked up again by its tag before
        // the sent code is typed.
        PasswordJobTest.typeCode(((AppCompatActivity) profile).getSupportFragmentManager().findFragmentByTag(VerificationCodeFragment.TAG),
                CoreStandIn.sentCode("+14155550123"));
        SignedInSdk.idle(2000);   // the confirmation shows for 1.5 s
        assertEquals("+14155550123", MyProfileInteractorImpl.getInstance().getCurrentUser().getPhoneNum());
        List<String> shown = ScreenViews.texts(profile);   // the editor closed
        // The number is stored in E.164 form but shown formatted; a missing Continue label shows
        // the editor has closed.
        assertTrue(shown.toString(), shown.contains("+1 415-555-0123") && !shown.contains(profile.getString(R.string.Continue)));
    }

    /** The phone row's edit, the new number, Continue: the code screen. */
    private static Fragment requestPhoneCode(Activity profile, String phone) {
        profile.findViewById(R.id.iv_phone_ed).performClick();
        SignedInSdk.idle(500);
        ((EditPhoneNumberView) profile.findViewById(R.id.edit_profile_phone_num)).setE164PhoneNumber(phone);
        profile.findViewById(R.id.btn_edit_email_continue).performClick();
        SignedInSdk.idle(500);
        // Looked up by tag; null if Continue did not open the code screen.
        return ((AppCompatActivity) profile).getSupportFragmentManager().findFragmentByTag(VerificationCodeFragment.TAG);
    }

    /** A new profile photo (MyProfile.updateMyAvatar) reads back as my avatar; none at all is refused. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // as the start runs: the picture is written and read natively
    public void newProfilePhotoReadsBack() {
        assertEquals("linked", SignedInSdk.signIn());
        Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);   // made into 100, 200 and 400 px squares
        // One flat colour lets a single decoded pixel be compared after lossy compression.
        photo.eraseColor(Color.rgb(0, 128, 255));
        ApiOutcome<Void> updated = new ApiOutcome<>();
        ChatClientInternal.getMyProfile().updateMyAvatar(photo, updated);
        SignedInSdk.idle(500);
        // The update reports success once the idle has let it finish.
        assertEquals("done", updated.result);

        ApiOutcome<String> avatar = new ApiOutcome<>();
        // fetchAvatar yields a file path, which is decoded straight from disk.
        ChatClientInternal.getMyProfile().fetchAvatar(avatar);
        SignedInSdk.idle(500);
        Bitmap shown = BitmapFactory.decodeFile(avatar.value);
        assertEquals(100, shown.getWidth());   // the 1x picture, as the user now has it
        int pixel = shown.getPixel(50, 50);   // a JPEG: near the colour given
        // Each channel may drift by up to 4 from the colour given: red below 4, green within 4 of
        // 128, blue above 251. The pixel's hex value is the failure message.
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) < 4 && Math.abs(Color.green(pixel) - 128) < 4 && Color.blue(pixel) > 251);

        ApiOutcome<Void> none = new ApiOutcome<>();
        ChatClientInternal.getMyProfile().updateMyAvatar(null, none);
        // A null photo is refused at once, since no idle runs before the check, and the outcome's
        // text starts with "error 7 ".
        assertTrue(none.result, none.result.startsWith("error 7 "));
    }

    /** My initials drawn and saved on the pad, then cleared; my signature saved, then deleted (once). */
    @Test
    public void initialsSavedThenClearedAndSignatureDeleted() throws Exception {
        assertEquals("linked", SignedInSdk.signIn());
        Me me = MyProfileInteractorImpl.getInstance().getCurrentUser();
        // Draws and saves initials (initials true, draw true).
        sign(true, true);
        assertTrue(me.hasInitials());
        // getInitials gives a path, and the saved initials exist as a file there.
        assertTrue(new File(me.getInitials()).isFile());
        // Clear then Save removes the stored initials.
        sign(true, false);
        assertFalse(me.hasInitials());

        sign(false, true);
        assertTrue(me.hasSignature());
        sign(false, false);
        assertFalse(me.hasSignature());
        JobFixture.Result<Void> again = new JobFixture.Result<>();
        // A second delete, made after the signature is already gone.
        MyProfileInteractorImpl.getInstance().deleteSignature(again);
        SignedInSdk.idle(300);
        // The repeated delete reports error code 404 instead of completing, so the signature is
        // deleted only once.
        assertEquals(404, again.errorCode);
    }

    /** The pad for my initials or signature, as the pager's edit opens it: a stroke drawn, or Clear, then Save. */
    private static void sign(boolean initials, boolean draw) throws Exception {
        Bundle args = new Bundle();
        // Chooses whether the pad edits initials (true) or the signature (false).
        args.putBoolean("KEY_IS_INITIAL_EDIT", initials);
        // SignatureActivity hosts the pad fragment; showAdaptiveUI queues it and startNextFromApp
        // builds it.
        UIDevice.showAdaptiveUI(RuntimeEnvironment.getApplication(), SignatureActivity.class, SignatureFragment.class.getName(), args);
        Activity pad = SignedInSdk.startNextFromApp();
        if (draw) {
            View view = pad.findViewById(R.id.signature_pad);
            // One stroke from (20,20) to (120,40): down, a move 20 ms later, and up at 40 ms, all
            // sharing down time t so the pad sees a single gesture.
            long t = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 120, 40, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 120, 40, 0));
        } else {
            // Clear empties the pad, so the Save that follows removes the stored picture.
            ScreenViews.click(pad, pad.getString(R.string.Clear));
        }
        ScreenViews.click(pad, pad.getString(R.string.Save));
        SignedInSdk.idle(500);
        // Save finishes the pad whether it stored or removed the picture.
        assertTrue(pad.isFinishing());
    }

    /** The e-mail row's edit, the new address, Continue: the code screen. */
    private static Fragment requestEmailCode(Activity profile, String email) {
        profile.findViewById(R.id.iv_email_ed).performClick();
        SignedInSdk.idle(500);
        ((EditText) profile.findViewById(R.id.edit_profile_email)).setText(email);
        // Continue appears only once the e-mail editor is open, so the click below reaches the
        // right button.
        assertTrue(ScreenViews.texts(profile).contains(profile.getString(R.string.Continue)));
        profile.findViewById(R.id.btn_edit_email_continue).performClick();
        SignedInSdk.idle(500);
        return ((AppCompatActivity) profile).getSupportFragmentManager().findFragmentByTag(VerificationCodeFragment.TAG);
    }

    static Activity openMyProfile() {
        assertEquals("linked", SignedInSdk.signIn());
        // The screen is built from the start intent for the current user's own profile, then run
        // through setup.
        Activity profile = Robolectric.buildActivity(ProfileDetailsActivity.class,
                ProfileDetailsActivity.getStartIntentFromMyProfile(RuntimeEnvironment.getApplication(),
                        MyProfileInteractorImpl.getInstance().getCurrentUser(), false)).setup().get();
        // 500 ms lets the profile fill its rows before a test reads them.
        SignedInSdk.idle(500);
        return profile;
    }
}
