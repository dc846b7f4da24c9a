/*
 * Maps a numeric container type to a new PageContainer for the given context, with several codes
 * sharing one class. A type not listed returns null, so callers must check the result.
 */
package com.belrazo.binder.ui.page;

import android.content.Context;
import android.os.Build;

import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.page.image.ImagePageContainer;
import com.belrazo.binder.ui.page.media.MediaPageContainer;
import com.belrazo.binder.ui.page.pdf.PdfPageContainer;
import com.belrazo.binder.ui.page.web.WebPageContainer;
import com.belrazo.meetsdk.screenshare.MxDSPageContainerView;
import com.belrazo.mepsdk.R;

public abstract class PageContainerFactoryBase extends AbsPageContainerFactory {
    @Override
    public PageContainer create(Context context, int containerType) {
        switch (containerType) {
            case 0:
            case 10:
                return new ImagePageContainer(context);
            case 1:
                return new UnknownPageContainer(context);

            case 30:
            case 40:
            case 70:
                return new MediaPageContainer(context);
            case 20:
            case 60:
                return new WebPageContainer(context);
            case 50:
                // For type 50 an enabled native-PDF flag picks PdfPageContainer with false.
                // Otherwise API 23 (M) and up get PdfPageContainer with true, and older devices
                // fall back to ImagePageContainer.
                if (Flaggr.getInstance().isEnabled(R.bool.enable_native_pdf)) {
                    return new PdfPageContainer(context, false);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return new PdfPageContainer(context, true);
                } else {
                    return new ImagePageContainer(context);
                }
            case 80:
                return new MxDSPageContainerView(context);
            default:
                // Unlisted types, such as 2 or 90, give null.
                return null;
        }
    }
}
