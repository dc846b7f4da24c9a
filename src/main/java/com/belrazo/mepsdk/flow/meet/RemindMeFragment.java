/*
 * Lets the user pick how many milliseconds before an event to be reminded, or no reminder, and
 * returns the choice to the hosting activity. onCreate reads the starting offset from the
 * arguments. onViewCreated builds the fixed list of offsets, inserts the starting offset in sorted
 * position when it is not already present, and marks the selection. The shared selectedIndex is -1
 * for none or an index into reminderOffsets, and both the none row and each adapter row click set
 * it. Pressing the toolbar home button returns the selected offset, or -1, with RESULT_OK and
 * finishes the activity.
 */
package com.belrazo.mepsdk.flow.meet;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class RemindMeFragment extends MXFragment implements View.OnClickListener {
    public static final String TAG = "RemindMeFragment";
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private ImageView noneCheckIcon;
    private ReminderAdapter adapter;
    /**
     * Offsets in milliseconds in ascending order; the adapter shows one row per entry.
     */
    private List<Long> reminderOffsets=new ArrayList<Long>();
    /**
     * -1 means none; otherwise this is an index into reminderOffsets.
     */
    private int selectedIndex=0;
    /**
     * -1 is read as no reminder; when no argument is given it stays 0, which matches the first
     * list entry.
     */
    private long initialOffset = 0;

    @Override
    public void onClick(View v) {
        // Choosing none clears every row's check through the rebind and shows the none check icon
        // instead.
        if (v.getId() == R.id.layout_type_none) {
            selectedIndex = -1;
            adapter.notifyDataSetChanged();
            noneCheckIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null && getArguments().containsKey("remind_me_offset"))
             initialOffset=getArguments().getLong("remind_me_offset",0);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = R.layout.fragment_remind_me;
        mRootView = inflater.inflate(layoutId, container, false);

        return mRootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            // Send selected reminder offset back as result.
            Intent data = new Intent();
            // The result is sent whenever home is pressed, so leaving through the up arrow also
            // delivers the choice.
            long offset=getSelectedReminderOffset();
            Log.i(TAG, "onOptionsItemSelected: selected reminder <"+ offset+">");
            data.putExtra("remind_me_offset", offset);
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        } else {
            Log.w(TAG, "onOptionsItemSelected: unknown id!");
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int toolbarId = R.id.toolbar;
        toolbar = (Toolbar) view.findViewById(toolbarId);
        AppCompatActivity act = (AppCompatActivity) getActivity();
        if (act != null) {
            act.setSupportActionBar(toolbar);
            ActionBar actionBar = act.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                setHasOptionsMenu(true);
            }
        }

        int noneLayoutId = R.id.layout_type_none;
        View noneLayout = view.findViewById(noneLayoutId);
        noneLayout.setOnClickListener(this);

        int noneCheckIconId = R.id.iv_check_none;
        noneCheckIcon = (ImageView) view.findViewById(noneCheckIconId);

        int recyclerViewId = R.id.recyclerView;
        recyclerView = (RecyclerView) view.findViewById(recyclerViewId);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));


        // Entries are built from the AlarmManager interval constants in milliseconds.
        // INTERVAL_FIFTEEN_MINUTES is 900000, so the 5- and 10-minute entries are 300000 and
        // 600000.
        reminderOffsets.add(0L); // At the time of event.
        reminderOffsets.add(AlarmManager.INTERVAL_FIFTEEN_MINUTES/3);// 5 mins
        reminderOffsets.add(AlarmManager.INTERVAL_FIFTEEN_MINUTES*2/3); // 10 mins
        reminderOffsets.add(AlarmManager.INTERVAL_FIFTEEN_MINUTES); // 15 mins
        reminderOffsets.add(AlarmManager.INTERVAL_HALF_HOUR); // 30 mins
        reminderOffsets.add(AlarmManager.INTERVAL_HALF_HOUR+AlarmManager.INTERVAL_FIFTEEN_MINUTES); //45mins
        reminderOffsets.add(AlarmManager.INTERVAL_HOUR); // 1 hr
        reminderOffsets.add(AlarmManager.INTERVAL_HOUR*2); // 2hr
        reminderOffsets.add(AlarmManager.INTERVAL_HOUR*3); // 3hr
        reminderOffsets.add(AlarmManager.INTERVAL_HOUR*6); // 6hr
        reminderOffsets.add(AlarmManager.INTERVAL_HOUR*12); // 12hr
        reminderOffsets.add(AlarmManager.INTERVAL_DAY); // 1day=24hr
        reminderOffsets.add(AlarmManager.INTERVAL_DAY*2); // 2day=48hr
        reminderOffsets.add(AlarmManager.INTERVAL_DAY*3); // 3day=72hr
        reminderOffsets.add(AlarmManager.INTERVAL_DAY*7); // 1wk=7day=168hr
        reminderOffsets.add(AlarmManager.INTERVAL_DAY*7*2); // 2wk=14day=336hr
        reminderOffsets.add(AlarmManager.INTERVAL_DAY*30); // 30day =720hr

        // -1 means no reminder
        if(initialOffset!=-1L) {
            // Walks the ascending list. An exact match selects that index; otherwise the first
            // larger entry's index is selected and the starting offset is inserted there, keeping
            // the order. Example: 20 minutes (1200000) passes 0, 300000, 600000 and 900000, meets
            // 1800000 at index 4, and is inserted and selected at index 4.
            for(int i=0;i<reminderOffsets.size();i++){
                if(reminderOffsets.get(i)==initialOffset){
                    selectedIndex=i;
                    break;
                } else if( reminderOffsets.get(i)>initialOffset){
                    selectedIndex=i;
                    // add it to the list
                    reminderOffsets.add(i,initialOffset);
                    break;
                }
            }
        } else{
            // Reminder set to none
            selectedIndex=-1;
            // The none check is shown here and by the none row's click; any timed row click hides
            // it again.
            noneCheckIcon.setVisibility(View.VISIBLE);
        }
        adapter = new ReminderAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns -1 for none, the same value read from the arguments, so passing the result back in
     * restores the selection.
     */
    private long getSelectedReminderOffset() {
        if (selectedIndex == -1) {
            return -1L;
        } else {
            return reminderOffsets.get(selectedIndex);
        }
    }

    // Type view holder
    class TypeViewHolder extends RecyclerView.ViewHolder {
        private TextView typeText;
        private ImageView checkIcon;
        private View divideLine;

        public TypeViewHolder(View itemView) {
            super(itemView);
            typeText = itemView.findViewById(R.id.tv_type);
            checkIcon = itemView.findViewById(R.id.iv_check);
            divideLine = itemView.findViewById(R.id.view_divide_line);
        }
    }

    // reminder adapter
    class ReminderAdapter extends RecyclerView.Adapter<TypeViewHolder> {

        @Override
        public TypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_remind_me, parent, false);
            return new TypeViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return reminderOffsets.size();
        }

        @Override
        public void onBindViewHolder(TypeViewHolder holder, int position) {
            holder.typeText.setText(TimeUtil.getRemindTimeText(getResources(),reminderOffsets.get(position)));
            // Only the row at selectedIndex shows a check; with -1, no row does.
            holder.checkIcon.setVisibility(selectedIndex == position ? View.VISIBLE : View.GONE);
            // The last row hides its divider.
            holder.divideLine.setVisibility(reminderOffsets.size()-1 == position ? View.GONE : View.VISIBLE);
            // The position is stored as the tag so the click handler reads the row it was last
            // bound to.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    selectedIndex = position;
                    // Rebinding all rows moves the check mark, and the none icon is hidden because
                    // a timed reminder is now chosen.
                    notifyDataSetChanged();
                    noneCheckIcon.setVisibility(View.GONE);
                }
            });
        }
    }
}
