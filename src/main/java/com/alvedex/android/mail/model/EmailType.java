/*
 * Serializable pair of a display name and an int icon, both set by the constructor.
 */
package com.alvedex.android.mail.model;

import java.io.Serializable;

public class EmailType implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;
    public int icon;

    public EmailType(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }
}
