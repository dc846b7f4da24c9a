package com.belrazo.binder.ui.pageview.annotation.tools;

import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * The list of annotation tools to turn on or off.
 */
public interface ToolsView extends MvpView {

    void setListItems(List<ToolEntry> tools);
}
