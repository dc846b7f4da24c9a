/*
 * Declares the position-comment layer's inputs: the page control it works with, a preview switch,
 * the comments to draw and the spot of a new one. Its showCreatePositionComment matches
 * IAnnotationView's, both in page coordinates.
 */
package com.belrazo.binder.ui.annotation.pageview.layer;

import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;

import java.util.List;

/**
 * Shows the position comments of a page as markers, and the marker of a comment being created.
 */
public interface IPositionCommentLayer {
    void setPageControl(IPageControl pageControl);

    void setPreviewMode(boolean previewMode);

    void showPositionComments(List<BinderPositionComment> positionComments);

    /**
     * @param pageX page coordinate of the new comment
     * @param pageY page coordinate of the new comment
     */
    void showCreatePositionComment(float pageX, float pageY);
}
