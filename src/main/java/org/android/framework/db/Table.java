/*
 * Annotation kept at runtime that gives the table name for a mapped class.
 */
package org.android.framework.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.TYPE})
@Retention(value = RetentionPolicy.RUNTIME)
public @interface Table {
	String TableName();
}
