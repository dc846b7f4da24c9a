package com.belrazo.binder.ui.location.google.map;

import android.content.Context;
import android.widget.Filterable;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.google.android.libraries.places.compat.AutocompletePrediction;
import com.google.android.libraries.places.compat.AutocompletePredictionBufferResponse;
import com.google.android.libraries.places.compat.GeoDataClient;
import com.belrazo.binder.ui.location.AbsPlaceAutocompleteAdapter;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

/**
 * Fetches place predictions synchronously and copies them into PlaceAutocomplete items that
 * outlive the API buffer.
 */
public class PlaceAutocompleteAdapter extends AbsPlaceAutocompleteAdapter implements Filterable {
    private static final String LOG_TAG = "AbsPlaceAutocompleteAdapter";
    private GeoDataClient geoDataClient;
    private LatLngBounds bounds;
    private AutocompleteFilter filter;

    /**
     * Constructor.
     *
     * @param context           Context
     * @param resource          Layout resource for the item view
     * @param geoDataClient     Data client for autocomplete requests
     * @param bounds            Bounds within which to return autocomplete results
     * @param filter            Autocomplete filter with any additional filter constraints
     */
    public PlaceAutocompleteAdapter(Context context, int resource, GeoDataClient geoDataClient,
                                    LatLngBounds bounds, AutocompleteFilter filter) {
        super(context, resource);
        this.geoDataClient = geoDataClient;
        this.bounds = bounds;
        this.filter = filter;
    }

    @Override
    public ArrayList<PlaceAutocomplete> getAutocomplete(CharSequence constraint) {
        Log.i(LOG_TAG, "Starting autocomplete query for: " + constraint);

        // Submit the query to the autocomplete API and retrieve a Task that will
        // contain the results when the query completes.
        Task<AutocompletePredictionBufferResponse> task = geoDataClient.getAutocompletePredictions(
                constraint.toString(), bounds, filter);
        // Block and wait for at most 60s for a result from the API.
        try {
            AutocompletePredictionBufferResponse results = Tasks.await(task, 60, TimeUnit.SECONDS);

            Log.i(LOG_TAG, "Query completed. Received " + results.getCount()
                    + " predictions.");
            // Copy the results into our own data structure, because we can't hold onto the buffer.

            Iterator<AutocompletePrediction> iterator = results.iterator();
            // Presized to the prediction count, since every prediction becomes one item.
            ArrayList<PlaceAutocomplete> resultList = new ArrayList<>(results.getCount());
            while (iterator.hasNext()) {
                AutocompletePrediction prediction = iterator.next();
                // Get the details of this prediction and copy it into a new PlaceAutocomplete object.
                resultList.add(new PlaceAutocomplete(prediction.getPlaceId(),
                        prediction.getPrimaryText(null)));
            }

            // Release the buffer now that all data has been copied.
            results.release();

            return resultList;
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception getting autocomplete prediction API call" + e.toString());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sets the bounds for restricting the query to within.  To clear, pass bounds of
     * null.
     */
    public void setBounds(LatLngBounds bounds) {
        // The new bounds apply from the next getAutocomplete call onward. Requests already
        // submitted keep the old bounds.
        this.bounds = bounds;
    }
}
