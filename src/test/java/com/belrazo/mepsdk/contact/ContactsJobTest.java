package com.belrazo.mepsdk.contact;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.interactor.BizGroupInteractorImpl;
import com.belrazo.binder.model.interactor.UserContactsInteractorImpl;
import com.belrazo.binder.ui.JobFixture;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.mepsdk.ApiOutcome;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.ScreenViews;
import com.belrazo.mepsdk.SignedInSdk;
import com.belrazo.mepsdk.profile.EditNameFragment;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.relation.model.MEPRelation;
import com.belrazo.sdk.relation.repo.MEPRelationRepo;
import com.belrazo.sdk2.chat.impl.ChatClientImpl;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

    /** The team's shared binders: a conversation with its member lists before the member's newer group (no conversation). */
    @Test
    public void teamSharesConversationsBeforeGroups() throws Exception {
        assertEquals("linked", SignedInSdk.signIn());
        CoreStandIn.addTeam("Sales", "bob@example.com");
        JobFixture.startConversation("bob@example.com");
        JobFixture.newGroup("Plans", "bob@example.com");

        Activity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        SignedInSdk.idle(1000);
        ScreenViews.click(contacts, "Sales");
        Activity team = SignedInSdk.startNext(contacts);
        SignedInSdk.idle(1000);
        List<String> shared = ScreenViews.rows(team.findViewById(R.id.share_conversation_list));
        assertEquals(shared.toString(), List.of("bob", "Plans"), List.of(shared.get(0), shared.get(2)));
    }

    /**
     * The directory lists the org's internal users and my own clients, not another user's; its filter's Internal,
     * applied (Apply is off until the choice changes), lists the colleagues and no client; the pickers' internal
     * list, no client.
     */
    @Test
    public void directoryListsInternalUsersWithoutOthersClients() throws Exception {
        assertEquals("linked", SignedInSdk.signIn());
        CoreStandIn.addTeam("Sales", "bob@example.com", "cy@example.com");
        CoreStandIn.addRelation("rita@example.com", "RM-1");
        CoreStandIn.relateAs("bob@example.com", "carl@client.example");

        Activity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        SignedInSdk.idle(1000);
        List<String> shown = ScreenViews.texts(contacts);
        assertTrue(shown.toString(), shown.containsAll(List.of("bob", "rita")));
        assertFalse(shown.toString(), shown.contains("carl@client.example"));
        ScreenViews.click(contacts, "Filters");
        ShadowActivity.IntentForResult asked = shadowOf(contacts).getNextStartedActivityForResult();
        Activity filter = Robolectric.buildActivity(Class.forName(asked.intent.getComponent().getClassName()).asSubclass(Activity.class), asked.intent).setup().get();
        assertFalse(filter.findViewById(R.id.btn_apply).isEnabled());
        ScreenViews.click(filter, "Internal");
        ScreenViews.click(filter, "Apply");
        shadowOf(contacts).receiveResult(asked.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        SignedInSdk.idle(1000);
        shown = ScreenViews.texts(contacts);
        assertTrue(shown.toString(), shown.containsAll(List.of("Internal", "bob", "cy")) && !shown.contains("rita"));
        JobFixture.Result<List<BizGroupMember>> internal = new JobFixture.Result<>();
        new BizGroupInteractorImpl().fetchInternalGroupMembers("", internal);
        SignedInSdk.idle(300);
        List<String> names = new ArrayList<>();
        for (BizGroupMember member : internal.value) {
            names.add(member.getFirstName());
        }
        assertEquals(List.of("ada", "bob", "cy"), names);
    }

    /**
     * An admin of the org renames two of its users on the name editor's Save, which shows its word under its tint; a
     * blank first name is refused there, and one who is no admin by the server.
     */
    @Test
    public void adminRenamesTwoMembers() throws Exception {
        assertEquals("linked", SignedInSdk.signIn());
        CoreStandIn.addTeam("Sales", "bob@example.com", "cy@example.com");
        assertFalse(rename("bob@example.com", "Robert", "Brown").isFinishing());
        CoreStandIn.setUserValue("is_org_admin", true);
        Activity blank = rename("bob@example.com", " ", "Brown");
        assertFalse(blank.isFinishing());
        assertEquals("Required field", String.valueOf(((TextInputLayout) blank.findViewById(R.id.ti_first_name)).getError()));
        assertTrue(rename("bob@example.com", "Robert", "Brown").isFinishing());
        assertTrue(rename("cy@example.com", "Cyril", "Black").isFinishing());

        Activity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        SignedInSdk.idle(1000);
        assertTrue(ScreenViews.texts(contacts).toString(), ScreenViews.texts(contacts).containsAll(List.of("Robert Brown", "Cyril Black")));
    }

    /** A host app's relation list: a related client, renamed, is reported with the new name. */
    @Test
    public void aRenamedRelationIsReportedRenamed() throws Exception {
        assertEquals("linked", SignedInSdk.signIn());
        CoreStandIn.addRelation("rita@example.com", "RM-1");
        SignedInSdk.idle(300);
        MEPRelationRepo repo = MEPClient.createRelationRepo();
        repo.fetchRelations(new ApiOutcome<>());
        SignedInSdk.idle(500);
        List<MEPRelation> updated = new ArrayList<>();
        repo.setOnChangedListener(new BaseRepo.OnRepoChangedListener<MEPRelation>() {
            public void onCreated(List<MEPRelation> items) {}
            public void onUpdated(List<MEPRelation> items) { updated.addAll(items); }
            public void onDeleted(List<MEPRelation> items) {}
        });
        CoreStandIn.setUserValue("is_org_admin", true);
        assertTrue(rename("rita@example.com", "Rita", "Reed").isFinishing());
        assertEquals("Rita", updated.get(updated.size() - 1).getUser().getFirstName());
        repo.cleanup();
    }

    /** A host app's relation list: a relation whose conversation was opened is reported with that chat. */
    @Test
    public void aRelationIsReportedWithItsChat() throws Exception {
        assertEquals("linked", SignedInSdk.signIn());
        CoreStandIn.addRelation("rita@example.com", "RM-1");
        SignedInSdk.idle(300);
        ApiOutcome<Void> opened = new ApiOutcome<>();
        MEPClient.openRelationChat("RM-1", opened);
        SignedInSdk.idle(500);
        assertEquals("done", opened.result);
        MEPRelationRepo repo = MEPClient.createRelationRepo();
        ApiOutcome<List<MEPRelation>> fetched = new ApiOutcome<>();
        repo.fetchRelations(fetched);
        SignedInSdk.idle(500);
        assertEquals(1, fetched.value.size());
        assertNotNull(fetched.value.get(0).getChat());
        repo.cleanup();
    }

    /**
     * The name editor of the org's user with this email, as the pending invites open it (nothing calls their
     * onEditNameClick), with the names given, saved on its Save: found by its word, its icon (tinted one colour) shows
     * the word as letters cut out of its shape, i.e. transparent pixels between opaque ones across its middle.
     */
    private static Activity rename(String email, String firstName, String lastName) throws Exception {
        JobFixture.Result<BizGroupMember> found = new JobFixture.Result<>();
        new BizGroupInteractorImpl().checkEmailRegistered(email, found);
        SignedInSdk.idle(300);
        UserObjectVO user = new UserObjectVO();
        user.setObjectId(found.value.getObjectId());
        user.setItemId(found.value.getId());
        Bundle args = new Bundle();
        args.putParcelable("UserObjectVO", Parcels.wrap(user));
        UIDevice.showAdaptiveUI(RuntimeEnvironment.getApplication(), Navigator.getActivity(8), EditNameFragment.class.getName(), args, "EditNameFragment");
        Activity editor = SignedInSdk.startNextFromApp();
        ((EditText) editor.findViewById(R.id.et_fn)).setText(firstName);
        ((EditText) editor.findViewById(R.id.et_ln)).setText(lastName);
        ArrayList<View> save = new ArrayList<>();
        editor.getWindow().getDecorView().findViewsWithText(save, "Save", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        String row = ScreenViews.acrossIcon(((TextView) save.get(0)).getCompoundDrawables()[0]);
        assertTrue(row, row.matches("\\.*#+\\.+#.*"));
        save.get(0).performClick();
        SignedInSdk.idle(500);
        return editor;
    }

    /** The device's contacts invited (InviteContactsPresenter): a user already, and two new to the org, each invited (mailed) to it first; no one by a non-address. */
    @Test
    public void inviteTwoDeviceContacts() {
        assertEquals("linked", SignedInSdk.signIn());
        CoreStandIn.addTeam("Sales", "bob@example.com");
        InviteContactsPresenter presenter = new InviteContactsPresenter();
        presenter.initialize(null);
        presenter.invite("bob@example.com");
        presenter.invite("dora@elsewhere.example");
        presenter.invite("eve@elsewhere.example");
        presenter.invite("dora");   // no e-mail address: not invited
        SignedInSdk.idle(1000);

        UserContactsInteractorImpl interactor = new UserContactsInteractorImpl();
        interactor.init(SdkFactory.getBinderSdk(), null);
        JobFixture.Result<Collection<UserContact>> contacts = new JobFixture.Result<>();
        interactor.retrieveContacts(contacts);
        SignedInSdk.idle(300);
        List<String> emails = new ArrayList<>();
        for (UserContact contact : contacts.value) {
            emails.add(contact.getEmail());
        }
        assertTrue(emails.toString(), emails.containsAll(List.of("bob@example.com", "dora@elsewhere.example", "eve@elsewhere.example")) && !emails.contains("dora"));
        assertEquals(List.of(""), CoreStandIn.invitationsTo("dora@elsewhere.example"));
        assertEquals(List.of(""), CoreStandIn.invitationsTo("eve@elsewhere.example"));
        assertTrue(CoreStandIn.invitationsTo("bob@example.com").isEmpty() && CoreStandIn.invitationsTo("dora").isEmpty());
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
