/*
 * Priority codes: 1 general, 2 important, 3 urgent.
 */
package com.alvedex.android.workflow.annotation;

/**
 * 优先级
 */
public class PriorityType {
    public static final int GENERAL = 1;
    public static final int IMPORTANT = 2;
    public static final int URGENT = 3;
}
