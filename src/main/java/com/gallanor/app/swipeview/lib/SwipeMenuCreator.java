/*
 * Callback that fills a given SwipeMenu with its items.
 */
package com.gallanor.app.swipeview.lib;

/**
 * 设置侧滑菜单
 * 
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);

}
