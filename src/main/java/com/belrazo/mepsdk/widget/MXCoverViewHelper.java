/*
 * Picks and renders cover images into an MXCoverView for teams, conversations (both UserBinder and
 * BinderObject), the organization, single users, image URIs and resource lists. The public static
 * entry points sort a conversation into a case (meet, ACD, custom cover, private or local, inbox,
 * relation, group) and hand it to a loader object. Each loader writes its own identity into the
 * view's tag in its constructor. Its refresh() then binds either a cached file or a placeholder
 * while a download is started with the loader as listener. When a download completes, refresh runs
 * again only if the view still carries that loader's tag, so a view rebound to another entity
 * keeps its newer content. Per-loader pendingTags let a refresh tell whether a download finished
 * synchronously during the download call and already bound the real image.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;

import androidx.collection.ArraySet;

import com.belrazo.binder.model.entity.ACDChannel;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.GroupObject;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.BrandingInteractor;
import com.belrazo.binder.model.interactor.BrandingInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.util.CoreStringUtil;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MEPChannelUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserAvatarUtil;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.core.RelationManager;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * The helper class of {@link MXCoverView}.
 */
public final class MXCoverViewHelper {
    /**
     * Used only by the loaders' onError logging.
     */
    private static final String LOG_TAG = MXCoverViewHelper.class.getSimpleName();

    /**
     * Ascending by member sequence. Long.compare avoids the overflow that subtracting two long
     * sequences and narrowing to int could cause.
     */
    private static final Comparator<BinderMember> MEMBER_SEQUENCE_ORDER = (self, other) -> Long.compare(self.getSequence(), other.getSequence());


    /**
     * Only static entry points; the class is never instantiated.
     */
    private MXCoverViewHelper() {
    }

    /**
     * Team covers depend only on the team id, so each overload reduces its argument to that id.
     */
    public static void loadTeamCover(MXCoverView view, BinderMember user) {
        loadTeamCover(view, user.getTeamId());
    }

    /**
     * Maps the last character of the team id onto one of ten team drawables. For example "t7" ends
     * in '7' (code 55), and 55 % 10 = 5, so ic_team_5 is used. A null or empty id leaves the char
     * at 0, which gives 0 and so ic_team_10.
     */
    public static void loadTeamCover(MXCoverView view, String teamId) {
        char lastTeamC = 0;
        if (!TextUtils.isEmpty(teamId)) {
            lastTeamC = teamId.charAt(teamId.length() - 1);
        }

        MXCoverView.ChildBuilder builder = new MXCoverView.ChildBuilder();
        // A char is never negative, so the remainder is always 0..9 and exactly one branch below
        // sets an image.
        long i = lastTeamC % 10;
        if (i == 0) {
            builder.setImageResource(R.drawable.ic_team_10);
        } else if (i == 1) {
            builder.setImageResource(R.drawable.ic_team_1);
        } else if (i == 2) {
            builder.setImageResource(R.drawable.ic_team_2);
        } else if (i == 3) {
            builder.setImageResource(R.drawable.ic_team_3);
        } else if (i == 4) {
            builder.setImageResource(R.drawable.ic_team_4);
        } else if (i == 5) {
            builder.setImageResource(R.drawable.ic_team_5);
        } else if (i == 6) {
            builder.setImageResource(R.drawable.ic_team_6);
        } else if (i == 7) {
            builder.setImageResource(R.drawable.ic_team_7);
        } else if (i == 8) {
            builder.setImageResource(R.drawable.ic_team_8);
        } else if (i == 9) {
            builder.setImageResource(R.drawable.ic_team_9);
        }

        // Setting the tag even without a loader makes any earlier loader on this view see a
        // mismatch in onComplete and skip its refresh, so a late download cannot replace the team
        // image.
        view.setTag(teamId);
        // One child with no presence indicator, a zero second int and the boolean flag off.
        view.bindSingleChild(builder.build(), 0, 0, false);
    }
    public static void loadTeamCover(MXCoverView view, UserTeam user) {
        loadTeamCover(view, user.getTeamId());
    }

    /**
     * Load cover image for the input binder. Automatically detect chat type and do proper update, including:
     *
     *  - 1-1 chat
     *  - p2p chat
     *  - relation chat
     *  - inbox
     *  - group chat
     *
     * @param view Target cover view.
     * @param binder Target binder.
     * @param presenceClient The remote client, can be null.
     */
    public static void loadCover(MXCoverView view, UserBinder binder, UserObject presenceClient) {
        // Leaves the view untouched, so whatever it showed before stays visible.
        if (binder.isMeet()) {
            // Meet is not supported
            return;
        }

        // ACD is checked before hasCover, so an ACD conversation always shows the channel picture
        // even if it has its own cover.
        if (binder.isACD()) {
            new AcdCoverLoader(binder, view, presenceClient).refresh();
            return;
        }

        if (binder.hasCover()) {
            new BinderCoverLoader(binder, view, presenceClient).refresh();
            return;
        }

        // Private and local conversations show one person. If no peer is found, the current user's
        // own avatar is shown instead.
        if (binder.isLocal() || BinderUtil.isMyPrivateConversation(binder)) {
            // 1-1 + P2P
            UserObject user = BinderUtil.findPeerFromPrivateConversation(binder);
            if (user == null) {
                user = MyProfileInteractorImpl.getInstance().getCurrentUser();
            }
            new UserCoverLoader(user, view, presenceClient).refresh();
            return;
        }

        // If an internal user's inbox has no client member, none of these branches returns. The
        // code then falls through to the relation and group handling below.
        if (binder.isInbox()) {
            Me me = MyProfileInteractorImpl.getInstance().getCurrentUser();
            boolean isInternalUser = me != null && me.isInternalUser();
            if (!isInternalUser) {
                // External user, show org cover
                loadOrgCover(view, true);
                return;
            }

            // Internal user, show client avatar
            BinderMember client = BinderUtil.findClientFromInboxConversation(binder);
            if (client != null) {
                // The inbox drawable is passed as the overlay icon. This constructor sets no
                // presence user.
                new UserCoverLoader(client, view, R.drawable.ic_inbox).refresh();
                return;
            }
        }

        // 0 means no overlay; only the social types mapped in getSocialIconRes give an icon.
        int overlayRes = getSocialIconRes(binder.getSocialType());

        if (RelationManager.isMyRelationConversation(binder)) {
            // Relation
            UserObject peer = BinderUtil.findPeerFromRelationConversation(binder);
            if (peer != null) {
                // The shown constructors carry either a presence user or an overlay, not both.
                // When a presence client is given, the social icon is dropped in favour of the
                // presence indicator.
                if (presenceClient == null && overlayRes != 0) {
                    new UserCoverLoader(peer, view, overlayRes).refresh();
                } else {
                    new UserCoverLoader(peer, view, presenceClient).refresh();
                }

                return;
            }
        }

        // Others, group conversations...
        List<BinderMember> members = binder.getInnerBinder().getMembers(true);
        // Sorted in place so that pickFourCoverMembers takes the earliest members by sequence.
        Collections.sort(members, MEMBER_SEQUENCE_ORDER);

        MultiAvatarLoader.create(view, pickFourCoverMembers(members), overlayRes).refresh();
    }

    /**
     * Pick top 4 members from the input list. The priority is: yourself has the lowest priority, other members
     * follow the order of the input list.
     *
     * @param members Input list.
     * @return Top 4 members in the result order.
     */
    private static List<UserObject> pickFourCoverMembers(List<? extends UserObject> members) {
        // The capacity is only an initial size; the list still grows to four.
        List<UserObject> result = new ArrayList<>(3);
        UserObject self = null;
        // For example [me, A, B, C, D, E] gives [A, B, C, D] and self is dropped. [A, me, B] gives
        // [A, B, me]. If several entries report isMyself, the last one seen is kept.
        for (UserObject member : members) {
            if (member.isMyself()) {
                self = member;
            } else {
                result.add(member);
                // The loop stops at four, so members after the fourth non-self member are never
                // examined, including a later self.
                if (result.size() == 4) {
                    break;
                }
            }
        }

        if (result.size() < 4 && self != null) {
            result.add(self);
        }

        return result;
    }

    /**
     * Same classification without a presence indicator.
     */
    public static void loadCover(MXCoverView view, UserBinder binder) {
        loadCover(view, binder, null);
    }

    /**
     * The BinderObject variant has no meet or ACD checks and never shows presence. Otherwise it
     * follows the UserBinder flow.
     */
    public static void loadCover(MXCoverView view, BinderObject binder) {
        if (binder.hasCover()) {
            new BinderObjectCoverLoader(binder, view, null).refresh();
            return;
        }

        if (binder.isLocal() || BinderUtil.isMyPrivateConversation(binder)) {
            // 1-1 + P2P
            UserObject user = BinderUtil.findPeerFromPrivateConversation(binder);
            if (user == null) {
                user = MyProfileInteractorImpl.getInstance().getCurrentUser();
            }
            new UserCoverLoader(user, view, null).refresh();
            return;
        }

        if (binder.isInbox()) {
            Me me = MyProfileInteractorImpl.getInstance().getCurrentUser();
            boolean isInternalUser = me != null && me.isInternalUser();
            if (!isInternalUser) {
                // External user, show org cover
                loadOrgCover(view, true);
                return;
            }

            // Internal user, show client avatar
            BinderMember client = BinderUtil.findClientFromInboxConversation(binder);
            if (client != null) {
                new UserCoverLoader(client, view, R.drawable.ic_inbox).refresh();
                return;
            }
        }

        int overlayRes = getSocialIconRes(binder.getSocialType());

        if (RelationManager.isMyRelationConversation(binder)) {
            // Relation
            UserObject peer = BinderUtil.findPeerFromRelationConversation(binder);
            if (peer != null) {
                // For a relation the only decoration here is the social overlay; with no social
                // type the peer is shown bare.
                if ( overlayRes != 0 ) {
                    new UserCoverLoader(peer, view, overlayRes).refresh();
                } else {
                    new UserCoverLoader(peer, view, null).refresh();
                }
                return;
            }
        }

        // Others, group conversations...
        List<BinderMember> members = binder.getMembers(true);
        Collections.sort(members, MEMBER_SEQUENCE_ORDER);

        MultiAvatarLoader.create(view, pickFourCoverMembers(members), overlayRes).refresh();
    }

    /**
     * The flag does not select a presence user. It is stored as the single-child badge flag.
     */
    public static void loadOrgCover(MXCoverView view, boolean showUserPresence) {
        new OrgCoverLoader(view, showUserPresence).refresh();
    }

    /**
     * When presence is wanted, the user supplies both the image and the presence status.
     */
    public static void loadAvatar(MXCoverView view, UserObject user, boolean showPresence) {
        new UserCoverLoader(user, view, showPresence ? user : null).refresh();
    }

    /**
     * Requests size 4. getAvatarPictureType keeps 4 only when the user is the current user; for
     * anyone else it drops to 1, which loads the base picture.
     */
    public static void loadAvatar4x(MXCoverView view, UserObject user) {
        new UserCoverLoader(view, user, Integer.valueOf(4)).refresh();
    }

    /**
     * Shows at most the first three users. subList is a view over the caller's list, not a copy.
     * No count or overflow is shown and displayMode is 0.
     */
    public static void loadCover(MXCoverView view, List<UserObject> members) {
        List<UserObject> inputs = members.size() > 3 ? members.subList(0, 3) : members;

        MultiAvatarLoader.create(view, inputs, 0).refresh();
    }

    /**
     * Builds a rounded placeholder filled with the group's branding colour. In dark mode the dark
     * colour is used, then the light one if the dark is 0, then mxColorPrimary if both are 0. For
     * example, dark mode with a dark colour of 0 and a light colour of red fills the shape red.
     */
    public static Drawable getGroupCoverPlaceholder(GroupObject groupObject) {
        if (groupObject == null) return null;

        Context context = ApplicationDelegate.getContext();
        boolean isCoreThemes = AndroidUtils.isDarkMode(context);
        int color = isCoreThemes ? groupObject.getBrandingColorDark() : groupObject.getBrandingColor();
        if (isCoreThemes && color == 0) {
            color = groupObject.getBrandingColor();
        }

        // Simulate the rounded rect
        GradientDrawable roundRect = new GradientDrawable();
        roundRect.setShape(GradientDrawable.RECTANGLE);
        roundRect.setColor(color == 0 ? ApplicationDelegate.getColor(R.color.mxColorPrimary) : color);
        // 6 dp is converted to pixels for the current display density.
        roundRect.setCornerRadius(UIDevice.dip2px(ApplicationDelegate.getContext(), 6.0F));
        return roundRect;
    }

    /**
     * Shows the first two users and an overflow label for the rest, capped at 99. With 5 members
     * the overflow is 5 - 2 = 3, giving "+3". With 150 members it is 148 > 99, giving "99+".
     */
    public static void loadFlat2Cover(MXCoverView view, List<? extends UserObject> members) {
        int totalCount = members.size();
        List<? extends UserObject> inputs = totalCount > 2 ? members.subList(0, 2) : members;

        int overflowLimit = 99;
        boolean showOverflow = true;

        MultiAvatarLoader.create(view, inputs, totalCount, showOverflow, overflowLimit).refresh();
    }

    /**
     * A flat variant of loadCover. It has no ACD or inbox handling and no presence, shows three
     * group members, and shows an overflow label only when dropShadow is true.
     */
    public static void loadFlatCover(MXCoverView view, UserBinder conv, boolean dropShadow) {
        if (conv.isMeet()) {
            // Meet is not supported
            return;
        }

        if (conv.hasCover()) {
            new BinderCoverLoader(conv, view, null).refresh();
            return;
        }

        if (conv.isLocal() || BinderUtil.isMyPrivateConversation(conv)) {
            // 1-1 + P2P
            UserObject user = BinderUtil.findPeerFromPrivateConversation(conv);
            if (user == null) {
                user = MyProfileInteractorImpl.getInstance().getCurrentUser();
            }
            new UserCoverLoader(user, view, null).refresh();
            return;
        }

        if (RelationManager.isMyRelationConversation(conv)) {
            // Relation
            UserObject peer = BinderUtil.findPeerFromRelationConversation(conv);
            if (peer != null) {

                // Resolved only inside the relation branch; group covers built here pass no
                // overlay.
                int overlayRes = getSocialIconRes(conv.getSocialType());

                if ( overlayRes != 0 ) {
                    new UserCoverLoader(peer, view, overlayRes).refresh();
                } else {
                    new UserCoverLoader(peer, view, null).refresh();
                }
                return;
            }
        }

        // Others, group conversations...
        List<BinderMember> members = conv.getInnerBinder().getMembers(true);
        Collections.sort(members, MEMBER_SEQUENCE_ORDER);

        List<? extends UserObject> inputs = pickThreeCoverMembers(members);
        // The full member count, self included. The overflow is that count minus the number shown.
        // With 12 members and 3 shown it is 9, which is not above the limit, so "+9" is shown.
        // With 13 members it is 10, so "9+" is shown.
        int totalCount = members.size();
        boolean showOverflow = dropShadow;
        int overflowLimit = 9;

        MultiAvatarLoader.create(view, inputs, totalCount, showOverflow, overflowLimit).refresh();
    }

    /**
     * Same flow as the UserBinder flat cover, for a BinderObject.
     */
    public static void loadFlatCover(MXCoverView view, BinderObject conv, boolean dropShadow) {
        if (conv.hasCover()) {
            new BinderObjectCoverLoader(conv, view, null).refresh();
            return;
        }

        if (conv.isLocal() || BinderUtil.isMyPrivateConversation(conv)) {
            // 1-1 + P2P
            UserObject user = BinderUtil.findPeerFromPrivateConversation(conv);
            if (user == null) {
                user = MyProfileInteractorImpl.getInstance().getCurrentUser();
            }
            new UserCoverLoader(user, view, null).refresh();
            return;
        }

        if (RelationManager.isMyRelationConversation(conv)) {
            // Relation
            UserObject peer = BinderUtil.findPeerFromRelationConversation(conv);
            if (peer != null) {
                    int overlayRes = getSocialIconRes(conv.getSocialType());

                    if ( overlayRes != 0 ) {
                        new UserCoverLoader(peer, view, overlayRes).refresh();
                    } else {
                        new UserCoverLoader(peer, view, null).refresh();
                    }

                return;
            }
        }

        // Others, group conversations...
        List<BinderMember> members = conv.getMembers(true);
        Collections.sort(members, MEMBER_SEQUENCE_ORDER);

        // Members are sorted by sequence first, so the three shown are the earliest non-self
        // members.
        List<UserObject> inputs = pickThreeCoverMembers(members);
        int totalCount = members.size();
        boolean showOverflow = dropShadow;
        int overflowLimit = 9;

        MultiAvatarLoader.create(view, inputs, totalCount, showOverflow, overflowLimit).refresh();
    }

    /**
     * Pick top 3 members from the input list. The priority is: yourself has the lowest priority, other members
     * follow the order of the input list.
     *
     * @param members Input list.
     * @return Top 3 members in the result order.
     */
    private static List<UserObject> pickThreeCoverMembers(List<? extends UserObject> members) {
        // Same rule as pickFourCoverMembers with a limit of three. [me, A, B, C] gives [A, B, C];
        // [me, A] gives [A, me].
        List<UserObject> result = new ArrayList<>(3);
        UserObject self = null;
        for (UserObject member : members) {
            if (member.isMyself()) {
                self = member;
            } else {
                result.add(member);
                if (result.size() == 3) {
                    break;
                }
            }
        }

        if (result.size() < 3 && self != null) {
            result.add(self);
        }

        return result;
    }

    /**
     * Maps the numeric social type to an overlay drawable. Only 10, 20 and 30 have icons; any
     * other value returns 0, which callers treat as no overlay.
     */
    private static int getSocialIconRes(int socialType) {
        int icon;
        switch (socialType) {
            case 10:
                icon = R.drawable.ic_social_wechat;
                break;
            case 20:
                icon = R.drawable.ic_social_line;
                break;
            case 30:
                icon = R.drawable.ic_social_whatsapp;
                break;
            default:
                icon = 0;
                break;
        }
        return icon;
    }

    /**
     * A null Uri falls back to the default avatar drawable. The view's tag is not changed here.
     */
    public static void loadImageUri(MXCoverView view, Uri imageUri) {
        MXCoverView.ChildBuilder builder = new MXCoverView.ChildBuilder();
        if (imageUri == null) {
            builder.setImageResource(R.drawable.user_default_avatar2);
        } else {
            builder.setImageUri(imageUri);
        }
        MXCoverView.Child child = builder.build();
        view.bindSingleChild(child, 0, 0, false);
    }

    /**
     * An empty array leaves the view as it was. Only the first three resources are rendered.
     */
    public static void loadImageResources(MXCoverView view, int[] imageResIds) {
        if (imageResIds.length == 0) {
            return;
        }

        int indicator = 0;
        int badge = 0;
        int totalCount = 0;
        boolean showCount = false;

        int renderCount = Math.min(3, imageResIds.length);
        List<MXCoverView.Child> children = new ArrayList<>(renderCount);
        for (int id = 0; id < renderCount; ++id) {
            MXCoverView.ChildBuilder builder = new MXCoverView.ChildBuilder();
            builder.setImageResource(imageResIds[id]);
            MXCoverView.Child child = builder.build();
            children.add(child);
        }

        // A single image goes through the single-child path. Several go through bindChildren, and
        // since showCount is false here the second argument is always 0.
        if (renderCount == 1) {
            view.bindSingleChild(children.get(0), indicator, badge, showCount);
        } else {
            view.bindChildren(children, showCount ? totalCount : 0);
        }
    }

    /**
     * Common base of all loaders and the listener given to entity downloads. pendingTags is per
     * loader instance, and each entry point creates a new loader, so it only records downloads
     * this loader started.
     */
    private static abstract class TagAwareLoader implements EntityBase.OnDownloadListener {
        final MXCoverView view;
        final Set<String> pendingTags = new ArraySet<>(3);

        TagAwareLoader(MXCoverView view) {
            this.view = view;
        }

        /**
         * This value is written into the view's tag and later compared with it to decide whether a
         * callback still applies.
         */
        abstract String getViewTag();

        /**
         * Called when a cached file was found, so an outer refresh can see that the download
         * already finished.
         */
        void removePending(String tag) {
            pendingTags.remove(tag);
        }

        boolean isNotPending(String tag) {
            return !pendingTags.contains(tag);
        }

        void markPending(String tag) {
            pendingTags.add(tag);
        }

        abstract void refresh();

        /**
         * The callback's own tag is ignored. The loader's identity is compared with the view's
         * current tag, and refresh runs only if the view was not rebound in between.
         */
        @Override
        public void onComplete(String tag, String result) {
            if (getViewTag().equals(view.getTag())) {
                refresh();
            }
        }

        @Override
        public void onProgressUpdate(String tag, final long completed, final long total) {
        }

        @Override
        public void onError(String tag, int errorCode, String errorMessage) {
            // Errors are only logged. The placeholder bound earlier stays on the view and no retry
            // is made.
            Log.d(LOG_TAG, "Download(tag={}) failed(code={}, msg={})!", getViewTag(), errorCode, errorMessage);
        }
    }

    /**
     * Binds up to four avatar children and, optionally, a text child with an overflow count.
     */
    private static final class MultiAvatarLoader extends TagAwareLoader {
        final List<? extends UserObject> users;
        final boolean showCount;
        final int totalCount;
        final boolean showOverflow;
        final int overflowLimit;
        /**
         * Passed as the second argument of bindChildren.
         */
        final int displayMode;

        private MultiAvatarLoader(MXCoverView view,
                                  List<? extends UserObject> users,
                                  boolean showCount,
                                  int totalCount,
                                  boolean showOverflow,
                                  int overflowLimit,
                                  int displayMode) {
            super(view);
            this.users = users;
            this.showCount = showCount;
            this.totalCount = totalCount;
            this.showOverflow = showOverflow;
            this.overflowLimit = overflowLimit;
            this.displayMode = displayMode;

            // The tag is the concatenation of all user ids, for example "u1" and "u2" give "u1u2".
            // Any callback for one of these users re-runs the whole group refresh.
            view.setTag(getViewTag());
        }

        /**
         * No count: showOverflow is false, so no overflow label is ever added and the limit of 9
         * is not used.
         */
        static MultiAvatarLoader create(MXCoverView view, List<UserObject> users, int displayMode) {
            return new MultiAvatarLoader(view, users, false, users.size(), false, 9, displayMode);
        }

        /**
         * With count enabled, the overflow label depends on showOverflow. displayMode is always 0.
         */
        static MultiAvatarLoader create(MXCoverView view,
                                        List<? extends UserObject> users,
                                        int totalCount,
                                        boolean showOverflow,
                                        int overflowLimit) {
            return new MultiAvatarLoader(view, users, true, totalCount, showOverflow, overflowLimit, 0);
        }

        @Override
        String getViewTag() {
            StringBuilder builder = new StringBuilder();
            for (UserObject user : users) {
                builder.append(user.getUserId());
            }
            return builder.toString();
        }

        @Override
        void refresh() {
            // Each user becomes one child: deleted users get the default avatar, users with a
            // picture get the 4x file or a download, and the rest get a name-initials image or the
            // default avatar.
            List<MXCoverView.Child> children = new ArrayList<>(4);
            for (UserObject user : users) {
                String tag = user.getUserId();
                MXCoverView.ChildBuilder childBuilder = new MXCoverView.ChildBuilder();
                if (user.isDeletedUser()) {
                    childBuilder.setImageResource(R.drawable.user_default_avatar2);
                } else if (user.hasPicture()) {
                    String path = user.getPicture4x();
                    if (TextUtils.isEmpty(path)) {
                        // Marked under the single user id, while onComplete compares the
                        // concatenated group tag with the view's tag.
                        markPending(tag);
                        user.downloadPicture4x(this);
                        // A synchronous download already re-ran refresh and bound the full set.
                        // This pass is abandoned so it does not overwrite that result with
                        // placeholders.
                        if (isNotPending(tag)) {
                            // 3. Download finished, ignore submit the result if needed.
                            return;
                        }

                        // 2. Download follow: placeholder
                        childBuilder.setImageResource(R.drawable.user_default_avatar2);
                    } else {
                        // 1. Cached
                        removePending(tag);
                        childBuilder.setImageFile(new File(path));
                    }
                } else {
                    final Uri initialAvatarUri = UserAvatarUtil.getNameInitialAvatarUri(user);
                    if (initialAvatarUri == null) {
                        childBuilder.setImageResource(R.drawable.user_default_avatar2);
                    } else {
                        childBuilder.setImageUri(initialAvatarUri);
                    }
                }
                MXCoverView.Child child = childBuilder.build();
                children.add(child);

                // Caps the avatars at four even if more users were passed.
                if (children.size() == 4) {
                    break;
                }
            }

            if (showCount) {
                if (showOverflow) {
                    int overflowCount = totalCount - users.size();
                    // No label when everyone fits. For example a totalCount of 3 with 3 users
                    // gives 0.
                    if (overflowCount > 0) {
                        String text = overflowCount > overflowLimit ?
                                overflowLimit + "+" : "+" + overflowCount;
                        MXCoverView.ChildBuilder childBuilder = new MXCoverView.ChildBuilder();
                        childBuilder.setText(text);
                        MXCoverView.Child child = childBuilder.build();
                        children.add(child);
                    }
                }

                view.bindChildren(children, displayMode);
            } else {
                view.bindChildren(children, displayMode);
            }
        }
    }

    /**
     * Base for loaders that bind exactly one image. Subclasses supply the cached path, the
     * download call and the placeholder. showBadge stays false unless a subclass sets it; only
     * OrgCoverLoader does.
     */
    private static abstract class CoverLoader extends TagAwareLoader {
        final UserObject presenceUser;
        boolean showBadge;

        CoverLoader(MXCoverView view, UserObject presenceUser) {
            super(view);
            this.presenceUser = presenceUser;
        }

        abstract void downloadImage();

        abstract String getLocalPath();

        abstract MXCoverView.Child createPlaceholder();

        @Override
        void refresh() {
            // The cached path is checked first, so a later refresh from onComplete binds the real
            // image with no new download.
            String tag = getViewTag();
            MXCoverView.Child child;

            // 1, Try to present downloaded image at first.
            String path = getLocalPath();
            if (!TextUtils.isEmpty(path)) {
                removePending(tag);
                MXCoverView.ChildBuilder childBuilder = new MXCoverView.ChildBuilder();
                childBuilder.setImageFile(new File(path));
                child = childBuilder.build();
            } else {
                // 2. Present the placeholder if the image has not been downloaded successfully.
                markPending(tag);
                downloadImage();
                // If downloadImage completed synchronously, the nested refresh has already bound
                // the image and cleared the pending tag, so binding a placeholder now would
                // replace it.
                if (isNotPending(tag)) {
                    // 3. Download finished, ignore submit the result if needed.
                    return;
                }

                child = createPlaceholder();
            }

            // 0 means no presence indicator.
            int indicator = presenceUser != null ? getPresenceIndicatorRes(presenceUser.getPresenceStatus()) : 0;
            view.bindSingleChild(child, indicator, 0, showBadge);
        }
    }

    /**
     * Shows the organization's square logo. Until the logo is downloaded it shows the org initials
     * on a branding-coloured rounded rectangle.
     */
    private static final class OrgCoverLoader extends CoverLoader {
        /**
         * Each loader uses its own interactor instance.
         */
        private BrandingInteractor brandingInteractor = new BrandingInteractorImpl();

        OrgCoverLoader(MXCoverView view, boolean showBadge) {
            super(view, null);
            this.showBadge = showBadge;
            view.setTag(getViewTag());
        }

        @Override
        void downloadImage() {
            brandingInteractor.downloadColoredSquareMainLogo(this);
        }

        @Override
        String getLocalPath() {
            return brandingInteractor.getColoredSquareMainLogo();
        }

        @Override
        MXCoverView.Child createPlaceholder() {
            MXCoverView.ChildBuilder childBuilder = new MXCoverView.ChildBuilder();
            GroupObject info = MEPCoreManager.getInstance().getGroupManager().getGroupObject();
            childBuilder.setText(CoreStringUtil.getOrgInitials(info));
            childBuilder.setBackground(getGroupCoverPlaceholder(info));
            return childBuilder.build();
        }

        @Override
        String getViewTag() {
            // The tag is the current user's org id, or null when there is no current user.
            Me me = MyProfileInteractorImpl.getInstance().getCurrentUser();
            String tag = null;
            if (me != null) {
                tag = me.getOrgId();
            }
            return tag;
        }
    }

    /**
     * Shows the picture of the ACD channel linked to the binder. avatarPath starts null, so the
     * first refresh always requests the picture and binds the ACD placeholder.
     */
    private static final class AcdCoverLoader extends CoverLoader {
        final UserBinder binder;
        private String avatarPath;

        AcdCoverLoader(UserBinder binder, MXCoverView view, UserObject presenceUser) { super(view, presenceUser);
            this.binder = binder;
            view.setTag(getViewTag());
        }

        @Override
        void downloadImage() {
            // If no channel matches the sequence, no request is made and the placeholder stays.
            ACDChannel channel = MEPChannelUtil.findACDChannelBySequence(binder.getACDChannelSequence());
            if (channel != null) {
                // The channel's picture sequence is turned into a string and used as the resource
                // key. This callback is used instead of the loader's onComplete, because the path
                // it delivers is stored in avatarPath.
                MyProfileInteractorImpl.getInstance().getOrgResource(""+channel.getPictureSequence(), new Interactor.Callback<String>() {
                    @Override
                    public void onCompleted(String path) {
                        // Stores the path and refreshes only while the view still shows this
                        // binder; getLocalPath then returns it and the image is bound.
                        if (getViewTag().equals(view.getTag())) {
                            avatarPath = path;
                            refresh();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                    }
                });
            }
        }

        @Override
        String getLocalPath() {
            return avatarPath;
        }

        @Override
        MXCoverView.Child createPlaceholder() {
            MXCoverView.ChildBuilder childBuilder = new MXCoverView.ChildBuilder();
            childBuilder.setImageResource(R.drawable.ic_acd_connect_normal);
            return childBuilder.build();
        }

        @Override
        String getViewTag() {
            return binder.getBinderId();
        }
    }

    /**
     * Uses the binder's thumbnail, with the default branding cover file as the placeholder. The
     * tag is the binder id.
     */
    private static final class BinderCoverLoader extends CoverLoader {
        final UserBinder binder;

        BinderCoverLoader(UserBinder binder, MXCoverView view, UserObject presenceUser) {
            super(view, presenceUser);
            this.binder = binder;
            view.setTag(getViewTag());
        }

        @Override
        void downloadImage() {
            binder.downloadThumbnailPath(this);
        }

        @Override
        String getLocalPath() {
            return binder.getThumbnailPath();
        }

        @Override
        MXCoverView.Child createPlaceholder() {
            MXCoverView.ChildBuilder childBuilder = new MXCoverView.ChildBuilder();
            childBuilder.setImageFile(new File(Branding.getInstance().getDefaultBrandingCoverPath()));

            return childBuilder.build();
        }

        @Override
        String getViewTag() {
            return binder.getBinderId();
        }
    }

    /**
     * Same as BinderCoverLoader for a BinderObject, tagged with its object id.
     */
    private static final class BinderObjectCoverLoader extends CoverLoader {
        final BinderObject binderObject;

        BinderObjectCoverLoader(BinderObject binder, MXCoverView view, UserObject presenceUser) {
            super(view, presenceUser);
            this.binderObject = binder;
            view.setTag(getViewTag());
        }

        @Override
        void downloadImage() {
            binderObject.downloadThumbnailPath(this);
        }

        @Override
        String getLocalPath() {
            return binderObject.getThumbnailPath();
        }

        @Override
        MXCoverView.Child createPlaceholder() {
            MXCoverView.ChildBuilder childBuilder = new MXCoverView.ChildBuilder();
            childBuilder.setImageFile(new File(Branding.getInstance().getDefaultBrandingCoverPath()));

            return childBuilder.build();
        }

        @Override
        String getViewTag() {
            return binderObject.getObjectId();
        }
    }

    /**
     * Binds one user avatar with an optional presence indicator and an optional overlay icon. A
     * null pictureType means the 4x size.
     */
    private static final class UserCoverLoader extends TagAwareLoader {
        final UserObject user;
        final Integer pictureType;
        final UserObject presenceUser;
        final int overlayRes;

        private UserCoverLoader(UserObject user, MXCoverView view, Integer pictureType, UserObject presenceUser, int overlayRes) {
            super(view);
            this.user = user;
            this.pictureType = pictureType;
            this.presenceUser = presenceUser;
            this.overlayRes = overlayRes;

            // The tag is the user id, so two loaders for the same user on one view accept each
            // other's callbacks.
            view.setTag(getViewTag());
        }

        /**
         * @param user                                  Target user whose cover to be shown
         * @param view                                  Target cover view to present.
         * @param presenceUser                          Which user's presence to be added.
         */
        private UserCoverLoader(UserObject user, MXCoverView view, UserObject presenceUser) {
            this(user, view, null, presenceUser, 0);
        }

        private UserCoverLoader(UserObject user, MXCoverView view, int overlayRes) {
            this(user, view, null, null, overlayRes);
        }

        /**
         * @param view                         Target cover view to present.
         * @param user                         Target user whose cover to be shown
         * @param pictureType                  Requested picture size, can be null.
         */
        private UserCoverLoader(MXCoverView view, UserObject user, Integer pictureType) {
            this(user, view, pictureType, null, 0);
        }

        @Override
        String getViewTag() {
            return user.getUserId();
        }

        /**
         * Follows the same cache-then-download pattern as CoverLoader, but chooses among three
         * picture sizes and handles deleted users and users without pictures.
         */
        @Override
        void refresh() {
            String tag = getViewTag();
            MXCoverView.ChildBuilder childBuilder = new MXCoverView.ChildBuilder();
            if (user.isDeletedUser()) {
                childBuilder.setImageResource(R.drawable.user_default_avatar2);
            } else if (user.hasPicture()) {
                // The download call below uses the same type as the cached lookup, so the
                // callback's refresh finds the file it fetched.
                int type = getAvatarPictureType(user, pictureType);
                String path = null;
                if (type == 4) {
                    path = user.getPicture4x();
                } else if (type == 2) {
                    path = user.getPicture2x();
                } else {
                    path = user.getPicture();
                }

                if (TextUtils.isEmpty(path)) {
                    markPending(tag);
                    // 2. Download follow: placeholder
                    if (type == 4) {
                        user.downloadPicture4x(this);
                    } else if (type == 2) {
                        user.downloadPicture2x(this);
                    } else {
                        user.downloadPicture(this);
                    }
                    // A synchronous download already bound the real image through the nested
                    // refresh, so the placeholder is skipped.
                    if (isNotPending(tag)) {
                        // 3. Download finished, ignore submit the result if needed.
                        return;
                    }

                    childBuilder.setImageResource(R.drawable.user_default_avatar2);
                } else {
                    // 1. Cached
                    removePending(tag);
                    childBuilder.setImageFile(new File(path));
                }
            } else {
                // Users without a picture get an initials image when one can be built; otherwise
                // they get the default avatar.
                final Uri initialAvatarUri = UserAvatarUtil.getNameInitialAvatarUri(user);
                if (initialAvatarUri == null) {
                    childBuilder.setImageResource(R.drawable.user_default_avatar2);
                } else {
                    childBuilder.setImageUri(initialAvatarUri);
                }
            }
            MXCoverView.Child child = childBuilder.build();

            int indicator = presenceUser != null ? getPresenceIndicatorRes(presenceUser.getPresenceStatus()) : 0;
            // overlayRes is 0 unless the overlay constructor was used.
            view.bindSingleChild(child, indicator, overlayRes, false);
        }
    }

    /**
     * Returns 4, 2 or 1, selecting getPicture4x, getPicture2x or getPicture. Null means 4. The
     * current user (object id equal to user id, and equal ids) keeps the requested size. For other
     * users 4 becomes 1 and any other value becomes 2. For example loadAvatar4x on another user
     * gives 1, so the base picture is loaded.
     */
    private static int getAvatarPictureType(UserObject user, Integer pictureType) {
        if (pictureType == null) {
            return 4;
        }

        UserObject meObject = MyProfileInteractorImpl.getInstance().getCurrentUser();
        boolean isSelf = Objects.equals(meObject.getObjectId(), user.getUserId()) &&
                Objects.equals(meObject.getId(), user.getId());

        if (isSelf) {
            return pictureType;
        }

        // Reduce image size if possible
        return pictureType == 4 ? 1 : 2;
    }

    /**
     * Maps a presence status to an indicator drawable: 100 is available, 200 is busy, and -1, 300
     * and 400 are offline. Any other status returns 0, so no indicator is drawn.
     */
    private static int getPresenceIndicatorRes(int presenceStatus) {
        int indicator;
        switch (presenceStatus) {
            case 100:
                indicator = R.drawable.ic_presence_available_indicator;
                break;
            case 200:
                indicator = R.drawable.ic_presence_busy_indicator;
                break;
            case -1:
            case 300:
            case 400:
                indicator = R.drawable.ic_presence_offline_indicator;
                break;
            default:
                indicator = 0;
                break;
        }
        return indicator;
    }
}
