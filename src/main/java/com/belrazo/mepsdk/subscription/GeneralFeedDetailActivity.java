/*
 * Shows the detail screen for one feed item. A caller builds an Intent with getStartIntent, which
 * stores the item as a parcelable extra under "data". onCreate reads that item back, uses its name
 * as the toolbar title and adds the detail fragment built from the same item. The fragment is
 * added only when the container is empty, so a recreated activity keeps the fragment the framework
 * restored instead of adding a second one.
 */
package com.belrazo.mepsdk.subscription;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.dashboard.GeneralFeedData;

public class GeneralFeedDetailActivity extends MXActivity {
    private Toolbar toolbar;

    public static Intent getStartIntent(Context context, GeneralFeedData data) {
        Intent intent = new Intent(context, GeneralFeedDetailActivity.class);
        // An Application context has no task of its own, so the activity must be started in a new
        // task when launched from one.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.putExtra("data", data);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_general_feed_detail);

        // support action bar
        toolbar = super.findViewById(R.id.toolbar);
        super.setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // The toolbar's up arrow goes through onBackPressed, so it behaves exactly like the system
        // back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // A null feed item still gets through this block: the title stays unchanged and the
        // fragment receives null.
        if (getIntent() != null) {
            GeneralFeedData feedData = getIntent().getParcelableExtra("data");
            if (feedData != null) {
                super.setTitle(feedData.getName());
            }
            FragmentManager fm = getSupportFragmentManager();
            Fragment feedDetailFragment = fm.findFragmentById(R.id.detail_fragment);
            // A fragment already in the container means the framework restored it with its own
            // arguments, so a new instance is built only on first creation.
            if(feedDetailFragment == null) {
                feedDetailFragment = GeneralFeedDetailFragment.newInstance(feedData);
                fm.beginTransaction()
                        .add(R.id.detail_fragment, feedDetailFragment)
                        .commit();
            }
        }
    }
}
