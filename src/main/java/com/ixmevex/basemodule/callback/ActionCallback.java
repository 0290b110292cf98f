/*
 * Listener with four callbacks; onResult and onStateChanged take state and success in opposite
 * order.
 */
package com.ixmevex.basemodule.callback;

public interface ActionCallback {
    void onComplete();
    void onResult(int state, boolean isSuccess);
    void onStateChanged(boolean isSuccess, int state);
    void onCancel();
}
