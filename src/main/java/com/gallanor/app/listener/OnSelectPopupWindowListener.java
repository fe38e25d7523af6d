/*
 * Callback that reports a chosen position as an int index.
 */
package com.gallanor.app.listener;

public interface OnSelectPopupWindowListener {
    void onSelect(int position);
}
