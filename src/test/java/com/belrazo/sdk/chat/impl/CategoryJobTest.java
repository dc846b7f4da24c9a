/*
 * Exercises the category repository from ChatClientDelegateImpl together with Chat.moveToCategory
 * in one sequence. Two categories and a group chat are made, then one category is renamed, the
 * other deleted, and the chat moved into the renamed one. Each call reports into an ApiOutcome
 * whose value and result string are read only after SignedInSdk.idle lets the callbacks run. The
 * first batch is idled before the second because rename, delete and move need the created objects.
 * The final checks read categories and chats again through fresh repositories to see the stored
 * state.
 */
package com.belrazo.sdk.chat.impl;

import static org.junit.Assert.assertEquals;

import com.belrazo.binder.ui.JobFixture;
import com.belrazo.mepsdk.ApiOutcome;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.SignedInSdk;
import com.belrazo.mepsdk.data.MEPChat;
import com.belrazo.mepsdk.impl.MEPChatImpl;
import com.belrazo.sdk.chat.model.Category;
import com.belrazo.sdk.chat.repo.CategoryRepo;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's own categories of conversations (ChatClientDelegate.createCategoryRepo(): CategoryRepoImpl, and
 * Chat.moveToCategory): made, renamed and deleted, and a conversation moved into one.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryJobTest {

    @After
    public void tearDown() {
        JobFixture.signOut();
    }

    @Test
    public void makeRenameAndDeleteCategoriesAndMoveAChatIntoOne() {
        assertEquals("linked", SignedInSdk.signIn());
        CategoryRepo repo = ChatClientDelegateImpl.getInstance().createCategoryRepo();
        ApiOutcome<Category> clients = new ApiOutcome<>();
        repo.createCategory("Clients", clients);
        ApiOutcome<Category> vendors = new ApiOutcome<>();
        repo.createCategory("Vendors", vendors);
        ApiOutcome<MEPChat> chat = new ApiOutcome<>();
        MEPClient.createChatRepo().createGroupChat("Q3 deals", chat);
        // Idling here fills clients.value, vendors.value and chat.value, which the next calls need
        // as arguments.
        SignedInSdk.idle(500);

        ApiOutcome<Void> renamed = new ApiOutcome<>();
        repo.updateCategoryName(clients.value, "Key clients", renamed);
        ApiOutcome<Void> deleted = new ApiOutcome<>();
        repo.deleteCategory(vendors.value, deleted);
        ApiOutcome<Void> moved = new ApiOutcome<>();
        ((MEPChatImpl) chat.value).getInnerChat().moveToCategory(clients.value, moved);
        SignedInSdk.idle(500);
        // Joining the three results checks them in one assertion; each reads "done" on success.
        assertEquals("done done done", renamed.result + " " + deleted.result + " " + moved.result);

        // a deleted category takes no conversation
        ApiOutcome<Void> refused = new ApiOutcome<>();
        ((MEPChatImpl) chat.value).getInnerChat().moveToCategory(vendors.value, refused);
        ApiOutcome<List<Category>> listed = new ApiOutcome<>();
        // A new repository instance does the fetch, so the names come from what is stored and not
        // from the first repository.
        ChatClientDelegateImpl.getInstance().createCategoryRepo().fetchCategories(listed);
        SignedInSdk.idle(500);
        // Moving into the deleted category fails with error 7, the same string the other tests get
        // for an unknown object.
        assertEquals("error 7 Some object related with the request is invalid", refused.result);
        List<String> names = new ArrayList<>();
        for (Category category : listed.value) {
            names.add(category.getName());
        }
        // Only the renamed category remains, under its new name; the deleted one is not listed.
        assertEquals(List.of("Key clients"), names);
        names.clear();
        for (MEPChat each : MEPClient.createChatRepo().getList()) {   // the chat as read again
            Category category = ((MEPChatImpl) each).getInnerChat().getCategory();
            // A chat with no category would show as "Q3 deals: null", so the expected text shows
            // that the move persisted.
            names.add(each.getTopic() + ": " + (category == null ? null : category.getName()));
        }
        assertEquals(List.of("Q3 deals: Key clients"), names);
    }
}
