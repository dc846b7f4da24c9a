/*
 * Robolectric tests that drive the device's account list and its AccountViewModel against
 * CoreStandIn servers: adding accounts by e-mail, phone or token, switching, logging out, removing
 * and ringing for an account that is not in use. setUp signs in, registers a user on SECOND,
 * builds AccountActivity and fetches the view model for that activity, so each test can act either
 * through the screen or through the view model directly. Each asynchronous step is followed by
 * SignedInSdk.idle before its outcome is asserted. The list is read again after a
 * pause/stop/start/resume cycle. tearDown destroys the activity before CoreStandIn.reset, so no
 * test sees the accounts or servers another test left behind.
 */
package com.belrazo.mepsdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProviders;

import com.belrazo.binder.model.entity.Account;
import com.belrazo.binder.model.entity.MeetBinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.JobFixture;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.ring.RingManager;
import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.ScreenViews;
import com.belrazo.mepsdk.SignedInSdk;
import com.belrazo.mepsdk.data.DataState;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Accounts: the profile's AccountActivity lists the device's accounts; an account on another
 * server is added (through AccountViewModel, as the list's add-account page does) and
 * switched to, which restarts the SDK on that server signed in as that account's user; one logged out stays
 * listed until it is removed.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {
    private static final String SECOND = "second.core-stand-in.local";
    private static final String SECOND_EMAIL = "ada@second.example.com";
    private static final String THIRD = "third.core-stand-in.local";
    private static final String THIRD_EMAIL = "ada@third.example.com";
    /**
     * Built in setUp and taken down in tearDown, so each test gets a fresh AccountActivity.
     */
    private ActivityController<AccountActivity> controller;
    /**
     * Fetched through ViewModelProviders for the activity, so it is the same instance any other
     * lookup on that activity returns; its add and switch states are what the tests assert on.
     */
    private AccountViewModel viewModel;

    @Before
    public void setUp() {
        // Every test needs a signed-in session, because the list starts with that account.
        assertEquals("linked", SignedInSdk.signIn());
        // Only SECOND is registered here, so every test can add it; THIRD is registered by the
        // tests that use it.
        CoreStandIn.addServerUser(SECOND, SECOND_EMAIL, "second-secret");
        controller = Robolectric.buildActivity(AccountActivity.class).setup();
        // Looked up after setup(), once the activity exists to own the view model.
        viewModel = ViewModelProviders.of(controller.get()).get(AccountViewModel.class);
        SignedInSdk.idle(500);
    }

    @After
    public void tearDown() {
        // The activity is stopped and destroyed before the servers are reset, so it is not left
        // running on cleared state.
        controller.pause().stop().destroy();
        CoreStandIn.reset();
    }

    @Test
    public void addAnAccountOnAnotherServerAndSwitchToIt() {
        // Before anything is added, only the signed-in account's e-mail is expected on screen.
        assertTrue(ScreenViews.texts(controller.get()).contains(SignedInSdk.EMAIL));

        // The eight-argument form, with every option false or null; the other tests add SECOND the
        // same way.
        viewModel.addAccount(SECOND, SECOND_EMAIL, "second-secret", false, null, false, null, null);
        SignedInSdk.idle(500);
        // The add state must be COMPLETED before the list can be expected to show the new account.
        assertEquals(DataState.State.COMPLETED, viewModel.getAddAccountState().getValue().getState());
        controller.pause().stop().start().resume();   // back from the add-account screen
        SignedInSdk.idle(500);
        List<String> texts = ScreenViews.texts(controller.get());
        assertTrue(texts.toString(), texts.contains(SECOND_EMAIL));

        // Tapping a row of another account starts the switch.
        ScreenViews.click(controller.get(), SECOND_EMAIL);
        // A longer wait than elsewhere, since the switch restarts the SDK on the other server.
        SignedInSdk.idle(2000);
        assertEquals(DataState.State.COMPLETED, viewModel.getSwitchAccountState().getValue().getState());
        // The switch is checked on both sides: the client's base domain moved to SECOND, and the
        // current user is SECOND's user.
        assertEquals(SECOND, ChatClientDelegateImpl.getInstance().getBaseDomain());
        assertEquals(SECOND_EMAIL, MyProfileInteractorImpl.getInstance().getCurrentUser().getEmail());
    }

    /** The list's Add account button opens the SDK's add-account page, which goes back to the list once added. */
    @Test
    public void addAccountsWithTheListsButton() throws Exception {
        CoreStandIn.addServerUser(THIRD, THIRD_EMAIL, "third-secret");
        // A wrong password first: addByButton returns the page even when the add is refused.
        Activity add = addByButton(SECOND, SECOND_EMAIL, "guess");
        assertEquals(View.VISIBLE, add.findViewById(R.id.tv_error).getVisibility());   // refused: stays open
        assertFalse(add.isFinishing());
        // A correct password closes the page, and a second account on THIRD can then be added the
        // same way.
        assertTrue(addByButton(SECOND, SECOND_EMAIL, "second-secret").isFinishing());
        assertTrue(addByButton(THIRD, THIRD_EMAIL, "third-secret").isFinishing());

        controller.pause().stop().start().resume();
        SignedInSdk.idle(500);
        List<String> texts = ScreenViews.texts(controller.get());
        assertTrue(texts.toString(), texts.containsAll(List.of(SECOND_EMAIL, THIRD_EMAIL)));
    }

    /** Accounts on other servers added by phone number (the list's add page) and by access token; a wrong password by phone is refused. */
    @Test
    public void addAccountsByPhoneAndByToken() throws Exception {
        // THIRD's user gets a phone number, which addByButton then types into the e-mail field.
        CoreStandIn.addServerUser(THIRD, THIRD_EMAIL, "third-secret", "+14155550177", "");
        assertEquals(View.VISIBLE, addByButton(THIRD, "+14155550177", "guess").findViewById(R.id.tv_error).getVisibility());
        assertTrue(addByButton(THIRD, "+14155550177", "third-secret").isFinishing());
        // The stored account keeps the phone number it was added with.
        assertEquals("+14155550177", AccountManager.getInstance().queryAccount(THIRD).getPhoneNumber());

        // SECOND is registered again with an access token.
        CoreStandIn.addServerUser(SECOND, SECOND_EMAIL, "second-secret", "", "second-token");
        // The three-argument addAccount takes the token in place of the password.
        viewModel.addAccount(SECOND, SECOND_EMAIL, "second-token");
        SignedInSdk.idle(500);
        assertEquals(DataState.State.COMPLETED, viewModel.getAddAccountState().getValue().getState());
        controller.pause().stop().start().resume();
        SignedInSdk.idle(500);
        assertTrue(ScreenViews.texts(controller.get()).containsAll(List.of(SECOND_EMAIL, THIRD_EMAIL)));
    }

    /** A meet of the account not in use rings on the multi-account ringer; declined, that account dismissed it. */
    @Test
    public void anotherAccountsMeetRings() throws Exception {
        String meetKey = CoreStandIn.startMeetOf("bob@example.com", "Review");   // invites the signed-in user
        JobFixture.Result<UserBinder> meet = new JobFixture.Result<>();
        // The meet is fetched while the first account is still in use, so its binder id can be
        // used after the switch.
        LiveMeetManager.getInst().retrieveMeetBinder(meetKey, true, meet);
        SignedInSdk.idle(300);
        // The first account's user id is read before the switch, because afterwards the current
        // user is SECOND's.
        String first = MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId();
        viewModel.addAccount(SECOND, SECOND_EMAIL, "second-secret", false, null, false, null, null);
        SignedInSdk.idle(500);
        // From here on SECOND is the account in use, so the meet rings for an account that is not.
        viewModel.switchAccount(AccountManager.getInstance().queryAccount(SECOND), true);
        SignedInSdk.idle(2000);

        // The ring is started for the first account's user id; that is why the multi-account
        // ringer opens instead of the plain one.
        RingManager.getInstance().startRing(new MeetBinderObject(meet.value.getBinderId()), first, false, false);
        Activity ring = SignedInSdk.startNextFromApp();
        assertTrue(ring instanceof MultiMeetRingActivity);
        assertTrue(ScreenViews.texts(ring).toString(), ScreenViews.texts(ring).containsAll(List.of("Review",
                ring.getString(R.string.Accept))));

        // Declining here should dismiss the meet for the first account, not for the one in use.
        ring.findViewById(R.id.btn_decline).performClick();   // dismissed for that account
        SignedInSdk.idle(1000);
        assertTrue(ring.isFinishing());
        JobFixture.Result<MeetBinderObject> status = new JobFixture.Result<>();
        // The status is read for the first account's user id, which is the one that declined.
        LiveMeetManager.getInst().retrieveMeetBinder(first, meetKey, status);
        SignedInSdk.idle(300);
        assertEquals(30, status.value.getAOSMStatus());
    }

    /** The list's Add account button, then the domain, e-mail and password on the page it opens, then Add. */
    private Activity addByButton(String domain, String email, String password) throws Exception {
        ScreenViews.click(controller.get(), controller.get().getString(R.string.Add_Account));
        // The page is whatever activity the list started next.
        Activity add = SignedInSdk.startNext(controller.get());
        ((EditText) add.findViewById(R.id.et_domain)).setText(domain);
        ((EditText) add.findViewById(R.id.et_email)).setText(email);
        ((EditText) add.findViewById(R.id.et_password)).setText(password);
        add.findViewById(R.id.btn_add).performClick();
        SignedInSdk.idle(500);
        return add;
    }

    @Test
    public void logOutAnotherAccountThenRemoveIt() {
        // SECOND is added, then logged out through AccountManager rather than through the screen.
        viewModel.addAccount(SECOND, SECOND_EMAIL, "second-secret", false, null, false, null, null);
        SignedInSdk.idle(500);
        Account second = AccountManager.getInstance().queryAccount(SECOND);
        JobFixture.Result<Void> loggedOut = new JobFixture.Result<>();
        AccountManager.getInstance().logoutAccountWithNotificationEnabled(second, loggedOut);
        SignedInSdk.idle(300);
        // An error code of 0 is taken as success.
        assertEquals(0, loggedOut.errorCode);
        // The Account object read before the logout is the same one the manager updates.
        assertEquals(Account.State.LOGGED_OUT, second.getState());
        controller.pause().stop().start().resume();
        SignedInSdk.idle(500);
        assertTrue(ScreenViews.texts(controller.get()).contains(SECOND_EMAIL));   // still listed

        // With SECOND logged out, tapping its row opens a dialog instead of switching.
        ScreenViews.click(controller.get(), SECOND_EMAIL);   // logged out: its dialog, whose Dismiss removes it
        SignedInSdk.idle(300);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ScreenViews.find(dialog, controller.get().getString(R.string.Dismiss)).performClick();
        SignedInSdk.idle(500);
        // Only the signed-in account is left.
        assertEquals(1, AccountManager.getInstance().retrieveAccountList().size());
        assertFalse(ScreenViews.texts(controller.get()).contains(SECOND_EMAIL));

        JobFixture.Result<Void> again = new JobFixture.Result<>();   // no longer on the device
        AccountManager.getInstance().deleteAccount(second, again);
        SignedInSdk.idle(300);
        assertEquals(404, again.errorCode);
    }

    /** A long press on another account's row offers Log Out; confirmed, the account leaves the list. */
    @Test
    public void logOutAnotherAccountFromItsRowsMenu() {
        viewModel.addAccount(SECOND, SECOND_EMAIL, "second-secret", false, null, false, null, null);
        SignedInSdk.idle(500);
        controller.pause().stop().start().resume();
        SignedInSdk.idle(500);
        View row = ScreenViews.find(controller.get().getWindow().getDecorView(), SECOND_EMAIL);
        // Climbs from the matched text view up through its parents until it reaches the view that
        // takes long presses, which is the row.
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        // Opens the row's menu and picks Log Out; a confirmation dialog follows.
        ScreenViews.menu(row, controller.get().getString(R.string.Log_Out));
        SignedInSdk.idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedInSdk.idle(500);
        assertFalse(ScreenViews.texts(controller.get()).contains(SECOND_EMAIL));
        // Logging out from the menu removes the account, unlike
        // logoutAccountWithNotificationEnabled, which keeps it listed.
        assertEquals(1, AccountManager.getInstance().retrieveAccountList().size());
    }

    @Test
    public void refusedAccountChanges() {
        // SECOND with a wrong password: the add fails with 401.
        viewModel.addAccount(SECOND, SECOND_EMAIL, "guess", false, null, false, null, null);
        SignedInSdk.idle(500);
        assertEquals(DataState.State.FAILED, viewModel.getAddAccountState().getValue().getState());
        assertEquals(401, viewModel.getAddAccountState().getValue().getErrorCode());

        // The signed-in server has its account already: refused before anything is sent.
        viewModel.addAccount("core-stand-in.local", SignedInSdk.EMAIL, SignedInSdk.PASSWORD, false, null, false, null, null);
        SignedInSdk.idle(500);
        // ERROR_CODE_LOGGED_IN is reported without touching the list, which still holds one
        // account.
        assertEquals(AccountViewModel.ERROR_CODE_LOGGED_IN, viewModel.getAddAccountState().getValue().getErrorCode());
        assertEquals(1, AccountManager.getInstance().retrieveAccountList().size());

        // With only one account listed, index 0 is the one in use.
        viewModel.switchAccount(AccountManager.getInstance().retrieveAccountList().get(0), true);
        SignedInSdk.idle(300);
        assertEquals(DataState.State.FAILED, viewModel.getSwitchAccountState().getValue().getState());
        assertEquals(500, viewModel.getSwitchAccountState().getValue().getErrorCode());   // not to oneself
    }
}
