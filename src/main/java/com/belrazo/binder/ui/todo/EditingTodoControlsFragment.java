package com.belrazo.binder.ui.todo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.data.DataState;

import org.parceler.Parcels;

public class EditingTodoControlsFragment extends MXFragment {

    /**
     * Text view inside the Save menu action; it is null until the options menu is created.
     */
    private TextView saveMenuText;
    protected BinderTodo mBinderTodo;
    /**
     * editableType and completableType hold the to-do's values as loaded, and the two selected
     * fields hold the current radio choices; Save is enabled only when a pair differs.
     */
    private int editableType;
    private int completableType;
    private int selectedEditableType;
    private int selectedCompletableType;
    private TodoViewModel viewModel;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_branding_text, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_item_text);
        // The action view takes its own clicks, so each click is forwarded to
        // onOptionsItemSelected to run the same save path as a plain menu item.
        saveMenuText = (TextView) menuItem.getActionView().findViewById(R.id.tv_menu_branding_text);
        saveMenuText.setText(R.string.Save);
        saveMenuText.setBackground(null);
        saveMenuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItem);
            }
        });

        // The radio listeners may have run before the menu existed, so the enabled state is
        // applied again here.
        updateSaveButton();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_editing_todo_controls, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_item_text) {
            // Both types are sent even if only one changed; the result arrives through
            // updateStateObserver.
            viewModel.updateControlsType(selectedEditableType, selectedCompletableType);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // viewModel is created in onViewCreated, which runs before onStart, so it is set by now.
        // Because the observer is removed in onStop, LiveData delivers its latest value again when
        // the observer is re-added here.
        viewModel.getUpdateControlsDataState().observe(this, updateStateObserver);
    }

    @Override
    public void onStop() {
        super.onStop();
        viewModel.getUpdateControlsDataState().removeObserver(updateStateObserver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_editing_todo_controls);
        FragmentActivity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity compatActivity = (AppCompatActivity) activity;
            compatActivity.setSupportActionBar(toolbar);
            ActionBar actionBar = compatActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            // The options menu is requested only when the activity can host the toolbar as its
            // action bar.
            setHasOptionsMenu(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        RadioGroup editRadioGroup = (RadioGroup) view.findViewById(R.id.radio_group_todo_edit_control);
        RadioGroup completeRadioGroup = (RadioGroup) view.findViewById(R.id.radio_group_todo_complete_control);
        RadioButton internalRadioButton = (RadioButton) view.findViewById(R.id.radio_btn_todo_complete_control_internal);
        Group constraintGroup = (Group) view.findViewById(R.id.group_select_todo_control_info);

        // Defaults apply when no to-do is passed: both types are 0 (anyone) and the internal
        // choice is allowed.
        boolean enableInternal = true;
        editableType = 0;
        completableType = 0;
        Bundle bundle = getArguments();
        if (bundle != null) {
            BinderTodoVO binderTodoVO = Parcels.unwrap(bundle.getParcelable("BinderTodoVO"));
            if (binderTodoVO != null) {
                mBinderTodo = binderTodoVO.toBinderTodo();
                editableType = mBinderTodo.getEditableEditorType();
                completableType = mBinderTodo.getCompletableEditorType();
                BinderMember assignee = mBinderTodo.getAssignee();
                // The internal choice is allowed when there is no assignee or the assignee is an
                // internal user.
                enableInternal = assignee == null || assignee.isInternalUser();
            }
        }

        // The listeners are set before the initial check() calls, so those calls also fill the
        // selected types. Example: a to-do with types 10 and 20 checks the internal edit button
        // and the assignee complete button, which sets the selected types to 10 and 20, so Save
        // stays disabled.
        editRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectedEditableType = toEditorType(1, checkedId);
                updateSaveButton();
            }
        });
        completeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectedCompletableType = toEditorType(2, checkedId);
                updateSaveButton();
            }
        });

        editRadioGroup.check(toRadioButtonId(1, editableType));
        completeRadioGroup.check(toRadioButtonId(2, completableType));

        // With an external assignee, the internal completion choice is disabled and the info group
        // explaining this is shown.
        constraintGroup.setVisibility(enableInternal ? View.GONE : View.VISIBLE);
        internalRadioButton.setEnabled(enableInternal);

        // The to-do is passed to the view model here, before Save can be tapped.
        viewModel = ViewModelProviders.of(this).get(TodoViewModel.class);
        viewModel.init(mBinderTodo);
    }

    // controlType: 1 = edit control, 2 = complete control; editor types: 0 = anyone, 10 = internal, 20 = assignee
    private int toRadioButtonId(int controlType, int editorType) {
        if (controlType == 1) {
            if (editorType == 0) return R.id.radio_btn_todo_edit_control_anyone;
            if (editorType == 10) return R.id.radio_btn_todo_edit_control_internal;
        } else if (controlType == 2) {
            if (editorType == 0) return R.id.radio_btn_todo_complete_control_anyone;
            if (editorType == 10) return R.id.radio_btn_todo_complete_control_internal;
            if (editorType == 20) return R.id.radio_btn_todo_complete_control_assignee;
        }
        // Returns 0 for pairs that have no button, such as edit control with type 20, which the
        // edit group does not offer.
        return 0;
    }

    /**
     * Inverse of toRadioButtonId; any id that is not recognized, including -1 when a group is
     * cleared, maps to 0.
     */
    private int toEditorType(int controlType, int checkedId) {
        int editorType = 0;
        if (controlType == 1) {
            if (checkedId == R.id.radio_btn_todo_edit_control_anyone) {
                editorType = 0;
            } else if (checkedId == R.id.radio_btn_todo_edit_control_internal) {
                editorType = 10;
            }
        } else if (controlType == 2) {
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

    private void updateSaveButton() {
        if (saveMenuText != null) {
            saveMenuText.setEnabled(editableType != selectedEditableType || completableType != selectedCompletableType);
        }
    }

    /**
     * REQUESTING shows progress. COMPLETED closes the screen with RESULT_OK. FAILED either shows
     * the no-network dialog or closes the screen with the error code attached.
     */
    private final Observer<DataState<Boolean>> updateStateObserver = new Observer<DataState<Boolean>>() {
        @Override
        public void onChanged(DataState<Boolean> booleanDataState) {
            if (booleanDataState == null)
                return;
            if (booleanDataState.getState() == DataState.State.REQUESTING) {
                showProgress();
            } else if (booleanDataState.getState() == DataState.State.COMPLETED) {
                hideProgress();
                if (getActivity() != null) {
                    Intent intent = new Intent();
                    // state_code carries the enum ordinal, so the receiver compares it against
                    // DataState.State ordinals.
                    intent.putExtra("state_code", booleanDataState.getState().ordinal());
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            } else if (booleanDataState.getState() == DataState.State.FAILED) {
                hideProgress();
                // 3000: no network
                if (booleanDataState.getErrorCode() == 3000) {
                    // The screen stays open, so the user can tap Save again.
                    AndroidUtils.showNoNetworkBrandingDialog(getContext(), null);
                } else {
                    // Other failures also return RESULT_OK; the caller tells them apart from
                    // success by state_code and reads error_code.
                    if (getActivity() != null) {
                        Intent intent = new Intent();
                        intent.putExtra("state_code", booleanDataState.getState().ordinal());
                        intent.putExtra("error_code", booleanDataState.getErrorCode());
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                }
            }
        }
    };
}
