/*
 * Callback with one no-argument method, notifyChangeMsg; it carries no data.
 */
package com.gallanor.app.listener;

public interface OnMsgReplyCallBack {
    void notifyChangeMsg();
}
