/*
 * Shows a list of live chat channels under a toolbar, loaded once from a MEPACDChannelRepo. A
 * tapped channel is handed to MEPClientInternal.openLiveChat, and then the host activity is
 * finished. The repo is created when the view is built and cleaned up when the view is destroyed,
 * so its lifetime follows the fragment's view rather than the fragment itself.
 */
package com.belrazo.mepsdk.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.ACDChannel;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.acd.MEPACDChannelRepo;

/**
 * The live chat channels to choose from when the org has more than one. Choosing one opens its
 * live chat and closes this list.
 */
public class ACDChannelListFragment extends MXFragment implements ACDLayout.ChannelAdapter.OnChannelClickListener {
    public static final String TAG = "ACDChannelListFragment";

    /**
     * Non-null only between onViewCreated and onDestroyView.
     */
    private MEPACDChannelRepo channelRepo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mRootView = inflater.inflate(R.layout.mep_fragment_dashboard_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.Contact_Support);
        // The navigation icon acts like the back key. The guard skips the call when the fragment
        // is no longer attached to an activity.
        toolbar.setNavigationOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        ACDLayout.ChannelAdapter adapter = new ACDLayout.ChannelAdapter();
        // Registering this fragment replaces the adapter's fallback of opening the chat on its
        // own, so the activity can also be finished.
        adapter.setOnChannelClickListener(this);
        recyclerView.setAdapter(adapter);

        channelRepo = new MEPACDChannelRepo();
        // init runs before getList, and the list is read only once. No change callbacks are wired
        // here, so later changes in the repo do not reach the adapter.
        channelRepo.init();
        adapter.setChannels(channelRepo.getList());
    }

    @Override
    public void onChannelClick(ACDChannel channel) {
        MEPClientInternal.openLiveChat(channel, null);
        // Finishing right after opening the chat takes this list off the back stack of screens.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroyView() {
        // The repo is cleaned up before super.onDestroyView, and the field is cleared so a second
        // destroy call does not clean up twice.
        if (channelRepo != null) {
            channelRepo.cleanup();
            channelRepo = null;
        }
        super.onDestroyView();
    }
}
