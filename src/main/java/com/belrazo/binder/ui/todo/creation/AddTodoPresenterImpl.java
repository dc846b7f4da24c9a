/*
 * Creates a to-do in the current binder, then applies its optional details, and closes the screen
 * once every request has settled. addTodo sends the create request first. When it succeeds, a
 * profile interactor bound to the new to-do issues one follow-up request for each detail that was
 * supplied, and each is counted in pendingCount. Separately, onViewCreate loads the binder and
 * keeps the view's member and bot lists current for tagging. initialize must run before
 * onViewCreate, because it creates the binder interactor that onViewCreate initializes and loads.
 */
package com.belrazo.binder.ui.todo.creation;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.util.Log;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class AddTodoPresenterImpl extends MvpPresenterBase<AddTodoView, UserBinder> implements AddTodoPresenter {

    private static final String TAG = "AddTodoPresenterImpl";
    /**
     * Bound in initialize to the binder id only, and used to send the create request.
     */
    private BinderTodoListInteractor todoListInteractor;
    private BinderInteractor binderInteractor;
    /**
     * Created anew for each successful create and bound to the returned to-do; every follow-up
     * update goes through it.
     */
    private TodoProfileInteractor todoProfileInteractor;
    // Number of outstanding requests; the view closes once it reaches zero.
    private AtomicInteger pendingCount = new AtomicInteger(0);

    /**
     * Kept for the permission check in canWrite and for loading the binder in onViewCreate.
     */
    private UserBinder binder;

    @Override
    public void addTodo(String name, String note, boolean flagged, long dueDate, UserObject assignTo,
                        long reminder, List<String> taggedMembers, int priority, int category) {
        Log.i(TAG, "addTodo called with: name = {}", name);
        showProgress();
        // Counts the create request itself, so the total cannot fall to zero while its follow-ups
        // are still being queued.
        pendingCount.incrementAndGet();
        // Only the name, tagged members, priority and category go with the create call; the note,
        // flag, due date, reminder and assignee are applied afterwards through the profile
        // interactor.
        todoListInteractor.createTodo(name, null, taggedMembers, priority, category, new Interactor.Callback<BinderTodo>() {
            @Override
            public void onCompleted(BinderTodo response) {
                Log.i(TAG, "onCompleted called with: response = {}", response);
                todoProfileInteractor = new TodoProfileInteractorImpl();
                todoProfileInteractor.init(response, null);
                // Each helper below adds to pendingCount before its request, and only when its
                // value is set: a non-empty note, a true flag, a positive due date or reminder, or
                // a non-null assignee.
                updateNote(note);
                markFlagged(flagged);
                setDueDate(dueDate);
                setReminder(reminder);
                assignTo(assignTo);
                // Settles the create request last. Example: with a note and a due date, the count
                // goes 1, 2, 3, then back to 2 here, and the view closes when both updates report
                // back. With no extras, it drops from 1 to 0 here and the view closes at once.
                onRequestFinished();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, errorMessage);
                // No follow-ups run after a failure, so the count is only undone and the view
                // stays open to show the error.
                pendingCount.decrementAndGet();
                hideProgress();
                showError(errorMessage);
            }
        });
    }

    /**
     * Only the binder's own write permission is checked here.
     */
    @Override
    public boolean canWrite() {
        return BinderUtil.canWrite(binder);
    }

    /**
     * Releases both interactors and clears them; later callbacks that test these fields for null
     * then do nothing.
     */
    @Override
    public void cleanup() {
        super.cleanup();
        if (todoListInteractor != null) {
            todoListInteractor.cleanup();
            todoListInteractor = null;
        }
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
    }

    /**
     * Package-private factory, so a subclass in this package can supply a different interactor.
     */
    BinderTodoListInteractor createTodoListInteractor() {
        return new BinderTodoListInteractorImpl();
    }

    /**
     * Same as createTodoListInteractor, for the binder interactor.
     */
    BinderInteractor createBinderInteractor() {
        return new BinderInteractorImpl();
    }

    @Override
    public void initialize(UserBinder binder) {
        this.binder = binder;
        todoListInteractor = createTodoListInteractor();
        BinderObject binderObject = new BinderObject();
        // The list interactor needs only the binder id, so a bare BinderObject carrying it is
        // enough.
        binderObject.setObjectId(binder.getBinderId());
        todoListInteractor.init(binderObject, null);
        // Created but not initialized; onViewCreate does that once a view exists.
        binderInteractor = createBinderInteractor();
    }

    @Override
    public void onViewCreate(AddTodoView view) {
        super.onViewCreate(view);
        // These callbacks fire after the load below, and each member change reloads the mention
        // list so the tagging choices match the binder.
        binderInteractor.init(new BinderInteractor.EmptyOnBinderCallback() {
            @Override
            public void onBinderLoadSuccess(boolean success) {
                // The presenter may have been cleaned up before the load finished.
                if (binderInteractor != null) {
                    reloadMentionList();
                    binderInteractor.fetchBots(new Interactor.Callback<List<Bot>>() {
                        @Override
                        public void onCompleted(List<Bot> bots) {
                            if (mView != null) {
                                mView.reloadBots(bots);
                            }
                        }

                        // Bot fetch failures are ignored, and the view's bot list is not touched.
                        @Override
                        public void onError(int errorCode, String errorMessage) {
                        }
                    });
                }
                // Runs even when the presenter was cleaned up, as long as a view is attached.
                if (mView != null) {
                    mView.updateViews();
                }
            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> binderMembers) {
                reloadMentionList();
            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> binderMembers) {
                reloadMentionList();
                if (mView != null) {
                    mView.updateViewsAfterRoleChange();
                }
            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> binderMembers) {
                reloadMentionList();
            }
        });
        // Starts loading; results come back through the callback set up above.
        binderInteractor.load(binder, null);
    }

    /**
     * Fetches the binder's members, with false as the first argument, and hands them to the view;
     * errors are ignored.
     */
    private void reloadMentionList() {
        if (binderInteractor != null) {
            binderInteractor.retrieveMembers(false, new Interactor.Callback<List<BinderMember>>() {
                @Override
                public void onCompleted(List<BinderMember> binderMembers) {
                    if (mView != null) {
                        mView.reloadBinderMembers(binderMembers);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            });
        }
    }

    /**
     * An empty note sends no request.
     */
    private void updateNote(String note) {
        if (!TextUtils.isEmpty(note)) {
            pendingCount.incrementAndGet();
            todoProfileInteractor.updateNote(note, true, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    onRequestFinished();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    onRequestFinished();
                }
            });
        }
    }

    /**
     * Shared by every request's success and error paths, so a failed update still counts as
     * finished and cannot keep the screen open.
     */
    private void onRequestFinished() {
        // Testing for <= rather than == also closes the screen if the count has already gone below
        // zero.
        if (pendingCount.decrementAndGet() <= 0) {
            if (mView != null) {
                // Closing needs an attached view; without one, the count still drops but nothing
                // is shown.
                mView.hideProgress();
                mView.onClose();
            }
        }
    }

    /**
     * Only a true flag sends a request, so the flag is never cleared here.
     */
    private void markFlagged(boolean flagged) {
        if (flagged) {
            pendingCount.incrementAndGet();
            todoProfileInteractor.markFlagged(flagged, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    onRequestFinished();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    onRequestFinished();
                }
            });
        }
    }

    /**
     * A zero or negative reminder means none is set.
     */
    private void setReminder(long reminder) {
        if (reminder > 0) {
            pendingCount.incrementAndGet();
            todoProfileInteractor.setReminderMe(reminder, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    onRequestFinished();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    onRequestFinished();
                }
            });
        }
    }

    /**
     * A zero or negative due date means none is set.
     */
    private void setDueDate(long date) {
        if (date > 0) {
            pendingCount.incrementAndGet();
            todoProfileInteractor.setDueDate(date, true, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    onRequestFinished();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    onRequestFinished();
                }
            });
        }
    }

    /**
     * A null user leaves the to-do unassigned; the false argument is passed as is.
     */
    private void assignTo(UserObject user) {
        if (user != null) {
            pendingCount.incrementAndGet();
            todoProfileInteractor.assignTo(user, false, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    onRequestFinished();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    onRequestFinished();
                }
            });
        }
    }
}
