/*
 * Contract for receiving batches of created, updated and deleted objects.
 */
package com.belrazo.core;

import java.util.Collection;

public interface MXObjectsListener<T> {

    void onCreated(Collection<T> collection);

    void onUpdated(Collection<T> collection);

    void onDeleted(Collection<T> collection);
}
