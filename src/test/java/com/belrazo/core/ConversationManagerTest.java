package com.belrazo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LoginInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.core.CoreStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * The conversation list is built from the timeline the core stand-in serves: conversations are
 * listed and pushed to subscribers, and looked up by binder id and by the peer of a one-to-one
 * conversation.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationManagerTest {
    private MxBinderSdk sdk;
    private BinderCache timeline;
    private ConversationManager manager;

    @Before
    public void setUp() {
        // Resetting first keeps users and conversations from earlier tests out; the login below
        // uses the same credentials set here.
        CoreStandIn.reset();
        CoreStandIn.setUser("ann@example.com", "secret");
        Context context = ApplicationProvider.getApplicationContext();
        BinderSdkConfig config = new BinderSdkConfig();
        config.cachePath = context.getCacheDir().getPath();
        sdk = SdkFactory.createBinderSdk();
        sdk.init(context, config);
        idle();
        new LoginInteractorImpl().loginWithEmail("ann@example.com", "secret", new Result<Void>());
        // Idling lets the login complete before the timeline is built on the signed-in SDK.
        idle();
        timeline = new BinderCache(sdk, false);
        manager = new ConversationManager(timeline, new SRManager(sdk), new ACDManager(sdk), context);
        idle();
    }

    @After
    public void tearDown() {
        // Released in reverse order of creation: the manager before the timeline it was built on,
        // and both before the SDK they use.
        manager.release();
        timeline.destroy();
        sdk.cleanup();
    }

    @Test
    public void listsConversationsAndFindsThePeerOfAOneToOne() {
        Recorder conversations = new Recorder();
        manager.subscribeConversations(conversations);
        // A new subscriber is told at once of the current list, here an empty one.
        assertEquals(Arrays.asList("init 0"), conversations.events);

        UserBinder withBob = startConversation("bob@example.com");
        UserBinder group = startConversation("carol@example.com", "dave@example.com");

        // Each start adds one "created 1" event; updates never appear, because Recorder's
        // onUpdated records nothing.
        assertEquals(Arrays.asList("init 0", "created 1", "created 1"), conversations.events);
        assertEquals(2, manager.retrieve().size());
        assertEquals(withBob, manager.find(withBob.getBinderId()));
        assertNull(manager.find("no-such-binder"));

        String bob = peerUserId(withBob, "bob");
        String carol = peerUserId(group, "carol");
        // A one-to-one conversation is found by its peer's user id.
        assertEquals(withBob, manager.findPrivateConversation(bob));
        // Three members: not a one-to-one conversation.
        assertNull(manager.findPrivateConversation(carol));
        // Neither is a relation conversation.
        assertTrue(manager.retrieveRelationConversations().isEmpty());
        assertNull(manager.findMyRelationConversation(bob));
    }

    @Test
    public void aLateSubscriberStartsFromTheCurrentListAndAnUnsubscribedOneHearsNoMore() {
        Recorder early = new Recorder();
        // Subscribed before any conversation exists, this subscriber starts with "init 0".
        manager.subscribeTimeline(early);
        startConversation("bob@example.com");

        Recorder late = new Recorder();
        manager.subscribeTimeline(late);
        // A late subscriber's first event already counts the one existing conversation, instead of
        // replaying its creation.
        assertEquals(Arrays.asList("init 1"), late.events);

        manager.unsubscribeTimeline(early);
        startConversation("carol@example.com");
        // After unsubscribing, the early subscriber hears nothing of the second conversation, so
        // its events stop at the first creation.
        assertEquals(Arrays.asList("init 0", "created 1"), early.events);
        assertEquals(Arrays.asList("init 1", "created 1"), late.events);
    }

    private UserBinder startConversation(String... emails) {
        InviteesVO invitees = new InviteesVO();
        invitees.setEmails(Arrays.asList(emails));
        Result<UserBinder> created = new Result<>();
        new UserBindersInteractorImpl().startConversation(invitees, false, created);
        idle();
        // A null value means onCompleted was never called; Result ignores errors, so a failed
        // start shows up here.
        assertNotNull(created.value);
        return created.value;
    }

    private static String peerUserId(UserBinder binder, String name) {
        // Members are read through a BinderObject built from the binder id and matched on first
        // name; a missing member raises an AssertionError instead of returning null.
        for (BinderMember member : new BinderObject(binder.getBinderId()).getMembers()) {
            if (name.equals(member.getFirstName())) {
                return member.getUserId();
            }
        }
        throw new AssertionError("no member " + name);
    }

    private static void idle() {
        // Runs everything queued on the main looper, including the SDK and manager callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static class Recorder implements MXObjectsListener2<UserBinder> {
        /**
         * Events in the order they arrived, each written as its kind followed by the collection's
         * size.
         */
        final List<String> events = new ArrayList<>();

        @Override
        public void onInit(Collection<UserBinder> binders) {
            events.add("init " + binders.size());
        }

        @Override
        public void onCreated(Collection<UserBinder> binders) {
            events.add("created " + binders.size());
        }

        /**
         * Updates are left out on purpose, so the event sequences hold only init, created and
         * deleted.
         */
        @Override
        public void onUpdated(Collection<UserBinder> binders) {
        }

        @Override
        public void onDeleted(Collection<UserBinder> binders) {
            events.add("deleted " + binders.size());
        }
    }

    /**
     * Keeps the last value passed to onCompleted; onError does nothing, so after an error the
     * value stays null.
     */
    private static class Result<T> implements Interactor.Callback<T> {
        T value;

        @Override
        public void onCompleted(T result) {
            value = result;
        }

        @Override
        public void onError(int code, String message) {
        }
    }
}
