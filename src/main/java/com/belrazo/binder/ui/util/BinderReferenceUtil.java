/*
 * Decides what may be done with a BinderReference by checking each file or page it holds, and
 * takes a display name from its first entry.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.EntityBase;

import java.util.List;

public class BinderReferenceUtil {

    /**
     * Deletion needs every referenced file, and the file of every referenced page, to be created
     * by the current user; a page without a file does not block it, and entries of other kinds are
     * skipped.
     */
    public static boolean canDelete(BinderReference reference) {
        for (EntityBase base : reference.getFiles()) {
            if (base instanceof BinderFile) {
                BinderFile file = (BinderFile) base;
                if (!file.getCreator().isMyself()) {
                    return false;
                }
            } else if (base instanceof BinderPage) {
                BinderPage page = (BinderPage) base;
                BinderFile file = page.getFile();
                if (file != null) {
                    if (!file.getCreator().isMyself()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Pages use the single-page check and files use the list check, so a file with a null or empty
     * page list blocks saving, while a reference with no entries allows it.
     */
    public static boolean canSaveToAlbum(BinderReference reference) {
        for (EntityBase base : reference.getFiles()) {
            if (base instanceof BinderPage) {
                BinderPage page = (BinderPage) base;
                if (!BinderPageUtil.canSaveToAlbum(page)) {
                    return false;
                }
            } else if (base instanceof BinderFile) {
                BinderFile file = (BinderFile) base;
                if (!BinderPageUtil.canSaveToAlbum(file.getPages())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Only the first entry is named; null or empty input gives an empty string, and a first entry
     * that is neither a file nor a page gives null.
     */
    public static String getFileName(BinderReference reference) {
        String strName = null;
        if (reference == null) {
            return "";
        }
        List<EntityBase> files = reference.getFiles();
        if (files == null || files.isEmpty()) {
            return "";
        }
        EntityBase entityBase = files.get(0);
        if (entityBase == null) {
            return "";
        }
        if (entityBase instanceof BinderFile) {
            BinderFile file = (BinderFile) entityBase;
            strName = BinderFileUtil.getFileName(file);
        } else if (entityBase instanceof BinderPage) {
            BinderPage page = (BinderPage) entityBase;
            strName = BinderPageUtil.getPageName(page);
        }
        return strName;
    }
}
