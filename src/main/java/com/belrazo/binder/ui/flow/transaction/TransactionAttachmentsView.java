/*
 * Contract through which the presenter hands the fragment its attachment list and marks one
 * attachment as read.
 */
package com.belrazo.binder.ui.flow.transaction;

import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.vo.MandatoryReadAttachmentVO;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface TransactionAttachmentsView extends MvpView {
    public void showAttachmentList(List<BinderTransaction.MandatoryReadAttachment> mandatoryReadAttachments);

    public void addReadedData(MandatoryReadAttachmentVO vo);
}
