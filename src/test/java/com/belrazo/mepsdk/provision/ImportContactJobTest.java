/*
 * Tests the invite form's import from a device contact under Robolectric. The test grants
 * READ_CONTACTS and registers ContactsProviderStandIn under the contacts authority, so the contact
 * row it adds is what the SDK reads. pick taps the import entry, checks that a pick intent was
 * started for result and answers it with the given result code and row. A cancelled pick must
 * leave earlier imported fields in place. tearDown signs out through JobFixture.
 */
package com.belrazo.mepsdk.provision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import com.android.providers.contacts.ContactsProviderStandIn;
import com.belrazo.binder.ui.JobFixture;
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

import java.util.Arrays;
import java.util.List;

/**
 * Inviting a client (SendInvitationActivity, InputUserInfoFragment) with their details imported from a contact of
 * the device, picked in the system's contact picker.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportContactJobTest {

    @After
    public void tearDown() {
        JobFixture.signOut();
    }

    @Test
    public void importDeviceContact() throws Exception {
        assertEquals("linked", SignedInSdk.signIn());
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        Uri dora = ContactsProviderStandIn.addContact("Dora", "Diaz", "dora@example.com");
        Activity invite = Robolectric.buildActivity(SendInvitationActivity.class,
                SendInvitationActivity.getStartIntentForProfile(RuntimeEnvironment.getApplication())).setup().get();
        // The idle lets the invite form show before its import entry is tapped.
        SignedInSdk.idle(1000);
        List<String> imported = Arrays.asList("Dora", "Diaz", "dora@example.com");

        // A successful pick returns the contact's row, and the form fills in name and e-mail from
        // it.
        pick(invite, Activity.RESULT_OK, dora);
        assertTrue(ScreenViews.texts(invite).containsAll(imported));
        pick(invite, Activity.RESULT_CANCELED, null);   // the picker closed with no contact: the form stays
        assertTrue(ScreenViews.texts(invite).containsAll(imported));
    }

    /** Taps "Import from Contacts"; the device's picker answers with the contact's row. */
    private static void pick(Activity invite, int result, Uri row) {
        invite.findViewById(R.id.container_import).performClick();
        SignedInSdk.idle(300);
        // The tap must start an ACTION_PICK for result; getNextStartedActivityForResult also
        // consumes it, so each call sees only its own tap.
        Intent picker = Shadows.shadowOf(invite).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // The result goes back with the row as data, or with no data on cancel.
        Shadows.shadowOf(invite).receiveResult(picker, result, new Intent().setData(row));
        SignedInSdk.idle(300);
    }
}
