package com.belrazo.binder.ui.flow.todo;

import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.model.vo.FileInfo;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.flow.AbsFlowDetailsPresenter;
import com.belrazo.core.PinManager;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TodoDetailsPresenterImpl extends AbsFlowDetailsPresenter<TodoDetailsView, BinderTodo> implements
        TodoProfileInteractor.OnTodoProfileCallback {

    /**
     * Package-private so CopyTodoCallback and MoveTodoCallback log under the same tag.
     */
    static final String TAG = "TodoDetailsPresenterImpl";
    /**
     * Null until setupBinder runs and again after cleanup. It is package-private because the copy
     * and move callbacks call it directly.
     */
    TodoProfileInteractor interactor;
    boolean isMove;
    /**
     * Only read in onBinderLoadSuccess, so setFromMytodoList must be called before the binder load
     * completes to have any effect.
     */
    private boolean isFromMytodoList = false;
    /**
     * Created in setupBinder for the loaded binder's id. While it is null, updatePinStatus returns
     * without doing anything.
     */
    private PinManager pinManager;

    /**
     * EventBus subscriber; only id 180 is handled and other ids fall through untouched. For that
     * id the event source carries the binder the user chose as the copy or move destination.
     */
    @Subscribe
    public void processEvent(ActionEvent event) {
        switch (event.getId()) {
            // copy or move the todo to the selected binder
            case 180:
                showProgress();
                // The cast expects the sender to have set a UserBinder as the source; any other
                // type throws ClassCastException.
                UserBinder targetBinder = (UserBinder) event.getSource();

                Log.i(TAG, "ACTION_TODO_COPY_MOVE: targetBinder={}", targetBinder);
                if (interactor != null) {
                    // The target binder goes to both the copy request and its callback, so the
                    // later activity log can name the destination.
                    interactor.copyTodo(targetBinder, new CopyTodoCallback(this, targetBinder));
                }
                break;
        }
    }

    @Override
    public void onViewCreate(TodoDetailsView view) {
        super.onViewCreate(view);
    }

    /**
     * Fire-and-forget rename: success does nothing here and a failure is only logged, so the view
     * gets no feedback from this callback.
     */
    @Override
    public void updateTodoName(String name, List<String> mentionList) {
        if (interactor != null) {
            interactor.updateName(name, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "updateName errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    /**
     * Same pattern as updateTodoName, but for the note: only failures are logged.
     */
    @Override
    public void updateTodoDes(String note) {
        if (interactor != null) {
            interactor.updateNote(note, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "updateNote errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void setDueDate(long dueDate) {
        if (interactor != null) {
            interactor.setDueDate(dueDate, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    hideProgress();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "setDueDate errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    /**
     * Shows progress first. Both outcomes hide it through mView directly, so nothing is hidden if
     * the view is gone.
     */
    @Override
    public void completeTodo(final boolean isCompleted) {

        Log.i(TAG, "completeTodo: isCompleted={}", isCompleted);

        showProgress();
        if (interactor != null) {
            interactor.markCompleted(isCompleted, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    // update completed UI
                    if (mView != null) {
                        mView.hideProgress();
                    }
                    ActionEvent event = new ActionEvent(isCompleted ? 188 : 189);
                    event.setTag(mBaseObject);
                    EventBus.getDefault().post(event);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "completeTodo: errorCode={}, message={}", errorCode, message);
                    if (mView != null) {
                        mView.hideProgress();
                    }
                }
            });
        }
    }

    /**
     * The result is only logged; the view's reminder date is set separately in
     * onTodoReminderUpdated.
     */
    @Override
    public void setRemindMe(long timeMillis) {

        Log.i(TAG, "setRemindMe: timeInMillis={}", timeMillis);
        if (interactor != null) {
            interactor.setReminderMe(timeMillis, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "setRemindMe: success");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "setRemindMe: errorCode={}, message={}", errorCode, message);
                }
            });
        } else {
            // Reached only when interactor is null, that is, before setup or after cleanup.
            Log.w(TAG, "setRemindMe: remind date is not changed!");
        }
    }

    @Override
    public void uploadResourceFile(BinderFolder folder, FileInfo fileInfo, String fileName, boolean isPostToActivity) {

        if (fileInfo == null) {
            Log.e(TAG, "uploadResourceFile fileInfo is null");
            return;
        }
        if (mFileImportInteractor != null) {
            // Receives the response of starting the upload, which is handed to the
            // handleCreateFile* method matching the branch taken.
            JsonResponse requestId = null;
            Interactor.Callback2<BinderFile> callback = new Interactor.Callback2<BinderFile>() {
                @Override
                public void onCompleted(BinderFile response) {
                    Log.i(TAG, "uploadResourceFile onCompleted");
                    //don't know which target is
                    if (mView != null) {
                        mView.dismissLargerFileAlertDialog();
                    }

                    // The activity entry uses fileInfo's own name, not the fileName argument given
                    // for the upload.
                    if (isPostToActivity) {
                        //post to activity stream in todo
                        postFileScanActivityLog(fileInfo.getName(), response);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "uploadResourceFile onError(), errorCode={}, message={}", errorCode, message);
                    //don't know which target is
                    if (mView != null) {
                        mView.dismissLargerFileAlertDialog();
                    }
                    if (mView != null) {
                        mView.showUploadFileErrorDialog(errorCode, message);
                    }
                }

                @Override
                public void onFileDescriptorCompleted(String requestId) {
                    Log.d(TAG, "uploadResourceFile onFileDescriptorCompleted(), requestId={}", requestId);
                    BinderFile mediaFile = mAttachmentMap.get(requestId);
                    if (mediaFile != null) {
                        createAttachments(Arrays.asList(mediaFile), null);
                        mAttachmentMap.remove(requestId);
                    }
                }
            };

            // The Uri wins over the path: a FileInfo carrying both is uploaded from the Uri. With
            // neither a Uri nor a non-empty path, no upload starts and the callback never runs.
            if (fileInfo.getUri() != null) {
                requestId = mFileImportInteractor.uploadResourceFile(null, fileInfo.getUri(), fileName, true, null, callback);
                handleCreateFileResponseForUriFile(requestId);
            } else if (!TextUtils.isEmpty(fileInfo.getPath())) {
                requestId = mFileImportInteractor.uploadResourceFile(null, fileInfo.getPath(), fileName, true, null, callback);
                handleCreateFileResponse(requestId);
            }

        }
    }

    public void delete() {
        Log.i(TAG, "delete");
        if (interactor != null) {
            showProgress();
            interactor.deleteTodo(getCallbackWithHideProgressOnly(Void.class, TAG));
        }
    }

    /**
     * Posts a text comment with its mentions. The ping-alert check runs right after the request is
     * sent, without waiting for the comment to be created.
     */
    @Override
    public void sendTextMessage(String message, List<String> mentionList) {

        if (interactor != null) {
            interactor.createComment(message, mentionList, null, 0, new Interactor.Callback<BinderComment>() {
                @Override
                public void onCompleted(BinderComment response) {
                    Log.i(TAG, "Todo createComment(), completed.");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "Todo createComment(), errorCode={}, message={}", errorCode, message);
                }
            });
            if (mView != null) {
              mView.checkShowPingUserAlerts(mentionList, mMentionList);
            }

        }
    }

    /**
     * Posts an audio comment, passing null for the text and mentions. The ping-alert check gets
     * null as the new mentions, alongside the stored mMentionList.
     */
    @Override
    public void sendVoiceMessage(String audioFilePath, long duration, String extra) {

        if (interactor != null) {
            interactor.createComment(null, null, audioFilePath, duration, new Interactor.Callback<BinderComment>() {
                @Override
                public void onCompleted(BinderComment response) {
                    Log.i(TAG, "Todo createComment(), completed.");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "Todo createComment(), errorCode={}, message={}", errorCode, message);
                }
            });

            if (mView != null) {
                mView.checkShowPingUserAlerts(null, mMentionList);
            }
        }
    }

    public void deleteTodoComment(BinderFeed binderFeed) {
        if (binderFeed == null) {
            return;
        }
        interactor.deleteComment(binderFeed.getTodoComment(), new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "Todo deleteComment(), completed.");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "Todo deleteComment(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    /**
     * Replaces the text and mentions of the comment wrapped by the feed entry; a null feed returns
     * early.
     */
    public void updateTodoComment(BinderFeed binderFeed, String newMessage, List<String> mentionList) {
        if (binderFeed == null) {
            return;
        }
        interactor.updateComment(binderFeed.getTodoComment(), newMessage, mentionList, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "Todo updateTodoComment(), completed.");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "Todo updateTodoComment(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void onTodoDeleted() {
        if (mView != null) {
            mView.closeView();
        }
    }

    /**
     * Hands the view the reminder time currently held in mBaseObject.
     */
    @Override
    public void onTodoReminderUpdated() {
        if (mView != null) {
            mView.setReminderDate(mBaseObject.getReminderTime());
        }
    }

    @Override
    public void onTodoUpdated() {
        if (mView != null) {
            mView.updateHeaderView();
            mView.updateUI();
        }
    }

    @Override
    public void flagTodo(final boolean isFlagged) {
        Log.i(TAG, "flagTodo: isFlag={}", isFlagged);
        showProgress();

        if (interactor != null) {
            interactor.markFlagged(isFlagged, getCallbackWithHideProgressOnly(Void.class, TAG));
        }
    }

    @Override
    public void assignTo(UserObject newAssignee) {

        Log.i(TAG, "assignTo: newAssignee={}, mBaseObject={}", newAssignee, mBaseObject);
        if (interactor == null || mBaseObject == null) {
            Log.i(TAG, "assignTo: assignee is not changed!");
            return;
        }

        // Counts as changed when clearing an existing assignee, or when the new assignee is not
        // equal to the current one. Examples: null over null is unchanged, null over a user is a
        // change, a user over null is a change, and an equal user is unchanged, so no request is
        // sent.
        boolean changed = (newAssignee == null && mBaseObject.getAssignee() != null) || (newAssignee != null && !newAssignee.equals(mBaseObject.getAssignee()));
        Log.i(TAG, "assignTo: changed={}", changed);

        if (!changed)
            return;

        interactor.assignTo(newAssignee, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "assignTo: success");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "assignTo: errorCode={}, message={}", errorCode, message);
            }
        });
    }

    /**
     * true means move and false means copy. The flag is only stored here and the view asks for a
     * destination; the copy itself starts in processEvent.
     */
    public void copyOrMoveTo(boolean isCopyOrMove) {

        Log.i(TAG, "copyOrMoveTo: isMove={}", isCopyOrMove);
        isMove = isCopyOrMove;
        if (mView != null) {
            mView.selectTargetBinder(isMove);
        }
    }

    /**
     * Shows progress through mView directly, whereas delete and flagTodo use the presenter's
     * showProgress.
     */
    public void deleteTodoAttachment(BinderReference reference) {
        Log.i(TAG, "deleteTodoAttachment: attachment={}", reference);

        if (mView != null) {
            mView.showProgress();
        }

        if (interactor != null) {
            interactor.deleteReference(reference, getCallbackWithHideProgressOnly(Void.class, TAG));
        }
    }

    /**
     * Releases the pin manager and interactor before the base class cleans up. Nulling interactor
     * makes later guarded actions no-ops.
     */
    @Override
    public void cleanup() {

        if (pinManager != null) {
            pinManager.cleanup();
        }
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
        super.cleanup();
    }

    /**
     * Any attachment change pushed by the interactor triggers a full updateUI; the lists
     * themselves are only logged.
     */
    @Override
    public void onAttachmentsCreated(List<BinderReference> attachments) {

        Log.i(TAG, "onAttachmentsCreated: attachments={}", attachments);
        if (mView != null) {
            mView.updateUI();
        }
    }

    @Override
    public void onAttachmentsUpdated(List<BinderReference> attachments) {
        Log.i(TAG, "onAttachmentsUpdated: attachments={}", attachments);
        if (mView != null) {
            mView.updateUI();
        }
    }

    @Override
    public void onAttachmentsDeleted(List<BinderReference> attachments) {

        Log.i(TAG, "onAttachmentsDeleted: attachments={}", attachments);
        if (mView != null) {
            mView.updateUI();
        }
    }

    /**
     * Comment pushes are ignored here; the view's list is filled only by the subscribeActivities
     * callback.
     */
    @Override
    public void onCommentsCreated(List<BinderComment> comments) {

    }

    @Override
    public void onCommentsUpdated(List<BinderComment> comments) {

    }

    @Override
    public void onCommentsDeleted(List<BinderComment> comments) {

    }

    /**
     * Merges files and pages into one reference list, skipping a null or empty argument. If both
     * are empty, nothing is sent. Example: onFileDescriptorCompleted passes one file and null
     * pages, giving a one-element list.
     */
    @Override
    protected void createAttachments(List<BinderFile> files, List<BinderPage> pages) {
        Log.d(TAG, "createAttachments()");

        if (interactor != null) {
            List<EntityBase> refs = new ArrayList<EntityBase>();
            if (files != null && !files.isEmpty()) {
                refs.addAll(files);
            }
            if (pages != null && !pages.isEmpty()) {
                refs.addAll(pages);
            }

            if (refs.isEmpty()) {
                Log.e(TAG, "Todo createAttachments refs can not be null");
                return;
            }
            interactor.createReferences(refs, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "Todo createAttachments onCompleted called with: response = {}", response);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "Todo createAttachments onError called with: errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    /**
     * Rebuilds the interactor for the current mBaseObject. Any previous interactor is cleaned up
     * first so two are not left bound. The new one gets this presenter as its profile callback and
     * then starts watching references.
     */
    private void initTodoInteractor() {

        if (mBaseObject != null) {
            if (interactor != null) {
                interactor.cleanup();
            }
            // createInteractor is package-private, so a subclass in this package can supply
            // another implementation.
            interactor = createInteractor();
            interactor.init(mBaseObject, this);
            interactor.subscribeReferences(null);
        } else {
            Log.w(TAG, "initTodoInteractor: no base object!");
        }
    }

    @Override
    public void onBinderLoadSuccess(boolean isNewMemberLeave) {
        super.onBinderLoadSuccess(isNewMemberLeave);
        Log.d(TAG, "onBinderLoadSuccess(), mIsFromMytodoList={}", isFromMytodoList);
        if (isFromMytodoList) {
            // reload the todo from its binder's todo list before setting up
            BinderTodoListInteractor todoListInteractor = new BinderTodoListInteractorImpl();
            BinderObject object = new BinderObject();
            object.setObjectId(mBaseObject.getBinderId());
            todoListInteractor.init(object, null);
            todoListInteractor.retrieveAllTodoList(new Interactor.Callback<List<AbsTodo>>() {
                @Override
                public void onCompleted(List<AbsTodo> response) {
                    Log.i(TAG, "onCompleted called with: response = {}", response);
                    boolean needUpdate = false;
                    for (AbsTodo item : response) {
                        if (item instanceof BinderTodo) {
                            // Matched by sequence number, and the first BinderTodo with the same
                            // sequence replaces mBaseObject. Example: holding sequence 7, the list
                            // entry with sequence 7 becomes mBaseObject and the loop stops.
                            if (item.getSequence() == mBaseObject.getSequence()) {
                                mBaseObject = (BinderTodo) item;
                                needUpdate = true;
                                break;
                            }
                        }
                    }

                    if (needUpdate) {
                        setupBinder();
                        if (mView != null) {
                            mView.updateHeaderView();
                        }
                    } else {
                        // Without a match setupBinder never runs, so interactor and pinManager
                        // stay null and the guarded actions do nothing.
                        Log.e(TAG, "Can't find the real BinderTodo");
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                }
            });
        } else {
            setupBinder();
        }
    }

    private void setupBinder() {

        if (mView != null) {
            mView.onBinderDataReady(mBaseObject);
        }
        pinManager = new PinManager(SdkFactory.getBinderSdk(), mBinderObject.getObjectId());
        initTodoInteractor();
        subscribeActivities();
    }

    /**
     * isCurrentPinned is the desired state: true creates the pin and false deletes it. On success
     * the view's message gets the same flag; errors are only logged.
     */
    public void updatePinStatus(String pinId, String pinType, boolean isCurrentPinned) {
        if (pinManager == null) {
            return;
        }
        if (isCurrentPinned) {
            pinManager.createPin(pinId, pinType, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    if (mView != null) {
                        mView.showPinMessage(true);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "create pin errorCode=" + errorCode + " ,message=" + message);
                }
            });
        } else {
            pinManager.deletePin(pinId, pinType, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    if (mView != null) {
                        mView.showPinMessage(false);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "delete pin errorCode=" + errorCode + " ,message=" + message);
                }
            });
        }
    }

    /**
     * Each delivery replaces the view's list with the full feed it carries; errors are ignored.
     */
    private void subscribeActivities() {
        if (interactor != null) {
            interactor.subscribeActivities(new Interactor.Callback<List<BinderFeed>>() {
                @Override
                public void onCompleted(List<BinderFeed> response) {
                    if (mView != null) {
                        mView.setListData(response);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {

                }
            });
        }
    }

    /**
     * Only takes effect if called before onBinderLoadSuccess runs.
     */
    public void setFromMytodoList(boolean fromMytodoList) {
        isFromMytodoList = fromMytodoList;
    }

    /**
     * Factory for the profile interactor, called from initTodoInteractor each time it rebuilds.
     */
    TodoProfileInteractor createInteractor() {
        return new TodoProfileInteractorImpl();
    }
}
