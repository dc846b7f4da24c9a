/*
 * Presenter contract that pairs a SignStatusView with a BinderFileVO, and takes the owning
 * BinderObject through its one extra method.
 */
package com.belrazo.binder.ui.files.sign;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.BinderFileVO;

/**
 * The signature status of one file; setBinderObject must come before onViewCreate.
 */
public interface SignStatusPresenter extends MvpPresenter<SignStatusView, BinderFileVO> {
    void setBinderObject(BinderObject binderObject);
}
