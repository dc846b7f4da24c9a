/*
 * Runs a transaction filter screen where the user picks transaction types, beneficiaries,
 * currencies, created and due date ranges and an amount range, then hands the result to a host
 * ActionListener. The presenter is created in onCreate and called from onViewCreated; it sends the
 * option lists back through setTransactionType, setTransactionBeneficiary and setCurrency.
 * Multi-choice pickers are requested through the listener with codes 201, 202 and 203, and the
 * host's picks come back through updateData. Each selection setter refreshes its label and a
 * selected flag, and then calls updateResetState. getConditions turns the final state into
 * TransactionFilterData items for showResult.
 */
package com.belrazo.mepsdk.transaction.filter;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingBgButton;
import com.belrazo.binder.ui.branding.widget.BrandingTextInputEditText;
import com.belrazo.binder.ui.branding.widget.BrandingTextInputLayout;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.widget.mxdatepicker.MXDatePickerDialog;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class TransactionFilterFragment extends MvpFragment<TransactionFilterContract.Presenter>
        implements TransactionFilterContract.View, View.OnClickListener {
    public static final String TAG = "TransactionFilterFragment";
    private TextView typesTv;
    private TextView beneficiaryTv;
    private TextView dueDateTv;
    private TextView dateCreatedTv;
    private TextView currencyTv;
    private TextView resetTv;
    private TextView amountTv;
    private BrandingBgButton showResultButton;
    private BrandingTextInputEditText minAmountEt;
    private BrandingTextInputEditText maxAmountEt;
    private BrandingTextInputLayout minAmountLayout;
    private BrandingTextInputLayout maxAmountLayout;
    private TextView errorTv;
    /**
     * Option lists supplied by the presenter; the matching selected lists stay null until
     * something is chosen or restored, and null is treated the same as an empty selection.
     */
    private List<String> transactionTypes;
    private List<String> selectedTypes;
    private List<String> beneficiaries;
    private List<String> selectedBeneficiaries;
    private List<String> currencies;
    private List<String> selectedCurrencies;

    /**
     * This flag and the five below are only counted by updateResetState; each selection setter
     * recomputes its own flag.
     */
    private boolean typesSelected = false;

    /**
     * Epoch milliseconds from the date picker; 0 means unset, and a range counts only when both
     * its bounds are non-zero.
     */
    private long dateCreatedMin = 0;
    private long dateCreatedMax = 0;

    private long dueDateMin = 0;
    private long dueDateMax = 0;

    private boolean beneficiarySelected = false;
    private boolean dueDateSelected = false;
    private boolean amountSelected = false;
    private boolean dateCreatedSelected = false;
    private boolean currencySelected = false;

    /**
     * While this is null, taps on the option rows and on show result send nothing out.
     */
    private ActionListener actionListener = null;

    private List<String> typeBuffer = new ArrayList<>();

    private List<String> beneficiaryBuffer = new ArrayList<>();
    private View amountSelectLayout;
    /**
     * Added to both amount fields only by showAmountSelector and removed by clearAmountFilter, so
     * the amount summary follows typing only while the selector is open.
     */
    private TextWatcher amountTextWatcher;
    /**
     * Raw text of the amount bounds; an empty string means that side has no bound.
     */
    private String minAmount = "";
    private String maxAmount = "";

    /**
     * onFilterOptionSelect gets arg_data (all options), arg_select (current picks, possibly null)
     * and arg_request_code; updateData accepts those same codes back.
     */
    public interface ActionListener {
        void onFilterOptionSelect(Bundle bundle);

        void showResult(ArrayList<TransactionFilterData> conditions);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRootView is the inherited root field, set here before onViewCreated looks up the child
        // views.
        mRootView = inflater.inflate(R.layout.fragment_transaction_filter, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The options menu is enabled only when the activity has an action bar, so the up arrow
        // appears only together with the toolbar.
        if (activity != null) {
            activity.setSupportActionBar(toolbar);
            ActionBar aBar = activity.getSupportActionBar();
            if (aBar != null) {
                aBar.setDisplayHomeAsUpEnabled(true);
                setHasOptionsMenu(true);
            }
        }

        resetTv = (TextView) view.findViewById(R.id.tv_reset);
        resetTv.setOnClickListener(this);
        // Starts disabled; updateResetState enables it once at least one filter is set.
        resetTv.setEnabled(false);

        showResultButton = (BrandingBgButton) view.findViewById(R.id.btn_show_result);
        showResultButton.setOnClickListener(this);

        typesTv = (TextView) view.findViewById(R.id.tv_types);
        View transactionTypeLayout = view.findViewById(R.id.layout_trans_type);
        transactionTypeLayout.setOnClickListener(this);

        beneficiaryTv = (TextView) view.findViewById(R.id.tv_beneficiarys);
        View beneficiaryLayout = view.findViewById(R.id.layout_beneficiarys);
        beneficiaryLayout.setOnClickListener(this);

        View currencyLayout = view.findViewById(R.id.layout_currency);
        currencyLayout.setOnClickListener(this);
        currencyTv = (TextView) view.findViewById(R.id.tv_currency);

        View dateCreatedLayout = view.findViewById(R.id.layout_date_created);
        dateCreatedLayout.setOnClickListener(this);
        dateCreatedTv = (TextView) view.findViewById(R.id.tv_date_created);

        View dueDateLayout = view.findViewById(R.id.layout_due_date);
        dueDateLayout.setOnClickListener(this);
        dueDateTv = (TextView) view.findViewById(R.id.tv_due_date);

        View amountLayout = view.findViewById(R.id.layout_amount);
        amountLayout.setOnClickListener(this);
        amountTv = (TextView) view.findViewById(R.id.tv_amount);

        amountSelectLayout = view.findViewById(R.id.layout_amount_select);

        errorTv = (TextView) view.findViewById(R.id.tv_error);
        minAmountLayout = (BrandingTextInputLayout) view.findViewById(R.id.text_input_layout_min);
        minAmountEt = (BrandingTextInputEditText) view.findViewById(R.id.edit_amount_min);
        // The focus and text listeners on both amount fields pass the field being edited, so
        // validateAmountRange colours only that field red when the range is inverted.
        minAmountEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    validateAmountRange(minAmountEt, minAmountLayout);
                }
            }
        });
        minAmountEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                validateAmountRange(minAmountEt, minAmountLayout);
            }
        });
        maxAmountLayout = (BrandingTextInputLayout) view.findViewById(R.id.text_input_layout_max);
        maxAmountEt = (BrandingTextInputEditText) view.findViewById(R.id.edit_amount_max);
        maxAmountEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    validateAmountRange(maxAmountEt, maxAmountLayout);
                }
            }
        });
        maxAmountEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                validateAmountRange(maxAmountEt, maxAmountLayout);
            }
        });

        // Restoring runs after every view is looked up, because the restore setters write to the
        // labels and amount fields. The arguments must be non-null here, since
        // setAlreadyFilterData reads them without a null check.
        setAlreadyFilterData();
        mPresenter.onViewCreate(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater in) {
        // Removes items already in the menu, so the toolbar shows only the up arrow.
        menu.clear();
        super.onCreateOptionsMenu(menu, in);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With ADJUST_RESIZE, the window shrinks when the keyboard opens, so the amount inputs can
        // stay in view.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Defaults to false when the argument is absent; the presenter stores it and uses it to
        // decide which filter values it loads.
        boolean isClosed = false;
        if (getArguments() != null && getArguments().containsKey("arg_closed")) {
            isClosed = getArguments().getBoolean("arg_closed");
        }

        // Built once here so that the same instance can later be added to and removed from both
        // amount fields.
        amountTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateAmountText();
            }
        };
        // The presenter is created and initialised before onViewCreated, which calls
        // mPresenter.onViewCreate and expects it to be non-null.
        mPresenter = new TransactionFilterPresenter();
        mPresenter.initialize(isClosed);
    }

    @Override
    public void setTransactionType(List<String> types) {
        this.transactionTypes = types;
    }

    @Override
    public void setTransactionBeneficiary(List<String> beneficiaries) {
        this.beneficiaries = beneficiaries;
    }

    @Override
    public void setCurrency(List<String> currencies) {
        this.currencies = currencies;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_trans_type) {
            Bundle bundle = new Bundle();
            // These casts need ArrayList instances; the presenter passes ArrayList copies, and a
            // null selection passes through as null.
            bundle.putStringArrayList("arg_data", (ArrayList<String>) transactionTypes);
            bundle.putStringArrayList("arg_select", (ArrayList<String>) selectedTypes);
            bundle.putString("arg_choose", "multiple_choiceMode");
            // updateData maps 201 back to selectedTypes, 202 to beneficiaries and 203 to
            // currencies.
            bundle.putInt("arg_request_code", 201);
            if (actionListener != null) {
                actionListener.onFilterOptionSelect(bundle);
            }

        } else if (id == R.id.layout_beneficiarys) {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("arg_data", (ArrayList<String>) beneficiaries);
            bundle.putStringArrayList("arg_select", (ArrayList<String>) selectedBeneficiaries);
            bundle.putString("arg_choose", "multiple_choiceMode");
            bundle.putInt("arg_request_code", 202);
            if (actionListener != null) {
                actionListener.onFilterOptionSelect(bundle);
            }

        } else if (id == R.id.layout_currency) {
            openCurrencySelector();
        } else if (id == R.id.layout_date_created) {
            // With no range set, both calendars sit at epoch 0 and are handed to the picker as its
            // initial range.
            Calendar min = Calendar.getInstance(Locale.getDefault());
            min.setTimeInMillis(dateCreatedMin);
            Calendar max = Calendar.getInstance(Locale.getDefault());
            max.setTimeInMillis(dateCreatedMax);
            showDateRangePicker(new MXDatePickerDialog.onMXMultipleDateSetListener() {
                @Override
                public void onDatesSet(List<Calendar> list, boolean canceld) {
                    // The canceld flag is ignored; only the list is used. With two or more
                    // calendars, the first becomes the min and the last becomes the max, so three
                    // picked days give the first and third. A null list or a single date clears
                    // the range.
                    if (list != null && list.size() > 1) {
                        dateCreatedMin = list.get(0).getTimeInMillis();
                        dateCreatedMax = list.get(list.size() - 1).getTimeInMillis();
                    } else {
                        dateCreatedMin = 0;
                        dateCreatedMax = 0;
                    }
                    setDateCreatedTv();
                }
            }, min, max);
        } else if (id == R.id.layout_due_date) {
            Calendar min = Calendar.getInstance(Locale.getDefault());
            min.setTimeInMillis(dueDateMin);
            Calendar max = Calendar.getInstance(Locale.getDefault());
            max.setTimeInMillis(dueDateMax);
            showDateRangePicker(new MXDatePickerDialog.onMXMultipleDateSetListener() {
                @Override
                public void onDatesSet(List<Calendar> list, boolean canceld) {
                    if (list != null && list.size() > 1) {
                        dueDateMin = list.get(0).getTimeInMillis();
                        dueDateMax = list.get(list.size() - 1).getTimeInMillis();
                    } else {
                        dueDateMin = 0;
                        dueDateMax = 0;
                    }
                    setDueDateTv();
                }
            }, min, max);
        } else if (id == R.id.layout_amount) {
            showAmountSelector();
        } else if (id == R.id.tv_reset) {
            // Each setter recomputes its flag and label. clearAmountFilter has to come after
            // setSelectCurrency: clearing the currency hides the amount layout and recomputes the
            // summary from the still-filled fields, and clearAmountFilter then empties them and
            // resets amountSelected.
            selectedTypes = null;
            setSelectTypes();

            selectedBeneficiaries = null;
            setSelectBeneficiary();

            selectedCurrencies = null;
            setSelectCurrency();

            clearAmountFilter();

            dateCreatedMin = 0;
            dateCreatedMax = 0;
            setDateCreatedTv();

            dueDateMin = 0;
            dueDateMax = 0;
            setDueDateTv();
            updateResetState();
        } else if (id == R.id.btn_show_result) {
            // The conditions are sent before the back stack is popped, so the host gets them while
            // this fragment is still attached.
            if (actionListener != null) {
                actionListener.showResult(getConditions());
            }
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        super.onClickPositive(dialog);
        // Only the currency-required dialog is matched by its tag; its Set button opens the
        // currency picker so the user can satisfy the amount filter's need for a currency.
        if ("tag_alert_currency".equals(dialog.getTag())) {
            openCurrencySelector();
        }
    }

    private void showCurrencyRequiredDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(this.getActivity());
        String title = ApplicationDelegate.getString(R.string.Set_currency_to_continue);
        String message = ApplicationDelegate.getString(R.string.To_filter_by_amount_please_select_a_currency);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.Set, this);
        builder.setNegativeButton(R.string.Cancel, this);
        // onClickPositive uses this tag to recognise the dialog.
        super.showDialog(builder.create(), "tag_alert_currency");
    }

    /**
     * Counts the six selected flags. For example, picked types plus a created date range give 2,
     * so Reset_x is shown with 2 and both controls are enabled. A count of 0 disables both and
     * shows plain Reset. The null checks allow calls before the views exist.
     */
    private void updateResetState() {
        int num = 0;
        if (typesSelected) {
            num++;
        }

        if (beneficiarySelected) {
            num++;
        }

        if (dueDateSelected) {
            num++;
        }

        if (amountSelected) {
            num++;
        }

        if (dateCreatedSelected) {
            num++;
        }

        if (currencySelected) {
            num++;
        }

        if (num > 0) {
            if (resetTv != null) {
                resetTv.setEnabled(true);
                resetTv.setText(ApplicationDelegate.getString(R.string.Reset_x, num));
            }
            if (showResultButton != null) {
                showResultButton.setEnabled(true);
            }
        } else {
            if (resetTv != null) {
                resetTv.setEnabled(false);
                resetTv.setText(getString(R.string.Reset));
            }
            if (showResultButton != null) {
                showResultButton.setEnabled(false);
            }
        }
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * The list is stored by reference. Request codes other than 201, 202 and 203 are ignored.
     */
    public void updateData(int requestCode, List<String> selctedDate) {
        if (requestCode == 201) {
            selectedTypes = selctedDate;
            setSelectTypes();
        } else if (requestCode == 202) {
            selectedBeneficiaries = selctedDate;
            setSelectBeneficiary();
        } else if (requestCode == 203) {
            selectedCurrencies = selctedDate;
            setSelectCurrency();
        }
    }

    /**
     * Rebuilds the state from the list serialised under arg_transaction_filter. Types 100, 101 and
     * 105 append, so repeated entries are kept; for 102, 103 and 104 the last entry wins.
     */
    public void setAlreadyFilterData() {
        if (getArguments().containsKey("arg_transaction_filter")) {
            List<TransactionFilterData> filterData = (List<TransactionFilterData>) getArguments().getSerializable("arg_transaction_filter");
            if (filterData == null || filterData.isEmpty()) {
                return;
            }

            // filter types: 100 type, 101 beneficiary, 102 date created, 103 due date, 104 amount, 105 currency
            for (TransactionFilterData filterDatum : filterData) {
                if (filterDatum.getFilterType() == 100) {
                    if (this.selectedTypes == null) {
                        this.selectedTypes = new ArrayList<>();
                    }
                    this.selectedTypes.add(filterDatum.getCondition());
                } else if (filterDatum.getFilterType() == 101) {
                    if (this.selectedBeneficiaries == null) {
                        this.selectedBeneficiaries = new ArrayList<>();
                    }
                    this.selectedBeneficiaries.add(filterDatum.getCondition());
                } else if (filterDatum.getFilterType() == 105) {
                    if (this.selectedCurrencies == null) {
                        this.selectedCurrencies = new ArrayList<>();
                    }
                    this.selectedCurrencies.add(filterDatum.getCondition());
                } else if (filterDatum.getFilterType() == 102) {
                    this.dateCreatedMin = filterDatum.getMinDate();
                    this.dateCreatedMax = filterDatum.getMaxDate();
                } else if (filterDatum.getFilterType() == 103) {
                    this.dueDateMin = filterDatum.getMinDate();
                    this.dueDateMax = filterDatum.getMaxDate();
                } else if (filterDatum.getFilterType() == 104) {
                    this.minAmount = filterDatum.getMinAmountString();
                    this.maxAmount = filterDatum.getMaxAmountString();
                }
            }

            // Labels are refreshed only after the whole list has been read, so currencies are in
            // place before the amount check below.
            setSelectTypes();
            setSelectBeneficiary();
            setSelectCurrency();
            setDateCreatedTv();
            setDueDateTv();
            // The fields are filled before showAmountSelector so that the summary reflects them.
            // If no currency was restored, a dialog asking for one is shown instead of the amount
            // input.
            if (!TextUtils.isEmpty(minAmount) || !TextUtils.isEmpty(maxAmount)) {
                this.minAmountEt.setText(minAmount);
                this.maxAmountEt.setText(maxAmount);
                showAmountSelector();
            }
        }
    }

    /**
     * Null or empty shows All and clears the flag; a single pick shows its own text; more than one
     * shows the Selected string with the count, for example 3.
     */
    public void setSelectTypes() {
        if (this.selectedTypes != null) {
            if (this.selectedTypes.isEmpty()) {
                this.typesSelected = false;
                typesTv.setText(R.string.All);
            } else if (this.selectedTypes.size() == 1) {
                typesTv.setText(this.selectedTypes.get(0));
                this.typesSelected = true;
            } else {
                String s = ApplicationDelegate.getString(R.string.Selected, this.selectedTypes.size());
                typesTv.setText(s);
                this.typesSelected = true;
            }
        } else {
            typesTv.setText(R.string.All);
            this.typesSelected = false;
        }
        updateResetState();
    }

    public void setSelectBeneficiary() {
        if (this.selectedBeneficiaries != null) {
            if (this.selectedBeneficiaries.isEmpty()) {
                beneficiaryTv.setText(R.string.All);
                this.beneficiarySelected = false;
            } else if (this.selectedBeneficiaries.size() == 1) {
                String beneficiary = this.selectedBeneficiaries.get(0);
                beneficiaryTv.setText(beneficiary);
                this.beneficiarySelected = true;
            } else {
                String s = ApplicationDelegate.getString(R.string.Selected, this.selectedBeneficiaries.size());
                beneficiaryTv.setText(s);
                this.beneficiarySelected = true;
            }
        } else {
            beneficiaryTv.setText(R.string.All);
            this.beneficiarySelected = false;
        }
        updateResetState();
    }

    /**
     * Same display rules as types, but clearing all currencies also hides the amount input,
     * because an amount filter needs a currency. The typed amounts stay in the fields.
     */
    public void setSelectCurrency() {
        if (this.selectedCurrencies != null) {
            if (this.selectedCurrencies.isEmpty()) {
                currencyTv.setText(R.string.All);
                this.currencySelected = false;
                hideAmountSelect();
            } else if (this.selectedCurrencies.size() == 1) {
                String currency = this.selectedCurrencies.get(0);
                currencyTv.setText(currency);
                this.currencySelected = true;
            } else {
                String s = ApplicationDelegate.getString(R.string.Selected, this.selectedCurrencies.size());
                currencyTv.setText(s);
                this.currencySelected = true;
            }
        } else {
            currencyTv.setText(R.string.All);
            this.currencySelected = false;
            hideAmountSelect();
        }
        updateResetState();
    }

    public void setDateCreatedTv() {
        // If either bound is 0, the range is treated as unset, so a half-set range shows Any.
        if (this.dateCreatedMin == 0 || this.dateCreatedMax == 0) {
            dateCreatedTv.setText(R.string.Any);
            this.dateCreatedSelected = false;
        } else {
            // Both bounds are formatted as a date with the year using DateUtils and joined with "
            // - ".
            String s = DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(), this.dateCreatedMin, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR) + " - " +
                    DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(), this.dateCreatedMax, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
            dateCreatedTv.setText(s);
            this.dateCreatedSelected = true;
        }
        updateResetState();
    }

    public void setDueDateTv() {
        if (this.dueDateMin == 0 || this.dueDateMax == 0) {
            dueDateTv.setText(R.string.Any);
            this.dueDateSelected = false;
        } else {
            String s = DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(), this.dueDateMin, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR) + " - " +
                    DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(), this.dueDateMax, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
            dueDateTv.setText(s);
            this.dueDateSelected = true;
        }
        updateResetState();
    }

    /**
     * Mirrors the amount fields into minAmount and maxAmount and builds the summary text. For
     * example, min "10", max "" and currency "USD" give greater_than_x with 10 plus " USD".
     * amountSelected ends false only when both fields are empty.
     */
    private void updateAmountText() {
        String minStr = this.minAmountEt.getText().toString();
        String maxStr = this.maxAmountEt.getText().toString();
        // the currency may already be cleared while amounts are still typed in
        String currency = this.selectedCurrencies != null && !this.selectedCurrencies.isEmpty()
                ? this.selectedCurrencies.get(0) : "";
        this.amountSelected = true;
        if (TextUtils.isEmpty(minStr) && TextUtils.isEmpty(maxStr)) {
            minAmount = "";
            maxAmount = "";
            amountTv.setText(getString(R.string.Any));
            this.amountSelected = false;
        } else if (TextUtils.isEmpty(minStr)) {
            this.minAmount = "";
            this.maxAmount = maxStr;
            String max = ApplicationDelegate.getString(R.string.less_than_x, maxStr) + " " + currency;
            amountTv.setText(max);
        } else if (TextUtils.isEmpty(maxStr)) {
            this.minAmount = minStr;
            this.maxAmount = "";
            String min = ApplicationDelegate.getString(R.string.greater_than_x, minStr) + " " + currency;
            amountTv.setText(min);
        } else {
            this.minAmount = minStr;
            this.maxAmount = maxStr;
            String minFmt = minStr + " " + currency;
            String maxFmt = maxStr + " " + currency;
            String s = ApplicationDelegate.getString(R.string.x_dash_x, minFmt, maxFmt);
            amountTv.setText(s);
        }
        updateResetState();
    }

    /**
     * Output order is types, beneficiaries, created range, due range, amount, then one item per
     * currency. Date ranges are added only when both bounds are non-zero.
     */
    public ArrayList<TransactionFilterData> getConditions() {
        ArrayList<TransactionFilterData> list = new ArrayList<>();
        if (this.selectedTypes != null) {
            for (String typeStr : this.selectedTypes) {
                TransactionFilterData data = new TransactionFilterData(100, typeStr);
                list.add(data);
            }
        }

        if (this.selectedBeneficiaries != null) {
            for (String beneficiaryStr : this.selectedBeneficiaries) {
                TransactionFilterData data = new TransactionFilterData(101, beneficiaryStr);
                list.add(data);
            }
        }

        if (this.dateCreatedMin != 0 && this.dateCreatedMax != 0) {
            TransactionFilterData data = new TransactionFilterData(102, this.dateCreatedMin, this.dateCreatedMax);
            list.add(data);
        }

        if (this.dueDateMin != 0 && this.dueDateMax != 0) {
            TransactionFilterData data = new TransactionFilterData(103, this.dueDateMin, this.dueDateMax);
            list.add(data);
        }

        // The amount item is kept when exactly one bound is set, or when both are set and min does
        // not exceed max as read back through getMinAmount and getMaxAmount. Min "5" with max "3"
        // is dropped; min "5" with max "" is kept.
        TransactionFilterData amountData = new TransactionFilterData(104, minAmount, maxAmount);
        if ((!TextUtils.isEmpty(this.minAmount) && !TextUtils.isEmpty(this.maxAmount) && amountData.getMinAmount() <= amountData.getMaxAmount()) || (!TextUtils.isEmpty(this.minAmount) && TextUtils.isEmpty(this.maxAmount)) || (TextUtils.isEmpty(this.minAmount) && !TextUtils.isEmpty(this.maxAmount))) {
            // setCurrency is called once for each selected currency, in list order, on the same
            // amount item.
            if (this.selectedCurrencies != null) {
                for (String currencystr : this.selectedCurrencies) {
                    amountData.setCurrency(currencystr);
                }
            }
            list.add(amountData);
        }

        if (this.selectedCurrencies != null) {
            for (String currencystr : this.selectedCurrencies) {
                TransactionFilterData data = new TransactionFilterData(105, currencystr);
                list.add(data);
            }
        }
        return list;
    }

    /**
     * Unlike the type and beneficiary requests, this bundle carries no arg_choose entry.
     */
    private void openCurrencySelector() {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("arg_data", (ArrayList<String>) currencies);
        bundle.putStringArrayList("arg_select", (ArrayList<String>) selectedCurrencies);
        bundle.putInt("arg_request_code", 203);
        if (actionListener != null) {
            actionListener.onFilterOptionSelect(bundle);
        }
    }

    /**
     * Hides the input but keeps the typed text; updateAmountText then recomputes the summary and
     * flag from that text.
     */
    private void hideAmountSelect() {
        amountSelectLayout.setVisibility(View.GONE);
        updateAmountText();
    }

    /**
     * The fields are emptied before the watcher is removed, so it fires once more while still
     * attached. After removal, typing no longer updates the summary until showAmountSelector adds
     * the watcher again.
     */
    private void clearAmountFilter() {
        amountSelectLayout.setVisibility(View.GONE);
        minAmount = "";
        maxAmount = "";
        amountTv.setText(getString(R.string.Any));
        amountSelected = false;
        this.minAmountEt.setText("");
        this.maxAmountEt.setText("");
        this.minAmountEt.removeTextChangedListener(amountTextWatcher);
        this.maxAmountEt.removeTextChangedListener(amountTextWatcher);
    }

    /**
     * The OK, Cancel and Clear buttons get null listeners; results arrive only through the
     * multiple-date listener passed in, which is preset to the given min and max.
     */
    private void showDateRangePicker(final MXDatePickerDialog.onMXMultipleDateSetListener onMXDateSetListener,
                                     Calendar min, Calendar max) {
        MXDatePickerDialog.Builder builder = new MXDatePickerDialog.Builder(getActivity());
        builder.setSelectionMode(3).
                setAccentColor(OrgBranding.getInstance().getBrandingColor()).
                setMXPositiveButton(ApplicationDelegate.getString(R.string.OK).toUpperCase(), null).
                setMXNegativeButton(ApplicationDelegate.getString(R.string.Cancel).toUpperCase(), null).
                setMXNeutralButton(ApplicationDelegate.getString(R.string.Clear).toUpperCase(), null).
                setMXTitle(ApplicationDelegate.getString(R.string.Select_Date)).
                setOnMXMultipleDateSetListener(onMXDateSetListener).
                setSelectedDateRange(min, max).
                show();

    }

    /**
     * An amount filter needs at least one selected currency; without one, the dialog offering to
     * set it is shown and the input stays hidden.
     */
    private void showAmountSelector() {
        if (this.selectedCurrencies == null || this.selectedCurrencies.isEmpty()) {
            showCurrencyRequiredDialog();
        } else {
            amountSelectLayout.setVisibility(View.VISIBLE);
            updateAmountText();
            this.minAmountEt.addTextChangedListener(amountTextWatcher);
            this.maxAmountEt.addTextChangedListener(amountTextWatcher);
        }
    }

    /**
     * All four widgets are first reset to the branding colour. Then, if both fields parse and min
     * exceeds max, only the target is turned red and the error is shown. For example, min "20"
     * with max "5" while editing max reddens max. Empty or non-numeric text hides the error.
     */
    private void validateAmountRange(BrandingTextInputEditText targetET, BrandingTextInputLayout targetLayout) {
        String minStr = this.minAmountEt.getText().toString();
        String maxStr = this.maxAmountEt.getText().toString();
        minAmountEt.setEnableColor(OrgBranding.getInstance().getBrandingColor());
        minAmountLayout.setEnableColor(OrgBranding.getInstance().getBrandingColor());
        maxAmountEt.setEnableColor(OrgBranding.getInstance().getBrandingColor());
        maxAmountLayout.setEnableColor(OrgBranding.getInstance().getBrandingColor());
        if (!TextUtils.isEmpty(minStr) && !TextUtils.isEmpty(maxStr)) {
            double min;
            double max;
            try {
                min = Double.valueOf(minStr);
                max = Double.valueOf(maxStr);
            } catch (NumberFormatException e) {
                errorTv.setVisibility(View.GONE);
                return;
            }
            if (min > max) {
                targetET.setEnableColor(getResources().getColor(com.belrazo.mepsdk.R.color.mxRed));
                targetLayout.setEnableColor(getResources().getColor(com.belrazo.mepsdk.R.color.mxRed));
                errorTv.setVisibility(View.VISIBLE);
            } else {
                errorTv.setVisibility(View.GONE);
            }
        } else {
            errorTv.setVisibility(View.GONE);
        }
    }
}
