/*
 * Read-only view over stored properties: each getter reads one int property by key through the
 * base class, with no caching or conversion.
 */
package com.belrazo.binder.model.entity;

/**
 * A comment pinned to a point of a page. getX and getY are the point in page coordinates, and
 * getPagePosition is the comment's number on its page.
 */
public class BinderPositionComment extends BinderComment {

    public int getPagePosition() {
        return super.getPropertyIntValue("position_comment_index");
    }

    public int getX() {
        return super.getPropertyIntValue("index_x");
    }

    public int getY() {
        return super.getPropertyIntValue("index_y");
    }
}
