/*
 * Holds a version-check response: an int status, a message, and a RowEntity with the version
 * details. Values go in through setters and come out through getters, with no checks. An unset
 * status stays 0.
 */
package com.alvedex.android.libs.http.bean;

public class VersionResult {

    /**
     * This field is null until setRow is called, so getRow can return null, for example when the
     * response had no version details.
     */
    private RowEntity row;
    private int status;
    private String msg;

    public void setRow(RowEntity row) {
        this.row = row;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public RowEntity getRow() {
        return row;
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * The field names keep underscores, and each getter and setter name repeats them, such as
     * getVersion_code.
     */
    public static class RowEntity {

        private String version_number;
        /**
         * version_code is an int, while version_number is a String. A numeric comparison only
         * works on version_code: 12 > 9 as numbers, but "1.10" sorts before "1.9" under
         * String.compareTo. An unset version_code reads as 0.
         */
        private int version_code;
        private String checksum;
        private String upgrade_version;
        private String down_url;
        private String code_address;
        private String down_address;
        private String remark;

        public void setVersion_number(String version_number) {
            this.version_number = version_number;
        }

        public void setVersion_code(int version_code) {
            this.version_code = version_code;
        }

        public void setChecksum(String checksum) {
            this.checksum = checksum;
        }

        public void setUpgrade_version(String upgrade_version) {
            this.upgrade_version = upgrade_version;
        }

        public void setDown_url(String down_url) {
            this.down_url = down_url;
        }

        public void setCode_address(String code_address) {
            this.code_address = code_address;
        }

        public void setDown_address(String down_address) {
            this.down_address = down_address;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getVersion_number() {
            return version_number;
        }

        public int getVersion_code() {
            return version_code;
        }

        public String getChecksum() {
            return checksum;
        }

        public String getUpgrade_version() {
            return upgrade_version;
        }

        public String getDown_url() {
            return down_url;
        }

        public String getCode_address() {
            return code_address;
        }

        public String getDown_address() {
            return down_address;
        }

        public String getRemark() {
            return remark;
        }
    }
}
