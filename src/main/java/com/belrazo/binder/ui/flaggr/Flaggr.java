/*
 * A single process-wide store of boolean feature flags keyed by bool resource id, created lazily
 * through double-checked locking. The first time a flag is read, its default comes from the app's
 * bool resource. The flag is then cached in a SparseArray, where enable and disable override it.
 * initialize must supply a Context before any uncached flag is read or any flag is looked up by
 * name.
 */
package com.belrazo.binder.ui.flaggr;

import android.content.Context;
import android.util.SparseArray;

import com.belrazo.binder.ui.flaggr.internal.Flag;

public final class Flaggr {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile Flaggr instance;
    private Context context;
    private SparseArray<Flag> flags = new SparseArray<>();

    private Flaggr() {
    }

    private Flag getOrCreateFlag(int id) {
        Flag flag = flags.get(id);
        if(flag != null) {
            return flag;
        }

        boolean defaultValue = context.getResources().getBoolean(id);
        // Each new flag takes the resource value as its default, with the overridable argument
        // passed as true.
        flag = new Flag(defaultValue, true);
        flags.put(id, flag);
        return flag;
    }

    public static Flaggr getInstance() {
        if (instance == null) {
            synchronized (Flaggr.class) {
                if (instance == null) {
                    instance = new Flaggr();
                }
            }
        }

        return instance;
    }

    /**
     * Throws FlagNotOverridableException when the flag reports it cannot be overridden; otherwise
     * it stores false until enable changes it.
     */
    public void disable(int id) {
        if(!getOrCreateFlag(id).isOverridable()) {
            throw new FlagNotOverridableException(id);
        }
        getOrCreateFlag(id).setValue(false);
    }

    public void enable(int id) {
        if(!getOrCreateFlag(id).isOverridable()) {
            throw new FlagNotOverridableException(id);
        }
        getOrCreateFlag(id).setValue(true);
    }

    protected int getFlagId(String name) {
        return context.getResources().getIdentifier(name, "bool", context.getPackageName());
    }

    public void initialize(Context context) {
        this.context = context;
    }

    public boolean isEnabled(int id) {
        return getOrCreateFlag(id).getValue();
    }

    public boolean isOverridable(int id) {
        return getOrCreateFlag(id).isOverridable();
    }

    public void disable(String name) {
        int id = getFlagId(name);
        // getIdentifier returns 0 when no bool resource has this name, so an unknown name throws
        // FlagNotFoundException instead of reading resource 0.
        if(id == 0) {
            throw new FlagNotFoundException(name);
        }
        disable(id);
    }

    public void enable(String name) {
        int id = getFlagId(name);
        if(id == 0) {
            throw new FlagNotFoundException(name);
        }
        enable(id);
    }
}
