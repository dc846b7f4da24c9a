/*
 * Builds the starting state shared by the file job tests: a reset CoreStandIn, a signed-in SDK and
 * a fresh conversation. It also provides upload helpers that write a real file into the app's
 * cache directory and push it through FileImportInteractorImpl. The name's extension picks the
 * content: .png gives a 40×30 bitmap, .pdf a two-page letter document, and any other name a short
 * text. conversationWithBob must run first, since the upload helpers rely on the signed-in session
 * it makes.
 */
package com.belrazo.binder.ui.files;

import android.graphics.Bitmap;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.ui.JobFixture;
import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.mepsdk.SignedInSdk;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;

/**
 * What the files-and-pages and e-sign job tests start from: the SDK signed in on a fresh core stand-in, a
 * conversation with Bob, and files put in it through the SDK's own interactors.
 */
public final class FilesFixture {
    /**
     * Private constructor: only the static helpers are meant to be used.
     */
    private FilesFixture() {
    }

    /** Signs in and returns a new conversation of the signed-in user with bob@example.com. */
    public static UserBinder conversationWithBob() {
        // The reset comes before sign-in, so files, folders and members left by an earlier test
        // never show in this one.
        CoreStandIn.reset();
        // With START_LOG set in the environment, Robolectric's captured log goes to standard
        // output; unset, it stays in ShadowLog.
        if (System.getenv("START_LOG") != null) {
            ShadowLog.stream = System.out;
        }
        // Any sign-in outcome other than "linked" fails at once, instead of letting later steps
        // fail on a missing session.
        if (!"linked".equals(SignedInSdk.signIn())) {
            throw new AssertionError("not signed in");
        }
        return JobFixture.startConversation("bob@example.com");
    }

    /** Uploads a text file (or, for a .png name, a small picture; for a .pdf name, two letter pages) into the folder (null: the root). */
    public static BinderFile upload(UserBinder conversation, String name, BinderFolder folder) throws Exception {
        // The file is named as given in the cache directory, so a second upload with the same name
        // overwrites the earlier local copy.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        if (name.endsWith(".png")) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG compression is lossless, so the quality value of 100 has no effect on the
                // bytes written.
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } else if (name.endsWith(".pdf")) {
            try (PDDocument pdf = new PDDocument()) {
                pdf.addPage(new PDPage(PDRectangle.LETTER));
                pdf.addPage(new PDPage(PDRectangle.LETTER));
                pdf.save(file);
            }
        } else {
            try (FileWriter w = new FileWriter(file)) {
                w.write("the minutes");
            }
        }
        // Hands off to the id-based overload with the conversation's binder id.
        return upload(conversation.getBinderId(), file, folder);
    }

    /** Uploads the file into the binder's folder (null: the root). */
    public static BinderFile upload(String binderId, File file, BinderFolder folder) {
        JobFixture.Result<BinderFile> uploaded = new JobFixture.Result<>();
        FileImportInteractorImpl files = new FileImportInteractorImpl();
        // init binds the interactor to the binder before the upload call, which acts on that
        // binder.
        files.init(new BinderObject(binderId));
        files.uploadResourceFile(folder, file.getPath(), file.getName(), false, null, uploaded);
        // The 500 ms idle lets the upload callback fill the Result; if it has not run by then,
        // null is returned.
        SignedInSdk.idle(500);
        return uploaded.value;
    }
}
