/*
 * A serializable set of search criteria: query type, case name, reason, paging, category, keyinfo,
 * priority, initiator, a start-time range held as strings, and status. Every field starts null and
 * the setters store values unchecked, so a criterion the caller never sets stays null. toString
 * prints each field for logging.
 */
package com.alvedex.android.workflow.bean.params;

import java.io.Serializable;

public class AdvancedSearchParams implements Serializable {


    /**
     * The fields have no access modifier, so classes in the same package can read and write them
     * directly without going through the setters.
     */
    Integer queryType;  //查询类型
    String caseName;
    String reason;
    /**
     * Integer wrappers rather than int, so page and rows can be null when unset; no range check
     * stops a zero or negative value.
     */
    Integer page;
    Integer rows;

    String categoryId;
    String keyinfo;
    Integer priority;   //紧急程度
    String initiatorId;

    /**
     * Both bounds are plain strings; nothing here parses them or checks that the begin value comes
     * before the end value.
     */
    String startTimeBegin;
    String startTimeEnd;
    Integer status;

    /**
     * A null Integer or String prints as null; the String fields are quoted, so an unset caseName
     * shows as caseName='null'.
     */
    @Override
    public String toString() {
        return "AdvancedSearchParams{" +
                "queryType=" + queryType +
                ", caseName='" + caseName + '\'' +
                ", reason='" + reason + '\'' +
                ", page=" + page +
                ", rows=" + rows +
                ", categoryId='" + categoryId + '\'' +
                ", keyinfo='" + keyinfo + '\'' +
                ", priority=" + priority +
                ", initiatorId='" + initiatorId + '\'' +
                ", startTimeBegin='" + startTimeBegin + '\'' +
                ", startTimeEnd='" + startTimeEnd + '\'' +
                ", status=" + status +
                '}';
    }

    public Integer getQueryType() {
        return queryType;
    }

    public void setQueryType(Integer queryType) {
        this.queryType = queryType;
    }

    public String getCaseName() {
        return caseName;
    }

    public void setCaseName(String caseName) {
        this.caseName = caseName;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public Integer getRows() {
        return rows;
    }

    public void setRows(Integer rows) {
        this.rows = rows;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getKeyinfo() {
        return keyinfo;
    }

    public void setKeyinfo(String keyinfo) {
        this.keyinfo = keyinfo;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public String getInitiatorId() {
        return initiatorId;
    }

    public void setInitiatorId(String initiatorId) {
        this.initiatorId = initiatorId;
    }

    public String getStartTimeBegin() {
        return startTimeBegin;
    }

    public void setStartTimeBegin(String startTimeBegin) {
        this.startTimeBegin = startTimeBegin;
    }

    public String getStartTimeEnd() {
        return startTimeEnd;
    }

    public void setStartTimeEnd(String startTimeEnd) {
        this.startTimeEnd = startTimeEnd;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
