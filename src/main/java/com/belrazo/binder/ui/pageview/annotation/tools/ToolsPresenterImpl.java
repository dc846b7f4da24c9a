/*
 * Links the tools view to an interactor. initialize creates the interactor, onViewCreate loads the
 * entries and passes them straight to the view, and save forwards the selection. initialize has to
 * come first, because onViewCreate uses the interactor directly.
 */
package com.belrazo.binder.ui.pageview.annotation.tools;

import android.content.Context;

import java.util.List;

/**
 * <p>
 * This is a presenter implementation class @ToolsPresenter
 */
public class ToolsPresenterImpl implements ToolsPresenter {


    private ToolsView view;
    private ToolsInteractor interactor;

    @Override
    public void onViewDestroy() {
        // Only the view reference is dropped; the interactor stays, so later saves still go
        // through.
        view = null;
    }

    @Override
    public void cleanup() {
    }

    @Override
    public void save(List<ToolEntry> selectedList) {
        if (interactor != null) {
            interactor.save(selectedList);
        }
    }

    @Override
    public void initialize(Context context) {
        interactor = new ToolsInteractorImpl();
        interactor.initialize(context);
    }

    @Override
    public void onViewCreate(ToolsView view) {
        this.view = view;
        List<ToolEntry> toolEntries = interactor.load();
        this.view.setListItems(toolEntries);
    }
}
