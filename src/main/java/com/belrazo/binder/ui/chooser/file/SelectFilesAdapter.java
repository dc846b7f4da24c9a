/*
 * Backs a file-picker list of DecoratedFile rows: folder headers, folders, file headers, files and
 * placeholders. The rows live in the filterable base lists mOriginalObjects and mObjects, guarded
 * by mLock. The user's picks are kept in a separate selectedFiles list, apart from the
 * MultiSelector that every view holder shares for its checkbox state. Callers fill the adapter
 * with add or reload and then call sort, which orders the rows with FILE_COMPARATOR.
 * getItemViewType picks a header, folder or selectable-file type for each row, and
 * onCreateViewHolder inflates the matching layout. setSelectedFilesByPosition returns the live
 * selected list, so callers can check whether it is empty.
 */
package com.belrazo.binder.ui.chooser.file;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.bumptech.glide.RequestBuilder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableRecyclerViewAdapter;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.files.FileViewHolder;
import com.belrazo.binder.ui.files.MultiSelector;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class SelectFilesAdapter extends FilterableRecyclerViewAdapter<DecoratedFile, FileViewHolder> {
    /**
     * Thumbnail-style view types; for each one, onCreateViewHolder inflates its own layout and
     * sets the row height through setThumbnailSize.
     */
    public static final int ITEM_VIEW_TYPE_MEDIA = 3;
    public static final int ITEM_VIEW_TYPE_IMAGE = 4;
    public static final int ITEM_VIEW_TYPE_WEB = 5;
    public static final int ITEM_VIEW_TYPE_WHITEBOARD = 6;
    public static final int ITEM_VIEW_TYPE_GROUP = 7;

    private FilesAdapter.OnFileItemClickListener itemClickListener;
    private final RequestBuilder<Drawable> thumbnailRequestBuilder;
    /**
     * This one selector instance is handed to every view holder, so the selectable and
     * single-selection settings made here reach all rows.
     */
    private MultiSelector multiSelector = new MultiSelector(true);
    /**
     * Picked files in the order they were picked. The list is returned by reference from
     * getSelectedFiles and setSelectedFilesByPosition, so callers see later changes to it.
     */
    private List<DecoratedFile> selectedFiles = new ArrayList<>();

    public SelectFilesAdapter(FilesAdapter.OnFileItemClickListener itemClickListener,
                              RequestBuilder<Drawable> thumbnailRequestBuilder) {
        this.itemClickListener = itemClickListener;
        this.thumbnailRequestBuilder = thumbnailRequestBuilder;
    }
    @Override
    public long getItemId(int position) {
        DecoratedFile item = getItem(position);
        if (item != null) {
            return item.getSequence();
        }
        return super.getItemId(position);
    }

    public List<DecoratedFile> getSelectedFiles() {
        return this.selectedFiles;
    }

    /**
     * A match is either the same wrapper instance or one whose isSame accepts the other's source.
     * add wraps each object afresh, so a new wrapper of an already picked source still counts as
     * selected.
     */
    private boolean containsFile(DecoratedFile file) {
        if (selectedFiles != null) {
            for (DecoratedFile sFile : selectedFiles) {
                if (sFile == file ||  sFile.isSame(file.getSource())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only the first match is removed. The immediate return also stops the for-each loop before it
     * touches the changed list, which would otherwise throw ConcurrentModificationException.
     */
    private void removeSelectedFile(DecoratedFile file) {
        if (selectedFiles != null) {
            for (DecoratedFile sFile : selectedFiles) {
                if (sFile == file || sFile.isSame(file.getSource())) {
                    selectedFiles.remove(sFile);
                    return;
                }
            }
        }
    }

    public void removeAllSelectedFiles() {
        if (selectedFiles != null) {
            selectedFiles.clear();
        }
    }

    /**
     * The position indexes mObjects, so it refers to the filtered, sorted rows. Example: in
     * single-selection mode, selecting row 3 and then row 5 leaves only row 5's file; with
     * multiple selection, both stay. A second select of the same file is ignored.
     */
    public List<DecoratedFile> setSelectedFilesByPosition(int pos, boolean select) {
        DecoratedFile file = mObjects.get(pos);
        if (select) {
            if (file == null || file.getSource() == null) {
                return this.selectedFiles;
            }
            // Folder rows are never added, so only files can be submitted.
            if (!file.isFolder() && !containsFile(file)) {
                if (multiSelector.isSingleSelection()) {
                    selectedFiles.clear();
                }

                selectedFiles.add(file);
            }
        } else {
            if (containsFile(file)) {
                removeSelectedFile(file);
            }
        }
        return this.selectedFiles;
    }


    /**
     * Both kinds of header count, matching the type-1 rows produced by getItemViewType.
     */
    public boolean isHeader(int position) {
        DecoratedFile file = mObjects.get(position);
        return file.isFolderHeader() || file.isFileHeader();
    }

    @Override
    protected boolean isMatched(DecoratedFile item) {
        if (item == null) {
            return false;
        }
        if (TextUtils.isEmpty(mFilterString)) {
            return true;
        }

        CharSequence cs;
        // folder type 10 is the e-mails folder
        if (item.getFolderType() == 10) {
            cs = ApplicationDelegate.getString(R.string.Emails_Folder);
        } else {
            cs = item.getName();
        }

        if (TextUtils.isEmpty(cs)) {
            return false;
        }

        String text = cs.toString().toLowerCase(Locale.ENGLISH);
        String filterterText = mFilterString.toString().trim().toLowerCase(Locale.ENGLISH);

        return text.contains(filterterText);
    }

    public void reload(List<DecoratedFile> files) {
        // A null or empty list leaves the current rows untouched, so reload cannot be used to
        // empty the adapter.
        if (files == null || files.isEmpty()) {
            return;
        }
        synchronized (mLock) {
            if (mOriginalObjects != null) {
                mOriginalObjects.clear();
                mOriginalObjects.addAll(files);
            }

            if (mObjects != null) {
                mObjects.clear();
                mObjects.addAll(files);
                // Only the displayed list is sorted here; mOriginalObjects keeps the order the
                // caller passed in.
                Collections.sort(mObjects, FILE_COMPARATOR);
            }
        }
        super.notifyDataSetChanged();
    }

    public void setSelectable(boolean selectable) {
        // This does nothing unless the state actually changes, which avoids a full rebind on
        // repeated calls.
        if (multiSelector != null && multiSelector.isSelectable() != selectable) {
            if (!selectable) { // if it's not selectable, just clear all selected file
                multiSelector.clearSelections();
            }
            multiSelector.setSelectable(selectable);
            super.notifyDataSetChanged();
        }
    }

    public void setSingleSelection(boolean singleSelection) {
        multiSelector.setSingleSelection(singleSelection);
    }

    public void setUploadingSelectable(boolean uploadingSelectable) {
        multiSelector.setUploadingSelectable(uploadingSelectable);
    }

    public void add(BinderFile file) {
        super.add(DecoratedFile.wrap(file));
    }

    public void add(BinderFolder folder) {
        super.add(DecoratedFile.wrap(folder));
    }

    /**
     * Sources are compared by identity, and only the first matching row in each list is dropped.
     * Rows are removed from both lists so that re-running the filter cannot bring the folder back.
     */
    public void remove(final BinderFolder folder) {
        synchronized (mLock) {
            Iterator<DecoratedFile> iter = mOriginalObjects.iterator();
            while (iter.hasNext()) {
                DecoratedFile df = iter.next();
                if (df == null) continue;
                if (df.getSource() == folder) {
                    iter.remove();
                    break;
                }
            }

            iter = mObjects.iterator();
            while (iter.hasNext()) {
                DecoratedFile df = iter.next();
                if (df == null) continue;
                if (df.getSource() == folder) {
                    iter.remove();
                    break;
                }
            }
        }
    }

    @Override
    public void clear() {
        // The base clear empties the rows, and the shared selector's checkbox state is reset as
        // well. selectedFiles is emptied separately through removeAllSelectedFiles.
        super.clear();
        if (multiSelector != null) {
            multiSelector.clearSelections();
        }
    }

    @Override
    public int getItemViewType(int position) {
        DecoratedFile file = mObjects.get(position);
        if (file.isFolderHeader() || file.isFileHeader()) {
            return 1; // header
        } else if (file.isFolder()) {
            return 2; // folder list item
        } else {
            return 9; // selectable file list item
        }
    }

    @Override
    public DecoratedFile getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        // bindHolderToSelector runs after bind, so the holder is attached to the shared selector
        // for the row it now shows.
        holder.bind(mObjects.get(position), position, true, FilesAdapter.FileViewMode.LIST);
        holder.bindHolderToSelector();
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type not listed falls through to the selectable file list layout. Every holder is
        // built with the shared selector and click listener and is put into import mode.
        View v = null;
        switch (viewType) {
            case 1: // header
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_file_header, parent, false);
                break;
            case 2: // folder list item
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_folder_list_view, parent, false);
                break;
            case 8: // folder tile item
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_folder_tile_view, parent, false);
                break;
            case ITEM_VIEW_TYPE_MEDIA:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_media_file, parent, false);
                setThumbnailSize(parent.getContext(), v);
                break;
            case ITEM_VIEW_TYPE_IMAGE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_image_file, parent, false);
                setThumbnailSize(parent.getContext(), v);
                break;
            case ITEM_VIEW_TYPE_WEB:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_web_file, parent, false);
                setThumbnailSize(parent.getContext(), v);
                break;
            case ITEM_VIEW_TYPE_WHITEBOARD:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_whiteboard_file, parent, false);
                setThumbnailSize(parent.getContext(), v);
                break;
            case ITEM_VIEW_TYPE_GROUP:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_multi_pages_file, parent, false);
                setThumbnailSize(parent.getContext(), v);
                break;
            case 9: // selectable file list item
            default:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_select_file_list_view, parent, false);
                break;
        }
        FileViewHolder holder = new FileViewHolder(v, multiSelector, false, itemClickListener, true);
        holder.setImportMode(true);
        return holder;
    }

    private void setThumbnailSize(Context context, View v) {
        // The row height is the second entry of the tablet or phone thumbnail size times the
        // screen density, and the width fills the parent. Example: a base of 100 at density 2.0
        // gives 200 px.
        float scale = UIDevice.getDensity(context);
        float base = AndroidUtils.isTablet(context) ? AppDefs.PAGE_THUMBNAIL_LARGE_SIZE[1] :
                AppDefs.PAGE_THUMBNAIL_SMALL_SIZE[1];
        v.setLayoutParams(new GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (base * scale)));
    }

    /**
     * Sort order: folder header, placeholders, sign folder, other folders newest first, file
     * header, then files newest first. Among files with equal update times, a file section goes
     * before the others. Example: files updated at 200 and 100 sort as 200, then 100.
     */
    public Comparator<DecoratedFile> FILE_COMPARATOR = new Comparator<DecoratedFile>() {
        @Override
        public int compare(DecoratedFile f1, DecoratedFile f2) {
            if (f1.isFolderHeader()) {
                return -1;
            }
            if (f2.isFolderHeader()) {
                return 1;
            }
            if (f1.isPlaceholder()) {
                return -1;
            }
            if (f2.isPlaceholder()) {
                return 1;
            }

            // Sign folder is always front-most.
            if (f1.isSignFolder()) {
                return -1;
            }
            if (f2.isSignFolder()) {
                return 1;
            }
            if (f1.isFolder()) {
                if (f2.isFolder()) {
                   // Folders are ordered by update time, newest first, through explicit
                   // comparisons rather than a subtraction of the two longs.
                   long u1 = f1.getUpdatedTime();
                   long u2 = f2.getUpdatedTime();
                   if (u1 < u2) {
                      return 1;
                   } else if(u1 > u2) {
                       return -1;
                   } else {
                       return 0;
                   }
                }
                return -1;
            }
            if (f2.isFolder()) {
                return 1;
            }

            if (f1.isFileHeader()) {
                return -1;
            }
            if (f2.isFileHeader()) {
                return 1;
            }
            long u1 = f1.getUpdatedTime();
            long u2 = f2.getUpdatedTime();
            if (u1 < u2) {
                return 1;
            } else if(u1 > u2) {
                return -1;
            } else {
                // On equal update times, the file section goes first so it heads the entries that
                // share its timestamp.
                if (f1.isFileSection()) {
                    return -1;
                } else if (f2.isFileSection()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }
    };

    public void sort() {
        // Both lists are sorted so that clearing the filter brings back rows in the same order
        // that was displayed.
        Collections.sort(mOriginalObjects, FILE_COMPARATOR);
        Collections.sort(mObjects, FILE_COMPARATOR);
        super.notifyDataSetChanged();
    }
}
