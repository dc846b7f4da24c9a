/*
 * Backs a RecyclerView of binder folders, files and pages. Each of them is wrapped in a
 * DecoratedFile, alongside a shared file header row, an optional signature folder row and other
 * header, section or placeholder rows. setListItems rebuilds the items list and sorts it with
 * mComparator. mComparator hands each comparison to one of three comparators that all put header,
 * placeholder, signature and email folder rows and ordinary folders before files, and only then
 * compare names, types or update times. getItemViewType turns each row's kind and the view mode
 * into a layout code, which onCreateViewHolder inflates. One MultiSelector, handed to every view
 * holder, tracks selected positions that the selection queries map back into items.
 */
package com.belrazo.binder.ui.files;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * The adapter to bind the {@link BinderFile}
 */
public class FilesAdapter extends RecyclerView.Adapter<FileViewHolder> {

    /**
     * Grid tile codes 3 to 7 are named here, while the other codes (1, 2, 9 to 13) appear as
     * literals in both getItemViewType and onCreateViewHolder, so the two methods must stay in
     * step.
     */
    public static final int ITEM_VIEW_TYPE_MEDIA = 3;
    public static final int ITEM_VIEW_TYPE_IMAGE = 4;
    public static final int ITEM_VIEW_TYPE_WEB = 5;
    public static final int ITEM_VIEW_TYPE_WHITEBOARD = 6;
    public static final int ITEM_VIEW_TYPE_GROUP = 7;
    /**
     * Static, so every adapter shares this one header row; add(DecoratedFile) skips it when it is
     * already in the list.
     */
    public static final DecoratedFile fileHeader = DecoratedFile.newFileHeader(
            ApplicationDelegate.getString(R.string.Files)
    );
    /**
     * Static and shared by every adapter; setListItems overwrites its indicator and time whenever
     * it is shown, so all adapters see the latest values.
     */
    private static DecoratedFile signatureFolder = DecoratedFile.newSignFolder(
            ApplicationDelegate.getString(R.string.Signature_Files)
    );
    /**
     * Handed to every view holder created in onCreateViewHolder.
     */
    private final com.belrazo.binder.ui.chooser.file.FilesAdapter.OnFileItemClickListener itemClickListener;
    private final View.OnCreateContextMenuListener contextMenuListener;
    /**
     * Reads sortType and sortOrdering at compare time, so setSortType only takes effect at the
     * next sort() or update(). Any sortType other than NAME or TYPE, including DATE, AUTHOR and
     * the initial null, orders by update time.
     */
    public Comparator<DecoratedFile> mComparator = new Comparator<DecoratedFile>() {

        @Override
        public int compare(DecoratedFile lhs, DecoratedFile rhs) {
            if (sortType == SortType.NAME) {
                return compareByName(lhs, rhs);
            } else if (sortType == SortType.TYPE) {
                return compareByType(lhs, rhs);
            } else {
                return compareByUpdatedTime(lhs, rhs);
            }
        }
    };
    /**
     * The list order is the display order, and the selector's positions index straight into it.
     */
    private List<DecoratedFile> items = new ArrayList<>();
    /**
     * Starts in LIST mode, where file rows use list layouts instead of grid tiles.
     */
    private com.belrazo.binder.ui.chooser.file.FilesAdapter.FileViewMode viewMode = com.belrazo.binder.ui.chooser.file.FilesAdapter.FileViewMode.LIST;
    private MultiSelector selector = new MultiSelector();
    private SortType sortType;
    private SortOrdering sortOrdering = SortOrdering.ASC;
    private boolean canWrite;
    private ChatConfig chatConfig;
    private BinderMemberPrivileges memberPrivileges;

    public FilesAdapter(com.belrazo.binder.ui.chooser.file.FilesAdapter.OnFileItemClickListener listener,
                        View.OnCreateContextMenuListener contextMenuListener,
                        boolean canWrite) {
        this.itemClickListener = listener;
        this.contextMenuListener = contextMenuListener;
        this.canWrite = canWrite;
        // Without stable ids, getItemId returns RecyclerView.NO_ID, so deselect, selectAll and
        // isAllItemsSelected pass that same id for every row.
        setHasStableIds(false);
    }

    /**
     * getItemViewType depends on viewMode, so a real change needs a full refresh to create holders
     * with the new layouts; setting the same mode does nothing.
     */
    public void setFileViewMode(com.belrazo.binder.ui.chooser.file.FilesAdapter.FileViewMode mode) {
        if (viewMode != mode) {
            viewMode = mode;
            notifyDataSetChanged();
        }
    }

    /**
     * Rows whose isProgressDone is false keep their current selection state.
     */
    public void deselect() {
        int size = getItemCount();
        for (int i = 0; i < size; i++) {
            DecoratedFile item = getItem(i);
            if (item.isProgressDone()) {
                if (selector != null) {
                    selector.setSelected(i, getItemId(i), false);
                }
            }
        }
        super.notifyDataSetChanged();
    }

    /**
     * Marks every row whose progress is done, header and folder rows included; rows still in
     * progress are skipped.
     */
    public void selectAll() {
        int size = getItemCount();
        for (int i = 0; i < size; i++) {
            DecoratedFile item = getItem(i);
            if (item.isProgressDone()) {
                if (selector != null) {
                    selector.setSelected(i, getItemId(i), true);
                }
            }
        }
        super.notifyDataSetChanged();
    }

    /**
     * Positions past the end and folder, file header and section rows are dropped, and each
     * remaining row's source is cast to BinderFile. For example, positions [0, 3] with row 0 as
     * the file header yield just the file at row 3.
     */
    public List<BinderFile> getSelectedFiles() {
        List<BinderFile> files = new ArrayList<>();
        if (selector != null) {
            List<Integer> positions = selector.getSelectedPositions();
            if (positions != null) {
                for (int pos : positions) {
                    if (pos >= items.size()) continue;
                    DecoratedFile decoratedFile = items.get(pos);
                    if (!decoratedFile.isFolder() && !decoratedFile.isFileHeader() && !decoratedFile.isFileSection()) {
                        files.add((BinderFile) decoratedFile.getSource());
                    }
                }
            }
        }
        return files;
    }

    /**
     * Looks only at the last entry of the selected position list. It returns null for -1, a
     * position past the end, a folder or the file header.
     */
    public BinderFile getLastSelectedFile() {
        if (selector != null && items != null) {
            List<Integer> positions = selector.getSelectedPositions();
            if (positions != null && !positions.isEmpty()) {
                int pos = (int) positions.get(positions.size() - 1);
                if (pos == -1 || pos >= items.size()) {
                    return null;
                }
                DecoratedFile file = items.get(pos);
                if (!file.isFolder() && !file.isFileHeader()) {
                    return (BinderFile) file.getSource();
                }
            }
        }
        return null;
    }

    /**
     * Returns the row right after file in display order. It returns null when file is not found by
     * isSame, is the last row, or is followed by a folder or header row.
     */
    public BinderFile getNextFile(BinderFile file) {
        if (file != null && items != null) {
            DecoratedFile decoratedFile = getItem(file);
            if (decoratedFile != null) {
                int index = items.indexOf(decoratedFile);
                index += 1;
                if (index < items.size()) {
                    DecoratedFile nextFile = items.get(index);
                    if (nextFile != null && !nextFile.isFolder() && !nextFile.isFileHeader()) {
                        return (BinderFile) nextFile.getSource();
                    }
                }
            }
        }
        return null;
    }

    public boolean hasSelectedItems() {
        if (selector != null) {
            List<Integer> positions = selector.getSelectedPositions();
            return (positions != null && !positions.isEmpty());
        } else {
            return false;
        }
    }

    /**
     * Counts only finished rows that are neither folders nor the file header, so an empty list or
     * one with only headers and folders reports true.
     */
    public boolean isAllItemsSelected() {
        int size = getItemCount();
        boolean ret = true;
        for (int i = 0; i < size; i++) {
            DecoratedFile df = getItem(i);
            if (df != null && df.isProgressDone() && !df.isFolder() && !df.isFileHeader()) {
                if (selector != null && !selector.isSelected(i, getItemId(i))) {
                    ret = false;
                }
            }
        }
        return ret;
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        if (items == null) return;
        DecoratedFile item = items.get(position);
        if (item == null) return;
        // Each bind resets folder clicks to off before bind runs, so a reused holder starts from
        // the same state.
        holder.setFolderClickable(false);
        holder.bind(item, position, canWrite, chatConfig, viewMode, memberPrivileges);
        holder.bindHolderToSelector();
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case 2: // folder
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_folder_list_view, parent, false);
                break;
            case 9: // file in list mode
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_file_list_view, parent, false);
                break;
            case ITEM_VIEW_TYPE_MEDIA:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_media_file, parent, false);
                applyItemLayoutSize(parent.getContext(), view);
                break;
            case ITEM_VIEW_TYPE_IMAGE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_image_file, parent, false);
                applyItemLayoutSize(parent.getContext(), view);
                break;
            case ITEM_VIEW_TYPE_WEB:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_web_file, parent, false);
                applyItemLayoutSize(parent.getContext(), view);
                break;
            case ITEM_VIEW_TYPE_WHITEBOARD:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_whiteboard_file, parent, false);
                applyItemLayoutSize(parent.getContext(), view);
                break;
            case ITEM_VIEW_TYPE_GROUP:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_multi_pages_file, parent, false);
                applyItemLayoutSize(parent.getContext(), view);
                break;
            case 11: // folder header
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_folder_header, parent, false);
                break;
            case 12: // file section
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_file_section, parent, false);
                break;
            case 13: // sign file in list mode
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_sign_file_list_view, parent, false);
                break;
            case 1: // file header
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_file_header, parent, false);
                break;
            case 10: // "new folder" placeholder
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_new_folder_view, parent, false);
                // The "new folder" layout's root view is a TextView, labelled with add_format
                // around New_Folder and tinted with the branding color.
                TextView textView = (TextView) view;
                textView.setText(ApplicationDelegate.getString(R.string.add_format, ApplicationDelegate.getString(R.string.New_Folder)));
                textView.setTextColor(OrgBranding.getInstance().getBrandingColor());
                break;
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_image_file, parent, false);
                applyItemLayoutSize(parent.getContext(), view);
                break;
        }
        // Every holder gets the same selector and listeners, so a selection made through any row
        // is visible to the adapter's queries.
        return new FileViewHolder(view, selector, itemClickListener, contextMenuListener, true);
    }

    // Maps the page type of the first page to a grid item view type
    private int getPageViewType(BinderPage page) {
        int viewType;
        int pageType = page.getType();
        // Any page type not listed falls to the image tile; for example, type 20 gives
        // ITEM_VIEW_TYPE_WEB and type 10 gives ITEM_VIEW_TYPE_IMAGE.
        switch (pageType) {
            case 0:
                viewType = ITEM_VIEW_TYPE_WHITEBOARD;
                break;
            case 20:
            case 60:
                viewType = ITEM_VIEW_TYPE_WEB;
                break;
            case 30:
            case 40:
            case 70:
                viewType = ITEM_VIEW_TYPE_MEDIA;
                break;
            default:
                viewType = ITEM_VIEW_TYPE_IMAGE;
                break;
        }
        return viewType;
    }

    @Override
    public int getItemViewType(int position) {
        // Row kinds are checked before the view mode, so headers, sections, placeholders and
        // folders get the same code in both modes.
        DecoratedFile item = items.get(position);
        if (item.isFileHeader()) {
            return 1;
        } else if (item.isFileSection()) {
            return 12;
        } else if (item.isPlaceholder()) {
            return 10;
        } else if (item.isFolder()) {
            return 2;
        }
        // In LIST mode, sign files use code 13 and every other file uses code 9, without looking
        // at pages.
        if (viewMode == com.belrazo.binder.ui.chooser.file.FilesAdapter.FileViewMode.LIST) {
            if (item.isSignFile()) {
                return 13;
            }
            return 9;
        }

        // A file row's grid tile follows its first page, and a page row uses itself. A file with
        // no first page, or a source of another type, gets the image tile.
        EntityBase source = item.getSource();
        BinderPage page = null;
        if (source instanceof BinderFile) {
            BinderFile binderFile = (BinderFile) source;
            page = binderFile.getFirstPage();
        } else if (source instanceof BinderPage) {
            page = (BinderPage) source;
        }
        if (page == null) {
            return ITEM_VIEW_TYPE_IMAGE;
        }
        return getPageViewType(page);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Re-sorts all items with the current sort settings and redraws every row.
     */
    public void update(EntityBase file) {
        Collections.sort(items, mComparator);
        super.notifyDataSetChanged();
    }

    /**
     * Returns null instead of throwing for a negative or out-of-range position.
     */
    public DecoratedFile getItem(int position) {
        if (items != null && position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    /**
     * A linear search by isSame that returns the first match, or null.
     */
    public DecoratedFile getItem(BinderFile file) {
        for (DecoratedFile decoratedFile : items) {
            if (decoratedFile.isSame(file)) {
                return decoratedFile;
            }
        }
        return null;
    }

    /**
     * Matches by reference (==), unlike getItem(BinderFile), which uses isSame, so an equal but
     * different BinderFile object yields -1.
     */
    public int getPosition(BinderFile file) {
        if (items != null) {
            for (int i = 0; i < items.size(); i ++) {
                DecoratedFile decoratedFile = items.get(i);
                EntityBase source = decoratedFile.getSource();
                if (source instanceof BinderFile) {
                    if (file == source) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Appends at the end without sorting or notifying, so the caller must call sort() or update()
     * to place the row and redraw.
     */
    public DecoratedFile add(BinderFile binderFile) {
        DecoratedFile folder = DecoratedFile.wrap(binderFile);
        items.add(folder);
        return folder;
    }

    public void add(BinderFolder folder) {
        items.add(DecoratedFile.wrap(folder));
    }

    /**
     * Duplicates are detected with contains, so the shared header rows are never listed twice.
     */
    public void add(DecoratedFile decoratedFile) {
        if (!items.contains(decoratedFile)) {
            items.add(decoratedFile);
        }
    }

    /**
     * Removes only the first matching row and does not notify the view.
     */
    public void remove(BinderFile file) {
        synchronized (items) {
            Iterator<DecoratedFile> fileIterator = items.iterator();
            while (fileIterator.hasNext()) {
                DecoratedFile file1 = fileIterator.next();
                if (file1 != null && file1.isSame(file)) {
                    fileIterator.remove();
                    break;
                }
            }
        }
    }

    public void remove(BinderFolder folder) {
        Iterator<DecoratedFile> iter = items.iterator();
        while (iter.hasNext()) {
            DecoratedFile file = iter.next();
            if (file != null && file.isSame(folder)) {
                iter.remove();
                break;
            }
        }
    }

    /**
     * Takes effect at the next bind, because no refresh is triggered.
     */
    public void setCanWrite(boolean canWrite) {
        this.canWrite = canWrite;
    }

    /**
     * Turning selection off clears existing selections before the mode changes; nothing happens
     * when the mode is already as requested.
     */
    public void setSelectable(boolean selectable) {
        if (selector != null && selector.isSelectable() != selectable) {
            if (!selectable) {
                selector.clearSelections();
            }
            selector.setSelectable(selectable);
            super.notifyDataSetChanged();
        }
    }

    public boolean isSelectable() {
        return selector != null && selector.isSelectable();
    }

    /**
     * Folder headers, file headers and sections count as headers; a position past the end returns
     * false.
     */
    public boolean isHeader(int position) {
        if (position >= items.size()) return false;
        DecoratedFile item = items.get(position);
        return (item.isFolderHeader() || item.isFileHeader() || item.isFileSection());
    }

    /**
     * Clears the list, then appends the signature folder if asked, the file header, the folders
     * and the files. sort() then puts them in order. Collections.sort is stable, so insertion
     * order only decides between rows that compare as equal.
     */
    public void setListItems(List<BinderFolder> folderList, List<BinderFile> fileList, boolean showSignFolder, boolean showSignIndicator, long lastSignModifiedTime) {
        synchronized (items) {
            if (items != null) {
                items.clear();
            }
        }

        // The static signatureFolder is updated in place, so its indicator and time change for
        // every adapter that lists it.
        if (showSignFolder) {
            signatureFolder.setShowSignIndicator(showSignIndicator);
            signatureFolder.setLastSignModifiedTime(lastSignModifiedTime);
            add(signatureFolder);
        }
        add(fileHeader);
        if (folderList != null) {
            for (BinderFolder folder : folderList) {
                add(folder);
            }
        }

        if (fileList != null) {
            for (BinderFile file : fileList) {
                add(file);
            }
        }

        sort();
    }

    public void sort() {
        Collections.sort(items, mComparator);
        super.notifyDataSetChanged();
    }

    /**
     * Any row that is neither a folder nor the file header counts, so a section or placeholder row
     * also makes this true.
     */
    public boolean hasFiles() {
        if (items == null) {
            return false;
        }
        for (DecoratedFile item : items) {
            if (item == null) continue;
            if (!item.isFolder() && !item.isFileHeader()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when only header, placeholder or section rows remain. For example, a list with just the
     * file header shows empty, while adding one folder or the signature folder makes it false.
     */
    public boolean showEmpty() {
        for (DecoratedFile item : items) {
            if (!item.isFolderHeader() && !item.isFileHeader() && !item.isPlaceholder() && !item.isFileSection()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Does not re-sort; call sort() afterwards to apply the new order.
     */
    public void setSortType(SortType sortType, SortOrdering ordering) {
        this.sortType = sortType;
        this.sortOrdering = ordering;
    }

    public void setChatConfig(ChatConfig chatConfig) {
        this.chatConfig = chatConfig;
    }

    /**
     * Has no effect.
     */
    public void showViewModeIcon(boolean show) {
    }

    /**
     * Orders rows as folder header, placeholder, signature or email folder, other folders, file
     * header, then files. Folder names compare case-insensitively, and DESC negates the result:
     * "alpha" before "Beta" when ascending, after it when descending. A folder with an empty name
     * sorts before a named one.
     */
    private int compareByName(DecoratedFile lhs, DecoratedFile rhs) {
        if (lhs.isFolderHeader()) {
            return -1;
        } else if (rhs.isFolderHeader()) {
            return 1;
        } else if (lhs.isPlaceholder()) {
            return -1;
        } else if (rhs.isPlaceholder()) {
            return 1;
        } else if (lhs.isSignFolder()) {
            return rhs.isEmailFolder() ? 1 : -1;
        } else if (lhs.isEmailFolder()) {
            return -1;
        } else if (lhs.isFolder()) {
            if (rhs.isEmailFolder() || rhs.isSignFolder()) {
                return 1;
            } else if (rhs.isFolder()) {
                String name = lhs.getName();
                String rsName = rhs.getName();
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(rsName)) {
                    return TextUtils.isEmpty(name) ? (TextUtils.isEmpty(rsName) ? compareByUpdatedTime(lhs, rhs) : -1) : 1;
                } else {
                    int result = name.compareToIgnoreCase(rsName);
                    if (result != 0) {
                        return (sortOrdering == SortOrdering.ASC)?result:-result;
                    } else {
                        return compareByUpdatedTime(lhs, rhs);
                    }
                }
            } else {
                return -1;
            }
        } else if (lhs.isFileHeader()) {
            if (rhs.isEmailFolder() || rhs.isSignFolder() || rhs.isFolder()) {
                return 1;
            } else {
                return -1;
            }
        } else if (rhs.isEmailFolder() || rhs.isSignFolder() || rhs.isFolder() || rhs.isFileHeader()) {
            return 1;
        } else {
            // For two files, an empty name on either side skips the name check, and the order
            // falls to update time.
            String name = lhs.getName();
            String rsName = rhs.getName();
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(rsName)) {
                int result = name.compareToIgnoreCase(rsName);
                if (result != 0) {
                    return (sortOrdering == SortOrdering.ASC)?result:-result;
                }
            }
            return compareByUpdatedTime(lhs, rhs);
        }
    }

    /**
     * Uses the same row-kind order as compareByName, but folders always compare by update time.
     */
    private int compareByType(DecoratedFile lhs, DecoratedFile rhs) {
        if (lhs.isFolderHeader()) {
            return -1;
        } else if (rhs.isFolderHeader()) {
            return 1;
        } else if (lhs.isPlaceholder()) {
            return -1;
        } else if (rhs.isPlaceholder()) {
            return 1;
        } else if (lhs.isSignFolder()) {
            return rhs.isEmailFolder() ? 1 : -1;
        } else if (lhs.isEmailFolder()) {
            return -1;
        } else if (lhs.isFolder()) {
            if (rhs.isEmailFolder() || rhs.isSignFolder()) {
                return 1;
            } else if (rhs.isFolder()) {
                return compareByUpdatedTime(lhs, rhs);
            } else {
                return -1;
            }
        } else if (lhs.isFileHeader()) {
            if (rhs.isEmailFolder() || rhs.isSignFolder() || rhs.isFolder()) {
                return 1;
            } else {
                return -1;
            }
        } else if (rhs.isEmailFolder() || rhs.isSignFolder() || rhs.isFolder() || rhs.isFileHeader()) {
            return 1;
        } else {
            // File type strings compare case-insensitively, with DESC negated; an empty type on
            // either side or equal types fall to update time.
            String type = lhs.getSortFileType();
            String rsType = rhs.getSortFileType();
            if (TextUtils.isEmpty(type) || TextUtils.isEmpty(rsType)) {
                return compareByUpdatedTime(lhs, rhs);
            }
            int result = type.compareToIgnoreCase(rsType);
            if (result != 0) {
                return (sortOrdering == SortOrdering.ASC) ? result:-result;
            } else {
                return compareByUpdatedTime(lhs, rhs);
            }
        }
    }

    /**
     * Refreshes every row so that bound holders pick up the new privileges.
     */
    public void setMemberPrivileges(BinderMemberPrivileges memberPrivileges) {
        this.memberPrivileges = memberPrivileges;
        notifyDataSetChanged();
    }

    /**
     * Row kinds are ordered as in compareByName. Folders and files compare by update time, oldest
     * first when ascending: times 100 and 200 give -1 for ASC and 1 for DESC. Equal times return
     * 0, so the stable sort keeps their list order.
     */
    private int compareByUpdatedTime(DecoratedFile lhs, DecoratedFile rhs) {
        if (lhs.isFolderHeader()) {
            return -1;
        } else if (rhs.isFolderHeader()) {
            return 1;
        } else if (lhs.isPlaceholder()) {
            return -1;
        } else if (rhs.isPlaceholder()) {
            return 1;
        } else if (lhs.isSignFolder()) {
            return rhs.isEmailFolder() ? 1 : -1;
        } else if (lhs.isEmailFolder()) {
            return -1;
        } else if (lhs.isFolder()) {
            if (rhs.isEmailFolder() || rhs.isSignFolder()) {
                return 1;
            } else if (rhs.isFolder()) {
                long time = lhs.getUpdatedTime();
                long rsTime = rhs.getUpdatedTime();
                if (time < rsTime) {
                    return (sortOrdering == SortOrdering.ASC) ? -1 : 1;
                } else if (time > rsTime) {
                    return (sortOrdering == SortOrdering.ASC) ? 1 : -1;
                } else {
                    return 0;
                }
            } else {
                return -1;
            }
        } else if (lhs.isFileHeader()) {
            if (rhs.isEmailFolder() || rhs.isSignFolder() || rhs.isFolder()) {
                return 1;
            } else {
                return -1;
            }
        } else if (rhs.isEmailFolder() || rhs.isSignFolder() || rhs.isFolder() || rhs.isFileHeader()) {
            return 1;
        } else {
            long time = lhs.getUpdatedTime();
            long rsTime = rhs.getUpdatedTime();
            if (time < rsTime) {
                return (sortOrdering == SortOrdering.ASC)?-1:1;
            } else if (time > rsTime) {
                return (sortOrdering == SortOrdering.ASC)?1:-1;
            } else {
                return 0;
            }
        }
    }

    private void applyItemLayoutSize(Context context, View itemView) {
        // Tile height is 240 dp on tablets and 200 dp otherwise, scaled by screen density. For
        // example, a phone at density 2.0 gets (int) 400.0 = 400 px, and the tile width always
        // matches the parent.
        float factor = AndroidUtils.isTablet(context) ? 240 : 200;
        float barSize = factor * UIDevice.getDensity(context);
        int height = (int) barSize;
        RecyclerView.LayoutParams params = new GridLayoutManager.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, height);
        itemView.setLayoutParams(params);
    }

    /**
     * Each constant carries a fixed index, so stored integers map back through getType.
     */
    public enum SortType {
        NAME(0),
        DATE(1),
        TYPE(2),
        AUTHOR(3);

        private int index;

        SortType(int index) {
            this.index = index;
        }

        /**
         * An index with no match, such as 7, falls back to DATE.
         */
        public static SortType getType(int index) {
            for (SortType type : SortType.values()) {
                if (type.index == index) return type;
            }
            return DATE;
        }

        public int getIndex() {
            return index;
        }
    }

    public enum SortOrdering {
        ASC(0),
        DESC(1);

        private int index;

        SortOrdering(int index) {
            this.index = index;
        }

        /**
         * An index with no match falls back to ASC.
         */
        public static SortOrdering getOrdering(int index) {
            for (SortOrdering ordering : SortOrdering.values()) {
                if (ordering.index == index) return ordering;
            }
            return ASC;
        }

        public int getIndex() {
            return index;
        }
    }
}
