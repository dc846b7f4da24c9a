/*
 * Tests presence editing under Robolectric through my profile's screens, the backup user picker
 * and OutOfOfficePresenter driven directly. Each test signs in, taps or calls into the code, then
 * idles SignedInSdk so core replies arrive. Results are checked twice: on the local Me record from
 * the profile interactor, and on the status the core's presence manager answers to a query, which
 * is what other users see. tearDown resets CoreStandIn, so statuses, teams and out-of-office
 * settings do not carry into the next test.
 */
package com.belrazo.mepsdk.profile.presence;

import android.app.Activity;
import android.widget.CompoundButton;

import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.core.MEPCoreManager;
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
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Presence: from my profile, a status picked in the status editor, then out of office turned on. */
@RunWith(RobolectricTestRunner.class)
public class PresenceJobTest {

    @After
    public void tearDown() {
        CoreStandIn.reset();
    }

    @Test
    public void setStatusThenOutOfOffice() throws Exception {
        Activity profile = openMyProfile();
        profile.findViewById(R.id.int_profile_availability_status_group).performClick();
        // The tap on the status group starts the status editor, which startNext returns.
        Activity statuses = SignedInSdk.startNext(profile);
        ScreenViews.click(statuses, "Busy");
        SignedInSdk.idle(1000);
        // 200 is both on the local Me and in the core's answer, so the pick was saved and not only
        // shown.
        assertEquals(200, me().getPresenceStatus());
        assertEquals(200, presenceOf(me()));
        assertTrue("my profile shows the new status", ScreenViews.texts(profile).contains("Busy"));
        statuses.finish();

        profile.findViewById(R.id.int_profile_availability_ooo_group).performClick();
        Activity ooo = SignedInSdk.startNext(profile);
        ((CompoundButton) ooo.findViewById(R.id.edit_ooo_status_switch)).setChecked(true);
        ooo.findViewById(R.id.btn_right_custom).performClick();
        SignedInSdk.idle(1000);
        assertTrue("the editor closes once saved", ooo.isFinishing());
        // Out of office moves both records from Busy's 200 to 400.
        assertEquals(400, me().getPresenceStatus());
        assertEquals(400, presenceOf(me()));
        List<String> shown = ScreenViews.texts(profile);
        assertTrue(shown.toString(), shown.contains("On") && !shown.contains("Busy"));
    }

    /** The backup user picker recreated (e.g. turned): tapping a colleague still picks them. */
    @Test
    public void backupUserPickedAfterThePickerIsRecreated() {
        assertEquals("linked", SignedInSdk.signIn());
        // The team gives the picker a colleague to list.
        CoreStandIn.addTeam("Sales", "bob@example.com");
        ActivityController<AddBackupUserActivity> picker = Robolectric.buildActivity(AddBackupUserActivity.class).setup();
        // Recreated before the team loads, so the list must be filled into the new instance, which
        // picker.get() returns from here on.
        picker.recreate();
        SignedInSdk.idle(1000);

        ScreenViews.click(picker.get(), "bob");
        assertTrue(picker.get().isFinishing());
        // A pick finishes the picker with RESULT_OK for its caller.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(picker.get()).getResultCode());
    }

    /** A failed out-of-office request keeps the editor open with an error. */
    @Test
    public void failedOutOfOfficeShowsAnError() {
        assertEquals("linked", SignedInSdk.signIn());
        final List<String> shown = new ArrayList<>();
        // The presenter gets Me and a View that records only errors and close, so shown lists
        // exactly what the presenter reported.
        OutOfOfficePresenter presenter = new OutOfOfficePresenter(me());
        presenter.onViewCreate(new EditOOOContract.View() {
            @Override
            public void updateMessages() {
            }

            @Override
            public void updateBackupUserInfoView(UserObject userObject) {
            }

            @Override
            public void showErrorDialog(int errCode) {
                shown.add("error " + errCode);
            }

            @Override
            public void close() {
                shown.add("closed");
            }

            @Override
            public void showPresenceInfo(PresenceInteractor.PresenceData data) {
            }

            @Override
            public void hideProgress() {
            }

            @Override
            public void showProgress() {
            }

            @Override
            public void showError(String errorMessage) {
            }
        });
        long now = System.currentTimeMillis();
        // getMessages() must hold at least two entries for get(1).
        presenter.turnOnOOO(now + 86400000L, now, presenter.getMessages().get(1), null);   // ends before it starts
        SignedInSdk.idle(500);
        // The core answers 400 and the presenter reports it without closing, so "closed" never
        // appears.
        assertEquals(List.of("error 400"), shown);
        // The failed request leaves the local status as it was.
        assertFalse(me().getPresenceStatus() == 400);
    }

    private static Activity openMyProfile() {
        assertEquals("linked", SignedInSdk.signIn());
        // The profile is opened as my profile, with the start intent built from the current Me.
        Activity profile = Robolectric.buildActivity(com.belrazo.mepsdk.profile.ProfileDetailsActivity.class,
                com.belrazo.mepsdk.profile.ProfileDetailsActivity.getStartIntentFromMyProfile(
                        RuntimeEnvironment.getApplication(), me(), false)).setup().get();
        // The idle lets the profile load the presence it shows before taps and text checks.
        SignedInSdk.idle(500);
        return profile;
    }

    private static Me me() {
        // Read again on each call, so every assertion sees the record as it stands after the
        // latest idle.
        return MyProfileInteractorImpl.getInstance().getCurrentUser();
    }

    /** The user's presence as others see it: queried from the core. */
    private static int presenceOf(UserObject user) {
        // Stays -1 if the query fails, since onError writes nothing, or if no answer came within
        // the 300 ms idle.
        final int[] status = {-1};
        MEPCoreManager.getInstance().getPresenceManager().query(user, new Interactor.Callback<PresenceInteractor.PresenceData>() {
            @Override
            public void onCompleted(PresenceInteractor.PresenceData data) {
                status[0] = data.status;
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
        SignedInSdk.idle(300);
        return status[0];
    }
}
