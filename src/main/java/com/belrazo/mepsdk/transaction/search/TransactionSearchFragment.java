/*
 * Lets the user search transactions by keyword and shows either past keywords or the results. A
 * search starts from the keyboard's search action, a tab change or a tap on a history entry. Each
 * path goes through search, which turns the tab into an all-types flag and passes it, with the
 * closed-only argument, to the presenter, whose answer arrives in setData. Clearing the text field
 * switches back to the history list and reloads it. The presenter is created and initialized in
 * onCreate and attached at the end of onViewCreated, after every view it may touch exists.
 */
package com.belrazo.mepsdk.transaction.search;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.belrazo.binder.model.entity.UserBinderTransaction;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.widget.EmptyRecyclerView;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.transaction.history.TransactionClosedListAdapter;

import java.util.List;

public class TransactionSearchFragment extends MvpFragment<TransactionSearchContract.Presenter> implements TransactionSearchContract.View, View.OnClickListener, TransactionSearchHistoryListAdapter.OnItemClickListener {
    public static final String TAG = "TransactionSearchFragment";

    private Toolbar toolbar;
    private EditText searchEditText;
    private TabLayout tabLayout;
    private EmptyRecyclerView resultsRecyclerView;
    private RecyclerView historyRecyclerView;

    /**
     * Recomputed from selectedTabPosition on each search; only the first tab means all types.
     */
    private boolean allTypes = true;
    private int selectedTabPosition = 0;

    private TransactionClosedListAdapter resultsAdapter;
    private TransactionSearchHistoryListAdapter historyAdapter;

    private View resultsLayout;
    /**
     * Read once from the arg_closed argument; it stays false when that argument is missing.
     */
    boolean closedOnly = false;

    public TransactionSearchFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("arg_closed")) {
            closedOnly = bundle.getBoolean("arg_closed");
        }
        resultsAdapter = new TransactionClosedListAdapter(getActivity(), true);
        historyAdapter = new TransactionSearchHistoryListAdapter(getActivity(), this);
        mPresenter = new TransactionSearchPresenter();
        // Takes no data. Here the presenter builds its per-user history key and fetches its
        // services, which search and loadSearchHistory depend on.
        mPresenter.initialize(null);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Removes every item the host activity added, leaving the toolbar with only the up
        // navigation enabled in onViewCreated.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_transaction_search, container, false);
        return mRootView;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(String keyword) {
        // Hides history first. setText below fires afterTextChanged, but with a non-empty keyword
        // that listener does nothing, and the cursor is then moved to the end of the text.
        historyRecyclerView.setVisibility(View.GONE);
        searchEditText.setText(keyword);
        searchEditText.requestFocus();
        searchEditText.setSelection(keyword.length());
        search(keyword);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = view.findViewById(R.id.toolbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                setHasOptionsMenu(true);
            }
        }
        searchEditText = view.findViewById(R.id.search_query);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed; returning false for other actions lets
                // the default handling run.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String query = searchEditText.getText().toString();
                    search(query);
                    return true;
                }
                return false;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Acts only when the field becomes empty, for example after the last character is
                // deleted. Typing never triggers a search; only the search action, a tab change or
                // a history tap do.
                if (s.length() <= 0) {
                    resultsLayout.setVisibility(View.GONE);
                    historyRecyclerView.setVisibility(View.VISIBLE);
                    if (mPresenter != null) {
                        mPresenter.loadSearchHistory();
                    }
                }
            }
        });

        tabLayout = view.findViewById(R.id.tab_layout);
        int brandingColor = OrgBranding.getInstance().getBrandingColor();
        // ColorStateList picks the first state set that matches, and the empty set matches every
        // state. The selected entry must therefore come first, or every tab would get the default
        // color.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected}, // selected
                        new int[]{} // default
                },
                new int[]{
                        brandingColor,
                        0xFF666666
                }
        );
        tabLayout.setTabTextColors(colorStateList);
        tabLayout.setSelectedTabIndicatorColor(brandingColor);
        tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Re-runs the current query for the new tab; search ignores it if the field is
                // empty.
                selectedTabPosition = tab.getPosition();
                String query = searchEditText.getText().toString();
                search(query);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        resultsLayout = view.findViewById(R.id.layout_list);
        resultsRecyclerView = (EmptyRecyclerView) view.findViewById(R.id.recyclerView);
        resultsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        resultsRecyclerView.setAdapter(resultsAdapter);
        View emptyView = view.findViewById(R.id.empty_view);
        // The results list shows emptyView when the adapter has no items; the whole results layout
        // stays hidden until the first setData.
        resultsRecyclerView.setEmptyView(emptyView);
        resultsLayout.setVisibility(View.GONE);

        historyRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_history);
        historyRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        historyRecyclerView.setVisibility(View.GONE);
        // Attached only now because onViewCreate loads history at once, and setHistoryData needs
        // historyRecyclerView to exist.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    public void search(String keyword) {
        // TextUtils.isEmpty rejects both null and "", so empty queries never reach the presenter
        // or the stored history.
        if (!TextUtils.isEmpty(keyword)) {
            if (selectedTabPosition == 0) {
                allTypes = true;
            } else {
                allTypes = false;
            }
            if (mPresenter != null) {
                mPresenter.search(keyword, allTypes, closedOnly);
            }
        }
    }

    @Override
    public void setData(List<UserBinderTransaction> results) {
        // Results replace the history list on screen. The results layout becomes visible even when
        // the list is empty, so the empty view can show.
        resultsAdapter.setData(results);
        resultsLayout.setVisibility(View.VISIBLE);
        historyRecyclerView.setVisibility(View.GONE);
    }

    @Override
    public void setHistoryData(List<String> historyDatas) {
        if (historyAdapter != null) {
            if (historyRecyclerView != null) {
                // The adapter is attached here rather than in onViewCreated, so the history list
                // has no adapter until history data first arrives.
                historyRecyclerView.setAdapter(historyAdapter);
                historyRecyclerView.setVisibility(View.VISIBLE);
            }
            historyAdapter.setData(historyDatas);
        }
    }
}
