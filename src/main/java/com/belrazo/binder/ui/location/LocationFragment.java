/*
 * Runs a map-based place picker that hands the map's lifecycle, search, camera moves and snapshot
 * to a LocationServiceProvider taken from the application's factory. The provider is initialized
 * with a LocationPresenterImpl, which relays updates back to this fragment through its
 * LocationView methods. One ListView serves two modes: map mode shows the toolbar, the map and
 * nearby places from poiListAdapter, while search mode hides both and shows results from
 * searchListAdapter. Tapping a row or a suggestion sets mSelectPlace and returns to map mode, Save
 * requests a snapshot, and closeForResult returns mSelectPlace under the "place" extra.
 */
package com.belrazo.binder.ui.location;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.LocationServiceFactory;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.provider.LocationServiceProvider;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;

public class LocationFragment extends MvpFragment<LocationPresenter> implements LocationView, View.OnClickListener, MXActivity.IBackPressedListener
{
    private static final String TAG = "LocationFragment";

    public TextView mSelectAddressTv;
    public Drawable mThisDrawable;
    private Drawable currentPositionDrawable;
    public AutoCompleteTextView mSearchEd;
    private ListView listView;
    private PlaceListAdapter poiListAdapter;
    public PlaceListAdapter searchListAdapter;

    /**
     * Starts as an empty place so setAddressText and closeForResult have an object before any
     * selection; row taps and setPlace replace it.
     */
    public MXPlace mSelectPlace = new MXPlace();
    private LocationServiceProvider locationServiceProvider;
    public ProgressBar mProgressLoading;
    private Toolbar toolbar;
    private RelativeLayout mapViewLayout;
    private ImageButton myLocationButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created first so the provider can be initialized with it; its
        // initialize ignores the binder, hence null.
        mPresenter = new LocationPresenterImpl();
        mPresenter.initialize(null);

        LocationServiceFactory locationServiceFactory =  ApplicationDelegate.getInstance().getLocationServiceFactory();
        // Without a factory the provider stays null, and every later provider call in this class
        // is skipped.
        if (locationServiceFactory != null){
            locationServiceProvider = locationServiceFactory.getLocationProvider();
            locationServiceProvider.initialize(mPresenter);
            locationServiceProvider.onCreate(this, savedInstanceState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_map, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (locationServiceProvider != null){
            locationServiceProvider.onStart(this);
        }
    }

    @Override
    public void onResume() {
        // Provider hooks run before the super call here and in onPause, onStop and onDestroy, but
        // after it in onStart.
        if (locationServiceProvider != null){
            locationServiceProvider.onResume(this);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (locationServiceProvider != null){
            locationServiceProvider.onPause(this);
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if (locationServiceProvider != null){
            locationServiceProvider.onStop(this);
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (locationServiceProvider != null){
            locationServiceProvider.onDestroy(this);
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        if (appCompatActivity != null) {
            toolbar = (Toolbar) view.findViewById(R.id.toolbar_map);
            // The toolbar becomes the support action bar so onCreateOptionsMenu can place the Save
            // item on it.
            appCompatActivity.setSupportActionBar(toolbar);

            ActionBar actionBar = appCompatActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                setHasOptionsMenu(true);
            }

            // The navigation arrow acts like the back key, so leaving search mode or closing goes
            // through the activity's back handling.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            });
        }

        if (locationServiceProvider != null) {
            locationServiceProvider.onViewCreated(this, view, savedInstanceState);
        }

        // setCompoundDrawables draws a drawable using its own bounds, so both icons get bounds of
        // their minimum size here.
        currentPositionDrawable= getResources().getDrawable(R.drawable.location_current_position);
        currentPositionDrawable.setBounds(0, 0, currentPositionDrawable.getMinimumWidth(), currentPositionDrawable.getMinimumHeight());

        mThisDrawable = getResources().getDrawable(R.drawable.location_pin_2);
        mThisDrawable.setBounds(0, 0, mThisDrawable.getMinimumWidth(), mThisDrawable.getMinimumHeight());

        mSelectAddressTv = (TextView) view.findViewById(R.id.tv_map_select_address);
        mSelectAddressTv.setText(getString(R.string.current_location));

        mapViewLayout = (RelativeLayout) view.findViewById(R.id.rl_map_view_layout);
        mSearchEd = (AutoCompleteTextView) view.findViewById(R.id.et_map_search);
        mSearchEd.setOnClickListener(this);
        mSearchEd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Only the search action is consumed; other IME actions return false so default
                // handling continues.
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    String keyword = mSearchEd.getText().toString();
                    if (!TextUtils.isEmpty(keyword))
                    {
                        searchPlaceByKeyWord(keyword);
                    }else {
                        // An empty query starts no search and just hides the spinner.
                        mProgressLoading.setVisibility(View.GONE);
                    }
                    return true;
                }
                return false;
            }
        });

        mSearchEd.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                String keyword = s.toString();

                // Clearing the text hides the spinner; typing starts no search here, as
                // suggestions come from the adapter passed to setAutoCompleteAdapter.
                if (keyword.length() == 0)
                {
                    mProgressLoading.setVisibility(View.GONE);
                }
            }
        });

        mSearchEd.setOnItemClickListener(itemClickListener);

        searchListAdapter = new PlaceListAdapter(getActivity());
        listView = (ListView) view.findViewById(R.id.map_poi_list);
        mProgressLoading = (ProgressBar) view.findViewById(R.id.map_progress_loading);
        poiListAdapter = new PlaceListAdapter(getActivity());
        listView.setAdapter(poiListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG,"onItemClick position:" + position);
                if (locationServiceProvider != null){
                    locationServiceProvider.notifyItemClick();
                }
                // Toolbar visibility tells which mode the shared list is in, because showSearchUI
                // hides the toolbar and swaps in searchListAdapter together.
                if (toolbar.isShown()) {
                    // Moves the check icon to the tapped row on the next redraw.
                    poiListAdapter.selectPosition = position;
                    poiListAdapter.notifyDataSetChanged();

                    mSelectPlace = poiListAdapter.getItem(position);
                    animateTo(mSelectPlace);
                    setAddressText();
                } else {
                    mSelectPlace = searchListAdapter.getItem(position);
                    // The address of a search result is trimmed before it is stored and shown.
                    mSelectPlace.setAddress(mSelectPlace.getAddress().trim());
                    animateTo(mSelectPlace);
                    setAddressText();
                    // Returns to map mode, which restores the nearby list and clears the query and
                    // search results.
                    showSearchUI(false);
                }
            }
        });

        myLocationButton = (ImageButton) view.findViewById(R.id.mx_my_location);
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the current-location label and icon before the camera moves.
                mSelectAddressTv.setText(getString(R.string.current_location));
                mSelectAddressTv.setCompoundDrawables(currentPositionDrawable, null, null, null);
                animateToCurrentLocation();
            }
        });

        // The presenter gets the view only after every widget above exists, so its forwarded calls
        // find them set.
        if (mPresenter != null){
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_branding_text, menu);
        MenuItem menuItem =  menu.findItem(R.id.menu_item_text);
        View menuLayout = menuItem.getActionView();
        // Save is a text view inside the item's action view, so its click is wired here rather
        // than through onOptionsItemSelected.
        TextView rightMenu = (TextView) menuLayout.findViewById(R.id.tv_menu_branding_text);
        rightMenu.setText(R.string.Save);
        rightMenu.setBackground(null);
        rightMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSnapshot();
            }
        });
    }
    public void add(MXPlace place){
        if (poiListAdapter == null){
            return;
        }
        // Selection resets to the first row whenever the list changes through this class.
        poiListAdapter.selectPosition = 0;
        poiListAdapter.add(place);
    }

    @Override
    public boolean onBack() {
        // In search mode the map layout is hidden, so back returns to map mode and consumes the
        // event; in map mode false lets normal back handling go on.
        if (!mapViewLayout.isShown()){
            showSearchUI(false);
            return true;
        }
        return false;
    }

    @Override
    public void closeForResult() {
        if (mSelectPlace != null)
            destroyAdaptiveUIForResult(mSelectPlace);

    }

    public void destroyAdaptiveUIForResult(MXPlace mxPlace) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The place travels as a Serializable under the key "place", sent with RESULT_OK.
        bundle.putSerializable("place", mxPlace);
        intent.putExtras(bundle);
        UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_OK, intent);
    }

    @Override
    public void clearListItems() {
        if (poiListAdapter == null){
            return;
        }
        poiListAdapter.selectPosition = 0;
        poiListAdapter.clear();
    }

    @Override
    public void setListItems(ArrayList<MXPlace> mxPlaces) {
        if (poiListAdapter == null){
            return;
        }
        poiListAdapter.selectPosition = 0;
        poiListAdapter.clear();
        poiListAdapter.addAll(mxPlaces);
    }

    @Override
    public void setSearchResultListItems(ArrayList<MXPlace> mxPlaces) {
        // A null list is ignored, so the earlier search results stay.
        if (searchListAdapter != null && mxPlaces != null) {
            searchListAdapter.clear();
            searchListAdapter.addAll(mxPlaces);
        }
    }

    @Override
    public void setPlace(MXPlace mxPlace, boolean isEditable, boolean isCurrentLocation) {
        mSelectPlace = mxPlace;
        // A non-editable place is stored without changing the address label.
        if (isEditable) {
            if (isCurrentLocation) {
                showCurrentLocationText();
            } else {
                showThisLocationText();
            }
        }
    }

    @Override
    public void showList(boolean isShow) {
        if (isShow){
            listView.setVisibility(View.VISIBLE);
            myLocationButton.setVisibility(View.VISIBLE);
        }else {
            listView.setVisibility(View.GONE);
            myLocationButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void setAutoCompleteAdapter(AbsPlaceAutocompleteAdapter adapter) {
        if (mSearchEd != null && adapter != null) {
            mSearchEd.setAdapter(adapter);
        }
    }

    @Override
    public void setFilePath(String mOriginalPath,String mThumbnailPath) {
        // Snapshot file paths are attached to whichever place is selected when they arrive.
        if (mSelectPlace != null){
            mSelectPlace.setOriginalPath(mOriginalPath);
            mSelectPlace.setThumbnailPath(mThumbnailPath);
        }


    }

    @Override
    public void showProgress() {
        if (mProgressLoading != null) {
            mProgressLoading.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void hideProgress() {
        if (mProgressLoading != null) {
            mProgressLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Only the search field registers this fragment as a click listener; tapping it enters
        // search mode.
        if (v.getId() == R.id.et_map_search)
        {
            showSearchUI(true);
        }
    }

    @Override
    public void setAddressText()
    {
        mSelectAddressTv.setCompoundDrawables(mThisDrawable, null, null, null);
        // Label choice: a title with non-space text, else an address with non-space text, else the
        // this-location string; a title of only spaces with a filled address shows the address.
        if (!TextUtils.isEmpty(mSelectPlace.getTitle()) && !TextUtils.isEmpty(mSelectPlace.getTitle().trim())) {
            mSelectAddressTv.setText(mSelectPlace.getTitle());
        } else if (!TextUtils.isEmpty(mSelectPlace.getAddress()) && !TextUtils.isEmpty(mSelectPlace.getAddress().trim())) {
            mSelectAddressTv.setText(mSelectPlace.getAddress());
        } else {
            mSelectAddressTv.setText(getString(R.string.this_location));
        }
    }

    public void showThisLocationText() {
        if (mSelectAddressTv != null) {
            mSelectAddressTv.setText(getString(R.string.this_location));
            mSelectAddressTv.setCompoundDrawables(mThisDrawable, null, null, null);
        }
    }

    public void showCurrentLocationText() {
        if (mSelectAddressTv != null) {
            mSelectAddressTv.setText(getString(R.string.current_location));
            mSelectAddressTv.setCompoundDrawables(currentPositionDrawable, null, null, null);
        }
    }
    public void showSearchUI(boolean isShow) {
        if (isShow) {
            if (toolbar != null) {
                toolbar.setVisibility(View.GONE);
            }
            if (mapViewLayout != null) {
                mapViewLayout.setVisibility(View.GONE);
            }
            // Entering search mode points the shared list at search results.
            listView.setAdapter(searchListAdapter);
            mProgressLoading.setVisibility(View.GONE);
        } else {
            if (toolbar != null) {
                toolbar.setVisibility(View.VISIBLE);
            }
            if (mapViewLayout != null) {
                mapViewLayout.setVisibility(View.VISIBLE);
            }
            listView.setAdapter(poiListAdapter);
            mSearchEd.setText("");
            AndroidUtils.hideSoftKeyboard(getActivity(), mSearchEd);
            // Search results are cleared so the next search starts with an empty list.
            searchListAdapter.clear();
            mProgressLoading.setVisibility(View.GONE);
        }
    }

    public void animateToCurrentLocation(){
        if (locationServiceProvider != null)
            locationServiceProvider.animateToCurrentLocation();
    }

    public void animateTo(MXPlace place){
        if (locationServiceProvider != null)
            locationServiceProvider.animateTo(place);
    }

    public void searchPlaceByKeyWord(String keyWord){
        if (locationServiceProvider != null)
            locationServiceProvider.searchPlaceByKeyWord(keyWord);
    }

    private void saveSnapshot(){
        getSnapshot();
    }

    public void getSnapshot(){
        if (locationServiceProvider != null){
            locationServiceProvider.getSnapshot();
        }
    }

    /**
     * Handles dropdown suggestions: the provider gets the position first, then the label is
     * redrawn from mSelectPlace as it stands after that call.
     */
    public void OnItemClickAutoTextView(int position){
        if (locationServiceProvider != null){
            locationServiceProvider.OnItemClickAutoTextView(position);
        }
        setAddressText();
        showSearchUI(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (locationServiceProvider != null){
            locationServiceProvider.onActivityResult(this, requestCode, resultCode, data);
        }

    }

    /**
     * Listener for the search field's suggestion dropdown, separate from the ListView's row
     * listener.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            OnItemClickAutoTextView(position);
        }
    };

}
