/*
 * Declares a single no-argument callback, onLoadMore, that returns nothing.
 */
package com.lanretec.tmadmin.utils;

public interface OnLoadMoreListener {

    void onLoadMore();
}
