/*
 * Builds lists of QuickLinkData from two sources: a JSON array stored in the org tags, and
 * "quicklink" cards carried in the rich text of subscription feeds. Feed items are turned into
 * links by toQuickLink, which stamps each link with its feed's board id, feed id and created time.
 * Both sources then go through filterWithPlatform, which drops "app" links whose platform list
 * does not include "android". Links from the org tags are also kept only when their
 * display-options bits overlap the requested type. The shared comparator is returned for callers
 * to sort with; nothing here sorts the lists.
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
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.core.SubscriptionManager;
import com.belrazo.mepsdk.dashboard.QuickLinkData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickLinksUtil {
    private static final String TAG = "QuickLinksUtil";

    /**
     * Sorts by order number from low to high. For equal order numbers, links that both have a feed
     * id are sorted newest first. Example: orders 1 and 2 put the order-1 link first. With equal
     * orders and created times 200 and 100, the 200 link comes first. If either link has no feed
     * id, the result is 0, and a stable sort such as Collections.sort keeps their input order.
     */
    private static final Comparator<QuickLinkData> comparator = new Comparator<QuickLinkData>() {
        @Override
        public int compare(QuickLinkData data, QuickLinkData target) {
            //ascending order
            if (data.getOrder_number() > target.getOrder_number()) {
                return 1;
            } else if (data.getOrder_number() < target.getOrder_number()) {
                return -1;
            }

            //descending order
            if (!TextUtils.isEmpty(data.getFeed_id()) && !TextUtils.isEmpty(target.getFeed_id())) {
                if (data.getCreated_time() > target.getCreated_time()) {
                    return -1;
                } else if (data.getCreated_time() < target.getCreated_time()) {
                    return 1;
                }
            }

            return 0;
        }
    };

    /**
     * Fetches the feeds for one chat. If the subscription manager is null, nothing is fetched and
     * neither callback method runs.
     */
    public static void fetchSubscriptionFeeds(UserBinder chat, final Interactor.Callback<List<QuickLinkData>> cb) {
        SubscriptionManager subscriptionManager = MEPCoreManager.getInstance().getSubscriptionManager();
        if (null != subscriptionManager) {
            subscriptionManager.fetchFeeds(chat, new Interactor.Callback<List<BinderFeed>>() {
                @Override
                public void onCompleted(List<BinderFeed> feeds) {
                    final List<QuickLinkData> list = new ArrayList<>(3);
                    // A null feed list still produces a call to onCompleted, with an empty list.
                    if (null != feeds) {
                        for (BinderFeed feed : feeds) {
                            final List<QuickLinkData> views = toQuickLink(feed);
                            if (null != views && !views.isEmpty()) {
                                list.addAll(views);
                            }
                        }
                    }
                    // Only the platform filter is applied here; feed links are not filtered by
                    // display options.
                    filterWithPlatform(list);
                    if (null != cb) {
                        cb.onCompleted(list);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (null != cb) {
                        cb.onError(errorCode, errorMsg);
                    }
                }
            });
        }
    }

    /**
     * Changes the list in place through its iterator, so the list must be modifiable. Null entries
     * are kept, and an "app" link with a null platform list is also kept.
     */
    public static void filterWithPlatform(List<QuickLinkData> list) {
        if (null == list) {
            return;
        }

        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            QuickLinkData data = (QuickLinkData) iterator.next();
            if (null == data) {
                continue;
            }
            if ("app".equals(data.getIdentity())) {
                List<String> platformList = data.getPlatform();
                // A null platform list counts as supported everywhere; only a list that is present
                // but lacks "android" removes the link.
                if (null != platformList && !platformList.contains("android")) {
                    iterator.remove();
                }
            }
        }
    }

    public static Comparator<QuickLinkData> getComparator() {
        return comparator;
    }

    /**
     * type is a bit mask matched against each link's display options. For example, display options
     * 3 with type 2 gives 3&2=2, so the link is kept; display options 1 with type 2 gives 0, so it
     * is removed. External users read the client tag, and all other users read the internal tag.
     */
    public static List<QuickLinkData> getQuickLinksData(int type) {
        JSONObject tags = MyProfileInteractorImpl.getInstance().getOrgTags();
        String tagName;
        if (MyProfileInteractorImpl.getInstance().getCurrentUser().isExternalUser()) {
            tagName = "Quick_Links_Client";
        } else {
            tagName = "Quick_Links_Internal";
        }

        if (tags != null) {
            String quickLinks = tags.optString(tagName, "");
            if (!TextUtils.isEmpty(quickLinks)) {
                JsonParser parser = new JsonParser();
                try {
                    // If the tag value is valid JSON but not an array, getAsJsonArray throws
                    // IllegalStateException, which the catch below handles, and the method returns
                    // the empty list.
                    JsonArray array = parser.parse(quickLinks).getAsJsonArray();
                    Gson gs = new Gson();
                    List<QuickLinkData> list = new ArrayList<>();
                    for (JsonElement json : array) {
                        // A JSON null element turns into a null entry here; both filters skip null
                        // entries and leave them in the list.
                        QuickLinkData value = gs.fromJson(json, QuickLinkData.class);
                        list.add(value);
                    }
                    filterWithPlatform(list);
                    filterByDisplayOptions(list, type);
                    return list;
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (JsonIOException | IllegalStateException e) {
                    e.printStackTrace();
                }

            }
        }
        // Collections.emptyList is immutable, so callers must not add to or remove from the list
        // returned on this path.
        return Collections.emptyList();
    }

    private static void filterByDisplayOptions(List<QuickLinkData> data, int type) {
        if (data != null) {
            Iterator<QuickLinkData> iterator = data.iterator();
            while (iterator.hasNext()) {
                QuickLinkData link = iterator.next();
                // A link is removed when none of its display-option bits match type; null links
                // are left in place.
                if (link != null && (link.getDisplay_options() & type) == 0) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Applies the same rule as filterWithPlatform to a single link; a null link and an "app" link
     * with a null platform list both count as supported.
     */
    public static boolean isSupportedLink(QuickLinkData data) {
        if (data == null) {
            return true;
        }
        boolean result = true;
        if ("app".equals(data.getIdentity())) {
            List<String> platformList = data.getPlatform();
            if (null != platformList) {
                result = platformList.contains("android");
            }
        }
        return result;
    }

    /**
     * Expects rich text shaped like {"card":{"type":"quicklink","data":[...]}}. It returns null
     * for a missing feed, comment or rich text, for a card that is absent or of another type, and
     * for any parse failure. It returns an empty list when the data array is empty.
     */
    public static List<QuickLinkData> toQuickLink(BinderFeed feed) {
        if (null == feed) {
            Log.w(TAG, "toQuickLink: invalid feed!");
            return null;
        }

        BinderComment comment = feed.getBinderComment();
        if (null == comment) {
            Log.w(TAG, "toQuickLink: invalid comment!");
            return null;
        }

        //get rich text json string
        String richText = comment.getRichText();
        Log.d(TAG, "toQuickLink: richText={}", richText);

        if (TextUtils.isEmpty(richText)) {
            Log.w(TAG, "toQuickLink: invalid rich text");
            return null;
        }

        //parse card
        try {
            JSONObject jRoot = new JSONObject(richText);
            JSONObject jCard = jRoot.optJSONObject("card");
            Log.d(TAG, "toQuickLink: card={}", jCard);

            if (jCard != null && "quicklink".equals(jCard.optString("type"))) {
                JsonParser parser = new JsonParser();
                try {
                    // optString turns a nested array back into its JSON text, so "data" may hold
                    // either a real array or a string that contains one.
                    JsonArray array = parser.parse(jCard.optString("data")).getAsJsonArray();
                    Gson gs = new Gson();
                    List<QuickLinkData> list = new ArrayList<>();
                    for (JsonElement json : array) {
                        QuickLinkData value = gs.fromJson(json, QuickLinkData.class);
                        if (null == value) {
                            continue;
                        }
                        value.setBoard_id(feed.getObjectId());
                        value.setFeed_id(feed.getId());
                        value.setCreated_time(feed.getCreatedTime());
                        // Feed links are all given display option 1, so they match any type mask
                        // that has bit 1 set.
                        value.setDisplay_options(1);
                        list.add(value);
                    }
                    return list;
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (JsonIOException | IllegalStateException e) {
                    e.printStackTrace();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetch Quick Links from the subscription feeds.
     *
     * @param cb callback with view models converted from {@link BinderFeed}
     */
    public static void fetchSubscriptionFeeds(final Interactor.Callback<List<QuickLinkData>> cb) {
        // Works the same way as the per-chat overload, but fetches feeds without a chat and logs
        // how many came back.
        SubscriptionManager subscriptionManager = MEPCoreManager.getInstance().getSubscriptionManager();
        if (null != subscriptionManager) {
            subscriptionManager.fetchFeeds(new Interactor.Callback<List<BinderFeed>>() {
                @Override
                public void onCompleted(List<BinderFeed> feeds) {
                    // A null feed list is replaced first so that its size can be logged and the
                    // loop runs zero times.
                    if (null == feeds) {
                        feeds = Collections.emptyList();
                    }
                    Log.d(TAG, "fetchSubscriptionFeeds() omCompleted, response size={}",
                            feeds.size());
                    final List<QuickLinkData> list = new ArrayList<>(3);
                    for (BinderFeed feed : feeds) {
                        final List<QuickLinkData> views = toQuickLink(feed);
                        if (null != views && !views.isEmpty()) {
                            list.addAll(views);
                        }
                    }
                    filterWithPlatform(list);
                    if (null != cb) {
                        cb.onCompleted(list);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (null != cb) {
                        cb.onError(errorCode, errorMsg);
                    }
                }
            });
        }
    }
}
