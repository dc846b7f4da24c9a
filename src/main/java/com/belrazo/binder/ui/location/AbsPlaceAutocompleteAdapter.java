/*
 * Supplies place suggestions to an autocomplete text field through Android's Filter.
 * performFiltering runs on the filter's worker thread and calls getAutocomplete for the typed
 * text. publishResults then stores the returned list in mResultList, which getCount and getItem
 * read instead of the ArrayAdapter's own items. The getAutocomplete here returns null, so
 * suggestions appear only when an override returns a list; region is kept for such lookups.
 */
package com.belrazo.binder.ui.location;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

public class AbsPlaceAutocompleteAdapter extends ArrayAdapter<AbsPlaceAutocompleteAdapter.PlaceAutocomplete> implements Filterable
{
    private static final String TAG = "AbsPlaceAutocompleteAdapter";

    public String region = "";
    public ArrayList<PlaceAutocomplete> mResultList;


    public AbsPlaceAutocompleteAdapter(Context context, int resId)
    {
        super(context, resId);
    }

    public int getCount()
    {
        // Counts come from mResultList, not the ArrayAdapter's stored items, so the count is 0
        // until a filter pass publishes a list.
        return mResultList == null ? 0 : mResultList.size();
    }

    public PlaceAutocomplete getItem(int position)
    {
        return mResultList.get(position);
    }

    public ArrayList<PlaceAutocomplete> getAutocomplete(CharSequence constraint)
    {
        // Null here makes performFiltering leave values null and count 0, so no suggestions are
        // shown.
        return null;
    }

    public Filter getFilter()
    {
        Filter filter = new Filter()
        {
            protected FilterResults performFiltering(CharSequence constraint)
            {
                FilterResults filterResults = new FilterResults();
                // A null constraint yields empty results without calling getAutocomplete.
                if (constraint != null)
                {
                    // Retrieve the autocomplete results.
                    ArrayList<PlaceAutocomplete> resultList = getAutocomplete(constraint);

                    if (resultList != null)
                    {
                        // Assign the data to the FilterResults
                        filterResults.values = resultList;
                        filterResults.count = resultList.size();
                    }
                }
                return filterResults;
            }

            protected void publishResults(CharSequence constraint, FilterResults results)
            {
                // Only a non-null constraint replaces mResultList; a lookup that returned null
                // sets it to null, which makes getCount report 0.
                if (constraint != null && results != null)
                {
                    mResultList = (ArrayList<PlaceAutocomplete>) results.values;
                }
                // A count above zero redraws the suggestions; an empty or null result marks the
                // data set invalid instead.
                if (results != null && results.count > 0)
                {
                    notifyDataSetChanged();
                }
                else
                {
                    notifyDataSetInvalidated();
                }
            }

        };
        return filter;
    }

    public void setRegion(String region)
    {
        this.region = region;
    }


    /**
     * One suggestion: an id and display text from the lookup, plus coordinates that stay 0.0
     * unless a caller sets them.
     */
    public static class PlaceAutocomplete
    {
        public CharSequence placeId;
        public CharSequence description;
        public double latitude;
        public double longitude;

        public PlaceAutocomplete()
        {

        }
        public PlaceAutocomplete(CharSequence placeId, CharSequence description)
        {
            this.placeId = placeId;
            this.description = description;
        }

        @Override
        public String toString()
        {
            // Filter's default result conversion uses toString, so the description is the text
            // that fills the field when a suggestion is picked.
            return description.toString();
        }
    }

}
