/*
 * A compound input for a phone number: a tappable "+N" prefix label, a drop-down icon, a text
 * field and an error label. A single PhoneNumber object is updated in place. setCountry writes its
 * country code and attaches a formatting watcher for that region, and each text change rebuilds
 * its national number from the digits in the field. The PhoneNumberWatcher is notified when the
 * national number changes, or when the region changes while a number is present. Tapping the
 * prefix opens CountryCodePickerDialog when a FragmentManager has been supplied.
 */
package com.belrazo.mepsdk.widget.country;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.icu.util.TimeZone;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.belrazo.binder.ui.branding.widget.BrandingTextInputEditText;
import com.belrazo.binder.ui.branding.widget.BrandingTextInputLayout;
import com.belrazo.mepsdk.R;

import java.util.Locale;

public class EditPhoneNumberView extends ConstraintLayout {

    /**
     * LightingColorFilter multiplies each channel by black, which zeroes it, then adds the second
     * color. Every pixel therefore takes that flat color while keeping its alpha.
     */
    private static final ColorFilter enabledColorFilter =
            new LightingColorFilter(0xFF000000, 0xFF606369);
    private static final ColorFilter disabledColorFilter =
            new LightingColorFilter(0xFF000000, 0xFFBCC2CC);
    private boolean errorEnabled = false;

    /**
     * The current region. It is the default region when parsing in setE164PhoneNumber and the
     * preselected row when the picker opens.
     */
    private String countryRegion;

    private ImageView dropDownIcon;

    private TextView countryPrefixView;

    private BrandingTextInputLayout phoneGroup;

    private BrandingTextInputEditText phoneInput;

    private TextView errorView;

    /**
     * While this is null, tapping the prefix only clears focus from the field and opens no picker.
     */
    private FragmentManager fragmentManager;

    public interface PhoneNumberWatcher {
        void onPhoneNumberChanged(Phonenumber.PhoneNumber phoneNumber);
    }

    /**
     * A plain watcher that only updates the number. setCountry replaces it with a
     * region-formatting PhoneNumberTextWatcher on Lollipop and later.
     */
    private TextWatcher phoneTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            updatePhoneNumber();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    private PhoneNumberWatcher phoneNumberWatcher;
    /**
     * One mutable instance that the watcher callbacks receive directly, so a listener that keeps
     * it sees later edits.
     */
    private final Phonenumber.PhoneNumber phoneNumber = new Phonenumber.PhoneNumber();

    public EditPhoneNumberView(@NonNull Context context) {
        this(context, null);
    }

    public EditPhoneNumberView(
            @NonNull Context context,
            @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditPhoneNumberView(
            @NonNull Context context,
            @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Order matters: all views must be found before setCountry, which uses countryPrefixView and
     * phoneInput. setEnabled also needs dropDownIcon and phoneGroup.
     */
    private void initView(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                new int[] { android.R.attr.enabled });
        // Defaults to enabled when the XML sets no android:enabled attribute.
        boolean enabled = a.getBoolean(0, true);
        a.recycle();
        View root = LayoutInflater.from(context).inflate(R.layout.widget_edit_phone_number_view, this);

        dropDownIcon = root.findViewById(R.id.epnv_country_drop_down);

        countryPrefixView = root.findViewById(R.id.epnv_country_number_prefix);
        countryPrefixView.setOnClickListener(prefixClickListener);

        phoneGroup = root.findViewById(R.id.epnv_phone_group);

        phoneInput = root.findViewById(R.id.epnv_phone_number);

        errorView = root.findViewById(R.id.epnv_error);

        String regionCode;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // ICU maps the default time zone ID to a region, so "America/New_York" gives "US".
            regionCode = TimeZone.getRegion(TimeZone.getDefault().getID());
        } else {
            regionCode = Locale.getDefault().getCountry();
        }
        // An unmatched or null region falls back to "US".
        if (!CountryData.isSupportedRegion(regionCode)) {
            regionCode = CountryData.defaultRegion();
        }
        setCountry(regionCode);
        setEnabled(enabled);
    }

    private final View.OnClickListener prefixClickListener = v -> {
        if (phoneInput.hasFocus()) {
            phoneInput.clearFocus();
        }
        if (fragmentManager != null) {
            CountryCodePickerDialog picker = new CountryCodePickerDialog();
            // Passes the current region so the picker opens at that row. The callback applies the
            // chosen region and dismisses the picker, because the dialog does not dismiss itself.
            picker.setSelectedCountry(countryRegion,
                    new CountryCodePickerDialog.OnCountrySelectedListener() {
                        @Override
                        public void onCountrySelected(String regionCode) {
                            setCountry(regionCode);
                            picker.dismiss();
                        }
                    });
            picker.show(fragmentManager, "country_picker");
        }
    };

    /**
     * Collects only digit characters, so separators inserted by the formatter are ignored. For
     * example, "(201) 555-0123" gives 2015550123.
     */
    private void updatePhoneNumber() {
        Editable editable = phoneInput.getText();
        String nationalNumber = editable == null ? null : editable.toString();
        // An empty or null field yields 0, the same value libphonenumber reports for a number with
        // no national part set.
        long num = 0L;
        if (nationalNumber != null) {
            for(int i = 0; i < nationalNumber.length(); ++i) {
                char c = nationalNumber.charAt(i);
                // Character.isDigit also accepts non-ASCII decimal digits, and Character.digit
                // converts them to their value.
                if (Character.isDigit(c)) {
                    int digit = Character.digit(c, 10);
                    num = num * 10L + (long) digit;
                }
            }
        }
        // Notifies only on a real change, so edits that only add or remove separators do not fire
        // the watcher.
        if (num != phoneNumber.getNationalNumber()) {
            phoneNumber.setNationalNumber(num);
            if (phoneNumberWatcher != null) {
                phoneNumberWatcher.onPhoneNumberChanged(phoneNumber);
            }
        }
    }

    /**
     * The old watcher is removed before the new one is added, so exactly one watcher formats the
     * field, using the newly chosen region.
     */
    private void setCountry(String regionCode) {
        countryRegion = regionCode;
        phoneNumber.setCountryCode(PhoneNumberUtil.getInstance()
                .getCountryCodeForRegion(regionCode));
        countryPrefixView.setText(CountryData.countryCodeFor(regionCode));
        phoneInput.removeTextChangedListener(phoneTextWatcher);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            phoneTextWatcher = new PhoneNumberTextWatcher(regionCode);
        }
        phoneInput.addTextChangedListener(phoneTextWatcher);
        // The country code has changed even though the digits have not, so a non-empty number is
        // reported again. An empty field stays silent.
        if (phoneNumberWatcher != null && phoneNumber.getNationalNumber() != 0) {
            phoneNumberWatcher.onPhoneNumberChanged(phoneNumber);
        }
    }

    /**
     * Formats as "+" followed by the country code and national number. Country code 1 with
     * 2015550123 gives "+12015550123".
     */
    public String getE164Number() {
        return PhoneNumberUtil.getInstance()
                .format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
    }

    public String getInternationalNumber() {
        return PhoneNumberUtil.getInstance()
                .format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
    }

    public boolean isErrorEnabled() {
        return errorEnabled;
    }

    /**
     * Validity depends on both the country code and the national number.
     */
    public boolean isPhoneNumberValid() {
        return PhoneNumberUtil.getInstance().isValidNumber(phoneNumber);
    }

    /**
     * Clearing the text runs the watcher, which sets the national number to 0 and notifies if it
     * was non-zero. The region is then detected again.
     */
    public void reset() {
        if (phoneInput != null) {
            phoneInput.setText("");
        }
        String regionCode;
        // Region comes from the same sources as in initView, with the same fallback to
        // CountryData.defaultRegion.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            regionCode = TimeZone.getRegion(TimeZone.getDefault().getID());
        } else {
            regionCode = Locale.getDefault().getCountry();
        }
        if (!CountryData.isSupportedRegion(regionCode)) {
            regionCode = CountryData.defaultRegion();
        }
        setCountry(regionCode);
    }

    /**
     * Numbers without a leading "+" are read as belonging to the current region. A parse failure
     * is only printed and leaves the field and region unchanged.
     */
    public void setE164PhoneNumber(String number) {
        try {
            Phonenumber.PhoneNumber phoneNumber
                    = PhoneNumberUtil.getInstance().parse(number, countryRegion);
            // This returns null when the number is valid for no region, so the fallback takes the
            // main region for its country code.
            String regionCode = PhoneNumberUtil.getInstance().getRegionCodeForNumber(phoneNumber);
            if (regionCode == null) {
                regionCode = PhoneNumberUtil.getInstance()
                        .getRegionCodeForCountryCode(phoneNumber.getCountryCode());
            }
            String nationalFormat = PhoneNumberUtil.getInstance()
                    .format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
            // Setting the text runs the watcher while the old country code is still stored.
            // setCountry then replaces the code and notifies again.
            phoneInput.setText(nationalFormat);
            // Puts the cursor after the last character.
            phoneInput.setSelection(phoneInput.getText().length());
            setCountry(regionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling the prefix label also stops its click handler from opening the picker.
        super.setEnabled(enabled);
        countryPrefixView.setEnabled(enabled);
        dropDownIcon.setColorFilter(enabled ? enabledColorFilter : disabledColorFilter);
        phoneGroup.setEnabled(enabled);
    }

    /**
     * Turns error mode on only when it is off. If error mode is already on, only the text changes.
     */
    public void setError(CharSequence errorText) {
        errorView.setText(errorText);
        if (!errorEnabled) {
            setErrorEnabled(true);
        }
    }

    /**
     * The label is shown only when error mode is on and its text is non-empty.
     */
    public void setErrorEnabled(boolean enabled) {
        if (errorEnabled != enabled) {
            errorEnabled = enabled;
        }
        boolean showError = errorEnabled && !TextUtils.isEmpty(errorView.getText());
        errorView.setVisibility(showError ? View.VISIBLE : View.GONE);
        // The error color is pushed to both input widgets only when enabling. Disabling just
        // switches their error state off.
        if (errorEnabled) {
            int errorColor = ContextCompat.getColor(getContext(), R.color.warning_red);
            phoneInput.setCustomErrorColor(errorColor);
            phoneGroup.setCustomErrorColor(errorColor);
        }
        phoneInput.setCustomErrorEnabled(errorEnabled);
        phoneGroup.setCustomErrorEnabled(errorEnabled);
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Forwarded to the inner text field. The same applies to the editor action listener below.
     */
    public void setImeOptions(int actionId) {
        phoneInput.setImeOptions(actionId);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        phoneInput.setOnEditorActionListener(listener);
    }

    /**
     * Replaces any earlier watcher, and null stops notifications. Setting it does not report the
     * current number.
     */
    public void setPhoneNumberWatcher(PhoneNumberWatcher phoneNumberWatcher) {
        this.phoneNumberWatcher = phoneNumberWatcher;
    }

    /**
     * An inner class so that after the base class has handled each text change it can call
     * updatePhoneNumber on this view.
     */
    private class PhoneNumberTextWatcher extends PhoneNumberFormattingTextWatcher {

        PhoneNumberTextWatcher(String country) {
            super(country);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The base class checks for separator edits first, then the digits are read from the
            // current text.
            super.onTextChanged(s, start, before, count);
            updatePhoneNumber();
        }
    }
}
