/*
 * Drives MEPClient's sign-in calls as a host app would and checks the linked state and the current
 * user's e-mail afterwards. SignedInSdk.signIn starts each test signed in; await runs one
 * asynchronous call and turns its callback into "done" or "error CODE" by running the main looper
 * until it answers. Users, tokens and unique ids are put on CoreStandIn before the calls that need
 * them, and the teardown resets it.
 */
package com.belrazo.mepsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.sdk.ChatClientInternal;
import com.belrazo.sdk.LinkConfig;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;
import com.belrazo.sdk.common.ApiCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Start-up and sign-in as a host app does them: initialize and setupDomain, linkWithEmail,
 * linkWithAccessToken, unlink and localUnlink, against the core stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkJobTest {

    @After
    public void tearDown() {
        // Drops the users, tokens and unique ids a test stored, so the next test's sign-in starts
        // from fresh ones.
        CoreStandIn.reset();
    }

    @Test
    public void linkWithEmailThenUnlink() {
        assertEquals("linked", SignedInSdk.signIn());
        assertTrue(MEPClient.isLinked());
        assertEquals(SignedInSdk.EMAIL, MyProfileInteractorImpl.getInstance().getCurrentUser().getEmail());

        // MEPClient::unlink fits Call, since it takes only the callback.
        assertEquals("done", await(MEPClient::unlink));
        assertFalse(MEPClient.isLinked());
    }

    @Test
    public void anotherUsersWrongPasswordLeavesNobodyLinked() {
        assertEquals("linked", SignedInSdk.signIn());

        // The linked user is unlinked locally first; the core then refuses the password.
        assertEquals("error 401", await(cb -> MEPClient.linkWithEmail("eve@example.com", "guess", null, cb)));
        assertFalse(MEPClient.isLinked());
    }

    @Test
    public void linkWithAccessTokenReplacesTheEmailSession() {
        assertEquals("linked", SignedInSdk.signIn());
        // Registers the token for the signed-in user, so linking with it leads to the same e-mail.
        CoreStandIn.setAccessToken("token-1");

        assertEquals("done", await(cb -> MEPClient.linkWithAccessToken("token-1", cb)));
        assertTrue(MEPClient.isLinked());
        assertEquals(SignedInSdk.EMAIL, MyProfileInteractorImpl.getInstance().getCurrentUser().getEmail());
    }

    @Test
    public void emptyOrUnknownAccessTokenIsAnInvalidAccount() {
        assertEquals("linked", SignedInSdk.signIn());
        CoreStandIn.setAccessToken("token-1");
        String invalidAccount = "error " + MEPSDKError.MEPInvalidAccountError.getCode();

        assertEquals(invalidAccount, await(cb -> MEPClient.linkWithAccessToken("", cb)));
        assertTrue(MEPClient.isLinked());   // refused before anything is sent
        // An unknown token gets past the first check, so the session is dropped before the core's
        // refusal.
        assertEquals(invalidAccount, await(cb -> MEPClient.linkWithAccessToken("token-2", cb)));
        assertFalse(MEPClient.isLinked());
    }

    @Test
    public void linkWithUniqueIdOfEachUserInTheOrg() {
        assertEquals("linked", SignedInSdk.signIn());
        // Both users are put in the same org, whose id this call returns.
        String orgId = CoreStandIn.setUniqueId("bob@example.com", "client-7");
        CoreStandIn.setUniqueId("cy@example.com", "client-8");

        assertEquals("done", await(cb -> MEPClientInternal.linkWithUniqueId("client-7", orgId, "", "", cb)));
        assertEquals("bob@example.com", MyProfileInteractorImpl.getInstance().getCurrentUser().getEmail());
        // The ChatClientInternal form also takes a name, a country and the domain, and it switches
        // the linked user as MEPClientInternal's did.
        assertEquals("done", await(cb -> ChatClientInternal.linkWithUniqueId("client-8", orgId, "Cy", "US",
                "core-stand-in.local", null, (ApiCallback) cb)));
        assertEquals("cy@example.com", MyProfileInteractorImpl.getInstance().getCurrentUser().getEmail());
        String invalidAccount = "error " + MEPSDKError.MEPInvalidAccountError.getCode();
        // An id the org does not know is an invalid account and leaves nobody linked.
        assertEquals(invalidAccount, await(cb -> MEPClientInternal.linkWithUniqueId("client-9", orgId, "", "", cb)));
        assertFalse(MEPClient.isLinked());
    }

    @Test
    public void localUnlinkThenLinkAgain() {
        assertEquals("linked", SignedInSdk.signIn());

        // Clears the session on the device only; the same credentials link again straight after.
        assertEquals("done", await(MEPClient::localUnlink));
        assertFalse(MEPClient.isLinked());
        assertEquals("done", await(cb -> MEPClient.linkWithEmail(SignedInSdk.EMAIL, SignedInSdk.PASSWORD, null, cb)));
        assertTrue(MEPClient.isLinked());
    }

    @Test
    public void aNewDomainDropsTheSession() {
        assertEquals("linked", SignedInSdk.signIn());

        MEPClient.setupDomain("core-stand-in.local", new LinkConfig());   // the same domain: kept
        assertTrue(MEPClient.isLinked());
        MEPClient.setupDomain("other.core-stand-in.local", new LinkConfig());
        assertFalse(MEPClient.isLinked());
        assertEquals("other.core-stand-in.local", ChatClientDelegateImpl.getInstance().getBaseDomain());
    }

    /**
     * Takes an SDK call that needs only the callback, so method references such as
     * MEPClient::unlink and lambdas fill in the other arguments.
     */
    interface Call {
        void run(ApiCallback<Void> callback);
    }

    /** Runs an SDK call and the main looper until it answers: "done" or "error CODE". */
    static String await(Call call) {
        // An array, so the anonymous callback can write the result the method then returns.
        final String[] result = {null};
        call.run(new ApiCallback() {   // raw: ChatClientInternal's calls complete with its delegate
            @Override
            public void onCompleted(Object v) {
                result[0] = "done";
            }

            @Override
            public void onError(int code, String message) {
                result[0] = "error " + code;
            }
        });
        // Gives up after 100 steps of 100 ms on the looper clock, that is 10 s of it; the loop
        // ends as soon as either callback has run.
        for (int i = 0; i < 100 && result[0] == null; i++) {
            SignedInSdk.idle(100);
        }
        // Still null if neither callback ran in time.
        return result[0];
    }
}
