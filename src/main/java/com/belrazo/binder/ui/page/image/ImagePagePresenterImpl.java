/*
 * Presents an image page: it loads the page background, keeps the page's annotation and signature
 * elements in step with the server, and forwards user edits to a page interactor. initialize
 * builds the interactor and registers this object as its page callback. onViewCreate attaches the
 * view and subscribes to elements and position comments, so initialize must run first. Incoming
 * element events update two id-keyed maps (element and svg tag) before reaching the view. Create,
 * update and delete requests branch on whether the type is a sign element and on
 * AnnotationDataMgr's sign stage, and every failure ends in handleError.
 */
package com.belrazo.binder.ui.page.image;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderSignatureElement;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.model.util.CollectionUtil;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Serves both as the view's presenter and as the interactor's page callback, because initialize
 * passes this object to interactor.init.
 */
public class ImagePagePresenterImpl implements ImagePagePresenter, PageProfileInteractor.OnBinderPageCallback {
    /**
     * The tag is taken from the ImagePagePresenter interface, not this class, so log lines carry
     * the interface's simple name.
     */
    final static String TAG = ImagePagePresenter.class.getSimpleName();

    /**
     * Never null after initialize, because a null argument is replaced with a new empty
     * BinderPage.
     */
    private BinderPage page;
    /**
     * Last local path delivered by either download. onPageUpdated reuses it to redraw, and it
     * stays null until a download completes.
     */
    private String backgroundPath;
    /**
     * Element id to element. It is filled by the subscription and by the created and updated
     * callbacks, and emptied by the deleted callback. Create, update, delete and resource lookups
     * read the element from here.
     */
    private Map<String, BinderPageElement> elementMap = new HashMap<>();
    /**
     * Element id to the last svg tag seen, which onPageElementsUpdated compares against to drop
     * unchanged updates. Unlike elementMap, onViewDestroy does not clear it.
     */
    private Map<String, String> svgTagMap = new HashMap<>();

    /**
     * Non-null only while onPageElementsUpdated is inside view.updateElements, and read by
     * canDeleteElement.
     */
    private List<BinderPageElement> updatingElements = null;

    /**
     * Created in initialize and set to null in cleanup; every request method calls it without a
     * null check.
     */
    PageProfileInteractor interactor;
    private Context context;
    /**
     * True after the original image has been displayed. downloadOriginalPath then skips further
     * downloads, and onPageUpdated redraws in original mode with rotation 0.
     */
    private boolean originalShown = false;

    /**
     * Set in onViewCreate and cleared in onViewDestroy. Asynchronous callbacks test it for null
     * because they can finish after the view is gone.
     */
    ImagePageView view;

    @Override
    public void onViewCreate(ImagePageView view) {
        this.view = view;
        interactor.subscribeElements(new Interactor.Callback<List<BinderPageElement>>() {
            @Override
            public void onCompleted(List<BinderPageElement> response) {
                Log.i(TAG, "onCompleted called with: response = {}", response);
                // Each element goes into both maps, so a later update with the same svg tag is
                // recognised as unchanged.
                for (BinderPageElement e : response) {
                    elementMap.put(e.getId(), e);
                    svgTagMap.put(e.getId(), e.getSvgTag());
                }
                // Reads the field, not the parameter, so nothing is shown if the view was
                // destroyed before the response arrived. An empty list is recorded but not sent to
                // the view.
                if (null != ImagePagePresenterImpl.this.view && !response.isEmpty()) {
                    ImagePagePresenterImpl.this.view.showElements(response);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeElements - onError called with: errorCode = {}, message = {}", errorCode, message);
            }
        });

        observePositionComments();
    }

    /**
     * Opens a new subscription each time it is called and passes the whole response list to
     * showPositionComments. It runs from onViewCreate and from every position comment created,
     * updated or deleted event.
     */
    private void observePositionComments() {
        interactor.subscribePositionComments(new Interactor.Callback<List<BinderPositionComment>>() {
            @Override
            public void onCompleted(List<BinderPositionComment> response) {
                Log.d(TAG, "onCompleted() called with: response = {}", response);
                if (null != view) {
                    view.showPositionComments(response);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeComments - onError() called with: errorCode = {}, message = {}", errorCode, message);
            }
        });
    }

    @Override
    public void downloadBackgroundPath() {
        if (page.getType() == 0) {
            if (null != view) {
                view.showWhiteBoardBackground();
            }
        } else if (page.isGif()){// special handling gif
            // A GIF plays without the play button when any of these holds: Wi-Fi is connected, the
            // original is already local, there is no original resource, or its length is at most
            // 2*1024*1024 = 2,097,152 bytes. For example, a 3,000,000-byte GIF on a non-Wi-Fi
            // network with no local original shows the play button instead. isWifiConnected needs
            // setContext to have been called.
            if (isWifiConnected() || page.existOriginalImage() || page.getOriginalResource() == null
                    || page.getOriginalResource().getContentLength() <= 2*1024*1024) {// don't have to click PlayButton
                if (view != null) {
                    view.showPlayButton(false);
                }
                // Passing true shows progress during the original download.
                downloadOriginalPath(true);
            }
            else if (view != null) {
                view.showPlayButton(true);
            }
        } else {
            // Progress is hidden only in onComplete or onError, and only while a view is attached.
            view.showProgress();
            page.downloadBackgroundPath(new EntityBase.OnDownloadListener() {
                @Override
                public void onProgressUpdate(String id, long progress, long total) {
                }

                @Override
                public void onComplete(String id, final String path) {
                    // Stored even when no view is attached, so a later onPageUpdated can still
                    // draw this path.
                    backgroundPath = path;

                    if (null != view) {
                        // Marks the display as non-original, so onPageUpdated keeps redrawing with
                        // the page rotation.
                        originalShown = false;
                        // Rotation is reduced modulo 360 before the int cast, so a rotation of 450
                        // is passed as 90.
                        view.showBackground(path, (int) (page.getRotation() % 360), page.isGif(), false);
                        view.hideProgress();
                    }
                }

                @Override
                public void onError(String id, int errorCode, String errorMessage) {
                    Log.e(TAG, "onError() called with: errorCode = [" + errorCode + "], errorMessage = [" + errorMessage + "]");
                    if (null != view) {
                        view.hideProgress();
                    }
                }

            });
        }
    }

    @Override
    public void downloadOriginalPath(boolean needProgress) {
        if (page == null) {
            return;
        }
        if (view != null && needProgress) {
            view.showProgress();
        }
        if (originalShown) {
            return;
        }

        page.downloadOriginalImage(new EntityBase.OnDownloadListener() {
            @Override
            public void onProgressUpdate(String id, long progress, long total) {
            }

            @Override
            public void onComplete(String id, final String path) {
                backgroundPath = path;
                if (null != view) {
                    // The flag is set only when a view received the image. If the view was gone,
                    // the next call downloads again.
                    originalShown = true;
                    // The original is always drawn with rotation 0 and the original flag true,
                    // unlike the rotated background in downloadBackgroundPath.
                    view.showBackground(path, 0, page.isGif(), true);
                    view.hideProgress();
                }
            }

            @Override
            public void onError(String id, int errorCode, String errorMessage) {
                Log.e(TAG, "downloadOriginalImage - onError() called with: errorCode = [" + errorCode + "], errorMessage = [" + errorMessage + "]");
                if (null != view) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void initialize(BinderPage page) {
        this.page = page;
        if (page == null) {
            this.page = new BinderPage();
        }
        interactor = new PageProfileInteractorImpl();
        interactor.init(page, this);
        interactor.subscribe();
    }

    @Override
    public void cleanup() {
        if (null != interactor) {
            interactor.cleanup();
            interactor = null;
        }
        this.elementMap = null;
        this.context = null;
    }

    @Override
    public void onViewDestroy() {
        elementMap.clear();
        view = null;
    }

    /**
     * Code 3000 shows the network error and any other code shows the generic error. The caller's
     * callback gets onError only while a view is attached; with no view, nothing is reported.
     */
    final void handleError(int errorCode, String message, Interactor.Callback<Void> callback) {
        if (null != view) {
            if (errorCode == 3000) {
                view.showNetworkError();
            } else {
                view.showGenericError();
            }
            if (null != callback) {
                callback.onError(errorCode, message);
            }
        }
    }

    @Override
    public void updateElement(final String id, String svgTag, int type, List<String> names, List<String> paths, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "updateElement() called with: id = {}, svgTag = {}, elementType = {}, names = {}, paths = {}", id, svgTag, type, names, paths);
        if (!view.isNetworkAvailable()) {
            handleError(3000, null, callback);
            return;
        }
        // keep only resources that are not stored in binder data, or are in the temp folder
        List<String> resourceNames = new ArrayList<>();
        List<String> resourcePaths = new ArrayList<>();
        // Both lists stay empty unless names and paths are both non-empty. A path is kept if it
        // lies outside "binder.data" or contains the SDK temp folder, and the name at the same
        // index is kept with it. Example: paths ["/p/binder.data/a.png", "/q/b.png"], with the
        // first not under the temp folder, give resourcePaths ["/q/b.png"] and resourceNames
        // [names[1]]. names must be at least as long as paths.
        if (paths != null && !paths.isEmpty() && names != null && !names.isEmpty()) {
            ListIterator<String> it = paths.listIterator();
            while (it.hasNext()) {
                // nextIndex is read before next, so i is the index of the path about to be
                // returned.
                int i = it.nextIndex();
                String path = it.next();
                if (!path.contains("binder.data") || path.contains(SdkFactory.getBinderSdk().getResourceTempFolder())) {
                    resourcePaths.add(path);
                    resourceNames.add(names.get(i));
                }
            }
        }
        Log.i(TAG, "After remove unnecessary resources: updateElement called with: " +
                        "id = {}, svgTag = {}, names = {}, paths = {}", id, svgTag, resourceNames,
                resourcePaths);
        //Check sign or annotation
        if (SignUtils.isSignElement(type)) {
            // Sign elements act only in stages 1, 2 and 4. In any other stage the method returns
            // without calling the callback. Stage 1 sends the filtered resource lists.
            if (AnnotationDataMgr.getInstance().getSignStage() == 1) {
                interactor.updateSignatureElement(elementMap.get(id), svgTag, resourceNames, resourcePaths, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i(TAG, "updateSignatureElement() - onCompleted called with: response = {}", response);
                        if (null != callback) {
                            callback.onCompleted(null);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "updateSignatureElement() - onError called with: errorCode = {}, message = {}", errorCode, message);
                        handleError(errorCode, message, callback);
                    }
                });
            } else if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
                // In stage 2, type 100 is always marked locally signed, and other types take the
                // stored local sign status for this id. These branches use the unfiltered first
                // name and path, so paths must be non-empty whenever names is.
                final BinderSignatureElement e = elementMap.get(id).toSignatureElement();
                if (e.getType() == 100) {
                    e.setLocalSigned(true);
                } else {
                    e.setLocalSigned(AnnotationDataMgr.getInstance().isLocalSignStatus(id));
                }
                if (names != null && names.size() > 0) {
                    interactor.signElementOffline(e, svgTag, names.get(0), paths.get(0), new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.i(TAG, "signElementOffline - onCompleted() called with: response = {}", response);
                            // Only this branch has a new resource, so only here is the view asked
                            // to load it for the element.
                            if (view != null) {
                                view.loadResourceForElement(e.getId());
                            }
                            if (null != callback) {
                                callback.onCompleted(null);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "signElementOffline - onError() called with: errorCode = {}, message = {}", errorCode, message);
                            handleError(errorCode, message, callback);
                        }
                    });
                } else {
                    interactor.signElementOffline(e, svgTag, null, null, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.i(TAG, "signElementOffline - onCompleted() called with: response = {}", response);
                            if (null != callback) {
                                callback.onCompleted(null);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "signElementOffline - onError() called with: errorCode = {}, message = {}", errorCode, message);
                            handleError(errorCode, message, callback);
                        }
                    });
                }
            } else if (AnnotationDataMgr.getInstance().getSignStage() == 4) {
                // Unlike stage 2, every type in stage 4 takes its local sign status from the
                // store, and signing goes through signElement instead of signElementOffline.
                final BinderSignatureElement e = elementMap.get(id).toSignatureElement();
                e.setLocalSigned(AnnotationDataMgr.getInstance().isLocalSignStatus(id));
                if (names != null && names.size() > 0) {
                    interactor.signElement(e, svgTag, names.get(0), paths.get(0), new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.i(TAG, "signElement - onCompleted() called with: response = {}", response);
                            if (view != null) {
                                view.loadResourceForElement(e.getId());
                            }
                            if (null != callback) {
                                callback.onCompleted(null);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "signElement - onError() called with: errorCode = {}, message = {}", errorCode, message);
                            handleError(errorCode, message, callback);
                        }
                    });
                } else {
                    interactor.signElement(e, svgTag, null, null, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.i(TAG, "signElement - onCompleted() called with: response = {}", response);
                            if (null != callback) {
                                callback.onCompleted(null);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "signElement - onError() called with: errorCode = {}, message = {}", errorCode, message);
                            handleError(errorCode, message, callback);
                        }
                    });
                }
            }
        } else {
            // The updated element returned by the interactor is not used; the caller only gets a
            // null completion.
            interactor.updateElement(elementMap.get(id), svgTag, resourceNames, resourcePaths, new Interactor.Callback<BinderPageElement>() {
                @Override
                public void onCompleted(BinderPageElement response) {
                    Log.i(TAG, "updateElement() - onCompleted called with: response = {}", response);
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "updateElement() - onError called with: errorCode = {}, message = {}", errorCode, message);
                    handleError(errorCode, message, callback);
                }
            });
        }
    }

    @Override
    public void createElement(String id, String svgTag, int type, List<String> names,
                              List<String> paths, final Interactor.Callback<Void> callback) {
        Log.d(TAG, "createElement() called with: id = [" + id + "], svgTag = [" + svgTag + "], elementType = [" + type + "], names = [" + names + "], paths = [" + paths + "]");
        //Check sign or annotation
        if (SignUtils.isSignElement(type)) {
            if (!view.isNetworkAvailable()) {
                handleError(3000, null, callback);
                return;
            }
            // The assignee is read before the asynchronous create, so the value at request time is
            // used in the callbacks.
            final UserObject assignee = AnnotationDataMgr.getInstance().getAssignee();
            AnnotationDataMgr.getInstance().getAssignee();
            interactor.createSignatureElement(svgTag, type, new Interactor.Callback<BinderPageElement>() {
                @Override
                public void onCompleted(final BinderPageElement created) {
                    Log.i(TAG, "createSignatureElement() - onCompleted called with: response = {}", created);
                    // The backend id is copied into a final local so the nested callbacks can use
                    // it.
                    String backendCreatedId = created.getId();
                    final String elementId = backendCreatedId;
                    // in sign stage 4, element types 60 and 70 are not mapped to the local id
                    if (!(AnnotationDataMgr.getInstance().getSignStage() == 4 && (created.getType() == 60 || created.getType() == 70))) {
                        if (null != view) {
                            view.idMap(id, created.getId());
                        }
                    }
                    final BinderSignatureElement bse = created.toSignatureElement();
                    // Stage 1 assigns only when this backend id has no signee yet. The signee is
                    // recorded, then the first resource is uploaded or the caller is completed.
                    // With a missing assignee it only logs. An existing signee, or a stage other
                    // than 1 or 4, ends here without calling the callback.
                    if (AnnotationDataMgr.getInstance().getSignStage() == 1 &&
                            AnnotationDataMgr.getInstance().getSignee(backendCreatedId) == null) {
                        if (assignee != null && !TextUtils.isEmpty(assignee.getId())) {
                            interactor.assignSignatureElementTo(created, assignee, new Interactor.Callback<Void>() {
                                @Override
                                public void onCompleted(Void response) {
                                    AnnotationDataMgr.getInstance().setSignee(elementId, assignee);
                                    if (null != view) {
                                        view.checkSigneeHasElement(created);
                                    }
                                    Log.i(TAG, "assignSignatureElementTo() - onCompleted() called with: response = {}", created);
                                    //uploadSignatureElementResource
                                    if (names != null && !names.isEmpty()) {
                                        // The caller's callback is passed to the upload, so the
                                        // upload's result is what the caller receives.
                                        interactor.uploadSignatureElementResource(bse, svgTag, names.get(0), paths.get(0), false, callback);
                                    } else {
                                        if (null != callback) {
                                            callback.onCompleted(null);
                                        }
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    Log.e(TAG, "assignSignatureElementTo() - onError() called with: errorCode = {}, message = {}", errorCode, message);
                                    handleError(errorCode, message, callback);
                                }
                            });
                        } else {
                            Log.e(TAG, "Assignee should not be null");
                        }
                    } else if (AnnotationDataMgr.getInstance().getSignStage() == 4) {
                        // Network is checked again because the create round trip has finished. A
                        // missing view is also reported as code 3000.
                        if (null == view || !view.isNetworkAvailable()) {
                            handleError(3000, null, callback);
                            return;
                        }
                        // Empty or null lists give null, so signElement runs without a resource.
                        // For example, names [] gives resName null.
                        final String resName = (names == null || names.size() <= 0) ? null : names.get(0);
                        final String resPath = (paths == null || paths.size() <= 0) ? null : paths.get(0);
                        final BinderSignatureElement e = created.toSignatureElement();
                        // The local sign status is looked up by the caller's local id, not the
                        // backend id.
                        e.setLocalSigned(AnnotationDataMgr.getInstance().isLocalSignStatus(id));
                        // Runs in order: assign, then sign, then map the ids. The resource is
                        // loaded only when both resName and resPath are non-null.
                        interactor.assignSignatureElementTo(e, assignee, new Interactor.Callback<Void>() {
                            @Override
                            public void onCompleted(Void response) {
                                Log.i(TAG, "assignSignatureElementTo() - onCompleted() called with: response = {}", response);
                                interactor.signElement(e, svgTag, resName, resPath, new Interactor.Callback<Void>() {
                                    @Override
                                    public void onCompleted(Void response) {
                                        Log.i(TAG, "signElementOffline - onCompleted() called with: response = {}", response);
                                        if (null != view) {
                                            view.idMap(id, created.getId());
                                        }
                                        if (view != null) {
                                            if (resName != null && resPath != null) {
                                                view.loadResourceForElement(elementId);
                                            }
                                        }
                                        if (null != callback) {
                                            callback.onCompleted(null);
                                        }
                                    }

                                    @Override
                                    public void onError(int errorCode, String message) {
                                        Log.e(TAG, "signElementOffline - onError() called with: errorCode = {}, message = {}", errorCode, message);
                                        handleError(errorCode, message, callback);
                                    }
                                });
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.e(TAG, "assignSignatureElementTo() - onError() called with: errorCode = {}, message = {}", errorCode, message);
                                handleError(errorCode, message, callback);
                            }
                        });
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "createSignatureElement() - onError called with: errorCode = {}, message = {}", errorCode, message);
                    handleError(errorCode, message, callback);
                }
            });
        } else {//Annotation
            // The trailing false is passed through to the interactor. On success the local id is
            // mapped to the returned element's id.
            interactor.createElement(svgTag, type, names, paths, new Interactor.Callback<BinderPageElement>() {
                @Override
                public void onCompleted(BinderPageElement response) {
                    Log.i(TAG, "createElement() - onCompleted called with: response = {}", response);
                    if (null != view) {
                        view.idMap(id, response.getId());
                    }
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "createElement() - onError called with: errorCode = {}, message = {}", errorCode, message);
                    handleError(errorCode, message, callback);
                }
            }, false);
        }
    }

    @Override
    public void deleteElement(final String id, int elementType, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "deleteElement() called with: id = {}, elementType = {}", id, elementType);
        if (!view.isNetworkAvailable()) {
            handleError(3000, null, callback);
            return;
        }
        if (!elementMap.containsKey(id)) {
            return;
        }
        if (SignUtils.isSignElement(elementType)) {
            // Stage 1 elements are unassigned before deletion. The element is read from elementMap
            // again once the unassign completes.
            if (AnnotationDataMgr.getInstance().getSignStage() == 1) {
                interactor.unassignSignatureElement(elementMap.get(id), new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i(TAG, "unassignSignatureElement - onCompleted() called with: response = {}", response);
                        deleteSignatureElement(elementMap.get(id), callback);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "unassignSignatureElement - onError() called with: errorCode = {}, message = {}", errorCode, message);
                        handleError(errorCode, message, callback);
                    }
                });
            } else {
                // Signature elements in any stage other than 1 are deleted directly, without
                // unassigning.
                deleteSignatureElement(elementMap.get(id), callback);
            }
        } else {
            interactor.deleteElement(elementMap.get(id), new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "deleteElement() - onCompleted called with: response = {}", response);
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "deleteElement() - onError called with: errorCode = {}, message = {}", errorCode, message);
                    handleError(errorCode, message, callback);
                }
            });
        }
    }

    /**
     * Wraps the single element in a one-item list for the batch delete call. On success, the view
     * is asked to re-check the signee for that element.
     */
    private void deleteSignatureElement(final BinderPageElement element, final Interactor.Callback<Void> callback) {
        List<BinderPageElement> elements = new ArrayList<>(1);
        elements.add(element);
        interactor.deleteSignatureElements(elements, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "deleteSignatureElements() - onCompleted called with: response = {}", response);
                if (null != view) {
                    view.checkSigneeHasElement(element);
                }
                if (null != callback) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "deleteSignatureElements() - onError called with: errorCode = {}, message = {}", errorCode, message);
                handleError(errorCode, message, callback);
            }
        });
    }

    @Override
    public void getResourcePath(final String id, final String eTag, final Interactor.Callback<String> callback) {
        Log.d(TAG, "fetchResourcePath() called with: id = [" + id + "], name = [" + eTag + "]");
        BinderPageElement ele = elementMap.get(id);
        ele.fetchResourcePath(eTag, new Interactor.Callback<String>() {
            @Override
            public void onCompleted(String response) {
                callback.onCompleted(response);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "fetchResourcePath: onError() called with: errorCode = {}, message = {}", errorCode, message);
                callback.onError(errorCode, message);
            }
        });
    }

    @Override
    public boolean canDeleteElement(String id) {
        if (!view.isNetworkAvailable()) {
            return false;
        }
        // elements currently being passed to the view in onPageElementsUpdated
        if (!CollectionUtil.isEmpty(updatingElements)) {
            for (BinderPageElement e : updatingElements) {
                // The comparison ignores case, and id must be non-null.
                if (id.equalsIgnoreCase(e.getId())) {
                    return true;
                }
            }
        }
        BinderPageElement e = elementMap.get(id);
        if (e == null) {
            return true;
        }
        // Sign elements can always be deleted.
        if (SignUtils.isSignElement(e.getType())) {
            return true;
        }
        UserObject creator = e.getCreator();
        if (null == creator || creator.isMyself()) {
            return true;
        }
        return false;
    }

    @Override
    public void onPageElementsCreated(List<BinderPageElement> elements) {
        Log.i(TAG, "onPageElementsCreated called with: elements = {}", elements);
        for (BinderPageElement e : elements) {
            elementMap.put(e.getId(), e);
            svgTagMap.put(e.getId(), e.getSvgTag());
        }
        if (null != view) {
            view.addElements(elements);
        }
    }

    @Override
    public void onPageElementsUpdated(List<BinderPageElement> elements) {
        Log.i(TAG, "onPageElementsUpdated called with: elements = {}", elements);
        List<BinderPageElement> changedElements = new ArrayList<>();
        // An update whose svg tag matches the one already recorded for that id is dropped, so the
        // view redraws only elements whose markup changed. Ids not yet in svgTagMap always pass
        // and get recorded. This path records the element in both svgTagMap and elementMap.
        for (BinderPageElement e : elements) {
            // An update whose svg tag matches the one already recorded for that id is dropped, so
            // the view redraws only elements whose markup changed. Ids not yet in svgTagMap always
            // pass and get recorded. This path records the element in both svgTagMap and elementMap.
            if (svgTagMap.containsKey(e.getId())) {
                if (svgTagMap.get(e.getId()).equals(e.getSvgTag())) {
                    Log.w(TAG, "onPageElementsUpdated: the element svg tag was not updated {}", e.getId());
                    continue;
                }
            }
            changedElements.add(e);
            elementMap.put(e.getId(), e);
            svgTagMap.put(e.getId(), e.getSvgTag());
        }
        // updatingElements is non-null only while the synchronous view.updateElements call runs.
        // If canDeleteElement is called from inside that call, it finds these ids here and treats
        // them as deletable. It is reset right after, so later checks use elementMap only.
        if (null != view && !changedElements.isEmpty()) {
            // updatingElements is non-null only while the synchronous view.updateElements call
            // runs. If canDeleteElement is called from inside that call, it finds these ids here
            // and treats them as deletable. It is reset right
            // after, so later checks use elementMap only.
            updatingElements = changedElements;
            view.updateElements(changedElements);
            updatingElements = null;
        }
    }

    @Override
    public void onPageElementsDeleted(List<BinderPageElement> elements) {
        Log.i(TAG, "onPageElementsDeleted called with: elements = {}", elements);
        for (BinderPageElement e : elements) {
            elementMap.remove(e.getId());
            svgTagMap.remove(e.getId());
        }
        if (null != view) {
            view.deleteElements(elements);
        }
    }

    /**
     * Comment, activity, vector and page-deleted events are ignored by this presenter.
     */
    @Override
    public void onPageCommentsCreated(List<BinderComment> comments) {

    }

    @Override
    public void onPageCommentsUpdated(List<BinderComment> comments) {

    }

    @Override
    public void onPageCommentsDeleted(List<BinderComment> comments) {

    }

    @Override
    public void onPageActivitiesCreated(List<BinderFeed> activities) {

    }

    @Override
    public void onPageActivitiesUpdated(List<BinderFeed> activities) {

    }

    @Override
    public void onPositionCommentsCreated(List<BinderPositionComment> list) {
        observePositionComments();
    }

    @Override
    public void onPositionCommentsUpdated(List<BinderPositionComment> list) {
        observePositionComments();
    }

    @Override
    public void onPositionCommentsDeleted(List<BinderPositionComment> list) {
        observePositionComments();
    }

    @Override
    public void onPageActivitiesDeleted(List<BinderFeed> activities) {

    }

    @Override
    public void onPageVectorUpdated() {

    }

    @Override
    public void onPageUpdated() {
        if (view != null && page.getType() != 0 &&
                AnnotationDataMgr.getInstance().getSignStage() == 0) {
            if (originalShown) {
                view.showBackground(backgroundPath, 0, page.isGif(), true);
            } else {
                view.showBackground(backgroundPath, (int) (page.getRotation() % 360), page.isGif(), false);
            }
        }
    }

    @Override
    public void onPageDeleted() {

    }

    /**
     * Requires setContext to have been called. A null Wi-Fi NetworkInfo from ConnectivityManager
     * counts as not connected.
     */
    public boolean isWifiConnected() {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWifi != null) {
            return mWifi.isConnected();
        }
        return false;
    }
}
