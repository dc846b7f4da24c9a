/*
 * Plain mutable holder for a recorded clip's details, with a getter and setter per field and no
 * checks. Each field stays null or zero until it is set.
 */
package com.belrazo.binder.ui.vo;

/**
 * A recorded clip: its file, name, length (ms), frame size and the background and thumbnail
 * images made from it.
 */
public class VideoClipVO {
    private String path;
    private String name;
    /**
     * Held as a long, so millisecond durations beyond the int range still fit.
     */
    private long length;
    /**
     * Frame width and height; both stay 0 until set.
     */
    private int width;
    private int height;
    /**
     * Paths of the images made from the clip, kept apart from the clip's own path.
     */
    private String backgroundPath;
    private String thumbnailPath;

    public VideoClipVO() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getBackgroundPath() {
        return backgroundPath;
    }

    public void setBackgroundPath(String backgroundPath) {
        this.backgroundPath = backgroundPath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }
}
