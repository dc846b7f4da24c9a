/*
 * Connects a host fragment's attachment picker to an upload callback: a FileImportFragment in the
 * chat buttons container reports which entry was tapped, and the entry listener launches a camera,
 * gallery, file browser, contact picker, scanner, web note, web clip, location or binder chooser,
 * or hands off to a cloud storage provider. Most launches first go through the permission helper
 * and then start an activity for result on the host fragment, so the host must forward its
 * onActivityResult here. Results become calls on OnShareFileCallback, with photo, video and
 * location results routed through PageSourceHelper. Events posted on the default EventBus arrive
 * through onSubscribeEvent, because the constructor registers this object, and cleanup must be
 * called to unregister it and drop the callback.
 */
package com.belrazo.mepsdk.sr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PartnerServiceFactory;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.importer.RepositoriesFragment;
import com.belrazo.binder.ui.location.LocationFragment;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.provider.CloudStorageServiceProvider;
import com.belrazo.binder.ui.scan.DocScanActivity;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.CameraUtil;
import com.belrazo.binder.ui.util.ContactFileUtil;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.GalleryUtil;
import com.belrazo.binder.ui.util.MXFileUtil;
import com.belrazo.binder.ui.util.PageSourceHelper;
import com.belrazo.binder.ui.util.RouterUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.webclip.WebClipFragment;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.mepsdk.R;
import com.belrazo.util.IOUtilsCompat;
import com.belrazo.util.Log;

import ezvcard.Ezvcard;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.parceler.Parcels;

public class SRLeaveMessageShareFileHelper {

    private static final String logTag = "SRLeaveMessageShareFileHelper";
    /**
     * Host fragment: launches start activities for result on it, and a missing activity on it
     * marks it as destroyed, which makes most results and permission grants be dropped.
     */
    private final Fragment fragment;
    /**
     * Gates each launch; each launcher passes its own request id and acts only in
     * onAllPermissionsGranted, so a denial simply launches nothing.
     */
    private final PermissionHelper<MXFragment> permissionHelper;

    /**
     * Cached selector found under R.id.layout_chat_buttons; set by checkFileSelector and
     * showFileSelector and read by hideFileSelector and isFileSelectorShown, which see null until
     * one of the former has run.
     */
    private FileImportFragment fileSelectorFragment;
    /**
     * Built once by initEntryListener in the constructor and handed to each newly created
     * selector.
     */
    private FileImportFragment.OnFileImportEntryListener entryListener = null;
    /**
     * Receiver of every result; cleared by cleanup, and every use checks for null so results
     * arriving after cleanup are dropped.
     */
    private SRLeaveMessageShareFileHelper.OnShareFileCallback shareFileCallback;
    private SRLeaveMessageShareFileHelper.OnFileSelectorListener fileSelectorListener;
    /**
     * Set by setBinderId and read only by openLocation; showFileSelector and the binder import
     * event use their own binder ids.
     */
    private String binderId;

    /**
     * Registers on the default EventBus at once, so cleanup must be called later to unregister;
     * the entry listener is created here so it exists before any selector is shown.
     */
    public SRLeaveMessageShareFileHelper(Fragment fragment,
            PermissionHelper<MXFragment> permissionHelper, OnShareFileCallback callback,
            OnFileSelectorListener fileSelectorListener) {
        this.fragment = fragment;
        this.permissionHelper = permissionHelper;
        this.shareFileCallback = callback;
        this.fileSelectorListener = fileSelectorListener;
        EventBus.getDefault().register(this);
        initEntryListener();
    }

    /**
     * Locks screen rotation before starting the camera for video with request code 6; onTakeVideo
     * releases the lock when the processed result arrives, so the two must stay paired.
     */
    private void requestTakeVideo() {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }

        permissionHelper.checkAndRequestPermissions(activity, 20171,
                new PermissionHelper.ResultListener() {
                    @Override
                    public void onAllPermissionsGranted(int requestId) {
                        // The grant can arrive after the host lost its activity, so the fragment
                        // is checked again here.
                        if (isFragmentDestroyed()) {
                            Log.w(logTag, "takeVideo: original fragment is destroyed!!");
                            return;
                        }

                        Log.d(logTag, "takeVideo()");
                        AndroidUtils.lockScreenRotation(true, fragment.getActivity());
                        CameraUtil.takeVideo(fragment, 6);
                    }
                });
    }

    /**
     * Re-finds a selector the fragment manager may already hold and reports it as shown when it is
     * attached; nothing is reported when none is found.
     */
    public void checkFileSelector(FragmentManager fragmentManager) {
        fileSelectorFragment = (FileImportFragment) FragmentUtil
                .findFragmentById(fragmentManager, R.id.layout_chat_buttons);
        if (fileSelectorFragment != null && fileSelectorFragment.isAdded()
                && fileSelectorListener != null) {
            fileSelectorListener.onFileSelectorShown();
        }
    }

    /**
     * Nulls the callback before unregistering; fileSelectorListener and the cached selector are
     * kept.
     */
    public void cleanup() {
        shareFileCallback = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Dismisses and notifies only when the cached selector is visible, so a repeated call does not
     * fire onFileSelectorHidden again.
     */
    public void hideFileSelector() {
        if (fileSelectorFragment != null && fileSelectorFragment.isVisible()) {
            fileSelectorFragment.dismiss();
            if (fileSelectorListener != null) {
                fileSelectorListener.onFileSelectorHidden();
            }
        }
    }

    public boolean isFileSelectorShown() {
        return fileSelectorFragment != null && fileSelectorFragment.isVisible();
    }

    /**
     * Must be forwarded from the host fragment's onActivityResult. Known request codes are handled
     * in the switch, and then every call, whatever the code, is also passed to PageSourceHelper,
     * whose callback delivers processed photo, video and location results.
     */
    public void onActivityResult(final int requestCode, int resultCode /*RESULT_OK or RESULT_CANCELED*/, Intent data) {
        if (isFragmentDestroyed()) {
            Log.w(logTag, "onActivityResult: original fragment is destroyed!!");
            return;
        }

        switch (requestCode) {
            // Result of the file browser started by openLocalStorage; the picked URIs are uploaded
            // with no destination folder and shareToOthers false.
            case 132:
                if (resultCode == Activity.RESULT_OK) {
                    List<Uri> uriList = MXFileUtil.getUriListFromIntent(data);
                    if (shareFileCallback != null) {
                        shareFileCallback.uploadFileFromUri(null, uriList, false);
                    }
                }
                break;
            // Doc scanner result from scanDoc; resultCode is not checked, only whether a non-empty
            // file_name extra came back, which is uploaded by absolute path with shareToOthers
            // true.
            case 140:
                String file_name = null;
                if (data != null) {
                    file_name = data.getStringExtra("file_name");
                }
                Log.d(logTag, "Doc Scan file created: " + file_name);
                if (!TextUtils.isEmpty(file_name) && shareFileCallback != null) {
                    File file = new File(file_name);
                    shareFileCallback.uploadFile(null, Collections.singletonList(file.getAbsolutePath()), true);
                }
                break;
            // Contact picked through openLocalContact: its lookup key builds the vCard URI, and
            // the vCard text is copied into the temp folder and uploaded.
            case 135:
                if (data == null) {
                    break;
                }
                Uri contactUri = data.getData();
                if (contactUri == null) {
                    break;
                }
                Cursor cursor = fragment.getActivity().getContentResolver()
                        .query(contactUri, null, null, null, null);
                // Only the first row is read; an empty cursor is just closed in the else branch.
                if (cursor != null && cursor.moveToFirst()) {
                    FileOutputStream fileOutputStream = null;
                    String lookupKey = cursor.getString(
                            cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                    Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI,
                            lookupKey);

                    FileInputStream fis = null;
                    AssetFileDescriptor fd = null;
                    try {
                        fd = fragment.getActivity().getContentResolver()
                                .openAssetFileDescriptor(uri, "r");
                        fis = fd.createInputStream();
                        // The buffer is sized from the descriptor's declared length and filled
                        // with a single read.
                        byte[] buf = new byte[(int) fd.getDeclaredLength()];
                        fis.read(buf);
                        fis.close();
                        String VCard = new String(buf);
                        // Ezvcard parses the text and the first card's formatted name names the
                        // file; a missing card or name throws and falls into the catch below.
                        String formattedName = Ezvcard.parse(VCard).first().getFormattedName().getValue();
                        // getName keeps only the last path part so the file stays in the temp
                        // folder: a formatted name of "a/b" gives "a/b.vcf" and then "b.vcf".
                        String vcfName = new File(formattedName + ".vcf").getName();
                        String path = ApplicationDelegate.getTempFolder() + File.separator + vcfName;
                        // false means a file with the same name is overwritten rather than
                        // appended to.
                        fileOutputStream = new FileOutputStream(path, false);
                        fileOutputStream.write(VCard.getBytes());
                        fileOutputStream.close();
                        if (shareFileCallback != null) {
                            shareFileCallback.uploadFile(null, Arrays.asList(path));
                        }
                        Log.d(logTag, VCard);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(logTag, "Upload contact error:", e);
                        String filename = ContactFileUtil.writeContactToFile(
                                fragment.getContext(), cursor);
                        if (shareFileCallback != null) {
                            shareFileCallback.uploadFile(null, Arrays.asList(filename));
                        }
                    } finally {
                        // The cursor is closed only here, after the fallback in the catch has read
                        // from it.
                        IOUtilsCompat.closeQuietly(fd);
                        IOUtilsCompat.closeQuietly(fis);
                        IOUtilsCompat.closeQuietly(fileOutputStream);
                        cursor.close();
                    }
                } else if (cursor != null) {
                    cursor.close();
                }
                break;

            case 302: // Live meeting page
                // The page is rebuilt from the BinderPageVO extra with only its id and object id;
                // the web editor lock is then released for every result, with null passed when no
                // page could be rebuilt.
                BinderPage binderPage = null;
                if (data != null) {
                    Object obj = Parcels.unwrap(data.getParcelableExtra("BinderPageVO"));
                    if (obj instanceof BinderPageVO) {
                        binderPage = new BinderPage();
                        EntityVO entityVO = (BinderPageVO) obj;
                        binderPage.setId(entityVO.getItemId());
                        binderPage.setObjectId(entityVO.getObjectId());
                    }
                }

                //Unlock the page
                LiveMeetManager.getInst().lockWebEditor(binderPage, false);
                //Update the page.
                if (resultCode == Activity.RESULT_OK &&
                        "com.belrazo.action.UPDATE_WEB_NOTE".equals(data.getAction())) {
                    // Reached only when the editor returned RESULT_OK with the update action; a
                    // missing data URI skips the update.
                    Uri webEditorDataUri = data.getData();
                    if (webEditorDataUri != null) {
                        LiveMeetManager.getInst().updateWebNote(binderPage, webEditorDataUri.getPath());
                    }
                }
                break;

            case 300: // Flow/Chat webnote
                // Web note created through createWebNoteForFlow with request code 300; the data
                // URI is copied to a cache file path and passed with the file_name extra as the
                // title.
                if (resultCode == Activity.RESULT_OK &&
                        "com.belrazo.action.CREATE_WEB_NOTE_FOR_FLOW".equals(data.getAction())) {
                    Uri webNoteUri = data.getData();
                    String title = data.getExtras().getString("file_name");
                    String mxfilePath = FileUriParser.uriToCacheFilepath(ApplicationDelegate.getContext(), webNoteUri);

                    if (shareFileCallback != null) {
                        shareFileCallback.createWebNote(mxfilePath, title);
                    }
                }
                break;

            case 301:
                // Web clip result from WebClipFragment; when both extras are present web_url wins
                // and becomes a URL file with a null path, otherwise the clip file path is
                // uploaded.
                if (resultCode == Activity.RESULT_OK) {
                    if (data.getExtras().containsKey("web_url")) {
                        String weburl = data.getExtras().getString("web_url");
                        if (shareFileCallback != null) {
                            shareFileCallback.createUrlFile(weburl, null);
                        }
                    } else if (data.getExtras().containsKey("web_clip_path")) {
                        String webClipUri = data.getExtras().getString("web_clip_path");
                        if (shareFileCallback != null) {
                            shareFileCallback.uploadFile(null, Arrays.asList(webClipUri));
                        }
                    }
                }
                break;
            default:
                break;
        }

        // Runs for every request code, including the ones handled above.
        PageSourceHelper.onActivityResult(fragment.getContext(), new PageSourceHelper.PageSourceCallback() {
            @Override
            public void onPostExecute(Message msg) {
                // Only messages with what 1012 and a data bundle are dispatched; arg1 selects both
                // the handler and the type msg.obj is cast to, and other arg1 values are ignored.
                if (msg.what == 1012
                        && msg.getData() != null) {

                    if (msg.arg1 == 2) {
                        List<ImageProcessor.BitmapInfo> pics =
                                (List<ImageProcessor.BitmapInfo>) msg.obj;
                        onPickPhotos(pics);
                    } else if (msg.arg1 == 4) {
                        ImageProcessor.VideoInfo video = (ImageProcessor.VideoInfo) msg.obj;
                        onPickVideos(video);
                    } else if (msg.arg1 == 5) {
                        ImageProcessor.VideoInfo video = (ImageProcessor.VideoInfo) msg.obj;
                        onTakeVideo(video);
                    } else if (msg.arg1 == 1) {
                        ImageProcessor.BitmapInfo info = (ImageProcessor.BitmapInfo) msg.obj;
                        onTakePhoto(info);
                    } else if (msg.arg1 == 8) {
                        ImageProcessor.BitmapInfo info = (ImageProcessor.BitmapInfo) msg.obj;
                        onGeoLocation(info);
                    }
                }
            }
        }, requestCode, resultCode, data);
    }

    /**
     * Receives ActionEvents from the default EventBus while registered; ids other than the three
     * handled are ignored.
     */
    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        switch (event.getId()) {
            // The event source is cast to XeAgent and the tag to Entry, and both go to
            // createRemoteDesktopFile.
            case 183:
                XeAgent agent = (XeAgent) event.getSource();
                Entry pc = (Entry) event.getTag();
                if (shareFileCallback != null) {
                    shareFileCallback.createRemoteDesktopFile(agent, pc);
                }
                break;
            // Uploads the tagged file paths into the source folder only when the event's
            // REQUEST_FROM argument is MEET; other events with this id are ignored here.
            case 123:
                if (isFromMeet(event)) {
                    BinderFolder destFolder = (BinderFolder) event.getSource();
                    List<String> filePaths = (List<String>) event.getTag();
                    if (shareFileCallback != null) {
                        shareFileCallback.uploadFile(destFolder, filePaths);
                    }
                }
                break;
            // Id 184 is the action_id that importBinderPages gives the binder chooser; the tag
            // bundle carries binder_id in a local that shadows the field.
            case 184: {

                List<DecoratedFile> decoratedFiles = (List<DecoratedFile>) event.getSource();
                Bundle args = (Bundle) event.getTag();
                String binderId = args.getString("binder_id", null);
                if (decoratedFiles == null || binderId == null) {
                    Log.e(logTag, "Error, files or binder is null when import pages from binder.");
                    return;
                }

                List<BinderFile> binderFiles = new ArrayList<>();
                // Each chosen DecoratedFile is unwrapped to the BinderFile it wraps, keeping the
                // selection order.
                for (DecoratedFile decoratedFile : decoratedFiles) {
                    binderFiles.add((BinderFile)decoratedFile.getSource());
                }
                if (shareFileCallback != null) {
                    shareFileCallback.onCopyBinderFiles(binderId, binderFiles);
                }

            }
            break;
            default:
                break;
        }
    }

    /**
     * Only openLocation reads this value.
     */
    public void setBinderId(String binderId) {
        this.binderId = binderId;
    }

    /**
     * Toggles the selector: a visible one is dismissed, otherwise a found one is shown again or a
     * new one is added with REQUEST_FROM and, when non-empty, current_binder_id in its arguments.
     * The listener is told shown or hidden to match. binderId here is the parameter, not the
     * field.
     */
    public void showFileSelector(FragmentManager fragmentManager, String binderId,
            String fileSelectionFromEntry) {
        if (isFragmentDestroyed()) {
            Log.w(logTag, "showFileSelector: original fragment is destroyed!!");
            return;
        }

        fileSelectorFragment = (FileImportFragment) FragmentUtil.findFragmentById(fragmentManager, R.id.layout_chat_buttons);
        if (fileSelectorFragment != null && fileSelectorFragment.isVisible()) {
            fileSelectorFragment.dismiss();
            if (fileSelectorListener != null) {
                fileSelectorListener.onFileSelectorHidden();
            }
        } else {
            if (fileSelectorFragment == null) {
                // A new selector gets the shared entryListener, and the arguments set by
                // newInstance are extended in place before the fragment is added.
                fileSelectorFragment = FileImportFragment.newInstance(entryListener, binderId, false);
                Bundle args = fileSelectorFragment.getArguments();
                args.putString("REQUEST_FROM", fileSelectionFromEntry);
                if (!TextUtils.isEmpty(binderId)) {
                    args.putString("current_binder_id", binderId);
                }
                FragmentUtil.addFragmentById(fragmentManager, fileSelectorFragment, args,
                        R.id.layout_chat_buttons);
            } else {
                // An existing hidden selector keeps its original arguments, so a new REQUEST_FROM
                // or binderId passed here is not applied to it.
                fileSelectorFragment.show(fragmentManager, null);
            }

            if (fileSelectorListener != null) {
                fileSelectorListener.onFileSelectorShown();
            }
        }
    }

    /**
     * Maps the tapped entry's resource id to a launcher; after any entry, including unknown ones
     * and id 130, the selector is hidden.
     */
    private void initEntryListener() {
        entryListener = new FileImportFragment.OnFileImportEntryListener() {
            @Override
            public void showAddButton(boolean show) {
            }

            @Override
            public void onFileEntryClick(View.OnClickListener addBtnOnClickListener, int resId,
                    View v, Bundle args) {

                switch (resId) {
                    case 500:
                        // handleMoreBtnClick returns false in this class, so the repositories
                        // screen opens unless a subclass overrides it and handles the click.
                        if (!handleMoreBtnClick(fragment.getContext(), null)) {

                            UIDevice.showAdaptiveUI(fragment.getContext(),
                                    Navigator.getActivity(8),
                                    RepositoriesFragment.class.getName(), args);
                        }
                        break;
                    case 320:
                        requestTakePhoto();
                        break;
                    case 40:
                        openLocalStorage();
                        break;
                    case 300:
                        pickPhotos();
                        break;
                    case 60:
                        if (shareFileCallback != null) {
                            shareFileCallback.createWhiteboardFile();
                        }
                        break;
                    case 9:
                        importBinderPages();
                        break;
                    case 110:
                        openLocation();
                        break;
                    case 330:
                        requestTakeVideo();
                        break;
                    case 50:
                        // Request code 300 brings the web note back to the matching case in
                        // onActivityResult.
                        WEditorFragment.createWebNoteForFlow(fragment.getContext(), fragment, 300,
                                null, null);
                        break;
                    case 80:
                        // Request code 301 brings the clip or URL back to the matching case in
                        // onActivityResult.
                        WebClipFragment.showForResult(fragment, 301,
                                "com.belrazo.action.CREATE_WEB_CLIP_FOR_FLOW");
                        break;
                    case 11:
                        scanDoc();
                        break;
                    case 100:
                        openLocalContact();
                        break;
                    case 310:
                        pickVideos();
                        break;
                    case 24:
                        // The host fragment is stored on the view under tag_key_2 before the
                        // selector's own add-button listener runs with that view.
                        v.setTag(R.id.tag_key_2, fragment);
                        View.OnClickListener listener = addBtnOnClickListener;
                        if (listener != null) {
                            listener.onClick(v);
                        }
                        break;
                    case 130:
                        break;
                    default:
                        // Any other entry is handed to the cloud storage provider
                        PartnerServiceFactory partnerServiceFactory = ApplicationDelegate.getInstance()
                                .getPartnerServiceFactory();
                        // Nothing happens when no factory or provider is configured; otherwise the
                        // tapped resId is passed on with the app data folder under downloads, FLOW
                        // as REQUEST_FROM and flattened set.
                        if (partnerServiceFactory != null) {
                            CloudStorageServiceProvider provider = partnerServiceFactory
                                    .getCloudStorageProvider();
                            if (provider != null) {
                                Bundle newBundle = new Bundle();
                                newBundle.putString("downloads", ApplicationDelegate.getInstance().getAppDataFolder());
                                newBundle.putString("REQUEST_FROM", "FLOW");
                                newBundle.putBoolean("flattened", true);
                                provider.startFileChooser(fragment.getContext(), resId, newBundle);
                            }
                        }
                        break;
                }
                // Runs after every case, so the selector closes even when the chosen action
                // launched nothing for lack of an activity.
                hideFileSelector();
            }
        };
    }

    /**
     * A fragment without an activity counts as destroyed; launchers and result handlers check this
     * before touching the host.
     */
    private boolean isFragmentDestroyed() {
        return fragment == null || fragment.getActivity() == null;
    }

    /**
     * Starts the file browser with request code 132, handled in onActivityResult, once permissions
     * for id 20150 are granted.
     */
    private void openLocalStorage() {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }

        permissionHelper.checkAndRequestPermissions(activity,
                20150, new PermissionHelper.ResultListener() {
                    @Override
                    public void onAllPermissionsGranted(int requestId) {
                        if (isFragmentDestroyed()) {
                            Log.w(logTag, "openLocalStorage: original fragment is destroyed!!");
                            return;
                        }

                        RouterUtil.startFileBrowser(fragment, 132,
                                true);
                    }
                });
    }

    /**
     * When a location callback is set on MXUICustomizer and a binder id has been set, the click
     * goes to that callback and no permission is asked; otherwise the location screen opens for
     * result with request code 10.
     */
    private void openLocation() {
        if(MXUICustomizer.getOnLocationClickedCallback() != null &&
                !TextUtils.isEmpty(binderId)) {
            MXUICustomizer.getOnLocationClickedCallback().onLocationClicked(binderId, null);
            return;
        }
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        permissionHelper.checkAndRequestPermissions(activity, 20180,
                new PermissionHelper.ResultListener() {
                    @Override
                    public void onAllPermissionsGranted(int requestId) {
                        if (isFragmentDestroyed()) {
                            Log.w(logTag, "openLocation: original fragment is destroyed!!");
                            return;
                        }

                        Log.d(logTag, "openLocation()");
                        UIDevice.showAdaptiveUIForResult(fragment.getContext(), fragment,
                                10,
                                Navigator.getActivity(8),
                                LocationFragment.class.getName(), null, null);
                    }
                });
    }

    /**
     * Opens the gallery picker with request code 12; that code has no case in the switch, so its
     * result reaches this class only through PageSourceHelper.
     */
    private void pickPhotos() {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }

        permissionHelper.checkAndRequestPermissions(activity, 20151,
                new PermissionHelper.ResultListener() {
                    @Override
                    public void onAllPermissionsGranted(int requestId) {
                        GalleryUtil.pickPhotos(fragment, 12,
                                true);
                    }
                });
    }

    /**
     * Opens the video picker with request code 5, whose result is likewise left to
     * PageSourceHelper.
     */
    private void pickVideos() {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }

        permissionHelper.checkAndRequestPermissions(activity, 20152,
                new PermissionHelper.ResultListener() {
                    @Override
                    public void onAllPermissionsGranted(int requestId) {
                        if (isFragmentDestroyed()) {
                            Log.w(logTag, "pickVideos: original fragment is destroyed!!");
                            return;
                        }

                        Log.d(logTag, "pickVideos()");
                        GalleryUtil.pickVideos(fragment, 5,
                                false);
                    }
                });
    }

    /**
     * Starts DocScanActivity with request code 140, whose file_name extra is uploaded in
     * onActivityResult; the activity is captured before the permission request and reused in the
     * grant.
     */
    private void scanDoc() {
        Log.d(logTag, "scanDoc()");

        final Context context = fragment.getActivity();
        if (context == null) {
            return;
        }

        permissionHelper.checkAndRequestPermissions(context,
                20290, new PermissionHelper.ResultListener() {
                    @Override
                    public void onAllPermissionsGranted(int requestId) {
                        Intent intent = new Intent(context, DocScanActivity.class);
                        fragment.startActivityForResult(intent, 140);
                    }
                });
    }

    /**
     * Locks rotation and starts the camera with request code 3; onTakePhoto unlocks when the
     * processed result arrives.
     */
    private void requestTakePhoto() {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }

        permissionHelper.checkAndRequestPermissions(activity, 20170,
                new PermissionHelper.ResultListener() {
                    @Override
                    public void onAllPermissionsGranted(int requestId) {
                        if (isFragmentDestroyed()) {
                            Log.w(logTag, "takePhoto: original fragment is destroyed!!");
                            return;
                        }

                        Log.d(logTag, "takePhoto()");
                        AndroidUtils.lockScreenRotation(true, fragment.getActivity());
                        CameraUtil.takePhoto(fragment, 3);
                    }
                });
    }

    /**
     * Protected so a subclass can replace it; opens the system contact picker with request code
     * 135.
     */
    protected void openLocalContact() {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }

        permissionHelper.checkAndRequestPermissions(activity, 20130,
                new PermissionHelper.ResultListener() {
                    @Override
                    public void onAllPermissionsGranted(int requestId) {
                        Log.d(logTag, "openLocalContact()");
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setData(ContactsContract.Contacts.CONTENT_URI);
                        fragment.startActivityForResult(intent, 135);
                    }
                });
    }

    /**
     * Opens the binder chooser showing files, without create or current binder options, with
     * action_id 184 so the chosen files come back as event 184 in onSubscribeEvent.
     */
    private void importBinderPages() {
        if (isFragmentDestroyed()) {
            Log.w(logTag, "importBinderPages: original fragment is destroyed!!");
            return;
        }

        Bundle args = new Bundle();
        args.putBoolean("show_files", true);
        args.putBoolean("show_create_binder", false);
        args.putBoolean("show_current_binder", false);
        args.putInt("action_id", 184);

        UIDevice.showAdaptiveUI(fragment.getContext(),
                Navigator.getActivity(8),
                SelectBinderFragment.class.getName(),
                args, "select_binder_fragment");
    }

    /**
     * Hook for the entry with id 500: returning true keeps the repositories screen from opening.
     * This class ignores both arguments and returns false.
     */
    public boolean handleMoreBtnClick(Context context, BinderFolder parentFolder) {
        return false;
    }

    /**
     * Logs and drops a null list; otherwise all picked images go to createImageFiles in one call.
     */
    private void onPickPhotos(List<ImageProcessor.BitmapInfo> pics) {
        if (isFragmentDestroyed()) {
            Log.w(logTag, "onPickPhotos: original fragment is destroyed!!");
            return;
        }

        Log.d(logTag, "onPickPhotos()");

        if (pics == null) {
            Log.e(logTag, "Invalid parameters pics=" + pics);
            return;
        }

        if (shareFileCallback != null) {
            shareFileCallback.createImageFiles(pics);
        }
    }


    /**
     * Unlocks the rotation that requestTakeVideo locked before the null check, so the lock is
     * released even for an empty result, but not when the host has no activity.
     */
    private void onTakeVideo(ImageProcessor.VideoInfo video) {
        if (isFragmentDestroyed()) {
            Log.w(logTag, "onTakeVideo: original fragment is destroyed!!");
            return;
        }

        AndroidUtils.lockScreenRotation(false, fragment.getActivity());

        if (video == null) {
            return;
        }

        if (shareFileCallback != null) {
            shareFileCallback.createVideoFile(video);
        }
    }

    /**
     * No rotation lock is involved here, and a null video returns before the host check.
     */
    private void onPickVideos(ImageProcessor.VideoInfo video) {
        if (video == null) {
            return;
        }

        if (isFragmentDestroyed()) {
            Log.w(logTag, "onPickVideos: original fragment is destroyed!!");
            return;
        }

        Log.d(logTag, "onPickVideos() - succeed");

        if (shareFileCallback != null) {
            shareFileCallback.createVideoFile(video);
        }
    }

    /**
     * The default file name is derived from the location info and the host activity before
     * createGeoLocation is called.
     */
    private void onGeoLocation(ImageProcessor.BitmapInfo info) {
        if (isFragmentDestroyed()) {
            Log.w(logTag, "onGeoLocation: original fragment is destroyed!!");
            return;
        }

        Log.d(logTag, "onGeoLocation()");

        if (info == null) {
            Log.e(logTag, "Invalid parameters info=" + info);
            return;
        }

        String defName = BinderPageUtil.getGeoLocationFileDefaultName(info, fragment.getActivity());
        if (shareFileCallback != null) {
            shareFileCallback.createGeoLocation(info, defName);
        }
    }

    /**
     * Unlocks rotation as onTakeVideo does, then wraps the single photo in a one-item list so it
     * goes through createImageFiles.
     */
    private void onTakePhoto(ImageProcessor.BitmapInfo info) {
        if (isFragmentDestroyed()) {
            Log.w(logTag, "onTakePhoto: original fragment is destroyed!!");
            return;
        }

        AndroidUtils.lockScreenRotation(false, fragment.getActivity());

        if (info == null) {
            return;
        }

        if (shareFileCallback != null) {
            shareFileCallback.createImageFiles(Arrays.asList(info));
        }
    }

    /**
     * False when the event has no arguments bundle or REQUEST_FROM is anything other than MEET.
     */
    private boolean isFromMeet(ActionEvent event) {
        boolean ret = false;
        // To check if the upload files are from Meet by the request tag
        if (event.getArguments() != null) {
            String requestFrom = event.getArguments().getString("REQUEST_FROM");
            ret = "MEET".equals(requestFrom);
        }
        return ret;
    }

    /**
     * Receiver of everything the helper produces; the helper creates and uploads nothing itself,
     * and activity results always pass a null destFolder.
     */
    public interface OnShareFileCallback {
        void createRemoteDesktopFile(XeAgent agent, Entry pc);

        /**
         * Used without shareToOthers for contacts, web clips and meeting uploads.
         */
        void uploadFile(BinderFolder destFolder, List<String> filePaths);

        void uploadFileFromUri(BinderFolder destFolder, List<Uri> uriList, boolean shareToOthers);

        /**
         * Used by the doc scanner result, always with shareToOthers true.
         */
        void uploadFile(BinderFolder destFolder, List<String> filePaths, boolean shareToOthers);

        void createWhiteboardFile();

        void createImageFiles(List<ImageProcessor.BitmapInfo> pics);

        void createVideoFile(ImageProcessor.VideoInfo video);

        void createGeoLocation(ImageProcessor.BitmapInfo info, String defName);

        void createUrlFile(String url, String filePath);

        /**
         * The second argument receives the web note title taken from the file_name extra.
         */
        void createWebNote(String path, String filePath);

        void onCopyBinderFiles(String binderId, List<BinderFile> binderFiles);
    }

    /**
     * Called only from checkFileSelector, showFileSelector and hideFileSelector in this class.
     */
    public interface OnFileSelectorListener {
        void onFileSelectorShown();

        void onFileSelectorHidden();
    }
}
