/*
 * Backs a filterable list of mention candidates, which are users (UserObject) and bots. Every name
 * is worked out by one shared rule: a system user in an inbox binder shows the group's name, other
 * users show their full name resolved against the binder passed to setInboxBinder, and bots show
 * their own name. convertResultToString turns a chosen result into that text, isMatched and
 * matchesFilter keep the rows whose '@'-prefixed name starts with the typed filter, and
 * MentionedViewHolder draws each row. The binder must be set before filtering or binding, so that
 * names resolve against it.
 */
package com.belrazo.binder.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.MEPUIUtil;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.mepsdk.widget.MXCoverViewHelper;

import java.util.ArrayList;
import java.util.List;

public class MentionedPeopleAdapter<T extends EntityBase> extends
        FilterableArrayAdapter<T> {

    /**
     * The binder's type picks which name-resolution overload runs, and its inbox flag turns on the
     * group-name rule for system users. It stays null until setInboxBinder is called.
     */
    private EntityBase inboxBinder;

    /**
     * A null list is skipped, so the adapter starts empty.
     */
    public MentionedPeopleAdapter(Context context, List<T> items) {
        super(context);
        if (items != null)
            this.addAll(items);
    }

    /**
     * Reuses the holder that newView attached as the view's tag, so subview lookups happen once
     * per inflated row and not on every bind.
     */
    @Override
    protected void bindView(View view, Context context, int index) {
        Object item = getItem(index);
        MentionedViewHolder holder = (MentionedViewHolder) view.getTag();
        holder.bind((T) item, context);
    }

    /**
     * @return the mOriginalValues
     */
    public ArrayList getOriginalValues() {
        return mOriginalValues;
    }

    /**
     * A disabled user yields null instead of a name. A system-user BinderMember in an inbox binder
     * yields the group name, other users get their full name, and bots get their own name.
     * Anything else falls through to the base conversion.
     */
    @Override
    protected CharSequence convertResultToString(Object resultValue) {
        if (resultValue instanceof UserObject) {
            UserObject member = (UserObject) resultValue;
            if (member.isDisabled()) {
                // skip disabled member
                return null;
            }

            // get org name
            if (resultValue instanceof BinderMember && isInboxBinder()) {
                BinderMember binderMember = (BinderMember) resultValue;
                if (binderMember.isSystemUser()) {
                    return MEPCoreManager.getInstance().getGroupManager().getGroupObject().getName();
                }
            }

            // Any binder that is not a UserBinder, null included, goes through the BinderObject
            // overload.
            if (inboxBinder instanceof UserBinder) {
                return UserNameUtil.getActorFullName(member, (UserBinder) inboxBinder);
            } else {
                return UserNameUtil.getActorFullName(member, (BinderObject) inboxBinder);
            }
        } else if (resultValue instanceof Bot) {
            Bot bot = (Bot) resultValue;
            return bot.getName();
        }
        return super.convertResultToString(resultValue);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int resource) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.row_participant_list, null);
        MentionedViewHolder holder = new MentionedViewHolder(itemView);
        itemView.setTag(holder);
        return itemView;
    }

    /**
     * Name lookups, filtering and binding all read this value later. Setting it does not refresh
     * rows already drawn.
     */
    public void setInboxBinder(EntityBase binder) {
        this.inboxBinder = binder;
    }

    /**
     * Returns false for null or for any other entity type, because only UserBinder and
     * BinderObject carry the inbox flag here.
     */
    private boolean isInboxBinder() {
        if (inboxBinder instanceof UserBinder) {
            return ((UserBinder) inboxBinder).isInbox();
        } else if (inboxBinder instanceof BinderObject) {
            return ((BinderObject) inboxBinder).isInbox();
        }
        return false;
    }

    /**
     * An empty filter keeps every row. A team entry stays if its own name matches or, failing
     * that, if any member of its team matches, so typing a teammate's name still shows the team.
     */
    @Override
    protected boolean isMatched(T item) {
        if (TextUtils.isEmpty(mFilterString)) {
            return true;
        }

        if (item instanceof BinderMember && ((BinderMember) item).isTeam()) {
            if (matchesFilter(item)) {
                return true;
            } else {
                UserTeam team = ((BinderMember) item).getTeam();
                if (team != null) {
                    List<TeamMember> teamMembers = team.getMembers();
                    if (teamMembers != null) {
                        for (TeamMember teamMember : teamMembers) {
                            // The unchecked cast to T is harmless here, because matchesFilter only
                            // inspects its argument through instanceof checks.
                            if (matchesFilter((T) teamMember)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return matchesFilter(item);
    }

    private boolean matchesFilter(T value) {
        CharSequence str = null;
        if (value instanceof UserObject) {

            // get org name
            if (value instanceof BinderMember && isInboxBinder()
                    && ((BinderMember) value).isSystemUser()) {
                str = MEPCoreManager.getInstance().getGroupManager().getGroupObject().getName();
            } else if (inboxBinder instanceof UserBinder) {
                str = UserNameUtil.getActorFullName((UserObject) value, (UserBinder) inboxBinder);
            } else {
                str = UserNameUtil.getActorFullName((UserObject) value, (BinderObject) inboxBinder);
            }

        } else if (value instanceof Bot) {
            Bot bot = (Bot) value;
            str = bot.getName();
        }
        if (!TextUtils.isEmpty(str)) {
            str = String.format("@%s", str.toString().toLowerCase());
            if (str.toString().startsWith(mFilterString.toString().toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Caches one inflated row's subviews. bind rewrites every view it uses, so the same row can
     * later be shown for a different entry.
     */
    public class MentionedViewHolder {
        private View itemView;
        private TextView nameView;
        private MXCoverView coverView;
        private MXAvatarImageView botAvatarView;
        private ImageView externalBadgeView;
        private int externalBadgeWidth;
        private View oooView;

        public MentionedViewHolder(View view) {
            this.itemView = view;
            coverView = (MXCoverView) view.findViewById(R.id.mention_avatar);
            botAvatarView = (MXAvatarImageView) view.findViewById(R.id.mention_bot_avatar);
            externalBadgeView = (ImageView) view.findViewById(R.id.mention_external_badge);
            // Saves the layout's badge width so it can be restored after a bind has collapsed it
            // to zero.
            externalBadgeWidth = externalBadgeView.getLayoutParams().width;
            nameView = (TextView) view.findViewById(R.id.mention_name);
            oooView = view.findViewById(R.id.mention_ooo);
        }

        public void bind(T item, Context context) {
            if (item instanceof UserObject) {
                UserObject member = (UserObject) item;
                boolean isSystemUser = false;
                // get org name
                if (item instanceof BinderMember && isInboxBinder()) {
                    BinderMember binderMember = (BinderMember) item;
                    isSystemUser = binderMember.isSystemUser();
                }

                coverView.setVisibility(View.VISIBLE);
                botAvatarView.setVisibility(View.GONE);
                externalBadgeView.setVisibility(MEPUIUtil.canShowExternalBadge(member) ? View.VISIBLE : View.GONE);
                // A hidden badge is given zero width, and a shown one gets the saved width back,
                // because a row rebound to another member may need it again.
                if (externalBadgeView.getVisibility() == View.GONE) {
                    ViewGroup.LayoutParams lp = externalBadgeView.getLayoutParams();
                    lp.width = 0;
                    externalBadgeView.setLayoutParams(lp);
                } else {
                    ViewGroup.LayoutParams lp = externalBadgeView.getLayoutParams();
                    lp.width = externalBadgeWidth;
                    externalBadgeView.setLayoutParams(lp);
                }
                // 400: out of office presence status
                oooView.setVisibility(MXUIFeatureConfig.isUserPresenceEnabled() && member.getPresenceStatus() == 400
                        ? View.VISIBLE : View.GONE);

                String displayName;
                if (isSystemUser) {
                    displayName = MEPCoreManager.getInstance().getGroupManager().getGroupObject().getName();
                } else if (inboxBinder instanceof UserBinder) {
                    displayName = UserNameUtil.getActorFullName(member, (UserBinder) inboxBinder);
                } else {
                    displayName = UserNameUtil.getActorFullName(member, (BinderObject) inboxBinder);
                }
                // Alpha is set in both branches, and again for bots, because a row last bound to a
                // disabled member would otherwise stay faded.
                if (member.isDisabled()) {
                    itemView.setAlpha(0.2f);
                    nameView.setText(context.getResources().getString(R.string.disabled, displayName));
                } else {
                    itemView.setAlpha(1.0f);
                    nameView.setText(displayName);
                }

                // The system user gets the organisation cover instead of a personal avatar.
                if (isSystemUser) {
                    MXCoverViewHelper.loadOrgCover(coverView, true);
                } else {
                    MXCoverViewHelper.loadAvatar(coverView, member, false);
                }
            } else if (item instanceof Bot) {// bot
                // A bot swaps the cover view for the bot avatar view and hides the badge and the
                // out-of-office marker, which an earlier user bind may have shown. The avatar gets
                // the picture URL and the initials of the bot's name.
                Bot bot = (Bot) item;
                coverView.setVisibility(View.GONE);
                botAvatarView.setVisibility(View.VISIBLE);

                externalBadgeView.setVisibility(View.GONE);
                oooView.setVisibility(View.GONE);

                botAvatarView.setAvatarPicture(bot.getPictureUrl(), UserNameUtil.getInitials(bot.getName(), null));

                String displayName = bot.getName();
                itemView.setAlpha(1.0f);
                nameView.setText(displayName);
            }
        }

    }
}
