/*
 * Declares the operations a page view calls on its host screen. They cover showing and hiding the
 * selection context menu, action panel, text style picker and bubble text, and toggling undo and
 * redo. They also start initials, signature, date and image input, report download requests and
 * errors, and relay laser pointer events. A few methods return host values such as the branding
 * colour, the bar heights, the signer state and whether a meeting is in progress.
 */
package com.belrazo.binder.ui.annotation.pageview.control;

import android.graphics.RectF;
import android.graphics.Typeface;

import com.am.svg.SvgElement;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;

import java.util.Date;

public interface IPageControl {

    void showSelectContextMenu(RectF rectF, ShapeDrawStyle drawStyle,
                               boolean showBubbleSign, int lineThickness);

    void setUndoEnabled(boolean enabled);

    void setRedoEnabled(boolean enabled);

    void hideSelectContextMenu();

    void showStrokeSettingButton(Integer strokeColor, float strokeWidth) ;

    void showActionBarRightButton(boolean show);

    void addPositionComment(float x, float y);

    void showPositionComment(BinderPositionComment comment);

    void notifyPageSetInvalid();

    void showActionPanel();

    void hideActionPanel();

    int getBrandingColor();

    void showTextStyleSelectView(TextTagData tagData, float x, float y);

    void hideTextStyleSelectView();

    void setShapeDrawTool(ShapeDrawStyle drawStyle);

    void showBubbleText(final String group_img_url, final float x, final float y,
                        Integer strokeColor, float strokeWidth, Integer fillColor,
                        float font_size, Typeface typeface);

    void editInitials();

    void editSignature();

    /**
     * Returns nothing, so the chosen date can only come back through dateSelectCallback;
     * dateFormat is passed along with the request.
     */
    void selectDate(DateSelectCallback dateSelectCallback, String dateFormat);

    String getInitialsPath();

    String getSignaturePath();

    String formatDate(final Date selected_date);

    void onEnterPassword(final BinderFile binderFile);

    /**
     * Only identifiers and metadata are passed, so the host is left to carry out the download
     * itself.
     */
    void onDownloadRequested(String fileId, String ownerId, String domain,
                             long fileSize, String clientId,
                             String mimeType);

    void showGenericError();

    void showNetworkError();

    void createAudioBubble(final BubbleTagData bubbleTagData);

    void editAudioBubble(final BubbleTagData bubbleTagData);

    void showBubblePlayIndicator(boolean showPlayIndicator, final RectF pos);

    /**
     * Takes a rectangle and returns a RectF, so callers should use the returned value rather than
     * rely on the argument being changed.
     */
    RectF adjustRectF(RectF rectF);

    void pickImage();


    float getSignBarHeight();

    float getToolBarHeight();

    void getSelectElement(SvgElement mElement);

    void deleteSelectedElement();

    boolean isAttachmentViewMode() ;

    void updateSigner();

    /**
     * The check is keyed by file id, not by the element or page.
     */
    boolean isAllElementSigned(String file_id);

    void checkSigneeHasElement(BinderPageElement mSvgElement);

    /**
     * Laser events name the user, page index and z index, and a clear needs only the user id.
     */
    void onLaserPointerMoved(String userId, long pageIndex, long zIndex);

    void onLaserPointerCleared(String userId);

    boolean isMeetInProgress();
}
