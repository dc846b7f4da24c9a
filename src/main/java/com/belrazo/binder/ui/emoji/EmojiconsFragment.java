/*
 * Hosts the emoji keyboard: a ViewPager of grid pages grouped into five tabs, a backspace key, and
 * static helpers that edit an EditText. onCreateView loads the emoji of types 1 to 5, splits each
 * type into 32-emoji pages with loadEmojiconPages, and puts all pages in that order into one pager
 * adapter. It also records in mTabsIndex the first page of each tab. Tab clicks jump to those
 * start pages, and onPageSelected maps the current page back to a tab to highlight it; the inner
 * adapter uses the same table to report each page's tab offset and page count to the indicator.
 * Backspace clicks are forwarded to a listener found on the activity or parent fragment.
 */
package com.belrazo.binder.ui.emoji;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belrazo.binder.ui.widget.CustomViewPager;
import com.belrazo.binder.ui.widget.EmojIconPageIndicator;
import com.belrazo.binder.ui.widget.EmojIconPagerAdapter;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;

public class EmojiconsFragment extends Fragment implements ViewPager.OnPageChangeListener, EmojiconRecents {

    public static final int VALID_EMOJI_NUM = 32;            // the real one emoticon number
    /**
     * Page size shared with EmojiconGridFragment, which sizes each page array and its 8-by-4 grid
     * by it.
     */
    public static final int EMOJI_NUM_PER_PAGE = 32;        // one page show the emoticon number
    private OnEmojiconBackspaceClickedListener backspaceListener;

    /**
     * Sends a key-down event for KEYCODE_DEL straight to the field, so the field's own key
     * handling performs the deletion at the cursor or over the selection.
     */
    public static void backspace(EditText editText) {
        KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, 6);
        editText.dispatchKeyEvent(event);
    }

    public static void input(EditText editText, Emojicon emojicon) {
        if (editText == null || emojicon == null) {
            return;
        }

        // A negative start means there is no selection, so the emoji is appended. Otherwise the
        // selected range is replaced, with min/max covering selections made backwards. An empty
        // selection (start == end) becomes a plain insert at the cursor.
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start < 0) {
            editText.append(emojicon.getEmoji());
        } else {
            editText.getText().replace(Math.min(start, end),
                    Math.max(start, end), emojicon.getEmoji(), 0,
                    emojicon.getEmoji().length());
        }
    }

    /**
     * Holds the prebuilt page fragments from onCreateView with all tabs concatenated; getItem
     * returns those instances rather than creating new ones.
     */
    private class EmojiPagerAdapter extends FragmentStatePagerAdapter implements EmojIconPagerAdapter {
        private List<EmojiconGridFragment> fragments;

        public EmojiPagerAdapter(FragmentManager fm, List<EmojiconGridFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getIconResId(int index) {
            return R.drawable.selector_emoji_icon_indicator;
        }

        @Override
        public int getOffset(int index) {
            // Returns the first page of the tab containing index. With tab page counts 3, 2, 4, 1,
            // 2 the table is [0, 3, 5, 9, 10], so index 6 gives 5 and any index from 10 on gives
            // 10.
            if (index >= mTabsIndex[0] && index < mTabsIndex[1]) {
                return mTabsIndex[0];
            } else if (index >= mTabsIndex[1] && index < mTabsIndex[2]) {
                return mTabsIndex[1];
            } else if (index >= mTabsIndex[2] && index < mTabsIndex[3]) {
                return mTabsIndex[2];
            } else if (index >= mTabsIndex[3] && index < mTabsIndex[4]) {
                return mTabsIndex[3];
            } else {
                return mTabsIndex[4];
            }
        }

        @Override
        public int getIndicatorCount(int index) {
            // Uses the same ranges to return how many pages the tab containing index has; with the
            // table [0, 3, 5, 9, 10], index 6 falls in the third tab and gets tab3PageCount.
            if (index >= mTabsIndex[0] && index < mTabsIndex[1]) {
                return tab1PageCount;
            } else if (index >= mTabsIndex[1] && index < mTabsIndex[2]) {
                return tab2PageCount;
            } else if (index >= mTabsIndex[2] && index < mTabsIndex[3]) {
                return tab3PageCount;
            } else if (index >= mTabsIndex[3] && index < mTabsIndex[4]) {
                return tab4PageCount;
            } else {
                return tab5PageCount;
            }
        }
    }

    private CustomViewPager viewPager;
    private EmojIconPageIndicator pageIndicator;
    private View[] tabViews;

    private PagerAdapter pagerAdapter;
    /**
     * -1 means no tab is highlighted yet, which lets the first onPageSelected(0) call through.
     */
    private int selectedTab = -1;

    private int tab1PageCount = 0;
    private int tab2PageCount = 0;
    private int tab3PageCount = 0;
    private int tab4PageCount = 0;
    private int tab5PageCount = 0;
    /**
     * Start page of each of the five tabs within the pager, filled cumulatively in onCreateView.
     */
    protected int[] mTabsIndex = new int[5];

    public static EmojiconsFragment newInstance() {
        EmojiconsFragment fragment = new EmojiconsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public EmojiconsFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (getActivity() instanceof OnEmojiconBackspaceClickedListener) {
            backspaceListener = (OnEmojiconBackspaceClickedListener) getActivity();
        } else if (getParentFragment() instanceof OnEmojiconBackspaceClickedListener) {
            backspaceListener = (OnEmojiconBackspaceClickedListener) getParentFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.emojicons, container, false);
        viewPager = (CustomViewPager) rootView.findViewById(R.id.emojis_pager);
        viewPager.addOnPageChangeListener(this);
        viewPager.setAutoAdjust(true);
        pageIndicator = (EmojIconPageIndicator) rootView.findViewById(R.id.pagerIndicator);

        List<EmojiconGridFragment> pageFragments = new ArrayList<EmojiconGridFragment>();

        // Types 1 to 5 are loaded in tab order. A type with no emoji yields null, adds no pages
        // and leaves its count at 0.
        List<EmojiconGridFragment> fragments = loadEmojiconPages(1);
        if (fragments != null) {
            tab1PageCount = fragments.size();
            pageFragments.addAll(fragments);
        }
        List<EmojiconGridFragment> objects = loadEmojiconPages(2);
        if (objects != null) {
            tab2PageCount = objects.size();
            pageFragments.addAll(objects);
        }
        List<EmojiconGridFragment> nature = loadEmojiconPages(3);
        if (nature != null) {
            tab3PageCount = nature.size();
            pageFragments.addAll(nature);
        }
        List<EmojiconGridFragment> places = loadEmojiconPages(4);
        if (places != null) {
            tab4PageCount = places.size();
            pageFragments.addAll(places);
        }
        List<EmojiconGridFragment> symbols = loadEmojiconPages(5);
        if (symbols != null) {
            tab5PageCount = symbols.size();
            pageFragments.addAll(symbols);
        }


        pagerAdapter = new EmojiPagerAdapter(getFragmentManager(), pageFragments);
        viewPager.setAdapter(pagerAdapter);

        // each tab starts at the page following the pages of the previous tabs
        tabViews = new View[5];
        tabViews[0] = rootView.findViewById(R.id.emojis_tab_1_people);
        // Each start is the previous start plus the previous tab's page count. A tab with zero
        // pages gets the same start as the next tab, so its range is empty.
        mTabsIndex[0] = 0;
        tabViews[1] = rootView.findViewById(R.id.emojis_tab_2_nature);
        mTabsIndex[1] = tab1PageCount;
        tabViews[2] = rootView.findViewById(R.id.emojis_tab_3_objects);
        mTabsIndex[2] = mTabsIndex[1] + tab2PageCount;
        tabViews[3] = rootView.findViewById(R.id.emojis_tab_4_cars);
        mTabsIndex[3] = mTabsIndex[2] + tab3PageCount;
        tabViews[4] = rootView.findViewById(R.id.emojis_tab_5_punctuation);
        mTabsIndex[4] = mTabsIndex[3] + tab4PageCount;

        for (int i = 0; i < tabViews.length; i++) {
            final int tabIndex = i;
            tabViews[tabIndex].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Jumps to the tab's first page; the tab highlight follows through
                    // onPageSelected.
                    viewPager.setCurrentItem(mTabsIndex[tabIndex]);
                }
            });
        }
        //delete
        View itemView = rootView.findViewById(R.id.emojis_tab_6_backspace);
        // The backspace view is optional in the layout, and its clicks are ignored while no
        // listener is attached.
        if (itemView != null) {
            View.OnClickListener backspaceOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                if (backspaceListener != null) {
                    backspaceListener.onEmojiconBackspaceClicked(v);
                }
                }
            };

            itemView.setOnClickListener(backspaceOnClickListener);
        }

        pageIndicator.setViewPager(viewPager);
        // Called directly so the first tab is highlighted before any page change is reported.
        onPageSelected(0);
        return rootView;
    }

    /**
     * Repeating Button, emits onClick events continuously when button is
     * pressed and hold.
     */
    public static class RepeatListener implements View.OnTouchListener {

        /**
         * Created with the Looper of the thread that constructs the listener, so repeated clicks
         * run on that thread.
         */
        private Handler handler = new Handler();

        private int initialDelay;
        private final int repeatDelay;
        private final View.OnClickListener clickListener;

        /**
         * @param initialDelay The delay (in milliseconds) until the repeating action starts.
         * @param repeatDelay  The delay (in milliseconds) between successive repetitions.
         * @param clickListener    The listener that will be invoked periodically.
         */
        public RepeatListener(int initialDelay, int repeatDelay, View.OnClickListener clickListener) {
            if (clickListener == null)
                throw new IllegalArgumentException("null runnable");
            if (initialDelay < 0 || repeatDelay < 0)
                throw new IllegalArgumentException("negative interval");

            this.initialDelay = initialDelay;
            this.repeatDelay = repeatDelay;
            this.clickListener = clickListener;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // touchedView is both the click target and the token for every posted callback.
                // Pending runs are removed first so a new press does not start a second chain. The
                // first click fires at once, and repeats start after initialDelay.
                touchedView = view;
                handler.removeCallbacks(repeatRunnable);
                handler.postAtTime(repeatRunnable, touchedView, SystemClock.uptimeMillis() + initialDelay);
                clickListener.onClick(view);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // Release, cancel or an outside touch removes every callback posted with the view
                // token, ending the chain, and clearing touchedView makes any later run return
                // early.
                handler.removeCallbacksAndMessages(touchedView);
                touchedView = null;
                return true;
            default:
                // Other actions, such as moves, are not consumed.
                return false;
            }
        }

        private View touchedView;
        private Runnable repeatRunnable = new Runnable() {
            @Override
            public void run() {
                if (touchedView == null) return;
                handler.removeCallbacksAndMessages(touchedView);
                // Each run reschedules itself repeatDelay later before clicking. With initialDelay
                // 400 and repeatDelay 100, a held press clicks at 0, 400, 500 and 600 ms, and so
                // on.
                handler.postAtTime(this, touchedView, SystemClock.uptimeMillis() + repeatDelay);
                clickListener.onClick(touchedView);
            }
        };
    }

    @Override
    public void onDestroy() {
        if (viewPager != null) {
            // Removes the listener added in onCreateView so the pager stops calling into this
            // fragment.
            viewPager.removeOnPageChangeListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Cleared on detach, so backspace clicks after that do nothing.
        backspaceListener = null;
        super.onDetach();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        if (selectedTab == position) return;

        int tab = 0;
        // Maps the page to its tab using the same ranges as the adapter. With the table [0, 3, 5,
        // 9, 10], page 4 gives tab 1, and any page from 10 on gives the last tab.
        if (position >= mTabsIndex[0] && position < mTabsIndex[1]) {
            tab = 0;
        } else if (position >= mTabsIndex[1] && position < mTabsIndex[2]) {
            tab = 1;
        } else if (position >= mTabsIndex[2] && position < mTabsIndex[3]) {
            tab = 2;
        } else if (position >= mTabsIndex[3] && position < mTabsIndex[4]) {
            tab = 3;
        } else {
            tab = 4;
        }

        switch (tab) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
            // The previous tab is cleared only when one is set, so the initial -1 skips this step.
            if (selectedTab >= 0 && selectedTab < tabViews.length) {
                tabViews[selectedTab].setSelected(false);
            }
            tabViews[tab].setSelected(true);
            selectedTab = tab;
            break;
        }
    }

    private List<EmojiconGridFragment> loadEmojiconPages(final int emojiconType) {
        Emojicon[] emojicons = Emojicon.getEmojicons(emojiconType);
        // An empty type returns null rather than an empty list, and onCreateView treats that as no
        // pages.
        if (emojicons.length <= 0) {
            return null;
        }

        List<EmojiconGridFragment> fragments = new ArrayList<EmojiconGridFragment>();
        // Ceiling division: 70 emoji give 70 / 32 = 2 full pages plus 1 for the remainder, so 3
        // pages.
        int pageCount = emojicons.length / EMOJI_NUM_PER_PAGE
                + ((emojicons.length % EMOJI_NUM_PER_PAGE != 0) ? 1 : 0);
        for (int i = 0, pos = 0, newLength = 0; i < pageCount; i++, pos += EMOJI_NUM_PER_PAGE) {
            // Each page takes 32 emoji, or whatever remains for the last one; for 70 the pages
            // hold 32, 32 and 6, each copied into its own new array.
            newLength = (emojicons.length - pos) < EMOJI_NUM_PER_PAGE ? (emojicons.length - pos) : EMOJI_NUM_PER_PAGE;
            Emojicon[] temp = new Emojicon[newLength];
            System.arraycopy(emojicons, pos, temp, 0, newLength);
            // This fragment is passed to every page as its recents holder.
            fragments.add(EmojiconGridFragment.newInstance(temp, EmojiconsFragment.this));
            // Breaks once the remaining emoji fit on the current page, which only happens on the
            // last page pageCount allows.
            if (pos + EMOJI_NUM_PER_PAGE > emojicons.length)
                break;
        }
        return fragments;
    }

    public static interface OnEmojiconBackspaceClickedListener {

        void onEmojiconBackspaceClicked(View v);

    }

    @Override
    public void addRecentEmoji(Context context, Emojicon emojicon) {
    }
}
