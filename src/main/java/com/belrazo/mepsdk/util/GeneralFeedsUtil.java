/*
 * Converts binder feeds whose comment carries a "general" card into GeneralFeedData items, and
 * fetches such feeds through the core's general subscription manager. Both fetch methods pass the
 * manager's raw feeds through toFeedData, flatten the per-feed lists into one list and hand it to
 * the callback. toFeedData parses the comment's rich text, picks the card and maps each element of
 * its data array with Gson, stamping it with fields from the feed. The shared comparator orders
 * the items newest first.
 */
package com.belrazo.mepsdk.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.core.GeneralSubscriptionManager;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.dashboard.GeneralFeedData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralFeedsUtil {

    private static final String TAG = "GeneralFeedsUtil";

    /**
     * Orders by created time descending: items created at 200 and 100 compare as -1, so 200 sorts
     * first. When either item has an empty feed id, or the times are equal, the pair compares as
     * equal and keeps its order in a stable sort.
     */
    private static final Comparator<GeneralFeedData> comparator = new Comparator<GeneralFeedData>() {
        @Override
        public int compare(GeneralFeedData data1, GeneralFeedData data2) {
            if (!TextUtils.isEmpty(data1.getFeedId()) && !TextUtils.isEmpty(data2.getFeedId())) {
                if (data1.getCreatedTime() > data2.getCreatedTime()) {
                    return -1;
                } else if (data1.getCreatedTime() < data2.getCreatedTime()) {
                    return 1;
                }
            }
            return 0;
        }
    };

    /**
     * Fetches the feeds of one binder. If no subscription manager exists, the method returns
     * without calling the listener, so a caller waiting on it gets neither onCompleted nor
     * onError.
     */
    public static void fetchSubscriptionFeeds(UserBinder binder, Interactor.Callback<List<GeneralFeedData>> listener) {
        GeneralSubscriptionManager manager = MEPCoreManager.getInstance().getGeneralSubscriptionMgr();
        if (manager == null) return;

        manager.fetchFeeds(binder, new Interactor.Callback<List<BinderFeed>>() {
            @Override
            public void onCompleted(List<BinderFeed> feeds) {
                // Feeds that yield null or no items are skipped, so a null feed list, or one with
                // no general cards, still completes with an empty list rather than null.
                List<GeneralFeedData> result = new ArrayList<>(3);
                if (feeds != null) {
                    for (BinderFeed feed : feeds) {
                        List<GeneralFeedData> feedsData = toFeedData(feed);
                        if (feedsData != null && !feedsData.isEmpty()) {
                            result.addAll(feedsData);
                        }
                    }
                }

                if (listener != null) {
                    listener.onCompleted(result);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (listener != null) {
                    listener.onError(errorCode, errorMessage);
                }
            }
        });
    }

    public static Comparator<GeneralFeedData> getComparator() {
        return comparator;
    }

    /**
     * Returns null when the feed, its comment or its rich text is missing, when the rich text is
     * not JSON, when there is no card or its type is not "general", or when the card's data cannot
     * be parsed as a JSON array; otherwise returns a list, possibly empty.
     */
    public static List<GeneralFeedData> toFeedData(BinderFeed feed) {
        if (feed == null) {
            Log.w(TAG, "toFeedData: invalid feed!");
            return null;
        }
        BinderComment comment = feed.getBinderComment();
        if (comment == null) {
            Log.w(TAG, "toFeedData: invalid comment!");
            return null;
        }

        String richText = comment.getRichText();
        Log.d(TAG, "toFeedData: richText={}", richText);
        if (TextUtils.isEmpty(richText)) {
            Log.w(TAG, "toFeedData: invalid rich text");
            return null;
        }

        BinderMember actor = feed.getActor();

        try {
            JSONObject jsonRichText = new JSONObject(richText);
            JSONObject jsonCard = jsonRichText.optJSONObject("card");
            Log.d(TAG, "toFeedData: card={}", jsonCard);
            if (jsonCard != null) {
                String type = jsonCard.optString("type");
                if ("general".equals(type)) {
                    JsonParser parser = new JsonParser();
                    try {
                        // optString returns the data value as text, so data may be either a string
                        // holding JSON or a nested array; a value that is not an array makes
                        // getAsJsonArray throw IllegalStateException, which is caught below.
                        JsonArray array = parser.parse(jsonCard.optString("data")).getAsJsonArray();
                        Gson gson = new Gson();
                        List<GeneralFeedData> dataList = new ArrayList<>();
                        for (JsonElement jsonElement : array) {
                            // A JSON null element maps to null and is skipped; an element Gson
                            // cannot map throws, and once that is caught the whole card yields
                            // null.
                            GeneralFeedData data = gson.fromJson(jsonElement, GeneralFeedData.class);
                            if (data == null) {
                                continue;
                            }
                            // Every item from one feed shares that feed's board id, feed id and
                            // created time, so a card with two entries gives two items that the
                            // comparator treats as equal.
                            data.setBoardId(feed.getObjectId());
                            data.setFeedId(feed.getId());
                            data.setCreatedTime(feed.getCreatedTime());
                            // Bot actors get a null author; any other actor, or a missing one,
                            // gets the full name derived from the feed.
                            if (actor != null && actor.isBot()) {
                                data.setAuthor(null);
                            } else {
                                data.setAuthor(UserNameUtil.getActorFullNameFromFeed(feed));
                            }
                            data.setCategory(feed.getBinderName());
                            dataList.add(data);
                        }
                        return dataList;
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    } catch (JsonIOException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same flow as the binder overload, but asks the manager for feeds without naming a binder; it
     * likewise returns without calling the listener when the manager is null.
     */
    public static void fetchSubscriptionFeeds(Interactor.Callback<List<GeneralFeedData>> listener) {
        GeneralSubscriptionManager manager = MEPCoreManager.getInstance().getGeneralSubscriptionMgr();
        if (manager == null) return;

        manager.fetchFeeds(new Interactor.Callback<List<BinderFeed>>() {
            @Override
            public void onCompleted(List<BinderFeed> feeds) {
                List<GeneralFeedData> result = new ArrayList<>(3);
                if (feeds != null) {
                    for (BinderFeed feed : feeds) {
                        List<GeneralFeedData> feedsDataList = toFeedData(feed);
                        if (feedsDataList != null && !feedsDataList.isEmpty()) {
                            result.addAll(feedsDataList);
                        }
                    }
                }

                if (listener != null) {
                    listener.onCompleted(result);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (listener != null) {
                    listener.onError(errorCode, errorMessage);
                }
            }
        });
    }
}
