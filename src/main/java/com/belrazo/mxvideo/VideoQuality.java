/*
 * Two quality levels, Low and HD, for a requested video stream.
 */
package com.belrazo.mxvideo;

/**
 * Quality asked of the native video engine for a requested roster video.
 */
public enum VideoQuality {
    Low,
    HD
}
