/*
 * Captures screen frames by one of two routes and hands them to a sink as raw RGBA bytes. In
 * projection mode, a MediaProjection mirrors the screen into a virtual display backed by an
 * ImageReader, and each new image is copied into mBmpScreen on the capture thread. In view mode,
 * onTimer draws the window manager's root views, found by reflection, into a bitmap. mBmpScreen is
 * the slot between producing and sending a frame: refresh, which runs every 1000 ms on the
 * HandlerThread, copies a filled slot into a reused direct buffer, calls the sink, then empties
 * the slot. Capture begins with startCaptureView or startMediaProjection, and stopCapture tears
 * down the timer, reader, thread, projection and display.
 */
package com.belrazo.mxds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.belrazo.mxcb.MXUITimer;

import java.lang.reflect.Field;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MXDSCaptureProvider implements MXUITimer.OnTimerListener {

    static final String TAG = MXDSCaptureProvider.class.getSimpleName();

    /**
     * The buffer holds width*height*4 bytes positioned at 0, and the same buffer object is passed
     * on every call, so its contents are overwritten by the next frame of the same size.
     */
    public interface OnDSCaptureEventListener {
        public void OnScreenCaptured(int width, int height, ByteBuffer buffer);
    }

    private boolean mStartCapture = false;
    /**
     * Read by both refresh and onTimer without taking mLock; while it is true, a pending frame is
     * kept rather than sent.
     */
    private boolean mCapturePaused = false;
    private View mSharedView = null;
    private List<View> mViews = null;
    private List<String> viewClasses;
    private MediaProjection mMediaProjection = null;
    private VirtualDisplay mVirtualDisplay = null;
    /**
     * Last measured full display size, before scaling; checkAndRestartMediaCapture compares
     * against it to decide whether the virtual display must be rebuilt.
     */
    private int mLastWidth = 0;
    private int mLasheight = 0;
    private Context mContext = null;
    private Handler mDSHandler = null;
    private Runnable mTimerRunnable = null;

    private final Object mLock = new Object();

    /**
     * Reused between frames; bufferRect records the size mByteBuffer was allocated for, and
     * starting at 0x0 forces an allocation on the first frame.
     */
    private ByteBuffer mByteBuffer = null;
    private Rect bufferRect = new Rect(0, 0, 0, 0);
    /**
     * Backlog reported by the caller; refresh skips sending while it exceeds 16000.
     */
    private int mNetworkBufferedSize = 0;

    private OnDSCaptureEventListener mCaptureSink;

    private MXUITimer mTimer;
    /**
     * Frame waiting to be sent: filled by the image listener or onTimer, emptied by refresh.
     */
    private Bitmap mBmpScreen;

    private ImageReader mImageReader;
    private HandlerThread mCaptureThread;
    
    public MXDSCaptureProvider(Context context, OnDSCaptureEventListener sink) {
        mContext = context;
        mCaptureSink = sink;
    }

    /**
     * Selects view mode, but mMediaProjection is left as it was, so a projection set earlier still
     * takes precedence in onTimer and refresh.
     */
    public boolean startCaptureView(View sharedView) {
        Log.e(TAG, "--- * * * --->: start capture: to ....");
        Log.d(TAG, "startCapture sharedView=" + sharedView);

        synchronized (mLock) {
            mStartCapture = true;
            mSharedView = sharedView;

            startCaptureThread();
            if(mTimer==null)
            	mTimer = new MXUITimer();
            // The timer is restarted on every call, with this object as the listener and a 1000
            // interval.
            mTimer.startTimer(this, 1000);

        }
        return true;
    }

    /**
     * A null projection returns false before anything is started, but it still clears any
     * projection stored earlier.
     */
    public boolean startMediaProjection(MediaProjection mp) {
        Log.d(TAG, "--- * * * --->: start media projection ....");

        synchronized (mLock) {
            mMediaProjection = mp;
            if (mMediaProjection == null) {
                return false;
            }

            mStartCapture = true;

            // The thread and mDSHandler must exist before the virtual display is built, because
            // the ImageReader listener is registered on mDSHandler.
            startCaptureThread();

            checkAndRestartMediaCapture();

            if(mTimer==null)
            	mTimer = new MXUITimer();
            mTimer.startTimer(this, 1000);

            Log.d(TAG, "--- * * * ---> 3: media projection finished");
        }

        return true;
    }

    /**
     * Rebuilds the reader and virtual display only on the first call, or when the display size has
     * changed since the last call; onTimer calls it every tick to follow rotations and resolution
     * changes.
     */
    private void checkAndRestartMediaCapture() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        int width = 0;
        int height = 0;
        int density = metrics.densityDpi;

        // getRealSize on API 17+ includes areas such as the navigation bar; older levels fall back
        // to getSize or the deprecated getWidth and getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealSize(size);
                width = size.x;
                height = size.y;
            } else {
                display.getSize(size);
                width = size.x;
                height = size.y;
            }
        } else {
            width = display.getWidth();
            height = display.getHeight();
        }

        if (mVirtualDisplay == null || (mLastWidth != width || mLasheight != height)) {
            mLastWidth = width;
            mLasheight = height;

            synchronized (mLock) {
                // The old display and reader are released before new ones are made, and the
                // listener is removed first so a closing reader delivers no further frames.
                if (mVirtualDisplay != null) {
                    mVirtualDisplay.release();
                    mVirtualDisplay = null;
                }
                if (mImageReader != null) {
                    mImageReader.setOnImageAvailableListener(null, null);
                    mImageReader.close();
                    mImageReader = null;
                }

                // Cap the capture size at 1800 pixels per side, keeping the aspect ratio
                final int MAX_MEDIA_CAPTURE_WIDTH = 1800;
                final int MAX_MEDIA_CAPTURE_HEIGHT = 1800;
                // Worked example: 2560x1600 becomes 1800x1125 (1600*1800/2560). 1440x2960 passes
                // the width check unchanged, then becomes 875x1800 (1440*1800/2960 = 875.67,
                // truncated).
                int scaledWidth = width;
                int scaledHeight = height;
                if (width > MAX_MEDIA_CAPTURE_WIDTH) {
                    scaledWidth = MAX_MEDIA_CAPTURE_WIDTH;
                    scaledHeight = (int) (height * ((float) MAX_MEDIA_CAPTURE_WIDTH / width));
                }
                if (scaledHeight > MAX_MEDIA_CAPTURE_HEIGHT) {
                    scaledWidth = (int) (scaledWidth * ((float) MAX_MEDIA_CAPTURE_HEIGHT / scaledHeight));
                    scaledHeight = MAX_MEDIA_CAPTURE_HEIGHT;
                }

                Log.d(TAG, "--- * * * ---> media projection width:" + mLastWidth + " height:" + mLasheight
                        + " scaled:(" + scaledWidth + "," + scaledHeight + ") dpi:" + density);
                restartCaptureDisplay(scaledWidth, scaledHeight, density);
            }
        }
    }

    /**
     * Creates an RGBA_8888 reader holding at most 2 images and a mirroring virtual display that
     * renders into its surface; frames arrive on the capture thread through mDSHandler.
     */
    private void restartCaptureDisplay(final int width, final int height, int density) {
        if (mMediaProjection == null) return;

        mImageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                synchronized (mLock) {
                    // Images from a reader that has since been replaced are dropped, so only the
                    // current size ever fills mBmpScreen.
                    if (reader != mImageReader)
                        return;

                    // acquireLatestImage discards any older queued image, so a slow consumer only
                    // ever sees the newest frame.
                    Image image = reader.acquireLatestImage();

                    if (image != null) {
                        try {
                            int w = image.getWidth();
                            image.getHeight();

                            Image.Plane[] planes = image.getPlanes();
                            ByteBuffer buffer = planes[0].getBuffer();
                            int pixelStride = planes[0].getPixelStride();
                            int rowStride = planes[0].getRowStride();
                            // Rows can be wider than the pixels, for example width 1125,
                            // pixelStride 4 and rowStride 4544 give rowPadding 44, and strideWidth
                            // becomes 1125 + 11 = 1136. The bitmap is made that wide so
                            // copyPixelsFromBuffer consumes whole rows, then it is cropped back to
                            // width.
                            int rowPadding = rowStride - pixelStride * w;

                            // Create bitmap
                            int strideWidth = width + rowPadding / pixelStride;
                            Bitmap bitmap = Bitmap.createBitmap(strideWidth, height, Bitmap.Config.ARGB_8888);
                            bitmap.copyPixelsFromBuffer(buffer);
                            Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
                            // Replaces any frame that has not been sent yet; refresh picks up
                            // whichever bitmap is here when it runs.
                            mBmpScreen = croppedBitmap;
                            image.close();
                        } catch (Exception e) {
                            Log.e(TAG, "read ds data exception and exception is:" + e.getMessage());
                        }
                    }
                }
            }
        }, mDSHandler);

        mVirtualDisplay = mMediaProjection.createVirtualDisplay("DSMediaProjection",
                width, height, density, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mImageReader.getSurface(), null, null);

        if (mMediaProjection == null || mImageReader == null || mVirtualDisplay == null) {
            Log.e(TAG, "--- * * * ---> 2: media projection width:" + width + " height:" + height + " dpi:" + density);
        }
    }

    /**
     * Creates the HandlerThread and its Handler on first use and reuses them afterwards. It then
     * posts a runnable that calls refresh and reposts itself every 1000 ms for as long as
     * mDSHandler is non-null.
     */
    private void startCaptureThread() {
        if (mCaptureThread == null) {
            Log.d(TAG, "createCaptureThread");
            mCaptureThread = new HandlerThread("DSCaptureThread");
            Log.w(TAG, "createCaptureThread end");
        }
        if (!mCaptureThread.isAlive()) {
            mCaptureThread.start();
        }
        if (mDSHandler == null) {
            // getLooper blocks until the started thread has prepared its looper, so the Handler is
            // always bound to a live loop.
            mDSHandler = new Handler(mCaptureThread.getLooper());
        }
        if (mTimerRunnable == null) {
            mTimerRunnable = new Runnable() {
                @Override
                public void run() {
                    refresh();
                    if (mDSHandler != null) {
                        mDSHandler.postDelayed(this, 1000);
                    }
                }
            };
        }
        mDSHandler.post(mTimerRunnable);
    }

    /**
     * Drops all pending refresh posts and lets the looper finish queued work before quitting. The
     * fields are then nulled because a HandlerThread cannot be started twice, so the next start
     * builds a fresh thread.
     */
    private void stopCaptureThread() {
        if (mDSHandler != null) {
            mDSHandler.removeCallbacksAndMessages(null);
        }
        if (mCaptureThread != null) {
            Log.w(TAG, "stopCapture interrupt");
            mCaptureThread.quitSafely();
            mCaptureThread.interrupt();
            if (!mCaptureThread.isInterrupted() && mCaptureThread.isAlive())
                Log.w(TAG, "stopCapture thread isAlive");
        }
        mCaptureThread = null;
        mDSHandler = null;
        mTimerRunnable = null;
    }

    public void setCapturePaused(boolean pause) {
        mCapturePaused = pause;
    }

    public boolean isCapturePaused() {
        return mCapturePaused;
    }

    public void setNetworkBufferedSize(int size) {
        mNetworkBufferedSize = size;
    }

    /**
     * Steps run in a fixed order. The timer stops first so onTimer starts no new view capture. The
     * draw cache is turned off while mSharedView is still set, because disableDrawCache returns
     * early once it is null. The reader's listener is detached before the thread it posts to is
     * stopped.
     */
    public boolean stopCapture() {
        synchronized (mLock) {

            Log.w(TAG, "stopCapture");

            if(mTimer!=null)
            	mTimer.stopTimer();
            mTimer = null;
            
            disableDrawCache();
            
            Log.w(TAG, "stopCapture clear mStartCapture");
            
            mStartCapture = false;
            mSharedView = null;
            
            if (mImageReader != null) {
                mImageReader.setOnImageAvailableListener(null, null);
                mImageReader.close();
                mImageReader = null;
            }

            stopCaptureThread();

            if (mMediaProjection != null) {
                mMediaProjection.stop();
                mMediaProjection = null;
            }

            if (mVirtualDisplay != null) {
                mVirtualDisplay.release();
                mVirtualDisplay = null;
            }

            Log.d(TAG, "stopCapture thread stopped");
        }
        return true;
    }

    /**
     * Runs on the capture thread. Projection mode needs a live reader and display, while view mode
     * needs a shared view, and only a frame waiting in mBmpScreen is sent.
     */
    private void refresh() {
        if (mMediaProjection != null) {
            if (mImageReader == null || mVirtualDisplay == null) {
                return;
            }
        } else if (mSharedView == null) {
            return;
        }

        if (mBmpScreen == null || isCapturePaused()) return;

        // Returning here, like the pause check above, leaves mBmpScreen filled, so the same frame
        // is sent once the backlog falls to 16000 or below.
        if (mNetworkBufferedSize > 16 * 1000) {
            Log.w(TAG, "Stop capture, because of buffered size:"+mNetworkBufferedSize);
            return;
        }

        if ((!mBmpScreen.isRecycled()) && (mCaptureSink != null)) {
            // Prepare data
            int width = mBmpScreen.getWidth();
            int height = mBmpScreen.getHeight();
            // Reallocates only when the frame size changes; for example, 1800x1125 needs
            // 1800*1125*4 = 8,100,000 bytes.
            if (bufferRect.width() != width || bufferRect.height() != height) {
                mByteBuffer = null;
                mByteBuffer = ByteBuffer.allocateDirect(width * height * 4);
                bufferRect.right = width;
                bufferRect.bottom = height;
            }

            if (mByteBuffer == null) return;
            ((Buffer) mByteBuffer).position(0);
            mBmpScreen.copyPixelsToBuffer(mByteBuffer);
            ((Buffer) mByteBuffer).position(0);

            mCaptureSink.OnScreenCaptured(width, height, mByteBuffer);
        }

        // The slot is emptied even when the bitmap was recycled or there is no sink, so that
        // onTimer and the image listener can produce a new frame.
        mBmpScreen = null;
    }

    @Override
    public void onTimer() {
        if (mMediaProjection != null) {
            checkAndRestartMediaCapture();
            return;
        } else if (mSharedView == null) {
            return;
        }
        if (isCapturePaused()) return;

        // Turning the cache off discards any stale drawing, so turning it back on makes
        // getDrawingCache redraw the current content.
        disableDrawCache();
        if(mBmpScreen==null)
        {
            enableDrawCache();
            long lastTime = System.currentTimeMillis();
            mBmpScreen = captureSingle();
            long takenTime = System.currentTimeMillis() - lastTime;
            
            Log.w(TAG, "Screen Capture took time="+takenTime);

            // When the capture fails, the cache is left off rather than kept alive between ticks.
            if (mBmpScreen == null) {
                disableDrawCache();
            }
        }
    }

    /**
     * Entries are matched against each root view's getSimpleName, so they must be simple class
     * names, not fully qualified ones.
     */
    public void setIgnoredViews(List<String> viewClasses){
        this.viewClasses = viewClasses;
    }

    /**
     * Returns a composite bitmap of the display size built from every root window the window
     * manager holds, or the shared view's drawing cache when those windows cannot be read or on
     * API levels below 14. It returns null when there is no shared view.
     */
    private Bitmap captureSingle() {
        Bitmap bitmap = null;

        if (mSharedView != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                bitmap = mSharedView.getDrawingCache();
            } else {
                WindowManager wm = (WindowManager) mSharedView.getContext().getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                Point point = new Point();
                display.getSize(point);

                // Cleared so that a reflection failure falls through to the shared view's own
                // cache instead of reusing the previous list.
                mViews = null;
                try {
                    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
                        // Amazon's window manager wraps the real one; unwrap its delegate
                        Class<?> cls = wm.getClass();
                        if("amazon.view.AmazonWindowManagerImpl".equals(cls.getName())){
                            Field mDelegate = cls.getDeclaredField("mDelegate");
                            mDelegate.setAccessible(true);
                            wm = (WindowManager) mDelegate.get(wm);
                            cls = wm.getClass();
                        }
                        // From API 17 the root views live in the manager's mGlobal object; KitKat
                        // and later store them as a List, while earlier levels use a View array.
                        final Field f = cls.getDeclaredField("mGlobal");
                        f.setAccessible(true);
                        final Object o = f.get(wm);
                        final Field f2 = o.getClass().getDeclaredField("mViews");
                        f2.setAccessible(true);

                        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
                            mViews = (List<View>) f2.get(o);
                        } else {
                            View[] views = (View[]) f2.get(o);
                            mViews = Arrays.asList(views);
                        }
                    } else {
                        final Field f = wm.getClass().getDeclaredField("mViews");
                        f.setAccessible(true);
                        View[] views = (View[]) f.get(wm);
                        mViews = Arrays.asList(views);
                    }
                } catch ( NoSuchFieldException e ) {
                    Log.w(TAG, e.getMessage());
                } catch ( IllegalAccessException e ) {
                    Log.w(TAG, e.getMessage());
                }

                if(mViews!=null){

                    int[] locationf = new int[2];

                    Canvas canvas = null;

                    // Indices are sorted instead of the views themselves, so the list returned by
                    // reflection is never reordered.
                    List<Integer> mSortedViews = new ArrayList<Integer>(mViews.size());
                    for (int i = 0; i < mViews.size(); i++) {
                        mSortedViews.add(i);
                    }
                    // Only pairs of DecorView instances with a readable mDefaultOpacity get an
                    // order, with higher opacity first. On equal opacity, the decor whose context
                    // is the named activity sorts first and so is drawn underneath. All other
                    // pairs compare as 0, and because Collections.sort is stable they keep their
                    // list order.
                    Collections.sort(mSortedViews, new Comparator<Integer>() {
                        @Override
                        public int compare(Integer i1, Integer i2) {
                            View v1 = mViews.get(i1);
                            View v2 = mViews.get(i2);
                            if ( v1.getClass().getName().contains( "DecorView" ) && v2.getClass().getName().contains( "DecorView" ) )
                            {
                                try {
                                    final Field f = v1.getClass().getDeclaredField("mDefaultOpacity");
                                    f.setAccessible(true);
                                    int a1 = (int) f.get(v1);
                                    int a2 = (int) f.get(v2);
                                    if(a1==a2) {
                                        //Sometimes , 2 decorView has same opacity. Make sure MainActivity is at bottom of the
                                        //stack
                                        if (v1.getContext().getClass().getName().equals("com.belrazo.binder.tabs.MainActivity"))
                                            return -1;
                                        else if (v2.getContext().getClass().getName().equals("com.belrazo.binder.tabs.MainActivity"))
                                            return 1;
                                    }
                                    return ( a1 < a2 ) ? 1 : ((a1 > a2) ? -1 : 0);
                                } catch ( NoSuchFieldException e ) {
                                    Log.w(TAG, e.getMessage());
                                } catch ( IllegalArgumentException e ) {
                                    Log.w(TAG, e.getMessage());
                                } catch ( IllegalAccessException e ) {
                                    Log.w(TAG, e.getMessage());
                                }
                            }
                            return 0;
                        }
                    });

                    // The first view drawn also fixes the origin: the bitmap is created and it is
                    // drawn at its own screen position. Later views are drawn offset by that first
                    // view's position. For example, with the first at (0,48), a view at (100,300)
                    // lands at (100,252).
                    for (Integer sortedIndex : mSortedViews) {
                        int index = sortedIndex;

                        View view = null;

                        view = mViews.get(index);

                        boolean inIgnoredList=false;
                        if(viewClasses!=null){
                            inIgnoredList = viewClasses.contains(view.getClass().getSimpleName());
                        }
                        if (!inIgnoredList && view != null) { 
                        	if(canvas == null ) {
                                // Sized from getSize, which on many devices excludes the
                                // navigation bar, so parts of views lying outside that area are
                                // clipped.
                                bitmap = Bitmap.createBitmap(point.x ,point.y, Bitmap.Config.ARGB_8888);
                                canvas = new Canvas(bitmap);

                                if (view.isDrawingCacheEnabled()) { //有些view在被获取DrawingCache之前，不会调用DrawingCache去绘制bitmap，所以设置此标志位
                                    view.setDrawingCacheEnabled(false);
                                }
                                view.setDrawingCacheEnabled(true);

                                //获取实时截图
                                Bitmap b1 = view.getDrawingCache();
                                view.getLocationOnScreen(locationf); //view相对于屏幕左上角的坐标
                                if (b1 != null)
                                    canvas.drawBitmap(b1, locationf[0], locationf[1], new Paint());        	
                            } else {
                            	int[] temp = new int[2];
                            	view.getLocationOnScreen(temp);    						
    							
                            	if (view.isDrawingCacheEnabled()) { //有些view在被获取DrawingCache之前，不会调用DrawingCache去绘制bitmap，所以设置此标志位
                                    view.setDrawingCacheEnabled(false);
                                }
                                view.setDrawingCacheEnabled(true);
                                
                                //获取实时截图
                                Bitmap b1 = view.getDrawingCache();
                        
                                if (b1 != null)
                                	canvas.drawBitmap(b1, temp[0] - locationf[0], temp[1] - locationf[1], new Paint()); 
                            }
                        }
                    }
                }else{
                    // Fallback when the root views could not be read by reflection: only the
                    // shared view's cached drawing is returned.
                    bitmap = mSharedView.getDrawingCache();
                }
            }
        }

        return bitmap;
    }

    /**
     * A different view first has its cache switched off, so the old view does not keep its cached
     * bitmap alive; a frame already waiting in mBmpScreen is still sent.
     */
    public void onViewChanged(View sharedView){
        if (sharedView==mSharedView){
            return;
        } else {
            disableDrawCache();
            mSharedView = sharedView;
        }
    }

    /**
     * The flag is only changed when needed, since setting it again would needlessly touch the
     * view's cache state.
     */
    private void enableDrawCache(){
        if (mSharedView==null) return;

        boolean state = mSharedView.isDrawingCacheEnabled();
        if (!state){
            mSharedView.setDrawingCacheEnabled(true);
        }

    }

    private void disableDrawCache(){
        if (mSharedView==null) return;

        boolean state = mSharedView.isDrawingCacheEnabled();
        if (state){
            mSharedView.setDrawingCacheEnabled(false);
        }
    }
}
