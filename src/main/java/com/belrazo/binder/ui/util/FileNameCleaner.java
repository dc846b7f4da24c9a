/*
 * A single static cleaner; null in gives null out.
 */
package com.belrazo.binder.ui.util;

/**
 * Makes text usable as a file name: characters that file systems reject are replaced by '_'.
 */
public class FileNameCleaner {

    public static String cleanFileName(String name) {
        if (name == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // Control characters below 32 and the nine listed characters become '_', so "a/b:c?"
            // gives "a_b_c_".
            if (c < 32 || "\"*/:<>?\\|".indexOf(c) >= 0) {
                sb.append('_');
            } else {
                sb.append(c);
            }
        }
        // Trimmed after replacing, so leading and trailing spaces go and a name of only spaces
        // becomes "".
        return sb.toString().trim();
    }
}
