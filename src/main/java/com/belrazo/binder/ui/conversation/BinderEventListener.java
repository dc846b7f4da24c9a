/*
 * Receives ActionEvents from the default EventBus and routes them to whichever BinderPresenter was
 * last set as active, or runs a file copy itself. start() creates the single listener once and
 * registers it, and cleanup() unregisters it while keeping the instance for a later start(). The
 * active presenter is held only through a WeakReference, so once it is collected the events meant
 * for it are dropped silently. Events whose arguments carry REQUEST_FROM equal to MEET are ignored
 * entirely.
 */
package com.belrazo.binder.ui.conversation;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.parceler.Parcels;

public class BinderEventListener {
    private final static String logTag = "BinderEventListener";

    private static BinderEventListener instance;
    /**
     * Shared by every handler case. setActivePresenter replaces it outright, and
     * getActivePresenter returns null when none was set or the presenter has been collected.
     */
    private static WeakReference<BinderPresenter> activePresenterRef;

    private BinderEventListener() {

    }

    private void register() {
        Log.d(logTag, "register()");
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unregister() {
        Log.d(logTag, "unregister()");
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public static void cleanup() {
        if (instance != null) {
            instance.unregister();
        }
    }

    public static BinderPresenter getActivePresenter() {
        return activePresenterRef != null ? activePresenterRef.get() : null;
    }

    public static void setActivePresenter(BinderPresenter activePresenter) {
        // The WeakReference means this listener's own reference keeps no presenter alive; passing
        // null stores a reference that yields null.
        BinderEventListener.activePresenterRef = new WeakReference<>(activePresenter);
    }

    public static void start() {
        if (instance == null) {
            instance = new BinderEventListener();
        }
        // Runs on every start(); register() checks isRegistered first, so repeated starts do not
        // register twice, which EventBus rejects with an exception.
        instance.register();
    }

    /**
     * With no thread mode given, EventBus delivers on the posting thread, so presenter callbacks
     * run on whatever thread posted the event.
     */
    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        Bundle arguments = event.getArguments();
        // Checked before the switch, so no case, including the file copy, reacts to events tagged
        // REQUEST_FROM MEET.
        if (arguments != null && "MEET".equals(arguments.getString("REQUEST_FROM"))) {
            return;
        }
        switch (event.getId()) {
            case 198: {
                // Reads the static reference into a local once, so the null check and get() act on
                // the same reference even if setActivePresenter runs meanwhile. The other
                // forwarding cases follow the same pattern.
                WeakReference<BinderPresenter> ref = activePresenterRef;
                if (ref != null) {
                    BinderPresenter presenter = ref.get();
                    if (presenter != null) {
                        presenter.onBinderInitiateAudioCall(event);
                    }
                }
                break;
            }
            case 162: {
                WeakReference<BinderPresenter> ref = activePresenterRef;
                if (ref != null) {
                    BinderPresenter presenter = ref.get();
                    if (presenter != null) {
                        presenter.onChatVoiceButtonHold(event);
                    }
                }
                break;
            }
            case 215: {
                WeakReference<BinderPresenter> ref = activePresenterRef;
                if (ref != null) {
                    BinderPresenter presenter = ref.get();
                    if (presenter != null) {
                        presenter.onSwitchToTabAction(event);
                    }
                }
                break;
            }
            case 123: {
                // Only this case requires non-null arguments before forwarding.
                if (arguments != null) {
                    if (!"MEET".equals(arguments.getString("REQUEST_FROM"))) {
                        WeakReference<BinderPresenter> ref = activePresenterRef;
                        if (ref != null) {
                            BinderPresenter presenter = ref.get();
                            if (presenter != null) {
                                presenter.onUploadResource(event);
                            }
                        }
                    }
                }
                break;
            }
            case 128: {
                WeakReference<BinderPresenter> ref = activePresenterRef;
                if (ref != null) {
                    BinderPresenter presenter = ref.get();
                    if (presenter != null) {
                        presenter.onScrollToFeed(event);
                    }
                }
                break;
            }
            case 121: {
                // The event source must be a list of DecoratedFile whose sources are BinderFile
                // objects, and the tag a Bundle carrying binder_id; otherwise a cast throws
                // ClassCastException.
                List<DecoratedFile> files = (List<DecoratedFile>) event.getSource();
                Bundle tag = (Bundle) event.getTag();
                String srcBinder = tag.getString("binder_id", null);
                // A missing file list or source binder id logs an error and abandons the event
                // without copying.
                if (files == null || srcBinder == null) {
                    Log.e(logTag, "Error, files or binder is null when import pages from binder.");
                    return;
                }
                List<BinderFile> binderFiles = new ArrayList<>();
                BinderFile binderFile;
                for (DecoratedFile file : files) {
                    binderFile = (BinderFile) file.getSource();
                    binderFiles.add(binderFile);
                }
                final BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
                // A bare BinderObject with only its object id set identifies the source binder for
                // the interactor's init.
                BinderObject binderObject = new BinderObject();
                binderObject.setObjectId(srcBinder);
                BinderFolderVO vo = (BinderFolderVO) Parcels.unwrap(((Bundle) event.getTag()).getParcelable("BinderFolderVO"));
                // Without a BinderFolderVO in the tag the folder is null, and it is passed to
                // copyFiles as is.
                BinderFolder folder = vo != null ? vo.toBinderFolder() : null;
                String boardId = ((Bundle) event.getTag()).getString("sourceBoardId", null);
                boolean suppressNotification = Flaggr.getInstance().isEnabled(R.bool.enable_suppress_feed_for_copy_file);
                interactor.init(binderObject, null, null);
                // Target names come from BinderFileUtil.getNextNames, given the source files and
                // the arg_file_list names from the event arguments.
                List<String> newNameList = BinderFileUtil.getNextNames(binderFiles, event.getArguments().getStringArrayList("arg_file_list"));
                // The interactor is created per event, and both callback paths call cleanup(), so
                // it is released whether the copy succeeds or fails.
                interactor.copyFiles(binderFiles, boardId, folder, newNameList, suppressNotification, false,
                        new Interactor.Callback<List<BinderFile>>() {
                            @Override
                            public void onCompleted(List<BinderFile> bindPage) {
                                if (interactor != null) {
                                    interactor.cleanup();
                                }
                            }

                            @Override
                            public void onError(int errorCode, String msg) {
                                Log.e(logTag, "onError(), errorCode={}, message={}", errorCode, msg);
                                if (interactor != null) {
                                    interactor.cleanup();
                                }
                            }
                        });
                break;
            }
            case 165: {
                WeakReference<BinderPresenter> ref = activePresenterRef;
                if (ref != null) {
                    BinderPresenter presenter = ref.get();
                    if (presenter != null) {
                        presenter.onBinderCoverChangeSuccess(event);
                    }
                }
                break;
            }
            case 132: {
                WeakReference<BinderPresenter> ref = activePresenterRef;
                if (ref != null) {
                    BinderPresenter presenter = ref.get();
                    if (presenter != null) {
                        presenter.onDeleteBinderSuccess(event);
                    }
                }
                break;
            }
            case 136: {
                WeakReference<BinderPresenter> ref = activePresenterRef;
                if (ref != null) {
                    BinderPresenter presenter = ref.get();
                    if (presenter != null) {
                        presenter.onRenameBinderSuccess(event);
                    }
                }
                break;
            }
            case 145: {
                WeakReference<BinderPresenter> ref = activePresenterRef;
                if (ref != null) {
                    BinderPresenter presenter = ref.get();
                    if (presenter != null) {
                        presenter.onImportAgentFile(event);
                    }
                }
                break;
            }
            // Ids with no case here fall out of the switch and are ignored.
            case 129:
                WeakReference<BinderPresenter> ref = activePresenterRef;
                if (ref != null) {
                    BinderPresenter presenter = ref.get();
                    if (presenter != null) {
                        presenter.onSwitchToTodo(event);
                    }
                }
                break;
        }
    }
}
