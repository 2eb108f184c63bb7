/*
 * Contract pairing a code and name with a void check on any model object.
 */
package com.torvevio.nebula.table.client.sdk.register;

public interface TableCheckRegister {
    String getCode() ;

    String getName() ;

    void check(Object model) ;
}
