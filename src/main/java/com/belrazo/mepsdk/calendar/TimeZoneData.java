/*
 * Holds one time zone entry: Gson fills name, display and display_DST from their JSON keys, while
 * the TimeZone and offset text are set through setters. It is Serializable so the activity can
 * return it in an Intent bundle.
 */
package com.belrazo.mepsdk.calendar;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.TimeZone;

public class TimeZoneData implements Serializable{
	@SerializedName("name")
	private String name;
	@SerializedName("display")
	private String display;
	@SerializedName("display_DST")
	private String displayDST;
	private TimeZone timeZone;
	private String offset;

	public String getDisplay()
	{
	    return display;
	}

    /**
     * Rewrites the raw name for display, e.g. "America/New_York" becomes "America - New York";
     * name must be non-null.
     */
    public String getDisplayName() {
        return name.replace("_", " ").replace("/", " - ");
    }

	public String getDisplay_DST()
	{
	    return displayDST;
	}

	public String getName()
	{
	    return name;
    }

    public String getOffset() {
        return offset;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

	public void setDisplay(String display)
	{
	    this.display = display;
    }

	public void setDisplay_DST(String displayDST)
	{
	    this.displayDST = displayDST;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }
}
