/*
 * Runs the file-sharing flow of a live meet for a host fragment. showFileSelector opens a reusable
 * import dialog whose entries start photo, video, camera, web note, web clip, location, local
 * storage, binder-page and cloud-storage flows, most of them behind their own runtime permission
 * request. Results come back two ways: activity results that the host passes into
 * onActivityResult, and EventBus ActionEvents received by onSubscribeEvent. For that reason the
 * constructor registers with the default bus, and cleanup must be called to unregister. Both paths
 * end in an OnShareFileCallback method, which does the actual sharing.
 */
package com.belrazo.binder.ui.meet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.LocationServiceFactory;
import com.belrazo.binder.ui.app.PartnerServiceFactory;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.importer.RepositoriesFragment;
import com.belrazo.binder.ui.location.LocationFragment;
import com.belrazo.binder.ui.location.MXPlace;
import com.belrazo.binder.ui.provider.CloudStorageServiceProvider;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.CameraUtil;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.GalleryUtil;
import com.belrazo.binder.ui.util.MXFileUtil;
import com.belrazo.binder.ui.util.PageSourceHelper;
import com.belrazo.binder.ui.util.RouterUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.webclip.WebClipFragment;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.parceler.Parcels;

/**
 * This Helper class is responsible for the share file logic for live meet.
 * All the File import & process is done here.
 */
public class ShareFileHelper {

    private final static String TAG = ShareFileHelper.class.getSimpleName();
    /**
     * Host whose context and activity are used and which is the target of every screen started for
     * a result. Many methods check it still has an activity, because results can arrive after it
     * is detached.
     */
    private final Fragment fragment;
    private final PermissionHelper permissionHelper;
    /**
     * Set to null by cleanup, so every call through it is guarded by a null check and later
     * results are dropped.
     */
    private OnShareFileCallback callback;

    /* File import dialog, created once and reused. */
    private FileImportFragment fileImportFragment;

    /**
     * Create a ShareFileHelper
     * @param fragment the host fragment
     * @param permissionHelper  Used to handle runtime permission request.
     * @param callback Callback that receive and process the result of file import.
     */
    public ShareFileHelper(Fragment fragment, PermissionHelper permissionHelper, OnShareFileCallback callback) {
        this.fragment = fragment;
        this.permissionHelper = permissionHelper;
        this.callback = callback;
        // Paired with the unregister in cleanup. Until cleanup runs, the default bus keeps this
        // helper, and so the fragment, reachable and keeps delivering events to onSubscribeEvent.
        EventBus.getDefault().register(this);
    }

    /**
     * Shares the current location without opening LocationFragment. It returns at once if the
     * fragment has no activity. Otherwise, once the location permission is granted, it shows
     * progress, fetches one place from the location provider and feeds it into onActivityResult as
     * a location result.
     */
    public void autoShareLoction() {

        final Context context = fragment.getContext();
        FragmentActivity fragmentActivity = fragment.getActivity();
        if(null == fragmentActivity){
            return;
        }

        // Request code 20180 is also used by openLocation.
        permissionHelper.checkAndRequestPermissions(fragmentActivity, 20180, new PermissionHelper.ResultListener() {
            @Override
            public void onAllPermissionsGranted(int requestCode) {
                // Progress is shown only when the host implements MvpView, and each exit path
                // below hides it again under the same check.
                if(fragment instanceof MvpView){
                    ((MvpView) fragment).showProgress();
                }

                LocationServiceFactory locationFactory = ApplicationDelegate.getInstance().getLocationServiceFactory();
                // Without a location service factory there is nothing to query, so the spinner is
                // cleared and nothing is shared.
                if (locationFactory == null) {
                    if(fragment instanceof MvpView) {
                        ((MvpView) fragment).hideProgress();
                    }
                    return;
                }
                locationFactory.getLocationProvider().getCurrentLocation(context, new Interactor.Callback<MXPlace>() {
                    @Override
                    public void onCompleted(MXPlace place) {
                        if(fragment instanceof MvpView) {
                            ((MvpView) fragment).hideProgress();
                        }
                        Intent data = new Intent();
                        Bundle extras = new Bundle();
                        // The place is stored under the "place" key as a Serializable, the form a
                        // location result carries through this helper's onActivityResult.
                        extras.putSerializable("place", place);
                        data.putExtras(extras);
                        // Replays the fetched place as a location result with request code 10, the
                        // same code openLocation uses for LocationFragment, so both routes share
                        // one path. No case below matches 10, so only PageSourceHelper sees it,
                        // and it is dropped if the fragment has been detached by then.
                        onActivityResult(10, Activity.RESULT_OK, data);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        // A failed lookup is only logged and the progress hidden; no callback is
                        // invoked.
                        Log.e(TAG, "errorCode:" + errorCode + ", message:" + message);
                        if(fragment instanceof  MvpView) {
                            ((MvpView) fragment).hideProgress();
                        }
                    }
                });
            }});
    }

    /**
     * Ends the share session. Pending activity results still reach onActivityResult but find no
     * callback, and EventBus events stop arriving. Clearing the dialog makes the next
     * showFileSelector build a new one with the binder id current at that time.
     */
    public void cleanup() {
        callback = null;
        fileImportFragment = null; /* Allow to create a new instance in same share session.*/
        EventBus.getDefault().unregister(this);
    }


    /**
     * Lets a listener registered on the meet's session controller replace the built-in "more"
     * entry. It returns true only when such a listener exists and has been invoked, and false so
     * the caller can fall back. Case 500 in showFileSelector does this and opens
     * RepositoriesFragment instead.
     */
    public boolean handleMoreBtnClick(final Context context, BinderFolder folder) {

        // The upload target is set to the meet's binder object and the given folder before any
        // listener runs. For example, case 500 passes null as the folder.
        MXUICustomizer.setResourceUploader( LiveMeetManager.getInst().getBinderObject(), folder);
        // The controller is looked up by the current meet id under the key "MeetSessionController"
        // and cast to the implementation class to reach its listener getter.
        MeetSessionControllerImpl meetSessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        // Hand over to the registered add-sharing-files listener, if any.
        if (null != meetSessionController && null != meetSessionController.getAddSharingFilesActionListener()) {
            meetSessionController.getAddSharingFilesActionListener().onAction(null, null);
            return true;
        }
        return false;
    }

    /**
     * Routes an activity result in two stages. The switch handles the codes of screens started
     * directly here (132, 300, 301) and 302. Every result, handled or not, is then also handed to
     * PageSourceHelper, which answers through onPostExecute. Nothing runs once the fragment has no
     * activity.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        /* the original fragment may have been destroyed meanwhile. */
        if (isFragmentDestroyed()) {
            Log.w(TAG, "onActivityResult: original fragment is destroyed!!");
            return;
        }

        switch (requestCode) {
            // Code 132 comes from openLocalStorage's file browser. Each returned Uri is forwarded
            // separately in list order, so picking three files produces three onShareFileFromUri
            // calls.
            case 132:
                if (resultCode == Activity.RESULT_OK) {
                    List<Uri> uris = MXFileUtil.getUriListFromIntent(data);
                    for(int i = 0; i < uris.size(); i++) {
                        Uri uri = uris.get(i);
                        Log.d(TAG, "pick file, uri=" + uri);
                        if(callback != null) {
                            callback.onShareFileFromUri(uri);
                        }
                    }
                }
                break;
            // Code 300 comes from the web note editor opened by dialog entry 50. The action must
            // match, so a result carrying another action is ignored. The returned Uri is first
            // resolved to a cache file path.
            case 300:
                if (resultCode == Activity.RESULT_OK
                        && "com.belrazo.action.CREATE_WEB_NOTE_FOR_LIVE_MEET".equals(data.getAction())) {
                    final Uri uri = data.getData();
                    String name = data.getExtras().getString("file_name");
                    if (callback != null) {
                        final String filePath = FileUriParser.uriToCacheFilepath(ApplicationDelegate.getContext(), uri);
                        callback.onShareWebNote(filePath, name);
                    }
                }
                break;
            // Code 301 comes from the web clip screen opened by entry 80. When "web_url" is
            // present it wins and is shared with the localized web page title. Only without it is
            // "web_clip_path" shared as a file, and with neither key nothing happens.
            case 301:
                if (resultCode == Activity.RESULT_OK) {
                    if (data.getExtras().containsKey("web_url")) {
                        String url = data.getExtras().getString("web_url");

                        if (callback != null) {
                            callback.onShareWebUrl(url,
                                    ApplicationDelegate.getString(R.string.Web_Page));
                        }

                    } else if (data.getExtras().containsKey("web_clip_path")) {
                        String filePath = data.getExtras().getString("web_clip_path");

                        if (callback != null) {
                            callback.onShareFile(filePath);
                        }
                    }
                }
                break;
            // Code 302 comes back from web note editing. The page is rebuilt from the BinderPageVO
            // parcel only when data holds one; otherwise page stays null.
            case 302:
                BinderPage page = null;
                if (data != null) {
                    Parcelable binderPageVO = data.getParcelableExtra("BinderPageVO");
                    Object object = Parcels.unwrap(binderPageVO);
                    if (object instanceof BinderPageVO) {
                        page = new BinderPage();
                        page.setId(((BinderPageVO) object).getItemId());
                        page.setObjectId(((BinderPageVO) object).getObjectId());
                    }
                }
                // The editor lock is released for every 302 result, including a cancelled one,
                // before the result code is checked. The note is updated only on RESULT_OK with
                // the UPDATE_WEB_NOTE action and a non-null Uri.
                LiveMeetManager.getInst().lockWebEditor(page, false);
                if (resultCode == Activity.RESULT_OK
                        && "com.belrazo.action.UPDATE_WEB_NOTE".equals(data.getAction())) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        String filePath = FileUriParser.uriToCacheFilepath(ApplicationDelegate.getContext(), uri);
                        LiveMeetManager.getInst().updateWebNote(page, filePath);
                    }
                }
                break;
            default:
                break;
        }

        // Only messages with what 1012 and a non-null data Bundle are used. arg1 then selects the
        // handler, and msg.obj is cast to the type that handler takes.
        PageSourceHelper.onActivityResult(fragment.getContext(), new PageSourceHelper.PageSourceCallback() {
            @Override
            public void onPostExecute(Message msg) {
                if (msg.what == 1012 && msg.getData() != null) {
                    int source = msg.arg1;
                    if (source == 2) {
                        List<ImageProcessor.BitmapInfo> ret = (List<ImageProcessor.BitmapInfo>) msg.obj;
                        onPickPhotos(ret);
                    } else if (source == 4) {
                        ImageProcessor.VideoInfo ret = (ImageProcessor.VideoInfo) msg.obj;
                        onPickVideos(ret);
                    } else if (source == 5) {
                        ImageProcessor.VideoInfo ret = (ImageProcessor.VideoInfo) msg.obj;
                        onTakeVideo(ret);
                    } else if (source == 1 || source == 6) {
                        ImageProcessor.BitmapInfo ret = (ImageProcessor.BitmapInfo) msg.obj;
                        onTakePhoto(ret);
                    } else if (source == 8) {
                        ImageProcessor.BitmapInfo ret = (ImageProcessor.BitmapInfo) msg.obj;
                        onGeoLocation(ret);
                    }
                }
            }
        }, requestCode, resultCode, data);

    }

    /**
     * Without a thread mode, EventBus calls this on the posting thread. Ids other than 123, 140
     * and 160 fall through the switch and are ignored.
     */
    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        switch (event.getId()) {

            // File paths in the tag are accepted only when the event's arguments carry
            // REQUEST_FROM "MEET", so the same event raised for other screens is ignored. Each
            // path is shared on its own.
            case 123: {
                if(isFromMeet(event)) {
                    List<String> files = (List<String>) event.getTag();
                    for (int i = 0; i < files.size(); i++) {
                        if(callback != null) {
                            callback.onShareFile(files.get(i));
                        }
                    }
                }
                break;
            }

            // 140 is the action_id that importBinderPages passes to SelectBinderFragment. The
            // Bundle tag supplies the binder id, and each DecoratedFile is unwrapped to its
            // BinderFile so the whole list is shared in one call. This case is not filtered by
            // isFromMeet.
            case 140: {
                List<DecoratedFile> files = (List<DecoratedFile>) event.getSource();
                Bundle tag = (Bundle) event.getTag();

                String binderId = tag.getString("binder_id", null);
                if (files == null || binderId == null) {
                    Log.e(TAG, "Error, files or binder is null when import pages from binder.");
                    return;
                }

                List<BinderFile> binderFiles = new ArrayList<>();
                for (DecoratedFile file : files) {
                    binderFiles.add((BinderFile) file.getSource());
                }

                if(callback != null){
                    callback.onShareBinderFiles(binderId, binderFiles);
                }
                break;
            }

            // A remote desktop agent and the chosen entry are passed through unchanged to the
            // callback.
            case 160: {
                XeAgent remoteDesktop = (XeAgent) event.getSource();
                Entry actionBean = (Entry) event.getTag();

                if(callback != null){
                    callback.onShareRemoteDesktopFile(remoteDesktop, actionBean);
                }
                break;
            }
        }
    }

    /**
     * Shows the import dialog, building it only on the first call after construction or cleanup.
     * Later calls reuse the same instance and listener.
     */
    public void showFileSelector(FragmentManager fragmentManager) {

        /* the original fragment may have been destroyed meanwhile. */
        if (isFragmentDestroyed()) {
            Log.w(TAG, "showFileSelector: original fragment is destroyed!!");
            return;
        }

        if (fileImportFragment == null) {
            // The binder id is read from the live meet when the dialog is first built, so the
            // dialog keeps that id until cleanup clears it.
            fileImportFragment = FileImportFragment.newInstance(new FileImportFragment.OnFileImportEntryListener() {
                @Override
                public void onFileEntryClick(View.OnClickListener listener, int actionId, View anchorView, Bundle extras) {
                    // Entries 50 and 80 start screens whose request codes, 300 and 301, are the
                    // ones onActivityResult handles. Entry 110 leads to code 10, and entry 40
                    // leads to code 132.
                    switch (actionId) {
                        case 300: {
                            pickPhotos();
                            break;
                        }

                        case 320: {
                            takePhoto();
                            break;
                        }

                        case 310: {
                            pickVideos();
                            break;
                        }

                        case 330: {
                            takeVideo();
                            break;
                        }

                        case 8: {
                            if(callback != null) {
                                callback.openContentLibrary();
                            }
                            break;
                        }

                        case 60:
                            if(callback != null) {
                                callback.onShareWhiteboard();
                            }
                            break;

                        case 50:
                            WEditorFragment.createWebNoteForLiveMeet(fragment.getContext(), fragment, 300, null, null);
                            break;

                        case 80:
                            WebClipFragment.showForResult(fragment,
                                    301,
                                    "com.belrazo.action.CREATE_WEB_CLIP_FOR_LIVE_MEET");
                            break;

                        case 110:
                            openLocation();
                            break;

                        case 40:
                            openLocalStorage();
                            break;

                        case 9:
                            importBinderPages();
                            break;

                        case 500:
                            // When no session listener takes over, the dialog's extras are copied
                            // and tagged with REQUEST_FROM "MEET", so events raised from the
                            // repositories screen pass isFromMeet.
                            if (!handleMoreBtnClick(fragment.getContext(), null)) {
                                Bundle bundle = new Bundle();
                                if (extras != null) {
                                    bundle.putAll(extras);
                                }
                                bundle.putString("REQUEST_FROM", "MEET");
                                UIDevice.showAdaptiveUI(fragment.getContext(), Navigator.getActivity(8), RepositoriesFragment.class.getName(), bundle);
                            }
                            break;

                        default:
                            // Any other entry is handled by the cloud storage provider.
                            final PartnerServiceFactory partnerServiceFactory =
                                    ApplicationDelegate.getInstance().getPartnerServiceFactory();
                            // An unknown actionId is handed to the cloud storage provider
                            // unchanged. If no partner factory or provider exists, the entry does
                            // nothing, though the dialog is still dismissed below.
                            if (partnerServiceFactory != null) {
                                CloudStorageServiceProvider provider = partnerServiceFactory.getCloudStorageProvider();
                                if (provider != null) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("downloads",
                                            ApplicationDelegate.getInstance().getAppDataFolder());
                                    bundle.putString("REQUEST_FROM", "MEET");
                                    // Asks the provider for a flattened listing and gives it the
                                    // app data folder under "downloads" as the download location.
                                    bundle.putBoolean("flattened", true);
                                    provider.startFileChooser(fragment.getContext(), actionId, bundle);
                                }
                            }
                            break;
                    }

                    // The dialog is dismissed after any entry, whether or not its action started
                    // anything.
                    if(fileImportFragment != null) {
                        fileImportFragment.dismiss();
                    }

                }

                @Override
                public void showAddButton(boolean show) {

                }
            }, LiveMeetManager.getInst().getBinderObject().getUserBinder().getBinderId(), true);
        }

        // REQUEST_FROM is written into the dialog's existing arguments before each show, which
        // relies on newInstance having set an arguments Bundle.
        Bundle bundle = fileImportFragment.getArguments();
        bundle.putString("REQUEST_FROM", "MEET");
        fileImportFragment.setArguments(bundle);
        fileImportFragment.show(fragmentManager, null);

    }

    /**
     * Opens the binder chooser with only files shown and no create-binder or current-binder
     * choice. action_id 140 is the id later received in onSubscribeEvent.
     */
    private void importBinderPages() {
        /* the original fragment may have been destroyed meanwhile. */
        if (isFragmentDestroyed()) {
            Log.w(TAG, "importBinderPages: original fragment is destroyed!!");
            return;
        }

        Bundle arguments = new Bundle();
        arguments.putBoolean("show_files", true);
        arguments.putBoolean("show_create_binder", false);
        arguments.putBoolean("show_current_binder", false);
        arguments.putInt("action_id", 140);
        UIDevice.showAdaptiveUI(fragment.getContext(), Navigator.getActivity(8), SelectBinderFragment.class.getName(), arguments, "select_binder_fragment");
    }

    /**
     * Treats the helper as unusable when the host fragment is missing or no longer attached to an
     * activity.
     */
    private boolean isFragmentDestroyed() {
        return (fragment == null || fragment.getActivity() == null);
    }


    /**
     * After the storage permission (request 20150) is granted, it starts the file browser with
     * request code 132. The fragment is checked again because the grant can arrive after it is
     * detached.
     */
    private void openLocalStorage() {
        FragmentActivity fragmentActivity = fragment.getActivity();
        if(null == fragmentActivity){
            return;
        }

        permissionHelper.checkAndRequestPermissions(fragmentActivity, 20150, new PermissionHelper.ResultListener() {
            @Override
            public void onAllPermissionsGranted(int requestCode) {
                /* the original fragment may have been destroyed meanwhile. */
                if (isFragmentDestroyed()) {
                    Log.w(TAG, "openLocalStorage: original fragment is destroyed!!");
                    return;
                }

                RouterUtil.startFileBrowser(fragment, 132, true);
            }
        });
    }

    /**
     * A customizer location callback, when set and the binder exists, takes over completely, and
     * no permission is requested. Otherwise it asks for location permission and opens
     * LocationFragment for a result with code 10.
     */
    private void openLocation() {
        UserBinder binder = LiveMeetManager.getInst().getBinderObject().getUserBinder();
        if (MXUICustomizer.getOnLocationClickedCallback() != null && binder != null) {
            MXUICustomizer.getOnLocationClickedCallback().onLocationClicked(binder.getBinderId(), null);
            return;
        }

        FragmentActivity fragmentActivity = fragment.getActivity();
        if(null == fragmentActivity){
            return;
        }

        permissionHelper.checkAndRequestPermissions(fragmentActivity, 20180, new PermissionHelper.ResultListener() {
            @Override
            public void onAllPermissionsGranted(int requestCode) {
                /* the original fragment may have been destroyed meanwhile. */
                if (isFragmentDestroyed()) {
                    Log.w(TAG, "openLocation: original fragment is destroyed!!");
                    return;
                }

                Log.d(TAG, "openLocation()");
                UIDevice.showAdaptiveUIForResult(fragment.getContext(), fragment, 10, Navigator.getActivity(8), LocationFragment.class.getName(), null, null);
            }
        });
    }

    /**
     * After permission 20152 is granted, it opens the video picker with request code 5 and false
     * as its flag.
     */
    private void pickVideos() {
        FragmentActivity fragmentActivity = fragment.getActivity();
        if(null == fragmentActivity){
            return;
        }

        permissionHelper.checkAndRequestPermissions(fragmentActivity, 20152, new PermissionHelper.ResultListener() {
            @Override
            public void onAllPermissionsGranted(int requestCode) {
                /* the original fragment may have been destroyed meanwhile. */
                if (isFragmentDestroyed()) {
                    Log.w(TAG, "pickVideos: original fragment is destroyed!!");
                    return;
                }

                Log.d(TAG, "pickVideos()");
                GalleryUtil.pickVideos(fragment, 5, false);
            }
        });
    }

    /**
     * Screen rotation is locked before the camera opens with request code 3. onTakePhoto unlocks
     * it, so the two must stay paired.
     */
    private void takePhoto() {
        FragmentActivity fragmentActivity = fragment.getActivity();
        if(null == fragmentActivity){
            return;
        }

        permissionHelper.checkAndRequestPermissions(fragmentActivity, 20170, new PermissionHelper.ResultListener() {
            @Override
            public void onAllPermissionsGranted(int requestCode) {
                /* the original fragment may have been destroyed meanwhile. */
                if (isFragmentDestroyed()) {
                    Log.w(TAG, "takePhoto: original fragment is destroyed!!");
                    return;
                }

                Log.d(TAG, "takePhoto()");
                AndroidUtils.lockScreenRotation(true, fragment.getActivity());
                CameraUtil.takePhoto(fragment, 3);
            }
        });
    }

    private void takeVideo() {
        FragmentActivity fragmentActivity = fragment.getActivity();
        if(null == fragmentActivity){
            return;
        }

        permissionHelper.checkAndRequestPermissions(fragmentActivity, 20171, new PermissionHelper.ResultListener() {
            @Override
            public void onAllPermissionsGranted(int requestCode) {
                /* the original fragment may have been destroyed meanwhile. */
                if (isFragmentDestroyed()) {
                    Log.w(TAG, "takeVideo: original fragment is destroyed!!");
                    return;
                }

                Log.d(TAG, "takeVideo()");
                // Locked here and released in onTakeVideo, the same pairing as takePhoto.
                AndroidUtils.lockScreenRotation(true, fragment.getActivity());
                CameraUtil.takeVideo(fragment, 6);
            }
        });
    }

    /**
     * After permission 20151 is granted, it opens the photo picker with request code 12 and true
     * as its flag.
     */
    private void pickPhotos() {
        FragmentActivity fragmentActivity = fragment.getActivity();
        if(null == fragmentActivity){
            return;
        }

        // Like the other pickers, this grant handler checks whether the fragment is still
        // attached.
        permissionHelper.checkAndRequestPermissions(fragmentActivity, 20151, new PermissionHelper.ResultListener() {
            @Override
            public void onAllPermissionsGranted(int requestCode) {
                /* the original fragment may have been destroyed meanwhile. */
                if (isFragmentDestroyed()) {
                    Log.w(TAG, "pickPhotos: original fragment is destroyed!!");
                    return;
                }

                GalleryUtil.pickPhotos(fragment, 12, true);
            }
        });
    }

    /**
     * Shares each picked photo by its Uri, one callback call per photo. A null list is logged and
     * ignored, while an empty list calls nothing.
     */
    private void onPickPhotos(List<ImageProcessor.BitmapInfo> pics) {

        /* the original fragment may have been destroyed meanwhile. */
        if (isFragmentDestroyed()) {
            Log.w(TAG, "onPickPhotos: original fragment is destroyed!!");
            return;
        }
        Log.d(TAG, "onPickPhotos()");
        if (pics == null) {
            Log.e(TAG, "Invalid parameters pics=" + pics);
            return;
        }

        for (int i = 0; i < pics.size(); i++) {
            ImageProcessor.BitmapInfo info = pics.get(i);
            if(callback != null){
                callback.onShareFileFromUri(info.uri);
            }
        }
    }


    /**
     * Unlocks rotation before the null check, so a capture that returns no video still releases
     * the lock taken in takeVideo.
     */
    private void onTakeVideo(ImageProcessor.VideoInfo info) {

        /* the original fragment may have been destroyed meanwhile. */
        if (isFragmentDestroyed()) {
            Log.w(TAG, "onTakeVideo: original fragment is destroyed!!");
            return;
        }

        AndroidUtils.lockScreenRotation(false, fragment.getActivity());

        if (info == null) return;

        if(callback != null) {
            callback.onShareVideoFile(info);
        }
    }


    /**
     * Unlike the other result handlers, null info is checked before the fragment, so a null result
     * returns without logging.
     */
    private void onPickVideos(ImageProcessor.VideoInfo info) {

        if (info == null) return;

        /* the original fragment may have been destroyed meanwhile. */
        if (isFragmentDestroyed()) {
            Log.w(TAG, "onPickVideos: original fragment is destroyed!!");
            return;
        }

        Log.d(TAG, "onPickVideos() - succeed");

        if(callback != null) {
            callback.onShareVideoFile(info);
        }
    }

    /**
     * A captured photo is shared by its file path, while picked photos go through
     * onShareFileFromUri by Uri.
     */
    private void onTakePhoto(ImageProcessor.BitmapInfo info) {

        /* the original fragment may have been destroyed meanwhile. */
        if (isFragmentDestroyed()) {
            Log.w(TAG, "onTakePhoto: original fragment is destroyed!!");
            return;
        }

        // Unlocks before the null check, matching the lock in takePhoto.
        AndroidUtils.lockScreenRotation(false, fragment.getActivity());

        if (info == null) return;

        if(callback != null) {
            callback.onShareFile(info.path);
        }
    }


    /**
     * Shares a location result together with a default name that BinderPageUtil derives from the
     * info and the activity. Null info is logged and dropped.
     */
    private void onGeoLocation(ImageProcessor.BitmapInfo info) {

        /* the original fragment may have been destroyed meanwhile. */
        if (isFragmentDestroyed()) {
            Log.w(TAG, "onGeoLocation: original fragment is destroyed!!");
            return;
        }
        Log.d(TAG, "onGeoLocation()");
        if (info == null) {
            Log.e(TAG, "Invalid parameters info=" + info);
            return;
        }
        final String defaultFileName = BinderPageUtil.getGeoLocationFileDefaultName(info, fragment.getActivity());

        if(callback != null) {
            callback.onShareGeoLocation(info, defaultFileName);
        }
    }

    /**
     * True only when the event has arguments whose REQUEST_FROM is exactly "MEET". Missing
     * arguments or any other value returns false.
     */
    private boolean isFromMeet(ActionEvent event) {
        if (event.getArguments() != null) {
            return  "MEET".equals(event.getArguments().getString("REQUEST_FROM"));

        }
        return  false;
    }


    /**
     * Callback to handle the result of file import.
     */
    public interface OnShareFileCallback {
        // Callback When Open ContentLibrary
        void openContentLibrary();

        // Callback When the user chose Whiteboard
        void onShareWhiteboard();

        // Callback when the user has chosen a web url.
        void onShareWebUrl(String url, String pageTitle);

        // Callback when the user has chosen a web note page
        void onShareWebNote(String filePath, String name);

        // Callback when the user has chosen an exist file, such as Documents, Photos, Videos.
        void onShareFile(String filePath);

        // Callback when the user want to use remote desktop to import files
        void onShareRemoteDesktopFile(XeAgent agent, Entry actionBean);

        // Callback when the user has chosen a file by its uri.
        void onShareFileFromUri(Uri uri);

        // Callback when the user has chosen a video
        void onShareVideoFile(ImageProcessor.VideoInfo info);

        // Callback when the user has chosen a location.
        void onShareGeoLocation(ImageProcessor.BitmapInfo info, String title);

        // Callback when the user has chosen exists binderFiles
        void onShareBinderFiles(String binderId, List<BinderFile> binderFiles);
    }
}
