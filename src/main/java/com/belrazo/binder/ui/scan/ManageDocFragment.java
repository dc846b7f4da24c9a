/*
 * Shows the pages of a document being scanned in a swipeable pager, and lets the user rename the
 * file, crop, delete or add pages, or send the result. It shares an activity-scoped
 * DocScanViewModel with the camera screen, so both screens see the same page list and file name.
 * Each page event from the view model, and each resume, goes through onPagesUpdated. That method
 * reloads the adapter, picks the current position and refreshes the page label, and it jumps back
 * to the camera screen when no pages remain. onCreate must run before onViewCreated, which reads
 * mViewModel and installs mAdapter, and the page-change listener is attached only between onResume
 * and onPause.
 */
package com.belrazo.binder.ui.scan;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.viewpager.widget.ViewPager;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.util.List;
import java.util.Objects;

public class ManageDocFragment extends MXFragment implements AlertDialogFragment.ViewDelegate {

    private static final String TAG = "ManageDocFragment";

    /**
     * Builds the crop screen's argument, the name of the page now shown, under "crop_file_name".
     * It relies on mCurrentPosition being a valid index, which onPagesUpdated guarantees once at
     * least one page exists.
     */
    private Bundle getCropBundle() {
        Bundle bundle = new Bundle();
        String pageName = mAdapter.getPage(mCurrentPosition);
        bundle.putString("crop_file_name", pageName);
        return bundle;
    }

    /**
     * Index of the page shown in the pager. It stays -1 until the first onPagesUpdated clamps it
     * into 0..count-1.
     */
    private int mCurrentPosition = -1;
    private DocScanViewModel mViewModel;
    private static final String DLG_CLOSE = "dlg_close";
    private static final String DLG_RENAME = "dlg_rename";

    private DocPagerAdapter mAdapter;
    private ViewPager mViewPager;
    private TextView mTitleTv; // Item Name
    private TextView mPageInfoTextView;
    private ImageButton mScanButton;
    private ImageButton mDeleteButton;
    private ImageButton mCropButton;

    private final View.OnClickListener mDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The view model answers with onPageDeleted, which reloads the list and clamps the
            // position. Deleting index 2 of 3 pages leaves a count of 2, so the position falls to
            // 1.
            mViewModel.removePage(mAdapter.getPage(mCurrentPosition));
        }
    };

    /**
     * With addPage true, the pager moves to the last page, where a new scan lands; otherwise it
     * keeps the current index if that index is still in range.
     */
    private void onPagesUpdated(boolean addPage) {
        List<String> pages = mViewModel.getPages();
        final int count = pages.size();
        // With nothing to show, it returns to the camera and skips all adapter and label work.
        if (count == 0) {
            NavController navController = Navigation.findNavController(mViewPager);
            navController.navigate(R.id.action_manageDocFragment_to_scanDocFragment);
            return;
        }

        Log.d(TAG, "onPagesUpdated, pages count = " + count);
        mAdapter.setPages(pages);
        // The adapter is notified before setCurrentItem so the pager already knows the new page
        // count when it is asked to move.
        mAdapter.notifyDataSetChanged();
        // Also covers the -1 start, since count - 1 is at least 0 here.
        if (addPage || mCurrentPosition < 0 || mCurrentPosition >= count) {
            // Resuming with 4 pages and a position of -1 gives 3, the last page.
            mCurrentPosition = count - 1;
        }
        mViewPager.setCurrentItem(mCurrentPosition, false);
        Log.d(TAG, "onPagesUpdated, scroll to page " + mCurrentPosition);
        // The label is refreshed directly because the page-change listener may not be attached
        // yet; onResume adds it only after this call.
        updateInfoView();
    }

    /**
     * A newly added page moves the pager to the end, while a crop or a delete keeps the current
     * index where it is still valid.
     */
    private final DocScanViewModel.EventListener mEventListener = new DocScanViewModel.EventListener() {
        @Override
        public void onPageAdded(String pageName) {
            onPagesUpdated(true);
        }

        @Override
        public void onPageCropped(String pageName) {
            onPagesUpdated(false);
        }

        @Override
        public void onPageDeleted(String pageName) {
            onPagesUpdated(false);
        }
    };

    /**
     * Passes this fragment as both view delegate and positive listener, so getView builds the edit
     * field and onClickPositive reads it back. The DLG_RENAME tag is how both callbacks recognise
     * this dialog. Nothing happens while the fragment is detached.
     */
    private void showRenameDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(activity);
        builder.setTitle(R.string.Rename).setView(this).setPositiveButton(R.string.Rename, this)
                .setNegativeButton(R.string.Cancel);
        super.showDialog(builder.create(), DLG_RENAME);
    }

    /**
     * Only onPageSelected does anything: it tracks the index the user swiped to.
     */
    private final ViewPager.OnPageChangeListener mOnPageChangeListener =
            new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset,
                        int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    mCurrentPosition = position;
                    Log.d(TAG, "onPageSelected: " + position);
                    updateInfoView();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            };

    private void updateInfoView() {
        int count = mAdapter.getCount();
        // The label shows a 1-based number: position 0 of 3 pages formats with 1 and 3, and an
        // empty adapter gives 0 and 0.
        int number = count == 0 ? 0 : mCurrentPosition + 1;
        mPageInfoTextView.setText(
                ApplicationDelegate.getString(R.string.page_count_format, number, count));
    }

    @Override
    public View getView(AlertDialogFragment fragment) {
        if (DLG_RENAME.equals(fragment.getTag())) {
            FragmentActivity activity = getActivity();
            Objects.requireNonNull(activity);
            LayoutInflater inflater = activity.getLayoutInflater();
            // The field is prefilled with the current file name and fully selected, so typing
            // replaces the whole name. Dialogs with any other tag fall back to the superclass.
            View view = inflater.inflate(R.layout.dialog_with_edit, null);
            EditText editText = view.findViewById(R.id.editText);
            editText.setSingleLine();
            editText.setText(mViewModel.getFileName());
            editText.selectAll();
            return view;
        }
        return super.getView(fragment);
    }

    @Override
    public void onClickPositive(AlertDialogFragment fragment) {
        super.onClickPositive(fragment);
        if (DLG_RENAME.equals(fragment.getTag())) {
            EditText editText = fragment.getDialog().findViewById(R.id.editText);
            final String name = editText.getText().toString();
            // An empty entry is ignored and the old name kept. The keyboard is hidden either way.
            if (!TextUtils.isEmpty(name)) {
                mViewModel.updateFileName(name);
                mTitleTv.setText(name);
            }
            UIDevice.hideSoftKeyboard(getActivity(), editText);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The view model comes from the activity, so the camera fragment gets the same
            // instance and page list. The event listener is registered here, once per fragment
            // instance.
            mViewModel = ViewModelProviders.of(activity).get(DocScanViewModel.class);
            mViewModel.setEventListener(mEventListener);
            mAdapter = new DocPagerAdapter(activity);
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_branding_text, menu);
        MenuItem actionTextMenu = menu.findItem(R.id.menu_item_text);
        TextView textView =
                actionTextMenu.getActionView().findViewById(R.id.tv_menu_branding_text);
        textView.setText(R.string.Send);
        textView.setBackground(null);
        // Send shows a progress indicator and asks the view model to build a PDF from the pages.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress();
                mViewModel.createPdf();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        return inflater.inflate(R.layout.fragment_manage_doc, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        // Detached while paused so pager changes stop touching mCurrentPosition and the label;
        // onResume adds it again.
        mViewPager.removeOnPageChangeListener(mOnPageChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        // The pages are refreshed before the listener is attached, so the initial positioning does
        // not arrive through onPageSelected.
        onPagesUpdated(false);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            Toolbar toolbar = view.findViewById(R.id.toolbar_manage_doc);
            // The toolbar becomes the action bar. The options menu is requested only when an
            // action bar exists, and the up arrow cancels the whole scan through the view model.
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
                setHasOptionsMenu(true);
            }
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewModel.cancel();
                }
            });
        }

        mTitleTv = view.findViewById(R.id.tv_manage_doc_title);
        mTitleTv.setText(mViewModel.getFileName());
        mTitleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRenameDialog();
            }
        });

        mCropButton = view.findViewById(R.id.manage_doc_crop);
        mCropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the crop screen for the page currently shown. A finished crop comes back
                // as onPageCropped.
                NavController controller = Navigation.findNavController(mCropButton);
                controller.navigate(R.id.action_manageDocFragment_to_cropDocFragment,
                        getCropBundle());
            }
        });

        mScanButton = view.findViewById(R.id.manage_doc_scan);
        // Returns to the camera to add a page. A page taken there comes back as onPageAdded, which
        // selects the new last page.
        mScanButton.setOnClickListener(
                Navigation.createNavigateOnClickListener(R.id.action_manageDocFragment_to_scanDocFragment));

        mDeleteButton = view.findViewById(R.id.manage_doc_delete);
        mDeleteButton.setOnClickListener(mDeleteClickListener);

        mPageInfoTextView = view.findViewById(R.id.manage_doc_info);
        mViewPager = view.findViewById(R.id.manage_doc_page);
        mViewPager.setAdapter(mAdapter);
    }
}
