/*
 * Built once, when the class loads, holding 80 emojis.
 */
package com.belrazo.binder.ui.emoji;

/**
 * The faces of the picker's first tab (U+1F600 to U+1F64F).
 */
class People {
    static final Emojicon[] DATA = Emojicon.range(0x1F600, 0x1F64F);
}
