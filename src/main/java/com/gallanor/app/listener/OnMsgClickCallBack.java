/*
 * Single-method callback that passes a list position as an int.
 */
package com.gallanor.app.listener;

public interface OnMsgClickCallBack {
    void showReplyMsg(int position);
}
