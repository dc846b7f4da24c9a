/*
 * Holds one boolean value together with whether it may be overridden; the constructor sets both,
 * and the setters can change either one later.
 */
package com.belrazo.binder.ui.flaggr.internal;

public class Flag {
    protected boolean mOverridable;
    protected boolean mValue;

    public Flag(boolean value, boolean overridable) {
        this.mValue = value;
        this.mOverridable = overridable;
    }

    public boolean getValue() {
        return this.mValue;
    }

    public boolean isOverridable() {
        return this.mOverridable;
    }

    public void setOverridable(boolean overridable) {
        this.mOverridable = overridable;
    }

    public void setValue(boolean value) {
        this.mValue = value;
    }
}
