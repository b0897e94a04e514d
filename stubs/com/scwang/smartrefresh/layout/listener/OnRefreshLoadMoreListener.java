// Stand-in for the SmartRefreshLayout library (com.scwang.smartrefresh.layout): both callbacks.
package com.scwang.smartrefresh.layout.listener;

public interface OnRefreshLoadMoreListener extends OnRefreshListener, OnLoadMoreListener {
}
