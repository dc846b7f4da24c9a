/*
 * Multi-select picker screen for filter values. It receives its options, preselected values and a
 * choose mode through fragment arguments and displays them through TransactionsTypeAdapter. A
 * Clear button tracks the selection count, and the host reads the result with getSelectData. The
 * toolbar title is picked from the request-code argument.
 */
package com.belrazo.mepsdk.transaction;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.mepsdk.R;

import java.util.List;

public class TransactionTypeFragment extends MXFragment implements TransactionsTypeAdapter.SelectDataListener, View.OnClickListener {
    public static final String TAG = TransactionTypeFragment.class.getSimpleName();
    /**
     * Argument keys: ARG_SELECT holds preselected values, ARG_DATA the options, and ARG_CHOOSE the
     * mode string passed to the adapter.
     */
    public static final String ARG_SELECT = "arg_select";
    public static final String ARG_DATA = "arg_data";
    public static final String ARG_CHOOSE = "arg_choose";
    private RecyclerView recyclerView;
    private TransactionsTypeAdapter adapter;
    // ui
    private TextView clearButton;
    private List<String> dataList;

    /**
     * Returns null when no preselection was passed. Arguments must be set, because getArguments is
     * dereferenced directly.
     */
    private List<String> getSelectArgument() {
        if (getArguments().containsKey(ARG_SELECT)) {
            return getArguments().getStringArrayList(ARG_SELECT);
        }
        return null;
    }

    /**
     * Returns null before onCreate has created the adapter.
     */
    public List<String> getSelectData() {
        if (adapter != null) {
            return adapter.getSelectData();
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_clear) {
            if (adapter != null) {
                adapter.clearSelectData();
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // dataList stays null when ARG_DATA is missing, and that null is passed to the adapter.
        if (getArguments().containsKey(ARG_DATA)) {
            dataList = getArguments().getStringArrayList(ARG_DATA);
        }
        adapter = new TransactionsTypeAdapter(getActivity(), this);
        if (getArguments().containsKey(ARG_CHOOSE)) {
            String choose = getArguments().getString(ARG_CHOOSE);
            adapter.setChooseMode(choose);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_transaction_type, container, false);
        return mRootView;
    }

    /**
     * The Clear button is always visible. With no selection it is disabled and plainly labelled;
     * otherwise it is enabled and shows the count, for example Clear_x formatted with 3 for three
     * values.
     */
    @Override
    public void onSelectDataChange(List<String> selectData) {
        if (selectData == null || selectData.isEmpty()) {
            clearButton.setVisibility(View.VISIBLE);
            clearButton.setEnabled(false);
            clearButton.setText(getString(R.string.Clear));
        } else {
            clearButton.setVisibility(View.VISIBLE);
            clearButton.setEnabled(true);
            clearButton.setText(ApplicationDelegate.getString(R.string.Clear_x, selectData.size()));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                setHasOptionsMenu(true);
            }
        }
        clearButton = (TextView) view.findViewById(R.id.tv_clear);
        clearButton.setOnClickListener(this);
        // onSelectDataChange is called directly with the same argument so the button matches the
        // preselection when the screen opens.
        adapter.setSelectData(getSelectArgument());
        adapter.setData(dataList);
        onSelectDataChange(getSelectArgument());
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // The request code is read under a literal key and is 0 when absent, which leaves the
        // toolbar title unchanged. 201, 202 and 203 select the type, beneficiary and currency
        // titles.
        int request = getArguments().getInt("arg_request_code");
        if (request == 201) {
            toolbar.setTitle(R.string.Transaction_Type);
        } else if (request == 202) {
            toolbar.setTitle(R.string.Beneficiary);
        } else if (request == 203) {
            toolbar.setTitle(R.string.Currency);
        }
    }
}
