/*
 * Derives a display name for the first entity a flow reference points at, handing a file to
 * BinderFileUtil and a page to BinderPageUtil for the actual name.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;

import java.util.List;

/**
 * Names of what a flow references, as BinderReferenceUtil does for binder references.
 */
public class FlowReferenceUtil {

    /**
     * The name of the first referenced file or page; "" when there is none.
     */
    public static String getFileName(FlowReference reference) {
        if (reference == null) {
            return "";
        }
        List<EntityBase> files = reference.getFiles();
        if (files == null || files.isEmpty() || files.get(0) == null) {
            return "";
        }
        // Only the first entry counts. Any entity that is neither a BinderFile nor a BinderPage
        // falls through to null, unlike the empty string returned for a missing reference or an
        // empty list.
        EntityBase entityBase = files.get(0);
        if (entityBase instanceof BinderFile) {
            return BinderFileUtil.getFileName((BinderFile) entityBase);
        } else if (entityBase instanceof BinderPage) {
            return BinderPageUtil.getPageName((BinderPage) entityBase);
        }
        return null;
    }
}
