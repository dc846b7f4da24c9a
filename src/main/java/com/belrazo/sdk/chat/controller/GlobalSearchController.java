package com.belrazo.sdk.chat.controller;

import androidx.fragment.app.Fragment;

/**
 * Controls the search across all chats: the listeners called when the user opens a result, and the
 * search screen.
 */
public interface GlobalSearchController extends BaseSearchController {

    /**
     * Create the search Fragment.
     *
     * @return the search Fragment
     */
    Fragment createSearchFragment();
}
