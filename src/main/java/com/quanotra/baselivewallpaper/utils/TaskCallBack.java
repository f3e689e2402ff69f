/*
 * Reports an asynchronous outcome as either onSuccess or onFail. SimpleTaskCallback does nothing
 * for both, so a caller can override only the one it needs.
 */
package com.quanotra.baselivewallpaper.utils;

public interface TaskCallBack<T> {

    void onSuccess(T result);

    void onFail(Throwable exception);

    class SimpleTaskCallback<T> implements TaskCallBack<T> {
        @Override
        public void onSuccess(T result) {
        }

        @Override
        public void onFail(Throwable exception) {
        }
    }
}
