/*
 * Sends a bot button's text and payload back to the server off the main thread, as JSON built from
 * the nested holder classes at the bottom and posted with OkHttp. doInBackground runs botPostBack.
 * botPostBack returns 20 when the feed has no board view tokens, and 0 once the request is queued.
 * onPostExecute then hides the view's progress and shows an error for 20. The HTTP reply is only
 * logged, so the result code says whether a request was queued, not whether the server accepted
 * it. When MXProxyInfoUtil has a proxy, the request goes through it.
 */
package com.belrazo.binder.ui.chat;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.meetsdk.util.MXProxyInfoUtil;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;

import okhttp3.Authenticator;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Route;

/**
 * The AsyncTask params are ignored. All inputs come through the constructor fields, which
 * doInBackground passes on to botPostBack.
 */
public class BotPostBackTask extends AsyncTask {

    private static final String TAG = BotPostBackTask.class.getSimpleName();

    BinderFeed feed;

    String clientId;

    String serverUrl;

    String text;

    String payload;

    MvpView view;

    public BotPostBackTask(BinderFeed feed, String text, String payload, String clientId, String serverUrl, MvpView view) {
        this.feed = feed;
        this.text = text;
        this.payload = payload;
        this.view = view;
        this.clientId = clientId;
        this.serverUrl = serverUrl;
    }

    /**
     * Makes no network call and returns 20 when the feed has no board view tokens. Otherwise it
     * posts to serverUrl + "/board/<binderId>/callback/<sequence>" and returns 0 at once, before
     * any reply. For binder b1 and sequence 7, the path ends in /board/b1/callback/7.
     */
    public Integer botPostBack(BinderFeed feed, String text, String payload, String clientId, String serverUrl) {
        if (feed.getBoardViewTokens() == null) {
            // bot uninstalled
            return 20;
        }
        final String url = serverUrl + "/board/" + feed.getBinderId() + "/callback/" + feed.getSequence();

        PostBackUser user = new PostBackUser();
        user.id = MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId();
        user.name = MyProfileInteractorImpl.getInstance().getCurrentUser().getName();

        PostBackAction action = new PostBackAction();
        action.text = text;
        // Gson leaves out null fields by default, so a null payload would drop the key from the
        // body. The empty string keeps "payload" present.
        action.payload = payload == null ? "" : payload;

        PostBackTarget target = new PostBackTarget();
        target.id = feed.getBinderId();
        target.objectType = "binder";

        PostBackEvent event = new PostBackEvent();
        // Milliseconds since the epoch, sent as a string.
        event.timestamp = String.valueOf(System.currentTimeMillis());
        event.user = user;
        event.postback = action;
        event.target = target;

        PostBackMessage message = new PostBackMessage();
        // The message id is the same feed sequence used in the URL, as a string.
        message.messageId = String.valueOf(feed.getSequence());
        message.binderId = feed.getBinderId();
        message.messageType = "bot_postback";
        // A feed with no actor sends an empty org id instead of null.
        message.orgId = feed.getActor() != null ? feed.getActor().getOrgId() : "";
        message.clientId = clientId;
        message.event = event;

        OkHttpClient.Builder mBuilder = new OkHttpClient.Builder();
        // The proxy is read from MXProxyInfoUtil for each call, and is set only when one is
        // configured.
        if (MXProxyInfoUtil.getInstance().getProxy() != null) {
            mBuilder.proxy(new Proxy(Proxy.Type.HTTP,
                    new InetSocketAddress(MXProxyInfoUtil.getInstance().getProxy().proxy, MXProxyInfoUtil.getInstance().getProxy().port)))
                    .proxyAuthenticator(new Authenticator() {
                        @Override
                        public Request authenticate(Route route, Response response) throws IOException {
                            // Proxy info is read again when the challenge arrives. Basic
                            // credentials are added only when both name and pass are non-empty;
                            // otherwise a copy of the challenged request goes back without a
                            // Proxy-Authorization header.
                            if (MXProxyInfoUtil.getInstance().getProxy() != null &&
                                    !TextUtils.isEmpty(MXProxyInfoUtil.getInstance().getProxy().name) &&
                                    !TextUtils.isEmpty(MXProxyInfoUtil.getInstance().getProxy().pass)) {
                                String credential = Credentials.basic(MXProxyInfoUtil.getInstance().getProxy().name, MXProxyInfoUtil.getInstance().getProxy().pass);
                                return response.request().newBuilder().header("Proxy-Authorization", credential).build();
                            } else {
                                return response.request().newBuilder().build();
                            }
                        }
                    });
        }
        // Each call builds its own client, so proxy changes take effect on the next post.
        OkHttpClient client = mBuilder.build();

        MediaType JSON = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(JSON, new Gson().toJson(message));
        // The session goes as a cookie made from the feed's current user id and token.
        Request request = new Request.Builder()
                .addHeader("Cookie",
                        String.format("c_user=%1s; token=%2s;", feed.getCurrentUserId(), feed.getCurrentUserToken()))
                .url(url)
                .post(body)
                .build();
        // enqueue is asynchronous. Failures and replies only reach the log and never the view.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "botPostBack Exception:"+e.getMessage());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, "botPostBack result:"+response);
            }
        });
        return 0;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The Integer from botPostBack is returned as an Object, and onPostExecute casts it back.
        return botPostBack(feed, text, payload, clientId, serverUrl);
    }

    @Override
    protected void onPostExecute(Object o) {
        // Progress is hidden for every result. The view may be null.
        if(view != null) {
            view.hideProgress();
        }
        // 20 is botPostBack's no-board-view-tokens result, shown to the user as a warning. 0 shows
        // nothing.
        if(((Integer) o).intValue() == 20){
            if(view != null) {
                view.showError(ApplicationDelegate.getString(R.string.warning_bot_unistalled));
            }
        }
        super.onPostExecute(o);
    }

    /**
     * Top-level JSON body. SerializedName maps each field to its snake_case key, for example
     * messageId to "message_id".
     */
    static class PostBackMessage {
        @SerializedName("message_id")
        String  messageId;

        @SerializedName("message_type")
        String  messageType;

        @SerializedName("binder_id")
        String  binderId;

        @SerializedName("client_id")
        String  clientId;

        @SerializedName("org_id")
        String  orgId;

        @SerializedName("event")
        PostBackEvent event;
    }

    /**
     * Nested under "event", holding who pressed, what was pressed and the binder it targets.
     */
    static class PostBackEvent {
        @SerializedName("timestamp")
        String  timestamp;

        @SerializedName("user")
        PostBackUser user;

        @SerializedName("postback")
        PostBackAction postback;

        @SerializedName("target")
        PostBackTarget target;
    }

    static class PostBackUser {
        @SerializedName("id")
        String id;

        @SerializedName("name")
        String name;
    }

    static class PostBackAction {
        @SerializedName("text")
        String  text;

        @SerializedName("payload")
        String  payload;
    }

    static class PostBackTarget {
        @SerializedName("id")
        String  id;

        @SerializedName("object_type")
        String objectType;
    }
}
