/*
 * Grouped list adapter with two fixed sections: members who have read (timestamp > 0) first, then
 * members who have not. setReadStatuses stores the list and rebuilds the sections, and
 * onUserEnterBinder updates one member's timestamp in place, then rebuilds and refreshes. Rows in
 * group 0 show a read time and rows in group 1 hide it, and the two headers use different icon
 * tints. A header appears only for a non-empty section, and no footers are used.
 */
package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.meet.participant.BaseViewHolder;
import com.belrazo.binder.ui.meet.participant.GroupedRecyclerViewAdapter;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.UserAvatarUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;

public class ReadReciptsAdapter extends GroupedRecyclerViewAdapter {

    private List<BinderInteractor.ReadStatus> readStatuses;
    private List<ReadStatusSection> sections = new ArrayList<>();
    private BinderObject binderObject;

    public ReadReciptsAdapter(Context context) {
        super(context);
    }

    @Override
    public int getChildLayout(int viewType) {
        return R.layout.row_read_receipts_child;
    }

    /**
     * Group 0 maps to view type 1 and group 1 to view type 2; onBindChildViewHolder uses type 1 to
     * decide whether the time is shown.
     */
    @Override
    public int getChildViewType(int groupPosition, int childPosition) {
        if (groupPosition == 0) {
            return 1;
        } else if (groupPosition == 1) {
            return 2;
        }
        return super.getChildViewType(groupPosition, childPosition);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 for a null list; rebuildSections always supplies new lists.
        List<BinderInteractor.ReadStatus> statuses = sections.get(groupPosition).getStatuses();
        return statuses == null ? 0 : statuses.size();
    }

    @Override
    public int getFooterLayout(int viewType) {
        // No footer layout is needed, because hasFooter always returns false.
        return 0;
    }

    @Override
    public int getGroupCount() {
        return sections.size();
    }

    @Override
    public int getHeaderLayout(int viewType) {
        return R.layout.row_read_receipts_header;
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        return false;
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        // Hides the header of an empty section; for example, when nobody has read yet, the "Read
        // by" header is not shown.
        return sections.get(groupPosition).getStatuses().size() != 0;
    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {
        ReadStatusSection section = sections.get(groupPosition);
        BinderInteractor.ReadStatus readStatus = section.getStatuses().get(childPosition);
        BinderMember user = readStatus.member;

        // avatar and name
        MXAvatarImageView avatar = (MXAvatarImageView) holder.get(R.id.read_receipts_avatar);
        String avatarUrl = UserAvatarUtil.getCachedAvatar2x(user);
        String initials = UserNameUtil.getInitials(user.getFirstName(), user.getLastName());
        avatar.setAvatarPicture2x(avatarUrl, initials);
        TextView nameText = (TextView) holder.get(R.id.read_receipts_name);
        nameText.setText(UserNameUtil.getMemberFullName(user, binderObject));

        // time
        TextView timeText = (TextView) holder.get(R.id.read_receipts_time);
        // The time appears only in the read section. With exacttime set it is a full date-time;
        // otherwise it is a days-ago value measured from the current clock.
        if (getChildViewType(groupPosition, childPosition) == 1) {
            timeText.setVisibility(View.VISIBLE);
            if(readStatus.exacttime){
                timeText.setText(DateFormatUtil.formatDateTime(readStatus.timestamp, false));
            }else {
                timeText.setText(DateFormatUtil.formatDaysAgo(System.currentTimeMillis(), readStatus.timestamp));
            }

        } else {
            timeText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {

    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {
        ReadStatusSection section = sections.get(groupPosition);
        ImageView avatar = (ImageView) holder.get(R.id.read_receipts_header_icon);
        TextView titleText =(TextView) holder.get(R.id.read_receipts_header_name);
        if (titleText != null) {
            titleText.setText(section.getTitle());
        }
        if (avatar != null) {
            avatar.setImageResource(R.drawable.unread_status);
            // Group 0 takes the branding chat-action tint. The other group's LightingColorFilter
            // multiplies by black, which removes the icon's own colour, and then adds mxGrey60,
            // leaving a flat grey.
            if (groupPosition == 0) {
                avatar.setColorFilter(OrgBranding.getInstance().getChatActionColorFilter());
            } else {
                avatar.setColorFilter(new LightingColorFilter(Color.BLACK, ApplicationDelegate.getColor(R.color.mxGrey60)));
            }
        }
    }

    /**
     * Always produces exactly two sections, read first, and each keeps the order of readStatuses.
     * The order matters because view types and header tints are tied to group positions 0 and 1.
     */
    private void rebuildSections() {
        sections.clear();
        ArrayList<BinderInteractor.ReadStatus> readMembers = new ArrayList<>();
        ArrayList<BinderInteractor.ReadStatus> unreadMembers = new ArrayList<>();

        if (readStatuses != null && readStatuses.size() > 0) {
            for (BinderInteractor.ReadStatus status : readStatuses) {
                // A timestamp of 0 or below counts as unread.
                if (status.timestamp > 0) {
                    readMembers.add(status);
                } else {
                    unreadMembers.add(status);
                }
            }
        }
        ReadStatusSection readSection = new ReadStatusSection(ApplicationDelegate.getString(R.string.Read_by), readMembers);
        ReadStatusSection unreadSection = new ReadStatusSection(ApplicationDelegate.getString(R.string.Unread), unreadMembers);
        sections.add(readSection);
        sections.add(unreadSection);
    }

    /**
     * Members are matched by id. If the timestamp is unchanged the method returns without
     * refreshing. If no member matches, the incoming status is not added but the list is still
     * rebuilt and refreshed. For example, a member whose timestamp was 0 and who enters with a new
     * timestamp moves from Unread to Read by.
     */
    public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {
        if (readStatuses != null && readStatuses.size() > 0) {
            for (BinderInteractor.ReadStatus readStatus1 : readStatuses) {
                if (readStatus1.member.getId().equals(readStatus.member.getId())) {
                    if (readStatus1.timestamp == readStatus.timestamp)
                        return;
                    readStatus1.timestamp = readStatus.timestamp;
                    break;
                }
            }
        }
        rebuildSections();
        changeDataSet();
    }

    public void setBinderObject(BinderObject binderObject) {
        this.binderObject = binderObject;
    }

    /**
     * The list is kept by reference, so the timestamps that onUserEnterBinder changes are the
     * caller's entries; no notification happens here.
     */
    public void setReadStatuses(List<BinderInteractor.ReadStatus> list) {
        this.readStatuses = list;
        rebuildSections();
    }

    /**
     * Pairs a header title with the list of statuses shown under it.
     */
    static class ReadStatusSection {

        private String title;
        private List<BinderInteractor.ReadStatus> statuses;

        public ReadStatusSection(String title, List<BinderInteractor.ReadStatus> statuses) {
            this.title = title;
            this.statuses = statuses;
        }

        public List<BinderInteractor.ReadStatus> getStatuses() {
            return statuses;
        }

        public String getTitle() {
            return title;
        }
    }
}
