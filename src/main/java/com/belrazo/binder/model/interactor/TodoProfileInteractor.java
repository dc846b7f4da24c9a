/*
 * Declares the operations on one to-do item. init binds a BinderTodo to an OnTodoProfileCallback
 * that receives change events. The other methods edit the item's fields, assignee, reminders,
 * comments and references, and the subscribe methods deliver comment, activity and reference
 * lists. Each write reports back through an Interactor Callback.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;

import java.util.List;

public interface TodoProfileInteractor extends Interactor {
    void init(BinderTodo todo, OnTodoProfileCallback callback);

    /**
     * Older form with no priority or status; the overload below takes both.
     */
    @Deprecated
    void update(String name, List<String> userIds, String note, long dueDate, Callback<Void> callback);

    void update(String name, List<String> userIds, String note, long dueDate, int priority, int status, Callback<Void> callback);

    void updateName(String name, Callback<Void> callback);

    void setDueDate(long dueDate, Callback<Void> callback);

    /**
     * Overload of setDueDate that also takes a remind flag.
     */
    void setDueDate(long dueDate, boolean remind, Callback<Void> callback);

    void markCompleted(boolean completed, Callback<Void> callback);

    void deleteTodo(Callback<Void> callback);

    void markFlagged(boolean flagged, Callback<Void> callback);

    /**
     * Overload of assignTo that also takes a remind flag.
     */
    void assignTo(UserObject user, boolean remind, Callback<Void> callback);

    void assignTo(UserObject user, Callback<Void> callback);

    void copyTodo(UserBinder todoList, Callback<Void> callback);

    void setReminderMe(long timeInMs, Callback<Void> callback);

    void updateNote(String note, Callback<Void> callback);

    void updateEditorType(int type, int version, Callback<Void> callback);

    /**
     * Overload of updateNote that also takes a remind flag.
     */
    void updateNote(String note, boolean remind, Callback<Void> callback);

    /**
     * The callback is typed to deliver the created BinderComment instead of Void.
     */
    void createComment(String todoID, List<String> txt, String type, long duration, Callback<BinderComment> callback);

    void updateComment(BinderComment comment, String todoID, List<String> txt, Callback<Void> callback);

    void deleteComment(BinderComment comment, Callback<Void> callback);

    void createReferences(final List<EntityBase> files, Callback<Void> callback);

    void deleteReference(BinderReference reference, Callback<Void> callback);

    void subscribeComments(Callback<List<BinderComment>> callback);

    void subscribeActivities(Callback<List<BinderFeed>> callback);

    void subscribeReferences(Callback<List<BinderReference>> callback);

    void cleanup();

    /**
     * Receives change events for the to-do bound in init: the item itself, its comments, its
     * attachments as BinderReference lists, its activity feeds and its reminder.
     */
    interface OnTodoProfileCallback {
        void onTodoUpdated();

        void onTodoDeleted();

        void onCommentsCreated(List<BinderComment> binderComments);

        void onCommentsDeleted(List<BinderComment> binderComments);

        void onCommentsUpdated(List<BinderComment> binderComments);

        void onAttachmentsCreated(List<BinderReference> binderReferences);

        void onAttachmentsUpdated(List<BinderReference> binderReferences);

        void onAttachmentsDeleted(List<BinderReference> binderReferences);

        void onActivitiesCreated(List<BinderFeed> feeds);

        void onActivitiesUpdated(List<BinderFeed> feeds);

        void onActivitiesDeleted(List<BinderFeed> feeds);

        void onTodoReminderUpdated();
    }
}
