/*
 * Async result callback; AuthManager may pass a null exception to onFailure.
 */
package com.cyberen.airua.Interfaces;

public interface SuccessFailureHandler {
    void onSuccess(Object... params);
    void onFailure(Exception e);
}
