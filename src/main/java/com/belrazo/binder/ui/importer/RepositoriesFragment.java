/*
 * Builds a plain multiple-choice ListView from entry ids passed as a ';'-joined argument, labels
 * each row through AddFileManager.UIConfig and checks rows from the user choices in shared
 * preferences. Each tap reads the current choices, stores the tapped row's checked state and
 * writes them back; the import row's presenter picks this up through its preference listener.
 * entries2String builds that argument for a caller.
 */
package com.belrazo.binder.ui.importer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.vo.FileImportEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The "more" screen of the import row: every import source available where it was opened, each
 * with a check mark for whether the row shows it. A tap flips the user's choice in
 * AddFileManager.UserConfig, which the row follows.
 */
public class RepositoriesFragment extends MXFragment {
    private static final String ARG_AVAILABLE_ENTRIES = "available-entries";

    /**
     * Entry ids joined by ';', as the "available-entries" argument carries them.
     */
    public static String entries2String(List<FileImportEntry> entries) {
        List<String> ids = new ArrayList<>();
        // A null list gives an empty string; for example, ids 3, 7 and 12 become "3;7;12".
        if (entries != null) {
            for (FileImportEntry entry : entries) {
                ids.add(String.valueOf(entry.getId()));
            }
        }
        return TextUtils.join(";", ids);
    }

    private static List<Integer> string2EntryIds(String joinedIds) {
        List<Integer> ids = new ArrayList<>();
        // An empty or missing string gives no ids; a piece that is not an integer makes parseInt
        // throw NumberFormatException.
        if (!TextUtils.isEmpty(joinedIds)) {
            for (String id : joinedIds.split(";")) {
                ids.add(Integer.parseInt(id));
            }
        }
        return ids;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final SharedPreferences preferences = ApplicationDelegate.getContext().getSharedPreferences(
                AddFileManager.UserConfig.PREF_NAME, Context.MODE_PRIVATE);
        // Missing arguments are treated like an empty list, which gives an empty screen.
        final List<Integer> entryIds = string2EntryIds(getArguments() == null ? null : getArguments().getString(ARG_AVAILABLE_ENTRIES));
        List<String> labels = new ArrayList<>();
        for (int id : entryIds) {
            int labelRes = AddFileManager.UIConfig.getLabelResId(id);
            // An id without a label resource still gets a row with an empty label, so row
            // positions stay aligned with entryIds.
            labels.add(labelRes == 0 ? "" : getString(labelRes));
        }

        final ListView listView = new ListView(getContext());
        // Multiple choice mode makes the list keep each row's checked state, which the click
        // listener reads.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_multiple_choice, labels));
        SparseBooleanArray userChoices = AddFileManager.UserConfig.read(preferences);
        for (int i = 0; i < entryIds.size(); i++) {
            // Row i stands for entryIds.get(i); labels, checks and ids share one order.
            listView.setItemChecked(i, AddFileManager.UserConfig.isUserEnabled(entryIds.get(i), userChoices));
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choices are re-read on each tap rather than cached, so changes made elsewhere
                // are kept; by now the list has already toggled the row, so isItemChecked gives
                // the new state.
                SparseBooleanArray choices = AddFileManager.UserConfig.read(preferences);
                choices.put(entryIds.get(position), listView.isItemChecked(position));
                AddFileManager.UserConfig.write(preferences, choices);
            }
        });
        // Kept as the base fragment's root view as well as returned.
        mRootView = listView;
        return listView;
    }
}
