package com.belrazo.sdk.client.impl;

import android.content.Context;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.sdk.LinkConfig;
import com.belrazo.sdk.appearance.AppearanceManager;
import com.belrazo.sdk.appearance.impl.AppearanceManagerImpl;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.controller.ChatSearchController;
import com.belrazo.sdk.chat.controller.FileController;
import com.belrazo.sdk.chat.controller.GlobalSearchController;
import com.belrazo.sdk.chat.controller.MentionsController;
import com.belrazo.sdk.chat.controller.MyFavoritesController;
import com.belrazo.sdk.chat.controller.MyTodosController;
import com.belrazo.sdk.chat.controller.TodoController;
import com.belrazo.sdk.chat.impl.CategoryRepoImpl;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatRepoImpl;
import com.belrazo.sdk.chat.impl.ChatSearchControllerImpl;
import com.belrazo.sdk.chat.impl.FileControllerImpl;
import com.belrazo.sdk.chat.impl.FileRepoImpl;
import com.belrazo.sdk.chat.impl.FolderRepoImpl;
import com.belrazo.sdk.chat.impl.GlobalSearchControllerImpl;
import com.belrazo.sdk.chat.impl.MentionsControllerImpl;
import com.belrazo.sdk.chat.impl.MyFavoritesControllerImpl;
import com.belrazo.sdk.chat.impl.MyTodoRepoImpl;
import com.belrazo.sdk.chat.impl.MyTodosControllerImpl;
import com.belrazo.sdk.chat.impl.SignFileRepoImpl;
import com.belrazo.sdk.chat.impl.TodoControllerImpl;
import com.belrazo.sdk.chat.impl.TodoRepoImpl;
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
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.NotificationManagerImpl;
import com.belrazo.sdk.common.impl.UserRepoImpl;
import com.belrazo.sdk.common.repo.UserRepo;
import com.belrazo.sdk.meet.controller.MeetRingController;
import com.belrazo.sdk.meet.controller.MeetSessionController;
import com.belrazo.sdk.meet.impl.MeetRepoImpl;
import com.belrazo.sdk.meet.impl.MeetRingControllerImpl;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk.meet.repo.MeetRepo;
import com.belrazo.sdk.notification.NotificationManager;

import java.util.Objects;

/**
 * This class implements the ChatClientDelegate interface
 */
public class ChatClientDelegateImpl implements ChatClientDelegate {
    public static final String TAG = "ChatClientDelegateImpl";

    /**
     * Created eagerly when the class loads, so getInstance needs no locking and every caller
     * shares the same domains, listeners and managers.
     */
    private static final ChatClientDelegateImpl instance = new ChatClientDelegateImpl();

    /**
     * Set together by setDomain; consulted only when baseDomain is empty, since baseDomain takes
     * priority in getNotificationManager and getResetPasswordUrl.
     */
    private String httpsDomain;
    private String wssDomain;
    private String baseDomain;
    /**
     * Null until the first getAppearanceManager call.
     */
    private AppearanceManagerImpl appearanceManager;
    private EventListener<AuditEvent> auditEventListener;
    private ActionListener<TransactionData> onTransactionButtonListener;
    private LinkConfig linkConfig;
    /**
     * Null until the first getNotificationManager call; its domains are re-synced from these
     * fields on every call.
     */
    private NotificationManagerImpl notificationManager;

    /**
     * The setters use this to decide whether a domain change must also be pushed to the remote
     * service.
     */
    private boolean isServiceRunning(Context context) {
        return AndroidUtils.isRemoteServiceRunning(context);
    }

    public static ChatClientDelegateImpl getInstance() {
        return instance;
    }

    private ChatClientDelegateImpl() {
    }

    @Override
    public CategoryRepo createCategoryRepo() {
        return new CategoryRepoImpl();
    }

    @Override
    public ChatController createChatController(Chat chat) {
        return new ChatControllerImpl(chat);
    }

    @Override
    public ChatRepo createChatRepo() {
        return new ChatRepoImpl();
    }

    /**
     * Returns a new search controller scoped to the given chat on each call; nothing is cached.
     */
    public ChatSearchController createChatSearchController(Chat chat) {
        return new ChatSearchControllerImpl(chat);
    }

    @Override
    public FileController createFileController(File file) {
        return new FileControllerImpl(file);
    }

    @Override
    public FileRepo createFileRepo(Chat chat) {
        return new FileRepoImpl(chat);
    }

    @Override
    public FolderRepo createFolderRepo(Chat chat) {
        return new FolderRepoImpl(chat);
    }

    @Override
    public GlobalSearchController createGlobalSearchController() {
        return new GlobalSearchControllerImpl();
    }

    @Override
    public MeetRepo createMeetRepo() {
        return new MeetRepoImpl();
    }

    @Override
    public MeetSessionController createMeetSessionController(MeetSession meet) {
        // Reuses a controller registered under the current live meet id: if one exists it is
        // checked up and returned and the meet argument goes unused; otherwise a new controller is
        // built from meet.
        String meetId = LiveMeetManager.getInst().getMeetId();
        // The cast expects the object stored under this id and key to be a
        // MeetSessionControllerImpl; any other type would throw ClassCastException.
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(meetId, "MeetSessionController");
        if (controller != null) {
            controller.checkup();
        } else {
            controller = new MeetSessionControllerImpl(meet);
        }
        return controller;
    }

    @Override
    public MeetRingController createMeetRingController() {
        return new MeetRingControllerImpl();
    }

    @Override
    public MyTodoRepo createMyTodoRepo() {
        return new MyTodoRepoImpl();
    }

    @Override
    public SignFileRepo createSignFileRepo(Chat chat) {
        return new SignFileRepoImpl(chat);
    }

    @Override
    public TodoController createTodoController(Todo todo) {
        return new TodoControllerImpl(todo);
    }

    @Override
    public TodoRepo createTodoRepo(Chat chat) {
        return new TodoRepoImpl(chat);
    }

    @Override
    public UserRepo createUserRepo() {
        return new UserRepoImpl();
    }

    @Override
    public AppearanceManager getAppearanceManager() {
        // Locks on the class object, the same lock getNotificationManager takes, so two threads
        // cannot each create a manager.
        synchronized (ChatClientDelegateImpl.class) {
            if (appearanceManager == null) {
                appearanceManager = new AppearanceManagerImpl();
            }
        }
        return appearanceManager;
    }

    public EventListener<AuditEvent> getAuditEventListener() {
        return auditEventListener;
    }

    public String getBaseDomain() {
        return baseDomain;
    }

    public String getHttpsDomain() {
        return httpsDomain;
    }

    public LinkConfig getLinkConfig() {
        return linkConfig;
    }

    @Override
    public MentionsController getMentionsController() {
        return new MentionsControllerImpl();
    }

    @Override
    public MyFavoritesController getMyFavoritesController() {
        return new MyFavoritesControllerImpl();
    }

    @Override
    public MyTodosController getMyTodosController() {
        return new MyTodosControllerImpl();
    }

    @Override
    public NotificationManager getNotificationManager() {
        // Every call, not just the first, reapplies the current domains under the lock, so a
        // domain set after the manager was built is picked up on the next call.
        synchronized (ChatClientDelegateImpl.class) {
            if (notificationManager == null) {
                notificationManager = new NotificationManagerImpl();
            }
            // Base domain wins: when set, only it is pushed; https and wss are pushed only when it
            // is empty. Each setter runs only when the stored value differs, compared null-safely
            // with Objects.equals.
            if (!TextUtils.isEmpty(getBaseDomain())) {
                if (!Objects.equals(notificationManager.getBaseDomain(), getBaseDomain())) {
                    notificationManager.setBaseDomain(getBaseDomain());
                }
            } else {
                if (!Objects.equals(notificationManager.getHttpsDomain(), httpsDomain)
                        || !Objects.equals(notificationManager.getWssDomain(), wssDomain)) {
                    notificationManager.setDomain(httpsDomain, wssDomain);
                }
            }
        }
        return notificationManager;
    }

    public ActionListener<TransactionData> getOnTransactionButtonListener() {
        return onTransactionButtonListener;
    }

    /**
     * Example: base domain d gives https, then d, then /forgetpass; with no base domain, an https
     * domain ending in a slash gets forgetpass appended directly, and one without gets
     * /forgetpass, so the result never has a doubled slash.
     */
    public String getResetPasswordUrl() {
        String resetPasswordUrl;
        if (!TextUtils.isEmpty(baseDomain)) {
            resetPasswordUrl = String.format("https://%s/forgetpass", baseDomain);
        } else if (!TextUtils.isEmpty(httpsDomain)) {
            if (httpsDomain.endsWith("/"))
                resetPasswordUrl = String.format("%sforgetpass", httpsDomain);
            else resetPasswordUrl = String.format("%s/forgetpass", httpsDomain);
        } else {
            // With neither domain set no link can be formed, so a domain must be configured before
            // this is called.
            throw new IllegalArgumentException("You need set base domain or https domain.");
        }
        return resetPasswordUrl;
    }

    public String getWssDomain() {
        return wssDomain;
    }

    @Override
    public void setAuditCallback(EventListener<AuditEvent> callback) {
        auditEventListener = callback;
    }

    public void setBaseDomain(String baseDomain) {
        if (isServiceRunning(ApplicationDelegate.getContext())) {
            if (!baseDomain.equals(this.baseDomain)) {
                ApplicationDelegate.startRemoteService(ApplicationDelegate.getContext(), null, baseDomain, null, null);
            }
        }

        // Stored even when the service is not running, so later getNotificationManager and
        // getResetPasswordUrl calls see it.
        this.baseDomain = baseDomain;
    }

    /**
     * Same pattern as setBaseDomain: restart the running service only if either value differs,
     * passing null for the base domain; both arguments must be non-null while the service runs,
     * since equals is called on each.
     */
    public void setDomain(String httpsDomain, String wssDomain) {
        if (isServiceRunning(ApplicationDelegate.getContext())) {
            if (!httpsDomain.equals(this.httpsDomain) || !wssDomain.equals(this.wssDomain)) {
                ApplicationDelegate.startRemoteService(ApplicationDelegate.getContext(), null, null, httpsDomain, wssDomain);
            }
        }

        this.httpsDomain = httpsDomain;
        this.wssDomain = wssDomain;
    }

    public void setLinkConfig(LinkConfig linkConfig) {
        this.linkConfig = linkConfig;
    }

    @Override
    public void setOnTransactionButtonListener(ActionListener<TransactionData> actionListener) {
        onTransactionButtonListener = actionListener;
    }
}
