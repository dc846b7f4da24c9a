/*
 * Backs a recycler list of binder folders and files, each wrapped as a DecoratedFile, with text
 * filtering and multi-selection. Items live in two lists inherited from the filterable base class,
 * the full original list and the visible list, and edits to them are guarded by mLock.
 * FILE_COMPARATOR orders the visible list in reload and both lists in sort. getItemViewType maps
 * each item to a header, folder or file row, and onCreateViewHolder inflates it with the shared
 * MultiSelector and click listener. getSelectedItems turns the selector's positions back into
 * source folders and files.
 */
package com.belrazo.binder.ui.chooser.folder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableRecyclerViewAdapter;
import com.belrazo.binder.ui.chooser.file.FilesAdapter;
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

public class SelectFolderAdapter extends FilterableRecyclerViewAdapter<DecoratedFile, FileViewHolder> {
    public final static int ITEM_VIEW_TYPE_WEB = 5;
    public final static int ITEM_VIEW_TYPE_WHITEBOARD = 6;
    public final static int ITEM_VIEW_TYPE_GROUP = 7;
    /**
     * Click listener handed to every holder created in onCreateViewHolder.
     */
    private FilesAdapter.OnFileItemClickListener itemClickListener;

    public SelectFolderAdapter(FilesAdapter.OnFileItemClickListener listener) {
        super();
        itemClickListener = listener;
    }

    /**
     * Media item view type
     */
    public final static int ITEM_VIEW_TYPE_MEDIA = 3;
    /**
     * Image item view type
     */
    public final static int ITEM_VIEW_TYPE_IMAGE = 4;

    /**
     * One selector shared by all holders, so selection state is held here rather than in any row;
     * getSelectedItems reads its positions.
     */
    private MultiSelector multiSelector = new MultiSelector();

    /**
     * Sets the item height to the page thumbnail height for the device
     */
    private void applyThumbnailSize(Context context, View view) {
        // Height is the second entry of the thumbnail size array, the large one on tablets and the
        // small one otherwise, times density. An entry of 100 at density 2.0 gives 200 pixels;
        // width matches the parent.
        float density = UIDevice.getDensity(context);
        float size;
        if (AndroidUtils.isTablet(context)) {
            size = AppDefs.PAGE_THUMBNAIL_LARGE_SIZE[1];
        } else {
            size = AppDefs.PAGE_THUMBNAIL_SMALL_SIZE[1];
        }
        int height = (int) (size * density);
        view.setLayoutParams(new GridLayoutManager.LayoutParams(GridLayoutManager.LayoutParams.MATCH_PARENT, height));
    }

    public void add(BinderFolder object) {
        // Wrap the object and add to the list
        super.add(DecoratedFile.wrap(object));
    }

    @Override
    public int getItemViewType(int position) {
        // Maps folder and file headers to 1, folders to 2, and every other item to 9.
        DecoratedFile file = mObjects.get(position);
        if (file.isFolderHeader()
                || file.isFileHeader()) {
            return 1;
        } else if (file.isFolder()) {
            return 2;
        } else {
            return 9;
        }
    }

    /**
     * Returns a two-element array with files at index 0 and folders at index 1, both empty when
     * nothing is selected. Positions index the visible list, and any selected non-folder item must
     * wrap a BinderFile or the cast fails.
     */
    public List[] getSelectedItems() {
        List files = new ArrayList();
        List folders = new ArrayList();
        if (multiSelector != null) {
            List<Integer> indexes = multiSelector.getSelectedPositions();
            if (indexes != null) {
                for (int index : indexes) {
                    DecoratedFile file = mObjects.get(index);
                    if (file.isFolder()) {
                        folders.add((BinderFolder) file.getSource());
                    } else {
                        files.add((BinderFile) file.getSource());
                    }
                }
            }
        }
        return new List[]{files, folders};
    }

    public boolean isHeader(int position) {
        DecoratedFile file = mObjects.get(position);
        return file.isFolderHeader() || file.isFileHeader();
    }

    public void reload(List<DecoratedFile> wrappedObjects) {
        // A null or empty list is ignored, keeping the current contents and sending no
        // notification. The original list keeps the given order; only the visible list is sorted.
        if (wrappedObjects != null && !wrappedObjects.isEmpty()) {
            synchronized (mLock) {
                if (mOriginalObjects != null) {
                    mOriginalObjects.clear();
                    mOriginalObjects.addAll(wrappedObjects);
                }
                if (mObjects != null) {
                    mObjects.clear();
                    mObjects.addAll(wrappedObjects);
                    Collections.sort(mObjects, FILE_COMPARATOR);
                }
            }
            super.notifyDataSetChanged();
        }
    }

    public void add(BinderFile object) {
        // Wrap the object and add to the list
        DecoratedFile wrappedObject = DecoratedFile.wrap(object);
        super.add(wrappedObject);
    }

    /**
     * Matches by reference, not equals, and removes at most the first match from each list; no
     * change notification is sent here.
     */
    public void remove(BinderFolder object) {
        synchronized (mLock) {
            DecoratedFile temp;
            Iterator<DecoratedFile> it = mOriginalObjects.iterator();
            while (it.hasNext()) {
                temp = it.next();
                if (temp != null && temp.getSource() == object) {
                    it.remove();
                    break;
                }
            }
            it = mObjects.iterator();
            while (it.hasNext()) {
                temp = it.next();
                if (temp != null && temp.getSource() == object) {
                    it.remove();
                    break;
                }
            }
        }
    }

    public void setSelectable(boolean selectable) {
        // Acts only when the mode actually changes. Switching selection off clears existing
        // selections first, then every row is rebound.
        if (multiSelector != null && multiSelector.isSelectable() != selectable) {
            if (!selectable) {
                multiSelector.clearSelections();
            }
            multiSelector.setSelectable(selectable);
            super.notifyDataSetChanged();
        }
    }

    public void sort() {
        Collections.sort(mOriginalObjects, FILE_COMPARATOR);
        Collections.sort(mObjects, FILE_COMPARATOR);
        super.notifyDataSetChanged();
    }

    /**
     * Order from first to last: folder header, placeholders, sign folders, other folders
     * newest-updated first, file header, then files newest-updated first, with a file section
     * ahead of a file of the same time. For two folders updated at 200 and 100, lhsTime 200 >
     * rhsTime 100 returns -1, so the 200 folder comes first.
     */
    public Comparator<DecoratedFile> FILE_COMPARATOR = new Comparator<DecoratedFile>() {

        @Override
        public int compare(DecoratedFile lhsFile, DecoratedFile rhsFile) {

            if (lhsFile.isFolderHeader()) {
                return -1;
            }
            if (rhsFile.isFolderHeader()) {
                return 1;
            }

            if (lhsFile.isPlaceholder()) {
                return rhsFile.isPlaceholder() ? 0 : -1;
            }

            if (rhsFile.isPlaceholder()) {
                return 1;
            }

            if (lhsFile.isSignFolder()) {
                return rhsFile.isSignFolder() ? 0 : -1;
            }

            if (rhsFile.isSignFolder()) {
                return 1;
            }

            // A folder sorts ahead of any non-folder; two folders compare by updated time only and
            // tie at 0.
            if (lhsFile.isFolder()) {
                if (!rhsFile.isFolder()) {
                    return -1;
                } else {
                    long lhsTime = lhsFile.getUpdatedTime();
                    long rhsTime = rhsFile.getUpdatedTime();
                    if (lhsTime < rhsTime) {
                        return 1;
                    } else if (lhsTime > rhsTime) {
                        return -1;
                    }
                }
                return 0;
            } else if (rhsFile.isFolder()) {
                return 1;
            }

            if (lhsFile.isFileHeader()) {
                return -1;
            }
            if (rhsFile.isFileHeader()) {
                return 1;
            }
            
            // Sort by updated time
            long lhsTime = lhsFile.getUpdatedTime();
            long rhsTime = rhsFile.getUpdatedTime();
            if (lhsTime < rhsTime) {
                return 1;
            } else if (lhsTime > rhsTime) {
                return -1;
            }

            // Section should be before real file
            if (lhsFile.isFileSection()) {
                return -1;
            }

            if (rhsFile.isFileSection()) {
                return 1;
            }

            return 0;
        }
    };

    @Override
    public DecoratedFile getItem(int position) {
        return super.getItem(position);
    }

    @Override
    protected boolean isMatched(DecoratedFile file) {
        if (file == null) {
            return false;
        }
        // An empty filter matches every non-null item.
        if (TextUtils.isEmpty(mFilterString)) {
            return true;
        }
        CharSequence title = null;
        int type = file.getFolderType();
        // 10 is the emails folder type
        if (type == 10) {
            // Such folders are filtered by the localized folder label rather than their own name.
            title = ApplicationDelegate.getString(R.string.Emails_Folder);
        } else {
            title = file.getName();
        }
        if (TextUtils.isEmpty(title)) {
            return false;
        } else {
            // Case-insensitive substring test with the filter trimmed: " Rep " becomes "rep" and
            // matches "Q3 Report". An item with an empty title never matches a non-empty filter.
            if (!title.toString().toLowerCase(Locale.ENGLISH).contains(mFilterString.toString().
                    trim().toLowerCase(Locale.ENGLISH))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onBindViewHolder(FileViewHolder viewHolder, int position) {
        DecoratedFile file = mObjects.get(position);
        // Every row binds in list mode, then links the holder to the shared selector so its
        // selection state reflects the selector.
        viewHolder.bind(file, position, true, FilesAdapter.FileViewMode.LIST);

        viewHolder.bindHolderToSelector();
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = null;
        // Types 3 to 7 use thumbnail layouts sized by applyThumbnailSize, 8 is a folder tile, and
        // 9 and any unknown type use the file list row.
        switch (viewType) {
            case 1:
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mx_item_file_header, viewGroup, false);
                break;
            case 2:
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mx_item_folder_list_view, viewGroup, false);
                break;
            case 3:
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mx_item_media_file, viewGroup, false);
                applyThumbnailSize(viewGroup.getContext(), itemView);
                break;
            case 4:
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mx_item_image_file, viewGroup, false);
                applyThumbnailSize(viewGroup.getContext(), itemView);
                break;
            case 5:
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mx_item_web_file, viewGroup, false);
                applyThumbnailSize(viewGroup.getContext(), itemView);
                break;
            case 6:
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mx_item_whiteboard_file, viewGroup, false);
                applyThumbnailSize(viewGroup.getContext(), itemView);
                break;
            case ITEM_VIEW_TYPE_GROUP:
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mx_item_multi_pages_file, viewGroup, false);
                applyThumbnailSize(viewGroup.getContext(), itemView);
                break;
            case 8:
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mx_item_folder_tile_view, viewGroup, false);
                break;
            case 9:
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mx_item_file_list_view, viewGroup, false);
                break;
            default:
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mx_item_file_list_view, viewGroup, false);
                break;
        }
        // Each holder shares the adapter-wide selector and click listener.
        return new FileViewHolder(itemView, multiSelector, false, false, itemClickListener, false);
    }
}
