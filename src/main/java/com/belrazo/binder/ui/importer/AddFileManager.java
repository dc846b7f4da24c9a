/*
 * Decides which add-file entries may be offered and which icon and label each shows, keyed by the
 * integer entry ids declared at the top. Each nested filter answers yes or no for one id from a
 * single input: user type and link state, the target binder and its chat config, the caller's
 * source string, the SDK level, feature flags, the core ACL, or the organization's tag JSON.
 * Nothing in this class combines their answers. UserConfig stores the user's own on/off choices in
 * SharedPreferences, and UIConfig maps ids to resources. UIConfig's cloud storage provider is
 * shared state: FlagEntryFilter reads it in its static initializer, so UIConfig is initialized
 * before that read.
 */
package com.belrazo.binder.ui.importer;

import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.GroupObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PartnerServiceFactory;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.provider.CloudStorageServiceProvider;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.vo.FileImportEntry;
import com.belrazo.core.ACLManager;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class AddFileManager {
    /**
     * Ids are not contiguous and are used only as keys in the sparse tables below, so a new id
     * needs a row in each table that should know about it.
     */
    public static final int ENTRY_ID_ACKNOWLEDGEMENT = 32;
    public static final int ENTRY_ID_APPROVAL = 31;
    public static final int ENTRY_ID_BINDER_PAGE = 9;
    public static final int ENTRY_ID_BOX = 160;
    public static final int ENTRY_ID_CAMERA = 30;
    public static final int ENTRY_ID_CHOOSE_PHOTO = 300;
    public static final int ENTRY_ID_CHOOSE_VIDEO = 310;
    public static final int ENTRY_ID_CLIP = 70;
    public static final int ENTRY_ID_CONTACT = 100;
    public static final int ENTRY_ID_CONTENT_LIBRARY = 8;
    public static final int ENTRY_ID_CUSTOMIZATION = 22;
    public static final int ENTRY_ID_DESKTOP = 130;
    public static final int ENTRY_ID_DROPBOX = 170;
    /**
     * The two negative ids are placeholders: SourceEntryFilter disables both, and UserConfig gives
     * them save ids -2 and -1.
     */
    public static final int ENTRY_ID_EMPTY = -20;
    public static final int ENTRY_ID_FILE_REQUEST = 33;
    public static final int ENTRY_ID_FOLDER = 10;
    public static final int ENTRY_ID_GALLERY = 20;
    public static final int ENTRY_ID_GDRIVE = 140;
    public static final int ENTRY_ID_GEO_LOCATION = 110;
    /**
     * fromSaveId returns this id for any save id it does not recognize.
     */
    public static final int ENTRY_ID_INVALID = -10;
    public static final int ENTRY_ID_LOCAL_SD = 40;
    public static final int ENTRY_ID_MORE = 500;
    public static final int ENTRY_ID_NOTE = 50;
    public static final int ENTRY_ID_ONEDRIVE = 150;
    public static final int ENTRY_ID_QUICKLINK = 24;
    public static final int ENTRY_ID_SCAN = 11;
    public static final int ENTRY_ID_TAKE_PHOTO = 320;
    public static final int ENTRY_ID_TAKE_VIDEO = 330;
    public static final int ENTRY_ID_TODO = 34;
    public static final int ENTRY_ID_WEB = 80;
    public static final int ENTRY_ID_WEBSITE = 370;
    public static final int ENTRY_ID_WHITEBOARD = 60;

    /**
     * Groups the three NEW_ source strings; SourceEntryFilter and AclEntryFilter both treat them
     * as one case.
     */
    private static boolean isNewRequestSource(String source) {
        return TextUtils.equals(source, "NEW_APPROVAL") ||
                TextUtils.equals(source, "NEW_ACKNOWLEDGEMENT") ||
                TextUtils.equals(source, "NEW_FILE_REQUEST");
    }

    private AddFileManager() {
    }

    /**
     * These five ids get their flag from the provider's ext entries in FlagEntryFilter, and may
     * get their icon and label from the provider in UIConfig.
     */
    public static boolean isCloudStorageEntry(int entryId) {
        return entryId == ENTRY_ID_QUICKLINK ||
                entryId == ENTRY_ID_GDRIVE ||
                entryId == ENTRY_ID_ONEDRIVE ||
                entryId == ENTRY_ID_BOX ||
                entryId == ENTRY_ID_DROPBOX;
    }

    static final class LinkedOrInternalCheck {
        /**
         * ENTRY_ID_CONTENT_LIBRARY is shown only to internal users. ENTRY_ID_BINDER_PAGE is
         * shown only while MEPClient reports linked. Every other id passes.
         */
        static boolean isEntryAllowed(int entryId) {
            if (entryId != ENTRY_ID_CONTENT_LIBRARY) {
                if (entryId != ENTRY_ID_BINDER_PAGE) {
                    return true;
                }
                return MEPClient.isLinked();
            } else if (MyProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser()) {
                return true;
            } else {
                return false;
            }
        }
    }

    static final class BinderEntryFilter {
        /**
         * A null binder lets every id through. Otherwise the binder's chat controller is looked up
         * by object id in ActionListenerManager; with no controller the ChatConfig checks are
         * skipped and only the public-binder and conversation-type rules apply.
         */
        static boolean isAllowedForBinder(BinderObject binderObject, int entryId) {
            if (binderObject == null) {
                return true;
            }
            ChatControllerImpl chatControllerImpl = (ChatControllerImpl)
                    ActionListenerManager.getInstance().getObject(binderObject.getObjectId(), "ChatController");
            ChatConfig chatConfig;
            if (chatControllerImpl == null) {
                chatConfig = null;
            } else {
                chatConfig = chatControllerImpl.getChatConfig();
            }
            // Location entries go through the location check and then the same checks as to-do entries
            if (entryId == ENTRY_ID_TODO || entryId == ENTRY_ID_GEO_LOCATION) {
                // For example, GEO_LOCATION with a chat config whose isLocationEnabled is false
                // returns false here, before the to-do check runs.
                if (entryId == ENTRY_ID_GEO_LOCATION && chatConfig != null && !chatConfig.isLocationEnabled()) {
                    return false;
                }
                if (chatConfig != null && !chatConfig.isTodoEnabled()) {
                    return false;
                }
                // A binder whose UserBinder reports an org public binder refuses both to-do and
                // location.
                UserBinder userBinder = binderObject.getUserBinder();
                if (userBinder != null && userBinder.isOrgPublicBinder()) {
                    return false;
                }
            }
            // Social conversations keep only six ids; any other id returns false here even if it
            // passed the checks above.
            if (BinderUtil.isSocialConversation(binderObject)) {
                if (entryId != ENTRY_ID_CONTENT_LIBRARY &&
                        entryId != ENTRY_ID_GALLERY &&
                        entryId != ENTRY_ID_CAMERA &&
                        entryId != ENTRY_ID_LOCAL_SD &&
                        entryId != ENTRY_ID_CLIP &&
                        entryId != ENTRY_ID_MORE) {
                    return false;
                }
            } else if (binderObject.isACD() &&
                    entryId != ENTRY_ID_SCAN &&
                    entryId != ENTRY_ID_GALLERY &&
                    entryId != ENTRY_ID_CAMERA &&
                    entryId != ENTRY_ID_LOCAL_SD &&
                    entryId != ENTRY_ID_MORE) {
                return false;
            }
            return true;
        }
    }

    static final class SourceEntryFilter {
        /**
         * Entry id to enabled-for-this-source; isEnabled treats ids that were never put here as
         * enabled.
         */
        private final SparseBooleanArray enabledEntries = new SparseBooleanArray(16);

        /**
         * A source string matches at most one flag below, since each test is an exact comparison.
         * A null or unknown source leaves every flag false, which gives, for example, contact,
         * whiteboard, note, location, more, web, camera, local files and gallery enabled, and
         * folder, clip, to-do, scan, binder page, content library, approval, acknowledgement, file
         * request and website disabled.
         */
        SourceEntryFilter(String source) {
            boolean isChat = TextUtils.equals(source, "CHAT");
            boolean isFiles = TextUtils.equals(source, "FILES");
            boolean isFlow = TextUtils.equals(source, "FLOW");
            boolean isMeet = TextUtils.equals(source, "MEET");
            boolean isSr = TextUtils.equals(source, "SR");
            boolean isNewRequest = isNewRequestSource(source);
            boolean isLeaveMessage = TextUtils.equals(source, "LEAVE_MESSAGE");
            boolean isMeetChat = TextUtils.equals(source, "MEET_CHAT");
            boolean isFileRequestAddFile = TextUtils.equals(source, "FILE_REQUEST_ADD_FILE");
            boolean isActions = TextUtils.equals(source, "ACTIONS");
            // The placeholders are disabled whatever the source.
            this.enabledEntries.put(ENTRY_ID_EMPTY, false);
            this.enabledEntries.put(ENTRY_ID_INVALID, false);
            boolean websiteEnabled = true;
            this.enabledEntries.put(ENTRY_ID_FOLDER, isFiles);
            this.enabledEntries.put(ENTRY_ID_CLIP, isChat || isFiles);
            // For example, source "SR" disables contact, while "CHAT" and "FILES" keep it.
            this.enabledEntries.put(ENTRY_ID_CONTACT, !isMeet && !isSr && !isMeetChat && !isLeaveMessage && !isNewRequest && !isFileRequestAddFile && !isActions);
            this.enabledEntries.put(ENTRY_ID_WHITEBOARD, !isFlow && !isSr && !isMeetChat && !isLeaveMessage && !isNewRequest && !isFileRequestAddFile && !isActions);
            this.enabledEntries.put(ENTRY_ID_NOTE, !isFlow && !isSr && !isMeetChat && !isLeaveMessage && !isNewRequest && !isFileRequestAddFile && !isActions);
            this.enabledEntries.put(ENTRY_ID_TODO, isChat || isActions);
            this.enabledEntries.put(ENTRY_ID_SCAN, isChat || isFiles || isFlow || isLeaveMessage || isNewRequest || isFileRequestAddFile);
            this.enabledEntries.put(ENTRY_ID_BINDER_PAGE, isFlow || isMeet || isNewRequest || isFileRequestAddFile);
            this.enabledEntries.put(ENTRY_ID_GEO_LOCATION, !isSr && !isMeetChat && !isLeaveMessage && !isNewRequest && !isFileRequestAddFile && !isActions);
            this.enabledEntries.put(ENTRY_ID_MORE, !isSr && !isActions);
            this.enabledEntries.put(ENTRY_ID_WEB, !isSr && !isMeetChat && !isLeaveMessage && !isNewRequest && !isFileRequestAddFile && !isActions);
            this.enabledEntries.put(ENTRY_ID_CAMERA, !isMeetChat && !isActions);
            this.enabledEntries.put(ENTRY_ID_CONTENT_LIBRARY, isChat || isFiles || isMeet || isNewRequest || isFileRequestAddFile || isActions);
            this.enabledEntries.put(ENTRY_ID_APPROVAL, isChat || isActions);
            this.enabledEntries.put(ENTRY_ID_ACKNOWLEDGEMENT, isChat || isActions);
            this.enabledEntries.put(ENTRY_ID_FILE_REQUEST, isChat || isActions);
            SparseBooleanArray sparseBooleanArray = this.enabledEntries;
            // Website ends up true only when the source is one of the three new-request strings.
            if (isActions || !isNewRequest) {
                websiteEnabled = false;
            }
            sparseBooleanArray.put(ENTRY_ID_WEBSITE, websiteEnabled);
            this.enabledEntries.put(ENTRY_ID_LOCAL_SD, !isActions);
            this.enabledEntries.put(ENTRY_ID_GALLERY, !isActions);
        }

        /**
         * Ids absent from the table are enabled; cloud drive, quick link and desktop ids are never
         * added, so they always pass this filter.
         */
        boolean isEnabled(int entryId) {
            int indexOfKey = this.enabledEntries.indexOfKey(entryId);
            if (indexOfKey < 0 || this.enabledEntries.valueAt(indexOfKey)) {
                return true;
            }
            return false;
        }
    }

    static final class ScanClipSdkCheck {
        /**
         * Scan and clip require API level 21 (Lollipop) or later; every other id passes on any
         * SDK.
         */
        static boolean isSupported(int entryId) {
            if (entryId != ENTRY_ID_SCAN && entryId != ENTRY_ID_CLIP) {
                return true;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return true;
            }
            return false;
        }
    }

    /**
     * Cloud storage ids pass only when the provider lists them; other ids are gated by a boolean
     * resource read through Flaggr, and ids without such a resource pass.
     */
    static final class FlagEntryFilter {
        private static final SparseIntArray flagResIds = new SparseIntArray(8);
        /**
         * Stays empty unless the provider returns a non-null list, so with no provider or no list
         * every cloud storage id is disabled.
         */
        private static SparseBooleanArray extEntryIds = new SparseBooleanArray(0);

        static boolean isFlagEnabled(int entryId) {
            if (isCloudStorageEntry(entryId)) {
                int indexOfKey = extEntryIds.indexOfKey(entryId);
                // Here an absent id means disabled, the opposite of the rule for flagResIds just
                // below.
                return indexOfKey >= 0 && extEntryIds.valueAt(indexOfKey);
            }
            int indexOfKey2 = flagResIds.indexOfKey(entryId);
            if (indexOfKey2 < 0 || Flaggr.getInstance().isEnabled(flagResIds.valueAt(indexOfKey2))) {
                return true;
            }
            return false;
        }

        static {
            flagResIds.put(ENTRY_ID_TODO, R.bool.enable_todo);
            flagResIds.put(ENTRY_ID_GEO_LOCATION, R.bool.file_import_entry_location);
            flagResIds.put(ENTRY_ID_MORE, R.bool.enable_more);
            flagResIds.put(ENTRY_ID_SCAN, R.bool.file_import_entry_scan);
            flagResIds.put(ENTRY_ID_WEB, R.bool.file_import_entry_web);
            // Reading UIConfig.cloudStorageProvider makes the JVM run UIConfig's static
            // initializer first if it has not already run, so the provider comes from the partner
            // service factory.
            if (UIConfig.cloudStorageProvider != null) {
                List<FileImportEntry> extEntries = UIConfig.cloudStorageProvider.getExtEntries();
                if (extEntries != null) {
                    extEntryIds = new SparseBooleanArray(extEntries.size());
                    for (FileImportEntry fileImportEntry : extEntries) {
                        // Only the ids are kept; every listed entry maps to true.
                        extEntryIds.put(fileImportEntry.getId(), true);
                    }
                }
            }
        }
    }

    /**
     * Checks permission per entry against the core ACL manager and MXUIFeatureConfig, with the
     * source string fixed at construction.
     */
    static final class AclEntryFilter {
        private final boolean isFlow;
        private final boolean isAclIgnored;

        AclEntryFilter(String source) {
            this.isFlow = TextUtils.equals(source, "FLOW");
            // New-request and FILE_REQUEST_ADD_FILE sources skip the canAddFile and option checks
            // for scan, gallery, local files and camera only; all other ids are still checked.
            this.isAclIgnored = AddFileManager.isNewRequestSource(source) ||
                    TextUtils.equals(source, "FILE_REQUEST_ADD_FILE");
            Log.d("ACLConfig", "ACLConfig: isACLIgnored={}", Boolean.valueOf(this.isAclIgnored));
        }

        boolean isPermitted(int entryId) {
            // The manager is fetched on every call and may be null; for most ids a null manager
            // permits the entry.
            ACLManager aCLManager = MEPCoreManager.getInstance().getACLManager();
            if (entryId == AddFileManager.ENTRY_ID_CONTENT_LIBRARY) {
                return aCLManager == null || aCLManager.isContentLibraryEnable();
            }
            if (entryId == AddFileManager.ENTRY_ID_BINDER_PAGE) {
                // Binder page is refused only for the FLOW source when a manager exists and
                // forbids internal sharing; for example, source MEET with canShareInternally false
                // still returns true.
                return this.isFlow && aCLManager != null && !aCLManager.canShareInternally() ? false : true;
            }
            if (entryId == AddFileManager.ENTRY_ID_SCAN) {
                // With isAclIgnored false, scan needs both canAddFile and the scan option; if
                // either is false, the entry is refused.
                return this.isAclIgnored || (MXUIFeatureConfig.canAddFile() && MXUIFeatureConfig.getFileEntryOptions().isScanEnabled());
            }
            if (entryId == AddFileManager.ENTRY_ID_GALLERY) {
                return this.isAclIgnored || (MXUIFeatureConfig.canAddFile() && MXUIFeatureConfig.getFileEntryOptions().isGalleryEnabled());
            }
            if (entryId == AddFileManager.ENTRY_ID_LOCAL_SD) {
                return this.isAclIgnored || (MXUIFeatureConfig.canAddFile() && MXUIFeatureConfig.getFileEntryOptions().isLocalEnabled());
            }
            if (entryId == AddFileManager.ENTRY_ID_WHITEBOARD) {
                // Whiteboard, and below location and contact, need both the ACL permission (or no
                // manager) and their option in MXUIFeatureConfig.
                return (aCLManager == null || aCLManager.canCreateWhiteboard()) && MXUIFeatureConfig.getFileEntryOptions().isWhiteboardEnabled();
            }
            if (entryId == AddFileManager.ENTRY_ID_NOTE) {
                return aCLManager == null || aCLManager.canCreateNote();
            }
            if (entryId == AddFileManager.ENTRY_ID_TODO) {
                // Unlike the other ACL checks, to-do is refused when there is no ACL manager.
                return aCLManager != null && aCLManager.showToDo();
            }
            if (entryId == AddFileManager.ENTRY_ID_GEO_LOCATION) {
                return (aCLManager == null || aCLManager.canCreateLocation()) && MXUIFeatureConfig.getFileEntryOptions().isLocationEnabled();
            }
            if (entryId == AddFileManager.ENTRY_ID_CONTACT) {
                return (aCLManager == null || aCLManager.isVcfEnabled()) && MXUIFeatureConfig.getFileEntryOptions().isContactsEnabled();
            }
            if (entryId == AddFileManager.ENTRY_ID_CLIP) {
                return aCLManager == null || aCLManager.canCreateClip();
            }
            if (entryId == AddFileManager.ENTRY_ID_WEB) {
                // Web depends only on the option, not on the ACL manager.
                return MXUIFeatureConfig.getFileEntryOptions().isWebEnabled();
            }
            if (entryId == AddFileManager.ENTRY_ID_CAMERA) {
                return this.isAclIgnored || (MXUIFeatureConfig.canAddFile() && MXUIFeatureConfig.getFileEntryOptions().isCameraEnabled());
            }
            if (entryId == AddFileManager.ENTRY_ID_DESKTOP) {
                // Desktop depends only on canAddFile, and isAclIgnored does not bypass it.
                return MXUIFeatureConfig.canAddFile();
            }
            if (entryId == AddFileManager.ENTRY_ID_APPROVAL) {
                return aCLManager == null || aCLManager.canCreateApproval();
            } else if (entryId == AddFileManager.ENTRY_ID_ACKNOWLEDGEMENT) {
                return aCLManager == null || aCLManager.canCreateAcknowledgement();
            } else {
                if (entryId == AddFileManager.ENTRY_ID_FILE_REQUEST) {
                    return aCLManager == null || aCLManager.canCreateFileRequest();
                }
                // Ids with no rule here, such as folder, more, website and the cloud drives, are
                // permitted.
                return true;
            }
        }
    }

    /**
     * Turns an organization's tag JSON into a bit mask of allowed add-file features and tests
     * entry ids against it.
     */
    public static final class OrgConfig {
        /**
         * Entry id to feature bit; isEnabled treats ids missing here as enabled.
         */
        private static final SparseIntArray featureBits = new SparseIntArray(16);
        /**
         * Feature bit to JSON key. NOTE (bit 8) is controlled by plusWebDoc and WEB (bit 8192) by
         * plusWebClip; bits 16, 1024 and 4096 have keys, but no entry id maps to them.
         */
        private static final SparseArray<String> featureKeys = new SparseArray<>(20);
        /**
         * Starts at 1048575, which is 2^20 - 1, so all twenty low bits are set and every feature
         * is on.
         */
        private int featureMask;

        static {
            featureBits.put(ENTRY_ID_GALLERY, 2);
            featureBits.put(ENTRY_ID_CAMERA, 4);
            featureBits.put(ENTRY_ID_WHITEBOARD, 1);
            featureBits.put(ENTRY_ID_NOTE, 8);
            featureBits.put(ENTRY_ID_GEO_LOCATION, 16384);
            featureBits.put(ENTRY_ID_WEB, 8192);
            featureBits.put(ENTRY_ID_BINDER_PAGE, 32);
            featureBits.put(ENTRY_ID_GDRIVE, 2048);
            featureBits.put(ENTRY_ID_DROPBOX, 512);
            featureBits.put(ENTRY_ID_BOX, 256);
            featureBits.put(ENTRY_ID_ONEDRIVE, 32768);
            featureBits.put(ENTRY_ID_MORE, 128);
            featureBits.put(ENTRY_ID_CONTACT, 131072);
            featureBits.put(ENTRY_ID_CLIP, 65536);
            featureBits.put(ENTRY_ID_LOCAL_SD, 262144);
            featureBits.put(ENTRY_ID_SCAN, 524288);
            featureKeys.put(1, "plusNewPage");
            featureKeys.put(2, "plusGallery");
            featureKeys.put(4, "plusCamera");
            featureKeys.put(8, "plusWebDoc");
            featureKeys.put(8192, "plusWebClip");
            featureKeys.put(16, "plusDesktopRemote");
            featureKeys.put(32, "plusBinderPage");
            featureKeys.put(256, "plusBox");
            featureKeys.put(512, "plusDropbox");
            featureKeys.put(1024, "plusEvernote");
            featureKeys.put(2048, "plusGoogleDrive");
            featureKeys.put(4096, "plusWebDAV");
            featureKeys.put(16384, "plusLocation");
            featureKeys.put(32768, "plusOneDrive");
            featureKeys.put(131072, "plusLocalContact");
            featureKeys.put(65536, "plusClip");
            featureKeys.put(262144, "plusLocalSD");
            featureKeys.put(524288, "plusScanDocument");
        }

        /**
         * A null group, empty tags, or tags that are not valid JSON leave the mask fully on. The
         * tags hold a JSON object whose JSON_Android_Add_File_Options value is itself a JSON
         * string; if that value is missing, optString returns an empty string, which also keeps
         * the full mask.
         */
        OrgConfig(GroupObject groupObject) {
            this.featureMask = 1048575;
            if (groupObject != null) {
                String tags = groupObject.getTags();
                if (!TextUtils.isEmpty(tags)) {
                    try {
                        this.featureMask = getAddFileFeatureMask(new JSONObject(tags).
                                optString("JSON_Android_Add_File_Options"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Clears a bit for each known key whose value is non-empty and reads as the int 0. For
         * example, {"plusCamera":0,"plusGallery":1} gives 1048575 & ~4 = 1048571. Keys are visited
         * in ascending bit order, and a value that cannot be read as an int throws. Keys after it
         * are not applied, but bits already cleared stay cleared.
         */
        public static int getAddFileFeatureMask(String optionsJson) {
            int mask = 1048575;
            if (!TextUtils.isEmpty(optionsJson)) {
                try {
                    JSONObject jSONObject = new JSONObject(optionsJson);
                    int size = featureKeys.size();
                    for (int i = 0; i < size; i++) {
                        String key = featureKeys.valueAt(i);
                        if (jSONObject.has(key) &&
                                !TextUtils.isEmpty(jSONObject.getString(key)) &&
                                jSONObject.getInt(key) == 0) {
                            mask &= ~featureKeys.keyAt(i);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return mask;
        }

        /**
         * For example, CAMERA maps to bit 4; with mask 1048571 the AND is 0, so camera is
         * disabled.
         */
        boolean isEnabled(int entryId) {
            SparseIntArray sparseIntArray = featureBits;
            int indexOfKey = sparseIntArray.indexOfKey(entryId);
            return indexOfKey < 0 || (sparseIntArray.valueAt(indexOfKey) & featureMask) != 0;
        }
    }

    /**
     * Persists the user's per-entry on/off choices in SharedPreferences, keyed by stable save ids
     * rather than by entry ids.
     */
    public static final class UserConfig {
        public static final String KEY_V2 = "ids-v2";
        public static final String PREF_NAME = "apps";
        /**
         * Entry id to save id. Stored strings contain save ids, so changing a value here would
         * make existing stored choices read back as a different entry.
         */
        public static final SparseIntArray SAVE_ID_MAP = new SparseIntArray(24);

        /**
         * An unknown entry id is written as -1, which is ENTRY_ID_INVALID's save id, so it reads
         * back as INVALID.
         */
        private static int toSaveId(int entryId) {
            int indexOfKey = SAVE_ID_MAP.indexOfKey(entryId);
            if (indexOfKey >= 0) {
                return SAVE_ID_MAP.valueAt(indexOfKey);
            }
            return -1;
        }

        /**
         * Linear search over the values. Every unknown save id collapses onto the ENTRY_ID_INVALID
         * key, and the last one parsed wins.
         */
        private static int fromSaveId(int value) {
            int indexOfValue = SAVE_ID_MAP.indexOfValue(value);
            if (indexOfValue >= 0) {
                return SAVE_ID_MAP.keyAt(indexOfValue);
            }
            return AddFileManager.ENTRY_ID_INVALID;
        }

        /**
         * An id the user never set counts as enabled, so an empty array enables everything.
         */
        public static boolean isUserEnabled(int entryId, SparseBooleanArray sparseBooleanArray) {
            int indexOfKey = sparseBooleanArray.indexOfKey(entryId);
            return indexOfKey < 0 || sparseBooleanArray.valueAt(indexOfKey);
        }

        /**
         * Prefers the v2 key. Otherwise it migrates the legacy "ids" key once by writing v2 and
         * removing "ids", then returns the parsed set. With neither key it returns an empty array.
         */
        public static SparseBooleanArray read(SharedPreferences sharedPreferences) {
            if (sharedPreferences.contains(KEY_V2)) {
                // An empty stored string splits to one empty piece, which has no '=', so the
                // result is an empty array.
                return deserialize(sharedPreferences.getString(KEY_V2, ""));
            }
            if (!sharedPreferences.contains("ids")) {
                return new SparseBooleanArray(0);
            }
            SparseBooleanArray parseLegacyIds = parseLegacyIds(sharedPreferences.getString("ids", ""));
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a read right after this already sees the v2 key.
            sharedPreferences.edit().putString(KEY_V2, serialize(parseLegacyIds)).remove("ids").apply();
            return parseLegacyIds;
        }

        public static void write(SharedPreferences sharedPreferences, SparseBooleanArray sparseBooleanArray) {
            sharedPreferences.edit().putString(KEY_V2, serialize(sparseBooleanArray)).apply();
        }

        // Format: "saveId=0|1" pairs separated by ';'
        private static String serialize(SparseBooleanArray sparseBooleanArray) {
            // Keys come out in ascending entry id order; for example, {CAMERA:true, NOTE:false}
            // becomes "4=1;0=0".
            int size = sparseBooleanArray.size();
            // Only a capacity estimate; the builder grows if pairs are longer.
            StringBuilder sb = new StringBuilder(size * 4);
            for (int i = 0; i < size; i++) {
                sb.append(toSaveId(sparseBooleanArray.keyAt(i)));
                sb.append("=");
                sb.append(sparseBooleanArray.valueAt(i) ? 1 : 0);
                if (i != size - 1) {
                    sb.append(";");
                }
            }
            return sb.toString();
        }

        /**
         * Pieces without exactly one '=' are skipped. A non-numeric save id or flag makes
         * Integer.parseInt throw NumberFormatException out of read.
         */
        private static SparseBooleanArray deserialize(String serialized) {
            String[] split = serialized.split(";");
            SparseBooleanArray sparseBooleanArray = new SparseBooleanArray(split.length);
            for (String pair : split) {
                String[] keyAndValue = pair.split("=");
                if (keyAndValue.length == 2) {
                    sparseBooleanArray.put(fromSaveId(Integer.parseInt(keyAndValue[0])), Integer.parseInt(keyAndValue[1]) != 0);
                }
            }
            return sparseBooleanArray;
        }

        // Legacy format: ';'-separated save ids, each one enabled
        private static SparseBooleanArray parseLegacyIds(String legacyIds) {
            // Legacy strings list only enabled save ids; for example, "3;4" gives GALLERY and
            // CAMERA true, and empty pieces from ";;" are skipped.
            String[] split = legacyIds.split(";");
            SparseBooleanArray sparseBooleanArray = new SparseBooleanArray(split.length);
            for (String saveId : split) {
                if (!TextUtils.isEmpty(saveId)) {
                    sparseBooleanArray.put(fromSaveId(Integer.parseInt(saveId)), true);
                }
            }
            return sparseBooleanArray;
        }

        private UserConfig() {
        }

        static {
            SAVE_ID_MAP.put(ENTRY_ID_EMPTY, -2);
            SAVE_ID_MAP.put(ENTRY_ID_INVALID, -1);
            SAVE_ID_MAP.put(ENTRY_ID_CLIP, 14);
            SAVE_ID_MAP.put(ENTRY_ID_GALLERY, 3);
            SAVE_ID_MAP.put(ENTRY_ID_CAMERA, 4);
            SAVE_ID_MAP.put(ENTRY_ID_CONTACT, 16);
            SAVE_ID_MAP.put(ENTRY_ID_LOCAL_SD, 2);
            SAVE_ID_MAP.put(ENTRY_ID_WHITEBOARD, 1);
            SAVE_ID_MAP.put(ENTRY_ID_NOTE, 0);
            SAVE_ID_MAP.put(ENTRY_ID_TODO, 12);
            SAVE_ID_MAP.put(ENTRY_ID_GEO_LOCATION, 7);
            SAVE_ID_MAP.put(ENTRY_ID_WEB, 5);
            SAVE_ID_MAP.put(ENTRY_ID_BINDER_PAGE, 8);
            SAVE_ID_MAP.put(ENTRY_ID_GDRIVE, 11);
            SAVE_ID_MAP.put(ENTRY_ID_DROPBOX, 9);
            SAVE_ID_MAP.put(ENTRY_ID_BOX, 13);
            SAVE_ID_MAP.put(ENTRY_ID_ONEDRIVE, 15);
            SAVE_ID_MAP.put(ENTRY_ID_SCAN, 17);
            SAVE_ID_MAP.put(ENTRY_ID_CONTENT_LIBRARY, 18);
            SAVE_ID_MAP.put(ENTRY_ID_APPROVAL, 19);
            SAVE_ID_MAP.put(ENTRY_ID_ACKNOWLEDGEMENT, 20);
            SAVE_ID_MAP.put(ENTRY_ID_FILE_REQUEST, 21);
            SAVE_ID_MAP.put(ENTRY_ID_WEBSITE, 22);
        }
    }

    /**
     * Supplies the icon and label resource ids for each entry, letting the partner cloud storage
     * provider supply them for cloud storage ids.
     */
    public static final class UIConfig {
        private static final SparseArray<int[]> entryResources = new SparseArray<>(20);
        /**
         * Set once in the static block, and null when there is no partner service factory or it
         * returns no provider; FlagEntryFilter also reads it.
         */
        private static CloudStorageServiceProvider cloudStorageProvider;

        static {
            PartnerServiceFactory partnerServiceFactory =
                    ApplicationDelegate.getInstance().getPartnerServiceFactory();
            if (partnerServiceFactory != null) {
                cloudStorageProvider = partnerServiceFactory.getCloudStorageProvider();
            } else {
                cloudStorageProvider = null;
            }
            // Each value is {drawable, string}; getIconResId reads index 0 and getLabelResId reads
            // index 1. GDRIVE, BOX and QUICKLINK have no row, so they rely on the provider.
            entryResources.put(AddFileManager.ENTRY_ID_FOLDER, new int[]{R.drawable.menu_add_folder, R.string.Label_Folder});
            entryResources.put(AddFileManager.ENTRY_ID_CLIP, new int[]{R.drawable.menu_add_clip, R.string.Clip2});
            entryResources.put(AddFileManager.ENTRY_ID_GALLERY, new int[]{R.drawable.menu_add_gallery, R.string.Gallery});
            entryResources.put(AddFileManager.ENTRY_ID_CAMERA, new int[]{R.drawable.menu_add_photo, R.string.Camera});
            entryResources.put(AddFileManager.ENTRY_ID_SCAN, new int[]{R.drawable.menu_add_scan, R.string.Doc_scan});
            entryResources.put(AddFileManager.ENTRY_ID_CONTENT_LIBRARY, new int[]{R.drawable.menu_add_content_library, R.string.Library});
            entryResources.put(AddFileManager.ENTRY_ID_CONTACT, new int[]{R.drawable.menu_add_contact, R.string.Contacts});
            entryResources.put(AddFileManager.ENTRY_ID_LOCAL_SD, new int[]{R.drawable.menu_add_files, R.string.Files});
            entryResources.put(AddFileManager.ENTRY_ID_WHITEBOARD, new int[]{R.drawable.menu_add_newpage, R.string.Whiteboard});
            entryResources.put(AddFileManager.ENTRY_ID_NOTE, new int[]{R.drawable.menu_add_note, R.string.Note});
            entryResources.put(AddFileManager.ENTRY_ID_TODO, new int[]{R.drawable.menu_add_todo, R.string.To_Do_});
            entryResources.put(AddFileManager.ENTRY_ID_GEO_LOCATION, new int[]{R.drawable.menu_add_location, R.string.Location});
            entryResources.put(AddFileManager.ENTRY_ID_WEB, new int[]{R.drawable.menu_add_browser, R.string.web});
            entryResources.put(AddFileManager.ENTRY_ID_BINDER_PAGE, new int[]{R.drawable.menu_add_binderpage, R.string.Binders});
            entryResources.put(AddFileManager.ENTRY_ID_DROPBOX, new int[]{R.drawable.cloud_dropbox, R.string.Dropbox});
            entryResources.put(AddFileManager.ENTRY_ID_ONEDRIVE, new int[]{R.drawable.cloud_onedrive, R.string.OneDrive});
            entryResources.put(AddFileManager.ENTRY_ID_APPROVAL, new int[]{R.drawable.menu_add_approval, R.string.Approval});
            entryResources.put(AddFileManager.ENTRY_ID_ACKNOWLEDGEMENT, new int[]{R.drawable.menu_add_acknowledgement, R.string.Acknowledgement});
            entryResources.put(AddFileManager.ENTRY_ID_FILE_REQUEST, new int[]{R.drawable.menu_add_file_request, R.string.File_Request});
            entryResources.put(AddFileManager.ENTRY_ID_WEBSITE, new int[]{R.drawable.menu_add_website, R.string.website});
            entryResources.put(AddFileManager.ENTRY_ID_MORE, new int[]{R.drawable.menu_add_more, R.string.More});
        }

        /**
         * The provider is asked only for cloud storage ids. A 0 answer, or no provider, falls back
         * to the table, and an id in neither gives 0. For example, DROPBOX with a provider that
         * returns 0 gets cloud_dropbox, while GDRIVE with no provider returns 0.
         */
        public static int getIconResId(int entryId) {
            CloudStorageServiceProvider cloudStorageServiceProvider;
            int iconRes = (!AddFileManager.isCloudStorageEntry(entryId) || (cloudStorageServiceProvider = cloudStorageProvider) == null) ? 0 : cloudStorageServiceProvider.getIconRes(entryId);
            if (iconRes == 0) {
                SparseArray<int[]> sparseArray = entryResources;
                int indexOfKey = sparseArray.indexOfKey(entryId);
                if (indexOfKey >= 0) {
                    return sparseArray.valueAt(indexOfKey)[0];
                }
            }
            return iconRes;
        }

        /**
         * Same lookup order as getIconResId, using the label at index 1; an id with no provider
         * label and no table row returns 0.
         */
        public static int getLabelResId(int entryId) {
            CloudStorageServiceProvider cloudStorageServiceProvider;
            int labelRes = (!AddFileManager.isCloudStorageEntry(entryId) || (cloudStorageServiceProvider = cloudStorageProvider) == null) ? 0 : cloudStorageServiceProvider.getLabelRes(entryId);
            if (labelRes == 0) {
                SparseArray<int[]> sparseArray = entryResources;
                int indexOfKey = sparseArray.indexOfKey(entryId);
                if (indexOfKey >= 0) {
                    return sparseArray.valueAt(indexOfKey)[1];
                }
            }
            return labelRes;
        }
    }
}
