/*
 * Holds the request for one page of a mail list: a navigation id and type, plus paging values in
 * PageParamsEntity. Every field is a String stored by a plain setter and is null until set.
 */
package com.alvedex.android.mail.data;

public class ReqMailListParams {
        private String navId;
        private String type;
        private PageParamsEntity pageParams;

        public void setNavId(String navId) {
            this.navId = navId;
        }

        public void setType(String type) {
            this.type = type;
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

        public PageParamsEntity getPageParams() {
            return pageParams;
        }

        /**
         * Paging cursor. timestamp, loadType and pageSize are all kept as text, so numeric values
         * such as a page size of 20 have to be turned into strings like "20" before being set,
         * since the setters take String only.
         */
        public static class PageParamsEntity {
            private String timestamp;
            private String loadType;
            private String pageSize;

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
