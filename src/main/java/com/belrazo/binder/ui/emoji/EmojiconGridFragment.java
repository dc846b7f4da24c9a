/*
 * Shows one page of emoji as an eight-column grid and forwards taps to listeners found on the
 * host. A page is built by one of the newInstance factories, which store the type and emoji array
 * in the arguments bundle. onViewCreated later fills a fixed-size array from those arguments, or
 * from a per-type table, and hands it to EmojiconAdapter; slots left unfilled keep the empty
 * placeholder. onAttach must find both a click listener and a backspace listener on the activity
 * or parent fragment, onItemClick routes taps to them, and onDetach drops both.
 */
package com.belrazo.binder.ui.emoji;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import androidx.fragment.app.Fragment;

import com.belrazo.mepsdk.R;

import java.util.Arrays;

public class EmojiconGridFragment extends Fragment implements AdapterView.OnItemClickListener {
    private int emojiconType = 0;
    private Emojicon[] emojicons;
    private EmojiconRecents recents;

    private OnEmojiconClickedListener clickListener;
    private EmojiconsFragment.OnEmojiconBackspaceClickedListener backspaceListener;

    private void setRecents(EmojiconRecents recents) {
        this.recents = recents;
    }

    /**
     * Type 0 means the page's emoji come from the given array rather than from a per-type table.
     */
    protected static EmojiconGridFragment newInstance(Emojicon[] emojicons, EmojiconRecents recents) {
        return newInstance(0, emojicons, recents);
    }

    /**
     * Passes a null array, so onViewCreated takes the emoji from Emojicon.getEmojicons for the
     * given type.
     */
    protected static EmojiconGridFragment newInstance(int emojiconType, EmojiconRecents recents) {
        return newInstance(emojiconType, null, recents);
    }

    /**
     * Type and array go into the arguments bundle that onViewCreated reads, while recents are held
     * only in a field on this instance.
     */
    protected static EmojiconGridFragment newInstance(int emojiconType, Emojicon[] emojicons, EmojiconRecents recents) {
        EmojiconGridFragment fragment = new EmojiconGridFragment();
        Bundle args = new Bundle();
        args.putInt("emojiconType", emojiconType);
        args.putParcelableArray("emojicons", emojicons);
        fragment.setArguments(args);
        fragment.setRecents(recents);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The activity is checked before the parent fragment, so an activity implementing the
        // interface takes precedence; if neither implements it, attaching fails with
        // IllegalArgumentException.
        if (context instanceof OnEmojiconClickedListener) {
            clickListener = (OnEmojiconClickedListener) context;
        } else if (getParentFragment() instanceof OnEmojiconClickedListener) {
            clickListener = (OnEmojiconClickedListener) getParentFragment();
        } else {
            throw new IllegalArgumentException(
                    context + " must implement interface " + OnEmojiconClickedListener.class.getSimpleName());
        }
        // The backspace listener is looked up the same way and is likewise required.
        if (context instanceof EmojiconsFragment.OnEmojiconBackspaceClickedListener) {
            backspaceListener = (EmojiconsFragment.OnEmojiconBackspaceClickedListener) getActivity();
        } else if (getParentFragment() instanceof EmojiconsFragment.OnEmojiconBackspaceClickedListener) {
            backspaceListener = (EmojiconsFragment.OnEmojiconBackspaceClickedListener) getParentFragment();
        } else {
            throw new IllegalArgumentException(
                    context + " must implement interface " + OnEmojiconClickedListener.class.getSimpleName());
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.emojicon_grid, container, false);
    }

    @Override
    public void onDetach() {
        clickListener = null;
        backspaceListener = null;
        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Empty placeholders fill the unused slots of a short page, so taps on them do nothing;
        // the delete marker goes to the backspace listener instead of being inserted as an emoji.
        if (EmojiconAdapter.emptyEmojicon.equals(parent.getItemAtPosition(position))) {
            //EMPTY Emojicon
            return;
        } else if (EmojiconAdapter.deleteEmojicon.equals(parent.getItemAtPosition(position))) {
            //DELETE Emojicon
            if (backspaceListener != null) {
                backspaceListener.onEmojiconBackspaceClicked(view);
            }
            return;
        }
        // Null after onDetach, so late clicks are dropped.
        if (clickListener != null) {
            clickListener.onEmojiconClicked((Emojicon) parent.getItemAtPosition(position));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArray("emojicons", emojicons);
    }

    public static interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        GridView gridView = (GridView) view.findViewById(R.id.Emoji_GridView);

        // The array always has EMOJI_NUM_PER_PAGE (32) slots, and any slot not filled below stays
        // the empty placeholder; a last page holding 6 emoji therefore shows 26 blank cells.
        emojicons = new Emojicon[EmojiconsFragment.EMOJI_NUM_PER_PAGE];
        Arrays.fill(emojicons, EmojiconAdapter.emptyEmojicon);
        Bundle arguments = getArguments();
        // Without arguments the page falls back to the People table, copying at most one page's
        // worth.
        if (arguments == null) {
            emojiconType = 0;
            Emojicon[] datas = People.DATA;
            System.arraycopy(datas, 0, emojicons, 0, datas.length < EmojiconsFragment.EMOJI_NUM_PER_PAGE ? datas.length
                    : emojicons.length);
        } else {
            emojiconType = arguments.getInt("emojiconType");

            // type 0: the emojicons are passed in the arguments
            if (emojiconType == 0) {
                // Type-0 pages read the array stored by newInstance and cast each element back to
                // Emojicon in the same slot.
                Parcelable[] parcels = arguments.getParcelableArray("emojicons");
                for (int i = 0; i < parcels.length; i++) {
                    emojicons[i] = (Emojicon) parcels[i];
                }
            } else {
                // Other types copy from that type's table, at most 32 entries.
                Emojicon[] datas = Emojicon.getEmojicons(emojiconType);
                System.arraycopy(datas, 0, emojicons, 0, datas.length < EmojiconsFragment.EMOJI_NUM_PER_PAGE ? datas.length
                        : emojicons.length);
            }
        }

        EmojiconAdapter adapter = new EmojiconAdapter(view.getContext(), emojicons);
        // Eight columns by four rows hold the 32 slots of a page, and setGridViewHeight assumes
        // those four rows.
        gridView.setNumColumns(8);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        setGridViewHeight(gridView);

        adapter.notifyDataSetChanged();
    }

    public void setGridViewHeight(GridView gridView) {
        ListAdapter adapter = gridView.getAdapter();
        // With no adapter there is no cell to measure, so the height is left as it is.
        if (adapter == null) {
            return;
        }
        // The grid's height comes from the first cell: measure(0, 0) passes UNSPECIFIED specs so
        // the cell reports its natural height, and four rows of it become the fixed height, e.g. a
        // 40 px cell gives 160 px.
        View itemView = adapter.getView(0, null, gridView);
        itemView.measure(0, 0);
        int itemHeight = itemView.getMeasuredHeight() * 4;
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = itemHeight;
        gridView.setLayoutParams(params);
    }

}
