/*
 * Lists every tool the annotation page knows: selection, freehand points and highlight, lines and
 * shapes, text, images, signatures, audio bubbles and voice tags, the eraser and two pointers.
 */
package com.belrazo.binder.ui.annotation.model;

/**
 * The annotation tools. A tool picks the drawer that turns touches into an element, and an element
 * reports the tool that made it, so selection can match the two.
 */
public enum ShapeDrawStyle {
    None,
    Select,
    Points,
    Highlight,
    Line,
    ArrowLine,
    Rect,
    FilledRect,
    FilledRoundRect,
    Ellipse,
    FilledEllipse,
    Text,
    Image,
    Signature,
    Sign,
    AudioBubble,
    VoiceTag,
    Eraser,
    LaserPointer,
    UserPointer
}
