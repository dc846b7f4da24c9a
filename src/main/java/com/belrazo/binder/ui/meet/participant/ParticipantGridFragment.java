/*
 * Shows meeting participants in a grid and passes certain touches on to an OnSingleTapListener.
 * The column width comes from a phone or tablet cell size scaled by screen density, and the column
 * count depends on orientation. Touches on the root layout call the listener as soon as the finger
 * goes down. Touches on the grid go through the gesture detector, which calls the listener on any
 * fling or on a confirmed single tap that lands outside every cell. Taps on the invite entry start
 * an invite unless the meeting is locked. Other taps go to the base class.
 */
package com.belrazo.binder.ui.meet.participant;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.meetsdk.Participant;
import com.belrazo.mepsdk.R;

import java.util.List;

public class ParticipantGridFragment extends AbsParticipantFragment implements View.OnTouchListener {

    private GridView gridView;
    private OnSingleTapListener singleTapListener;

    /**
     * Built when the field is initialised, using the application context. Every grid touch in
     * onTouch is fed to it, and GestureListener turns its gestures into listener calls.
     */
    GestureDetectorCompat gestureDetector =
            new GestureDetectorCompat(ApplicationDelegate.getContext(), new GestureListener());

    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Any fling counts as a tap for the listener, whatever its direction or speed.
            if (singleTapListener != null)
                singleTapListener.onSingleTapConfirmed();
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent ev) {
            // pointToPosition returns -1 when the point is on no item. So a tap on a participant
            // cell does not reach the listener, while a tap on empty grid space does.
            int position = gridView.pointToPosition((int)ev.getX(), (int)ev.getY());
            if (position == -1 && singleTapListener != null) {
                singleTapListener.onSingleTapConfirmed();
            }
            return super.onSingleTapConfirmed(ev);
        }
    }

    public ParticipantGridFragment() {
        super();
    }

    public void setOnSingleTapListener(OnSingleTapListener l) {
        singleTapListener = l;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_meet_control, container, false);
        return mRootView;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The root layout reports its touches here too, so that onTouch can tell them apart from
        // grid touches by view id.
        mRootView.findViewById(R.id.fragment_meet_control_layout).setOnTouchListener(this);
        setupGridView();
    }


    @Override
    protected AbsParticipantAdapter createListAdapter() {
        return new ParticipantsGridAdapter(this.getContext());
    }

    @Override
    public void setActiveSpeakers(List<Participant> activeSpeakers) {
    }

    /**
     * Recomputes the column count whenever the orientation changes while the fragment is alive.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateColumnCount(newConfig.orientation);
    }

    private void setupGridView() {
        final float density = UIDevice.getDensity(ApplicationDelegate.getContext());
        final float[] cellSize = AndroidUtils.isTablet(ApplicationDelegate.getContext())
                ? AppDefs.MEET_GRID_VIEW_CELL_SIZE_TABLET : AppDefs.MEET_GRID_VIEW_CELL_SIZE_PHONE;
        // The cast drops the fraction: a cell width of 100 at density 2.5 gives 250 pixels.
        int cellWidth = (int) (cellSize[0] * density);

        // mListView is the base class's list view, cast to the GridView that the inflated layout
        // is expected to contain.
        gridView = (GridView) mListView;
        gridView.setColumnWidth(cellWidth);
        gridView.setOnTouchListener(this);
        gridView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu,
                                            View v,
                                            ContextMenu.ContextMenuInfo menuInfo) {
                if (gridView == null) {
                    return;
                }
                AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
                int index = adapterMenuInfo.position;
                SessionRoster item = (SessionRoster) gridView.getItemAtPosition(index);
                // The invite entry is a shared sentinel object, compared by reference, so it gets
                // no context menu.
                if (item == null || item == ParticipantsGridAdapter.INVITE_BUTTON) {
                    return;
                }

                createContextMenu(menu, item, 13);
            }
        });
        gridView.setOnItemClickListener(this);
        // Sets the first column count from the current orientation, since onConfigurationChanged
        // only runs on later changes.
        updateColumnCount(getResources().getConfiguration().orientation);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.fragment_meet_control_layout) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // On ACTION_DOWN over the root layout, onFling is called directly with the same
                // event twice and zero velocity. This fires the listener at once, without waiting
                // for the detector to confirm a tap.
                GestureListener gestureListner = new GestureListener();
                gestureListner.onFling(event, event, 0, 0);
            }
        } else {
            gestureDetector.onTouchEvent(event);
        }

        // Returning false leaves the event unconsumed, so the grid's own scrolling and item clicks
        // still work.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item == ParticipantsGridAdapter.INVITE_BUTTON) {
            // While the meeting is locked, tapping the invite entry does nothing.
            if (!isMeetLocked())
                inviteButtonPressed();
        } else {
            super.onItemClick(parent, view, position, id);
        }
    }

    public interface OnSingleTapListener {
        void onSingleTapConfirmed();
    }

    private void updateColumnCount(int orientation) {
        // Landscape takes its column count from an integer resource; portrait and any other
        // orientation use two columns. The null checks cover calls made before setupGridView has
        // assigned gridView.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (gridView != null) {
                gridView.setNumColumns(getResources().getInteger(R.integer.row_grid_count));
            }
        } else {
            if (gridView != null) {
                gridView.setNumColumns(2);
            }
        }
    }
}
