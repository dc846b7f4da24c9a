/*
 * Adapts binder pages, files and folders, plus named header, section, placeholder and sign-folder
 * rows, into one list item type that a file list can sort and render. Static wrap and new*
 * factories fix the row kind once through the private constructors. After that, accessors dispatch
 * on the runtime class of the wrapped entity and fall back to neutral values (0, "", "UNKNOWN",
 * null or 100) when the entity does not apply. A section row keeps a map of its BinderFile members
 * keyed by entity id. The updated time prefers the sign-folder time, then a locally set date, over
 * the entity's own value.
 */
package com.belrazo.binder.ui.files;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.UserNameUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Wraps a binder entity, or a header, section or placeholder row, for file lists.
 */
public class DecoratedFile<T extends EntityBase> {

    /**
     * Wrapped entity. It is null for header, section and placeholder rows, and is a bare
     * BinderFolder with id "sign_folder" for the sign folder row.
     */
    private T source;
    private int flagColor;
    private boolean folder;
    private boolean folderHeader;
    private boolean fileHeader;
    private boolean section;
    /**
     * Section row this item belongs to, assigned only through setFileSection; addFileToSection
     * does not set it on the added file.
     */
    private DecoratedFile fileSection;

    /**
     * Set by the wrap factories; isFileUploading reports it only while the source is still a local
     * item.
     */
    private boolean uploading;
    private boolean placeholder;
    private boolean showSignIndicator;
    private boolean viewModeIconVisible;

    /**
     * Display label for synthetic rows; when it is empty, getName falls back to the entity's file
     * name.
     */
    private String name;
    /**
     * Members of a section row, keyed by entity id, so adding the same file twice replaces the
     * entry instead of duplicating it.
     */
    private Map<String, DecoratedFile> sectionFiles = new HashMap<String, DecoratedFile>();

    /**
     * -1 means unset; any other value overrides the entity's updated time in getUpdatedTime,
     * unless the row is the sign folder.
     */
    private long localModifiedDate = -1;
    private long lastSignModifiedTime;

    /**
     * Non-page sources report 1, which is outside the codes checked in wrap(BinderPage).
     */
    private int getPageType() {
        if (!(source instanceof BinderPage)) {
            return 1;
        }

        return ((BinderPage) source).getType();
    }

    /**
     * An item is local unless its page or file is marked as coming from the server; folders, other
     * entities and a null source all count as local.
     */
    private boolean isLocalItem() {
        if (source instanceof BinderPage) {
            return !((BinderPage) source).isServerPage();
        } else if (source instanceof BinderFile) {
            return !((BinderFile) source).isServerFile();
        } else {
            return true;
        }
    }

    @Deprecated
    public static DecoratedFile wrap(BinderPage source) {
        if (source == null) {
            return null;
        }

        DecoratedFile df = new DecoratedFile();
        df.source = source;

        // Only the listed page type codes flag the row as uploading; every other type leaves the
        // flag false.
        int type = df.getPageType();
        if (type == 10 || type == 40 || type == 50
                || type == 30 || type == 70) {
            df.uploading = true;
        }
        return df;
    }

    public static DecoratedFile wrap(BinderFile source) {
        if (source == null) {
            return null;
        }

        DecoratedFile df = new DecoratedFile();
        df.source = source;
        // Files are always flagged. isFileUploading then filters out server files, so this flag
        // alone does not mean an upload is running.
        df.uploading = true;
        return df;
    }

    public static DecoratedFile wrap(BinderFolder folder) {
        if (folder == null) {
            return null;
        }

        DecoratedFile df = new DecoratedFile();
        df.setFolder(true);
        df.source = folder;
        return df;
    }

    private DecoratedFile() {

    }

    private DecoratedFile(String name) {
        this.name = name;
    }

    /**
     * Only BinderFile sources are stored. Pages, folders and synthetic rows with no source are
     * ignored, so hasFilesInSection stays false if only those were added.
     */
    public void addFileToSection(DecoratedFile file) {
        if (file == null) {
            return;
        }
        EntityBase obj = file.getSource();
        if (obj instanceof BinderFile) {
            sectionFiles.put(obj.getId(), file);
        }
    }

    /**
     * Removal goes by the entity id, so a different wrapper around an entity with the same id
     * removes the stored entry.
     */
    public void removeFileFromSection(DecoratedFile file) {
        if (file == null) {
            return;
        }
        EntityBase obj = file.getSource();
        if (obj instanceof BinderFile) {
            sectionFiles.remove(obj.getId());
        }
    }

    public boolean hasFilesInSection() {
        return !sectionFiles.isEmpty();
    }

    /**
     * Non-file sources count as done. A server file is done unless its server convert status is 10
     * or 20. A local file is done only at convert status 30, so a local file at status 20 still
     * shows progress.
     */
    public boolean isProgressDone() {
        boolean progressDone = true;
        if (source instanceof BinderFile) {
            BinderFile binderFile = (BinderFile) source;
            if (binderFile.isServerFile()) {
                int status = binderFile.getServerConvertStatus();
                progressDone = status != 10 && status != 20;
            } else {
                int convertStatus = binderFile.getConvertStatus();
                progressDone = convertStatus == 30;
            }
        }
        return progressDone;
    }

    /**
     * Non-file rows report 100 so they render as complete.
     */
    public float getTotalProgress() {
        if (source instanceof BinderFile) {
            BinderFile binderFile = (BinderFile) source;
            return binderFile.getTotalProgress();
        }
        return 100;
    }

    public String getAuthor() {
        String author = "";
        if (source instanceof BinderFile) {
            BinderMember creator = ((BinderFile) source).getCreator();
            if (creator != null) {
                author = UserNameUtil.getMemberFullName(creator);
            }
        } else if (source instanceof BinderPage) {
            BinderMember creator = ((BinderPage) source).getCreator();
            if (creator != null) {
                author = UserNameUtil.getMemberFullName(creator);
            }
        }
        return author;
    }

    public long getSequence() {
        long sequence = 0L;
        if (source instanceof BinderFile) {
            sequence = ((BinderFile) source).getSequence();
        } else if (source instanceof BinderFolder) {
            sequence = ((BinderFolder) source).getSequence();
        } else if (source instanceof BinderPage) {
            sequence = ((BinderPage) source).getSequence();
        }
        return sequence;
    }

    public long getCreatedTime() {
        long time = 0L;
        if (source instanceof BinderFile) {
            time = ((BinderFile) source).getCreatedTime();
        } else if (source instanceof BinderPage) {
            time = ((BinderPage) source).getCreatedTime();
        } else if (source instanceof BinderFolder) {
            time = ((BinderFolder) source).getCreatedTime();
        }
        return time;
    }

    /**
     * The sign folder returns lastSignModifiedTime even when it is 0. Otherwise a local override
     * set through setLocalModifiedDate wins, then the folder's or file's updated time; pages and
     * empty rows fall through to 0.
     */
    public long getUpdatedTime() {
        if (isSignFolder()) {
            return lastSignModifiedTime;
        }
        if (localModifiedDate != -1) {
            return localModifiedDate;
        }
        long time = 0L;
        if (source instanceof BinderFolder) {
            time = ((BinderFolder) source).getUpdatedTime();
        } else if (source instanceof BinderFile) {
            time = ((BinderFile) source).getUpdatedTime();
        }
        return time;
    }

    public T getSource() {
        return source;
    }

    public boolean isEmailFolder() {
        return getFolderType() == 10;
    }

    /**
     * Returns 0 for anything that is not a folder, so isEmailFolder is false for files, pages and
     * synthetic rows.
     */
    public int getFolderType() {
        if (source instanceof BinderFolder) {
            return ((BinderFolder) source).getType();
        } else {
            return 0;
        }
    }

    public boolean isFolder() {
        return folder;
    }

    public boolean isFolderHeader() {
        return folderHeader;
    }

    public boolean isFileHeader() {
        return fileHeader;
    }

    public boolean isFileSection() {
        return section;
    }

    public DecoratedFile getFileSection() {
        return fileSection;
    }

    public void setFileSection(DecoratedFile section) {
        this.fileSection = section;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    /**
     * A non-empty explicit name wins; otherwise the name is derived from the wrapped entity, which
     * may be null for a synthetic row created with an empty name.
     */
    public String getName() {
        if (!TextUtils.isEmpty(name)) {
            return name;
        }

        return BinderFileUtil.getFileName(source);
    }

    /**
     * A file shows the thumbnail of its first page. The result is null when the file has no first
     * page or when the source is a folder or absent.
     */
    public String getThumbnailPath() {
        if (source instanceof BinderFile) {
            BinderPage firstPage = ((BinderFile) source).getFirstPage();
            if (firstPage != null) {
                return firstPage.getThumbnailPath();
            }
        } else if (source instanceof BinderPage) {
            return ((BinderPage) source).getThumbnailPath();
        }
        return null;
    }

    public BinderPage getPage() {
        if (source instanceof BinderFile) {
            return ((BinderFile) source).getFirstPage();
        } else if (source instanceof BinderPage) {
            return (BinderPage) source;
        }
        return null;
    }

    public int getFlagColor() {
        return flagColor;
    }

    public void setFlagColor(int flagColor) {
        this.flagColor = flagColor;
    }

    public BinderResource getOriginalResource() {
        if (source instanceof BinderFile) {
            return ((BinderFile) source).getOriginalResource();
        }
        return null;
    }

    public boolean isDeleted() {
        boolean deleted = false;
        if (source instanceof BinderFile) {
            deleted = ((BinderFile) source).isDeleted();
        } else if (source instanceof BinderPage) {
            deleted = ((BinderPage) source).isDeleted();
        } else if (source instanceof BinderFolder) {
            deleted = ((BinderFolder) source).isDeleted();
        }
        return deleted;

    }

    public boolean isPlaceholder() {
        return placeholder;
    }

    /**
     * True only when a wrap factory set the flag and the entity is not server-side. Folders count
     * as local but are never flagged.
     */
    public boolean isFileUploading() {
        return uploading && isLocalItem();
    }

    public boolean isSignedFile() {
        if (isSignFile()) {
            return ((SignatureFile) source).isFinished();
        }
        return false;
    }

    /**
     * Relies on the entity's equals, so a synthetic row with no source never matches.
     */
    public boolean isSame(T file) {
        return source != null && source.equals(file);
    }

    /**
     * Folder header row with no source; it also reports isFolder as true.
     */
    public static DecoratedFile newFolderHeader(String name) {
        DecoratedFile df = new DecoratedFile(name);
        df.folderHeader = true;
        df.setFolder(true);
        return df;
    }

    public static DecoratedFile newFileHeader(String name) {
        DecoratedFile df = new DecoratedFile(name);
        df.fileHeader = true;
        df.setFolder(false);
        return df;
    }

    /**
     * Section row that collects files through addFileToSection; it reports isFolder as false.
     */
    public static DecoratedFile newFileSection(String name) {
        DecoratedFile df = new DecoratedFile(name);
        df.setFolder(false);
        df.section = true;
        return df;
    }

    public boolean isViewModeIconVisible() {
        return viewModeIconVisible;
    }

    public void setViewModeIconVisible(boolean viewModeIconVisible) {
        this.viewModeIconVisible = viewModeIconVisible;
    }

    /**
     * Placeholder row that reports isFolder as true like a real folder; only isPlaceholder and the
     * missing source tell it apart.
     */
    public static DecoratedFile newFolderHolder(String name) {
        DecoratedFile df = new DecoratedFile(name);
        df.setFolder(true);
        df.placeholder = true;
        return df;
    }

    /**
     * The sign folder is an empty BinderFolder tagged with the fixed id that isSignFolder checks.
     * Because of that id, getUpdatedTime reads lastSignModifiedTime instead of the folder's own
     * time.
     */
    public static DecoratedFile newSignFolder(String name) {
        DecoratedFile df = new DecoratedFile(name);
        df.setFolder(true);
        BinderFolder folder = new BinderFolder();
        folder.setId("sign_folder");
        df.source = folder;
        return df;
    }

    public boolean isSignFile() {
        return source != null && (source instanceof SignatureFile);
    }

    public boolean isSignFolder() {
        return source != null && (source.getId() != null) && source.getId().equals("sign_folder");
    }

    public void setShowSignIndicator(boolean showSignIndicator) {
        this.showSignIndicator = showSignIndicator;
    }

    public boolean isShowSignIndicator() {
        return showSignIndicator;
    }

    /**
     * Pages are typed by their parent file. A page without a file, folders and synthetic rows stay
     * "UNKNOWN".
     */
    public String getSortFileType() {
        String fileType = "UNKNOWN";
        if (source instanceof BinderPage) {
            BinderFile file = ((BinderPage) source).getFile();
            if (file != null) {
                fileType = BinderFileUtil.getSortFileType(file);
            }
        } else if (source instanceof BinderFile) {
            fileType = BinderFileUtil.getSortFileType((BinderFile) source);
        }
        return fileType;
    }

    /**
     * Truncates the timestamp to the first instant of its month in the default time zone. For
     * example, a time on the 17th at 14:32:05.250 becomes the 1st at 00:00:00.000 of the same
     * month.
     */
    public static long toMinMonthDate(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMinimum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getActualMinimum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.getActualMinimum(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, calendar.getActualMinimum(Calendar.MILLISECOND));
        return calendar.getTimeInMillis();
    }

    public long getLastSignModifiedTime() {
        return lastSignModifiedTime;
    }

    public void setLastSignModifiedTime(long lastSignModifiedTime) {
        this.lastSignModifiedTime = lastSignModifiedTime;
    }

    public void setLocalModifiedDate(long localModifiedDate) {
        this.localModifiedDate = localModifiedDate;
    }

    public void setName(String name) {
        this.name = name;
    }
}
