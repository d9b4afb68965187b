/*
 * Declares one callback returning an array of angles for a time and a degree total.
 */
package com.torrivia.android.basic.plugin.widget.ext;

/**
 * 饼图的动画角度
 */
public interface IDegreeProvider {
    float[] getDegrees(int time, float degrees);
}
