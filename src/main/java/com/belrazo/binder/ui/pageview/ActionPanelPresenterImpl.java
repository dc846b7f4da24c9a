/*
 * A presenter that gives the action panel view its active annotation tools. It loads them from
 * ToolsInteractor when the view is created and rebuilds them whenever the "ids" key of the
 * "annotation_tools" preferences changes. initialize must run first: it creates the interactor,
 * stores the context that onViewDestroy reads again, and registers for preference changes.
 * onViewDestroy drops the view and unregisters. cleanup releases the interactor, after which
 * onViewCreate or getActiveTools would throw NullPointerException.
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrazo.binder.ui.pageview.annotation.tools.ToolEntry;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolsInteractor;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolsInteractorImpl;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ActionPanelPresenterImpl implements ActionPanelPresenter,
        SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String logTag = ActionPanelPresenterImpl.class.getSimpleName();

    private Context context;
    private ToolsInteractor toolsInteractor;
    private ActionPanelView view;

    @Override
    public void initialize(Context context) {
        this.context = context;
        this.toolsInteractor = new ToolsInteractorImpl();
        toolsInteractor.initialize(context);
        // The same preferences name is used in onViewDestroy, so the listener that is removed
        // there is the one registered here.
        SharedPreferences sp = this.context.getSharedPreferences("annotation_tools", Context.MODE_PRIVATE);
        if (sp != null) {
            sp.registerOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void cleanup() {
        if (toolsInteractor != null) {
            toolsInteractor.cleanup();
            toolsInteractor = null;
        }
    }

    /**
     * Stores the view before pushing tools, so later preference changes can reach it.
     */
    @Override
    public void onViewCreate(ActionPanelView view) {
        this.view = view;
        List<ToolEntry> tools = toolsInteractor.load();
        this.view.setActiveTools(tools);
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
        SharedPreferences sp = context.getSharedPreferences("annotation_tools", Context.MODE_PRIVATE);
        if (sp != null) {
            sp.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public List<ToolEntry> getActiveTools() {
        // Reads through the interactor each time rather than caching, so it reflects the
        // interactor's current state.
        return toolsInteractor.load();
    }

    /**
     * Rebuilds the list from the "ids" value split on ";", marking each entry true: "3;7;12" gives
     * entries 3, 7 and 12. "3;7;" gives two entries, because split drops trailing empty parts. An
     * empty or missing value pushes an empty list. Any part that is not an integer, such as the
     * leading empty part of ";3", throws NumberFormatException.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        Log.d(logTag, "onSharedPreferenceChanged(), key={}", key);
        if ("ids".equals(key)) {
            List<ToolEntry> toolEntries = new ArrayList<>();
            String ids = sp.getString(key, StringUtils.EMPTY);
            if (StringUtils.isNotEmpty(ids)) {
                String[] idArray = ids.split(";");
                if (idArray != null && idArray.length > 0) {
                    for (String id : idArray) {
                        toolEntries.add(new ToolEntry(Integer.parseInt(id), true));
                    }
                }
            }

            // After onViewDestroy the view is null, so changes are parsed but not shown.
            if (view != null) {
                view.setActiveTools(toolEntries);
            }
        }
    }
}
