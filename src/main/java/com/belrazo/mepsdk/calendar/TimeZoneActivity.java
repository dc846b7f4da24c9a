/*
 * Shows a searchable list of time zones loaded from a bundled JSON asset and returns the one the
 * user taps to the calling activity. onCreate loads and sorts every zone into allZones. The
 * adapter's filter then copies matching entries into displayedZones, which the RecyclerView
 * renders. Typing, expanding the search item, collapsing it or clearing the text all route through
 * TimeZoneAdapter.setQuery. A tap on a row, or on the add action once a row is selected, puts the
 * chosen TimeZoneData under the "data" extra with RESULT_OK and finishes.
 */
package com.belrazo.mepsdk.calendar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.AssetsUtil;
import com.belrazo.mepsdk.util.TimeZoneUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class TimeZoneActivity extends MXActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private TimeZoneAdapter adapter;
    private long startTime;
    public final static int REQUEST_CODE_TIEMZONE = 301;

    /**
     * Row last tapped; bind compares rows to it by identity to highlight it, and onClick returns
     * it.
     */
    private TimeZoneData selectedZone = null;
    /**
     * Filter output that backs the list; publishResults replaces it as a whole, and it stays empty
     * until the first filter pass completes.
     */
    private List<TimeZoneData> displayedZones = new ArrayList<>();
    /**
     * Every parsed zone in sorted order; each filter pass starts from a copy of this list.
     */
    private ArrayList<TimeZoneData> allZones = new ArrayList<>();

    /**
     * Rebuilds allZones from the time_zone_data.json asset: Gson turns each array element into a
     * TimeZoneData, which is passed to TimeZoneUtil.getTimeZoneData and then appended. The
     * comparator dereferences getTimeZone() on every entry, so each one must carry a non-null
     * TimeZone by the time sorting runs.
     */
    public void getData() {
        allZones.clear();
        final Context context = ApplicationDelegate.getContext();
        final String fileAssets = AssetsUtil.getFromAssets(context, "time_zone_data.json");
        final JsonParser parser = new JsonParser();
        final JsonArray array = parser.parse(fileAssets).getAsJsonArray();
        final Gson gson = new Gson();
        for (final JsonElement obj : array) {
            final TimeZoneData zoneData = gson.fromJson(obj, TimeZoneData.class);
            TimeZoneUtil.getTimeZoneData(zoneData);
            allZones.add(zoneData);
        }

        // Sorts by current offset from the most negative to the most positive, then by name.
        Collections.sort(allZones, zoneComparator);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Returns the selection only if a row has been chosen; otherwise the click does nothing.
        if (id == R.id.action_view_add) {
            if (selectedZone != null) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", selectedZone);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_time_zone);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setTitle(R.string.Time_Zone);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(TimeZoneActivity.this));
        startTime = this.getStartTime();

        // Zones must be loaded before the adapter exists, since its first filter pass copies
        // allZones.
        getData();
        adapter = new TimeZoneAdapter();
        recyclerView.setAdapter(adapter);
        // An empty query makes the filter publish a copy of every zone; Android's Filter computes
        // it off the UI thread and publishes later, so the list starts out empty.
        adapter.setQuery("");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps repeated calls from stacking duplicate menu items.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_search, menu);
        final MenuItem searchItem = menu.findItem(R.id.menu_item_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Removes the background of the search field's plate, if the support SearchView exposes
        // that view.
        View viewPlate = searchView.findViewById(androidx.appcompat.R.id.search_plate);
        if (viewPlate != null) {
            viewPlate.setBackground(null);
        }
        searchView.setQueryHint(getString(R.string.Search_for_time_zone));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String queryText) {
                if (adapter != null) {
                    // When the user erases a non-empty query, the list falls back to the device's
                    // own zone rather than to all zones; any other change filters by the typed
                    // text.
                    if (TextUtils.isEmpty(queryText) && !TextUtils.isEmpty(adapter.getQuery()))
                        applyCurrentZoneFilter();
                    else
                        adapter.setQuery(queryText);
                }
                return false;
            }
        });
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Opening the search pre-filters the list to the device's current zone.
                applyCurrentZoneFilter();
                return true;  // Return true to expand action view
            }
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Closing the search shows every zone again.
                if (adapter != null)
                    adapter.setQuery("");
                return true;  // Return true to collapse action view
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // The up arrow closes the screen without setting a result.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Filters by the device's default time zone, rewriting its ID into the getDisplayName form so
     * the name match hits: "Europe/Isle_of_Man" becomes "Europe - Isle of Man".
     */
    private void applyCurrentZoneFilter() {
        final Calendar selectedTime = Calendar.getInstance();
        if (adapter != null) {
            adapter.setQuery(selectedTime.getTimeZone().getID().replace("_", " ").replace("/", " - "));
        }
    }

    private class TimeZoneViewHolder extends RecyclerView.ViewHolder {
        TextView infoView;
        TextView offsetView;
        public TimeZoneViewHolder(View itemView) {
            super(itemView);
            infoView = (TextView) itemView.findViewById(R.id.tv_info);
            offsetView = (TextView) itemView.findViewById(R.id.tv_offset);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position comes from the tag that bind stores, so it indexes
                    // displayedZones as last bound.
                    final int position = ((Integer) v.getTag()).intValue();
                    selectedZone = displayedZones.get(position);
                    // Repaints the rows so the new selection is highlighted before the activity
                    // closes.
                    adapter.notifyDataSetChanged();
                    if (selectedZone != null) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", selectedZone);
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
        }

        public void bind(int position) {
            itemView.setTag(Integer.valueOf(position));
            final TimeZoneData zoneData = displayedZones.get(position);
            infoView.setText(zoneData.getDisplayName());
            final Calendar targetCalendar = GregorianCalendar.getInstance();
            targetCalendar.setTimeInMillis(startTime);
            final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm a");
            sdf.setTimeZone(zoneData.getTimeZone());
            offsetView.setText(zoneData.getOffset());
            // The identity check works because the filter copies only references, so
            // displayedZones holds the same objects as allZones.
            if (zoneData == selectedZone) {
                itemView.setBackgroundColor(OrgBranding.getInstance().getBrandingColor());
                // Alpha 0x1a is 26 of 255, about a tenth, so the branding colour shows as a light
                // tint.
                itemView.getBackground().setAlpha(0x1a);
            } else {
                itemView.setBackgroundColor(Color.WHITE);
            }
        }
    }

    /**
     * Returns 0 when the caller passes no "startTime" extra.
     */
    private long getStartTime() {
        final Intent intent = getIntent();
        return intent.getLongExtra("startTime", 0L);
    }

    private class TimeZoneAdapter extends RecyclerView.Adapter<TimeZoneViewHolder> {
        /**
         * Guards each copy of allZones that the filter takes.
         */
        protected final Object lock = new Object();
        protected Filter filter;
        /**
         * Text last passed to setQuery; matches reads this field, not the constraint handed to the
         * filter.
         */
        protected String query;

        @Override
        public TimeZoneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(TimeZoneActivity.this).inflate(R.layout.item_time_zone, null);
            return new TimeZoneViewHolder(view);
        }

        public String getQuery() {
            return query;
        }

        @Override
        public int getItemCount() {
            return displayedZones.size();
        }

        @Override
        public void onBindViewHolder(TimeZoneViewHolder holder, int position) {
            holder.bind(position);
        }

        /**
         * Stores the query before filtering because matches reads it during the pass; matches and
         * performFiltering both treat null the same as empty.
         */
        public void setQuery(String query) {
            this.query = query;
            final Filter timeZoneFilter = getFilter();
            if (timeZoneFilter != null)
                timeZoneFilter.filter(this.query);
        }

        public Filter getFilter() {
            if (filter == null) {
                filter = new TimeZoneFilter();
            }
            return filter;
        }

        /**
         * Does a case-insensitive substring match against the display name, the offset and both
         * optional display strings. The display name and offset must be non-null; the two display
         * strings may be null. If nothing matches, a query in "A - B - C" form is retried with
         * only its last segment against the display name, e.g. "america - argentina - buenos
         * aires" matches on "buenos aires".
         */
        protected boolean matches(TimeZoneData object) {
            if (TextUtils.isEmpty(query))
                return true;
            boolean isMatched = false;
            final String matchText = query.toLowerCase(Locale.ENGLISH);
            isMatched = object.getDisplayName().toLowerCase(Locale.ENGLISH).contains(matchText)
                    || object.getOffset().toLowerCase(Locale.ENGLISH).contains(matchText)
                    || (object.getDisplay() != null && object.getDisplay().toLowerCase(Locale.ENGLISH).contains(matchText))
                    || (object.getDisplay_DST() != null && object.getDisplay_DST().toLowerCase(Locale.ENGLISH).contains(matchText));
            if (!isMatched) {
                final String[] parts = matchText.split(" - ");
                if (parts.length > 1) {
                    isMatched = object.getDisplayName().toLowerCase(Locale.ENGLISH).contains(parts[parts.length - 1]);
                }
            }
            return isMatched;
        }

        private class TimeZoneFilter extends Filter {

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return (String) resultValue;
            }

            /**
             * Both branches copy allZones under the lock; a non-empty prefix keeps only the
             * entries that matches accepts, preserving the sorted order.
             */
            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();

                if (prefix == null || prefix.length() == 0) {
                    ArrayList<TimeZoneData> list;
                    synchronized (lock) {
                        list = new ArrayList<TimeZoneData>(allZones);
                    }
                    results.values = list;
                    results.count = list.size();
                } else {
                    ArrayList<TimeZoneData> values;
                    synchronized (lock) {
                        values = new ArrayList<>(allZones);
                    }

                    final int count = values.size();
                    final ArrayList<TimeZoneData> newValues = new ArrayList<TimeZoneData>();

                    for (int i = 0; i < count; i++) {
                        final TimeZoneData value = values.get(i);
                        if (matches(value)) {
                            newValues.add(value);
                        }
                    }

                    results.values = newValues;
                    results.count = newValues.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread and swaps in the new list, which getItemCount and bind
                // then read.
                displayedZones = (List<TimeZoneData>) results.values;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Orders zones by their offset at the moment of comparison: the raw offset, plus one hour
     * (3600000 ms) when that zone is currently in daylight time. Ties are broken by
     * case-insensitive display name. For example, a zone at raw -5:00 that is in DST counts as
     * -4:00 and sorts after a -5:00 zone without DST.
     */
    private final Comparator<TimeZoneData> zoneComparator = new Comparator<TimeZoneData>() {
        @Override
        public int compare(TimeZoneData lhs, TimeZoneData rhs) {
            long lhsOffset = lhs.getTimeZone().getRawOffset();
            long rhsOffset = rhs.getTimeZone().getRawOffset();
            final Calendar calendar = GregorianCalendar.getInstance();
            if (lhs.getTimeZone().inDaylightTime(calendar.getTime())) lhsOffset += 3600000;
            if (rhs.getTimeZone().inDaylightTime(calendar.getTime())) rhsOffset += 3600000;
            if (lhsOffset < rhsOffset)
                return -1;
            else if (lhsOffset > rhsOffset)
                return +1;
            else
                return lhs.getDisplayName().compareToIgnoreCase(rhs.getDisplayName());
        }
    };
}
