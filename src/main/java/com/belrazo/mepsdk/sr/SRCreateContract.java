/*
 * Declares the contract for the request-creation screen. A comparator orders ACDChannel types by
 * ascending sequence. View lists the callbacks a screen implements to show channel types, the
 * created binder, upload alerts and file errors. SRCreatePresenter adds one entry point that
 * receives the chosen channel, title, description and attachment files.
 */
package com.belrazo.mepsdk.sr;

import com.belrazo.binder.model.entity.ACDChannel;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.FileInfo;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;

import java.util.Comparator;
import java.util.List;

public interface SRCreateContract {
    /**
     * Orders channels by getSequence, smallest first. It compares the longs explicitly rather than
     * subtracting them, because the difference of two longs cast to an int result could overflow
     * and flip the sign. For example, sequences 3 and 7 give -1, and 7 and 7 give 0.
     */
    Comparator<ACDChannel> typeComparator = (channel1, channel2) -> {
        long s1 = channel1.getSequence();
        long s2 = channel2.getSequence();
        if (s1 > s2) {
            return 1;
        } else if (s1 == s2) {
            return 0;
        } else {
            // s1 < s2
            return -1;
        }
    };
    interface View extends MvpView {
        void setTypes(List<ACDChannel> types);
        void setSRBinder(UserBinder binder);
        void showLargerFileUploadAlert();
        void dismissLargerFileAlertDialog();

        /**
         * Show content size not allowed message.
         */
        void showContentSizeNotAllowed();
        /**
         * Show content type not allowed message.
         */
        void showContentTypeNotAllowed();
        /**
         * Show "Upload File Error" dialog.
         *
         * @param errCode
         * @param errMsg
         */
        void showUploadFileErrorDialog(int errCode, String errMsg);
    }
    /**
     * The presenter is bound to View, and its initialization argument type is Void, so it is
     * initialized with null.
     */
    interface SRCreatePresenter extends MvpPresenter<View, Void> {
        void createSRBinder(ACDChannel type, String title, String description, List<FileInfo> files);
    }
}
