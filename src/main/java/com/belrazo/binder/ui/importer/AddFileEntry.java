/*
 * Holds one add-file menu entry: an id, a label, an icon given either as a drawable resource id or
 * as an image URL, and the click listener to run. Both public constructors tag the entry with
 * ENTRY_ID_CUSTOMIZATION. Only the package-private constructor can set another id, and the id is
 * the one field that cannot change after construction.
 */
package com.belrazo.binder.ui.importer;

import android.view.View;

public final class AddFileEntry {
    private final int id;
    private String label;
    private int iconResId;
    private String iconImageUrl;
    private View.OnClickListener onClickListener;

    public AddFileEntry(String label, int iconResId, View.OnClickListener onClickListener) {
        this(AddFileManager.ENTRY_ID_CUSTOMIZATION, label, iconResId, null, onClickListener);
    }

    public String getIconImageUrl() {
        return iconImageUrl;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setIconImageUrl(String url) {
        iconImageUrl = url;
    }

    public void setIconResId(int resId) {
        iconResId = resId;
    }

    public void setLabel(String text) {
        label = text;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Passes 0 as the icon resource id, so getIconResId returns 0 for an entry built from a URL
     * until setIconResId is called.
     */
    public AddFileEntry(String label, String iconImageUrl, View.OnClickListener onClickListener) {
        this(AddFileManager.ENTRY_ID_CUSTOMIZATION, label, 0, iconImageUrl, onClickListener);
    }

    /**
     * Only code in com.belrazo.binder.ui.importer can call this, so only it can create entries
     * with built-in ids such as ENTRY_ID_CAMERA.
     */
    AddFileEntry(int id, String label, int iconResId, String iconImageUrl,
                 View.OnClickListener onClickListener) {
        this.id = id;
        this.label = label;
        this.iconResId = iconResId;
        this.iconImageUrl = iconImageUrl;
        this.onClickListener = onClickListener;
    }
}
