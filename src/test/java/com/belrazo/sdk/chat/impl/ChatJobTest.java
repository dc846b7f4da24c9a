/*
 * Runs a host app's calls on group chats: inviting by unique id or by a looked-up contact, a
 * member cap, changing a member's role and the cover, and starring. group creates a chat and waits
 * for it, chat unwraps a MEPChatImpl to its inner Chat, and reread fetches it again by id. Every
 * asynchronous call goes through call or members, which each make a fresh ApiOutcome, idle, and
 * then read it. The result strings are "done" or "error <code> <message>", compared whole or by
 * prefix.
 */
package com.belrazo.sdk.chat.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.belrazo.binder.ui.JobFixture;
import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.mepsdk.ApiOutcome;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.SignedInSdk;
import com.belrazo.mepsdk.data.MEPChat;
import com.belrazo.mepsdk.impl.MEPChatImpl;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatDetail;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk2.chat.impl.ChatClientImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * A host app's calls on a group chat (MEPClient.createChatRepo(): ChatImpl and its ChatDetailImpl): colleagues invited
 * by unique id, a member's role and the chat's cover changed, chats starred and unstarred.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {
    /**
     * Result reported when a request names an object the server cannot find; the unknown-id and
     * deleted-chat checks share it.
     */
    private static final String UNKNOWN = "error 7 Some object related with the request is invalid";

    @Before
    public void setUp() {
        assertEquals("linked", SignedInSdk.signIn());
    }

    @After
    public void tearDown() {
        JobFixture.signOut();
    }

    @Test
    public void inviteColleaguesByUniqueId() {
        // setUniqueId returns the org id, which is used below to name the org explicitly when
        // looking up and inviting.
        String orgId = CoreStandIn.setUniqueId("bob@example.com", "EMP-1");
        CoreStandIn.setUniqueId("cy@example.com", "EMP-2");
        ChatDetail plans = chat(group("Plans")).getChatDetail();
        // bob by unique id in the user's own org; cy as the contact the host app looked up
        assertEquals("done", call(done -> plans.inviteMembers("", List.of("EMP-1"), done)));
        ApiOutcome<User> cy = new ApiOutcome<>();
        ChatClientImpl.getInstance().getContactWithUniqueId("EMP-2", orgId, cy);
        SignedInSdk.idle(500);
        // Inviting the looked-up User object is the second way of adding a member, next to the
        // unique-id list.
        assertEquals("done", call(done -> plans.inviteMembers(List.of(cy.value), done)));
        // an unknown id: no one of the request is added
        assertEquals(UNKNOWN, call(done -> plans.inviteMembers(orgId, List.of("EMP-9"), done)));
        List<String> names = new ArrayList<>();
        for (ChatMember member : members(plans)) {
            names.add(member.getFirstName());
        }
        // The chat's creator is listed first, then the two invited members; the failed invite
        // added nobody.
        assertEquals(List.of("ada", "bob", "cy"), names);
    }

    /** The plan allows two members a chat: Plans, with ada and bob, takes no third colleague. */
    @Test
    public void aChatAtThePlansMemberCapTakesNoMoreColleagues() {
        String orgId = CoreStandIn.setUniqueId("bob@example.com", "EMP-1");
        CoreStandIn.setUniqueId("cy@example.com", "EMP-2");
        ChatDetail plans = chat(group("Plans")).getChatDetail();
        assertEquals("done", call(done -> plans.inviteMembers("", List.of("EMP-1"), done)));
        // The cap is set only after the second member has joined, so the chat is already at its
        // limit of two.
        CoreStandIn.setUserCap("board_users_max", 2);
        ApiOutcome<User> cy = new ApiOutcome<>();
        ChatClientImpl.getInstance().getContactWithUniqueId("EMP-2", orgId, cy);
        SignedInSdk.idle(500);
        String invited = call(done -> plans.inviteMembers(List.of(cy.value), done));
        // Only the code prefix is checked; the full string serves as the failure message.
        assertTrue(invited, invited.startsWith("error 4 "));
        assertEquals(2, members(plans).size());
    }

    @Test
    public void changeAMembersRoleAndTheCover() throws Exception {
        CoreStandIn.setUniqueId("bob@example.com", "EMP-1");
        MEPChat group = group("Plans");
        ChatDetail plans = chat(group).getChatDetail();
        call(done -> plans.inviteMembers("", List.of("EMP-1"), done));
        // Index 1 is the invited member, because the creator comes first.
        ChatMember bob = members(plans).get(1);
        assertEquals("done", call(done -> plans.updateUserAccessType(bob, Chat.MemberAccessType.VIEWER, done)));
        assertEquals(Chat.MemberAccessType.VIEWER, members(plans).get(1).getAccessType());

        // A real 40 by 30 PNG is written into the app cache so the cover update has a readable
        // file.
        File cover = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(cover)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals("done", call(done -> plans.updateChatCover(cover.getPath(), done)));
        // a picture that is not there is refused
        assertEquals("error 9 The request is not valid which typically means parameter error",
                call(done -> plans.updateChatCover(cover.getPath() + ".gone", done)));
        ApiOutcome<String> read = new ApiOutcome<>();
        group.fetchCover(read);
        SignedInSdk.idle(500);
        // The stored cover is still the first file's path, so the refused update changed nothing.
        assertEquals(cover.getPath(), read.value);
    }

    /** Plans is an ordinary chat, Trip one the org publishes (starred on the user's own board of it). */
    @Test
    public void starTwoChatsAndUnstarOne() {
        MEPChat plans = group("Plans");
        MEPChat trip = group("Trip");
        // Setting is_org_public_board before starring makes Trip an org-published chat, so both
        // kinds of chat get starred.
        CoreStandIn.setBinderValue(trip.getId(), "is_org_public_board", true);
        assertEquals("done", call(done -> chat(plans).markAsFavorite(true, done)));
        assertEquals("done", call(done -> chat(trip).markAsFavorite(true, done)));
        // reread takes each chat from the repository again, so the flags reflect the SDK's current
        // state and not the objects in hand.
        assertTrue(chat(reread(plans)).isFavorite() && chat(reread(trip)).isFavorite());
        // Unstarring goes through ChatImpl.setFavorite, not markAsFavorite, and Plans must keep
        // its star.
        assertEquals("done", call(done -> ((ChatImpl) chat(trip)).setFavorite(false, done)));
        assertTrue(chat(reread(plans)).isFavorite());
        assertFalse(chat(reread(trip)).isFavorite());

        // a deleted chat is in no one's timeline to star
        call(done -> MEPClient.createChatRepo().deleteOrLeaveChat(plans, done));
        // plans still refers to the deleted chat, so starring it returns UNKNOWN.
        assertEquals(UNKNOWN, call(done -> chat(plans).markAsFavorite(false, done)));
    }

    private static MEPChat group(String topic) {
        ApiOutcome<MEPChat> created = new ApiOutcome<>();
        MEPClient.createChatRepo().createGroupChat(topic, created);
        // The 500 ms idle lets the create callback fill created.value before it is returned.
        SignedInSdk.idle(500);
        return created.value;
    }

    private static Chat chat(MEPChat chat) {
        // Unwraps to the inner Chat, which carries the favourite, detail and category calls.
        return ((MEPChatImpl) chat).getInnerChat();
    }

    /** The chat as the SDK has it now. */
    private static MEPChat reread(MEPChat chat) {
        return MEPClient.createChatRepo().getChatById(chat.getId());
    }

    private static List<ChatMember> members(ChatDetail chat) {
        ApiOutcome<List<ChatMember>> members = new ApiOutcome<>();
        chat.getMembers(members);
        // The idle lets the callback fill members.value before it is returned.
        SignedInSdk.idle(300);
        return members.value;
    }

    /** Makes the call and returns what it reported. */
    private static String call(Consumer<ApiOutcome<Void>> call) {
        // A fresh outcome for each call keeps one result from carrying over to the next; the idle
        // lets the callback set result before it is read.
        ApiOutcome<Void> outcome = new ApiOutcome<>();
        call.accept(outcome);
        SignedInSdk.idle(500);
        return outcome.result;
    }
}
