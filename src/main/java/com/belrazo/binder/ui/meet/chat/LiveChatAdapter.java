/*
 * Feeds a live-meeting chat list with four row layouts, chosen by whether a message is text or a
 * file and whether the current user sent it. newView inflates the layout for a position's type and
 * caches its widgets in a ViewHolder kept in the row's tag. bindView then fills that holder
 * through bindContent with the text or file name, the sender line and the avatar. A download icon
 * on file rows is shown only to the meeting host when downloads are allowed. Its tag carries a
 * BinderFile that onClick passes to the OnActionListener.
 */
package com.belrazo.binder.ui.meet.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.MxChatMessage;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.UserAvatarUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.meetsdk.Participant;
import com.belrazo.mepsdk.R;

public class LiveChatAdapter extends EnhancedArrayAdapter<MxChatMessage> implements View.OnClickListener {
    private Context context;
    private OnActionListener actionListener;
    /**
     * Stays true when no ACL manager is available. Otherwise it needs both the UI feature flag and
     * the ACL download permission, and it is evaluated once per adapter.
     */
    boolean downloadEnabled = true;

    public LiveChatAdapter(Context context, OnActionListener actionListener) {
        super(context);
        this.context = context;
        this.actionListener = actionListener;
        if (MEPCoreManager.getInstance().getACLManager() != null)
            downloadEnabled = MXUIFeatureConfig.isDownloadEnabled() && MEPCoreManager.getInstance().getACLManager().canDownloadFile();
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return (0 to 3). The list
        // view recycles rows per type and expects types below this count.
        return 4;
    }

    // 0: own text, 1: other's text, 2: own file, 3: other's file
    @Override
    public int getItemViewType(int position) {
        MxChatMessage chat = getItem(position);
        if(chat != null) {
            Participant actor = chat.getSender();
            if(actor != null) {
                // Only type 1 counts as text. Every other message type is rendered with the file
                // layouts.
                if (chat.getType() == 1) {
                    return actor.isMyself() ? 0 : 1;
                } else {
                    return actor.isMyself() ? 2 : 3;
                }
            }
        }

        // A missing message or sender falls back to the other-sender text layout.
        return 1;
    }

    /**
     * The caller passes true for other people's messages, so the header then includes the sender's
     * name. Own messages show only the time. Holder fields that a layout lacks stay null and are
     * skipped.
     */
    private void bindContent(ViewHolder vh, MxChatMessage chat, boolean shouldShowActorOnRight) {
        if (chat == null)
            return;

        if (chat.getType() == 1) {
            if (vh.contentView != null) {
                vh.contentView.setText(chat.getMessage());
            }
        } else {
            if (vh.fileNameView != null) {
                vh.fileNameView.setText(chat.getFileName());
            }
            if (vh.downloadView != null) {
                SessionRoster host = LiveMeetManager.getInst().getHostRoster();
                // Both conditions are needed: the feature/ACL flag and the current user being the
                // meeting host. Everyone else gets the icon removed from layout with GONE rather
                // than hidden.
                if (downloadEnabled && host != null && host.isMyself()) {
                    vh.downloadView.setVisibility(View.VISIBLE);
                    // A minimal BinderFile holding only the message's object id and id is stored
                    // in the icon's tag for onClick to read back.
                    BinderFile file = new BinderFile();
                    file.setObjectId(chat.getObjectId());
                    file.setId(chat.getId());
                    vh.downloadView.setTag(file);
                } else {
                    vh.downloadView.setVisibility(View.GONE);
                }
            }
        }

        SessionRoster roster = (SessionRoster) chat.getSender();

        if (vh.actorNameView != null) {
            if (shouldShowActorOnRight) {
                if (roster != null) {
                    // For example, a sender named Ann at 10:05 gets a header built from the
                    // x_dash_x template with "Ann" and the formatted time. With no sender the
                    // header is left unchanged.
                    vh.actorNameView.setText(ApplicationDelegate.getString(R.string.x_dash_x, roster.getName(), DateFormatUtil.formatOnlyTime(chat.getCreatedTime())));
                }
            } else {
                vh.actorNameView.setText(DateFormatUtil.formatOnlyTime(chat.getCreatedTime()));
            }
        }

        String avatarUri = null;
        if (roster != null) {
            // A roster without a user id gets a generated name-initials avatar. Otherwise the
            // cached avatar is used, and if none is cached a download is started while the row
            // shows initials for now.
            if (TextUtils.isEmpty(roster.getUserId())) {
                Uri uri = UserAvatarUtil.getNameInitialAvatarUri(roster);
                if (uri != null)
                    avatarUri = uri.toString();
            } else {
                avatarUri = UserAvatarUtil.getCachedAvatar(roster);
                if (TextUtils.isEmpty(avatarUri))
                    UserAvatarUtil.downloadAvatar(roster, new EntityBase.OnDownloadListener() {
                        @Override
                        public void onProgressUpdate(String s, long l, long l2) {

                        }

                        @Override
                        public void onComplete(String s, String s2) {
                            // Rebinds all rows once an avatar arrives, so the freshly cached image
                            // is picked up on the next bind.
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onError(String s, int i, String s2) {

                        }
                    });
            }
        }

        if (vh.avatarView != null) {
            vh.avatarView.setTag(roster);
            vh.avatarView.setAvatarPicture(avatarUri, ContactInfo.getInitials(roster));
            vh.avatarView.showPresence(false);
        }
    }

    private static class ViewHolder {
        public TextView actorNameView;
        FlexibleRichTextView contentView;
        TextView fileNameView;
        MXAvatarImageView avatarView;
        ImageView downloadView;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        MxChatMessage chat = getItem(position);
        ViewHolder vh = (ViewHolder) view.getTag();
        int type = getItemViewType(position);
        // Types 1 and 3 are messages from others, which get the name-and-time header.
        boolean alignRight = type == 1 || type == 3;
        bindContent(vh, chat, alignRight);
    }

    @Override
    protected View newView(final Context context, int position, final ViewGroup parent, int type) {
        // The layout is chosen from the position's computed type. The view is inflated without a
        // parent, so the list attaches it itself.
        int viewType = getItemViewType(position);
        final ViewHolder vh = new ViewHolder();
        RelativeLayout view = null;
        float radius = context.getResources().getDimension(R.dimen.chat_bubble_radius);
        switch (viewType) {
            case 0: {
                view = (RelativeLayout) View.inflate(parent.getContext(), R.layout.row_live_chat_talk_to, null);
                vh.actorNameView = (TextView) view.findViewById(R.id.tv_actor_name);
                vh.contentView = (FlexibleRichTextView) view.findViewById(R.id.tv_talk_content_flex);
                vh.contentView.setLinkClickable(false);
                vh.contentView.setMaxWidth(this.context.getResources().getDimensionPixelSize(R.dimen.chat_message_max_width));
                vh.contentView.setTextColor(context.getResources().getColor(R.color.chat_text_color));
                vh.avatarView = (MXAvatarImageView) view.findViewById(R.id.avatar);
                // The bubble background is assumed to be a GradientDrawable. Its fill, stroke and
                // radii are set per row at creation time.
                GradientDrawable background = (GradientDrawable) view.findViewById(R.id.layout_talk_content).getBackground();
                background.setColor(context.getResources().getColor(R.color.white));
                background.setStroke(1, context.getResources().getColor(R.color.mxGrey20));
                // Radii are pairs for top-left, top-right, bottom-right and bottom-left. Zeroing
                // the third pair squares the bottom-right corner of own bubbles.
                background.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, radius, radius});
                break;
            }
            case 1: {
                view = (RelativeLayout) View.inflate(parent.getContext(), R.layout.row_live_chat_talk_from, null);
                vh.actorNameView = (TextView) view.findViewById(R.id.tv_actor_name);
                vh.actorNameView.setTextColor(Color.BLACK);
                vh.contentView = (FlexibleRichTextView) view.findViewById(R.id.tv_talk_content_flex);
                vh.contentView.setMaxWidth(this.context.getResources().getDimensionPixelSize(R.dimen.chat_message_max_width));
                vh.contentView.setTextColor(context.getResources().getColor(R.color.chat_text_color));
                vh.avatarView = (MXAvatarImageView) view.findViewById(R.id.avatar);
                ((GradientDrawable) view.findViewById(R.id.layout_talk_content).getBackground()).setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, 0, 0});
                break;
            }
            case 2: {
                view = (RelativeLayout) View.inflate(parent.getContext(), R.layout.row_live_chat_file_to, null);
                vh.actorNameView = (TextView) view.findViewById(R.id.tv_actor_name);
                vh.fileNameView = (TextView) view.findViewById(R.id.tv_file_name);
                vh.avatarView = (MXAvatarImageView) view.findViewById(R.id.avatar);
                vh.fileNameView.setTextColor(context.getResources().getColor(R.color.chat_text_color));
                vh.downloadView = (ImageView) view.findViewById(R.id.iv_download);
                // The adapter is the shared click handler for every download icon. The specific
                // file is identified by the tag set during binding, not by the row position.
                vh.downloadView.setOnClickListener(this);
                GradientDrawable background = (GradientDrawable) view.findViewById(R.id.layout_talk_content).getBackground();
                background.setColor(context.getResources().getColor(R.color.white));
                background.setStroke(1, context.getResources().getColor(R.color.mxGrey20));
                background.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, radius, radius});
                break;
            }
            case 3: {
                view = (RelativeLayout) View.inflate(parent.getContext(), R.layout.row_live_chat_file_from, null);
                vh.actorNameView = (TextView) view.findViewById(R.id.tv_actor_name);
                vh.actorNameView.setTextColor(Color.BLACK);
                vh.fileNameView = (TextView) view.findViewById(R.id.tv_file_name);
                vh.avatarView = (MXAvatarImageView) view.findViewById(R.id.avatar);
                vh.fileNameView.setTextColor(context.getResources().getColor(R.color.chat_text_color));
                vh.downloadView = (ImageView) view.findViewById(R.id.iv_download);
                vh.downloadView.setOnClickListener(this);
                ((GradientDrawable) view.findViewById(R.id.layout_talk_content).getBackground()).setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, 0, 0});
                break;
            }
            default:
                break;
        }
        // With an unknown type nothing is inflated and null is returned. getItemViewType only
        // yields 0 to 3, so every switch case handles a real type.
        if (view != null)
            view.setTag(vh);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_download) {
            // The tag is the BinderFile placed there by bindContent. It is only set while the icon
            // is visible, that is, for the host with downloads enabled.
            BinderFile file = (BinderFile) v.getTag();
            downloadFile(file);
        }
    }

    /**
     * Downloading itself is left to the listener given at construction. Without a listener the
     * click is ignored.
     */
    private void downloadFile(BinderFile file) {
        if (actionListener != null)
            actionListener.onDownloadFile(file);
    }

    public interface OnActionListener {
        void onDownloadFile(BinderFile file);
    }
}
