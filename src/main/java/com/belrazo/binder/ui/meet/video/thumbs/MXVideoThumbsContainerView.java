/*
 * Shows video thumbnails in one of three modes: a single collapsed thumbnail, an expanded
 * scrolling list, or a minimized restore icon. It keeps the roster list, a presenter reference and
 * a spotlight reference; adding, updating or removing a roster updates these and refreshes
 * whichever child is present. Each switchTo method removes the other children, builds a fresh one
 * for its mode and requests layout; only the collapse switch can return early, leaving the current
 * children as they are. onLayout rebuilds a missing child for the current viewMode, so a mode
 * stored by setViewMode takes effect on the next layout pass. Taps and long presses reach an
 * OnThumbsListener either directly or through a popup menu with pin options.
 */
package com.belrazo.binder.ui.meet.video.thumbs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.video.E_AVVideoWindowMode;
import com.belrazo.binder.ui.meet.video.MXVideoRoster;
import com.belrazo.binder.ui.meet.video.main.MXVideoActiveView;
import com.belrazo.binder.ui.meet.video.main.MXVideoCollapsedView;
import com.belrazo.binder.ui.meet.video.main.MXVideoThumbItem;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MXVideoThumbsContainerView extends FrameLayout implements
		MXVideoThumbsListView.OnItemChangedListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		MXVideoCollapsedView.OnCollapsedViewListener {
	private static final String TAG = "MXVideoThumbsContainerView";
	private MXVideoCollapsedView collapsedView;
	/**
	 * Null until setVideoWindowMode is called; the code compares it only against the normal and
	 * presenting modes.
	 */
	private E_AVVideoWindowMode windowMode;
	private MXVideoExpandModeView expandView;
	private ImageView restoreIcon;
	/**
	 * Cached width of the restore bitmap, shared by all instances; 0 means not yet read.
	 */
	private static int restoreIconWidth = 0;
	/**
	 * Rosters in the order they were added; this list decides the 1-on-1 state and the collapsed
	 * roster, and it is handed to the expanded list view.
	 */
	private List<MXVideoRoster> rosters;
	/**
	 * Set when a presenter roster is added, or updated while its video is started; cleared when
	 * such a roster is removed or its video stops.
	 */
	private MXVideoRoster presenterRoster;
	private MXVideoRoster spotlightRoster;

	private OnThumbsListener thumbsListener;

	private MXVideoActiveView activeView;

	/**
	 * Read by onLayout and setVisibility to decide which child to rebuild.
	 */
	private E_ThumbsViewMode viewMode = E_ThumbsViewMode.COLLAPSED_MODE;

	public MXVideoThumbsContainerView(Context context) {
		super(context);
		// The list must exist before initialize, because switchToCollapseMode reads its size.
		rosters = new ArrayList<MXVideoRoster>();
		initialize();
	}

	public MXVideoThumbsContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		rosters = new ArrayList<MXVideoRoster>();
		initialize();
	}

	public MXVideoThumbsContainerView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		rosters = new ArrayList<MXVideoRoster>();
		initialize();
	}

	public MXVideoThumbsContainerView(Context context, AttributeSet attrs,
			int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		rosters = new ArrayList<MXVideoRoster>();
		initialize();
	}

	/**
	 * Dropping the reference matters, because getExpectedHeight and onMeasure use
	 * indexOfChild(restoreIcon) to tell whether the minimized mode is showing.
	 */
	private void removeRestoreIcon() {
		if (restoreIcon != null) {
			removeView(restoreIcon);
			restoreIcon.setImageBitmap(null);
			restoreIcon = null;
		}
	}

	/**
	 * With no rosters yet, isOnlyOneRoster is false, so the collapse switch goes through and
	 * builds a collapsed view with a null roster. That view is then hidden until rosters arrive.
	 */
	private void initialize() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			setForceDarkAllowed(false);
		}
		setBackgroundColor(Color.TRANSPARENT);
		switchToCollapseMode();
		collapsedView.setVisibility(GONE);
	}
	
	/**
	 * Creates a new collapsed view on every call, so any earlier one must already be removed. In
	 * presenting mode the left icon is hidden for two rosters or fewer: with 2 rosters it is
	 * hidden, with 3 it becomes an expand icon. The view is laid out at once so it has bounds
	 * before the next layout pass.
	 */
	private void showCollapsedView() {
		viewMode = E_ThumbsViewMode.COLLAPSED_MODE;
		collapsedView = new MXVideoCollapsedView(getContext());
		collapsedView.set1On1Status(is1On1Mode());
		collapsedView.setOnVideoThumbItemListener(this);
		if (windowMode == E_AVVideoWindowMode.kAVVideoWindowModePresenting) {
			if (rosterNum() > 2)
				collapsedView.showLeftIconAsExpand();
			else
				collapsedView.hideLeftIcon();
		} else
			collapsedView.showLeftIconAsExpand();
		collapsedView.showRightIcon(true);
		MXVideoRoster roster = getCollapsedRoster();
		collapsedView.setRoster(roster);
		collapsedView.layout(0, 0, getWidth(), getHeight());
		addView(collapsedView);

		if (thumbsListener != null) {
			thumbsListener.onItemDisplay(collapsedView);
		}
	}

	private void showExpandView() {
		viewMode = E_ThumbsViewMode.EXPAND_MODE;
		expandView = new MXVideoExpandModeView(getContext());
		expandView.setOnItemListener(this);
		expandView.setOnItemClickListener(this);
		expandView.setOnItemLongClickListener(this);
		expandView.setOnItemChangedListener(this);
		addView(expandView);
		expandView.layout(0, 0, getWidth(), getHeight());
		// The list view is given the roster list itself, so it sees the same entries that the add
		// and remove calls change.
		expandView.getThumbsListView().setRosters(rosters);
	}

	private void showMinimizedView() {
		viewMode = E_ThumbsViewMode.MINIMIZED_MODE;
		restoreIcon = new ImageView(getContext());
		restoreIcon.setId(R.id.iv_video_restore);
		restoreIcon.setImageResource(R.drawable.video_thumbs_restore);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// CENTER_VERTICAL and RIGHT use separate bits, so adding them gives the same value as
		// OR-ing them.
		params.gravity = Gravity.CENTER_VERTICAL + Gravity.RIGHT;
		addView(restoreIcon);
		restoreIcon.setLayoutParams(params);
		restoreIcon.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Tapping the restore icon returns to the collapsed mode.
				switchToCollapseMode();
			}
		});
	}

	/**
	 * No duplicate check is made, so an equal roster is appended again. The presenter reference
	 * follows the newest presenter that is added.
	 */
	public void addVideoRoster(MXVideoRoster roster) {
		if (roster == null) {
			return;
		}

		if (roster.isPresenter()) {
			presenterRoster = roster;
		}
		rosters.add(roster);
		updateRestoreIconVisibility();
		updateCollapseView();
		if (expandView != null)
			expandView.getThumbsListView().onRosterAdded(roster);
	}

	/**
	 * When no collapsed view is showing, it switches to the collapsed mode only if the call is now
	 * 1-on-1. Otherwise it just passes the current flag to the collapsed view.
	 */
	public void check1On1Status() {
		if (viewMode != E_ThumbsViewMode.COLLAPSED_MODE || collapsedView == null) {
			if (is1On1Mode()) {
				switchToCollapseMode();
			}
		} else {
			collapsedView.set1On1Status(is1On1Mode());
		}
	}

	/**
	 * Prefers the first roster that is not mine, e.g. [me, A, B] gives A. It falls back to the
	 * first entry when every roster is mine.
	 */
	public MXVideoRoster getActiveRoster() {
		if (rosters.size() == 0) {
			return null;
		}
		if (rosters.size() == 1) {
			return rosters.get(0);
		}
		for (MXVideoRoster temp : rosters) {
			if (!temp.isMyRoster()) {
				return temp;
			}
		}
		return rosters.get(0);
	}

	/**
	 * In presenting mode with an active view, the collapsed thumbnail mirrors the active view's
	 * roster. Otherwise, outside 1-on-1, it shows my own roster. In 1-on-1, or when none is mine,
	 * it shows the first roster that differs from the active one, e.g. 1-on-1 [me, A] with A
	 * active gives me. That loop reads activeView, so activeView must be set by then.
	 */
	private MXVideoRoster getCollapsedRoster() {
		if(rosterNum() < 1) return null;
		if(activeView != null && windowMode == E_AVVideoWindowMode.kAVVideoWindowModePresenting) {
			return activeView.getActiveRoster();
		}else {
			if(!is1On1Mode()) {
				for(int i=0; i<rosters.size();i++) {
					if(rosters.get(i).isMyRoster()) {
						return rosters.get(i);
					}
				}
			}
			for(int i=0; i<rosters.size();i++) {
				if(!rosters.get(i).equals(activeView.getActiveRoster())) {
					return rosters.get(i);
				}
			}
		}
		return null;
	}

	/**
	 * For the icon or the collapsed thumbnail, 90 is added to the size, e.g. an icon 48 wide gives
	 * 138. With neither present, the default item height is returned without padding.
	 */
	public int getExpectedHeight() {
		int height;
		if (indexOfChild(restoreIcon) != -1) {
			height = getRestoreIconSize();
		} else if (indexOfChild(collapsedView) != -1) {
			height = collapsedView.getItemViewHeight();
		} else {
			return MXVideoThumbItem.getDefItemViewHeight();
		}

		height += 90;
		return height;
	}

	/**
	 * The expanded branch comes first. It counts how many default-width thumbnails fit: with
	 * parent 1000 and default 200, five fit, so 3 rosters give 600 and 7 give 1000. The collapsed
	 * branch adds 30 to the item width and the icon branch adds 60. A zero parent width returns 0
	 * before the division.
	 */
	public int getExpectedWidth(int parentWidth) {
		if (parentWidth == 0) {
			return 0;
		}
		int width;
		if (expandView != null) {
			int defWidth = MXVideoThumbItem.getDefItemViewWidth();
			int thumbsSize = parentWidth / defWidth;
			if (thumbsSize >= rosters.size()) {
				width = rosters.size() * defWidth;
			} else {
				width = parentWidth;
			}
		} else if (collapsedView != null) {
			width = collapsedView.getItemViewWidth();
			width += 30;
		} else {
			width = getRestoreIconSize();
			width += 60;
		}
		return width;
	}

	/**
	 * The presenter wins when there are three or more rosters, or when the presenter is not me.
	 * Otherwise the first roster that is not mine is chosen, then the first entry. For example,
	 * with 2 rosters and me presenting, the other person is shown.
	 */
	public MXVideoRoster getPresenterModeItem() {
		if (rosters.size() == 0) {
			return null;
		}
		MXVideoRoster roster = null;
		if (presenterRoster != null) {
			if (rosters.size() >= 3) {
				return presenterRoster;
			}
			if (!presenterRoster.isMyRoster()) {
				return presenterRoster;
			}
		}
		for (int i = 0; i < rosters.size(); i++) {
			if (!rosters.get(i).isMyRoster()) {
				roster =  rosters.get(i);
				break;
			}
		}
		if(roster == null)
			roster = rosters.get(0);
		return roster;
	}

	public MXVideoRoster getSpotlight() {
		return spotlightRoster;
	}

	public E_ThumbsViewMode getViewMode() {
		return viewMode;
	}

	/**
	 * True only when there are exactly two rosters and one of them is mine.
	 */
	public boolean is1On1Mode() {
		boolean included = false;
		for (MXVideoRoster temp : rosters) {
			if (temp.isMyRoster()) {
				included = true;
				break;
			}
		}
		if (!included) {
			return false;
		}
		if (rosters.size() != 2) {
			return false;
		}
		return true;
	}

	public boolean isOnlyOneRoster() {
		if (rosters.size() == 1)
			return true;
		else
			return false;
	}

	public void onCollapseClicked() {
		switchToCollapseMode();
	}

	public void onExpandClicked() {
		switchToExpandMode();
	}

	/**
	 * The clicked view is cast to a thumbnail. If my roster is the presenter, the pin menu opens;
	 * otherwise the tap goes straight to the listener.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.d(TAG, "position=" + position + " view=" + view);
		if (thumbsListener != null) {
			MXVideoThumbItem item = (MXVideoThumbItem) view;
			if (item != null) {
				if(LiveMeetManager.getInst().getMyRoster() != null && LiveMeetManager.getInst().getMyRoster().isPresenter()) 
					showPopupMenu(view);
				else
					thumbsListener.onItemSingleTap(item.getRoster());
					
			}
		}
	}

	public void onItemDisplay(MXVideoThumbItem item) {
		if (thumbsListener != null) {
			thumbsListener.onItemDisplay(item);
		}
	}

	public void onItemHidden(MXVideoThumbItem item) {
		if (thumbsListener != null) {
			thumbsListener.onItemHidden(item);
		}

	}

	/**
	 * The menu opens only when the stored presenter is my roster. Returning true in every case
	 * consumes the long press, so no click follows it.
	 */
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (presenterRoster != null && presenterRoster.isMyRoster())
			showPopupMenu(view);
		return true;
	}

	/**
	 * Each of the three blocks either lays out an existing child or, if that child is missing and
	 * viewMode asks for it, runs the matching switch. That switch requests another layout pass.
	 * The collapsed view loses 60 pixels of height, and the restore icon loses 30 pixels on each
	 * side.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int bwidth = r - l;
		int bheight = b - t;

		if (indexOfChild(expandView) == -1) {
			if (viewMode == E_ThumbsViewMode.EXPAND_MODE) {
				switchToExpandMode();
			}
		} else {

			expandView.layout(0, 0, bwidth, bheight);
		}
		if (indexOfChild(collapsedView) == -1) {
			if (viewMode == E_ThumbsViewMode.COLLAPSED_MODE) {
				switchToCollapseMode();
			}
		} else {
			collapsedView.layout(0, 0, bwidth, bheight - 60);
		}
		if (indexOfChild(restoreIcon) == -1) {
			if (viewMode == E_ThumbsViewMode.MINIMIZED_MODE) {
				switchToMinimizedMode();
			}
		} else {
			int restoreWidth = bwidth - 30 - 30;
			int restoreHeight = bheight - 60;
			restoreIcon.layout(0, 0, restoreWidth, restoreHeight);
		}
	}

	/**
	 * The minimized size is square, with 30 extra pixels of width. The collapsed size comes from
	 * the item's own size. Any other state uses FrameLayout's measuring.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (indexOfChild(restoreIcon) != -1) {
			int bitmapWidth = getRestoreIconSize();
			int bitmapHeight = bitmapWidth;
			setMeasuredDimension(bitmapWidth + 30, bitmapHeight);
		} else if (indexOfChild(collapsedView) != -1) {
			setMeasuredDimension(collapsedView.getItemViewWidth(),
					collapsedView.getItemViewHeight());
			collapsedView.measure(widthMeasureSpec, heightMeasureSpec);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void onMinimizeClicked() {
		switchToMinimizedMode();
	}

	/**
	 * This works only in 1-on-1. After the tap is reported, the old collapsed view is removed
	 * first, because showCollapsedView always adds a new one. The rebuild then picks the roster
	 * that is not the active one.
	 */
	public void onVideoClicked(MXVideoThumbItem videoItem) {
		Log.d(TAG, "onVideoClicked videoItem=" + videoItem.getRoster() + " is1On1=" + is1On1Mode());
		
		if(!this.is1On1Mode())
			return;
		
		if (thumbsListener != null) {
			thumbsListener.onItemSingleTap(videoItem.getRoster());
			
			removeCollapsedView();
			switchToCollapseMode();
		}
	}

	public void onVideoSizeChange(MXVideoRoster roster, int w, int h) {
		if(collapsedView != null && collapsedView.isSameRoster(roster))
			collapsedView.onVideoSizeChanged(w, h);
	}

	/**
	 * The presenter reference is cleared on the argument's own flag, before matching. Only the
	 * first equal entry is removed. If none matches, temp stays null and the list view receives
	 * null.
	 */
	public void removeVideoRoster(MXVideoRoster roster) {
		if (roster == null) {
			return;
		}
		if (roster.isPresenter()) {
			presenterRoster = null;
		}
		MXVideoRoster temp = null;
		for (int i = 0; i < rosters.size(); i++) {
			if (rosters.get(i).equals(roster)) {
				temp = rosters.get(i);
				rosters.remove(temp);
				break;
			}
		}
		if (expandView != null)
			expandView.getThumbsListView().onRosterRemoved(temp);
		updateCollapseView();
		updateRestoreIconVisibility();
	}

	public int rosterNum() {
		return rosters.size();
	}

	public void setActiveView(MXVideoActiveView view) {
		activeView = view;
	}

	public void setOnItemChangedListener(OnThumbsListener listener) {
		thumbsListener = listener;
	}

	public void setSpotlight(MXVideoRoster roster) {
		spotlightRoster = roster;
	}

	/**
	 * Repeated modes are ignored. Entering presenting rebuilds the collapsed view whatever the
	 * current viewMode is. Any other mode only refreshes the collapsed view, and only if that mode
	 * is active.
	 */
	public void setVideoWindowMode(E_AVVideoWindowMode mode) {
		Log.w(TAG, "setVideoWindowMode mode=" + mode);
		if (windowMode == mode) {
			return;
		}
		windowMode = mode;
		if (isPresenting()) {
			if (collapsedView != null) {
				removeCollapsedView();
			}
			switchToCollapseMode();
		} else {
			if (E_ThumbsViewMode.COLLAPSED_MODE == viewMode) {
				updateCollapseView();
			}
		}
	}

	/**
	 * Only stores the mode; the child changes on the next onLayout.
	 */
	public void setViewMode(E_ThumbsViewMode mode) {
		viewMode = mode;
	}

	/**
	 * Becoming visible rebuilds the current mode's child from scratch. Any other value removes all
	 * three children, so the listener is told the collapsed item is hidden. The superclass is
	 * called last.
	 */
	@Override
	public void setVisibility(int visibility) {
		if (visibility == VISIBLE) {
			if (viewMode == E_ThumbsViewMode.COLLAPSED_MODE) {
				if (collapsedView != null) {
					removeCollapsedView();
				}
				switchToCollapseMode();
			} else if (viewMode == E_ThumbsViewMode.EXPAND_MODE) {
				if (expandView != null) {
					removeExpandView();
				}
				switchToExpandMode();
			} else {
				if (restoreIcon != null) {
					removeRestoreIcon();
				}
				switchToMinimizedMode();
			}
		} else {
			removeCollapsedView();
			removeExpandView();
			removeRestoreIcon();
		}
		super.setVisibility(visibility);
	}

	/**
	 * The view is hidden in normal mode with 1 roster or fewer, and in presenting mode with none;
	 * e.g. normal mode with 2 rosters shows it with a fresh roster. The listener then hears
	 * display or hidden according to whether that roster's video has started.
	 */
	public void updateCollapseView() {
		if (collapsedView != null) {
			if ((rosterNum() <= 1 && windowMode == E_AVVideoWindowMode.kAVVideoWindowModeNormal)
					|| (rosterNum() == 0 && windowMode == E_AVVideoWindowMode.kAVVideoWindowModePresenting)) {
				collapsedView.setVisibility(GONE);
			} else {
				collapsedView.setVisibility(VISIBLE);
				collapsedView.setRoster(getCollapsedRoster());
			}
			if (collapsedView.getRoster() != null
					&& collapsedView.getVisibility() == VISIBLE) {
				if (collapsedView.getRoster().isVideoStarted()) {
					thumbsListener.onItemDisplay(collapsedView);
				} else {
					thumbsListener.onItemHidden(collapsedView);
				}
			}
		}
	}

	/**
	 * The stored entry is merged through updateWith, but the presenter reference is set to the
	 * argument object when its video has started.
	 */
	public void updateVideoRoster(MXVideoRoster roster) {
		if (roster == null) {
			return;
		}
		MXVideoRoster temp = null;
		boolean found = false;
		for (int i = 0; i < rosters.size(); i++) {
			if (rosters.get(i).equals(roster)) {
				temp = rosters.get(i);
				temp.updateWith(roster);
				found = true;
				break;
			}
		}
		if (found && roster.isPresenter()) {
			if (roster.isVideoStarted()) {
				presenterRoster = roster;
			} else {
				presenterRoster = null;
			}
		}
		updateRestoreIconVisibility();
		updateCollapseView();
		if (expandView != null)
			expandView.getThumbsListView().onRosterUpdated(roster);
	}

	private static int getRestoreIconSize() {
		if (restoreIconWidth == 0) {
			Bitmap bitmap = ((BitmapDrawable) ApplicationDelegate
					.getDrawable(R.drawable.video_thumbs_restore))
					.getBitmap();
			restoreIconWidth = bitmap.getWidth();
		}
		return restoreIconWidth;
	}

	private boolean isPresenting() {
		return windowMode == E_AVVideoWindowMode.kAVVideoWindowModePresenting;
	}

	/**
	 * The listener is told the item is hidden before the reference is dropped, so it can stop
	 * using that view.
	 */
	private void removeCollapsedView() {
		if (collapsedView == null) {
			return;
		}
		removeView(collapsedView);
		if (thumbsListener != null) {
			thumbsListener.onItemHidden(collapsedView);
		}
		
		collapsedView.setVisibility(GONE);
		collapsedView = null;
	}

	/**
	 * The rosters are detached from the list before removal. If the view is not a child, the
	 * reference is kept.
	 */
	private void removeExpandView() {
		if (expandView == null) {
			return;
		}

		if (indexOfChild(expandView) != -1) {
			expandView.getThumbsListView().setRosters(null);
			removeView(expandView);
			expandView = null;
		}
	}

	/**
	 * In 1-on-1 the tap is reported before the menu is built. For a roster whose video has not
	 * started, the menu appears only in spotlight mode and only for the spotlighted roster. Menu
	 * ids: 1 pins the user through a single tap, 2 sets a global spotlight, and 3 clears it.
	 */
	private void showPopupMenu(final View anchor) {
		if (anchor == null) {
			return;
		}
		MXVideoThumbItem item = (MXVideoThumbItem) anchor;
		if (is1On1Mode()) {
			thumbsListener.onItemSingleTap(item.getRoster());
		}
		if (!item.getRoster().isVideoStarted()) {
			if (activeView.isSpotlightMode()) {

				if (spotlightRoster == null) {

					return;
				} else if (!TextUtils.equals(spotlightRoster.getRosterId(), item
						.getRoster().getRosterId())) {
					return;
				}
			} else {
				return;
			}
		}

		PopupMenu popup = new PopupMenu(getContext(), anchor);
		// Outside spotlight mode ids 1 and 2 are offered. In spotlight mode, id 3 is offered for
		// the current spotlight and id 2 for anyone else.
		if (!activeView.isSpotlightMode()) {// not spotlight mode
			popup.getMenu().add(0, 1, 0, R.string.Pin_User);
			popup.getMenu().add(0, 2, 0, R.string.Pin_Globally);
		} else {
			if (spotlightRoster != null
					&& TextUtils.equals(spotlightRoster.getRosterId(), item
							.getRoster().getRosterId())) {
				popup.getMenu().add(0, 3, 0, R.string.Cancel_Global_Pin);
			} else
				popup.getMenu().add(0, 2, 0, R.string.Pin_Globally);
		}
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				if (item.getItemId() == 1) {
					if (thumbsListener != null) {
						MXVideoThumbItem t = (MXVideoThumbItem) anchor;
						if (t != null) {
							thumbsListener.onItemSingleTap(t.getRoster());
						}
					}
				} else if (item.getItemId() == 2) {
					if (thumbsListener != null) {
						MXVideoThumbItem t = (MXVideoThumbItem) anchor;
						if (t != null) {
							thumbsListener.onItemSetSpotlight(t.getRoster(),
									true);
						}
					}
				} else if (item.getItemId() == 3) {
					if (thumbsListener != null) {
						thumbsListener.onItemSetSpotlight(null, false);
					}
				}
				return false;
			}
		});
		popup.show();
	}

	/**
	 * With a single roster outside presenting mode, nothing changes and the current children stay.
	 */
	private void switchToCollapseMode() {
		Log.w(TAG, "switchToCollapseMode");
		if (isOnlyOneRoster() && windowMode != E_AVVideoWindowMode.kAVVideoWindowModePresenting) {
			return;
		}
		removeExpandView();
		removeRestoreIcon();
		showCollapsedView();
		requestLayout();
	}

	private void switchToExpandMode() {

		removeCollapsedView();
		removeRestoreIcon();
		showExpandView();
		requestLayout();
	}

	private void switchToMinimizedMode() {

		removeCollapsedView();
		removeExpandView();
		showMinimizedView();
		// showMinimizedView leaves the icon visible, so its visibility is then set from the roster
		// count.
		updateRestoreIconVisibility();
		requestLayout();
	}

	/**
	 * Normal mode hides the icon when there is one roster, and presenting mode hides it when there
	 * are none. A null windowMode leaves it unchanged.
	 */
	private void updateRestoreIconVisibility() {
		if (restoreIcon == null) {
			return;
		}
		if (windowMode == E_AVVideoWindowMode.kAVVideoWindowModeNormal) {
			if (isOnlyOneRoster()) {
				restoreIcon.setVisibility(GONE);
			} else {
				restoreIcon.setVisibility(VISIBLE);
			}
		} else if (windowMode == E_AVVideoWindowMode.kAVVideoWindowModePresenting) {
			if(rosterNum() > 0) {
				restoreIcon.setVisibility(VISIBLE);
			}else {
				restoreIcon.setVisibility(GONE);
			}
		}
	}

	/**
	 * Extends the list's item callbacks with tap and spotlight events; passing null with false to
	 * onItemSetSpotlight clears the spotlight.
	 */
	public static interface OnThumbsListener extends MXVideoThumbsListView.OnItemChangedListener {
		public void onItemSingleTap(MXVideoRoster roster);

		public void onItemSetSpotlight(MXVideoRoster roster, boolean b);
	}

	/**
	 * Each mode carries a fixed number, 0 to 2, returned by getValue.
	 */
	public static enum E_ThumbsViewMode {
		EXPAND_MODE(0), COLLAPSED_MODE(1), MINIMIZED_MODE(2);
		private int value = 0;

		private E_ThumbsViewMode(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
