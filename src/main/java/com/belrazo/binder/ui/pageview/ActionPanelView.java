package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolEntry;

import java.util.List;

/**
 * The action panel as its presenter sees it: the annotation tools to show.
 */
public interface ActionPanelView extends MvpView {

    void setActiveTools(List<ToolEntry> activeTools);
}
