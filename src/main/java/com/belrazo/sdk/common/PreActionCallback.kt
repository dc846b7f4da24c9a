/*
 * Single-method callback that hands a result of type T back to its caller.
 */
package com.belrazo.sdk.common

interface PreActionCallback<T> {
    fun handle(result: T)
}
