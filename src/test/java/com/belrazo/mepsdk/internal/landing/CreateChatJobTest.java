/*
 * Robolectric tests of the new-conversation screen. setUp signs in, seeds a team with two members
 * in CoreStandIn, opens the screen with MEPClient.createNewConversation and keeps it in create.
 * Each test drives the screen by the texts it shows, reads the opened chat's binder id from its
 * intent, and checks the name and members through BinderObject. tearDown destroys the chat if one
 * opened, otherwise the create screen, and then signs out.
 */
package com.belrazo.mepsdk.internal.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.JobFixture;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.mepsdk.ApiOutcome;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.ScreenViews;
import com.belrazo.mepsdk.SignedInSdk;
import com.belrazo.mepsdk.domain.OpenChat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Creating a conversation on the new-conversation screen (MEPClient.createNewConversation: CreateChatActivity with
 * NewConversationFragment and CreateProjectFragment, CreateChatPresenterImpl, CreatePrivateChat); the new chat opens in
 * its window.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateChatJobTest {
    private Activity create;
    /**
     * Stays null when no chat opens, as in the blank-name test.
     */
    private Activity chat;

    @Before
    public void setUp() throws Exception {
        assertEquals("linked", SignedInSdk.signIn());
        CoreStandIn.addTeam("Sales", "bob@example.com", "cy@example.com");
        ApiOutcome<Void> started = new ApiOutcome<>();
        MEPClient.createNewConversation(started);
        assertEquals("done", started.result);
        create = SignedInSdk.startNextFromApp();
    }

    @After
    public void tearDown() {
        // the windows close: the SDK's top activity is no longer this test's
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(chat != null ? chat : create);
        JobFixture.signOut();
    }

    @Test
    public void aGroupConversationWithAMember() throws Exception {
        ScreenViews.click(create, "New group conversation");
        SignedInSdk.idle(300);
        ((TextView) create.findViewById(R.id.et_topic)).setText("Plans");
        // the members are picked on the invite screen, which hands them back
        create.findViewById(R.id.tv_addMembers).performClick();
        Activity invite = SignedInSdk.startNext(create);
        ScreenViews.click(invite, "bob");
        invite.findViewById(R.id.layout_add_members).performClick();
        ShadowActivity picked = Shadows.shadowOf(invite);
        // The invite screen's result is delivered by hand: receiveResult passes its result code
        // and intent to the create screen under the intent it was started with.
        Shadows.shadowOf(create).receiveResult(invite.getIntent(), picked.getResultCode(), picked.getResultIntent());
        SignedInSdk.idle(300);
        ScreenViews.click(create, "Create");
        SignedInSdk.idle(500);

        // The group chat is started from the create screen, unlike the one-to-one chat below,
        // which starts from the application.
        chat = SignedInSdk.startNext(create);
        assertTrue(chat instanceof OpenChat.ChatActivity);
        assertTrue(ScreenViews.texts(chat).contains("Plans"));
        BinderObject group = new BinderObject(binderIdOf(chat));
        assertEquals("Plans", group.getName());
        // The signed-in user comes first, then the one picked member; the team's other member was
        // not picked and is absent.
        assertEquals(List.of("ada", "bob"), names(group.getMembers()));
    }

    @Test
    public void aContactStartsAOneToOneChat() throws Exception {
        // Tapping a team member starts a one-to-one conversation at once, without the group form.
        ScreenViews.click(create, "cy");
        SignedInSdk.idle(500);

        chat = SignedInSdk.startNextFromApp();
        assertTrue(ScreenViews.texts(chat).contains("cy"));
        BinderObject conversation = new BinderObject(binderIdOf(chat));
        assertTrue(conversation.isConversation());
        assertEquals(List.of("ada", "cy"), names(conversation.getMembers()));
    }

    @Test
    public void aGroupIsNotCreatedWhileItsNameIsBlank() {
        ScreenViews.click(create, "New group conversation");
        SignedInSdk.idle(300);
        ((TextView) create.findViewById(R.id.et_topic)).setText("   ");
        ScreenViews.click(create, "Create");
        SignedInSdk.idle(300);
        // A name made only of spaces counts as blank: no chat starts and the screen stays open.
        assertNull(Shadows.shadowOf(create).getNextStartedActivity());
        assertFalse(create.isFinishing());
    }

    private static String binderIdOf(Activity chat) {
        // The chat window carries its binder as a Parceler-wrapped UserBinderVO under the
        // "UserBinderVO" extra.
        UserBinderVO vo = Parcels.unwrap(chat.getIntent().getParcelableExtra("UserBinderVO"));
        return vo.toUserBinder().getBinderId();
    }

    /**
     * First names are collected in the member list's order, so the assertions check that order
     * too.
     */
    private static List<String> names(List<BinderMember> members) {
        List<String> names = new ArrayList<>();
        for (BinderMember member : members) {
            names.add(member.getFirstName());
        }
        return names;
    }
}
