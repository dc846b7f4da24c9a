/*
 * Decides which fragment class sits at each home tab position and derives every per-tab detail
 * from that class: content description, icon, label text, pager title, tab layout and a new
 * fragment instance. initialize must run before any lookup, since it fills the position-to-class
 * map that the other methods read. A position with no class yields null, 0 or an empty string. The
 * nested FabMenuAdapter turns integer action codes into menu labels and can measure its widest
 * row.
 */
package com.belrazo.mepsdk.internal.landing;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.calendar.CalendarFragment;
import com.belrazo.mepsdk.contact.ContactsFragment;
import com.belrazo.mepsdk.overview.OverviewFragment;
import com.belrazo.mepsdk.profile.MyProfileFragment;
import com.belrazo.mepsdk.timeline.TimelineFragment;

/**
 * 主界面tab切换
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class TabsProvider {

    // Lite flag from the last initialize; passed to TimelineFragment as its is_lite argument.
    private boolean lite;

    // Maps positions to tab classes; initialize fills keys from 0 upward with no gaps, so
    // getTabCount equals the highest position plus one.
    private SparseArray<Class<? extends Fragment>> tabs;

    private HomeFabHelper homeFabHelper;

    public TabsProvider() {
        // Initial capacity 4; the map grows if initialize adds more tabs, for example five in the
        // full layout.
        tabs = new SparseArray<>(4);
    }

    /*------------------------------------------------------------------------------------------*/

    public String getContentDescription(int position) {
        // Returns fixed English strings, not resources, so they are the same in every locale;
        // HomeHolderFragment and empty positions get an empty string.
        Class<? extends Fragment> clazz = tabs.get(position);
        if (clazz == TimelineFragment.class) {
            return "Conversations";
        }
        if (clazz == ContactsFragment.class) {
            return "Contacts";
        }
        if (clazz == CalendarFragment.class) {
            return "Meetings";
        }
        if (clazz == MyProfileFragment.class) {
            return "Settings";
        }
        if (clazz == OverviewFragment.class) {
            return "Overview";
        }
        return "";
    }

    public Class<? extends Fragment> getTabClass(int position) {
        return tabs.get(position);
    }

    public int getTabCount() {
        return tabs.size();
    }

    public Fragment getTabFragment(int position) {
        Class<? extends Fragment> clazz = tabs.get(position);
        if (clazz != null) {
            Bundle args = null;
            // Only the timeline tab gets arguments; every other class is instantiated with null
            // args.
            if (clazz == TimelineFragment.class) {
                args = new Bundle();
                args.putBoolean("is_lite", lite);
            }
            // Fragment.instantiate builds the class by name with the application context, so each
            // call returns a new fragment rather than a cached one.
            return Fragment.instantiate(ApplicationDelegate.getContext(), clazz.getName(), args);
        }

        return null;
    }

    public int getTabIcon(int position) {
        Class<? extends Fragment> clazz = tabs.get(position);
        if (clazz == TimelineFragment.class) {
            return R.drawable.stateful_tab_timeline;
        }
        if (clazz == ContactsFragment.class) {
            return R.drawable.stateful_tab_contacts;
        }
        if (clazz == CalendarFragment.class) {
            return R.drawable.stateful_tab_calendar;
        }
        if (clazz == MyProfileFragment.class) {
            return R.drawable.stateful_tab_host;
        }
        if (clazz == OverviewFragment.class) {
            return R.drawable.stateful_tab_overview;
        }
        return 0;
    }

    // Uses the same mapping as getTabTitle except for the timeline tab, which reads R.string.Home
    // here and R.string.Conversations there.
    public String getTabText(Context context, int position) {
        Class<? extends Fragment> clazz = tabs.get(position);
        if (clazz == TimelineFragment.class) {
            return context.getString(R.string.Home);
        }
        if (clazz == ContactsFragment.class) {
            return context.getString(R.string.Contacts);
        }
        if (clazz == CalendarFragment.class) {
            return context.getString(R.string.Meetings);
        }
        if (clazz == MyProfileFragment.class) {
            return context.getString(R.string.Account);
        }
        if (clazz == OverviewFragment.class) {
            return context.getString(R.string.Overview);
        }
        return "";
    }

    public CharSequence getTabTitle(Context context, int position) {
        Class<? extends Fragment> clazz = tabs.get(position);
        if (clazz == TimelineFragment.class) {
            return context.getString(R.string.Conversations);
        }
        if (clazz == ContactsFragment.class) {
            return context.getString(R.string.Contacts);
        }
        if (clazz == CalendarFragment.class) {
            return context.getString(R.string.Meetings);
        }
        if (clazz == MyProfileFragment.class) {
            return context.getString(R.string.Account);
        }
        if (clazz == OverviewFragment.class) {
            return context.getString(R.string.Overview);
        }
        return "";
    }

    public int getTabView(int position) {
        Class<? extends Fragment> clazz = tabs.get(position);
        // Only the HomeHolderFragment slot uses the home tab layout; every other position,
        // including an empty one, uses the custom layout.
        if (clazz == HomeHolderFragment.class) {
            return R.layout.wl_tab_home;
        }
        return R.layout.wl_tab_custom;
    }

    public void initialize(boolean isLite, HomeFabHelper fabHelper) {
        this.lite = isLite;
        this.homeFabHelper = fabHelper;

        // reInit runs before the helper's fab and ACL fields are read below.
        homeFabHelper.reInit();

        // Clearing first lets initialize be called again to rebuild the tab list from scratch.
        tabs.clear();
        tabs.put(0, TimelineFragment.class);
        // In lite mode the timeline at position 0 is the only tab, so getTabCount returns 1.
        if (!isLite) {
            // i is the next free position; for example, full mode with the fab shown and both meet
            // and calendar ACLs on gives Timeline 0, Overview 1, HomeHolder 2, Calendar 3 and
            // MyProfile 4.
            int i = 1;
            tabs.put(i++, OverviewFragment.class);
            if (homeFabHelper.shouldShowFab()) {
                tabs.put(i++, HomeHolderFragment.class);
            }
            // Calendar and Contacts never both appear: Contacts is considered only when this
            // condition fails, and then only for a current user that is non-null and internal.
            if (homeFabHelper.mIsAclMeetEnabled && homeFabHelper.mIsAclCalendarEnabled) {
                tabs.put(i++, CalendarFragment.class);
            } else {
                Me me = MyProfileInteractorImpl.getInstance().getCurrentUser();
                if (me != null && me.isInternalUser()) {
                    tabs.put(i++, ContactsFragment.class);
                }
            }

            // Profile always takes the last position, landing at 2, 3 or 4 depending on the
            // optional tabs before it.
            tabs.put(i, MyProfileFragment.class);
        }
    }

    public void onTabCreated(Fragment fragment) {
    }

    // Array adapter of integer action codes, each shown as a string resource in the text1 view of
    // the fab menu item layout.
    static class FabMenuAdapter extends ArrayAdapter<Integer> {

        public FabMenuAdapter(Context context) {
            super(context, R.layout.menu_item_home_fab, android.R.id.text1);
        }

        /**
         * Finds the width the menu needs: each row is bound and measured with unconstrained specs
         * inside a throwaway FrameLayout, and the largest measured width is returned, or 0 for an
         * empty adapter.
         */
        int measureMaxWidth() {
            FrameLayout parent = new FrameLayout(getContext());
            View view = null;
            int maxWidth = 0;

            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

            int type = 0;
            for (int i = 0; i < getCount(); i++) {
                int itemType = super.getItemViewType(i);
                // A row built for a different view type can't be reused, so the convert view is
                // dropped when the type changes.
                if (itemType != type) {
                    view = null;
                    type = itemType;
                }

                // Passing the previous view back reuses it as the convert view, so one view is
                // rebound per type instead of a new one being inflated per row.
                view = getView(i, view, parent);
                view.measure(widthMeasureSpec, heightMeasureSpec);

                int width = view.getMeasuredWidth();
                if (width > maxWidth) {
                    maxWidth = width;
                }
            }
            return maxWidth;
        }

        @Override
        public long getItemId(int position) {
            Integer item = getItem(position);
            // The action code itself serves as the row id.
            return item;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int action = getItem(position);
            // The superclass inflates or reuses the row and fills text1 with the item's string
            // form; the switch then replaces that text for the known codes, so a code with no case
            // keeps showing its number.
            View view = super.getView(position, convertView, parent);
            TextView tv = (TextView) view.findViewById(android.R.id.text1);
            switch (action) {
                case 1:
                    tv.setText(R.string.Start_Meet);
                    break;

                case 0:
                    tv.setText(R.string.schedule_meet);
                    break;

                case 5:
                    tv.setText(R.string.New_Conversation);
                    break;

                case 3:
                    tv.setText(R.string.Menu_Invite_Client);
                    break;

                case 4:
                    tv.setText(R.string.Menu_Invite_Internal_User);
                    break;
            }

            return view;
        }
    }

}
