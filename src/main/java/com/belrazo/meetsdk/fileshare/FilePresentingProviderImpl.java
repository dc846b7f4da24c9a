/*
 * Uploads or creates content for a live session (local files by path or Uri, videos, URL files,
 * web notes, location files, whiteboards, copies of binder files and device agent imports) and
 * puts it on screen by taking the presenter role and switching the session's sharing page to the
 * content's first page. When a new file has no first page yet, its caller's callback waits in
 * convertingFileCallbacks until onPageCreated starts the share or onFileConvertFailed fails it.
 * The componentValid flag gates nearly every operation: only joinShare sets it, and
 * resetSharingState and cleanup clear it, so a provider that was reset must join again before
 * sharing. Fragment UI events are forwarded to the internal listener or to the session, and
 * annotation tool changes are pushed into the fragment's primary PageFragment. Laser pointer and
 * video status updates arrive through the LiveSessionEvents subscription that init creates. Laser
 * pointer moves from this side go out as throttled JSON requests.
 */
package com.belrazo.meetsdk.fileshare;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LiveSessionEvents;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.XeAgentInteractor;
import com.belrazo.binder.model.interactor.XeAgentInteractorImpl;
import com.belrazo.binder.model.vo.FileInfo;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.meetsdk.AnnotationToolProvider;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.FilePresentingProvider;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.internal.MxComponent;
import com.belrazo.meetsdk.share.OnSharingViewEventListener;
import com.belrazo.meetsdk.share.SharingPageFragment;
import com.belrazo.sdk.chat.controller.OnChatContentFilteredListener;
import com.belrazo.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A single instance plays four roles: the public sharing API, a listener for the interactor's file
 * and page events, the target of SharingPageFragment UI events, and a component the SDK can clean
 * up.
 */
public class FilePresentingProviderImpl implements MxFilePresentingProvider, LiveSessionInteractor.OnFilePageEventListener, OnSharingViewEventListener, MxComponent {

    /**
     * Tag for local Log calls; postLogToServer sends its own string literal with the same text
     * instead of this field.
     */
    private static final String logTag = "FilePresentingProviderImpl";
    /**
     * Session backend that holds pages and files, the presenter role and the current sharing page;
     * cleanup sets it to null, and several methods check for null before using it.
     */
    private LiveSessionInteractor sessionInteractor;
    /**
     * Only onSharingFragmentCreated sets it; clearSharingUiListener and onSharingFragmentDestroyed
     * clear it. Every annotation, laser pointer and video handler does nothing while it is null.
     */
    private SharingPageFragment sharingPageFragment;
    /**
     * Used only to turn a Uri into a FileInfo in addFile(Uri).
     */
    private Context context;
    private MxBinderSdk binderSdk;
    /**
     * Set by joinShare; gets onFilePresentingStopped and, from cancelUploadingFile, the
     * upload-denied alert.
     */
    private FilePresentingProvider.OnFilePresentingEventListener presentingEventListener;
    /**
     * Created lazily by initFileImportInteractor and reused by every upload or create call until
     * cleanup disposes of it.
     */
    private FileImportInteractor fileImportInteractor;
    /**
     * Built once by init. Its callbacks turn server events (laser pointer, page sharing, video
     * status) into fragment and state updates.
     */
    private LiveSessionEvents liveSessionEvents;
    /**
     * Pending result of shareAgentFiles. It is resolved by the next onPageCreated that does not
     * belong to a converting file, or failed when the import itself fails.
     */
    private ApiCallback<Void> agentShareCallback;
    /**
     * Milliseconds of the last laser pointer request, used as a 200 ms throttle. It is seeded in
     * the constructor, so a move within 200 ms of construction is dropped.
     */
    private long lastLaserPointerTime = 0;
    /**
     * Set by the first onPageSharingSwitched; set back to false by resetSharingState and cleanup.
     */
    private boolean sharingStarted;
    /**
     * True only between joinShare and the next resetSharingState or cleanup. Async callbacks check
     * it again so that results arriving after a reset are dropped without calling the caller.
     */
    private boolean componentValid = false;
    /**
     * Local files reported by onFileCreated that are not yet server files; onFileUpdated removes
     * finished ones and cancelUploadingFile cancels whatever remains.
     */
    private List<BinderFile> binderFileList;
    /**
     * Kept only until fileImportInteractor exists; initFileImportInteractor then hands it to the
     * new interactor.
     */
    private OnChatContentFilteredListener chatContentFilteredListener;


    /**
     * Maps files that came back without a first page to the callback of the call that created
     * them, keyed by BinderFile equality. onPageCreated and onFileConvertFailed each remove the
     * entry they resolve; cleanup fails one pending callback with 773 and sets the map to null.
     */
    private Map<BinderFile, ApiCallback<Void>> convertingFileCallbacks = new HashMap<>();
    /**
     * Created lazily in getToolProvider; cleanup disposes of it so the next getToolProvider builds
     * a fresh one.
     */
    private MxAnnotationToolProvider annotationToolProvider;

    /**
     * One-shot listener: notifyLifecycleStopped and resetSharingState call it once and then set it
     * to null.
     */
    private MxFilePresentingProvider.OnLifecycleEventListener lifecycleListener;
    /**
     * Receives the fragment UI events that this class forwards, each with this provider as the
     * source.
     */
    private MxFilePresentingProvider.OnInternalFilePresentingEventListener internalPresentingListener;


    /**
     * Only wires the dependencies and registers for file and page events. The component stays
     * invalid until joinShare, and init must be called separately to subscribe to live session
     * events.
     */
    public FilePresentingProviderImpl(Context context, MxBinderSdk mBinderSdk,
                                      LiveSessionInteractor mSessionInteractor) {
        Log.d(logTag, "FilePresentingProviderImpl");
        this.binderFileList = new ArrayList<>();
        this.context = context;
        this.binderSdk = mBinderSdk;
        this.sessionInteractor = mSessionInteractor;
        // With a null interactor no file or page events are delivered, and most later calls fail
        // or return early.
        if (sessionInteractor != null) {
            sessionInteractor.addOnFilePageEventListener(this);
        }
        // Starts the laser pointer throttle window at construction time.
        lastLaserPointerTime = System.currentTimeMillis();
    }

    /**
     * Returns true for exactly the statuses 40, 50, 60, 70 and 80; any other value, for example
     * 30, returns false, so shareBinderFiles keeps waiting for pages instead of failing.
     */
    private static boolean isFailedConvertStatus(int status) {
        if (status == 40 ||
                status == 50 ||
                status == 60 ||
                status == 70 ||
                status == 80)
            return true;

        return false;
    }

    /**
     * Add file from ui of client.
     *
     * @param filePath The local file path of file.
     * @param callback @ApiCallback to send result.
     */
    @Override
    public void addFile(String filePath, final ApiCallback<Void> callback) {
        // Checks in order: component valid (else 260), then non-empty path (else 2). Then the file
        // is uploaded, and the share starts at once or after conversion.
        postLogToServer("addFile filePath=" + filePath);
        Log.d(logTag, "shareFile filePath=" + filePath + " callback=" + callback);
        if (!componentValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            Log.e(logTag, "Component invalid already");
            return;
        }
        // Only emptiness is checked here; a path to a missing file passes and fails later in
        // uploadFileFromPath with 771 through onError.
        if (TextUtils.isEmpty(filePath)) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(2,
                        "Invalid FilePath!"));
            }
            Log.e(logTag, "Empty file path");
            return;
        }

        uploadFileFromPath(filePath, new Interactor.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile result) {
                Log.i(logTag, "add file - uploadfile complete and file is " + result);
                // If the component was reset or cleaned up during the upload, the result is
                // dropped and the caller never hears back.
                if (!componentValid) {
                    return;
                }
                if (result == null) {
                    if (callback != null) {
                        callback.onFailed(SessionErrorImp.getError(772, "Failed to upload file"));
                    }
                    Log.e(logTag, "Failed to upload file and filepath is " + filePath);
                    return;
                }

                // A file that already has pages is shared now. Otherwise the callback is parked
                // until onPageCreated reports pages for this same file.
                if (result.getFirstPage() != null) {
                    startShareWithPage(result.getFirstPage(), callback);
                } else {
                    Log.w(logTag, "shareFile file is Converting");
                    convertingFileCallbacks.put(result, callback);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // Upload errors keep their original code and message when passed to the caller.
                if (!componentValid) {
                    return;
                }
                if (callback != null) {
                    callback.onFailed(SessionErrorImp.getError(errorCode, message));
                }
                Log.e(logTag, "add file - failed to upload file and error code is " + errorCode + ", error message is " + message);
            }
        });
    }

    /**
     * Share whiteboard. This API will create a blank whiteboard and share it.
     *
     * @param width    width of whiteboard.
     * @param height   height of whiteboard.
     * @param callback @ApiCallback to send result.
     */
    @Override
    public void addWhiteBoard(long width, long height, final ApiCallback<Void> callback) {
        // Creates a blank whiteboard with no name and shares it; shareWhiteBoard does the same
        // with a file name.
        Log.w(logTag, "shareWhiteBoard size=(" + width + ":" + height + " callback=" + callback);
        postLogToServer("addWhiteBoard width=" + width + " height=" + height);

        if (!componentValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            Log.e(logTag, "Component invalid already");
            return;
        }

        // The result carries only the binder id and the id read from the server response, and is
        // shared or parked exactly like an uploaded file.
        createWhiteBoardFile(width, height, null, new Interactor.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile result) {
                if (!componentValid) {
                    return;
                }
                if (result.getFirstPage() != null) {
                    startShareWithPage(result.getFirstPage(), callback);
                } else {
                    Log.w(logTag, "shareWhiteBoard file is converting, waiting for callback!");
                    convertingFileCallbacks.put(result, callback);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (!componentValid) {
                    return;
                }
                // The one-shot lifecycle listener hears of the stop before the caller gets the
                // failure. A null callback only gets a log line.
                notifyLifecycleStopped();
                if (callback != null) {
                    callback.onFailed(SessionErrorImp.getError(errorCode, message));
                } else {
                    Log.e(logTag, "Failed to create white board file and error code is " + errorCode + ", error message is " + message);
                }
            }
        });
    }

    /**
     * Reset all sharing resources; a callback still waiting for a converting file is failed.
     */
    @Override
    public void cleanup() {
        // Both flags go false first, so any async callback still in flight sees an invalid
        // component and drops its result.
        Log.w(logTag, "cleanup");
        postLogToServer("cleanup");
        sharingStarted = false;
        componentValid = false;

        // Ends the live event subscription, so no more laser pointer or page sharing events reach
        // the fragment.
        if (liveSessionEvents != null) {
            liveSessionEvents.cleanup();
            liveSessionEvents = null;
        }

        // Unregistering while sessionInteractor is still set. This must come before the interactor
        // is set to null.
        if (sessionInteractor != null) {
            sessionInteractor.removeOnFilePageEventListener(this);
        }
        if (annotationToolProvider != null) {
            annotationToolProvider.cleanup();
            annotationToolProvider = null;
        }
        if (fileImportInteractor != null) {
            fileImportInteractor.cleanup();
            fileImportInteractor = null;
        }
        this.chatContentFilteredListener = null;
        // onPageCreated and onFileConvertFailed return on an invalid component before they touch
        // this map, so setting it to null here is not reached from those paths.
        if (convertingFileCallbacks != null) {
            final Collection<ApiCallback<Void>> callbacks = convertingFileCallbacks.values();
            Log.d(logTag, "cleanup: callbacks={}", callbacks);
            if (callbacks != null && callbacks.size() > 0) {
                // Only the first callback the map's iterator yields is failed with 773; the map is
                // then emptied.
                ApiCallback<Void> callback = callbacks.iterator().next();
                if (callback != null) {
                    callback.onFailed(SessionErrorImp.getError(773, "Failed to start file sharing"));
                }
            }
            convertingFileCallbacks.clear();
            convertingFileCallbacks = null;
        }
        sharingStarted = false;
        // Detaches the fragment so its events no longer reach this provider.
        clearSharingUiListener();
        // With these set to null, the laser pointer notifications, getSharingPage and
        // createWhiteBoardFile turn into no-ops or 260 errors.
        sessionInteractor = null;
        binderSdk = null;

        agentShareCallback = null;
    }

    /**
     * Create {@link SharingPageFragment} to display file sharing.
     *
     * @return The {@link Fragment} instance
     */
    @Override
    public Fragment createFilePresentingFragment() {
        // Returns null for an invalid component, so callers must check before adding the fragment.
        if (!componentValid) {
            Log.e(logTag, "Component invalid return null fragment");
            return null;
        }

        // The fragment is set up with the session's binder id and, when one exists, the current
        // sharing page id; without a sharing page it gets no page id and only an error is logged.
        SharingPageFragment fragment = new SharingPageFragment();
        fragment.setIsFileShare(true);
        EntityBase curPage = getSharingPage();
        fragment.setObjectId(sessionInteractor.getBinderId());
        if (curPage != null) {
            fragment.setSharingPageId(curPage.getId());
        } else {
            Log.e(logTag, "createSharingFragment sharingPage is null!");
        }

        // Drops the previous fragment's listener and reference. The new fragment becomes
        // sharingPageFragment only when it reports onSharingFragmentCreated.
        clearSharingUiListener();
        // Sets the presenter mode now; onPresenterChanged keeps it current afterwards.
        fragment.setPresenter(isPresenter());
        fragment.setOnSharingUIEventListener(this);
        postLogToServer("createFilePresentingFragment fragment=" + fragment);
        return fragment;
    }

    /**
     * Delete the file of the current sharing page, then switch to the page at the same position
     * (or the last page), or stop page sharing when no page is left.
     *
     * @param callback @ApiCallback to notify result. The notification to called with true, when
     *                 delete operation is successful.
     */
    @Override
    public void deleteCurrentPage(final ApiCallback<Boolean> callback) {
        // Deletes the whole file that owns the sharing page, not just that page. It then picks a
        // replacement page by the deleted file's old position.
        postLogToServer("deleteCurrentPage  callback=" + callback);
        // With no callback, nothing is deleted at all.
        if (callback == null) {
            Log.w(logTag, "deleteCurrentPage callback isn't set!");
            return;
        }

        if (sessionInteractor == null) {
            callback.onFailed(SessionErrorImp.getError(260));
            return;
        }
        // Page retrieval is requested without a callback, and the page list is read right away.
        sessionInteractor.retrievePages(null);
        final List<EntityBase> pages = sessionInteractor.getAllPages();
        // With no pages or no sharing page there is nothing to delete, and the call still reports
        // TRUE.
        if (pages.size() == 0 || sessionInteractor.getSharingPage() == null) {
            Log.w(logTag, "deleteCurrentPage failed for page size is 0 or sharing page is null!");
            callback.onCompleted(Boolean.TRUE);
            return;
        }

        final BinderPage currentPage = sessionInteractor.getSharingPage();
        final BinderFile file = currentPage.getFile();
        // Position of the file's first page in the page list, which decides the replacement. For
        // pages [A1, A2, B1, C1] where B owns the sharing page, the index is 2.
        final int currentPageIndex = pages.indexOf(currentPage.getFile().getFirstPage());
        sessionInteractor.deleteFiles(Arrays.asList(file), new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                // If the component was invalidated during the delete, TRUE is still reported and
                // no page is switched.
                if (!componentValid) {
                    Log.e(logTag, "mSessionInteractor is null after delete page!");
                    callback.onCompleted(Boolean.TRUE);
                    return;
                }
                List<EntityBase> pages = sessionInteractor.getAllPages();
                Log.d(logTag, "deleteFiles, onCompleted, page size = " + pages.size());
                if (pages.size() > 0) {
                    EntityBase shareFile = null;
                    // Continuing the example: after B is deleted the list is [A1, A2, C1], and 3 >
                    // 2, so C1 at index 2 is shared. Deleting C from the original list leaves size
                    // 3 <= 3, so the last page, B1, is taken.
                    if (pages.size() <= currentPageIndex) {
                        shareFile = pages.get(pages.size() - 1);
                    } else {
                        shareFile = pages.get(currentPageIndex);
                    }

                    // The caller's result follows the outcome of the page switch, with the
                    // interactor's error passed through.
                    sessionInteractor.switchToPage(shareFile.getId(), new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                            callback.onCompleted(Boolean.TRUE);
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            callback.onFailed(SessionErrorImp.getError(errorCode, message));
                        }
                    });
                } else {
                    //just quit sharing
                    sessionInteractor.stopPageSharing(null);
                    callback.onCompleted(Boolean.TRUE);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // Delete failures pass the interactor's code and message through unchanged.
                callback.onFailed(SessionErrorImp.getError(errorCode, message));
            }
        });
    }

    /**
     * End presenting file. Requests presenter privilege if current user doesn't have it, then
     * calls {@link #quitShare(ApiCallback)}.
     *
     * @param callback @ApiCallback to notify result. The notification to be called with null, when presenting
     *                 end operation is successful. Otherwise, notification with failure status.
     */
    @Override
    public void endShare(final ApiCallback<Void> callback) {
        // Gets the presenter role without forcing it, then quits through quitShare. A presenter
        // failure is reported as 770 whatever the original code was.
        Log.w(logTag, "endShare callback=" + callback);
        postLogToServer("endShare mComponentValid=" + componentValid);

        if (!componentValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            Log.e(logTag, "Component invalid already");
            return;
        }

        // The fragment is detached before the async presenter request, so its events stop reaching
        // this provider during teardown.
        clearSharingUiListener();
        requestPresenter(false, new Interactor.Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean result) {
                // quitShare checks the presenter role again, so it stops page sharing for everyone
                // only if the role was actually obtained.
                quitShare(callback);
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onFailed(SessionErrorImp.getError(770));
                }
                Log.e(logTag, "Failed to get presenter privilege and error code is " + errorCode + ", error message is " + message);
            }
        });
    }

    /**
     * Stop sharing file and delete all shared resources.
     *
     * @param callback @ApiCallback to notify result
     */
    @Override
    public void forceEndShare(final ApiCallback<Void> callback) {
        // Chain: presenter role (not forced), then delete every session file, then stop page
        // sharing, then reset local state, then call back. Each step starts only when the previous
        // one succeeds.
        if (!componentValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            Log.e(logTag, "Component invalid already");
            return;
        }

        clearSharingUiListener();
        requestPresenter(false, new Interactor.Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean result) {
                // Error mapping along the chain: presenter failure becomes 770, delete failure
                // becomes 774 with the server message, and stop failure keeps its original code.
                sessionInteractor.deleteAllFiles(new Interactor.Callback<Void>() {

                    @Override
                    public void onCompleted(Void result) {
                        sessionInteractor.stopPageSharing(new Interactor.Callback<Void>() {
                            @Override
                            public void onCompleted(Void result) {
                                // The reset comes before the callback, so the component is already
                                // invalid when the caller hears of success.
                                resetSharingState();

                                if (callback != null) {
                                    callback.onCompleted(null);
                                }
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                if (callback != null) {
                                    callback.onFailed(SessionErrorImp.getError(errorCode, message));
                                }
                                Log.e(logTag, "Failed to stop file sharing and error code is " + errorCode + ", error message is " + message);
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        if (callback != null) {
                            callback.onFailed(SessionErrorImp.getError(774, message));
                        }
                        Log.e(logTag, "Failed to delete sharing files and error code is " + errorCode + ", error message is " + message);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onFailed(SessionErrorImp.getError(770));
                }
                Log.e(logTag, "Failed to get presenter privilege and error code is " + errorCode + ", error message is " + message);
            }
        });
    }

    /**
     * Get current sharing page
     *
     * @return current Sharing Page Entity in SDK
     */
    @Override
    public BinderPage getSharingPage() {
        // Returns null after cleanup instead of reaching into a released interactor.
        if (sessionInteractor == null) {
            return null;
        }
        return sessionInteractor.getSharingPage();
    }

    /**
     * Get {@link AnnotationToolProvider}
     *
     * @return current AnnotationToolProvider instance
     */
    @Override
    public AnnotationToolProvider getToolProvider() {
        // Returns null for an invalid component; otherwise it lazily builds one provider and
        // returns the same instance until cleanup.
        postLogToServer("getToolProvider ");
        if (!componentValid) {
            Log.e(logTag, "Component invalid return null tool provider!");
            return null;
        }
        if (annotationToolProvider != null) {
            return annotationToolProvider;
        }

        annotationToolProvider = new AnnotationToolProviderImpl();
        // Each handler works on the sharing fragment's primary PageFragment and does nothing when
        // either is missing.
        annotationToolProvider.init(new MxAnnotationToolProvider.OnMxToolEventListener() {
            @Override
            public void onDeleteSelectedElement() {
                if (sharingPageFragment == null) {
                    return;
                }
                PageFragment pageFragment = sharingPageFragment.getPrimaryFragment();
                if (pageFragment != null) {
                    pageFragment.deleteSelectedElement();
                }
            }

            // Tool changes become edit mode changes and style settings on the current page.
            @Override
            public void onToolChanged(MxAnnotationToolProvider toolProvider, MxAnnotationToolProvider.MxAnnotationType newTool) {
                if (sharingPageFragment == null) {
                    return;
                }
                PageFragment pageFragment = sharingPageFragment.getPrimaryFragment();
                // With no page on screen, any selected tool is forced back to None. The inequality
                // check skips setting None when None was already the requested tool.
                if (pageFragment == null) {
                    Log.w(logTag, "getToolProvider->onToolChanged there isn't file, reset tool to None!");
                    if (newTool != MxAnnotationToolProvider.MxAnnotationType.None) {
                        annotationToolProvider.setAnnotationType(MxAnnotationToolProvider.MxAnnotationType.None);
                    }
                    return;
                }

                // None ends editing with doneEdit(true) and applies no style. Any other tool
                // enters edit mode, then gets its shape, color and stroke size.
                if (newTool == MxAnnotationToolProvider.MxAnnotationType.None) {
                    pageFragment.doneEdit(true);
                    return;
                } else {
                    pageFragment.startEdit();
                }
                // toShapeDrawStyle translates tool types, for example RoundRect to Rect and
                // Handwriting to Points.
                pageFragment.setAnnotationTool(toShapeDrawStyle(toolProvider.getTool()));
                pageFragment.setColor(toolProvider.getColor());
                pageFragment.setStrokeWidth(toolProvider.getStrokeSize());
            }

            @Override
            public void onToolUndoRedoChanged(MxAnnotationToolProvider toolProvider) {

            }

            // The stamp name is passed on as-is for the page to place as an image.
            @Override
            public void onTooImageAdded(String stampName) {
                if (sharingPageFragment == null) {
                    return;
                }
                PageFragment pageFragment = sharingPageFragment.getPrimaryFragment();
                if (pageFragment != null) {
                    pageFragment.addImage(stampName);
                }
            }

            @Override
            public void onEditSelectedElement() {
                if (sharingPageFragment == null) {
                    return;
                }
                PageFragment pageFragment = sharingPageFragment.getPrimaryFragment();
                if (pageFragment != null) {
                    pageFragment.editSelectedElement();
                }
            }

            @Override
            public void onBringSelectedElementToFront() {
                if (sharingPageFragment == null) {
                    return;
                }
                PageFragment pageFragment = sharingPageFragment.getPrimaryFragment();
                if (pageFragment != null) {
                    pageFragment.bringSelectedElementToFront();
                }
            }

            @Override
            public void onDoneSelectedElement() {
                if (sharingPageFragment == null) {
                    return;
                }
                PageFragment pageFragment = sharingPageFragment.getPrimaryFragment();
                if (pageFragment != null) {
                    pageFragment.doneSelectedElement();
                }
            }

            @Override
            public void onSaveSignature() {
                if (sharingPageFragment == null) {
                    return;
                }
                sharingPageFragment.getPrimaryFragment();
            }

            // Fills the caller's array with the page's screen position; with no page the array is
            // left as it was.
            @Override
            public void getLocationOnScreen(int[] location) {
                if (sharingPageFragment == null) {
                    return;
                }
                PageFragment pageFragment = sharingPageFragment.getPrimaryFragment();
                if (pageFragment != null) {
                    pageFragment.getLocationOnScreen(location);
                }
            }

            // Hands the saved bubble data to the page.
            @Override
            public void onSaveAudioBubble(BubbleTagData data) {
                if (sharingPageFragment == null) {
                    return;
                }
                PageFragment pageFragment = sharingPageFragment.getPrimaryFragment();
                if (pageFragment != null) {
                    pageFragment.onAudioBubbleSaved(data);
                }
            }
        });

        return annotationToolProvider;
    }

    /**
     * Initialize current presenting provider.
     */
    @Override
    public void init() {
        // Only the first call builds and subscribes. It reads sessionInteractor's binder id, so it
        // must run before cleanup sets the interactor to null.
        Log.w(logTag, "init");
        postLogToServer("init");
        if (liveSessionEvents == null) {
            // Events are scoped to this session's binder id.
            liveSessionEvents = new LiveSessionEvents(binderSdk, sessionInteractor.getBinderId());
            liveSessionEvents.setOnDocumentShareEventCallback(new LiveSessionEvents.OnDocumentShareEventListener() {

                // Clears the pointer on the shown fragment whichever page id the server names.
                @Override
                public void onLaserPointerCleared(String pageId) {
                    postLogToServer("onLaserPointerCleared pageId= " + pageId);
                    if (sharingPageFragment != null) {
                        sharingPageFragment.clearLaserPointer(null);
                    }
                }

                // The page id is resolved to a page object; an id this session does not know is
                // logged and ignored.
                @Override
                public void onLaserPointerMoved(String pageId, long px, long py) {
                    if (sharingPageFragment == null || sessionInteractor == null) {
                        return;
                    }
                    final BinderPage targetPage = sessionInteractor.getPageById(pageId);
                    if (targetPage == null) {
                        Log.e(logTag, "onLaserPointerMoved no this page pageId=" + pageId);
                        return;
                    }

                    sharingPageFragment.moveLaserPointerTo(targetPage, px, py);
                }

                // A server-side stop resets state (cancelling uploads, invalidating the component,
                // firing the one-shot lifecycle listener) and then tells the public listener.
                @Override
                public void onPageSharingStopped() {
                    postLogToServer("onPageSharingStopped ");
                    resetSharingState();
                    if (presentingEventListener != null) {
                        presentingEventListener.onFilePresentingStopped(FilePresentingProviderImpl.this);
                    }
                }

                // The first switch marks sharing as started; every switch notifies the internal
                // listener and resets the tool to None so a tool does not carry over to the new
                // page.
                @Override
                public void onPageSharingSwitched() {
                    Log.i(logTag, "onPageSharingSwitched mIsSharingStarted=" + sharingStarted);
                    postLogToServer("onPageSharingSwitched mIsSharingStarted=" + sharingStarted);
                    if (!sharingStarted) {

                        sharingStarted = true;
                    }

                    if (internalPresentingListener != null) {
                        internalPresentingListener.onSharingPageSwitched();
                    }

                    if (annotationToolProvider != null) {
                        Log.i(logTag, "onPageSharingSwitched reset tool type");
                        annotationToolProvider.setAnnotationType(MxAnnotationToolProvider.MxAnnotationType.None);
                    }
                }

                // Only viewers apply video status updates; the presenter side returns early.
                @Override
                public void onVideoStatusUpdate(String pageId, int status, long timestamp) {
                    if (sharingPageFragment == null || sessionInteractor == null || isPresenter()) {
                        return;
                    }

                    final BinderPage targetPage = sessionInteractor.getPageById(pageId);
                    if (targetPage == null) {
                        Log.e(logTag, "onLaserPointerMoved no this page pageId=" + pageId);
                        return;
                    }

                    sharingPageFragment.onVideoStatusUpdate(targetPage, status, timestamp);
                }

            });
            // Events are subscribed only after the listener is in place, so no early event is
            // missed.
            liveSessionEvents.subscribeEvents();
        }
    }

    /**
     * Query whether current live binder presenting is valid.
     *
     * @return Returns true if current presenting is valid.
     */
    @Override
    public boolean isComponentValid() {
        return componentValid;
    }

    /**
     * Query whether presenter has started file sharing or not.
     *
     * @return Returns true if presenter has started file sharing.
     */
    @Override
    public boolean isSharingStarted() {
        return sharingStarted;
    }

    /**
     * Join file sharing and mark this component as valid.
     *
     * @param listener A listener to monitor sharing events.
     * @param callback @ApiCallback to notify whether it is successful or not to join share
     */
    public void joinShare(FilePresentingProvider.OnFilePresentingEventListener listener, ApiCallback<Void> callback) {
        // The only place that makes the component valid. The callback completes synchronously, and
        // share calls made before this fail with 260.
        Log.i(logTag, "joinShare mIFilePresentingEventListener=" + this.internalPresentingListener);
        postLogToServer("joinShare ");
        this.presentingEventListener = listener;
        this.componentValid = true;
        if (callback != null) {
            callback.onCompleted(null);
        }
        Log.i(logTag, "joinShare done");
    }

    /**
     * 收到操作后通知服务端在当前共享页面清除激光笔
     *
     * @param pageId id of the page the laser pointer is on
     */
    @Override
    public void notifyLaserPointerCleared(String pageId) {
        // Does nothing after cleanup has set the interactor or SDK to null.
        if (sessionInteractor == null || binderSdk == null) {
            return;
        }

        postLogToServer("notifyLaserPointerCleared  pageId=" + pageId);
        // Updating the timestamp here also holds back a move that follows within 200 ms.
        lastLaserPointerTime = System.currentTimeMillis();

        final JsonRequest request = new JsonRequest("CLEAR_LASER_POINTER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sessionInteractor.getBinderId());
        request.addDataItem("page_id", pageId);
        // The response is only checked for a log line; failures are not reported further.
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (!response.isRequestSuccess()) {
                    Log.w(logTag, "notifyLaserPointerMoved onResponse not success, request=" + request.toString());
                }
            }
        });
    }

    /**
     * 收到操作后通知服务端在当前共享页面移动激光笔
     * Moves closer than 200 ms to the previous one are dropped.
     *
     * @param pageId id of the page the laser pointer is on
     * @param px     x position of the laser pointer
     * @param py     y position of the laser pointer
     */
    @Override
    public void notifyLaserPointerMoved(String pageId, long px, long py) {
        // Dropped silently after cleanup, like notifyLaserPointerCleared.
        if (sessionInteractor == null || binderSdk == null) {
            return;
        }
        long curTime = System.currentTimeMillis();
        // Throttle: with the last send at 1000 ms, a move at 1150 ms (150 < 200) is dropped, and
        // one at 1210 ms is sent and becomes the new reference.
        if (curTime - lastLaserPointerTime < 200) {
            return;
        }

        lastLaserPointerTime = System.currentTimeMillis();

        final JsonRequest request = new JsonRequest("MOVE_LASER_POINTER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sessionInteractor.getBinderId());
        request.addDataItem("page_id", pageId);
        request.addDataItem("px", px);
        request.addDataItem("py", py);
        // Sent with no response listener, so failures go unnoticed.
        binderSdk.sendRequest(request, null);
    }

    /**
     * This and the neighbouring fragment event handlers forward to the internal listener with this
     * provider as the source, and drop the event when no listener is set.
     */
    @Override
    public void onCreateAudioBubble(Object audioTag) {
        if (internalPresentingListener != null) {
            internalPresentingListener.onCreateAudioBubble(this, audioTag);
        }
    }

    @Override
    public void onEditAudioBubble(Object audioTag) {
        if (internalPresentingListener != null) {
            internalPresentingListener.onEditAudioBubble(this, audioTag);
        }
    }

    @Override
    public void onEditSignature() {
        if (internalPresentingListener != null) {
            internalPresentingListener.onEditSignature(this);
        }
    }

    @Override
    public void onFileConvertFailed(BinderFile file) {
        // Conversion failures are acted on only while the component is valid, and only for files
        // this provider parked.
        if (!componentValid) {
            return;
        }

        // The entry is removed before the call, so a callback fails with 775 at most once. A file
        // started elsewhere is ignored.
        if (convertingFileCallbacks.containsKey(file)) {
            ApiCallback<Void> callback = convertingFileCallbacks.remove(file);
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(775));
            }
        }
    }

    @Override
    public void onFileCreated(BinderFile file) {
        // Reads the file's state before the null check in any caller, so a null file is not
        // expected here.
        Log.d(logTag, "onFileCreated file = {} file.isServerFile() = {} ", file, file.isServerFile());
        // Only files that are not yet server files are tracked as in-progress uploads for
        // cancelUploadingFile.
        if (!file.isServerFile()) {
            Log.d(logTag, "onFileCreated mBinderFileList add");
            binderFileList.add(file);
        }
    }

    @Override
    public void onFileDeleted(BinderFile file) {
        Log.i(logTag, "onFileDeleted file=" + file + " firstPage=" + file.getFirstPage());
    }

    /**
     * Not an interface method: it cancels pending uploads and tells the public listener. Unlike
     * resetSharingState, it leaves componentValid and sharingStarted as they are.
     */
    public void onFilePresentingStopped() {
        Log.d(logTag, "FilePresentingProviderImpl onFilePresentingStopped");
        cancelUploadingFile();
        if (presentingEventListener != null) {
            presentingEventListener.onFilePresentingStopped(this);
        }
    }

    @Override
    public void onFileUpdated(BinderFile file) {
        Log.d(logTag, "onFileUpdated file = {} file.isServerFile() = {} progress = {}", file, file.isServerFile(), file.getTotalProgress());
        // A tracked file counts as finished once it is a server file or its total progress is
        // exactly 100; at 99 it stays tracked.
        if ((file.isServerFile() || file.getTotalProgress() == 100) && binderFileList.contains(file)) {
            Log.d(logTag, "onFileUpdated mBinderFileList remove");
            binderFileList.remove(file);
        }
    }

    @Override
    public void onHideSelectContextMenu() {
        if (internalPresentingListener != null) {
            internalPresentingListener.onHideSelectContextMenu(this);
        }
    }

    @Override
    public void onHideTextStyleSelectView() {
        if (internalPresentingListener != null) {
            internalPresentingListener.onHideTextStyleSelectView(this);
        }
    }

    /**
     * Fragment-side laser pointer actions go to the server, with the same throttle and null checks
     * as the notify methods.
     */
    @Override
    public void onLaserPointerCleared(String pageId) {
        notifyLaserPointerCleared(pageId);
    }

    @Override
    public void onLaserPointerMoved(String pageId, long px, long py) {
        if (sessionInteractor == null) {
            return;
        }

        notifyLaserPointerMoved(pageId, px, py);
    }

    @Override
    public void onPageCreated(List<BinderPage> pages) {
        // Page creation is the trigger that finishes shares waiting on conversion or on a device
        // agent import.
        Log.i(logTag, "onPageCreated pages.size() = " + pages.size());
        postLogToServer("onPageCreated pages.size() = " + pages.size());
        if (!componentValid) {
            Log.w(logTag, "onPageCreated: invalid component!");
            return;
        }

        // Only the first page of the batch is used to identify the file.
        final BinderPage binderPage = pages.get(0);
        // A page of a parked file starts sharing that file's first page, or this page when the
        // file still reports none, and relays the result to the parked callback.
        if (binderPage.getFile() != null && convertingFileCallbacks.containsKey(binderPage.getFile())) {
            final ApiCallback<Void> callback = convertingFileCallbacks.get(binderPage.getFile());
            BinderFile shareFile = binderPage.getFile();
            if (shareFile.getFirstPage() != null) {
                Log.d(logTag, "onPageCreated startShareWithPage");
                startShareWithPage(shareFile.getFirstPage(), new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        Log.d(logTag, "onPageCreated  callback" + callback);
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    }

                    @Override
                    public void onFailed(SessionError error) {
                        Log.d(logTag, "onPageCreated  callback" + callback);
                        if (callback != null) {
                            callback.onFailed(error);
                        }
                    }
                });
            } else {
                startShareWithPage(binderPage, new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    }

                    @Override
                    public void onFailed(SessionError error) {
                        if (callback != null) {
                            callback.onFailed(error);
                        }
                    }
                });
            }

            Log.i(logTag, "File shared successfully and file name is " + shareFile.getName());
            // The entry is removed as soon as the share is requested, before it completes, so a
            // later page of the same file does not start sharing again.
            convertingFileCallbacks.remove(shareFile);
        } else if (agentShareCallback != null) {
            Log.i(logTag, "File shared and mAgentShareCallback is " + agentShareCallback);
            startShareWithPage(binderPage, new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    // The null check covers a cleanup that set the callback to null while the
                    // share was in progress; on success and on failure it is set to null so only
                    // one page resolves it.
                    if (agentShareCallback != null) {
                        agentShareCallback.onCompleted(null);
                        agentShareCallback = null;
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    if (agentShareCallback != null) {
                        agentShareCallback.onFailed(error);
                    }
                    agentShareCallback = null;
                }
            });

        }
    }

    /**
     * Viewer side: when every page is gone, presenting is treated as stopped. A presenter leaves
     * the page list to deleteCurrentPage, which stops sharing itself.
     */
    @Override
    public void onPageDeleted(List<BinderPage> pages) {
        //当页面删除清空掉，需要清掉页面显示
        if (sessionInteractor != null && !sessionInteractor.isPresenter() && sessionInteractor.getAllPages().size() == 0) {
            resetSharingState();
            if (presentingEventListener != null) {
                presentingEventListener.onFilePresentingStopped(this);
            }
        }
    }

    /**
     * Switches only when the selected page differs from the current sharing page, which avoids a
     * redundant request; the result is not awaited.
     */
    @Override
    public void onPageSelected(BinderPage page) {
        if (sessionInteractor == null) {
            Log.e(logTag, "onPageSelected mSessionInteractor is null!");
            return;
        }
        if (page != null) {
            if (sessionInteractor.getSharingPage() == null || !page.equals(sessionInteractor.getSharingPage())) {
                sessionInteractor.switchToPage(page.getId(), null);
            }
        }
    }

    @Override
    public void onPickImage() {
        if (internalPresentingListener != null) {
            internalPresentingListener.onPickImage(this);
        }
    }

    /**
     * Keeps the fragment's presenter mode in step with the session's presenter role.
     */
    @Override
    public void onPresenterChanged() {
        if (sharingPageFragment == null) {
            return;
        }
        sharingPageFragment.setPresenter(isPresenter());
    }

    @Override
    public void onSessionReconnected() {
    }

    @Override
    public void onSessionReconnecting() {
    }

    @Override
    public void onSessionReconnectingTimeout() {
    }

    /**
     * Undo and redo availability flows from the page back into the tool provider; it is ignored
     * before getToolProvider has been called.
     */
    @Override
    public void onSetRedoEnabled(boolean enabled) {
        if (annotationToolProvider == null) {
            return;
        }

        annotationToolProvider.setRedoEnable(enabled);
    }

    @Override
    public void onSetUndoEnabled(boolean enabled) {
        if (annotationToolProvider == null) {
            return;
        }

        annotationToolProvider.setUndoEnable(enabled);
    }

    @Override
    public void onSharingFragmentCreated(SharingPageFragment fragment) {
        // The fragment reports itself here; from now on it receives tool and laser pointer updates
        // and sends its UI events back to this provider.
        Log.w(logTag, "onSharingFragmentCreated fragment=" + fragment);
        this.sharingPageFragment = fragment;
        sharingPageFragment.setPresenter(isPresenter());
        sharingPageFragment.setOnSharingUIEventListener(FilePresentingProviderImpl.this);
    }

    @Override
    public void onSharingFragmentDestroyed(SharingPageFragment fragment) {
        // A stale fragment's destruction is ignored, so an older fragment going away cannot detach
        // a newer one.
        if (fragment != sharingPageFragment || this.sharingPageFragment == null) {
            return;
        }
        clearSharingUiListener();
        sharingPageFragment = null;
    }

    @Override
    public void onShowBubblePlayIndicator(boolean show, RectF frameInView) {
        if (internalPresentingListener != null) {
            internalPresentingListener.onShowBubblePlayIndicator(this, show, frameInView);
        }
    }

    @Override
    public void onShowBubbleText(String text, float top, float left, Integer backgroundColor, float cornerRadius, Integer padding, float fontSize, Typeface typeface) {
        if (internalPresentingListener != null) {
            internalPresentingListener.onShowBubbleText(this, text, top, left, backgroundColor, cornerRadius, padding, fontSize, typeface);
        }
    }

    @Override
    public void onShowSelectContextMenu(RectF rectF, ShapeDrawStyle drawStyle, boolean multiSelect) {
        if (internalPresentingListener != null) {
            internalPresentingListener.onShowSelectContextMenu(this, rectF, drawStyle, multiSelect);
        }
    }

    @Override
    public void onShowTextStyleSelectView() {
        if (internalPresentingListener != null) {
            internalPresentingListener.onShowTextStyleSelectView(this);
        }
    }

    @Override
    public void postLogToServer(String log) {
        // After cleanup sets the interactor to null, logs go only to the local log as warnings.
        if (sessionInteractor != null) {
            sessionInteractor.postServerLog("FilePresentingProviderImpl", log);
        } else {
            Log.w("FilePresentingProviderImpl", log);
        }
    }

    /**
     * Quit file sharing. A presenter stops page sharing first; otherwise only the local
     * sharing state is reset.
     *
     * @param apiCallback the API callback notify whether it is successful or not to quit share
     */
    @Override
    public void quitShare(final ApiCallback<Void> apiCallback) {
        // A presenter stops page sharing for all and resets only after the server confirms. A
        // viewer resets locally and completes synchronously. Either way the component ends up
        // invalid, so joinShare is needed before sharing again.
        postLogToServer("quitShare ");
        if (!componentValid) {
            if (apiCallback != null) {
                apiCallback.onFailed(SessionErrorImp.getError(260));
            }
            Log.e(logTag, "Component invalid already");
            return;
        }

        Log.i(logTag, "quitShare isPresenter=" + sessionInteractor.isPresenter());
        clearSharingUiListener();
        if (sessionInteractor.isPresenter()) {
            sessionInteractor.stopPageSharing(new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    resetSharingState();

                    if (apiCallback != null) {
                        apiCallback.onCompleted(null);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (apiCallback != null) {
                        apiCallback.onFailed(SessionErrorImp.getError(errorCode, message));
                    }
                    Log.e(logTag, "Failed to quit file sharing");
                }
            });

        } else {
            resetSharingState();

            if (apiCallback != null) {
                apiCallback.onCompleted(null);
            }
        }
    }

    @Override
    public void setChatContentFilteredListener(OnChatContentFilteredListener listener) {
        // If the import interactor exists, the listener goes straight to it and the stored field
        // is left as it was; otherwise the field is kept for initFileImportInteractor.
        Log.i(logTag, "setChatContentFilteredListener: mFileImportInteractor={}, listener={}", fileImportInteractor, listener);
        if (fileImportInteractor != null) {
            fileImportInteractor.setChatContentFilteredListener(listener);
        } else {
            this.chatContentFilteredListener = listener;
        }
    }

    @Override
    public void setLifecycleListener(MxFilePresentingProvider.OnLifecycleEventListener listener) {
        this.lifecycleListener = listener;
    }

    @Override
    public void setOnIFilePresentingEventListener(MxFilePresentingProvider.OnInternalFilePresentingEventListener listener) {
        Log.i(logTag, "setOnIFilePresentingEventListener");
        this.internalPresentingListener = listener;
    }

    /**
     * Forwards the presenter's video status to the session without waiting for a result.
     */
    @Override
    public void setVideoStatus(String pageId, int status, long timestamp) {
        if (sessionInteractor != null) {
            sessionInteractor.setVideoStatus(pageId, status, timestamp, null);
        }
    }

    /**
     * Share file from device agent.
     *
     * @param xeAgent  the device agent
     * @param entry    the device entry
     * @param callback @ApiCallback to notify whether it is successful or not to share agent files
     */
    @Override
    public void shareAgentFiles(XeAgent xeAgent,
                                Entry entry, final ApiCallback<Void> callback) {
        // Unlike the other share methods, this one does not check componentValid. Its result is
        // delivered by onPageCreated when the imported file's pages appear, not when the import
        // completes.
        postLogToServer("shareAgentFiles");
        Log.i(logTag, "shareAgentFiles");

        if (callback == null) {
            Log.e(logTag, "shareAgentFiles  callback is null!");
            return;
        }

        // Stored before the import starts so the first page event after the import can find it.
        agentShareCallback = callback;
        Me mMe = MyProfileInteractorImpl.getInstance().getCurrentUser();
        // A fresh agent interactor for the current user; it is disposed of once the import
        // finishes or fails.
        final XeAgentInteractor xeAgentInteractor = new XeAgentInteractorImpl();
        xeAgentInteractor.init(mMe, null);
        if (sessionInteractor != null) {
            xeAgentInteractor.importEntryTo(xeAgent, entry, sessionInteractor.getBinderId(), new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(logTag, "share desktop files - import files successfully!");
                    if (xeAgentInteractor != null) {
                        xeAgentInteractor.cleanup();
                    }
                }

                @Override
                public void onError(int errCode, String message) {
                    Log.e(logTag, "share desktop files failed and error code is " + errCode + ", error message is " + message);
                    // On failure the caller is told, and the stored callback is cleared so a later
                    // page event cannot complete it as well.
                    callback.onFailed(SessionErrorImp.getError(errCode, message));
                    agentShareCallback = null;
                    if (xeAgentInteractor != null) {
                        xeAgentInteractor.cleanup();
                    }
                }
            });
        }
    }

    /**
     * @param binderId      binder id of files
     * @param binderFileArr files to be shared
     * @param callback      @ApiCallback to notify result
     */
    @Override
    public void shareBinderFiles(String binderId, List<BinderFile> binderFileArr,
                                 final ApiCallback<Void> callback) {
        // A callback is required (null returns silently), then a valid component (260), then at
        // least one file (2).
        postLogToServer("shareBinderFiles binderId=" + binderId);
        if (callback == null) {
            Log.e(logTag, "shareBinderFiles  callback is null!");
            return;
        }
        if (!componentValid) {
            callback.onFailed(SessionErrorImp.getError(260));
            Log.e(logTag, "Component invalid already");
            return;
        }

        if (binderFileArr == null || binderFileArr.size() == 0) {
            callback.onFailed(SessionErrorImp.getError(2, "Invalid BinderFile!"));
            Log.e(logTag, "shareBinderFiles  no files!");
            return;
        }

        Log.i(logTag, "share binder files begin and binder id is " + binderId);

        final BinderFileFolderInteractor binderFileFolderInteractor = new BinderFileFolderInteractorImpl();
        final BinderObject binderEntity = new BinderObject();
        binderEntity.setObjectId(binderId);
        binderFileFolderInteractor.init(binderEntity, null, null);
        // Snapshot of the session's files taken before the copy; it is used to find the newly
        // added file.
        final List<BinderFile> existingFiles = sessionInteractor.getAllFiles();
        binderFileFolderInteractor.copyFiles(binderFileArr, sessionInteractor.getBinderId(), null, null, true, false, new Interactor.Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> binderFileList) {
                Log.i(logTag, "share binder files - copy files successfully!");
                if (!componentValid) {
                    return;
                }

                BinderFile targetBinderFile = null;
                final List<BinderFile> shareFiles = sessionInteractor.getAllFiles();
                // The new file is taken as the element at the old list size. For example, 3 files
                // before and 5 after gives index 3; no growth leaves it null and the caller gets
                // 772.
                if (shareFiles.size() > existingFiles.size()) {
                    targetBinderFile = shareFiles.get(existingFiles.size());
                }

                if (targetBinderFile == null) {
                    callback.onFailed(SessionErrorImp.getError(772, "Failed to upload file"));
                    return;
                }

                if (targetBinderFile.getFirstPage() != null) {
                    startShareWithPage(targetBinderFile.getFirstPage(), callback);
                } else {
                    // A file without pages is failed at once with 775 when its convert status
                    // counts as failed; otherwise it waits in convertingFileCallbacks.
                    int serverConvertStatus = targetBinderFile.getServerConvertStatus();
                    Log.i(logTag, "shareFile file is Converting, status={}", serverConvertStatus);
                    if (isFailedConvertStatus(serverConvertStatus)) {
                        if (callback != null) {
                            callback.onFailed(SessionErrorImp.getError(775));
                        }
                    } else {
                        convertingFileCallbacks.put(targetBinderFile, callback);
                    }
                }
                // The temporary folder interactor is disposed of once the result is handled.
                binderFileFolderInteractor.cleanup();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag, "share binder files failed and error code is " + errorCode + ", error message is " + message);
                if (!componentValid) {
                    return;
                }
                callback.onFailed(SessionErrorImp.getError(errorCode, message));
                binderFileFolderInteractor.cleanup();
            }
        });
    }

    /**
     * Share an existed file: the last shared page, or else the first page.
     *
     * @param callback @ApiCallback to notify result which is successful
     */
    @Override
    public void shareExistedFile(final ApiCallback<Void> callback) {
        // Prefers the page shared last; otherwise it uses the first entry of the page list, cast
        // to BinderPage. With neither, the caller gets 784.
        postLogToServer("shareExistedFile");
        if (!componentValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            Log.e(logTag, "Component invalid already");
            return;
        }
        Log.i(logTag, "share existed file!");
        List<EntityBase> pages = sessionInteractor.getAllPages();
        final BinderPage sharingPage = sessionInteractor.getLastSharedPage();
        if (sharingPage != null) {
            startShareWithPage(sharingPage, callback);
        } else if (!pages.isEmpty()) {
            startShareWithPage((BinderPage) pages.get(0), callback);
        } else {
            Log.e(logTag, "share existed file faild for no sharing page found!");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(784));
            }
        }
    }

    /**
     * Share local GEO location as a file.
     *
     * @param filePath  A local file path
     * @param fileName  file name
     * @param longitude the GEO location longitude
     * @param latitude  the GEO location latitude
     * @param address   The address of GEO location
     * @param extra     The extra information of GEO location
     * @param callback  @ApiCallback to notify result which is successful or not to share GEO location
     */
    @Override
    public void shareGeoLocation(final String filePath, final String fileName,
                                 long longitude, long latitude,
                                 final String address, Map<String, String> extra, final ApiCallback<Void> callback) {
        // Same order of checks as the other share methods: null callback returns silently, invalid
        // component gives 260, empty path gives 2.
        if (callback == null) {
            Log.e(logTag, "shareGeoLocation  callback is null!");
            return;
        }
        if (!componentValid) {
            callback.onFailed(SessionErrorImp.getError(260));
            Log.e(logTag, "Component invalid already");
            return;
        }

        if (TextUtils.isEmpty(filePath)) {
            callback.onFailed(SessionErrorImp.getError(2, "Invalid file path!"));
            Log.e(logTag, "shareGeoLocation  no file!");
            return;
        }

        Log.i(logTag, "share Geo location begin and path is " + filePath + ", file name is " + fileName);

        // Makes sure the shared import interactor exists and is bound to this session's binder
        // before it is used.
        initFileImportInteractor();
        fileImportInteractor.createLocationFile(null, filePath, fileName, longitude, latitude, address, extra, false, null,
                new Interactor.Callback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile result) {
                        Log.i(logTag, "share geo location - create location file complete and file is " + result);
                        if (!componentValid) {
                            return;
                        }
                        if (result == null) {
                            callback.onFailed(SessionErrorImp.getError(772, "Failed to upload file"));
                            return;
                        }

                        // A location file with pages is shared at once; otherwise it waits for
                        // onPageCreated like any converting file.
                        if (result.getFirstPage() != null) {
                            startShareWithPage(result.getFirstPage(), callback);
                        } else {
                            convertingFileCallbacks.put(result, callback);
                            Log.w(logTag, "shareFile file is Converting");
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(logTag, "share geo location - create location file failed and error code is " + errorCode + ", error message is " + message);
                        if (!componentValid) {
                            return;
                        }
                        callback.onFailed(SessionErrorImp.getError(errorCode, message));
                        return;
                    }
                }
        );
    }

    /**
     * Share web url as a file.
     *
     * @param filePath A local file path
     * @param filename web url file name
     * @param callback @ApiCallback to notify result which is successful or not to share web url
     */
    @Override
    public void shareUrlFile(String filePath, String filename, final ApiCallback<Void> callback) {
        // Creates a URL file from a local path and shares it through the same share-or-park logic
        // as the other upload paths.
        if (callback == null) {
            Log.e(logTag, "shareUrlFile  callback is null!");
            return;
        }
        if (!componentValid) {
            callback.onFailed(SessionErrorImp.getError(260));
            Log.e(logTag, "Component invalid already");
            return;
        }

        if (TextUtils.isEmpty(filePath)) {
            callback.onFailed(SessionErrorImp.getError(2, "Invalid  file path!"));
            Log.e(logTag, "shareUrlFile  no file!");
            return;
        }

        Log.i(logTag, "share url file begin and file path is " + filePath + ", file name is " + filename);

        initFileImportInteractor();
        fileImportInteractor.createUrlFile(null, filePath, filename, false,
                new Interactor.Callback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile result) {
                        Log.i(logTag, "share url file - create url file complete and file is " + result);
                        if (!componentValid) {
                            return;
                        }

                        if (result == null) {
                            callback.onFailed(SessionErrorImp.getError(772, "Failed to upload file"));
                            return;
                        }

                        if (result.getFirstPage() != null) {
                            startShareWithPage(result.getFirstPage(), callback);
                        } else {
                            convertingFileCallbacks.put(result, callback);
                            Log.w(logTag, "shareFile file is Converting");
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(logTag, "share url file - create url file failed and error code is " + errorCode + ", error message is " + message);
                        if (!componentValid) {
                            return;
                        }
                        callback.onFailed(SessionErrorImp.getError(errorCode, message));
                        return;
                    }
                }
        );
    }

    /**
     * Share local video
     *
     * @param videoPath A local video path
     * @param name      video name
     * @param callback  @ApiCallback to notify result which is successful or not to share video
     */
    @Override
    public void shareVideoFile(String videoPath, String name, final ApiCallback<Void> callback) {
        // Uploads a video by path through the same upload call as addFile, then shares it or parks
        // the callback.
        if (callback == null) {
            Log.e(logTag, "shareVideoFile  callback is null!");
            return;
        }
        if (!componentValid) {
            callback.onFailed(SessionErrorImp.getError(260));
            Log.e(logTag, "Component invalid already");
            return;
        }

        if (TextUtils.isEmpty(videoPath)) {
            callback.onFailed(SessionErrorImp.getError(2, "Invalid  file path!"));
            Log.e(logTag, "shareVideoFile  no video file!");
            return;
        }

        Log.i(logTag, "share video file and file path is " + videoPath + ", name is " + name);

        initFileImportInteractor();
        Interactor.Callback<BinderFile> innerCallback = new Interactor.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile result) {
                Log.i(logTag, "share video file - create video file complete and file is " + result);
                if (!componentValid) {
                    return;
                }

                if (result == null) {
                    callback.onFailed(SessionErrorImp.getError(772, "Failed to upload file"));
                    return;
                }

                if (result.getFirstPage() != null) {
                    startShareWithPage(result.getFirstPage(), callback);
                } else {
                    convertingFileCallbacks.put(result, callback);
                    Log.w(logTag, "shareFile file is Converting");
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag, "create video file failed and error code is " + errorCode + ", error message is " + message);
                if (!componentValid) {
                    return;
                }
                callback.onFailed(SessionErrorImp.getError(errorCode, message));
            }
        };

        // The inner callback decides between sharing at once and waiting for conversion.
        fileImportInteractor.uploadResourceFile(null, videoPath, name, false, null, innerCallback);
    }

    /**
     * Share web note page.
     *
     * @param webUrl   web note url
     * @param fileName web url file name
     * @param callback @ApiCallback to notify whether it is successful or not to share web note
     */
    @Override
    public void shareWebNote(String webUrl, String fileName, final ApiCallback<Void> callback) {
        // Checks a non-empty URL before creating a web note file in the session.
        postLogToServer("shareWebNote filePath=" + webUrl + " fileName=" + fileName);
        if (callback == null) {
            Log.e(logTag, "shareWebNote  callback is null!");
            return;
        }
        if (!componentValid) {
            callback.onFailed(SessionErrorImp.getError(260));
            Log.e(logTag, "Component invalid already");
            return;
        }

        if (TextUtils.isEmpty(webUrl)) {
            callback.onFailed(SessionErrorImp.getError(2, "Invalid  file path!"));
            Log.e(logTag, "shareWebNote  no file!");
            return;
        }

        Log.i(logTag, "share web note begin and file path is " + webUrl + ", file name is " + fileName);

        initFileImportInteractor();
        fileImportInteractor.createWebNote(null, webUrl, fileName, 0, 0, null, false, null, -1,
                new Interactor.Callback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile result) {
                        Log.i(logTag, "share web note - create web file complete and file is " + result);
                        if (!componentValid) {
                            return;
                        }

                        if (result == null) {
                            callback.onFailed(SessionErrorImp.getError(772, "Failed to upload file"));
                            return;
                        }

                        // A web note with pages is shared now; otherwise it waits for conversion.
                        if (result.getFirstPage() != null) {
                            startShareWithPage(result.getFirstPage(), callback);
                        } else {
                            Log.w(logTag, "shareFile file is Converting");
                            convertingFileCallbacks.put(result, callback);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(logTag, "share web note - create web file failed and error code is " + errorCode + ", error message is " + message);
                        if (!componentValid) {
                            return;
                        }
                        callback.onFailed(SessionErrorImp.getError(errorCode, message));
                        return;
                    }
                }
        );
    }

    /**
     * Same as addWhiteBoard but passes a file name, checks validity before logging, and logs
     * errors even when a callback is present.
     */
    @Override
    public void shareWhiteBoard(long width, long height, String fileName, final ApiCallback<Void> callback) {
        postLogToServer("shareWhiteBoard width=" + width + " height=" + height);
        if (!componentValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            Log.e(logTag, "Component invalid already");
            return;
        }

        Log.w(logTag, "shareWhiteBoardWithFileName size=(" + width + ":" + height + " callback=" + callback +
                " fileName=" + fileName);

        createWhiteBoardFile(width, height, fileName, new Interactor.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile result) {
                Log.i(logTag, "create white board successfully!");
                if (!componentValid) {
                    return;
                }

                if (result.getFirstPage() != null) {
                    startShareWithPage(result.getFirstPage(), callback);
                } else {
                    Log.w(logTag, "shareWhiteBoard file is converting, waiting for callback!");
                    convertingFileCallbacks.put(result, callback);
                }

            }

            @Override
            public void onError(int errorCode, String message) {
                if (!componentValid) {
                    return;
                }
                // A creation failure fires the one-shot lifecycle stop before the caller is told.
                notifyLifecycleStopped();
                if (callback != null) {
                    callback.onFailed(SessionErrorImp.getError(errorCode, message));
                }
                Log.e(logTag, "Failed to create white board file and error code is " + errorCode + ", error message is " + message);
            }
        });
    }

    @Override
    public void startShareWithPage(final BinderPage curPage, final ApiCallback<Void> callback) {
        // Returns silently, without calling the callback, when the component is invalid. A null
        // page fails with 784.
        Log.d(logTag, "startShareWithPage curPage = " + curPage);
        if (!componentValid) {
            return;
        }

        postLogToServer("startShareWithPage  curPage=" + curPage);
        if (curPage == null) {
            Log.e(logTag, "start share with page failed for page is null!");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(784));
            }
            return;
        }
        // Forces the presenter role, then switches the session to the page. A presenter failure is
        // reported as 770 and a switch failure as 773 with the server message.
        requestPresenter(true, new Interactor.Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean result) {
                Log.i(logTag, "force to be presenter successfully!");
                // Checked again because the component can be reset while the presenter request is
                // in flight.
                if (!componentValid) {
                    if (callback != null) {
                        callback.onFailed(SessionErrorImp.getError(260));
                    }
                    return;
                }
                sessionInteractor.switchToPage(curPage.getId(), new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        Log.i(logTag, "Share page successfully");
                        if (!componentValid) {
                            return;
                        }

                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(logTag, "switchToPage onError: errorCode=" + errorCode + " message=" + message);
                        if (callback != null) {
                            callback.onFailed(SessionErrorImp.getError(773, message));
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag, "Failed to get presenter and error code is " + errorCode + ", error message is " + message);
                if (callback != null) {
                    callback.onFailed(SessionErrorImp.getError(770));
                }
            }
        });
    }

    /**
     * Created once and bound to this session's binder id; it also receives any chat filter
     * listener set earlier.
     */
    private void initFileImportInteractor() {
        if (fileImportInteractor == null) {
            fileImportInteractor = new FileImportInteractorImpl();

            BinderObject binder = new BinderObject();
            binder.setObjectId(sessionInteractor.getBinderId());
            fileImportInteractor.init(binder);

            fileImportInteractor.setChatContentFilteredListener(chatContentFilteredListener);
        }
    }

    /**
     * Reports false after cleanup, so the fragment falls back to viewer mode.
     */
    private boolean isPresenter() {
        if (sessionInteractor != null) {
            return sessionInteractor.isPresenter();
        }
        return false;
    }

    /**
     * One-shot: the listener is set to null after it is notified, so a second call does nothing
     * until setLifecycleListener is called again.
     */
    private void notifyLifecycleStopped() {
        if (lifecycleListener != null) {
            lifecycleListener.onFilePresentingStopped();
            lifecycleListener = null;
        }
    }

    /**
     * Detaches in both directions: the fragment stops calling this provider and this provider
     * forgets the fragment.
     */
    private void clearSharingUiListener() {
        if (sharingPageFragment != null) {
            sharingPageFragment.setOnSharingUIEventListener(null);
            sharingPageFragment = null;
        }
    }

    /**
     * Pending uploads are cancelled while presentingEventListener can still show the alert. After
     * this the component is invalid and the lifecycle listener has been notified once.
     */
    private void resetSharingState() {
        cancelUploadingFile();
        sharingStarted = false;
        componentValid = false;

        if (lifecycleListener != null) {
            lifecycleListener.onFilePresentingStopped();
            lifecycleListener = null;
        }
    }

    /**
     * A missing local file fails synchronously with 771 before any interactor is created.
     */
    private void uploadFileFromPath(String filePath, Interactor.Callback<BinderFile> callback) {
        File localFile = new File(filePath);
        if (!localFile.exists()) {
            callback.onError(771, "File not exist. File=" + filePath);
            return;
        }
        initFileImportInteractor();
        fileImportInteractor.uploadResourceFile(null, localFile.getPath(), localFile.getName(), false, null, callback);
    }

    /**
     * A null or invalid FileInfo fails with 771. A Uri is preferred over a path when both are
     * present.
     */
    private void uploadFileInfo(FileInfo fileInfo, Interactor.Callback<BinderFile> callback) {
        if (fileInfo == null || !fileInfo.isValid()) {
            callback.onError(771, "File not exist");
            return;
        }
        initFileImportInteractor();
        if (fileInfo.getUri() != null) {
            fileImportInteractor.uploadResourceFile(null, fileInfo.getUri(), fileInfo.getName(), false, null, callback);
        } else if (!TextUtils.isEmpty(fileInfo.getPath())) {
            fileImportInteractor.uploadResourceFile(null, fileInfo.getPath(), fileInfo.getName(), false, null, callback);
        }
    }

    @Override
    public void addFile(final Uri file, final ApiCallback<Void> apiCallback) {
        // Uri variant of addFile: the Uri is turned into a FileInfo with the context, then it
        // follows the same share-or-park steps.
        postLogToServer("addFile uri=" + file);
        Log.d(logTag, "shareFile file uri=" + file);
        if (!componentValid) {
            if (apiCallback != null) {
                apiCallback.onFailed(SessionErrorImp.getError(260));
            }
            Log.e(logTag, "Component invalid already");
            return;
        }
        // Only a null Uri is rejected here; a Uri that cannot be resolved fails later in
        // uploadFileInfo with 771.
        if (file == null) {
            if (apiCallback != null) {
                apiCallback.onFailed(SessionErrorImp.getError(2,
                        "Invalid uri!"));
            }
            Log.e(logTag, "Empty file uri");
            return;
        }

        uploadFileInfo(FileInfo.fromUri(context, file), new Interactor.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile result) {
                Log.i(logTag, "add file - uploadfile complete and file " + result);
                if (!componentValid) {
                    return;
                }
                if (result == null) {
                    if (apiCallback != null) {
                        apiCallback.onFailed(SessionErrorImp.getError(772, "Failed to upload file"));
                    }
                    Log.e(logTag, "Failed to upload file and file uri is " + file);
                    return;
                }

                if (result.getFirstPage() != null) {
                    startShareWithPage(result.getFirstPage(), apiCallback);
                } else {
                    Log.w(logTag, "shareFile file is Converting");
                    convertingFileCallbacks.put(result, apiCallback);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (!componentValid) {
                    return;
                }
                if (apiCallback != null) {
                    apiCallback.onFailed(SessionErrorImp.getError(errorCode, message));
                }
                Log.e(logTag, "add file - failed to upload file and error code is " + errorCode + ", error message is " + message);
            }
        });

    }

    /**
     * Tool types without their own case, None among them, fall to the default and map to Points.
     */
    private ShapeDrawStyle toShapeDrawStyle(MxAnnotationToolProvider.MxAnnotationType type) {
        switch (type) {
            case Select:
                return ShapeDrawStyle.Select;
            case Arrow:
                return ShapeDrawStyle.ArrowLine;
            case Ellipse:
                return ShapeDrawStyle.Ellipse;
            case Eraser:
                return ShapeDrawStyle.Eraser;
            case Handwriting:
                return ShapeDrawStyle.Points;
            case Highlight:
                return ShapeDrawStyle.Highlight;
            case Image:
                return ShapeDrawStyle.Image;
            case LaserPointer:
                return ShapeDrawStyle.LaserPointer;
            case Line:
                return ShapeDrawStyle.Line;
            case RoundRect:
                return ShapeDrawStyle.Rect;
            case Text:
                return ShapeDrawStyle.Text;
            case Signature:
                return ShapeDrawStyle.Signature;
            case AudioBubble:
                return ShapeDrawStyle.AudioBubble;
            default:
                break;
        }
        return ShapeDrawStyle.Points;
    }

    @Override
    public void shareVideoFile(Uri videoUri, String name, final ApiCallback<Void> callback) {
        // Uri variant of shareVideoFile with the same checks, except that a null Uri replaces the
        // empty path check.
        if (callback == null) {
            Log.e(logTag, "shareVideoFile  callback is null!");
            return;
        }
        if (!componentValid) {
            callback.onFailed(SessionErrorImp.getError(260));
            Log.e(logTag, "Component invalid already");
            return;
        }

        if (videoUri == null) {
            callback.onFailed(SessionErrorImp.getError(2, "Invalid  file uri!"));
            Log.e(logTag, "shareVideoFile  no video file!");
            return;
        }

        Log.i(logTag, "share video file and file uri is " + videoUri + ", name is " + name);

        initFileImportInteractor();
        Interactor.Callback<BinderFile> innerCallback = new Interactor.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile result) {
                Log.i(logTag, "share video file - create video file complete and file is " + result);
                if (!componentValid) {
                    return;
                }

                if (result == null) {
                    callback.onFailed(SessionErrorImp.getError(772, "Failed to upload file"));
                    return;
                }

                if (result.getFirstPage() != null) {
                    startShareWithPage(result.getFirstPage(), callback);
                } else {
                    convertingFileCallbacks.put(result, callback);
                    Log.w(logTag, "shareFile file is Converting");
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag, "create video file failed and error code is " + errorCode + ", error message is " + message);
                if (!componentValid) {
                    return;
                }
                callback.onFailed(SessionErrorImp.getError(errorCode, message));
            }
        };

        fileImportInteractor.uploadResourceFile(null, videoUri, name, false, null, innerCallback);
    }


    @Override
    public ViewGroup getPresentingView() {
        // Always returns null; presenting is shown through createFilePresentingFragment instead.
        return null;
    }

    /**
     * With no tracked uploads nothing happens and no alert is shown. Otherwise the alert is shown
     * once and then each file is cancelled.
     */
    public void cancelUploadingFile() {
        if (binderFileList == null || binderFileList.isEmpty())
            return;
        if (presentingEventListener != null) {
            Log.e(logTag, "FilePresentingProviderImpl showFileUploadingDeniedAlert");
            presentingEventListener.showFileUploadingDeniedAlert();
        }
        for (BinderFile binderFile : binderFileList) {
            // Cancelling needs the import interactor; without one the files stay tracked and are
            // not cancelled. This method does not clear the list.
            if (fileImportInteractor != null) {
                Log.d(logTag, "cancelUploadingFile file = " + binderFile);
                fileImportInteractor.cancelUploadingFile(binderFile, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        Log.i(logTag, "cancelUploadingFile(), success!");
                    }

                    @Override
                    public void onError(int errorCode, String errorDescription) {
                        Log.e(logTag, "cancelUploadingFile(), errorCode={}, message={}", errorCode, errorDescription);
                    }
                });
            }
        }
    }

    /**
     * Asks the server directly for a whiteboard file of the given size, with a null name in the
     * addWhiteBoard case. After cleanup it fails with 260.
     */
    private void createWhiteBoardFile(long width, long height, String name, final Interactor.Callback<BinderFile> callback) {
        if (sessionInteractor == null || binderSdk == null) {
            if (callback != null) {
                callback.onError(SessionErrorImp.getError(260).getErrorCode(),
                        SessionErrorImp.getError(260).getErrorMessage());
            }
            return;
        }

        final JsonRequest request = new JsonRequest("CREATE_FILE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sessionInteractor.getBinderId());
        request.addDataItem("type", "whiteboard");
        request.addDataItem("width", width);
        request.addDataItem("height", height);
        request.addDataItem("name", name);

        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    // A cleanup that happens while the request is pending turns a successful
                    // response into a 260 error.
                    if (sessionInteractor == null) {
                        if (callback != null)
                            callback.onError(SessionErrorImp.getError(260).getErrorCode(),
                                    SessionErrorImp.getError(260).getErrorMessage());
                        return;
                    }

                    BinderFile result = new BinderFile();
                    result.setObjectId(sessionInteractor.getBinderId());
                    // The file_id value is a JSON array string, and the first element's item_id
                    // becomes the new file id; for example [{"item_id":"F1"}] gives id F1.
                    String fileID = response.getDatas().stringValueWithKey("file_id");
                    try {
                        JSONArray array = new JSONArray(fileID);
                        if (array.length() > 0) {
                            String fileId = array.getJSONObject(0).getString("item_id");
                            result.setId(fileId);
                            if (callback != null) {
                                callback.onCompleted(result);
                            }
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // An empty array or a parse error falls through to an error with the
                    // response's code and a fixed message.
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), "Invalid Reponse!");
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * A user who is already presenter completes synchronously with TRUE; otherwise the role is
     * requested with the given force flag, which is true from startShareWithPage and false from
     * endShare and forceEndShare.
     */
    private void requestPresenter(boolean bForced, final Interactor.Callback<Boolean> callback) {
        if (!sessionInteractor.isPresenter()) {
            sessionInteractor.setPresenterToSelf(bForced, callback);

        } else {
            callback.onCompleted(Boolean.TRUE);
        }
    }
}
