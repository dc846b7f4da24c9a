/*
 * Shows a quick-connect screen with a toolbar, a QR code area and an explanatory text, and acts as
 * the QrCodeView for a QrCodePresenter. The presenter is created in onCreate and bound in
 * onViewCreated only after the views it updates have been looked up; it then reports back through
 * showQrCodeImage, showFeatureUnavailable and showError. The toolbar's up button and the error
 * dialog's cancel both leave the screen through the activity's back handling.
 */
package com.belrazo.mepsdk.profile;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.MepAppUtil;

public class QuickConnectFragment extends MXFragment implements QrCodeView {
    private QrCodePresenter presenter;
    private TabLayout tabLayout;
    private View qrCodeGroup;
    private View alternateGroup;
    private TextView qrCodeText;
    private ImageView qrCodeImage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate, so one presenter serves this fragment instance across view
        // recreations.
        presenter = new QrCodePresenterImpl();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_quick_connect, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setup action bar
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        Toolbar toolbar = view.findViewById(R.id.quick_connect_toolbar);
        if (activity != null) {
            // The options menu is enabled only once the toolbar has become the action bar, so the
            // home item reaches onOptionsItemSelected.
            activity.setSupportActionBar(toolbar);
            ActionBar ab = activity.getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
                setHasOptionsMenu(true);
            }
        }

        qrCodeGroup = view.findViewById(R.id.quick_connect_qr_code_group);
        // The QR area is hidden when the presenter reports the feature disabled.
        qrCodeGroup.setVisibility(presenter.isQrCodeEnabled() ? View.VISIBLE : View.GONE);
        qrCodeText = view.findViewById(R.id.quick_connect_qr_code_text);
        qrCodeImage = view.findViewById(R.id.quick_connect_qr_code_image);

        presenter.getUserName();
        presenter.getBrandName();
        qrCodeText.setText(R.string.Most_devices_can_scan_QR_codes_from_the_camera_app_you_can_also);

        // Binding comes last so qrCodeImage is assigned before the presenter can call
        // showQrCodeImage.
        presenter.onViewCreate(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the system back key.
            case android.R.id.home: {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
                // The click is consumed even when no activity is attached.
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    private final TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            int pos = tabLayout.getSelectedTabPosition();
            // Tab 0 shows the QR group and hides the alternate group; any other tab does the
            // reverse.
            if (pos == 0) {
                qrCodeGroup.setVisibility(View.VISIBLE);
                alternateGroup.setVisibility(View.GONE);
            } else {
                qrCodeGroup.setVisibility(View.GONE);
                alternateGroup.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    public void showInvitationLink(String link) {
    }

    @Override
    public void showQrCodeImage(Bitmap bmp) {
        qrCodeImage.setImageBitmap(bmp);
    }

    @Override
    public void showFeatureUnavailable() {
        // Hands the unavailable-feature alert to MepAppUtil with this fragment's context.
        MepAppUtil.showModuleUnavailableAlert(getContext());
    }

    @Override
    public void showError() {
        final Activity activity = getActivity();
        // No dialog is shown when the fragment is no longer attached to an activity.
        if (activity == null) return;

        AndroidUtils.showSomethingWrongDialog(activity, new MXAlertDialog.OnAlertDialogListener() {
            @Override
            public void onCancelled() {
                // Cancelling the error dialog leaves the screen through the activity's back
                // handling.
                activity.onBackPressed();
            }
        });
    }
}
