/*
 * Marks types with a string that reflection can read at runtime.
 */
package com.torvevio.nebula.table.client.sdk.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface NebulaTableModelCheck {

    // No default: each use must set it.
    String value() ;
}
