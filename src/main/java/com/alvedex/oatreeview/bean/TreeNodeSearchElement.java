/*
 * Runtime-retained field annotation, readable by reflection, with no elements of its own.
 */
package com.alvedex.oatreeview.bean;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface TreeNodeSearchElement
{

}
