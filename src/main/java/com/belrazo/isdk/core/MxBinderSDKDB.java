/*
 * Declares storing, fetching and removing a database password, each keyed by the database name.
 */
package com.belrazo.isdk.core;

/**
 * {@hide}*
 */
public interface MxBinderSDKDB {
    public boolean SetDBPassToKeyChain(String dbName, String password);
    public String GetDBPassFromKeyChain(String dbName);
    public boolean RemoveDBPassFromKeyChain(String dbName);
}
