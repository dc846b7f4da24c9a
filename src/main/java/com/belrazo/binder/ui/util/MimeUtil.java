/*
 * Classifies files by extension. getExtension takes the part after the last dot of the final path
 * segment, and the checks compare it case-insensitively against fixed sets for images, vCards and
 * page-convertible types. getMimeType asks Android's MimeTypeMap.
 */
package com.belrazo.binder.ui.util;

import android.webkit.MimeTypeMap;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * File types by extension.
 */
public class MimeUtil {

    private static final Set<String> IMAGE_TYPES = new HashSet<>(Arrays.asList(
            "jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif"));

    /**
     * Types the server converts into pages: documents, slides, sheets, images and text.
     */
    private static final Set<String> PAGE_RESOURCE_TYPES = new HashSet<>(Arrays.asList(
            "pdf", "doc", "docx", "ppt", "pptx", "xls", "xlsx", "rtf", "txt", "odt", "odp", "ods",
            "pages", "key", "numbers", "csv", "html", "htm", "jpg", "jpeg", "png", "gif", "bmp",
            "webp", "tif", "tiff", "heic", "svg"));

    /**
     * The extension of a file name without the dot ("pdf" for "a.pdf"); "" when it has none.
     */
    public static String getExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        int slash = fileName.lastIndexOf('/');
        // A dot before the last slash belongs to a folder, so "dir.v2/readme" gives "". A trailing
        // dot also gives "" through substring, and a leading dot, as in ".config", gives "config".
        if (dot < 0 || dot < slash) {
            return "";
        }
        return fileName.substring(dot + 1);
    }

    public static boolean isImageFile(String extension) {
        return extension != null && IMAGE_TYPES.contains(extension.toLowerCase(Locale.ROOT));
    }

    public static boolean isVCFFile(String extension) {
        return "vcf".equalsIgnoreCase(extension);
    }

    /**
     * Takes an extension or a file name.
     */
    public static boolean isSupportFiletypeInBelrazoPageResource(String nameOrExtension) {
        if (nameOrExtension == null) {
            return false;
        }
        // Anything containing a dot is treated as a name: "Report.PDF" gives "PDF", lower-cased to
        // pdf, which matches. A bare "docx" is looked up as it is.
        String ext = nameOrExtension.contains(".") ? getExtension(nameOrExtension) : nameOrExtension;
        return PAGE_RESOURCE_TYPES.contains(ext.toLowerCase(Locale.ROOT));
    }

    /**
     * The MIME type of a path by its extension; null when unknown.
     */
    public static String getMimeType(String path) {
        // MimeTypeMap expects lower-case extensions without the dot. A null path gives an empty
        // extension and so returns null.
        String ext = getExtension(path).toLowerCase(Locale.ROOT);
        if (ext.isEmpty()) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    }
}
