package com.belrazo.sdk.client;

import com.belrazo.sdk.appearance.AppearanceManager;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.controller.FileController;
import com.belrazo.sdk.chat.controller.GlobalSearchController;
import com.belrazo.sdk.chat.controller.MentionsController;
import com.belrazo.sdk.chat.controller.MyFavoritesController;
import com.belrazo.sdk.chat.controller.MyTodosController;
import com.belrazo.sdk.chat.controller.TodoController;
import com.belrazo.sdk.chat.model.AuditEvent;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.File;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.chat.model.TransactionData;
import com.belrazo.sdk.chat.repo.CategoryRepo;
import com.belrazo.sdk.chat.repo.ChatRepo;
import com.belrazo.sdk.chat.repo.FileRepo;
import com.belrazo.sdk.chat.repo.FolderRepo;
import com.belrazo.sdk.chat.repo.MyTodoRepo;
import com.belrazo.sdk.chat.repo.SignFileRepo;
import com.belrazo.sdk.chat.repo.TodoRepo;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.repo.UserRepo;
import com.belrazo.sdk.meet.controller.MeetRingController;
import com.belrazo.sdk.meet.controller.MeetSessionController;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk.meet.repo.MeetRepo;
import com.belrazo.sdk.notification.NotificationManager;

/**
 * What a linked client offers: factories of the repos and controllers of chats, files, todos and
 * meets, the shared managers, and the app-wide listeners.
 */
public interface ChatClientDelegate {

    CategoryRepo createCategoryRepo();

    ChatController createChatController(Chat chat);

    ChatRepo createChatRepo();

    FileController createFileController(File file);

    /**
     * The repo is bound to this chat; its files are then fetched folder by folder with fetchFiles.
     */
    FileRepo createFileRepo(Chat chat);

    FolderRepo createFolderRepo(Chat chat);

    GlobalSearchController createGlobalSearchController();

    /**
     * If the returned repo is a MeetRepoImpl, its getList throws UnsupportedOperationException, so
     * meets must come from fetchMeets.
     */
    MeetRepo createMeetRepo();

    MeetSessionController createMeetSessionController(MeetSession meet);

    MeetRingController createMeetRingController();

    MyTodoRepo createMyTodoRepo();

    /**
     * The returned type declares nothing beyond cleanup().
     */
    SignFileRepo createSignFileRepo(Chat chat);

    TodoController createTodoController(Todo todo);

    TodoRepo createTodoRepo(Chat chat);

    UserRepo createUserRepo();

    AppearanceManager getAppearanceManager();

    MentionsController getMentionsController();

    MyFavoritesController getMyFavoritesController();

    MyTodosController getMyTodosController();

    NotificationManager getNotificationManager();

    /**
     * Receives the audit events of the linked user's org.
     */
    void setAuditCallback(EventListener<AuditEvent> callback);

    /**
     * Called when the user taps a transaction's button.
     */
    void setOnTransactionButtonListener(ActionListener<TransactionData> actionListener);
}
