/*
 * A screen for choosing who may edit a page. Two radio buttons map to editor type 0 (rb_all) and
 * 10 (rb_internal_only), and the choice is saved through PageProfileInteractor. The page arrives
 * from getStartIntent as a parcelled BinderPageVO and is rebuilt in onCreate, which also checks
 * the button that matches the stored type. Each change of selection invalidates the options menu,
 * so onCreateOptionsMenu rebuilds the Save action and enables it only when the selection differs
 * from the stored type. performSave finishes on success, and on failure shows a dialog whose Retry
 * calls performSave again.
 */
package com.belrazo.binder.ui.pageview;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.Toolbar;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import org.parceler.Parcels;

public class EditableByActivity extends MXActivity implements View.OnClickListener {
    private static final String logTag = "EditableByActivity";

    private Toolbar toolbar;
    private TextView saveText;
    private BinderPage page;

    private RadioGroup radioGroup;
    private AppCompatRadioButton allRadioButton;
    private AppCompatRadioButton internalOnlyRadioButton;

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK when started from an Application context, since an activity
     * launched from outside an Activity needs a task. The page travels as a copied VO under
     * "BinderPageVO", the key that getPageFromIntent reads.
     */
    public static Intent getStartIntent(Context context, BinderPage page) {
        Intent intent = new Intent(context, EditableByActivity.class);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        BinderPageVO vo = new BinderPageVO();
        vo.copyFrom(page);
        intent.putExtra("BinderPageVO", Parcels.wrap(vo));
        return intent;
    }

    private void showErrorDialog() {
        AlertDialog.Builder builder = new BrandingAlertDialog.Builder(this);
        builder.setTitle(R.string.Something_went_wrong)
                .setMessage(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue);
        builder.setNegativeButton(R.string.Dismiss, null)
                .setPositiveButton(R.string.Retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        performSave();
                    }
                }).show();
    }

    /**
     * Only android.R.id.text1 is handled: that is the Save text inside the menu item's action
     * view, which onCreateOptionsMenu wires to this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case android.R.id.text1:
                performSave();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_editable_by);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationIcon(R.drawable.ic_close);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // If the extra is missing, page stays null: no button is preset, Save is never enabled,
        // and performSave simply finishes.
        if (getIntent() != null) {
            page = getPageFromIntent(getIntent());
        }

        radioGroup = (RadioGroup) findViewById(R.id.group);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                invalidateOptionsMenu();
            }
        });

        int unCheckedColor = ApplicationDelegate.getColor(R.color.clr_slide_text);
        int checkedColor = OrgBranding.getInstance().getBrandingColor();
        ColorStateList colorStateList = createTintList(unCheckedColor, checkedColor);
        allRadioButton = (AppCompatRadioButton) findViewById(R.id.rb_all);
        allRadioButton.setSupportButtonTintList(colorStateList);
        internalOnlyRadioButton = (AppCompatRadioButton) findViewById(R.id.rb_internal_only);
        internalOnlyRadioButton.setSupportButtonTintList(colorStateList);

        if (page != null) {
            // A stored type other than 0 or 10 leaves both buttons unchecked.
            allRadioButton.setChecked(page.getEditorType() == 0);
            internalOnlyRadioButton.setChecked(page.getEditorType() == 10);
        }
    }

    /**
     * The menu is rebuilt on every invalidateOptionsMenu. For example, stored type 10 with rb_all
     * checked gives 10 != 0, so Save is enabled; switching back to rb_internal_only disables it
     * again. With nothing checked, checkedId is -1 and Save stays disabled.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean enableSave = false;
        if (page != null) {
            int oldEditableById = page.getEditorType();
            int checkedId = radioGroup.getCheckedRadioButtonId();
            if (checkedId == R.id.rb_all && oldEditableById != 0) {
                enableSave = true;
            } else if (checkedId == R.id.rb_internal_only && oldEditableById != 10) {
                enableSave = true;
            }
        }

        Log.d(logTag, "onCreateOptionsMenu: changed={}", enableSave);

        getMenuInflater().inflate(R.menu.menu_editable_by2, menu);
        MenuItem saveMenuItem = menu.findItem(R.id.mi_save);
        View actionView = saveMenuItem.getActionView();
        if (actionView != null) {
            // saveText is reassigned on each rebuild, so it always points at the current menu's
            // view.
            saveText = (TextView) actionView.findViewById(android.R.id.text1);
            saveText.setOnClickListener(this);
            saveText.setText(R.string.Save);
            saveText.setEnabled(enableSave);
        }

        return true;
    }

    /**
     * ColorStateList uses the first state spec that matches, so the unchecked colour is tied to
     * "not checked" and the branding colour to "checked".
     */
    private ColorStateList createTintList(int unCheckedColor, int checkedColor) {
        int[] counterAlertColor = new int[]{unCheckedColor, checkedColor};
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        };

        return new ColorStateList(states, counterAlertColor);
    }

    private void performSave() {
        Log.d(logTag, "performSave: ");

        if (page == null) {
            Log.w(logTag, "performSave: invalid page!");
            finish();
            return;
        }

        // Starts at 10, so any checked id other than rb_all saves as internal only.
        int editorType = 10;
        int checkedId = radioGroup.getCheckedRadioButtonId();
        if (checkedId == R.id.rb_all) {
            editorType = 0;
        }
        PageProfileInteractor interactor = new PageProfileInteractorImpl();
        interactor.init(page, null);
        // Runs asynchronously: the activity stays open until the callback either finishes it or
        // shows the retry dialog.
        interactor.updateEditorType(editorType, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.d(logTag, "updateEditorType: success");
                finish();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(logTag, "updateEditorType: errorCode={}, message={}", errorCode, errorMessage);
                showErrorDialog();
            }
        });
    }

    /**
     * Returns null when the extra is absent or unwraps to null; otherwise it converts the VO back
     * into a BinderPage.
     */
    private BinderPage getPageFromIntent(Intent intent) {
        BinderPageVO vo = Parcels.unwrap(intent.getParcelableExtra("BinderPageVO"));
        if (vo != null) {
            BinderPage page = vo.toBinderPage();
            return page;
        }

        return null;
    }
}
