/*
 * Backs a location-picking screen with a Google map, fused device location and Places and Maps web
 * lookups, and reports each result to a LocationPresenter. The hosting LocationFragment drives the
 * lifecycle: onCreate stores the fragment and context, onViewCreated inflates the map and builds
 * the API client, geo data client and autocomplete adapter, and onStart and onStop connect and
 * disconnect that client. Camera moves, the connection callback, autocomplete picks and reverse
 * geocoding all write one shared MXPlace. The flags isDrag and needsAddress and the click counter
 * decide whether a camera move blanks the address, starts reverse geocoding or is skipped.
 * getCurrentLocation runs apart from this flow, with its own short-lived client, and returns a
 * place with a static map image.
 */
package com.belrazo.binder.ui.location.google.map;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.libraries.places.compat.GeoDataClient;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.PlaceBufferResponse;
import com.google.android.libraries.places.compat.Places;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.location.AbsPlaceAutocompleteAdapter;
import com.belrazo.binder.ui.location.LocationFragment;
import com.belrazo.binder.ui.location.LocationPresenter;
import com.belrazo.binder.ui.location.MXPlace;
import com.belrazo.binder.ui.provider.LocationServiceProvider;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as map-ready, API-client, camera-change and location listener, so every
 * callback reads and writes the same fields below.
 */
public class LocationServiceProviderImpl implements LocationServiceProvider, OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        GoogleMap.OnCameraChangeListener, LocationListener {
    private static final String TAG = LocationServiceProviderImpl.class.getSimpleName();
    /**
     * Shared place that camera changes, onConnected, the place-details listener and
     * ReverseGeocodeTask all update; publishPlace hands this same instance to the presenter each
     * time.
     */
    MXPlace place = new MXPlace();
    private GoogleMap map;
    private LocationPresenter presenter;
    private GoogleApiClient apiClient;
    private GeoDataClient geoDataClient;
    /**
     * Last known device position; null until onConnected or animateToCurrentLocation reads a last
     * location, and animateToCurrentLocation skips the camera move while it is null.
     */
    private LatLng currentLatLng = null;
    /**
     * Created in onMapReady; until then onCameraChange draws no marker.
     */
    private BitmapDescriptor markerIcon = null;
    /**
     * Set true when the camera is sent to the device position, so the next camera change reverse
     * geocodes even though isDrag is false; onCameraChange clears it once the task is started, and
     * publishPlace passes its current value to the presenter.
     */
    private boolean needsAddress = false;
    /**
     * True means the next camera change is treated as a user pan, which blanks title and address
     * and reverse geocodes; code that moves the camera itself sets it false first, and
     * onCameraChange sets it back to true after each handled change.
     */
    public boolean isDrag = true;
    private static final LocationRequest locationRequest;
    /**
     * Initial bias for autocomplete results; onConnected replaces it with a box around the device
     * position.
     */
    private LatLngBounds searchBounds = new LatLngBounds(new LatLng(-34.041458, 150.790100),
            new LatLng(-33.682247, 151.383362));
    private Context context;
    private Fragment fragment;
    public AbsPlaceAutocompleteAdapter mAutoCompleteAdapter;
    private final String apiKeyPartOne = "API_KEY_PART_1";
    private final String apiKeyPartTwo = "API_KEY_PART_2";
    /**
     * Incremented by notifyItemClick; while above zero, the next camera change only redraws the
     * marker, then resets this to zero and isDrag to true.
     */
    public int mItemClickCount = 0;

    static {
        // Values are in milliseconds: updates are wanted every 5000 ms and may arrive as often as
        // every 16 ms, at high accuracy priority.
        locationRequest = LocationRequest.create()
                .setInterval(5 * 1000)
                .setFastestInterval(16)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * initialize must be called to attach a presenter; until then every presenter call in this
     * class is skipped by its null check.
     */
    public LocationServiceProviderImpl() {

    }

    @Override
    public void initialize(LocationPresenter presenter) {
        this.presenter = presenter;
    }



    /*
     * ********************************
     * LocationListener
     * *******************************
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    /*
     * ********************************
     * LocationFragment
     * *******************************
     */
    @Override
    public void onCreate(LocationFragment f, Bundle savedInstanceState) {
        // The activity serves as context for the API client, MapsInitializer, the tasks and
        // snapshot file paths; both references are dropped in onDestroy.
        this.fragment = f;
        context = f.getActivity();

    }

    @Override
    public void onViewCreated(LocationFragment f, View view, Bundle savedInstanceState) {
        // Inflating replaces the stub in the hierarchy, so this can run only once for a given
        // view.
        final ViewStub stub = (ViewStub) view.findViewById(R.id.mx_map_view_stub);
        stub.setLayoutResource(R.layout.layout_google_map_view);
        View mapLayout = stub.inflate();

        // initMap needs the fragment stored in onCreate and builds the apiClient that onStart
        // connects, so this must run before onStart.
        initMap(mapLayout);
    }

    @Override
    public void onActivityResult(LocationFragment f, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onResume(LocationFragment f) {
        // The adapter exists only after initMap; each resume hands it to the presenter again.
        if (presenter != null && mAutoCompleteAdapter != null) {
            presenter.setAutoCompleteAdapter(mAutoCompleteAdapter);
        }
    }

    @Override
    public void onPause(LocationFragment f) {

    }

    @Override
    public void onStart(LocationFragment f) {
        // Connecting leads to onConnected or onConnectionFailed on this instance.
        apiClient.connect();
    }

    @Override
    public void onStop(LocationFragment f) {
        apiClient.disconnect();
    }

    @Override
    public void onDestroy(LocationFragment f) {
        // After this apiClient is null, so onStart, onStop and animateToCurrentLocation must not
        // run again until onViewCreated builds a new client.
        this.fragment = null;
        context = null;

        mAutoCompleteAdapter = null;

        apiClient = null;
        geoDataClient = null;

        if (map != null) {
            map.clear();
            map = null;
        }
    }

    private void initMap(View mapLayout) {
        Log.d(TAG, "initMap");
        // Reuses a map fragment the child fragment manager already holds in R.id.map and adds a
        // new one only when none is found, so a recreated view doesn't stack two maps.
        SupportMapFragment smf = (SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map);
        if (smf == null) {
            smf = SupportMapFragment.newInstance();
            fragment.getChildFragmentManager().beginTransaction().replace(R.id.map, smf).commit();
        }

        // Set listener(s)
        smf.getMapAsync(this);

        //Build Google API client for places and loc.
        apiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // Used both by the autocomplete adapter and by OnItemClickAutoTextView to fetch place
        // details.
        geoDataClient = Places.getGeoDataClient(context);

        // Starts with the initial searchBounds; onConnected later narrows them through a cast that
        // relies on this concrete adapter type.
        mAutoCompleteAdapter = new PlaceAutocompleteAdapter(context, android.R.layout.simple_list_item_1,
                geoDataClient, searchBounds, null);
    }

    @Override
    public void getSnapshot() {
        // Without a ready map no snapshot is taken and the presenter receives no file path.
        if (map == null) {
            return;
        }
        // Saves the full bitmap as a PNG in the cache directory, builds a thumbnail from it, then
        // hands both paths to the presenter and closes the screen.
        GoogleMap.SnapshotReadyCallback snapshotReadyCallback = new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                Log.d(TAG, "GoogleMap onMapScreenShot");
                String path = context.getCacheDir().getPath();
                // The millisecond timestamp keeps successive snapshot files apart.
                String fileName = "Location_" + System.currentTimeMillis();
                File file = new File(path, fileName + ".png");
                ImageUtil.saveAsPNG(bitmap, file, 100);

                // The returned value is passed to setFilePath as the second argument, next to the
                // PNG path.
                String scr = ImageUtil.createThumbnailImage(path, bitmap);

                if (presenter != null) {
                    presenter.setFilePath(file.getPath(), scr);
                    presenter.closeForResult();
                }
            }
        };

        // The snapshot waits until the map has finished loading, so the image shows rendered tiles
        // rather than a partly drawn map.
        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                map.snapshot(snapshotReadyCallback);
            }
        });
    }


    /*
     * ********************************
     * OnMapReadyCallback
     * *******************************
     */
    @Override
    public void onMapReady(GoogleMap gMap) {
        // The map field is set only here, so moveToLatLng, animateTo and getSnapshot do nothing
        // before this callback.
        Log.d(TAG, "onMapReady");
        if (presenter != null) {
            presenter.showList(true);
        }

        // The marker icon factory needs the maps library initialized, which is why initialize
        // comes before fromResource.
        MapsInitializer.initialize(context);
        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.location_pin);
        // Enabling the my-location layer requires location permission to be granted already, or
        // the map throws a SecurityException.
        gMap.setMyLocationEnabled(true);
        // Every camera move, whether a user pan or a move made by this class, goes through
        // onCameraChange.
        gMap.setOnCameraChangeListener(this);
        map = gMap;
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }


    /*
     * ********************************
     * GoogleMap.OnCameraChangeListener
     * *******************************
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        Log.d(TAG, "onCameraChange");
        LatLng target = cameraPosition.target;
        double latitude = target.latitude;
        double longitude = target.longitude;

        Log.d(TAG, "onCameraChange latitude:" + latitude + "-longitude:" + longitude);

        // A zero coordinate counts as no position: a target of (0.0, 151.2) returns here before
        // any marker, publish or search.
        if (latitude == 0 || longitude == 0) {
            return;
        }

        if (map != null && markerIcon != null) {
            // Clearing first keeps a single pin at the camera centre.
            map.clear();
            map.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).icon(markerIcon));
        }

        // A camera change that follows a list item click is consumed here: no publish, geocode or
        // nearby search, and the next change counts as a drag again.
        if (mItemClickCount > 0) {
            mItemClickCount = 0;
            isDrag = true;
            return;
        }

        place.setLatitude(latitude);
        place.setLongitude(longitude);
        // For a user pan the old title and address are blanked and published with notify true
        // before the geocode result arrives.
        if (isDrag) {
            place.setAddress("");
            place.setTitle("");
            publishPlace(true);
        }

        // Trace: onConnected sets needsAddress true and isDrag false, so the camera change it
        // causes keeps the title but still starts reverse geocoding.
        if (needsAddress || isDrag) {
            ReverseGeocodeTask reverseGeocodeTask = new ReverseGeocodeTask(context);
            reverseGeocodeTask.execute();
            needsAddress = false;
        }
        // Resetting here makes the next camera change that no code has prepared count as a user
        // drag.
        isDrag = true;

        // Each handled camera change clears the list and reloads nearby places for the new centre.
        nearbySearch(latitude, longitude);
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d(TAG, "onConnected");
        // The listener's onLocationChanged does nothing; only the last known location read below
        // is used.
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);

        if (apiClient.isConnected()) {
            Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            // No fix is cached yet, so the camera, place and search bounds stay as they were.
            if (mLastLocation == null) {
                Log.e(TAG, "mGoogleApiClient location is null");
                return;
            }

            double latitude = mLastLocation.getLatitude();
            double longitude = mLastLocation.getLongitude();

            place.setLatitude(latitude);
            place.setLongitude(longitude);
            currentLatLng = new LatLng(latitude, longitude);
            // Both flags are set before the camera moves so the resulting onCameraChange geocodes
            // without blanking the place.
            needsAddress = true;
            isDrag = false;
            // If the map isn't ready yet the camera is left alone; the place is still published
            // below.
            if (map != null) {
                moveToLatLng(currentLatLng);
            }

            Log.d(TAG, "latitude:" + latitude + "-longitude:" + longitude);
            publishPlace(true);

            // A box one degree each way: latitude 10.5 and longitude 20.0 give corners (9.5, 19.0)
            // and (11.5, 21.0).
            searchBounds = new LatLngBounds(new LatLng(latitude - 1, longitude - 1),
                    new LatLng(latitude + 1, longitude + 1));
            ((PlaceAutocompleteAdapter) mAutoCompleteAdapter).setBounds(searchBounds);
        } else {
            Log.w(TAG, "mGoogleApiClient is not connected");
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    /*
          * ********************************
          * LocationServiceProvider
          * *******************************
          */
    @Override
    public void getCurrentLocation(Context context, final Interactor.Callback<MXPlace> callback) {
        // This replaces context and uses a client made for this one request, which is
        // disconnected once the last location has been read.
        // The callback receives either one onError or one onCompleted per successful connection.
        this.context = context;
        // A one-element array lets the anonymous callbacks reach the client, which is assigned
        // only after build returns.
        final GoogleApiClient[] client = new GoogleApiClient[1];
        // A no-op listener is needed to register and remove the update request.
        final LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
            }
        };
        client[0] = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        Log.d(TAG, "onConnected");
                        // Updates are requested and then removed right after one read of the last
                        // location, and the client is disconnected before the callback is called.
                        LocationServices.FusedLocationApi.requestLocationUpdates(client[0], locationRequest, listener);

                        if (client[0].isConnected()) {
                            Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(client[0]);
                            LocationServices.FusedLocationApi.removeLocationUpdates(client[0], listener);
                            client[0].disconnect();
                            if (mLastLocation == null) {
                                Log.e(TAG, "mGoogleApiClient location is null");
                                callback.onError(0, "Can not get current location.");
                                return;
                            }

                            // A new place object, separate from the shared place field, so this
                            // request leaves the map screen's state untouched.
                            final MXPlace place = new MXPlace();
                            place.setLatitude(mLastLocation.getLatitude());
                            place.setLongitude(mLastLocation.getLongitude());
                            String url;
                            try {
                                // The API key comes from the manifest meta-data; when it is absent
                                // the key parameter is left out of the URL.
                                ApplicationInfo ai = LocationServiceProviderImpl.this.context.getPackageManager().getApplicationInfo(LocationServiceProviderImpl.this.context.getPackageName(), PackageManager.GET_META_DATA);
                                Bundle aBundle = ai.metaData;
                                String apiKey = aBundle != null ? aBundle.getString("com.google.android.geo.API_KEY") : null;
                                StringBuilder sbUrl = new StringBuilder();
                                // Builds a static map request centred on the location with one red
                                // marker; latitude 48.1 and longitude 11.5 give center=48.1,11.5
                                // and markers=color:red%7C48.1,11.5, then zoom 12 and size
                                // 600x400.
                                sbUrl.append(String.format("https://maps.googleapis.com/maps/api/staticmap?center=%s,%s", place.getLatitude(), place.getLongitude()));
                                // %7C goes in as an argument, because written inside the format
                                // string it would be parsed as a format specifier.
                                sbUrl.append(String.format("&markers=color:red%s%s,%s", "%7C", place.getLatitude(), place.getLongitude()));
                                sbUrl.append("&zoom=12");
                                sbUrl.append("&size=600x400");
                                if (apiKey != null) {
                                    sbUrl.append("&key=").append(apiKey);
                                }
                                url = sbUrl.toString();
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                                // The download is still tried with an empty URL; when it yields no
                                // path, the fallback image below is used.
                                url = "";
                            }

                            new AsyncTask<String, Void, String>() {

                                @Override
                                protected String doInBackground(String... urls) {
                                    // The download size matches the 600x400 requested from the map
                                    // service, and future.get blocks this background thread until
                                    // the file is ready or fails.
                                    FutureTarget<File> future =
                                            Glide.with(LocationServiceProviderImpl.this.context).load(urls[0]).downloadOnly(600, 400);
                                    String path = null;
                                    try {
                                        File cacheFile = future.get();
                                        path = cacheFile.getPath();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    } catch (ExecutionException e) {
                                        e.printStackTrace();
                                    } finally {
                                        File f;
                                        // The finally block also runs after a successful download
                                        // but acts only when no path was obtained; the bundled pin
                                        // is decoded and saved once as Location_Cover.png and
                                        // reused after that.
                                        if (TextUtils.isEmpty(path)) {
                                            // Fall back to a bundled pin image stored in the cache directory
                                            String cachePath = LocationServiceProviderImpl.this.context.getCacheDir().getPath();
                                            f = new File(cachePath, "Location_Cover" + ".png");
                                            if (!f.exists()) {
                                                Bitmap b = BitmapFactory.decodeResource(LocationServiceProviderImpl.this.context.getResources(), R.drawable.location_pin_2);
                                                ImageUtil.saveAsPNG(b, f, 100);
                                            }
                                            path = f.getPath();
                                        }
                                    }
                                    return path;
                                }

                                @Override
                                protected void onPostExecute(String path) {
                                    // Runs on the main thread with either the downloaded map path
                                    // or the fallback image path.
                                    place.setOriginalPath(path);
                                    callback.onCompleted(place);
                                }
                            }.execute(url);

                        } else {
                            Log.w(TAG, "mGoogleApiClient is not connected");
                            // Reached when the client reports connected in onConnected but
                            // isConnected is false.
                            callback.onError(0, "Can not get current location.");
                        }
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                    }
                }).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        // A failed connection reports one error and nothing retries.
                        callback.onError(0, "Can not get current location.");
                    }
                }).build();
        client[0].connect();

    }

    public void showProgress() {
        if (presenter != null) {
            presenter.showProgress();
        }
    }

    public void hideProgress() {
        if (presenter != null) {
            presenter.hideProgress();
        }
    }

    public void addAll(ArrayList<MXPlace> list) {
        // A null list is ignored, so the presenter keeps whatever items it had.
        if (list == null) {
            return;
        }
        if (presenter != null) {
            presenter.setListItems(list);
        }
    }

    @Override
    public void OnItemClickAutoTextView(int position) {
        // Set before the details request so the camera animation that follows keeps the selected
        // title and address instead of blanking them.
        isDrag = false;
        final AbsPlaceAutocompleteAdapter.PlaceAutocomplete item = mAutoCompleteAdapter.getItem(position);
        final String placeId = String.valueOf(item.placeId);
        Log.i(TAG, "Autocomplete item selected: " + item.description);

        /*
             Issue a request to the Places Geo Data Client to retrieve a Place object with
             additional details about the place.
              */
        com.google.android.gms.tasks.Task<PlaceBufferResponse> placeResult = geoDataClient.getPlaceById(placeId);
        // The result is handled asynchronously by placeDetailsListener.
        placeResult.addOnCompleteListener(placeDetailsListener);
        Log.i(TAG, "Called getPlaceById to get Place details for " + item.placeId);
    }

    @Override
    public void notifyItemClick() {
        // Pairs with onCameraChange: one click lets exactly the next camera change skip its
        // publish, geocode and search steps.
        mItemClickCount++;
        isDrag = false;
    }

    /**
     * Callback for results from a Places Geo Data API query that shows the first place result in
     * the details view on screen.
     */
    private OnCompleteListener<PlaceBufferResponse> placeDetailsListener = new OnCompleteListener<PlaceBufferResponse>() {
        @Override
        public void onComplete(com.google.android.gms.tasks.Task<PlaceBufferResponse> task) {
            // The buffer is read only when the task succeeded; on failure the method logs and
            // returns.
            PlaceBufferResponse places = task.isSuccessful() ? task.getResult() : null;

            if (!task.isSuccessful()) {
                Log.e(TAG, "Place query did not complete. Error: " +
                        task.getException());
                if (places != null) {
                    places.release();
                }
                return;
            }
            // Get the Place object from the buffer.
            final Place place = places.get(0);

            // Title, address and coordinates of the shared place are replaced with those of the
            // first result.
            LocationServiceProviderImpl.this.place.setTitle(place.getName().toString());
            LocationServiceProviderImpl.this.place.setAddress(place.getAddress().toString());
            LocationServiceProviderImpl.this.place.setLatitude(place.getLatLng().latitude);
            LocationServiceProviderImpl.this.place.setLongitude(place.getLatLng().longitude);
            // Publishing with notify false happens before the camera animates; with isDrag false,
            // the resulting camera change neither blanks nor geocodes the place.
            publishPlace(false);
            animateTo(LocationServiceProviderImpl.this.place);
            if (presenter != null) {
                presenter.setAddressText();
            }
            Log.i(TAG, "Place details received: " + place.getName());
            // The buffer is released only after its Place has been read, since the Place data
            // lives in that buffer.
            places.release();
        }
    };

    /**
     * Expects a results array whose items hold name, vicinity and geometry.location.lat and lng;
     * any missing key makes the whole parse return null rather than a partial list, and an empty
     * array gives an empty list.
     */
    private ArrayList<MXPlace> parsePlaces(String jsonData) {
        try {
            ArrayList<MXPlace> places = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(jsonData);
            JSONArray jsonArray = jsonObject.getJSONArray("results");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = (JSONObject) jsonArray.get(i);
                MXPlace place = new MXPlace();
                place.setTitle(object.getString("name"));
                place.setAddress(object.getString("vicinity"));
                // getString on a nested object returns its JSON text, which is parsed again into
                // an object here.
                JSONObject geometry = new JSONObject(object.getString("geometry"));
                JSONObject location = new JSONObject(geometry.getString("location"));
                place.setLatitude(location.getDouble("lat"));
                place.setLongitude(location.getDouble("lng"));
                places.add(place);
            }
            return places;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void nearbySearch(double latitude, double longitude) {
        Log.d(TAG, "nearbySearch");

        // The list is cleared and progress shown before the request; NearbySearchTask hides
        // progress when it finishes.
        if (presenter != null) {
            presenter.clearListItems();
        }

        showProgress();

        NearbySearchTask nearbySearchTask = new NearbySearchTask(context);
        nearbySearchTask.execute(latitude, longitude);
    }

    class NearbySearchTask extends AsyncTask<Double, Integer, ArrayList<MXPlace>> {

        private Context context;

        NearbySearchTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected ArrayList<MXPlace> doInBackground(Double... doubles) {
            URL url = null;
            HttpURLConnection urlConnection = null;
            BufferedInputStream bufferedInputStream = null;
            try {
                StringBuilder sbUrl = new StringBuilder();
                sbUrl.append("https://maps.googleapis.com/maps/api/place/nearbysearch/json");

                // Searches a 1000 m radius around doubles[0] as latitude and doubles[1] as
                // longitude, in the order nearbySearch passes them.
                sbUrl.append(String.format("?location=%s,%s&radius=1000&key=YOUR_API_KEY", doubles[0], doubles[1]));

                url = new URL(sbUrl.toString());
                urlConnection = (HttpURLConnection) url.openConnection();
                bufferedInputStream = new BufferedInputStream(urlConnection.getInputStream());
                String result = readStream(bufferedInputStream);
                // parsePlaces may return null; onPostExecute then skips addAll but still hides
                // progress.
                return parsePlaces(result);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    // The connection is disconnected on success and on failure alike.
                    urlConnection.disconnect();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<MXPlace> places) {
            if (places != null) {
                addAll(places);
            }

            hideProgress();
        }
    }

    class PlaceTextSearchTask extends AsyncTask<String, Integer, ArrayList<MXPlace>> {

        private Context context;

        PlaceTextSearchTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected ArrayList<MXPlace> doInBackground(String... arg0) {
            URL url = null;
            HttpURLConnection urlConnection = null;
            BufferedInputStream bufferedInputStream = null;
            try {
                // Uses the shared place coordinates when the task runs, not the camera, with a
                // 50000 m radius and the keyword URL-encoded as UTF-8, so "cafe bar" becomes
                // cafe+bar; a null keyword becomes the text null.
                String requestUrl = "https://maps.googleapis.com/maps/api/place/nearbysearch/json"
                        + '?' + "location=" + place.getLatitude() + ',' + place.getLongitude()
                        + '&' + "radius=50000&keyword=" + URLEncoder.encode(String.valueOf(arg0[0]), "UTF-8")
                        + '&' + "key=YOUR_API_KEY";

                url = new URL(requestUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                bufferedInputStream = new BufferedInputStream(urlConnection.getInputStream());
                String result = readStream(bufferedInputStream);
                return parsePlaces(result);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<MXPlace> places) {
            // Results go to the presenter's separate search-result list, not the nearby list that
            // addAll fills.
            if ((places != null) && (presenter != null)) {
                presenter.setSearchResultListItems(places);
            }

            hideProgress();
        }
    }

    private void publishPlace(boolean notify) {
        if (presenter != null) {
            // needsAddress is passed as it stands at the moment of the call, before onCameraChange
            // clears it.
            presenter.setPlace(place, notify, needsAddress);
        }
    }

    class ReverseGeocodeTask extends AsyncTask<Void, Integer, String> {

        private Context context;

        ReverseGeocodeTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected String doInBackground(Void... args) {
            URL url = null;
            HttpURLConnection urlConnection = null;
            BufferedInputStream bufferedInputStream = null;
            try {
                // The coordinates are read when the task runs on its background thread, so a
                // camera move before then changes which position gets geocoded.
                String requestUrl = "https://maps.googleapis.com/maps/api/geocode/json"
                        + '?' + "latlng=" + place.getLatitude() + ',' + place.getLongitude()
                        + '&' + "key=YOUR_API_KEY";

                url = new URL(requestUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                bufferedInputStream = new BufferedInputStream(urlConnection.getInputStream());
                String result = readStream(bufferedInputStream);
                // Yields the first result's formatted address, or null when results are empty or
                // the JSON can't be parsed.
                return parseFormattedAddress(result);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String address) {
            // A null or empty address leaves the address blank; the title is always cleared and
            // the place published with notify false.
            if (!TextUtils.isEmpty(address)) {
                place.setAddress(address);
            } else {
                place.setAddress("");
            }
            place.setTitle("");
            publishPlace(false);
        }
    }

    private void moveToLatLng(LatLng latLng) {
        // Places the target at zoom 15.
        CameraPosition cameraPosition =
                new CameraPosition.Builder()
                        .target(latLng)
                        .zoom(15)
                        .build();

        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        moveCamera(cameraUpdate);
    }

    private void moveCamera(CameraUpdate cameraUpdate) {
        moveCameraWithCallback(cameraUpdate, null);
    }

    private void moveCameraWithCallback(CameraUpdate cameraUpdate, final GoogleMap.CancelableCallback callback) {
        // Moves instantly, without animation, and only once the map is ready.
        if (map != null) {
            map.moveCamera(cameraUpdate);
        }
    }

    @Override
    public void animateTo(MXPlace place) {
        if (map != null && place != null) {
            LatLng latLng = new LatLng(place.getLatitude(), place.getLongitude());
            // newLatLng pans to the place and keeps the current zoom, unlike moveToLatLng.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(latLng);
            map.animateCamera(cameraUpdate, null);
        }
    }

    @Override
    public void animateToCurrentLocation() {
        if (map != null) {

            // When connected, currentLatLng is refreshed from the last known location; otherwise
            // the earlier value is used.
            if (apiClient.isConnected()) {
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, new LocationListener() {

                    @Override
                    public void onLocationChanged(Location location) {
                    }
                });

                Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
                if (mLastLocation != null) {
                    double latitude = mLastLocation.getLatitude();
                    double longitude = mLastLocation.getLongitude();
                    currentLatLng = new LatLng(latitude, longitude);
                } else {
                    Log.e(TAG, "mGoogleApiClient location is null");
                }
            }
            // Flags are set so the resulting camera change reverse geocodes the device position
            // without blanking it first.
            isDrag = false;
            needsAddress = true;
            if (currentLatLng != null) {
                // Animates to the device position at zoom 15.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(currentLatLng, 15);
                map.animateCamera(cameraUpdate, null);
            }
        }
    }

    @Override
    public void searchPlaceByKeyWord(String keyWord) {
        // Progress is shown here and hidden in PlaceTextSearchTask.onPostExecute.
        showProgress();
        PlaceTextSearchTask placeTextSearchTask = new PlaceTextSearchTask(context);
        placeTextSearchTask.execute(keyWord);
    }

    private String readStream(InputStream is) {
        // The \A delimiter matches only the start of input, so next returns the whole stream as
        // one token; an empty stream gives an empty string, which the JSON parsers then reject.
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    private String parseFormattedAddress(String jsonData) {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            JSONArray jsonArray = jsonObject.getJSONArray("results");
            // Only the first result is used; an empty results array falls through to return null.
            if (jsonArray.length() > 0) {
                JSONObject object = (JSONObject) jsonArray.get(0);
                return object.getString("formatted_address");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
