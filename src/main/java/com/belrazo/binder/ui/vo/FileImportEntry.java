/*
 * Value object for one entry in a file-import list: an integer id, active, enabled and
 * color-filter flags, and optional add-file configuration. EMPTY and MORE are shared instances
 * with ids -10 and 500. Equality normally compares ids, but an entry with id 22 is compared by its
 * add-file info instead.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.sdk.chat.controller.ChatConfig;

import ext.org.apache.commons.lang3.builder.EqualsBuilder;
import ext.org.apache.commons.lang3.builder.HashCodeBuilder;

public class FileImportEntry {

    /**
     * Shared static instances, so changing them through the setters affects every user.
     */
    public static final FileImportEntry EMPTY = new FileImportEntry(-10, false);

    public static final FileImportEntry MORE = new FileImportEntry(500, false);

    private int id;

    private boolean active;

    private boolean enabled;

    /**
     * The only flag that defaults to true; neither constructor changes it.
     */
    private boolean colorFilter = true;

    private ChatConfig.AddFileEntry addFileInfo;

    public FileImportEntry(int id) {
        this(id, false);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        FileImportEntry that = (FileImportEntry) o;
        // The id-22 branch checks only this entry's id and add-file info. Without info it returns
        // false, except for the same instance caught above, and hashCode still uses the id alone,
        // so all id-22 entries share one hash.
        if (this.getId() == 22) {
            return addFileInfo != null ? addFileInfo.equals(that.getAddFileInfo()) : false;
        } else {
            return new EqualsBuilder().append(id, that.id).isEquals();
        }
    }

    public ChatConfig.AddFileEntry getAddFileInfo() {
        return addFileInfo;
    }

    public int getId() {
        return id;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(17, 37);

        hashCodeBuilder.append(id);
        return hashCodeBuilder.toHashCode();
    }

    public boolean isActive() {
        return active;
    }

    public boolean isColorFilter() {
        return colorFilter;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setAddFileInfo(ChatConfig.AddFileEntry addFileInfo) {
        this.addFileInfo = addFileInfo;
    }

    public void setColorFilter(boolean colorFilter) {
        this.colorFilter = colorFilter;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The one-argument constructor delegates here with active false; enabled starts false.
     */
    public FileImportEntry(int id, boolean active) {
        this.id = id;
        this.active = active;
    }

}
