package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class BinderSearchInteractorImpl implements BinderSearchInteractor {

    private static final String searchLogTag = BinderSearchInteractorImpl.class.getSimpleName();

    private MxBinderSdk binderSdk;

    public BinderSearchInteractorImpl() {
        binderSdk = SdkFactory.getBinderSdk();
    }

    @Override
    public <T extends EntityBase> void search(String searchText, T object, OnSearchCallback callback) {
        // The default window is the first 100 results, starting at index 0.
        search(searchText, object, 0, 100, callback);
    }

    @Override
    public <T extends EntityBase> void search(String searchText, T object, int fromIndex, final int size, final OnSearchCallback callback) {
        // A UserBinder supplies its binder id, and a BinderObject supplies its object id. Any
        // other EntityBase type, or null, leaves id null.
        String id = null;
        if (object instanceof UserBinder) {
            id = ((UserBinder) object).getBinderId();
        } else if (object instanceof BinderObject){
            id = object.getObjectId();
        }

        // With no usable id, the method logs a warning and returns without calling either callback
        // method.
        if (StringUtils.isEmpty(id)) {
            Log.w(searchLogTag, "search(), no object!");
            return;
        }
        // Final copies are taken so the anonymous listener can read them after this method
        // returns.
        final String objectId = id;
        final String keywords = searchText;
        JsonRequest req = new JsonRequest("SEARCH_BOARD_CONTENT");
        // Each call gets a fresh random request id, so concurrent searches carry distinct ids.
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(objectId);
        req.addDataItem("keyword", keywords);
        req.addDataItem("from_index", fromIndex);
        req.addDataItem("size", size);

        Log.i(searchLogTag, "search(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse res, String requestId) {
                if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // All four lists start empty, so a missing key, or missing data entirely,
                    // still yields a success callback with empty lists.
                    List<BinderFeed> feedResult = new ArrayList<>();
                    List<BinderPage> pageResult = new ArrayList<>();
                    List<BinderTodo> todoResult = new ArrayList<>();
                    List<BinderFile> fileResult = new ArrayList<>();

                    JsonResponseData data = res.getDatas();
                    if (data != null) {
                        List<JsonResponseData> infoArray = data.datasWithKey("feeds");
                        if (infoArray != null) {
                            for (JsonResponseData json : infoArray) {
                                String id = json.stringValueWithKey("id");

                                BinderFeed feed = new BinderFeed();
                                feed.setId(id);
                                feed.setObjectId(objectId);
                                feedResult.add(feed);
                            }
                        }

                        // Pages are parsed before files on purpose. The file loop below removes
                        // pages from pageResult, and it could remove nothing if pages were added
                        // afterwards.
                        infoArray = data.datasWithKey("pages");
                        if (infoArray != null) {
                            for (JsonResponseData json : infoArray) {
                                String id = json.stringValueWithKey("id");

                                BinderPage page = new BinderPage();
                                page.setId(id);
                                page.setObjectId(objectId);
                                pageResult.add(page);
                            }
                        }

                        infoArray = data.datasWithKey("files");
                        if (infoArray != null) {
                            for (JsonResponseData json : infoArray) {
                                String id = json.stringValueWithKey("id");

                                BinderFile file = new BinderFile();
                                file.setId(id);
                                file.setObjectId(objectId);
                                fileResult.add(file);

                                //Remove the Pages of files from page result
                                EntityBase firstPage = file.getFirstPage();
                                // Only the page matching the file's first page id is removed. For
                                // example, pages [p1, p2] plus a file whose first page is p1 leave
                                // pageResult as [p2], while other pages of that file stay.
                                if (firstPage != null) {
                                    Iterator<BinderPage> iterator = pageResult.iterator();
                                    while (iterator.hasNext()) {
                                        BinderPage page = iterator.next();
                                        if (page.getId().equals(firstPage.getId())) {
                                            iterator.remove();
                                        }
                                    }
                                }
                            }
                        }

                        infoArray = data.datasWithKey("todos");
                        if (infoArray != null) {
                            for (JsonResponseData json : infoArray) {
                                String id = json.stringValueWithKey("id");

                                BinderTodo todo = new BinderTodo();
                                todo.setId(id);
                                todo.setObjectId(objectId);
                                todoResult.add(todo);
                            }
                        }
                    }

                    if (callback != null) {
                        // The original search text is returned alongside the four lists.
                        callback.onSearchRequestSuccess(feedResult, pageResult, fileResult, todoResult, keywords);
                    }

                } else {
                    if (callback != null) {
                        // On failure, the server's error code and description are passed through
                        // unchanged.
                        callback.onSearchRequestFailed(res.getErrorCode(), res.getErrorDescription());
                    }
                }
            }
        });
    }
}
