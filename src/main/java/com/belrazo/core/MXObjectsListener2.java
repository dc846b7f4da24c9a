/*
 * Adds a callback for the initial collection before later changes arrive.
 */
package com.belrazo.core;

import java.util.Collection;

public interface MXObjectsListener2<T> extends MXObjectsListener<T> {
    void onInit(Collection<T> collection);
}
