/*
 * Shows the user's accounts in a list, marks the signed-in one, and lets the user switch to
 * another account, log one out, log back in after a session expires, or add an account. Between
 * onStart and onStop it observes five LiveData streams on an AccountViewModel shared with the host
 * activity, asks that model for the account list, and schedules a task every 10 seconds that asks
 * it to query account status. Each observer updates the AccountListAdapter built in onViewCreated,
 * so the view must exist before onStart registers them. Row taps are routed by account state to a
 * switch, a session-expired dialog or a logged-out dialog, and a local unread-count broadcast
 * redraws the selected row.
 */
package com.belrazo.mepsdk.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.belrazo.binder.model.entity.Account;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.common.VerticalButtonAlertDialog;
import com.belrazo.binder.ui.util.LocalMailClient;
import com.belrazo.binder.ui.util.MXEventManager;
import com.belrazo.binder.ui.util.MXEventRunnable;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.data.DataState;
import com.belrazo.mepsdk.util.NavigateUtil;
import com.belrazo.util.Log;
import com.belrazo.util.ThreadHelper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Switch account fragment
 */
public class SwitchAccountFragment extends MXFragment {
    /**
     * Log tag for every Log call in this class.
     */
    public static final String TAG = "SwitchAccountFragment";

    /**
     * Obtained in onCreate with the activity as scope, so other fragments of the same activity get
     * this same instance and its states.
     */
    private AccountViewModel viewModel;
    private RecyclerView accountList;
    private AccountListAdapter adapter;
    /**
     * Handle of the periodic status query. It is replaced on every onStart and kept so onStop can
     * cancel it.
     */
    private ThreadHelper.Task<Void> statusQueryTask;
    /**
     * Only the session-expired dialog is stored here, so onDestroy can dismiss it. The logout and
     * logged-out dialogs are not tracked.
     */
    private AlertDialog dialog;

    /**
     * Observer to get the data state of account list
     */
    private final Observer<DataState<List<Account>>> accountListObserver = new Observer<DataState<List<Account>>>() {
        @Override
        public void onChanged(DataState<List<Account>> state) {
            if (state != null) {
                List<Account> data = state.getData();
                adapter.setData(data);
                adapter.setSelectedAccount(findMyselfAccount(data));
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Observer to get the data state of account update
     */
    private final Observer<DataState<Account>> updateAccountObserver = new Observer<DataState<Account>>() {
        @Override
        public void onChanged(DataState<Account> state) {
            if (state != null && state.getState() == DataState.State.COMPLETED) {
                Account account = state.getData();
                int position = adapter.getPosition(account);
                Log.v(TAG, "Update account: {}, position: {}", account, position);
                if (position >= 0) {
                    adapter.notifyItemChanged(position);
                }
            }
        }
    };

    /**
     * Observer to get the data state of account delete
     */
    private final Observer<DataState<Account>> deleteAccountObserver = new Observer<DataState<Account>>() {
        @Override
        public void onChanged(DataState<Account> state) {
            if (state != null) {
                DataState.State dataState = state.getState();
                if (dataState == DataState.State.REQUESTING) {
                    showProgress();
                } else if (dataState == DataState.State.COMPLETED) {
                    hideProgress();
                    adapter.removeAccount(state.getData());
                    adapter.notifyDataSetChanged();
                } else if (dataState == DataState.State.FAILED) {
                    hideProgress();
                }
            }
        }
    };

    /**
     * Observer to get the data state of account switching
     */
    private final Observer<DataState<Account>> switchAccountObserver = new Observer<DataState<Account>>() {
        @Override
        public void onChanged(DataState<Account> state) {
            if (state != null) {
                DataState.State dataState = state.getState();
                if (dataState == DataState.State.REQUESTING) {
                    AccountManager.getInstance().showAccountSwitchingTip(getActivity());
                } else if (dataState == DataState.State.COMPLETED) {
                    int oldPosition = adapter.getSelectedPosition();
                    adapter.setSelectedAccount(state.getData());
                    int newPosition = adapter.getSelectedPosition();
                    if (oldPosition != -1) {
                        adapter.notifyItemChanged(oldPosition);
                    }
                    if (newPosition != -1) {
                        adapter.notifyItemChanged(newPosition);
                    }
                    hideProgress();
                    MEPClientInternal.showMEPWindow(getActivity());
                } else if (dataState == DataState.State.FAILED) {
                    hideProgress();
                }
            }
        }
    };

    /**
     * Observer to get the operation state of account.
     */
    private final Observer<AccountOperationState> accountOperationObserver = new Observer<AccountOperationState>() {
        @Override
        public void onChanged(AccountOperationState operationState) {
            if (operationState == null) {
                return;
            }
            AccountOperationState.OperationState operationEvent = operationState.getState();
            if (operationEvent == AccountOperationState.OperationState.SWITCHED ||
                    operationEvent == AccountOperationState.OperationState.LOGGEDOUT) {
                MXEventManager.getInstance().addEvent(new MXEventRunnable() {
                    @Override
                    public void run(Activity activity) {
                        AccountManager.getInstance().showAccountLoggedOutTip(activity, operationState.getAccount());
                    }
                });
                if (viewModel != null) {
                    viewModel.getAccountOperationState().setValue(new AccountOperationState(operationState.getAccount(),
                            AccountOperationState.OperationState.IDLE));
                }
            } else if (operationEvent == AccountOperationState.OperationState.DELETED) {
                AccountManager.getInstance().showAccountLoggedOutTip(getActivity(), operationState.getAccount());
                if (viewModel != null) {
                    viewModel.getAccountOperationState().setValue(new AccountOperationState(operationState.getAccount(),
                            AccountOperationState.OperationState.IDLE));
                }
            }
        }
    };

    /**
     * Receiver to refresh the selected account when the unread count is updated
     */
    private final BroadcastReceiver unreadCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.belrazo.ACTION_UNREAD_COUNT_UPDATED".equals(intent.getAction())) {
                int position = adapter.getSelectedPosition();
                if (position != -1) {
                    adapter.notifyItemChanged(position);
                }
            }
        }
    };

    public static SwitchAccountFragment newInstance() {
        return new SwitchAccountFragment();
    }

    /**
     * Only delegates to super. The add-account activity started with request code 0 gets no extra
     * handling here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Menu.FIRST is 1, so this matches id 2, the id the context menu gives its log-out item.
     * menuInfo.position is used directly as the adapter index of the pressed row.
     */
    @Override
    public boolean onContextItemSelected(@NonNull MenuItem menuItem) {
        final int id = menuItem.getItemId();
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
        if (id == Menu.FIRST + 1) {
            Account account = adapter.getItem(menuInfo.position);
            showLogoutDialog(account);
        }
        return super.onContextItemSelected(menuItem);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Activity scope is what lets this fragment and the edit screen opened from the options
        // menu share account state. getActivity() must be non-null here.
        viewModel = ViewModelProviders.of(getActivity()).get(AccountViewModel.class);
    }

    /**
     * Adds one action, id 1, which onOptionsItemSelected maps to the edit screen. Its upper-cased
     * title is colored across its whole length with the branding color. Show-as-action value 2 is
     * MenuItem.SHOW_AS_ACTION_ALWAYS, so the action stays in the toolbar.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater menuInflater) {
        int itemId = 1;
        String title;
        CharSequence ttl;
        SpannableString styledString;
        title = getResources().getString(R.string.Edit);
        ttl = title.toUpperCase();
        styledString = new SpannableString(ttl);
        int color = OrgBranding.getInstance().getBrandingColor();
        styledString.setSpan(new ForegroundColorSpan(color), 0, styledString.length(), 0);

        menu.add(0, itemId, 0, styledString)
            .setShowAsAction(2);

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_switch_account, container, false);
    }

    @Override
    public void onDestroy() {
        // Only the session-expired dialog is dismissed here. Dropping the reference keeps the
        // finished dialog from being held by the fragment.
        super.onDestroy();

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Home acts as a back press. Item 1 opens the edit screen only when the host activity
     * implements AccountContract.IView, and is otherwise ignored.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem menuItem) {
        final int id = menuItem.getItemId();
        if (id == android.R.id.home) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        } else if (id == 1) {
            if (getActivity() instanceof AccountContract.IView) {
                ((AccountContract.IView) getActivity()).showEditAccountFragment();
            }
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment is the lifecycle owner for each observer, and onStop removes all five. The
        // observers are attached before retrieveAccountList, so its result reaches
        // accountListObserver.
        viewModel.getAccountListState().observe(this, accountListObserver);
        viewModel.getUpdateAccountState().observe(this, updateAccountObserver);
        viewModel.getDeleteAccountState().observe(this, deleteAccountObserver);
        viewModel.getSwitchAccountState().observe(this, switchAccountObserver);
        viewModel.getAccountOperationState().observe(this, accountOperationObserver);

        viewModel.retrieveAccountList();
        IntentFilter filter = new IntentFilter("com.belrazo.ACTION_UNREAD_COUNT_UPDATED");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(unreadCountReceiver, filter);

        // doInBackground does no work and returns null. Each run's effect is the onSuccess call to
        // queryAccountStatus(true), and cancel and fail are ignored. The task is given a period of
        // 10 seconds.
        ThreadHelper.executeByCpuAtFixRate(statusQueryTask = new ThreadHelper.Task<Void>() {
            @Override
            public void onSuccess(Void o) {
                viewModel.queryAccountStatus(true);
            }

            @Override
            public Void doInBackground() throws Throwable {
                return null;
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFail(Throwable throwable) {

            }
        }, 10, TimeUnit.SECONDS);
    }

    /**
     * Reverses every registration made in onStart, so a stopped fragment neither redraws on
     * broadcasts nor keeps querying status. The next onStart builds a fresh task.
     */
    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(unreadCountReceiver);
        viewModel.getAccountListState().removeObservers(this);
        viewModel.getUpdateAccountState().removeObservers(this);
        viewModel.getDeleteAccountState().removeObservers(this);
        viewModel.getSwitchAccountState().removeObservers(this);
        viewModel.getAccountOperationState().removeObservers(this);
        ThreadHelper.cancel(statusQueryTask);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The layout's toolbar becomes the activity's action bar. The options menu and Up arrow
        // are enabled only when that action bar exists.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            Toolbar toolbar = view.findViewById(R.id.toolbar_switch_account);
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                setHasOptionsMenu(true);
            }
        }

        accountList = view.findViewById(R.id.recyclerview_switch_account_account_list);
        // Starts with no data. The first list emission after onStart fills it.
        adapter = new AccountListAdapter(getContext(), null, new AccountListAdapter.OnActionListener() {
            @Override
            public void onItemClick(Account account, int position) {
                // Taps are ignored while a switch is still REQUESTING, so two switches cannot
                // overlap.
                DataState<Account> switchingState = viewModel.getSwitchAccountState().getValue();

                if (switchingState != null && switchingState.getState() == DataState.State.REQUESTING) {
                    return;
                }

                // A LOGGED_IN account other than the selected one switches after
                // MEPClientInternal's condition check passes, and tapping the selected account
                // does nothing. A LOGGED_OUT account whose domain session timed out gets the
                // session-expired dialog, and any other logged-out or unknown state gets the
                // logged-out dialog.
                Account.State state = account.getState();
                if (state == Account.State.LOGGED_IN) {
                    Account currentAccount = adapter.getSelectedAccount();
                    if (!account.equals(currentAccount)) {
                        MEPClientInternal.checkSwitchConditions(getContext(), account,
                                new MEPClientInternal.OnAccountSwitchConditionListener() {
                                    @Override
                                    public void onContinue(Account account) {
                                        viewModel.switchAccount(account, true);
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                }
                        );
                    }
                } else if (state == Account.State.LOGGED_OUT) {
                    if (AccountManager.isSessionTimedOut(account.getDomain())) {
                        showSessionExpiredDialog(getContext(), account);
                    } else {
                        showLoggedOutDialog(account);
                    }
                } else {
                    showLoggedOutDialog(account);
                }
            }

            @Override
            public void onLogoutOptionClick(Account account, int position) {
                showLogoutDialog(account);
            }
        });
        accountList.setLayoutManager(new LinearLayoutManager(getContext()));
        accountList.setNestedScrollingEnabled(false);
        // Long-pressing a row offers one item, Log Out, with id 2 (0 + 2), which
        // onContextItemSelected matches as Menu.FIRST + 1. Its text is drawn in the danger color.
        accountList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int groupId = 0, order = 0;
                String itemTitle = null;
                SpannableString styledString;
                itemTitle = getResources().getString(R.string.Log_Out);
                styledString = new SpannableString(itemTitle);int color = getResources().getColor(R.color.mxColorDanger);
                styledString.setSpan(new ForegroundColorSpan(color), 0, styledString.length(), 0);
                menu.add(groupId, 0 + 2, order, styledString);
            }
        });
        // RecyclerView's default animator is a SimpleItemAnimator. Turning off change animations
        // lets the many notifyItemChanged calls rebind rows without a cross-fade.
        SimpleItemAnimator anim = (SimpleItemAnimator) accountList.getItemAnimator();
        anim.setSupportsChangeAnimations(false);
        accountList.setAdapter(adapter);

        View addAccountBtn = view.findViewById(R.id.btn_switch_account_add_account);
        addAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 0 is not used anywhere else, and onActivityResult leaves the result
                // to super.
                startAddAccount(SwitchAccountFragment.this, 0);
            }
        });
    }

    /**
     * Confirming calls viewModel.logoutAccount, and Cancel just closes the dialog. Button colors
     * are set after show() because AlertDialog creates its buttons only when it is shown. On API
     * 29 and later, force dark is turned off for Cancel so system dark mode does not recolor its
     * branding color.
     */
    private void showLogoutDialog(final Account account) {
        BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(getContext());
        builder.setMessage(R.string.Are_you_sure_you_want_to_log_out)
                .setPositiveButton(R.string.Log_Out, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        viewModel.logoutAccount(account);
                    }
                }).setNegativeButton(R.string.Cancel, null);
        AlertDialog confirmDialog = builder.show();
        confirmDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ApplicationDelegate.getColor(R.color.mxColorDanger));
        confirmDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(OrgBranding.getInstance().getBrandingColor());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            confirmDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setForceDarkAllowed(false);
        }
    }

    /**
     * Returns early and shows nothing when context is null or account is null. The dialog cannot
     * be cancelled by back or an outside tap, so only its buttons close it. Log In opens
     * add-account for the account's domain with true, and Dismiss only closes it.
     */
    private void showSessionExpiredDialog(@Nullable Context context, @Nullable final Account account) {
        Log.d(TAG, "showSessionExpiredDialog: a={}", account);
        if (context == null) {
            Log.w(TAG, "showSessionExpiredDialog: invalid context!");
            return;
        }

        // Read the group object first; the dialog is shown whether that succeeds or fails.
        if (account != null) {
            Runnable showDialog = () -> {
                BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(context);
                builder.setTitle(ApplicationDelegate.getString(R.string.Brand_name_Session_expired,
                        account.getBrandName()))
                        .setMessage(ApplicationDelegate.getString(R.string.To_continue_please_log_in_again))
                        .setPositiveButton(ApplicationDelegate.getString(R.string.Log_In), (di, which) -> {
                            Log.d(TAG, "showSessionExpiredDialog: click positive button");
                            di.dismiss();
                            NavigateUtil.navigateToAddAccount(context, account.getDomain(), true);
                        })
                        .setNegativeButton(ApplicationDelegate.getString(R.string.Dismiss), (di, which) -> {
                            Log.d(TAG, "showSessionExpiredDialog: click negative button");
                            di.dismiss();
                        })
                        .setCancelable(false);
                // Saved in the field so onDestroy can dismiss it. If a second session-expired
                // dialog is shown, the field then refers only to the newest one.
                dialog = builder.show();
                dialog.setOnDismissListener((dialog1) -> {});
                Log.d(TAG, "showSessionExpiredDialog: expired for {}...", account.getDomain());
            };

            account.readGroupObject(new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    showDialog.run();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "readGroupObject: errorCode={}, message={}", errorCode, errorMessage);
                    showDialog.run();
                }
            });
        } else {
            Log.w(TAG, "showSessionExpiredDialog: invalid account!");
        }
    }

    /**
     * Cannot be cancelled, so the user must pick one of three actions: Contact Support opens a
     * mail client addressed to the account's support email, Dismiss logs the account out, and Log
     * In opens add-account for the account's domain. The dialog is not stored, so onDestroy does
     * not dismiss it.
     */
    private void showLoggedOutDialog(final Account account) {
        String brandName = account.getBrandName();
        String supportEmail = account.getSupportEmail();
        String domain = account.getDomain();
        VerticalButtonAlertDialog.Builder builder = new VerticalButtonAlertDialog.Builder(getContext());
        builder.setTitle(getContext().getString(R.string.Brand_Name_Account_Logged_Out, brandName))
                .setMessage(R.string.Please_log_in_to_continue_Contact_Support_if_you_feel_this_is_in_error)
                .setPositiveButton(R.string.Contact_Support, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LocalMailClient.sendMailTo(getContext(), supportEmail, null, null);
                    }
                }).setNegativeButton(R.string.Dismiss, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                viewModel.logoutAccount(account);
            }
        }).setNeutralButton(R.string.Log_In, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NavigateUtil.navigateToAddAccount(getContext(), domain, true);
            }
        }).setCancelable(false);
        builder.show();
    }

    /**
     * Returns the first account whose isMyself() is true, or null for a null list or when no
     * account matches.
     */
    private Account findMyselfAccount(List<Account> list) {
        Account myself = null;

        if (list != null) {
            for (Account account : list) {
                if (account.isMyself()) {
                    myself = account;
                    break;
                }
            }
        }

        return myself;
    }

    /**
     * Starts the activity through the fragment so the result is delivered to the fragment's own
     * onActivityResult and not only to the activity.
     */
    private static void startAddAccount(Fragment f, int requestCode) {
        Intent intent = NavigateUtil.getAddAccountIntent(f.getContext());
        f.startActivityForResult(intent, requestCode);
    }
}
