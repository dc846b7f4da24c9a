/*
 * Picks one of two screens from the "page" extra. Page 1 hosts EditOOOFragment and reacts to its
 * actions; it creates no presenter. Any other page shows a status list driven by
 * EditPresencePresenter: the adapter's select, edit and delete actions go to the presenter, and
 * the presenter calls back into updateStatusList, showPresenceInfo and showErrorDialog. Both
 * screens use showMessageEditor, which writes customized messages straight through
 * PresenceManager.
 */
package com.belrazo.mepsdk.profile.presence;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.core.PresenceManager;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.FixedLinearLayoutManager;
import com.belrazo.util.Log;

import java.util.List;

/**
 * Edits the current user's presence: page 0 lists the statuses to pick from, page 1 is the
 * out-of-office editor.
 */
public class EditPresenceActivity extends MXActivity implements EditPresenceContract.View {
    private static final String TAG = "EditPresenceActivity";
    private static final String EXTRA_PAGE = "page";

    private EditPresenceContract.Presenter presenter;
    private PresenceStatusAdapter statusAdapter;

    /**
     * A null context is ignored. No NEW_TASK flag is added, so the caller must be able to start an
     * activity.
     */
    public static void actionStart(Context context, int page) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, EditPresenceActivity.class);
        intent.putExtra(EXTRA_PAGE, page);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mep_activity_edit_presence);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // After a recreation the existing fragment is found in its container and reused, not added
        // again. Its listener is set again on every creation because the listener is not restored
        // with the fragment. The early return skips the presenter, which this page does not use.
        if (getIntent().getIntExtra(EXTRA_PAGE, 0) == 1) {
            toolbar.setVisibility(View.GONE);
            findViewById(R.id.presence_status_list).setVisibility(View.GONE);
            findViewById(R.id.layout_fragment).setVisibility(View.VISIBLE);
            EditOOOFragment fragment = (EditOOOFragment) getSupportFragmentManager().findFragmentById(R.id.layout_fragment);
            if (fragment == null) {
                fragment = new EditOOOFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.layout_fragment, fragment).commit();
            }
            fragment.setListener(oooActionListener);
            return;
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        RecyclerView statusList = findViewById(R.id.presence_status_list);
        statusList.setLayoutManager(new FixedLinearLayoutManager(this));
        statusAdapter = new PresenceStatusAdapter(statusActionListener);
        statusList.setAdapter(statusAdapter);

        // The presenter is initialized before the view is attached; onDestroy reverses this with
        // onViewDestroy and then cleanup.
        presenter = new EditPresencePresenter(MyProfileInteractorImpl.getInstance().getCurrentUser());
        presenter.initialize(null);
        presenter.onViewCreate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onViewDestroy();
            presenter.cleanup();
        }
    }

    @Override
    public void updateStatusList() {
        // Always replaces the adapter's whole list with the presenter's current one.
        statusAdapter.setMessages(presenter.getStatusList());
    }

    @Override
    public void showPresenceInfo(PresenceInteractor.PresenceData data) {
        // A status change is done once the new presence comes back.
        hideProgress();
        statusAdapter.setPresenceData(data);
    }

    @Override
    public void showErrorDialog(int errCode) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this);
        // Code 3000 gets the no-connection dialog; any other code gets the generic retry dialog.
        if (errCode == 3000) {
            builder.setTitle(R.string.No_Internet_Connection)
                    .setMessage(R.string.Please_try_again_once_you_have_a_network_connection);
        } else {
            builder.setTitle(R.string.Something_went_wrong)
                    .setMessage(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue);
        }
        // The activity itself serves as the positive button's listener.
        builder.setPositiveButton(R.string.OK, this);
        showDialog(builder.create(), "error");
    }

    private final PresenceStatusAdapter.PresenceStatusActionListener statusActionListener =
            new PresenceStatusAdapter.PresenceStatusActionListener() {
                @Override
                public void onDelete(PresenceMessage message) {
                    presenter.deleteStatus(message);
                }

                @Override
                public void onEdit(PresenceMessage message) {
                    // Editing keeps the entry's own status; a new out-of-office message below gets
                    // 400, the same status forOooIndex uses.
                    showMessageEditor(message, message.status);
                }

                @Override
                public void onSelect(PresenceMessage message) {
                    presenter.setStatus(message);
                }
            };

    private final EditOOOFragment.OOOActionListener oooActionListener = new EditOOOFragment.OOOActionListener() {
        @Override
        public void onAddMessage() {
            showMessageEditor(null, 400);
        }

        @Override
        public void onEditMessage(PresenceMessage message) {
            showMessageEditor(message, 400);
        }

        @Override
        public void onBackClicked() {
            finish();
        }
    };

    /**
     * Adds a customized message, or replaces the edited one. An edited built-in message is saved
     * as a new customized one.
     */
    private void showMessageEditor(final PresenceMessage message, final int status) {
        // Bare EditTexts stacked in a vertical layout, filled in when an existing message is
        // edited.
        final EditText titleView = new EditText(this);
        final EditText contentView = new EditText(this);
        if (message != null) {
            titleView.setText(message.title);
            contentView.setText(message.content);
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(titleView);
        layout.addView(contentView);
        new AlertDialog.Builder(this)
                .setTitle(message == null ? R.string.Add : R.string.Edit)
                .setView(layout)
                .setNegativeButton(R.string.Cancel, null)
                .setPositiveButton(R.string.Save, (dialog, which) -> {
                    PresenceManager presenceManager = MEPCoreManager.getInstance().getPresenceManager();
                    // The edited entry is matched through matchesCustomized, which never matches a
                    // built-in entry. So editing a built-in message, or adding one, leaves
                    // position at -1 and appends to the list. Editing a customized message
                    // replaces it in place at its position.
                    List<PresenceManager.CustomizedMessage> messages = presenceManager.getCustomizedMessages();
                    PresenceManager.CustomizedMessage edited = new PresenceManager.CustomizedMessage(status,
                            titleView.getText().toString().trim(), contentView.getText().toString().trim());
                    int position = -1;
                    if (message != null) {
                        for (int i = 0; i < messages.size(); i++) {
                            if (message.matchesCustomized(messages.get(i))) {
                                position = i;
                                break;
                            }
                        }
                    }
                    if (position >= 0) {
                        messages.set(position, edited);
                    } else {
                        messages.add(edited);
                    }
                    // Success only clears the progress indicator; this method refreshes no views
                    // itself.
                    showProgress();
                    presenceManager.updateCustomizedMessages(messages, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                            hideProgress();
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "update customized messages failed, code={}, msg={}", errorCode, errorMessage);
                            hideProgress();
                            // A failure uses the same error dialog as presenter errors, so code
                            // 3000 gets the no-connection text.
                            showErrorDialog(errorCode);
                        }
                    });
                })
                .show();
    }
}
