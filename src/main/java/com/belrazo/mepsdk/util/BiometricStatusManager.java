/*
 * Holds the process-wide state of a biometric prompt as one of the int constants and notifies one
 * registered listener when the prompt is cancelled. Callers report each transition through
 * setBiometricPromptStatus, and isPromptShowing derives from the stored status whether a prompt is
 * still on screen.
 */
package com.belrazo.mepsdk.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The BiometricStatusManager class is used to manage the biometric login status.
 * Such as INIT, SUCCEEDED, CANCELED
 */
public class BiometricStatusManager {
    private int promptStatus = NONE;
    private BiometricStatusManager.OnPromptCanceledListener onPromptListener;

    private static volatile BiometricStatusManager instance;

    public static final int NONE = 0;

    // The biometric verification is started
    public static final int INIT = 1;

    // The biometric verification is successful.
    public static final int SUCCEEDED = 2;

    // The biometric verification is failed.
    public static final int FAILED = 3;

    // Fatal error occurred.
    public static final int ERROR = 4;

    //The biometric verification is cancelled.
    public static final int CANCELED = 5;

    @Retention(RetentionPolicy.SOURCE)
    public @interface BiometricStatus {
    }

    /**
     * Lazily creates the single instance; the field is volatile and checked again inside the class
     * lock so that concurrent first calls build only one object.
     */
    public static BiometricStatusManager getInstance() {

        if (instance == null) {
            synchronized (BiometricStatusManager.class) {
                if (instance == null) {
                    instance = new BiometricStatusManager();
                }
            }
        }

        return instance;
    }

    /**
     * Counts INIT and FAILED as showing; NONE, SUCCEEDED, ERROR and CANCELED count as not showing.
     */
    public boolean isPromptShowing() {
        return promptStatus == INIT || promptStatus == FAILED;
    }

    /**
     * Setting the status already held does nothing, so a repeated CANCELED does not call the
     * listener twice. The listener is dropped on SUCCEEDED and, after being called once, on
     * CANCELED; INIT, FAILED and ERROR only store the status.
     */
    public void setBiometricPromptStatus(int status) {
        if (promptStatus != status) {
            promptStatus = status;
            switch (status) {
                case INIT:
                    break;
                case SUCCEEDED:
                    onPromptListener = null;
                    break;
                case FAILED:
                    break;
                case ERROR:
                    break;
                case CANCELED: {
                    if (null != onPromptListener) {
                        onPromptListener.onCanceled();
                        onPromptListener = null;
                    }
                    break;
                }
            }
        }
    }

    public void setOnBiometricPromptListener(BiometricStatusManager.OnPromptCanceledListener listener) {
        onPromptListener = listener;
    }

    interface OnPromptCanceledListener {
        void onCanceled();
    }
}
