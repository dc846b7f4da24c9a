/*
 * Supplies the app's interactors from one lazily created factory and runs the background task that
 * loads replacement wording for the internal and client terms. Most make methods build a new
 * interactor on each call. The call-log, category and login interactors are kept in fields after
 * the first call, and the profile and capability ones come from their own getInstance.
 * TermReplacementTask reads both terms from OrgBranding off the main thread, refreshes a cached
 * JSON file per custom term, applies its entries through Restring and then reports completion on
 * the main thread. The login interactor starts the same task through the callback it is built
 * with.
 */
package com.belrazo.sdk.common.impl;

import android.app.Application;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ice.restring.hotfix.Restring;
import com.belrazo.binder.model.interactor.ACDChannelListInteractor;
import com.belrazo.binder.model.interactor.ACDChannelListInteractorImpl;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LoginInteractor;
import com.belrazo.binder.model.interactor.LoginInteractorImpl;
import com.belrazo.binder.model.interactor.MemberProfileInteractor;
import com.belrazo.binder.model.interactor.MemberProfileInteractorImpl;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.MyTodoListInteractor;
import com.belrazo.binder.model.interactor.MyTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.interactor.UserCallLogsInteractor;
import com.belrazo.binder.model.interactor.UserCallLogsInteractorImpl;
import com.belrazo.binder.model.interactor.UserCapInteractor;
import com.belrazo.binder.model.interactor.UserCapInteractorImpl;
import com.belrazo.binder.model.interactor.UserCategoriesInteractor;
import com.belrazo.binder.model.interactor.UserCategoriesInteractorImpl;
import com.belrazo.binder.model.interactor.UserContactsInteractor;
import com.belrazo.binder.model.interactor.UserContactsInteractorImpl;
import com.belrazo.binder.model.interactor.UserMeetsInteractor;
import com.belrazo.binder.model.interactor.UserMeetsInteractorImpl;
import com.belrazo.binder.model.interactor.UserTeamsInteractor;
import com.belrazo.binder.model.interactor.UserTeamsInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;
import com.belrazo.util.IOUtilsCompat;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONObject;

public class InteractorFactory {

    /**
     * Volatile so that a thread skipping the lock in getInstance sees a fully constructed factory
     * once another thread has published it.
     */
    private static volatile InteractorFactory instance = null;

    /**
     * Created on first request and then returned to every later caller, as with
     * userCategoriesInteractor; because the factory is held in one static instance, each such
     * field yields a single interactor for the app.
     */
    private UserCallLogsInteractorImpl userCallLogsInteractor;
    private UserCategoriesInteractor userCategoriesInteractor;
    /**
     * Built once with the callback that runs term replacement after login; later calls return the
     * same object, so that callback is kept for the life of the factory.
     */
    private LoginInteractorImpl loginInteractor;

    /**
     * Double-checked locking: the unsynchronized null test skips the lock once the instance
     * exists, and the second test inside the lock stops two threads that both saw null from each
     * creating a factory.
     */
    public static InteractorFactory getInstance() {
        if (instance == null) {
            synchronized (InteractorFactory.class) {
                if (instance == null) {
                    instance = new InteractorFactory();
                }
            }
        }
        return instance;
    }


    /**
     * Does the term download and string replacement on a background thread, and AsyncTask delivers
     * onPostExecute on the main thread afterwards. An AsyncTask instance can be executed only
     * once, so both callers create a new task per run.
     */
    static class TermReplacementTask extends AsyncTask<Void, Void, Void> {
        private Interactor.Callback<Void> callback;
        /**
         * When true, a term whose cache file already exists is applied from that cache without any
         * network request.
         */
        private final boolean isOffline;

        public TermReplacementTask(boolean isOffline, Interactor.Callback<Void> callback) {
            this.callback = callback;
            this.isOffline = isOffline;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Log.d("TermReplacementTask", "doInBackground: begin, mIsOffline={}", isOffline);
            // Called before the term getters below, which read from the same OrgBranding instance.
            OrgBranding.getInstance().initializeWithISDK();

            Application application = ApplicationDelegate.getInstance().getApplication();
            // Without an application there is no cache directory, so the task ends here;
            // onPostExecute still runs and the callback still completes.
            if (application == null)
                return null;

            String internalTerm = OrgBranding.getInstance().getInternalTerm();
            String clientTerm = OrgBranding.getInstance().getClientTerm();
            Log.d("TermReplacementTask", "internal={}, client={}", internalTerm, clientTerm);

            // If either term is missing or still the default word, all earlier overrides are
            // cleared before any are applied. For example, internal "Staff" with client "Client"
            // resets everything and then reapplies only staff.json, so client wording from an
            // earlier run is dropped.
            if (TextUtils.isEmpty(internalTerm) || internalTerm.equals("Internal")
                    || TextUtils.isEmpty(clientTerm) || clientTerm.equals("Client")) {
                Restring.reset();
            }


            // Only a custom internal term is looked up: "Staff" becomes staff.json in the app
            // cache directory, and the same file name is appended to the internal terms path on
            // the base domain.
            if (!TextUtils.isEmpty(internalTerm) && !internalTerm.equals("Internal")) {
                String fileName = internalTerm.toLowerCase() + ".json";
                File cacheFile = new File(application.getCacheDir(), fileName);

                // The network is skipped only when offline and a cached copy exists; offline with
                // no cache still attempts a download, and online always asks the server.
                if (!isOffline || !cacheFile.exists()) {
                    // File.lastModified returns 0 for a missing file, so a first run sends a zero
                    // If-Modified-Since and accepts any dated response.
                    long cacheFileModified = cacheFile.lastModified();
                    URL url = null;
                    InputStream is = null;
                    FileOutputStream os = null;
                    HttpURLConnection huc = null;
                    try {
                        url =
                                new URL(String.format("https://%s/web/assets/terms/android/internal/%s",
                                        ChatClientDelegateImpl.getInstance().getBaseDomain(), fileName));
                        huc = (HttpURLConnection) url.openConnection();
                        huc.setIfModifiedSince(cacheFileModified);

                        // Downloads only when the server's Last-Modified is newer than the cache
                        // and the status is 200; a 304 reply to the conditional request fails the
                        // status test. A response without a Last-Modified header yields 0 from
                        // getLastModified and leaves the cache as it was.
                        if (huc.getLastModified() > cacheFileModified &&
                                huc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            is = huc.getInputStream();
                            // Opening the stream truncates the cache file. If the copy throws
                            // partway, the partial file is removed so a later run downloads it again.
                            os = new FileOutputStream(cacheFile);

                            final byte[] b = new byte[1024];
                            int r;
                            while ((r = is.read(b)) != -1) {
                                os.write(b, 0, r);
                            }
                            os.close();
                            is.close();
                        }
                        huc.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (os != null) {
                            IOUtilsCompat.closeQuietly(os);
                            cacheFile.delete();
                        }
                    } finally {
                        // Covers the paths that leave the try early; a second close on a stream
                        // already closed in the try has no effect.
                        IOUtilsCompat.closeQuietly(is);
                        IOUtilsCompat.closeQuietly(os);
                    }
                }
                // Applied whether or not a download happened, so an unchanged or offline cache
                // still takes effect; if no copy was ever stored, the file is absent and
                // replaceFromFile returns at once.
                replaceFromFile(cacheFile);
            }

            // Same steps as the internal-term branch, using the client term and the client path
            // segment.
            if (!TextUtils.isEmpty(clientTerm) && !clientTerm.equals("Client")) {
                String fileName = clientTerm.toLowerCase() + ".json";
                File cacheFile = new File(application.getCacheDir(), fileName);

                if (!isOffline || !cacheFile.exists()) {
                    long cacheFileModified = cacheFile.lastModified();
                    URL url = null;
                    InputStream is = null;
                    FileOutputStream os = null;
                    HttpURLConnection huc = null;
                    try {
                        url =
                                new URL(String.format("https://%s/web/assets/terms/android/client/%s",
                                        ChatClientDelegateImpl.getInstance().getBaseDomain(), fileName));
                        huc = (HttpURLConnection) url.openConnection();
                        huc.setIfModifiedSince(cacheFileModified);

                        if (huc.getLastModified() > cacheFileModified &&
                                huc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            is = huc.getInputStream();
                            os = new FileOutputStream(cacheFile);

                            final byte[] b = new byte[1024];
                            int r;
                            while ((r = is.read(b)) != -1) {
                                os.write(b, 0, r);
                            }
                            os.close();
                            is.close();
                        }
                        huc.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (os != null) {
                            IOUtilsCompat.closeQuietly(os);
                            cacheFile.delete();
                        }
                    } finally {
                        IOUtilsCompat.closeQuietly(is);
                        IOUtilsCompat.closeQuietly(os);
                    }
                }
                replaceFromFile(cacheFile);
            }

            Log.d("TermReplacementTask", "doInBackground: end");
            return null;
        }

        /**
         * Expects a JSON object whose top-level keys each map to an object of key and string
         * pairs, and passes every pair to Restring.setString with the top-level key as its first
         * argument. A parse error or a non-object value stops the walk, and pairs set before that
         * point stay applied.
         */
        private void replaceFromFile(File file) {
            if (!file.exists())
                return;

            Log.d("TermReplacementTask", "replaceFromFile: ");
            try {
                String s = IOUtilsCompat.toString(new FileInputStream(file), StandardCharsets.UTF_8);
                JSONObject json = new JSONObject(s);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String resource = keys.next();
                    JSONObject res = json.getJSONObject(resource);
                    Iterator<String> keys2 = res.keys();
                    while (keys2.hasNext()) {
                        String key = keys2.next();
                        Restring.setString(resource, key, res.getString(key));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Log.d("TermReplacementTask", "onPostExecute: ");
            if (callback != null)
                callback.onCompleted(null);
        }
    }

    /**
     * Starts a new task on each call; AsyncTask requires execute to be called from the main
     * thread.
     */
    public void getMultiAccountTermReplacement(boolean isOffline, final Interactor.Callback<Void> callback) {
        TermReplacementTask task = new TermReplacementTask(isOffline, callback);
        task.execute();
    }

    public ACDChannelListInteractor makeACDChannelListInteractor() {
        return new ACDChannelListInteractorImpl();
    }

    public BinderFileFolderInteractor makeBinderFileFolderInteractor() {
        return new BinderFileFolderInteractorImpl();
    }

    public BinderFlowInteractor makeBinderFlowInteractor() {
        return new BinderFlowInteractorImpl();
    }

    public BinderInteractor makeBinderInteractor() {
        return new BinderInteractorImpl();
    }

    public BinderTodoListInteractor makeBinderTodoListInteractor() {
        return new BinderTodoListInteractorImpl();
    }

    public FileImportInteractor makeFileImportInteractor() {
        return new FileImportInteractorImpl();
    }

    /**
     * The callback handed to LoginInteractorImpl receives another callback and answers it by
     * running term replacement online, with isOffline false, then completing that inner callback
     * from onPostExecute.
     */
    public LoginInteractor makeLoginInteractor() {
        if (loginInteractor == null) {
            loginInteractor = new LoginInteractorImpl(new Interactor.Callback<Interactor.Callback<Void>>() {
                @Override
                public void onCompleted(Interactor.Callback<Void> cb) {
                    TermReplacementTask task = new TermReplacementTask(false, cb);
                    task.execute();
                }

                @Override
                public void onError(int errorCode, String message) {

                }
            });
        }
        return loginInteractor;
    }

    public MemberProfileInteractor makeMemberProfileInteractor() {
        return new MemberProfileInteractorImpl();
    }

    /**
     * Returns the interactor's own shared instance rather than a new object, as
     * makeUserCapInteractor does.
     */
    public MyProfileInteractor makeMyProfileInteractor() {
        return MyProfileInteractorImpl.getInstance();
    }

    public MyTodoListInteractor makeMyTodoListInteractor() {
        return new MyTodoListInteractorImpl();
    }

    public TodoProfileInteractor makeTodoProfileInteractor() {
        return new TodoProfileInteractorImpl();
    }

    public UserBindersInteractor makeUserBindersInteractor() {
        return new UserBindersInteractorImpl();
    }

    public UserCallLogsInteractor makeUserCallLogsInteractor() {
        if (userCallLogsInteractor == null) {
            userCallLogsInteractor = new UserCallLogsInteractorImpl();
        }
        return userCallLogsInteractor;
    }

    public UserCapInteractor makeUserCapInteractor() {
        return UserCapInteractorImpl.getInstance();
    }

    public UserCategoriesInteractor makeUserCategoriesInteractor() {
        if (userCategoriesInteractor == null) {
            userCategoriesInteractor = new UserCategoriesInteractorImpl();
        }
        return userCategoriesInteractor;
    }

    public UserContactsInteractor makeUserContactsInteractor() {
        return new UserContactsInteractorImpl();
    }

    public UserMeetsInteractor makeUserMeetsInteractor() {
        return new UserMeetsInteractorImpl();
    }

    public UserTeamsInteractor makeUserTeamsInteractor() {
        return new UserTeamsInteractorImpl();
    }

}
