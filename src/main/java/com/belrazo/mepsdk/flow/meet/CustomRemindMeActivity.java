/*
 * Lets the user pick a custom reminder offset with two wheels, a count and a unit, and returns the
 * choice to the calling screen as an activity result. onCreate sets up both pickers with the count
 * at 1–60 for the default unit, and onValueChange rewrites the count's range whenever the unit
 * changes. Pressing the toolbar's up button puts the count, the unit index and the offset from
 * getOffsetMillis into the result, then finishes.
 */
package com.belrazo.mepsdk.flow.meet;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.mepsdk.R;

import java.lang.reflect.Field;

/**
 * @Description Custom input frequency&unit
 */
public class CustomRemindMeActivity extends MXActivity implements NumberPicker.OnValueChangeListener {
    private Toolbar toolbar;
    private NumberPicker numberPicker;
    private NumberPicker timeUnitPicker;
    private TextView selectedValueView;
    private TextView originalValueView;

    /**
     * Converts the two picker values to milliseconds: unit index 0 multiplies by a minute, 1 by an
     * hour, 2 by a day and 3 by a week, and any other index yields 0. For example, 3 with unit 1
     * gives 3 * 60 * 60 * 1000 = 10,800,000.
     */
    private long getOffsetMillis() {
        int number = numberPicker.getValue();
        int timeUnit = timeUnitPicker.getValue();
        long value = 0;
        if (timeUnit == 0)
            value = number * 60 * 1000L;
        else if (timeUnit == 1)
            value = number * 60 * 60 * 1000L;
        else if (timeUnit == 2)
            value = number * 24 * 60 * 60 * 1000L;
        else if (timeUnit == 3)
            value = number * 7 * 24 * 60 * 60 * 1000L;
        return value;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is added only for the Application context, because starting an
     * activity from outside an activity requires a new task.
     */
    public static Intent getStartIntent(Context context) {
        Intent intent = new Intent(context, CustomRemindMeActivity.class);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_custom_remind_me);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        numberPicker = findViewById(R.id.np_number);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // values change by scrolling, not by typing.
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        setPickerDividerHeight(this, numberPicker, 1);
        numberPicker.setOnValueChangedListener(this);
        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(60);
        timeUnitPicker = findViewById(R.id.np_time_unit);
        timeUnitPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        setPickerDividerHeight(this, timeUnitPicker, 1);
        timeUnitPicker.setOnValueChangedListener(this);
        timeUnitPicker.setMinValue(0);
        timeUnitPicker.setMaxValue(3);
        selectedValueView = findViewById(R.id.tv_selected_value);
        originalValueView = findViewById(R.id.tv_original_value);
        updateValueText();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up is the path that sets RESULT_OK, and it returns the raw count and unit along with the
        // derived offset, so the caller need not recompute it.
        if (id == android.R.id.home) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("remind_me_number", numberPicker.getValue());
            resultIntent.putExtra("remind_me_time_unit", timeUnitPicker.getValue());
            resultIntent.putExtra("remind_me_offset", getOffsetMillis());
            setResult(RESULT_OK, resultIntent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Only a unit change rewrites the count's range: minutes 1–60, hours 1–24, days 1–28,
        // weeks 1–4. NumberPicker clamps the current count into the new range, so 45 minutes
        // becomes 24 after switching to hours.
        if (picker == timeUnitPicker) {
            int selectTimeUnit = picker.getValue();
            switch (selectTimeUnit) {
                case 0:
                    numberPicker.setMinValue(1);
                    numberPicker.setMaxValue(60);
                    break;
                case 1:
                    numberPicker.setMinValue(1);
                    numberPicker.setMaxValue(24);
                    break;
                case 2:
                    numberPicker.setMinValue(1);
                    numberPicker.setMaxValue(28);
                    break;
                case 3:
                    numberPicker.setMinValue(1);
                    numberPicker.setMaxValue(4);
                    break;
                default:
                    break;
            }
        }
        updateValueText();
    }

    private void updateValueText() {
    }

    /**
     * Converts dpVal to pixels with UIDevice.dip2px and uses that as the thickness of the picker's
     * selection divider.
     */
    private static void setPickerDividerHeight(Context context, NumberPicker picker, int dpVal) {
        // Below Android Q the divider height is set through reflection
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Field[] pickerFields = NumberPicker.class.getDeclaredFields();
            for (Field f : pickerFields) {
                // The private field is found by name, and the first match ends the loop. If no
                // field matches, the divider is left unchanged.
                if ("mSelectionDividerHeight".equals(f.getName())) {
                    f.setAccessible(true);
                    try {
                        f.set(picker, UIDevice.dip2px(context, dpVal));
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        } else {
            // From Android Q the framework has a public setter, so reflection isn't needed.
            picker.setSelectionDividerHeight(UIDevice.dip2px(context, dpVal));
        }
    }
}
