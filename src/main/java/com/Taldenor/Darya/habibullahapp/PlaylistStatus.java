/*
 * The values are ordered by stage: loading outcomes, then expanding, then saving, each stage
 * ending in its error or cancelled value.
 */
package com.Taldenor.Darya.habibullahapp;

/**
 * The states PlaylistManager stores for its requests.
 */
public enum PlaylistStatus {
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}
