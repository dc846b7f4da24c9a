/*
 * Shows a list of annotation tools that the user switches on or off, and saves the active ones
 * when Done is tapped. The fragment creates its presenter in onCreate. Once the view exists, it
 * builds the adapter and calls presenter.onViewCreate, which loads the entries and hands them back
 * through setListItems. There they are trimmed by the bit mask read from the fragment arguments
 * before being added to the adapter. Taps only flip each entry's active flag in memory;
 * saveSelection gathers the active entries and passes them to the presenter for storage.
 */
package com.belrazo.binder.ui.pageview.annotation.tools;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ToolsFragment extends MXListFragment implements ToolsView {

    /**
     * Created in onViewCreated; setListItems does nothing while this is still null, so the adapter
     * has to exist before the presenter delivers items.
     */
    protected ToolListAdapter mListAdapter;
    /**
     * Argument key for the tool bit mask; onCreate reads its value into toolConfig.
     */
    public static final String EXTRA_ANNOTATION_TOOL_CONFIG = "extra_annotation_config";
    private ToolsPresenter presenter;
    /**
     * Bit mask of allowed tools, where tool id n maps to bit n + 1. The default -1 shows every
     * tool and 0 shows none; see filterTools.
     */
    private int toolConfig = -1;

    /**
     * Called from onViewCreated each time a view is created, so a recreated view gets a fresh,
     * empty adapter that presenter.onViewCreate then fills again.
     */
    protected void createAdapter() {
        mListAdapter = new ToolListAdapter(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The key check keeps the -1 default, meaning all tools, when the argument is absent.
        if (bundle.containsKey(EXTRA_ANNOTATION_TOOL_CONFIG)) {
            toolConfig = bundle.getInt(EXTRA_ANNOTATION_TOOL_CONFIG, -1);
        }
        // The presenter outlives the view: it is made here and released in onDestroy, while
        // onDestroyView only detaches the view from it.
        presenter = new ToolsPresenterImpl();
        presenter.initialize(getContext());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu item's action view carries a text label set to Done, and tapping it saves the
        // selection. The menu only appears after setHasOptionsMenu in onViewCreated, which is
        // called only when the host is an AppCompatActivity.
        inflater.inflate(R.menu.menu_branding_text, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_item_text);
        View view = searchItem.getActionView();
        TextView rightMenuTextView = view.findViewById(R.id.tv_menu_branding_text);
        rightMenuTextView.setText(R.string.Done);
        rightMenuTextView.setBackground(null);
        rightMenuTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSelection();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_tools, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        // After this the presenter field is null, so any later lifecycle call that checks it skips
        // the presenter.
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // Drops the presenter's reference to this view; the presenter itself stays alive until
            // onDestroy.
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        final ToolsFragment.ToolListAdapter adapter = mListAdapter;
        if (adapter != null) {
            // Toggling changes only the in-memory entry, and nothing is stored until Done runs
            // saveSelection. notifyDataSetChanged rebinds the rows so the switch shows the new
            // state.
            ToolEntry toolEntry = adapter.getItem(position);
            if (toolEntry != null) {
                toolEntry.setActive(!toolEntry.isActive());
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar_tools);
        FragmentActivity activity = getActivity();

        if (activity instanceof AppCompatActivity) {
            AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            // The fragment's own toolbar becomes the activity action bar with the up arrow shown.
            // Its navigation click forwards to the activity's back handling without calling
            // saveSelection.
            appCompatActivity.setSupportActionBar(toolbar);
            ActionBar actionBar = appCompatActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            setHasOptionsMenu(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            });
        }

        // Order matters here. The adapter must be set before presenter.onViewCreate, because that
        // call pushes items into setListItems right away, and setListItems ignores them while the
        // adapter is null.
        createAdapter();
        getListView().setAdapter(mListAdapter);
        if (presenter != null) {
            presenter.onViewCreate(this);
        }

    }

    @Override
    public void setListItems(List<ToolEntry> tools) {
        if (mListAdapter == null) {
            return;
        }
        // filterTools removes entries from the passed list in place, or returns null when the
        // config allows no tool; its result is what gets shown.
        tools = filterTools(tools);
        // A null result (mask 0) or an empty list leaves the adapter untouched.
        if (tools != null && !tools.isEmpty()) {
            mListAdapter.addAll(tools);
        }
    }

    /**
     * An adapter showing the annotation tools and their on/off state in the list view
     */
    private static class ToolListAdapter extends
            EnhancedArrayAdapter<ToolEntry> {

        public ToolListAdapter(Context context) {
            super(context);
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            // The holder was attached as the view tag in newView, so a recycled row reuses its
            // looked-up child views.
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.bind(super.getItem(position));
        }

        @Override
        public long getItemId(int position) {
            // The row id is the tool id rather than the position.
            return super.getItem(position).getId();
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the layout attributes on the row's root element are
            // not applied.
            View view = LayoutInflater.from(context).inflate(R.layout.row_app, null);
            ViewHolder holder = new ViewHolder(view);
            view.setTag(holder);

            return view;
        }

        private static class ViewHolder {

            public ImageView icon;
            public TextView label;
            public SwitchCompat switchView;

            public ViewHolder(View view) {
                icon = (ImageView) view.findViewById(R.id.icon);
                label = (TextView) view.findViewById(R.id.text);
                switchView = (SwitchCompat) view.findViewById(R.id.switch_app_state);
            }

            public void bind(ToolEntry toolEntry) {
                // Tool ids 0 to 10 each map to an icon and a label; any other id takes the default
                // branch with resource id 0.
                switch (toolEntry.getId()) {
                    case 0:
                        icon.setImageResource(R.drawable.annotation_pen);
                        label.setText(R.string.Pen);
                        break;
                    case 1:
                        icon.setImageResource(R.drawable.annotation_text);
                        label.setText(R.string.Text);
                        break;
                    case 2:
                        icon.setImageResource(R.drawable.annotation_rect);
                        label.setText(R.string.Rectangle);
                        break;
                    case 3:
                        icon.setImageResource(R.drawable.annotation_arrow);
                        label.setText(R.string.Arrow);
                        break;
                    case 4:
                        icon.setImageResource(R.drawable.annotation_eraser);
                        label.setText(R.string.Eraser);
                        break;
                    case 5:
                        icon.setImageResource(R.drawable.annotation_highlight);
                        label.setText(R.string.Highlight_Pen);
                        break;
                    case 6:
                        icon.setImageResource(R.drawable.annotation_text_speech_bubble);
                        label.setText(R.string.Speech_Bubbles);
                        break;
                    case 7:
                        icon.setImageResource(R.drawable.annotation_image);
                        label.setText(R.string.Image);
                        break;
                    case 8:
                        icon.setImageResource(R.drawable.annotation_oval);
                        label.setText(R.string.Oval);
                        break;
                    case 9:
                        icon.setImageResource(R.drawable.annotation_line);
                        label.setText(R.string.Line);
                        break;
                    case 10:
                        icon.setImageResource(R.drawable.annotation_selecttool);
                        label.setText(R.string.Select_Tool);
                        break;
                    default:
                        icon.setImageResource(0);
                        label.setText(0);
                }
                // The switch is set from the entry on every bind, so after notifyDataSetChanged it
                // shows the toggled state.
                switchView.setChecked(toolEntry.isActive());
            }
        }
    }

    private void saveSelection() {
        // Collects the active entries in list order. For example, with Pen on, Text off and
        // Rectangle on, it passes the entries with ids 0 and 2.
        List<ToolEntry> selectedList = new ArrayList<ToolEntry>();
        final int count = mListAdapter.getCount();
        for (int i = 0; i < count; i++) {
            ToolEntry item = mListAdapter.getItem(i);
            if (item != null && item.isActive()) {
                selectedList.add(item);
            }
        }

        if (presenter != null) {
            presenter.save(selectedList);
        }

        // Runs only after the selection has been handed to the presenter, and receives the host
        // activity.
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    // Removes tools whose bit (id + 1) is not set in the configured mask
    private List<ToolEntry> filterTools(List<ToolEntry> tools) {
        // Null or empty input comes back unchanged. A mask of -1 keeps the list as it is, and 0
        // returns null, which setListItems treats as nothing to show.
        if (tools != null && !tools.isEmpty()) {
            if (toolConfig == -1) {
                return tools;
            }
            if (toolConfig == 0) {
                return null;
            }
            // Removal goes through the iterator so the list can shrink while it is walked, and the
            // list passed in is itself changed.
            Iterator<ToolEntry> iterator = tools.iterator();

            while (iterator.hasNext()) {
                ToolEntry toolEntry = iterator.next();
                for (int i = 1; i < 12; i++) {
                    // Example: mask 10 (binary 1010) keeps id 0 (bit value 2) and id 2 (bit value
                    // 8), and removes id 1 (bit value 4) and id 3 (bit value 16).
                    if ((toolConfig & (1 << (toolEntry.getId() + 1))) == 0) {
                        iterator.remove();
                        break;
                    }
                }
            }
        }
        return tools;
    }
}
