/*
 * Carries a value that may be null through a stream that does not accept null items.
 */
package com.selmeno.chatapp.model.beans;

public class ObjectHolder<T> {
    private final T value;

    public ObjectHolder(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }
}
