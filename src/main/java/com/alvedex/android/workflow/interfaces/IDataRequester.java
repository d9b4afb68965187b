package com.alvedex.android.workflow.interfaces;

/**
 * Screen that can load its own data. isFirstLoad decides whether a loading indicator is shown.
 */
public interface IDataRequester {

    /**
     * @return true 第一次请求数据，显示加载loading；false 界面有数据历史数据，不是第一次请求数据
     */
    boolean isFirstLoad();

    void requestData();

}
