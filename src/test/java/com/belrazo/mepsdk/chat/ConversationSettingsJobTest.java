/*
 * Robolectric tests of a group conversation's settings screen, opened by OpenChatSetting on a
 * group made in setUp with two invitees: rename, notification level, removing members, changing
 * the owner, leaving, duplicating, adding a team, member profiles, and screens rebuilt as if
 * rotated. setUp signs in, creates the group and takes the started settings activity. Tests act
 * through the views and menus, then check the result both on screen and in a BinderObject read
 * again by binder id. Any second screen a test opens is kept in next, and tearDown destroys it
 * together with the settings screen before signing out. Long-press menus are popup windows, and
 * context menus are dialogs; both are worked through pick.
 */
package com.belrazo.mepsdk.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.model.interactor.UserRelationInteractorImpl;
import com.belrazo.binder.ui.JobFixture;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.ScreenViews;
import com.belrazo.mepsdk.SignedInSdk;
import com.belrazo.mepsdk.domain.OpenChatSetting;
import com.belrazo.sdk.common.impl.InteractorFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of a group conversation (OpenChatSetting: ChatSettingActivity with ConversationSettingsFragment and
 * ConversationSettingsPresenter): rename, mute, remove a member, hand the group on and leave it.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationSettingsJobTest {
    /**
     * Created in setUp with the signed-in user as owner and two invited members.
     */
    private UserBinder group;
    /**
     * The settings activity started for group; aClientIsStillAwaited reassigns it, so tearDown
     * destroys the screen that is current at the end.
     */
    private Activity settings;
    /**
     * Null unless a test opened a second screen; tearDown destroys it only when it is set.
     */
    private Activity next;

    @Before
    public void setUp() throws Exception {
        assertEquals("linked", SignedInSdk.signIn());
        group = JobFixture.newGroup("Plans", "bob@example.com", "cy@example.com");
        // Started from the application context, so the settings screen is taken from the
        // application's next started activity, not from an activity.
        new OpenChatSetting(RuntimeEnvironment.getApplication(), null, false).execute(group);
        settings = SignedInSdk.startNextFromApp();
    }

    @After
    public void tearDown() {
        // the window closes: the SDK's top activity is no longer this test's
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(settings);
        if (next != null) {
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(next);
        }
        // Run after the activities are destroyed.
        JobFixture.signOut();
    }

    @Test
    public void renameAndMuteTheGroup() {
        // The toolbar's edit icon opens the rename dialog.
        settings.findViewById(R.id.iv_conversation_settings_toolbar_edit).performClick();
        SignedInSdk.idle(200);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edit_dialog)).setText("  Q3 plans ");
        // button1 is the dialog's positive button; the name "  Q3 plans " is stored trimmed as "Q3
        // plans", both on screen and on the binder.
        rename.findViewById(android.R.id.button1).performClick();
        SignedInSdk.idle(500);
        assertEquals("Q3 plans", ((TextView) settings.findViewById(R.id.conversation_settings_name)).getText().toString());
        // A new BinderObject on the same id reads the name back, which confirms the rename reached
        // the stored binder and not just the view.
        assertEquals("Q3 plans", new BinderObject(group.getBinderId()).getName());

        // a tap on the notification row opens its menu of levels
        settings.findViewById(R.id.conversation_settings_notification_group).showContextMenu();
        SignedInSdk.idle(200);
        // The context menu is shown as a dialog, and pick finds its list and taps the item by its
        // title.
        pick(ShadowDialog.getLatestDialog(), settings.getString(R.string.Nothing_Muted));
        SignedInSdk.idle(500);
        assertEquals(settings.getString(R.string.Nothing_Muted),
                ((TextView) settings.findViewById(R.id.conversation_settings_notification_text)).getText().toString());
        // The level the group holds after Nothing Muted is picked.
        assertEquals(20, group.getNotificationLevel());
    }

    @Test
    public void removeAMemberThenHandTheGroupOnAndLeave() {
        // Remove asks for confirmation, and button1 confirms it.
        memberMenu("cy", settings.getString(R.string.Remove));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        SignedInSdk.idle(500);
        // After the second invitee is removed, the signed-in user and the first invitee remain,
        // and the count text follows as "2 Members".
        assertEquals(List.of("ada", "bob"), memberNames());
        assertTrue(ScreenViews.texts(settings).contains("2 Members"));

        // the owner cannot leave; once bob owns the group, ada can
        assertEquals(View.GONE, settings.findViewById(R.id.conversation_settings_leave).getVisibility());
        // Makes the first invitee the owner, which is what makes the Leave row appear for the
        // signed-in user.
        memberMenu("bob", settings.getString(R.string.Make_Owner));
        SignedInSdk.idle(500);
        assertTrue(new BinderObject(group.getBinderId()).getOwner().getFirstName().equals("bob"));
        View leave = settings.findViewById(R.id.conversation_settings_leave);
        assertEquals(View.VISIBLE, leave.getVisibility());
        leave.performClick();
        SignedInSdk.idle(200);
        // Leave is confirmed through the dialog's positive button.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        SignedInSdk.idle(500);
        // Leaving closes the settings screen, and only the new owner remains a member.
        assertTrue(settings.isFinishing());
        assertEquals(List.of("bob"), memberNames());
    }

    @Test
    public void duplicateTheGroupUnderANewNameWithItsMembers() throws Exception {
        settings.findViewById(R.id.conversation_settings_duplicate).performClick();
        // The duplicate screen is kept in next so tearDown destroys it.
        next = SignedInSdk.startNext(settings);
        EditText topic = next.findViewById(R.id.et_topic);
        // The proposed name is "Copy of " followed by the group's name.
        assertEquals("Copy of Plans", topic.getText().toString());
        // a blank name cannot be created
        topic.setText("   ");
        // Create is the toolbar menu item tv_next; it is disabled while the name is only blanks.
        MenuItem create = ((Toolbar) next.findViewById(R.id.toolbar)).getMenu().findItem(R.id.tv_next);
        assertFalse(create.isEnabled());

        topic.setText("Plans 2");
        assertTrue(create.isEnabled());
        // Called directly, as a tap on the item would do.
        next.onOptionsItemSelected(create);
        SignedInSdk.idle(500);
        assertTrue(next.isFinishing());
        UserBinder copy = null;
        // Scans every conversation and keeps the last one named "Plans 2"; if there is none, copy
        // stays null.
        for (UserBinder binder : MEPCoreManager.getInstance().getConversationManager().retrieve()) {
            copy = "Plans 2".equals(binder.getName()) ? binder : copy;
        }
        List<String> members = new ArrayList<>();
        for (BinderMember member : new BinderObject(copy.getBinderId()).getMembers()) {
            members.add(member.getFirstName());
        }
        // The copy takes all three members of the group, in the order read back.
        assertEquals(List.of("ada", "bob", "cy"), members);
    }

    /** The device turned while the copy is being named: Create still duplicates the group. */
    @Test
    public void duplicateTheGroupAfterARotation() {
        settings.findViewById(R.id.conversation_settings_duplicate).performClick();
        // Built from the intent the settings screen started, then recreate() rebuilds it as a
        // rotation would before the name is typed.
        next = Robolectric.buildActivity(DuplicateConversationActivity.class,
                Shadows.shadowOf(settings).getNextStartedActivity()).setup().recreate().get();
        SignedInSdk.idle(500);
        ((EditText) next.findViewById(R.id.et_topic)).setText("Plans 2");
        MenuItem create = ((Toolbar) next.findViewById(R.id.toolbar)).getMenu().findItem(R.id.tv_next);
        // After the rebuild, Create is still enabled once a name is typed.
        assertTrue(create.isEnabled());
        next.onOptionsItemSelected(create);
        SignedInSdk.idle(500);
        List<String> names = new ArrayList<>();
        for (UserBinder binder : MEPCoreManager.getInstance().getConversationManager().retrieve()) {
            names.add(binder.getName());
        }
        assertTrue(names.toString(), names.contains("Plans 2"));
    }

    /** Add members, by its word, opens the member picker: a team picked there joins with its users, and is listed by its name. */
    @Test
    public void addATeamFromTheSettings() {
        // The team has two users, and adding it should bring both into the group.
        CoreStandIn.addTeam("Legal", "dan@example.com", "eve@example.com");
        ScreenViews.click(settings, "Add members");
        SignedInSdk.idle(500);
        ScreenViews.click(settings, "Legal");
        // The team is picked by its name, then added with the picker's Add.
        ScreenViews.click(settings, "Add");
        SignedInSdk.idle(800);
        // Both team users join the three members, and the team itself is listed by name.
        assertEquals(List.of("ada", "bob", "cy", "dan", "eve"), memberNames());
        assertTrue(ScreenViews.texts(settings).containsAll(List.of("5 Members", "Legal")));
    }

    /** The list of all members, brought back as the screen is made anew (e.g. turned), still adds members: the picker opens. */
    @Test
    public void allMembersStillAddMembersOnceTheScreenIsMadeAnew() throws Exception {
        // A second group with five invitees; its settings screen is built from its intent rather
        // than taken from startNextFromApp.
        UserBinder crew = JobFixture.newGroup("Crew", "bob@example.com", "cy@example.com", "dan@example.com", "eve@example.com", "fay@example.com");
        new OpenChatSetting(RuntimeEnvironment.getApplication(), null, false).execute(crew);
        ActivityController<?> screen = Robolectric.buildActivity(OpenChatSetting.ChatSettingActivity.class,
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        SignedInSdk.idle(500);
        // Opens the list of all members before the screen is rebuilt.
        screen.get().findViewById(R.id.conversation_settings_members_more).performClick();
        SignedInSdk.idle(500);
        // Kept in next so tearDown destroys the rebuilt screen.
        next = screen.recreate().get();
        SignedInSdk.idle(500);
        next.findViewById(R.id.btn_add_member).performClick();
        SignedInSdk.idle(500);
        // The member picker is checked by its fragment tag.
        assertTrue(((FragmentActivity) next).getSupportFragmentManager().findFragmentByTag("AddMembersFragment") != null);
    }

    /**
     * The settings of a conversation with a client not signed up yet, opened over the group's: once the group's are
     * closed, they still show the client awaited, also when made anew (e.g. turned).
     */
    @Test
    public void aClientIsStillAwaitedOnceTheSettingsOpenedBeforeClose() throws Exception {
        // A no-op resend listener is set for the test and cleared at its end.
        MEPClient.getClientDelegate().setOnResendInvitationListener((chat, relationId) -> { });   // the host app resends invitations
        UserRelationInteractorImpl relations = new UserRelationInteractorImpl();
        relations.init(SdkFactory.getBinderSdk(), null);
        JobFixture.Result<UserRelation> carl = new JobFixture.Result<>();
        // Creates a relation with a client by e-mail only; the client has not signed up yet.
        relations.createRelation("Carl", "Client", null, "carl@client.example", null, null, null, carl);
        SignedInSdk.idle(300);
        JobFixture.Result<String> boardId = new JobFixture.Result<>();
        // Creates the client's conversation, whose id is then used to fetch its binder.
        relations.createBelrazoChannel(carl.value, false, boardId);
        SignedInSdk.idle(500);
        JobFixture.Result<UserBinder> withCarl = new JobFixture.Result<>();
        InteractorFactory.getInstance().makeUserBindersInteractor().queryBinder(boardId.value, withCarl);
        SignedInSdk.idle(300);
        new OpenChatSetting(RuntimeEnvironment.getApplication(), null, false).execute(withCarl.value);
        ActivityController<?> screen = Robolectric.buildActivity(OpenChatSetting.ChatSettingActivity.class,
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        SignedInSdk.idle(500);
        // The string is read from the group's settings screen while it is still alive.
        String awaited = settings.getString(R.string.Waiting_for_Client_to_Join);
        assertTrue(ScreenViews.texts(screen.get()).contains(awaited));

        // The group's settings close first, and settings is then replaced by the rebuilt client
        // screen, so tearDown destroys that one.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(settings);   // the group's settings close
        settings = screen.recreate().get();
        SignedInSdk.idle(500);
        assertTrue(ScreenViews.texts(settings).toString(), ScreenViews.texts(settings).contains(awaited));
        MEPClient.getClientDelegate().setOnResendInvitationListener(null);
    }

    /** A tap on a member opens their profile, which lists the conversations the user shares with them. */
    @Test
    public void aMembersProfileListsTheConversationsSharedWithThem() throws Exception {
        // One new group shares the first invitee and one does not, so the profile list can be
        // checked both ways.
        JobFixture.newGroup("Hiring", "bob@example.com");
        JobFixture.newGroup("Offsite", "cy@example.com");
        RecyclerView rows = settings.findViewById(R.id.conversation_settings_members);
        // Taps the row whose member name matches the first invitee.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if ("bob".contentEquals(((TextView) rows.getChildAt(i).findViewById(R.id.conversation_member_name)).getText())) {
                rows.getChildAt(i).performClick();
            }
        }
        next = SignedInSdk.startNext(settings);   // bob's profile
        SignedInSdk.idle(500);
        List<String> shown = ScreenViews.texts(next);
        // The profile shows the shared groups Plans and Hiring, but not Offsite.
        assertTrue(shown.toString(), shown.containsAll(List.of("bob", "Shared Conversations", "Plans", "Hiring")));
        assertFalse(shown.contains("Offsite"));
    }

    /**
     * Reads the group's members again from a new BinderObject and returns their first names in the
     * order they come back.
     */
    private List<String> memberNames() {
        List<String> names = new ArrayList<>();
        for (BinderMember member : new BinderObject(group.getBinderId()).getMembers()) {
            names.add(member.getFirstName());
        }
        return names;
    }

    /** Long-presses the member's row and picks the item of its menu. */
    private void memberMenu(String member, String item) {
        // Only rows the RecyclerView has laid out are searched; every matching row is
        // long-pressed.
        RecyclerView rows = settings.findViewById(R.id.conversation_settings_members);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.conversation_member_name);
            if (member.contentEquals(name.getText())) {
                rows.getChildAt(i).performLongClick();
            }
        }
        SignedInSdk.idle(200);
        // The row's menu is a popup window, so its list is taken from the application's latest
        // popup.
        ListView items = ScreenViews.find(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        pick(items, item);
        SignedInSdk.idle(200);
    }

    /**
     * Finds the list inside a dialog's window, as a context menu shows it, and picks from it.
     */
    private static void pick(Dialog dialog, String item) {
        pick(ScreenViews.find(dialog.getWindow().getDecorView(), ListView.class), item);
    }

    /**
     * Taps the first list item whose MenuItem title equals item; if none matches, it throws an
     * AssertionError so the test fails.
     */
    private static void pick(ListView items, String item) {
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(((android.view.MenuItem) items.getAdapter().getItem(i)).getTitle()))) {
                // Clicks by position with the adapter's item id, as a tap on that row would.
                items.performItemClick(null, i, items.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no " + item);
    }
}
