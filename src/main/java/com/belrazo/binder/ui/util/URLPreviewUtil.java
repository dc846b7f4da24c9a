/*
 * Builds and reads link previews for comments. getUrl picks the single link out of a message, and
 * parseURL fetches that page off the main thread with Jsoup and fills a URLPreviewData from the
 * page's Open Graph and HTML metadata. getURLPreviewData and getURLPreviewStatus decode, with
 * Gson, the JSON that a BinderComment returns from getURLPreview. The status check treats a
 * preview with no title and no subtitle as loading until LOADING_TIME has passed since its
 * timestamp, and as invalid after that. Plain http links are rewritten to https both for fetching
 * and in the stored url.
 */
package com.belrazo.binder.ui.util;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.isdk.util.TextUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class URLPreviewUtil {
    /**
     * Matches http or https links; getUrl adds case-insensitivity. The lookahead requires a match
     * to end at the end of the text, at whitespace, or before ")" or "]".
     */
    public static String REGEX = "\\b((?:https?:\\/\\/)([-a-z\\d]+(?:\\.[-a-z\\d]+)*(?:\\:\\d+)?(\\?[^\\/\\{\\}\\s\\[\\]]+)?(?:\\/[^\\/\\{\\}\\s\\[\\]]*)*\\/?))(?=(?:$|[\\s\\n\\)\\]]))(?!([^\\[](.*?)|\\s*)\\[\\/\\])";
    /**
     * Milliseconds, counted from the stored timestamp, during which a preview without title or
     * subtitle still counts as loading; 10000 is ten seconds.
     */
    public static final int LOADING_TIME = 10000;

    /**
     * Returns the host part of url, or url unchanged when java.net.URL rejects it. For example, a
     * string with no scheme is malformed for URL and comes back as is.
     */
    public static String getHostName(String url) {
        try {
            URL uri = new URL(url);
            return uri.getHost();
        } catch (MalformedURLException e) {
            //Do nothing
        }
        return url;
    }

    /**
     * Returns null when the comment has no preview JSON. Gson errors on malformed JSON reach the
     * caller here, unlike getURLPreviewStatus, which maps them to URL_STATUS_NONE.
     */
    public static URLPreviewData getURLPreviewData(BinderComment binderComment) {
        String urlPreviewJson = binderComment.getURLPreview();
        if (TextUtils.isEmpty(urlPreviewJson)) {
            return null;
        }
        Gson gson = new Gson();
        URLPreviewData urlPreviewData = gson.fromJson(urlPreviewJson, URLPreviewData.class);
        return urlPreviewData;
    }

    /**
     * Empty JSON or any parse failure gives NONE, and a title or subtitle gives NORMAL; otherwise
     * age decides. For example, a timestamp 4000 ms old gives LOADING, and one 10000 ms old gives
     * INVALID.
     */
    public static int getURLPreviewStatus(BinderComment binderComment) {
        String urlPreviewJson = binderComment.getURLPreview();
        if (TextUtils.isEmpty(urlPreviewJson)) {
            return URLPreviewStatus.URL_STATUS_NONE;
        } else {
            try {
                Gson gson = new Gson();
                URLPreviewData urlPreviewData = gson.fromJson(urlPreviewJson, URLPreviewData.class);
                if (TextUtils.isEmpty(urlPreviewData.getTitle()) && TextUtils.isEmpty(urlPreviewData.getSubtitle())) {
                    long curTime = System.currentTimeMillis();
                    if ((curTime - urlPreviewData.getTimestamp()) >= LOADING_TIME) {
                        return URLPreviewStatus.URL_STATUS_INVALID;
                    } else {
                        return URLPreviewStatus.URL_STATUS_LOADING;
                    }
                } else {
                    return URLPreviewStatus.URL_STATUS_NORMAL;
                }
            } catch (Exception e) {
                return URLPreviewStatus.URL_STATUS_NONE;
            }
        }

    }

    public static String getUrl(String text) {
        String url = "";
        // REGEX is compiled again, case-insensitively, on every call.
        Pattern r = Pattern.compile(REGEX, Pattern.CASE_INSENSITIVE);
        Matcher m = r.matcher(text);

        // only text with exactly one link yields a url
        int i = 0;
        while (m.find()) {
            // A second match clears url, and later matches keep it cleared because i keeps
            // counting past 1.
            if (++i == 1) {
                url = m.group();
            } else {
                url = "";
            }
        }
        return url;
    }

    /**
     * The fetch runs in an AsyncTask. Success reaches onParseSuccess from onPostExecute on the
     * main thread, while onParseError is called directly from doInBackground on the worker thread.
     */
    public static void parseURL(final String url, final ParseURLListener parseListener) {
        AsyncTask<String, Void, Object> task = new AsyncTask<String, Void, Object>() {

            @Override
            protected Object doInBackground(String[] params) {
                Document doc;
                try {
                    if (url.toLowerCase().startsWith("http://")) {
                        doc = Jsoup.connect("https://" + url.substring(7)).get();
                    } else {
                        doc = Jsoup.connect(url)
                                .get();
                    }
                } catch (IOException e) {
                    // After a failed fetch the error listener is told and null is returned, which
                    // onPostExecute skips, so onParseSuccess does not fire.
                    e.printStackTrace();
                    if (parseListener != null) {
                        parseListener.onParseError();
                    }
                    return null;
                }
                URLPreviewData urlPreviewData = new URLPreviewData();
                // Stores the same https-rewritten url that was fetched.
                if (url.toLowerCase().startsWith("http://")) {
                    urlPreviewData.setUrl("https://" + url.substring(7));
                } else {
                    urlPreviewData.setUrl(url);
                }
                // Title fallback order: og:title content, then the document title, then the host
                // name of the url as passed in.
                Elements metaOgTitle = doc.select("meta[property=og:title]");
                String title = "";
                if (metaOgTitle.size() > 0) {
                    title = metaOgTitle.get(0).attr("content");
                }
                if (TextUtils.isEmpty(title)) {
                    title = doc.title();
                    if (TextUtils.isEmpty(title)) {
                        title = getHostName(url);
                    }
                }
                urlPreviewData.setTitle(title);

                // Description fallback order: og:description, then meta name=description, then the
                // https form of the url itself, so a successful fetch gets a subtitle even when
                // the page has no description.
                Elements metaOgDescription = doc.select("meta[property=og:description]");
                String description = "";
                if (metaOgDescription.size() > 0) {
                    description = metaOgDescription.get(0).attr("content");
                }
                if (TextUtils.isEmpty(description)) {
                    Elements metaDescription = doc.select("meta[name=description]");
                    if (metaDescription.size() > 0) {
                        description = metaDescription.get(0).attr("content");
                    }
                }
                if (TextUtils.isEmpty(description)) {
                    if (url.toLowerCase().startsWith("http://")) {
                        description = "https://" + url.substring(7);
                    } else {
                        description = url;
                    }
                }
                urlPreviewData.setSubtitle(description);

                // Image stays "" when the page has no og:image; no other source is tried.
                Elements metaOgImage = doc.select("meta[property=og:image]");
                String img = "";
                if (metaOgImage.size() > 0) {
                    img = metaOgImage.get(0).attr("content");
                }
                urlPreviewData.setImage(img);
                // Millisecond wall-clock time of the fetch, the same clock getURLPreviewStatus
                // compares against LOADING_TIME.
                urlPreviewData.setTimestamp(System.currentTimeMillis());
                return urlPreviewData;
            }

            @Override
            protected void onPostExecute(Object urlPreviewData) {
                super.onPostExecute(urlPreviewData);
                // A null result means the fetch failed and onParseError has already run.
                if (parseListener != null && urlPreviewData != null) {
                    parseListener.onParseSuccess((URLPreviewData) urlPreviewData);
                }
            }
        };
        task.execute(url);
    }

    public interface ParseURLListener {
        void onParseSuccess(URLPreviewData urlPreviewData);

        void onParseError();
    }

    /**
     * Applies the same case-insensitive http-to-https prefix rewrite as parseURL; every other
     * string passes through unchanged.
     */
    public static String getUrlForHttps(String url) {
        if (url.toLowerCase().startsWith("http://")) {
            url = "https://" + url.substring(7);
        }
        return url;
    }

    public static class URLPreviewData {
        @SerializedName("url")
        private String url;

        @SerializedName("title")
        private String title;

        @SerializedName("subtitle")
        private String subtitle;

        @SerializedName("image")
        private String image;

        @SerializedName("timestamp")
        private long timestamp;

        public String getImage() {
            return image;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Status codes returned by getURLPreviewStatus.
     */
    public interface URLPreviewStatus {
        int URL_STATUS_LOADING = 1;
        int URL_STATUS_INVALID = 2; // unavailable and timeout
        int URL_STATUS_NORMAL = 3;
        int URL_STATUS_NONE = 4;
    }
}
