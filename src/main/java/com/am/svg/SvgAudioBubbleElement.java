/*
 * Groups the parts of an annotation bubble as children: an optional text area, audio clip and
 * image, kept in step with a BubbleTagData. getBubbleTagData reads the children out into tag data,
 * and updateTextString, updateAudioPath and updateImagePath write values back. Each update finds
 * its child with findElementByClass and creates it with the group's stroke and fill when absent.
 * getElementType and tagGenerate rebuild the tag data on each call and branch on its bubble and
 * voice flags. translate and scale move the group's center and pass the same change to every
 * child.
 */
package com.am.svg;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.text.TextUtils;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.io.FilenameUtils;

public class SvgAudioBubbleElement extends SvgGroupElement
{
    private float weight = 50.0f;


    /**
     * Gives a newly created child this group's stroke color, stroke width and fill color so it
     * starts out matching the group.
     */
    private void copyStyleTo(SvgElement element) {
        element.setStrokeColor(getStrokeColor());
        element.setStrokeWidth(getStrokeWidth());
        element.setFillColor(getFillColor());
    }

    public SvgAudioBubbleElement()
    {
        super();
    }

    @Override
    public void drawSelected(Canvas canvas) {
        draw(canvas, true);
    }

    /**
     * Returns the first child whose class is exactly c; subclasses don't match. With no child
     * list, it installs an empty one and returns null, which lets the update methods add to
     * getChildrens() right afterward.
     */
    public SvgElement findElementByClass(Class c) {
        SvgElement resultElement = null;

        if (getChildrens() == null) {
            setChildens(new ArrayList<SvgElement>());
            return null;
        }

        for (SvgElement element : getChildrens()) {
            if (element.getClass() == c) {
                return element;
            }
        }

        return resultElement;
    }

    /**
     * Builds a fresh BubbleTagData from the id and children on each call, so edits to the returned
     * object reach the group only through the update methods. Text fields come from the text area
     * child, with align defaulting to center. The voice path is the audio child's local link, not
     * its href.
     */
    public BubbleTagData getBubbleTagData() {

        BubbleTagData tagData = new BubbleTagData(true);

        tagData.mId = getId();

        tagData.parseID();

        SVGTextareaElement textareaElement = (SVGTextareaElement)findElementByClass(SVGTextareaElement.class);

        if (textareaElement != null) {
            tagData.mTextString = textareaElement.getContents();
            tagData.mFontColor = textareaElement.getFillColor();
            tagData.mOutlineColor = textareaElement.getStrokeColor();
            tagData.mIsFontBold = textareaElement.isBold();
            tagData.mIsFontItalic = textareaElement.isItalic();
            tagData.mFontName = textareaElement.fontname;
            tagData.mFontSize = textareaElement.getWeight();
            tagData.mAlign = textareaElement.align;
            if (tagData.mAlign == null)
                tagData.mAlign = "center";
            tagData.mStrokeWidth = textareaElement.getStrokeWidth();
        }

        SvgAudioElement audioElement = (SvgAudioElement)findElementByClass(SvgAudioElement.class);
        if (audioElement != null) {
            tagData.mVoicePath = audioElement.getLocalLink();
        }

        return tagData;

    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    /**
     * The box size and contents are set before calculateTextHeight, so the height is measured for
     * the new text. Position depends on the flags. A bubble centers the text on voicePoint and
     * then lifts it 64 more; a plain tag centers it; a voice tag keeps its old position. Halves
     * use integer division, so width 200 and text height 41 place a bubble at voicePoint.x - 100,
     * voicePoint.y - 84.
     */
    public void updateTextString(BubbleTagData tagData, PointF voicePoint, int width, int height) {

        SVGTextareaElement frontTextareaElement = (SVGTextareaElement)findElementByClass(SVGTextareaElement.class);
        if (frontTextareaElement == null) {
            frontTextareaElement = new SVGTextareaElement();
            copyStyleTo(frontTextareaElement);
            frontTextareaElement.setParent(this);
            getChildrens().add(frontTextareaElement);
        }

        frontTextareaElement.setWidth((float)width);
        frontTextareaElement.setHeight((float)height);

        frontTextareaElement.setContents(tagData.mTextString);

        int text_h = frontTextareaElement.calculateTextHeight();
        int text_w = width;

        if(tagData.mIsBubble) {
            frontTextareaElement.setX(voicePoint.x - text_w/2);
            frontTextareaElement.setY(voicePoint.y - text_h/2 - 64);
        }
        else if (!tagData.mIsBubble && !tagData.mIsVoice) {
            frontTextareaElement.setX(voicePoint.x - text_w/2);
            frontTextareaElement.setY(voicePoint.y - text_h/2);
        }

        // A null outline and Integer.MIN_VALUE both clear the stroke color.
        if (tagData.mOutlineColor == null || tagData.mOutlineColor == Integer.MIN_VALUE)
            frontTextareaElement.setStrokeColor(null);
        else
            frontTextareaElement.setStrokeColor(tagData.mOutlineColor);

        frontTextareaElement.setStrokeWidth(tagData.mStrokeWidth);
        frontTextareaElement.setFillColor(tagData.mFontColor);
        frontTextareaElement.setFontWeight(tagData.mIsFontBold ? "bold" : "normal");
        frontTextareaElement.setFontStyle(tagData.mIsFontItalic ? "italic" : "normal");
        frontTextareaElement.setWeight(tagData.mFontSize);
        frontTextareaElement.setAlign(tagData.mAlign);
        frontTextareaElement.setFontname((tagData.mFontName != null) ? tagData.mFontName : "sans-serif");

        // Rebuilt last so the path reflects all the font and style settings above.
        frontTextareaElement.generatePath();
    }

    /**
     * A null or empty path removes the audio child. Otherwise the child keeps the full path as its
     * local link and only the file name as its href; for example, /a/b/c.3gp gives c.3gp.
     */
    public void updateAudioPath(String voicePath) {

        SvgAudioElement audioElement = (SvgAudioElement)findElementByClass(SvgAudioElement.class);

        if (TextUtils.isEmpty(voicePath)) {
            if (audioElement != null) {
                getChildrens().remove(audioElement);
            }
            return;
        }

        if (audioElement == null) {
            audioElement = new SvgAudioElement();
            copyStyleTo(audioElement);
            audioElement.setParent(this);
            getChildrens().add(audioElement);
        }

        audioElement.setLocalLink(voicePath);
        audioElement.setHref(FilenameUtils.getName(voicePath));
    }

    /**
     * Size and position are set only when the image child is created, centered on center using
     * integer halves of w and h. Later calls change only the links, so the image stays where it
     * was first placed.
     */
    public void updateImagePath(String imagePath, PointF center, int w, int h) {

        SvgImageElement imageElement = (SvgImageElement)findElementByClass(SvgImageElement.class);

        if (imageElement == null) {
            imageElement = new SvgImageElement();
            copyStyleTo(imageElement);
            imageElement.setParent(this);
            getChildrens().add(imageElement);

            imageElement.setWidth(w);
            imageElement.setHeight(h);
            imageElement.setX(center.x - w/2);
            imageElement.setY(center.y - h/2);
            imageElement.setCenterPt(new PointF(w/2, h/2));
        }

        imageElement.setLocalLink(imagePath);
        imageElement.setHref(FilenameUtils.getName(imagePath));

        imageElement.generatePath();
    }

    /**
     * Moves the group center and then every child by the same amount.
     */
    @Override
    public void translate(float x, float y) {
        this.centerPt.x += x;
        this.centerPt.y += y;

        for (SvgElement element : getChildrens()) {
            element.translate(x, y);
        }
    }

    /**
     * Scales about the origin: first the parent, then the center, then every child by f.
     */
    @Override
    public void scale(float f) {
        super.scale(f);
        this.centerPt.x *= f;
        this.centerPt.y *= f;

        for (SvgElement element : getChildrens()) {
            element.scale(f);
        }
    }

    /**
     * Chosen from the flags of freshly built tag data; the bubble flag is checked before the voice
     * flag.
     */
    @Override
    public int getElementType() {
        BubbleTagData bubbleTagData = getBubbleTagData();

        if (bubbleTagData.mIsBubble) {
            return 0;
        }
        else {
            if (bubbleTagData.mIsVoice)
                return 40;
            else
                return 50;
        }
    }

    @Override
    public ShapeDrawStyle getShapeDrawStyle() {
        return ShapeDrawStyle.AudioBubble;
    }

    /**
     * For a tag that is neither bubble nor voice, it adds view set to the id plus .click, creating
     * the attribute map if needed, before the parent writes the tag. An audio child without its
     * own id points at this same id plus .click in its begin attribute.
     */
    @Override
    public String tagGenerate() {
        BubbleTagData bubbleTagData = getBubbleTagData();

        if (!bubbleTagData.mIsVoice && !bubbleTagData.mIsBubble) {

            if (otherAttributes == null) {
                otherAttributes = new HashMap<String, String>();
            }
            otherAttributes.put("view", getId() + ".click");
        }
        return super.tagGenerate();
    }

}
