/*
 * Immutable record of one button tap on a transaction step, filled entirely by the constructor and
 * read only through getters; the app receives it through the listener set with
 * ChatClientDelegate.setOnTransactionButtonListener.
 */
package com.belrazo.sdk.chat.model;

/**
 * Sent to the app when the user taps a button of a transaction step: the transaction, the step
 * and button, the button's payload, and the transaction's callback URL and step timeout.
 */
public class TransactionData {
    private final String transactionId;
    private final long stepFinishTime;
    private final String stepId;
    private final String buttonId;
    /**
     * Kept as an opaque string; nothing here parses or validates it.
     */
    private final String payload;
    private final String callbackUrl;
    private final long stepTimeout;

    /**
     * Stores every argument as given, with no null or range checks, so any string may be null and
     * the two longs may hold any value, including zero or negative.
     */
    public TransactionData(String transactionId, long stepFinishTime, String stepId, String buttonId,
                           String payload, String callbackUrl, long stepTimeout) {
        this.transactionId = transactionId;
        this.stepFinishTime = stepFinishTime;
        this.stepId = stepId;
        this.buttonId = buttonId;
        this.payload = payload;
        this.callbackUrl = callbackUrl;
        this.stepTimeout = stepTimeout;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public long getStepFinishTime() {
        return stepFinishTime;
    }

    public String getStepId() {
        return stepId;
    }

    public String getButtonId() {
        return buttonId;
    }

    public String getPayload() {
        return payload;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public long getStepTimeout() {
        return stepTimeout;
    }
}
