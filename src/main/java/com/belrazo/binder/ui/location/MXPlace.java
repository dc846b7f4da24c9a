/*
 * Plain mutable bean with no validation: every setter stores its argument as given, and unset
 * fields stay null or 0.0. Because it is Serializable, all six fields travel with it, including
 * both snapshot paths.
 */
package com.belrazo.binder.ui.location;

import java.io.Serializable;

/**
 * A place picked on the map: its name, address and coordinates, plus the snapshot files taken of
 * it. Travels between screens as the serializable "place" extra.
 */
public class MXPlace implements Serializable {

    private String title;
    private String address;
    /**
     * A coordinate that is never set stays 0.0, which can't be told apart from a real point at 0,
     * 0.
     */
    private double latitude;
    private double longitude;
    /**
     * Only the path strings of the snapshot image and its thumbnail are serialized, not the files.
     */
    private String originalPath;
    private String thumbnailPath;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }
}
