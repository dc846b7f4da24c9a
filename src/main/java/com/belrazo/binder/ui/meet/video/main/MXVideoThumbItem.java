/*
 * Builds one thumbnail tile: a frame holding a video frame view, a name label, an expand icon on
 * the left and a minimize icon on the right. Sizes come from density-scaled constants, and heights
 * add a border plus half the collapse icon's bitmap width. setRoster stores a copy of the roster
 * and moves the previous one into mLastRoster, so needsRefresh can compare the two; it also
 * updates the name or avatar, the selection and the spinner. Icon clicks are forwarded to
 * OnVideoThumbItemListener, and set1On1Status hides both icons and stops later show calls.
 * Subclasses change the geometry by overriding the frame-size getters.
 */
package com.belrazo.binder.ui.meet.video.main;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.video.MXVideoRoster;
import com.belrazo.meetsdk.VideoTrack;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

/**
 * Video thumbnail item: video frame, roster name and expand/minimize icons
 */
public class MXVideoThumbItem extends LinearLayout implements MXVideoSurfaceContainerView.OnSurfaceContainerViewListener {
    private final static String TAG = MXVideoThumbItem.class.getSimpleName();

    /**
     * Read from the system resources rather than the view's context. At density 2.0 the thumbnail
     * is 320x180 px, the border is 2 px and the padding is 10 px.
     */
    public static final float MX_DENSITY =
            Resources.getSystem().getDisplayMetrics().density;

    /**
     * Regular thumbnails are 160x90 dp; the 1-on-1 variant below is a portrait 96x150 dp.
     */
    final static int thumbWidth = Math.round(160 * MX_DENSITY);
    final static int thumbHeight = Math.round(90 * MX_DENSITY);
    final static int thumbWidth1On1 = Math.round(96 * MX_DENSITY);
    final static int thumbHeight1On1 = Math.round(150 * MX_DENSITY);
    final static int borderWidth = Math.round(1 * MX_DENSITY);
    final static int horizontalPadding = Math.round(5 * MX_DENSITY);
    final static int nameMargin = ApplicationDelegate.getDimen(R.dimen.video_text_name_margin);
    /**
     * Zero means the icon width has not been read yet.
     */
    private static int collapseIconSizeCache = 0;
    protected OnVideoThumbItemListener mOnListener;
    protected MXVideoRoster mRoster;
    /**
     * The roster held before the latest setRoster, kept only for needsRefresh to compare against.
     */
    protected MXVideoRoster mLastRoster;
    protected MXVideoFrameView mThumbVideo;

    protected ImageView mIvLeft; // expand icon
    protected ImageView mIvRight; // minimize icon

    protected MXRosterNameView mNameView;
    protected FrameLayout mThumbVideoFrame;


    public MXVideoThumbItem(Context context) {
        super(context);
        initViews();

    }

    public MXVideoThumbItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MXVideoThumbItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public MXVideoThumbItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * resizeChildViews runs inside the constructor, so overrides of the size getters execute
     * before a subclass's own fields are assigned.
     */
    private void initViews() {
        super.setOrientation(VERTICAL);
        super.setBackgroundColor(Color.TRANSPARENT);

        LayoutInflater.from(getContext()).inflate(R.layout.video_thumb_item, this);
        mThumbVideoFrame = super.findViewById(R.id.root);

        // SURFACE view
        mThumbVideo = super.findViewById(R.id.video_frame);
        mThumbVideo.setOnSurfaceContainerViewListener(this);

        // resize elements
        resizeChildViews();
        initRightAsMinimizedIcon();
        initLeftAsExpandIcon();

        // name view with left and bottom margins
        mNameView = super.findViewById(R.id.name_view);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mNameView.getLayoutParams();
        layoutParams.setMargins(MXVideoThumbItem.horizontalPadding + MXVideoThumbItem.nameMargin, 0,
                0, MXVideoThumbItem.nameMargin);
        mNameView.setLayoutParams(layoutParams);

        mNameView.setVisibility(INVISIBLE);
    }

    /**
     * Reads the collapse drawable's bitmap width once and then serves it from the cache; the cast
     * requires that drawable to be a BitmapDrawable. A width of zero is read again on every call.
     */
    private static int getCollapseIconSize() {
        if (collapseIconSizeCache == 0) {
            Drawable collapseDrawable = ApplicationDelegate.getDrawable(R.drawable.video_thumbs_collapse);
            collapseIconSizeCache = ((BitmapDrawable) collapseDrawable).getBitmap().getWidth();
        }

        return collapseIconSizeCache;
    }

    /**
     * With density 2.0 and a 48 px icon: 180 + 2*2 + 24 = 208 px.
     */
    public static int getDefItemViewHeight() {
        int expand_height = getCollapseIconSize() / 2;  // to be split to 2 parts

        return thumbHeight + borderWidth * 2 + expand_height;
    }

    /**
     * At density 2.0: 320 + 2*10 = 340 px.
     */
    public static int getDefItemViewWidth() {
        return thumbWidth + horizontalPadding * 2;
    }

    /**
     * Same formula as getDefItemViewHeight, but it goes through the overridable frame getters.
     */
    protected int getItemViewHeight() {
        int expand_height = getCollapseIconSize() / 2;
        int h = getVideoFrameHeight() + borderWidth * 2 + expand_height;
        return h;
    }

    /**
     * 1-on-1 sizes use the fixed constants, which subclass overrides do not change.
     */
    protected int getItemViewHeight1On1() {
        int expand_height = getCollapseIconSize() / 2;
        int h = thumbHeight1On1 + borderWidth * 2 + expand_height;
        return h;
    }

    protected int getItemViewWidth() {
        return getVideoFrameWidth() + horizontalPadding * 2;
    }


    protected int getItemViewWidth1On1() {
        return thumbWidth1On1 + horizontalPadding * 2;
    }

    public MXVideoRoster getLastRoster() {
        return mLastRoster;
    }

    public MXVideoRoster getRoster() {
        return mRoster;
    }

    public MXVideoSurfaceContainerView getSurfaceContainer() {
        return mThumbVideo != null ? mThumbVideo.getSurfaceContainer() : null;
    }

    protected int getVideoFrameHeight() {
        return thumbHeight;
    }

    protected int getVideoFrameWidth() {
        return thumbWidth;
    }

    /**
     * Set by set1On1Status. While true, showLeftIconAsExpand and showRightIcon leave the icons
     * alone.
     */
    protected boolean hideElements = false; // 1-on-1 hide the elements

    public void hideLeftIcon() {
        if (mIvLeft != null)
            mIvLeft.setVisibility(View.INVISIBLE);
    }

    /**
     * Runs once; later calls return early. The icon starts invisible, and a click goes to
     * onExpandClicked only if a listener is set.
     */
    protected void initLeftAsExpandIcon() {
        if (mIvLeft != null) // already done.
            return;
        mIvLeft = super.findViewById(R.id.iv_video_expand);
        mIvLeft.setVisibility(View.INVISIBLE); // initial state

        mIvLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnListener != null)
                    mOnListener.onExpandClicked();
            }
        });
    }

    protected void initRightAsMinimizedIcon() {
        if (mIvRight != null) // already done.
            return;
        mIvRight = super.findViewById(R.id.iv_video_minimize);
        mIvRight.setVisibility(View.INVISIBLE);

        mIvRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnListener != null)
                    mOnListener.onMinimizeClicked();
            }
        });
    }

    /**
     * With no roster stored yet, anything counts as the same. A null argument matches only a
     * stored roster whose id is empty. Otherwise the two ids are compared by string equality, so a
     * stored id "a" and a new id "a" give true.
     */
    public boolean isSameRoster(MXVideoRoster roster) {
        if (null == mRoster) {
            return true;
        }

        if (null == roster && mRoster.getRosterId().isEmpty()) {
            return true;
        }

        if (null == roster) {
            return false;
        }

        String newRosterID = roster.getRosterId();
        String oldRosterId = mRoster.getRosterId();
        return newRosterID.equals(oldRosterId);
    }

    /**
     * Returns false unless both the current and previous rosters are set. It then reports a change
     * in MXVideoRoster.equals, in the video started or blocked flags, or in the video dimension,
     * where exactly one null dimension also counts as a change.
     */
    public boolean needsRefresh() {
        if ((mLastRoster != null) && (mRoster != null)) {
            if (!mLastRoster.equals(mRoster)) {
                return true;
            }
            if (mLastRoster.isVideoStarted() != mRoster.isVideoStarted()) {
                return true;
            }
            if (mLastRoster.isVideoBlocked() != mRoster.isVideoBlocked()) {
                return true;
            }

            VideoTrack.VideoDimension lastVideoDimension = mLastRoster.getVideoDimension();
            VideoTrack.VideoDimension currentVideoDimension = mRoster.getVideoDimension();

            if (lastVideoDimension == null && currentVideoDimension == null) {
                return false;
            } else if (lastVideoDimension == null || currentVideoDimension == null) {
                return true;
            } else if (lastVideoDimension.height != currentVideoDimension.height || lastVideoDimension.width != currentVideoDimension.width) {
                return true;
            }
        }
        return false;
    }

    /**
     * The width comes from getItemViewWidth instead of the parent's spec, while the height follows
     * the parent.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(getItemViewWidth(), heightMeasureSpec);
    }

    /**
     * Consumes the event if it lands on a visible icon, otherwise lets it pass.
     *
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A false return on a down event means this view gets no further events of that gesture,
        // so touches outside the icons go on to other views.
        Rect mRect = new Rect();

        if (mIvRight.getVisibility() == View.VISIBLE) {
            mRect.set(mIvRight.getLeft(), mIvRight.getTop(), mIvRight.getRight(), mIvRight.getBottom());
            if (mRect.contains((int) event.getX(), (int) event.getY())) {
                return true;
            }
        }

        if (mIvLeft.getVisibility() == View.VISIBLE) {
            mRect.set(mIvLeft.getLeft(), mIvLeft.getTop(), mIvLeft.getRight(), mIvLeft.getBottom());
            if (mRect.contains((int) event.getX(), (int) event.getY())) {
                return true;
            }
        }

        return false;
    }

    /**
     * After this call needsRefresh returns false until setRoster is called again and restores a
     * previous roster.
     */
    public void resetLastRoster() {
        mLastRoster = null;
    }

    /**
     * The outer frame gets the full item size and the video frame gets only the frame size; the
     * difference leaves room for the padding, the border and the icon overhang.
     */
    protected void resizeChildViews() {
        Log.d(TAG, "resizeChildViews()");

        ViewGroup.LayoutParams layoutParams = mThumbVideoFrame.getLayoutParams();
        layoutParams.width = getItemViewWidth();
        layoutParams.height = getItemViewHeight();
        mThumbVideoFrame.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams videoParams = mThumbVideo.getLayoutParams();
        videoParams.width = getVideoFrameWidth();
        videoParams.height = getVideoFrameHeight();
        mThumbVideo.setLayoutParams(videoParams);
    }

    /**
     * Empty here; subclasses can override these callbacks to react to the container's render group
     * changes.
     */
    @Override
    public void onRenderViewAttached(ViewGroup view) {

    }

    @Override
    public void onRenderViewDetached() {

    }

    /**
     * Hide the element when it's 1-on-1.
     */
    public void set1On1Status(boolean hide) {
        // Nothing changes when the state is the same. Un-hiding makes both icons visible whatever
        // state they had before the hide.
        if (hide == hideElements)
            return;

        hideElements = hide;

        int visible = hideElements ? INVISIBLE : VISIBLE;
        if (mIvLeft != null)
            mIvLeft.setVisibility(visible);
        if (mIvRight != null)
            mIvRight.setVisibility(visible);
    }

    public void setOnVideoThumbItemListener(OnVideoThumbItemListener listener) {
        mOnListener = listener;
    }

    /**
     * A null roster is ignored, which keeps both the current and previous rosters unchanged.
     */
    public void setRoster(MXVideoRoster roster) {
        if (roster == null) {
            return;
        }

        mLastRoster = mRoster;
        mRoster = new MXVideoRoster(roster);  // we need a copy

        updateRosterName();

        // both icons visible: keep the item selected
        if (mIvLeft != null && mIvLeft.getVisibility() == View.VISIBLE
                && mIvRight != null && mIvRight.getVisibility() == View.VISIBLE) {
            setSelected(true);
        } else {
            setSelected(roster.isActiveUser());
        }

        // A blocked video shows the spinner, and an unblocked one hides it.
        showProgressingBar(roster.isVideoBlocked());
    }

    public void showLeftIconAsExpand() {
        Log.d(TAG, "showLeftIconAsExpand mIvLeft=" + mIvLeft);
        if (mIvLeft != null && !hideElements) {
            mIvLeft.setImageResource(R.drawable.video_thumbs_expand);
            mIvLeft.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing when the frame view or its surface container is missing.
     */
    public void showProgressingBar(boolean bShow) {
        Log.d(TAG, "showProgressingBar bShow=" + bShow);
        if (mThumbVideo != null && mThumbVideo.getSurfaceContainer() != null) {
            mThumbVideo.getSurfaceContainer().showProgressingBar(bShow);
        }
    }

    public void showRightIcon(boolean bShow) {
        Log.d(TAG, "showLeftIcon bShow=" + bShow);
        if (mIvRight != null && !hideElements) {
            if (bShow)
                mIvRight.setVisibility(View.VISIBLE);
            else
                mIvRight.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A started video shows the name with the presenter flag. Otherwise the container's avatar is
     * shown in non-share mode and the label is blanked and hidden.
     */
    protected void updateRosterName() {
        if (mRoster == null) {
            return;
        }

        if (mRoster.isVideoStarted()) {
            mNameView.setName(mRoster.getName(), mRoster.isPresenter());

            mNameView.setVisibility(VISIBLE);
        } else {
            mThumbVideo.getSurfaceContainer().setAvatarState(mRoster, false);
            mNameView.setName("", false);

            mNameView.setVisibility(INVISIBLE);
        }
    }

    public interface OnVideoThumbItemListener {
        void onCollapseClicked();

        void onExpandClicked();

        void onMinimizeClicked();
    }

}
