package com.belrazo.binder.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.model.interactor.TransactionListInteractorImpl;
import com.belrazo.binder.model.interactor.UserFavoritesInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.approval.ApprovalViewModel;
import com.belrazo.binder.ui.flow.todo.TodoDatePickerDialog;
import com.belrazo.binder.util.MXActivityLifeCycleMonitor;
import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.ScreenViews;
import com.belrazo.mepsdk.SignedInSdk;
import com.belrazo.sdk.common.impl.InteractorFactory;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** What the job tests share: a conversation, its todos and actions through the SDK, a callback that keeps its result. */
public final class JobFixture {
    private JobFixture() {
    }

    /** Unlinks the user on the device and drops the stand-in's store, so that the next test signs in afresh. */
    public static void signOut() {
        MEPClient.localUnlink(null);
        SignedInSdk.idle(300);
        CoreStandIn.reset();
        // Robolectric leaves the test's screens alive; ended here, the next test's SDK calls start their screens
        // from the application, not from a screen of this test.
        MXActivityLifeCycleMonitor screens = MXActivityLifeCycleMonitor.getInstance();
        for (Activity screen : screens.getActivitiesList()) {
            screens.onActivityDestroyed(screen);
        }
        if (screens.getTopActivity() != null) {
            screens.onActivityDestroyed(screens.getTopActivity());
        }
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

    /** A group of the user's with the people of these emails. */
    public static UserBinder newGroup(String name, String... emails) {
        Result<UserBinder> created = new Result<>();
        InteractorFactory.getInstance().makeUserBindersInteractor().createBinder(name, created);
        SignedInSdk.idle(300);
        InviteesVO invitees = new InviteesVO();
        invitees.setEmails(Arrays.asList(emails));
        InteractorFactory.getInstance().makeUserBindersInteractor().inviteMembers(created.value, invitees, 200, null, false, false, null);
        SignedInSdk.idle(300);
        return created.value;
    }

    /** Its owner deletes the conversation, as the SDK deletes a binder. */
    public static void deleteConversation(UserBinder conversation) {
        Result<Void> deleted = new Result<>();
        new BinderInteractorImpl(conversation.getInnerBinder()).deleteBinder(deleted);
        SignedInSdk.idle(300);
        if (deleted.errorCode != 0) {
            throw new AssertionError("not deleted: " + deleted.errorMessage);
        }
    }

    public static BinderTodo createTodo(UserBinder conversation, String name) {
        return createTodo(conversation, name, 0);
    }

    /** A todo with this completing rule (AddTodoFragment's completableType: 0 anyone, 20 only its assignee). */
    public static BinderTodo createTodo(UserBinder conversation, String name, int completableType) {
        Result<BinderTodo> created = new Result<>();
        todoInteractor(conversation).createTodo(name, null, null, 0, completableType, created);
        SignedInSdk.idle(300);
        return created.value;
    }

    /** Assigns the todo to the member, as the todo's details do. */
    public static void assign(BinderTodo todo, BinderMember member) {
        TodoProfileInteractorImpl profile = new TodoProfileInteractorImpl();
        profile.init(todo, null);
        profile.assignTo(member, null);
        SignedInSdk.idle(300);
    }

    /** The screen's assignee row tapped, the name chosen in the picker it opens, the pick handed back to the screen. */
    public static void pickAssignee(Activity screen, String name) throws Exception {
        screen.findViewById(R.id.layout_assign).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(Class.forName(asked.intent.getComponent().getClassName()).asSubclass(Activity.class), asked.intent).setup().get();
        SignedInSdk.idle(500);
        ScreenViews.choose(picker.getWindow().getDecorView(), name);
        shadowOf(screen).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        SignedInSdk.idle(500);
    }

    /** In the date (or time) picker of this tag that a row of the screen opened, the day so many days ahead picked and OK tapped; that day. */
    public static Calendar pickDay(Activity screen, String tag, int daysAhead) {
        SignedInSdk.idle(500);
        android.app.DialogFragment picker = (android.app.DialogFragment) screen.getFragmentManager().findFragmentByTag(tag);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysAhead);
        if (picker instanceof TodoDatePickerDialog) {
            ((TodoDatePickerDialog) picker).onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        }
        picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        SignedInSdk.idle(500);
        return day;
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

    /** The conversation's member of this name. */
    public static BinderMember member(UserBinder conversation, String name) {
        for (BinderMember member : conversation.getInnerBinder().getMembers()) {
            if (name.equals(member.getName())) {
                return member;
            }
        }
        throw new AssertionError("no member " + name);
    }

    /** An approval in the conversation with one step for the assignee, built by ApprovalViewModel's rules. */
    public static BinderTransaction createApproval(UserBinder conversation, String title, BinderMember assignee) {
        ApprovalViewModel model = new ApprovalViewModel();
        model.getActionData().title = title;
        model.getActionData().description = "";
        model.getAssigneeList().add(assignee);
        model.generateSteps();
        TransactionListInteractorImpl interactor = new TransactionListInteractorImpl();
        interactor.init(conversation.getInnerBinder());
        Result<BinderTransaction> created = new Result<>();
        interactor.createTransaction(model.getActionData(), created);
        SignedInSdk.idle(300);
        return created.value;
    }

    /**
     * A file removed from a to-do's (or a thread's to-do's) attachments as a user removes it: their list opened from the
     * details, the file's row held, Delete picked and confirmed.
     */
    public static void removeAttachment(Activity details, String name) {
        details.findViewById(R.id.layout_attachment).performClick();
        SignedInSdk.idle(500);
        View row = ScreenViews.find(details.getWindow().getDecorView(), name);
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        SignedInSdk.idle(200);
        ScreenViews.choose(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete");
        SignedInSdk.idle(300);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        SignedInSdk.idle(500);
    }

    /** The conversation's transactions (actions) as the SDK reads them back, their steps loaded. */
    public static List<BinderTransaction> transactions(UserBinder conversation) {
        Result<List<BinderTransaction>> listed = new Result<>();
        BinderInteractorImpl interactor = new BinderInteractorImpl();
        interactor.init(new BinderInteractor.EmptyOnBinderCallback() {
            @Override
            public void onBinderLoadSuccess(boolean upToDate) {
                interactor.subscribeTransactions(listed);
            }
        });
        interactor.load(conversation.getBinderId(), null);
        SignedInSdk.idle(300);
        interactor.cleanup();
        for (BinderTransaction transaction : listed.value) {
            transaction.getSteps();
        }
        SignedInSdk.idle(200);
        return listed.value;
    }

    /** The user's favorites as the core has them now. */
    public static List<BinderFeed> favorites() {
        Result<List<BinderFeed>> out = new Result<>();
        UserFavoritesInteractorImpl interactor = new UserFavoritesInteractorImpl();
        interactor.init(MyProfileInteractorImpl.getInstance().getCurrentUser(), null);
        interactor.retrieveFavoriteFeeds(out);
        SignedInSdk.idle(300);
        return out.value;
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
