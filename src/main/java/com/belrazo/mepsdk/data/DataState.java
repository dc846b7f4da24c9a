/*
 * Wraps a value of any type together with the state of its request and, for failures, an error
 * code, a message or a throwable. Each constructor fills a different subset of these fields and
 * leaves the rest at their defaults: null data, state IDLE and error code 0.
 */
package com.belrazo.mepsdk.data;

public class DataState<T> {
    private T data;
    private State state = State.IDLE;
    private int errorCode;
    private Throwable throwable;
    private String errorMessage;

    public T getData() {
        return data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public State getState() {
        return state;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setState(State state) {
        this.state = state;
    }

    /**
     * The two load-more states are separate from REQUESTING and COMPLETED, so a caller can tell
     * which kind of load a result came from.
     */
    public enum State {
        IDLE,
        REQUESTING,
        COMPLETED,
        FAILED,
        LOAD_MORE_REQUESTING,
        LOAD_MORE_COMPLETED
    }

    public DataState() {
    }

    public DataState(T data) {
        this.data = data;
    }

    public DataState(T data, State state) {
        this.data = data;
        this.state = state;
    }

    public DataState(State state) {
        this.state = state;
    }

    /**
     * Leaves the message null; the throwable stays null in this form and in the three-argument
     * form.
     */
    public DataState(State state, int errorCode) {
        this(state, errorCode, null);
    }

    public DataState(State state, int errorCode, String errorMessage) {
        this.state = state;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public DataState(State state, Throwable throwable) {
        this.state = state;
        this.throwable = throwable;
    }
}
