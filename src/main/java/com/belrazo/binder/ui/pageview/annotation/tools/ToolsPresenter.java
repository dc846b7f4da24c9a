package com.belrazo.binder.ui.pageview.annotation.tools;

import android.content.Context;

import com.belrazo.binder.ui.base.MvpPresenter;

import java.util.List;

/**
 * Shows the annotation tools and saves the user's choice.
 */
public interface ToolsPresenter extends MvpPresenter<ToolsView, Context> {

    void save(List<ToolEntry> selectedList);
}
