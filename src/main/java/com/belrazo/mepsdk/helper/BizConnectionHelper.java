/*
 * Waits for the binder SDK's connection state to become CONNECTED by polling it every 200 ms on a
 * background thread, then runs the caller's work and reports the outcome through
 * OnConnectionListener. The static doTry polls on a ThreadHelper single executor and runs a
 * Runnable. The instance doTry polls in an AsyncTask and executes a UseCase on the main thread.
 * Only the instance variant is stored in task, so cleanup can cancel only that one; its listener
 * gets onPreTry before polling and onPostTry or onTryCancelled afterwards.
 */
package com.belrazo.mepsdk.helper;

import android.os.AsyncTask;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.mepsdk.domain.UseCase;
import com.belrazo.util.Log;
import com.belrazo.util.ThreadHelper;

public class BizConnectionHelper {

    private final static String TAG = "BizConnectionHelper";
    /**
     * Number of checks the instance doTry makes before giving up. It is compared for equality
     * after each failed check, so zero or less never matches and polling continues until
     * connected.
     */
    private int maxTries;
    private OnConnectionListener listener;
    /**
     * Holds only the most recent task started by the instance doTry; each new call overwrites it.
     */
    private AsyncTask<Void, Void, Void> task;

    public BizConnectionHelper(OnConnectionListener listener, int max) {
        this.listener = listener;
        this.maxTries = max;
    }

    public static void doTry(final Runnable runnable,
                             final OnConnectionListener listener,
                             int maxTimes) {
        ThreadHelper.executeBySingle(new ThreadHelper.Task<Boolean>() {

            // Starts at 1. With maxTimes = 2 the loop checks at counts 1, 2 and 3, then stops when
            // the post-increment test 3 <= 2 fails: maxTimes + 1 checks in total.
            private int tryCount = 1;

            @Override
            public Boolean doInBackground() throws Throwable {
                boolean isConnected;
                do {
                    // The pause comes before every check but the first, so an SDK that is already
                    // connected is reported at once; an interrupt is printed and polling goes on.
                    if (tryCount > 1) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    isConnected = SdkFactory.getBinderSdk().getConnectionState() == MxBinderSdk.ConnectionState.CONNECTED;
                    Log.v(TAG, "isConnected={}, try count={}", isConnected, tryCount);
                } while (!isConnected && tryCount++ <= maxTimes);

                return isConnected;
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onTryCancelled();
                }
            }

            @Override
            public void onSuccess(Boolean isConnected) {
                Log.d(TAG, "onSuccess() isConnected={}", isConnected);
                // When connected but runnable is null, neither the runnable nor onPostTry is
                // called.
                if (!isConnected) {
                    if (listener != null) {
                        listener.onPostTry(false);
                    }

                } else if (runnable != null) {
                    runnable.run();

                    if (listener != null) {
                        listener.onPostTry(true);
                    }
                }
            }

            @Override
            public void onFail(Throwable throwable) {

            }
        }, 5);
    }

    public void cleanup() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    /**
     * check the connection state, then execute the UseCase if connected
     *
     * @param useCase
     * @param argument
     * @param <T>
     * @param <K>
     */
    public <T, K> void doTry(final UseCase<T, K> useCase, final T argument) {
        task = new AsyncTask<Void, Void, Void>() {

            private int tryCount;

            @Override
            protected void onCancelled() {
                Log.d(TAG, "onCancelled: ");
                if (listener != null) {
                    listener.onTryCancelled();
                }
            }

            @Override
            protected void onPreExecute() {
                Log.d(TAG, "onPreExecute: ");
                tryCount = 0;
                if (listener != null) {
                    listener.onPreTry();
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                Log.d(TAG, "doInBackground: ");
                do {
                    if (tryCount > 0) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    if (SdkFactory.getBinderSdk().getConnectionState() == MxBinderSdk.ConnectionState.CONNECTED) {
                        Log.i(TAG, "doTry: success after tried {} times", tryCount);
                        return null;
                    }

                    tryCount++;

                    // With maxTries = 3, checks happen at counts 0, 1 and 2; after the third
                    // failure tryCount becomes 3 and the loop ends, giving maxTries checks in
                    // total.
                    if (tryCount == maxTries) {
                        Log.i(TAG, "doTry: reach to the max {} times", maxTries);
                        return null;
                    } else {
                        Log.i(TAG, "doTry: already tried {} times", tryCount);
                    }
                } while (true);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                Log.d(TAG, "onPostExecute: ");
                // The state is read again here rather than taken from doInBackground, which
                // returns nothing. A connection lost between the two calls is therefore reported
                // as a failure and the use case is skipped.
                if (SdkFactory.getBinderSdk().getConnectionState() != MxBinderSdk.ConnectionState.CONNECTED) {
                    Log.d(TAG, "onPostExecute: connection disconnected");
                    if (listener != null) {
                        listener.onPostTry(false);
                    }

                } else if (useCase != null) {
                    Log.d(TAG, "onPostExecute: connected");
                    // Runs on the main thread, where onPostExecute is delivered. Cancelling
                    // through cleanup makes AsyncTask call onCancelled instead, so the use case
                    // does not run.
                    useCase.execute(argument);
                    if (listener != null) {
                        listener.onPostTry(true);
                    }
                }
            }
        };

        // The thread-pool executor lets this task run alongside other AsyncTasks instead of
        // queuing behind them on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
    }

    /**
     * 当需要互动的场景可以利用这个回调，
     * 例如在{@link OnConnectionListener#onPreTry()}中把不可点击的view变为loading，
     * 在{@link OnConnectionListener#onPostTry(boolean)}中恢复可点击。
     */
    public interface OnConnectionListener {

        /**
         * 连接前调用
         */
        public void onPreTry();

        /**
         * 连接尝试次数结束之后调用
         *
         * @param connected true代表连接成功，false则代表连接失败
         */
        public void onPostTry(boolean connected);

        /**
         * 当执行{@link BizConnectionHelper#cleanup()}
         */
        public void onTryCancelled();
    }
}
