package com.belrazo.mepsdk.data;

import java.util.List;

/**
 * Options for which sources are offered when adding a file. Every source starts enabled, so a
 * fresh instance offers all of them until one is switched off.
 */
public class AddFileEntryOptions {

    private boolean locationEnabled = true;
    private boolean webEnabled = true;
    private boolean scanEnabled = true;
    private boolean whiteboardEnabled = true;
    private boolean contactsEnabled = true;
    private boolean localEnabled = true;
    private boolean cameraEnabled = true;
    private boolean galleryEnabled = true;
    /**
     * Null until set. This class neither checks nor interprets the entries.
     */
    private List<String> allowedFileTypes;
    /**
     * Defaults to 0 when never set. This class enforces no size limit itself.
     */
    private long maxFileSize;

    /**
     * Check if contacts is enabled
     */
    public boolean isContactsEnabled() {
        return contactsEnabled;
    }

    /**
     * Set enable contacts
     */
    public void setContactsEnabled(boolean contactsEnabled) {
        this.contactsEnabled = contactsEnabled;
    }

    /**
     * Check if location is enabled
     */
    public boolean isLocationEnabled() {
        return locationEnabled;
    }

    /**
     * Set enable location
     */
    public void setLocationEnabled(boolean locationEnabled) {
        this.locationEnabled = locationEnabled;
    }

    /**
     * Check if local file is enabled
     */
    public boolean isLocalEnabled() {
        return localEnabled;
    }

    /**
     * Set enable local file
     */
    public void setLocalEnabled(boolean localEnabled) {
        this.localEnabled = localEnabled;
    }

    /**
     * Check if webpage is enabled
     */
    public boolean isWebEnabled() {
        return webEnabled;
    }

    /**
     * Set enable webpage
     */
    public void setWebEnabled(boolean webEnabled) {
        this.webEnabled = webEnabled;
    }


    /**
     * Check if scan is enabled
     */
    public boolean isScanEnabled() {
        return scanEnabled;
    }

    /**
     * Set enable scan
     */
    public void setScanEnabled(boolean scanEnabled) {
        this.scanEnabled = scanEnabled;
    }


    /**
     * Check if whiteboard is enabled
     */
    public boolean isWhiteboardEnabled() {
        return whiteboardEnabled;
    }

    /**
     * Set enable whiteboard
     */
    public void setWhiteboardEnabled(boolean whiteboardEnabled) {
        this.whiteboardEnabled = whiteboardEnabled;
    }


    /**
     * Check if camera is enabled
     */
    public boolean isCameraEnabled() {
        return cameraEnabled;
    }

    /**
     * Set enable camera
     */
    public void setCameraEnabled(boolean cameraEnabled) {
        this.cameraEnabled = cameraEnabled;
    }

    /**
     * Check if gallery is enabled
     */
    public boolean isGalleryEnabled() {
        return galleryEnabled;
    }

    /**
     * Set enable gallery
     */
    public void setGalleryEnabled(boolean galleryEnabled) {
        this.galleryEnabled = galleryEnabled;
    }

    /**
     * Gets allowed file types
     */
    public List<String> getAllowedFileTypes() {
        return allowedFileTypes;
    }

    /**
     * Sets allowed file types
     */
    public void setAllowedFileTypes(List<String> allowedFileTypes) {
        // The list is stored as passed, not copied, so later changes by the caller show through.
        this.allowedFileTypes = allowedFileTypes;
    }

    /**
     * Gets max file size
     */
    public long getMaxFileSize() {
        return maxFileSize;
    }

    /**
     * Sets max file size
     */
    public void setMaxFileSize(long maxFileSize) {
        this.maxFileSize = maxFileSize;
    }
}
