/*
 * Small file helpers. Extensions and base names follow the commons-io file name rules, copying
 * wraps the commons-io copy and never throws, and the file-type icon resolves to a drawable
 * resource id.
 */
package com.belrazo.binder.model.util;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.core.R;
import com.belrazo.util.Log;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.IOException;

/**
 * File name and file copy helpers.
 */
public class CoreFileUtil {
    private static final String TAG = "CoreFileUtil";

    private CoreFileUtil() {
    }

    /**
     * The file's extension without the dot, e.g. "pdf"; null for a null file.
     */
    public static String getFileExtension(BinderFile file) {
        if (file == null) {
            return null;
        }
        // Uses the BinderFile's own extension, not one parsed from a name.
        return file.getExtension();
    }

    /**
     * Extension of the signature file's own file name, e.g. "contract.pdf" gives "pdf".
     */
    public static String getSignFileExtension(SignatureFile file) {
        if (file == null) {
            return null;
        }
        // A name without a dot gives an empty string, and a null name gives null.
        return FilenameUtils.getExtension(file.getFileName());
    }

    /**
     * The name with its extension removed, e.g. "report.v2.pdf" gives "report.v2".
     */
    public static String getFileNameNoExtend(String fileName) {
        // Only the last extension is removed; a name without one comes back unchanged.
        return FilenameUtils.removeExtension(fileName);
    }

    /**
     * Copies the file into the directory under the same name and returns the copy. A failed copy
     * is logged, and the returned file then does not exist.
     */
    public static File copyFileToDirectory(String path, String directory) {
        File source = new File(path);
        File dir = new File(directory);
        // The target is computed before copying, so the same path is returned whether or not the
        // copy succeeded. Example: "/a/x.pdf" copied into "/b" gives "/b/x.pdf".
        File target = new File(dir, source.getName());
        try {
            FileUtils.copyFileToDirectory(source, dir);
        } catch (IOException e) {
            Log.e(TAG, "copyFileToDirectory: {} -> {} failed", path, directory, e);
        }
        return target;
    }

    public static int getFileTypeIcon(BinderFile file) {
        // Defaults to the small variant.
        return getFileTypeIcon(file, false);
    }

    /**
     * The file-type icon, in the large variant for tiles and previews.
     */
    public static int getFileTypeIcon(BinderFile file, boolean large) {
        // The choice rests on large alone: it picks the default small or the default large
        // file-type drawable.
        return large ? R.drawable.file_type_default_large : R.drawable.file_type_default;
    }
}
