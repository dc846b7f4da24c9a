/*
 * Inflates a layout holding a thumbnail list and two icon buttons, collapse and minimize, and
 * hands their clicks to a single item listener. The view registers itself as the list's scroll
 * listener and hides both icons while the list scrolls, showing them again when scrolling ends.
 * The public listener setters pass straight through to the list view, so callers can wire item
 * events without reaching into the inflated layout.
 */
package com.belrazo.binder.ui.meet.video.thumbs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.video.main.MXVideoThumbItem;
import com.belrazo.mepsdk.R;

public class MXVideoExpandModeView extends FrameLayout implements MXVideoThumbsListView.OnVideoThumbsListListener {
	private MXVideoThumbsListView thumbsListView;
	private ImageView collapseIcon;
	private ImageView minimizeIcon;
	/**
	 * Width of the minimize bitmap, cached in a static shared by all instances; 0 means it has not
	 * been read yet.
	 */
	private static int minimizeIconWidth = 0;
	/**
	 * Receives collapse and minimize clicks; while it is null, both icon clicks do nothing.
	 */
	private MXVideoThumbItem.OnVideoThumbItemListener itemListener;

	public MXVideoExpandModeView(Context context) {
		super(context);
		initView();
	}

	public MXVideoExpandModeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MXVideoExpandModeView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public MXVideoExpandModeView(Context context, AttributeSet attrs,
			int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		initView();
	}

	/**
	 * The layout must be inflated into this view before the lookups, because findViewById finds
	 * the children only after inflation. Registering as the list's listener is what drives the
	 * icon hiding during scrolls.
	 */
	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.partial_video_expand_mode_view, this);
		thumbsListView = (MXVideoThumbsListView) super
				.findViewById(R.id.video_wall);
		thumbsListView.setOnVideoListViewListener(this);
		setupCollapseButton();
		setupMinimizeButton();
	}

	private void setupCollapseButton() {
		collapseIcon = (ImageView) super.findViewById(R.id.iv_video_collapse);
		collapseIcon.setImageResource(R.drawable.video_thumbs_collapse);
		collapseIcon.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (itemListener != null) {
					itemListener.onCollapseClicked();
				}
			}
		});
	}

	private void setupMinimizeButton() {
		minimizeIcon = (ImageView) super.findViewById(R.id.iv_video_minimize);
		minimizeIcon.setImageResource(R.drawable.video_thumbs_minimize);
		minimizeIcon.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (itemListener != null) {
					itemListener.onMinimizeClicked();
				}
			}
		});
	}

	/**
	 * Reads the bitmap width once and caches it, so later calls cost nothing. The drawable must be
	 * a BitmapDrawable, or the cast throws.
	 */
	private static int getMinimizeIconSize() {
		if (minimizeIconWidth == 0) {
			Bitmap bitmap = ((BitmapDrawable) ApplicationDelegate
					.getDrawable(R.drawable.video_thumbs_minimize))
					.getBitmap();
			minimizeIconWidth = bitmap.getWidth();
		}
		return minimizeIconWidth;
	}

	public MXVideoThumbsListView getThumbsListView() {
		return thumbsListView;
	}

	public void hideLeftRightIcons() {
		collapseIcon.setVisibility(GONE);
		minimizeIcon.setVisibility(GONE);
	}

	/**
	 * After the default pass, the list is stretched over the whole view in local coordinates, e.g.
	 * l=10, r=310, t=0, b=120 lays the list at 0,0 to 300,120.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int bwidth = r - l;
		int bheight = b - t;
		thumbsListView.layout(0, 0, bwidth, bheight);
	}

	public void onScrollEnded() {
		showLeftRightIcons();
	}

	public void onScrollStarted() {
		hideLeftRightIcons();
	}

	public void setOnItemChangedListener(MXVideoThumbsListView.OnItemChangedListener listener) {
		// Guards against a call made before the list is found; the other setters have no such
		// check.
		if (thumbsListView == null) {
			return;
		}

		thumbsListView.setOnItemChangedListener(listener);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		thumbsListView.setOnItemClickListener(listener);
	}

	public void setOnItemListener(MXVideoThumbItem.OnVideoThumbItemListener listener) {
		itemListener = listener;
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		thumbsListView.setOnItemLongClickListener(listener);
	}

	public void showLeftRightIcons() {
		collapseIcon.setVisibility(VISIBLE);
		minimizeIcon.setVisibility(VISIBLE);
	}

}
