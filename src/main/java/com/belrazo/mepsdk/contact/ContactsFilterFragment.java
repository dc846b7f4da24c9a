/*
 * Lets the user pick one contact filter and returns it to the calling activity: internal, teams or
 * clients, with clients optionally narrowed to available ones. onCreate seeds contactType and
 * availableClientOnly from the fragment arguments. Each row click or dialog choice changes those
 * two fields and calls updateViews, which redraws the checkmarks and enables Apply only when the
 * pending choice differs from the arguments. Apply finishes the activity with RESULT_OK and both
 * values under the same keys the arguments use, while the toolbar home item finishes it with
 * RESULT_CANCELED. The clients sub-choice is made in a dialog whose body and OK click are routed
 * back here by its tag.
 */
package com.belrazo.mepsdk.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.flow.meet.DialogMenuAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment of user contacts filter.
 *
 * Responsible for:
 * - Creating user contact filter options View.
 * - Populating user contact filter options View
 */

public class ContactsFilterFragment extends MXFragment implements View.OnClickListener {

    public static final String TAG = "ContactsFilterFragment";
    private Button applyButton;
    private ImageView internalCheck;
    private ImageView teamsCheck;
    private ImageView clientsCheck;
    private TextView subClientsView;
    private TextView resetView;
    /**
     * When false, tapping the clients row selects external contacts directly without the dialog,
     * and the sub-label under that row is hidden.
     */
    private boolean presenceEnabled = true;

    /**
     * Pending selection. onCreate replaces it with the argument value, and isCodeChange compares
     * it against that value again.
     */
    private int contactType = IContactListController.CONTACT_TYPE_ALL;
    /**
     * Rebuilt each time the clients dialog builds its body, and read by resolveSelectedType when
     * OK is pressed.
     */
    private DialogMenuAdapter menuAdapter;
    /**
     * Only shown and compared while contactType is CONTACT_TYPE_EXTERNAL; the internal, teams and
     * reset paths set it back to false.
     */
    boolean availableClientOnly = false;

    private boolean isAvailableClientArg() {
        if (getArguments() != null) {
            return getArguments().getBoolean("contact_filter_available_client", false);
        }
        return false;
    }

    /**
     * If arguments exist but lack the key, Bundle.getInt yields 0 rather than CONTACT_TYPE_ALL.
     */
    private int getContactTypeArg() {
        int type = IContactListController.CONTACT_TYPE_ALL;
        if (getArguments() != null) {
            type = getArguments().getInt("contact_filter_type");
        }
        return type;
    }

    /**
     * Returns CONTACT_TYPE_EXTERNAL in every case. Its effect on availableClientOnly comes from
     * matching the adapter's selected text against the two option strings; an unmatched or missing
     * selection leaves the flag unchanged.
     */
    private int resolveSelectedType() {
        int type = IContactListController.CONTACT_TYPE_EXTERNAL;
        if (menuAdapter != null) {
            String selectedOption = menuAdapter.getSelectData();
            if (TextUtils.equals(selectedOption, getString(R.string.All_clients))) {
                availableClientOnly = false;
            } else if (TextUtils.equals(selectedOption, getString(R.string.Available_clients))) {
                availableClientOnly = true;
            }
        }
        return type;
    }

    private void submitResult() {
        // The int is boxed to Integer by putSerializable. The keys are the ones read in onCreate,
        // so a caller can pass the result back in as arguments.
        Bundle data = new Bundle();
        data.putSerializable("contact_filter_type", contactType);
        data.putBoolean("contact_filter_available_client", availableClientOnly);
        Intent intent = new Intent();
        intent.putExtras(data);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    private void showClientsDialog() {
        // The fragment itself supplies the dialog body through getView and receives the button
        // clicks; the shared tag string is how those callbacks recognise this dialog.
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(ApplicationDelegate.getString(R.string.Filter_by));
        builder.setView(this);
        builder.setPositiveButton(ApplicationDelegate.getString(R.string.OK),this);
        builder.setNegativeButton(ApplicationDelegate.getString(R.string.Cancel),this);
        // OK stays disabled until the user taps an option; the adapter listener set up in getView
        // then enables it.
        builder.setPositiveEnable(false);
        AlertDialogFragment dialog = builder.create();
        super.showDialog(dialog, "tag_select_clients_dlg");
    }

    /**
     * True when the type differs from the argument, or when both are external but the
     * available-only flag differs. Example: the arguments are external with the flag false and the
     * user picks Available clients; the type matches but the flag does not, so Apply is enabled.
     * For teams or internal the flag is ignored.
     */
    private boolean isCodeChange() {
        boolean updated = contactType == getContactTypeArg()
                && (contactType != IContactListController.CONTACT_TYPE_EXTERNAL || availableClientOnly == isAvailableClientArg());
        return !updated;
    }

    @Override
    public View getView(AlertDialogFragment dialog) {
        // Dialogs with any other tag get null here.
        if ("tag_select_clients_dlg".equals(dialog.getTag())) {
            Activity context = getActivity();
            View layout = context.getLayoutInflater().inflate(R.layout.dialog_contact_filter_recycler_view, null);
            // Order matters: index 0 is all clients and index 1 is available clients, which the
            // preselection below relies on.
            List<String> menus = new ArrayList<>();
            menus.add(getString(R.string.All_clients));
            menus.add(getString(R.string.Available_clients));

            RecyclerView recyclerView = layout.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

            // -1 preselects nothing when the current type is not external; otherwise the current
            // flag picks row 1 (available) or row 0 (all).
            int selectPos = -1;
            if (contactType == IContactListController.CONTACT_TYPE_EXTERNAL) {
                selectPos = availableClientOnly ? 1 : 0;
            }
            this.menuAdapter = new DialogMenuAdapter();
            menuAdapter.setDataList(menus);
            menuAdapter.setSelectPos(selectPos);
            menuAdapter.setListener(new DialogMenuAdapter.OnItemClickListener() {
                @Override
                public void onItemClick() {
                    dialog.setPositiveEnable(true);
                }
            });
            recyclerView.setAdapter(menuAdapter);
            return layout;
        }
        return null;
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        super.onClickPositive(dialog);
        if ("tag_select_clients_dlg".equals(dialog.getTag())) {
            // After OK the type becomes external, and the flag follows the tapped option.
            contactType = resolveSelectedType();
            updateViews();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_internal) {
            // internal filter type
            contactType = 5;
            availableClientOnly = false;
            updateViews();
        } else if (id == R.id.layout_teams) {
            contactType = IContactListController.CONTACT_TYPE_TEAMS;
            availableClientOnly = false;
            updateViews();
        } else if (id == R.id.layout_clients) {
            // With presence on, the choice waits for the dialog's OK, so nothing changes here
            // until then.
            if (presenceEnabled) {
                showClientsDialog();
            } else {
                contactType = IContactListController.CONTACT_TYPE_EXTERNAL;
                availableClientOnly = false;
                updateViews();
            }
        } else if (id == R.id.tv_reset) {
            contactType = IContactListController.CONTACT_TYPE_ALL;
            availableClientOnly = false;
            updateViews();
        } else if (id == R.id.btn_apply) {
            submitResult();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The initial state equals the values isCodeChange compares with, so Apply starts
        // disabled.
        contactType = getContactTypeArg();
        availableClientOnly = isAvailableClientArg();

        if (getArguments() != null) {
            // Presence stays true when there are no arguments or the key is absent.
            presenceEnabled = getArguments().getBoolean("is_User_Presence_Enabled", true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRootView is the base-class field holding this fragment's root view.
        mRootView = inflater.inflate(R.layout.fragment_contacts_filter, container, false);
        return mRootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Up navigation abandons the choice with a cancelled result and no extras.
        if (itemId == android.R.id.home) {
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                // The options menu is turned on only when an action bar exists, which is what
                // routes the home item to onOptionsItemSelected.
                setHasOptionsMenu(true);
            }
        }
        resetView = view.findViewById(R.id.tv_reset);
        resetView.setOnClickListener(this);
        // Starts disabled; the updateViews call at the end of this method sets its real state.
        resetView.setEnabled(false);
        applyButton = view.findViewById(R.id.btn_apply);
        applyButton.setOnClickListener(this);
        view.findViewById(R.id.layout_internal).setOnClickListener(this);
        view.findViewById(R.id.layout_teams).setOnClickListener(this);
        view.findViewById(R.id.layout_clients).setOnClickListener(this);
        internalCheck = view.findViewById(R.id.iv_checkmark_internal);
        teamsCheck = view.findViewById(R.id.iv_checkmark_teams);
        clientsCheck = view.findViewById(R.id.iv_checkmark_clients);
        // Checkmarks are tinted with the organisation's branding colour filter.
        internalCheck.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
        teamsCheck.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
        clientsCheck.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
        subClientsView = view.findViewById(R.id.tv_sub_clients);

        // Applies the state loaded in onCreate to the views just bound.
        updateViews();
    }

    /**
     * Hides all three checkmarks first, then shows only the one for contactType. Values other than
     * the four handled leave every checkmark hidden and the reset link as it was. Needs
     * onViewCreated to have bound the views.
     */
    protected void updateViews() {
        internalCheck.setVisibility(View.GONE);
        teamsCheck.setVisibility(View.GONE);
        clientsCheck.setVisibility(View.GONE);
        if (!presenceEnabled) {
            subClientsView.setVisibility(View.GONE);
        }
        // Default text, replaced below only for external with available-only.
        subClientsView.setText(R.string.All_clients);

        if (contactType == IContactListController.CONTACT_TYPE_ALL) {
            if (resetView != null) {
                resetView.setEnabled(false);
            }
        } else if (contactType == 5) {
            internalCheck.setVisibility(View.VISIBLE);
            if (resetView != null) {
                resetView.setEnabled(true);
            }
        } else if (contactType == IContactListController.CONTACT_TYPE_TEAMS) {
            teamsCheck.setVisibility(View.VISIBLE);
            if (resetView != null) {
                resetView.setEnabled(true);
            }
        } else if (contactType == IContactListController.CONTACT_TYPE_EXTERNAL) {
            clientsCheck.setVisibility(View.VISIBLE);
            if (availableClientOnly) {
                subClientsView.setText(R.string.Available_clients);
            } else {
                subClientsView.setText(R.string.All_clients);
            }
            if (resetView != null) {
                resetView.setEnabled(true);
            }
        }

        if (applyButton != null) {
            // Apply reflects whether the pending choice differs from the arguments.
            applyButton.setEnabled(isCodeChange());
        }
    }
}
