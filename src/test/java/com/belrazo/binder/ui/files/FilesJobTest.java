/*
 * Exercises the conversation's files tab end to end under Robolectric, on a conversation that
 * setUp makes fresh for each test. Each test opens the tab and drives it through its add panel,
 * its per-item menus and its dialogs. It then checks both the texts the list shows and what
 * storedFiles reads back through the file/folder interactor. Shared steps are kept in small
 * helpers for the add panel, dialogs, list rows and waiting on worker threads. The nested content
 * provider serves picked documents and gallery images out of the app's cache directory.
 */
package com.belrazo.binder.ui.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.ui.JobFixture;
import com.belrazo.binder.ui.clip2.RecordService;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.scan.DocScanActivity;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.mepsdk.ApiOutcome;
import com.belrazo.mepsdk.ScreenViews;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.SignedInSdk;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.impl.FolderImpl;
import com.belrazo.sdk.chat.repo.FileRepo;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;
import com.belrazo.sdk.common.BaseRepo;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Files & pages: a conversation's files tab (FilesFragment in the chat window's BinderFragment) uploads a file picked
 * on the device and lists it; folders are created and opened, files renamed and deleted from the tab's own dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class FilesJobTest {
    /**
     * Each test works on the conversation its own setUp made. Every helper that stores or reads
     * files goes to this conversation.
     */
    private UserBinder conversation;

    @Before
    public void setUp() {
        conversation = FilesFixture.conversationWithBob();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // as the start runs: the picked files are read natively
    public void uploadFilesPickedOnTheDeviceFromTheFilesTab() throws Exception {
        FragmentActivity chat = openFilesTab();
        // Granted before the first pick. addFrom grants these same permissions for the other add
        // entries; this test does not use addFrom.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO");

        // A two-page PDF is built in memory with PDFBox, one A4 page and one Letter page, so that
        // the stored file's page count can be checked as 2 below.
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        try (PDDocument twoPages = new PDDocument()) {
            twoPages.addPage(new PDPage(PDRectangle.A4));
            twoPages.addPage(new PDPage(PDRectangle.LETTER));
            twoPages.save(pdf);
        }
        // Both names go through the same pick-and-upload round. The text file goes first, and that
        // is the order asserted for the stored files below.
        for (String name : new String[]{"minutes.txt", "report.pdf"}) {
            // "+" then the "Files" entry of the add panel: the document picker is asked for
            chat.findViewById(R.id.btn_add_file).performClick();
            SignedInSdk.idle(300);
            entry(chat, "Files").performClick();
            // getNextStartedActivityForResult takes the request off the shadow's queue, so each
            // round sees only its own pick.
            Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());

            // the picker answers with a document of its provider
            Uri picked = PickedDocuments.add(chat, name, name.endsWith(".pdf") ? pdf.toByteArray() : "the minutes".getBytes("UTF-8"));
            // add writes the PDFBox bytes or the UTF-8 text under the name in the cache dir and
            // returns a content Uri under picked.documents. receiveResult then hands back the same
            // request intent with that Uri as its data.
            shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
            // A long idle, because the upload reads the document and sends it before the feed
            // changes.
            SignedInSdk.idle(2000);
            // Checked inside the loop, so each upload must produce its own feed entry, not only
            // the last one.
            assertEquals("ada added a file", BinderFeedUtil.getLastFeedContent(conversation));   // not a whiteboard
        }

        // containsAll ignores order and position. Both names and the PDF's page label must appear
        // somewhere among the list's texts.
        assertTrue(ScreenViews.texts(chat.findViewById(R.id.recyclerView)).containsAll(Arrays.asList("minutes.txt", "report.pdf", "2 Pages")));
        List<BinderFile> stored = storedFiles(null);
        // Root files (folder null) come in the order the interactor returns them. Index 1 is
        // therefore the PDF.
        assertEquals(Arrays.asList("minutes.txt", "report.pdf"), names(stored));
        assertEquals(2, stored.get(1).getPageCount());
    }

    @Test
    public void browseFoldersRenameAndDeleteAFileFromTheFilesTab() throws Exception {
        // Uploaded before the tab opens, so the file is already in the first listing.
        upload("notes.txt");
        FragmentActivity chat = openFilesTab();
        // The same RecyclerView is reused for the root and for a folder. Later checks on it see
        // whichever folder is open at that moment.
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        assertTrue(ScreenViews.texts(list).contains("notes.txt"));

        // a new folder from the add panel opens at once; back to the root, where it is listed, and into it again
        chat.findViewById(R.id.btn_add_file).performClick();
        SignedInSdk.idle(300);
        entry(chat, "Folder").performClick();
        // After the Folder entry is tapped, the naming dialog is the latest dialog. answer types
        // the name and presses its positive button.
        answer(latestDialog(), "Reports");
        TextView folderName = chat.findViewById(R.id.btn_folder_name);
        assertEquals("Reports", folderName.getText().toString());
        // The root's file is absent, which shows that the new folder, not the root, is open.
        assertFalse(ScreenViews.texts(list).contains("notes.txt"));
        chat.findViewById(R.id.btn_back_to_parent).performClick();
        SignedInSdk.idle(500);
        assertTrue(ScreenViews.texts(list).containsAll(Arrays.asList("Reports", "notes.txt")));
        // Tapping the folder's row itself, not its info icon, opens the folder.
        cell(list, "Reports").performClick();
        SignedInSdk.idle(500);
        assertEquals("Reports", folderName.getText().toString());   // the empty folder's list header is hidden
        assertFalse(ScreenViews.texts(list).contains("notes.txt"));
        chat.findViewById(R.id.btn_back_to_parent).performClick();
        SignedInSdk.idle(500);

        // the file's menu: its info, rename (the extension is kept), then delete
        cell(list, "notes.txt").findViewById(R.id.iv_info).performClick();
        // The info icon opens the file's action menu as an AlertDialog list, which choose searches
        // by label.
        choose(latestDialog(), "File Info");
        // File Info starts a separate screen from the chat. It is finished after its two fields
        // are checked, so it does not stay on top of the chat.
        Activity info = SignedInSdk.startNext(chat);
        assertEquals("notes.txt", ((TextView) info.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("ada", ((TextView) info.findViewById(R.id.tv_uploaded_by)).getText().toString());
        info.finish();

        // Each action reopens the menu from the icon, because each choose call uses up one menu
        // dialog.
        cell(list, "notes.txt").findViewById(R.id.iv_info).performClick();
        choose(latestDialog(), "Rename File");
        // Only the stem is typed. The row and the stored name both come out ending in .txt.
        answer(latestDialog(), "minutes");
        assertTrue(ScreenViews.texts(list).contains("minutes.txt"));
        // The stored name is checked as well as the row, so the rename must reach the interactor's
        // data and not only the adapter.
        assertEquals("minutes.txt", storedFiles(null).get(0).getName());

        cell(list, "minutes.txt").findViewById(R.id.iv_info).performClick();
        choose(latestDialog(), "Delete File");
        // The delete confirmation has no text field to fill in. Passing null skips the typing and
        // only presses the positive button.
        answer(latestDialog(), null);
        assertFalse(ScreenViews.texts(list).contains("minutes.txt"));
        // Read back through a fresh interactor, so the empty result comes from the stored data and
        // not from the list.
        assertTrue(storedFiles(null).isEmpty());
    }

    @Test
    public void theFilesTabOpensFromTheChatWindowsTabBar() throws Exception {
        upload("notes.txt");
        // Unlike openFilesTab, no jump-to-tab extra is given, so the chat opens on its default
        // tab.
        Intent intent = OpenChat.ChatActivity.getStartIntent(RuntimeEnvironment.getApplication(), conversation, null, new Bundle());
        FragmentActivity chat = Robolectric.buildActivity(OpenChat.ChatActivity.class, intent).setup().get();
        SignedInSdk.idle(1000);
        // Select belongs to the files tab, so its absence here shows that another tab is showing.
        assertFalse(ScreenViews.texts(chat).contains("Select"));

        ScreenViews.click(chat, "Files");
        SignedInSdk.idle(500);
        assertTrue(ScreenViews.texts(chat).contains("Select"));   // the files tab's bottom button
        // A width above zero shows the dropdown was laid out, not just present in the view tree.
        assertTrue(chat.findViewById(R.id.iv_sort_dropdown).getWidth() > 0);   // the sort's dropdown shows
        assertNotEquals(((TextView) chat.findViewById(R.id.btn_chat)).getCurrentTextColor(),   // the tab shown tells apart
                ((TextView) chat.findViewById(R.id.btn_files)).getCurrentTextColor());
    }

    @Test
    public void aFolderNeedsANameAndIsDeletedOnlyWhenItHoldsNoFiles() throws Exception {
        // The folder is created first because upload needs it. Reports ends up holding a file and
        // Archive stays empty.
        upload("notes.txt", folder("Reports"));
        folder("Archive");
        FragmentActivity chat = openFilesTab();
        RecyclerView list = chat.findViewById(R.id.recyclerView);

        // a blank name leaves Done disabled, and nothing is created
        chat.findViewById(R.id.btn_add_file).performClick();
        SignedInSdk.idle(300);
        entry(chat, "Folder").performClick();
        AlertDialog naming = latestDialog();
        ((EditText) naming.findViewById(R.id.editText)).setText("   ");
        // A name of only spaces counts as blank and leaves the positive button disabled.
        assertFalse(naming.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // Cancel closes the naming dialog. The last assertion of the test confirms that no row
        // shows the spaces.
        naming.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        SignedInSdk.idle(300);

        // a folder holding a file stays, with an alert; an empty one goes
        cell(list, "Reports").findViewById(R.id.iv_info).performClick();
        choose(latestDialog(), "Delete Folder");
        // The alert arrives as a started activity with its message in an extra, not as a dialog.
        // It is therefore read from the shadow's started intents.
        Intent alert = shadowOf(chat).getNextStartedActivity();
        assertEquals("You cannot delete this folder as it contains files in it",
                alert.getStringExtra("@alert_dialog_param_message@"));
        cell(list, "Archive").findViewById(R.id.iv_info).performClick();
        choose(latestDialog(), "Delete Folder");
        // No confirmation is answered for the empty folder: the list is checked after idling
        // alone.
        SignedInSdk.idle(500);
        List<String> shown = ScreenViews.texts(list);
        assertTrue(shown.contains("Reports"));
        assertFalse(shown.contains("Archive"));
        assertFalse(shown.contains("   "));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // as the start runs: the name's lines are measured
    public void aFolderIsRenamedFromTheFilesTabButNotToABlankName() throws Exception {
        // Held so that its name can be read after the blank rename is refused. By then it should
        // report the earlier rename.
        BinderFolder reports = folder("Reports");
        FragmentActivity chat = openFilesTab();
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        cell(list, "Reports").findViewById(R.id.iv_info).performClick();
        choose(latestDialog(), "Rename Folder");
        answer(latestDialog(), "Minutes");
        // One line in the tile. The native graphics mode gives the text real measurements, which
        // getLineCount relies on.
        assertEquals(1, ((TextView) cell(list, "Minutes").findViewById(R.id.tv_name)).getLineCount());   // readable in its tile

        // the SDK's folder API sends a blank name on, and the server refuses it
        ApiOutcome<Void> blank = new ApiOutcome<>();
        // The SDK's folder repo is called directly, skipping the tab's dialog, whose Done stays
        // disabled for a blank name. The outcome's result is expected to start with "error ".
        ChatClientDelegateImpl.getInstance().createFolderRepo(new ChatImpl(conversation)).renameFolder(new FolderImpl(reports), "   ", blank);
        SignedInSdk.idle(500);
        assertTrue(blank.result, blank.result.startsWith("error "));
        // The held folder still reports Minutes, so the refused call left the stored name as it
        // was.
        assertEquals("Minutes", reports.getName());
        assertTrue(ScreenViews.texts(list).contains("Minutes"));
    }

    /** The SDK's file API: its listener, once the folder's files are listed, hears of a file renamed through it. */
    @Test
    public void theFileApisListenerHearsOfAFileItRenamed() throws Exception {
        BinderFolder reports = folder("Reports");
        upload("notes.txt", reports);
        // The repo is made on a new ChatImpl of the same conversation. Its listener is set before
        // any fetch, so no update from the rename can be missed.
        FileRepo repo = ChatClientDelegateImpl.getInstance().createFileRepo(new ChatImpl(conversation));
        List<String> updated = new ArrayList<>();
        repo.setOnChangedListener(new BaseRepo.OnRepoChangedListener<com.belrazo.sdk.chat.model.File>() {
            @Override
            public void onCreated(List<com.belrazo.sdk.chat.model.File> items) {
            }

            @Override
            public void onUpdated(List<com.belrazo.sdk.chat.model.File> items) {
                // Only onUpdated records anything. Creations and deletions heard by the listener
                // are ignored.
                items.forEach(file -> updated.add(file.getName()));
            }

            @Override
            public void onDeleted(List<com.belrazo.sdk.chat.model.File> items) {
            }
        });
        ApiOutcome<List<com.belrazo.sdk.chat.model.File>> listed = new ApiOutcome<>();
        // The listing must finish before the rename, because renameFile needs a File object taken
        // from it. value.get(0) is the only file in Reports.
        repo.fetchFiles(new FolderImpl(reports), listed);
        SignedInSdk.idle(500);
        ApiOutcome<Void> renamed = new ApiOutcome<>();
        // Only the stem is passed. The listener is expected to hear the name with .txt kept.
        repo.renameFile(listed.value.get(0), "minutes", renamed);
        SignedInSdk.idle(500);
        // "done" is what the outcome holds when the rename succeeds.
        assertEquals("done", renamed.result);
        // If the check fails, the message shows the names that were heard.
        assertTrue(updated.toString(), updated.contains("minutes.txt"));
    }

    @Test
    public void moveAndCopyFilesIntoAFolderFromTheFilesTab() throws Exception {
        // The folder and two root files: notes.txt will be moved and minutes.txt copied.
        BinderFolder reports = folder("Reports");
        upload("notes.txt");
        upload("minutes.txt");
        FragmentActivity chat = openFilesTab();
        RecyclerView list = chat.findViewById(R.id.recyclerView);

        // "Move to", then the folder and "Move here": the file leaves the root for the folder
        cell(list, "notes.txt").findViewById(R.id.iv_info).performClick();
        choose(latestDialog(), "Move to");
        // The move picker is a new activity started from the chat. hereIn opens Reports in it and
        // presses its action button.
        hereIn(SignedInSdk.startNext(chat), "Reports");
        assertFalse(ScreenViews.texts(list).contains("notes.txt"));
        // After the move, the folder holds only notes.txt and the root row is gone.
        assertEquals(Arrays.asList("notes.txt"), names(storedFiles(reports)));

        // "Copy to", the conversation, the folder and "Copy here": the copy is in the folder, the file stays
        cell(list, "minutes.txt").findViewById(R.id.iv_info).performClick();
        choose(latestDialog(), "Copy to");
        Activity picker = SignedInSdk.startNext(chat);
        // The copy picker first lists conversations, and the test takes its first row to be this
        // conversation.
        ListView binders = picker.findViewById(android.R.id.list);
        // performItemClick needs the row's view, its position and its adapter id. Position 0 is
        // used for all three.
        binders.performItemClick(binders.getChildAt(0), 0, binders.getAdapter().getItemId(0));
        SignedInSdk.idle(500);
        hereIn(picker, "Reports");
        assertTrue(ScreenViews.texts(list).contains("minutes.txt"));
        // The original stays in the root after the copy.
        assertEquals(Arrays.asList("minutes.txt"), names(storedFiles(null)));
        // Reports lists the moved notes.txt before the copied minutes.txt.
        assertEquals(Arrays.asList("notes.txt", "minutes.txt"), names(storedFiles(reports)));
    }

    /** A shared place's menu offers "Copy address", which puts the place's address on the clipboard. */
    @Test
    public void copyTheAddressOfASharedPlaceFromTheFilesTab() throws Exception {
        // A 40x30 PNG in the cache dir serves as the location's map image.
        File map = new File(RuntimeEnvironment.getApplication().getCacheDir(), "map.png");
        try (FileOutputStream out = new FileOutputStream(map)) {
            out.write(png(40, 30));
        }
        FileImportInteractorImpl files = new FileImportInteractorImpl();
        // The call passes the map's path, the place's name and its 40x30 size, plus a geo_location
        // JSON whose address is what the menu later copies. The Result receives the callback.
        files.init(new BinderObject(conversation.getBinderId()));
        files.createLocationFile(null, map.getPath(), "1 Main Street", 40, 30, null,
                Collections.singletonMap("geo_location", "{\"address\":\"1 Main Street\"}"), false, null, new JobFixture.Result<>());
        SignedInSdk.idle(500);
        FragmentActivity chat = openFilesTab();

        // The row is found by the place's name that createLocationFile was given.
        cell(chat.findViewById(R.id.recyclerView), "1 Main Street").findViewById(R.id.iv_info).performClick();
        choose(latestDialog(), "Copy address");
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        // getText returns a CharSequence, so String.valueOf turns it into a String for
        // assertEquals.
        assertEquals("1 Main Street", String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()));
    }

    @Test
    public void aNewWhiteboardFromTheFilesTabIsABlankPageOfTheScreensSize() throws Exception {
        FragmentActivity chat = openFilesTab();
        chat.findViewById(R.id.btn_add_file).performClick();
        SignedInSdk.idle(300);
        // The Whiteboard entry starts the page view outside the chat activity, so it is fetched
        // with startNextFromApp.
        entry(chat, "Whiteboard").performClick();
        SignedInSdk.idle(1000);

        // it opens in the page view to draw on; Done keeps it among the conversation's files
        Activity whiteboard = SignedInSdk.startNextFromApp();
        SignedInSdk.idle(1000);
        // Done saves the untouched page as a file of the conversation.
        whiteboard.findViewById(R.id.page_annotation_done).performClick();
        SignedInSdk.idle(1500);
        List<BinderFile> stored = storedFiles(null);
        assertEquals(1, stored.size());
        // Only the prefix is fixed. If it does not match, the message shows the actual name.
        assertTrue(stored.get(0).getName(), stored.get(0).getName().startsWith("Whiteboard_"));
        assertTrue(ScreenViews.texts(chat.findViewById(R.id.recyclerView)).contains(stored.get(0).getName()));
        // getWidthAndHeight returns width at index 0 and height at index 1, and the first page
        // must match both.
        int[] screen = com.belrazo.binder.ui.util.AndroidUtils.getWidthAndHeight(RuntimeEnvironment.getApplication());
        assertEquals(screen[0], stored.get(0).getFirstPage().getWidth());
        assertEquals(screen[1], stored.get(0).getFirstPage().getHeight());
    }

    @Test
    public void aFileOfTheContentLibraryIsAddedFromTheFilesTab() throws Exception {
        // Two libraries are made, Library with true and Templates with false. Only Library gets a
        // file, yet both names are expected in the picker.
        String library = CoreStandIn.addContentLibrary("Library", true);
        CoreStandIn.addContentLibrary("Templates", false);
        File brochure = new File(RuntimeEnvironment.getApplication().getCacheDir(), "brochure.txt");
        try (FileWriter w = new FileWriter(brochure)) {
            w.write("the brochure");
        }
        // The brochure goes into the library, not the conversation, so the conversation starts
        // with no files.
        FilesFixture.upload(library, brochure, null);
        FragmentActivity chat = openFilesTab();
        chat.findViewById(R.id.btn_add_file).performClick();
        SignedInSdk.idle(300);
        entry(chat, "Library").performClick();
        // The content library screen is started from the chat activity.
        Activity contentLibrary = SignedInSdk.startNext(chat);
        SignedInSdk.idle(1000);
        RecyclerView shown = contentLibrary.findViewById(R.id.recyclerView);
        // Templates and brochure.txt must both appear among the listing's texts.
        assertTrue(ScreenViews.texts(shown).containsAll(Arrays.asList("Templates", "brochure.txt")));

        // the file opens; Send copies it into the conversation
        cell(shown, "brochure.txt").performClick();
        SignedInSdk.idle(500);
        Activity page = SignedInSdk.startNext(contentLibrary);
        // Clicking the page's action menu item sends the file into this conversation.
        shadowOf(page).clickMenuItem(R.id.menu_item_action);
        SignedInSdk.idle(1500);
        // Exactly one root file afterwards, so the copy was made once.
        assertEquals(Arrays.asList("brochure.txt"), names(storedFiles(null)));
        assertTrue(ScreenViews.texts(chat.findViewById(R.id.recyclerView)).contains("brochure.txt"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // as the start runs: the file is read natively (a text, not a picture)
    public void shareAndDownloadAFileFromTheFilesTab() throws Exception {
        upload("notes.txt");
        FragmentActivity chat = openFilesTab();
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        // Write and read storage permissions for the download step below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE");

        // Share: with the file's public link made, its options open the file in another app
        cell(list, "notes.txt").findViewById(R.id.iv_info).performClick();
        choose(latestDialog(), "Share");
        // Share opens a second list, in which Open in is chosen.
        choose(latestDialog(), "Open in");
        SignedInSdk.idle(1000);
        Intent chooser = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // the app picked gets a content Uri of the SDK's file provider, to read
        Intent openIn = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps the actual send intent in EXTRA_INTENT. Its type, stream Uri and flags
        // are what the other app receives.
        assertEquals("text/plain", openIn.getType());
        assertEquals("content", ((Uri) openIn.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        // Masking with the flag tests that one bit, whatever other flags are set.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, openIn.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Download: the device's download manager fetches the file at its download address, with its link's token
        cell(list, "notes.txt").findViewById(R.id.iv_info).performClick();
        choose(latestDialog(), "Download");
        SignedInSdk.idle(500);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) chat.getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one queued request, so the download is not queued twice.
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest download = shadowOf(downloads.getRequest(0));
        assertEquals("notes.txt", download.getTitle().toString());
        // The expected address is the /board path, then the conversation id, then the file id read
        // back from storage.
        String address = "https://core-stand-in.local/board/" + conversation.getBinderId() + "/" + storedFiles(null).get(0).getId();
        // The query must give the file name as d and a token t of PL followed by digits. The dot
        // in the name is escaped for the regex.
        assertTrue(download.getUri().toString(), download.getUri().toString().matches(address + "\\?d=notes\\.txt&t=PL\\d+"));   // with the link's token
    }

    @Test
    public void mailALinkToTwoFilesToTwoMembersButNotToABadAddress() throws Exception {
        // A team of two members, so the member picker has entries to choose.
        CoreStandIn.addTeam("Sales", "cy@example.com", "dan@example.com");
        upload("notes.txt");
        upload("plan.txt");
        FragmentActivity chat = openFilesTab();
        RecyclerView list = chat.findViewById(R.id.recyclerView);

        // both files selected and shared: their public link, e-mailed to the members picked
        chat.findViewById(R.id.btn_select).performClick();
        // btn_select is pressed first, so these row taps select the files instead of opening them.
        cell(list, "notes.txt").performClick();
        cell(list, "plan.txt").performClick();
        chat.findViewById(R.id.btn_file_share).performClick();
        SignedInSdk.idle(500);
        choose(latestDialog(), "Public Link");
        choose(latestDialog(), "Email Link");
        // The member picker is started outside the chat activity.
        Activity picker = SignedInSdk.startNextFromApp();
        ScreenViews.click(picker, "cy");
        ScreenViews.click(picker, "dan");
        ScreenViews.click(picker, "Add");
        SignedInSdk.idle(1000);
        for (String to : new String[]{"cy@example.com", "dan@example.com"}) {
            List<String> mails = CoreStandIn.linksMailedTo(to);
            // Each address gets exactly one mail.
            assertEquals(1, mails.size());
            // The mail names plan.txt before notes.txt, then gives the view link. The dots in the
            // names are unescaped and match any character.
            assertTrue(mails.get(0), mails.get(0).matches("plan.txt, notes.txt: https://core-stand-in.local/view/PL\\d+"));
        }

        JobFixture.Result<Void> mailed = new JobFixture.Result<>();
        // The mailing is made again through the interactor directly, with an address lacking a
        // top-level part, which is a case the picker does not produce.
        BinderFileFolderInteractorImpl files = new BinderFileFolderInteractorImpl();
        files.init(new BinderObject(conversation.getBinderId()), null, null);
        files.emailPublicViewUrl(null, storedFiles(null), null, Arrays.asList("ed@example"), null, mailed);
        SignedInSdk.idle(300);
        // The callback reports error code 400 for this address.
        assertEquals(400, mailed.errorCode);
        // And nothing is recorded as mailed to it.
        assertTrue(CoreStandIn.linksMailedTo("ed@example").isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // as the start runs
    public void addTwoPicturesFromTheGalleryInTheFilesTab() throws Exception {
        FragmentActivity chat = openFilesTab();
        // The Gallery entry, then the photo item of its popup menu.
        addFrom(chat, "Gallery", R.id.photo);
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The pick asks for images of any subtype.
        assertEquals("image/*", pick.getType());
        // Two Uris are put in ClipData, as a multi-select picker returns them. The first item's
        // label is empty.
        ClipData picked = ClipData.newRawUri("", PickedDocuments.add(chat, "beach.png", png(40, 30)));
        picked.addItem(new ClipData.Item(PickedDocuments.add(chat, "dunes.png", png(30, 40))));
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, result);
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        // Polled rather than idled for a fixed time, because the pictures are read off the main
        // thread.
        until(() -> ScreenViews.texts(list).containsAll(Arrays.asList("beach.png", "dunes.png")));   // read on a worker thread

        // The stored order follows the ClipData order.
        assertEquals(Arrays.asList("beach.png", "dunes.png"), names(storedFiles(null)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // as the start runs
    public void takeAPhotoWithTheCameraInTheFilesTab() throws Exception {
        FragmentActivity chat = openFilesTab();
        addFrom(chat, "Camera", R.id.take_photo);
        // the camera app writes its photo where it was asked to
        Intent capture = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The capture request must be an image capture carrying its output Uri.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // Both grant bits must be set. Masking with their OR ignores any other flags.
        int readWrite = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        assertEquals(readWrite, capture.getFlags() & readWrite);
        assertEquals("content", ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        // The test writes the photo to the output Uri the way a camera app would, before
        // delivering the result.
        try (OutputStream photo = chat.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.write(png(64, 48));
        }
        // The result intent is empty, so the photo can only come from the output Uri.
        shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, new Intent());
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        until(() -> ScreenViews.texts(list).size() > 1);   // the photo is read on a worker thread

        List<BinderFile> stored = storedFiles(null);
        assertEquals(1, stored.size());
        // The stored name is IMG_ then anything, ending in .jpg. The first page keeps the 64-pixel
        // width that was written.
        assertTrue(stored.get(0).getName(), stored.get(0).getName().matches("IMG_.*\\.jpg"));
        assertEquals(64, stored.get(0).getFirstPage().getWidth());
        assertTrue(ScreenViews.texts(list).contains(stored.get(0).getName()));
    }

    @Test
    public void bookmarkTwoWebPagesInTheFilesTabAndOpenEachAtItsAddress() throws Exception {
        FragmentActivity chat = openFilesTab();
        // One address has no scheme and one has https. Both are expected to open with https.
        for (String address : new String[]{"example.com/plans", "https://example.org/menu"}) {
            // Menu item 0, because the Web entry shows no popup.
            addFrom(chat, "Web", 0);
            Activity web = SignedInSdk.startNextFromApp();
            View bookmark = web.findViewById(R.id.btnBookmark);
            assertFalse(bookmark.isEnabled());   // nothing to bookmark before an address is given
            EditText field = web.findViewById(R.id.txtAddress);
            field.setText(address);
            // IME_ACTION_GO submits the typed address before the bookmark is pressed.
            field.onEditorAction(EditorInfo.IME_ACTION_GO);
            bookmark.performClick();
            SignedInSdk.idle(1000);
        }

        // each "Web Page" opens in the page viewer at its own address
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        List<String> opened = new java.util.ArrayList<>();
        // Only rows labelled Web Page are opened. Each page is finished before the next, so
        // startNext finds the right one.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ScreenViews.texts(list.getChildAt(i)).contains("Web Page")) {
                list.getChildAt(i).performClick();
                SignedInSdk.idle(500);
                Activity page = SignedInSdk.startNext(chat);
                SignedInSdk.idle(1000);
                // The URL that the page viewer's WebView last loaded.
                opened.add(shadowOf(ScreenViews.find(page.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
                page.finish();
            }
        }
        java.util.Collections.sort(opened);   // listed newest first
        assertEquals(Arrays.asList("https://example.com/plans", "https://example.org/menu"), opened);
    }

    @Test
    public void writeANoteInTheFilesTabAndKeepNoBlankOne() throws Exception {
        FragmentActivity chat = openFilesTab();
        // a blank note is not kept
        writeNote(chat, "<html><body> </body></html>");
        // The body held only a space, and no file was kept.
        assertTrue(storedFiles(null).isEmpty());

        writeNote(chat, "<html><body>Buy milk</body></html>");
        // The note's name is taken from its text.
        assertEquals(Arrays.asList("Buy milk"), names(storedFiles(null)));
        assertTrue(ScreenViews.texts(chat.findViewById(R.id.recyclerView)).contains("Buy milk"));
    }

    @Test
    public void editANoteUnlessAnotherMemberIsEditingIt() throws Exception {
        FragmentActivity chat = openFilesTab();
        writeNote(chat, "<html><body>Buy milk</body></html>");
        cell(chat.findViewById(R.id.recyclerView), "Buy milk").performClick();
        SignedInSdk.idle(300);
        Activity pager = SignedInSdk.startNext(chat);
        SignedInSdk.idle(1000);
        WebView page = ScreenViews.find(pager.getWindow().getDecorView(), WebView.class);
        // The page loads the note as data with a base URL, and that data holds the text.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Buy milk"));

        // its edit tool opens the note's editor; Done keeps the new text, which the page shows
        pager.findViewById(R.id.page_annotation).performClick();
        SignedInSdk.idle(1000);
        // peek leaves the intent queued so that startNext can start the editor from it. The kept
        // copy is the request the result answers.
        Intent edit = shadowOf(pager).peekNextStartedActivityForResult().intent;
        Activity editor = SignedInSdk.startNext(pager);
        saveNote(editor, "<html><body>Buy bread</body></html>");
        // The editor's own result code and intent are handed to the pager as its answer to that
        // request.
        shadowOf(pager).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        SignedInSdk.idle(1500);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Buy bread"));
        assertEquals("ada updated a note", BinderFeedUtil.getLastFeedContent(conversation));

        // while bob edits it, it does not open
        CoreStandIn.editNoteAs("bob@example.com", conversation.getBinderId(), storedFiles(null).get(0).getFirstPage().getId());
        // The core now records the other member as editing the note's first page, and the edit
        // tool is pressed again.
        pager.findViewById(R.id.page_annotation).performClick();
        SignedInSdk.idle(1000);
        // The refusal appears as a dialog on the pager, not as a new screen.
        assertTrue(ScreenViews.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Another user is editing this note."));
    }

    /** The note's page, still calling its editor after the editor was closed, reaches no screen and breaks nothing. */
    @Test
    public void aNotesPageCallsItsClosedEditor() throws Exception {
        FragmentActivity chat = openFilesTab();
        addFrom(chat, "Note", 0);
        // The editor's intent is taken off the queue and built directly, which keeps its
        // controller for the lifecycle calls below.
        Intent next = shadowOf(chat).getNextStartedActivity();
        ActivityController<? extends Activity> note = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        SignedInSdk.idle(500);
        // The object the page's script calls under the name HtmlEditor.
        Object editor = shadowOf(ScreenViews.find(note.get().getWindow().getDecorView(), WebView.class)).getJavascriptInterface("HtmlEditor");
        note.get().finish();
        // pause, stop and destroy tear the activity fully down before the bridge is called.
        note.pause().stop().destroy();

        // getMethod finds public methods only; setAccessible below then allows the calls even if
        // the declaring class is not public.
        Method showIME = editor.getClass().getMethod("showIME", boolean.class);
        Method updateButtonStatus = editor.getClass().getMethod("updateButtonStatus", String.class, int.class);
        showIME.setAccessible(true);   // the page's script calls them as the WebView does
        updateButtonStatus.setAccessible(true);
        showIME.invoke(editor, true);
        updateButtonStatus.invoke(editor, "bold", 0);
        // The test passes if neither call nor the idle that follows throws.
        SignedInSdk.idle(300);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // as the start runs
    public void scanATwoPageDocumentInTheFilesTab() throws Exception {
        FragmentActivity chat = openFilesTab();
        addFrom(chat, "Scan Document", 0);
        // The scan is started for a result, and its intent is used to build the scan activity
        // directly.
        Intent scanning = shadowOf(chat).getNextStartedActivityForResult().intent;
        Activity scan = Robolectric.buildActivity(DocScanActivity.class, scanning).setup().get();
        SignedInSdk.idle(1000);
        // a page is shot, then another from the review screen; Send makes them a PDF
        scan.findViewById(R.id.scan_doc_shutter).performClick();
        // The 1/1 counter shows the first page has been saved.
        until(() -> ScreenViews.texts(scan).contains("1/1"));   // each page is saved on a worker thread
        // The manage button leaves the review so a second page can be shot.
        scan.findViewById(R.id.manage_doc_scan).performClick();
        SignedInSdk.idle(1000);
        scan.findViewById(R.id.scan_doc_shutter).performClick();
        until(() -> ScreenViews.texts(scan).contains("2/2"));
        ScreenViews.find(scan.getWindow().getDecorView(), "Send").performClick();
        until(scan::isFinishing);   // the PDF is written on a worker thread
        // The scan's result is handed to the chat as its answer to the same request.
        shadowOf(chat).receiveResult(scanning, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        SignedInSdk.idle(2000);

        List<BinderFile> stored = storedFiles(null);
        assertEquals(1, stored.size());
        assertTrue(stored.get(0).getName(), stored.get(0).getName().matches("Scan_.*\\.pdf"));
        // Two shots give two PDF pages.
        assertEquals(2, stored.get(0).getPageCount());
        assertTrue(ScreenViews.texts(chat.findViewById(R.id.recyclerView)).contains(stored.get(0).getName()));
    }

    @Test
    public void recordAClipInTheFilesTab() throws Exception {
        // the device: a front camera, and the clip's record service bound as Android binds it
        Camera.CameraInfo front = new Camera.CameraInfo();
        // Only a front camera is registered, at id 0.
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        // The service runs in-process. Its binder is returned for any bindService call to its
        // component.
        RecordService recorder = Robolectric.setupService(RecordService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), RecordService.class), recorder.onBind(new Intent()));
        FragmentActivity chat = openFilesTab();
        addFrom(chat, "Clip", 0);

        // the page view records the clip until Done; its preview's Share keeps it
        Activity clip = SignedInSdk.startNext(chat);
        // The toggle starts recording. Done then ends it and opens the preview.
        clip.findViewById(R.id.clip_toggle).performClick();
        SignedInSdk.idle(1500);
        clip.findViewById(R.id.clip_done).performClick();
        SignedInSdk.idle(1500);
        Activity preview = SignedInSdk.startNext(clip);
        preview.findViewById(R.id.clip_share_button).performClick();
        SignedInSdk.idle(2000);

        List<BinderFile> stored = storedFiles(null);
        assertEquals(1, stored.size());
        // The name is Clip, a space, then anything, ending in .mp4.
        assertTrue(stored.get(0).getName(), stored.get(0).getName().matches("Clip .*\\.mp4"));
        assertTrue(ScreenViews.texts(chat.findViewById(R.id.recyclerView)).contains(stored.get(0).getName()));
    }

    /** The add panel's entry with this label, and the item of its menu (0: none); the device's permissions given. */
    private static void addFrom(FragmentActivity chat, String label, int menuItem) {
        // Every permission any add entry might ask for is granted on each call, so no test depends
        // on another test's grants.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO");
        chat.findViewById(R.id.btn_add_file).performClick();
        SignedInSdk.idle(300);
        entry(chat, label).performClick();
        SignedInSdk.idle(300);
        // 0 marks entries that start their screen at once with no popup.
        if (menuItem != 0) {
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            // The shadow's listener is called directly with the item found by id.
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(menuItem));
            menu.dismiss();   // as a tap on its item closes it: an open popup's layout could run into the next test's start
            SignedInSdk.idle(300);
        }
    }

    /** A note written from the add panel: the editor's page hands its html to the editor when Done is pressed. */
    private static void writeNote(FragmentActivity chat, String html) throws Exception {
        addFrom(chat, "Note", 0);
        saveNote(SignedInSdk.startNext(chat), html);
    }

    /** The note's editor: Done pressed, and its page handing the html to the editor. */
    private static void saveNote(Activity note, String html) throws Exception {
        // Done is pressed first. saveHtml then delivers the html the page would send in reply.
        shadowOf(note).clickMenuItem(R.id.menu_item_done);
        Object editor = shadowOf(ScreenViews.find(note.getWindow().getDecorView(), WebView.class)).getJavascriptInterface("HtmlEditor");
        Method saveHtml = editor.getClass().getMethod("saveHtml", String.class);
        saveHtml.setAccessible(true);   // the page's script calls it as the WebView does
        saveHtml.invoke(editor, html);
        // A long idle so the save reaches the core and the list.
        SignedInSdk.idle(2000);
    }

    /** Runs the main looper until done (or 50 s of its clock), while the SDK's worker threads work. */
    private static void until(BooleanSupplier done) {
        // At most 500 rounds of 100 ms, 50 seconds in all. On timeout the loop ends quietly and
        // leaves the caller's assertions to fail.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            SignedInSdk.idle(100);
        }
    }

    private static byte[] png(int width, int height) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An ARGB_8888 bitmap of the given size, compressed as PNG. The quality argument has no
        // effect for PNG.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /** In the folder picker: opens the folder and presses its action button (Move here, Copy here). */
    private static void hereIn(Activity picker, String folder) {
        RecyclerView folders = picker.findViewById(R.id.recyclerView);
        // The folder is opened first, so the action button applies to it.
        cell(folders, folder).performClick();
        SignedInSdk.idle(500);
        picker.findViewById(R.id.btn_action).performClick();
        SignedInSdk.idle(1000);
    }

    private static List<String> names(List<BinderFile> files) {
        List<String> names = new java.util.ArrayList<>();
        for (BinderFile f : files) {
            names.add(f.getName());
        }
        return names;
    }

    private BinderFolder folder(String name) {
        // The callback fills created.value during the idle. If it has not run by then, null is
        // returned.
        JobFixture.Result<BinderFolder> created = new JobFixture.Result<>();
        BinderFileFolderInteractorImpl interactor = new BinderFileFolderInteractorImpl();
        interactor.init(new BinderObject(conversation.getBinderId()), null, null);
        interactor.createFolder(name, null, created);
        SignedInSdk.idle(300);
        return created.value;
    }

    private void upload(String name) throws Exception {
        FilesFixture.upload(conversation, name, null);
    }

    private void upload(String name, BinderFolder folder) throws Exception {
        FilesFixture.upload(conversation, name, folder);
    }

    private static AlertDialog latestDialog() {
        // Idles first so that the dialog shown by the previous click exists. The cast fails if the
        // latest dialog is not an AlertDialog.
        SignedInSdk.idle(300);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Types the text (if any) into the dialog's edit box and presses its positive button. */
    private static void answer(AlertDialog dialog, String text) {
        // Null leaves the box untouched, for dialogs that only confirm.
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.editText)).setText(text);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedInSdk.idle(1000);
    }

    /** Picks the menu item with this label. */
    private static void choose(AlertDialog menu, String label) {
        ListView items = menu.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // String.valueOf lets the match work whatever type the adapter's items are.
            if (label.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                // A view freshly built by the adapter is passed as the clicked row.
                items.performItemClick(items.getAdapter().getView(i, null, items), i, items.getAdapter().getItemId(i));
                SignedInSdk.idle(300);
                return;
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    /** The list's cell showing this name. */
    private static View cell(RecyclerView list, String name) {
        // Only rows currently attached as children are searched. A row scrolled out of view is not
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ScreenViews.texts(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no cell " + name);
    }

    private FragmentActivity openFilesTab() {
        Bundle extras = new Bundle();
        // The jump-to-tab extra makes the chat open on the files tab.
        extras.putInt("arg_jump_to_tab", BinderFragment.TAB_FILES);
        Intent intent = OpenChat.ChatActivity.getStartIntent(RuntimeEnvironment.getApplication(), conversation, null, extras);
        FragmentActivity chat = Robolectric.buildActivity(OpenChat.ChatActivity.class, intent).setup().get();
        SignedInSdk.idle(1000);
        return chat;
    }

    /** The files the core stand-in keeps in the folder (null: the root), read back through the SDK's interactor. */
    private List<BinderFile> storedFiles(BinderFolder folder) {
        JobFixture.Result<List<BinderFile>> files = new JobFixture.Result<>();
        BinderFileFolderInteractorImpl interactor = new BinderFileFolderInteractorImpl();
        interactor.init(new BinderObject(conversation.getBinderId()), null, null);
        // The listing is delivered into files during the idle. cleanup then ends the subscription,
        // so it stops updating after this read.
        interactor.subscribeSubFiles(folder, files);
        SignedInSdk.idle(200);
        interactor.cleanup();
        return files.value;
    }

    /** The add panel's entry with this label, scrolled to. */
    private static View entry(Activity chat, String label) {
        RecyclerView entries = chat.findViewById(R.id.add_file_recyclerView);
        for (int i = 0; i < entries.getAdapter().getItemCount(); i++) {
            // Each position is scrolled to first so its view holder exists.
            // findViewHolderForAdapterPosition gives null for positions not laid out.
            entries.scrollToPosition(i);
            SignedInSdk.idle(100);
            View cell = entries.findViewHolderForAdapterPosition(i).itemView;
            // contentEquals compares against the label's CharSequence, which need not be a String.
            if (label.contentEquals(((TextView) cell.findViewById(R.id.tv_label)).getText())) {
                return cell;
            }
        }
        throw new AssertionError("no entry " + label);
    }

    /** Stands in for the device's document provider the picker returns documents of. */
    public static class PickedDocuments extends ContentProvider {
        /**
         * Writes the bytes under the given name in the cache dir and registers the provider under
         * picked.documents. It returns a Uri whose last segment is that name.
         */
        public static Uri add(Activity activity, String name, byte[] content) throws Exception {
            try (FileOutputStream out = new FileOutputStream(new File(activity.getCacheDir(), name))) {
                out.write(content);
            }
            // Runs on every call. Each setup makes a new provider instance, and all of them read
            // the same cache dir.
            Robolectric.setupContentProvider(PickedDocuments.class, "picked.documents");
            return Uri.parse("content://picked.documents/" + name);
        }

        private File file(Uri uri) {
            // The Uri's last segment maps straight back to the cache file that add wrote.
            return new File(getContext().getCacheDir(), uri.getLastPathSegment());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Display name and size are the two columns a reader of an openable document queries.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{uri.getLastPathSegment(), file(uri).length()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opened read-only, so the provider serves the document's bytes for reading only.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Names ending in .png report image/png. Any other name, .pdf included, reports
            // text/plain.
            return uri.getLastPathSegment().endsWith(".png") ? "image/png" : "text/plain";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
