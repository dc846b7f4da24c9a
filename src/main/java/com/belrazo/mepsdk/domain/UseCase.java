package com.belrazo.mepsdk.domain;

/**
 * Base for a use case that holds one argument of type K and reports to a callback of type T.
 */
public abstract class UseCase<T, K> {

    protected K argument;

    /**
     * Constructs an {@link UseCase}.
     *
     * @param argument
     */
    protected UseCase(K argument) {
        this.argument = argument;
    }

    /**
     * Executes the current use case.
     */
    public abstract void execute(T callback);

    public abstract void dispose();
}
