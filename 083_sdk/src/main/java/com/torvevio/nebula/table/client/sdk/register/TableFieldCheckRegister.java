/*
 * Contract pairing a code and name with a void check given a reflected Field and a model.
 */
package com.torvevio.nebula.table.client.sdk.register;

import java.lang.reflect.Field;

public interface TableFieldCheckRegister {
    String getCode() ;

    String getName() ;

    void check(Field field ,Object model) ;
}
