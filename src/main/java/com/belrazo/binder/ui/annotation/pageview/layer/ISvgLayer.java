package com.belrazo.binder.ui.annotation.pageview.layer;

import android.graphics.RectF;

import com.am.svg.SvgElement;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.ModelCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.SelectCallback;

import java.util.List;

/**
 * SVG图层， 需要将SVG element的数据解析为隶属于该图层的逻辑数据，并维护之
 * <p>
 * selection canvas， annotation canvas 需要将页面的用户操作转换为SVG数据的操作。
 */
public interface ISvgLayer extends ILayer {

    boolean addSvg(String path, int elementType, String content);

    boolean addSvg(String path, int elementType, String content, boolean isRedo);

    /**
     * Single-element and list overloads exist for adding, hiding and removing, so several elements
     * can be changed in one call.
     */
    void addSvg(SvgElement element);

    void addSvg(List<SvgElement> e);

    void bringToFront(String path);

    /**
     * @param visible true: hide
     */
    void hideSvg(String path, boolean visible);

    /**
     * Takes the same visible flag as the single-path form above, applied to every path in the
     * list.
     */
    void hideSvg(List<String> path, boolean visible);

    void hideSvgElements(List<SvgElement> svgElemets, boolean visible);

    // for delete, hide or undo hide
    void removeSvg(String path);

    void removeSvg(String path, boolean delete);

    void removeSvg(List<String> path);

    /**
     * @param srcPath     id/path for src svg element
     * @param localSvgPath local svg path in current layer for svg element added with the old id,
     *                     map this old id to local svg path if not identical
     */
    void idMap(String srcPath, String localSvgPath);

    /**
     * get a {@link SvgElement} instance for a specific path
     */
    SvgElement getElementById(String path);

    /**
     * get selected {@link SvgElement} by selector's vertices at given motion even x, y
     *
     * @param x contains motion even x(after inverse matrix transformation)
     * @param y contains motion even y(after inverse matrix transformation)
     */
    SvgElement selectElementByXY(float x, float y, ShapeDrawStyle style);

    List<SvgElement> selectElementsByRect(RectF selectRect, ShapeDrawStyle style);

    void unapplyMatrix(SvgElement e);

    void setSelectCallback(SelectCallback callback);

    void setModelCallback(ModelCallback callback);

    void setPageControl(IPageControl pageControl);

    void onSignatureSaved(String path);

    /**
     * The result comes back through the callback rather than a return value, so callers must not
     * rely on it being ready when this method returns.
     */
    void loadResourceForElement(String resourceId, Interactor.Callback<String> callback);

    boolean isAllElementSigned();

    float getScale();

}
