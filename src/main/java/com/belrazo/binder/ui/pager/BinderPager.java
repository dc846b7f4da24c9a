/*
 * Shows binder pages and files in a ViewPager whose contents come from a presenter, which init
 * creates and loadData starts when the view attaches to a window. Presenter reloads arrive through
 * reload, which expands files into their pages, hands the list to the CorePagerAdapter through
 * setListItems and then restores the entity that was on screen. Touch interception chooses between
 * page swipes and the fragment's own gestures, using screen-edge zones, page type and the primary
 * fragment's scale and edit state. Events posted on the default EventBus while attached are
 * forwarded to an OnPageContainerListener, and the pageChangedByCode flag tells page changes made
 * by code from ones that follow a touch.
 */
package com.belrazo.binder.ui.pager;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.eventbus.CoreEvent;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BinderPager extends ViewPager implements CorePagerView {
    private final static String TAG = BinderPager.class.getSimpleName();

    protected CorePagerPresenter mPresenter;
    private CorePagerView.OnCorePagerListener corePagerListener;

    /**
     * Set to true by the setCurrentItem methods and to false when a touch goes down in
     * onInterceptTouchEvent; it starts true, so the first page shown counts as set by code.
     */
    private boolean pageChangedByCode = true;

    public BinderPager(Context context) {
        super(context);
        init(context);
    }

    public BinderPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Looks up the entity at the current position and reports whether it is a web page; returns
     * false without an adapter, or for a position where getPage returns null.
     */
    private boolean isCurrentPageWeb() {
        CorePagerAdapter adapter = (CorePagerAdapter) getAdapter();
        int position = super.getCurrentItem();
        if (adapter != null) {
            EntityBase page = adapter.getPage(position);
            if (page != null) {
                if (isWebPage(page)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Forwards to the primary fragment, so the adapter must already have a primary PageFragment.
     */
    public void dimBackground(boolean b) {
        getPrimaryFragment().dimBackground(b);
    }

    /**
     * Converts dp to pixels, rounded to the nearest pixel; for example 25dp at density 2.625 gives
     * 25 * 2.625 + 0.5 = 66.125, truncated to 66.
     */
    protected int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public void disableAutoReload() {
        if (mPresenter != null) {
            mPresenter.disableAutoReload();
        }
    }

    @Override
    public void hideProgress() {

    }

    protected PageFragment getPrimaryFragment() {
        Log.d(TAG, "getPrimaryFragment ");
        CorePagerAdapter adapter = (CorePagerAdapter) getAdapter();
        if (adapter != null) {
            return (PageFragment) adapter.getPrimaryItem();
        }
        return null;
    }

    protected int getScreenDensity(Context context) {
        if (context == null) {
            return 0;
        }

        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Width in dp is the width in pixels divided by densityDpi / 160; a 1080 px screen at 420 dpi
     * gives 1080 / 2.625 = 411.
     */
    protected int getScreenWidthInDp(Context context) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        float density = getScreenDensity(context);  //dpi
        float dpi = density / 160;
        return (int) (width / dpi);     //dp
    }

    /**
     * Runs after the field initializers, so edgeWidth still holds 25 (dp) here and is replaced by
     * its pixel value. rightEdge becomes the screen width in pixels minus that edge, e.g. 1079 -
     * 66 = 1013 at 420 dpi.
     */
    protected void init(Context context) {
        Log.d(TAG, "init(context) ");
        edgeWidth = dip2px(context, edgeWidth);
        rightEdge = dip2px(context, getScreenWidthInDp(context)) - edgeWidth;
        initPresenter();
    }

    /**
     * This is the only place mPresenter is created, and onDetachedFromWindow sets it back to null.
     */
    protected void initPresenter() {
        mPresenter = new CorePagerPresenterImpl();
    }

    /**
     * Map pages are BinderPage entities of type 90; isSwipable refuses swipes on them.
     */
    protected boolean isMapPage(EntityBase page) {
        return page instanceof BinderPage && ((BinderPage) page).getType() == 90;
    }

    /**
     * Lets callers tell a page change made through setCurrentItem from one that followed a touch.
     */
    public boolean isPageChangedByCode() {
        return this.pageChangedByCode;
    }

    /**
     * Swiping is refused on web and map pages and while the primary fragment is scaled. With no
     * adapter, or no primary fragment yet, it is allowed.
     */
    protected boolean isSwipable() {
        CorePagerAdapter adapter = (CorePagerAdapter) getAdapter();
        int currentItem = super.getCurrentItem();
        if (adapter != null) {
            EntityBase page = adapter.getPage(currentItem);
            if (isWebPage(page)) {
                return false;
            }
            if (isMapPage(page)) {
                return false;
            }
            PageFragment fragment = (PageFragment) adapter.getPrimaryItem();
            return fragment != null ? !fragment.isScaled() : true;
        }
        return true;
    }

    /**
     * Asks the primary fragment whether the touch point, truncated to int pixels, falls in its
     * center as isInCenter defines it; returns false without an adapter or primary fragment.
     */
    protected boolean isTouchPageCenter(MotionEvent ev) {
        CorePagerAdapter adapter = (CorePagerAdapter) getAdapter();
        if (adapter != null) {
            PageFragment fragment = (PageFragment) adapter.getPrimaryItem();
            if (fragment != null) {
                return fragment.isInCenter((int) ev.getX(), (int) ev.getY());
            }
        }
        return false;
    }

    /**
     * Returning false here makes notifyItemsCreated reload on every call; a subclass can return
     * true to keep its list fixed.
     */
    protected boolean isStaticFileList() {
        return false;
    }

    /**
     * reload keeps a BinderFile in the list only when it has no pages, so such an entry is what
     * this method matches.
     */
    protected boolean isUnknownPage(EntityBase base) {
        return base instanceof BinderFile;
    }

    /**
     * Web pages are BinderPage entities of type 20 or 60; on them, edge touches are not
     * intercepted and swiping is refused.
     */
    protected boolean isWebPage(EntityBase page) {
        return page instanceof BinderPage
                && (((BinderPage) page).getType() == 20
                || ((BinderPage) page).getType() == 60);
    }

    /**
     * Bring up specific page.
     *
     * @param page jumps to this page, can be {@link BinderFile} or {@link BinderPage} instance.
     */
    @Override
    public void jumpTo(EntityBase page) {
        Log.d(TAG, "jumpTo page=" + page);
        CorePagerAdapter adapter = (CorePagerAdapter) getAdapter();
        if (adapter != null) {
            // An entity that is not in the adapter falls back to the first position.
            int position = adapter.getPagePosition(page);
            if (position == -1) {
                position = 0;
            }
            // The true argument is stored as pageChangedByCode, as setCurrentItem(int, boolean)
            // does here, rather than being used for smooth scrolling.
            setCurrentItem(position, true);
            // Position 0 is reported to the listener directly, which also covers the fallback for
            // an unknown entity.
            if (position == 0 && corePagerListener != null) {
                corePagerListener.notifyPageSelected(0);
            }
        }
    }

    /**
     * Seeds the presenter with the view's tag when that is a CorePagerVO, then hands this view to
     * it. Once detach has released the presenter, this does nothing.
     */
    public void loadData() {
        if (mPresenter != null) {
            Object tag = getTag();
            if (tag instanceof CorePagerVO) {
                mPresenter.initialize((CorePagerVO) tag);
            }
            mPresenter.onViewCreate(BinderPager.this);
        }
    }

    public void notifyDataSetInvalid() {
        reload(false);
    }

    @Override
    public <T> void notifyItemsCreated(final List<T> dataItems) {
        if (!isStaticFileList()) {
            reload(false);
        }
    }

    /**
     * Deletions reload with checkCurrentExists, so the file delete dialog can be offered when the
     * entity on screen has gone.
     */
    @Override
    public <T> void notifyItemsDeleted(final List<T> dataItems) {
        reload(true);
    }

    @Override
    public void notifyItemsOrderUpdated() {
        reload(false);
    }

    @Override
    public <T> void notifyItemsUpdated(final List<T> dataItems) {
        // Only the first updated item is looked at, and only a BinderFile is forwarded; the
        // pager's list is not reloaded.
        if (dataItems != null && !dataItems.isEmpty()) {
            T t = dataItems.get(0);
            if (corePagerListener != null) {
                if (t instanceof BinderFile) {
                    corePagerListener.notifyFileUpdated((BinderFile) t);
                }
            }
        }
    }

    @Override
    public void showProgress() {

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Loading and bus registration happen on attach and are undone in onDetachedFromWindow, so
        // the EventBus registration lasts only as long as the window attachment.
        loadData();
        registerCoreBusEvent();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mPresenter != null) {
            // The presenter is cleaned up and dropped before the bus is unregistered; after that,
            // loadData and reload do nothing because both check mPresenter.
            mPresenter.cleanup();
            mPresenter.onViewDestroy();
            mPresenter = null;
        }

        unregisterCoreBusEvent();
        super.onDetachedFromWindow();
    }

    /**
     * Where the current gesture went down, in pixels; it is reset to 0,0 on ACTION_UP and read on
     * ACTION_MOVE.
     */
    private Point touchStartPoint = new Point();
    private boolean pageSwitchEnabled = true;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getPrimaryFragment() == null) {
            return false;
        }

        // While paging is switched off, or the fragment is editing or zoomed, the pager never
        // intercepts, so the children get every event.
        if (!pageSwitchEnabled
                || getPrimaryFragment().isEditing()
                || getPrimaryFragment().isScaled()) {
            return false;
        }

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // A new touch marks later page changes as coming from the user until code calls
            // setCurrentItem again.
            resetPageChangedByCodeFlag();
            touchStartPoint.x = (int) ev.getX();
            touchStartPoint.y = (int) ev.getY();
            // A down inside either edge zone is taken at once so the swipe starts from the edge,
            // except on web pages, which keep their edge touches.
            if ((touchStartPoint.x < edgeWidth) || (touchStartPoint.x > rightEdge)) {
                return !isCurrentPageWeb();
            }
        }

        if (ev.getAction() == MotionEvent.ACTION_UP) {
            touchStartPoint.x = touchStartPoint.y = 0;
        }

        if (ev.getAction() == MotionEvent.ACTION_MOVE && !isSwipable()) {
            return false;
        }

        // A one-finger move is intercepted once it has travelled at least the touch slop
        // horizontally. With a slop of 8 and a down at x=100, a move to x=105 is left to the child
        // and a move to x=110 is intercepted; vertical travel is not considered.
        if (ev.getAction() == MotionEvent.ACTION_MOVE && isSwipable() && ev.getPointerCount() == 1) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            Point currentPoint = new Point((int) ev.getX(), (int) ev.getY());
            if (Math.abs(currentPoint.x - touchStartPoint.x) < slop) {
                return false;
            }

            return true;
        }

        try {
            // All other cases go to ViewPager's own handling; an IllegalArgumentException or
            // ArrayIndexOutOfBoundsException thrown there is logged and counts as not intercepted.
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Subscribe
    public void onSubscribeEvent(CoreEvent coreEvent) {
        // The id decides how obj is cast, so a poster must pair 501 and 504 with a MotionEvent,
        // 502 with a map holding "url" and "fileName", and 503 with a String. Other ids are
        // ignored, as is any event when no container listener is set.
        switch (coreEvent.getId()) {
            case 501:
                if (pageContainerListener != null) {
                    MotionEvent event = (MotionEvent) coreEvent.obj;
                    pageContainerListener.onSingleTapConfirmed(event);
                }
                break;
            case 504:
                if (pageContainerListener != null) {
                    MotionEvent event = (MotionEvent) coreEvent.obj;
                    pageContainerListener.onLongTapConfirmed(event);
                }
                break;
            case 502:
                if (pageContainerListener != null) {
                    Map<String, String> map = (Map<String, String>) coreEvent.obj;
                    String fileName = map.get("fileName");
                    String url = map.get("url");
                    // The file name is passed as the listener's path argument.
                    pageContainerListener.onPlayVideo(url, fileName);
                }
                break;
            case 503:
                if (pageContainerListener != null) {
                    String audioUrl = (String) coreEvent.obj;
                    pageContainerListener.onPlayAudio(audioUrl);
                }
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = getAdapter().getCount();
        if (count == 0) {
            event.getAction();
        }
        try {
            // An IllegalArgumentException from ViewPager's touch handling is logged, and the event
            // is reported as consumed.
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return true;
        }
    }

    protected void registerCoreBusEvent() {
        EventBus.getDefault().register(this);
    }

    public void resetPageChangedByCodeFlag() {
        this.pageChangedByCode = false;
    }

    /**
     * Asks the presenter for fresh entities and rebuilds the pager in the callback. With
     * checkCurrentExists set, it first checks whether the entity on screen was removed.
     */
    protected void reload(final boolean checkCurrentExists) {
        if (mPresenter != null) {
            // The current entity is captured before the adapter is refilled, because afterwards
            // the same position may hold a different entity.
            final EntityBase currentPage = ((CorePagerAdapter) this.getAdapter()).getPage(getCurrentItem());
            mPresenter.reload(new Interactor.Callback<List<EntityBase>>() {
                @Override
                public void onCompleted(List<EntityBase> response) {
                    List<EntityBase> freshList = new ArrayList<>();
                    // Files are expanded into their pages, and a file with no pages stays as
                    // itself; for example fileA with pages p1 and p2, then fileB with none, then
                    // pageC gives p1, p2, fileB, pageC.
                    for (EntityBase entityBase : response) {
                        if (entityBase instanceof BinderFile) {
                            BinderFile binderFile = (BinderFile) entityBase;
                            Log.d(TAG, "reload is file : " + entityBase);
                            List<BinderPage> pages = binderFile.getPages();
                            if (pages == null || pages.isEmpty()) {
                                freshList.add(entityBase);
                            } else {
                                Log.d(TAG, "reload is file : pages = " + pages);
                                freshList.addAll(binderFile.getPages());
                            }
                        } else {
                            Log.d(TAG, "reload is page : " + entityBase);
                            freshList.add(entityBase);
                        }
                    }
                    Log.d(TAG, "reload 1 is page size : " + freshList.size());
                    // setListItems lets the listener sort freshList before the adapter copies it,
                    // so the searches below run over the sorted order.
                    BinderPager.this.setListItems(freshList);

                    // Stays set (and suppresses the empty notification) when the current page could not be checked
                    boolean isFileRemoved = false;
                    // The entity counts as still present when an entry matches it by identity or
                    // id, or when a page and a file are linked through the page's getFile,
                    // whichever side holds the page.
                    if (checkCurrentExists) {
                        isFileRemoved = true;
                        if (currentPage != null) {
                            if (currentPage instanceof BinderPage) {
                                for (int i = 0; i < freshList.size(); i++) {
                                    EntityBase base = freshList.get(i);
                                    if (base instanceof BinderPage) {
                                        if (base == currentPage || base.getId().equals(currentPage.getId())) {
                                            isFileRemoved = false;
                                            break;
                                        }
                                    } else if (base instanceof BinderFile) {
                                        EntityBase file = ((BinderPage) currentPage).getFile();
                                        if (file != null && (base == file || base.getId().equals(file.getId()))) {
                                            isFileRemoved = false;
                                            break;
                                        }
                                    }
                                }
                            } else if (currentPage instanceof BinderFile) {
                                for (int i = 0; i < freshList.size(); i++) {
                                    EntityBase base = freshList.get(i);
                                    if (base instanceof BinderFile) {
                                        if (base == currentPage || base.getId().equals(currentPage.getId())) {
                                            isFileRemoved = false;
                                            break;
                                        }
                                    } else if (base instanceof BinderPage) {
                                        EntityBase file = ((BinderPage) base).getFile();
                                        if (file != null && (currentPage == file || currentPage.getId().equals(file.getId()))) {
                                            isFileRemoved = false;
                                            break;
                                        }
                                    }
                                }
                            }
                            // If the listener shows the delete dialog, the callback stops here
                            // without restoring the position or notifying. Otherwise the flag is
                            // cleared and normal restoration continues.
                            if (isFileRemoved) {
                                if (corePagerListener != null && corePagerListener.showFileDeleteDialog()) {
                                    return;
                                }
                                isFileRemoved = false;
                            }
                        }
                    }

                    // The old entity is searched for in the new list, and a file that has since
                    // gained pages is found by its first page instead. When nothing matches, the
                    // pager stays at whatever position the adapter change left it on.
                    if (currentPage != null && !isFileRemoved) {
                        int position = ((CorePagerAdapter) BinderPager.this.getAdapter()).getPagePosition(currentPage);
                        if (position == -1 && currentPage instanceof BinderFile) {
                            BinderPage firstPage = ((BinderFile) currentPage).getFirstPage();
                            if (firstPage != null) {
                                position = ((CorePagerAdapter) BinderPager.this.getAdapter()).getPagePosition(firstPage);
                            }
                        }
                        if (position != -1) {
                            // Calls ViewPager's method directly and without animation, so
                            // pageChangedByCode keeps its current value.
                            BinderPager.super.setCurrentItem(position, false);
                        }
                    }

                    // The listener gets the selected position whenever the list is non-empty, even
                    // if the position did not change; an empty list gives notifyPagerEmpty unless
                    // a removal is still flagged.
                    if (corePagerListener != null) {
                        if (!freshList.isEmpty()) {
                            corePagerListener.notifyPageSelected(getCurrentItem());
                        } else {
                            if (!isFileRemoved) {
                                corePagerListener.notifyPagerEmpty();
                            }
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    // A missing item is treated as a deleted file
                    if (corePagerListener != null && errorCode == 400 && "item object not found".equals(errorMessage)) {
                        corePagerListener.showFileDeleteDialog();
                    }
                    Log.e(TAG, "reload(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * Moves with ViewPager's default scrolling, then marks the change as made by code.
     */
    @Override
    public void setCurrentItem(int item) {
        Log.d(TAG, "setCurrentItem position=" + item);
        super.setCurrentItem(item);
        this.pageChangedByCode = true;
    }

    /**
     * The boolean sits where ViewPager expects smoothScroll but is stored as pageChangedByCode
     * before the move, and the move uses ViewPager's single-argument setCurrentItem.
     */
    @Override
    public void setCurrentItem(int item, boolean pageChangedByCode) {
        Log.d(TAG, "setCurrentItem position=" + item + " changedByCode=" + pageChangedByCode);
        this.pageChangedByCode = pageChangedByCode;
        super.setCurrentItem(item);
    }

    /**
     * Jumps without animation and marks the change as made by code.
     */
    public void setCurrentItemImmediately(int item) {
        Log.d(TAG, "setCurrentItem position=" + item);
        super.setCurrentItem(item, false);
        this.pageChangedByCode = true;
    }

    @Override
    public void setListItems(List<EntityBase> pages) {
        Log.d(TAG, "setListItems pages=" + pages);
        if (corePagerListener != null) {
            corePagerListener.sortFiles(pages);
        }

        // A null list reaches the adapter, which keeps its old contents.
        CorePagerAdapter adapter = (CorePagerAdapter) getAdapter();
        if (adapter != null) {
            adapter.reload(pages);
        }
    }

    public void setOnCorePagerListener(CorePagerView.OnCorePagerListener listener) {
        this.corePagerListener = listener;
    }

    protected void unregisterCoreBusEvent() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives the tap and media events relayed by onSubscribeEvent.
     */
    private OnPageContainerListener pageContainerListener;
    /**
     * Holds a dp value until init replaces it with pixels.
     */
    private int edgeWidth = 25;
    /**
     * Set in init to the x position, in pixels, beyond which a touch counts as a right-edge touch.
     */
    private int rightEdge = 0;

    public void setOnPageContainerListener(OnPageContainerListener viewListener) {
        this.pageContainerListener = viewListener;
    }

    /**
     * While paging is disabled, onInterceptTouchEvent never intercepts, so page swipes are off.
     */
    public void setPageSwitchEnabled(boolean enabled){
        pageSwitchEnabled = enabled;
    }

    /**
     * Callbacks for events taken from the bus; for video, url and path come from the event map's
     * "url" and "fileName" entries.
     */
    public interface OnPageContainerListener {
        void onSingleTapConfirmed(MotionEvent event);
        void onLongTapConfirmed(MotionEvent event);
        void onPlayVideo(String url, String path);
        void onPlayAudio(String path);
    }

}
