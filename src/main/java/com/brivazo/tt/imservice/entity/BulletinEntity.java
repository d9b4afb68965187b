package com.brivazo.tt.imservice.entity;

import java.io.Serializable;

/**
 * Content of a bulletin notice message (JSON).
 */
public class BulletinEntity implements Serializable {
    public String subject;
    public String content;
}
