/*
 * Carries one quick link between components as a Parcelable. The parcel constructor reads fields
 * in exactly the order writeToParcel writes them, so adding or moving a field must change both in
 * step. isSameFeed matches links by board and feed id. copyFrom overwrites every field from
 * another instance, letting a shown entry be refreshed without swapping the object.
 */
package com.belrazo.mepsdk.dashboard;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One quick link as the org or a subscription feed's "quicklink" card gives it. Gson fills it
 * from the card's JSON, so the fields carry the JSON keys' names; the feed's board id, feed id and
 * creation time are stamped on afterwards.
 */
public class QuickLinkData implements Parcelable {

    private String identity;
    private String name;
    private String description;
    private String url;
    private String icon;
    private String tiled_icon;
    private String payload;
    private List<String> platform;
    /**
     * Stored as an int rather than a boolean; its getter keeps the is- prefix anyway.
     */
    private int show_screenshot;
    private int display_options;
    private int order_number;
    private String board_id;
    private String feed_id;
    private String object_id;
    private long created_time;
    /**
     * Held as a String rather than a boolean.
     */
    private String is_from_overview;

    /**
     * The Parcelable contract requires CREATOR to rebuild instances and arrays from a parcel.
     */
    public static final Creator<QuickLinkData> CREATOR = new Creator<QuickLinkData>() {
        @Override
        public QuickLinkData createFromParcel(Parcel in) {
            return new QuickLinkData(in);
        }

        @Override
        public QuickLinkData[] newArray(int size) {
            return new QuickLinkData[size];
        }
    };

    /**
     * Fields start as null or 0 until they are filled.
     */
    public QuickLinkData() {
    }

    protected QuickLinkData(Parcel in) {
        identity = in.readString();
        name = in.readString();
        description = in.readString();
        url = in.readString();
        icon = in.readString();
        tiled_icon = in.readString();
        payload = in.readString();
        // createStringArrayList gives null when a null list was written, so a null platform
        // round-trips as null.
        platform = in.createStringArrayList();
        show_screenshot = in.readInt();
        display_options = in.readInt();
        order_number = in.readInt();
        board_id = in.readString();
        feed_id = in.readString();
        object_id = in.readString();
        created_time = in.readLong();
        is_from_overview = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identity);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(url);
        dest.writeString(icon);
        dest.writeString(tiled_icon);
        dest.writeString(payload);
        dest.writeStringList(platform);
        dest.writeInt(show_screenshot);
        dest.writeInt(display_options);
        dest.writeInt(order_number);
        dest.writeString(board_id);
        dest.writeString(feed_id);
        dest.writeString(object_id);
        dest.writeLong(created_time);
        dest.writeString(is_from_overview);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * True when both links came from the same feed of the same board.
     */
    public boolean isSameFeed(QuickLinkData other) {
        // TextUtils.equals treats two nulls as equal, so two links that both lack board and feed
        // ids match. A null other never matches.
        return other != null && TextUtils.equals(board_id, other.board_id) && TextUtils.equals(feed_id, other.feed_id);
    }

    /**
     * Takes every value of other, so an updated link replaces the shown one in place.
     */
    public void copyFrom(QuickLinkData other) {
        // other must be non-null, since its fields are read directly.
        identity = other.identity;
        name = other.name;
        description = other.description;
        url = other.url;
        icon = other.icon;
        tiled_icon = other.tiled_icon;
        payload = other.payload;
        // platform is copied into a new list, so later changes to other's list do not show here.
        // The String elements are shared, which is fine because strings are immutable.
        platform = other.platform != null ? new ArrayList<>(other.platform) : null;
        show_screenshot = other.show_screenshot;
        display_options = other.display_options;
        order_number = other.order_number;
        board_id = other.board_id;
        feed_id = other.feed_id;
        object_id = other.object_id;
        created_time = other.created_time;
        is_from_overview = other.is_from_overview;
    }

    /**
     * How the link is opened: "default", "JWT", "app", ... (see QuickLinkServiceFactory).
     */
    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon() {
        return icon;
    }

    public String getTiled_icon() {
        return tiled_icon;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    /**
     * For "app" links, the platforms the link opens on ("android", ...).
     */
    public List<String> getPlatform() {
        return platform;
    }

    /**
     * 0 lets the browser offer a screenshot of the page; any other value hides it.
     */
    public int isShow_screenshot() {
        return show_screenshot;
    }

    public void setShow_screenshot(int show_screenshot) {
        this.show_screenshot = show_screenshot;
    }

    /**
     * Bit mask of the places the link is shown (checked with & against the place's type).
     */
    public int getDisplay_options() {
        return display_options;
    }

    public void setDisplay_options(int display_options) {
        this.display_options = display_options;
    }

    public int getOrder_number() {
        return order_number;
    }

    public String getBoard_id() {
        return board_id;
    }

    public void setBoard_id(String board_id) {
        this.board_id = board_id;
    }

    public String getFeed_id() {
        return feed_id;
    }

    public void setFeed_id(String feed_id) {
        this.feed_id = feed_id;
    }

    public String getObject_id() {
        return object_id;
    }

    public long getCreated_time() {
        return created_time;
    }

    public void setCreated_time(long created_time) {
        this.created_time = created_time;
    }

    /**
     * "true" when the link was opened from the overview.
     */
    public String getIs_from_overview() {
        return is_from_overview;
    }

    @Override
    public String toString() {
        // Only identity, name, url and the two ids are printed; description, payload and the rest
        // are left out.
        return "QuickLinkData{identity=" + identity + ", name=" + name + ", url=" + url
                + ", board_id=" + board_id + ", feed_id=" + feed_id + "}";
    }
}
