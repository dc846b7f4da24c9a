/*
 * Shows the action items in a list under a titled toolbar, fed by the ActionItemViewModel. The
 * view model is scoped to the host activity through requireActivity(). This screen therefore
 * shares the same instance, loaded list and subscription with any other fragment of that activity
 * that asks for it.
 */
package com.belrazo.mepsdk.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.mepsdk.R;

/**
 * The full list of the user's action items opened from the dashboard.
 */
public class ActionItemFragment extends MXFragment {

    private ActionItemsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mRootView = inflater.inflate(R.layout.mep_fragment_dashboard_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.Actions);
        // The navigation icon forwards to the activity's back handling, but only while the
        // fragment is attached.
        toolbar.setNavigationOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ActionItemsAdapter(getContext());
        recyclerView.setAdapter(adapter);

        ActionItemViewModel viewModel = ViewModelProviders.of(requireActivity()).get(ActionItemViewModel.class);
        // Observing with the view lifecycle owner stops delivery once this view is destroyed, so
        // an old view's adapter is not fed. LiveData also delivers the latest posted list
        // immediately.
        viewModel.getShowItems().observe(getViewLifecycleOwner(), items -> {
            // A null value is skipped rather than clearing the rows.
            if (items != null) {
                adapter.setItems(items);
            }
        });
    }
}
