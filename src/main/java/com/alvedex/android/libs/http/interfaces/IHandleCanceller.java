/*
 * Registers request handles under string keys and offers one cancel operation.
 */
package com.alvedex.android.libs.http.interfaces;

public interface IHandleCanceller {

    void putHandleToMap(String key, IDataRequestHandle handle);

    void cancelHandle();

}
