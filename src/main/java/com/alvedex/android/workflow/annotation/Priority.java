/*
 * Source-only marker for parameters and fields carrying a priority value; it is absent at runtime.
 */
package com.alvedex.android.workflow.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.PARAMETER, ElementType.FIELD})
public @interface Priority {

}
