package com.belrazo.binder.model.interactor;

/**
 * Interactor is the responsibility to handle business logic. <br>
 * Data Sources.<br>
 * Calculate and process data.
 * 
 */
public interface Interactor {
    /**
     * Callback is used to communicate with data sources.
     * Interactor perform processing data with MxBinderSdk, and communicate with Data Sources and Presenter via this callback.
     *
     * @param <T> the result type passed to the callback via {@link #onCompleted(Object)}
     */
    interface Callback<T> {
        /**
         * Called when interaction work is completed. <br>
         * Data is passed to callback, processed data
         *
         * @param result the result
         */
        public void onCompleted(T result);

        /**
         * Error occurs.
         * @param errorCode the result code
         * @param errorMsg the error message
         */
        public void onError(int errorCode, String errorMsg);
    }

    /**
     * Adds a completion hook that receives a file descriptor as a string. onCompleted and onError
     * are still inherited from Callback.
     */
    interface Callback2<T> extends Callback<T> {
        public void onFileDescriptorCompleted(String fileDescriptor);
    }
}
