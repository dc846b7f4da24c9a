/*
 * Wraps a user or team entity for contact lists, adding checked and enabled flags for selection
 * screens. Identity is the entity's user ID or team ID, and equals and hashCode both use it, so
 * two wrappers of the same user match in sets and maps whatever their flags. getName reads the
 * name from the entity. It skips that lookup and returns the stored name only after
 * setEnableCache(true), and only once a non-empty name has been stored.
 */
package com.belrazo.mepsdk.contact;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.isdk.util.TextUtils;

import java.util.Objects;

public class MepContact<T extends EntityBase> {

    private boolean checked = false;
    private boolean enabled = true;
    private T entity;
    private String cachedName = "";
    private boolean cacheEnabled = false;

    /**
     * Returns null for a null entity or for any type other than UserObject and UserTeam.
     */
    public static MepContact wrap(EntityBase entity) {
        if (entity == null) {
            return null;
        }

        if (entity instanceof UserObject) {
            return new MepContact((UserObject)entity);
        } else if (entity instanceof UserTeam) {
            return new MepContact((UserTeam)entity);
        }
        return null;
    }

    /**
     * A wrapper built here has no entity: getName returns an empty string, equals matches only the
     * same instance, and hashCode falls back to identity.
     */
    public MepContact() {

    }

    private MepContact(T entity) {
        setEntity(entity);
    }

    private void setEntity(T entity) {
        this.entity = entity;
    }

    public boolean isUserChecked() {
        return checked;
    }

    public void setUserChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isEnable() {
        return enabled;
    }

    public void setEnable(boolean enable) {
        this.enabled = enable;
    }

    /**
     * An empty name is never served from the cache, so it is looked up again on each call.
     */
    public String getName() {
        if (cacheEnabled && !TextUtils.isEmpty(cachedName)) {
            return cachedName;
        }
        if (entity instanceof UserObject) {
            cachedName = ContactListPresenterImpl.UserObjectWrapper.getName((UserObject)entity);
        } else if (entity instanceof UserTeam) {
            cachedName = ((UserTeam) entity).getName();
        }
        return cachedName;
    }

    public T getUserObject() {
        return entity;
    }

    @Override
    public int hashCode() {
        if (entity instanceof UserObject) {
            return Objects.hashCode(((UserObject) entity).getUserId());
        } else if (entity instanceof UserTeam) {
            return Objects.hashCode(((UserTeam) entity).getTeamId());
        }
        return super.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // A user and a team never compare equal, even with equal IDs; two users whose IDs are both
        // null do, through Objects.equals.
        if (o instanceof MepContact) {
            T t1 = this.getUserObject();
            T t2 = (T) ((MepContact) o).entity;
            if (t1 instanceof UserObject && t2 instanceof UserObject) {
                return Objects.equals(((UserObject) t1).getUserId(), ((UserObject) t2).getUserId());
            } else if (t1 instanceof UserTeam && t2 instanceof UserTeam) {
                return Objects.equals(((UserTeam) t1).getTeamId(), ((UserTeam) t2).getTeamId());
            }
        }
        return false;
    }

    public void setEnableCache(boolean cacheEnable) {
        this.cacheEnabled = cacheEnable;
    }

}
