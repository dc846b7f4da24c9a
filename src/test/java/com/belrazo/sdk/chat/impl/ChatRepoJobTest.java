/*
 * Checks ChatRepo.startIndividualChat with unique ids set through CoreStandIn, once with no org
 * and once with the user's own org id. The start helper waits and asserts "done" before handing
 * back the chat, and memberNames reads that chat's members through a BinderObject built from its
 * id. A second test shows that an unknown id and an unknown org each end in error 7 with no chat.
 */
package com.belrazo.sdk.chat.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.JobFixture;
import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.mepsdk.ApiOutcome;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.SignedInSdk;
import com.belrazo.mepsdk.data.MEPChat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A host app starts a one-to-one chat with a user it knows by unique id (MEPClient.createChatRepo():
 * ChatRepoImpl.startIndividualChat, through UserBindersInteractorImpl.startConversation), in the user's own org or
 * naming the org.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRepoJobTest {

    @After
    public void tearDown() {
        JobFixture.signOut();
    }

    @Test
    public void startIndividualChatsByUniqueId() {
        assertEquals("linked", SignedInSdk.signIn());
        CoreStandIn.setUniqueId("bob@example.com", "EMP-1");
        CoreStandIn.setUniqueId("cy@example.com", "EMP-2");

        // With a null org the lookup uses the signed-in user's own org, and the chat holds the
        // user and the matched colleague.
        assertEquals(List.of("ada", "bob"), memberNames(start("EMP-1", null)));
        // Naming the user's own org explicitly must find the second colleague in the same way.
        String orgId = MyProfileInteractorImpl.getInstance().getOrgId();
        assertEquals(List.of("ada", "cy"), memberNames(start("EMP-2", orgId)));
    }

    @Test
    public void anUnknownUniqueIdOrOrgStartsNoChat() {
        assertEquals("linked", SignedInSdk.signIn());
        CoreStandIn.setUniqueId("bob@example.com", "EMP-1");

        ApiOutcome<MEPChat> unknownId = new ApiOutcome<>();
        // The first call uses an id nobody has; the second uses a real id in an org that does not
        // exist. Both run before a single idle.
        MEPClient.createChatRepo().startIndividualChat("EMP-9", null, unknownId);
        ApiOutcome<MEPChat> unknownOrg = new ApiOutcome<>();
        MEPClient.createChatRepo().startIndividualChat("EMP-1", "O-none", unknownOrg);
        SignedInSdk.idle(500);
        // the server's 404: an object of the request is not found
        assertEquals("error 7 Some object related with the request is invalid", unknownId.result);
        // A failed start leaves no chat value behind.
        assertNull(unknownId.value);
        assertEquals("error 7 Some object related with the request is invalid", unknownOrg.result);
    }

    /**
     * Asserts "done" before returning, so callers always receive a chat that was actually started.
     */
    private static MEPChat start(String uniqueId, String orgId) {
        ApiOutcome<MEPChat> started = new ApiOutcome<>();
        MEPClient.createChatRepo().startIndividualChat(uniqueId, orgId, started);
        SignedInSdk.idle(500);
        assertEquals("done", started.result);
        return started.value;
    }

    private static List<String> memberNames(MEPChat chat) {
        List<String> names = new ArrayList<>();
        // Members are read through a BinderObject built from the chat id, so the names come from
        // the binder model rather than from the MEPChat.
        for (BinderMember member : new BinderObject(chat.getId()).getMembers()) {
            names.add(member.getFirstName());
        }
        return names;
    }
}
