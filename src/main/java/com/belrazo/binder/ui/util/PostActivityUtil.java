/*
 * Builds activity-log records for user actions on files, to-dos, calls, sessions, transactions and
 * e-signature requests, and posts them. Each specific method fills a detail object, turns it into
 * JSON with Gson, and passes it to postActivityLog with a fixed category and action pair. The
 * clip, download and scan methods first look up the UserBinder asynchronously to add a
 * conversation name. They post from both the error and the completion callback, so the record goes
 * out whether or not the lookup succeeds. postActivityLog adds the device IP address and sends the
 * record through a new ActivityLogInteractor, which is cleaned up once either of its callbacks
 * runs.
 */
package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.ActivityLogInteractor;
import com.belrazo.binder.model.interactor.ActivityLogInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.activitylog.ClipActivity;
import com.belrazo.binder.ui.activitylog.FileDownloadActivity;
import com.belrazo.binder.ui.activitylog.FileScanActivity;
import com.belrazo.binder.ui.activitylog.MissedCallActivity;
import com.belrazo.binder.ui.activitylog.SignatureCreatedActivity;
import com.belrazo.binder.ui.activitylog.TodoActivity;
import com.belrazo.binder.ui.activitylog.TransactionButtonClickActivity;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import ext.org.apache.commons.lang3.StringUtils;

public class PostActivityUtil {
    private static final String logTag = "PostActivityUtil";

    /**
     * Delegates to the full overload with a null userId. Callers that have no explicit user use
     * this form.
     */
    public static void postActivityLog(String category, String action, String boardId,
            String detail) {
        postActivityLog(null, category, action, boardId, detail);
    }

    public static void postActivityLog(String userId, String category, String action, String boardId,
                                       String detail) {
        Log.i(logTag, "detail=" + detail);
        // The IP address is read from the application context each time a record is posted, not
        // when the detail object is built.
        String ip = IpGetUtil.getIPAddress(ApplicationDelegate.getContext());
        // A new interactor is created for every post and is not shared between calls. Both
        // callbacks call cleanup, so each interactor is released on success and on failure alike.
        final ActivityLogInteractor interactor = new ActivityLogInteractorImpl();
        interactor.postActivityLog(userId, category, action, ip, boardId, detail, new Interactor.Callback<Void>() {

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Failures are only logged. The record is not retried or queued, so a failed post
                // is lost.
                Log.e(logTag, "postActivityLog errorCode = {}, message = {}", errorCode,
                        errorMessage);
                interactor.cleanup();
            }

            @Override
            public void onCompleted(Void result) {
                interactor.cleanup();
            }
        });
    }

    /**
     * Returns without posting when the file or its original resource is missing. The URL and
     * resource sequence below both come from that original resource.
     */
    public static void postClipActivityLog(BinderFile file, String contentType) {
        if (file == null || file.getOriginalResource() == null) {
            return;
        }

        final ClipActivity clipActivity = new ClipActivity();
        clipActivity.setFileName(file.getName());
        String url = "";
        BinderResource resource = file.getOriginalResource();
        if (resource != null) {
            url = resource.getUrl();
        }
        clipActivity.setUrl(url);
        clipActivity.setBoardId(file.getBinderId());
        long sequence = 0;

        if(file.getOriginalResource() != null) {
            sequence = file.getOriginalResource().getSequence();
        }

        clipActivity.setResourceSequence(sequence);
        clipActivity.setType(contentType);

        // The lookup is asynchronous, so this method returns before anything is posted.
        // clipActivity and file are captured by the callback, which completes the object and posts
        // it later.
        BinderUtil.getUserBinderFromBinderId(file.getBinderId(), new Interactor.Callback<UserBinder>() {

            @Override
            public void onError(int errorCode, String errorMessage) {
                // When the lookup fails, the record is still posted, but without a conversation
                // name.
                String detail = new Gson().toJson(clipActivity, ClipActivity.class);
                postActivityLog("FILE_ACTIONS", "CLIP_RECORDED",
                        file.getBinderId(), detail);
            }

            @Override
            public void onCompleted(UserBinder userBinder) {
                if (userBinder != null) {
                    clipActivity.setConversationName(BinderUtil.getDisplayTitle(userBinder));
                }

                String detail = new Gson().toJson(clipActivity, ClipActivity.class);
                postActivityLog("FILE_ACTIONS", "CLIP_RECORDED",
                        file.getBinderId(), detail);
            }
        });
    }

    /**
     * Returns only for a null file. If the original resource is missing, the content type and
     * resource sequence fall back to empty strings instead of stopping the post.
     */
    public static void postFileDownloadActivityLog(BinderFile binderFile) {

        if (binderFile == null) {
            return;
        }

        BinderResource resource = binderFile.getOriginalResource();

        String contentType = "";
        String boardId = binderFile.getBinderId();

        if (resource != null) {
            contentType = resource.getContentType();
        }

        final FileDownloadActivity activity = new FileDownloadActivity();

        List<BinderPage> pages = binderFile.getPages();

        // Only the first page is read. It supplies the page type, and it supplies the board id
        // only when the file's own binder id is empty. For example, a file with binder id "" whose
        // first page has binder id "B1" is looked up and logged under "B1".
        if (pages != null && !pages.isEmpty()) {
            BinderPage page = pages.get(0);
            activity.setPageType(page.getPageTypeString());

            if (TextUtils.isEmpty(boardId)) {
                boardId = page.getBinderId();
            }
        }

        activity.setFile_name(binderFile.getName());
        String resourceSequence = "";

        if (resource != null) {
            // The resource sequence is stored as a string here, so a sequence of 42 becomes "42".
            // The clip and scan records set it from the long value instead.
            resourceSequence = String.valueOf(resource.getSequence());
        }

        activity.setResourceSequence(resourceSequence);
        activity.setBoardId(boardId);
        activity.setFileSequence(binderFile.getSequence());
        activity.setType(contentType);
        // The flag is true only when the runtime type of the file is SignatureFile.
        activity.setSignature(binderFile instanceof SignatureFile);

        // The lookup uses the resolved boardId, which may have come from the first page rather
        // than the file.
        BinderUtil.getUserBinderFromBinderId(boardId, new Interactor.Callback<UserBinder>() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                String detail = new Gson().toJson(activity, FileDownloadActivity.class);
                // getBoardId returns the board id resolved above, so the lookup and the post use
                // the same board.
                postActivityLog("FILE_ACTIONS", "FILE_DOWNLOADED", activity.getBoardId(), detail);
            }

            @Override
            public void onCompleted(UserBinder userBinder) {
                if (userBinder != null) {
                    activity.setConversationName(BinderUtil.getDisplayTitle(userBinder));
                }
                String detail = new Gson().toJson(activity, FileDownloadActivity.class);
                postActivityLog("FILE_ACTIONS", "FILE_DOWNLOADED", activity.getBoardId(), detail);
            }
        });
    }

    /**
     * Follows the same steps as the clip record, but uses a FileScanActivity object and the
     * FILE_SCANNED action.
     */
    public static void postFileScannedActivityLog(BinderFile file, String contentType) {
        if (file == null || file.getOriginalResource() == null) {
            return;
        }

        final FileScanActivity fileScanActivity = new FileScanActivity();
        fileScanActivity.setFile_name(file.getName());
        String url = "";
        BinderResource resource = file.getOriginalResource();
        if (resource != null) {
            url = resource.getUrl();
        }
        fileScanActivity.setUrl(url);
        fileScanActivity.setBoardId(file.getBinderId());
        long sequence = 0;

        if(file.getOriginalResource() != null) {
            sequence = file.getOriginalResource().getSequence();
        }

        fileScanActivity.setResourceSequence(sequence);
        fileScanActivity.setType(contentType);

        // Both callbacks post, so the scan record is sent even if the binder lookup fails.
        BinderUtil.getUserBinderFromBinderId(file.getBinderId(), new Interactor.Callback<UserBinder>() {

            @Override
            public void onError(int errorCode, String errorMessage) {
                String detail = new Gson().toJson(fileScanActivity, FileScanActivity.class);
                postActivityLog("FILE_ACTIONS", "FILE_SCANNED",
                        file.getBinderId(), detail);
            }

            @Override
            public void onCompleted(UserBinder userBinder) {
                if (userBinder != null) {
                    fileScanActivity.setConversationName(BinderUtil.getDisplayTitle(userBinder));
                }

                String detail = new Gson().toJson(fileScanActivity, FileScanActivity.class);
                postActivityLog("FILE_ACTIONS", "FILE_SCANNED",
                        file.getBinderId(), detail);
            }
        });
    }

    public static void postCopyTodoActivityLog(UserBinder srcBinder, UserBinder desBinder, BinderTodo todo) {
        final TodoActivity todoActivity = new TodoActivity();
        todoActivity.setOriginal_conversation_name(BinderUtil.getDisplayTitle(srcBinder));
        todoActivity.setConversation_name(BinderUtil.getDisplayTitle(desBinder));
        todoActivity.setTitle(todo.getName());

        String detail = new Gson().toJson(todoActivity);
        PostActivityUtil.postActivityLog("TO_DOS", "TO_DO_COPIED",
                desBinder.getBinderId(), detail);

    }

    /**
     * Same as the copy record, but uses the TO_DO_FORWARDED action. It is still filed under the
     * destination binder.
     */
    public static void postMoveTodoActivityLog(UserBinder srcBinder, UserBinder desBinder, BinderTodo todo) {
        final TodoActivity todoActivity = new TodoActivity();
        todoActivity.setOriginal_conversation_name(BinderUtil.getDisplayTitle(srcBinder));
        todoActivity.setConversation_name(BinderUtil.getDisplayTitle(desBinder));
        todoActivity.setTitle(todo.getName());

        String detail = new Gson().toJson(todoActivity);
        PostActivityUtil.postActivityLog("TO_DOS", "TO_DO_FORWARDED",
                desBinder.getBinderId(), detail);

    }

    /**
     * A missed call belongs to no board, so the board id is posted as an empty string.
     */
    public static void postMissedCallActivityLog(String initiator, String callee, String sessionKey) {
        final MissedCallActivity activity = new MissedCallActivity();
        activity.setCaller(initiator);
        activity.setCallee(callee);
        activity.setSession_key(sessionKey);

        String detail = new Gson().toJson(activity);
        PostActivityUtil.postActivityLog("CALL_ACTIONS", "USER_MISSED_CALL",
                "", detail);
    }

    /**
     * Posts with no user id, an empty board id and an empty detail string.
     */
    public static void postUserSessionExpiredActivityLog() {
        PostActivityUtil.postActivityLog("USER_SESSIONS",
                "USER_SESSION_EXPIRED", "", "");
    }

    /**
     * Same session-expired record, but it is attributed to the given userId instead of null.
     */
    public static void postUserSessionExpiredActivityLog(String userId) {
        PostActivityUtil.postActivityLog(userId, "USER_SESSIONS",
                "USER_SESSION_EXPIRED", "", "");
    }

    /**
     * Returns without posting only when the transaction itself is null.
     */
    public static void postTransactionButtonClickActivityLog(BinderTransaction binderTransaction) {
        if (binderTransaction == null) {
            return;
        }

        List<String> assignees = new ArrayList<>();
        List<BinderTransaction.Step> stepList = binderTransaction.getSteps();

        if (stepList != null && !stepList.isEmpty()) {
            // Collects one assignee name per step, in step order. Every step must have a non-null
            // assignee, because getName is called on it without a check.
            for (BinderTransaction.Step step : stepList) {
                assignees.add(step.getAssignee().getName());
            }
        }

        // Joins the names with commas, so steps assigned to A and B give "A,B". A null or empty
        // step list gives an empty string.
        String sAssignees = StringUtils.join(assignees, ",");
        final TransactionButtonClickActivity activity = new TransactionButtonClickActivity();
        activity.setTitle(binderTransaction.getTitle());
        activity.setSubtitle(binderTransaction.getSubtitle());
        activity.setAssignee(sAssignees);

        String detail = new Gson().toJson(activity);
        PostActivityUtil.postActivityLog("TRANSACTIONS", "ACTED_ON_TRANSACTION",
                binderTransaction.getBinderId(), detail);
    }

    /**
     * The board id comes from the caller rather than from the signature file. It is used both in
     * the detail object and as the record's board id.
     */
    public static void postSignatureCreatedActivityLog(SignatureFile signatureFile, String boardId) {
        if (signatureFile == null) {
            return;
        }

        final SignatureCreatedActivity activity = new SignatureCreatedActivity();
        activity.setDocumentName(signatureFile.getName());
        activity.setSignatureSequence(signatureFile.getSequence());
        activity.setBoardId(boardId);

        List<BinderSignee> orderList = signatureFile.getOrderedSignees();
        // A null signee list leaves the assignees field unset. Otherwise the actor names are
        // joined in signing order. A comma follows every name except the last, so three signees A,
        // B and C give "A,B,C", and an empty list gives "".
        if (orderList != null) {
            StringBuffer assignees = new StringBuffer();
            for (int i = 0; i < orderList.size(); i++) {
                BinderSignee signee = orderList.get(i);
                assignees.append(signee.getActor().getName());
                if (i != orderList.size() - 1) {
                    assignees.append(",");
                }
            }
            activity.setAssignees(assignees.toString());
        }

        // The detail is posted at once, with no binder lookup and no conversation name.
        String detail = new Gson().toJson(activity);

        PostActivityUtil.postActivityLog("E_SIGNATURE", "ESIGN_REQUEST_CREATED",
                boardId, detail);
    }
}
