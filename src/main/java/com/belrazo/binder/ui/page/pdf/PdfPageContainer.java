/*
 * Shows a PDF page as the background bitmap of the inherited annotation view. The presenter
 * downloads the page file and calls showBackground, which opens the reader and renders page 0 at
 * the view's size. Zoom gestures render again at a larger size capped at 4000. Rendering runs in
 * an AsyncTask and only one runs at a time. If the view detaches while a render is running, the
 * task closes the reader when it finishes or is cancelled.
 */
package com.belrazo.binder.ui.page.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.page.image.ImagePageContainer;
import com.belrazo.util.Log;

public class PdfPageContainer extends ImagePageContainer implements PdfPageView{
    private static final String logTag = "PdfPageContainer";
    private PdfReader pdfReader;
    private PdfPagePresenter presenter2;

    private int rotation = 0;
    private String backgroundPath;

    private int pageWidth;
    private int pageHeight;

    /**
     * Size of the latest render request. renderScaledBitmap compares it against its 4000 cap to
     * decide whether to render again.
     */
    private int bitmapWidth;
    private int bitmapHeight;

    /**
     * Constructors that take an AttributeSet never set this flag, so it stays false and init picks
     * RadaeePdfReader.
     */
    private boolean androidSdkEnabled;

    /**
     * At most one render is in flight; renderBitmap checks this task's status before starting
     * another.
     */
    private AsyncTask<Void, Void, Bitmap> renderTask;

    public PdfPageContainer(Context context, boolean androidSdkEnabled) {
        super(context);
        this.androidSdkEnabled = androidSdkEnabled;

        init();
    }

    @Override
    public boolean isShowBackground() {
        return false;
    }

    public PdfPageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public PdfPageContainer(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        init();
    }

    protected void init()
    {
        Log.d(logTag, "init()");

        // The platform PdfRenderer is used only on API 23+ when enabled
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M && androidSdkEnabled)
        {
            pdfReader = new AndroidPdfReader();
        }
        else {
            pdfReader = new RadaeePdfReader();

        }

        presenter2 = new PdfPagePresenterImpl();
    }

    @Override
    protected void onAttachedToWindow() {
        Log.d(logTag, "init()");

        // onDetachedFromWindow sets the presenter to null, so it is recreated here when the view
        // attaches again.
        if(presenter2 == null) {
            presenter2 = new PdfPagePresenterImpl();
        }
        Object tag = super.getTag();
        // The page must be given to the presenter before onViewCreate, because onViewCreate only
        // starts the download when a page is set.
        if(tag instanceof BinderPage) {
            BinderPage binderPage = (BinderPage) tag;
            presenter2.initialize(binderPage);
        }
        presenter2.onViewCreate(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        Log.d(logTag, "onDetachedFromWindow()");
        // Cancelling a running task leaves closing the reader to onCancelled.
        if(renderTask!=null && renderTask.getStatus()== AsyncTask.Status.RUNNING)
        {
            renderTask.cancel(true);
        }
        if(presenter2 != null) {
            presenter2.onViewDestroy();
            presenter2.cleanup();
            presenter2 = null;
        }

        if(null != mAnnotationView) {
            mAnnotationView.showBackground((Bitmap) null);
        }

        // A running render closes the reader when it finishes or is cancelled.
        if(pdfReader != null && (renderTask == null || renderTask.getStatus() != AsyncTask.Status.RUNNING)) {
            pdfReader.close();
        }

        super.onDetachedFromWindow();
    }

    /**
     * A double tap or the end of a pinch asks for a sharper bitmap at the annotation view's
     * preferred size.
     */
    @Override
    protected void onDoubleTapped() {
        renderScaledBitmap();
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        renderScaledBitmap();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh){
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first non-zero size triggers a render. showBackground may have run before
        // layout, when renderBitmap returned early because the size was zero. Later size changes
        // only record the new size and do not render again.
        if(pageWidth==0 && pageHeight==0 && w>0 && h>0)
        {
            pageWidth = w;
            pageHeight = h;
            if(!TextUtils.isEmpty(backgroundPath)) {
                renderPage();
            }

            else
            {
                if(null != mAnnotationView) {
                    mAnnotationView.showBackground((Bitmap) null);
                }
            }
        }
        else if(w>0 && h>0)
        {
            pageWidth = w;
            pageHeight = h;
        }
    }

    @Override
    public void showBackground(String backgroundPath, int rotation) {

        // Each call opens the reader on the path again and clears the old background before
        // rendering. An empty path skips open.
        this.rotation = rotation;

        this.backgroundPath = backgroundPath;
        if(!TextUtils.isEmpty(backgroundPath) && pdfReader!=null) {
            pdfReader.open(backgroundPath);
        }

        if (null != mAnnotationView) {
            mAnnotationView.showBackground((Bitmap) null);
        }

        renderPage();
    }

    private void renderScaledBitmap()
    {
        int maxCacheSize = 4000;
        // A render happens only when neither stored dimension equals the cap. For example, a
        // requested 5000x3000 becomes 4000x3000, and later gestures then skip rendering until
        // renderPage resets the size.
        if(bitmapWidth!=maxCacheSize && bitmapHeight!=maxCacheSize) {
            int [] whMax = mAnnotationView.getBitmapSizeForPDFRender();
            bitmapWidth = Math.min(maxCacheSize, whMax[0]);
            bitmapHeight= Math.min(maxCacheSize,whMax[1]);

            // Zoom renders replace the bitmap quietly, with no animation and no progress
            // indicator.
            boolean animate = false;
            boolean withProgress = false;
            renderBitmap(bitmapWidth, bitmapHeight, animate, withProgress);
        }
    }

    private void renderPage()
    {
        boolean animate = true;
        boolean withProgress = true;

        // A base render uses the view size and also resets the size that renderScaledBitmap
        // checks.
        bitmapWidth = pageWidth;
        bitmapHeight = pageHeight;
        renderBitmap(bitmapWidth, bitmapHeight, animate, withProgress);
    }

    private void renderBitmap(int width, int height, boolean animate, boolean withProgress)
    {
        Log.d(logTag, "render()");

        if(null == mAnnotationView) {
            Log.w(logTag, "render(), <mAnnotationView> is null!");
            return;
        }

        // Width or height is zero before layout; onSizeChanged retries once the view has a size.
        if(width<=0 || height<=0)
            return;

        // Progress is shown even when the request is then dropped; the onPostExecute of the
        // running task hides it.
        if(withProgress) {
            showProgress();
        }

        // Skip when a render is already in progress
        if(renderTask!=null && renderTask.getStatus()== AsyncTask.Status.RUNNING)
            return;

        // The request is dropped, not queued. A zoom made during the first render keeps the
        // smaller bitmap.
        renderTask = new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(final Void... unused) {
                Log.i(logTag,
                        "doInBackground createBitmap width="+width+" ,height="+height);

                if(width<=0 || height<=0)
                    return null;

                // Always renders page index 0, and does so on the background thread.
                Bitmap bitmap = pdfReader.getBitmap(0, width, height);

                return bitmap;
            }

            @Override
            protected void onPostExecute(final Bitmap bitmap) {
                super.onPostExecute(bitmap);

                hideProgress();
                // The reader recycles its bitmap on close, so a bitmap that arrives after close
                // may already be recycled and must not be shown.
                if(bitmap != null && !bitmap.isRecycled()) {
                    mAnnotationView.showBackground(bitmap, rotation, animate);
                }

                else
                {
                    Log.w(logTag, "render(), <bitmap> is null or recycled!");
                    mAnnotationView.showBackground((Bitmap) null);
                }
                try {
                    // Here the reader is closed only when the result arrives after the view has left
                    // the window. isAttachedToWindow needs API 19; on older devices the
                    // NoSuchMethodError is caught and the reader stays open.
                    if(!isAttachedToWindow())
                    {
                        Log.d(logTag, "isAttachedToWindow====false");
                        if (pdfReader != null) {
                            pdfReader.close();
                        }
                    } else
                    {
                        Log.d(logTag, "isAttachedToWindow====TRUE");
                    }
                }
                catch (NoSuchMethodError err)
                {
                    err.printStackTrace();
                }
            }

            @Override
            protected void onCancelled(final Bitmap bitmap) {
                super.onCancelled(bitmap);
                try {
                    if(!isAttachedToWindow() && pdfReader != null) {
                        pdfReader.close();
                    }
                }
                catch (NoSuchMethodError err)
                {
                    err.printStackTrace();
                }
            }

        };

        renderTask.execute();
    }
}
