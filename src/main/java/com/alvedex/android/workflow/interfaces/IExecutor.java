/*
 * Describes a selectable person by full name, positions and head portrait; it is also checkable,
 * searchable by pinyin and serializable.
 */
package com.alvedex.android.workflow.interfaces;

import android.widget.Checkable;

import com.alvedex.android.workflow.bean.Position;

import java.io.Serializable;
import java.util.List;

public interface IExecutor extends Checkable, IPinYinable, Serializable {

    String getFullName();

    public List<Position> getPositions();

    String getHeadPortrait();
}
