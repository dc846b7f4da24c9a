/*
 * Expandable list adapter that shows mention feeds grouped by day: each group is a date and its
 * children are that date's feeds. setAllFeeds supplies a list of dates, which sets the group
 * order, and a map from each date to its feeds. getGroup, getChild and the counts look an entry up
 * in the list first, then in the map. Groups are expanded as they are drawn, so the list reads as
 * a timeline with date headers. remove drops a feed and prunes any day left empty from both
 * structures, keeping them in step.
 */
package com.belrazo.binder.ui.search;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UserAvatarUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.mepsdk.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MentionsAdapter extends BaseExpandableListAdapter {
    /**
     * Group headers show the day as year-month-day digits. This single static instance is shared
     * by every adapter; SimpleDateFormat keeps mutable state, so it must be used from one thread
     * at a time.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Group order; each entry is looked up as a key in feedsByDate, and a date with no map entry
     * yields a group with no children.
     */
    private List<Date> dates;
    private Map<Date, List<DecoratedFeed>> feedsByDate;

    /**
     * Tags the avatar view with the feed and fills it with the actor's cached picture path and
     * initials. The presence indicator is updated only when the feed has an actor.
     */
    private void bindAvatar(ViewHolder viewHolder, DecoratedFeed feed) {
        if (viewHolder.avatar == null) {
            return;
        }
        viewHolder.avatar.setTag(feed);
        BinderFeed f = feed.getOriginalFeed();
        BinderMember actor = f != null ? f.getActor() : null;
        String avatarPath = actor != null ? UserAvatarUtil.getCachedAvatar(actor) : null;
        viewHolder.avatar.setAvatarPicture(avatarPath, UserNameUtil.getInitials(actor));

        if (actor != null) {
            // Presence shows only when the actor is online and the feature config enables the
            // online indicator.
            viewHolder.avatar.showPresence(actor.isOnline() && MXUIFeatureConfig.hasOnLineIndicator());
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        List<DecoratedFeed> feedList = null;

        // Before setAllFeeds runs, both are null, so lookups return null here and zero in the
        // counts.
        if (dates == null || feedsByDate == null) {
            return null;
        }

        // groupPosition must be below getGroupCount, or List.get throws.
        Date date = dates.get(groupPosition);
        if (date != null) {
            feedList = feedsByDate.get(date);
            if (feedList != null) {
                return feedList.get(childPosition);
            }
        }

        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child reports id 0; hasStableIds returns false, so the list does not depend on
        // these ids.
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Rows are recycled: a new one is inflated only when none is offered, and its subviews are
        // cached in a ViewHolder stored as the view's tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.row_mentioned_me, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.avatar = (MXAvatarImageView) convertView.findViewById(R.id.avatar);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.content = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(viewHolder);
        }

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        DecoratedFeed feed = (DecoratedFeed) getChild(groupPosition, childPosition);
        // When no feed is found at this position, the row is returned without rebinding.
        if (feed != null) {
            bindAvatar(viewHolder, feed);

            BinderFeed f = feed.getOriginalFeed();
            if (f != null) {
                BinderComment comment = BinderFeedUtil.getComment(f);

                String content = comment != null ? comment.getText() : null;
                // A missing comment, or a comment with no text, shows as an empty string, so a
                // recycled row doesn't keep text from an earlier feed.
                if (content == null) {
                    content = "";
                }
                viewHolder.content.setText(content);

                // The title reads actor first name, time, then binder display title, separated by
                // dots. The time uses the flags from getSystemHourFormat combined with fixed
                // flags.
                if (viewHolder.title != null) {
                    // show time, with capitalized AM/PM
                    viewHolder.title.setText(String.format("%s  •  %s  •  %s",
                            BinderFeedUtil.getActorFirstName(f),
                            DateUtils.formatDateTime(parent.getContext(), f.getTimestamp(),
                                    AndroidUtils.getSystemHourFormat(parent.getContext()) |
                                    0x101),
                            BinderUtil.getDisplayTitle(f)));
                }
            }
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (dates == null || feedsByDate == null) {
            return 0;
        }

        Date date = dates.get(groupPosition);
        if (date != null) {
            List<DecoratedFeed> feedList = feedsByDate.get(date);
            if (feedList != null) {
                return feedList.size();
            }
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (dates == null) {
            return null;
        }

        return dates.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        if (dates == null) {
            return 0;
        }

        return dates.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.mentioned_me_section_view, null);
        }

        Date date = (Date) getGroup(groupPosition);
        // The header text is set only for a non-null date.
        if (date != null) {
            ((TextView) convertView).setText(dateFormat.format(date));
        }

        // Expanding each group as it is drawn keeps every group open. The parent is cast to
        // ExpandableListView, so any other parent type throws ClassCastException.
        ExpandableListView listView = (ExpandableListView) parent;
        listView.expandGroup(groupPosition);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Removes feedModel from every day's list that holds it, matching by equals. A day whose list
     * becomes empty is dropped from the map and, through the iterator, from dates, which avoids
     * ConcurrentModificationException. This method does not call notifyDataSetChanged, so the
     * caller must refresh the list.
     */
    public void remove(DecoratedFeed feedModel) {
        if (feedsByDate == null || dates == null) {
            return;
        }
        Iterator<Date> itDate = dates.iterator();
        while (itDate.hasNext()) {
            Date key = itDate.next();
            if (key == null) {
                continue;
            }
            List<DecoratedFeed> feeds = feedsByDate.get(key);
            boolean isRemoved = feeds != null && feeds.remove(feedModel);
            if (isRemoved && feeds.isEmpty()) {
                feedsByDate.remove(key);
                itDate.remove();
            }
        }
    }

    /**
     * Null arguments become empty collections, so later lookups never meet null. The given list
     * and map are stored by reference, so later changes made by their owner show through here.
     */
    public void setAllFeeds(Map<Date, List<DecoratedFeed>> feedsByDate, List<Date> dates) {
        this.feedsByDate = feedsByDate;
        if (feedsByDate == null) {
            this.feedsByDate = new HashMap<>();
        }
        this.dates = dates;
        if (dates == null) {
            this.dates = new ArrayList<>();
        }
        super.notifyDataSetChanged();
    }

    /**
     * Cached subviews for one child row, kept as the row view's tag.
     */
    public static class ViewHolder {
        public MXAvatarImageView avatar;
        public TextView title;
        public TextView content;
    }
}
