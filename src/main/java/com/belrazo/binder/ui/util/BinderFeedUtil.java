/*
 * Turns BinderFeed activity records into display text and yes/no decisions for the UI. It covers
 * actor and affected-user names, file names and URLs, page-create sub-types, comment counts, the
 * one-line content summary, and checks for edit, delete and flow support. Every method is static
 * and most branch on the feed's numeric type, sometimes also on the pinned content type. Templates
 * are filled through ApplicationDelegate's context and names come from UserNameUtil.
 * getFullFeedContent is the central path: it picks the actor name, switches on the feed type and
 * calls the name, comment and transaction helpers here, and getLastFeedContent hands it a binder's
 * last feed.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.InnerBinder;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.util.CollectionUtil;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

import ext.org.apache.commons.lang3.StringUtils;

public class BinderFeedUtil {

    /**
     * Private so the class is only used through its static methods.
     */
    private BinderFeedUtil() {}

    /**
     * Returns a name only when the feed type or pinned content type is 200 or 260 and the first
     * page has type 60; otherwise it returns the empty string. feed must not be null. getFileName
     * calls this after checking only the page type, so a type-60 page on a feed of type 201 still
     * comes back empty from here.
     */
    private static String getFeedPageName(final BinderFeed feed) {
        String result = "";
        if (feed.getType() == 200 || feed.getPinnedFeedContentType() == 200
                || feed.getType() == 260
                || feed.getPinnedFeedContentType() == 260) {
            BinderPage page = feed.getFirstPage();
            if (page != null && page.getType() == 60) {
                // The page's own name wins; BinderPageUtil's default file name fills in only when
                // that name is empty.
                result = BinderPageUtil.getPageName(page);
                if (TextUtils.isEmpty(result)) {
                    result = BinderPageUtil.getDefaultFileName(page);
                }
            }
        }
        return result;
    }

    /**
     * Whether current can be deleted.
     * 
     * @param feed
     *            <code>BinderFeed</code> the feed need to be changed.
     * @return whether current can be deleted.
     */
    public static boolean canDelete(BinderFeed feed) {
        // Starts from authorship. The first page's editor type is consulted only when that page
        // has type 20 and the current user is not internal. Example: an external author of a
        // type-20 page with editor type 1 gets false, and an internal author of the same page
        // keeps true.
        boolean result = feed.isSentFromMyself();
        BinderPage page = feed.getFirstPage();
        if (page != null && page.getType() == 20) {
            // The current user is looked up whenever the page has type 20, even if result is
            // already false, so a current user must be available on this path.
            if (!MyProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser() && result) {
                // Can only narrow a true result to false; it never grants deletion to a
                // non-author.
                result = (page.getEditorType() == 0);
            }
        }
        return result;
    }

    /**
     * Whether current feed can be edited.
     * 
     * @param feed
     *            <code>BinderFeed</code> the feed need to be checked.
     * @return whether current feed can be edited.
     */
    public static boolean canEdit(BinderFeed feed) {
        // Only authorship is checked here, unlike canDelete, which can also look at the page's
        // editor type.
        return feed.isSentFromMyself();
    }

    /**
     * Get actor first name.
     * 
     * @param binderFeed
     *            <code>BinderFeed</code>.
     * @return String.
     */
    public static String getActorFirstName(BinderFeed binderFeed) {
        // A null feed gives an empty string rather than an exception, so callers can concatenate
        // the result directly.
        if (binderFeed == null) {
            return "";
        }
        return UserNameUtil.getActorFirstName(binderFeed.getActor());
    }

    /**
     * Get actor full name.
     * 
     * @param binderFeed
     *            <code>BinderFeed</code>.
     * @return String.
     */
    public static String getActorFullName(BinderFeed binderFeed) {
        // There is no null check here, unlike getActorFirstName, so feed must not be null. The
        // feed's binder object is passed along with the actor to UserNameUtil.
        return UserNameUtil.getMemberFullName(binderFeed.getActor(), binderFeed.getBinderObject());

    }

    /**
     * Get the actual user full name.
     *
     * @param feed
     * @return String.
     */
    public static String getActorName(BinderFeed feed) {
        // Chooses whose name represents the feed. For 501 this is the affected user's team name
        // when that user is an org or team. For 502 to 506 it is the actor's team name when the
        // actor is one. For 610 it is the quoted to-do name. Every other case uses the actor's
        // full name.
        if (feed == null) {
            return "";
        }
        String actorName = null;
        switch (feed.getType()) {
        case 500:
            actorName = getActorFullName(feed);
            break;
        case 501: {
            BinderMember effectedUser = feed.getEffectedUser();
            // Only 501 looks at the affected user instead of the actor. A null affected user or an
            // individual falls back to the actor's full name.
            if (effectedUser != null && (effectedUser.isOrg() || effectedUser.isTeam())) {
                actorName = effectedUser.getTeamName();
            } else {
                actorName = getActorFullName(feed);
            }
            break;
        }
        case 502:
        case 503:
        case 504:
        case 505:
        case 506: {
            BinderMember actor = feed.getActor();
            if (actor != null && (actor.isOrg() || actor.isTeam())) {
                actorName = actor.getTeamName();
            } else {
                actorName = getActorFullName(feed);
            }
            break;
        }
        case 610: {
            BinderTodo todo = feed.getTodo();
            if (todo != null) {
                // The to-do name is wrapped in double quotes. A null name is concatenated as the
                // text null.
                actorName = "\"" + todo.getName() + "\"";
            } else {
                // This is two quote characters, not empty, so the Member fallback below never
                // applies to a 610 feed.
                actorName = "\"\"";
            }
            break;
        }
        default:
            actorName = getActorFullName(feed);

        }
        // An empty or null result from any branch becomes the lowercased Member string. Example: a
        // 500 feed whose actor has no resolvable name shows that word instead of a blank.
        return TextUtils.isEmpty(actorName) ? ApplicationDelegate.getContext()
                .getString(R.string.Member).toLowerCase() : actorName;
    }

    /**
     * Maps the feed type to the matching comment: 605 gives the to-do comment, 102 the binder
     * comment and 260 the page comment. Any other type gives null. feed must not be null.
     * getFullFeedContent relies on this for its 260 and 605 cases.
     */
    public static BinderComment getComment(final BinderFeed feed) {
        BinderComment comment = null;
        int feedType = feed.getType();
        switch (feedType) {
        case 605:
            comment = feed.getTodoComment();
            break;
        case 102:
            comment = feed.getBinderComment();
            break;
        case 260:
            comment = feed.getPageComment();
            break;
        }
        return comment;
    }

    /**
     * get the sencond user full name.
     *
     * @param feed
     * @return String.
     */
    public static String getEffectUserName(BinderFeed feed) {
        // Names the single affected user: the team name for an org, otherwise the full name
        // resolved with the feed's binder object. With no affected user it falls back to the
        // actor's full name.
        if (feed == null) {
            return "";
        }
        String name = null;
        BinderMember member = feed.getEffectedUser();
        if (member != null) {
            // Only isOrg is checked here, while getEffectedUsersWithFullName also treats isTeam
            // members as teams.
            if (member.isOrg()) {
                name = member.getTeamName();
            } else {
                name = UserNameUtil.getMemberFullName(member, feed.getBinderObject());
            }
        } else {
            name = getActorFullName(feed);
        }
        // An empty result becomes the lowercased Member string, the same fallback getActorName
        // uses.
        return name == null || TextUtils.isEmpty(name) ? ApplicationDelegate.getContext()
                .getString(R.string.Member).toLowerCase() : name;

    }

    /**
     * get all effected user(s) first name.
     *
     * @param binderFeed
     *            <code>BinderFeed</code>.
     * @return List<String>.
     */
    public static List<String> getEffectedUsersWithFirstName(BinderFeed binderFeed) {
        // Always returns a new, mutable list and never null. Null members and members whose name
        // comes out empty are skipped, so the list can be shorter than getEffectedUsers().
        // Example: three members, one null and one with an empty name, give a single entry.
        if (binderFeed == null) {
            return new ArrayList<>();
        }
        List<String> names = new ArrayList<>();
        List<BinderMember> list = binderFeed.getEffectedUsers();
        if (list != null) {
            for (BinderMember member : list) {
                if (member == null) {
                    continue;
                }
                String memberFirstName;
                // Only isOrg selects the team name here, whereas the full-name variant below also
                // checks isTeam.
                if (member.isOrg()) {
                    memberFirstName = member.getTeamName();
                } else {
                    memberFirstName = UserNameUtil.getActorFirstName(member,
                            binderFeed.getBinderObject());
                }
                if (!TextUtils.isEmpty(memberFirstName)) {
                    names.add(memberFirstName);
                }
            }
        }
        return names;
    }

    /**
     * Get all effected member(s) with full name.
     * 
     * @param binderFeed
     *            <code>BinderFeed</code>.
     * @return List<String>.
     */
    public static List<String> getEffectedUsersWithFullName(BinderFeed binderFeed) {
        // This is the full-name counterpart of getEffectedUsersWithFirstName, with the same
        // skipping rules. Org and team members both use the team name. getFullFeedContent joins
        // this list with ", " for invitation messages.
        if (binderFeed == null) {
            return new ArrayList<>();
        }
        List<String> names = new ArrayList<>();
        List<BinderMember> list = binderFeed.getEffectedUsers();
        if (list != null) {
            for (BinderMember member : list) {
                if (member == null) {
                    continue;
                }
                String memberFullName;
                if (member.isOrg() || member.isTeam()) {
                    memberFullName = member.getTeamName();
                } else {
                    memberFullName = UserNameUtil.getMemberFullName(member,
                            binderFeed.getBinderObject());
                }

                if (!TextUtils.isEmpty(memberFullName)) {
                    names.add(memberFullName);
                }
            }
        }
        return names;
    }

    /**
     * Get subType of binder page create feed.
     * 
     * @param feed
     *            <code>BinderFeed</code>.
     * @return Sub-type of page create discussion feed.
     */
    public static int getFeedPageCreateSubType(BinderFeed feed) {
        // Returns 0 for a null feed and for any type other than 200. For a type-200 feed it
        // combines the resource, the first page, the page count and the resource status into 1, 2,
        // 4, 5 or 6. The cases are traced below.
        int type = 0;
        if (feed == null) {
            return type;
        }
        if (feed.getType() == 200) {
            BinderResource resource = feed.getResource();
            // With no resource, the result depends only on the first page: no page gives 1, and a
            // page present leaves 0.
            if (resource == null && feed.getFirstPage() == null) {
                type = 1;
            } else if (resource == null) {
                return type;
            } else {
                int status = resource.getStatus();
                // The extension comes from the resource name. Image detection uses that extension,
                // while the next branch passes the full name to MimeUtil.
                String extension = MimeUtil.getExtension(resource.getName());
                if (MimeUtil.isImageFile(extension)) {
                    // Image resources: a first page or a page count of 0 gives 1. Otherwise status
                    // 40 gives 6 and any other status gives 2.
                    if (feed.getFirstPage() != null || 0 == feed.getPageCount()) {
                        type = 1;
                    } else if (feed.getFirstPage() == null && 40 != status) {
                        type = 2;
                    } else {
                        type = 6;
                    }

                } else if (MimeUtil.isSupportFiletypeInBelrazoPageResource(resource.getName())) {
                    if (40 == status) {
                        type = 6;
                    } else if (30 == status || 20 == status) {
                        int pageCount = feed.getPageCount();
                        // Example: page count 3 with 3 pages loaded gives 5, with 2 loaded gives
                        // 4, and a page count of 0 always gives 4.
                        if (pageCount > 0 && pageCount == feed.getPages().size()) {
                            type = 5;
                        } else {
                            type = 4;
                        }
                    } else {
                        type = 4;
                    }
                } else {
                    // Any other resource is decided by its sequence alone: 0 gives 4 and anything
                    // else gives 5.
                    if (0 == resource.getSequence()) {
                        type = 4;
                    } else {
                        type = 5;
                    }
                }
            }
        }
        return type;
    }

    /**
     * Get file name of the feed.
     * 
     * @param feed
     *            <code>BinderFeed</code>.
     * @return File name.
     */
    public static String getFileName(BinderFeed feed) {
        // Resolves a display name for the feed and returns an empty string for a null feed or when
        // no name is found. A type-60 first page goes through getFeedPageName. Otherwise the file
        // is taken from the feed, then the resource, then the first page, and its name is used.
        String fileName = "";
        if (feed != null) {
            BinderPage page = feed.getFirstPage();
            if (page != null && page.getType() == 60) {
                fileName = getFeedPageName(feed);
            } else {
                BinderFile file = feed.getFile();
                BinderResource resource = feed.getResource();
                // The fallbacks apply only while file is still null, so the feed's own file takes
                // precedence over the resource's and the page's.
                if (file == null && resource != null) {
                    file = resource.getFile();
                }
                if (file == null && page != null) {
                    file = page.getFile();
                }
                if (file != null) {
                    fileName = file.getName();
                    // A non-empty file name is returned at once, skipping the whiteboard check
                    // below.
                    if (!TextUtils.isEmpty(fileName)) {
                        return fileName;
                    }
                    page = feed.getFirstPage();
                    // A named file with an empty name on a type-0 first page shows the localized
                    // Whiteboard string instead of a blank.
                    if (page != null && page.getType() == 0) {
                        return ApplicationDelegate.getContext().getString(R.string.Whiteboard);
                    }
                }
            }
            // Normalizes a null name from getFeedPageName or file.getName() to the empty string.
            if (TextUtils.isEmpty(fileName)) {
                return "";
            }
        }
        return fileName;
    }

    /**
     * Get first effected user full name.
     *
     * @param feed
     *            <code>BinderFeed</code>.
     * @return String.
     */
    public static String getFirstEffectedUserWithFullName(BinderFeed feed) {
        // Looks only at the first affected user. An empty or null list gives an empty string, and
        // an org gives its team name. The full-name lookup here passes no binder object, unlike
        // the list variant.
        if (feed == null) {
            return "";
        }
        String name = "";
        List<BinderMember> list = feed.getEffectedUsers();
        if (list != null && !list.isEmpty()) {
            BinderMember member = list.get(0);
            if (member.isOrg()) {
                name = member.getTeamName();
            } else {
                name = UserNameUtil.getMemberFullName(member);
            }
        }
        return name;
    }

    /**
     * Get the complete feed content, eg: "xxxx add a user xxx", "xx upload a file". etc.
     *
     * @param feed
     * @param converGroupName
     *            whether a system user actor is shown with the group name
     * @return The complete content or empty string.
     */
    public static String getFullFeedContent(BinderFeed feed, boolean converGroupName) {
        // Builds the one-line summary for a feed by switching on its type. Each case fills a
        // localized template whose first argument is usually the actor name chosen below. Types
        // with no case get the update-app string. Types 271, 1000 and 1010 leave content empty,
        // and some cases return an empty string early when their data is missing.
        Context ctx = ApplicationDelegate.getContext();
        // feed and its binder object must not be null, because this line runs before the type
        // check. userBinder is used only by the 1100 and 1110 cases.
        UserBinder userBinder = feed.getBinderObject().getUserBinder();
        // Type 0 yields an empty string rather than the update-app default.
        if (feed.getType() == 0) {
            return "";
        }

        String name = "";
        // When converGroupName is set and the actor is a system user, the group's name replaces
        // the actor's. getLastFeedContent passes the inbox flag here.
        if (converGroupName && feed.getActor() != null && feed.getActor().isSystemUser()) {
            name = MEPCoreManager.getInstance().getGroupManager().getGroupObject().getName();
        } else {
            name = getActorFullName(feed);
        }
        String content = "";
        switch (feed.getType()) {
        case 500: {
            // Case 500 splits on who added the members. If the feed has an actor, or any affected
            // user is not from a team, it reads as a join or an invitation. Otherwise it reads as
            // users being added. The users list is iterated, so it must not be null.
            List<BinderMember> users = feed.getEffectedUsers();
            List<String> names = getEffectedUsersWithFullName(feed);
            // Starts true, so an empty users list counts as all from team.
            boolean allFromTeam = true;
            for (BinderMember user1 : users) {
                if (!user1.isFromTeam()) {
                    allFromTeam = false;
                    break;
                }
            }
            if (feed.hasActor() || !allFromTeam) {
                BinderMember actor = feed.getActor();
                BinderMember user = feed.getEffectedUser();
                // A missing actor or affected user, or matching user ids, is shown as a self-join.
                // Objects.equals also treats two null ids as equal.
                if (actor == null || user == null || Objects.equals(actor.getUserId(), user.getUserId())) {
                    content = ctx.getString(R.string.x_joined, name);
                } else {
                    // Login type 100 on the first affected user picks the bot template with a
                    // single name. Otherwise all affected full names are joined with ", ".
                    if (user.getLoginType() == 100) {
                        content = ctx.getString(R.string.Msg_Add_Bot, name, getEffectUserName(feed));
                    } else {
                        String userName = StringUtils.join(getEffectedUsersWithFullName(feed), ", ");
                        content = ctx.getString(R.string.Msg_Invite_Binder_Member, name, userName);
                    }
                }
            } else {
                String userNameString = StringUtils.join(names, ", ");
                // The singular or plural choice counts resolved names, not users. Example: two
                // users, one without a name, give one name and the singular template.
                if (names.size() == 1) {
                    content = ctx.getString(R.string.user_was_added_to_the_conversation, userNameString);
                } else {
                    content = ctx.getString(R.string.users_were_added_to_the_conversation, userNameString);
                }
            }
            break;
        }
        case 501:
            content = ApplicationDelegate.getString(R.string.x_left, name);
            break;
        case 100:
            content = ctx.getString(R.string.user_started_this_conversation, name);
            break;
        case 102: {
            BinderComment comment = feed.getBinderComment();
            if (comment != null) {
                // Media or a positive duration always gives the BAM template, whatever the text.
                // Plain text falls back to rich text when it is empty.
                if (comment.hasMedia() || comment.getMediaDuration() > 0) {
                    content = ctx.getString(R.string.BAM, name);
                } else {
                    String value = comment.getText();
                    if (TextUtils.isEmpty(value)) {
                        value = comment.getRichText();
                    }
                    content = ctx.getString(R.string.xxx_said, name, value);
                }
            } else {
                // A 102 feed without a binder comment produces no summary at all.
                return "";
            }
            break;
        }
        case 200:
        case 201: {
            feed.getFileName();
            BinderPage page = feed.getFirstPage();
            // The first page's type selects the template. An unknown page type and a missing first
            // page both fall back to added_a_file.
            if (page != null) {
                int type = page.getType();
                if (type == 0) {
                    content = ctx.getString(R.string.added_a_whiteboard, name);
                } else if (type == 10) {
                    content = ctx.getString(R.string.added_a_photo, name);
                } else if (type == 20) {
                    content = ctx.getString(R.string.added_a_note, name);
                } else if (type == 30) {
                    content = ctx.getString(R.string.added_a_video, name);
                } else if (type == 40) {
                    content = ctx.getString(R.string.added_an_audio, name);
                } else if (type == 60) {
                    content = ctx.getString(R.string.added_a_link, name);
                } else if (type == 70) {
                    content = ctx.getString(R.string.recorded_a_video_clip, name);
                } else if (type == 90) {
                    content = ctx.getString(R.string.shared_you_a_location, name);
                } else {
                    content = ctx.getString(R.string.added_a_file, name);
                }
            } else {
                content = ctx.getString(R.string.added_a_file, name);
            }
            break;
        }
        case 230:
            content = ApplicationDelegate.getString(R.string.Msg_Annotate_File, name);
            break;
        case 240:
            content = ctx.getString(R.string.updated_a_Note, name);
            break;
        case 700:
            String folderNameCreated = feed.getFolderName();
            content = ApplicationDelegate.getString(R.string.x_created_a_folder_, name, folderNameCreated);
            break;
        case 250:
            int fileCount = feed.getFileCount();
            // Only a count above 1 uses the plural template with the number. Counts of 0 and 1
            // both read as a single file.
            if (fileCount > 1) {
                content = ctx.getString(R.string.deleted_n_files, name, fileCount);
            } else {
                content = ctx.getString(R.string.deleted_a_file, name);
            }
            break;
        case 104:
            content = ApplicationDelegate.getString(R.string.deleted_a_message_, name);
            break;
        case 300:
            content = ApplicationDelegate.getString(R.string.x_sent_an_email, name);
            break;
        case 701:
            String folderNameRenamed = feed.getFolderName();
            content = ApplicationDelegate.getString(R.string.x_renamed_a_folder_to, name, folderNameRenamed);
            break;
        case 702:
        case 703:
            String folderNameDeleted = feed.getFolderName();
            content = ApplicationDelegate.getString(R.string.x_deleted_a_folder_, name, folderNameDeleted);
            break;
        case 270:
        case 1202:
            // Types 270 and 1202 include the name from getFeedFileName when it is non-empty, and
            // otherwise use the template without a name.
            String feedName = feed.getFeedFileName();
            if (!TextUtils.isEmpty(feedName)) {
                content = ApplicationDelegate.getString(R.string.x_renamed_a_file_, name, feedName);
            } else {
                content = ApplicationDelegate.getString(R.string.x_renamed_a_file, name);
            }
            break;
        case 272:
            // Type 272 reads getFileName instead, and falls back to the template without a name in
            // the same way.
            String currentFileName = feed.getFileName();
            if (!TextUtils.isEmpty(currentFileName)) {
                content = ApplicationDelegate.getString(R.string.x_moved_a_file_, name, currentFileName);
            } else {
                content = ApplicationDelegate.getString(R.string.x_moved_a_file, name);
            }
            break;
        case 271:
        case 1000:
        case 1010:
            break;
        case 503:
            content = ApplicationDelegate.getString(R.string.x_declined_to_join, name);
            break;
        case 502:
            // An empty list of affected names still fills the template, leaving the name part
            // blank.
            List<String> names = getEffectedUsersWithFullName(feed);
            content = ctx.getString(R.string.x_invite_binder_member, name, String.join(", ", names));
            break;
        case 260:
        case 605: {
            // Types 260 and 605 take their comment through getComment. A missing comment returns
            // an empty string. A deleted comment reads as a deleted message. Media shows the
            // voice-message label, and otherwise the text comes from BinderCommentUtil.
            BinderComment comment = getComment(feed);
            if (comment != null) {
                if (comment.isDeleted()) {
                    content = ApplicationDelegate.getString(R.string.deleted_a_message_, name);
                } else if (comment.hasMedia() || comment.getMediaDuration() > 0) {
                    content = ApplicationDelegate.getString(R.string.commented, name,
                            ApplicationDelegate.getString(R.string.feed_board_comment_voice_message));
                } else {
                    String comment2 = BinderCommentUtil.getComment(comment);
                    content = ApplicationDelegate.getString(R.string.commented, name, comment2);
                }
            } else {
                return "";
            }
            break;
        }
        case 505:
            content = ApplicationDelegate.getString(R.string.x_remove_binder_member, name,
                    getFirstEffectedUserWithFullName(feed));
            break;
        case 504:
            content = ApplicationDelegate.getString(R.string.Msg_cancle_invitation, name,
                    getFirstEffectedUserWithFullName(feed));
            break;
        case 600:
            content = ApplicationDelegate.getString(R.string.added_a_to_do, name);
            break;
        case 603:
            content = ApplicationDelegate.getString(R.string.deleted_a_to_do, name);
            break;
        case 602:
            content = ApplicationDelegate.getString(R.string.updated_a_to_do, name);
            break;
        case 608:
            content = ApplicationDelegate.getString(R.string.completed_a_to_do, name);
            break;
        case 609:
            content = ApplicationDelegate.getString(R.string.reopened_a_to_do, name);
            break;
        case 607:
            content = ApplicationDelegate.getString(R.string.set_due_date_to_a_to_do, name);
            break;
        case 604:
            // The assignee comes from the activity flow when present, and otherwise from the
            // affected user. No assignee or an empty name reads as removed. The current user reads
            // as "to you", and anyone else is named in full.
            BinderFlow flow = feed.getActivityFlow();
            BinderMember user;
            if (flow != null) {
                user = flow.getAssignee();
            } else {
                user = feed.getEffectedUser();
            }
            if (user == null || TextUtils.isEmpty(user.getName())) {
                content = ApplicationDelegate.getString(R.string.removed_the_assignee_from_a_todo,
                        name);
            } else {
                if (user.isMyself()) {
                    content = ApplicationDelegate.getString(R.string.assigned_a_to_do_to_you, name);
                } else {
                    content = ApplicationDelegate.getString(R.string.assigned_a_to_do_to, name,
                            UserNameUtil.getMemberFullName(user));
                }
            }
            break;
        case 606: {
            // For 606 the reference comes from getTodoReference. The attached file name is
            // resolved by whether it is a FlowReference or a BinderReference, and onlyFile stays
            // null for any other reference.
            EntityBase flowReference;
            if (feed.getType() == 606) {
                flowReference = feed.getTodoReference();
            } else {
                flowReference = feed.getFlowReference();
            }
            String onlyFile = null;
            if (flowReference != null) {
                if (flowReference instanceof FlowReference) {
                    onlyFile = FlowReferenceUtil.getFileName((FlowReference) flowReference);
                } else if (flowReference instanceof BinderReference) {
                    onlyFile = BinderReferenceUtil.getFileName((BinderReference) flowReference);
                }
            }
            // An attachment-deleted flag on either the flow or the to-do takes precedence and
            // names the removed file. Otherwise a 606 feed gets the TATM text.
            if (feed.isFlowAttachmentDeleted() || feed.isTodoAttachmentDeleted()) {
                content = ApplicationDelegate.getString(R.string.x_removed_an_attachment_file_name,
                        name, onlyFile);
            } else if (feed.getType() == 606) {
                content = ApplicationDelegate.getString(R.string.TATM, name);
            } else {
                content = ApplicationDelegate.getString(R.string.Msg_Add_File, name, onlyFile);
            }
            break;
        }
        case 610: {
            BinderTodo todo = feed.getTodo();
            // A missing to-do still produces the due-today text, with an empty name.
            if (todo != null) {
                content = ApplicationDelegate.getString(R.string.To_do_due_today, todo.getName());
            } else {
                content = ApplicationDelegate.getString(R.string.To_do_due_today, "");
            }
            break;
        }
        case 506:
            // The affected user's role picks the template: viewer, editor (with a separate
            // delegate variant), or a generic role change. A missing affected user also gets the
            // generic one.
            BinderMember user2 = feed.getEffectedUser();
            if (user2 != null) {
                if (user2.isViewer()) {
                    content = ApplicationDelegate.getString(R.string.x_changed_role_to_viewer, name,
                            getFirstEffectedUserWithFullName(feed));
                } else if (user2.isEditor()) {
                    content = ApplicationDelegate.getString(user2.isDelegate() ? R.string.x_changed_role_to_delegate :
                                    R.string.x_changed_role_to_editor, name, getFirstEffectedUserWithFullName(feed));
                } else {
                    content = ApplicationDelegate.getString(R.string.x_changed_role, name,
                            getFirstEffectedUserWithFullName(feed));
                }
            } else {
                content = ApplicationDelegate.getString(R.string.x_changed_role, name,
                        getFirstEffectedUserWithFullName(feed));
            }
            break;
        case 101:
            content = ApplicationDelegate.getString(R.string.x_renamed_this_binder_to, name,
                    feed.getBinderName());
            break;
        case 800:
            content = ApplicationDelegate.getString(R.string.Msg_Schedule_to_Invite, name,
                    feed.getMeetTopic());
            break;
        case 802:
            content = ApplicationDelegate.getString(R.string.Msg_Meet_Now_to_Started, name,
                    feed.getMeetTopic());
            break;
        case 803:
            content = ApplicationDelegate.getString(R.string.Msg_Meet_Now_to_Ended, name,
                    feed.getMeetTopic());
            break;
        case 805:
            content = ctx.getString(R.string.canceled_Meet, name, feed.getMeetTopic());
            break;
        case 806:
            content = ApplicationDelegate.getString(R.string.updated_Meet_name, name,
                    feed.getMeetTopic());
            break;
        case 804:
            content = ApplicationDelegate.getString(R.string.Msg_Recording_Ready,
                    feed.getMeetTopic());
            break;
        case 801:
            content = ApplicationDelegate.getString(R.string.Msg_Reschedule, name,
                    feed.getMeetTopic());
            break;
        case 1100: {
            // Affected first names are joined for the 1100 templates, and a missing or unnamed
            // delegate becomes an empty string. Status 10, 20 or 30 selects the template. Any
            // other status leaves content empty.
            String userNames = StringUtils.join(getEffectedUsersWithFirstName(feed), ", ");
            BinderMember delegate = feed.getDelegate();
            String delegateName = null;
            if (delegate != null) {
                delegateName = UserNameUtil.getActorFirstName(delegate);
            }
            if (TextUtils.isEmpty(delegateName)) {
                delegateName = "";
            }
            int status = feed.getStatus();
            if (status == 10) {
                content = ApplicationDelegate.getString(R.string.FR_invite_waiting_approval, name, userNames,
                        BinderUtil.getDisplayTitle(userBinder));
            } else if (status == 20) {
                content = ApplicationDelegate.getString(R.string.FR_invite_approved, name, userNames,
                        BinderUtil.getDisplayTitle(userBinder), delegateName);
            } else if (status == 30) {
                content = ApplicationDelegate.getString(R.string.FR_invite_rejected, name, userNames,
                        BinderUtil.getDisplayTitle(userBinder), delegateName);
            }
            break;
        }
        case 1110:
            content = ApplicationDelegate.getString(R.string.FR_Msg_remove_approval, name,
                    getFirstEffectedUserWithFullName(feed), BinderUtil.getDisplayTitle(userBinder));
            break;
        case 1227: {
            BinderTransaction transaction = feed.getTransaction();
            // A transaction with a non-zero type gives the due-today text with its title. A null
            // transaction or type 0 gives the expired text.
            if (transaction != null && transaction.getType() != 0) {
                content = ApplicationDelegate.getString(R.string.Transaction_due_today, transaction.getTitle());
            } else {
                content = ApplicationDelegate.getString(R.string.Transaction_expired);
            }
            break;
        }
        case 1225: {
            BinderTransaction transaction = feed.getTransaction();
            // The transaction must not be null here. A non-zero type uses the per-action wording.
            // Type 0 uses the clicked button's message.
            if (transaction.getType() != 0) {
                content = getSubmittedFeedMsgForAction(feed);
            } else {
                content = getSubmittedFeedMsg(feed);
                // Joins the three parts with single spaces. Example: actor Ann, message M and
                // title T give "Ann M T".
                content = String.format("%1$s %2$s %3$s", new Object[]{
                        name, content, feed.getTransaction().getTitle()});
            }
            break;
        }
        case 1220: {
            BinderTransaction transaction = feed.getTransaction();
            String StepName = "";
            BinderMember User = null;
            // Only the first step's assignee is named, shown as the You string for the current
            // user. The transaction must not be null. Types 10, 20 and 30 have their own
            // templates, and any other type omits the step name.
            List<BinderTransaction.Step> steps = transaction.getSteps();
            if (steps != null && !steps.isEmpty()) {
                BinderTransaction.Step step = steps.get(0);
                User = step.getAssignee();
            }
            if (User != null) {
                if (User.isMyself()) {
                    StepName = ApplicationDelegate.getString(R.string.You);
                } else {
                    StepName = UserNameUtil.getMemberFullName(User);
                }
            }
            if (transaction.getType() == 10) {
                content = ApplicationDelegate.getString(R.string.Added_an_Approval, name, StepName);
            } else if (transaction.getType() == 20) {
                content = ApplicationDelegate.getString(R.string.Added_an_Acknowledgement, name, StepName);
            } else if (transaction.getType() == 30) {
                content = ApplicationDelegate.getString(R.string.Added_a_File_Request, name, StepName);
            } else {
                content = ApplicationDelegate.getString(R.string.Added_Transaction, name);
            }
            break;
        }
        case 1221:
            // Reads the type from the feed rather than from getTransaction(). Types 10, 20 and 30
            // have their own deletion text, and every other value uses the generic one.
            int transactionType = feed.getTransactionType();
            if (transactionType == 10) {
                content = ApplicationDelegate.getString(R.string.Deleted_Transaction_Approval, name);
            } else if (transactionType == 20) {
                content = ApplicationDelegate.getString(R.string.Deleted_Transaction_Acknowledgement, name);
            } else if (transactionType == 30) {
                content = ApplicationDelegate.getString(R.string.Deleted_Transaction_File_Request, name);
            } else {
                content = ApplicationDelegate.getString(R.string.Last_Feed_Deleted_Transaction, name);
            }
            break;
        case 1222: {
            BinderTransaction transaction = feed.getTransaction();
            // A null transaction leaves content empty. Type 10 covers only statuses 30 and 40, and
            // other statuses stay empty. For type 30, non-null feed steps give ready-for-review
            // and null steps give completed.
            if (transaction != null) {
                if (transaction.getType() == 10) {
                    if (feed.getTransactionStatus() == 30) {
                        content = ApplicationDelegate.getString(R.string.Approval_completed_title, transaction.getTitle());
                    } else if (feed.getTransactionStatus() == 40) {
                        content = ApplicationDelegate.getString(R.string.Approval_canceled_title, transaction.getTitle());
                    }
                } else if (transaction.getType() == 20) {
                    content = ApplicationDelegate.getString(R.string.Acknowledgement_completed_for, transaction.getTitle());
                } else if (transaction.getType() == 30) {
                    if (feed.getSteps() != null) {
                        content = ApplicationDelegate.getString(R.string.File_Request_ready_for_review);
                    } else {
                        content = ApplicationDelegate.getString(R.string.File_Request_completed);
                    }
                } else {
                    List<BinderTransaction.Step> steps = feed.getSteps();
                    // Other transaction types show the display status's text field, read with
                    // optString, only when the status is not marked updated or there are no steps.
                    if (!feed.isTransactionStatusUpdated() || steps == null) {
                        JSONObject statusObject = feed.getTransactionDisplayStatus();
                        if (statusObject != null) {
                            String status = statusObject.optString("text");
                            content = ApplicationDelegate.getString(R.string.Transaction_Updated, status);
                        }
                    }
                }
            }
            break;
        }
        case 1200: {
            // The signature file and, for status 0, the signee must not be null. Status 0 shows
            // nothing until the signee is completed. Status 30 depends on self-signing. Statuses
            // 40 and 20 have fixed texts, and any other status leaves content empty.
            SignatureFile file = feed.getSignatureFile();
            String fileName = SignUtils.getSignatureFileName(feed);
            int signStatus = file.getSignStatus();
            switch (signStatus) {
            case 0:
                if (!feed.getSignee().isCompleted()) {
                    content = "";
                } else {
                    content = ApplicationDelegate.getString(R.string.SSM, name, fileName);
                }
                break;
            case 30:
                if (feed.isSelfSigned()) {
                    content = ApplicationDelegate.getString(R.string.Msg_Sign_Now, name);
                } else {
                    content = ApplicationDelegate.getString(R.string.Msg_Sign_Completed, fileName);
                }
                break;
            case 40:
                content = ApplicationDelegate.getString(R.string.declined_to_sign_a_document_file_name, name);
                break;
            case 20:
                content = ApplicationDelegate.getString(R.string.SFM, name);
                break;
            }
            break;
        }
        case 1201:
            content = ApplicationDelegate.getString(R.string.deleted_a_file, name);
            break;
        case 1229:
            content = ApplicationDelegate.getString(R.string.x_reopened_a_File_Request, name);
            break;
        default:
            // Feed types this switch does not know get the update-app prompt instead of an empty
            // line.
            content = ctx.getString(R.string.Update_app_to_view_this_message);
            break;
        }
        return content;
    }

    /**
     * Get user binder last feed full content.
     *
     * @param userBinder
     * @return
     */
    public static String getLastFeedContent(UserBinder userBinder) {
        // userBinder must not be null. A missing inner binder or last feed gives an empty string.
        // The inbox flag is passed on as converGroupName, so inbox binders show the group name for
        // system actors.
        InnerBinder innerBinder = userBinder.getInnerBinder();
        if (innerBinder == null)
            return "";
        BinderFeed lastFeed = innerBinder.getLastFeed();
        if (lastFeed == null)
            return "";
        return getFullFeedContent(lastFeed, innerBinder.isInbox());
    }

    /**
     * Get the comments count of the feed.
     * 
     * @param feed
     *            <code>BinderFeed</code>.
     * @return the number of comments of the feed.
     */
    public static int getRepliesCommentCount(BinderFeed feed) {
        // A null feed gives 0. A flow takes precedence over a to-do. When the flow's base object
        // is a page, the count comes from the feed's first page instead of the flow total, and a
        // missing first page leaves 0.
        if (feed == null)
            return 0;
        BinderFlow flow = feed.getFlow();
        BinderTodo todo = feed.getTodo();
        int count = 0;
        if (flow != null) {
            if (flow.getBaseObject() instanceof BinderPage) {
                BinderPage page = feed.getFirstPage();
                if (page != null) {
                    count = page.getCommentCount();
                }
            } else {
                count = flow.getTotalCommentCount();
            }
        } else if (todo != null) {
            count = todo.getCommentCount();
        }
        return count;
    }

    public static int getSubmitFileCount(BinderFeed feed, BinderTransaction transaction) {
        // Counts the references the transaction held before this feed was created. feed, the
        // transaction and both reference lists must not be null. Live references count when their
        // created time is strictly before the feed's.
        int ret = 0;
        long fileCreatedTime = feed.getCreatedTime();
        List<BinderReference> references = transaction.getReferences();
        for (BinderReference ref : references) {
            if (ref.getCreatedTime() < fileCreatedTime) {
                ret++;
            }
        }
        references = transaction.getDeletedReferences();
        for (BinderReference ref : references) {
            // A deleted reference counts only when it was created before the feed and its updated
            // time is at or after the feed's. Example: feed at 100, live references at 50 and 150,
            // deleted references (60, 120) and (60, 90) give 1 + 1 = 2.
            if (ref.getCreatedTime() < fileCreatedTime && fileCreatedTime <= ref.getUpdatedTime()) {
                ret++;
            }
        }

        return ret;
    }

    public static String getSubmittedFeedMsg(BinderFeed feed) {
        // Finds, in the first step's actions, the one whose id matches the clicked button id of
        // the first step log. It returns that action's feed message, or the default button-clicked
        // text with the actor's first name and the button label. A null feed, empty steps, logs or
        // actions, or no match all give an empty string.
        String msg = "";
        if (feed == null) {
            return msg;
        }

        List<BinderTransaction.Step> steps = feed.getSteps();
        if (CollectionUtil.isEmpty(steps)) {
            return msg;
        }

        List<BinderTransaction.ActionLog> logs = feed.getStepLogs();
        if (CollectionUtil.isEmpty(logs)) {
            return msg;
        }
        BinderTransaction.Step step = steps.get(0);
        List<BinderTransaction.StepAction> actions = step.getActions();
        if (CollectionUtil.isEmpty(actions)) {
            return msg;
        }

        BinderTransaction.ActionLog log = logs.get(0);
        for (BinderTransaction.StepAction action : actions) {
            String id = action.mId;
            // Calling equals on the action id means a null clicked id simply never matches.
            // Actions without an id are skipped.
            if (id != null && id.equals(log.getClickBtnId())) {
                if (!TextUtils.isEmpty(action.mFeedMsg)) {
                    msg = action.mFeedMsg;
                } else {
                    String btn = "";
                    // A null button label becomes an empty string in the default text.
                    if (action.mText != null) {
                        btn = action.mText;
                    }
                    msg = ApplicationDelegate.getContext().getString(R.string.Default_Transaction_Button_Clicked,
                            UserNameUtil.getActorFirstName(feed.getActor()), btn);
                }
                break;
            }
        }

        return msg;
    }

    public static String getSubmittedFeedMsgForAction(BinderFeed feed) {
        // Uses the same matching as getSubmittedFeedMsg, but the wording comes from the
        // transaction type and the matched action's position. Every guard failure, and any match
        // on a type other than 10, 20 or 30, returns an empty string. For a match, the feed's
        // transaction must not be null.
        if (feed == null) {
            return "";
        }

        List<BinderTransaction.Step> steps = feed.getSteps();
        if (CollectionUtil.isEmpty(steps)) {
            return "";
        }

        List<BinderTransaction.ActionLog> logs = feed.getStepLogs();
        if (CollectionUtil.isEmpty(logs)) {
            return "";
        }

        BinderTransaction.Step step = steps.get(0);

        List<BinderTransaction.StepAction> actions = step.getActions();
        if (CollectionUtil.isEmpty(actions)) {
            return "";
        }

        String userName = getActorFullName(feed);
        // Feeds sent by the current user show the You string instead of the actor's name.
        if (feed.isSentFromMyself()) {
            userName = ApplicationDelegate.getString(R.string.You);
        }

        // Starts at -1 and is incremented before the id check, so the first action has index 0.
        int index = -1;
        BinderTransaction.ActionLog log = logs.get(0);
        for (BinderTransaction.StepAction action : actions) {
            ++index;
            String id = action.mId;
            if (id != null && id.equals(log.getClickBtnId())) {
                if (feed.getTransaction().getType() == 10) {
                    // For type 10 the first action reads as declined and any later one as
                    // approved. Example: actions [A, B] with B clicked give index 1, which reads
                    // as approved.
                    if (index == 0) {
                        return ApplicationDelegate.getContext().getString(R.string.x_declined, userName);
                    }
                    return ApplicationDelegate.getContext().getString(R.string.x_approved, userName);
                } else if (feed.getTransaction().getType() == 20) {
                    return ApplicationDelegate.getContext().getString(R.string.x_acknowledged, userName);
                } else if (feed.getTransaction().getType() == 30) {
                    // For type 30 the feed's first step is looked up in the transaction's step
                    // list. Position 0 reports the submitted file count as 0, 1 or n, and any
                    // other position reads as reviewed.
                    if (feed.getTransaction().getSteps().indexOf(step) == 0) {
                        int count = getSubmitFileCount(feed, feed.getTransaction());
                        if (count == 0) {
                            return ApplicationDelegate.getContext().getResources().getString(R.string.x_submitted_files, userName);
                        } else if (count == 1) {
                            return ApplicationDelegate.getContext().getResources().getString(R.string.submitted_1_file, userName);
                        } else {
                            return ApplicationDelegate.getContext().getResources().getString(R.string.submitted_x_file, userName, count);
                        }
                    } else {
                        return ApplicationDelegate.getContext().getString(R.string.x_reviewed_a_File_Request, userName);
                    }
                }
                // A match on any other transaction type stops the search and falls through to the
                // empty result.
                break;
            }
        }

        return "";
    }

    public static String getWebPageURLWithFeedObject(BinderFeed feedObject) {
        // Uses the same feed and page conditions as getFeedPageName, but returns the page URL.
        // Otherwise it returns an empty string. feedObject must not be null.
        String url = "";
        if (feedObject.getType() == 200
                || feedObject.getPinnedFeedContentType() == 200
                || feedObject.getType() == 260
                || feedObject.getPinnedFeedContentType() == 260) {
            BinderPage page = feedObject.getFirstPage();
            if (page != null) {
                if (page.getType() == 60) {
                    return page.getUrl();
                }
            }
        }
        return url;
    }

    /**
     * Check current feed whether is audio.
     *
     * @param binderFeed
     *            <code>BinderFeed</code>.
     * @return whether is audio feed.
     */
    public static boolean isAudioFeed(BinderFeed binderFeed) {
        // Only the binder comment's media flag counts. getMediaDuration is not consulted, unlike
        // the 102 case in getFullFeedContent. A null feed or missing comment gives false.
        boolean result = false;
        if (binderFeed == null) {
            return result;
        }
        BinderComment binderComment = binderFeed.getBinderComment();
        if (binderComment != null && binderComment.hasMedia()) {
            result = true;
        }
        return result;
    }

    public static boolean isCreatedSignatureActivity(BinderFeed currentSignFeed, BinderFeed feed) {
        // True only for a type-1200 feed that equals currentSignFeed and whose signature file has
        // sign status 20. That is the status getFullFeedContent renders with the SFM text. Any
        // other status, a null file or a different feed gives false.
        boolean isSignatureType = feed != null && feed.getType() == 1200;
        boolean isSignFeed = isSignatureType && feed.equals(currentSignFeed);
        if (isSignFeed) {
            SignatureFile file = feed.getSignatureFile();
            if (file != null) {
                switch (file.getSignStatus()) {
                case 20:
                    return true;
                default:
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Check whether the message can be edited or deleted.
     *
     * @param feed
     *            the <code>BinderFeed</code> instance.
     * @param interval
     *            -1 for no limitation
     * @return true when time valid, false otherwise
     */
    public static boolean isEditOrDeleteTimeValid(BinderFeed feed, long interval) {
        // A null feed is rejected first. An interval of -1 then accepts without comparing.
        // Otherwise the absolute gap between server time and the feed's creation time must be at
        // most interval. Example: server 10000, created 7000 and interval 3000 give true, and
        // interval 2999 gives false.
        if (feed == null) {
            return false;
        }
        // Server time is read before the -1 check, so a current user is needed even without a
        // limit. Unlike the long overload, a zero or negative server time is used as is.
        long serverTime = MyProfileInteractorImpl.getInstance().getCurrentUser().getServerTime();
        if (interval == -1) {
            // no limitation
            return true;
        }
        return Math.abs(serverTime - feed.getCreatedTime()) <= interval;
    }

    /**
     * 判断该feed是否为flow的reply消息
     *
     * @param feed
     * @return
     */
    public static boolean isFlowReplyComment(BinderFeed feed) {
        // A null feed gives false. Otherwise the result is the feed's isFlowReply flag.
        if (feed != null && feed.isFlowReply()) {
            return true;
        }
        return false;
    }

    public static boolean isSupportedFlowActivity(BinderFeed feed) {
        // A null feed and any type missing from the list below give false. Type 1222 is decided
        // separately, and 1222 and 1225 are not treated alike.
        boolean isSupported = false;
        if (feed != null) {
            int type = feed.getType();
            if (type == 1222) {
                // A 1222 feed is supported unless only its transaction status was updated and the
                // transaction type is 0. Example: status-only with type 10 gives true. The
                // transaction must not be null when the flag is set.
                return !feed.isOnlyTransactionStatusUpdated() || feed.getTransaction().getType() != 0;
            }
            if (type == 230 || type == 604 || type == 608 || type == 609
                    || type == 602 || type == 605 || type == 606 || type == 607
                    || type == 610 || type == 611 || type == 802 || type == 803
                    || type == 806 || type == 805 || type == 801 || type == 804
                    || type == 1200 || type == 1202 || type == 1225 || type == 1229
                    || type == 1230 || type == 1227 || type == 260 || type == 262
                    || type == 270 || type == 240 || type == 102 || type == 104) {
                isSupported = true;
            }
        }
        return isSupported;
    }

    /**
     * Check current feed whether is .vcf file.
     *
     * @param binderFeed
     *            <code>BinderFeed</code>.
     * @return whether is .vcf feed.
     */
    public static boolean isVCFFeed(BinderFeed binderFeed) {
        // binderFeed must not be null. The check rests entirely on BinderFileUtil and the feed's
        // resource.
        return BinderFileUtil.isVCFFile(binderFeed.getResource());
    }

    public static boolean isWebURLFeedWithFeedObject(BinderFeed feedObject) {
        // Narrower than getWebPageURLWithFeedObject: only type 200, on the feed or as pinned
        // content, qualifies, and 260 does not.
        if (feedObject == null) {
            return false;
        }
        BinderPage page = null;
        if (feedObject.getType() == 200
                || feedObject.getPinnedFeedContentType() == 200) {
            page = feedObject.getFirstPage();
        }

        if (page != null) {
            if (page.getType() == 60) {
                return true;
            }
        }

        return false;
    }

    /**
     * Check current feed whether is a url page feed.
     * @param binderFeed
     *            <code>BinderFeed</code>.
     * @return whether current feed is a url page feed.
     */
    public static boolean isWebUrlLFeed(BinderFeed binderFeed) {
        // Ignores the feed type entirely. Any first page of type 60 counts, so this can be true
        // where isWebURLFeedWithFeedObject is false.
        if (binderFeed == null)
            return false;

        BinderPage page = binderFeed.getFirstPage();
        if (page != null) {
            if (page.getType() == 60) {
                return true;
            }
        }

        return false;
    }

    /**
     * Get the actor name of the user binder's last feed.
     *
     * @param userBinder
     * @return String.
     */
    public static String getActorFirstName(UserBinder userBinder) {
        // Returns the last feed's actor full name through getActorFullName, not a first name. A
        // missing inner binder or last feed gives an empty string, and userBinder must not be
        // null.
        InnerBinder innerBinder = userBinder.getInnerBinder();
        if (innerBinder == null)
            return "";
        BinderFeed lastFeed = innerBinder.getLastFeed();
        if (lastFeed == null)
            return "";
        return getActorFullName(lastFeed);
    }

    /**
     * Check whether the message can be edited or deleted.
     *
     * @param createdTime
     *            the time to check
     * @return whether the message can be deleted
     */
    public static boolean isEditOrDeleteTimeValid(long createdTime) {
        // The limit comes from the ACL manager's content edit time, and -1 skips the check
        // entirely. Otherwise the absolute gap between server time and createdTime must be at most
        // that limit.
        long contentEditTime = MEPCoreManager.getInstance().getACLManager().getContentEditTime();
        if (contentEditTime == -1) {
            // -1 for no limitation
            return true;
        }
        long serverTime = MyProfileInteractorImpl.getInstance().getCurrentUser().getServerTime();
        // A zero or negative server time falls back to the device clock. Example: with a limit of
        // 600000 and a server time of 0, the comparison uses System.currentTimeMillis().
        if (serverTime <= 0) {
            serverTime = System.currentTimeMillis();
        }
        return (Math.abs(serverTime - createdTime) <= contentEditTime);
    }
}
