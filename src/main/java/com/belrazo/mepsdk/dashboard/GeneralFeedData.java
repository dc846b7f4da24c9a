/*
 * Holds one dashboard feed entry. Gson fills the annotated fields from their JSON keys, while
 * boardId, feedId, createdTime, author and category have no annotation and are set through
 * setters. Entries move between Android components as Parcelables, and the nested Pair list and
 * MetaData are written into the same parcel. Static checks sort the icon path into board or group
 * resources. isSameFeed and copyFrom let a caller find an existing entry by its board and feed ids
 * and overwrite it in place.
 */
package com.belrazo.mepsdk.dashboard;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GeneralFeedData implements Parcelable {

    @SerializedName("name")
    private String name;
    @SerializedName("subtitle")
    private String subtitle;
    @SerializedName("description")
    private String description;
    /**
     * JSON key "image" maps to icon; its value is treated as a resource path, and its prefix
     * decides whether a board or a group lookup is used.
     */
    @SerializedName("image")
    private String icon;
    /**
     * identity comes from JSON "id" and is separate from feedId; isSameFeed ignores it.
     */
    @SerializedName("id")
    private String identity;
    @SerializedName("items")
    private List<Pair> items;
    @SerializedName("meta-data")
    private MetaData metaData;
    /**
     * Not mapped from JSON; together with feedId it is the key that isSameFeed and the adapter's
     * delete logic match on.
     */
    private String boardId;
    private String feedId;
    /**
     * Stays zero until setCreatedTime runs or a parcel supplies a value.
     */
    private long createdTime = 0;
    private String author;
    private String category;

    /**
     * Returns true only for a non-null feed whose icon starts with "/board". For example,
     * "/board/B1/r42" gives true, while null, an empty icon or "/group/x" give false.
     */
    public static boolean isBoardResource(GeneralFeedData data) {
        if (data == null) {
            return false;
        }
        String resource = data.getIcon();
        if (TextUtils.isEmpty(resource)) {
            return false;
        }
        return resource.startsWith("/board");
    }

    /**
     * Same checks as isBoardResource but for the "/group" prefix; the two prefixes exclude each
     * other, so at most one of the two checks is true for a given feed.
     */
    public static boolean isGroupResource(GeneralFeedData data) {
        if (data == null) {
            return false;
        }
        String resource = data.getIcon();
        if (TextUtils.isEmpty(resource)) {
            return false;
        }
        return resource.startsWith("/group");
    }

    /**
     * Overwrites every field with src's values, including the ones not mapped from JSON. The items
     * list and the MetaData object are assigned by reference, so later changes to src's list also
     * show up here; src must be non-null.
     */
    public void copyFrom(GeneralFeedData src) {
        this.name = src.name;
        this.description = src.description;
        this.icon = src.icon;
        this.identity = src.identity;
        this.items = src.items;
        this.metaData = src.metaData;
        this.boardId = src.boardId;
        this.feedId = src.feedId;
        this.createdTime = src.createdTime;
        this.author = src.author;
        this.category = src.category;
        this.subtitle = src.subtitle;
    }

    public String getAuthor() {
        return author;
    }

    public String getBoardId() {
        return boardId;
    }

    public String getCategory() {
        return category;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public String getDescription() {
        return description;
    }

    public String getFeedId() {
        return feedId;
    }

    public String getIcon() {
        return icon;
    }

    public String getIdentity() {
        return identity;
    }

    public List<Pair> getItems() {
        return items;
    }

    public MetaData getMetaData() {
        return metaData;
    }

    public String getName() {
        return name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Matches on boardId and feedId only. If the other feed has either id empty, the result is
     * false, so entries without ids never merge. Example: this has board B1 and feed F1; another
     * feed with B1/F1 gives true, and one with B1/F2 gives false.
     */
    public boolean isSameFeed(GeneralFeedData feed) {
        if (TextUtils.isEmpty(feed.getBoardId()) || TextUtils.isEmpty(feed.getFeedId())) {
            return false;
        }

        return TextUtils.equals(this.getBoardId(), feed.getBoardId())
                && TextUtils.equals(this.getFeedId(), feed.getFeedId());
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setBoardId(String boardId) {
        this.boardId = boardId;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public void setItems(List<Pair> items) {
        this.items = items;
    }

    public void setMetaData(MetaData metaData) {
        this.metaData = metaData;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor, field for field;
        // adding or moving a field on only one side would shift every later value.
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.icon);
        dest.writeString(this.identity);
        dest.writeList(this.items);
        // A null MetaData can be written here and comes back as null from readParcelable.
        dest.writeParcelable(this.metaData, flags);
        dest.writeString(this.boardId);
        dest.writeString(this.feedId);
        dest.writeLong(this.createdTime);
        dest.writeString(this.author);
        dest.writeString(this.category);
        dest.writeString(this.subtitle);
    }

    /**
     * No-arg constructor used by Gson and by the adapter's placeholder sentinel; all fields start
     * null and createdTime starts at 0.
     */
    public GeneralFeedData() {
    }

    public GeneralFeedData(Parcel in) {
        this.name = in.readString();
        this.description = in.readString();
        this.icon = in.readString();
        this.identity = in.readString();
        // The class loader lets the parcel find Pair's CREATOR when it rebuilds the entries; the
        // result is an ArrayList whatever List type was written.
        this.items = in.readArrayList(Pair.class.getClassLoader());
        this.metaData = in.readParcelable(MetaData.class.getClassLoader());
        this.boardId = in.readString();
        this.feedId = in.readString();
        this.createdTime = in.readLong();
        this.author = in.readString();
        this.category = in.readString();
        this.subtitle = in.readString();
    }

    /**
     * Android uses this to rebuild instances from a Parcel; it delegates to the Parcel constructor
     * above.
     */
    public static final Parcelable.Creator<GeneralFeedData> CREATOR =
            new Parcelable.Creator<GeneralFeedData>() {
                @Override
                public GeneralFeedData createFromParcel(Parcel source) {
                    return new GeneralFeedData(source);
                }

                @Override
                public GeneralFeedData[] newArray(int size) {
                    return new GeneralFeedData[size];
                }
            };

    /**
     * One key/value entry from the JSON "items" array, read from keys "key_name" and "key_value";
     * it parcels name first, then value.
     */
    public static class Pair implements Parcelable {
        @SerializedName("key_name")
        private String name;
        @SerializedName("key_value")
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setValue(String value) {
            this.value = value;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.name);
            dest.writeString(this.value);
        }

        /**
         * Reads name then value, in the same order that writeToParcel writes them.
         */
        protected Pair(Parcel in) {
            this.name = in.readString();
            this.value = in.readString();
        }

        public static final Parcelable.Creator<Pair> CREATOR =
                new Parcelable.Creator<Pair>() {
                    @Override
                    public Pair createFromParcel(Parcel source) {
                        return new Pair(source);
                    }

                    @Override
                    public Pair[] newArray(int size) {
                        return new Pair[size];
                    }
                };
    }

    /**
     * Event details from the JSON "meta-data" object. startTime is kept as a raw string and not
     * parsed here, and eventId has no setter.
     */
    public static class MetaData implements Parcelable {
        @SerializedName("event_id")
        private String eventId;
        @SerializedName("starttime")
        private String startTime;

        public String getEventId() {
            return eventId;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.eventId);
            dest.writeString(this.startTime);
        }

        /**
         * Reads eventId then startTime, in the same order that writeToParcel writes them.
         */
        protected MetaData(Parcel in) {
            this.eventId = in.readString();
            this.startTime = in.readString();
        }

        public static final Parcelable.Creator<MetaData> CREATOR =
                new Parcelable.Creator<MetaData>() {
                    @Override
                    public MetaData createFromParcel(Parcel source) {
                        return new MetaData(source);
                    }

                    @Override
                    public MetaData[] newArray(int size) {
                        return new MetaData[size];
                    }
                };
    }
}
