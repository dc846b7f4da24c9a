package com.belrazo.mepsdk.overview;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.actions.OverViewActionsFragment;

/**
 * The Activity to display overview files or esigns
 */
public class OverviewActivity extends MXActivity {

    /**
     * Argument type integer for the type of list to display
     */
    public static final String ARG_TYPE = "type";

    /**
     * The list type to display files
     */
    @SuppressWarnings("WeakerAccess")
    public static final int TYPE_FILES = 0;

    /**
     * The list type to display esigns
     */
    @SuppressWarnings("WeakerAccess")
    public static final int TYPE_ESIGNS = 1;

    /**
     * An Application context has no task of its own, so starting an activity from it needs
     * FLAG_ACTIVITY_NEW_TASK. Activity contexts keep the caller's task.
     */
    private static Intent getStartIntent(Context context, int type) {
        Intent i = new Intent(context, OverviewActivity.class);
        if (context instanceof Application) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        i.putExtra(ARG_TYPE, type);
        return i;
    }

    /**
     * Get the intent to start the OverviewActivity for display files
     *
     * @param context parent Context to launch the activity
     * @return the intent to launch the activity
     */
    public static Intent getStartIntentForFiles(@NonNull Context context) {
        return getStartIntent(context, TYPE_FILES);
    }

    /**
     * Get the intent to start the OverviewActivity for display esigns
     *
     * @param context parent Context to launch the activity
     * @return the intent to launch the activity
     */
    public static Intent getStartIntentForEsigns(@NonNull Context context) {
        return getStartIntent(context, TYPE_ESIGNS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overview);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        // A missing extra gives -1, which matches neither type, so the activity then shows only
        // the empty layout.
        int type = intent.getIntExtra(ARG_TYPE, -1);
        FragmentManager fm = getSupportFragmentManager();
        // After recreation, the fragment manager restores the earlier fragment into the container.
        // The type checks below stop a second copy from being added on top of it.
        Fragment fragment = fm.findFragmentById(R.id.content_fragment);
        switch (type) {
            case TYPE_FILES: {
                if (fragment == null || !(fragment instanceof FileListFragment)) {
                    FileListFragment fileListFragment = new FileListFragment();
                    fm.beginTransaction().add(R.id.content_fragment, fileListFragment).commit();
                }
                break;
            }
            case TYPE_ESIGNS: {
                if (fragment == null || !(fragment instanceof OverViewActionsFragment)) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("arg_is_from_overview", true);
                    OverViewActionsFragment overViewActionsFragment = new OverViewActionsFragment();
                    overViewActionsFragment.setArguments(bundle);
                    fm.beginTransaction().add(R.id.content_fragment, overViewActionsFragment).commit();
                }
                break;
            }
            default:
                break;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow acts like back, so it returns to the previous screen.
        if (android.R.id.home == item.getItemId()) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
