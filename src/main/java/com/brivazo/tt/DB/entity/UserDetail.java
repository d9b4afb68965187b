/*
 * Plain holder for one extra profile field: its uuid, a numeric type code, a title and the content
 * text, with getters and setters and a readable toString.
 */
package com.brivazo.tt.DB.entity;

import java.io.Serializable;

/**
 * One extra profile field of a user; detailsType is one of the DBConstant codes 11..52.
 */
public class UserDetail implements Serializable {
    private String detailsUuid;
    private int detailsType;
    private String detailsTitle;
    private String detailsContent;

    public String getDetailsUuid() {
        return detailsUuid;
    }

    public void setDetailsUuid(String detailsUuid) {
        this.detailsUuid = detailsUuid;
    }

    public int getDetailsType() {
        return detailsType;
    }

    public void setDetailsType(int detailsType) {
        this.detailsType = detailsType;
    }

    public String getDetailsTitle() {
        return detailsTitle;
    }

    public void setDetailsTitle(String detailsTitle) {
        this.detailsTitle = detailsTitle;
    }

    public String getDetailsContent() {
        return detailsContent;
    }

    public void setDetailsContent(String detailsContent) {
        this.detailsContent = detailsContent;
    }

    @Override
    public String toString() {
        // Shows type, title and content but not the uuid; title and content are quoted, and a null
        // prints as the word null.
        return "UserDetail{" + detailsType + ", '" + detailsTitle + "', '" + detailsContent + "'}";
    }
}
