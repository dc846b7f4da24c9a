/*
 * Hosts the transaction screens in one container by stacking the open list, closed list, filter,
 * type picker and search fragments on the back stack, and wires their callbacks so filter results
 * reach the list they were opened from. A presenter reports background processing through
 * updateProcessView, which drives a banner with a progress line, a failure message and a retry
 * link. Back-stack changes decide whether the banner can show: only a list fragment on top asks
 * the presenter for progress, and any other fragment hides the banner. After recreation, the
 * fragment references and listeners are rebuilt before the presenter is created.
 */
package com.belrazo.mepsdk.transaction;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.transaction.filter.TransactionFilterData;
import com.belrazo.mepsdk.transaction.filter.TransactionFilterFragment;
import com.belrazo.mepsdk.transaction.history.TransactionClosedListFragment;
import com.belrazo.mepsdk.transaction.search.TransactionSearchFragment;
import com.belrazo.mepsdk.widget.ProgressLineView;
import com.belrazo.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TransactionListActivity extends MXActivity implements TransactionListActivityContract.View, View.OnClickListener {
    public static final String TAG = TransactionListActivity.class.getName();

    /**
     * These fields point at fragments held by the fragment manager; after recreation they are
     * reassigned in onCreate from the restored fragment list.
     */
    private TransactionFilterFragment filterFragment;
    private TransactionClosedListFragment closedListFragment;
    private TransactionListFragment listFragment;
    private TransactionListActivityContract.Presenter presenter;

    private View processLayout;
    private ImageView errorImage;
    private TextView tryAgainView;
    private TextView processInfoView;
    private ProgressLineView progressLineView;

    public static Intent getStartIntent(Context context) {
        Intent intent = new Intent(context, TransactionListActivity.class);
        // An Application context has no task of its own to start into, so the new-task flag is
        // required there; other contexts leave the intent unchanged.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragmentList = fragmentManager.getFragments();
        int count = fragmentList.size();
        // When only the root list fragment is left, back goes to that fragment instead of popping
        // it, so the container is never emptied.
        if (count <= 1) {
            if (listFragment != null) {
                listFragment.onBack();
            }
            return;
        }

        Fragment fragment = fragmentList.get(count -1);
        // Before a type picker is popped, its selection is passed to the filter fragment under the
        // request code the picker was opened with.
        if (!(fragment instanceof TransactionFilterFragment) && fragment instanceof TransactionTypeFragment) {
            if (filterFragment != null) {
                int requestCode = fragment.getArguments().getInt("arg_request_code");
                filterFragment.updateData(requestCode, ((TransactionTypeFragment) fragment).getSelectData());
            }
        }
        fragmentManager.popBackStack();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_try_again) {
            if (presenter != null) {
                presenter.retry();
                // Cancelling the pending auto-hide message keeps the banner from disappearing
                // while the retry runs.
                handler.removeMessages(0);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.mep_activity_transaction_list);
        processLayout = findViewById(R.id.layout_process);
        errorImage = findViewById(R.id.iv_error);
        tryAgainView = findViewById(R.id.tv_try_again);
        tryAgainView.setOnClickListener(this);
        processInfoView = findViewById(R.id.tv_process_info);
        progressLineView = findViewById(R.id.progressLineView);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Only the open or closed list on top asks the presenter for progress; any other top
        // fragment hides the banner through updateProcessView(0, 0, 0), which takes the total <= 0
        // branch.
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Fragment fragment = fragmentManager.findFragmentById(R.id.layout_fragment);
                if (fragment instanceof TransactionListFragment || fragment instanceof TransactionClosedListFragment) {
                    // This listener can fire before the presenter is assigned near the end of
                    // onCreate, so it checks for null.
                    if (presenter != null) {
                        presenter.checkProcessInfo();
                    }
                } else {
                    updateProcessView(0,0,0);
                }
            }
        });

        // On recreation the fragment manager has already restored the fragments, so only the
        // references and listeners are rebuilt; adding new fragments here would create duplicates.
        if (savedInstanceState != null) {
            List<Fragment> fragmentList = fragmentManager.getFragments();
            if (fragmentList != null) {
                for (Fragment fragment: fragmentList) {
                    if (fragment instanceof TransactionListFragment) {
                        listFragment = (TransactionListFragment) fragment;

                    } else if (fragment instanceof TransactionFilterFragment) {
                        filterFragment = (TransactionFilterFragment) fragment;

                    } else if (fragment instanceof TransactionClosedListFragment) {
                        closedListFragment = (TransactionClosedListFragment) fragment;
                    }
                }
                setupFilterListener();
                setupClosedListListener();
            }
        } else if (fragmentManager.findFragmentById(R.id.layout_fragment) == null) {
            Bundle data = new Bundle();
            listFragment = new TransactionListFragment();
            listFragment.setArguments(data);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.layout_fragment, listFragment, TransactionListFragment.TAG).addToBackStack(TransactionListFragment.TAG)
                    .commit();
        }

        // A restored fragment is a new instance with no listener set, so the listener is attached
        // in both the fresh and the restored paths.
        if (listFragment != null) {
            listFragment.setActionListener(new TransactionListFragment.ActionListener() {
                @Override
                public void onClosedTransactionClicked() {
                    closedListFragment = new TransactionClosedListFragment();
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.layout_fragment, closedListFragment, TransactionClosedListFragment.TAG).addToBackStack(TransactionTypeFragment.TAG)
                            .commit();
                    // The new closed list needs its own listener so that its filter and search
                    // actions route back to it.
                    setupClosedListListener();
                }

                @Override
                public void onFilterClicked(List<TransactionFilterData> conditions) {
                    filterFragment = new TransactionFilterFragment();
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.layout_fragment, filterFragment, TransactionFilterFragment.TAG).addToBackStack(TransactionFilterFragment.TAG)
                            .commit();
                    Bundle fragmentData = new Bundle();
                    // The cast needs the passed list to be Serializable, as an ArrayList is.
                    fragmentData.putSerializable("arg_transaction_filter", (Serializable) conditions);
                    filterFragment.setArguments(fragmentData);
                    setupFilterListener();
                }

                @Override
                public void onSearchClicked() {
                    TransactionSearchFragment searchFragment = new TransactionSearchFragment();
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.layout_fragment, searchFragment, TransactionSearchFragment.TAG).addToBackStack(TransactionTypeFragment.TAG)
                            .commit();
                }

                @Override
                public void resetProcessViewPosition(int topPadding) {
                    updateProcessViewPosition(topPadding);
                }
            });
        }
        // initialize must come before onViewCreate, because onViewCreate registers with the
        // processor and transaction manager that initialize looks up, and then immediately
        // refreshes the banner.
        presenter = new TransactionListActivityPresenterImpl();
        presenter.initialize(null);
        presenter.onViewCreate(this);
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            // cleanup unregisters the presenter from the processor and the transaction manager
            // before the reference is dropped.
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button behaves exactly like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void updateProcessView(int total, int current, int failed) {
        Log.d(TAG,"updateProcessView " + total + " - " + current + " - " + failed);
        // Examples: (0, 0, 0) hides the banner; (10, 10, 0) hides it; (10, 4, 2) shows processing
        // at 0.6; (10, 7, 3) shows the failure view with retry and schedules an auto-hide.
        if (total > 0) {
            if (total == current) {
                processLayout.setVisibility(View.GONE);
            } else {
                processLayout.setVisibility(View.VISIBLE);
                if (current + failed < total) {
                    errorImage.setVisibility(View.GONE);
                    tryAgainView.setVisibility(View.GONE);
                    processInfoView.setText(R.string.Processing_transactions);
                    // The float cast avoids integer division; (4 + 2) / 10 gives 0.6 instead of 0.
                    progressLineView.setProgress((float) (current + failed) / total);
                } else {
                    if (current == total) {
                        processLayout.setVisibility(View.GONE);
                    } else if (failed > 0){
                        // Show failed view
                        errorImage.setVisibility(View.VISIBLE);
                        tryAgainView.setVisibility(View.VISIBLE);
                        processInfoView.setText(getString(R.string.Failed_processing_out_of, failed, total));
                        progressLineView.setProgress(0);
                        // Message 0 hides the banner after 5000 ms, unless a retry click removes
                        // it first.
                        handler.sendEmptyMessageDelayed(0, 5 * 1000);
                    }
                }
            }
        } else {
            processLayout.setVisibility(View.GONE);
        }
    }

    public void updateProcessViewPosition(int topPadding) {
        // A negative translation moves the banner up by the given amount; a padding of 48 gives
        // -48.
        processLayout.setTranslationY(-topPadding);
    }

    /**
     * The handler is created with the creating thread's looper, here the main thread during field
     * initialisation, and any message it handles hides the banner.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            processLayout.setVisibility(View.GONE);
        }
    };


    /**
     * Filter options open a type picker, and applied results go to the list the filter was
     * opened from.
     */
    private void setupFilterListener() {
        if (filterFragment == null) {
            return;
        }
        final Bundle filterArgs = filterFragment.getArguments();
        // The closed flag is read once from the arguments when the listener is attached, so it
        // must already be set; a filter opened from the open list has no such flag and reports to
        // listFragment.
        final boolean closed = filterArgs != null && filterArgs.getBoolean("arg_closed", false);
        filterFragment.setActionListener(new TransactionFilterFragment.ActionListener() {
            @Override
            public void onFilterOptionSelect(Bundle data) {
                TransactionTypeFragment fragment = new TransactionTypeFragment();
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.layout_fragment, fragment, TransactionTypeFragment.TAG).addToBackStack(TransactionTypeFragment.TAG)
                        .commit();
                // The bundle carries the request code that onBackPressed later reads to route the
                // picker's selection back to the filter.
                fragment.setArguments(data);
            }

            @Override
            public void showResult(ArrayList<TransactionFilterData> data) {
                if (closed) {
                    if (closedListFragment != null) {
                        closedListFragment.updateConditions(data);
                    }
                } else if (listFragment != null) {
                    listFragment.updateConditions(data);
                }
            }
        });
    }

    private void setupClosedListListener() {
        if (closedListFragment == null) {
            return;
        }
        closedListFragment.setActionListener(new TransactionClosedListFragment.ActionListener() {
            @Override
            public void onFilterClicked(List<TransactionFilterData> conditions) {
                filterFragment = new TransactionFilterFragment();
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.layout_fragment, filterFragment, TransactionFilterFragment.TAG).addToBackStack(TransactionFilterFragment.TAG)
                        .commit();

                Bundle data = new Bundle();
                // Marking the filter as closed lets setupFilterListener route its results to the
                // closed list again after recreation.
                data.putBoolean("arg_closed", true);
                data.putSerializable("arg_transaction_filter", (Serializable) conditions);
                filterFragment.setArguments(data);

                filterFragment.setActionListener(new TransactionFilterFragment.ActionListener() {
                    @Override
                    public void onFilterOptionSelect(Bundle data) {
                        TransactionTypeFragment fragment = new TransactionTypeFragment();
                        getSupportFragmentManager()
                                .beginTransaction()
                                .add(R.id.layout_fragment, fragment, TransactionTypeFragment.TAG).addToBackStack(TransactionTypeFragment.TAG)
                                .commit();
                        fragment.setArguments(data);
                    }

                    @Override
                    public void showResult(ArrayList<TransactionFilterData> data) {
                        // This listener always targets the closed list, whatever the arguments
                        // say.
                        if (closedListFragment != null) {
                            closedListFragment.updateConditions(data);
                        }
                    }
                });
            }

            @Override
            public void onSearchClicked() {
                TransactionSearchFragment searchFragment = new TransactionSearchFragment();
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.layout_fragment, searchFragment, TransactionSearchFragment.TAG).addToBackStack(TransactionTypeFragment.TAG)
                        .commit();

                Bundle data = new Bundle();
                // The search opened from the closed list is marked as closed through its
                // arguments.
                data.putBoolean("arg_closed", true);
                searchFragment.setArguments(data);
            }
        });
    }
}
