/*
 * Stand-in for the LitePal ORM (not served for this code): the field annotation that the model
 * classes use. ignore = true keeps a field out of its table; unique = true makes its column UNIQUE.
 */
package org.litepal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

    boolean ignore() default false;

    boolean unique() default false;
}
