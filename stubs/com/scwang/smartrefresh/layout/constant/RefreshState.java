// Stand-in for the SmartRefreshLayout library (com.scwang.smartrefresh.layout): the layout's states.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None, PullDownToRefresh, Refreshing, PullUpToLoad, Loading
}
