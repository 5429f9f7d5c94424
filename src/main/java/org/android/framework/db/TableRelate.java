package org.android.framework.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This is a bare field marker that is retained for runtime reflection.
 */
@Target( { ElementType.FIELD })
@Retention(value = RetentionPolicy.RUNTIME)
public @interface TableRelate {

}
