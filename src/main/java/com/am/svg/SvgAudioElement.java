/*
 * Represents an audio clip in the SVG as an audio tag, tracking both the href written into the
 * file and a local path on the device. The two loadResources overloads fill localLink from href:
 * one goes through the model callback, the other through a BinderPageElement. getResources reports
 * the href and local path pair only when that local file exists. tagGenerate writes the tag from
 * the level, type and href, plus the extra attributes left by otherSVGAttributeString.
 */
package com.am.svg;

import android.view.View;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.ModelCallback;

import ext.org.apache.commons.lang3.StringEscapeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class SvgAudioElement extends SvgElement{
    private String href = null;
    private float audioLevel = 1.0f;

    /**
     * MIME type written into the type attribute; it defaults to 3GPP audio.
     */
    private String audioType = "audio/3gpp";
    /**
     * Device path of the clip; href holds the name written into the SVG.
     */
    private String localLink = null;

    /**
     * Asks the model callback to resolve href for this element's unique id. On success, localLink
     * takes the result; on error, localLink is kept as it was. Both outcomes end with
     * onCompleted(null). With no model callback set, the given callback is not called.
     */
    @Override
    public void loadResources(final Interactor.Callback<Void> callback) {

        ModelCallback modelCallback = this.mModelCallback;
        if (modelCallback != null)
        {
            modelCallback.getResourcePath(getUniqueId(), href, new Interactor.Callback<String>() {
                @Override
                public void onCompleted(String result) {

                    localLink = result;
                    callback.onCompleted(null);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    callback.onCompleted(null);
                }
            });
        }
    }
    public float getAudioLevel() {
        return audioLevel;
    }

    public String getAudioType() {
        return audioType;
    }

    public String getHref() {
        return href;
    }
    public String getLocalLink() {
        return localLink;
    }

    @Override
    public ShapeDrawStyle getShapeDrawStyle() {
        return ShapeDrawStyle.None;
    }

    public void setAudioLevel(float audioLevel) {
        this.audioLevel = audioLevel;
    }

    public void setAudioType(String audioType) {
        this.audioType = audioType;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public void setLocalLink(String localLink) {
        this.localLink = localLink;
    }

    @Override
    public Type getType() {return Type.svgAudio;}

    /**
     * Copies all four audio fields only from another audio element; any other source gets only the
     * parent's copy.
     */
    @Override
    public void copyWithElement(SvgElement element) {
        super.copyWithElement(element);
        if (element instanceof SvgAudioElement) {
            SvgAudioElement element1 = (SvgAudioElement)element;

            this.audioType = element1.audioType;
            this.href = element1.href;
            this.audioLevel = element1.audioLevel;
            this.localLink = element1.localLink;

        }
    }

    /**
     * Returns false and leaves the lists untouched if either list is null. Otherwise it clears
     * both lists first, so a false result leaves them empty. It adds href and localLink as a pair
     * at the same index only when both are set and the file exists.
     */
    @Override
    public boolean getResources(ArrayList<String> links, ArrayList<String> localLinks) {

        if (links == null || localLinks == null)
            return false;
        links.clear();
        localLinks.clear();
        if (this.localLink != null && this.href != null) { // make sure local link valid

            File file = new File(this.localLink);
            if (file.exists()) {
                links.add(this.href);
                localLinks.add(this.localLink);
                return true;
            }
        }
        return false;

    }

    /**
     * Replaces localLink with the page's path for href, even when that path is null or empty, and
     * returns true only for a non-empty path. With no href, it returns false and leaves localLink
     * unchanged.
     */
    @Override
    public boolean loadResources(BinderPageElement pageElement) {
        if (this.href == null)
            return false;
        String link = pageElement.getResourcePath(this.href);

        this.localLink = link;

        return ((link != null) && !link.equalsIgnoreCase(""));
    }

    /**
     * Writes a self-closing audio tag. The id is written only when the extra attributes don't
     * already contain one, which avoids a duplicate id attribute.
     */
    @Override
    public String tagGenerate() {
        StringBuffer tag_buffer = new StringBuffer();

        tag_buffer.append("<audio ");

        String otherStr = otherSVGAttributeString();

        if (otherStr.length() > 0)
            tag_buffer.append(otherStr);

        if (getId() != null && getId().length() > 0) {
            if (!getOtherAttributes().containsKey("id")) {
                tag_buffer.append(" id=\"");
                tag_buffer.append(getId());
                tag_buffer.append("\" ");
            }
        }

        //For audio display
        if (getId() == null && getParent() != null && getParent().getId() != null) {
            // With no id of its own, the clip starts on a click of its parent; a parent with id b7
            // gives begin="b7.click".
            tag_buffer.append("begin=\"");
            tag_buffer.append(getParent().getId());
            tag_buffer.append(".click\" ");
        }

        tag_buffer.append("audio-level=\"");
        // append(float) prints the default float form, such as 1.0.
        tag_buffer.append(audioLevel);
        tag_buffer.append("\" ");

        tag_buffer.append(String.format(Locale.US, "type=\"%s\" ", getAudioType()));

        // A missing href is written as an empty attribute rather than left out.
        tag_buffer.append(String.format(Locale.US, "xlink:href=\"%s\" ", getHref() != null ? getHref() : ""));


        tag_buffer.append(" />");

        return tag_buffer.toString();
    }

    /**
     * Removes x, y, type and xlink:href from the stored attribute map itself, because tagGenerate
     * writes type and xlink:href on its own. Values are XML-escaped. The first pair gets a leading
     * space to separate it from the tag name, and every pair ends with a space.
     */
    @Override
    public String otherSVGAttributeString(){

        if (otherAttributes == null || otherAttributes.size() == 0)
            return "";

        Boolean isFirst = true;
        StringBuffer stringBuffer = new StringBuffer();

        otherAttributes.remove("x");
        otherAttributes.remove("y");
        otherAttributes.remove("type");
        otherAttributes.remove("xlink:href");

        if (otherAttributes.size() == 0)
            return "";

        Iterator iterator = otherAttributes.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry mapEntry = (Map.Entry)iterator.next();
            String  sKey =  (String)mapEntry.getKey();
            String  sValue = StringEscapeUtils.escapeXml((String)mapEntry.getValue());

            if (isFirst){
                isFirst = false;
                stringBuffer.append(String.format(Locale.US, " %s=\"%s\" ", sKey, sValue));
            } else {
                stringBuffer.append(String.format(Locale.US, "%s=\"%s\" ", sKey, sValue));
            }
        }

        return stringBuffer.toString();
    }

    @Override
    public void performAction(String action, View view) {
    }


}
