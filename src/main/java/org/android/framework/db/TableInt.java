package org.android.framework.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This marker has no elements and stays visible to reflection at runtime.
 */
@Target( { ElementType.FIELD})
@Retention(value = RetentionPolicy.RUNTIME)
public @interface TableInt {

}
