/*
 * Gathers files for a flow from many sources (device storage, gallery, camera, contacts, location,
 * web clips, web notes, document scans, other binders and cloud storage providers) and passes each
 * result to an OnShareFileCallback. showFileSelector toggles a FileImportFragment in the
 * chat-buttons container, and its entry clicks reach fileEntryListener. That listener either calls
 * the callback directly or asks for permissions and starts a screen for a result through the host
 * fragment. The host must pass those results to onActivityResult, which turns them into callback
 * calls; gallery, camera and location results go on to PageSourceHelper. The constructors register
 * the helper on the default EventBus for events that other screens post, and cleanup must be
 * called to unregister it and drop the callback.
 */
package com.belrazo.binder.ui.flow;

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
import com.belrazo.binder.ui.webclip.WebClipFragment;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.mepsdk.R;
import com.belrazo.util.IOUtilsCompat;
import com.belrazo.util.Log;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.property.FormattedName;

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

public class FlowShareFileHelper {
    private static final String TAG = "FlowShareFileHelper";
    /**
     * Host fragment used to start every screen for a result, so those results reach the host's own
     * onActivityResult first.
     */
    private final Fragment fragment;
    private final PermissionHelper permissionHelper;
    /**
     * Receives every collected file, URL or media item; cleanup sets it to null, and every call
     * site checks it, so results that arrive later are dropped.
     */
    private OnShareFileCallback shareFileCallback;
    private OnFileSelectorListener fileSelectorListener;
    /**
     * Selector in the R.id.layout_chat_buttons container; it is set by checkFileSelector and
     * showFileSelector and cleared by cleanup.
     */
    private FileImportFragment fileImportFragment;
    /**
     * Stays null until the constructor calls initFileEntryListener, which must happen before
     * showFileSelector passes it to FileImportFragment.newInstance.
     */
    private FileImportFragment.OnFileImportEntryListener fileEntryListener = null;
    /**
     * Sent to the selector and to cloud choosers as REQUEST_FROM; isFlowRequest compares events
     * with the literal "FLOW", not with this field.
     */
    private String requestFrom = "FLOW";
    /**
     * Set only through setBinderId and read only by openLocation, not by showFileSelector, which
     * takes its own binder id.
     */
    private String binderId;

    public FlowShareFileHelper(final Fragment fragment, PermissionHelper permissionHelper, OnShareFileCallback shareFileCallback,
                               OnFileSelectorListener fileSelectorListener) {
        this.fragment = fragment;
        this.permissionHelper = permissionHelper;
        this.shareFileCallback = shareFileCallback;
        this.fileSelectorListener = fileSelectorListener;
        // Registration happens in the constructor, so every instance stays on the bus until
        // cleanup unregisters it.
        EventBus.getDefault().register(this);
        initFileEntryListener();
    }

    public FlowShareFileHelper(final Fragment fragment,
                               PermissionHelper permissionHelper,
                               OnShareFileCallback shareFileCallback,
                               OnFileSelectorListener fileSelectorListener,
                               String requestFrom) {
        this.fragment = fragment;
        this.permissionHelper = permissionHelper;
        this.shareFileCallback = shareFileCallback;
        this.fileSelectorListener = fileSelectorListener;
        EventBus.getDefault().register(this);
        initFileEntryListener();
        // Assigned after registration and listener setup; neither of them reads the field, so the
        // order has no effect.
        this.requestFrom = requestFrom;
    }

    /**
     * Picks up a FileImportFragment that is already added to the container, for example one
     * restored by the FragmentManager, so that later hide and toggle calls work on it and the
     * listener learns it is shown.
     */
    public void checkFileSelector(final FragmentManager fm) {
        this.fileImportFragment = (FileImportFragment) FragmentUtil.findFragmentById(fm, R.id.layout_chat_buttons);
        if (fileImportFragment != null && fileImportFragment.isAdded() && this.fileSelectorListener != null) {
            this.fileSelectorListener.onFileSelectorShown();
        }
    }

    /**
     * Leaves fileSelectorListener in place, so hideFileSelector can still notify it, but no
     * further uploads reach the callback.
     */
    public void cleanup() {
        shareFileCallback = null;
        fileImportFragment = null;
        EventBus.getDefault().unregister(this);
    }


    public void hideFileSelector() {
        // Only a visible selector is dismissed and reported as hidden; a hidden or absent one
        // causes no listener call.
        if (this.fileImportFragment != null && this.fileImportFragment.isVisible()) {
            this.fileImportFragment.dismiss();

            if (this.fileSelectorListener != null) {
                this.fileSelectorListener.onFileSelectorHidden();
            }
        }
    }

    public boolean isFileSelectorShown() {
        return this.fileImportFragment != null && this.fileImportFragment.isVisible();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive after the host fragment has lost its activity are ignored, because
        // every branch below reads the activity or context.
        if (isFragmentDestroyed()) {
            Log.w(TAG, "onActivityResult: original fragment is destroyed!!");
            return;
        }

        switch (requestCode) {
            // Contact picked with the request code used by openLocalContact: the contact row gives
            // a lookup key, and the key is appended to the vCard URI to read that contact as vCard
            // text.
            case 135:
                if (data != null) {
                    Uri contactUri = data.getData();
                    if (contactUri != null) {
                        Cursor cursor = fragment.getActivity().getContentResolver().query(contactUri, null, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                            Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
                            AssetFileDescriptor fd = null;
                            FileInputStream inputStream = null;
                            FileOutputStream os = null;
                            try {
                                fd = fragment.getActivity().getContentResolver().openAssetFileDescriptor(uri,
                                        "r");
                                inputStream = fd.createInputStream();
                                // The buffer is sized from the descriptor's declared length and
                                // filled by one read call.
                                byte[] data2 = new byte[(int) fd.getDeclaredLength()];
                                inputStream.read(data2);
                                inputStream.close();

                                String vcardText = new String(data2);
                                // Only the first vCard parsed from the text is used; its formatted
                                // name becomes the file name.
                                VCard vcard = Ezvcard.parse(vcardText).first();
                                FormattedName fn = vcard.getFormattedName();
                                // getName keeps only the last path segment, so a name such as
                                // "a/b" gives "b.vcf" and the file stays inside the temp folder.
                                String formattedName = new File(fn.getValue() + ".vcf").getName();
                                String filepath = ApplicationDelegate.getTempFolder() + File.separator + formattedName;
                                // Append is false, so an earlier file with the same contact name
                                // in the temp folder is overwritten.
                                os = new FileOutputStream(filepath, false);
                                os.write((vcardText.getBytes()));
                                os.close();

                                if (shareFileCallback != null) {
                                    shareFileCallback.uploadFile(null, Arrays.asList(filepath));
                                }
                                Log.d(TAG, vcardText);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e(TAG, "Upload contact error:", e);
                                String path = ContactFileUtil.writeContactToFile(fragment.getContext(), cursor);
                                if (shareFileCallback != null) {
                                    shareFileCallback.uploadFile(null, Arrays.asList(path));
                                }
                            } finally {
                                IOUtilsCompat.closeQuietly(fd);
                                IOUtilsCompat.closeQuietly(inputStream);
                                IOUtilsCompat.closeQuietly(os);
                                // Closing the cursor in finally covers both the vCard path and the
                                // fallback path; the else branch below closes a cursor that has no
                                // first row.
                                cursor.close();
                            }
                        } else if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                break;
            // File browser result from openLocalStorage; every returned URI is uploaded with
            // unique set to false.
            case 132:
                if (resultCode == Activity.RESULT_OK) {
                    List<Uri> uris = MXFileUtil.getUriListFromIntent(data);
                    if (shareFileCallback != null) {
                        shareFileCallback.uploadFileFromUri(null, uris, false);
                    }
                }
                break;
            // Web clip result from entry action 80; when both extras are present the URL branch
            // wins and the clip path is ignored.
            case 301:
                if (resultCode == Activity.RESULT_OK) {
                    if (data.getExtras().containsKey("web_url")) {
                        String url = data.getExtras().getString("web_url");
                        if (shareFileCallback != null) {
                            shareFileCallback.createUrlFile(url, null);
                        }
                    } else if (data.getExtras().containsKey("web_clip_path")) {
                        String webclipPath = data.getExtras().getString("web_clip_path");
                        if (shareFileCallback != null) {
                            shareFileCallback.uploadFile(null, Arrays.asList(webclipPath));
                        }
                    }
                }
                break;
            // Web note result from entry action 50; only the flow-creation action is accepted, and
            // the content URI is copied into a cache file path before the callback gets it.
            case 300:
                if (resultCode == Activity.RESULT_OK) {
                    String action = data.getAction();
                    if ("com.belrazo.action.CREATE_WEB_NOTE_FOR_FLOW".equals(action)) {
                        Uri fileUri = data.getData();
                        String fileName = data.getExtras().getString("file_name");
                        if (shareFileCallback != null) {
                            shareFileCallback.createWebNote(FileUriParser.uriToCacheFilepath(ApplicationDelegate.getContext(), fileUri), fileName);
                        }
                    }
                }
                break;
            // The page is rebuilt from the BinderPageVO extra with only its item id and object id;
            // targetFile stays null when the extra is missing or of another type.
            case 302:
                BinderPage targetFile = null;
                if (data != null) {
                    Object binderPageObj = Parcels.unwrap(data.getParcelableExtra("BinderPageVO"));
                    if (binderPageObj instanceof BinderPageVO) {
                        targetFile = new BinderPage();
                        targetFile.setId(((BinderPageVO) binderPageObj).getItemId());
                        targetFile.setObjectId(((BinderPageVO) binderPageObj).getObjectId());
                    }
                }

                // The editor lock is released before the result code is checked, so a cancelled
                // edit also unlocks, even when targetFile is null.
                LiveMeetManager.getInst().lockWebEditor(targetFile, false);
                if (resultCode == Activity.RESULT_OK) {
                    String action = data.getAction();
                    if ("com.belrazo.action.UPDATE_WEB_NOTE".equals(action)) {
                        Uri fileUri = data.getData();
                        if (fileUri != null) {
                            LiveMeetManager.getInst().updateWebNote(targetFile, fileUri.getPath());
                        }
                    }
                }
                break;
            // Document scan result from scanDocument; the result code is not checked, and only a
            // non-empty file_name extra leads to an upload, with unique set to true.
            case 140:
                String filepath = data != null ? data.getStringExtra("file_name") : null;
                Log.d(TAG, "Doc Scan file created: " + filepath);
                if (!TextUtils.isEmpty(filepath)) {
                    if (shareFileCallback != null) {
                        File file = new File(filepath);
                        shareFileCallback.uploadFile(null, Collections.singletonList(file.getAbsolutePath()), true);
                    }
                }
                break;
        }

        // Built after the switch and handed every result, including those handled above, so
        // PageSourceHelper decides which photo, video and location results it processes.
        PageSourceHelper.PageSourceCallback callback = new PageSourceHelper.PageSourceCallback() {
            @Override
            public void onPostExecute(Message msg) {
                // Only messages with what 1012 and a data bundle are handled; arg1 selects the
                // handler and obj holds the matching BitmapInfo, list of BitmapInfo or VideoInfo.
                if (msg.what == 1012 && msg.getData() != null) {
                    int functionID = msg.arg1;
                    if (functionID == 2) {
                        List<ImageProcessor.BitmapInfo> pics = (List<ImageProcessor.BitmapInfo>) msg.obj;
                        handlePickedPhotos(pics);
                    } else if (functionID == 4) {
                        ImageProcessor.VideoInfo video = (ImageProcessor.VideoInfo) msg.obj;
                        handlePickedVideo(video);
                    } else if (functionID == 5) {
                        ImageProcessor.VideoInfo video = (ImageProcessor.VideoInfo) msg.obj;
                        handleTakenVideo(video);
                    } else if (functionID == 1) {
                        ImageProcessor.BitmapInfo pic = (ImageProcessor.BitmapInfo) msg.obj;
                        handleTakenPhoto(pic);
                    } else if (functionID == 8) {
                        ImageProcessor.BitmapInfo pic = (ImageProcessor.BitmapInfo) msg.obj;
                        handleGeoLocation(pic);
                    }
                }
            }
        };
        PageSourceHelper.onActivityResult(fragment.getContext(), callback, requestCode, resultCode, data);
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        switch (event.getId()) {
            // Upload paths from another screen; only events tagged REQUEST_FROM "FLOW" are
            // accepted, and the source must be the target folder and the tag a list of paths.
            case 123:
                if (isFlowRequest(event)) {
                    BinderFolder parentFolder = (BinderFolder) event.getSource();
                    List<String> paths = (List<String>) event.getTag();
                    if (shareFileCallback != null) {
                        shareFileCallback.uploadFile(parentFolder, paths);
                    }
                }
                break;
            // Page import started by importBinderPages, which sends the same id: each
            // DecoratedFile source is cast to BinderFile and the list is copied into binderId from
            // the event bundle.
            case 184:
                List<DecoratedFile> files = (List<DecoratedFile>) event.getSource();
                Bundle param = (Bundle) event.getTag();
                String binderId = param.getString("binder_id", null);

                // A missing file list or binder id ends the whole handler with only a log entry.
                if (files == null || binderId == null) {
                    Log.e(TAG, "Error, files or binder is null when import pages from binder.");
                    return;
                }
                List<BinderFile> pages = new ArrayList<>();
                for (DecoratedFile file : files) {
                    BinderFile page = (BinderFile) file.getSource();
                    pages.add(page);
                }
                if (shareFileCallback != null) {
                    shareFileCallback.onCopyBinderFiles(binderId, pages);
                }
                break;
            // The source must be an XeAgent and the tag an Entry; both are passed unchanged.
            case 183:
                XeAgent xeAgent = (XeAgent) event.getSource();
                Entry xeMeet = (Entry) event.getTag();
                if (shareFileCallback != null) {
                    shareFileCallback.createRemoteDesktopFile(xeAgent, xeMeet);
                }
                break;
        }
    }

    /**
     * The picker starts only after the permission callback fires, and its result comes back as
     * request 135 in onActivityResult.
     */
    protected void openLocalContact() {
        final FragmentActivity activity = fragment.getActivity();
        if (activity == null) return;
        permissionHelper.checkAndRequestPermissions(activity, 20130, new PermissionHelper.ResultListener() {
            @Override
            public void onAllPermissionsGranted(int requestCode) {
                Log.d(TAG, "openLocalContact()");
                // show activity here
                Intent pickContactIntent = new Intent(Intent.ACTION_PICK);
                pickContactIntent.setData(ContactsContract.Contacts.CONTENT_URI);
                fragment.startActivityForResult(pickContactIntent, 135);
            }
        });
    }

    public void setBinderId(String binderId) {
        this.binderId = binderId;
    }

    /**
     * Toggles the selector: a visible one is dismissed, an absent one is created and added, and a
     * hidden one is shown again; the listener hears each change.
     */
    public void showFileSelector(final FragmentManager fm, String binderId) {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "showFileSelector: original fragment is destroyed!!");
            return;
        }

        this.fileImportFragment = (FileImportFragment) FragmentUtil.findFragmentById(fm, R.id.layout_chat_buttons);
        if (fileImportFragment != null && fileImportFragment.isVisible()) {
            this.fileImportFragment.dismiss();

            if (this.fileSelectorListener != null) {
                this.fileSelectorListener.onFileSelectorHidden();
            }
        } else {
            if (fileImportFragment == null) {
                // Extras are written into the bundle that newInstance created, so REQUEST_FROM and
                // current_binder_id are in place before FragmentUtil adds the fragment.
                this.fileImportFragment = FileImportFragment.newInstance(this.fileEntryListener, binderId, false);
                Bundle extras = fileImportFragment.getArguments();
                extras.putString("REQUEST_FROM", requestFrom);
                if (!TextUtils.isEmpty(binderId)) {
                    extras.putString("current_binder_id", binderId);
                }
                FragmentUtil.addFragmentById(fm, this.fileImportFragment, extras, R.id.layout_chat_buttons);
            } else {
                this.fileImportFragment.show(fm, null);
            }

	        if (this.fileSelectorListener != null) {
                this.fileSelectorListener.onFileSelectorShown();
            }
        }
    }

    private void initFileEntryListener() {
        // The first four interface methods of the selector are handled here; showAddButton is left
        // empty.
        fileEntryListener = new FileImportFragment.OnFileImportEntryListener() {
            @Override
            public void showAddButton(boolean isShown) {

            }

            @Override
            public void onFileEntryClick(View.OnClickListener onClickListener, int action,
                                         View view, Bundle bundle) {
                switch (action) {
                    // This action only falls through to the hideFileSelector call after the
                    // switch.
                    case 130:
                        break;
                    case 40:
                        openLocalStorage();
                        break;
                    case 9:
                        importBinderPages();
                        break;
                    case 80:
                        WebClipFragment.showForResult(fragment, 301, "com.belrazo.action.CREATE_WEB_CLIP_FOR_FLOW");
                        break;
                    case 100:
                        openLocalContact();
                        break;
                    case 110:
                        openLocation();
                        break;
                    case 50:
                        WEditorFragment.createWebNoteForFlow(fragment.getContext(), fragment, 300, null, null);
                        break;
                    case 60:
                        if (shareFileCallback != null) {
                            shareFileCallback.createWhiteboardFile();
                        }
                        break;
                    case 11:
                        scanDocument();
                        break;
                    case 24:
                        // The host fragment is stored on the clicked view before the selector's
                        // own click handler runs, so that handler can read it from the tag.
                        view.setTag(R.id.tag_key_2, fragment);
                        if (onClickListener != null) {
                            onClickListener.onClick(view);
                        }
                        break;
                    case 500: {
                        // The Repositories screen opens only when handleMoreBtnClick returns
                        // false, which this class always does unless a subclass overrides it.
                        if (!handleMoreBtnClick(fragment.getContext(), null)) {
                            UIDevice.showAdaptiveUI(fragment.getContext(),
                                    Navigator.getActivity(8),
                                    RepositoriesFragment.class.getName(), bundle);
                        }
                        break;
                    } case 300:
                        pickPhotos();
                        break;
                    case 310:
                        pickVideos();
                        break;
                    case 320:
                        takePhoto();
                        break;
                    case 330:
                        takeVideo();
                        break;
                    // Any action not listed above is treated as a cloud storage choice: the action
                    // value goes to the partner provider unchanged, together with the app data
                    // folder as the download target and a flattened layout.
                    default:
                        PartnerServiceFactory serviceFactory = ApplicationDelegate.getInstance().getPartnerServiceFactory();
                        if (serviceFactory != null) {
                            CloudStorageServiceProvider CloudStorageServiceProvider = serviceFactory.getCloudStorageProvider();
                            if (CloudStorageServiceProvider != null) {
                                Bundle args = new Bundle();
                                String path = ApplicationDelegate.getInstance().getAppDataFolder();
                                String downloadFolder = path;
                                args.putString("downloads", downloadFolder);
                                args.putString("REQUEST_FROM", requestFrom);
                                args.putBoolean("flattened", true);
                                CloudStorageServiceProvider.startFileChooser(fragment.getContext(), action, args);
                            }
                        }
                        break;
                }

                // Runs after every action, including the ones that only start a permission
                // request, so the selector closes as soon as an entry is tapped.
                hideFileSelector();
            }
        };
    }

    /**
     * A fragment with no activity counts as destroyed, as does a null fragment.
     */
    private boolean isFragmentDestroyed() {
        return this.fragment == null || this.fragment.getActivity() == null;
    }

    private void openLocalStorage() {
        final FragmentActivity activity = fragment.getActivity();
        if (activity == null) return;
        // The grant can come later, so the callback checks the fragment again before starting the
        // file browser with request 132.
        permissionHelper.checkAndRequestPermissions(activity, 20150, new PermissionHelper.ResultListener() {
            @Override
            public void onAllPermissionsGranted(int requestCode) {
                if (isFragmentDestroyed()) {
                    Log.w(TAG, "openLocalStorage: original fragment is destroyed!!");
                    return;
                }

                RouterUtil.startFileBrowser(fragment, 132, true);
            }
        });
    }

    private void openLocation() {
        // A customizer callback replaces the built-in location screen, but only once setBinderId
        // has given a non-empty binder id.
        if (MXUICustomizer.getOnLocationClickedCallback() != null && !TextUtils.isEmpty(binderId)) {
            MXUICustomizer.getOnLocationClickedCallback().onLocationClicked(binderId, null);
            return;
        }

        final FragmentActivity activity = fragment.getActivity();
        if (activity == null) return;
        permissionHelper.checkAndRequestPermissions(activity, 20180, new PermissionHelper.ResultListener() {
            @Override
            public void onAllPermissionsGranted(int requestCode) {
                if (isFragmentDestroyed()) {
                    Log.w(TAG, "openLocation: original fragment is destroyed!!");
                    return;
                }
                Log.d(TAG, "openLocation()");
                // show activity here
                UIDevice.showAdaptiveUIForResult(fragment.getContext(), fragment,
                        10,
                        Navigator.getActivity(8),
                        LocationFragment.class.getName(), null, null);
            }
        });
    }

    /**
     * Gallery photos use request code 12, which is also left to PageSourceHelper; unlike the video
     * path, this callback does not check the fragment again.
     */
    private void pickPhotos() {
        final FragmentActivity activity = fragment.getActivity();
        if (activity == null) return;
        permissionHelper.checkAndRequestPermissions(activity, 20151, new PermissionHelper.ResultListener() {
            @Override
            public void onAllPermissionsGranted(int requestCode) {
                GalleryUtil.pickPhotos(fragment, 12, true);
            }
        });
    }

    private void pickVideos() {
        final FragmentActivity activity = fragment.getActivity();
        if (activity == null) return;
        permissionHelper.checkAndRequestPermissions(activity, 20152, new PermissionHelper.ResultListener() {
            @Override
            public void onAllPermissionsGranted(int requestCode) {
                if (isFragmentDestroyed()) {
                    Log.w(TAG, "pickVideos: original fragment is destroyed!!");
                    return;
                }
                Log.d(TAG, "pickVideos()");
                // Gallery videos use request code 5, which is left to PageSourceHelper.
                GalleryUtil.pickVideos(fragment, 5, false);
            }
        });
    }

    private void scanDocument() {
        Log.d(TAG, "scanDoc()");
        final Context context = fragment.getActivity();
        if (context == null) return;
        permissionHelper.checkAndRequestPermissions(context, 20290, new PermissionHelper.ResultListener() {
            @Override
            public void onAllPermissionsGranted(int requestCode) {
                // The activity from before the permission request serves as the intent context;
                // the result comes back as request 140.
                Intent scanIt = new Intent(context, DocScanActivity.class);
                fragment.startActivityForResult(scanIt, 140);
            }
        });
    }

    private void takePhoto() {
        final FragmentActivity activity = fragment.getActivity();
        if (activity == null) return;
        permissionHelper.checkAndRequestPermissions(activity, 20170, new PermissionHelper.ResultListener() {
            @Override
            public void onAllPermissionsGranted(int requestCode) {
                if (isFragmentDestroyed()) {
                    Log.w(TAG, "takePhoto: original fragment is destroyed!!");
                    return;
                }
                Log.d(TAG, "takePhoto()");
                // Screen rotation stays locked during capture; handleTakenPhoto releases the lock
                // when the result comes back.
                AndroidUtils.lockScreenRotation(true, fragment.getActivity());
                CameraUtil.takePhoto(fragment, 3);
            }
        });
    }

    private void takeVideo() {
        final FragmentActivity activity = fragment.getActivity();
        if (activity == null) return;
        permissionHelper.checkAndRequestPermissions(activity, 20171, new PermissionHelper.ResultListener() {
            @Override
            public void onAllPermissionsGranted(int requestCode) {
                if (isFragmentDestroyed()) {
                    Log.w(TAG, "takeVideo: original fragment is destroyed!!");
                    return;
                }
                Log.d(TAG, "takeVideo()");
                // As with photos, handleTakenVideo releases this rotation lock.
                AndroidUtils.lockScreenRotation(true, fragment.getActivity());
                CameraUtil.takeVideo(fragment, 6);
            }
        });
    }

    private void importBinderPages() {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "importBinderPages: original fragment is destroyed!!");
            return;
        }

        Bundle data = new Bundle();
        data.putBoolean("show_files", true);
        data.putBoolean("show_create_binder", false);
        data.putBoolean("show_current_binder", false);
        // Action id 184 matches the event id that onSubscribeEvent turns into onCopyBinderFiles.
        data.putInt("action_id", 184);
        UIDevice.showAdaptiveUI(fragment.getContext(),
                Navigator.getActivity(8),
                SelectBinderFragment.class.getName(), data,
                "select_binder_fragment");
    }

    private void handlePickedPhotos(List<ImageProcessor.BitmapInfo> pics) {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "onPickPhotos: original fragment is destroyed!!");
            return;
        }
        Log.d(TAG, "onPickPhotos()");
        // A null list stops here; an empty list still reaches createImageFiles.
        if (pics == null) {
            Log.e(TAG, "Invalid parameters pics=" + pics);
            return;
        }
        if (shareFileCallback != null) {
            shareFileCallback.createImageFiles(pics);
        }
    }

    private void handlePickedVideo(ImageProcessor.VideoInfo video) {
        // A null video returns before the destroyed check, with no log entry.
        if (video == null) {
            return;
        }

        if (isFragmentDestroyed()) {
            Log.w(TAG, "onPickVideos: original fragment is destroyed!!");
            return;
        }

        Log.d(TAG, "onPickVideos() - succeed");
        if (shareFileCallback != null) {
            shareFileCallback.createVideoFile(video);
        }
    }

    private void handleTakenVideo(ImageProcessor.VideoInfo video) {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "onTakeVideo: original fragment is destroyed!!");
            return;
        }

        // The lock from takeVideo is released before the null check, so a cancelled recording also
        // restores rotation.
        AndroidUtils.lockScreenRotation(false, fragment.getActivity());
        if (video == null) {
            return;
        }

        if (shareFileCallback != null) {
            shareFileCallback.createVideoFile(video);
        }
    }

    private void handleGeoLocation(ImageProcessor.BitmapInfo pic) {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "onGeoLocation: original fragment is destroyed!!");
            return;
        }

        Log.d(TAG, "onGeoLocation()");
        if (pic == null) {
            Log.e(TAG, "Invalid parameters info=" + pic);
            return;
        }

        // The default name is built from the location image and the activity before the callback
        // is checked, so it is computed even when the callback is null.
        String defFileName = BinderPageUtil.getGeoLocationFileDefaultName(pic, fragment.getActivity());
        if (shareFileCallback != null) {
            shareFileCallback.createGeoLocation(pic, defFileName);
        }
    }

    private void handleTakenPhoto(ImageProcessor.BitmapInfo pic) {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "onTakePhoto: original fragment is destroyed!!");
            return;
        }

        // The lock from takePhoto is released before the null check, so a cancelled capture also
        // restores rotation.
        AndroidUtils.lockScreenRotation(false, fragment.getActivity());
        if (pic == null) {
            return;
        }

        if (shareFileCallback != null) {
            // A single taken photo is wrapped in a one-item list so it uses the same callback as
            // gallery picks.
            shareFileCallback.createImageFiles(Arrays.asList(pic));
        }
    }

    private boolean isFlowRequest(ActionEvent event) {
        // A missing argument bundle or any REQUEST_FROM value other than "FLOW" rejects the event.
        if (event.getArguments() != null) {
            String fromCode = event.getArguments().getString("REQUEST_FROM");
            if ("FLOW".equals(fromCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles the more button click.
     * @param context The context.
     * @param parent The parent binder folder. It is null when none is given.
     * @return true if the click is handled here, false to let the Repositories UI open.
     */
    public boolean handleMoreBtnClick(Context context, BinderFolder parent) {
        // Public and non-final, so a subclass can return true to take over action 500 and keep the
        // Repositories screen closed.
        return false;
    }

    /**
     * Told when this helper shows or hides the selector; dismissals that happen outside the helper
     * are not reported.
     */
    public interface OnFileSelectorListener {

        void onFileSelectorShown();

        void onFileSelectorHidden();
    }

    /**
     * Receives every item this helper collects; all calls come from the result, event or click
     * paths above, and cleanup stops further calls.
     */
    public interface OnShareFileCallback {

        void createImageFiles(List<ImageProcessor.BitmapInfo> pics);

        void createGeoLocation(ImageProcessor.BitmapInfo info, String name);

        void createVideoFile(ImageProcessor.VideoInfo videoInfo);

        void createWebNote(String filepath, String name);

        void createUrlFile(String url, String name);

        void createWhiteboardFile();

        /**
         * Used for contact vCards, web clip files and folder uploads from events; the parent is
         * null unless an event gives a folder.
         */
        void uploadFile(BinderFolder parent, List<String> filepaths);

        /**
         * Called only for file browser URIs, always with a null parent and unique set to false.
         */
        void uploadFileFromUri(BinderFolder parent, List<Uri> uris, boolean unique);

        /**
         * Called only for document scans, with unique set to true and the absolute path of the
         * scanned file.
         */
        void uploadFile(BinderFolder parent, List<String> filepaths, boolean unique);

        void onCopyBinderFiles(String binderId, List<BinderFile> fileList);

        void createRemoteDesktopFile(XeAgent xeAgent, Entry xeMeet);
    }
}
