/*
 * Shows a remote screen as an image, with a cursor image on top and a thin progress bar above
 * both. Callers get the pixel storage from createMonitorBuffer and createCursorBuffer, then call
 * renderMonitorRect and moveCursorRect to refresh the view. Positions are given in DS coordinates,
 * where the DS size is the monitor bitmap size. layoutImageView maps them into the view with one
 * uniform scale and centers the result. After cleanup, most methods return early because their
 * fields are null.
 */
package com.belrazo.mxds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import java.nio.ByteBuffer;

public class MXDSAttendeeView  extends ViewGroup {
    private static final String TAG = "MXDSAttendeeView";


    Context  mContext;
    private ImageView mProgressIndicator;

    private MXDSDataBitmap mCursorBitmap;
    private ImageView mCursorView;
    /**
     * Cursor bounds in DS coordinates, kept so that onLayout can place the cursor again.
     */
    Rect mCursorRect = new Rect();

    private MXDSDataBitmap mMonitorBitmap;
    private ImageView mMonitorView;

    /**
     * Makes the progress bar opaque again some time after a reset to zero percent.
     */
    CountDownTimer mCountDownTimer;

    public MXDSAttendeeView(Context context) {
        super(context);
        // This dark background shows around the monitor image wherever the fitted image leaves
        // space.
        super.setBackgroundColor(0xFF333333);

        mContext = context;

        mMonitorBitmap = new MXDSDataBitmap();
        mCursorBitmap = new MXDSDataBitmap();

        mProgressIndicator = new ImageView(context);
        mProgressIndicator.setBackgroundColor(0xFF00FF00);
        // The bar is the first child, so later children call bringToFront on it to keep it on top.
        addView(mProgressIndicator);
    }

    /**
     * Cancels the timer, detaches the three children, releases both bitmap wrappers and drops
     * every reference.
     */
    public void cleanup() {
        if(mCountDownTimer!=null)
            mCountDownTimer.cancel();
        mCountDownTimer = null;

        if (mCursorView != null) {
            int index = indexOfChild(mCursorView);
            if (index != -1) {
                this.removeView(mCursorView);
            }
        }
        mCursorView = null;

        if (mMonitorView != null) {
            int index = indexOfChild(mMonitorView);
            if (index != -1) {
                this.removeView(mMonitorView);
            }
        }
        mMonitorView = null;

        if (mProgressIndicator != null) {
            int index = indexOfChild(mProgressIndicator);
            if (index != -1) {
                this.removeView(mProgressIndicator);
            }
        }
        mProgressIndicator = null;

        if (mMonitorBitmap != null) {
            mMonitorBitmap.cleanup();
            mMonitorBitmap = null;
        }

        if (mCursorBitmap != null) {
            mCursorBitmap.cleanup();
            mCursorBitmap = null;
        }

        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }

    }

    public void OnDSDataPercent(int percent) {
        if(mProgressIndicator==null)
            return;

        // The bar height is 3 / scaleX, clamped to 4..16. A scaleX of 0.5 gives 6, and a scaleX of
        // 1 gives 3, which is raised to 4. At a scaleX of 0.01 or less, nothing changes.
        float dh = 1.0f;
        if (getScaleX() > 0.01f) {
            dh = 3.0f / getScaleX();
            if (dh < 4) dh = 4;
            if (dh > 16) dh = 16;
        } else {
            return;
        }

        // Multiplying before dividing keeps integer precision: a width of 1080 at 25 percent gives
        // 270.
        int newW = getWidth() * percent / 100 ;
        mProgressIndicator.layout(0, 0, newW, (int) dh);

        // At 100 percent or more, any pending reveal is cancelled and the bar fades out over 300
        // ms.
        if(percent>=100) {
            if (mCountDownTimer != null)
                mCountDownTimer.cancel();

            mProgressIndicator.animate()
                    .setDuration(300)
                    .alpha(0.0f)
                    .setInterpolator(new DecelerateInterpolator());
        }
        // At zero or below, the bar is hidden and collapsed. The single timer is created once and
        // started again on each such call.
        if(percent<=0) {
            mProgressIndicator.setAlpha(0.0f);
            mProgressIndicator.layout(0, 0, 0, (int) dh);

            if (mCountDownTimer == null) {
                mCountDownTimer = new CountDownTimer(3000, 3000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The tick makes the bar visible and ends the timer, so onFinish does
                        // nothing.
                        mProgressIndicator.setAlpha(1);
                        mCountDownTimer.cancel();
                    }

                    @Override
                    public void onFinish() {

                    }
                };
            }

            mCountDownTimer.start();
        }

    }

    /**
     * Adds back any of the three children that are no longer attached and restores their content.
     * The bar comes back hidden with empty bounds.
     */
    public void recheckChild() {
        if (mMonitorView != null) {
            int index = indexOfChild(mMonitorView);
            if (index==-1) {
                addView(mMonitorView);
                mMonitorView.setImageBitmap(mMonitorBitmap.getBitmap());
            }
        }

        if (mCursorView != null) {
            int index = indexOfChild(mCursorView);
            if (index==-1) {
                addView(mCursorView);
                mCursorView.setImageBitmap(mCursorBitmap.getBitmap());
            }
        }

        if (mProgressIndicator != null) {
            int index = indexOfChild(mProgressIndicator);
            if (index==-1) {
                addView(mProgressIndicator);
                mProgressIndicator.setAlpha(0.0f);
                mProgressIndicator.layout(0, 0, 0, 0);
            }
        }

    }

    /**
     * Sizes the monitor bitmap and returns its buffer for the caller to fill. The first call
     * creates the image view. Returns null after cleanup.
     */
    public ByteBuffer createMonitorBuffer(int width, int height) {
        Log.d(TAG, "createMonitorBuffer size("+width+","+height+")");
        if(mMonitorBitmap==null)
            return null;

        if(mMonitorView==null) {
            mMonitorView = new ImageView(mContext);
            addView(mMonitorView);
            mMonitorView.setWillNotDraw(false);
            mProgressIndicator.bringToFront();
        }

        ByteBuffer mByteBuffer = mMonitorBitmap.createBitmap(width, height);
        mMonitorView.setImageBitmap(mMonitorBitmap.getBitmap());

        // The monitor covers the whole DS area, from (0,0) to the bitmap size.
        layoutImageView(mMonitorView, 0, 0, getAttendeeViewWidth(), getAttendeeViewHeight());

        return mByteBuffer;
    }

    public void renderMonitorRect(Rect rect) {
        Log.d(TAG, "renderMonitorRect rect:"+rect.toString());
        if(mMonitorBitmap==null) {
            return;
        }
        if(mMonitorView==null) {
            return;
        }

        // The bitmap wrapper gets the changed region before the matching view area is invalidated.
        mMonitorBitmap.updateBitmap(rect);

        int attendeeViewWidth = getAttendeeViewWidth();
        int monitorViewWidth = mMonitorView.getWidth();
        if (attendeeViewWidth > 0) {
            // Converts DS pixels to view pixels, with one pixel of margin for rounding. With a
            // view width of 540 and a DS width of 1080, the scale is 0.5, so a left of 100 and a
            // right of 200 become 49 and 101.
            float scale = (monitorViewWidth * 1.0f) / attendeeViewWidth;
            Rect rectView = new Rect(
                    (int) (rect.left * scale - 1.0f),
                    (int) (rect.top * scale - 1.0f),
                    (int) (rect.right * scale + 1.0f),
                    (int) (rect.bottom * scale + 1.0f)
            );
            mMonitorView.invalidate(rectView);
        }
    }

    /**
     * A null array hides the cursor by removing and dropping its view. The next non-null call
     * creates a new one. Once cleanup has run, it returns null.
     */
    public Bitmap createCursorBuffer(byte[] b, int length) {
        Log.d(TAG, "createCursorBuffer length:"+length);
        if(b==null) {
            if (mCursorView != null) {
                int index = indexOfChild(mCursorView);
                // The cursor reference is cleared only if the view was still a child. A detached
                // cursor view stays referenced.
                if (index != -1) {
                    removeView(mCursorView);

                    mCursorView.setImageBitmap(null);
                    mCursorView = null;
                }
            }
            Log.w(TAG, "createCursorBuffer cursor invisible");
            return null;
        }
        if(mCursorBitmap==null)
            return null;

        // The first visible cursor creates its view. requestLayout lets onLayout place it from
        // mCursorRect.
        if(mCursorView==null) {
            mCursorView = new ImageView(mContext);
            addView(mCursorView);

            requestLayout();
            mProgressIndicator.bringToFront();
        }

        Bitmap bitmap = mCursorBitmap.createBitmap(b, length);
        mCursorView.setImageBitmap(mCursorBitmap.getBitmap());
        return bitmap;
    }

    public void moveCursorRect(Rect rect) {
        Log.d(TAG, "renderBitmapWithByteBuffer rect:"+rect.toString());
        if(mCursorView==null) {
            return;
        }

        mCursorBitmap.updateBitmap(rect);
        // This keeps the caller's Rect object itself, so later changes to that object show up at
        // the next layout.
        mCursorRect = rect;

        layoutImageView(mCursorView, mCursorRect.left, mCursorRect.top, mCursorRect.right, mCursorRect.bottom);
    }

    public Bitmap getAttendeeBitmap() {
        if(mMonitorBitmap!=null)
            return mMonitorBitmap.getBitmap();
        return null;
    }

    /**
     * DS width, the monitor bitmap width. It is 0 once the wrapper has been released.
     */
    public int getAttendeeViewWidth() {
        if(mMonitorBitmap!=null)
            return mMonitorBitmap.getWidth();
        return 0;
    }

    public int getAttendeeViewHeight() {
        if(mMonitorBitmap!=null)
            return mMonitorBitmap.getHeight();
        return 0;
    }

    /**
     * The progress bar is not placed here, because OnDSDataPercent lays it out on each update.
     */
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if(mMonitorView!=null)
            layoutImageView(mMonitorView, 0, 0, getAttendeeViewWidth(), getAttendeeViewHeight());

        if(mCursorView!=null)
            layoutImageView(mCursorView, mCursorRect.left, mCursorRect.top, mCursorRect.right, mCursorRect.bottom);
    }

    /*!
    @method_name: layoutImageView
    @method_desc: Lays out an image view, given in DS coordinates, scaled and centered on its parent
    @method_return: void
     */
    private void layoutImageView(ImageView ds_images, int x1, int y1, int x2, int y2) {
        int dsWidth = getAttendeeViewWidth();
        int dsHeight = getAttendeeViewHeight();
        int parentWidth = getWidth();
        int parentHeight = getHeight();

        if (dsHeight != 0 && dsWidth != 0) {
            if (parentWidth != 0 && parentHeight != 0) {

                // The smaller of the two ratios fits the whole DS area inside the view. For a
                // 1000x1000 view and a 1920x1080 DS, scaleX is about 0.521 and scaleY about 0.926,
                // so 0.521 is used.
                float scaleX = (1.0f * parentWidth) / dsWidth;
                float scaleY = (1.0f * parentHeight) / dsHeight;
                float scale = scaleX;
                if (scaleX >= scaleY) {
                    scale = scaleY;
                }

                // The integer cast applies before the halving. Continuing the example, (1000 -
                // 562.5) becomes 437 and gives y = 218, while x = 0.
                int x = (int) (getWidth() - dsWidth * scale) / 2; // center in parent view
                int y = (int) (getHeight() - dsHeight * scale) / 2;
                int h1 = (int) (y1 * scale);
                int w1 = (int) (x1 * scale);
                int h2 = (int) (y2 * scale);
                int w2 = (int) (x2 * scale);
                // The bounds are the centering offset plus the scaled DS coordinates. A cursor at
                // (960,540)-(992,572) lands at (500,499)-(516,515).
                ds_images.layout(x + w1, y + h1, x + w2, y + h2);

            } else {
                // With a zero view or DS size, the child keeps its old bounds and only a warning
                // is logged.
                Log.w(TAG, "Unable to layout DS view(" + x1 + "," + y1 + " " + x2 + "," + y2 + ")" + ": invalid parent size(" + parentWidth + ", " + parentHeight + ") ");
            }
        } else {
            Log.w(TAG, "Unable to layout DS view(" + x1 + "," + y1 + " " + x2 + "," + y2 + ")" + ": invalid DS size(" + dsWidth + ", " + dsHeight + ") ");
        }
    }
}
