/*
 * Lets the user pick a call-in location and returns it as an activity result to the screen that
 * opened it. onCreate reads the current location and number from the arguments, which
 * DialInFragment fills under its extra keys. onViewCreated builds the adapter with that pair so
 * the current entry is marked. It then lets the presenter push all call-in numbers from
 * LiveMeetManager into the adapter. A tap on a row closes the screen with RESULT_OK and the picked
 * pair under the same keys.
 */
package com.belrazo.binder.ui.meet.telephony;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.belrazo.binder.model.entity.PhoneNumberInfo;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.mepsdk.R;

import java.util.List;

/*
This class is to implement the SelectRegionFragment which lists the call-in numbers and returns the selected one.
 */
public class SelectRegionFragment extends MXFragment implements SelectRegionView,
        AdapterView.OnItemClickListener, View.OnClickListener {
    private static final String TAG = "SelectRegionFragment";
    private SelectRegionPresenter presenter;

    private ListView listView;

    private DialInListAdapter adapter;

    private String location;
    private String number;

    private void onClose(){
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must not be null here; a missing key just gives a null location or number.
        location = (String) super.getArguments().get(DialInFragment.EXTRA_KEY_LOCATION);
        number = (String) super.getArguments().get(DialInFragment.EXTRA_KEY_NUMBER);
        presenter = new SelectRegionPresenterImpl();
        // This presenter takes no arguments, so null is passed.
        presenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_select_region, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            // Nulling the field stops any later lifecycle call from reaching a cleaned-up
            // presenter.
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The extras use DialInFragment's keys because its onActivityResult reads them back for
        // request code 11 and then stores the pair.
        PhoneNumberInfo number = this.adapter.getItem(position);
        Intent data = new Intent();
        Bundle ext = new Bundle();
        ext.putString(DialInFragment.EXTRA_KEY_LOCATION, number.getLocation());
        ext.putString(DialInFragment.EXTRA_KEY_NUMBER, number.getNumber());
        data.putExtras(ext);
        UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_OK, data);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.toolbar_select_region);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose();
            }
        });
        listView = (ListView) mRootView.findViewById(android.R.id.list);
        // The adapter must exist before presenter.onViewCreate below, because setListItems ignores
        // the list while the adapter is null. Each created view gets a new adapter, so the numbers
        // are added to a fresh one.
        this.adapter = new DialInListAdapter(getActivity(), location, number);
        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(this);
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    /**
     * Adds the call-in numbers to the list.
     * @param list
     *          This is to set the parameter of list.
     */
    @Override
    public void setListItems(List<PhoneNumberInfo> list) {
        if (adapter != null) {
            adapter.addAll(list);
        }
    }

    @Override
    public void onClick(View v) {

    }
}
