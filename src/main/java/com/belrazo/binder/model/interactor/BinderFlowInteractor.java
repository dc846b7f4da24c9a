package com.belrazo.binder.model.interactor;

import android.net.Uri;

import com.belrazo.binder.model.entity.BinderChecklist;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.ChecklistTask;
import com.belrazo.binder.model.entity.ChecklistTemplate;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.UserObject;

import java.util.List;

/**
 * Operations on one BinderFlow: messages, attachments, checklists and their tasks, and flow state
 * flags.
 */
public interface BinderFlowInteractor extends Interactor {

    /**
     * Takes four listeners, one per kind of change: the flow itself, its activities, its
     * checklists and checklist tasks.
     */
    void init(BinderFlow binderFlow, OnBinderFlowCallback binderFlowCallback, OnFlowActivityCallback callback,
              OnFlowChecklistCallback flowChecklistCallback, OnChecklistTaskCallback checklistTaskCallback);

    /**
     * This method will send the subscribe request for binder flow
     *
     * @param callback
     */
    void subscribe(final Interactor.Callback<Void> callback);

    /**
     * This method will create resource file for binder flow
     *
     * @param folder
     * @param uri
     * @param binderFileName
     * @param mimeType
     * @param force
     * @param callback
     */
    void uploadResourceFile(BinderFolder folder, Uri uri, String binderFileName, String mimeType,
                            boolean force,
                            final Callback<BinderReference> callback);

    /**
     * This method will create resource file for binder flow from a clip file
     *
     * @param folder
     * @param binderFileName
     * @param filePath
     * @param callback
     */
    void uploadClipFile(BinderFolder folder, String binderFileName, String filePath,
                        final Callback<BinderReference> callback);

    /**
     * This method will create reference for binder flow
     *
     * @param files
     * @param pages
     * @param callback
     */
    void createReferences(List<BinderFile> files, List<BinderPage> pages,
                          final Callback<Void> callback);

    /**
     * Edits an existing comment in place. robots has the same role as in sendTextMessage.
     */
    void updateTextMessage(BinderComment comment, String content, String mimeType,
                           List<String> robots,
                           final Callback<Void> callback);

    /**
     * Takes only the comment, because the flow is fixed by init.
     */
    void deleteTextMessage(BinderComment comment, final Callback<Void> callback);

    void sendTextMessage(String content, String mimeType, List<String> robots,
                         final Callback<Void> callback);

    void sendVoiceMessage(String filePath, long duration, final Callback<Void> callback);

    void assignTo(UserObject assignee, final Callback<Void> callback);

    /**
     * Returns the created checklist, whereas createChecklistTask completes with Void.
     */
    void createCheckList(String title, List<String> items, final Callback<BinderChecklist> callback);

    /**
     * The deprecated template methods take items as String[], while the checklist methods take
     * List<String>.
     */
    @Deprecated
    void createChecklistTemplate(String title, String[] items, final Callback<Void> callback);

    @Deprecated
    void updateChecklistTemplate(ChecklistTemplate checklistTemplate, String title,
                                 String[] items,
                                 final Callback<Void> callback);

    @Deprecated
    void deleteChecklistTemplate(ChecklistTemplate checklistTemplate,
                                 final Callback<Void> callback);

    void createChecklistTask(BinderChecklist checklist, String content,
                             List<String> assignees,
                             final Callback<Void> callback);

    /**
     * done is sent together with content and assignees, so all three are updated in one call.
     */
    void updateChecklistTask(ChecklistTask checklistTask, String content,
                             List<String> assignees,
                             boolean done,
                             final Callback<Void> callback);

    /**
     * The parameter named assignment is a BinderChecklist, as in deleteChecklistTask and
     * deleteChecklist.
     */
    void updateChecklist(BinderChecklist assignment, String title, List<String> items,
                         final Callback<Void> callback);

    /**
     * Needs both the checklist and the task, not the task alone.
     */
    void deleteChecklistTask(BinderChecklist assignment, ChecklistTask checklistTask,
                             final Callback<Void> callback);

    void deleteChecklist(BinderChecklist assignment, final Callback<Void> callback);

    void update(String duedays, List<String> type, String completed, boolean b,
                final Callback<Void> callback);

    /**
     * Each of these setters changes a single flag or time and completes with Void.
     */
    void setCompleted(boolean completed, final Callback<Void> callback);

    void setFlagged(boolean flagged, final Callback<Void> callback);

    void setBookmarked(boolean bookmarked, final Callback<Void> callback);

    void setDueDate(long dueDate, final Callback<Void> callback);

    void setReminderMe(long reminderTime, final Callback<Void> callback);

    void makeTodo(boolean todo, String content, List<String> assignees,
                  final Callback<Void> callback);

    /**
     * Removes one FlowReference, while createReferences adds references from files and pages.
     */
    void deleteReference(FlowReference reference, final Callback<Void> callback);

    /**
     * Activities are delivered as BinderFeed lists. Later changes arrive through
     * OnFlowActivityCallback.
     */
    void subscribeActivities(final Callback<List<BinderFeed>> callback);

    /**
     * This method will subscribe a callback, and retrieve checklists belong to this task.
     *
     * @param callback
     */
    void subscribeChecklists(final Interactor.Callback<List<BinderChecklist>> callback);

    /**
     * This method will subscribe a callback, and then retrieve tasks of the given checklist.
     *
     * @param checklist
     * @param callback
     */
    void subscribeChecklistTasks(BinderChecklist checklist,
                                 final Interactor.Callback<List<ChecklistTask>> callback);

    /**
     * This method will subscribe a callback, and retrieve checklist templates belong to this binder.
     *
     * @param callback
     */
    void subscribeChecklistTemplates(final Interactor.Callback<List<ChecklistTemplate>> callback);

    /**
     * This method will subscribe a callback, and then retrieve references belong to this binder flow.
     *
     * @param callback
     */
    void subscribeReferences(final Interactor.Callback<List<FlowReference>> callback);

    /**
     * This method will release all the resources of this instance.
     */
    void cleanup();

    interface OnBinderFlowCallback {
        void onFlowTodoUpdated();

        void onBinderFlowUpdated();

        void onBinderFlowDeleted();

        void onFlowAttachmentsCreated(List<FlowReference> res);

        void onFlowAttachmentsDeleted(List<FlowReference> res);

        void onFlowAttachmentsUpdated(List<FlowReference> res);
    }

    /**
     * Like the other flow listeners, reports created, updated and deleted batches as separate
     * calls.
     */
    interface OnFlowActivityCallback {
        void onActivitiesCreated(List<BinderFeed> activityList);

        void onActivitiesUpdated(List<BinderFeed> activityList);

        void onActivitiesDeleted(List<BinderFeed> activityList);
    }

    interface OnFlowChecklistCallback {
        void onChecklistsCreated(List<BinderChecklist> checkListList);

        void onChecklistsUpdated(List<BinderChecklist> checkListList);

        void onChecklistsDeleted(List<BinderChecklist> checkListList);
    }

    /**
     * Task events are not grouped by checklist, so a receiver must work out the parent checklist
     * itself.
     */
    interface OnChecklistTaskCallback {
        void onChecklistTasksCreated(List<ChecklistTask> checklistTasks);

        void onChecklistTasksUpdated(List<ChecklistTask> checklistTasks);

        void onChecklistTasksDeleted(List<ChecklistTask> checklistTasks);
    }
}
