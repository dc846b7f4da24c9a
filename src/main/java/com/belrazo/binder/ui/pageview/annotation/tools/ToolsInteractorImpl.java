/*
 * Supplies the tool entries for the list and writes the chosen ones to shared preferences. Entries
 * come from a static SparseBooleanArray that the constructor fills with ids 0 to 5, all set to
 * true. initialize must run before save, since save reads the stored context.
 */
package com.belrazo.binder.ui.pageview.annotation.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseBooleanArray;

import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * This is an interactor implementation class of @ToolsInteractor
 * which loads the available annotation tools and saves the selected ones.
 */

public class ToolsInteractorImpl implements ToolsInteractor {

    private static final String TAG = "ToolsInteractorImpl";

    /**
     * Static, so every instance shares it; each constructor call sets the same six keys to true
     * again.
     */
    private static SparseBooleanArray enabledTools = new SparseBooleanArray();
    private Context context;

    public ToolsInteractorImpl() {
        enabledTools.put(0, true);
        enabledTools.put(1, true);
        enabledTools.put(2, true);
        enabledTools.put(3, true);
        enabledTools.put(4, true);
        enabledTools.put(5, true);
    }

    @Override
    public void cleanup() {
        context = null;
    }

    @Override
    public void initialize(Context context) {
        this.context = context;
    }

    @Override
    public List<ToolEntry> load() {
        List<ToolEntry> list = new ArrayList<>();
        // Looks up the value by key i but takes the id from index i. With keys 0 to 5 stored in
        // order both point to the same tool, so six active entries come back.
        for (int i = 0; i < enabledTools.size(); i++) {
            if (enabledTools.get(i)) {
                list.add(new ToolEntry(enabledTools.keyAt(i), true));
            }
        }
        return list;
    }

    @Override
    public void save(List<ToolEntry> enabledTools) {
        // Mode 0 is private mode. The parameter shadows the static field, so the shared array is
        // not changed here.
        SharedPreferences settings = context.getSharedPreferences("annotation_tools", 0);
        if (settings == null || enabledTools == null) return;
        SharedPreferences.Editor editor = settings.edit();
        StringBuffer ids = new StringBuffer();
        for (ToolEntry toolEntry : enabledTools) {
            if (toolEntry.isActive()) {
                // Each active id is followed by a semicolon, e.g. ids 0, 2 and 5 give "0;2;5;".
                ids.append(toolEntry.getId()).append(";");
            }
        }
        Log.d(TAG, "save(), ids = " + ids);
        // An empty list stores "-1", while a non-empty list with no active entry stores an empty
        // string. The log line runs before this step, so it never shows the -1.
        if (enabledTools.isEmpty()) {
            ids.append(-1);
        }
        editor.putString("ids", ids.toString());
        // commit writes synchronously on the calling thread.
        editor.commit();
    }
}
