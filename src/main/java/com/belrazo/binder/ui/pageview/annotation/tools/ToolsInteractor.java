package com.belrazo.binder.ui.pageview.annotation.tools;

import android.content.Context;

import java.util.List;

/**
 * Loads the annotation tools and saves which of them are active.
 */
public interface ToolsInteractor {

    void initialize(Context context);

    List<ToolEntry> load();

    void save(List<ToolEntry> enabledTools);

    void cleanup();
}
