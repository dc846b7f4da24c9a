/*
 * Shows a single-choice list of string-resource filters and returns the choice to the hosting
 * activity as its result. Callers build the arguments with createArguments, and onCreateView reads
 * them, resets an out-of-range starting index and hands the filters to the inner adapter. Two
 * indexes are kept: the fragment's selectedIndex is the one it started with, and the adapter's
 * selectedIndex is the current choice. Every change goes through selectFilter, which rebinds the
 * rows and enables Apply only when the choice differs from the start. Apply finishes the activity
 * with RESULT_OK and the toolbar's navigation button with RESULT_CANCELED.
 */
package com.belrazo.mepsdk.overview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Size;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.mepsdk.R;

/**
 * Fragment to display filter list
 */
public class OverviewFilterFragment extends Fragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_FILTERS = "filters";

    /**
     * Key used both in the arguments for the starting index and in the result intent for the
     * chosen index.
     */
    public static final String SELECTED_INDEX = "selected_index";

    private Button applyButton;
    private FilterAdapter filterAdapter;
    private TextView clearView;
    /**
     * Starting selection read from the arguments, where -1 means none. It is compared with the
     * adapter's current index to decide whether Apply is enabled.
     */
    private int selectedIndex = -1;

    /**
     * Packs the title, starting index and filter labels. With no filters the array is empty, so
     * any starting index becomes -1 in onCreateView.
     */
    public static Bundle createArguments(@StringRes int title, int selectedIndex,
                                         @Size(min = 0) @StringRes int...filters) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_TITLE, title);
        bundle.putInt(SELECTED_INDEX, selectedIndex);
        bundle.putIntArray(ARG_FILTERS, filters);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        @StringRes int titleResId = 0;
        @StringRes int[] filters = null;
        Bundle bundle = getArguments();
        if (getArguments() != null) {
            titleResId = bundle.getInt(ARG_TITLE, 0);
            selectedIndex = bundle.getInt(SELECTED_INDEX, -1);
            filters = bundle.getIntArray(ARG_FILTERS);
        }

        // Missing arguments give an empty array, so the adapter and range checks never see null.
        // An out-of-range start is reset, for example index 5 with three filters becomes -1.
        filters = filters == null ? new int[0] : filters;
        if (selectedIndex < 0 || selectedIndex >= filters.length) {
            selectedIndex = -1;
        }
        filterAdapter = new FilterAdapter(filters);

        View layout = inflater.inflate(R.layout.fragment_overview_filter, container, false);

        Toolbar toolbar = layout.findViewById(R.id.overview_filter_toolbar);
        clearView = layout.findViewById(R.id.overview_filter_clear);
        RecyclerView recyclerView = layout.findViewById(R.id.overview_filter_list);
        applyButton = layout.findViewById(R.id.overview_filter_apply);
        TextView titleTextView = layout.findViewById(R.id.overview_filter_title);

        //set up toolbar
        toolbar.setNavigationOnClickListener(v -> {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        });

        //set up clear text view
        clearView.setOnClickListener(v -> {
            //reset selectedIndex when click clear
            selectFilter(-1);
        });
        titleTextView.setText(titleResId);

        //set up recyclerView
        recyclerView.setAdapter(filterAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        //set up apply button
        applyButton.setOnClickListener(v -> {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            // The extra is added only for a valid choice, so after Clear the result is RESULT_OK
            // with no SELECTED_INDEX, and the receiver must treat a missing extra as no filter.
            Intent intent = new Intent();
            if (isValidIndex(filterAdapter.selectedIndex)) {
                intent.putExtra(SELECTED_INDEX, filterAdapter.selectedIndex);
            }
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        });
        // Must run after applyButton, clearView and filterAdapter are assigned, since selectFilter
        // uses all three. It checks the starting row and leaves Apply disabled because the index
        // equals the start.
        selectFilter(selectedIndex);

        return layout;
    }

    /**
     * Select filter index, refresh the adapter and disable or enable apply button and clear textView
     * according to the selected index. This includes the scenario of index outside the filters
     * @param selectedIndex the new selectedIndex
     */
    private void selectFilter(int selectedIndex) {
        this.filterAdapter.selectedIndex = selectedIndex;
        this.filterAdapter.notifyDataSetChanged();
        // With a start of 1, tapping row 1 keeps Apply disabled, while tapping row 2 or Clear (-1)
        // enables it.
        this.applyButton.setEnabled(selectedIndex != this.selectedIndex);
        // Clear is enabled only while a real row is checked.
        this.clearView.setEnabled(isValidIndex(selectedIndex));
    }

    /**
     * Return if the index is in range of adapter items
     * @param index the index to be check
     * @return if the index valid or not
     */
    private boolean isValidIndex(int index) {
        return index >= 0 && index < this.filterAdapter.getItemCount();
    }

    private class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder> {

        /**
         * Current choice that has not been applied yet. It is read by the Apply handler and by
         * onBindViewHolder to place the check mark.
         */
        private int selectedIndex = -1;

        private final @StringRes int[] filters;

        @Override
        public int getItemCount() {
            return filters.length;
        }

        private FilterAdapter(@StringRes int[] filters) {
            this.filters = filters;
        }

        @NonNull
        @Override
        public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_overview_filter, parent, false);
            return new FilterViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull OverviewFilterFragment.FilterViewHolder holder, int position) {
            // The first row hides its divider, so dividers appear only between rows.
            holder.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            holder.label.setText(filters[position]);
            holder.checkedIcon.setVisibility(selectedIndex == position ? View.VISIBLE : View.GONE);
            // The click goes through selectFilter, which rebinds every row, so only the newly
            // chosen row shows its check icon.
            holder.itemView.setOnClickListener(v -> {
                //update UI and enable apply button
                selectFilter(position);
            });
        }
    }

    private static class FilterViewHolder extends RecyclerView.ViewHolder {

        private final View divider;
        private final TextView label;
        private final ImageView checkedIcon;

        public FilterViewHolder(@NonNull View itemView) {
            super(itemView);
            divider = itemView.findViewById(R.id.overview_filter_item_divider);
            label = itemView.findViewById(R.id.overview_filter_item_label);
            checkedIcon = itemView.findViewById(R.id.overview_filter_item_checked);
        }
    }
}
