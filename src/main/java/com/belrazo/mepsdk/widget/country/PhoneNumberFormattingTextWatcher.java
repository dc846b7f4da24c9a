package com.belrazo.mepsdk.widget.country;

import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.TtsSpan;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;

public class PhoneNumberFormattingTextWatcher implements TextWatcher {
    private boolean formatting = false;
    private boolean resetPending;
    private AsYouTypeFormatter formatter;

    public PhoneNumberFormattingTextWatcher() {
        this(Locale.getDefault().getCountry());
    }

    public PhoneNumberFormattingTextWatcher(String countryCode) {
        if (countryCode == null) {
            throw new IllegalArgumentException();
        }
        this.formatter = PhoneNumberUtil.getInstance()
                .getAsYouTypeFormatter(countryCode);
    }

    private String formatText(CharSequence s, int selectionEnd) {
        selectionEnd = selectionEnd - 1;
        this.formatter.clear();
        char nextChar = '\u0000';
        String formatted = null;
        boolean ended = false;
        int i = 0;

        for(int len = s.length(); i < len; ++i) {
            char c = s.charAt(i);
            if (PhoneNumberUtils.isNonSeparator(c)) {
                if (nextChar != 0) {
                    formatted = this.formatDigit(nextChar, ended);
                    ended = false;
                }

                nextChar = c;
            }

            if (i == selectionEnd) {
                ended = true;
            }
        }

        if (nextChar != 0) {
            formatted = this.formatDigit(nextChar, ended);
        }

        return formatted;
    }

    private String formatDigit(char nextChar, boolean ended) {
        return ended ? this.formatter.inputDigitAndRememberPosition(nextChar)
                : this.formatter.inputDigit(nextChar);
    }

    @Override
    public synchronized void afterTextChanged(final Editable s) {
        if (this.resetPending) {
            this.resetPending = s.length() != 0;
        } else if (!this.formatting) {
            String formatted = this.formatText(s, Selection.getSelectionEnd(s));
            if (formatted != null) {
                int rememberedPos = this.formatter.getRememberedPosition();
                this.formatting = true;
                s.replace(0, s.length(), formatted, 0, formatted.length());
                if (formatted.equals(s.toString())) {
                    Selection.setSelection(s, rememberedPos);
                }

                this.formatting = false;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PhoneNumberUtils.addTtsSpan(s, 0, s.length());
            } else {
                int length = s.length();
                String textToSpan = s.subSequence(0, length).toString();
                TtsSpan ttsSpan = buildTtsSpan(textToSpan);
                s.setSpan(ttsSpan, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        if (!this.formatting && !this.resetPending && count > 0 && this.hasSeparatorIn(s, start, count)) {
            this.resetFormatter();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!this.formatting && !this.resetPending && count > 0 && this.hasSeparatorIn(s, start, count)) {
            this.resetFormatter();
        }
    }

    private void resetFormatter() {
        this.resetPending = true;
        this.formatter.clear();
    }

    private boolean hasSeparatorIn(CharSequence s, int start, int count) {
        for(int i = start; i < start + count; ++i) {
            char c = s.charAt(i);
            if (!PhoneNumberUtils.isNonSeparator(c)) {
                return true;
            }
        }

        return false;
    }

    private static TtsSpan buildTtsSpan(String text) {
        if (text == null) {
            return null;
        } else {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber phoneNumber = null;

            try {
                phoneNumber = phoneUtil.parse(text, (String)null);
            } catch (NumberParseException e) {
            }

            android.text.style.TtsSpan.TelephoneBuilder teleBuilder = new android.text.style.TtsSpan.TelephoneBuilder();
            if (phoneNumber == null) {
                String textToSpan = buildTtsText(text);
                teleBuilder.setNumberParts(textToSpan);
            } else {
                if (phoneNumber.hasCountryCode()) {
                    teleBuilder.setCountryCode(Integer.toString(phoneNumber.getCountryCode()));
                }

                teleBuilder.setNumberParts(Long.toString(phoneNumber.getNationalNumber()));
            }

            return teleBuilder.build();
        }
    }

    private static String buildTtsText(CharSequence text) {
        StringBuilder builder = new StringBuilder(text.length());

        for(int i = 0; i < text.length(); ++i) {
            char ch = PhoneNumberUtils.is12Key(text.charAt(i)) ? text.charAt(i) : ' ';
            builder.append(ch);
        }

        return builder.toString().replaceAll(" +", " ").trim();
    }
}
