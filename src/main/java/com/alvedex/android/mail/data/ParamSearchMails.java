/*
 * Parameters for a full-text search inside one folder, given by navId and its type, plus a
 * keyword, a search mode and paging. Paging uses the nested PageParamsEntity. That class has the
 * same three string fields as ParamPage but is a separate type, so a ParamPage cannot be passed in
 * directly.
 */
package com.alvedex.android.mail.data;

/**
 * 全文搜索(搜索文件夹内邮件)
 */
public class ParamSearchMails {
    private String navId; //导航id
    private String type; //	文件夹属性(0：系统文件夹、1：自定义文件夹)
    private String keyword; //关键字
    private String searchType; //	搜索方式类型(0：全文检索  、1 ：只搜索联系人 、2：只搜索邮件内容, 暂时只支持0)
    /**
     * Null until setPageParams is called.
     */
    private PageParamsEntity pageParams;

    public void setNavId(String navId) {
        this.navId = navId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    public void setPageParams(PageParamsEntity pageParams) {
        this.pageParams = pageParams;
    }

    public String getNavId() {
        return navId;
    }

    public String getType() {
        return type;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getSearchType() {
        return searchType;
    }

    public PageParamsEntity getPageParams() {
        return pageParams;
    }

    /**
     * Nested paging holder with timestamp, load direction and page size as strings. It has no
     * toString, so printing it shows only the default class name and hash.
     */
    public static class PageParamsEntity {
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
    }
}
