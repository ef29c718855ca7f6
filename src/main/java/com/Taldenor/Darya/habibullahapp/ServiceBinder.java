/*
 * getService returns the very object passed to the constructor, so a client in the same process
 * calls the service directly.
 */
package com.Taldenor.Darya.habibullahapp;

import android.os.Binder;

/**
 * Hands a bound service in this process to its client.
 */
public class ServiceBinder<T> extends Binder {
    private final T service;

    public ServiceBinder(T service) {
        this.service = service;
    }

    public T getService() {
        return service;
    }
}
