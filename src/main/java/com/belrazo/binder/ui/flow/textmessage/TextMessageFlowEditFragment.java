/*
 * Full-screen editor for the text of an existing comment. It reads the original message and an
 * edit type from its arguments, fills an auto-mention text field with the mention adapter taken
 * from its target fragment, and puts a Done action in its own toolbar. On Done it passes the new
 * text to the target fragment through the update method that matches the edit type, then hides the
 * keyboard and pops itself. The target fragment must be set before onCreate, which casts it and
 * reads its adapter.
 */
package com.belrazo.binder.ui.flow.textmessage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.flow.page.PageFlowDetailsFragment;
import com.belrazo.binder.ui.flow.position.PositionFlowDetailsFragment;
import com.belrazo.binder.ui.flow.todo.TodoDetailsFragment;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.mepsdk.R;

import ext.org.apache.commons.lang3.StringUtils;

public class TextMessageFlowEditFragment extends MXFragment {

    public static final String TAG = "TextMessageFlowEditFragment";
    public static final String ARG_EDIT_TYPE = "flow_edit_type";
    public static final String ARG_MESSAGE = "flow_text_message";

    /**
     * These values choose the update method in submitComment; TYPE_EDIT_BASE_OBJECT_FEED and any
     * unknown value fall to the final branch, which targets TextMessageFlowDetailsFragment.
     */
    public static final int TYPE_EDIT_FLOW_FEED = 1;
    public static final int TYPE_EDIT_BASE_OBJECT_FEED = 2;
    public static final int TYPE_EDIT_POSITIN_COMMENT = 3;
    public static final int TYPE_EDIT_PAGE_COMMENT = 4;
    public static final int TYPE_EDIT_TODO_COMMENT = 5;

    private int editType = TYPE_EDIT_FLOW_FEED;

    /**
     * Taken from the target fragment in onCreate and may be null, which the mention listener
     * checks before using it.
     */
    private MentionedPeopleAdapter mentionedPeopleAdapter;

    private AutoMentionedTextView editText;

    /**
     * Whitespace-only text is rejected and the screen stays open. Text equal to the original
     * closes the screen without calling the target. The comparison uses the untrimmed text, so "hi
     * " against "hi" counts as a change.
     */
    private void submitComment() {
        String text = editText.getText().toString();
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        if (StringUtils.equals(text, getMessage())) {
            UIDevice.hideSoftKeyboard(getActivity(), editText);
            onClose();
            return;
        }
        if (getEditType() == TYPE_EDIT_FLOW_FEED) {
            // Each cast assumes that the target fragment type matches the edit type; a mismatch
            // throws ClassCastException.
            AbsFlowDetailsFragment target = (AbsFlowDetailsFragment) getTargetFragment();
            target.updateFlowComment(text);
        } else if (getEditType() == TYPE_EDIT_POSITIN_COMMENT) {
            PositionFlowDetailsFragment target = (PositionFlowDetailsFragment) getTargetFragment();
            target.updatePositionComment(text);
        } else if (getEditType() == TYPE_EDIT_PAGE_COMMENT) {
            PageFlowDetailsFragment target = (PageFlowDetailsFragment) getTargetFragment();
            target.updatePageComment(text);
        } else if (getEditType() == TYPE_EDIT_TODO_COMMENT) {
            TodoDetailsFragment target = (TodoDetailsFragment) getTargetFragment();
            target.updateTodoComment(text);
        } else {
            TextMessageFlowDetailsFragment target = (TextMessageFlowDetailsFragment) getTargetFragment();
            target.updateBaseObjectComment(text);
        }
        // The keyboard is hidden before the pop so that it does not stay open over the previous
        // screen.
        UIDevice.hideSoftKeyboard(getActivity(), editText);
        onClose();
    }

    protected void onClose() {
        UIDevice.popFragment(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast applies to every edit type, so every target must extend AbsFlowDetailsFragment;
        // a missing target fails here.
        AbsFlowDetailsFragment target = (AbsFlowDetailsFragment) getTargetFragment();
        mentionedPeopleAdapter = target.getMentionedPeopleAdapter();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first leaves only the Done item, dropping any items added by the activity or
        // other fragments.
        menu.clear();
        inflater.inflate(R.menu.menu_branding_text, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_item_text);
        TextView tv = (TextView) menuItem.getActionView().findViewById(R.id.tv_menu_branding_text);
        tv.setText(R.string.Done);
        tv.setBackground(null);
        // The listener sits on the action view's TextView, so submitting depends on this click
        // rather than on onOptionsItemSelected.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitComment();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_message_flow_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_message_flow_edit);
            // Making the toolbar the action bar lets the Done menu appear in it; the options menu
            // is enabled only when an action bar results.
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                setHasOptionsMenu(true);
            }
            // Up navigation goes through the activity's back handling, so it leaves without
            // submitting.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            });
        }

        editText = (AutoMentionedTextView) view.findViewById(R.id.et_name);
        // Prefilled with the same value that submitComment compares against to detect an unchanged
        // message.
        editText.setText(getMessage());
        editText.setAdapter(mentionedPeopleAdapter);
        editText.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onPopupShowing() {
                if (mentionedPeopleAdapter != null) {
                    // Presences are refreshed each time the suggestion popup opens, so the list
                    // shows current status.
                    MentionedPeopleUtil.updatePresences(mentionedPeopleAdapter);
                }
            }

            @Override
            public void onPerformFiltering(CharSequence charSequence) {
                if (mentionedPeopleAdapter != null) {
                    // The typed text becomes the adapter's filter, narrowing the list of people
                    // offered for mention.
                    mentionedPeopleAdapter.setFilterString(charSequence.toString());
                }
            }
        });
    }

    private int getEditType() {
        if (super.getArguments().containsKey(ARG_EDIT_TYPE)) {
            // Falls back to TYPE_EDIT_FLOW_FEED when the key is absent; the arguments Bundle
            // itself must be set, or this throws.
            return super.getArguments().getInt(ARG_EDIT_TYPE, TYPE_EDIT_FLOW_FEED);
        }
        return TYPE_EDIT_FLOW_FEED;
    }

    private String getMessage() {
        // The result is never null, so callers can set and compare it without checks.
        String ret = super.getArguments().getString(ARG_MESSAGE, "");
        return ret == null ? "" : ret;
    }
}
