/*
 * Controls global search: construction registers this object with the ActionListenerManager
 * singleton under the key "GlobalSearchController", and cleanup removes it, so code elsewhere can
 * find the controller and read its create-chat listener. createSearchFragment returns a new
 * SearchFragment on each call.
 */
package com.belrazo.sdk.chat.impl;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.ui.search.global.SearchFragment;
import com.belrazo.sdk.chat.controller.GlobalSearchController;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

public class GlobalSearchControllerImpl extends BaseSearchControllerImpl implements GlobalSearchController {
    private static final String TAG = GlobalSearchControllerImpl.class.getSimpleName();

    private EventListener<String[]> onCreateChatListener;

    public GlobalSearchControllerImpl() {
        ActionListenerManager.getInstance().putObject(null, "GlobalSearchController", this);
    }

    @Override
    public void cleanup() {
        // Base cleanup runs first, then the listener is cleared before the registry entry is
        // removed.
        super.cleanup();
        setOnCreateChatListener(null);
        ActionListenerManager.getInstance().removeObject(null, "GlobalSearchController");
    }

    @Override
    public Fragment createSearchFragment() {
        Log.i(TAG, "createGlobalSearchFragment() called");
        Fragment fragment = SearchFragment.createInstance();
        Log.i(TAG, "createGlobalSearchFragment() returned: " + fragment);
        return fragment;
    }

    /**
     * Not an interface method; code that holds this controller, for example after fetching it from
     * ActionListenerManager, reads the listener here and gets null after cleanup.
     */
    public EventListener<String[]> getOnCreateChatListener() {
        return onCreateChatListener;
    }

    public void setOnCreateChatListener(EventListener<String[]> listener) {
        onCreateChatListener = listener;
    }
}
