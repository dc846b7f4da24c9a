package com.belrazo.binder.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.SignedInSdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What the todo and action job tests share: a conversation, its todos through the SDK, the texts a screen shows. */
public final class JobFixture {
    private JobFixture() {
    }

    /** Unlinks the user on the device and drops the stand-in's store, so that the next test signs in afresh. */
    public static void signOut() {
        MEPClient.localUnlink(null);
        SignedInSdk.idle(300);
        CoreStandIn.reset();
    }

    /** A conversation of the signed-in user with the users of these emails, started as the SDK starts one. */
    public static UserBinder startConversation(String... emails) {
        InviteesVO invitees = new InviteesVO();
        invitees.setEmails(Arrays.asList(emails));
        Result<UserBinder> created = new Result<>();
        new UserBindersInteractorImpl().startConversation(invitees, false, created);
        SignedInSdk.idle(500);
        return created.value;
    }

    public static BinderTodo createTodo(UserBinder conversation, String name) {
        Result<BinderTodo> created = new Result<>();
        todoInteractor(conversation).createTodo(name, null, null, created);
        SignedInSdk.idle(300);
        return created.value;
    }

    /** The conversation's todos as the SDK reads them back. */
    public static List<AbsTodo> todos(UserBinder conversation) {
        Result<List<AbsTodo>> listed = new Result<>();
        todoInteractor(conversation).retrieveAllTodoList(listed);
        SignedInSdk.idle(200);
        return listed.value;
    }

    private static BinderTodoListInteractorImpl todoInteractor(UserBinder conversation) {
        BinderTodoListInteractorImpl interactor = new BinderTodoListInteractorImpl();
        BinderObject binder = new BinderObject();
        binder.setObjectId(conversation.getBinderId());
        interactor.init(binder, null);
        return interactor;
    }

    /** The texts of the visible text views under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public static class Result<T> implements Interactor.Callback<T> {
        public T value;
        public int errorCode;
        public String errorMessage;

        @Override
        public void onCompleted(T result) {
            value = result;
        }

        @Override
        public void onError(int errorCode, String message) {
            this.errorCode = errorCode;
            this.errorMessage = message;
        }
    }
}
