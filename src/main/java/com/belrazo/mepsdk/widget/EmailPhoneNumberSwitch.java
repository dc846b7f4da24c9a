package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.belrazo.mepsdk.R;

public class EmailPhoneNumberSwitch extends ConstraintLayout {

    public interface OnSelectedListener {
        void onSelected(boolean isPhoneNumber);
    }

    private boolean mSelectPhoneNumber = false;
    private OnSelectedListener mOnSelect;

    private ImageView mImageIcon;
    private TextView mTextLabel;

    private String mEmailText;
    private String mPhoneNumberText;

    public EmailPhoneNumberSwitch(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public EmailPhoneNumberSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public EmailPhoneNumberSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    public boolean isPhoneNumberSelected() {
        return mSelectPhoneNumber;
    }

    public void selectPhoneNumber(boolean selectedPhone) {
        if (mSelectPhoneNumber == selectedPhone) {
            return;
        }

        mSelectPhoneNumber = selectedPhone;
        mImageIcon.setImageResource(mSelectPhoneNumber ? R.drawable.email_indicator :
                R.drawable.ic_phone);
        mTextLabel.setText(mSelectPhoneNumber ? mEmailText : mPhoneNumberText);

        if (mOnSelect != null) {
            mOnSelect.onSelected(mSelectPhoneNumber);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mImageIcon.setEnabled(enabled);
        mTextLabel.setEnabled(enabled);
    }

    public void setOnSelectedListener(OnSelectedListener l) {
        mOnSelect = l;
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {

        final View view = LayoutInflater.from(context).inflate(
                R.layout.widget_email_phone_number_switch, this);

        mImageIcon = view.findViewById(R.id.email_phone_number_switch_icon);
        mTextLabel = view.findViewById(R.id.email_phone_number_switch_text);

        // Load styled attributes.
        TypedArray styled = getContext()
                .obtainStyledAttributes(attrs, R.styleable.EmailPhoneNumberSwitch,
                        defStyleAttr, 0);

        if (styled.hasValue(R.styleable.EmailPhoneNumberSwitch_mx_email_text)) {
            mEmailText = styled.getString(R.styleable.EmailPhoneNumberSwitch_mx_email_text);
        } else {
            mEmailText = context.getResources().getString(R.string.Use_email_address_instead);
        }
        if (styled.hasValue(R.styleable.EmailPhoneNumberSwitch_mx_phone_number_text)) {
            mPhoneNumberText = styled
                    .getString(R.styleable.EmailPhoneNumberSwitch_mx_phone_number_text);
        } else {
            mPhoneNumberText = context.getResources().getString(R.string
                    .Use_phone_number_instead);
        }
        styled.recycle();

        mSelectPhoneNumber = false;

        mImageIcon.setImageResource(R.drawable.ic_phone);
        mTextLabel.setText(mPhoneNumberText);

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPhoneNumber(!mSelectPhoneNumber);
            }
        });
    }
}
