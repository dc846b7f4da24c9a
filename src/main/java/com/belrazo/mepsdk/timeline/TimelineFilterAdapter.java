/*
 * Positions map into the title matches, then the member matches, and the last position is always
 * the footer. setResults clears both sections before addResults fills them, and either call hides
 * the footer progress and redraws the whole list, while showLoadMore redraws only the footer.
 * Titles and member names are coloured wherever the trimmed keyword occurs, and row taps go to the
 * optional TimelineFilterListener, routed by whether the row is a title match or a member match.
 */
package com.belrazo.mepsdk.timeline;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.mepsdk.widget.MXCoverViewHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The timeline's search results: first the chats whose title matched, then the chats a member
 * search found (with the matched members under the title), and last a footer row that shows the
 * load-more progress. With no results the footer is the only row.
 */
public class TimelineFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_FOOTER = 2;
    /**
     * Status of a user binder the user was invited to and has not joined yet.
     */
    private static final int STATUS_INVITED = 10;

    private final Context context;
    private final List<BinderWrapper> titleMatches = new ArrayList<>();
    private final List<BinderWrapper> memberMatches = new ArrayList<>();
    /**
     * The trimmed search term used for highlighting; an empty value turns highlighting off.
     */
    private String keywords = "";
    private boolean showLoadMore = false;
    private int selectedPosition = -1;
    /**
     * May stay null; every tap handler checks it first.
     */
    private TimelineFilterListener listener;

    public TimelineFilterAdapter(Context context) {
        this.context = context;
    }

    public void setListener(TimelineFilterListener listener) {
        this.listener = listener;
    }

    public void setKeywords(String keywords) {
        // Trimmed so that surrounding spaces never take part in the highlight match.
        this.keywords = keywords != null ? keywords.trim() : "";
    }

    public void setResults(List<BinderWrapper> usersList, List<BinderWrapper> channelsList) {
        // Both lists are emptied first, so a null list given to addResults leaves that section
        // empty instead of keeping old rows.
        titleMatches.clear();
        memberMatches.clear();
        addResults(usersList, channelsList);
    }

    /**
     * The title matches are replaced (they are recomputed from the whole timeline each time); the
     * member matches are appended. Hides the load-more progress.
     */
    public void addResults(List<BinderWrapper> usersList, List<BinderWrapper> channelsList) {
        if (usersList != null) {
            // A null usersList leaves the current title matches in place.
            titleMatches.clear();
            titleMatches.addAll(usersList);
        }
        if (channelsList != null) {
            memberMatches.addAll(channelsList);
        }
        showLoadMore = false;
        // Both sections may change, so the whole list is redrawn.
        notifyDataSetChanged();
    }

    public void showLoadMore(boolean show) {
        showLoadMore = show;
        // The footer is always the last row, so only that row is redrawn.
        notifyItemChanged(getItemCount() - 1);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public void cancelSelected() {
        int old = selectedPosition;
        selectedPosition = -1;
        if (old >= 0) {
            notifyItemChanged(old);
        }
    }

    /**
     * The entry at a position, or null for the footer.
     */
    public BinderWrapper getItem(int position) {
        // With 2 title matches and 3 member matches, position 4 gives member index 2 and position
        // 5, the footer, gives null.
        if (position < titleMatches.size()) {
            return titleMatches.get(position);
        }
        int index = position - titleMatches.size();
        return index < memberMatches.size() ? memberMatches.get(index) : null;
    }

    @Override
    public int getItemCount() {
        // The +1 is the footer, which exists even with no results.
        return titleMatches.size() + memberMatches.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == getItemCount() - 1 ? VIEW_TYPE_FOOTER : VIEW_TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_FOOTER) {
            return new FooterViewHolder(inflater.inflate(R.layout.mep_item_timeline_load_more, parent, false));
        }
        return new ItemViewHolder(inflater.inflate(R.layout.mep_item_timeline_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The footer only toggles its progress view and skips the selection state.
        if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).progress.setVisibility(showLoadMore ? View.VISIBLE : View.GONE);
            return;
        }
        // Selection is set on every item bind so recycled views drop a stale highlight; positions
        // past the title matches are bound as member matches.
        holder.itemView.setSelected(position == selectedPosition);
        ((ItemViewHolder) holder).bind(getItem(position), position >= titleMatches.size());
    }

    /**
     * The keyword is coloured with the branding color wherever it occurs (case-insensitive).
     */
    private CharSequence highlight(String text) {
        if (text == null) {
            return "";
        }
        SpannableString s = new SpannableString(text);
        if (TextUtils.isEmpty(keywords)) {
            return s;
        }
        // Text and keyword are both lowercased with the default locale so the match ignores case,
        // and spans are set at the indices found in the lowered text.
        String lower = text.toLowerCase(Locale.getDefault());
        String key = keywords.toLowerCase(Locale.getDefault());
        int color = OrgBranding.getInstance().getBrandingColor();
        int from = lower.indexOf(key);
        // Each search resumes after the previous match, so matches never overlap and the loop
        // ends; for "Anna and ann" with the key "an", spans go at 0, 5 and 9.
        while (from >= 0) {
            s.setSpan(new ForegroundColorSpan(color), from, from + key.length(), 0);
            from = lower.indexOf(key, from + key.length());
        }
        return s;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private final MXCoverView coverView;
        private final TextView titleView;
        private final TextView subtitleView;
        private final Button acceptButton;

        ItemViewHolder(View v) {
            super(v);
            coverView = (MXCoverView) v.findViewById(R.id.conversation_settings_cover);
            titleView = (TextView) v.findViewById(R.id.tv_title);
            subtitleView = (TextView) v.findViewById(R.id.tv_subtitle);
            acceptButton = (Button) v.findViewById(R.id.btn_accept);
        }

        void bind(final BinderWrapper item, final boolean memberMatch) {
            final UserBinder binder = item.userBinder();
            titleView.setText(highlight(item.getTitle()));
            List<String> names = new ArrayList<>();
            // Only member matches that are chats get a subtitle, listing the members the search
            // found in that chat.
            if (memberMatch && item instanceof ChatWrapper) {
                for (BinderMember member : ((ChatWrapper) item).getMembers()) {
                    names.add(UserNameUtil.getDisplayName(member));
                }
            }
            // An empty name list hides the subtitle, so title matches and chats with no found
            // members show the title alone.
            if (names.isEmpty()) {
                subtitleView.setVisibility(View.GONE);
            } else {
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText(highlight(TextUtils.join(", ", names)));
            }
            if (binder.hasCover()) {
                MXCoverViewHelper.loadCover(coverView, binder);
            } else {
                MXCoverViewHelper.loadFlatCover(coverView, binder, false);
            }
            // The accept button shows only for a binder with the invited status, but its handler
            // is set on every bind.
            acceptButton.setVisibility(binder.getStatus() == STATUS_INVITED ? View.VISIBLE : View.GONE);
            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onChatAccepted(binder);
                    }
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null) {
                        return;
                    }
                    // Member matches, and any entry that is not a ChatWrapper, report only the
                    // binder; a title-matched chat reports the whole wrapper.
                    if (memberMatch || !(item instanceof ChatWrapper)) {
                        listener.onChannelMemberItemClick(binder);
                    } else {
                        listener.onChannelNameItemClick((ChatWrapper) item);
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Counts as handled only when a context menu opened.
                    return v.showContextMenu();
                }
            });
        }
    }

    static class FooterViewHolder extends RecyclerView.ViewHolder {
        final View progress;

        FooterViewHolder(View v) {
            super(v);
            progress = v.findViewById(R.id.loading_progressbar);
        }
    }

    /**
     * Receives the row taps and the accept tap of an invited chat.
     */
    public interface TimelineFilterListener {
        void onChannelNameItemClick(ChatWrapper item);

        void onChannelMemberItemClick(UserBinder userBinder);

        void onChatAccepted(UserBinder userBinder);
    }
}
