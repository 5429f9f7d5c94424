/*
 * Marker annotation on fields, kept at runtime; it has no elements, so only its presence counts.
 */
package org.android.framework.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target( { ElementType.FIELD })
@Retention(value = RetentionPolicy.RUNTIME)
public @interface TableLong {

}
