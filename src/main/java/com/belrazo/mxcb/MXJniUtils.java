package com.belrazo.mxcb;

import android.os.Handler;
import android.os.Looper;

/*!
*@class_name:MXJniUtils
*@class_desc:Posts messages from native code to the UI thread and hands them back to native code there.
 */
public class MXJniUtils {

    /**
     * This may be called from any thread. The four values are captured and handed to native code
     * later on the main thread. Posts go through one shared Handler, so they arrive in the order
     * they were made.
     */
    public void postMessage(final long srcObj, final long msg, final long wParam, final long lParam) {
        HandlerOnUIThread.getInstance().post(new Runnable() {
            public void run() {
                onPostMessageAtUiThread(srcObj, msg, wParam, lParam);
            }
        });
    }

    /*!
    @method_name: onPostMessageAtUiThread
    @method_desc: Delivers a posted message to native code on the UI thread
    @method_return:void
     */
    private native void onPostMessageAtUiThread(long srcObj, long msg, long wParam, long lParam);


    private static class HandlerOnUIThread {
        private static HandlerOnUIThread m_instance;
        private Handler m_handler = null;

        private HandlerOnUIThread() {
            // The handler is bound to the main looper whatever thread creates it, so callers on
            // threads without a Looper can still post.
            m_handler = new Handler(Looper.getMainLooper());
        }

        /**
         * The method is synchronized so that concurrent first calls from different threads share
         * one Handler.
         */
        public static synchronized HandlerOnUIThread getInstance() {
            if (m_instance == null) {
                m_instance = new HandlerOnUIThread();
            }
            return m_instance;
        }

        public void post(Runnable r) {
            m_handler.post(r);
        }
    }
}
