package com.belrazo.binder.ui.pageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.ui.JobFixture;
import com.belrazo.binder.ui.annotation.pageview.layer.PositionCommentLayer;
import com.belrazo.binder.ui.app.PageThumbModelLoader;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.files.FilesFixture;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.rearrange.RearrangeFileContract;
import com.belrazo.binder.ui.share.SavePagesToAlbumTask;
import com.belrazo.binder.ui.page.image.ImagePageContainer;
import com.belrazo.mepsdk.ScreenViews;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.SignedInSdk;
import com.belrazo.mepsdk.domain.OpenChat;
import com.bumptech.glide.load.Options;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

/**
 * Files & pages: a file opened from the files tab shows its pages in the pager (PagerActivity, PagerFragmentImpl);
 * a shape drawn there with the annotation tools is saved to the page, a picture added there keeps it; pages are
 * turned and renamed, commented in their thread (PageFlowDetailsFragment) and pinned with comments at a spot.
 */
@RunWith(RobolectricTestRunner.class)
public class PagerJobTest {
    private UserBinder conversation;

    @Before
    public void setUp() throws Exception {
        conversation = FilesFixture.conversationWithBob();
        FilesFixture.upload(conversation, "first.png", null);
        FilesFixture.upload(conversation, "second.png", null);
    }

    @Test
    public void viewTheFilesPagesInThePager() throws Exception {
        Activity pager = openFromFilesTab("first.png");
        assertEquals(Arrays.asList("first.png", "1 of 1", "Laser Pointer"), ScreenViews.texts(pager.getWindow().getDecorView()));
        pager.findViewById(R.id.iv_next_page).performClick();
        SignedInSdk.idle(1000);
        assertEquals(Arrays.asList("second.png", "1 of 1", "Laser Pointer"), ScreenViews.texts(pager.getWindow().getDecorView()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // as the start runs: the pictures and the PDF are read natively
    public void aTwoPagePdfShowsEachOfItsPagesAndIsRearrangedIntoANewFile() throws Exception {
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "report.pdf");
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage(PDRectangle.A4));
            document.addPage(new PDPage(PDRectangle.A4));
            document.save(pdf);
        }
        FilesFixture.upload(conversation.getBinderId(), pdf, null);
        Activity pager = openFromFilesTab("report.pdf");
        assertEquals(Arrays.asList("report.pdf", "1 of 2", "Laser Pointer"), ScreenViews.texts(pager.getWindow().getDecorView()));
        pager.findViewById(R.id.iv_next_page).performClick();
        SignedInSdk.idle(1000);
        assertEquals(Arrays.asList("report.pdf", "2 of 2", "Laser Pointer"), ScreenViews.texts(pager.getWindow().getDecorView()));

        shadowOf(pager).clickMenuItem(R.id.menu_item_more);
        SignedInSdk.idle(300);
        PopupMenu more = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem rearrange = null;
        for (int i = 0; i < more.getMenu().size(); i++) {
            rearrange = "Rearrange pages".contentEquals(more.getMenu().getItem(i).getTitle()) ? more.getMenu().getItem(i) : rearrange;
        }
        shadowOf(more).getOnMenuItemClickListener().onMenuItemClick(rearrange);
        SignedInSdk.idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // Continue
        SignedInSdk.idle(300);

        // the first page dropped; Finish asks for the new file's name, and a name in use is asked again
        Activity pages = SignedInSdk.startNext(pager);
        ((RecyclerView) pages.findViewById(R.id.rv_pages)).getChildAt(0).performClick();
        pages.findViewById(R.id.btn_file_delete).performClick();
        ScreenViews.click(pages, "Finish");
        assertTrue(rename("report").contains("A file named report already exists."));
        rename("report-page-2");
        assertEquals(1, file("report-page-2.pdf").getPageCount());
        assertEquals(2, file("report.pdf").getPageCount());
    }

    /** A page whose picture cannot be had (the PDF page has none on the core) fails its fetch at once, and its save to the album still ends. */
    @Test
    public void aPageWhosePictureCannotBeHadEndsItsSaveToTheAlbum() throws Exception {
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "report.pdf");
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage(PDRectangle.A4));
            document.save(pdf);
        }
        FilesFixture.upload(conversation.getBinderId(), pdf, null);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        SavePagesToAlbumTask save = new SavePagesToAlbumTask(screen, null, Arrays.asList(file("report.pdf").getFirstPage()));
        save.execute(false);
        for (int i = 0; i < 20 && save.getStatus() != AsyncTask.Status.FINISHED; i++) {
            SignedInSdk.idle(200);
        }
        AsyncTask.Status status = save.getStatus();
        save.cancel(true);   // a save left waiting stops here
        assertEquals(AsyncTask.Status.FINISHED, status);
    }

    /** Rearranging a file kept in a folder checks the new file's name in that folder: a name in use there is found. */
    @Test
    public void aNameInUseInTheFilesFolderIsFoundWhenRearranging() throws Exception {
        JobFixture.Result<BinderFolder> reports = new JobFixture.Result<>();
        BinderFileFolderInteractorImpl folders = new BinderFileFolderInteractorImpl();
        folders.init(new BinderObject(conversation.getBinderId()), null, null);
        folders.createFolder("Reports", null, reports);
        SignedInSdk.idle(300);
        FilesFixture.upload(conversation, "notes.txt", reports.value);
        RearrangeFileContract.PresenterImpl rearrange = new RearrangeFileContract.PresenterImpl();
        rearrange.initialize(FilesFixture.upload(conversation, "scan.png", reports.value));
        JobFixture.Result<Boolean> exists = new JobFixture.Result<>();
        rearrange.checkFileExists("notes.txt", exists);
        SignedInSdk.idle(300);
        assertEquals(Boolean.TRUE, exists.value);
    }

    @Test
    public void twoPagesRenamedAndOneTurnedReadBack() throws Exception {
        Activity pager = openFromFilesTab("first.png");
        more(pager, "Rotate Page");
        assertEquals(90, firstPage().getRotation());

        // a page's own name (the pager's Rename File names its file; a page of no file is renamed so): a blank one is refused
        PagerPresenterImpl pages = new PagerPresenterImpl();
        pages.renamePage(firstPage(), "Cover");
        pages.renamePage(file("second.png").getFirstPage(), "Back");
        pages.renamePage(firstPage(), "  ");
        SignedInSdk.idle(500);
        assertEquals("Cover", firstPage().getName());
        assertEquals("Back", file("second.png").getFirstPage().getName());
    }

    @Test
    public void aPagesCommentsAreSentByTextAndVoiceEditedAndDeleted() throws Exception {
        Activity pager = openFromFilesTab("first.png");
        pager.findViewById(R.id.page_comments).performClick();
        SignedInSdk.idle(500);
        FragmentActivity thread = (FragmentActivity) SignedInSdk.startNext(pager);
        ScreenViews.send(thread, "Nice colours");
        ScreenViews.menu(thread, "Nice colours", "Edit");
        TextView editor = thread.findViewById(R.id.et_msg_input);
        editor.setText("  ");   // blank: not sent, the editor stays
        thread.findViewById(R.id.tv_save).performClick();
        assertEquals(View.VISIBLE, thread.findViewById(R.id.layout_edit_message_box).getVisibility());
        editor.setText("Nice warm colours");
        thread.findViewById(R.id.tv_save).performClick();
        SignedInSdk.idle(500);
        ScreenViews.send(thread, "Too dark");
        ScreenViews.menu(thread, "Too dark", "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedInSdk.idle(500);
        File voice = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice.m4a");
        java.nio.file.Files.write(voice.toPath(), new byte[1024]);
        for (Fragment f : thread.getSupportFragmentManager().getFragments()) {
            if (f instanceof AbsFlowDetailsFragment) {   // what the voice recorder hands over
                ((AbsFlowDetailsFragment) f).onSendVoice(voice.getPath(), 4000);
            }
        }
        SignedInSdk.idle(500);

        List<String> shown = ScreenViews.texts(thread);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Nice warm colours (Edited)", "0:04")));
        assertFalse(shown.contains("Too dark"));
        assertEquals(2, firstPage().getCommentCount());
    }

    @Test
    public void twoCommentsPinnedAtTwoSpotsOfAPageShowThere() throws Exception {
        Activity pager = openFromFilesTab("first.png");
        float[][] spots = {{100, 180}, {220, 300}};
        for (float[] spot : spots) {
            longPress(pager, spot[0], spot[1]);
            EditText pin = pager.findViewById(R.id.et_input_position);
            pin.setText("Look here");
            pin.onEditorAction(EditorInfo.IME_ACTION_SEND);
            SignedInSdk.idle(1000);
        }

        // each pin is drawn over the spot pressed, and kept at that spot of the page (40 x 30, shown 8 times bigger)
        ViewGroup shown = ScreenViews.find(pager.getWindow().getDecorView(), PositionCommentLayer.class);
        List<BinderPositionComment> kept = pins(firstPage());
        assertEquals(2, shown.getChildCount());
        for (int i = 0; i < 2; i++) {
            View pin = shown.getChildAt(i);
            assertEquals(spots[i][0], pin.getLeft() + pin.getWidth() / 2f, 8);
            assertEquals(spots[i][1], pin.getTop() + pin.getHeight() / 2f, 8);
            assertEquals(spots[i][0] / 8, kept.get(i).getX(), 1);
            assertEquals(i + 1, kept.get(i).getPagePosition());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // the picture is read and drawn natively
    public void aPictureAddedToAPageShowsItAndMovesWhereItIsDragged() throws Exception {
        Activity pager = openFromFilesTab("first.png");
        addYellowPicture(pager);
        pager.findViewById(R.id.page_annotation_done).performClick();
        SignedInSdk.idle(1000);
        pager.finish();

        // opened again, the page draws the picture kept with it, in the middle of the page
        pager = openFromFilesTab("first.png");
        assertEquals(Color.YELLOW, shot(pager).getPixel(160, 235));

        // the select tool: a tap picks it, a drag moves it
        pager.findViewById(R.id.page_annotation).performClick();
        pager.findViewById(R.id.annotation_selecttool).performClick();
        SignedInSdk.idle(300);
        drag(pager, 160, 235, 160, 235);
        drag(pager, 160, 235, 80, 175);
        pager.findViewById(R.id.page_annotation_done).performClick();
        SignedInSdk.idle(500);
        assertTrue(elements(firstPage()).get(0).getSvgTag().startsWith("<image x=\"6.250000\" y=\"3.750000\""));
        assertEquals(Color.YELLOW, shot(pager).getPixel(80, 175));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // the PDF and the picture are read natively
    public void aPictureJustAddedIsSavedAndTheFilesPagesOpenFromThePageCount() throws Exception {
        FilesFixture.upload(conversation, "report.pdf", null);
        Activity pager = openFromFilesTab("report.pdf");
        addYellowPicture(pager);

        // the picture is still selected when "1 of 2" is tapped: it is saved, then the file's pages open
        pager.findViewById(R.id.pagination_view).performClick();
        SignedInSdk.idle(1000);
        assertEquals(1, elements(file("report.pdf").getFirstPage()).size());
        Intent pages = shadowOf(pager).getNextStartedActivity();
        assertEquals(PageGroupFragment.class.getName(), pages.getStringExtra("primary_fragment_clazz"));
    }

    /** A polyline and a circle kept with the page (as another app draws them) are drawn at the page's scale, like its other shapes. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // the page is drawn natively
    public void aPolylineAndACircleOnAPageAreDrawnAtThePagesScale() throws Exception {
        PageProfileInteractorImpl page = new PageProfileInteractorImpl();
        page.init(firstPage(), null);
        page.createElement("<polyline points=\"5,5 35,5 35,25\" style=\"fill:none;stroke:rgb(255,0,0);stroke-width:1\"/>", null);
        page.createElement("<circle cx=\"20\" cy=\"20\" r=\"5\" style=\"fill:none;stroke:rgb(0,0,255);stroke-width:1\"/>", null);
        SignedInSdk.idle(300);
        page.cleanup();

        // the page (40 x 30) is shown 8 times bigger, 115 below the top: (20, 5) on it is (160, 155) on the screen,
        // (25, 20) is (200, 275)
        Activity pager = openFromFilesTab("first.png");
        Bitmap shot = shot(pager);
        assertEquals(Color.RED, shot.getPixel(160, 155));
        assertEquals(Color.BLUE, shot.getPixel(200, 275));
    }

    /** Picks the page's picture tool and hands it a 20x20 yellow picture from the gallery. */
    private static void addYellowPicture(Activity pager) throws Exception {
        pager.findViewById(R.id.page_annotation).performClick();
        pager.findViewById(R.id.annotation_picture).performClick();
        SignedInSdk.idle(300);
        Bitmap stamp = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        stamp.eraseColor(Color.YELLOW);
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "stamp.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            stamp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent gallery = shadowOf(pager).getNextStartedActivityForResult().intent;
        shadowOf(pager).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        SignedInSdk.idle(500);
    }

    /** The page's pinned comments the core stand-in keeps, read back through the SDK's page interactor. */
    private static List<BinderPositionComment> pins(BinderPage page) {
        JobFixture.Result<List<BinderPositionComment>> pins = new JobFixture.Result<>();
        PageProfileInteractorImpl interactor = new PageProfileInteractorImpl();
        interactor.init(page, null);
        interactor.subscribePositionComments(pins);
        SignedInSdk.idle(200);
        interactor.cleanup();
        return pins.value;
    }

    private static Bitmap shot(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        return shot;
    }

    /** A finger held down at (x, y) until the page takes it as a long press. */
    private static void longPress(Activity pager, float x, float y) {
        View page = ScreenViews.find(pager.getWindow().getDecorView(), ImagePageContainer.class);
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        SignedInSdk.idle(800);
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, x, y, 0));
        SignedInSdk.idle(300);
    }

    /** Picks the item of the pager's "more" menu. */
    private static void more(Activity pager, String label) {
        shadowOf(pager).clickMenuItem(R.id.menu_item_more);
        SignedInSdk.idle(300);
        PopupMenu more = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < more.getMenu().size(); i++) {
            if (label.contentEquals(more.getMenu().getItem(i).getTitle())) {
                shadowOf(more).getOnMenuItemClickListener().onMenuItemClick(more.getMenu().getItem(i));
            }
        }
        SignedInSdk.idle(1000);
    }

    /** first.png opened from the Files tab, its annotation bar up with the rectangle tool picked. */
    private Activity rectangleToolOnFirstPage() throws Exception {
        Activity pager = openFromFilesTab("first.png");
        pager.findViewById(R.id.page_annotation).performClick();
        pager.findViewById(R.id.annotation_rectangle).performClick();
        SignedInSdk.idle(300);
        return pager;
    }

    /** The name typed in the rename dialog shown and Save pressed; the texts of the dialog shown then. */
    private static List<String> rename(String name) {
        SignedInSdk.idle(300);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ScreenViews.find(dialog, EditText.class).setText(name);
        ScreenViews.find(dialog, "Save").performClick();
        SignedInSdk.idle(1000);
        return ScreenViews.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    @Test
    public void aRectangleDrawnOnAPageIsSavedToIt() throws Exception {
        Activity pager = rectangleToolOnFirstPage();
        // the page (40 x 30, shown 8 times bigger below the top bar): a drag across its middle
        drag(pager, 50, 150, 200, 300);
        pager.findViewById(R.id.page_annotation_done).performClick();
        SignedInSdk.idle(500);

        List<BinderPageElement> saved = elements(firstPage());
        assertEquals(1, saved.size());
        assertTrue(saved.get(0).getSvgTag(), saved.get(0).getSvgTag().startsWith("<rect "));
    }

    @Test
    public void undoTakesASavedShapeBackOnlyWhenOnline() throws Exception {
        Activity pager = rectangleToolOnFirstPage();
        drag(pager, 50, 150, 200, 300);
        pager.findViewById(R.id.page_detail_undo).performClick();
        SignedInSdk.idle(500);
        assertTrue(elements(firstPage()).isEmpty());

        // offline, the page refuses to delete: the undo is dropped and the shape stays
        drag(pager, 50, 150, 200, 300);
        ConnectivityManager connectivity = (ConnectivityManager) pager.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        pager.findViewById(R.id.page_detail_undo).performClick();
        SignedInSdk.idle(500);
        assertEquals(1, elements(firstPage()).size());
    }

    /** Two shapes moved together, the move undone with another tool picked: the page still takes a tap. */
    @Test
    public void aMoveOfTwoShapesUndoneUnderAnotherToolLeavesThePageWorking() throws Exception {
        Activity pager = rectangleToolOnFirstPage();
        drag(pager, 50, 150, 100, 200);
        drag(pager, 150, 250, 200, 300);
        pager.findViewById(R.id.annotation_selecttool).performClick();
        shot(pager);                      // the page drawn once, as on a screen
        drag(pager, 40, 140, 210, 310);   // a box round both selects them
        drag(pager, 75, 175, 95, 195);    // and moves them together
        pager.findViewById(R.id.annotation_rectangle).performClick();
        pager.findViewById(R.id.page_detail_undo).performClick();   // the shapes put back when the tool changed
        pager.findViewById(R.id.page_detail_undo).performClick();   // the move
        SignedInSdk.idle(300);
        drag(pager, 250, 320, 250, 320);  // a tap on the page
        pager.findViewById(R.id.page_annotation_done).performClick();
        SignedInSdk.idle(500);
        assertEquals(2, elements(firstPage()).size());
    }

    /** The thumbnails of two pages are cached apart: each page's is stored under a key of its own. */
    @Test
    public void twoPagesThumbnailsAreCachedUnderKeysOfTheirOwn() throws Exception {
        assertFalse(Arrays.equals(thumbnailCacheKey(firstPage()), thumbnailCacheKey(file("second.png").getFirstPage())));
    }

    private static byte[] thumbnailCacheKey(BinderPage page) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        new PageThumbModelLoader.Factory().build(null).buildLoadData(page, 100, 100, new Options()).sourceKey.updateDiskCacheKey(digest);
        return digest.digest();
    }

    /** A finger down at (x0, y0), moved to (x1, y1) and lifted, on the page shown. */
    private static void drag(Activity pager, float x0, float y0, float x1, float y1) {
        View page = ScreenViews.find(pager.getWindow().getDecorView(), ImagePageContainer.class);
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x1, y1, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x1, y1, 0));
        SignedInSdk.idle(500);
    }

    private BinderPage firstPage() {
        return file("first.png").getFirstPage();
    }

    /** The conversation's file of this name, read back through the SDK's interactor. */
    private BinderFile file(String name) {
        JobFixture.Result<List<BinderFile>> files = new JobFixture.Result<>();
        BinderFileFolderInteractorImpl interactor = new BinderFileFolderInteractorImpl();
        interactor.init(new BinderObject(conversation.getBinderId()), null, null);
        interactor.subscribeSubFiles(null, files);
        SignedInSdk.idle(200);
        interactor.cleanup();
        for (BinderFile file : files.value) {
            if (name.equals(file.getName())) {
                return file;
            }
        }
        throw new AssertionError("no " + name);
    }

    /** The page's annotations the core stand-in keeps, read back through the SDK's page interactor. */
    private static List<BinderPageElement> elements(BinderPage page) {
        JobFixture.Result<List<BinderPageElement>> elements = new JobFixture.Result<>();
        PageProfileInteractorImpl interactor = new PageProfileInteractorImpl();
        interactor.init(page, null);
        interactor.subscribeElements(elements);
        SignedInSdk.idle(200);
        interactor.cleanup();
        return elements.value;
    }

    private Activity openFromFilesTab(String name) throws Exception {
        Bundle extras = new Bundle();
        extras.putInt("arg_jump_to_tab", BinderFragment.TAB_FILES);
        Intent intent = OpenChat.ChatActivity.getStartIntent(RuntimeEnvironment.getApplication(), conversation, null, extras);
        FragmentActivity chat = Robolectric.buildActivity(OpenChat.ChatActivity.class, intent).setup().get();
        SignedInSdk.idle(1000);
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ScreenViews.texts(list.getChildAt(i)).contains(name)) {
                list.getChildAt(i).performClick();
            }
        }
        SignedInSdk.idle(300);
        Activity pager = SignedInSdk.startNext(chat);
        SignedInSdk.idle(1500);
        return pager;
    }
}
