/*
 * Shows the image file named in the fragment arguments in a crop view and hands the user's crop to
 * the activity-wide DocScanViewModel when the toolbar's Done item is tapped. The calls depend on
 * lifecycle order: onCreate reads the file path and gets the shared model, onViewCreated installs
 * the toolbar and finds the crop view, and onResume decodes the file into that view. The Done
 * click disables itself and calls cropPage with mCallback. The callback turns Done back on, and
 * navigates up once the model reports the last page.
 */
package com.belrazo.binder.ui.scan;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.belrazo.mepsdk.R;

import me.pqpo.smartcropperlib.view.CropImageView;

public class CropDocFragment extends Fragment {
    private static final String TAG = "CropDocFragment";

    /**
     * Argument key whose value is used as a file path, both for BitmapFactory.decodeFile and as
     * the name passed to cropPage.
     */
    static final String ARG_CROP_FILE_NAME = "crop_file_name";

    private CropImageView mCropImageView;
    private TextView mDoneTv;
    private DocScanViewModel mViewModel;
    private String mCropFileName;

    /**
     * Relies on mCropImageView being attached to the navigation host, so it only works after
     * onViewCreated has run.
     */
    private void returnManageView() {
        Navigation.findNavController(mCropImageView).navigateUp();
    }

    /**
     * Passed to cropPage on every Done click. mDoneTv is checked because it is only assigned once
     * the options menu has been built.
     */
    private final DocScanViewModel.Callback mCallback = new DocScanViewModel.Callback() {
        @Override
        public void onSuccess(boolean isLast) {
            if (mDoneTv != null) {
                mDoneTv.setEnabled(true);
            }
            if (isLast) {
                returnManageView();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments mCropFileName stays null, so onResume loads no image.
        Bundle args = getArguments();
        if (args != null) {
            mCropFileName = args.getString(ARG_CROP_FILE_NAME);
        }

        // Get the shared model
        mViewModel = ViewModelProviders.of(getActivity()).get(DocScanViewModel.class);
    }

    /**
     * Runs only if onViewCreated called setHasOptionsMenu(true), which happens only when the
     * activity has a support action bar.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.menu_branding_text, menu);
        final MenuItem doneMenuItem = menu.findItem(R.id.menu_item_text);
        View actionView = doneMenuItem.getActionView();
        mDoneTv = actionView.findViewById(R.id.tv_menu_branding_text);

        mDoneTv.setText(R.string.Done);
        mDoneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling blocks a second crop request while one is pending. mCallback
                // re-enables the button when cropPage reports success.
                mDoneTv.setEnabled(false);
                // Uses the crop view found in onViewCreated, which has always run by the time the
                // menu can be tapped.
                mViewModel.cropPage(mCropImageView.getBitmap(), mCropImageView.getCropPoints(), mCropFileName, mCallback);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_crop_doc, container, false);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Decodes the file again on each resume, so the crop view is refilled whenever the
        // fragment returns to the foreground.
        if (!TextUtils.isEmpty(mCropFileName)) {
            mCropImageView.setImageToCrop(BitmapFactory.decodeFile(mCropFileName));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final AppCompatActivity parentActivity = (AppCompatActivity) getActivity();
        if (parentActivity != null) {
            Toolbar mainToolbar = view.findViewById(R.id.toolbar_crop_doc);
            // The toolbar must become the support action bar before the options menu is created,
            // or the Done item has nowhere to appear.
            parentActivity.setSupportActionBar(mainToolbar);

            // Show the Up button in the action bar.
            ActionBar actionBar = parentActivity.getSupportActionBar();
            if (actionBar != null) {
                // Enable the Up button
                actionBar.setDisplayHomeAsUpEnabled(true);
                setHasOptionsMenu(true);
            }

            // The toolbar's Up arrow leaves the crop screen the same way returnManageView does.
            mainToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NavController controller = Navigation.findNavController(view);
                    controller.navigateUp();
                }
            });
        }

        // Must be assigned here, because onResume, the Done click and returnManageView all use it
        // after the view exists.
        mCropImageView = view.findViewById(R.id.crop_doc_body);
    }
}
