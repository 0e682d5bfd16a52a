// Stand-in for the cjj MaterialRefreshLayout library's listener (com.cjj), written for this project.
package com.cjj;

public abstract class MaterialRefreshListener {

    /** 下拉刷新 */
    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    /** 上拉加载更多 */
    public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
    }
}
