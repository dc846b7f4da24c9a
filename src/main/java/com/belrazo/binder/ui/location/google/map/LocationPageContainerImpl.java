/*
 * Shows a page's stored location on an embedded Google map. The map view is built in every
 * constructor, added as the bottom child each time the container is attached, and asked
 * asynchronously for its GoogleMap. onMapReady then sets the map up and reads the page's
 * "geo_location" tag to center the camera and place a pin marker. The host forwards onCreate,
 * onResume, onPause and onDestroy, which are passed to the map view. saveMapAsBitmap captures the
 * map view's drawing cache as a separate bitmap.
 */
package com.belrazo.binder.ui.location.google.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.page.location.AbsLocationPageContainer;
import com.belrazo.binder.ui.util.JSONUtil;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationPageContainerImpl extends AbsLocationPageContainer implements OnMapReadyCallback {
    private static final String LOG_TAG = "LocationPageContainerImpl";
    /**
     * Null until onMapReady runs; moveCameraTo and addLocationMarker do nothing while it is null.
     */
    private GoogleMap googleMap;
    /**
     * Most recently added marker; the map's click listener toggles this marker's info window,
     * whichever marker was clicked.
     */
    private Marker marker;
    private MapView mapView;
    private UiSettings uiSettings;
    /**
     * Created only in onMapReady, after MapsInitializer.initialize; addLocationMarker adds no
     * marker while it is null.
     */
    private BitmapDescriptor pinIcon = null;

    public LocationPageContainerImpl(Context context) {
        super(context);
        this.init();
    }

    public LocationPageContainerImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public LocationPageContainerImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init();
    }

    /**
     * Each touch on the map is passed to detectGeneralGesture, and returning false leaves the
     * event for the map's own pan and zoom handling.
     */
    private void init() {
        mapView = new MapView(getContext());
        mapView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                detectGeneralGesture(event);
                return false;
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mapView.setLayoutParams(layoutParams);
        // The parent check stops a second add when the container is attached again, and index 0
        // keeps the map beneath any other children so they draw over it.
        if (mapView.getParent() == null) {
            super.addView(mapView, 0);
        }
        // Runs on every attach, so the page is read again from the tag and another async map
        // request is made.
        bindPageAndLoadMap();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mapView != null) {
            mapView.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // The detector is fed the event only for logging; the superclass result alone decides
        // interception.
        if (mGestureDetector.onTouchEvent(e)) {
            Log.d(LOG_TAG, "onInterceptTouchEvent gesture is detected");
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Initialization must come before BitmapDescriptorFactory is used for the pin icon below.
        MapsInitializer.initialize(getContext());
        this.googleMap = googleMap;
        this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        uiSettings = this.googleMap.getUiSettings();
        uiSettings.setAllGesturesEnabled(true);
        pinIcon = BitmapDescriptorFactory.fromResource(R.drawable.location_pin);
        // Location loading waits until the map exists, so the camera and marker helpers have a
        // non-null googleMap.
        getLocation();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public Bitmap saveMapAsBitmap() {
        try {
            mapView.clearFocus();
            mapView.setPressed(false);
            boolean willNotCache = mapView.willNotCacheDrawing();
            mapView.setWillNotCacheDrawing(false);
            // Reset the view's color to completely transparent before calling
            // buildDrawingCache().
            int color = mapView.getDrawingCacheBackgroundColor();
            mapView.setDrawingCacheBackgroundColor(0);
            // A cache built earlier over a non-zero background would keep that color, so it is
            // dropped before the rebuild.
            if (color != 0) {
                mapView.destroyDrawingCache();
            }
            mapView.buildDrawingCache();

            Bitmap bitmap = mapView.getDrawingCache();
            if (bitmap == null) {
                mapView.setWillNotCacheDrawing(willNotCache);
                mapView.setDrawingCacheBackgroundColor(color);
                return null;
            }

            // The copy outlives destroyDrawingCache below, which would release the cache bitmap
            // itself.
            Bitmap b = Bitmap.createBitmap(bitmap);

            mapView.destroyDrawingCache();
            mapView.setWillNotCacheDrawing(willNotCache);
            mapView.setDrawingCacheBackgroundColor(color);
            return b;
        } catch (Exception e) {
            Log.e(LOG_TAG, "create map error=" + e.getMessage());
        }
        return null;
    }

    /**
     * A BinderPage tag is used directly and a BinderFile tag gives its first page; any other tag
     * leaves mPage as it was.
     */
    private void bindPageAndLoadMap() {
        Object tag = super.getTag();
        if (tag instanceof BinderPage) {
            mPage = (BinderPage) tag;
        } else if (tag instanceof BinderFile) {
            mPage = ((BinderFile) tag).getFirstPage();
        }

        if (mapView != null) {
            mapView.getMapAsync(this);
        }
    }

    /**
     * Expects the "geo_location" tag to hold JSON with optional "title" and "address" strings and
     * a "location" object with "lat" and "lng"; for example location {"lat":1.5,"lng":2.5} with
     * title "Office" centers the camera on (1.5, 2.5) and adds a marker titled "Office".
     */
    private void getLocation() {
        if (mPage != null) {
            Map<String, String> tags = mPage.getPageTags();
            if (tags != null) {
                String geoLocation = tags.get("geo_location");
                if (TextUtils.isEmpty(geoLocation)) {
                    Log.e(LOG_TAG, "getLocation() geoLocation null ");
                    return;
                }
                Map<String, Object> map = JSONUtil.parse(geoLocation);
                if (map == null) {
                    Log.e(LOG_TAG, "getLocation() map null ");
                    return;
                }

                String title = (String) map.get("title");
                String address = (String) map.get("address");

                Object location = map.get("location");
                if (location instanceof JSONObject) {
                    double lat = 0f;
                    double lng = 0f;
                    // On a JSONException the coordinates read so far are kept, the rest stay 0,
                    // and the camera move and marker still run.
                    try {
                        lat = ((JSONObject) location).getDouble("lat");
                        lng = ((JSONObject) location).getDouble("lng");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    LatLng latLng = new LatLng(lat, lng);
                    moveCameraTo(latLng);
                    addLocationMarker(latLng, title, address);
                } else {
                    Log.e(LOG_TAG, "getLocation() ! location instanceof JSONObject ");
                }
            }
        }
    }

    private void moveCameraTo(LatLng latLng) {
        if (googleMap != null && latLng != null) {
            // Zoom level 15 is fixed, whatever the location.
            CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(15).build();
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    private void addLocationMarker(LatLng position, String title, String subTitle) {
        if (googleMap != null && position != null && pinIcon != null) {
            // When only one text is set it fills both, so the info window shows the same text
            // twice; an empty title with address "1 Main St" gives title and snippet "1 Main St".
            if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(subTitle)) {
                title = subTitle;
            } else if (!TextUtils.isEmpty(title) && TextUtils.isEmpty(subTitle)) {
                subTitle = title;
            }

            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(subTitle)) {
                marker = googleMap.addMarker(new MarkerOptions()
                        .position(position)
                        .icon(pinIcon));
            } else {
                marker = googleMap.addMarker(new MarkerOptions()
                        .title(title)
                        .snippet(subTitle)
                        .position(position)
                        .icon(pinIcon));
            }
            marker.showInfoWindow();
            // Replaces any earlier click listener on the map; returning false keeps the map's
            // default marker-click handling after the toggle.
            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    if (LocationPageContainerImpl.this.marker.isInfoWindowShown()) {
                        LocationPageContainerImpl.this.marker.hideInfoWindow();
                    } else {
                        LocationPageContainerImpl.this.marker.showInfoWindow();
                    }
                    mapView.invalidate();
                    return false;
                }
            });
        }
    }
}
