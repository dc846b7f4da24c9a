package com.belrazo.mepsdk.contact;

import android.app.Activity;

import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.mepsdk.ApiOutcome;
import com.belrazo.mepsdk.ScreenViews;
import com.belrazo.mepsdk.SignedInSdk;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk2.chat.impl.ChatClientImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Contacts and teams: the contacts screen lists the org's people (from the core's member search) and its public
 * teams; a tap on a team opens its profile with its members.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobTest {

    @After
    public void tearDown() {
        CoreStandIn.reset();
    }

    @Test
    public void contactListAndTeam() throws Exception {
        assertEquals("linked", SignedInSdk.signIn());
        CoreStandIn.addTeam("Sales", "bob@example.com", "cy@example.com");

        Activity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        SignedInSdk.idle(1000);
        List<String> shown = ScreenViews.texts(contacts);
        assertTrue(shown.toString(), shown.containsAll(List.of("bob", "bob@example.com", "cy", "Sales", "2 Members")));
        assertFalse("the user is not among their own contacts", shown.contains(SignedInSdk.EMAIL));

        ScreenViews.click(contacts, "Sales");
        Activity team = SignedInSdk.startNext(contacts);
        SignedInSdk.idle(1000);
        shown = ScreenViews.texts(team);
        assertTrue(shown.toString(), shown.containsAll(List.of("Sales", "Members (2)", "bob", "cy")));
    }

    /** A host app finds contacts by unique id (ChatClient.getContactWithUniqueId): a related client, a colleague; an unknown id, no one. */
    @Test
    public void contactsFoundByUniqueId() {
        assertEquals("linked", SignedInSdk.signIn());
        CoreStandIn.addRelation("rita@example.com", "RM-1");
        String orgId = CoreStandIn.setUniqueId("bob@example.com", "EMP-1");

        assertEquals("rita", contactWithUniqueId("RM-1", orgId).getFirstName());
        assertEquals("bob", contactWithUniqueId("EMP-1", orgId).getFirstName());
        assertNull(contactWithUniqueId("EMP-9", orgId));
    }

    private static User contactWithUniqueId(String uniqueId, String orgId) {
        ApiOutcome<User> found = new ApiOutcome<>();
        ChatClientImpl.getInstance().getContactWithUniqueId(uniqueId, orgId, found);
        SignedInSdk.idle(500);
        assertEquals("done", found.result);
        return found.value;
    }
}
