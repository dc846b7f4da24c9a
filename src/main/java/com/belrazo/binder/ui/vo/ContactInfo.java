/*
 * Wraps a user, organization unit or member, team, local contact or Google contact in one list
 * item that UI code can sort, check and write into an Android Parcel. The static wrap overloads
 * build an item, set its type code and a one-letter sort bucket, and copy an order number or
 * presence status where the source has one. Accessors test the wrapped object's runtime type and
 * forward to it, falling back to an empty string, null or a default for sources without that data.
 * writeToParcel turns entities into value objects, and CREATOR rebuilds the item through the same
 * wrap overloads, so both must agree on what is written and in what order.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.BizGroupUnit;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.util.UserNameUtil;

import org.parceler.Parcels;

@SuppressWarnings("unchecked")
public class ContactInfo<T> implements Cloneable, Parcelable {
    /**
     * Type codes held in type. The wrap overloads set LOCAL, GOOGLE, BELRAZO, ORG_MEMBER, ORG and
     * TEAM, while an item built with the constructor alone keeps 0, CONTACT_TYPE_NONE, until
     * setType is called.
     */
    public static final int CONTACT_TYPE_NONE = 0;
    public static final int CONTACT_TYPE_LOCAL = 1;
    public static final int CONTACT_TYPE_GOOGLE = 2;
    public static final int CONTACT_TYPE_BELRAZO = 3;
    public static final int CONTACT_TYPE_ORG_MEMBER = 4;
    public static final int CONTACT_TYPE_ORG = 5;
    public static final int CONTACT_TYPE_TEAM_MEMBER = 6;
    public static final int CONTACT_TYPE_TEAM = 7;

    private int type;
    private String displayName;
    /**
     * The wrapped source that every accessor below branches on; clone shares this reference rather
     * than copying it.
     */
    private T userObject;
    private boolean checked;
    /**
     * Items start enabled; only setEnable turns this off.
     */
    private boolean enable = true;

    /* displayName排序的key */
    private String sortKey;
    /**
     * -1 is the starting value, and setDisplayName puts it back to -1 whenever the name changes.
     */
    public int mIsStartWithChinese = -1;// 判断是否以中文汉子开头

    private String sortLetters;

    private boolean searchResult = false;
    /**
     * Defaults to the largest float, so any order number copied in by a wrap overload is smaller
     * than that of an item that never got one.
     */
    private float orderNumber = Float.MAX_VALUE;

    /**
     * Stays -1 unless wrap(UserObject) copies the user's status or CREATOR reads one back from a
     * parcel.
     */
    private int presenceStatus = -1;

    public ContactInfo(T user) {
        setUserObject(user);
    }

    public static String getInitials(String firstName, String lastName) {
        return UserNameUtil.getInitials(firstName, lastName);
    }

    /**
     * Dispatches on runtime type to the UserObject, BizGroupUnit or UserTeam overload; null and
     * every other EntityBase subtype give null rather than an item.
     */
    public static ContactInfo wrap(EntityBase object) {
        if (object == null) {
            return null;
        } else if (object instanceof UserObject) {
            return wrap((UserObject) object);
        } else if (object instanceof BizGroupUnit) {
            return wrap((BizGroupUnit) object);
        } else if (object instanceof UserTeam) {
            return wrap((UserTeam) object);
        } else {
            return null;
        }
    }

    @Override
    public Object clone() {
        ContactInfo info;
        try {
            info = (ContactInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            info = null;
        }
        return info;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Computes the name once and caches it in displayName; a null userObject caches "". If the
     * source's getName returns null, null is stored, and the null check then makes every later
     * call compute the name again.
     */
    public String getDisplayName() {
        if (this.displayName != null) {
            return this.displayName;
        }
        if (this.userObject == null) {
            this.displayName = "";
            return "";
        }

        if (this.userObject instanceof UserObject) {
            this.displayName = UserNameUtil.getDisplayName((UserObject) this.userObject);
        } else if (this.userObject instanceof UserTeam) {
            String teamName = ((UserTeam) this.userObject).getName();
            this.displayName = teamName;
        } else if (this.userObject instanceof BizGroupUnit) {
            String groupName = ((BizGroupUnit) this.userObject).getName();
            this.displayName = groupName;
        } else if (this.userObject instanceof LocalContact) {
            String groupName = ((LocalContact) this.userObject).getName();
            this.displayName = groupName;
        } else if (this.userObject instanceof GoogleContact) {
            String groupName = ((GoogleContact) this.userObject).getName();
            this.displayName = groupName;
        } else {
            this.displayName = this.userObject.toString();
        }
        return this.displayName;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public int getPresenceStatus() {
        return presenceStatus;
    }

    public void setPresenceStatus(int presenceStatus) {
        this.presenceStatus = presenceStatus;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
        // setDisplayName后需要置空sortKey
        sortKey = null;
        // Resets to the starting -1 together with sortKey, so neither keeps a value tied to the
        // old name.
        mIsStartWithChinese = -1;
    }

    public T getUserObject() {
        return userObject;
    }

    public void setUserObject(T userObject) {
        this.userObject = userObject;
    }

    /**
     * Only UserObject sources have a unique id; teams, units and external contacts give null.
     */
    public String getUniqueId() {
        if (userObject instanceof UserObject) {
            return ((UserObject) userObject).getUniqueId();
        } else {
            return null;
        }
    }

    /**
     * A BinderMember that stands for a team yields the team's id. That check runs before the
     * UserObject branch, so such a member never returns its own user id; UserTeam gives its team
     * id, and anything else gives null.
     */
    public String getUserId() {
        if (userObject == null) {
            return null;
        }

        if (userObject instanceof BinderMember) {
            if (((BinderMember) userObject).isTeam()) {
                return ((BinderMember) userObject).getTeam().getTeamId();
            }
        }

        if (this.userObject instanceof UserObject) {
            return ((UserObject) this.userObject).getUserId();
        } else if (this.userObject instanceof UserTeam) {
            return ((UserTeam) this.userObject).getTeamId();
        } else {
            return null;
        }
    }

    public String getOrgId() {
        if (userObject instanceof UserObject) {
            return ((UserObject) userObject).getOrgId();
        } else {
            return null;
        }
    }

    /**
     * A team reports its real member count, while every other source, including a null one, counts
     * as a single person.
     */
    public int getMemberCount() {
        if (userObject instanceof UserTeam) {
            return ((UserTeam) userObject).getMemberCount();
        } else {
            return 1;
        }
    }

    /**
     * For sources without a first/last split, the whole name is returned as the first name, so for
     * a team or unit getFirstName and getDisplayName agree while getLastName returns "".
     */
    public String getFirstName() {
        if (this.userObject == null) {
            return "";
        }

        if (this.userObject instanceof UserObject) {
            return UserNameUtil.getActorFirstName((UserObject) this.userObject);
        } else if (this.userObject instanceof UserTeam) {
            //first name as team name
            String teamName = ((UserTeam) this.userObject).getName();
            return teamName;
        } else if (this.userObject instanceof BizGroupUnit) {
            String bizUnitName = ((BizGroupUnit) this.userObject).getName();
            return bizUnitName;
        } else if (this.userObject instanceof LocalContact) {
            String contactName = ((LocalContact) this.userObject).getName();
            return contactName;
        } else if (this.userObject instanceof GoogleContact) {
            String contactName = ((GoogleContact) this.userObject).getName();
            return contactName;
        } else {
            return this.userObject.toString();
        }
    }

    public String getLastName() {
        if (this.userObject == null) {
            return "";
        }

        if (this.userObject instanceof UserObject) {
            return ((UserObject) this.userObject).getLastName();
        } else {
            return "";
        }
    }

    public String getExtPhoneNum() {
        if (this.userObject instanceof UserObject) {
            return ((UserObject) this.userObject).getExtPhoneNum();
        } else {
            return "";
        }
    }

    public String getWorkPhoneNum() {
        if (this.userObject instanceof UserObject) {
            return ((UserObject) this.userObject).getWorkPhoneNum();
        } else {
            return "";
        }
    }

    /**
     * Only users and local contacts carry a phone number; Google contacts, teams and units give
     * "".
     */
    public String getPhoneNum() {
        if (this.userObject instanceof UserObject) {
            return ((UserObject) this.userObject).getPhoneNum();
        } else if (this.userObject instanceof LocalContact){
            return ((LocalContact) this.userObject).getPhoneNum();
        } else {
            return "";
        }
    }

    public boolean isMyself() {
        if (this.userObject instanceof UserObject) {
            return ((UserObject) this.userObject).isMyself();
        } else {
            return false;
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Users, local and Google contacts forward their own email, which may itself be null; all
     * other sources and a null userObject give "".
     */
    public String getEmail() {
        if (this.userObject instanceof UserObject) {
            return ((UserObject) this.userObject).getEmail();
        } else if (this.userObject instanceof LocalContact) {
            return ((LocalContact) this.userObject).getEmail();
        } else if (this.userObject instanceof GoogleContact) {
            return ((GoogleContact) this.userObject).getEmail();
        }
        return "";
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isSearchResult() {
        return searchResult;
    }

    public void setIsSearchResult(boolean result) {
        searchResult = result;
    }

    public float getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(float orderNumber) {
        this.orderNumber = orderNumber;
    }

    /**
     * Calls getDisplayName, so printing an item also fills the display-name cache.
     */
    @Override
    public String toString() {
        return "ContactInfo{" +
                "displayName=" + getDisplayName() +
                '}';
    }

    public UserObject toUserObject() {
        if (this.userObject instanceof UserObject) {
            return (UserObject) this.userObject;
        }
        return null;
    }


    /**
     * Entity sources are copied into new VO objects, so later changes to the result do not reach
     * the wrapped entity. Local and Google contacts are returned as the same instance, and an
     * unknown or null source gives null.
     */
    public Object toObject() {
        if (this.userObject == null) {
            return null;
        } else if (this.userObject instanceof UserObject) {
            UserObjectVO vo = new UserObjectVO();
            vo.copyFrom((UserObject) this.userObject);
            return vo;
        } else if (this.userObject instanceof UserTeam) {
            UserTeamVO vo = new UserTeamVO();
            vo.copyFrom((UserTeam) this.userObject);
            return vo;
        } else if (this.userObject instanceof BizGroupUnit) {
            BizGroupUnitVO vo = new BizGroupUnitVO();
            vo.copyFrom((BizGroupUnit) this.userObject);
            return vo;
        } else if (this.userObject instanceof LocalContact) {
            return (LocalContact) this.userObject;
        } else if (this.userObject instanceof GoogleContact) {
            return (GoogleContact) this.userObject;
        } else {
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes one Parcelable made with Parcels.wrap, followed by presenceStatus only in the
     * BizGroupMember and UserObject branches; CREATOR reads that int in exactly those two cases.
     * checked, enable, searchResult, sortLetters and orderNumber are not written. For a null or
     * unlisted source nothing is written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (this.userObject instanceof BizGroupUnit) {
            BizGroupUnitVO vo = new BizGroupUnitVO();
            vo.copyFrom((BizGroupUnit) this.userObject);
            dest.writeParcelable(Parcels.wrap(vo), flags);
        } else if (this.userObject instanceof BizGroupMember) {
            BizGroupMemberVO vo = new BizGroupMemberVO();
            vo.copyFrom((BizGroupMember) this.userObject);
            dest.writeParcelable(Parcels.wrap(vo), flags);
            dest.writeInt(presenceStatus);
        } else if (this.userObject instanceof UserObject) {
            UserObjectVO vo = new UserObjectVO();
            vo.copyFrom((UserObject) this.userObject);
            dest.writeParcelable(Parcels.wrap(vo), flags);
            dest.writeInt(presenceStatus);
        } else if (this.userObject instanceof GoogleContact) {
            dest.writeParcelable(Parcels.wrap(this.userObject), flags);
        } else if (this.userObject instanceof LocalContact) {
            dest.writeParcelable(Parcels.wrap(this.userObject), flags);
        } else if (this.userObject instanceof UserTeam) {
            UserTeamVO vo = new UserTeamVO();
            vo.copyFrom((UserTeam) this.userObject);
            dest.writeParcelable(Parcels.wrap(vo), flags);
        }
    }

    public static final Creator<ContactInfo> CREATOR = new Creator<ContactInfo>() {
        @Override
        public ContactInfo createFromParcel(Parcel source) {
            // Reads back the single Parcelable that writeToParcel wrote and unwraps it to the VO
            // or contact object inside.
            Object obj = Parcels.unwrap(source.readParcelable(getClass().getClassLoader()));
            ContactInfo contactInfo = null;
            if (obj instanceof UserObjectVO) {
                contactInfo = ContactInfo.wrap(((UserObjectVO) obj).toUserObject());
                // The presence int follows the object only for users and org members, so it is
                // read only in these two branches. Reading it for other types would consume bytes
                // that were never written.
                contactInfo.setPresenceStatus(source.readInt());
            } else if (obj instanceof BizGroupUnitVO) {
                // Rebuilding through wrap recomputes the type, sort letters and order number,
                // while checked, enable and searchResult come back at their defaults. An
                // unrecognized object leaves contactInfo null.
                contactInfo = ContactInfo.wrap(((BizGroupUnitVO) obj).toBizGroupUnit());
            } else if (obj instanceof BizGroupMemberVO) {
                contactInfo = ContactInfo.wrap(((BizGroupMemberVO) obj).toBizGroupMember());
                contactInfo.setPresenceStatus(source.readInt());
            } else if (obj instanceof GoogleContact) {
                contactInfo = ContactInfo.wrap((GoogleContact) obj);
            } else if (obj instanceof LocalContact) {
                contactInfo = ContactInfo.wrap((LocalContact) obj);
            } else if (obj instanceof UserTeamVO) {
                contactInfo = ContactInfo.wrap(((UserTeamVO) obj).toUserTeam());
            }
            return contactInfo;
        }

        @Override
        public ContactInfo[] newArray(int i) {
            return new ContactInfo[i];
        }
    };

    /**
     * Units get an empty sort bucket instead of a letter or "#", and they take their order number
     * from the unit. The argument must be non-null, since getOrderNumber is called on it.
     */
    public static ContactInfo<BizGroupUnit> wrap(BizGroupUnit bizGroupUnit) {
        ContactInfo<BizGroupUnit> info = new ContactInfo<>(bizGroupUnit);
        String sortLetters = "";
        info.setSortLetters(sortLetters);
        info.setType(CONTACT_TYPE_ORG);
        info.setOrderNumber(bizGroupUnit.getOrderNumber());
        return info;
    }

    /**
     * The bucket is the first character in upper case when it is A to Z, otherwise "#". For
     * example, "alice" gives "A", "9lives" and "Émile" give "#", and a null or empty name gives
     * "#". toUpperCase follows the default locale.
     */
    public static ContactInfo<BizGroupMember> wrap(BizGroupMember bizGroupMember) {
        ContactInfo<BizGroupMember> info = new ContactInfo<>(bizGroupMember);
        String name = bizGroupMember.getName();
        String sortLetters = "";

        if (TextUtils.isEmpty(name)) {
            sortLetters = "#";
        } else {
            String firstCharacter = name.substring(0, 1);
            String firstCharacterUpper = firstCharacter.toUpperCase();
            if (firstCharacterUpper.matches("[A-Z]")) {
                sortLetters = firstCharacterUpper.toUpperCase();
            } else {
                sortLetters = "#";
            }
        }

        info.setSortLetters(sortLetters);
        info.setType(CONTACT_TYPE_ORG_MEMBER);
        info.setOrderNumber(bizGroupMember.getOrderNumber());

        return info;
    }

    /**
     * Same bucket rule as for org members, but no order number is copied, so a team keeps
     * Float.MAX_VALUE.
     */
    public static ContactInfo<UserTeam> wrap(UserTeam userTeam) {
        ContactInfo<UserTeam> info = new ContactInfo<>(userTeam);
        String name = userTeam.getName();
        String sortLetters = "";

        if (TextUtils.isEmpty(name)) {
            sortLetters = "#";
        } else {
            String firstCharacter = name.substring(0, 1);
            String firstCharacterUpper = firstCharacter.toUpperCase();
            if (firstCharacterUpper.matches("[A-Z]")) {
                sortLetters = firstCharacterUpper.toUpperCase();
            } else {
                sortLetters = "#";
            }
        }

        info.setSortLetters(sortLetters);
        info.setType(CONTACT_TYPE_TEAM);

        return info;
    }

    /**
     * Same bucket rule from the contact's name; the order number stays at Float.MAX_VALUE.
     */
    public static ContactInfo<LocalContact> wrap(LocalContact localContact) {
        ContactInfo<LocalContact> info = new ContactInfo<>(localContact);
        String name = localContact.getName();
        String sortLetters = "";

        if (TextUtils.isEmpty(name)) {
            sortLetters = "#";
        } else {
            String firstCharacter = name.substring(0, 1);
            String firstCharacterUpper = firstCharacter.toUpperCase();
            if (firstCharacterUpper.matches("[A-Z]")) {
                sortLetters = firstCharacterUpper.toUpperCase();
            } else {
                sortLetters = "#";
        }
        }

        info.setSortLetters(sortLetters);
        info.setType(CONTACT_TYPE_LOCAL);

        return info;
    }

    /**
     * Same bucket rule as local contacts, typed as CONTACT_TYPE_GOOGLE.
     */
    public static ContactInfo<GoogleContact> wrap(GoogleContact googleContact) {
        ContactInfo<GoogleContact> info = new ContactInfo<>(googleContact);
        String name = googleContact.getName();
        String sortLetters = "";
        if (TextUtils.isEmpty(name)) {
            sortLetters = "#";
        } else {
            String firstCharacter = name.substring(0, 1);
            String firstCharacterUpper = firstCharacter.toUpperCase();
            if (firstCharacterUpper.matches("[A-Z]")) {
                sortLetters = firstCharacterUpper.toUpperCase();
            } else {
                sortLetters = "#";
            }
        }

        info.setSortLetters(sortLetters);
        info.setType(CONTACT_TYPE_GOOGLE);

        return info;
    }

    /**
     * An empty name falls back to the email for the bucket. For example, name "" and email "bob@x"
     * give "B", and if both are empty the bucket is "#". Presence is copied from the user.
     */
    public static ContactInfo<UserObject> wrap(UserObject user) {
        ContactInfo<UserObject> info = new ContactInfo<>(user);
        String name = user.getName();
        if (TextUtils.isEmpty(name)) {
            name = user.getEmail();
        }
        String sortLetters = "";
        if (TextUtils.isEmpty(name)) {
            sortLetters = "#";
        } else {
            String firstCharacter = name.substring(0, 1);
            String firstCharacterUpper = firstCharacter.toUpperCase();
            if (firstCharacterUpper.matches("[A-Z]")) {
                sortLetters = firstCharacterUpper.toUpperCase();
            } else {
                sortLetters = "#";
            }
        }

        info.setSortLetters(sortLetters);
        info.setType(CONTACT_TYPE_BELRAZO);
        info.setPresenceStatus(user.getPresenceStatus());

        return info;
    }

    /**
     * When both name parts are empty, the email is passed as the first name, so initials come from
     * the address.
     */
    public static String getInitials(UserObject user) {
        if (user == null) {
            return null;
        }
        String firstName = user.getFirstName();
        String lastName = user.getLastName();
        if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
            return getInitials(user.getEmail(), null);
        }
        return getInitials(firstName, lastName);
    }

    /**
     * Falls back in order from first/last name, to the roster's full name as the first name, and
     * then to its email.
     */
    public static String getInitials(SessionRoster roster) {
        if (roster == null) {
            return null;
        }
        String firstName = roster.getFirstName();
        String lastName = roster.getLastName();
        String name = roster.getName();
        if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
            if (TextUtils.isEmpty(name)) {
                return getInitials(roster.getEmail(), null);
            } else {
                return getInitials(name, null);
            }
        }
        return getInitials(firstName, lastName);
    }
}
