/*
 * A workbench tile holding an icon resource id, a name resource id, an enabled flag, a click
 * action and a count. After construction only the enabled flag and the count can change.
 */
package com.alvedex.android.workflow.bean;

/**
 * 工作台模块（图标、名称、是否可用、点击动作、未读数）
 */
public class Module {
    private int resId;
    private int nameId;
    private boolean enabled;
    private Runnable action;
    private int count;

    public Module(int resId, int nameId, boolean enabled, Runnable action) {
        this.resId = resId;
        this.nameId = nameId;
        this.enabled = enabled;
        this.action = action;
    }

    public int getResId() {
        return resId;
    }

    public int getNameId() {
        return nameId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * A null action makes a tap do nothing. The enabled flag is not checked here, so callers
     * decide whether a disabled tile may run its action.
     */
    public void doAction() {
        if (action != null) {
            action.run();
        }
    }
}
