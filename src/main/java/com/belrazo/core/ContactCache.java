/*
 * Keeps a filtered map of contacts, keyed by contact id, holding only contacts whose user has no
 * relation record and for which either the current user or the contact is external. The
 * constructor subscribes to a contact cache and a relation cache and fills the map at once. From
 * then on, contact events and relation events rebuild the map and are forwarded as net created,
 * updated and deleted sets to this class's own listeners. A new relation removes the matching
 * contact, and a removed relation brings it back if it is still eligible. `destroy` detaches both
 * subscriptions and clears all state.
 */
package com.belrazo.core;

import androidx.collection.ArraySet;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.util.CollectionUtil;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

final class ContactCache {
    private static final String TAG = "a";

    /**
     * Keys are `contact.getId()`, the entity id. Callers of `getContact` pass a user id, which is
     * mapped to this key through `contactManager.getByUserId`.
     */
    private final HashMap<String, UserContact> contactsById = new HashMap<>();
    private final ArraySet<MXObjectsListener2<UserContact>> listeners = new ArraySet<>();
    /**
     * Set only at the end of `initialize` and reset by `destroy`, so `addListener` sends an
     * `onInit` snapshot only once the map holds its initial contents.
     */
    private boolean loaded = false;

    private final UserContactCache contactManager;
    private final UserRelationCache relationManager;

    /**
     * Turns raw contact events from the source cache into events about eligible contacts only.
     */
    private final MXObjectsListener2<UserContact> contactListener =
            new MXObjectsListener2<UserContact>() {
                // Initial contents are read directly from `getObjects()` in `initialize`, so the
                // init callback adds nothing.
                @Override
                public void onInit(Collection<UserContact> contacts) {
                    // ignore
                }

                @Override
                public void onCreated(Collection<UserContact> contacts) {
                    // Ineligible contacts are neither stored nor reported. For example, if 3
                    // contacts are created and one already has a relation, 2 are stored and
                    // `notifyCreated` receives those 2.
                    List<UserContact> createdContacts = new ArrayList<>(contacts.size());

                    for (UserContact contact : contacts) {
                        if (isEligible(contact)) {
                            contactsById.put(contact.getId(), contact);
                            createdContacts.add(contact);
                        }
                    }
                    Log.d(
                            TAG,
                            "Contacts created, collaborators created={}",
                            CollectionUtil.toString(createdContacts));
                    notifyCreated(createdContacts);
                }

                @Override
                public void onUpdated(Collection<UserContact> contacts) {
                    List<UserContact> createdContacts = new ArrayList<>(contacts.size());
                    List<UserContact> updatedContacts = new ArrayList<>(contacts.size());
                    List<UserContact> deletedContacts = new ArrayList<>(contacts.size());

                    for (UserContact contact : contacts) {
                        boolean eligible = isEligible(contact);
                        // Each incoming contact falls into one case. Stored and still eligible is
                        // reported as updated. Stored but no longer eligible is removed and
                        // reported as deleted. Not stored but now eligible is added and reported
                        // as created. Not stored and ineligible is ignored.
                        if (hasContact(contact)) {
                            if (eligible) {
                                updatedContacts.add(contact);
                            } else {
                                contactsById.remove(contact.getId());
                                deletedContacts.add(contact);
                            }
                        } else {
                            if (eligible) {
                                contactsById.put(contact.getId(), contact);
                                createdContacts.add(contact);
                            }
                        }
                    }
                    Log.d(
                            TAG,
                            "Contacts updated, collaborators created={}, updated={}, deleted={}",
                            CollectionUtil.toString(createdContacts),
                            CollectionUtil.toString(updatedContacts),
                            CollectionUtil.toString(deletedContacts));
                    // Each notify method returns early on an empty list, so only non-empty groups
                    // reach listeners, in the order created, updated, deleted.
                    notifyCreated(createdContacts);
                    notifyUpdated(updatedContacts);
                    notifyDeleted(deletedContacts);
                }

                @Override
                public void onDeleted(Collection<UserContact> contacts) {
                    List<UserContact> deletedContacts = new ArrayList<>(contacts.size());

                    for (UserContact contact : contacts) {
                        // Removal is by contact id, and ids never stored are dropped, so listeners
                        // only hear of deletions for contacts they were told about. The object
                        // reported is the stored instance.
                        UserContact removed = contactsById.remove(contact.getId());
                        if (removed != null) {
                            deletedContacts.add(removed);
                        }
                    }
                    Log.d(
                            TAG,
                            "Contacts deleted, collaborators deleted={}",
                            CollectionUtil.toString(deletedContacts));
                    notifyDeleted(deletedContacts);
                }
            };

    /**
     * Because a relation makes a contact ineligible, relation events move contacts in and out of
     * the map.
     */
    private final MXObjectsListener2<UserRelation> relationListener =
            new MXObjectsListener2<UserRelation>() {
                @Override
                public void onInit(Collection<UserRelation> contacts) {
                    // ignore
                }

                @Override
                public void onCreated(Collection<UserRelation> contacts) {
                    List<UserContact> deletedContacts = new ArrayList<>(contacts.size());

                    for (UserRelation relation : contacts) {
                        // The relation's user id is resolved to a contact through the contact
                        // cache; relations with no known contact are skipped.
                        UserContact contact = contactManager.getByUserId(relation.getUserId());
                        if (contact != null) {
                            UserObject removed = contactsById.remove(contact.getId());
                            if (removed != null) {
                                deletedContacts.add(contact);
                            }
                        }
                    }
                    Log.d(
                            TAG,
                            "Relations created, collaborators deleted={}",
                            CollectionUtil.toString(deletedContacts));
                    notifyDeleted(deletedContacts);
                }

                // `isEligible` only checks whether a relation exists for the user, so changes to
                // an existing relation cannot change eligibility.
                @Override
                public void onUpdated(Collection<UserRelation> contacts) {
                    // ignore
                }

                @Override
                public void onDeleted(Collection<UserRelation> contacts) {
                    List<UserContact> createdContacts = new ArrayList<>(contacts.size());

                    for (UserRelation relation : contacts) {
                        UserContact contact = contactManager.getByUserId(relation.getUserId());
                        // The contact must exist, must pass the full eligibility check again, and
                        // must not already be stored; the last condition keeps a contact from
                        // being reported as created twice.
                        if (contact != null
                                && isEligible(contact)
                                && !contactsById.containsKey(contact.getId())) {
                            contactsById.put(contact.getId(), contact);
                            createdContacts.add(contact);
                        }
                    }
                    Log.d(
                            TAG,
                            "Relations deleted, collaborators created={}",
                            CollectionUtil.toString(createdContacts));
                    notifyCreated(createdContacts);
                }
            };

    /**
     * Listeners are attached and the map is filled before the constructor returns, so
     * `getContacts` and `addListener` see data immediately.
     */
    ContactCache(UserRelationCache relationManager, UserContactCache contactManager) {
        this.contactManager = contactManager;
        this.relationManager = relationManager;
        initialize();
    }

    private void initialize() {
        // Listeners are registered before the current contents are read.
        contactManager.addListener(contactListener);
        relationManager.addListener(relationListener);
        Collection<UserContact> contacts = contactManager.getObjects();
        Collection<UserRelation> relations = relationManager.getObjects();
        for (UserContact contact : contacts) {
            if (isEligible(contact)) {
                contactsById.put(contact.getId(), contact);
            }
        }
        loaded = true;
    }

    /**
     * Returns a new list, so callers can modify it without touching the map.
     */
    List<UserContact> getContacts() {
        return new ArrayList<>(contactsById.values());
    }

    private void notifyUpdated(Collection<UserContact> contacts) {
        if (CollectionUtil.isEmpty(contacts)) {
            return;
        }
        // The listener set is copied before iterating, so a listener that adds or removes
        // listeners inside its callback does not disturb the loop. Each listener also gets its own
        // copy of the contacts.
        ArrayList<MXObjectsListener2<UserContact>> listeners = new ArrayList<>(this.listeners);
        for (MXObjectsListener2<UserContact> listener : listeners) {
            listener.onUpdated(new ArrayList<>(contacts));
        }
    }

    /**
     * Both listeners are detached first so no event arrives while state is cleared. The contact
     * source is destroyed here; the relation source is only unsubscribed.
     */
    void destroy() {
        relationManager.removeListener(relationListener);
        contactManager.removeListener(contactListener);
        contactManager.destroy();
        contactsById.clear();
        listeners.clear();
        loaded = false;
    }

    /**
     * Takes a user id, not a contact id. It is resolved in two steps: user id to the source
     * contact, then that contact's entity id to the stored entry. Returns null if the source does
     * not know the user or the contact was filtered out.
     */
    UserContact getContact(String id) {
        EntityBase entityBase = contactManager.getByUserId(id);
        return entityBase == null ? null : contactsById.get(entityBase.getId());
    }

    boolean hasContact(UserObject contact) {
        return getContact(contact.getUserId()) != null;
    }

    /**
     * Null and already-registered listeners are ignored, so a listener never receives a second
     * `onInit`.
     */
    void addListener(MXObjectsListener2<UserContact> listener) {
        if (listener == null) {
            return;
        }
        boolean sub = listeners.add(listener);
        if (!sub) {
            return;
        }
        if (loaded) {
            listener.onInit(new ArrayList<>(contactsById.values()));
        }
    }

    void removeListener(MXObjectsListener2<UserContact> listener) {
        listeners.remove(listener);
    }

    private void notifyDeleted(Collection<UserContact> contacts) {
        if (CollectionUtil.isEmpty(contacts)) {
            return;
        }
        ArrayList<MXObjectsListener2<UserContact>> listeners = new ArrayList<>(this.listeners);
        for (MXObjectsListener2<UserContact> listener : listeners) {
            listener.onDeleted(new ArrayList<>(contacts));
        }
    }

    private void notifyCreated(Collection<UserContact> contacts) {
        if (CollectionUtil.isEmpty(contacts)) {
            return;
        }
        ArrayList<MXObjectsListener2<UserContact>> listeners = new ArrayList<>(this.listeners);
        for (MXObjectsListener2<UserContact> listener : listeners) {
            listener.onCreated(new ArrayList<>(contacts));
        }
    }

    /**
     * Any relation for the contact's user excludes it. Otherwise it is eligible if the current
     * user is external, which admits every unrelated contact, or if the contact itself is
     * external. For example, an internal current user and an internal contact with no relation
     * give false.
     */
    private boolean isEligible(UserContact contact) {
        UserRelation relation = relationManager.findByUserId(contact.getUserId());
        if (relation != null) {
            return false;
        }
        return MyProfileInteractorImpl.getInstance().getCurrentUser().isExternalUser()
                || contact.isExternalUser();
    }
}
