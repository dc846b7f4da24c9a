package com.belrazo.binder.ui.pageview;

import android.content.Context;

import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolEntry;

import java.util.List;

/**
 * Keeps the action panel's annotation tools in step with the user's tool choice.
 */
public interface ActionPanelPresenter extends MvpPresenter<ActionPanelView, Context> {

    List<ToolEntry> getActiveTools();
}
