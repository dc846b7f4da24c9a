package com.belrazo.meetsdk.share;

import android.content.Context;
import android.util.AttributeSet;

import com.belrazo.binder.ui.eventbus.CoreEvent;
import com.belrazo.binder.ui.pager.BinderPager;
import com.belrazo.meetsdk.fileshare.MeetPagerPresenterImpl;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MeetBinderPager extends BinderPager {

    public MeetBinderPager(Context context) {
        super(context);
    }

    public MeetBinderPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Installs MeetPagerPresenterImpl as this pager's presenter in place of the base one.
     */
    @Override
    protected void initPresenter() {
        mPresenter = new MeetPagerPresenterImpl();
    }

    @Override
    @Subscribe
    public void onSubscribeEvent(CoreEvent event) {
        super.onSubscribeEvent(event);
    }

    @Override
    protected void registerCoreBusEvent ()
    {
        EventBus.getDefault().register(this);
    }

    /**
     * Must be paired with registerCoreBusEvent. Otherwise the bus keeps a reference to this pager
     * after it is gone.
     */
    @Override
    protected void unregisterCoreBusEvent ()
    {
        EventBus.getDefault().unregister(this);
    }

}
