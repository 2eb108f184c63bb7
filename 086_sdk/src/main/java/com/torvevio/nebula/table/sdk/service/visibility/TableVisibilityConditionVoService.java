/*
 * Declares batch save and batch delete of visibility conditions, a search that takes a
 * TableVisibilityConditionInfoDto as its criteria, and a lookup of a single condition by id, which
 * returns one value object instead of a list.
 */
package com.torvevio.nebula.table.sdk.service.visibility;

import com.torvevio.nebula.table.sdk.dto.visibility.TableVisibilityConditionInfoDto;
import com.torvevio.nebula.table.sdk.vo.visibility.TableVisibilityConditionInfoVo;

import java.util.List;

public interface TableVisibilityConditionVoService {


    /**
     * 保存条件
     */
    void create(List<TableVisibilityConditionInfoDto> conditionDtos);

    /**
     * 通过ID删除对应的条件
     */
    void delete(List<String> ids);

    List<TableVisibilityConditionInfoVo> findByCondition(TableVisibilityConditionInfoDto conditionDto);

    TableVisibilityConditionInfoVo findById(String id);
}
