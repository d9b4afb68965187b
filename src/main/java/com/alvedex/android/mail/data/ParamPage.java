/*
 * Paging settings used by ParamContactMailList and ParamSearchContractsMails. Holds a timestamp
 * anchor, a load direction and a page size, all as strings, with no checks on their values.
 */
package com.alvedex.android.mail.data;

/**
 * 分页参数
 */
public class ParamPage {
    private String timestamp; //加载第一页时，时间戳传当前时间，加载更多时，时间戳传本地数据库中对应navId中最后一个ts字段
    private String loadType; //翻页事件类型。1：往上拉；0：往下拉 （相对inbox往下 、往上）
    private String pageSize; // 列表大小

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setLoadType(String loadType) {
        this.loadType = loadType;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getLoadType() {
        return loadType;
    }

    public String getPageSize() {
        return pageSize;
    }

    /**
     * Each value is wrapped in quotes, so an unset field prints as timestamp='null'.
     */
    @Override
    public String toString() {
        return "ParamPage{" +
                "timestamp='" + timestamp + '\'' +
                ", loadType='" + loadType + '\'' +
                ", pageSize='" + pageSize + '\'' +
                '}';
    }
}
