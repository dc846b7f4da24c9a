/*
 * Shows the screen where a user types a reason for declining a signature file, titled with the
 * file's name. It reads the sign file and a Parcels-wrapped binder value object from its arguments
 * and hands both to a DeclineSignPresenterImpl. It starts the presenter's subscription once the
 * view exists. When the network check passes, the Decline menu action returns the typed reason and
 * the two original arguments to the host activity as an OK result, then closes the screen. The
 * view callbacks show errors, broadcast a local decline action on success, and warn and close when
 * the file is deleted.
 */
package com.belrazo.binder.ui.files.sign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.SdkIntent;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.mepsdk.R;

import org.parceler.Parcels;

public class DeclineSignReasonFragment extends MvpFragment<DeclineSignPresenter>
        implements View.OnClickListener,
        DeclineSignView {
    private EditText reasonEditText;
    private String fileName;
    private SignatureFile signFile;

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new DeclineSignPresenterImpl();
        signFile = getArguments().getParcelable("KEY_SIGN_FILE");
        // fileName holds the creator's full name rather than the file name and feeds the
        // deleted-file alerts; it stays null when no sign file is passed.
        if (signFile != null) {
            fileName = UserNameUtil.getMemberFullName(signFile.getCreator());
        }
        BinderObjectVO binderObjectVO = null;
        if (getArguments() != null) {
            binderObjectVO = Parcels.unwrap(getArguments().getParcelable("BinderObjectVO"));
        }
        // The presenter is initialized and given the sign file only when the value object unwraps
        // to non-null.
        if (binderObjectVO != null) {
            mPresenter.initialize(binderObjectVO);
            mPresenter.setSignFile(signFile);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_decline_reason, container, false);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_branding_text, menu);
        MenuItem saveItem = menu.findItem(R.id.menu_item_text);
        View v = saveItem.getActionView();
        // The menu's action view is a text label; its background is cleared and its click listener
        // performs the decline hand-off.
        TextView done = (TextView) v.findViewById(R.id.tv_menu_branding_text);
        done.setText(R.string.Decline);
        done.setBackground(null);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no network the tap does nothing further and the screen stays open.
                if (!AndroidUtils.checkNetwork(getContext())) {
                    return;
                }
                Intent intent = new Intent();
                // Both arguments are put back as received, with the value object still
                // Parcels-wrapped; this path does not call the presenter's declineSign.
                intent.putExtra("KEY_DECLINE_REASON", reasonEditText.getText().toString());
                intent.putExtra("BinderObjectVO", (Parcelable) getArguments().getParcelable("BinderObjectVO"));
                intent.putExtra("KEY_SIGN_FILE", (Parcelable) getArguments().getParcelable("KEY_SIGN_FILE"));
                // The result is set before the UI is destroyed so it goes back with the closing
                // activity.
                getActivity().setResult(Activity.RESULT_OK, intent);
                UIDevice.destroyAdaptiveUI(getActivity());
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (null != activity) {
            Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_decline_reason);
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(signFile.getName());
                // The options menu is requested only when an action bar exists, so without one the
                // Decline action never appears.
                setHasOptionsMenu(true);
            }
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            });
        }
        reasonEditText = (EditText) view.findViewById(R.id.et_reason);
        TextView maxCharacters = (TextView) view.findViewById(R.id.tv_max_characters);
        // Shows the 100-character limit as label text.
        maxCharacters.setText(ApplicationDelegate.getString(R.string.Max_number_characters, 100));
        // Placed last so the presenter subscribes only after the toolbar and reasonEditText are
        // set up.
        mPresenter.onViewCreate(this);
    }

    @Override
    public void showFileWasDeletedError() {
        // Its cancel handler is empty, so unlike onFileDeleted the screen stays open after this
        // alert.
        MXAlertDialog.showAlert(getContext(), getString(R.string.file_has_deleted, fileName), R.string.OK, new MXAlertDialog.OnAlertDialogListener() {
            @Override
            public void onCancelled() {

            }
        });
    }

    @Override
    public void showGenericError() {
        Toast.makeText(getContext(), R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue, Toast.LENGTH_LONG).show();
    }

    @Override
    public void declineSignSuccess() {
        // Sent through LocalBroadcastManager, so only receivers registered in this app process for
        // ACTION_DECLINE_SIGN get it.
        Intent intent = new Intent(SdkIntent.ACTION_DECLINE_SIGN);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void onFileDeleted() {
        MXAlertDialog.showAlert(getContext(), getString(R.string.file_has_deleted, fileName), R.string.OK, new MXAlertDialog.OnAlertDialogListener() {
            @Override
            public void onCancelled() {
                UIDevice.destroyAdaptiveUI(getActivity());
            }
        });
    }
}
