/*
 * Declares the operations on one binder page. init binds a BinderPage and an OnBinderPageCallback,
 * and the subscribe methods load elements, comments, position comments and activities. Edits to
 * the page, its elements, its comments and its signature workflow report completion, or the
 * created object, through an Interactor.Callback. OnBinderPageCallback groups change notifications
 * by kind: the page itself, elements, comments, position comments, activities and the vector.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderSignatureElement;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.UserObject;

import java.util.List;

import org.json.JSONArray;

public interface PageProfileInteractor extends Interactor {
    /**
     * Elements, comments, position comments and activities each have updated, created and deleted
     * methods that receive the affected items as a list, so one notification can cover several
     * items.
     */
    interface OnBinderPageCallback {
        void onPageUpdated();

        void onPageDeleted();

        void onPageElementsUpdated(List<BinderPageElement> elements);

        void onPageElementsCreated(List<BinderPageElement> elements);

        void onPageElementsDeleted(List<BinderPageElement> elements);

        void onPageCommentsUpdated(List<BinderComment> comments);

        void onPageCommentsCreated(List<BinderComment> comments);

        void onPageCommentsDeleted(List<BinderComment> comments);

        void onPositionCommentsUpdated(List<BinderPositionComment> comments);

        void onPositionCommentsCreated(List<BinderPositionComment> comments);

        void onPositionCommentsDeleted(List<BinderPositionComment> comments);

        /**
         * These activity methods carry BinderFeed items even though their parameter is named
         * comments.
         */
        void onPageActivitiesUpdated(List<BinderFeed> comments);

        void onPageActivitiesCreated(List<BinderFeed> comments);

        void onPageActivitiesDeleted(List<BinderFeed> comments);

        void onPageVectorUpdated();
    }

    /**
     * Receives the page and the listener separately from construction; cleanup is declared beside
     * it.
     */
    void init(BinderPage pageObject, OnBinderPageCallback pageCallback);

    void cleanup();

    void rotate(long timestamp, Interactor.Callback<Void> callback);

    void updateEditorType(int type, Interactor.Callback<Void> callback);

    /**
     * The deletePage flag travels with the new vector string in the same call.
     */
    void updateVector(String vector, boolean deletePage, Interactor.Callback<Void> callback);

    void subscribe();

    void subscribeElements(Interactor.Callback<List<BinderPageElement>> listCallback);

    /**
     * There are four createElement overloads: one with an extern id and link, one with group and
     * user id lists, one with a type only, and one with only the element id, which also drops the
     * uploaded flag.
     */
    void createElement(String elementId, int type, String externId, String externLink, Interactor.Callback<BinderPageElement> callback, boolean uploaded);

    void createElement(String elementId, int type, List<String> groupIds, List<String> userIds, Interactor.Callback<BinderPageElement> callback, boolean uploaded);

    void createElement(String elementId, int type, Interactor.Callback<BinderPageElement> callback, boolean uploaded);

    void createElement(String elementId, Interactor.Callback<BinderPageElement> callback);

    /**
     * The two updateElement overloads differ in what they set: this one a name plus group and user
     * id lists, the other a type string. Both deliver the updated BinderPageElement.
     */
    void updateElement(BinderPageElement element, String name, List<String> groupIds, List<String> userIds, Interactor.Callback<BinderPageElement> callback);

    void updateElement(BinderPageElement element, String type, Interactor.Callback<BinderPageElement> callback);

    void deleteElement(BinderPageElement element, Interactor.Callback<Void> callback);
    /**
     * Batch form of deleteElement, taking a list with one callback for all of it.
     */
    void deleteElements(List<BinderPageElement> elements, Interactor.Callback<Void> callback);

    void subscribeComments(Interactor.Callback<List<BinderComment>> listCallback);

    /**
     * The sharedComment argument is the only difference from the next overload.
     */
    void createComment(String commentId, List<String> elements, String type, long createTime, BinderComment sharedComment, Interactor.Callback<BinderComment> callback);

    void createComment(String commentId, List<String> elements, String type, long createTime, Interactor.Callback<BinderComment> callback);

    void updateComment(BinderComment comment, String data, List<String> elements, Interactor.Callback<Void> callback);

    /**
     * Adds a layer type and a zoom to the other updateComment overload.
     */
    void updateComment(BinderComment comment, int layerType, int zoom, String data, List<String> elements, Interactor.Callback<Void> callback);

    void deleteComment(BinderComment comment, Interactor.Callback<Void> callback);

    void subscribePositionComments(Interactor.Callback<List<BinderPositionComment>> listCallback);

    /**
     * The position is given as integer x and y, and the created BinderPositionComment is delivered
     * to the callback.
     */
    void createPositionComment(int x, int y, String data, String type, long createTime, List<String> elements, Interactor.Callback<BinderPositionComment> callback);

    /**
     * Unlike the other subscribe methods, this one takes a flag choosing whether to subscribe.
     */
    void subscribeActivities(boolean shouldSubscribe, Interactor.Callback<List<BinderFeed>> subscribeCallback);

    void rename(String name, Interactor.Callback<Void> callback);

    void requestPageEditor(Interactor.Callback<Void> callback);

    void removePageEditor(Interactor.Callback<Void> callback);

    /**
     * A signee can be created from an email address, from a UserObject, or in a batch from a JSON
     * array; the batch form still delivers a single BinderSignee through its callback.
     */
    void createSignee(String email, Interactor.Callback<BinderSignee> callback);

    void createSignee(UserObject userObject, Interactor.Callback<BinderSignee> callback);

    void createSignees(JSONArray signeesJsArray, Interactor.Callback<BinderSignee> callback);

    /**
     * Initials take an int type and a done flag, while the signature update takes a string type
     * and name plus an int style.
     */
    void updateSigneeInitials(BinderSignee signee, String typeKey, int type, boolean done, Interactor.Callback<Void> callback);

    void updateSigneeSignature(BinderSignee signee, String typeKey, String type, String typeName, int style, Interactor.Callback<Void> callback);

    void createSignatureElement(String elementId, int elementType, Interactor.Callback<BinderPageElement> callback);

    void updateSignatureElement(BinderPageElement element, String type, List<String> assignedUsers, List<String> assignedGroups, Interactor.Callback<Void> callback);

    void deleteSignatureElements(final List<BinderPageElement> elements, final Interactor.Callback<Void> callback);

    void uploadSignatureElementResource(BinderSignatureElement element, String type, String name, String data, boolean isGif, Interactor.Callback<Void> callback);

    /**
     * signElement sends a type, name and data; signElementOffline takes a key, type and data for
     * the same element type.
     */
    void signElement(BinderSignatureElement element, String type, String name, String data, Interactor.Callback<Void> callback);

    void signElementOffline(BinderSignatureElement element, String signeKey, String signeType, String signeData, Interactor.Callback<Void> callback);

    void submitSigneeViewTime(BinderSignee signee, Interactor.Callback<Void> callback);

    /**
     * Pairs with unassignSignatureElement, which takes no user.
     */
    void assignSignatureElementTo(BinderPageElement element, UserObject user, Interactor.Callback<Void> callback);

    void unassignSignatureElement(BinderPageElement element, Interactor.Callback<Void> callback);


}
