package com.belrazo.meetsdk.fileshare;

import com.belrazo.binder.ui.pager.CorePagerPresenterImpl;

/**
 * The pager presenter of MeetBinderPager: the pages of the meet binder, loaded and kept up to
 * date the way the core pager does for any binder.
 */
public class MeetPagerPresenterImpl extends CorePagerPresenterImpl {
}
