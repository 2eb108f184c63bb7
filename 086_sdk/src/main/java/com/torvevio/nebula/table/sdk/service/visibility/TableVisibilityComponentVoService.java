/*
 * Declares create and update of visibility components in batches, deletion by a list of visibility
 * ids, and lookup of the components for one visibility id.
 */
package com.torvevio.nebula.table.sdk.service.visibility;

import com.torvevio.nebula.table.sdk.dto.visibility.TableVisibilityComponentDto;
import com.torvevio.nebula.table.sdk.vo.visibility.TableVisibilityComponentVo;

import java.util.List;

public interface TableVisibilityComponentVoService {

    void create(List<TableVisibilityComponentDto> componentDtos);

    void update(List<TableVisibilityComponentDto> componentDtos);

    void deleteByVisibilityId(List<String> visibilityIds);

    List<TableVisibilityComponentVo> findByVisibilityId(String id);

}
