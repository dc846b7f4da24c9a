/*
 * Builds the import row in two passes. getAvailableEntries runs each candidate id through seven
 * AddFileManager checks, and refresh keeps only the ids the user's saved choices allow, then
 * appends the "more" entry when its own source and flag checks pass. onViewCreate registers for
 * preference changes before the first refresh and onViewDestroy unregisters, so a write by
 * removeFileImportEntry or by the repositories screen reaches the row only while a view is
 * attached. The binder id and source given at construction drive every check.
 */
package com.belrazo.binder.ui.importer;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.vo.FileImportEntry;
import com.belrazo.core.MEPCoreManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Decides the import sources for one request source (CHAT, FILES, MEET, ...). An entry is available
 * when every AddFileManager rule lets it through; the row shows the available entries the user has
 * not turned off (AddFileManager.UserConfig, kept in the "apps" preferences), and the row follows
 * later changes of that choice.
 */
class FileImportPresenterImpl extends MvpPresenterBase<FileImportView, String> implements FileImportPresenter,
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * The entry ids a row can hold, besides quick links and configured extras.
     */
    private static final int[] ENTRY_IDS = {
            AddFileManager.ENTRY_ID_CONTENT_LIBRARY, AddFileManager.ENTRY_ID_BINDER_PAGE,
            AddFileManager.ENTRY_ID_FOLDER, AddFileManager.ENTRY_ID_SCAN, AddFileManager.ENTRY_ID_GALLERY,
            AddFileManager.ENTRY_ID_CAMERA, AddFileManager.ENTRY_ID_APPROVAL,
            AddFileManager.ENTRY_ID_ACKNOWLEDGEMENT, AddFileManager.ENTRY_ID_FILE_REQUEST,
            AddFileManager.ENTRY_ID_TODO, AddFileManager.ENTRY_ID_LOCAL_SD, AddFileManager.ENTRY_ID_NOTE,
            AddFileManager.ENTRY_ID_WHITEBOARD, AddFileManager.ENTRY_ID_CLIP, AddFileManager.ENTRY_ID_WEB,
            AddFileManager.ENTRY_ID_CONTACT, AddFileManager.ENTRY_ID_GEO_LOCATION,
            AddFileManager.ENTRY_ID_GDRIVE, AddFileManager.ENTRY_ID_ONEDRIVE, AddFileManager.ENTRY_ID_BOX,
            AddFileManager.ENTRY_ID_DROPBOX, AddFileManager.ENTRY_ID_WEBSITE, AddFileManager.ENTRY_ID_MORE
    };

    /**
     * Opened once under the user config's preference name; the same store is read, written and
     * listened to.
     */
    private final SharedPreferences preferences;
    private final String binderId;
    private final String from;

    FileImportPresenterImpl(Context context, String binderId, String from) {
        this.preferences = context.getSharedPreferences(AddFileManager.UserConfig.PREF_NAME, Context.MODE_PRIVATE);
        this.binderId = binderId;
        this.from = from;
    }

    @Override
    public void onViewCreate(FileImportView view) {
        super.onViewCreate(view);
        // Registering here and unregistering in onViewDestroy keeps preference callbacks paired
        // with an attached view.
        preferences.registerOnSharedPreferenceChangeListener(this);
        refresh();
    }

    @Override
    public void onViewDestroy() {
        // Unregistered before the base teardown, so no preference change arrives after the view is
        // released.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        super.onViewDestroy();
    }

    /**
     * Every entry the rules allow here, whether or not the user turned it off; "more" is not one
     * of them, since it opens this list.
     */
    @Override
    public List<FileImportEntry> getAvailableEntries() {
        List<FileImportEntry> entries = new ArrayList<>();
        // An empty or null binder id gives a null BinderObject, and that null is what
        // BinderEntryFilter receives.
        BinderObject binderObject = TextUtils.isEmpty(binderId) ? null : new BinderObject(binderId);
        AddFileManager.SourceEntryFilter sourceFilter = new AddFileManager.SourceEntryFilter(from);
        AddFileManager.AclEntryFilter aclFilter = new AddFileManager.AclEntryFilter(from);
        // The filters and org config are built once per call, not once per id.
        AddFileManager.OrgConfig orgConfig = new AddFileManager.OrgConfig(
                MEPCoreManager.getInstance().getGroupManager().getGroupObject());
        for (int id : ENTRY_IDS) {
            if (id == AddFileManager.ENTRY_ID_MORE) {
                continue;
            }
            // The checks short-circuit in this order, so a later filter is never asked about an id
            // that an earlier one rejected; the result keeps the ENTRY_IDS order.
            if (AddFileManager.LinkedOrInternalCheck.isEntryAllowed(id)
                    && AddFileManager.BinderEntryFilter.isAllowedForBinder(binderObject, id)
                    && sourceFilter.isEnabled(id)
                    && AddFileManager.ScanClipSdkCheck.isSupported(id)
                    && AddFileManager.FlagEntryFilter.isFlagEnabled(id)
                    && aclFilter.isPermitted(id)
                    && orgConfig.isEnabled(id)) {
                entries.add(new FileImportEntry(id, true));
            }
        }
        return entries;
    }

    /**
     * Turns the entry off for this user; the row drops it through the preference change.
     */
    @Override
    public void removeFileImportEntry(int entryId) {
        // Read, change, write: the whole choice map is written back with this id set to false,
        // other ids keep their values, and the refresh comes only from the listener.
        SparseBooleanArray userChoices = AddFileManager.UserConfig.read(preferences);
        userChoices.put(entryId, false);
        AddFileManager.UserConfig.write(preferences, userChoices);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Other keys in the same preference file are ignored, and a null key also fails the match.
        if (AddFileManager.UserConfig.KEY_V2.equals(key)) {
            refresh();
        }
    }

    private void refresh() {
        // Nothing is built while no view is attached.
        if (mView == null) {
            return;
        }
        // The choices are read once per refresh and applied to every available entry.
        SparseBooleanArray userChoices = AddFileManager.UserConfig.read(preferences);
        List<FileImportEntry> entries = new ArrayList<>();
        for (FileImportEntry entry : getAvailableEntries()) {
            if (AddFileManager.UserConfig.isUserEnabled(entry.getId(), userChoices)) {
                entries.add(entry);
            }
        }
        AddFileManager.SourceEntryFilter sourceFilter = new AddFileManager.SourceEntryFilter(from);
        // MORE bypasses the user choices and the other five checks, so it can't be turned off from
        // this list; it is appended last.
        if (sourceFilter.isEnabled(AddFileManager.ENTRY_ID_MORE)
                && AddFileManager.FlagEntryFilter.isFlagEnabled(AddFileManager.ENTRY_ID_MORE)) {
            entries.add(FileImportEntry.MORE);
        }
        // For example, if the rules allow scan, gallery and camera and the user turned gallery
        // off, the row gets scan, camera, then MORE if its checks pass.
        mView.setListItems(entries);
    }
}
