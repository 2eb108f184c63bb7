/*
 * Single-method contract handed a TableModelDto; it returns void, so nothing comes back.
 */
package com.torvevio.nebula.table.client.sdk.register;

import com.torvevio.nebula.table.client.sdk.dto.TableModelDto;

public interface NebulaTableJsonConverter {
    void converter(TableModelDto tableModelDto) ;
}
