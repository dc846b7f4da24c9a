/*
 * Wraps one invitation candidate of any type and answers name, email, avatar, user id and type
 * queries by testing its runtime class. Users, teams, business group units, local contacts and
 * Google contacts each have a branch. Other objects fall back to toString() or an empty value, and
 * a null object yields "", false or 0. convert turns a mixed list of view objects into Invitees so
 * every entry is read through the same getters. The error flag is separate state that no getter
 * consults.
 */
package com.belrazo.binder.ui.vo;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BizGroupUnit;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.util.UserAvatarUtil;
import com.belrazo.binder.ui.util.UserNameUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * T is unconstrained and every getter uses instanceof on object, so the Invitee<Object> instances
 * built by convert behave the same as typed ones.
 */
public class Invitee<T> {

    private boolean errorIndication;
    private T object;

    public T getObject() {
        return object;
    }

    public void setObject(T object) {
        this.object = object;
    }

    /**
     * Differs from getDisplayName only for a UserObject, whose first name comes from
     * UserNameUtil.getActorFirstName. Every other type returns the same full name as
     * getDisplayName.
     */
    public String getFirstName() {
        if (object == null)
            return "";
        else if (object instanceof UserObject)
            return UserNameUtil.getActorFirstName((UserObject) object);
        else if (object instanceof UserTeam)
            return ((UserTeam) object).getName();
        else if (object instanceof BizGroupUnit)
            return ((BizGroupUnit) object).getName();
        else if (object instanceof LocalContact)
            return ((LocalContact) object).getName();
        else if (object instanceof GoogleContact)
            return ((GoogleContact) object).getName();
        else
            return object.toString();
    }

    public String getDisplayName() {
        if (object == null)
            return "";
        else if (object instanceof UserObject)
            return UserNameUtil.getDisplayName((UserObject) object);
        else if (object instanceof UserTeam)
            return ((UserTeam) object).getName();
        else if (object instanceof BizGroupUnit) {
            return ((BizGroupUnit) object).getName();
        } else if (object instanceof LocalContact)
            return ((LocalContact) object).getName();
        else if (object instanceof GoogleContact)
            return ((GoogleContact) object).getName();
        else
            return object.toString();
    }

    /**
     * Only a UserObject has an avatar, looked up through UserAvatarUtil.getCachedAvatar. Every
     * other type, and null, gives an empty string.
     */
    public String getAvatarPath() {
        if (object == null)
            return "";
        if (object instanceof UserObject) {
            return UserAvatarUtil.getCachedAvatar((UserObject) object);
        } else {
            return "";
        }
    }

    /**
     * Upper-cases the first character of the display name and returns it only when it matches
     * [A-Z]; anything else gives "#". For example "bob" gives "B", while "9 Team", an empty name
     * or "Émile" give "#", the last because É lies outside [A-Z].
     */
    public String getInitials() {

        String displayName = getDisplayName();

        if (!TextUtils.isEmpty(displayName)) {
            String firstLetter = (displayName.substring(0, 1)).toUpperCase();
            if (firstLetter.matches("[A-Z]")) {
                return firstLetter.toUpperCase();
            }
        }

        return "#";
    }

    /**
     * True only for a UserTeam; a business group unit or any contact counts as not a team.
     */
    public boolean isTeam() {
        if (object == null)
            return false;
        if (object instanceof UserTeam)
            return true;
        else
            return false;
    }

    /**
     * Returns a new list with one Invitee per input element, in input order, and an empty list for
     * null input. UserObjectVO, UserTeamVO and BizGroupUnitVO are converted to their entity form,
     * so the getters can match them. LocalContact and GoogleContact are stored as they are.
     */
    public static List<Invitee> convert(List<Object> list) {
        List<Invitee> results = new ArrayList<Invitee>();

        if (list == null)
            return results;

        for (Object obj : list) {
            Invitee<Object> invitee = new Invitee<Object>();
            if (obj instanceof UserObjectVO) {
                UserObjectVO user = (UserObjectVO) obj;
                invitee.setObject(user.toUserObject());
            } else if (obj instanceof UserTeamVO) {
                UserTeamVO team = (UserTeamVO) obj;
                invitee.setObject(team.toUserTeam());
            } else if (obj instanceof BizGroupUnitVO) {
                BizGroupUnitVO unit = (BizGroupUnitVO) obj;
                invitee.setObject(unit.toBizGroupUnit());
            } else if (obj instanceof LocalContact) {
                invitee.setObject(obj);
            } else if (obj instanceof GoogleContact) {
                invitee.setObject(obj);
            }

            // An element of no listed type, including a null element, still adds an Invitee whose
            // object stays null. The result therefore always has the same size as the input.
            results.add(invitee);
        }

        return results;
    }

    /**
     * Gives "" for teams, business group units, null and any other object. For a user or a contact
     * it returns that object's getEmail value, which for an unset contact email is null.
     */
    public String getEmail() {
        if (object instanceof UserObject) {
            UserObject userObject = (UserObject) object;
            return userObject.getEmail();
        } else if (object instanceof LocalContact) {
            LocalContact contact = (LocalContact) object;
            return contact.getEmail();
        } else if (object instanceof GoogleContact) {
            GoogleContact contact = (GoogleContact) object;
            return contact.getEmail();
        } else {
            return "";
        }
    }

    public boolean isMyself() {
        if (object == null)
            return false;
        else if (object instanceof UserObject) {
            UserObject userObject = (UserObject) object;
            return userObject.isMyself();
        } else {
            return false;
        }
    }

    /**
     * Only stores what setErrorIndication was given; nothing else in this class reads or changes
     * it.
     */
    public boolean hasErrorIndication() {
        return errorIndication;
    }

    public void setErrorIndication(boolean errorIndication) {
        this.errorIndication = errorIndication;
    }

    public String getUserId() {
        if (object instanceof UserObject) {
            UserObject userObject = (UserObject) object;
            return userObject.getUserId();
        }

        return "";
    }

    // 0 undefined, 1 local contact, 2 Google contact, 3 user, 5 business group unit, 7 team
    public int getContactType() {
        if (object == null)
            return 0;

        // The instanceof tests run in this order and the first match decides the code. A null
        // object already returned 0 above.
        if (object instanceof UserObject) {
            return 3;
        } else if (object instanceof UserTeam) {
            return 7;
        } else if (object instanceof BizGroupUnit) {
            return 5;
        } else if (object instanceof LocalContact) {
            return 1;
        } else if (object instanceof GoogleContact) {
            return 2;
        }

        return 0;
    }
}
