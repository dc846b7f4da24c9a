/*
 * Shows a PDF read-only with the Radaee reader. The fragment arguments give the file path, the
 * toolbar title and the password. onCreate sets up the library's Global state. onViewCreated opens
 * a Document, then either hands it to the PDFLayoutView or shows an error toast and finishes the
 * activity. RadaeePluginCallback gets willShowReader when the view is set up, didShowReader on the
 * first rendered page, and willCloseReader and didCloseReader around teardown. The only listener
 * callback with a body is onPDFPageRendered; OnPDFDoubleTapped just returns false.
 */
package com.belrazo.binder.ui.app;

import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Page;
import com.radaee.reader.PDFLayoutView;
import com.radaee.reader.PDFViewController;
import com.radaee.util.RadaeePluginCallback;
import com.radaee.view.PDFLayout;
import com.radaee.view.VPage;

public class PdfViewFragment extends MXFragment implements PDFLayoutView.PDFLayoutListener {
    private static final String TAG = "PdfViewFragment";

    public static final String ARG_PDF_PATH = "PDFPath";
    public static final String ARG_PDF_NAME = "PDFName";
    public static final String ARG_PDF_PWD = "PDFPwd";

    /**
     * Set in onViewCreated only when a path is given. It is null when there is no path, after an
     * open error, or after onDestroy, and onDestroy checks that before closing anything.
     */
    private Document document;
    /**
     * Makes didShowReader fire once per fragment instance, on the first page rendered.
     */
    private boolean readerShown;
    private PDFLayoutView pdfView;
    /**
     * Built only after a successful open, so onDestroy has to null-check it.
     */
    private PDFViewController viewController;

    /**
     * Each argument getter returns null when the fragment has no arguments bundle or when the key
     * is absent.
     */
    private String getPdfPath() {
        if (getArguments() == null) {
            return null;
        }
        return getArguments().getString(ARG_PDF_PATH);
    }

    private String getPdfName() {
        if (getArguments() == null) {
            return null;
        }
        return getArguments().getString(ARG_PDF_NAME);
    }

    private String getPdfPwd() {
        if (getArguments() == null) {
            return null;
        }
        return getArguments().getString(ARG_PDF_PWD);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These steps run in onCreate, which comes before onViewCreated in the fragment lifecycle,
        // so Global is set up before any Document is created there.
        Global.debug_mode = false;
        Global.Init(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_pdf_view, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        // Teardown order: notify willCloseReader, destroy the controller, close the view before
        // the document it shows, remove temporary files, then notify didCloseReader.
        RadaeePluginCallback.getInstance().willCloseReader();
        if (viewController != null) {
            viewController.onDestroy();
        }
        // showErrorAndFinish nulls the document, so it is non-null here only after a successful
        // open. That keeps PDFClose off a view that was never given a document.
        if (document != null) {
            pdfView.PDFClose();
            document.Close();
            document = null;
        }
        Global.RemoveTmp();
        super.onDestroy();
        RadaeePluginCallback.getInstance().didCloseReader();
        super.onDestroy();
    }

    @Override
    public void OnPDFPageChanged(int pageno) {
    }

    @Override
    public void OnPDFBlankTapped() {
    }

    @Override
    public void OnPDFOpenURI(String uri) {

    }

    @Override
    public void OnPDFOpenSound(int[] paras, String file) {

    }

    @Override
    public void OnPDFOpenMovie(String file) {

    }

    @Override
    public void OnPDFOpen3D(String file) {

    }

    @Override
    public void OnPDFOpenJS(String js) {
    }

    @Override
    public void OnPDFOpenAttachment(String attachment) {

    }

    @Override
    public void OnPDFAnnotTapped(VPage vpage, Page.Annotation annotation) {
    }

    @Override
    public void OnPDFSelectEnd(String text) {
    }

    @Override
    public void OnPDFZoomStart() {
    }

    @Override
    public void OnPDFZoomEnd() {
    }

    @Override
    public void OnPDFLongPressed(PDFLayout vpages, float x, float y) {
    }

    @Override
    public boolean OnPDFDoubleTapped(PDFLayout vpages, float x, float y) {
        return false;
    }

    @Override
    public void OnPDFPageModified(int pageno) {
    }

    @Override
    public void onPDFPageDisplayed(Canvas canvas, VPage vpage) {

    }

    @Override
    public void onPDFCacheRendered(int pageno) {

    }

    @Override
    public void onPDFPageRendered(int pageno) {
        if (!readerShown) {
            RadaeePluginCallback.getInstance().didShowReader();
            readerShown = true;
        }
    }

    @Override
    public void onPDFSearchFinished(boolean found) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolBar = view.findViewById(R.id.toolbar_pdf_view);
        toolBar.setTitle(getPdfName());
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        pdfView = (PDFLayoutView) view.findViewById(com.radaee.viewlib.R.id.pdf_view);
        // Sent before the open attempt, even when the path is empty or opening fails.
        RadaeePluginCallback.getInstance().willShowReader();
        String path = getPdfPath();
        // With an empty or missing path nothing is opened: the toolbar still shows, but the view
        // stays empty and viewController stays null.
        if (!TextUtils.isEmpty(path)) {
            document = new Document();
            int ret = document.Open(path, getPdfPwd());
            Log.i(TAG, "onViewCreated: ret={}", ret);
            handleOpenResult(ret);
        }
    }

    // Maps the result code of Document.Open to an action
    private void handleOpenResult(int ret) {
        // For example, -3 shows the invalid-format message and finishes; 0 opens the document; a
        // code not listed, such as 1, shows the unknown-failure message.
        switch (ret) {
            case -10:
                showErrorAndFinish(getString(com.radaee.viewlib.R.string.failed_invalid_path));
                break;

            case -3:
                showErrorAndFinish(getString(com.radaee.viewlib.R.string.failed_invalid_format));
                break;

            case -2:
                showErrorAndFinish(getString(com.radaee.viewlib.R.string.failed_encryption));
                break;

            case -1:
                // left without a message
                break;

            case 0:
                openDocument();
                break;

            default:
                showErrorAndFinish(getString(com.radaee.viewlib.R.string.failed_unknown));
                break;
        }
    }

    /**
     * Reached only for result 0. The view gets the document and this fragment as its listener. The
     * controller is built on the root view, which the cast requires to be a RelativeLayout.
     */
    private void openDocument() {
        pdfView.PDFOpen(document, this);
        pdfView.setReadOnly(true);
        viewController = new PDFViewController((RelativeLayout) mRootView, pdfView);
    }

    private void showErrorAndFinish(String message) {
        // Closing and nulling the document here makes onDestroy skip both Close and PDFClose.
        document.Close();
        document = null;
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        getActivity().finish();
    }
}
