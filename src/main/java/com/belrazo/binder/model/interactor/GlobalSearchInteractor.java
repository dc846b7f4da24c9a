/*
 * Declares a search contract with two request shapes and the value types that carry results back.
 * Criteria builds a keyword search that turns itself into a JSON body through toJson.
 * AggregatedCriteria writes category-based filter fields straight into a JsonRequest through
 * fillRequest, and both are package-visible hooks for the implementation. Result and Item are
 * filled through package-private setters by the response parser and read by callers through public
 * getters, and Item turns its type string into an entity on demand. The sequence sent with a
 * search comes back as the result's criteria id, which is also what clearCache takes.
 */
package com.belrazo.binder.model.interactor;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.InnerBinder;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.protocol.JsonRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both search methods return nothing; success and failure are reported only through the Callback.
 */
public interface GlobalSearchInteractor extends Interactor {
    void search(Criteria criteria, Callback<Result> callback);

    void searchAggregated(AggregatedCriteria criteria, Callback<Result> callback);

    /**
     * In the shown implementation a null or empty criteriaId still sends the clear request, just
     * without a sequence field.
     */
    void clearCache(String criteriaId);

    void cleanup();

    /**
     * Both bounds are copied unchanged into from_time and to_time by Criteria.toJson; nothing
     * checks that from is not after to.
     */
    public static class DateRange implements Parcelable {
        private long from;
        private long to;

        public DateRange(long from, long to) {
            this.from = from;
            this.to = to;
        }

        public long getFrom() {
            return from;
        }

        public long getTo() {
            return to;
        }

        @Override
        public String toString() {
            return "DateRange{" +
                    "from=" + from +
                    ", to=" + to +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The write order, from then to, must match the read order in the Parcel constructor, or
         * the two values come back swapped.
         */
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeLong(from);
            parcel.writeLong(to);
        }

        public DateRange(Parcel parcel) {
            from = parcel.readLong();
            to = parcel.readLong();
        }

        /**
         * Required by Parcelable so the framework can rebuild a DateRange from a Parcel written by
         * writeToParcel.
         */
        public static final Creator CREATOR = new Creator() {
            @Override
            public DateRange createFromParcel(Parcel parcel) {
                return new DateRange(parcel);
            }

            @Override
            public DateRange[] newArray(int i) {
                return new DateRange[i];
            }
        };
    }

    public static class Filter {
        /**
         * Adding the same key twice keeps only the last value; the capacity of 5 is only a sizing
         * hint.
         */
        private Map<String, String> filters = new HashMap<>(5);

        /**
         * Package-private so Criteria.toJson can copy the pairs into JSON without exposing the map
         * to callers.
         */
        Set<Map.Entry<String, String>> entries() {
            return filters.entrySet();
        }

        public Filter add(String key, String val) {
            filters.put(key, val);
            return this;
        }

        @Override
        public String toString() {
            return "Filter{" +
                    "filters=" + filters +
                    '}';
        }
    }

    /**
     * Setters return this so calls chain, e.g. new Criteria(id).keyword("x").size(20); pageSize
     * defaults to 40 and the content-library flag to false.
     */
    public static class Criteria {
        private String keyword;
        private String category;
        /**
         * Sent as start_index without conversion, so number(2) sends start_index 2, not 2 times
         * pageSize.
         */
        private int pageNumber;
        private int pageSize = 40;
        private Filter filter;
        private DateRange dateRange;
        private boolean searchContentLibrary = false;
        private String id;

        public Criteria(String id) {
            this.id = id;
        }

        public Criteria keyword(String keyword) {
            this.keyword = keyword;
            return this;
        }

        public Criteria category(String category) {
            this.category = category;
            return this;
        }

        public Criteria date(DateRange dateRange) {
            this.dateRange = dateRange;
            return this;
        }

        public Criteria number(int pageNumber) {
            this.pageNumber = pageNumber;
            return this;
        }

        public Criteria size(int pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        /**
         * The Filter is created on first use, so toJson skips the filter loop entirely when no
         * filter was ever added.
         */
        public Criteria filter(String key, String value) {
            if (this.filter == null) {
                filter = new Filter();
            }
            this.filter.add(key, value);
            return this;
        }

        public Criteria setSearchContentLibrary(boolean searchContentLibrary) {
            this.searchContentLibrary = searchContentLibrary;
            return this;
        }

        /**
         * With org.json, putting a null value removes the key, so a null keyword or category
         * leaves that key out of the body rather than sending null.
         */
        JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                // An empty or null id omits sequence, leaving the request without a criteria id to
                // match later.
                if (!TextUtils.isEmpty(id)) {
                    json.put("sequence", id);
                }
                json.put("keyword", keyword);
                json.put("category", category);
                if (dateRange != null) {
                    json.put("from_time", dateRange.from);
                    json.put("to_time", dateRange.to);
                }
                json.put("start_index", pageNumber);
                json.put("page_size", pageSize);
                json.put("is_search_content_library", searchContentLibrary);
                // Filter pairs are written last, so a filter key equal to a fixed field name wins,
                // e.g. filter("page_size", "10") replaces the 40 put just above.
                if (filter != null) {
                    Iterator<Map.Entry<String, String>> iterator = filter.entries().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> entry = iterator.next();
                        json.put(entry.getKey(), entry.getValue());
                    }
                }
            } catch (JSONException e) {
                // A JSONException is only printed; the object built up to that point is still
                // returned.
                e.printStackTrace();
            }
            return json;
        }

        @Override
        public String toString() {
            return "Criteria{" +
                    "keyword='" + keyword + '\'' +
                    ", category='" + category + '\'' +
                    ", pageNumber=" + pageNumber +
                    ", pageSize=" + pageSize +
                    ", filter=" + filter +
                    ", dateRange=" + dateRange +
                    ", id='" + id + '\'' +
                    '}';
        }
    }

    /**
     * The sequence is a random UUID fixed at construction, so paging the same instance with
     * startIndex keeps one id across requests, while a new instance always gets a new one.
     */
    public static class AggregatedCriteria {
        private String category;
        private Boolean createdByMeFilter; // true for created by me, false for created by other, null for all.
        private String assignedTo; // ASSIGNED_TO_ME, ASSIGNED_TO_OTHERS, UNASSIGNED, or null for all.
        private int startIndex = 0;
        private int pageSize = 20;
        private final String sequence;

        /**
         * Private, so instances come only from the static factories below.
         */
        private AggregatedCriteria(String category) {
            this.category = category;
            sequence = UUID.randomUUID().toString();
        }

        /**
         * The action type is used as-is for aggregate_filter_category.
         */
        public static AggregatedCriteria pendingActionsCriteria(String actionType) {
            return new AggregatedCriteria(actionType);
        }

        public static AggregatedCriteria completedActionsCriteria(String actionType) {
            return new AggregatedCriteria(actionType);
        }

        /**
         * Fixes the category to "file".
         */
        public static AggregatedCriteria fileCriteria() {
            return new AggregatedCriteria("file");
        }

        public AggregatedCriteria createdByMe() {
            createdByMeFilter = true;
            return this;
        }

        public AggregatedCriteria createdByOthers() {
            createdByMeFilter = false;
            return this;
        }

        public AggregatedCriteria assignedToMe() {
            assignedTo = "ASSIGNED_TO_ME";
            return this;
        }

        public AggregatedCriteria assignedToOthers() {
            assignedTo = "ASSIGNED_TO_OTHERS";
            return this;
        }

        public AggregatedCriteria unassigned() {
            assignedTo = "UNASSIGNED";
            return this;
        }

        public AggregatedCriteria clearAssignedTo() {
            assignedTo = null;
            return this;
        }

        public AggregatedCriteria startIndex(int startIndex) {
            this.startIndex = startIndex;
            return this;
        }

        public AggregatedCriteria pageSize(int pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        public String getId() {
            return sequence;
        }

        /**
         * Writes each field straight into the request's data; created-by-me is sent only when
         * non-null and assigned-to only when non-empty, so leaving either unset sends no filter
         * for it.
         */
        void fillRequest(JsonRequest req) {
            req.addDataItem("sequence", sequence);
            req.addDataItem("start_index", startIndex);
            req.addDataItem("page_size", pageSize);
            req.addDataItem("aggregate_filter_category", category);
            if (createdByMeFilter != null) {
                req.addDataItem("aggregate_filter_created_by_me", createdByMeFilter);
            }
            if (!TextUtils.isEmpty(assignedTo)) {
                req.addDataItem("aggregate_filter_assigned_to", assignedTo);
            }
        }

        @Override
        public String toString() {
            return "AggregatedCriteria{" +
                    "category='" + category + '\'' +
                    ", createdByMeOrOthers=" + createdByMeFilter +
                    ", assignedTo='" + assignedTo + '\'' +
                    ", startIndex=" + startIndex +
                    ", pageSize=" + pageSize +
                    ", sequence='" + sequence + '\'' +
                    '}';
        }
    }

    /**
     * Built by the response parser; a fresh Result has no criteria id, count -1 and an empty item
     * list.
     */
    public static class Result {
        private String criteriaId;
        /**
         * Stays -1 when a successful response carries no data, telling callers that no count
         * arrived.
         */
        private int count = -1;

        public int getCount() {
            return count;
        }

        void setCount(int count) {
            this.count = count;
        }

        private List<Item> items = new ArrayList<>();

        void setCriteriaId(String criteriaId) {
            this.criteriaId = criteriaId;
        }

        public String getCriteriaId() {
            return criteriaId;
        }

        /**
         * Returns the internal list itself, so changes made by a caller show up in this Result.
         */
        public List<Item> items() {
            return items;
        }

        void addItem(Item item) {
            items.add(item);
        }
    }

    public static class Item {
        private String boardId;
        private String userBoardId;
        private long feedSequence;
        /**
         * item-level type:
         *   file/signature/folder/todo/transaction/comment/page_comment/todo_comment/reply_comment/user_board/session
         */
        private String type;
        /**
         * item-level object id.
         */
        private String objId;
        /**
         * item-level item id.
         */
        private String itemId;
        private InnerBinder innerBoard;

        public String getBoardId() {
            return boardId;
        }

        /**
         * Builds a new, unshared entity on each call; the four comment kinds all map to
         * BinderComment and both session and user_board map to UserBinder. An unrecognised type is
         * logged and yields null.
         */
        public EntityBase getEntity() {
            EntityBase entity = null;
            if ("comment".equals(type)
                    || "page_comment".equals(type)
                    || "todo_comment".equals(type)
                    || "reply_comment".equals(type)) { // comment.
                entity = new BinderComment();
            } else if ("file".equals(type)) { // file.
                entity = new BinderFile();
            } else if ("todo".equals(type)) { // todo.
                entity = new BinderTodo();
            } else if ("session".equals(type) || "user_board".equals(type)) {
                entity = new UserBinder();
            } else if ("transaction".equals(type)) { // transaction.
                entity = new BinderTransaction();
            } else if ("signature".equals(type)) { // signature file
                entity = new SignatureFile();
            } else if ("folder".equals(type)) { // folder
                entity = new BinderFolder();
            } else {
                Log.w("Item", "getEntity: unknown item type!");
            }
            // Session and user_board entities take userBoardId as their id, while every other
            // known type takes itemId; objId is set on both paths, and the null check skips
            // unknown types.
            if ("session".equals(type)
                    || "user_board".equals(type)) {
                entity.setObjectId(objId);
                entity.setId(userBoardId);
            } else if (entity != null) {
                entity.setObjectId(objId);
                entity.setId(itemId);
            }
            return entity;
        }

        public long getFeedSequence() {
            return feedSequence;
        }

        /**
         * The InnerBinder is created once from objId and cached, so a later setObjId does not
         * change an already returned board; session items always get null.
         */
        public InnerBinder getInnerBoard() {
            if ("session".equals(type)) {
                return null;
            }
            if (innerBoard == null) {
                innerBoard = new InnerBinder();
                innerBoard.setObjectId(objId);
            }
            return innerBoard;
        }

        public String getObjId() {
            return objId;
        }

        public String getType() {
            return type;
        }

        public String getUserBoardId() {
            return userBoardId;
        }

        void setBoardId(String boardId) {
            this.boardId = boardId;
        }

        void setFeedSequence(long feedSequence) {
            this.feedSequence = feedSequence;
        }

        void setItemId(String itemId) {
            this.itemId = itemId;
        }

        void setObjId(String objId) {
            this.objId = objId;
        }

        void setType(String type) {
            this.type = type;
        }

        void setUserBoardId(String userBoardId) {
            this.userBoardId = userBoardId;
        }

        @Override
        public String toString() {
            return "Item{" +
                    "boardId='" + boardId + '\'' +
                    ", userBoardId='" + userBoardId + '\'' +
                    ", innerBoard=" + innerBoard +
                    ", feedSequence=" + feedSequence +
                    ", type='" + type + '\'' +
                    '}';
        }
    }
}
