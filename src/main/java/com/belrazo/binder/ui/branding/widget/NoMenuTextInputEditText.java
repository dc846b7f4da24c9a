/*
 * Text input that blocks text selection, the copy and paste action menu, suggestions and the
 * insertion handle. Each constructor turns off long-click and selectability and installs an
 * action-mode callback that refuses to create a menu. Each touch-down also clears the editor's
 * insertion-controller flag by reflection before normal touch handling runs.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.TextView;

import java.lang.reflect.Field;

public class NoMenuTextInputEditText extends BrandingTextInputEditText {

    public NoMenuTextInputEditText(Context context) {
        super(context);
        disableSelectionMenu();
    }

    public NoMenuTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        disableSelectionMenu();
    }

    public NoMenuTextInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        disableSelectionMenu();
    }

    /**
     * 禁止选择文字和复制粘贴选择框
     */
    private void disableSelectionMenu() {
        setLongClickable(false);
        setTextIsSelectable(false);
        // onCreateActionMode returns false, which cancels the action mode, so no selection menu
        // appears even if a selection starts.
        setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
    }

    /**
     * Reads TextView's private mEditor object and sets its private mInsertionControllerEnabled
     * field to false. Both are framework internals. If either lookup or access throws, the catch
     * swallows the failure and touch handling goes on unchanged.
     */
    private void hideInsertionController() {
        try {
            Field mEditor = TextView.class.getDeclaredField("mEditor"); //NoSuchFieldException
            mEditor.setAccessible(true);
            Object editor = mEditor.get(this); //IllegalAccessException
            Field proField = Class.forName("android.widget.Editor").
                    getDeclaredField("mInsertionControllerEnabled"); //NoSuchFieldException
            proField.setAccessible(true);
            proField.set(editor, false); //IllegalAccessException
        } catch (final Exception e) {
            // reflection failures are ignored
        }
    }

    @Override
    public boolean isSuggestionsEnabled() {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs on every ACTION_DOWN, before super handles the event, so the flag is already
        // cleared when the framework processes the tap.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            hideInsertionController();
        }
        return super.onTouchEvent(event);
    }
}
