/*
 * Carries a department change (add, update or delete) with the affected DepartmentEntity. The
 * one-argument constructor leaves the entity null, and IMInitDataManager rebuilds its whole
 * organization tree for any of the three kinds.
 */
package com.brivazo.tt.imservice.event;

import com.brivazo.tt.DB.entity.DepartmentEntity;

public class DepartEvent {
    public enum Event{
        DEPART_ADD,
        DEPART_UPDATE,
        DEPART_DELETE
    }

    private Event event;
    private DepartmentEntity departmentEntity;

    public DepartEvent(Event event) {
        this.event = event;
    }

    /**
     * Use this form when receivers need the changed department.
     */
    public DepartEvent(Event event, DepartmentEntity departmentEntity) {
        this.event = event;
        this.departmentEntity = departmentEntity;
    }

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public DepartmentEntity getDepartmentEntity() {
        return departmentEntity;
    }

    public void setDepartmentEntity(DepartmentEntity departmentEntity) {
        this.departmentEntity = departmentEntity;
    }
}
