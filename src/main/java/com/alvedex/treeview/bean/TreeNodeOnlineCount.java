/*
 * Field annotation with no elements, kept at runtime so that reflection can find the marked field.
 */
package com.alvedex.treeview.bean;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface TreeNodeOnlineCount
{

}
