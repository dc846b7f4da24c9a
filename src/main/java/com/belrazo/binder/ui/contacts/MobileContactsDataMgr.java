/*
 * Keeps one process-wide, insertion-ordered collection of local contacts keyed by name, plus a
 * loaded flag that callers set and read to track whether loading has finished.
 */
package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.LocalContact;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MobileContactsDataMgr {

    private static volatile MobileContactsDataMgr instance;

    private boolean loaded;
    private Map<String, ContactInfo<LocalContact>> contactMap = new LinkedHashMap<>();

    /**
     * Double-checked locking on the volatile field creates the instance at most once even when
     * threads race.
     */
    public static MobileContactsDataMgr getInstance() {
        if (instance == null) {
            synchronized (MobileContactsDataMgr.class) {
                if (instance == null) {
                    instance = new MobileContactsDataMgr();
                }
            }
        }
        return instance;
    }

    public void clear() {
        contactMap.clear();
        loaded = false;
    }

    /**
     * Returns a new list copy, in the order names were first put.
     */
    public List<ContactInfo<LocalContact>> getAllContacts() {
        synchronized (contactMap) {
            return new ArrayList<>(contactMap.values());
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void put(String name, LocalContact contact) {
        synchronized (contactMap) {
            // The first contact put under a name wins: putting Ann with a, then Ann with b, keeps
            // a. Null or empty names are dropped.
            if (StringUtils.isEmpty(name) || contactMap.containsKey(name)) {
                return;
            }
            contactMap.put(name, ContactInfo.wrap(contact));
        }
    }

    public void remove(String name) {
        contactMap.remove(name);
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
