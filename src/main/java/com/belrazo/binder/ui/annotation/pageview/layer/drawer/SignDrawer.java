/*
 * Draws one sign field (signature, initials, date, text or checkbox) on a page and turns touches
 * into creating, selecting, moving, resizing and filling that field. The stage read from
 * AnnotationDataMgr picks the path: stages 1 and 4 go through handleTouch for drag and resize,
 * stage 2 only reacts to finger-up through handleTouchUp, and isEditingSign means stage 4.
 * addSignField builds the element for the type held in mSignFieldType, and activateElement fills
 * it by type, from a stored signature or initials image, a date picker, the text editor or a
 * checkbox toggle. The gesture fields downPoint, isDragging, isHandleDragging and hasMoved carry
 * state from down through move to up, and every handler returns the shared mTouchResult.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.am.svg.SVGTextareaElement;
import com.am.svg.SvgImageElement;
import com.am.svg.SvgSignCheckboxElement;
import com.am.svg.SvgSignDateElement;
import com.am.svg.SvgSignInitialsElement;
import com.am.svg.SvgSignSignatureElement;
import com.am.svg.SvgSignTextElement;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.pageview.control.DateSelectCallback;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

public class SignDrawer extends DrawerBase {
    private static final String TAG = SignDrawer.class.getSimpleName();
    public static float SIGN_WIDTH = 16.6f;
    public static float SIGN_HEIGHT = 7.18f;
    /**
     * Starts at -1, and ACTION_MOVE requires downPoint.x != -1, so moves are ignored until a down
     * event has recorded a position here.
     */
    private PointF downPoint = new PointF(-1.0f, -1.0f);
    private PointF lastPoint = new PointF();
    private boolean isDragging = false;
    private boolean isHandleDragging = false;
    /**
     * Set once a drag passes the 10 pixel threshold; it keeps the drag going after the finger
     * leaves the element path, makes isPointValidForElement return true, and is cleared on every
     * finger-up.
     */
    private boolean hasMoved = false;

    public static final float DEFAULTFONTSIZE = 13.0f;
    public static final float SIGNATURE_TEXT_SIZE_PERCENT = 0.56F;
    /**
     * Works out to 13 * 16 / 13 = 16.
     */
    public static final float SIGNATURE_DATE_BASE_SIZE = DEFAULTFONTSIZE * 16 / 13;

    /**
     * Wall-clock time of the last ACTION_DOWN; finger-up compares against it so that only presses
     * of 200 ms or less count as taps.
     */
    long downTime = 0;

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        // Stages 1 and 4 both use full gesture handling, stage 2 only acts on finger-up, and any
        // other stage returns null, so callers must accept a null result.
        if (AnnotationDataMgr.getInstance().getSignStage() == 1) {
            return handleTouch(event);
        } else if (!isEditingSign()) {
            if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
                return handleTouchUp(event);
            } else {
                return null;
            }
        } else {
            return handleTouch(event);
        }

    }

    @Override
    public void draw(Canvas canvas) {
        if (mSvgElement != null) {
            if (mSvgElement.getSvgSignElement() != null) {
                // The sign element's weight follows the current zoom: the default 13 at a scale of
                // 2 becomes 26.
                mSvgElement.getSvgSignElement().setWeight(DEFAULTFONTSIZE * mDrawCallback.getScale());
            }
            mSvgElement.drawSelected(canvas);
        }
    }

    /**
     * Only handle touch up
     *
     * @param event
     */
    private TouchResult handleTouchUp(MotionEvent event) {
        // Every action is reported as handled, though only ACTION_UP does any work, so down and
        // move events are consumed in stage 2.
        mTouchResult.mIsHandled = true;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // For a tap inside the current field, checkbox and date can be changed again after
            // filling, while signature, initials and text react only until isLocalSigned is set.
            if (mSvgElement != null && mSvgElement.containsPoint(new PointF(event.getX(), event.getY()))) {
                // checkbox (100) and date (80) fields
                if (mSvgElement.getElementType() == 100 ||
                        mSvgElement.getElementType() == 80) {
                    activateElement(true);
                } else {
                    //other fields are activated only while not signed yet
                    if (!mSvgElement.isLocalSigned()) {
                        activateElement(true);
                    }
                }
            } else {
                // A tap elsewhere tries to select another field at that point; if one is selected
                // it is activated at once, otherwise the drawing session ends through
                // onDrawFinished.
                if (mSelectCallback.selectElementByXY(event.getX(), event.getY())) {
                    if (mSvgElement != null) {
                        int elementType = mSvgElement.getElementType();
                        activateElement(true);
                    } else {
                        mDrawCallback.onDrawFinished();
                    }
                } else {
                    mDrawCallback.onDrawFinished();
                }
            }
        }
        return mTouchResult;
    }


    @Override
    public void addSignField(float x, float y, float width, float height) {
        // Nothing is created for a point outside the page, so mSvgElement keeps whatever it held
        // before.
        if (!isPointValid(x, y)) {
            Log.i(TAG, "addSignField point is out of page");
            return;
        }

        switch (mSignFieldType) {
            case 60: // signature
                mSvgElement = new SvgSignSignatureElement();
                break;
            case 70: // initials
                mSvgElement = new SvgSignInitialsElement();
                break;
            case 80: // date
                mSvgElement = new SvgSignDateElement();
                break;
            case 90: // text
                mSvgElement = new SvgSignTextElement();
                break;
            case 100: // checkbox
                mSvgElement = new SvgSignCheckboxElement();
                break;
            default:
                Log.e(TAG, "addSignField: unknown fieldType: {}", mSignFieldType);
                break;

        }
        // Image-based and textarea-based elements take position and size through their own
        // setters, and each then calls adjustSizeToMakeItInScope.
        if (mSvgElement instanceof SvgImageElement) {
            ((SvgImageElement) mSvgElement).setX(x);
            ((SvgImageElement) mSvgElement).setY(y);

            // A checkbox gets a width equal to its height, and the requested shape goes into
            // aspect_ratio: a 60 by 20 request gives width 20 and ratio "3.0".
            if (mSignFieldType == 100) {
                ((SvgImageElement) mSvgElement).setWidth(height);
                Map map = new HashMap();
                map.put("aspect_ratio", "" + (width / height));
                ((SvgImageElement) mSvgElement).setOtherAttributes(map);
            } else {
                ((SvgImageElement) mSvgElement).setWidth(width);
            }
            ((SvgImageElement) mSvgElement).setHeight(height);
            ((SvgImageElement) mSvgElement).adjustSizeToMakeItInScope();
        }

        // Textarea fields get a weight of three quarters of the height, for example 30 for a
        // height of 40, and a stroke width of zero.
        if (mSvgElement instanceof SVGTextareaElement) {
            ((SVGTextareaElement) mSvgElement).setX(x);
            ((SVGTextareaElement) mSvgElement).setY(y);
            ((SVGTextareaElement) mSvgElement).setWidth(width);
            ((SVGTextareaElement) mSvgElement).setHeight(height);
            ((SVGTextareaElement) mSvgElement).setWeight(height * 0.75F);
            ((SVGTextareaElement) mSvgElement).adjustSizeToMakeItInScope();
            mSvgElement.setStrokeWidth(0);
        }

        // New checkboxes always start unchecked.
        if (mSvgElement.getElementType() == 100) {
            ((SvgSignCheckboxElement) mSvgElement).setChecked(false);
        }
        // In stage 4 the new field is filled right away without the finish step, for example the
        // date picker opens or a stored signature image is attached.
        if (isEditingSign()) {
            activateElement(false);
        }
        if (mSvgElement != null) {
            mSvgElement.generateSvgSignElement();
            if (mSvgElement.getSvgSignElement() != null) {
                // Uses the same 0.75 of the height; draw later overwrites this weight with the
                // default size times the scale.
                mSvgElement.getSvgSignElement().setWeight(height * 0.75F);
            }
            mSvgElement.generatePath();
            drawRequired();
            mDrawCallback.invalidateDrawLayer();
        }

        // A text field in stage 4 skips the context menu, since activateElement has already opened
        // the text editor for it.
        if (!(isEditingSign() && mSvgElement.getElementType() == 90)) {
            mPageControl.showSelectContextMenu(mSvgElement.getBounds(), mSvgElement.getShapeDrawStyle(), false, mSvgElement.getElementType());
        }
        // The action bar's right button follows whether the select callback reports every field as
        // signed.
        mPageControl.showActionBarRightButton(mSelectCallback.isAllElementSigned());
    }

    private TouchResult handleTouch(MotionEvent event) {
        // Each event starts as unhandled and the branches below set the flag when they take it;
        // the other fields of the shared mTouchResult are not cleared here and keep values from
        // earlier events until a branch sets them.
        mTouchResult.mIsHandled = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downTime = System.currentTimeMillis();
                hasMoved = false;
                if (mSvgElement != null) {
                    // Priority on down: a resize handle first, then the element's path for a move,
                    // then a touch elsewhere that may select another field.
                    if (mSvgElement.testPointInHandles(new PointF(event.getX(), event.getY()))) {
                        isHandleDragging = true;
                        isDragging = false;
                        mTouchResult.mIsHandled = true;
                    } else if (mSvgElement.testPointInPath(event.getX(), event.getY())) {
                        mSvgElement.setCacheLargeResourceForRedraw(true);
                        isDragging = true;
                        isHandleDragging = false;
                        mTouchResult.mIsShowSelectContextMenu = true;
                        drawRequired();
                        mapPoint(downPoint, event);
                        mTouchResult.mIsHandled = true;
                    } else {
                        mTouchResult.mIsHandled = true;
                        boolean isSelected = false;
                        // While a text field is edited in stage 4, a touch outside it never
                        // selects another field, so editing stays on the current element.
                        if (isEditingSign() && mSvgElement.getElementType() == 90) {
                            isSelected = false;
                        } else {
                            isSelected = mSelectCallback.selectElementByXY(event.getX(), event.getY());
                        }

                        if (isSelected) {
                            mTouchResult.mIsHandled = true;
                            isDragging = true;
                            isHandleDragging = false;
                            mTouchResult.mIsShowSelectContextMenu = true;
                            mapPoint(downPoint, event);
                            drawRequired();
                        } else {
                            // Nothing new was selected, yet the current field can still be dragged
                            // by a move that later reaches its path; for a text field this is
                            // turned off while the movable layer is visible.
                            isDragging = true;
                            if (mSvgElement.getElementType() == 90) {
                                if (mDrawCallback.isMovableLayerVisible()) {
                                    isDragging = false;
                                    mTouchResult.mIsShowSelectContextMenu = false;
                                }
                            }
                            mapPoint(downPoint, event);
                        }

                    }
                } else {
                    isDragging = false;
                    isHandleDragging = false;
                    mTouchResult.mIsShowSelectContextMenu = false;
                    // With no current field, selectElementByXY may set mSvgElement as a side
                    // effect, which the null check below detects.
                    mSelectCallback.selectElementByXY(event.getX(), event.getY());
                    if (mSvgElement != null) {
                        mTouchResult.mIsHandled = true;
                        isDragging = true;
                        isHandleDragging = false;
                        mTouchResult.mIsShowSelectContextMenu = true;
                        mapPoint(downPoint, event);
                        // A text field picked in stage 4 opens straight into the text editor.
                        if (isEditingSign() && mSvgElement.getElementType() == 90) {
                            activateElement(false);
                        }
                        drawRequired();
                    } else {
                        mTouchResult.mIsHandled = false;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
                if (isDragging) {
                    // Dragging needs exactly one pointer and a recorded down position, so a second
                    // finger stops the field from moving.
                    if (event.getPointerCount() == 1 && downPoint.x != -1) {
                        // A move counts only when it goes more than 10 pixels on either axis from
                        // the last recorded point and lands on the element path; after that
                        // hasMoved lets it continue off the path. From (100,100) to (105,112) the
                        // y gap of 12 passes and the field moves by (5,12).
                        if (mSvgElement != null && (Math.abs(event.getX() - downPoint.x) > 10f || Math.abs(event.getY() - downPoint.y) > 10f) && (mSvgElement.testPointInPath(event.getX(), event.getY()) || hasMoved)) {
                            hasMoved = true;
                            mSvgElement.translateWithLimit(event.getX() - downPoint.x, event.getY() - downPoint.y);
                            // downPoint follows the finger after each step, so translateWithLimit
                            // always receives the delta since the previous accepted move.
                            mapPoint(downPoint, event);
                            mTouchResult.mIsShowSelectContextMenu = false;
                            if (isEditingSign() && mSvgElement.getElementType() == 90) {
                                mMovableCallback.refreshEditText();
                            }
                            drawRequired();
                        } else {
                            mTouchResult.mIsShowSelectContextMenu = false;
                        }
                    } else {
                        mTouchResult.mIsShowSelectContextMenu = false;
                    }
                }

                // Handle drags pass absolute coordinates to moveHandle and skip points that
                // isPointValid rejects.
                if (mSvgElement != null && isHandleDragging) {
                    if (isPointValid(event)) {
                        mSvgElement.moveHandle(event.getX(), event.getY());
                        mTouchResult.mIsShowSelectContextMenu = false;
                        if (isEditingSign()) {
                            mMovableCallback.refreshEditText();
                        }
                        drawRequired();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Ending a resize only clears the handle flag and asks for reset and the context
                // menu; none of the tap logic below runs.
                if (isHandleDragging) {
                    isHandleDragging = false;
                    mTouchResult.misReset = true;
                    mTouchResult.mIsShowSelectContextMenu = true;
                } else {
                    float x = event.getX();
                    long upTime = System.currentTimeMillis();
                    // A finger-up inside the field, after a drag, or with no field is treated as
                    // staying in place; in stage 4 a text field then places the cursor at the
                    // touch and raises the keyboard.
                    if (mSvgElement == null || mSvgElement.getBounds().contains(x, event.getY()) || hasMoved) {
                        if (isEditingSign()) {
                            if (mSvgElement != null &&
                                    mSvgElement.getElementType() == 90) {
                                mMovableCallback.selectPosition(event);
                                mMovableCallback.showSoftInput();
                            }
                        }
                    } else {
                        // Leaving the field with a tap of at most 200 ms ends the session; a
                        // longer press outside does not.
                        if (upTime - downTime <= 200) {
                            mDrawCallback.onDrawFinished();
                        }
                    }
                    // Outside a drag, the release point is remembered and used to select whatever
                    // field lies there.
                    if (isPointValid(event) && !isDragging) {
                        lastPoint.x = x;
                        lastPoint.y = event.getY();
                        mSelectCallback.selectElementByXY(x, event.getY());
                    }
                    if (mSvgElement != null) {
                        mTouchResult.mIsShowSelectContextMenu = true;
                        mTouchResult.misReset = true;
                    }

                    // A tap of at most 200 ms inside a date field in stage 4 opens the date picker
                    // through activateElement.
                    if (mSvgElement != null && mSvgElement.getBounds().contains(x, event.getY())
                            && isEditingSign()
                            && mSvgElement.getElementType() == 80) {
                        if (upTime - downTime <= 200) {
                            activateElement(false);
                        }
                    }
                }
                // Cleared on every finger-up so the next gesture must pass the 10 pixel threshold
                // again.
                hasMoved = false;
                break;
            default:
                break;
        }
        return mTouchResult;

    }

    private void activateElement(boolean showAnnotationEditView) {
        // Fills the current field by its type; showAnnotationEditView is true from handleTouchUp
        // and false from addSignField and handleTouch, and when true the session is finished and
        // redrawn after filling.
        switch (mSvgElement.getElementType()) {
            case 90: // text
                mDrawCallback.editSelectedElement();
                break;
            case 60: { // signature
                // A stored signature image is attached directly, with its local path as the link
                // and a server name made from its file name as the href; without a stored image
                // the user is sent to create one instead.
                String signaturePath = mPageControl.getSignaturePath();
                if (!TextUtils.isEmpty(signaturePath)) {
                    ((SvgSignSignatureElement) mSvgElement).setLocalLink(signaturePath);
                    ((SvgSignSignatureElement) mSvgElement).setHref(SignUtils.getNameForServer(FilenameUtils.getName(signaturePath)));
                    if (showAnnotationEditView) {
                        mSvgElement.setCacheLargeResourceForRedraw(true);
                        mDrawCallback.onDrawFinished();
                        drawRequired();
                    }
                } else {
                    mPageControl.editSignature();
                }
            }
            break;
            case 70: { // initials
                // Same as the signature case, using the stored initials image or asking the user
                // to create initials.
                String initialsPath = mPageControl.getInitialsPath();
                if (!TextUtils.isEmpty(initialsPath)) {
                    ((SvgSignInitialsElement) mSvgElement).setLocalLink(initialsPath);
                    ((SvgSignInitialsElement) mSvgElement).setHref(SignUtils.getNameForServer(FilenameUtils.getName(initialsPath)));
                    if (showAnnotationEditView) {
                        mSvgElement.setCacheLargeResourceForRedraw(true);
                        mDrawCallback.onDrawFinished();
                        drawRequired();
                    }
                } else {
                    mPageControl.editInitials();
                }
            }
            break;
            case 80: { // date

                // The date is applied in a callback once the picker returns, starting from the
                // current contents; mSvgElement is checked again there because it may have changed
                // or been cleared meanwhile.
                mPageControl.selectDate(new DateSelectCallback() {
                    @Override
                    public void onDateSelected(String date) {
                        if (mSvgElement != null) {
                            ((SvgSignDateElement) mSvgElement).setContents(date);
                            ((SvgSignDateElement) mSvgElement).initPaint();
                            // Only in stage 4 are the sign element and path rebuilt and the layer
                            // invalidated so the new date shows on the page.
                            if (isEditingSign()) {
                                mSvgElement.generateSvgSignElement();
                                mSvgElement.generatePath();
                                drawRequired();
                                mDrawCallback.invalidateDrawLayer();
                            }
                        }
                        if (showAnnotationEditView) {
                            mDrawCallback.onDrawFinished();
                            drawRequired();
                        }
                    }
                }, ((SvgSignDateElement) mSvgElement).getContents());
            }
            break;
            case 100: // checkbox
                // In stage 4 the checkbox flips its state; the showAnnotationEditView path flips
                // it as well and then finishes the session.
                if (isEditingSign()) {
                    ((SvgSignCheckboxElement) mSvgElement).setChecked(!((SvgSignCheckboxElement) mSvgElement).isChecked());
                }
                if (showAnnotationEditView) {
                    ((SvgSignCheckboxElement) mSvgElement).setChecked(!((SvgSignCheckboxElement) mSvgElement).isChecked());
                    mDrawCallback.onDrawFinished();
                    drawRequired();
                }
                break;
            default:
                break;
        }
        // Every activation, including ones that only open an editor, refreshes the action bar's
        // right button.
        mPageControl.showActionBarRightButton(mSelectCallback.isAllElementSigned());
    }

    /**
     * Stage 4 is the only stage treated as editing; stages 1 and 2 are told apart in onTouchEvent.
     */
    private boolean isEditingSign() {
        return AnnotationDataMgr.getInstance().getSignStage() == 4;
    }

    /**
     * Requires the current field to be a signature element, as any other type makes the cast
     * throw; the href here is the plain file name of the path.
     */
    public void setResourcePath(String resourcePath) {
        ((SvgSignSignatureElement) mSvgElement).setLocalLink(resourcePath);
        ((SvgSignSignatureElement) mSvgElement).setHref(FilenameUtils.getName(resourcePath));
        mSvgElement.setCacheLargeResourceForRedraw(true);
    }

    @Override
    public boolean isSupportGestureDetect() {
        // Gesture detection is supported only while no field is current.
        if (mSvgElement == null) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isPointValidForElement(MotionEvent event) {
        // A point counts as valid for the element only during a drag past the threshold or a
        // handle resize.
        if (mSvgElement != null && (hasMoved || isHandleDragging)) {
            return true;
        }
        return false;
    }

}
