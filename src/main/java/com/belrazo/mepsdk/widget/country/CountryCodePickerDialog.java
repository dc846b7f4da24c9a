/*
 * A dialog fragment that lists every entry of CountryData.countryEntries in a RecyclerView, with
 * each row showing the localized region name and its dialing prefix. The caller must call
 * setSelectedCountry before the view is created. That call stores the row index to scroll to and
 * the listener that the adapter receives in onCreateView. Tapping a row only reports the region
 * code to the listener, so dismissing the dialog is the listener's job. A layout listener caps the
 * window height and scrolls to the selected row when the content is taller than the cap.
 */
package com.belrazo.mepsdk.widget.country;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.mepsdk.R;

import java.util.Arrays;
import java.util.List;

public class CountryCodePickerDialog extends DialogFragment {

    /**
     * This is a fixed-size view over the shared array, so list positions, adapter positions and
     * selectedIndex all follow the array order in CountryData.
     */
    private static final List<CountryEntry> countries =
            Arrays.asList(CountryData.countryEntries);

    /**
     * Stays at 0, the first entry, when setSelectedCountry gets an empty code or a code that is
     * not in the list.
     */
    private int selectedIndex = 0;

    private OnCountrySelectedListener listener;
    private RecyclerView recyclerView;

    public interface OnCountrySelectedListener {
        void onCountrySelected(String regionCode);
    }

    /**
     * Delegates to CountryData, which returns null for a region not in the list.
     */
    public static String getRegionName(Context context, String code) {
        return CountryData.getRegionName(context, code);
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // The dialog's window background is made transparent, so only the inflated layout draws
        // the dialog's visible background.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        View view = inflater.inflate(R.layout.layout_country_code_picker,
                container, false);

        recyclerView = view.findViewById(R.id.country_code_picker_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // The adapter captures the listener once, here, so a later setSelectedCountry call does
        // not reach an adapter that already exists.
        CountryAdapter adapter = new CountryAdapter(listener);
        recyclerView.setAdapter(adapter);

        // Runs after every layout pass of the root view. When the measured height exceeds what
        // UIDevice.dip2px returns for 468, the window height is set to that value.
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int
                    oldLeft, int oldTop, int oldRight, int oldBottom) {
                int height = view.getHeight();
                if (getDialog() != null) {
                    Window window = getDialog().getWindow();
                    if (window != null && height > UIDevice.dip2px(getContext(), 468)) {
                        WindowManager.LayoutParams attrs = window.getAttributes();
                        attrs.height = UIDevice.dip2px(getContext(), 468);
                        window.setAttributes(attrs);
                        // The scroll to the preselected row happens only in this capped branch,
                        // after the window has been resized.
                        recyclerView.scrollToPosition(selectedIndex);
                    }
                }
            }
        });
        return view;
    }

    /**
     * Matches case-sensitively and stops at the first hit, unlike the CountryData lookups, which
     * ignore case. With "US" the index is that entry's position in the array.
     */
    void setSelectedCountry(String regionCode, OnCountrySelectedListener listener) {
        if (!TextUtils.isEmpty(regionCode)) {
            for (int i = 0; i < countries.size(); i++) {
                if (countries.get(i).regionCode.equals(regionCode)) {
                    selectedIndex = i;
                    break;
                }
            }
        }
        this.listener = listener;
    }

    /**
     * A static adapter that reads the class-wide countries list, so its item count is always the
     * length of the array.
     */
    static final class CountryAdapter extends RecyclerView.Adapter<CountryViewHolder> {

        private final OnCountrySelectedListener listener;

        CountryAdapter(OnCountrySelectedListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return countries.size();
        }

        @NonNull
        @Override
        public CountryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.item_country_code_picker, parent, false);
            return new CountryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull CountryViewHolder holder, int position) {
            // The entry is final so that the click callback below reports the region code of this
            // bound position.
            final CountryEntry entry = countries.get(position);
            holder.countryName.setText(entry.nameResId);
            // The prefix is computed from libphonenumber on each bind, not stored in the entry.
            holder.countryPrefix.setText(CountryData.countryCodeFor(entry.regionCode));
            // With a null listener no row gets a click handler. Every bind uses the same adapter
            // listener, so either all rows are clickable or none are.
            if (listener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onCountrySelected(entry.regionCode);
                    }
                });
            }
        }
    }

    /**
     * Looks up both text views once per inflated row so that binding only sets their text.
     */
    static class CountryViewHolder extends RecyclerView.ViewHolder {

        TextView countryName;
        TextView countryPrefix;

        CountryViewHolder(View view) {
            super(view);
            countryName = view.findViewById(R.id.country_code_name);
            countryPrefix = view.findViewById(R.id.country_code_number_prefix);
        }
    }
}
