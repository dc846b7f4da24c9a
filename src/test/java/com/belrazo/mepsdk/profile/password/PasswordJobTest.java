/*
 * Drives the profile's password flows end to end under Robolectric. Each test signs in and builds
 * a ChangePasswordActivity in setUp, then steps through the verify, change, forgot-password
 * (mailed or texted code) and mailed reset-link pages by typing into their views and clicking.
 * Helpers look up each page's fragment by tag, fill its fields and then idle SignedInSdk so queued
 * work and core replies settle before the next step. Outcomes are checked through the activity
 * finishing, the errors shown, and verifyPassword, which asks the core whether a password is now
 * accepted. tearDown ends the activity and resets CoreStandIn after every test.
 */
package com.belrazo.mepsdk.profile.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.ScreenViews;
import com.belrazo.mepsdk.SignedInSdk;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * Change and forgotten password, from the profile's ChangePasswordActivity: its screens, their
 * presenters and the core stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordJobTest {
    /**
     * The password the tests set; any test that sets it afterwards expects verifyPassword to
     * return "ok" for it.
     */
    private static final String NEW_PASSWORD = "new-secret-1";
    /**
     * Kept beside the activity so tests can recreate the screen and tearDown can run the remaining
     * lifecycle.
     */
    private ActivityController<ChangePasswordActivity> controller;
    /**
     * Reassigned after every controller.recreate(), because the helpers read views and fragments
     * from this field and the old instance no longer holds the live screen.
     */
    private ChangePasswordActivity activity;

    @Before
    public void setUp() {
        // Sign-in has to succeed before the activity is built, so every test starts from a
        // signed-in session.
        assertEquals("linked", SignedInSdk.signIn());
        controller = Robolectric.buildActivity(ChangePasswordActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // Runs the activity through pause, stop and destroy before CoreStandIn is reset for the
        // next test.
        controller.pause().stop().destroy();
        CoreStandIn.reset();
    }

    @Test
    public void changePassword() {
        // The change page, tagged ChangePasswordFragment, is looked up only after this step, since
        // it appears once the current password is accepted.
        verifyCurrentPassword(SignedInSdk.PASSWORD);
        Fragment change = activity.getSupportFragmentManager().findFragmentByTag("ChangePasswordFragment");
        typeNewPassword(change, NEW_PASSWORD, R.id.changePasswordButton);

        // A successful change finishes the activity, and the old password then gets error 400,
        // which shows the core holds the new one rather than just the screen.
        assertTrue(activity.isFinishing());
        assertEquals("ok", verifyPassword(NEW_PASSWORD));
        assertEquals("error 400", verifyPassword(SignedInSdk.PASSWORD));
    }

    @Test
    public void wrongCurrentOrTooShortNewPasswordChangesNothing() {
        // A wrong current password keeps the user on the verify step, with an error under its
        // field and no change page added.
        verifyCurrentPassword("not-it");
        TextInputLayout layout = activity.findViewById(R.id.verifyPasswordTextLayout);
        assertTrue(String.valueOf(layout.getError()).contains(activity.getString(R.string.Password_is_incorrect)));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ChangePasswordFragment"));

        // The right password still passes after the failed try, so a wrong attempt does not block
        // later verification.
        verifyCurrentPassword(SignedInSdk.PASSWORD);
        Fragment change = activity.getSupportFragmentManager().findFragmentByTag("ChangePasswordFragment");
        typeNewPassword(change, "short", R.id.changePasswordButton);   // the org's rule: 8 characters at least
        assertFalse(activity.isFinishing());
        // The short password was refused, so the original one still verifies.
        assertEquals("ok", verifyPassword(SignedInSdk.PASSWORD));
    }

    @Test
    public void forgotPasswordResetWithTheMailedCode() {
        requestCode();
        // The code is read from what CoreStandIn recorded as sent to the address, so the test
        // types exactly what the user would get.
        String code = CoreStandIn.sentCode(SignedInSdk.EMAIL);
        Fragment codeScreen = activity.getSupportFragmentManager().findFragmentByTag(VerificationCodeFragment.TAG);
        typeCode(codeScreen, code);
        SignedInSdk.idle(2000);   // the confirmation shows for 1.5 s

        Fragment setNew = activity.getSupportFragmentManager().findFragmentByTag("SetNPFragment");
        // An opaque background means the set-new page hides the forgot page under it instead of
        // letting it show through.
        assertEquals(PixelFormat.OPAQUE, setNew.getView().getBackground().getOpacity());   // drawn alone over the forgot page
        typeNewPassword(setNew, NEW_PASSWORD, R.id.btn_set_new_password_change);
        assertTrue(activity.isFinishing());
        assertEquals("ok", verifyPassword(NEW_PASSWORD));
    }

    /** The screen recreated (e.g. turned) on the forgotten password's new-password step: the new password set there closes it. */
    @Test
    public void forgotPasswordResetAfterTheScreenIsRecreated() {
        requestCode();
        typeCode(activity.getSupportFragmentManager().findFragmentByTag(VerificationCodeFragment.TAG), CoreStandIn.sentCode(SignedInSdk.EMAIL));
        SignedInSdk.idle(2000);   // the confirmation shows for 1.5 s
        // The screen is recreated only once the set-new page is showing, so the rest of the test
        // proves that step survives the rebuild.
        controller.recreate();
        activity = controller.get();

        typeNewPassword(activity.getSupportFragmentManager().findFragmentByTag("SetNPFragment"), NEW_PASSWORD, R.id.btn_set_new_password_change);
        assertTrue(activity.isFinishing());
        assertEquals("ok", verifyPassword(NEW_PASSWORD));
    }

    /** Forgot password by phone: the code texted to my number resets it. */
    @Test
    public void forgotPasswordResetByTheTextedCode() {
        requestTextedCode();
        typeCode(activity.getSupportFragmentManager().findFragmentByTag(VerificationCodeFragment.TAG), CoreStandIn.sentCode("+14155550123"));
        SignedInSdk.idle(2000);   // the confirmation shows for 1.5 s

        typeNewPassword(activity.getSupportFragmentManager().findFragmentByTag("SetNPFragment"), NEW_PASSWORD, R.id.btn_set_new_password_change);
        assertTrue(activity.isFinishing());
        assertEquals("ok", verifyPassword(NEW_PASSWORD));
    }

    /** A new texted code asked for by its link, then the screen recreated (e.g. turned) before it is sent: it is sent, and the page stays. */
    @Test
    public void newTextedCodeAskedForAsTheScreenIsRecreated() {
        requestTextedCode();
        // Idling past the 60 s wait turns the send link into the new-code label, which the test
        // checks before clicking it.
        SignedInSdk.idle(60500);   // a new code may be asked for after 60 s
        String first = CoreStandIn.sentCode("+14155550123");
        TextView send = activity.getSupportFragmentManager().findFragmentByTag(VerificationCodeFragment.TAG).getView()
                .findViewById(R.id.tv_verify_verification_code_send);
        assertEquals(activity.getString(R.string.Send_New_Verification_Code), send.getText().toString());
        send.performClick();
        // Recreating straight after the click, with no idle between, rebuilds the activity while
        // the new-code request is still pending.
        controller.recreate();
        activity = controller.get();
        SignedInSdk.idle(2000);

        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(VerificationCodeFragment.TAG).isVisible());
        // A different recorded code shows the second send reached the core despite the rebuild.
        assertFalse(first.equals(CoreStandIn.sentCode("+14155550123")));
    }

    @Test
    public void wrongCodeIsShown() {
        requestCode();
        // Picks a code that cannot match: if the sent code is 1111 it types 2222, otherwise 1111.
        String wrong = CoreStandIn.sentCode(SignedInSdk.EMAIL).equals("1111") ? "2222" : "1111";
        Fragment codeScreen = activity.getSupportFragmentManager().findFragmentByTag(VerificationCodeFragment.TAG);
        typeCode(codeScreen, wrong);

        TextView error = codeScreen.getView().findViewById(R.id.tv_verify_verification_code_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(activity.getString(R.string.Incorrect_verification_code_Please_try_again), error.getText().toString());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("SetNPFragment"));
    }

    /** The screen recreated (e.g. turned) on the new-password step, then back to the verify step: it verifies again. */
    @Test
    public void verifyAgainAfterTheScreenIsRecreated() {
        verifyCurrentPassword(SignedInSdk.PASSWORD);
        // Recreated while on the change page; back then returns to the verify step, which must
        // still lead on to the change page.
        controller.recreate();
        activity = controller.get();
        activity.onBackPressed();
        SignedInSdk.idle(300);

        verifyCurrentPassword(SignedInSdk.PASSWORD);
        typeNewPassword(activity.getSupportFragmentManager().findFragmentByTag("ChangePasswordFragment"), NEW_PASSWORD, R.id.changePasswordButton);
        assertEquals("ok", verifyPassword(NEW_PASSWORD));
    }

    @Test
    public void resetPasswordByTheMailedLinkOnce() throws Exception {
        // Two tokens are mailed for the same address; using the first does not void the second,
        // but using the first again does fail.
        String first = CoreStandIn.mailResetToken(SignedInSdk.EMAIL);
        String second = CoreStandIn.mailResetToken(SignedInSdk.EMAIL);
        assertTrue(openResetLink(first, NEW_PASSWORD).isFinishing());
        assertEquals("ok", verifyPassword(NEW_PASSWORD));
        assertTrue(openResetLink(second, "newer-secret-2").isFinishing());
        assertEquals("ok", verifyPassword("newer-secret-2"));

        // Reusing a spent token still finishes the screen, but it then opens the invalid-link page
        // in its place.
        Activity used = openResetLink(first, "third-secret-3");   // used already: the invalid-link page
        assertTrue(used.isFinishing());
        AppCompatActivity invalid = (AppCompatActivity) SignedInSdk.startNext(used);
        // That page is the first fragment of the next activity and shows only its heading and the
        // support text.
        assertTrue(invalid.getSupportFragmentManager().getFragments().get(0) instanceof InvalidResetPasswordLinkFragment);
        assertEquals(List.of(invalid.getString(R.string.Invalid_Link), invalid.getString(R.string.Contact_Support)),
                ScreenViews.texts(invalid));
        // The failed reuse left the second password in place.
        assertEquals("ok", verifyPassword("newer-secret-2"));
    }

    /** The reset link of the mail opened, then a new password set on its screen. */
    private Activity openResetLink(String token, String password) throws Exception {
        // Opens the set-new screen as the mailed link would, with a host and the token.
        SetNewPasswordActivity.actionStart(activity, "core-stand-in.local", token);
        AppCompatActivity screen = (AppCompatActivity) SignedInSdk.startNext(activity);
        // The Change label confirms the screen opened from the link and not another page.
        assertTrue(ScreenViews.texts(screen).contains(screen.getString(R.string.Change)));
        typeNewPassword(screen.getSupportFragmentManager().findFragmentByTag("SetNPFragment"), password,
                R.id.btn_set_new_password_change);
        return screen;
    }

    private void verifyCurrentPassword(String password) {
        ((EditText) activity.findViewById(R.id.verifyPasswordEditText)).setText(password);
        ScreenViews.click(activity, activity.getString(R.string.Next));
        SignedInSdk.idle(500);
    }

    /** Forgot password on the verify step, then Continue with the user's e-mail address. */
    private void requestCode() {
        View forgot = openForgotPassword();
        TextView email = forgot.findViewById(R.id.tv_forgot_password_email);
        // The forgot page fills in the signed-in user's address, which Continue then uses.
        assertEquals(SignedInSdk.EMAIL, email.getText().toString());
        forgot.findViewById(R.id.btn_forgot_password_continue).performClick();
        SignedInSdk.idle(500);
    }

    /** Forgot password by phone (the org lets users sign up by phone), then Continue with my number. */
    private void requestTextedCode() {
        // The phone number and the org's phone sign-up cap are set first, and the idle lets them
        // arrive before the forgot page is built.
        CoreStandIn.setUserValue("phone_number", "+14155550123");
        CoreStandIn.setOrgValue("group_caps", "{\"enable_phone_number_sign_up\":true}");
        SignedInSdk.idle(300);
        View forgot = openForgotPassword();
        ((RadioButton) forgot.findViewById(R.id.radio_btn_forgot_password_phone_num)).setChecked(true);
        forgot.findViewById(R.id.btn_forgot_password_continue).performClick();
        SignedInSdk.idle(500);
    }

    /** The Forgot password link tapped: its page, drawn alone over the verify step (opaque, taking the taps). */
    private View openForgotPassword() {
        ScreenViews.click(activity, activity.getString(R.string.Forgot_password));
        SignedInSdk.idle(500);
        View forgot = activity.getSupportFragmentManager().findFragmentByTag(ForgotPasswordFragment.TAG).getView();
        // Opaque and clickable, so the forgot page covers the verify step and taps cannot reach
        // the views under it.
        assertEquals(PixelFormat.OPAQUE, forgot.getBackground().getOpacity());
        assertTrue(forgot.isClickable());
        return forgot;
    }

    public static void typeCode(Fragment codeScreen, String code) {
        ViewGroup boxes = codeScreen.getView().findViewById(R.id.verify_code_view);
        // Each character goes into its own box: with "1111", children 0 to 3 each get "1"; the
        // idle afterwards lets the filled code be checked.
        for (int i = 0; i < code.length(); i++) {
            ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        }
        SignedInSdk.idle(500);
    }

    private static void typeNewPassword(Fragment screen, String password, int button) {
        // Typed only after the idle, so the new password is checked against the org's rule rather
        // than before it is known.
        SignedInSdk.idle(500);   // the org's password rule arrives
        View view = screen.getView();
        ((EditText) view.findViewById(R.id.password_view).findViewById(R.id.et_password)).setText(password);
        view.findViewById(button).performClick();
        // Lets the submit reach the core and the screen react, such as finishing, before the
        // caller asserts.
        SignedInSdk.idle(500);
    }

    /** Checks a password with the core through the SDK's own profile interactor: "ok" or "error CODE". */
    private static String verifyPassword(String password) {
        // A one-element array because the anonymous callback cannot assign a local; it stays null
        // if neither callback runs within the 300 ms idle.
        final String[] result = {null};
        MyProfileInteractorImpl.getInstance().verifyPassword(password, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void v) {
                result[0] = "ok";
            }

            @Override
            public void onError(int code, String message) {
                result[0] = "error " + code;
            }
        });
        SignedInSdk.idle(300);
        return result[0];
    }

}
