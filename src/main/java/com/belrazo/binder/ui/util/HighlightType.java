package com.belrazo.binder.ui.util;

/**
 * Enumeration of all the supported text highlight type.
 */
public enum HighlightType {
    /**
     * Constant order fixes ordinal values, so keep new types at the end.
     */
    BRANDING_BACKGROUND,
    BOLD
}
