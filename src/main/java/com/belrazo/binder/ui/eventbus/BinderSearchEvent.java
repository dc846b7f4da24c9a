package com.belrazo.binder.ui.eventbus;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;

import java.util.List;

public class BinderSearchEvent {

    /**
     * True only for events from searching(). In that case all four lists are null, so check this
     * flag before reading them.
     */
    public final boolean isSearching;
    public final String keyword;
    public final List<BinderFeed> feeds;
    public final List<BinderPage> pages;
    public final List<BinderFile> files;
    public final List<BinderTodo> todos;

    private BinderSearchEvent(boolean isSearching,
                              String keyword,
                              List<BinderFeed> feeds,
                              List<BinderPage> pages,
                              List<BinderFile> files,
                              List<BinderTodo> todos) {
        this.isSearching = isSearching;
        this.keyword = keyword;
        this.feeds = feeds;
        this.pages = pages;
        this.files = files;
        this.todos = todos;
    }

    /**
     * Only the keyword is kept, so a receiver can tell which query is running.
     */
    public static BinderSearchEvent searching(String keyword) {
        return new BinderSearchEvent(true, keyword, null, null, null, null);
    }

    /**
     * Stores the given lists as they are, with isSearching false. A null argument stays null in
     * the event.
     */
    public static BinderSearchEvent searched(String keyword,
                                             List<BinderFeed> feeds,
                                             List<BinderPage> pages,
                                             List<BinderFile> files,
                                             List<BinderTodo> todos) {
        return new BinderSearchEvent(false, keyword, feeds, pages, files, todos);
    }

}
