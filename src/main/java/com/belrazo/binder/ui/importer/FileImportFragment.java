/*
 * Shows the available ways to add a file as a horizontal row of entries, either inline or as a
 * dialog anchored to the bottom when the "show_as_dialog" argument is set. onCreate builds the
 * presenter from the binder id and the REQUEST_FROM argument, onViewCreated creates the adapter
 * and then hands this fragment to the presenter as its view, and onDestroyView/onDestroy detach
 * and clean it up in that order. setListItems merges the presenter's entries with chat or meet
 * quick links and extra entries, may report add-button visibility, and pushes the result to the
 * adapter. Clicks go through EntryClickListener, which writes the current folder into the shared
 * arguments bundle, posts an ActionEvent, and forwards to the registered
 * OnFileImportEntryListener.
 */
package com.belrazo.binder.ui.importer;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupMenu;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.FileImportEntry;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.parceler.Parcels;

public class FileImportFragment extends DialogFragment implements FileImportView {
    /**
     * Key for the binder id argument; getBinderId reads it back, and a missing key disables quick
     * links and chat extra entries.
     */
    public static final String ARG_CURRENT_BINDER_ID = "current_binder_id";

    private FileImportPresenter presenter;
    private RecyclerView recyclerView;
    private Space spaceView;
    /**
     * Held only on this instance, not in the arguments bundle; it receives entry clicks and
     * add-button visibility.
     */
    private OnFileImportEntryListener listener;
    /**
     * Read at click time, so a folder set after the list is shown still applies to later clicks;
     * null means no BinderFolderVO is written.
     */
    private BinderFolder currentFolder = null;
    /**
     * Controllers are looked up again on each getExtraEntries or getQuickLinkEntries call, so each
     * field holds the result of the most recent lookup.
     */
    private ChatControllerImpl chatController = null;
    private MeetSessionControllerImpl meetController = null;

    private FileImportListAdapter adapter;

    /**
     * These four checks compare REQUEST_FROM with TextUtils.equals, so a missing bundle or a
     * missing key yields false rather than throwing.
     */
    private boolean isFromActions() {
        if (getArguments() == null) return false;
        return TextUtils.equals("ACTIONS", getArguments().getString("REQUEST_FROM"));
    }

    private boolean isFromChat() {
        if (getArguments() == null) return false;
        return TextUtils.equals("CHAT", getArguments().getString("REQUEST_FROM"));
    }

    private boolean isFromFiles() {
        if (getArguments() == null) return false;
        return TextUtils.equals("FILES", getArguments().getString("REQUEST_FROM"));
    }

    private boolean isFromMeet() {
        if (getArguments() == null) return false;
        return TextUtils.equals("MEET", getArguments().getString("REQUEST_FROM"));
    }

    /**
     * Reads the flag that newInstance stores from its isFromActions parameter; it defaults to
     * false when absent.
     */
    private boolean isShowAsDialog() {
        return (super.getArguments() != null)
                && super.getArguments()
                .getBoolean("show_as_dialog");
    }

    /**
     * Called from onCreateView to pin the window to the bottom; onStart later sets its size, dim
     * and animation.
     */
    private void setupDialogWindow() {
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams params = window.getAttributes();
        window.setAttributes(params);
    }

    /**
     * The listener is set directly on the instance; REQUEST_FROM is not written here and must be
     * added to the arguments by other code.
     */
    public static FileImportFragment newInstance(OnFileImportEntryListener listener, String currentBinderId, boolean isFromActions) {
        FileImportFragment fragment = new FileImportFragment();
        fragment.setOnFileImportEntryListener(listener);
        Bundle args = new Bundle();
        args.putBoolean("show_as_dialog", isFromActions);
        // A null or empty id leaves the key out, so getBinderId later returns null.
        if (!TextUtils.isEmpty(currentBinderId)) {
            args.putString(ARG_CURRENT_BINDER_ID, currentBinderId);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Hides the add button when internal sharing is not allowed and the entries are either only
     * more (chat source only) or exactly more and folder. Otherwise it shows the button. With no
     * listener, nothing is reported.
     */
    public void checkShowAddButton(List<AddFileEntry> list) {
        if (isFromChat()) {
            // Example: from chat with the single entry [MORE] and internal sharing denied, the
            // listener gets false; with [LOCAL_SD] the code falls through and reports true.
            if (list != null && list.size() == 1) {
                AddFileEntry entry = list.get(0);
                if (entry.getId() == AddFileManager.ENTRY_ID_MORE && !MEPCoreManager.getInstance().getACLManager().canShareInternally()) {
                    if (listener != null) {
                        listener.showAddButton(false);
                        return;
                    }
                }
            }
        }
        // This check runs for any source; for [FOLDER, MORE] with sharing denied it reports false,
        // while [FOLDER, LOCAL_SD] ends in true.
        if (list != null && list.size() == 2) {
            boolean hasFolder = false;
            boolean hasMore = false;
            for (AddFileEntry entry : list) {
                if (entry.getId() == AddFileManager.ENTRY_ID_MORE) {
                    hasMore = true;
                } else {
                    if (entry.getId() == AddFileManager.ENTRY_ID_FOLDER) {
                        hasFolder = true;
                    }
                }
            }
            if (hasMore && hasFolder && !MEPCoreManager.getInstance().getACLManager().canShareInternally()) {
                if (listener != null) {
                    listener.showAddButton(false);
                    return;
                }
            }
        }
        if (listener != null) {
            listener.showAddButton(true);
        }
    }

    public void setCurrentFolder(BinderFolder currentFolder) {
        this.currentFolder = currentFolder;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The style has to be set in onCreate, before the dialog is built.
        if (isShowAsDialog()) {
            setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
        }

        String from = super.getArguments().getString("REQUEST_FROM");

        // The presenter receives the application context, and REQUEST_FROM is passed both here and
        // to initialize.
        presenter = new FileImportPresenterImpl(ApplicationDelegate.getContext(), getBinderId(), from);
        presenter.initialize(from);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_file_import, container, false);

        if (isShowAsDialog()) {
            setupDialogWindow();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        // The presenter is released only here, so it survives view recreation while onDestroyView
        // merely detaches the view.
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onStart() {
        super.onStart();

        // Window attributes are applied in onStart, when the dialog window exists; full width plus
        // wrap-content height with bottom gravity gives a bottom sheet, and 0.6 dims what lies
        // behind.
        if (isShowAsDialog()) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = 0.6f; // nonzero to enable dim
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setWindowAnimations(R.style.DialogAnimation);
        }

        // Resets the row to its start each time the fragment starts.
        scrollToFirstItem();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.add_file_recyclerView);
        // In dialog mode the top spacer becomes visible and acts as a tap-outside area that
        // dismisses the dialog.
        if (isShowAsDialog()) {
            spaceView = view.findViewById(R.id.space_top);
            spaceView.setVisibility(View.VISIBLE);
            spaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FileImportListAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        // The presenter is attached only after the adapter exists, so a setListItems call from it
        // finds a non-null adapter.
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    /**
     * Does nothing before the view is created.
     */
    public void scrollToFirstItem() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Progress and error callbacks from the presenter are accepted without any UI.
     */
    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void showError(String error) {
    }

    /**
     * Orders entries by ascending id; null entries come first.
     */
    private final Comparator<FileImportEntry> entryComparator = new Comparator<FileImportEntry>() {
        @Override
        public int compare(FileImportEntry o1, FileImportEntry o2) {
            if (o1 == null) return -1;
            if (o2 == null) return 1;
            if (o1.getId() > o2.getId()) return 1;
            if (o1.getId() < o2.getId()) return -1;
            return o1.getId() > o2.getId() ? 1 : (o1.getId() < o2.getId() ? -1 : 0);
        }
    };

    @Override
    public void setListItems(List<FileImportEntry> res) {
        // Sorts the caller's list in place and before the adapter check, so the list must be
        // mutable and is reordered even when nothing is shown.
        Collections.sort(res, entryComparator);
        if (adapter != null) {
            // Example: presenter ids [A, B] with one quick link Q and one extra E become [Q, A, B,
            // E]; adapter.sortEntries then moves quick links and local SD toward the front.
            List<AddFileEntry> addFileEntries = toAddFileEntries(res);
            addFileEntries.addAll(0, getQuickLinkEntries()); // 在一开始显示
            addFileEntries.addAll(getExtraEntries());
            // Only FILES and CHAT sources adjust the add button, and the check sees the merged
            // list, so quick links and extras count toward the one- and two-entry cases.
            if (isFromFiles() || isFromChat()) {
                checkShowAddButton(addFileEntries);
            }
            // The array is stored in the adapter, sorted there, and only then redrawn, so
            // notifyDataSetChanged must follow sortEntries.
            adapter.setEntries(addFileEntries.toArray(new AddFileEntry[]{}));
            adapter.sortEntries();
            adapter.notifyDataSetChanged();
            scrollToFirstItem();
        }
    }

    public void setOnFileImportEntryListener(OnFileImportEntryListener listener) {
        this.listener = listener;
    }

    private String getBinderId() {
        if (super.getArguments() == null) {
            return null;
        }
        return super.getArguments().getString(ARG_CURRENT_BINDER_ID);
    }

    /**
     * MEET takes precedence: the meet controller is found by the current meet id even when a
     * binder id is present. Labels are resolved with getString, so the fragment must be attached,
     * and null config entries are skipped.
     */
    private List<AddFileEntry> getExtraEntries() {
        List<AddFileEntry> entries = new ArrayList<>();
        List<ChatConfig.AddFileEntry> list = null;
        if (isFromMeet()) {
            meetController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
            if (meetController != null) {
                list = meetController.getMeetSessionConfig().getExtraAddFileEntries();
            }
        } else if (!TextUtils.isEmpty(getBinderId())) {
            chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(getBinderId(), "ChatController");
            if (chatController != null && chatController.getChatConfig() != null) {
                list = chatController.getChatConfig().getExtraAddFileEntries();
            }
        }
        if (list != null) {
            for (ChatConfig.AddFileEntry entry : list) {
                if (entry != null) {
                    entries.add(new AddFileEntry(getString(entry.getLabelStringRes()), entry.getIconDrawableRes(), entry.getOnClickListener()));
                }
            }
        }
        return entries;
    }

    /**
     * Quick links need a non-empty binder id and a source other than ACTIONS, and an ACD binder
     * returns an empty list at once.
     */
    private List<AddFileEntry> getQuickLinkEntries() {
        List<AddFileEntry> entries = new ArrayList<>();
        List<ChatConfig.AddFileEntry> list = null;
        if (!TextUtils.isEmpty(getBinderId()) && !isFromActions()) {
            // acd的binder要过滤
            BinderObject binderObject = new BinderObject(getBinderId());
            if (!binderObject.isACD()) {
                chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(getBinderId(), "ChatController");
                if (chatController != null && chatController.getQuickLinkEntries() != null) {
                    list = chatController.getQuickLinkEntries();
                }
            } else {
                Log.i("FileImportFragment", "acd binder don't show");
                return entries;
            }
        }
        if (list != null) {
            for (ChatConfig.AddFileEntry entry : list) {
                if (entry != null) {
                    // Each quick link gets id 24 and icon resource 0, which sends the adapter down
                    // its URL-loading branch, and its own listener is wrapped so the type-24
                    // folder-tag step runs before forwarding.
                    entries.add(new AddFileEntry(24, entry.getLabelString(), 0, entry.getIconImageUrl(), new EntryClickListener(entry.getOnClickListener(), 24)));
                }
            }
        }
        return entries;
    }

    /**
     * Maps each presenter id to an icon and label through AddFileManager.UIConfig; these entries
     * have no image URL and no wrapped listener, so the listener later receives null.
     */
    private List<AddFileEntry> toAddFileEntries(List<FileImportEntry> res) {
        List<AddFileEntry> entries = new ArrayList<>(res.size());
        for (FileImportEntry r : res) {
            int id = r.getId();
            int iconResId = AddFileManager.UIConfig.getIconResId(id);
            int labelResId = AddFileManager.UIConfig.getLabelResId(id);

            entries.add(new AddFileEntry(id, ApplicationDelegate.getString(labelResId), iconResId, null, new EntryClickListener(id)));
        }

        return entries;
    }

    /**
     * The type is the entry id used to choose the click branch, and the optional wrapped listener
     * is passed through unchanged to OnFileImportEntryListener.
     */
    private class EntryClickListener implements View.OnClickListener {
        private final int type;
        private final View.OnClickListener listener;

        EntryClickListener(int type) {
            this(null, type);
        }

        EntryClickListener(View.OnClickListener listener, int type) {
            this.listener = listener;
            this.type = type;
        }

        @Override
        public void onClick(final View v) {
            // This mutates the fragment's own arguments bundle, which newInstance always sets. The
            // old folder is removed first so it does not linger when currentFolder is now null.
            Bundle arguments = getArguments();
            if (arguments.containsKey("BinderFolderVO")) {
                arguments.remove("BinderFolderVO");
            }

            if (currentFolder != null) {
                BinderFolderVO folderVO = new BinderFolderVO();
                folderVO.copyFrom(currentFolder);
                arguments.putParcelable("BinderFolderVO", Parcels.wrap(folderVO));
            }
            // Types 20 and 30 defer forwarding until a menu item is picked and pass a radioIndex
            // instead of the type; for example, picking video in the 20 menu passes 310, and an
            // unmatched item passes 0.
            if (type == 20) {
                PopupMenu popup = new PopupMenu(getActivity(), v);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The event is posted on item selection, not on the original click, and
                        // carries the same arguments bundle.
                        ActionEvent evt = new ActionEvent(120);
                        evt.setArguments(getArguments());
                        EventBus.getDefault().post(evt);
                        if (FileImportFragment.this.listener != null) {
                            int radioIndex = 0;
                            if (item.getItemId() == R.id.photo) {
                                radioIndex = 300;
                            } else if (item.getItemId() == R.id.video) {
                                radioIndex = 310;
                            }
                            FileImportFragment.this.listener.onFileEntryClick(EntryClickListener.this.listener, radioIndex, v, getArguments());
                        }
                        return false;
                    }
                });
                popup.inflate(R.menu.menu_addview_gallery);
                popup.show();
            } else if (type == 30) {
                PopupMenu popupFromCamera = new PopupMenu(getActivity(), v);
                popupFromCamera.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        ActionEvent evt = new ActionEvent(120);
                        evt.setArguments(getArguments());
                        EventBus.getDefault().post(evt);
                        if (FileImportFragment.this.listener != null) {
                            int radioIndex = 0;
                            if (item.getItemId() == R.id.take_photo) {
                                radioIndex = 320;
                            } else if (item.getItemId() == R.id.take_video) {
                                radioIndex = 330;
                            }
                            FileImportFragment.this.listener.onFileEntryClick(EntryClickListener.this.listener, radioIndex, v, getArguments());
                        }
                        return false;
                    }
                });
                popupFromCamera.inflate(R.menu.menu_addview_camera);
                MenuItem takeVideoMenuItem = popupFromCamera.getMenu().findItem(R.id.take_video);
                // During a meet, the take-video item stays visible but is disabled and greyed with
                // a colour span over its whole title.
                if (LiveMeetManager.isMeetInProgress()) {
                    takeVideoMenuItem.setEnabled(false);
                    SpannableString s = new SpannableString(takeVideoMenuItem.getTitle());
                    s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.mxCommon3_40)), 0, s.length(), 0);
                    takeVideoMenuItem.setTitle(s);
                }
                popupFromCamera.show();
            } else {
                // Type 500 posts no ActionEvent and instead stores the presenter's entries,
                // serialized by RepositoriesFragment.entries2String, which requires the presenter
                // to still exist.
                if (type != 500) {
                    ActionEvent evt = new ActionEvent(120);
                    evt.setArguments(arguments);
                    EventBus.getDefault().post(evt);
                } else {
                    arguments.putString("available-entries", RepositoriesFragment.entries2String(presenter.getAvailableEntries()));
                }
                // For quick links, the folder travels on the view tag in addition to the bundle.
                if (type == 24) {
                    v.setTag(R.id.tag_key_1, currentFolder);
                }
                if (FileImportFragment.this.listener != null) {
                    // The unqualified listener here is the inner class's wrapped listener, which
                    // shadows the fragment field reached through FileImportFragment.this.
                    FileImportFragment.this.listener.onFileEntryClick(listener, type, v, arguments);
                }
            }
        }

    }

    /**
     * onFileEntryClick receives the wrapped listener or null, the type or radioIndex, the clicked
     * view and the shared arguments; showAddButton carries the result of checkShowAddButton.
     */
    public interface OnFileImportEntryListener {
        void onFileEntryClick(View.OnClickListener listener, int type, View v, Bundle arguments);

        void showAddButton(boolean visible);
    }
}
