/*
 * Lets the user pick one to-do control, either who may edit or who may complete; the arguments
 * decide which. onViewCreated picks the mode, shows only that mode's radio group and checks the
 * current type. Tapping a choice returns that type to the calling activity as a result and
 * finishes it. toRadioButtonId and toEditorType both read controlMode, so they give meaningful
 * answers only after the mode is set.
 */
package com.belrazo.binder.ui.todo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;

import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.mepsdk.R;

public class SelectTodoControlsFragment extends MXFragment {

    // 1 = edit control, 2 = complete control
    private int controlMode = 1;
    // 0 = anyone, 10 = internal, 20 = assignee
    private int currentType = 0;

    /**
     * Maps a type to the current mode's button; it returns 0 when there is none, such as type 20
     * in edit mode or -1, and callers then skip the initial check.
     */
    private int toRadioButtonId(int editorType) {
        if (controlMode == 1) {
            if (editorType == 0) return R.id.radio_btn_todo_edit_control_anyone;
            if (editorType == 10) return R.id.radio_btn_todo_edit_control_internal;
        } else if (controlMode == 2) {
            if (editorType == 0) return R.id.radio_btn_todo_complete_control_anyone;
            if (editorType == 10) return R.id.radio_btn_todo_complete_control_internal;
            if (editorType == 20) return R.id.radio_btn_todo_complete_control_assignee;
        }
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_todo_controls, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_editing_todo_controls);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        View editControlDescription = view.findViewById(R.id.edit_control_hint);
        RadioGroup editRadioGroup = (RadioGroup) view.findViewById(R.id.radio_group_todo_edit_control);

        View completeControlDescription = view.findViewById(R.id.complete_control_hint);
        RadioGroup completeRadioGroup = (RadioGroup) view.findViewById(R.id.radio_group_todo_complete_control);
        RadioButton internalRadioButton = (RadioButton) view.findViewById(R.id.radio_btn_todo_complete_control_internal);
        Group constraintGroup = (Group) view.findViewById(R.id.group_select_todo_control_info);

        Bundle bundle = getArguments();
        boolean enableInternal = true;
        if (bundle != null) {
            int editableType = bundle.getInt("todo_editable_type", -1);
            int completableType = bundle.getInt("todo_completable_type", -1);
            if (editableType != -1 && completableType == -1) {
                controlMode = 1;
            } else {
                controlMode = 2;
            }
            // Example: editable 10 with completable absent gives mode 1 with type 10; editable 0
            // with completable 20 gives mode 2 with type 20; neither key gives mode 2 with type
            // -1, so no button is checked. Without arguments the field defaults stay, which is
            // mode 1 with type 0.
            currentType = (editableType == -1 || completableType != -1) ? completableType : editableType;
            // getBoolean returns false when the key is missing, which disables the internal choice
            // in mode 2.
            enableInternal = bundle.getBoolean("can_select_internal");
        }

        int checkedId = toRadioButtonId(currentType);
        if (controlMode == 1) {
            editControlDescription.setVisibility(View.VISIBLE);
            editRadioGroup.setVisibility(View.VISIBLE);
            completeControlDescription.setVisibility(View.GONE);
            completeRadioGroup.setVisibility(View.GONE);
            constraintGroup.setVisibility(View.GONE);

            // The listener is attached only after this check, so preselecting the current type
            // does not return a result at once.
            if (checkedId != 0)
                editRadioGroup.check(checkedId);

            editRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    int editorType = toEditorType(checkedId);
                    if (getActivity() != null) {
                        Intent data = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("todo_editable_type", editorType);
                        data.putExtras(bundle);
                        getActivity().setResult(Activity.RESULT_OK, data);
                        getActivity().finish();
                    }
                }
            });
        } else if (controlMode == 2) {
            editControlDescription.setVisibility(View.GONE);
            editRadioGroup.setVisibility(View.GONE);
            completeControlDescription.setVisibility(View.VISIBLE);
            completeRadioGroup.setVisibility(View.VISIBLE);
            // When internal users may not be chosen, that button is disabled and the info group
            // explaining why is shown.
            constraintGroup.setVisibility(enableInternal ? View.GONE : View.VISIBLE);
            internalRadioButton.setEnabled(enableInternal);

            if (checkedId != 0)
                completeRadioGroup.check(checkedId);

            completeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    int editorType = toEditorType(checkedId);
                    if (getActivity() != null) {
                        Intent data = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("todo_completable_type", editorType);
                        data.putExtras(bundle);
                        getActivity().setResult(Activity.RESULT_OK, data);
                        getActivity().finish();
                    }
                }
            });
        }
    }

    /**
     * Inverse of toRadioButtonId for the current mode; ids that do not match fall back to 0.
     */
    private int toEditorType(int checkedId) {
        int editorType = 0;
        if (controlMode == 1) {
            if (checkedId == R.id.radio_btn_todo_edit_control_anyone) {
                editorType = 0;
            } else if (checkedId == R.id.radio_btn_todo_edit_control_internal) {
                editorType = 10;
            }
        } else if (controlMode == 2) {
            if (checkedId == R.id.radio_btn_todo_complete_control_anyone) {
                editorType = 0;
            } else if (checkedId == R.id.radio_btn_todo_complete_control_internal) {
                editorType = 10;
            } else if (checkedId == R.id.radio_btn_todo_complete_control_assignee) {
                editorType = 20;
            }
        }
        return editorType;
    }
}
