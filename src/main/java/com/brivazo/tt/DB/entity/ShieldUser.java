/*
 * Plain holder for one shield-list entry: the id of the user concerned and the shield status
 * stored for that user, both ints, with getters and setters.
 */
package com.brivazo.tt.DB.entity;

import java.io.Serializable;

/**
 * One entry of a user's shield list (JSON in UserEntity.shieldUser).
 */
public class ShieldUser implements Serializable {
    private int user_id;
    private int shield_status;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getShield_status() {
        return shield_status;
    }

    public void setShield_status(int shield_status) {
        this.shield_status = shield_status;
    }
}
