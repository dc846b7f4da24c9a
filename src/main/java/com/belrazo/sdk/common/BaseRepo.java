/*
 * Implementations may refuse getList, as MeetRepoImpl does by throwing
 * UnsupportedOperationException; there, passing null to setOnChangedListener detaches the
 * listener.
 */
package com.belrazo.sdk.common;

import java.util.List;

/**
 * A repository of items of one kind: the list it holds now, and a listener told of created, updated and deleted
 * items. cleanup() (BaseController) releases it.
 */
public interface BaseRepo<T> extends BaseController {

    List<T> getList();

    void setOnChangedListener(OnRepoChangedListener<T> listener);

    interface OnRepoChangedListener<T> {

        void onCreated(List<T> items);

        void onUpdated(List<T> items);

        void onDeleted(List<T> items);
    }
}
