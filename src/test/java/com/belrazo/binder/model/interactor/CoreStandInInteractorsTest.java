package com.belrazo.binder.model.interactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.core.CoreStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * The jobs' interactors (sign-in, conversations, chat, files, todos) run unchanged against the
 * core stand-in and read back what it stored through their entities.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreStandInInteractorsTest {
    private MxBinderSdk sdk;

    @Before
    public void setUp() {
        CoreStandIn.reset();
        CoreStandIn.setUser("ann@example.com", "secret");
        Context context = ApplicationProvider.getApplicationContext();
        BinderSdkConfig config = new BinderSdkConfig();
        config.cachePath = context.getCacheDir().getPath();
        sdk = SdkFactory.createBinderSdk();
        sdk.init(context, config);
        // SDK init posts work to the main looper, so it is drained before any test calls an
        // interactor.
        idle();
    }

    @After
    public void tearDown() {
        // Releases the SDK created in setUp, so the next test's init starts fresh.
        sdk.cleanup();
    }

    @Test
    public void signInConverseUploadAndCreateTodo() throws Exception {
        Result<Void> login = new Result<>();
        new LoginInteractorImpl().loginWithEmail("ann@example.com", "secret", login);
        idle();
        assertTrue(login.completed);
        assertTrue(sdk.isLoggedIn());

        UserBindersInteractorImpl binders = new UserBindersInteractorImpl();
        Result<Collection<UserBinder>> timeline = new Result<>();
        binders.subscribe(false, timeline);
        idle();
        // The timeline starts empty, which is what makes the size of 1 below depend on the new
        // conversation.
        assertTrue(timeline.value.isEmpty());
        InviteesVO invitees = new InviteesVO();
        invitees.setEmails(Arrays.asList("bob@example.com"));
        Result<UserBinder> created = new Result<>();
        binders.startConversation(invitees, false, created);
        idle();
        UserBinder conversation = created.value;
        // The conversation is named after the only invitee, the local part of the email.
        assertEquals("bob", conversation.getName());
        // The timeline subscription heard of it: the callback's live view now holds it.
        assertEquals(1, timeline.value.size());
        // A fresh BinderObject built from the id alone reads the same name, so the data comes from
        // the store and not from the created object.
        BinderObject binder = new BinderObject(conversation.getBinderId());
        assertEquals("bob", binder.getName());

        BinderFeedsInteractorImpl chat = new BinderFeedsInteractorImpl();
        chat.init(binder, null);
        Result<BinderFeed> sent = new Result<>();
        chat.sendTextMessage("Hello Bob", null, null, null, sent);
        idle();
        Result<Collection<BinderFeed>> feeds = new Result<>();
        chat.subscribeAllFeeds(feeds);
        idle();
        BinderFeed message = null;
        // The feed list can hold more than the sent message, so the message is matched by the id
        // the send callback returned.
        for (BinderFeed feed : feeds.value) {
            if (feed.getId().equals(sent.value.getId())) {
                message = feed;
            }
        }
        assertNotNull(message);
        assertEquals("Hello Bob", message.getBinderComment().getText());

        // The upload reads a real file from disk, so a temporary file with known contents is
        // written first.
        File file = File.createTempFile("notes", ".txt");
        try (FileWriter w = new FileWriter(file)) {
            w.write("minutes");
        }
        FileImportInteractorImpl files = new FileImportInteractorImpl();
        files.init(binder);
        Result<BinderFile> uploaded = new Result<>();
        files.uploadResourceFile(null, file.getPath(), "notes.txt", false, null, uploaded);
        idle();
        assertEquals("notes.txt", uploaded.value.getName());

        BinderTodoListInteractorImpl todos = new BinderTodoListInteractorImpl();
        todos.init(binder, null);
        Result<BinderTodo> todo = new Result<>();
        todos.createTodo("Send the minutes", null, null, todo);
        idle();
        Result<List<AbsTodo>> listed = new Result<>();
        todos.retrieveAllTodoList(listed);
        idle();
        assertEquals(todo.value.getId(), listed.value.get(0).getId());
        assertEquals("Send the minutes", listed.value.get(0).getName());
    }

    @Test
    public void wrongPasswordReachesTheCallbackAsAnError() {
        Result<Void> login = new Result<>();
        new LoginInteractorImpl().loginWithEmail("ann@example.com", "nope", login);
        idle();
        assertEquals(401, login.errorCode);
        assertTrue(!sdk.isLoggedIn());
    }

    /**
     * Runs every task queued on the main looper, where the SDK delivers its callbacks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keeps the last result and error code; completed tells a success with a null value apart from
     * no callback at all.
     */
    private static class Result<T> implements Interactor.Callback<T> {
        T value;
        boolean completed;
        int errorCode;

        @Override
        public void onCompleted(T result) {
            value = result;
            completed = true;
        }

        @Override
        public void onError(int code, String message) {
            errorCode = code;
        }
    }
}
