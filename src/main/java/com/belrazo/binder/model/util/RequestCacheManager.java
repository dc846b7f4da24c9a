/*
 * Runs request callbacks right away when the binder SDK reports the user ONLINE. Otherwise it
 * queues them until sendAllCachedRequests drains the queue in first-in, first-out order. One
 * shared instance is created lazily through the holder class. The queue is a
 * ConcurrentLinkedQueue, so threads can add and poll without extra locking.
 */
package com.belrazo.binder.model.util;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.util.Log;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The manager is used for sending request; when the SDK is not ONLINE, the manager caches the request until sendAllCachedRequests() sends all cached requests.
 */
public class RequestCacheManager {

    public static RequestCacheManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * A deferred request: the parameters given at construction are handed back to run when the
     * request finally executes, whether immediately or from the cache.
     */
    public static abstract class RequestRunnable {
        private final Map<String, String> paramMap;

        public RequestRunnable(Map<String, String> params) {
            paramMap = params;
        }

        public Map<String, String> getParamMap() {
            return paramMap;
        }

        public abstract void run(Map<String, String> params);
    }

    private final Queue<RequestRunnable> pendingRequests =
            new ConcurrentLinkedQueue<RequestRunnable>();

    private RequestCacheManager() {
    }

    public void addRequest(RequestRunnable runnable) {
        Log.d("RequestCacheManager", "Cache request.");
        pendingRequests.add(runnable);
    }

    public void clearRequests() {
        pendingRequests.clear();
    }

    public int getRequestsNum() {
        return pendingRequests.size();
    }

    public boolean hasRequest() {
        return !pendingRequests.isEmpty();
    }

    public RequestRunnable removeRequest() {
        return pendingRequests.poll();
    }

    public void sendAllCachedRequests() {
        Log.d("RequestCacheManager", "sendAllCachedRequests(), " +
                "cached requests number is {}", getRequestsNum());
        // hasRequest and poll are separate steps, so another thread may empty the queue in
        // between; a null poll ends the loop. Cached requests run on the thread that calls this
        // method.
        while (hasRequest()) {
            RequestRunnable requestRunnable = removeRequest();
            if (requestRunnable == null) {
                return;
            }
            requestRunnable.run(requestRunnable.getParamMap());
        }
    }

    public void sendOrCacheRequest(RequestRunnable requestRunnable) {
        MxBinderSdk.UserState currentUserState = SdkFactory.getBinderSdk().getUserState();
        Log.v("RequestCacheManager", "sendOrCacheRequest(), currentUserState={}",
                currentUserState);
        // Any other user state caches the request instead of running it.
        if (currentUserState == MxBinderSdk.UserState.ONLINE) {
            requestRunnable.run(requestRunnable.getParamMap());
        } else {
            addRequest(requestRunnable);
        }
    }

    /**
     * Holder idiom: the instance is built when getInstance first touches this class, and class
     * initialization ensures it is created once even across threads.
     */
    private static class InstanceHolder {
        public static final RequestCacheManager instance = new RequestCacheManager();
    }
}
